/*
 * Speaks the line-based Razor2 protocol over TCP to check, report, revoke or register messages.
 * Static helpers find discovery hosts from configuration, the application cache or DNS, ask them
 * for catalogue and nomination host lists, and pick a host whose greeting announces the needed
 * role. Each do* helper uses one short-lived connection that it closes in a finally block.
 * connect() reads the server greeting, which sets the role flags and the seed used by ephemeral
 * signatures, so it must run before any query. Messages are split into PartInfo records with size
 * limits and text normalisation, then computeSignatures derives the v1 to v4 digests, caches them
 * per message, and the query builders turn them into protocol lines.
 */
package com.telnorix.mail.icep.tools;

import com.telnorix.crypto.CramSHA1Util;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.license.LicenseManager;
import com.telnorix.mail.icep.net.NetFacade;
import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.nilsimsa.NilsimsaMain;
import com.telnorix.util.Drand48;
import com.telnorix.util.IOHelper;
import com.telnorix.util.LruMap;
import com.telnorix.util.StringHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

import java.util.Base64;

/**
 * Client for Razor2 discovery, catalogue and nomination servers. Computes the
 * v1 to v4 (SHA-1, Nilsimsa and ephemeral) signatures of a message and uses
 * them to check, report and revoke spam.
 */
public class RazorClient {

    /**
     * Per-part record built by toText or parseMessage. It holds the header block, the body text
     * before (unparsed) and after (parsed) normalisation, and the signatures that
     * computeSignatures fills in later. For a multipart message the first record carries only the
     * top-level headers and the v1 signature.
     */
    public static class PartInfo {
        protected Part part;
        /**
         * Header lines joined with LF and starting with AGENT_HEADER, as getHeaders builds them;
         * parseMessage and toText may prepend Origlen or suppress lines and trim the block to a
         * size limit.
         */
        protected String header;
        /**
         * Text read from part.getInputStream(), with CRs before LF removed, B-encoded for binary
         * parts and cut to the global limit; it is the body text in long reports and revokes.
         */
        protected String unparsed;
        /**
         * Normalised body text hashed for v2 to v4. It is null in the header-only first record of
         * a multipart message, which makes computeSignatures skip that record for those
         * signatures.
         */
        protected String parsed;
        /**
         * Digest of the whole raw message; computeSignatures sets it only on the first record.
         */
        protected String v1Sig;
        protected String sha1Sig;
        protected String nilsimsaSig;
        protected String ephemeralSig;
        protected String ephemeralSig2;
        protected boolean spam;

        public PartInfo() {
        }

        public PartInfo(Part part, String header, String parsed,
                        String unparsed, String v1Sig, String sha1Sig,
                        String nilsimsaSig, String ephemeralSig,
                        String ephemeralSig2, boolean spam) {
            setPart(part);
            setHeader(header);
            setParsed(parsed);
            setUnparsed(unparsed);
            setV1Sig(v1Sig);
            setSha1Sig(sha1Sig);
            setNilsimsaSig(nilsimsaSig);
            setEphemeralSig(ephemeralSig);
            setEphemeralSig2(ephemeralSig2);
            setSpam(spam);
        }

        /**
         * @return Returns the part.
         */
        public Part getPart() {
            return part;
        }

        /**
         * @param part
         *            The part to set.
         */
        public void setPart(Part part) {
            this.part = part;
        }

        /**
         * @return Returns the header.
         */
        public String getHeader() {
            return header;
        }

        /**
         * @param header
         *            The header to set.
         */
        public void setHeader(String header) {
            this.header = header;
        }

        /**
         * @return Returns the unparsed.
         */
        public String getUnparsed() {
            return unparsed;
        }

        /**
         * @param unparsed
         *            The unparsed to set.
         */
        public void setUnparsed(String unparsed) {
            this.unparsed = unparsed;
        }

        /**
         * @return Returns the parsed.
         */
        public String getParsed() {
            return parsed;
        }

        /**
         * @param parsed
         *            The parsed to set.
         */
        public void setParsed(String parsed) {
            this.parsed = parsed;
        }

        /**
         * @return Returns the v1Sig.
         */
        public String getV1Sig() {
            return v1Sig;
        }

        /**
         * @param sig
         *            The v1Sig to set.
         */
        public void setV1Sig(String sig) {
            v1Sig = sig;
        }

        /**
         * @return Returns the sha1Sig.
         */
        public String getSha1Sig() {
            return sha1Sig;
        }

        /**
         * @param sha1Sig
         *            The sha1Sig to set.
         */
        public void setSha1Sig(String sha1Sig) {
            this.sha1Sig = sha1Sig;
        }

        /**
         * @return Returns the ephemeralSig.
         */
        public String getEphemeralSig() {
            return ephemeralSig;
        }

        /**
         * @param ephemeralSig
         *            The ephemeralSig to set.
         */
        public void setEphemeralSig(String ephemeralSig) {
            this.ephemeralSig = ephemeralSig;
        }

        /**
         * @return Returns the ephemeralSig2.
         */
        public String getEphemeralSig2() {
            return ephemeralSig2;
        }

        /**
         * @param ephemeralSig2
         *            The ephemeralSig2 to set.
         */
        public void setEphemeralSig2(String ephemeralSig2) {
            this.ephemeralSig2 = ephemeralSig2;
        }

        /**
         * @return Returns the nilsimsaSig.
         */
        public String getNilsimsaSig() {
            return nilsimsaSig;
        }

        /**
         * @param nilsimsaSig
         *            The nilsimsaSig to set.
         */
        public void setNilsimsaSig(String nilsimsaSig) {
            this.nilsimsaSig = nilsimsaSig;
        }

        /**
         * @return Returns the spam.
         */
        public boolean isSpam() {
            return spam;
        }

        /**
         * @param spam
         *            The spam to set.
         */
        public void setSpam(boolean spam) {
            this.spam = spam;
        }

        /**
         * The output includes the full parsed and unparsed bodies, so it can be as long as the
         * part itself.
         */
        public String toString() {
            return super.toString() + ",part=" + part + ",header=" + header
                    + ",unparsed=" + unparsed + ",parsed=" + parsed
                    + ",v1Sig=" + v1Sig + ",sha1Sig=" + sha1Sig
                    + ",nilsimsaSig=" + nilsimsaSig + ",ephemeralSig="
                    + ephemeralSig + ",ephemeralSig2=" + ephemeralSig2
                    + ",spam=" + spam;
        }
    }

    /**
     * Flags shared by the preprocessing regexes and removeCR. DOTALL lets '.' cross newlines, and
     * without MULTILINE the anchors '^' and '$' match only at the ends of the whole text.
     */
    public final static int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL
            | Pattern.UNICODE_CASE;
    /**
     * Actions selectable on the command line; main starts with ACTION_CHECK, and its switch treats
     * any value it does not match as a check.
     */
    public final static int ACTION_CHECK = 101;
    public final static int ACTION_REPORT = 102;
    public final static int ACTION_REVOKE = 103;
    public final static int ACTION_REGISTER = 104;

    /**
     * parseMessage prepends this to the first record's headers when headers are not reported, and
     * getReportOrRevokeMessage strips it again.
     */
    public final static String SUPPRESS_HEADER = "X-Razor2-Headers-Suppressed: 1\n";
    /**
     * URL-encoded agent name set in the static block; register also sends it as the registrar
     * field.
     */
    public static String AGENT_NAME;
    public final static String DEFAULT_AGENT_HEADER;
    public final static String RAZOR_AGENT_HEADER = "X-Razor2-Agent: Razor-Agents v2.12\n";
    /**
     * Header line that getHeaders puts at the top of every header block. It is chosen once at
     * class load from the mailicep.use.razor.agent system property.
     */
    public static String AGENT_HEADER;

    /**
     * Alphabet for hexToBase64: A to Z for 0 to 25, a to z for 26 to 51, the digits for 52 to 61,
     * then '-' for 62 and '_' for 63.
     */
    public final static char[] B64TABLE = new char[64];

    static {
        try {
            // URLEncoder throws a checked exception, so the catch is needed to compile; the
            // fallback is the fixed name without the space.
            AGENT_NAME = URLEncoder.encode("PlexMailer v6.4.8", "UTF-8");
        } catch (Exception e) {
            AGENT_NAME = "PlexMailerv6.4.8";
        }
        DEFAULT_AGENT_HEADER = "X-Razor2-Agent: " + AGENT_NAME + "\n";
        if (System.getProperty("mailicep.use.razor.agent", "false")
                .equalsIgnoreCase("true")) {
            AGENT_HEADER = RAZOR_AGENT_HEADER;
        } else {
            AGENT_HEADER = DEFAULT_AGENT_HEADER;
        }
        for (int i = 0; i <= 25; i++) {
            B64TABLE[i] = (char) ('A' + i);
        }

        for (int i = 0; i <= 25; i++) {
            B64TABLE[i + 26] = (char) ('a' + i);
        }

        for (int i = 0; i <= 9; i++) {
            B64TABLE[i + 52] = (char) ('0' + i);
        }
        // '-' and '_' stand where standard Base64 has '+' and '/', so signatures never contain
        // those two characters.
        B64TABLE[62] = '-';
        B64TABLE[63] = '_';
    }

    /**
     * Primary DNS zone. Its name is also the prefix of the host-cache keys for all three server
     * lists, whatever zone is configured.
     */
    public final static String ZONE = "razor.cloudmark.com";
    /**
     * Fallback zone; getDiscoverServers probes it only when the configured zone yields no host.
     */
    public final static String ZONE2 = "razor2.cloudmark.com";
    /**
     * Default port, used when the configuration has no mailicep.filter.razor.port value.
     */
    public final static int PORT = 2703;
    /**
     * Sent to a discovery server to ask for the catalogue host list; the reply is read as a batch
     * of host names.
     */
    public final static String CATALOG_DISCOVER_QUERY = "a=g&pm=csl";
    /**
     * Same request as CATALOG_DISCOVER_QUERY, asking for the nomination host list.
     */
    public final static String NOMIN_DISCOVER_QUERY = "a=g&pm=nsl";
    public final static String GREETING_STATE_QUERY = "a=g&pm=state";

    private final static char[] hexDigits = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Returns string's hex representation.
     * 
     * @param b
     *            array of bytes
     * @param off
     *            index of the first byte
     * @param len
     *            number of bytes to convert
     * @return hex string
     */
    public static String toHex(byte[] b, int off, int len) {
        // Writes two hex digits per byte, high nibble first. k is sign-extended, so k >>> 4 keeps
        // high bits set for a negative byte, but the & 0x0F mask leaves only the nibble. For
        // example, byte -1 gives k = -1, both nibbles are 15, and the output is "ff". The caller
        // must keep off + len within b.length.
        char[] buf = new char[len * 2];
        int j = 0;
        for (int i = off; i < off + len; i++) {
            int k = b[i];
            buf[j++] = hexDigits[k >>> 4 & 0x0F];
            buf[j++] = hexDigits[k & 0x0F];
        }
        return new String(buf);
    }

    /**
     * Returns string's hex representation.
     * 
     * @param b
     *            array of bytes
     * 
     * @return hex string
     */
    public static String toHex(byte[] b) {
        return toHex(b, 0, b.length);
    }

