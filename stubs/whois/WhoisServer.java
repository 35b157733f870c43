/*
 * Stand-in for the whois servers (TCP 43) and rwhois servers (TCP 4321) that PlexDomain asks:
 * whois.internic.net and rs.internic.net (the registry), the registrars' and registries' servers
 * of the suffix map (whois.networksolutions.com, whois.publicinterestregistry.net, whois.nic.uk,
 * ...), whois.arin.net and the other network registries ArinClient asks, whois.radb.net, and
 * rwhois.verio.net, rwhois.exodus.net, rwhois.digex.net and rwhois.ibl.bm.
 *
 * stubs/hosts maps every one of those names to 127.0.0.1, so one listener per port serves them
 * all, and the program sends each of them the bare query (a name or an address) with nothing
 * that tells which server it meant. So each answer holds what the servers asked for that query
 * say between them:
 *   - a domain name: the registry's lines (with the "Whois Server:" referral to the registrar)
 *     followed by the registrar's record (registrant, contacts, dates, name servers), from
 *     domains.txt; a name not there gets the registry's "no match" answer;
 *   - an address: the RADB route objects that hold it (radb.txt), followed by ARIN's record of
 *     the narrowest range that holds it (arin.txt);
 *   - rwhois (TCP 4321): the network record of the narrowest network that holds the address, or
 *     the records with a value equal to any other query (rwhois.txt).
 * The data files beside this one are read again at each query, so a name can change state
 * between two queries.
 *
 *   java stubs/whois/WhoisServer.java        (stubs/start runs it; -Dwhois.data=<folder>)
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WhoisServer {
    static final Path DATA = Path.of(System.getProperty("whois.data", "stubs/whois"));
    static final DateTimeFormatter REGISTRY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);

    public static void main(String[] args) throws IOException {
        serve(43, false);
        serve(4321, true);
        System.out.println("whois stand-in on 127.0.0.1:43 and rwhois on 127.0.0.1:4321, data in " + DATA);
    }

    static void serve(int port, boolean rwhois) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> answer(socket, rwhois)).start();
                } catch (IOException e) {
                    e.printStackTrace(System.out);
                }
            }
        }).start();
    }

    static void answer(Socket socket, boolean rwhois) {
        try (socket) {
            socket.setSoTimeout(30000);
            PrintWriter out = new PrintWriter(socket.getOutputStream(), false, StandardCharsets.ISO_8859_1);
            if (rwhois) {
                out.print("%rwhois V-1.5:003fff:00 127.0.0.1 (PlexDomain stand-in)\r\n");
                out.flush();
            }
            // Only one query line is read, and the connection closes after the answer. A real
            // rwhois server (RFC 2167) keeps the session open after its banner for further queries
            // and directives until the client quits.
            String query = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.ISO_8859_1)).readLine();
            query = query == null ? "" : query.trim();
            List<String> lines = rwhois ? rwhois(query) : isAddress(query) ? address(query) : domain(query);
            System.out.println((rwhois ? "rwhois " : "whois ") + query + ": " + lines.size() + " lines");
            for (String line : lines) {
                out.print(line + "\r\n");
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace(System.out);
        }
    }

    /** The registry's and the registrar's answer for a domain name. */
    static List<String> domain(String query) throws IOException {
        String name = query.toLowerCase(Locale.ROOT);
        List<String> lines = new ArrayList<>();
        String[] row = null;
        for (String[] r : rows("domains.txt")) {
            if (r[0].equalsIgnoreCase(name)) {
                row = r;
            }
        }
        if (row == null) {
            lines.add(name.endsWith(".org") ? "NOT FOUND" : "No match for \"" + name.toUpperCase(Locale.ROOT) + "\".");
            return lines;
        }
        String[] servers = row[7].split("\\s+");
        String[] address = row[9].split("\\s*;\\s*");
        // the registry (thin: the registrar's name and whois server, the dates, the status)
        lines.add("   Domain Name: " + name.toUpperCase(Locale.ROOT));
        lines.add("   Registrar: " + row[1]);
        lines.add("   Whois Server: " + row[2]);
        for (String server : servers) {
            lines.add("   Name Server: " + server.toUpperCase(Locale.ROOT));
        }
        lines.add("   Status: " + row[6]);
        lines.add("   Updated Date: " + date(row[4]).toLowerCase(Locale.ROOT));
        lines.add("   Creation Date: " + date(row[3]).toLowerCase(Locale.ROOT));
        lines.add("   Expiration Date: " + date(row[5]).toLowerCase(Locale.ROOT));
        lines.add("");
        // the registrar (thick: registrant, contacts, dates, name servers)
        lines.add("Registrant:");
        lines.add(row[8]);
        for (String line : address) {
            lines.add("   " + line);
        }
        lines.add("");
        lines.add("   Domain Name: " + name.toUpperCase(Locale.ROOT));
        lines.add("");
        contact(lines, "Administrative Contact:", row[10], row[8], address);
        contact(lines, "Technical Contact:", row[11], row[8], address);
        lines.add("   Record expires on " + date(row[5]) + ".");
        lines.add("   Record created on " + date(row[3]) + ".");
        lines.add("   Database last updated on " + date(row[4]) + ".");
        lines.add("");
        lines.add("   Domain servers in listed order:");
        lines.add("");
        for (String server : servers) {
            lines.add("   " + server.toUpperCase(Locale.ROOT));
        }
        return lines;
    }

    static void contact(List<String> lines, String title, String contact, String org, String[] address) {
        String[] c = contact.split("\\s*;\\s*");
        lines.add("   " + title);
        lines.add("      " + c[0] + "  " + c[1]);
        lines.add("      " + org);
        for (String line : address) {
            lines.add("      " + line);
        }
        lines.add("      " + c[2]);
        lines.add("");
    }

    static String date(String isoDate) {
        return LocalDate.parse(isoDate).format(REGISTRY);
    }

    /** RADB's routes holding the address, then ARIN's record of the narrowest range holding it. */
    static List<String> address(String query) throws IOException {
        long ip = ip(query);
        List<String> lines = new ArrayList<>();
        for (List<String> route : records("radb.txt")) {
            if (holds(value(route, "route:"), ip)) {
                lines.addAll(route);
                lines.add("");
            }
        }
        List<String> best = null;
        long size = Long.MAX_VALUE;
        List<String> record = null;
        for (String line : Files.readAllLines(DATA.resolve("arin.txt"), StandardCharsets.UTF_8)) {
            String[] w = line.split("\\s+");
            if (w[0].equals("range") && w.length == 3) {
                record = null;
                long first = ip(w[1]);
                long last = ip(w[2]);
                if (first <= ip && ip <= last && last - first < size) {
                    size = last - first;
                    best = record = new ArrayList<>();
                }
            } else if (record != null) {
                record.add(line);
            }
        }
        if (best == null) {
            lines.add("No match found for " + query + ".");
        } else {
            lines.addAll(trim(best));
        }
        return lines;
    }

    /** The rwhois answer: the narrowest network holding an address, or the records naming the query. */
    static List<String> rwhois(String query) throws IOException {
        List<String> lines = new ArrayList<>();
        List<String> best = null;
        int bits = -1;
        for (List<String> record : records("rwhois.txt")) {
            String network = value(record, "network:IP-Network:");
            if (isAddress(query)) {
                int prefix = network == null ? -1 : Integer.parseInt(network.substring(network.indexOf('/') + 1));
                if (holds(network, ip(query)) && prefix > bits) {
                    bits = prefix;
                    best = record;
                }
            } else {
                for (String line : record) {
                    if (line.substring(line.lastIndexOf(':') + 1).trim().equalsIgnoreCase(query)) {
                        lines.addAll(record);
                        lines.add("");
                        break;
                    }
                }
            }
        }
        if (best != null) {
            lines.addAll(best);
            lines.add("");
        }
        lines.add(lines.isEmpty() ? "%error 230 No Objects Found" : "%ok");
        return lines;
    }

    /** The records of a data file: groups of lines split by blank lines, # comments left out. */
    static List<List<String>> records(String file) throws IOException {
        List<List<String>> records = new ArrayList<>();
        List<String> record = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            if (line.isBlank()) {
                if (!record.isEmpty()) {
                    records.add(record);
                }
                record = new ArrayList<>();
            } else if (!line.startsWith("#")) {
                record.add(line);
            }
        }
        if (!record.isEmpty()) {
            records.add(record);
        }
        return records;
    }

    /** The rows of a data file, each line split on '|' into trimmed fields. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (List<String> record : records(file)) {
            for (String line : record) {
                String[] fields = line.split("\\|", -1);
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].trim();
                }
                rows.add(fields);
            }
        }
        return rows;
    }

    static String value(List<String> record, String key) {
        for (String line : record) {
            if (line.startsWith(key)) {
                return line.substring(key.length()).trim();
            }
        }
        return null;
    }

    static List<String> trim(List<String> lines) {
        int end = lines.size();
        while (end > 0 && lines.get(end - 1).isBlank()) {
            end--;
        }
        return lines.subList(0, end);
    }

    /** Whether the prefix "a.b.c.d/n" holds the address. */
    static boolean holds(String prefix, long ip) {
        if (prefix == null) {
            return false;
        }
        int slash = prefix.indexOf('/');
        long mask = (0xffffffffL << (32 - Integer.parseInt(prefix.substring(slash + 1)))) & 0xffffffffL;
        return (ip(prefix.substring(0, slash)) & mask) == (ip & mask);
    }

    static boolean isAddress(String text) {
        return text.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }

    static long ip(String address) {
        long ip = 0;
        for (String part : address.split("\\.")) {
            ip = ip * 256 + Long.parseLong(part);
        }
        return ip;
    }
}
