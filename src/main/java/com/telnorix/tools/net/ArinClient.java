/*
 * Looks up registration data for an IP address or host name. It posts the address to an HTTP whois
 * form and picks a netblock name out of the reply, which decides where to query next. The public
 * arin method is the dispatcher: it sends its first query in raw mode so getNetblock can search
 * the HTML links. It then either hands off to a registry-specific server through WhoisClient,
 * RwhoisClient or niprnet_whois, or re-queries the form with the netblock name. If that reply has
 * no '@' line, it searches nested NETBLK- ranges that cover the address. Two static fields cache
 * resolved server addresses under locks on string constants, and every path returns the reply as
 * an array of text lines.
 */
package com.telnorix.tools.net;

import com.telnorix.util.StringHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * This class provides API for get ARIN information for a given IP address
 */
public class ArinClient {
    public static final String DNS_TAG = "Domain System inverse mapping provided by:";
    public static final String ARIN_WHOIS_SERVER_NAME = "whois.arin.net";
    public static final String ARIN_WHOIS_SERVER_IP = "192.149.252.43";

    public static final String WHOIS_URL_HOST = "www.arin.net";
    public static final String WHOIS_URL_HOST0 = "192.149.252.16";
    public static final String WHOIS_URL_HOST1 = "192.149.252.17";
    public static final String WHOIS_URL_PRE = "http://";
    public static final String WHOIS_URL_SUF = "/cgi-bin/whois.pl";
    public static final String WHOIS_URL0 = WHOIS_URL_PRE + WHOIS_URL_HOST
            + WHOIS_URL_SUF;
    public static final String NETNAME1 = "netname:";
    public static final String NETNAME2 = "Netname:";
    public static final String NETBLOCK1 = "netblock:";
    public static final String NETBLOCK2 = "Netblock:";

    /**
     * Serves two purposes: it is the path and query prefix of the GET retry in whois, and it is
     * the link text that getNetblock searches for in raw replies, taking what follows it up to the
     * next double quote as the netblock name.
     */
    public static final String NETBLOCK = WHOIS_URL_SUF + "?queryinput=";
    public static final String NIPRNET_WHOIS_URL = "http://www.nic.mil//cgi-bin/whonew.pl";
    /**
     * Compared with equalsIgnoreCase, so any capitalisation of this netblock name sends the query
     * to niprnet_whois.
     */
    public static final String NIPRNET_NETBLOCK = "NETBLK-DDN-N-NIC9";

    public static final String BRAZIL_WHOIS_SERVER = "whois.registro.br";
    public static final String BRAZIL_WHOIS_URL = "http://whois.nic.br";
    /**
     * Matched with a case-sensitive startsWith against the netblock name.
     */
    public static final String BRAZIL_NETBLOCK_PREFIX = "NETBLK-BRAZIL-";

    public static final String APNIC_WHOIS_SERVER = "whois.apnic.net";
    public static final String APNIC_WHOIS_URL = "http://www.apnic.net/apnic-bin/whois2.pl";
    /**
     * Needed next to APNIC_NETBLOCK_PREFIX because this name begins with "NETBLK-" and so fails
     * the prefix test; the prefix test accepts the literal "APNIC" that getNetblock returns on a
     * text match.
     */
    public static final String APNIC_NETBLOCK1 = "NETBLK-APNIC-CIDR-BLK";
    public static final String APNIC_NETBLOCK2 = "APNIC-CIDR-BLK";
    public static final String APNIC_NETBLOCK_PREFIX = "APNIC";

    public static final String RIPE_WHOIS_SERVER = "whois.ripe.net";
    public static final String RIPE_WHOIS_URL = "http://www.ripe.net/cgi-bin/whois";
    /**
     * The three RIPE constants are tried with startsWith, indexOf and startsWith respectively;
     * RIPE_NETBLOCK_ also matches the literal "RIPE" that getNetblock returns.
     */
    public static final String RIPE_NETBLOCK = "NETBLK-RIPE-";
    public static final String RIPE_NETBLOCK_ = "RIPE";
    public static final String RIPE_NETBLOCK_NCC = "NET-RIPE-NCC";

    public static final String LACNIC_WHOIS_SERVER = "whois.lacnic.net";
    /**
     * Matched anywhere in the netblock name, case-sensitively.
     */
    public static final String LACNIC_NETBLOCK = "LACNIC";