    protected final static byte NULL_BIT = 0x00;
    /**
     * Pad bytes for xorKey. The key is XORed with 0x36 for one 64-byte block and with 0x5C for the
     * other; these are the HMAC ipad and opad values.
     */
    protected final static byte IV1_BIT = 0x36;
    protected final static byte IV2_BIT = 0x5C;

    /**
     * Punctuation that toString16 keeps as printable, next to letters, digits and whitespace.
     */
    protected final static String SPECIAL = "`~!@#$%^&*()-_=+\\|]}[{'\";:/?.>,<";

    /**
     * MIME Base64 coders. The encoder wraps output at 76 characters with a bare LF as the line
     * separator.
     */
    protected static Base64.Encoder encoder;
    protected static Base64.Decoder decoder;
    protected String[] list;
    protected String[] csl;
    protected String[] nsl;
    protected String[] ds;
    /**
     * Address and port that connect() dials.
     */
    protected InetAddress server;
    protected int port;
    /**
     * Open connection and its streams. They are null until connect() and become null again after
     * disconnect().
     */
    protected Socket socket;
    protected DataInputStream in;
    protected PrintStream out;
    /**
     * Key-value pairs of the greetings read by connect(); a later greeting overwrites keys of an
     * earlier one.
     */
    protected Properties props;
    /**
     * Role flags set from the greeting's sn field. They stay set after disconnect(), which is how
     * selectNominServer and selectCatalogServer can read them once the probe connection is closed.
     */
    protected boolean isNomin;
    protected boolean isCat;
    /**
     * Drand48 seed for ephemeral signatures and for the ep4 field of check queries. It is 7542
     * unless the greeting carries an ep4 value.
     */
    protected int seed;

