/*
 * Stand-in for a Razor2 spam-signature server, for running the mail library's RazorClient on
 * this machine. Written from RazorClient's side of the protocol; it plays the discovery,
 * catalogue and nomination servers at once on one port:
 *
 *   greeting          sn=D&ep4=7542-10
 *   a=g&pm=csl|nsl    batch naming this server as the catalogue or nomination server
 *   a=reg...          registers a user (or makes one up) and answers res=1&user=..&pass=..
 *   a=ai / a=auth     challenge login (SHA-1 over the 0x5C- and 0x36-padded password)
 *   batch of a=r      (logged in) keeps the signatures of one report together
 *   batch of a=revoke (logged in) drops the reports whose text signature (engine 2) matches a
 *                     body of the message sent
 *   batch of a=c      answers p=1 for each signature that a kept report holds, else p=0
 *   a=q               ends the connection
 *
 * Reports live in memory while the server runs.
 *
 * Run: java stubs/razor/RazorServer.java [port]   (default 2703; it prints "listening PORT")
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RazorServer {
    /** user name to password */
    private final Map<String, String> users = new HashMap<>();
    /** one set of "engine:signature" per report */
    private final List<Set<String>> reports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int madeUpUsers;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2703;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("listening " + server.getLocalPort());
        System.out.flush();
        RazorServer razor = new RazorServer();
        for (;;) {
            Socket socket = server.accept();
            new Thread(() -> razor.serve(socket)).start();
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            PrintStream out = new PrintStream(s.getOutputStream(), true, "ISO-8859-1");
            String self = s.getLocalAddress().getHostAddress();
            String user = null;
            String challenge = null;
            boolean loggedIn = false;
            send(out, "sn=D&ep4=7542-10");
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                if (line.startsWith("-")) {
                    List<String> batch = new ArrayList<>();
                    batch.add(line.substring(1));
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        batch.add(line);
                    }
                    sendBatch(out, answerBatch(batch, loggedIn));
                    continue;
                }
                Map<String, String> q = parse(line);
                String a = q.getOrDefault("a", "");
                if (a.equals("q")) {
                    return;
                } else if (a.equals("g")) {
                    sendBatch(out, List.of(self));
                } else if (a.equals("reg")) {
                    send(out, register(q.get("user"), q.get("pass")));
                } else if (a.equals("ai")) {
                    user = q.get("user");
                    challenge = Long.toHexString(random.nextLong());
                    send(out, users.containsKey(user) ? "achal=" + challenge : "err=213");
                } else if (a.equals("auth")) {
                    String pass = user == null ? null : users.get(user);
                    loggedIn = pass != null && challenge != null
                            && reply(challenge, pass).equals(q.get("aresp"));
                    send(out, loggedIn ? "res=1" : "err=212");
                } else {
                    send(out, "err=230");
                }
            }
        } catch (Exception e) {
            System.err.println("connection failed: " + e);
        }
    }

    private synchronized String register(String user, String pass) {
        if (user == null || user.length() == 0) {
            user = "user" + (++madeUpUsers);
            pass = Long.toHexString(random.nextLong());
        }
        if (users.containsKey(user)) {
            return "err=210";
        }
        users.put(user, pass);
        return "res=1&user=" + user + "&pass=" + pass;
    }

    private synchronized List<String> answerBatch(List<String> batch, boolean loggedIn) throws Exception {
        List<String> answers = new ArrayList<>();
        String first = parse(batch.get(0)).getOrDefault("a", "");
        if ((first.equals("r") || first.equals("revoke")) && !loggedIn) {
            answers.add("err=211");
            return answers;
        }
        if (first.equals("revoke")) {
            // the message text follows the query line
            StringBuilder text = new StringBuilder();
            for (int i = 1; i < batch.size(); i++) {
                text.append(batch.get(i)).append('\n');
            }
            Set<String> bodies = new HashSet<>();
            String t = text.toString();
            for (int at = t.indexOf("\n\n"); at != -1; at = t.indexOf("\n\n", at + 1)) {
                bodies.add("2:" + textSignature(t.substring(at + 2)));
            }
            boolean dropped = false;
            for (Iterator<Set<String>> it = reports.iterator(); it.hasNext();) {
                Set<String> report = it.next();
                if (!java.util.Collections.disjoint(report, bodies)) {
                    it.remove();
                    dropped = true;
                }
            }
            answers.add(dropped ? "res=1" : "res=0");
            return answers;
        }
        Set<String> report = new HashSet<>();
        for (String query : batch) {
            Map<String, String> q = parse(query);
            String a = q.getOrDefault("a", "");
            String sig = q.get("e") + ":" + q.get("s");
            if (a.equals("r") && q.get("s") != null) {
                report.add(sig);
                answers.add("res=1");
            } else if (a.equals("c")) {
                boolean known = false;
                for (Set<String> r : reports) {
                    known |= r.contains(sig);
                }
                answers.add(known ? "p=1" : "p=0");
            } else {
                answers.add("err=230");
            }
        }
        if (!report.isEmpty()) {
            reports.add(report);
        }
        return answers;
    }

    /**
     * The engine 2 signature of a text: SHA-1 of the text without CRs and HTML tags, ending in
     * exactly one newline, in Razor's base64 form.
     */
    static String textSignature(String text) throws Exception {
        text = text.replaceAll("\r+\n", "\n").replaceAll("<[^>]*>", "").replaceAll("\n+$", "") + "\n";
        return razorBase64(hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes())));
    }

    /** The answer to a login challenge for a password. */
    static String reply(String challenge, String pass) throws Exception {
        byte[] key = pass.getBytes();
        byte[] inner = new byte[64];
        byte[] outer = new byte[64];
        for (int i = 0; i < 64; i++) {
            byte k = i < key.length ? key[i] : 0;
            inner[i] = (byte) (k ^ 0x36);
            outer[i] = (byte) (k ^ 0x5C);
        }
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(outer);
        String first = hex(sha.digest(challenge.getBytes()));
        sha = MessageDigest.getInstance("SHA-1");
        sha.update(inner);
        return hex(sha.digest(first.getBytes()));
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /**
     * Razor's base64 of a hex string: each group of up to three hex digits gives two characters
     * (A-Z a-z 0-9 - _) from its first 12 bits, with each digit's four bits taken lowest first.
     */
    static String razorBase64(String hex) {
        String table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 3) {
            String group = hex.substring(i, Math.min(i + 3, hex.length()));
            StringBuilder bits = new StringBuilder();
            for (int j = 0; j < 3; j++) {
                int v = j < group.length() ? Character.digit(group.charAt(j), 16) : 0;
                for (int k = 0; k < 4; k++) {
                    bits.append((v >> k) & 1);
                }
            }
            out.append(table.charAt(Integer.parseInt(bits.substring(0, 6), 2)));
            out.append(table.charAt(Integer.parseInt(bits.substring(6, 12), 2)));
        }
        return out.toString();
    }

    private static Map<String, String> parse(String line) {
        Map<String, String> q = new HashMap<>();
        for (String pair : line.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1),
                        java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(PrintStream out, String line) {
        out.print(line + "\r\n");
        out.flush();
    }

    private static void sendBatch(PrintStream out, List<String> lines) {
        for (int i = 0; i < lines.size(); i++) {
            out.print((i == 0 ? "-" : "") + lines.get(i) + "\r\n");
        }
        out.print(".\r\n");
        out.flush();
    }
}