    public static final String KRNIC_WHOIS_URL = "http://whois.nic.or.kr/cgi-bin/newwhois.cgi";
    public static final String KRNIC_WHOIS_HOST = "whois.nic.nm.kr";
    /**
     * This and AUNIC_NETBLOCK and JPNIC_NETBLOCK are searched anywhere in the APNIC netname, while
     * EXODUS_NETBLOCK, VERIO_NETBLOCK and DIGEX_NETBLOCK must start it.
     */
    public static final String KRNIC_NETBLOCK = "KRNIC-KR-";

    public static final String AUNIC_WHOIS_HOST = "whois.aunic.net";
    public static final String AUNIC_WHOIS_URL = "http://www.aunic.net/cgi-bin/whois.aunic?";
    public static final String AUNIC_NETBLOCK = "AUNIC-AU";

    public static final String JPNIC_NETBLOCK = "JPNIC-NET-JP";
    public static final String JPNIC_WHOIS_HOST = "whois.nic.ad.jp";

    public static final String EXODUS_NETBLOCK = "ECI-";
    public static final String EXODUS_WHOIS_HOST = "rwhois.exodus.net";

    public static final String VERIO_NETBLOCK = "VRIO-";
    public static final String VERIO_WHOIS_HOST = "rwhois.verio.net";

    public static final String DIGEX_NETBLOCK = "ICIX-";
    public static final String DIGEX_WHOIS_HOST = "rwhois.digex.net";

    public static final String MILITARY_WHOIS_HOST = "whois.nic.mil";

    public static final String CANADA_WHOIS_HOST = "whois.cdnnet.ca";
    public static final String CANADA_NETBLOCK = "NETBLK-CA-";

    public static final String SWITZERLAND_WHOIS_HOST = "whois.nic.ch";
    public static final String EUNET_WHOIS_HOST = "whois.eunet.es";
    public static final String FRANCE_WHOIS_HOST = "whois.nic.fr";
    public static final String ITALY_WHOIS_HOST = "whois.nis.garr.it";
    public static final String LICHTENSTEIN_WHOIS_HOST = "whois.nic.li";
    public static final String USMIL_WHOIS_HOST = "nic.ddn.mil";
    public static final String NETHERLANDS_WHOIS_HOST = "domain-registry.nl";
    public static final String SWEDEN_WHOIS_HOST = "whois.internic.se";
    public static final String SLOVAK_WHOIS_HOST = "whois.uakom.sk";
    public static final String UK_WHOIS_HOST = "whois.nic.uk";
    public static final String US_WHOIS_HOST = "nii-server.edu";

    /**
     * Read once when the class loads; only the exact lower-case value "true" turns tracing on, so
     * -Dverbose=TRUE leaves it off.
     */
    private static boolean verbose = "true".equals(System.getProperty(
            "verbose", "false"));

    /**
     * Prints each line of the lookup for the first argument; without an argument it prints usage
     * and exits with status 0, and any exception is printed to standard output.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("Usage: java " + ArinClient.class.getName()
                    + " IP-Address");
            System.exit(0);
        }
        try {
            String[] whois = arin(args[0]);
            for (int i = 0; i < whois.length; i++)
                System.out.println(whois[i]);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }

    /**
     * Uses raw=false, so replies from the form are reduced to the text between the pre markers
     * with tags removed.
     */
    public static String[] arin(String ipNum) throws IOException {
        return arin(ipNum, false);
    }