    static {
        encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});
        decoder = Base64.getMimeDecoder();
    }

    /**
     * Takes the port from configuration, falling back to PORT.
     */
    public RazorClient(InetAddress server) {
        this(server, ApplicationModel.getConfig().getIntegerProperty(
                "mailicep.filter.razor.port", String.valueOf(RazorClient.PORT)));
    }

    public RazorClient(InetAddress server, int port) {
        this.server = server;
        this.port = port;
        this.props = new Properties();
        this.seed = 7542;
    }

    /**
     * Opens the connection and parses the greeting before returning, so callers can send queries
     * right away. A socket that is already connected is reused; in that case the greeting, role
     * flags and seed stay as they were.
     */
    public synchronized void connect() throws IOException {
        if (socket != null && socket.isConnected()) {
            return;
        }
        socket = new Socket(server, port);
        // Reads block for at most 10 seconds; read() turns a timeout into null.
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        out = new PrintStream(socket.getOutputStream());
        // The greeting is one line of pairs such as sn=N&ep4=7542-10. Splitting on both '&' and
        // '=' gives alternating keys and values, so the loop reads them two at a time.
        String line = in.readLine();
        String[] splits;

        // Reset before parsing so that a greeting without ep4 does not keep a seed from an earlier
        // connection of this client.
        seed = 7542;
        splits = StringHelper.split(line, "&=");
        // The length - 1 bound drops a trailing key that has no value, and the null test covers a
        // split that returns null.
        for (int i = 0; splits != null && i < splits.length - 1; i += 2) {
            props.setProperty(splits[i], splits[i + 1]);
            if (splits[i].equals("sn") && splits[i + 1].equals("N")) {
                this.isNomin = true;
            } else if (splits[i].equals("sn") && splits[i + 1].equals("C")) {
                this.isCat = true;
            } else if (splits[i].equals("ep4")) {
                try {
                    String seedstr = splits[i + 1];
                    // Only the digits before the dash become the seed: ep4=7542-10 gives 7542. A
                    // value without a dash leaves the default, and a non-numeric prefix is printed
                    // and then ignored.
                    int dashpos = seedstr.indexOf('-');
                    if (dashpos != -1) {
                        seed = Integer.parseInt(seedstr.substring(0, dashpos));
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }
        }
    }

    /**
     * Returns the array it is given, in the same order; a null or empty array comes back as it is.
     */
    public static InetAddress[] sortByPingTime(InetAddress[] list) {
        if (list == null || list.length == 0) {
            return list;
        }
        return list;
    }

    /**
     * Returns the next line trimmed. It returns null at end of stream or when the 10-second read
     * timeout passes, so callers treat silence like a closed connection.
     */
    public synchronized String read() throws IOException {
        try {
            String line = in.readLine();
            if (line == null) {
                return null;
            }
            return line.trim();
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    /**
     * A batch starts with a line prefixed by '-' and ends with a line holding only '.'; the '-' is
     * removed from the first line. A first line without '-' yields an empty array, and end of
     * stream before the '.' returns the lines read so far.
     */
    public synchronized String[] readBatch() throws IOException {
        ArrayList lines = new ArrayList();
        String line = read();

        // Null only when not even the first line could be read.
        if (line == null)
            return null;

        if (line.startsWith("-")) {
            lines.add(line.substring(1));
            while ((line = read()) != null) {
                if (line.equals(".")) {
                    break;
                }
                lines.add(line);
            }
        }
        String[] lns = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            lns[i] = (String) lines.get(i);
        }
        return lns;
    }

    /**
     * Mirror of readBatch: the first line gets a '-' prefix, the rest follow as they are, then a
     * '.' line ends the batch. An empty list sends only the '.' line.
     */
    public synchronized void writeBatch(ArrayList lines) throws IOException {
        String line;
        for (int i = 0; i < lines.size(); i++) {
            line = (String) lines.get(i);
            if (i == 0) {
                write("-" + line);
            } else {
                write(line);
            }
        }
        write(".");
    }

    /**
     * Array form of writeBatch(ArrayList), with the same framing.
     */
    public synchronized void writeBatch(String[] lines) throws IOException {
        for (int i = 0; i < lines.length; i++) {
            if (i == 0) {
                write("-" + lines[i]);
            } else {
                write(lines[i]);
            }
        }
        write(".");
    }

    /**
     * Every line ends with CRLF. PrintStream does not throw on write errors, so a broken
     * connection shows up only on the next read.
     */
    public synchronized void write(String line) throws IOException {
        out.print(line + "\r\n");
    }

    /**
     * Sends the quit command, then closes the socket. Any failure is swallowed, including a call
     * made before connect().
     */
    public synchronized void disconnect() {
        try {
            write("a=q");
            // The fields are cleared before close, so they are null even if close throws and a
            // later connect() opens a fresh socket.
            Socket s = socket;
            socket = null;
            in = null;
            out = null;
            s.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Memoised discovery hosts, set from configuration or from the host cache. DNS results are
     * returned and cached but not stored here, so later calls find them through getHostsFromCache.
     */
    protected static InetAddress[] discoverServers;
    /**
     * Resolves discovery hosts in this order: memoised field, configured host, application cache,
     * then DNS probing. It throws IOException when every source is empty.
     */
    public static synchronized InetAddress[] getDiscoverServers()
            throws IOException {
        String zone = ApplicationModel.getConfig().getRazorZone();
        if (discoverServers != null && discoverServers.length > 0) {
            return discoverServers;
        }
        // a discovery server named in the settings is asked instead of those of the zone
        String host = ApplicationModel.getConfig().getProperty(
                "mailicep.filter.razor.discovery.host");
        if (host != null && host.length() > 0) {
            discoverServers = new InetAddress[] { NetFacade.getByName(host) };
            return discoverServers;
        }
        // The cache key is built from the ZONE constant even when another zone is configured.
        discoverServers = getHostsFromCache(ZONE + ".discover.servers");
        if (discoverServers != null && discoverServers.length > 0) {
            return discoverServers;
        }

        // Probes a.zone to z.zone, then 1.zone upward. The try wraps both loops, so the first name
        // that does not resolve ends the whole probe: if a and b resolve but c does not, the list
        // holds just those two hosts and no numbered names are tried.
        ArrayList lst = new ArrayList();
        try {
            for (int i = 'a'; i <= 'z'; i++) {
                lst.add(NetFacade.getByName((char) i + "." + zone));
            }
            for (int i = 1; i <= 9999; i++) {
                lst.add(NetFacade.getByName(i + "." + zone));
            }
        } catch (UnknownHostException e) {
        }
        // The fallback zone is probed the same way, and only when the configured zone gave no host
        // at all.
        if (lst.size() == 0) {
            try {
                for (int i = 'a'; i <= 'z'; i++) {
                    lst.add(NetFacade.getByName((char) i + "." + RazorClient.ZONE2));
                }
                for (int i = 1; i <= 9999; i++) {
                    lst.add(NetFacade.getByName(i + "." + RazorClient.ZONE2));
                }
            } catch (UnknownHostException e) {
            }
        }
        InetAddress[] list = new InetAddress[lst.size()];
        for (int i = 0; i < lst.size(); i++) {
            list[i] = (InetAddress) lst.get(i);
        }
        // A non-empty result is passed through sortByPingTime and cached under the zone key before
        // it is returned.
        if (list != null && list.length != 0) {
            list = sortByPingTime(list);
            addHostsToCache(ZONE + ".discover.servers", list);
            return list;
        }

        throw new IOException("Unable to discover discover Servers via DNS");
    }

    /**
     * Memoised catalogue hosts. Only the cache lookup assigns this field, so a freshly discovered
     * list lives in the application cache.
     */
    protected static InetAddress[] catalogServers;
    /**
     * Asks discovery hosts for catalogue host names and resolves them. It throws IOException when
     * no host yields any name.
     */
    public static synchronized InetAddress[] getCatalogServers()
            throws IOException {
        if (catalogServers != null && catalogServers.length > 0) {
            return catalogServers;
        }

        catalogServers = getHostsFromCache(ZONE + ".catalog.servers");
        if (catalogServers != null && catalogServers.length > 0) {
            return catalogServers;
        }

        InetAddress[] list = null;
        // Throws if no discovery host can be found, which ends the method before any query is
        // sent.
        InetAddress[] servers = getDiscoverServers();
        ArrayList lst = new ArrayList();
        // Discovery hosts are asked one at a time. A failing host is logged and the next one is
        // tried, and the loop stops at the first host that yields any name.
        for (int i = 0; i < servers.length; i++) {
            try {
                RazorClient cl = new RazorClient(servers[i]);
                cl.connect();
                cl.write(RazorClient.CATALOG_DISCOVER_QUERY);
                String[] cats = cl.readBatch();
                String cat;

                for (int j = 0; (cats != null) && j < cats.length; j++) {
                    cat = cats[j];
                    // Only plain host names are kept: lines starting with err= or holding any '='
                    // are status fields, not hosts.
                    if (!cat.startsWith("err=") && cat.indexOf("=") == -1) {
                        lst.add(NetFacade.getByName(cat));
                    }
                }
                cl.disconnect();
                if (lst.size() > 0)
                    break;
            } catch (Exception e) {
                ApplicationModel.getInstance().log("RazorClient.getCatalogServers failed", e);
            }
        }
        list = new InetAddress[lst.size()];
        for (int i = 0; i < lst.size(); i++) {
            list[i] = (InetAddress) lst.get(i);
        }
        if (list != null && list.length != 0) {
            list = sortByPingTime(list);
            addHostsToCache(ZONE + ".catalog.servers", list);
            return list;
        }

        // servers[0] exists because getDiscoverServers either returns a non-empty array or throws.
        throw new IOException("Unable to catalog servers from discovery server "
                + servers[0]);
    }

    /**
     * Memoised nomination hosts, assigned only from the cache, like catalogServers.
     */
    protected static InetAddress[] nominServers;
    /**
     * Same flow as getCatalogServers, but it sends NOMIN_DISCOVER_QUERY and caches the result
     * under the nomination key.
     */
    public static synchronized InetAddress[] getNominationServers()
            throws IOException {
        if (nominServers != null && nominServers.length > 0) {
            return nominServers;
        }

        nominServers = getHostsFromCache(ZONE + ".nomin.servers");
        if (nominServers != null && nominServers.length > 0) {
            return nominServers;
        }

        ArrayList lst = new ArrayList();
        InetAddress[] list = null;

        InetAddress[] servers = getDiscoverServers();

        // The loop stops at the first discovery host that yields a name; failing hosts are logged
        // and skipped.
        for (int i = 0; i < servers.length; i++) {
            try {
                RazorClient cl = new RazorClient(servers[i]);
                cl.connect();
                cl.write(RazorClient.NOMIN_DISCOVER_QUERY);

                String[] noms = cl.readBatch();
                String nom;

                for (int j = 0; (noms != null) && j < noms.length; j++) {
                    nom = noms[j];
                    if (!nom.startsWith("err=") && nom.indexOf("=") == -1) {
                        lst.add(NetFacade.getByName(nom));
                    }
                }
                cl.disconnect();
                if (lst.size() > 0)
                    break;
            } catch (Exception e) {
                ApplicationModel.getInstance().log("RazorClient.getNominationServers failed",
                        e);
            }
        }

        list = new InetAddress[lst.size()];
        for (int i = 0; i < lst.size(); i++) {
            list[i] = (InetAddress) lst.get(i);
        }

        if (list != null && list.length != 0) {
            list = sortByPingTime(list);
            addHostsToCache(ZONE + ".nomin.servers", list);
            return list;
        }

        throw new IOException(
                "Unable to nomination servers from discovery server "
                        + servers[0]);
    }

    /**
     * Registers without chosen credentials, so register sends only the registrar field and returns
     * the user and password the reply assigns.
     */
    public static String[] doRegister() throws MessagingException, IOException {
        return doRegister(null, null);
    }

    /**
     * Uses a nomination host and closes the connection in finally, whether register returns a
     * pair, returns null or throws.
     */
    public static String[] doRegister(String username, String password)
            throws MessagingException, IOException {
        InetAddress server = selectNominServer();
        RazorClient cl = new RazorClient(server);
        try {
            cl.connect();
            return cl.register(username, password);
        } finally {
            if (cl != null) {
                cl.disconnect();
            }
        }
    }

    /**
     * Opens and closes a probe connection to each nomination host in list order and returns the
     * first whose greeting sets sn=N. Hosts that fail to connect are skipped; if none qualifies,
     * the first host is returned unchecked.
     */
    public static InetAddress selectNominServer() throws IOException {
        InetAddress[] list = getNominationServers();
        for (int i = 0; i < list.length; i++) {
            try {
                RazorClient cl = new RazorClient(list[i]);
                cl.connect();
                cl.disconnect();
                if (cl.isNominServer()) {
                    return list[i];
                }
            } catch (Exception anyway) {
            }
        }

        return list[0];
    }

    /**
     * Same probing as selectNominServer, but it looks for the sn=C greeting that marks a catalogue
     * host.
     */
    public static InetAddress selectCatalogServer() throws IOException {
        InetAddress[] list = getCatalogServers();
        for (int i = 0; i < list.length; i++) {
            try {
                RazorClient cl = new RazorClient(list[i]);
                cl.connect();
                cl.disconnect();
                if (cl.isCatalogServer()) {
                    return list[i];
                }
            } catch (Exception anyway) {
            }
        }

        return list[0];
    }

    public boolean isNominServer() {
        return isNomin;
    }

    public boolean isCatalogServer() {
        return isCat;
    }

    /**
     * Checks one message on a catalogue host, sending no authentication before the check, and
     * closes the connection in finally.
     */
    public static boolean doCheck(Message msg) throws MessagingException,
            IOException {
        InetAddress server = selectCatalogServer();
        RazorClient cl = new RazorClient(server);
        try {
            cl.connect();
            return cl.check(msg);
        } finally {
            if (cl != null) {
                cl.disconnect();
            }
        }
    }

    /**
     * Runs only the challenge-response exchange against a nomination host. Success returns
     * normally, and a rejection surfaces as IOException from authenticate. Empty credentials throw
     * before any connection is opened.
     */
    public static void testAuthenticate(String user, String pass)
            throws MessagingException, IOException {
        if (user != null && user.length() != 0 && pass != null
                && pass.length() != 0) {
            InetAddress server = selectNominServer();
            RazorClient cl = new RazorClient(server);
            try {
                cl.connect();
                cl.authenticate(user, pass);
            } finally {
                if (cl != null) {
                    cl.disconnect();
                }
            }
        } else {
            throw new IOException("Registration information not found");
        }
    }


    /**
     * Waits until the configured Razor user and password have been updated.
     */
    protected static void checkRegistration() {
        // Joins the returned thread, if any, so the credentials read right after this call are the
        // updated ones. An interrupt ends the wait early and silently.
        Thread t = ApplicationModel.getConfig().updateRazorUserPassword();
        try {
            if (t != null)
                t.join();
        } catch (InterruptedException e) {
        }
    }
    /**
     * Reports with the configured credentials, which are read only after checkRegistration has
     * finished.
     */
    public static boolean doReport(Message msg) throws MessagingException,
            IOException {
        checkRegistration();
        return doReport(ApplicationModel.getConfig().getRazorUser(),
                ApplicationModel.getConfig().getRazorPass(), msg);
    }

    /**
     * Authenticates before reporting. The configuration then picks between one full-message query
     * (longReport) and one query per signature (report). Empty credentials throw before any
     * connection is opened.
     */
    public static boolean doReport(String user, String pass, Message msg)
            throws MessagingException, IOException {
        if (user != null && user.length() != 0 && pass != null
                && pass.length() != 0) {

            InetAddress server = selectNominServer();
            RazorClient cl = new RazorClient(server);
            try {
                cl.connect();
                cl.authenticate(user, pass);
                if (ApplicationModel.getConfig().isRazorLongReport()) {
                    return cl.longReport(msg);
                } else {
                    return cl.report(msg);
                }
            } finally {
                if (cl != null) {
                    cl.disconnect();
                }
            }
        } else {
            throw new IOException("Registration information not found");
        }
    }

    /**
     * Revokes with the configured credentials, read after checkRegistration, just as doReport
     * does.
     */
    public static boolean doRevoke(Message msg) throws MessagingException,
            IOException {
        checkRegistration();
        return doRevoke(ApplicationModel.getConfig().getRazorUser(),
                ApplicationModel.getConfig().getRazorPass(), msg);
    }

    /**
     * Authenticates on a nomination host, then sends the full-message revoke query. The connection
     * is closed in finally.
     */
    public static boolean doRevoke(String user, String pass, Message msg)
            throws MessagingException, IOException {
        if (user != null && user.length() != 0 && pass != null
                && pass.length() != 0) {
            InetAddress server = selectNominServer();
            RazorClient cl = new RazorClient(server);
            try {
                cl.connect();
                cl.authenticate(user, pass);
                return cl.revoke(msg);
            } finally {
                if (cl != null) {
                    cl.disconnect();
                }
            }
        } else {
            throw new IOException("Registration information not found");
        }
    }

    /**
     * Maps each message to a weak reference to its PartInfo array. Both the key and the value are
     * weakly held, so an entry may vanish after any garbage collection and computeSignatures then
     * recomputes it. The map is static, so a cached v4 signature keeps the seed of the client that
     * first computed it.
     */
    protected static WeakHashMap cache = new WeakHashMap();

    /**
     * Returns the cached array when one is present. Otherwise it parses the message with limits of
     * 4096 for part headers, 61440 for body text and 15360 for the first header block, then fills
     * in the signatures. v1 is set only on the first record, from the raw message bytes; v2, v3
     * and v4 are set on each record that has non-empty parsed text.
     */
    public PartInfo[] computeSignatures(Message message)
            throws MessagingException, IOException {
        WeakReference ref = (WeakReference) cache.get(message);
        PartInfo[] pinfo = ref == null ? null : (PartInfo[]) ref.get();

        if (pinfo != null && pinfo.length > 0) {
            return pinfo;
        }
        pinfo = parseMessage(message, 4096, 61440, 15360);
        if (pinfo == null)
            return null;

        boolean isReportHeaders = ApplicationModel.getConfig().isRazorReportHeaders();

        StringWriter sw = new StringWriter();

        int c = 0;
        InputStream ris = null;

        // Prefers the raw stream of a MimeMessage, so v1 covers the body still in its transfer
        // encoding; getInputStream is the fallback.
        if (message instanceof MimeMessage) {
            try {
                ris = ((MimeMessage) message).getRawInputStream();
            } catch (MessagingException e) {
                ris = message.getInputStream();
            }
        } else {
            ris = message.getInputStream();
        }

        // Each byte becomes one char with a code from 0 to 255, so the text given to vr1Signature
        // maps byte for byte onto the input.
        while ((c = ris.read()) != -1) {
            sw.write(c);
        }
        boolean isEncoded = false;
        for (int i = 0; i < pinfo.length; i++) {
            if (i == 0) {
                pinfo[i].setV1Sig(vr1Signature(sw.toString()));
            }

            String parsed = pinfo[i].getParsed();
            // The header-only first record of a multipart message has null parsed text and
            // therefore gets no v2 to v4 signatures.
            if (parsed == null || parsed.length() == 0)
                continue;
            try {
                String header = pinfo[i].getHeader();
                isEncoded = header.indexOf("Content-Transfer-Encoding: base64") != -1;
            } catch (Exception ignoreIfNoContentTransferEncoding) {
            }

            pinfo[i].setSha1Sig(vr2Signature(parsed));
            pinfo[i].setNilsimsaSig(vr3Signature(parsed));
            // vr4Signature returns null on failure; the record then simply has no v4 signature,
            // and check and report send none for it.
            pinfo[i].setEphemeralSig(vr4Signature(parsed, true));

        }
        // The array is cached only after the loop has set its signatures, so a cache hit returns a
        // filled array.
        cache.put(message, new WeakReference(pinfo));
        return pinfo;
    }

    /**
     * Computes v1 directly from the raw message stream, without the cache and without storing it
     * in any record.
     */
    public String getV1Sig(Message message) throws MessagingException,
            IOException {
        parseMessage(message, 4096, 61440, 15360);

        // v1 is the SHA-1 digest of the whole raw message before parsing
        StringWriter sw = new StringWriter();
        int c = 0;
        InputStream ris = null;

        if (message instanceof MimeMessage) {
            try {
                ris = ((MimeMessage) message).getRawInputStream();
            } catch (MessagingException e) {
                ris = message.getInputStream();
            }
        } else {
            ris = message.getInputStream();
        }
        while ((c = ris.read()) != -1) {
            sw.write(c);
        }
        return vr1Signature(sw.toString());
    }

    /**
     * Collects the non-null v2 signatures in part order; the array is empty when the message
     * yields no parts.
     */
    public String[] getV2Sig(Message message) throws MessagingException,
            IOException {
        PartInfo[] pinfo = computeSignatures(message);
        ArrayList sigs = new ArrayList();
        for (int i = 0; pinfo != null && i < pinfo.length; i++) {
            if (pinfo[i].getSha1Sig() != null) {
                sigs.add(pinfo[i].getSha1Sig());
            }
        }
        String[] sigsArr = new String[sigs.size()];
        for (int i = 0; i < sigs.size(); i++) {
            sigsArr[i] = (String) sigs.get(i);
        }
        return sigsArr;
    }

    /**
     * Collects the non-null v3 signatures in part order, in the same way as getV2Sig.
     */
    public String[] getV3Sig(Message message) throws MessagingException,
            IOException {
        PartInfo[] pinfo = computeSignatures(message);
        ArrayList sigs = new ArrayList();
        for (int i = 0; pinfo != null && i < pinfo.length; i++) {
            if (pinfo[i].getNilsimsaSig() != null) {
                sigs.add(pinfo[i].getNilsimsaSig());
            }
        }
        String[] sigsArr = new String[sigs.size()];
        for (int i = 0; i < sigs.size(); i++) {
            sigsArr[i] = (String) sigs.get(i);
        }
        return sigsArr;
    }

    /**
     * Collects both ephemeral fields of each record and skips null or empty values, so one part
     * can contribute zero, one or two entries.
     */
    public String[] getV4Sig(Message message) throws MessagingException,
            IOException {
        PartInfo[] pinfo = computeSignatures(message);
        ArrayList sigs = new ArrayList();
        for (int i = 0; pinfo != null && i < pinfo.length; i++) {
            if (pinfo[i].getEphemeralSig() != null
                    && pinfo[i].getEphemeralSig().length() > 0) {
                sigs.add(pinfo[i].getEphemeralSig());
            }
            if (pinfo[i].getEphemeralSig2() != null
                    && pinfo[i].getEphemeralSig2().length() > 0) {
                sigs.add(pinfo[i].getEphemeralSig2());
            }
        }
        String[] sigsArr = new String[sigs.size()];
        for (int i = 0; i < sigs.size(); i++) {
            sigsArr[i] = (String) sigs.get(i);
        }
        return sigsArr;
    }

    /**
     * Opens the message's folder, ignoring errors, so its content can be read, then lets parsePart
     * collect one record per leaf part that has text. A multipart message first gets a header-only
     * record, so record 0 carries the top-level headers in both cases. Returns null when no record
     * was produced.
     */
    public PartInfo[] parseMessage(Message message, int maxPartSize,
            int maxGlobalSize, int maxHeaderSize) throws MessagingException,
            IOException {
        ArrayList pinfo = new ArrayList();
        boolean isReportHeaders = ApplicationModel.getConfig().isRazorReportHeaders();
        Object content = null;
        
        try {
            MessageUtils.open(message.getFolder());
        } catch (Exception ignore) {
        }
        try {
            // When the content cannot be decoded, the raw stream stands in; it only matters for
            // the Multipart test below.
            content = message.getContent();
        } catch (Exception e) {
            try {
                content = message.getInputStream();
            } catch (IOException ignore) {
            }
        }

        if (content instanceof Multipart) {
            String headers = getHeaders(message);
            pinfo.add(new PartInfo(message, headers, null, null, null, null,
                    null, null, null, false));
        }
        parsePart(message, pinfo, maxGlobalSize, maxPartSize);
        if (pinfo.size() == 0)
            return null;

        PartInfo[] rets = new PartInfo[pinfo.size()];
        for (int i = 0; i < pinfo.size(); i++) {
            rets[i] = (PartInfo) pinfo.get(i);
        }

        // The first header block gets a trailing blank line here, before the size check.
        String headers = rets[0].getHeader() + "\n";
        // mark the headers as suppressed when they are not reported
        if (!isReportHeaders) {
            headers = RazorClient.SUPPRESS_HEADER + headers;
        }
        // Only the first record is trimmed to maxHeaderSize here; toText already trimmed each
        // record to maxPartSize.
        if (headers.length() > maxHeaderSize) {
            rets[0].setHeader(trimHeader(headers, maxHeaderSize));
        } else {
            rets[0].setHeader(headers);
        }

        return rets;
    }

    /**
     * Walks the MIME tree depth first and adds a record for each non-multipart part whose text is
     * non-empty, so records appear in document order.
     */
    protected static void parsePart(Part part, ArrayList partInfo,
            int maxGlobalSize, int maxPartSize) throws MessagingException,
            IOException {

        // getInputStream is called only to test for content; a part without a stream is skipped
        // entirely.
        if (part == null || part.getInputStream() == null)
            return;

        String ct = part.getContentType(); // content type
        if (ct == null) {
            ct = "";
        }
        // we have to read the contents
        Object content = null;
        try {
            content = part.getContent();

        } catch (Exception e) {
            try {
                content = part.getInputStream();
            } catch (IOException anyway) {
            }
        }
        if (content instanceof Multipart) {
            try {
                Multipart mp = (Multipart) content;
                int mparts = mp.getCount();
                for (int j = 0; j < mparts; j++) {
                    BodyPart mppart = mp.getBodyPart(j);
                    parsePart(mppart, partInfo, maxGlobalSize, maxPartSize);
                }
                // we have recursively done with whole body
                return;
            } catch (ParseException e) {
                // A malformed multipart is logged to standard output and contributes no records.
                System.out.println("Unable to parse multipart? " + e);
            }
        } else {
            PartInfo contents = toText(part, maxGlobalSize, maxPartSize);
            if (contents == null || contents.getParsed() == null
                    || contents.getParsed().length() == 0)
                return;
            partInfo.add(contents);
        }
    }

    /**
     * Normalises text for v1. It trims leading and trailing whitespace, removes a trailing
     * signature block, turns CR runs before LF into LF and ends the text with exactly one LF. For
     * example, two spaces, "hi" and two CRLFs become "hi" after trimming and "hi" plus one LF at
     * the end.
     */
    protected String vr1Preprocess(String key) {

        String digest = key;

        // strip whitespace at the begginning (vr1Preprocess)
        Pattern pattern = Pattern.compile("^[\\s\n]+", FLAGS);
        Matcher matcher = pattern.matcher(digest);
        digest = matcher.replaceAll("");

        // strip whitespace at the end (vr1Preprocess)
        pattern = Pattern.compile("[\\s\n]+$", FLAGS);
        matcher = pattern.matcher(digest);
        digest = matcher.replaceAll("");

        // strip signature (rare) (vr1Preprocess)
        pattern = Pattern.compile("\n--\\040?[\r\n]([^\n]*\n){0,8}[^\n]*$",
                FLAGS);
        // The pattern matches a line of "--" with an optional space (octal 040), followed by at
        // most nine more lines that run to the end of the text. Without MULTILINE, '$' matches
        // only at the end, so a "--" line in the middle of the text stays.
        matcher = pattern.matcher(digest);
        digest = matcher.replaceAll("");

        // remove carriage returns
        digest = removeCR(digest);

        // strip whitespace at the end (vr1Preprocess)
        matcher = Pattern.compile("[\\s\n]+$", FLAGS).matcher(digest);
        // This second trailing-whitespace pass clears what the signature removal exposed, before
        // the single final LF is added.
        digest = matcher.replaceAll("") + "\n";

        return digest;
    }
    /**
     * Matches the header text exactly, including case. Only a binary transfer encoding changes
     * anything: the unparsed text is B-encoded with the default Java charset and true is returned,
     * which toText uses to keep a '==' ending on a truncated body.
     */
    protected static boolean encodeUnparsed(PartInfo partInfo)
            throws IOException, MessagingException {
        boolean isBinary = partInfo.getHeader().indexOf(
                "Content-Transfer-Encoding: binary") != -1;
        boolean isBase64 = partInfo.getHeader().indexOf(
                "Content-Transfer-Encoding: base64") != -1;
        boolean isQuotedPrintable = partInfo.getHeader().indexOf(
                "Content-Transfer-Encoding: quoted-printable") != -1;
        if (isBinary) {
            partInfo.setUnparsed(MimeUtility.encodeText(
                    partInfo.getUnparsed(), MimeUtility.getDefaultJavaCharset(), "B"));
            return true;
        }
        return false;
    }
    /**
     * Returns false, so toText keeps the parsed text it has already read.
     */
    protected static boolean decode(PartInfo partInfo)
            throws IOException, MessagingException {
        return false;
    }
    
    /**
     * Normalises parsed text for v2 to v4. Quoted-printable parts lose trailing blanks and soft
     * line breaks; then CRs before LF are removed, HTML is stripped and trailing newlines collapse
     * to one. For quoted-printable "a =" CRLF "b" CRLF, removing the soft break gives "a b" CRLF
     * before CR removal.
     */
    protected static void vr2Preprocess(PartInfo partInfo) {
        String parsed = partInfo.getParsed();
        boolean isQuotedPrintable = partInfo.getHeader().indexOf(
                "Content-Transfer-Encoding: quoted-printable") != -1;

        String digest;
        String digest2;

        Pattern pattern = null;
        Matcher matcher = null;
        if (isQuotedPrintable) {
            // unfold quoted-printable soft line breaks
            pattern = Pattern.compile("[ \t]+?(\r?\n)", FLAGS);
            matcher = pattern.matcher(parsed);
            // Blanks before a line end are removed, together with the CR: "x", two spaces and CRLF
            // become "x" LF. This runs first so that '=' followed by blanks still forms a soft
            // break for the next pattern.
            digest = matcher.replaceAll("\n");

            pattern = Pattern.compile("=\r?\n", FLAGS);
            matcher = pattern.matcher(digest);
            digest = matcher.replaceAll("");
        } else {
            digest = parsed;
        }

        // remove HTML tags
        digest2 = StringHelper.stripHTML(removeCR(digest));

        // strip NLs at the end
        matcher = Pattern.compile("\n+$", FLAGS).matcher(digest2);
        digest2 = matcher.replaceAll("") + "\n";

        if (digest2 != partInfo.getParsed()) {
            partInfo.setParsed(digest2);
        }

        return;
    }

    /**
     * SHA-1 of the preprocessed text in the default charset; its 40 hex digits become 28
     * characters through hexToBase64. Any failure is logged and rethrown as MessagingException.
     */
    public String vr1Signature(String key) throws MessagingException {
        try {
            String digest = vr1Preprocess(key);
            digest = hexToBase64(toHex(MessageDigest.getInstance("SHA-1",
                    CramSHA1Util.CRYPTO_PROVIDER).digest(toBytes(digest))));
            return digest;
        } catch (Exception base) {
            ApplicationModel.getInstance().log(
                    "Failed to compute digest using SHA-1", base);
            throw new MessagingException("Failed to compute digest using SHA-1",
                    base);
        }
    }

    /**
     * Hashes the key as given, because toText already normalised the text through vr2Preprocess.
     */
    public String vr2Signature(String key) throws MessagingException {
        try {
            String digest = hexToBase64(toHex(MessageDigest.getInstance("SHA-1",
                    CramSHA1Util.CRYPTO_PROVIDER).digest(toBytes(key))));
            return digest;
        } catch (Exception base) {
            ApplicationModel.getInstance().log(
                    "Failed to compute digest using SHA-1", base);
            throw new MessagingException("Failed to compute digest using SHA-1",
                    base);
        }
    }

    /**
     * Creates a new NilsimsaMain for each call, and its result goes through hexToBase64 like the
     * other digests.
     */
    public String vr3Signature(String key) throws MessagingException {
        try {
            NilsimsaMain nm = new NilsimsaMain();
            return hexToBase64(nm.process(key));
        } catch (Exception base) {
            ApplicationModel.getInstance().log(
                    "Failed to compute digest using Nilisimsa", base);
            throw new MessagingException(
                    "Failed to compute digest using Nilisimsa", base);
        }
    }

    /**
     * Unlike v1 to v3, a failure here returns null instead of throwing, and ephemeral's own null
     * result passes through hexToBase64 unchanged.
     */
    public String vr4Signature(String itext, boolean first) throws MessagingException {
        try {
            String key = ephemeral(itext, "\n", first);
            key = hexToBase64(key);
            return key;
        } catch (Exception base) {
            ApplicationModel.getInstance().log(
                    "Failed to compute digest using Ephemeral digest", base);
            return null;
        }
    }

    /**
     * Returns its input unchanged.
     */
    public static String base64Encode(String input) {
        return input;
    }

    /**
     * Sends one check query per signature in a single batch: v1 once, then v2, v3 and both v4
     * fields of each record where present. The message is known spam when any reply line contains
     * p=1; a timeout or an empty reply gives false.
     */
    public boolean check(Message msg) throws MessagingException, IOException {
        if (msg == null)
            return false;
        // The folder must be open for content to be read; a message without a folder is used as it
        // is.
        if (msg.getFolder() != null) {
            MessageUtils.open(msg.getFolder());
        }
        PartInfo[] pinfo = computeSignatures(msg);
        if (pinfo == null) {
            ApplicationModel.getInstance().log("RazorClient.check() didn't find any parts in message " + IOHelper.loadString(msg.getInputStream()));
            return false;
        }

        ArrayList queries = new ArrayList();
        for (int i = 0; pinfo != null && i < pinfo.length; i++) {
            if (i == 0) {
                queries.add(getCheckQuery(1, pinfo[i].getV1Sig()));
            }
            if (pinfo[i].getSha1Sig() != null
                    && pinfo[i].getSha1Sig().length() > 0) {
                queries.add(getCheckQuery(2, pinfo[i].getSha1Sig()));
            }
            if (pinfo[i].getNilsimsaSig() != null
                    && pinfo[i].getNilsimsaSig().length() > 0) {
                queries.add(getCheckQuery(3, pinfo[i].getNilsimsaSig()));
            }
            if (pinfo[i].getEphemeralSig() != null
                    && pinfo[i].getEphemeralSig().length() > 0) {
                queries.add(getCheckQuery(4, pinfo[i].getEphemeralSig()));
            }
            if (pinfo[i].getEphemeralSig2() != null
                    && pinfo[i].getEphemeralSig2().length() > 0) {
                queries.add(getCheckQuery(4, pinfo[i].getEphemeralSig2()));
            }
        }
        // result
        writeBatch(queries);
        String[] rets = readBatch();
        for (int i = 0; rets != null && i < rets.length; i++) {
            if (rets[i].indexOf("p=1") != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a registration request and reads one reply line. err=210 reports that the name already
     * exists, and any other err throws as well; res with a value other than 1 returns null. user
     * and pass fields in the reply replace the values sent, so a request without credentials
     * returns the ones the reply assigns.
     */
    public String[] register(String user, String pass) throws IOException {
        StringBuffer query = new StringBuffer();
        query.append("a=reg&registrar=" + AGENT_NAME);
        // Credentials are sent only when user is non-empty and pass is non-null, each one
        // URL-encoded.
        if (user != null && user.length() > 0 && pass != null && pass != null) {
            query.append("&pass=" + URLEncoder.encode(pass, "UTF-8") + "&user="
                    + URLEncoder.encode(user, "UTF-8"));
        }
        write(query.toString());
        String line = read();
        String[] splits = StringHelper.split(line, "&=");
        for (int i = 0; splits != null && i < splits.length - 1; i += 2) {
            if (splits[i].equals("err")) {
                if (splits[i + 1].equals("210")) {
                    throw new IOException("Username " + user
                            + " already exists: " + line);
                } else {
                    throw new IOException("Registration failed: " + line);
                }
            } else if (splits[i].equals("res")) {
                if (splits[i + 1].equals("1") == false) {
                    // registration failed
                    return null;
                }
            } else if (splits[i].equals("user")) {
                user = splits[i + 1];
            } else if (splits[i].equals("pass")) {
                pass = splits[i + 1];
            }
        }
        ApplicationModel.getInstance().debug(
                "RazorClient.register added user " + user);
        return new String[] { user, pass };
    }

    /**
     * Returns the bytes of the string in the platform's default charset.
     * 
     * @param key
     * @return the bytes, or an empty array for a null or empty string
     * @throws UnsupportedEncodingException
     */
    public static byte[] toBytes(String key)
            throws UnsupportedEncodingException {
        if (key == null || key.length() == 0)
            return new byte[0];
        return key.getBytes();
    }

    /**
     * Same as toBytes: the default charset, and an empty array for null or empty input.
     */
    public static byte[] toBytes8(String key)
            throws UnsupportedEncodingException {
        if (key == null || key.length() == 0)
            return new byte[0];
        return key.getBytes();
    }

    /**
     * Uses the configured credentials; empty values throw before anything is sent.
     */
    public boolean authenticate() throws IOException {
        String user = ApplicationModel.getConfig().getRazorUser();
        String pass = ApplicationModel.getConfig().getRazorPass();
        if (user != null && user.length() != 0 && pass != null
                && pass.length() != 0) {
            return authenticate(user, pass);
        } else {
            throw new IOException("Registration information not found");
        }
    }

    /**
     * Challenge-response login: it sends a=ai with the user, reads achal, answers with
     * getChallengeReply keyed by the password, and expects res=1. An err reply at either step, or
     * res other than 1, throws IOException; a second reply with neither field is accepted.
     */
    public boolean authenticate(String username, String auth)
            throws IOException {
        // authenticate
        write("a=ai&user=" + username);
        String line = read();
        String achal = null;
        String aresp = null;

        String[] splits = StringHelper.split(line, "&=");
        // Only the first pair is inspected, so err or achal must lead the reply line.
        if (splits[0].equals("err")) {
            throw new IOException("Authentication failed " + line);
        } else if (splits[0].equals("achal")) {
            achal = splits[1];
        }

        // process challenge
        aresp = getChallengeReply(toBytes(achal), toBytes(auth));

        // write out authentication responce
        write("a=auth&aresp=" + aresp);
        line = read();
        splits = StringHelper.split(line, "&=");
        if (splits[0].equals("err")) {
            throw new IOException("Authentication failed challenge " + achal
                    + ", auth " + aresp + ": " + line);

        } else if (splits[0].equals("res")) {
            if (splits[1].equals("1") == false) {
                throw new IOException("Authentication failed challenge "
                        + achal + ", auth " + aresp + ": " + line);
            }
        }
        return true;
    }

    /**
     * Sends the whole message text built by getReportOrRevokeMessage as one query; success is any
     * reply line that starts with res=1.
     */
    public boolean longReport(Message msg) throws MessagingException,
            IOException {
        PartInfo[] pinfo = computeSignatures(msg);
        if (pinfo == null) {
            ApplicationModel.getInstance().log("RazorClient.report() didn't find any parts in message " + IOHelper.loadString(msg.getInputStream()));
            return false;
        }
        String query;

        query = getLongReportQuery(pinfo);
        // The query already contains CRLFs, so the single batch line carries the full multi-line
        // message before the closing '.'.
        writeBatch(new String[] { query });
        String[] rets = readBatch();

        for (int i = 0; rets != null && i < rets.length; i++) {
            if (rets[i].startsWith("res=1")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Per-signature reporting. It selects the same signatures as check, builds an a=r query for
     * each, sends them in one batch and succeeds on any reply line starting with res=1.
     */
    public boolean report(Message msg) throws MessagingException, IOException {
        PartInfo[] pinfo = computeSignatures(msg);
        if (pinfo == null) {
            ApplicationModel.getInstance().log("RazorClient.report() didn't find any parts in message " + IOHelper.loadString(msg.getInputStream()));
            return false;
        }

        ArrayList queries = new ArrayList();
        for (int i = 0; pinfo != null && i < pinfo.length; i++) {
            if (i == 0) {
                queries.add(getReportQuery(1, pinfo[i].getV1Sig(), pinfo));
            }
            if (pinfo[i].getSha1Sig() != null
                    && pinfo[i].getSha1Sig().length() > 0) {
                queries.add(getReportQuery(2, pinfo[i].getSha1Sig(), pinfo));
            }
            if (pinfo[i].getNilsimsaSig() != null
                    && pinfo[i].getNilsimsaSig().length() > 0) {
                queries.add(getReportQuery(3, pinfo[i].getNilsimsaSig(), pinfo));
            }
            if (pinfo[i].getEphemeralSig() != null
                    && pinfo[i].getEphemeralSig().length() > 0) {
                queries.add(getReportQuery(4, pinfo[i].getEphemeralSig(), pinfo));
            }
            if (pinfo[i].getEphemeralSig2() != null
                    && pinfo[i].getEphemeralSig2().length() > 0) {
                queries.add(getReportQuery(4, pinfo[i].getEphemeralSig2(),
                        pinfo));
            }
        }
        writeBatch(queries);
        String[] rets = readBatch();

        for (int i = 0; rets != null && i < rets.length; i++) {
            if (rets[i].startsWith("res=1")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the full message as one revoke query; success is any reply line that starts with
     * res=1.
     */
    public boolean revoke(Message msg) throws MessagingException, IOException {
        PartInfo[] pinfo = computeSignatures(msg);
        if (pinfo == null) {
            ApplicationModel.getInstance().log("RazorClient.revoke() didn't find any parts in message " + IOHelper.loadString(msg.getInputStream()));
            return false;
        }

        String query;
        query = getRevokeQuery(pinfo);

        writeBatch(new String[] { query });
        String[] rets = readBatch();
        for (int i = 0; rets != null && i < rets.length; i++) {
            if (rets[i].startsWith("res=1")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only engine 4 carries the seed. With seed 7542 and signature S the query is
     * a=c&e=4&ep4=7542-10&s=S, while engine 2 gives a=c&e=2&s=S.
     */
    protected String getCheckQuery(int engine, String sig) {
        String seedString = "";
        if (engine == 4) {
            seedString = "&ep4=" + seed + "-10";
        }
        return "a=c&e=" + engine + seedString + "&s=" + sig;
    }

    protected static String getRcheckQuery(int engine, String sig) {
        return "a=r&e=" + engine + "&s=" + sig;
    }

    /**
     * Marks the body with message=* and appends the rebuilt message after a CRLF, with a final
     * CRLF.
     */
    protected static String getLongReportQuery(PartInfo[] pinfo) {
        String reportOrRevoke = getReportOrRevokeMessage(pinfo);
        return "a=r&message=*\r\n" + reportOrRevoke + "\r\n";
    }

    /**
     * Builds a=r&e=<engine>&s=<sig>; the query holds only the engine number and the signature.
     */
    protected static String getReportQuery(int engine, String sig,
            PartInfo[] pinfo) {
        return "a=r&e=" + engine + "&s=" + sig;
    }

    /**
     * Rebuilds a message from the records. For record 0, the first block is its header with the
     * agent line removed. The second block is that header unfolded with the suppress line removed;
     * when headers are reported, it keeps only Content- and X-Razor lines. Each later record
     * contributes its unfolded header, a blank line and its unparsed text.
     */
    protected static String getReportOrRevokeMessage(PartInfo[] pinfo) {
        StringBuffer sb = new StringBuffer();
        String header;
        String unparsed;
        String line;
        Pattern pattern;
        Matcher matcher;
        boolean isReportHeaders = ApplicationModel.getConfig().isRazorReportHeaders();
        for (int i = 0; i < pinfo.length; i++) {
            header = pinfo[i].getHeader();
            String agent = null;
            if (i == 0) {
                // agent starts as the full first header minus the agent line; when headers are not
                // reported, lines that begin with whitespace are then dropped from it.
                agent = Pattern.compile(AGENT_HEADER,
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                        .matcher(header).replaceAll("");
                if (!isReportHeaders) {
                    agent = Pattern.compile("\n\\s+.*\n",
                            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                            .matcher(agent).replaceAll("\n");
                }
                header = Pattern.compile(SUPPRESS_HEADER,
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                        .matcher(header).replaceAll("");
                // unfold folded header lines
                header = Pattern.compile("\n\\s+",
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                        .matcher(header).replaceAll("");
                if (isReportHeaders) {
                    String[] lines = StringHelper.split(header, "\n");
                    StringBuffer filteredBuffer = new StringBuffer();
                    for (int j = 0; j < lines.length; j++) {
                        if (lines[j].startsWith("Content-")
                                || lines[j].startsWith("X-Razor")) {
                            filteredBuffer.append(lines[j] + '\n');
                        }
                    }
                    header = filteredBuffer.toString();
                }
                // The two blocks are separated by LF, CR, LF, and the second ends with a blank
                // line before the body text.
                line = agent.trim() + "\n\r\n" + header.trim() + "\n\n";
            } else {
                header = Pattern.compile("\n\\s+",
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                        .matcher(header).replaceAll("");
                line = header.trim() + "\n\n";
            }
            unparsed = pinfo[i].getUnparsed();
            // A record is written only when its unparsed text is non-null; for record 0 the text
            // must also be non-empty, otherwise only the agent block is written. A later record
            // with empty text still adds its header.
            if (unparsed != null && (unparsed.length() != 0 || agent == null)) {
                sb.append(line);
                sb.append(unparsed);
            } else if (i == 0) {
                sb.append(agent.trim() + "\n\r\n");
            }
        }
        return sb.toString();
    }

    /**
     * Same message body as a long report, under the a=revoke action.
     */
    protected static String getRevokeQuery(PartInfo[] pinfo) {
        String reportOrRevoke = getReportOrRevokeMessage(pinfo);
        return "a=revoke&message=*\r\n" + reportOrRevoke + "\r\n";
    }


    /**
     * Writes each header as a "name: value" line, puts AGENT_HEADER in front and then turns any CR
     * run before LF, including those inside values, into LF.
     */
    protected static String getHeaders(Part part) throws MessagingException,
            UnsupportedEncodingException {
        StringBuffer headers = new StringBuffer();
        // all headers are kept if razorReportHeaders is enabled, otherwise only Content-*
        boolean isReportHeaders = ApplicationModel.getConfig().isRazorReportHeaders();

        Enumeration hdrs = part.getAllHeaders();
        while (hdrs.hasMoreElements()) {
            Header hdr = (Header) hdrs.nextElement();
            if (isReportHeaders) {
                headers.append(hdr.getName() + ": " + hdr.getValue() + '\n');
            } else {
                if (hdr.getName().startsWith("Content-")) {
                    headers.append(hdr.getName() + ": " + hdr.getValue() + '\n');
                }
            }
        }
        // The agent line goes in front after filtering, so it is present whether or not headers
        // are reported.
        headers.insert(0, AGENT_HEADER);

        return RazorClient.removeCR(headers.toString());
    }

    /**
     * Puts an Origlen line with the original length in front, then drops whole lines from the end
     * until the text fits. For example, take a 57-char header (a 25-char Content-Type line and a
     * 32-char Content-Transfer-Encoding line) and maxSize 56. The 28-char prefix makes 85 chars,
     * and dropping the last line leaves 53.
     */
    protected static String trimHeader(String header, int maxSize) {
        int l = header.length();
        if (l > maxSize) {
            header = "X-Razor2-Origlen-Header: " + l + "\n" + header;
            // drop trailing header lines until the header fits
            while (header.length() > maxSize) {
                int i = header.length() - 1;
                // Trailing LFs are skipped first, so each pass cuts exactly one non-empty line and
                // keeps the LF before it.
                while (header.charAt(i) == '\n') {
                    i--;
                }
                while (i >= 0) {
                    if (header.charAt(i) == '\n') {
                        header = header.substring(0, i + 1);
                        break;
                    }
                    i--;
                }
            }
        }
        return header;
    }

    /**
     * Builds the record for one leaf part. It reads parsed and unparsed text, returns null when
     * there is no text, B-encodes binary bodies, applies the size limits with Origlen markers and
     * finally normalises the parsed text for hashing.
     */
    protected static PartInfo toText(final Part part, int maxGlobalSize,
            int maxPartSize) throws MessagingException, IOException {
        String headers = getHeaders(part);

        Object content = null; 
        try {
            content = part.getContent();
        } catch (Exception e) {
            try {
                content = part.getInputStream();
            } catch (IOException anyway) {
            }
        }

        String parsed = null, unparsed;

        if (content instanceof String) {
            parsed = (String) content;
        } else if (content instanceof InputStream) {
            parsed = IOHelper.loadString((InputStream) content);
        } else {
            parsed = IOHelper.loadString(part.getInputStream());
        }

        // A part with no text yields no record.
        if (parsed.length() == 0)
            return null;

        // unparsed comes from a fresh getInputStream call, read separately from the parsed
        // content.
        unparsed = IOHelper.loadString(part.getInputStream());

        // debugging
        if (debug3 && unparsed.indexOf("DOS mode") != -1) {
            // When debug3 is on and the text contains "DOS mode", the part's bytes are written to
            // a file named out in the working directory, replacing any earlier one.
            InputStream is = part.getInputStream();
            int c;
            FileOutputStream fos = new FileOutputStream(new File("out"));
            while ((c = is.read()) != -1) {
                fos.write(c);
            }
            fos.close();
        }

        PartInfo partInfo = new PartInfo(part, headers, parsed, unparsed, null,
                null, null, null, null, false);

        {
            if (decode(partInfo)) {
                parsed = partInfo.getParsed();
            }
        }

        parsed = removeCR(parsed);

        // binary parts get their unparsed text B-encoded
        boolean is_encoded = encodeUnparsed(partInfo);
        unparsed = removeCR(partInfo.getUnparsed());

        // process length limits for the parsed part
        if (parsed.length() > maxGlobalSize) {
            // partInfo keeps the uncut parsed text unless this cut applies; vr2Preprocess reads it
            // from partInfo and removes CRs itself, so both paths end the same.
            parsed = parsed.substring(0, maxGlobalSize);
            partInfo.setParsed(parsed);
        }

        // process length limits for the unparsed part
        int l = unparsed.length();
        if (l > maxGlobalSize) {
            if (is_encoded) {
                // B-encoded text keeps its '==' ending: with a limit of 61440, the first 61438
                // chars are kept and '==' is added, 61440 in total.
                unparsed = unparsed.substring(0, maxGlobalSize - 2) + "==";
            } else {
                unparsed = unparsed.substring(0, maxGlobalSize);
            }
            // The original length is recorded in a header line placed before the agent line.
            headers = "X-Razor2-Origlen-Body: " + l + "\n" + headers;
            partInfo.setUnparsed(unparsed);
            partInfo.setHeader(headers);
        } else {
            partInfo.setUnparsed(unparsed);
        }
        if (parsed.length() != 0 && headers.indexOf("Content-Type:") == -1) {
        }
        // The header limit here is maxPartSize (4096 from computeSignatures), applied after the
        // Origlen-Body line has been added.
        if (headers.length() > maxPartSize) {
            partInfo.setHeader(trimHeader(headers, maxPartSize));
        }
        // preprocess
        vr2Preprocess(partInfo);
        return partInfo;
    }

    /**
     * Replaces any run of CRs directly before an LF with one LF, while lone CRs stay: "a", two
     * CRs, LF and "b" become "a", LF and "b". The pattern is compiled on every call.
     */
    protected static String removeCR(String line) {
        return Pattern.compile("\r+\n", FLAGS).matcher(line).replaceAll("\n");
    }

    /**
     * Builds two 64-byte blocks: the key XOR 0x36 and the key XOR 0x5C, padded with the bare pad
     * byte beyond the key. A key over 64 bytes is cut to 64, because the padding loops start at
     * key.length and then do nothing. A zero key byte gives 0x36 and 0x5C.
     */
    protected static byte[][] xorKey(byte[] key) {
        byte[] ObKey0 = new byte[64];
        byte[] ObKey1 = new byte[64];
        // XOR the key with ipad and opad values
        int i;
        for (i = 0; i < 64 && i < key.length; i++) {
            ObKey0[i] = (byte) (key[i] ^ IV1_BIT);
        }
        for (i = key.length; i < ObKey0.length; i++) {
            ObKey0[i] = IV1_BIT;
        }

        for (i = 0; i < 64 && i < key.length; i++) {
            ObKey1[i] = (byte) (key[i] ^ IV2_BIT);
        }
        for (i = key.length; i < ObKey1.length; i++) {
            ObKey1[i] = IV2_BIT;
        }
        return new byte[][] { ObKey0, ObKey1 };
    }

    /**
     * Chains two SHA-1 digests. The first covers the 0x5C block followed by the challenge and
     * gives 40 hex digits; the second covers the 0x36 block followed by those hex digits as bytes.
     * The result is returned as 40 lowercase hex characters. Runtime exceptions pass through,
     * while checked ones are logged and wrapped in IOException.
     */
    protected static String getChallengeReply(byte[] chal, byte[] auth)
            throws IOException {

        try {
            byte[][] xorKey = xorKey(auth);
            MessageDigest shaDigester = MessageDigest.getInstance("SHA-1",
                    CramSHA1Util.CRYPTO_PROVIDER);
            shaDigester.update(xorKey[1]);
            byte[] secondDigest = shaDigester.digest(chal);
            String ucReply1 = RazorClient.toHex(secondDigest);
            shaDigester = MessageDigest.getInstance("SHA-1",
                    CramSHA1Util.CRYPTO_PROVIDER);
            shaDigester.update(xorKey[0]);
            byte[] replyd = shaDigester.digest(ucReply1.getBytes());
            return RazorClient.toHex(replyd);
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception base) {
            ApplicationModel.getInstance().log(
                    "Razor failed to compute reply of challenge "
                            + new String(chal), base);
            throw new IOException("Razor failed to compute reply of challenge "
                    + new String(chal) + ": " + base);
        }
    }

    /**
     * Turns one hex digit into four bits, lowest bit first. For example, '5' is 101, padded to
     * 0101 and reversed to 1010, while 'a' gives 0101. A non-hex char makes Integer.decode throw
     * NumberFormatException.
     */
    public static String get4Bits(char octet) {
        String bitString = Integer.toBinaryString(Integer.decode("0x" + octet)
                .intValue());
        if (bitString.length() == 1) {
            bitString = "000" + bitString;
        } else if (bitString.length() == 2) {
            bitString = "00" + bitString;
        } else if (bitString.length() == 3) {
            bitString = "0" + bitString;
        }
        StringBuffer sb = new StringBuffer(bitString);
        return sb.reverse().toString();
    }

    /**
     * Packs one to three hex digits, as hexToBase64 supplies them, into a 16-bit set: each digit's
     * bits come lowest first and the rest is zero-filled.
     */
    public static BitSet pack(String bitString) {

        String val = null;

        int length = bitString.length();
        if (length == 3) {
            val = get4Bits(bitString.charAt(0)) + get4Bits(bitString.charAt(1))
                    + get4Bits(bitString.charAt(2)) + "0000";
        } else if (length == 2) {
            val = get4Bits(bitString.charAt(0)) + get4Bits(bitString.charAt(1))
                    + "00000000";
        } else if (length == 1) {
            val = get4Bits(bitString.charAt(0)) + "000000000000";
        }
        BitSet b = new BitSet(16);
        for (int i = 0; i < 16; i++) {
            if (val.charAt(i) == '1') {
                b.set(i);
            }
        }
        return b;
    }

    /**
     * Converts a hex string to Razor's base64 form: every group of up to three
     * hex digits becomes two characters of B64TABLE.
     */
    public static String hexToBase64(String s) {
        if (s == null || s.length() == 0)
            return s;
        int length = s.length();
        int i = 0;
        ArrayList octets = new ArrayList();
        // Worked example: "abc" packs to 0101 1101 0011; bits 0 to 5 read 010111 = 23 ('X') and
        // bits 6 to 11 read 010011 = 19 ('T'), giving "XT". A 40-digit SHA-1 makes 13 full groups
        // plus one single digit, so 28 characters.
        while (i < length) {
            String bits = null;
            if ((i + 3) < length) {
                bits = s.substring(i, i + 3);
            } else {
                bits = s.substring(i);
            }
            i += 3;
            BitSet bs = pack(bits);
            int x = 0;
            // Reads bits 0 to 5 as a number with bit 0 as the most significant; each step doubles
            // once too often, which x / 2 undoes.
            for (int j = 0; j <= 5; j++) {
                x = (x + (bs.get(j) ? 1 : 0)) * 2;
            }
            octets.add(new Integer(x / 2));
            int y = 0;
            for (int j = 6; j <= 11; j++) {
                y = (y + (bs.get(j) ? 1 : 0)) * 2;
            }
            octets.add(new Integer(y / 2));
        }
        StringBuffer sb = new StringBuffer();
        Iterator iter = octets.iterator();
        Integer octet;
        while (iter.hasNext()) {
            octet = (Integer) iter.next();
            sb.append(B64TABLE[octet.intValue()]);
        }
        return sb.toString();
    }

    /**
     * Returns the next drand48() value scaled by val.
     * 
     * @param rand48
     *            the generator
     * @param val
     *            the scale, 1 if not positive
     * @return the scaled random value
     */
    public static double rand(Drand48 rand48, double val) {
        if (val <= 0) {
            val = 1;
        }
        return rand48.drand48() * val;
    }

    /**
     * Builds the v4 digest from two pseudo-random stretches of the text, chosen with the
     * connection's seed and returned as hex. Any failure, such as empty text reaching substring
     * below, is logged and yields null.
     */
    public String ephemeral(String text, String delim, boolean newmech) {
        try {
            // A new generator is seeded for each call, so the same seed and the same text always
            // pick the same sections.
            Drand48 rand48 = new Drand48(seed);
            String[] lines = StringHelper.lineSplit(text, newmech);
            ApplicationModel.getInstance().debug3(
                    "RazorClient.ephemeral lines " + lines.length + ", text "
                            + toString16(StringHelper.join(lines, "\n")));
            int i;
            // Six bands of 100/6, about 16.67 percent, each get one random point in [i*16.67,
            // (i+1)*16.67). With 60 lines and a band-1 point of 20.0, lineAbs[1] =
            // floor(20.0*60/100) = 12.
            int section = 6;
            double pct = 100.0f / section;
            double[] linePctRel = new double[section];
            for (i = 0; i < linePctRel.length; i++) {
                linePctRel[i] = rand(rand48, pct) + i * pct;
            }
            int[] lineAbs = new int[section];
            for (i = 0; i < lineAbs.length; i++) {
                lineAbs[i] = (int) Math.floor((linePctRel[i] * lines.length)
                        / 100.0);
            }
            ApplicationModel.getInstance().debug3(
                    "RazorClient.ephemeral relative lines in percent "
                            + linePctRel[0] + ", " + linePctRel[1] + ", "
                            + linePctRel[2] + ", " + linePctRel[3] + ", "
                            + linePctRel[4] + ", " + linePctRel[5]);
            ApplicationModel.getInstance().debug3(
                    "RazorClient.ephemeral absolute lines " + lineAbs[0] + ", "
                            + lineAbs[1] + ", " + lineAbs[2] + ", "
                            + lineAbs[3] + ", " + lineAbs[4] + ", "
                            + lineAbs[5]);
            // 2nd and 3rd and 4th, 5th lines
            int w = 50;
            // Two offsets per section, one in [0,50) and one in [50,100) percent of the section's
            // length; the fixed order of draws from rand48 decides which value lands where.
            double[] w1 = new double[2];
            for (i = 0; i < w1.length; i++) {
                w1[i] = rand(rand48, w) + i * w;
            }
            double[] w2 = new double[2];
            for (i = 0; i < w2.length; i++) {
                w2[i] = rand(rand48, w) + i * w;
            }
            int l1 = 0, l2 = 0;
            // Section 1 spans lines lineAbs[1] to lineAbs[2] inclusive and section 2 spans
            // lineAbs[3] to lineAbs[4]. lineAbs[0] and lineAbs[5] pick no lines, but their draws
            // still advance the generator before w1 and w2 are drawn.
            for (i = lineAbs[1]; i <= lineAbs[2] && i < lines.length; i++) {
                l1 += lines[i].length();
                ApplicationModel.getInstance().debug3(
                        "RazorClient.ephemeral l1 " + l1 + ", lineno " + i
                                + ", length " + lines[i].length());
            }
            for (i = lineAbs[3]; i <= lineAbs[4] && i < lines.length; i++) {
                l2 += lines[i].length();
                ApplicationModel.getInstance().debug3(
                        "RazorClient.ephemeral l2 " + l2 + ", lineno " + i
                                + ", length " + lines[i].length());
            }
            ApplicationModel.getInstance().debug3(
                    "RazorClient.ephemeral length of section1 " + l1);
            ApplicationModel.getInstance().debug3(
                    "RazorClient.ephemeral length of section2 " + l2);
            // Turns the percentages into character offsets within each section: 30 percent of a
            // 200-char section is 60.
            int[] lw1 = new int[w1.length];
            for (i = 0; i < w1.length; i++) {
                lw1[i] = (int) (w1[i] * l1 / 100.0);
            }
            int[] lw2 = new int[w2.length];
            for (i = 0; i < w2.length; i++) {
                lw2[i] = (int) (w2[i] * l2 / 100.0);
            }
            String section1 = pickSection(lines, lineAbs[1], lineAbs[2],
                    lw1[0], lw1[1]);
            String section2 = pickSection(lines, lineAbs[3], lineAbs[4],
                    lw2[0], lw2[1]);
            ApplicationModel.getInstance().debug3(
                    "section1 (" + section1.length() + ") " + section1);
            ApplicationModel.getInstance().debug3(
                    "section2 (" + section2.length() + ") " + section2);

            MessageDigest md = MessageDigest.getInstance("SHA-1",
                    CramSHA1Util.CRYPTO_PROVIDER);
            byte[] bytes = null;
            // Over 128 chars, the two sections are hashed together. Otherwise the whole text minus
            // its last char is hashed, which for text ending in LF drops that newline.
            if (section1.length() + section2.length() > 128) {
                bytes = md.digest(StringHelper.toBytes16(section1 + section2));
                ApplicationModel.getInstance().debug3(
                        "Ephemeral calculating section sig for("
                        + (section1.length() + section2.length()) + ") : "
                        + section1 + section2 + "\n\t\t==> "
                        + toHex(bytes));
            } else {
                String body = text.substring(0, text.length() - 1);
                bytes = md.digest(StringHelper.toBytes16(body));
                ApplicationModel.getInstance().debug3(
                        "Ephemeral calculating all body sig for("
                        + body.length() + ") " + body + " ==> "
                        + toHex(bytes));
            }

            return toHex(bytes);
        } catch (Throwable e) {
            ApplicationModel.getInstance().log(
                    "RazorClient failed to compute ephemeral signature", e);
            return null;
        }
    }

    /**
     * Writes the bytes of toBytes16(line) from startpos up to endpos, capped by the line's char
     * count; each byte is written as one char.
     */
    protected static void append(StringWriter sw, final String line,
            int startpos, int endpos) throws IOException {
        byte[] bytes = StringHelper.toBytes16(line);
        for (int i = startpos; i < line.length() && i < endpos; i++) {
            sw.write(bytes[i]);
        }
    }

    public static String pickSection(String[] lines, int l_start, int l_end,
            int p_start, int p_end) throws IOException {
        int len = 0;
        int start_l = 0, start_p = 0;
        int end_l = 0, end_p = 0;
        for (int i = l_start; i <= l_end && i < lines.length; i++) {
            len += lines[i].length();
            if (len > p_start && start_p == 0) {
                start_p = lines[i].length() - (len - p_start);
                start_l = i;
            }
            if (len > p_end) {
                end_p = lines[i].length() - (len - p_end);
                end_l = i;
            }
            if (end_p != 0) {
                break;
            }
        }
        // Offsets are clamped to 0 when p_start or p_end come before the section.
        if (start_p < 0)
            start_p = 0;
        if (end_p < 0)
            end_p = 0;
        StringWriter sw = new StringWriter();
        // When both ends fall on one line, the end offset is included: offsets 2 and 5 on one line
        // copy chars 2 to 5.
        if (start_l == end_l && start_l < lines.length) {
            if (end_p + 1 <= lines[start_l].length()) {
                append(sw, lines[start_l], start_p, end_p + 1);
            } else {
                append(sw, lines[start_l], start_p, lines[start_l].length());
            }
        } else {
            if (start_l < lines.length
                    && lines[start_l].length() > start_p) {
                append(sw, lines[start_l], start_p, lines[start_l].length());
            }
            for (int i = start_l + 1; i <= end_l - 1 && i < lines.length; i++) {
                append(sw, lines[i], 0, lines[i].length());
            }
            if (end_l < lines.length && lines[end_l].length() > end_p) {
                append(sw, lines[end_l], 0, end_p);
            }
        }
        return sw.toString();
    }

    /**
     * Any cache failure reads as a miss.
     */
    public static InetAddress[] getHostsFromCache(String zone) {
        try {
            return ApplicationModel.getInstance().getCache().getInetAddresses(zone);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Empty lists are not cached and cache errors are ignored, so a failed write only costs a
     * repeated lookup next time.
     */
    public static void addHostsToCache(String zone, InetAddress[] values) {
        try {
            if (values == null || values.length == 0) {
                return;
            }
            ApplicationModel.getInstance().getCache().putInetAddresses(zone, values);
        } catch (Exception e) {
        }
    }

    /**
     * Prints help and exits with status 0, ending the process during argument parsing.
     */
    protected static void usage() {
        System.out
                .println("Usage: java -jar StartPlexmailerBlackholeFilter.jar -f mailbox");
        System.out
                .println("      OR cat mailbox | java -jar StartPlexmailerBlackholeFilter.jar");
        System.out
                .println("      if you are running behind firewall then type cat mailbox | java -DsocksProxyHost=myfirewall -DsocksProxyPort=1080 -jar StartPlexmailerBlackholeFilter.jar");
        System.out
                .println("      If you need to read from named-pipe specify -n [named-pipe-file] instead of -f mbox.");
        System.out
                .println("      If you need the output to go to another file specify -o [named-pipe-file or regular file].");
        System.out
                .println("      If you need to read from socket specify -s [socket port] instead of -f mbox.");
        System.out
                .println("      If you choose named-pipe or socket, this program will not exit and continue to serve other processes");
        System.exit(0);
    }

    /**
     * Command-line entry: checks the license, parses options, opens a mailbox source and applies
     * one action to each message. File and standard input are processed once, while named pipes
     * and sockets loop without end. The process exits with status 0 from here whether the actions
     * succeed or not.
     */
    public static void main(String[] args) {
        try {
            // A single argument is split on spaces, so a whole command line can be passed as one
            // string.
            if (args.length == 1) {
                args = StringHelper.split(args[0], " ");
            }
            LicenseManager.getInstance().checkLicense();

            String mod = "0";
            String out = null;
            boolean isSocket = false;
            boolean isNamedPipe = false;
            String username = null;
            String password = null;
            int action = ACTION_CHECK;

            String file = null;
            int socketPort = -1;
            // Options that take a value read args[++i]; a missing value throws, and the outer
            // catch prints it before exiting.
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-f")) {
                    file = args[++i];
                } else if (args[i].equals("-n")) {
                    file = args[++i];
                    isNamedPipe = true;
                } else if (args[i].equals("-s")) {
                    socketPort = Integer.parseInt(args[++i]);
                    isSocket = true;
                } else if (args[i].equalsIgnoreCase("action")) {
                    action = ACTION_CHECK;
                } else if (args[i].equalsIgnoreCase("report")) {
                    action = ACTION_REPORT;
                } else if (args[i].equalsIgnoreCase("revoke")) {
                    action = ACTION_REVOKE;
                } else if (args[i].equalsIgnoreCase("register")) {
                    action = ACTION_REGISTER;
                } else if (args[i].equals("-u")) {
                    username = args[++i];
                } else if (args[i].equals("-p")) {
                    password = args[++i];
                } else if (args[i].equals("-o")) {
                    out = args[++i];
                } else if (args[i].equals("-h")) {
                    RazorClient.usage();
                }
            }

            Message[] msgs = null;

            javax.mail.Session session = Session.getDefaultInstance(System
                    .getProperties(), null);
            javax.mail.URLName mailbox = null;
            boolean useFile = false;
            // Named pipes, sockets and standard input use their own mailbox protocols, while a
            // file uses the configured mailbox protocol. Backslashes become '/' so that a Windows
            // path fits the URL form.
            if (isNamedPipe) {
                File f = new File(file);
                mailbox = new URLName("NamedPipeMailbox://"
                        + f.getAbsolutePath().replace('\\', '/'));
            } else if (isSocket) {
                mailbox = new URLName("SocketMailbox://:" + socketPort);
            } else if (file == null) {
                mailbox = new URLName("StdinMailbox://");
            } else {
                File f = new File(file);
                mailbox = new URLName(ApplicationModel.getConfig().getMailboxProtocol() + "://"
                        + f.getAbsolutePath().replace('\\', '/'));
                useFile = true;
            }

            Store selectedStore = MessageUtils.newMboxStore(session, mailbox);

            int mz = 0;
            selectedStore.connect();
            Folder result = selectedStore.getDefaultFolder();

            // open output message
            PrintStream realOut = null;
            if (out == null || out.length() == 0) {
                realOut = System.out;
            } else {
                realOut = new PrintStream(new FileOutputStream(ApplicationModel
                        .getConfig().makeFilename(out)));
            }

            // Holds recent Message-IDs in an LRU map created with 8192, so a message seen again on
            // a looping source is skipped.
            LruMap lruMap = new LruMap(8192);
            while (true) {
                try {
                    if (!result.isOpen()) {
                        result.open(Folder.READ_ONLY);
                    }
                    msgs = MessageUtils.fetch(result);
                    System.err.println("Fetched " + msgs.length + " messages");

                    for (int i = 0; msgs != null && i < msgs.length; i++) {
                        System.err.println("Checking " + i + "th message");
                        String msgid = "";
                        try {
                            msgid = msgs[i].getHeader("Message-ID")[0];
                        } catch (Exception ignore) {
                        }
                        // Messages without a Message-ID are never deduplicated.
                        if (msgid != null && msgid.length() > 0) {
                            if (lruMap.get(msgid) != null) {
                                System.err.println("Already seen msgs# " + i
                                        + " with id " + msgid);
                                continue;
                            }
                            lruMap.put(msgid, msgid);
                        }
                        switch (action) {
                        // Registration runs once for each new message fetched, not once per run.
                        case ACTION_REGISTER:
                            try {
                                String[] userpass = RazorClient.doRegister(
                                        username, password);
                                realOut.println("User " + userpass[0]
                                        + " with password " + userpass[1]
                                        + " registered successfully");
                                mz = 0;
                            } catch (Throwable e) {
                                System.err.println("Unable to register with SpamNet: " + e);
                                mz = -1;
                            }
                            break;
                        case ACTION_REPORT:
                            try {
                                if (RazorClient.doReport(msgs[i])) {
                                    realOut.println("Message #" + (i + 1)
                                            + " with subject "
                                            + msgs[i].getSubject()
                                            + " reported successfully.");
                                    mz = 0;
                                } else {
                                    realOut.println("Message #" + (i + 1)
                                            + " with subject "
                                            + msgs[i].getSubject()
                                            + " could not be reported.");
                                    mz = -1;
                                }
                            } catch (Throwable e) {
                                realOut.println("Message #" + (i + 1)
                                        + " with subject "
                                        + msgs[i].getSubject()
                                        + " could not be reported: " + e);
                                mz = -1;
                            }
                            break;
                        case ACTION_REVOKE:
                            try {
                                if (RazorClient.doRevoke(msgs[i])) {
                                    realOut.println("Message #" + (i + 1)
                                            + " with subject "
                                            + msgs[i].getSubject()
                                            + " revoked successfully.");
                                    mz = 0;
                                } else {
                                    realOut.println("Message #" + (i + 1)
                                            + " with subject "
                                            + msgs[i].getSubject()
                                            + " could not be revoked.");
                                    mz = -1;
                                }
                            } catch (Throwable e) {
                                System.err.println("Message #" + (i + 1)
                                        + " with subject "
                                        + msgs[i].getSubject()
                                        + " could not be revoked: " + e);
                                mz = -1;
                            }
                            break;
                        default:
                            try {
                                if (RazorClient.doCheck(msgs[i])) {
                                    realOut.println("Message #" + (i + 1)
                                            + " with subject "
                                            + msgs[i].getSubject()
                                            + " is known SPAM");
                                    mz = 1;
                                } else {
                                    realOut.println("Message #" + (i + 1)
                                            + " with subject "
                                            + msgs[i].getSubject()
                                            + " is not known SPAM");
                                    mz = 0;
                                }
                            } catch (Throwable e) {
                                System.err.println("Message #" + (i + 1)
                                        + " with subject "
                                        + msgs[i].getSubject()
                                        + " could not be checked against SpamNet: " + e);
                                mz = -1;
                            }
                        }
                        // Messages from pipe, socket or standard-input sources are flagged deleted
                        // so the expunge below removes them; file mailboxes are left as they are.
                        try {
                            if (!useFile)
                                msgs[i].setFlag(Flags.Flag.DELETED, true);
                        } catch (Exception ignorable) {
                        }
                    }
                    try {
                        result.expunge();
                        if (result != null && result.isOpen())
                            result.close(true);
                    } catch (Exception ignore) {
                    }
                    // Short pause before the next fetch on looping sources.
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (Exception ignore) {
                    }
                } catch (Throwable t) {
                    t.printStackTrace(System.out);
                }
                // Only pipe and socket sources loop; standard input and file input stop after one
                // pass.
                if (!isNamedPipe && !isSocket)
                    break;
            }
            selectedStore.close();
            ApplicationModel.getInstance().shutdown();
            try {
                // Waits the configured time before the final System.exit.
                Thread.currentThread().sleep(
                        ApplicationModel.getConfig().getSleepBeforeFilterExit());
            } catch (Throwable ignore) {
            }
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
        System.exit(0);
    }

    /**
     * Prints each byte as decimal, hex and binary. Negative bytes are widened to int first, so -1
     * prints as ffffffff and as 32 ones.
     */
    public static void printBytes(final byte[] bytes, final String caption)
            throws Exception {
        for (int i = 0; i < bytes.length; i++) {
            System.out.println("\t" + caption + "[" + i + "] " + bytes[i]
                    + " " + Integer.toHexString(bytes[i]) + " "
                    + Integer.toBinaryString(bytes[i]));
        }
    }

    /**
     * Keeps letters, digits, whitespace and SPECIAL punctuation. Any other char becomes its code
     * in angle brackets, since Character.hashCode is the char value, so U+0001 becomes <1>.
     */
    public static String toString16(String str) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            boolean isPrintable = Character.isDigit(ch)
                    || Character.isUpperCase(ch) || Character.isLowerCase(ch)
                    || Character.isWhitespace(ch)
                    || SPECIAL.indexOf(ch) != -1;
            if (!isPrintable) {
                buffer.append("<" + new Character(ch).hashCode() + ">");
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /**
     * Read once at class load from the mailicep.debug3 system property; it turns on the file dump
     * in toText.
     */
    protected final static boolean debug3 = System.getProperty("mailicep.debug3",
            "false").equalsIgnoreCase("true");

}