    /**
     * Returns the lines of the most specific reply found for ipNum, an empty array for an empty or
     * 0.0-prefixed address; a host name that cannot be resolved raises UnknownHostException out of
     * getByName.
     */
    public static String[] arin(String ipNum, boolean raw) throws IOException {
        String ipNumber = null;
        // Dotted quads skip the DNS lookup; anything else, including malformed addresses, goes
        // through InetAddress.getByName.
        if (isIpAddress(ipNum)) {
            ipNumber = ipNum;
        } else {
            // get IP Address for a given host
            InetAddress inetAddress = InetAddress.getByName(ipNum);
            ipNumber = inetAddress.getHostAddress();
        }
        // Guards against an empty resolved address and addresses starting with 0.0, returning
        // before any network query.
        if (ipNumber == null || ipNumber.length() == 0
                || ipNumber.startsWith("0.0")) {
            return new String[0];
        }

        // The first query is always raw so the HTML href attributes survive; getNetblock finds the
        // netblock name only inside those links in its first two passes.
        String[] arinStrings = whois(ipNumber, true);
        String netBlock = getNetblock(arinStrings);
        if (verbose) {
            System.out.println("****** NETBLOCK (" + netBlock + ")");
        }

        if (netBlock != null) {
            if (netBlock.equalsIgnoreCase(NIPRNET_NETBLOCK)) {
                if (verbose) {
                    System.out.println("****** USING NIPRNET_NETBLOCK");
                }
                return niprnet_whois(ipNumber, raw);
            }

            // The APNIC reply is fetched first, and its netname then decides whether an even more
            // specific server is asked; the first matching test below wins.
            if (netBlock.equalsIgnoreCase(APNIC_NETBLOCK1)
                    || netBlock.toUpperCase().startsWith(APNIC_NETBLOCK_PREFIX)) {
                if (verbose) {
                    System.out.println("****** USING APNIC_NETBLOCK");
                }
                arinStrings = apnic_whois(ipNumber, raw);
                // May be null when no line splits into exactly two tokens; every test below then
                // fails and the APNIC reply is returned.
                String netName = getNetname(arinStrings);
                if (netName != null
                        && netName.indexOf(AUNIC_NETBLOCK) != -1) {
                    return aunic_whois(ipNumber, raw);
                } else if (netName != null
                        && netName.indexOf(KRNIC_NETBLOCK) != -1) {
                    return krnic_whois(ipNumber, raw);
                } else if (netName != null
                        && netName.startsWith(EXODUS_NETBLOCK)) {
                    return exodus_whois(ipNumber, raw);
                } else if (netName != null
                        && netName.startsWith(VERIO_NETBLOCK)) {
                    return verio_whois(ipNumber, raw);
                } else if (netName != null
                        && netName.startsWith(DIGEX_NETBLOCK)) {
                    return digex_whois(ipNumber, raw);
                } else if (netName != null
                        && netName.indexOf(JPNIC_NETBLOCK) != -1) {
                    // The query text sent to this server is the address followed by "/e".
                    return WhoisClient.whois(JPNIC_WHOIS_HOST, ipNumber
                            + "/e");
                } else {
                    return arinStrings;
                }
            }

            if (isCanada(arinStrings)) {
                return canada_whois(ipNumber, raw);
            }

            // These tests run in order and the first hit returns, so a netblock name matching
            // several prefixes goes to the earliest server listed.
            if (netBlock.startsWith(BRAZIL_NETBLOCK_PREFIX)) {
                if (verbose) {
                    System.out.println("****** USING BRAZIL_NETBLOCK");
                }
                return brazil_whois(ipNumber, raw);
            }

            if (netBlock.indexOf(LACNIC_NETBLOCK) != -1) {
                if (verbose) {
                    System.out.println("****** USING LACNIC_NETBLOCK");
                }
                return lacnic_whois(ipNumber, raw);
            }

            // Because indexOf(RIPE_NETBLOCK_) is case-sensitive, a lower-case "ripe" in the name
            // does not select this branch.
            if (netBlock.startsWith(RIPE_NETBLOCK)
                    || netBlock.indexOf(RIPE_NETBLOCK_) != -1
                    || netBlock.startsWith(RIPE_NETBLOCK_NCC)) {
                if (verbose) {
                    System.out.println("****** USING RIPE_NETBLOCK");
                }
                return ripe_whois(ipNumber, raw);
            }
            boolean used = false;
            if (!used) {
                if (verbose) {
                    System.out.println("****** USING whois(" + netBlock + ")");
                }
                // Re-queries the form with the netblock name itself; if the reply says no match
                // was found, the raw first reply is kept instead.
                String[] netNameInfo = whois(netBlock, raw);
                if (nomatch(netNameInfo)) {
                    if (verbose) {
                        System.out.println("**** ORIGINAL arin "
                                + StringHelper.join(arinStrings, "\n"));
                    }
                } else {
                    arinStrings = netNameInfo;
                }
                // Without any '@' line the reply is treated as incomplete, and each line naming a
                // NETBLK- entry is checked as a possibly nested range that holds contact data.
                if (hasEmail(arinStrings) == false) {
                    // Starts at Integer.MAX_VALUE so the first nested candidate whose reply has an
                    // '@' line is always accepted.
                    int diff = Integer.MAX_VALUE;
                    String[] myWhois = null;
                    for (int i = 0; arinStrings != null && i < arinStrings.length; i++) {
                        int k;
                        // k marks where the nested netblock name begins inside the line; the name
                        // is later read forward from this index.
                        if ((k = arinStrings[i].indexOf("NETBLK-")) != -1) {
                            try {
                                String splits[] = StringHelper.split(
                                        arinStrings[i], " ");
                                int end = splits.length;
                                if (isIpAddress(splits[end - 3])
                                        && isIpAddress(splits[end - 1])) {
                                    String ipSplits[] = StringHelper.split(
                                            ipNumber, ".");
                                    String startSplits[] = StringHelper.split(
                                            splits[end - 3], ".");
                                    String endSplits[] = StringHelper.split(
                                            splits[end - 1], ".");
                                    // Only the first two octets of the range start are checked, as
                                    // a string prefix of ipNumber; the third octet is then
                                    // compared numerically and the fourth is not looked at.
                                    if (ipNumber.startsWith(startSplits[0]
                                            + "." + startSplits[1])) {
                                        int start = Integer
                                                .parseInt(startSplits[2]);
                                        int finish = Integer
                                                .parseInt(endSplits[2]);
                                        int tmpDiff = finish - start;
                                        int mytmp = Integer
                                                .parseInt(ipSplits[2]);
                                        if (mytmp >= start && mytmp <= finish) {
                                            StringBuffer buff = new StringBuffer();
                                            // Copies digits, letters, '_', '$' and '-' from k
                                            // onward and stops at the first other character, so
                                            // "NETBLK-X1) 10.1" yields "NETBLK-X1".
                                            for (int j = k; j < arinStrings[i]
                                                    .length(); j++) {
                                                if (Character
                                                        .isDigit(arinStrings[i]
                                                                .charAt(j))
                                                        || Character
                                                                .isJavaIdentifierStart(arinStrings[i]
                                                                        .charAt(j))
                                                        || arinStrings[i]
                                                                .charAt(j) == '-') {
                                                    buff.append(arinStrings[i]
                                                            .charAt(j));
                                                } else {
                                                    break;
                                                }
                                            }

                                            if (buff.length() > 0) {
                                                // Each candidate costs one more form request, made
                                                // with the caller's raw flag.
                                                String[] tmpArinStrings = whois(
                                                        buff.toString(), raw);
                                                if (hasEmail(tmpArinStrings)) {
                                                    // A candidate replaces the current choice only when
                                                    // its third-octet span is smaller than diff.
                                                    if (tmpDiff < diff) {
                                                        if (verbose) {
                                                            System.out
                                                                    .println("****** USING whois("
                                                                            + netBlock
                                                                            + ") found nested netblock "
                                                                            + buff
                                                                            + ", diff "
                                                                            + tmpDiff);
                                                        }
                                                        myWhois = tmpArinStrings;
                                                    } else {
                                                        if (verbose) {
                                                            System.out
                                                                    .println("****** USING whois("
                                                                            + netBlock
                                                                            + ") found nested netblock "
                                                                            + buff
                                                                            + ", diff "
                                                                            + tmpDiff
                                                                            + ", but diff was > lastDiff "
                                                                            + diff);
                                                        }

                                                    }
                                                    diff = tmpDiff;
                                                } else {
                                                    if (verbose) {
                                                        System.out
                                                                .println("****** USING whois("
                                                                        + netBlock
                                                                        + ") found nested netblock "
                                                                        + buff
                                                                        + ", diff "
                                                                        + tmpDiff
                                                                        + ", but email not found");
                                                    }
                                                }
                                            } else {
                                                if (verbose) {
                                                    System.out
                                                            .println("****** USING whois("
                                                                    + netBlock
                                                                    + ") found empty netblock in "
                                                                    + arinStrings[i]);
                                                }
                                            }
                                        } else {
                                            if (verbose) {
                                                System.out
                                                        .println("****** USING whois("
                                                                + netBlock
                                                                + ") found nested netblock, but ipnum "
                                                                + ipNumber
                                                                + " wasn't find in "
                                                                + arinStrings[i]);
                                            }
                                        }
                                    } else {
                                        if (verbose) {
                                            System.out
                                                    .println("****** USING whois("
                                                            + netBlock
                                                            + ") found nested netblock, but ip "
                                                            + ipNumber
                                                            + " wasn't find in "
                                                            + arinStrings[i]);
                                        }
                                    }
                                } else {
                                    if (verbose) {
                                        System.out
                                                .println("****** USING whois("
                                                        + netBlock
                                                        + ") found nested netblock, but didn't find ips in "
                                                        + arinStrings[i]);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace(System.out);
                            }
                        }
                    }
                    // Keeps the form reply when no nested candidate had an '@' line.
                    if (myWhois != null) {
                        arinStrings = myWhois;
                    }
                }
            }
        } else {
            if (verbose) {
                System.out
                        .println("****** NETBLOCK IS NULL, using default arin.net");
            }
            // Resolves the whois server name once and caches it; if resolution fails, the
            // ARIN_WHOIS_SERVER_IP literal is used instead.
            synchronized (ARIN_WHOIS_SERVER_NAME) {
                try {
                    if (arinServerIpAddress == null) {
                        arinServerIpAddress = InetAddress.getByName(
                                ARIN_WHOIS_SERVER_NAME).getHostAddress();
                    }
                } catch (UnknownHostException ex) {
                    arinServerIpAddress = ARIN_WHOIS_SERVER_IP;
                }
            }
            return WhoisClient.whois(arinServerIpAddress, ipNumber);
        }
        // Either the form reply for the netblock name, the raw first reply, or the chosen nested
        // netblock reply.
        return arinStrings;
    }

    /**
     * Cached address of WHOIS_URL_HOST, set on the first whois call; the form URL is built from it
     * rather than from the host name.
     */
    private static String arinIpAddress;

    /**
     * Posts queryinput to the whois form and returns the filtered reply lines. In non-raw mode
     * only lines between the first and second lines containing "pre>" are kept, with tags
     * stripped. In both modes blank lines and lines starting with '%' are dropped. Replies with no
     * '@' or fewer than four lines are replaced by a plain whois query to the ARIN server.
     */
    private static String[] whois(String ipNumber, boolean raw)
            throws IOException {
        // Locking on the constant makes concurrent first callers resolve the host once; on failure
        // WHOIS_URL_HOST0 is cached instead.
        synchronized (WHOIS_URL_HOST) {
            try {
                if (arinIpAddress == null) {
                    arinIpAddress = InetAddress.getByName(WHOIS_URL_HOST)
                            .getHostAddress();
                }
            } catch (UnknownHostException ex) {
                arinIpAddress = WHOIS_URL_HOST0;
            }
        }
        String url = WHOIS_URL_PRE + arinIpAddress + WHOIS_URL_SUF;
        if (url.indexOf("ws.arin.net") != -1) {
            url = WHOIS_URL_PRE + WHOIS_URL_HOST0 + WHOIS_URL_SUF;
        }
        URLConnection uc = (new URL(url)).openConnection();
        uc.setDoInput(true);
        // Enabling output makes the HTTP connection send a POST with the form-encoded body written
        // below.
        uc.setDoOutput(true);
        uc.setUseCaches(false);
        uc
                .setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
        BufferedOutputStream urlOs = new BufferedOutputStream(
                uc.getOutputStream());
        urlOs.write(("queryinput=" + URLEncoder.encode(ipNumber, "UTF-8"))
                .getBytes());
        urlOs.flush();
        // Closing the stream completes the request body before the response is read.
        urlOs.close();
        BufferedReader in = null;
        // If opening the response raises UnknownHostException, the same query is retried as a GET
        // to WHOIS_URL_HOST0 with the encoded value in the URL.
        try {
            in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
        } catch (java.net.UnknownHostException ex1) {
            URL u = new URL(WHOIS_URL_PRE + WHOIS_URL_HOST0 + NETBLOCK + URLEncoder.encode(ipNumber, "UTF-8"));
            in = new BufferedReader(new InputStreamReader(u.openStream()));
        }

        String inputLine;

        boolean match = false;
        Vector result = new Vector();
        boolean started = false;
        while ((inputLine = in.readLine()) != null) {
            // The check is case-insensitive, so both the opening and closing pre tags match; the
            // line holding the opening tag is dropped too.
            if (raw == false && started == false) {
                if (inputLine.toLowerCase().indexOf("pre>") != -1) {
                    started = true;
                }
                continue;
            } else {
                // The second "pre>" line ends the read, and the rest of the page is ignored.
                if (raw == false
                        && inputLine.toLowerCase().indexOf("pre>") != -1) {
                    break;
                }
            }
            if (raw == false) {
                // strip HTML tags
                int idx = inputLine.indexOf('<');
                while (idx != -1) {
                    String firstPart = null;
                    int left = idx;
                    int right = inputLine.indexOf('>', idx);
                    if (right == -1) {
                        break;
                    }
                    String lastPart = null;
                    if (left == 0) {
                        firstPart = "";
                    } else {
                        firstPart = inputLine.substring(0, left);
                    }
                    if (right < inputLine.length() - 1) {
                        lastPart = inputLine.substring(right + 1);
                    } else {
                        lastPart = "";
                    }
                    inputLine = firstPart + lastPart;
                    idx = inputLine.indexOf('<');
                }
            }
            // Lines emptied by tag stripping are dropped as well.
            if (inputLine.length() == 0) {
                continue;
            }

            if (inputLine.startsWith("%")) {
                continue;
            }
            // Any '@' in any kept line counts; it decides below whether the reply is accepted.
            if (inputLine.indexOf("@") != -1) {
                match = true;
            }

            result.addElement(inputLine);
        }
        in.close();
        // Example: three kept lines with an '@' still trigger the fallback, because at least four
        // lines are required.
        if (match == false || result.size() < 4) {
            if (verbose) {
                System.out
                        .println("****** whois(" + ipNumber
                                + ") could not be found, using default arin.net");
            }
            synchronized (ARIN_WHOIS_SERVER_NAME) {
                try {
                    if (arinServerIpAddress == null) {
                        arinServerIpAddress = InetAddress.getByName(
                                ARIN_WHOIS_SERVER_NAME).getHostAddress();
                    }
                } catch (UnknownHostException ex) {
                    arinServerIpAddress = ARIN_WHOIS_SERVER_IP;
                }
            }
            // The fallback reply is returned as WhoisClient gives it, without this method's
            // filtering.
            return WhoisClient.whois(arinServerIpAddress, ipNumber);
        }

        String[] arr = new String[result.size()];
        result.copyInto(arr);
        return arr;
    }

    /**
     * Posts host= to NIPRNET_WHOIS_URL and returns the reply lines. Unlike whois, it keeps blank
     * lines and '%' lines and has no fallback server. It also stops at a "<!-- This file closes"
     * line as well as at the second "pre>" line.
     */
    private static String[] niprnet_whois(String ipNumber, boolean raw)
            throws IOException {
        URLConnection uc = (new URL(NIPRNET_WHOIS_URL)).openConnection();
        uc.setDoInput(true);
        uc.setDoOutput(true);
        uc.setUseCaches(false);
        uc
                .setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

        BufferedOutputStream urlOs = new BufferedOutputStream(
                uc.getOutputStream());
        urlOs.write(("host=" + URLEncoder.encode(ipNumber, "UTF-8"))
                .getBytes());
        urlOs.flush();
        urlOs.close();

        BufferedReader in = new BufferedReader(new InputStreamReader(uc
                .getInputStream()));
        String inputLine;
        boolean started = false;
        Vector result = new Vector();
        while ((inputLine = in.readLine()) != null) {
            // Checked before the raw test, so the no-entries reply raises IOException in raw mode
            // too; the message holds the URL with the encoded query.
            if (inputLine
                    .startsWith("% No entries found for the selected source(s).")) {
                throw new IOException("Failed: " + NIPRNET_WHOIS_URL
                        + "?host=" + URLEncoder.encode(ipNumber, "UTF-8"));
            }
            if (raw == false && started == false) {
                if (inputLine.toLowerCase().indexOf("pre>") != -1) {
                    started = true;
                }
                continue;
            } else {
                if (raw == false
                        && (inputLine.toLowerCase().indexOf("pre>") != -1 || inputLine
                                .indexOf("<!-- This file closes") != -1)) {
                    break;
                }
            }
            if (raw == false) {
                // strip HTML tags
                int idx = inputLine.indexOf('<');
                while (idx != -1) {
                    String firstPart = null;
                    int left = idx;
                    int right = inputLine.indexOf('>', idx);
                    if (right == -1) {
                        break;
                    }
                    String lastPart = null;
                    if (left == 0) {
                        firstPart = "";
                    } else {
                        firstPart = inputLine.substring(0, left);
                    }
                    if (right < inputLine.length() - 1) {
                        lastPart = inputLine.substring(right + 1);
                    } else {
                        lastPart = "";
                    }
                    inputLine = firstPart + lastPart;
                    idx = inputLine.indexOf('<');
                }
            }
            result.addElement(inputLine);
        }
        in.close();

        String[] arr = new String[result.size()];
        result.copyInto(arr);
        return arr;
    }

    /**
     * The lines returned here are read again by arin, whose netname may send the query on to
     * another server.
     */
    private static String[] apnic_whois(String ipNumber, boolean raw)
            throws IOException {
        return WhoisClient.whois(APNIC_WHOIS_SERVER, ipNumber);
    }

    /**
     * Queried through RwhoisClient rather than WhoisClient, as are verio_whois and digex_whois.
     */
    private static String[] exodus_whois(String ipNumber, boolean raw)
            throws IOException {
        return RwhoisClient.rwhois(EXODUS_WHOIS_HOST, ipNumber);
    }

    private static String[] verio_whois(String ipNumber, boolean raw)
            throws IOException {
        return RwhoisClient.rwhois(VERIO_WHOIS_HOST, ipNumber);
    }

    private static String[] digex_whois(String ipNumber, boolean raw)
            throws IOException {
        return RwhoisClient.rwhois(DIGEX_WHOIS_HOST, ipNumber);
    }

    private static String[] canada_whois(String ipNumber, boolean raw)
            throws IOException {
        return WhoisClient.whois(CANADA_WHOIS_HOST, ipNumber);
    }

    private static String[] krnic_whois(String ipNumber, boolean raw)
            throws IOException {
        return WhoisClient.whois(KRNIC_WHOIS_HOST, ipNumber);
    }

    private static String[] aunic_whois(String ipNumber, boolean raw)
            throws IOException {
        return WhoisClient.whois(AUNIC_WHOIS_HOST, ipNumber);
    }

    // LACNIC (The Latin American Network Information Center)
    private static String[] lacnic_whois(String ipNumber, boolean raw)
            throws IOException {
        return WhoisClient.whois(LACNIC_WHOIS_SERVER, ipNumber);
    }

    private static String[] brazil_whois(String ipNumber, boolean raw)
            throws IOException {
        return WhoisClient.whois(BRAZIL_WHOIS_SERVER, ipNumber);
    }

    private static String[] ripe_whois(String ipNumber, boolean raw)
            throws IOException {
        return WhoisClient.whois(RIPE_WHOIS_SERVER, ipNumber);
    }

    /**
     * Tries up to five ways to find a netblock name, each only when the earlier ones found
     * nothing. First, the registry text markers return "RIPE" or "APNIC" at once, and a line
     * containing "netname" in any case yields the link text after NETBLOCK up to a double quote.
     * Then any line with that link is used, then a "netblk-" token, then text inside "(net...)",
     * and finally getNetname.
     */
    static final String getNetblock(String[] arinStrings) {
        String netName = null;
        int k = 0;
        try {
            for (int i = 0; i < arinStrings.length; i++) {
                if (arinStrings[i].indexOf("RIPE Network Coordination") != -1) {
                    return "RIPE";
                }
                if (arinStrings[i]
                        .indexOf("Asia Pacific Network Information") != -1) {
                    return "APNIC";
                }
                int idx2;
                if (arinStrings[i].toLowerCase().indexOf("netname") != -1
                        && (idx2 = arinStrings[i].lastIndexOf(NETBLOCK)) != -1) {
                    // Example: a line holding netname and
                    // href="/cgi-bin/whois.pl?queryinput=NET-X-1" gives "NET-X-1"; without a
                    // following quote the scan continues with the next line.
                    netName = arinStrings[i].substring(idx2 + NETBLOCK.length());
                    k = netName.indexOf("\"");
                    if (k != -1) {
                        netName = netName.substring(0, k);
                        if (verbose) {
                            System.out.println("...getNetblock found "
                                    + netName);
                        }
                        break;
                    } else {
                        if (verbose) {
                            System.out
                                    .println("...getNetblock didn't found quote in "
                                            + arinStrings[i]);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        try {
            if (netName == null) {
                for (int i = 0; i < arinStrings.length; i++) {
                    if ((k = arinStrings[i].lastIndexOf(NETBLOCK)) != -1) {
                        netName = arinStrings[i].substring(k + NETBLOCK.length());
                        k = netName.indexOf("\"");
                        if (k != -1) {
                            netName = netName.substring(0, k);
                            if (verbose) {
                                System.out.println("getNetblock found "
                                        + netName);
                            }
                            break;
                        } else {
                            if (verbose) {
                                System.out
                                        .println("getNetblock didn't found quote in "
                                                + arinStrings[i]);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }

        try {
            if (netName == null) {
                for (int i = 0; i < arinStrings.length; i++) {
                    // The search ignores case, but the substring comes from the original line, so
                    // the returned name keeps its original case; it ends at the first whitespace,
                    // parenthesis or bracket.
                    if ((k = arinStrings[i].toLowerCase().lastIndexOf(
                            "netblk-")) != -1) {
                        netName = arinStrings[i].substring(k);
                        netName = StringHelper.split(netName, " \t\r\n()[]")[0];
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }

        try {
            if (netName == null) {
                for (int i = 0; i < arinStrings.length; i++) {
                    // Takes the text between '(' and the next ')'; if no ')' follows, substring
                    // throws before assigning, and netName stays null.
                    if ((k = arinStrings[i].toLowerCase().lastIndexOf("(net")) != -1) {
                        int k2 = arinStrings[i].indexOf(")", k);
                        netName = arinStrings[i].substring(k + 1, k2);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }

        if (netName == null) {
            netName = getNetname(arinStrings);
        }

        // Cuts the name at the first '<', dropping any markup that followed it on the same line.
        if (netName != null) {
            int idx = netName.indexOf("<");
            if (idx != -1) {
                netName = netName.substring(0, idx);
            }
        }
        return netName;
    }

    static final boolean isCanada(String[] arinStrings) {
        return false;
    }

    /**
     * Returns the second token, trimmed, of the first line containing "netname:" or "Netname:"
     * that splits on spaces and colons into exactly two tokens; lines with other counts are
     * skipped, and null is returned when none qualify.
     */
    static final String getNetname(String[] arinStrings) {
        String netName = null;
        try {
            for (int i = 0; i < arinStrings.length; i++) {
                String s = arinStrings[i];
                if (s.indexOf(NETNAME1) != -1 || s.indexOf(NETNAME2) != -1) {
                    String[] tokens = StringHelper.split(s, " :");
                    if (tokens.length == 2) {
                        return tokens[1].trim();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        return netName;
    }

    /**
     * True when any line contains "no match found" in any case; null or empty input gives false.
     */
    static boolean nomatch(String[] arinStrings) {
        for (int i = 0; arinStrings != null && i < arinStrings.length; i++) {
            if (arinStrings[i].toLowerCase().indexOf("no match found") != -1) {
                if (verbose) {
                    System.out.println("****** no match found");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True when any line contains '@'; null or empty input gives false. arin and whois use it to
     * decide whether a reply is accepted or a further search is needed.
     */
    static boolean hasEmail(String[] arinStrings) {
        boolean match = false;
        for (int i = 0; arinStrings != null && i < arinStrings.length; i++) {
            if (arinStrings[i].indexOf('@') != -1) {
                match = true;
                break;
            }
        }
        return match;
    }

    static boolean isIpAddress(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        if (s.charAt(0) == '.' || s.charAt(s.length() - 1) == '.') {
            return false;
        }
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.') {
                if (s.charAt(i) == '.') {
                    count++;
                }
            } else {
                return false;
            }
        }
        return count == 3;
    }

    /**
     * Cached address of ARIN_WHOIS_SERVER_NAME, shared by arin and whois and set under a lock on
     * that constant.
     */
    private static String arinServerIpAddress;
}
