/*
 * Stand-in for the web sites that PlexDomain reads: one HTTP server on 127.0.0.1:80 that picks
 * the site by the Host header (or by an absolute request URI, when the program's HTTP proxy
 * setting points here) and computes each page from the data files in stubs/web/data/, read afresh
 * at each request. Only the pages the program asks for, in the layout its parser for each reads.
 *
 *   java -Djdk.net.hosts.file=target/stubs/hosts stubs/web/WebServer.java [port]
 *
 * stubs/start runs it; `-Dweb.data=<folder>` names another data folder.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class WebServer {
    static final Path DATA = Path.of(System.getProperty("web.data", "stubs/web/data"));

    /**
     * One request: the site, the path, the headers, and the parameters of its query and of a
     * form body (of a repeated parameter, the last value).
     */
    static class Request {
        final String method;
        final String host;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Request(InputStream in) throws IOException {
            String[] line = readLine(in).split(" ");
            method = line[0];
            String target = line.length > 1 ? line[1] : "/";
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                }
            }
            String site = headers.getOrDefault("Host", "");
            if (target.startsWith("http://")) { // an absolute URI, through the proxy setting
                int slash = target.indexOf('/', 7);
                site = slash < 0 ? target.substring(7) : target.substring(7, slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            host = site.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            int query = target.indexOf('?');
            path = query < 0 ? target : target.substring(0, query);
            if (query >= 0) {
                parse(target.substring(query + 1));
            }
            // Reads a body only by Content-Length, so a chunked body is left unread here. An
            // HTTP/1.1 server decodes a chunked request body.
            int length = Integer.parseInt(headers.getOrDefault("Content-Length", "0"));
            if (length > 0) {
                parse(new String(in.readNBytes(length), StandardCharsets.ISO_8859_1));
            }
        }

        /** A line of the request head, without its CR LF. */
        private static String readLine(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }

        private void parse(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(name), decode(value));
            }
        }

        /** The parameter's value, or "" when the request has none. */
        String param(String name) {
            return params.getOrDefault(name, "");
        }

        /** The parameter's value as a number, or the default when absent or not a number. */
        int number(String name, int otherwise) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        public String toString() {
            return method + " http://" + host + path + " " + params;
        }
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.ISO_8859_1);
    }

    /** The lines of a data file, without blank lines and # comments; read at each call. */
    static List<String> lines(String file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** The rows of a data file, each line split on '|' into trimmed fields. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : lines(file)) {
            String[] fields = line.split("\\|", -1);
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i].trim();
            }
            rows.add(fields);
        }
        return rows;
    }

    static String html(String title, String body) {
        return "<html><head><title>" + title + "</title></head>\n<body>\n" + body
                + "\n</body></html>\n";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("web stand-in on 127.0.0.1:" + port + ", data in " + DATA);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> handle(socket)).start();
        }
    }

    /** Answers one request and closes the connection. */
    static void handle(Socket socket) {
        try (socket) {
            int status = 200;
            String page;
            try {
                Request request = new Request(socket.getInputStream());
                if (request.method.isEmpty()) {
                    return; // a port probe: connected and closed
                }
                page = DomainSites.answer(request);
                if (page == null) {
                    page = SearchEngineSites.answer(request);
                }
                if (page == null) {
                    status = 404;
                    page = html("Not Found", "<h1>Not Found</h1>");
                }
                System.out.println(status + " " + request);
            } catch (Exception e) {
                e.printStackTrace(System.out);
                status = 500;
                page = html("Error", "<h1>" + e + "</h1>");
            }
            byte[] body = page.getBytes(StandardCharsets.ISO_8859_1);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Error")
                    + "\r\nContent-Type: text/html; charset=ISO-8859-1\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        } catch (IOException e) {
            System.out.println(e); // the client closed first, as the Website probe does
        }
    }

    // ============================================================================================
    // The domain sites: deleted-domain lists and searches, statistics, directory crawl pages, name
    // suggestions, ARIN's and NIPRNET's whois forms, NSWhoisClient's page, plain pages for the
    // test names' web sites, and the upgrade files.
    // ============================================================================================

    static class DomainSites {
        /** The page for the request, or null when the site is not one of these. */
        static String answer(Request request) throws IOException {
            String path = request.path;
            if (lines("closed.txt").contains(request.host)) {
                return closed(request.host);
            }
            switch (request.host) {
            case "www.deleteddomains.com":
                return deletedDomains(request);
            case "www.whois.net":
                return whoisNet(request);
            case "www.expiredtraffic.com":
                return path.equals("/search.php") ? gzip(expiredTraffic(request)) : null;
            case "www.domainpond.com":
                return path.equals("/scripts/search.pl") ? domainPond(request) : null;
            case "www.networksolutions.com":
                return path.startsWith("/en_US/name-it/") ? suggestions(request) : null;
            case "dir.yahoo.com":
                return gzip(category(request, false));
            case "www.dmoz.org":
                return category(request, true);
            case "127.0.0.1": // ArinClient posts to the address that www.arin.net resolves to
            case "www.arin.net":
                return path.equals("/cgi-bin/whois.pl") ? arinForm(request) : null;
            case "www.nic.mil":
                return path.equals("//cgi-bin/whonew.pl") ? niprnetForm(request) : null;
            case "www.netsol.com":
                return path.equals("/cgi-bin/whois/whois") ? netsolWhois(request) : null;
            case "updates.example":
                return upgrade(request);
            default:
                return website(request);
            }
        }

        // ---- the names of domains.txt ----------------------------------------------------

        static final String[] TLDS = { ".com", ".net", ".org" };
        static final java.time.format.DateTimeFormatter MDY =
                java.time.format.DateTimeFormatter.ofPattern("MM-dd-yy");
        // the session (cid) and search (sid) ids deleteddomains.com hands out with its form
        static final String CID = Long.toString(System.currentTimeMillis() / 1000, 36);
        static final String SID = String.valueOf(System.currentTimeMillis() / 1000 % 100000);
        // the last search of each session and kind, for its next pages
        static final Map<String, Map<String, String>> SEARCHES =
                new java.util.concurrent.ConcurrentHashMap<>();

        /** A name of domains.txt: the part before its TLD, its TLD (".com"), status and days. */
        record Name(String name, String label, String tld, String status, int days) {
            boolean is(String... statuses) {
                return java.util.Arrays.asList(statuses).contains(status);
            }

            /** Registered (as the whois stand-in has it): no site offers it. */
            boolean taken() {
                return is("registered", "expiring");
            }

            /** The day its status began, or for an expiring name the day it expires. */
            String date() {
                java.time.LocalDate today = java.time.LocalDate.now();
                return MDY.format(is("expiring") ? today.plusDays(days) : today.minusDays(days));
            }

            /** Whether the part before the TLD holds the word: 0 starts, 1 contains, 2 ends. */
            boolean matches(String word, int how) {
                word = word.toLowerCase(Locale.ROOT);
                return how == 0 ? label.startsWith(word)
                        : how == 2 ? label.endsWith(word) : label.contains(word);
            }

            /** Whether it passes the filters without digits and without hyphens, as set. */
            boolean plain(boolean noDigits, boolean noHyphens) {
                return !(noDigits && label.matches(".*\\d.*") || noHyphens && label.contains("-"));
            }
        }

        static List<Name> names() throws IOException {
            List<Name> names = new ArrayList<>();
            for (String[] row : rows("domains.txt")) {
                int dot = row[0].indexOf('.');
                names.add(new Name(row[0], row[0].substring(0, dot), row[0].substring(dot), row[1],
                        Integer.parseInt(row[2])));
            }
            return names;
        }

        static List<String> taken() throws IOException {
            List<String> taken = new ArrayList<>();
            for (Name n : names()) {
                if (n.taken()) {
                    taken.add(n.name);
                }
            }
            return taken;
        }

        /** A page sent gzip-compressed, as two of the sites send theirs. */
        static String gzip(String page) throws IOException {
            if (page == null) {
                return null;
            }
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(bytes)) {
                out.write(page.getBytes(StandardCharsets.ISO_8859_1));
            }
            return bytes.toString(StandardCharsets.ISO_8859_1);
        }

        /** A site of closed.txt: its home page (no results) for whatever is asked. */
        static String closed(String host) throws IOException {
            String home = html(host.equals("www.deleteddomains.com")
                    ? "DeletedDomains.com: The ultimate source for deleted and onhold domains"
                    : host, "<h1>Welcome</h1>");
            return host.equals("www.expiredtraffic.com") ? gzip(home)
                    : host.equals("www.domainpond.com") ? "" : home;
        }

        // ---- www.deleteddomains.com -------------------------------------------------------

        static String deletedDomains(Request request) throws IOException {
            switch (request.path) {
            case "/search.shtml": // the search form: its cid link and sid field
                return html("DeletedDomains.com: Search", "<a href=\"/?cid=" + CID + "\">Home</a>\n"
                        + "<form method=\"post\" action=\"/cgi-bin/browse.pl\">\n"
                        + "<input type=\"hidden\" name=\"sid\" value=\"" + SID + "\">\n</form>");
            case "/cgi-bin/browse.pl":
                return browse(request);
            case "/dellist.shtml":
                return deletedLists();
            case "/cgi-bin/dellist.pl":
                return deletedList(request);
            case "/stats.shtml":
                return stats();
            default:
                return null;
            }
        }

        /**
         * The search of deleted (dt=1), on-hold (dt=2) or both (dt=0) names, or with rtd the
         * real-time list of newly deleted names: str1 matched as stt1 says, str2 contained, TLD
         * dz (0 com, 1 net, 2 org, -1 all), in the last db days, at most lc long (lct=1), xd/xh
         * without digits/hyphens; 100 a page from s. A next page (nextpage) sends only the words
         * and s: the rest is the session's last search.
         */
        static String browse(Request request) throws IOException {
            boolean realTime = request.params.containsKey("rtd");
            String session = request.param("sid") + realTime;
            if (request.params.containsKey("nextpage")) {
                SEARCHES.getOrDefault(session, Map.of()).forEach(request.params::putIfAbsent);
            } else {
                SEARCHES.put(session, new LinkedHashMap<>(request.params));
            }
            int dz = request.number("dz", -1);
            int dt = request.number("dt", 0);
            int db = request.number("db", 0);
            int lc = request.param("lct").equals("1") ? request.number("lc", 0) : 0;
            boolean noDigits = request.param("xd").equals("1");
            boolean noHyphens = request.param("xh").equals("1");
            List<Name> found = new ArrayList<>();
            for (Name n : names()) {
                boolean status = realTime ? n.is("newlydeleted")
                        : dt != 2 && n.is("deleted") || dt != 1 && n.is("onhold");
                if (status && (realTime || db <= 0 || n.days < db)
                        && (dz < 0 || dz > 2 || n.tld.equals(TLDS[dz]))
                        && n.matches(request.param("str1"), request.number("stt1", 1))
                        && n.matches(request.param("str2"), 1)
                        && (lc <= 0 || n.label.length() <= lc) && n.plain(noDigits, noHyphens)) {
                    found.add(n);
                }
            }
            StringBuilder body = new StringBuilder("<b>Found: " + found.size() + " domains</b>\n");
            int start = Math.max(request.number("s", 1) - 1, 0);
            for (int i = start; i < found.size() && i < start + 100; i++) {
                Name n = found.get(i);
                String status = n.is("onhold") ? "ON HOLD" : "DELETED";
                String date = (n.is("onhold") ? " since " : " on ") + n.date();
                body.append(realTime ? row(i, "<td><font size=2>" + n.name + "</font></td>", status)
                        : row(i, link(n), status + date));
            }
            return html("DeletedDomains.com: " + (realTime ? "Newly deleted" : "Search results"),
                    "<table>\n" + body + "</table>");
        }

        /** A result row: its start, the number, the name's cell and the status cell. */
        static String row(int i, String name, String status) {
            return "<tr><td bgcolor=#E0E0E0>\n<font size=2>" + (i + 1) + ".</font></td>\n" + name
                    + "\n<td><font size=2>" + status + "</font></td></tr>\n";
        }

        static String link(Name n) {
            return "<td><font size=2><a href=\"/cgi-bin/whois.pl?domain=" + n.name + "\">" + n.name
                    + "</a></font></td>";
        }

        /** The deleted names of TLD dz of this length; with exh, without digits and hyphens. */
        static List<Name> deleted(int dz, int length, boolean exh) throws IOException {
            List<Name> list = new ArrayList<>();
            for (Name n : names()) {
                if (n.is("deleted") && n.tld.equals(TLDS[dz]) && n.label.length() == length
                        && n.plain(exh, exh)) {
                    list.add(n);
                }
            }
            return list;
        }

        /** The index of deleted lists: a link for each TLD, length and filter, with its count. */
        static String deletedLists() throws IOException {
            StringBuilder body = new StringBuilder("  <table width=\"640\" border=\"2\" "
                    + "cellspacing=\"2\" cellpadding=\"1\" bordercolor=\"#999999\">\n"
                    + "<tr><th>TLD</th><th>Length</th><th>Names</th></tr>\n");
            for (int dz = 0; dz < TLDS.length; dz++) {
                for (int length = 1; length <= 63; length++) {
                    for (boolean exh : new boolean[] { false, true }) {
                        int total = deleted(dz, length, exh).size();
                        if (total > 0) {
                            body.append("<tr><td>" + TLDS[dz] + "</td><td>" + length + "</td><td>"
                                    + "<a href=\"/cgi-bin/dellist.pl?cid=" + CID + "&dz=" + dz
                                    + (exh ? "&exh=1" : "") + "&dt=" + length + "\">" + total
                                    + "</a></td></tr>\n");
                        }
                    }
                }
            }
            return html("DeletedDomains.com: Deleted lists", body + "</table>");
        }

        /** One deleted list (dz, dt, exh): 50 names a page, page pn (the first without). */
        static String deletedList(Request request) throws IOException {
            List<Name> list = deleted(request.number("dz", 0), request.number("dt", 0),
                    request.param("exh").equals("1"));
            StringBuilder body = new StringBuilder("<font size=2>Current List: </font><font size=3>"
                    + list.size() + " names</font>\n<table>\n");
            int start = request.number("pn", 0) * 50;
            for (int i = start; i < list.size() && i < start + 50; i++) {
                body.append(row(i, link(list.get(i)), "DELETED on " + list.get(i).date()));
            }
            return html("DeletedDomains.com: Deleted list", body + "</table>");
        }

        /**
         * The statistics: the names registered (registered or expiring), on hold, and deleted
         * (deleted or newly deleted), in all and in the last 60, 30, 7 days and 24 hours (days
         * below 60, 30, 7, 1; registered: in all and in 24 hours), each for all names and for
         * .com, .net, .org: the second table's numbers in that order.
         */
        static String stats() throws IOException {
            String[][] kinds = { { "Registered", "registered expiring", "-1 1" },
                    { "On hold", "onhold", "-1 60 30 7 1" },
                    { "Deleted", "deleted newlydeleted", "-1 60 30 7 1" } };
            String table = "  <table width=\"640\" border=\"0\" cellspacing=\"0\" "
                    + "cellpadding=\"0\">\n";
            StringBuilder body = new StringBuilder(table + "<tr><td>Statistics</td></tr>\n"
                    + "</table>\n" + table + "<tr><td></td><td>All</td><td>.com</td><td>.net</td>"
                    + "<td>.org</td></tr>\n");
            for (String[] kind : kinds) {
                for (String within : kind[2].split(" ")) {
                    int days = Integer.parseInt(within);
                    body.append("<tr><td>" + kind[0] + (days < 0 ? "" : days == 1 ? ", last day"
                            : ", last " + days + " days") + "</td>\n");
                    for (String tld : new String[] { "", ".com", ".net", ".org" }) {
                        int count = 0;
                        for (Name n : names()) {
                            if (n.is(kind[1].split(" ")) && (tld.isEmpty() || n.tld.equals(tld))
                                    && (days < 0 || n.days < days && !n.is("expiring"))) {
                                count++;
                            }
                        }
                        body.append("<td align=right>" + count + "</td>\n");
                    }
                    body.append("</tr>\n");
                }
            }
            return html("DeletedDomains.com: Statistics", body + "</table>");
        }

        // ---- www.whois.net -----------------------------------------------------------------

        static String whoisNet(Request request) throws IOException {
            switch (request.path) {
            case "/searchD.cgi2":
                return whoisNetSearch(request, "deleted", "newlydeleted");
            case "/search.cgi2":
                return whoisNetSearch(request, "registered", "expiring");
            case "/checkDomain.cgi2":
                return checkDomain(request);
            default:
                return null;
            }
        }

        /** The names of these statuses holding str, 20 a page: the first, then page 0, 1, ... */
        static String whoisNetSearch(Request request, String... statuses) throws IOException {
            List<Name> found = new ArrayList<>();
            for (Name n : names()) {
                if (n.is(statuses) && n.matches(request.param("str"), 1)) {
                    found.add(n);
                }
            }
            StringBuilder body = new StringBuilder("<table>\n");
            int start = request.params.containsKey("page")
                    ? (request.number("page", 0) + 1) * 20 : 0;
            for (int i = start; i < found.size() && i < start + 20; i++) {
                Name n = found.get(i);
                String whois = "<a href='/whois.cgi2?SCREEN=whois&domain=" + n.label + "&tld="
                        + n.tld.substring(1) + "'>";
                body.append("<tr><td>" + whois + (n.taken() ? "<i>whois</i></a> <a href=\"http://"
                        + n.name + "\">" : "") + n.name + "</a></td></tr>\n");
            }
            return html("Whois.Net: " + request.param("str"), body + "</table>");
        }

        /** Whether domain.tld is free, and links to those of domain's .com, .net, .org that are. */
        static String checkDomain(Request request) throws IOException {
            String domain = request.param("domain").toLowerCase(Locale.ROOT);
            String asked = domain + "." + request.param("tld").toLowerCase(Locale.ROOT);
            List<String> taken = taken();
            StringBuilder links = new StringBuilder();
            for (String tld : TLDS) {
                if (!taken.contains(domain + tld)) {
                    links.append(" <a href=\"/register.cgi2?SCREEN=register&domain=" + domain
                            + "&tld=" + tld.substring(1) + "\">" + domain + tld + "</a>");
                }
            }
            String line = asked + (taken.contains(asked) ? " is already registered."
                    : " is available.");
            if (links.length() > 0) {
                line += (taken.contains(asked) ? " However, the following domains are available:"
                        : " Available:") + links;
            }
            return html("Whois.Net: " + asked, "<p>" + line + "</p>");
        }

        // ---- www.expiredtraffic.com and www.domainpond.com ---------------------------------

        /**
         * The names a search form asks for: containing search, of the TLDs of dotcom, dotnet,
         * dotorg (all without), of kind expall (deleted), holdall (on hold) or soonall (expiring
         * within expwindow: daily, weekly, monthly), nonum, nodash, minsize to maxsize long.
         */
        static List<Name> expired(Request request) throws IOException {
            List<String> tlds = new ArrayList<>();
            for (String tld : TLDS) {
                if (!request.param("dot" + tld.substring(1)).isEmpty()) {
                    tlds.add(tld);
                }
            }
            int window = Map.of("daily", 1, "weekly", 7)
                    .getOrDefault(request.param("expwindow"), 30);
            List<Name> found = new ArrayList<>();
            for (Name n : names()) {
                boolean kind = !request.param("expall").isEmpty() ? n.is("deleted", "newlydeleted")
                        : !request.param("holdall").isEmpty() ? n.is("onhold")
                        : !request.param("soonall").isEmpty() && n.is("expiring")
                                && n.days <= window;
                if (kind && (tlds.isEmpty() || tlds.contains(n.tld))
                        && n.matches(request.param("search"), 1)
                        && n.plain(!request.param("nonum").isEmpty(),
                                !request.param("nodash").isEmpty())
                        && n.label.length() >= request.number("minsize", 0)
                        && n.label.length() <= request.number("maxsize", 63)) {
                    found.add(n);
                }
            }
            return found;
        }

        /** expiredtraffic.com's result table (sent gzip-compressed). */
        static String expiredTraffic(Request request) throws IOException {
            StringBuilder body = new StringBuilder("<table>\n  <tr>\n"
                    + "    <th>Domain</th><th>Date</th>\n  </tr>\n");
            for (Name n : expired(request)) {
                body.append("  <tr>\n    <td>" + n.name + "</td>\n    <td>" + n.date()
                        + "</td>\n  </tr>\n");
            }
            return html("ExpiredTraffic.com: " + request.param("search"), body + "</table>");
        }

        /** domainpond.com's text-only answer: a name a line, max_results of them from startpos. */
        static String domainPond(Request request) throws IOException {
            List<Name> found = expired(request);
            StringBuilder text = new StringBuilder();
            int start = request.number("startpos", 0);
            int end = start + request.number("max_results", 150);
            for (int i = start; i < found.size() && i < end; i++) {
                text.append(found.get(i).name).append('\n');
            }
            return text.toString();
        }

        // ---- www.networksolutions.com's name generator -------------------------------------

        /**
         * Each keyword (firstWord, secondWord, thirdWord) joined to each word of namewords.txt,
         * before or after it, in .com: the names so made that are not registered.
         */
        static String suggestions(Request request) throws IOException {
            List<String> taken = taken();
            StringBuilder body = new StringBuilder();
            for (String field : new String[] { "firstWord", "secondWord", "thirdWord" }) {
                String keyword = request.param(field).trim().toLowerCase(Locale.ROOT);
                List<String[]> words = keyword.isEmpty() ? List.of() : rows("namewords.txt");
                for (String[] word : words) {
                    String name = (word[1].equals("before") ? word[0] + keyword : keyword + word[0])
                            + ".com";
                    if (!taken.contains(name)) {
                        body.append("<input type=\"checkbox\" name=\"availDomains\"  value=\""
                                + name + "\"> " + name + "<br>\n");
                    }
                }
            }
            return html("Network Solutions: Name suggestions", "<form>\n" + body + "</form>");
        }

        // ---- the Yahoo and DMOZ directories ------------------------------------------------

        /** A category page of directory.txt: its links as list items (Yahoo's via a redirect). */
        static String category(Request request, boolean dmoz) throws IOException {
            StringBuilder body = new StringBuilder();
            for (String[] row : rows("directory.txt")) {
                if (row[0].equals(request.host) && row[1].equals(request.path)) {
                    body.append("<li><a href=\"" + (dmoz ? "" : "http://rds.yahoo.com/S=2766679/*")
                            + row[2] + "\">" + row[3] + "</a>\n");
                }
            }
            return body.length() == 0 ? null : html(request.path, "<ul>\n" + body + "</ul>");
        }

        // ---- ARIN's web whois form and NetSol's whois page: ../whois/arin.txt ---------------

        /** The record of the narrowest range holding an address, or of this NetHandle; or null. */
        static List<String> arinRecord(String query) throws IOException {
            return record(query, DATA.resolve("../../whois/arin.txt").normalize());
        }

        /** The same in a file of records in arin.txt's layout. */
        static List<String> record(String query, Path file) throws IOException {
            long ip = address(query);
            List<String> best = null;
            long bestSize = Long.MAX_VALUE;
            List<String> record = null;
            long size = -1; // the record's range size if it holds the address, 0 if its handle's
            List<String> lines = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
            lines.add("range"); // ends the last record
            for (String line : lines) {
                if (line.startsWith("range")) {
                    if (size >= 0 && size < bestSize) {
                        best = record;
                        bestSize = size;
                    }
                    String[] range = (line + " - -").split("\\s+");
                    long first = address(range[1]);
                    long last = address(range[2]);
                    size = first >= 0 && ip >= first && ip <= last ? last - first : -1;
                    record = new ArrayList<>();
                } else if (record != null && !line.startsWith("#")) {
                    record.add(line);
                    String field = line.replaceAll("\\s+", " ").trim();
                    if (field.equalsIgnoreCase("NetHandle: " + query)) {
                        size = 0;
                    }
                }
            }
            return best;
        }

        /** An IPv4 address as a number, or -1 when the text is none. */
        static long address(String text) {
            String[] parts = text.trim().split("\\.");
            long value = 0;
            for (String part : parts) {
                if (parts.length != 4 || !part.matches("\\d{1,3}")) {
                    return -1;
                }
                value = value * 256 + Integer.parseInt(part);
            }
            return value;
        }

        /** ARIN's web whois (queryinput=): the record in a pre block, its NetHandle linked. */
        static String arinForm(Request request) throws IOException {
            String query = request.param("queryinput").trim();
            List<String> record = arinRecord(query);
            StringBuilder pre = new StringBuilder();
            if (record == null) {
                record = List.of("No match found for " + query + ".");
            }
            for (String line : record) {
                pre.append(line.replaceFirst("^(NetHandle:\\s*)(\\S+)",
                        "$1<a href=\"/cgi-bin/whois.pl?queryinput=$2\">$2</a>")).append('\n');
            }
            return html("ARIN: WHOIS Database Search", "<pre>\n" + pre + "</pre>");
        }

        /** The NIPRNET whois form (host=): the record of the address, from niprnet.txt. */
        static String niprnetForm(Request request) throws IOException {
            List<String> record = record(request.param("host").trim(), DATA.resolve("niprnet.txt"));
            String text = record == null
                    ? "% No entries found for the selected source(s)." : String.join("\n", record);
            return html("NIPRNET WHOIS", "<pre>\n" + text + "\n</pre>");
        }

        /** NetSol's whois page (STRING=): the record of an address or handle after its marker. */
        static String netsolWhois(Request request) throws IOException {
            String query = request.param("STRING").trim();
            List<String> record = arinRecord(query);
            String text = record == null ? "No match for \"" + query + "\"."
                    : String.join("\n", record);
            return html("Network Solutions: WHOIS",
                    "<pre>\n<!--ingoes pre-->\n" + text + "\n</pre>");
        }

        // ---- the upgrade server updates.example --------------------------------------------

        /** The patch list of a major version of upgrade.txt, and the jar it offers. */
        static String upgrade(Request request) throws IOException {
            for (String[] row : rows("upgrade.txt")) {
                String folder = "/software/plexdomain/dist/V" + row[0] + "/";
                if (request.path.equals(folder + "PlexDomainPatchFiles.list")) {
                    return "plexdomain.jar.patch." + row[1] + "\n";
                } else if (request.path.equals(folder + "plexdomain.jar")) {
                    byte[] jar = Files.readAllBytes(Path.of(row[2]));
                    return new String(jar, StandardCharsets.ISO_8859_1);
                }
            }
            return null;
        }

        // ---- the registered names' own web sites -------------------------------------------

        /** The home page of a registered name (or of its www. host). */
        static String website(Request request) throws IOException {
            for (String name : taken()) {
                if (request.host.equals(name) || request.host.equals("www." + name)) {
                    return html(name, "<h1>" + name + "</h1>");
                }
            }
            return null;
        }
    }

    // ============================================================================================
    // The search engines (link popularity, rank, back links, sub-domains, similar sites),
    // PageRank, keyword suggestions, top searches, people search and translation.
    // ============================================================================================

    static class SearchEngineSites {
        /** The page for the request, or null when the site is not one of these. */
        static String answer(Request request) throws IOException {
            String path = request.path;
            switch (request.host) {
            case "www.altavista.com":
                return path.equals("/web/results") ? altavista(request)
                        : path.equals("/web/real_searches") ? topSearches("altavista") : null;
            case "www.alltheweb.com":
                return path.equals("/search") ? alltheweb(request) : null;
            case "www.hotbot.com":
                return path.equals("/default.asp") ? hotbot(request) : null;
            case "search.lycos.com":
                return path.equals("/default.asp") ? lycos(request) : null;
            case "search.yahoo.com":
                return path.equals("/bin/search") || path.equals("/search/dir") ? yahoo(request) : null;
            case "search.aol.com":
                return path.equals("/aolcom/search") ? aol(request) : null;
            case "www.google.com":
                return path.equals("/search") ? google(request)
                        : path.equals("/press/zeitgeist.html") ? topSearches("google") : null;
            case "search.dmoz.org":
                return path.equals("/cgi-bin/search") ? dmoz(request) : null;
            case "www.looksmart.com":
                return path.equals("/r_search") ? looksmart(request) : null;
            case "s.teoma.com":
                return path.equals("/search") ? teoma(request) : null;
            case "search.msn.com":
                return path.equals("/results.aspx") ? msn(request) : null;
            case "www.alexa.com":
                return path.equals("/data/details") ? alexa(request.param("url")) : null;
            case "toolbarqueries.google.com":
                return path.equals("/search") ? pageRank(request.param("q")) : null;
            case "inventory.overture.com":
                return path.equals("/d/searchinventory/suggestion/") ? suggestions(request.param("term")) : null;
            case "buzz.yahoo.com":
                return path.equals("/") ? topSearches("yahoo") : null;
            case "www.kanoodle.com":
                return path.equals("/spy/spy.cool") ? topSearches("kanoodle") : null;
            case "50.lycos.com":
                return path.equals("/") ? topSearches("lycos") : null;
            case "watch.galaxy.com":
                return path.equals("/") ? topSearches("galaxy") : null;
            case "sp.ask.com":
                return path.equals("/docs/about/jeevesiq.html") ? topSearches("ask") : null;
            case "people.yahoo.com":
                return path.equals("/py/psEmailSearch.py") ? yahooPeople(request) : null;
            case "usenet-addresses.mit.edu":
                return path.equals("/cgi-bin/udb") ? usenet(request) : null;
            case "babelfish.altavista.com":
                return path.equals("/babelfish/tr") ? babelfish(request) : null;
            default:
                return null;
            }
        }

        // ---- the small web: pages.txt -------------------------------------------------------

        /** A page of pages.txt: its address, title, words (with the title's) and outbound links. */
        record Page(String url, String host, String path, String title, String text, String[] links) {
        }

        static List<Page> pages() throws IOException {
            List<Page> pages = new ArrayList<>();
            for (String[] f : rows("pages.txt")) {
                URI uri = URI.create(f[0]);
                String text = " " + (f[1] + " " + f[2]).toLowerCase(Locale.ROOT)
                        .replaceAll("[^a-z0-9]+", " ") + " ";
                pages.add(new Page(f[0], uri.getHost(), uri.getPath(), f[1], text,
                        f[3].isEmpty() ? new String[0] : f[3].split("\\s+")));
            }
            return pages;
        }

        /** The pages that hold every term of the query, in the order of pages.txt. */
        static List<Page> search(String query) throws IOException {
            List<Page> hits = new ArrayList<>();
            String[] terms = query.replace("\"", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
            for (Page page : pages()) {
                boolean all = true;
                for (String term : terms) {
                    all &= term.isEmpty() || holds(page, term);
                }
                if (all) {
                    hits.add(page);
                }
            }
            return hits;
        }

        /**
         * A term: a word; a name (the pages linking to it); link:, link.all: (the same); host:,
         * site: (pages on the name, site:^ on that host only); urldepth.all: (directory depth);
         * + requires a term and - excludes it.
         */
        static boolean holds(Page page, String term) {
            if (term.startsWith("+")) {
                return holds(page, term.substring(1));
            } else if (term.startsWith("-")) {
                return !holds(page, term.substring(1));
            }
            int colon = term.indexOf(':');
            String operator = colon < 0 ? "" : term.substring(0, colon);
            String value = name(term.substring(colon + 1));
            switch (operator) {
            case "link":
            case "link.all":
                return linksTo(page, value);
            case "host":
            case "site":
                return value.startsWith("^") ? page.host.equals(value.substring(1))
                        : within(page.host, value);
            case "urldepth.all":
                return page.path.replaceAll("[^/]", "").length() - 1 == Integer.parseInt(value);
            default:
                return term.indexOf('.') != -1 ? linksTo(page, value) : page.text.contains(" " + term + " ");
            }
        }

        /** The host name of a URL or name: "http://www.a.com/x" gives "www.a.com". */
        static String name(String url) {
            return url.replaceFirst("^[a-z]+://", "").replaceFirst("/.*", "").toLowerCase(Locale.ROOT);
        }

        /** The registered name of a host: "shop.acmewidgets.com" gives "acmewidgets.com". */
        static String domain(String host) {
            return host.replaceFirst("^.*?([^.]+\\.(co\\.uk|[a-z]+))$", "$1");
        }

        static boolean within(String host, String name) {
            return host.equals(name) || host.endsWith("." + name);
        }

        static boolean linksTo(Page page, String name) {
            for (String link : page.links) {
                if (within(name(link), name)) {
                    return true;
                }
            }
            return false;
        }

        /** The pages of pages.txt that link to the name or to one of its sub-domains. */
        static List<Page> linking(String name) throws IOException {
            return search("link:" + name);
        }

        /**
         * Google's related: pages are the pages the name's linking pages also link to (each once,
         * in their order), the name's own pages left out.
         */
        static List<Page> related(String url) throws IOException {
            String domain = domain(name(url));
            Map<String, Page> known = new LinkedHashMap<>();
            for (Page page : pages()) {
                known.put(page.url, page);
            }
            Map<String, Page> related = new LinkedHashMap<>();
            for (Page page : linking(domain)) {
                for (String link : page.links) {
                    if (!within(name(link), domain)) {
                        related.putIfAbsent(link, known.getOrDefault(link,
                                new Page(link, name(link), "/", name(link), "", new String[0])));
                    }
                }
            }
            return new ArrayList<>(related.values());
        }

        /** The results from the 0-based offset on, at most size of them. */
        static List<Page> slice(List<Page> hits, int from, int size) {
            from = Math.max(0, Math.min(from, hits.size()));
            return hits.subList(from, Math.min(from + size, hits.size()));
        }

        static String quote(String text) {
            return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        }

        static String encode(String text) {
            return java.net.URLEncoder.encode(text, StandardCharsets.UTF_8);
        }

        // ---- the engines: link popularity, rank, back links, sub-domains, similar sites ---------

        /** AltaVista: 10 a page from stq (0-based), each hit with its position in Co('n'). */
        static String altavista(Request request) throws IOException {
            String q = request.param("q");
            List<Page> hits = search(q);
            int from = request.number("stq", 0);
            StringBuilder b = new StringBuilder();
            if (hits.isEmpty()) {
                b.append("<p>AltaVista found no document matching your query.</p>\n");
            } else {
                b.append("<font size=-1>AltaVista found ").append(hits.size()).append(" results</font>\n");
            }
            int n = from;
            for (Page page : slice(hits, from, 10)) {
                b.append("<a  onclick=\"Co('").append(++n).append("');\" href=\"").append(page.url)
                        .append("\">").append(page.title).append("</a><br>\n");
            }
            return html("AltaVista - Web Results: " + quote(q), b.toString());
        }

        /** AllTheWeb: 10 a page from o (0-based); the count in class="ofSoMany". */
        static String alltheweb(Request request) throws IOException {
            String q = request.param("q");
            List<Page> hits = search(q);
            StringBuilder b = new StringBuilder();
            if (hits.isEmpty()) {
                b.append("<p>No Web pages found that match your query.</p>\n");
            } else {
                b.append("<p>Web pages: <span class=\"ofSoMany\">").append(hits.size()).append("</span></p>\n");
            }
            for (Page page : slice(hits, request.number("o", 0), 10)) {
                b.append("<p><span class=\"resTitle\"><a href=\"").append(page.url).append("\">")
                        .append(page.title).append("</a></span><br><span class=\"resURL\">")
                        .append(page.url).append("</span></p>\n");
            }
            return html("AllTheWeb.com Search: " + quote(q), b.toString());
        }

        /** Hotbot: 10 a page from first (1-based), each hit numbered. */
        static String hotbot(Request request) throws IOException {
            String q = request.param("query");
            List<Page> hits = search(q);
            int from = request.number("first", 1) - 1;
            StringBuilder b = new StringBuilder();
            if (hits.isEmpty()) {
                b.append("<p>Sorry, no results were found for your search.</p>\n");
            } else {
                b.append("<p>(Showing Results ").append(from + 1).append(" - ").append(from + 10)
                        .append(" of ").append(hits.size()).append(")</p>\n");
            }
            int n = from;
            for (Page page : slice(hits, from, 10)) {
                b.append("<span class=\"res\"><b>").append(++n).append(".</b> <a onmouseover=\"window.status='")
                        .append(page.url).append("';return true\" href=\"").append(page.url).append("\">")
                        .append(page.title).append("</a></span><br>\n");
            }
            return html("HotBot results: " + quote(q), b.toString());
        }

        /** Lycos: 10 a page from first (1-based), the number on the line before each hit. */
        static String lycos(Request request) throws IOException {
            String q = request.param("query");
            List<Page> hits = search(q);
            int from = request.number("first", 1) - 1;
            StringBuilder b = new StringBuilder();
            if (hits.isEmpty()) {
                b.append("<p>Sorry, your search returned no results.</p>\n");
            } else {
                b.append("<p>Web Results <b>").append(from + 1).append(" thru ").append(from + 10)
                        .append(" of ").append(hits.size()).append("</b></p>\n");
            }
            b.append("<table>\n");
            int n = from;
            for (Page page : slice(hits, from, 10)) {
                b.append("<tr><td class=\"lr\">").append(++n).append(".</td>\n<td><a href=\"")
                        .append(page.url).append("\" onmouseover=\"return SS('").append(page.url)
                        .append("')\">").append(page.title).append("</a></td></tr>\n");
            }
            return html("Lycos Search: " + quote(q), b.append("</table>").toString());
        }

        /** Yahoo web and directory search: 20 a page from b (1-based); the title echoes the query. */
        static String yahoo(Request request) throws IOException {
            String p = request.param("p");
            List<Page> hits = search(p);
            int from = request.number("b", 1) - 1;
            StringBuilder b = new StringBuilder();
            if (hits.isEmpty()) {
                b.append("<p>We did not find results for: <b>").append(quote(p)).append("</b></p>\n");
            } else {
                b.append("Results ").append(from + 1).append(" - ").append(Math.min(from + 20, hits.size()))
                        .append("\nout of ").append(hits.size()).append("\n<ol start=").append(from + 1).append(">\n");
                for (Page page : slice(hits, from, 20)) {
                    b.append("<li><a href=\"").append(page.url).append("\">").append(page.title).append("</a></li>\n");
                }
                b.append("</ol>\n");
            }
            return html("Yahoo! Search Results for " + quote(p), b.toString());
        }

        /** DMOZ: 20 a page from start (1-based), 25 with co=1 (categories); sites after the lists. */
        static String dmoz(Request request) throws IOException {
            String q = request.param("search");
            List<Page> hits = search(q);
            boolean categories = request.param("co").equals("1");
            int size = categories ? 25 : 20;
            int from = request.number("start", 1) - 1;
            StringBuilder b = new StringBuilder();
            if (hits.isEmpty()) {
                b.append("<p>No <b>Open Directory Project</b> results found</p>\n");
            } else {
                b.append("<p>Open Directory Sites <small>(").append(from + 1).append("-").append(from + size)
                        .append(" of ").append(hits.size()).append(")</small></p>\n");
                b.append(categories ? "" : "<ul>\n</ul>\n").append("<ol start=").append(from + 1).append(">\n");
                for (Page page : slice(hits, from, size)) {
                    b.append("<li><a href=\"").append(page.url).append("\">").append(page.title).append("</a>\n");
                }
                b.append("</ol>\n");
            }
            return html("Open Directory Search: " + quote(q), b.toString());
        }

        /** AOL: 10 a page, page (1-based); the total on the line after the page marker. */
        static String aol(Request request) throws IOException {
            String q = request.param("query");
            List<Page> hits = search(q);
            int page = request.number("page", 1);
            StringBuilder b = new StringBuilder();
            if (hits.isEmpty()) {
                b.append("<p>Your search did not match any documents.</p>\n");
            } else {
                b.append("<p>Results  &nbsp;(Page ").append(page).append("&nbsp;of&nbsp;\n")
                        .append(hits.size()).append(" results)</p>\nMatching Sites:<br>\n<ul>\n");
                for (Page hit : slice(hits, (page - 1) * 10, 10)) {
                    b.append("<li class=\"resultItem\"><a href='").append(hit.url).append("'>")
                            .append(hit.title).append("</a></li>\n");
                }
                b.append("</ul>\n");
            }
            return html("AOL Search: " + quote(q), b.toString());
        }

        /**
         * Google web and directory search, link: and related: queries: 10 a page from start
         * (0-based), each hit with its "Similar pages" link; gzip-encoded when the request accepts it.
         */
        static String google(Request request) throws IOException {
            String q = request.param("q");
            List<Page> hits = q.startsWith("related:") ? related(q.substring(8)) : search(q);
            StringBuilder b = new StringBuilder();
            int from = request.number("start", 0);
            if (hits.isEmpty()) {
                b.append("<p>Your search - <b>").append(quote(q)).append("</b> - did not match any documents.</p>\n");
            } else {
                b.append("<p>Results <b>").append(from + 1).append("</b> - <b>").append(Math.min(from + 10, hits.size()))
                        .append("</b> of about <b>").append(hits.size()).append("</b> for <b>").append(quote(q))
                        .append("</b>.</p>\n");
            }
            for (Page page : slice(hits, from, 10)) {
                b.append("<p class=g><a href=").append(page.url).append(">").append(page.title)
                        .append("</a><br><font size=-1>").append(page.host)
                        .append(" - <a href=/search?hl=en&lr=&ie=UTF-8&oe=UTF-8&q=related:")
                        .append(page.url.replaceFirst("^http://", "")).append(">Similar pages</a></font>\n");
            }
            String page = html("Google Search: " + quote(q), b.toString());
            if (!String.valueOf(request.headers.get("Accept-Encoding")).contains("gzip")) {
                return page;
            }
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (OutputStream gzip = new java.util.zip.GZIPOutputStream(bytes)) {
                gzip.write(page.getBytes(StandardCharsets.ISO_8859_1));
            }
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }

        /** Teoma: 10 a page, page (0-based); each hit's address in a baseURI span. */
        static String teoma(Request request) throws IOException {
            String q = request.param("q");
            List<Page> hits = search(q);
            StringBuilder b = new StringBuilder();
            if (hits.isEmpty()) {
                b.append("<p>No results were found for your search.</p>\n");
            } else {
                b.append("<p>Showing 1-10 of about <span id=\"ResultsControl_estimatedResults\">")
                        .append(hits.size()).append("</span> results</p>\n");
            }
            for (Page page : slice(hits, request.number("page", 0) * 10, 10)) {
                b.append("<div class=\"result\"><a href=\"").append(page.url).append("\">").append(page.title)
                        .append("</a>\n").append(" ".repeat(44)).append("<span class=\"baseURI\">")
                        .append(page.url).append("</span></div>\n");
            }
            return html("Teoma Search: " + quote(q), b.toString());
        }

        /** MSN: 15 a page from first (1-based); a NEXT link while results remain. */
        static String msn(Request request) throws IOException {
            String q = request.param("q");
            List<Page> hits = search(q);
            int from = request.number("first", 1) - 1;
            StringBuilder b = new StringBuilder();
            if (hits.isEmpty()) {
                b.append("<p>We did not find any results for <b>").append(quote(q)).append("</b>.</p>\n");
            } else {
                b.append("<h5>Results ").append(from + 1).append("-").append(Math.min(from + 15, hits.size()))
                        .append(" of about ").append(hits.size()).append(" containing ").append(quote(q))
                        .append("</h5>\n<ul>\n");
                for (Page page : slice(hits, from, 15)) {
                    b.append("<li><a href=\"").append(page.url).append("\">").append(page.title).append("</a></li>\n");
                }
                b.append("</ul>\n");
                if (from + 15 < hits.size()) {
                    b.append("<a href=\"results.aspx?q=").append(encode(q)).append("&first=").append(from + 16)
                            .append("&FORM=PERE\">NEXT&nbsp;&gt;&gt;</a>\n");
                }
            }
            return html("MSN Search: " + quote(q), b.toString());
        }

        /** LookSmart: 20 a page from skip (0-based); each hit's address after ts=|. */
        static String looksmart(Request request) throws IOException {
            String q = request.param("key");
            List<Page> hits = search(q);
            int from = request.number("skip", 0);
            StringBuilder b = new StringBuilder();
            if (hits.isEmpty()) {
                b.append("<p>Sorry, LookSmart found no results for your search.</p>\n");
            } else {
                b.append("<p>(Showing ").append(from + 1).append(" - ").append(Math.min(from + 20, hits.size()))
                        .append(" of ").append(hits.size()).append(" results)</p>\n<ol start=").append(from + 1).append(">\n");
                for (Page page : slice(hits, from, 20)) {
                    b.append("<li><a href=\"/r?ts=|").append(page.url).append("\">").append(page.title).append("</a></li>\n");
                }
                b.append("</ol>\n");
            }
            return html("LookSmart - Search Results: " + quote(q), b.toString());
        }

        // ---- Alexa and PageRank ---------------------------------------------------------------

        /**
         * Alexa: a site's traffic rank is its position among the names linked to in pages.txt,
         * by number of linking pages; a name nobody links to has No Data.
         */
        static String alexa(String url) throws IOException {
            String site = domain(name(url));
            Map<String, Integer> inbound = new LinkedHashMap<>();
            for (Page page : pages()) {
                for (String link : page.links) {
                    String target = domain(name(link));
                    inbound.putIfAbsent(target, linking(target).size());
                }
            }
            List<String> ranked = new ArrayList<>(inbound.keySet());
            ranked.sort((a, b) -> inbound.get(b) - inbound.get(a));
            List<Page> links = linking(site);
            if (links.isEmpty()) {
                return html("Alexa - Site Information for " + site,
                        "<span class=\"rank\"><b>Traffic Rank:</b>No Data</span>");
            }
            java.util.Set<String> hosts = new java.util.LinkedHashSet<>();
            for (Page page : links) {
                hosts.add(page.host);
            }
            return html("Alexa - Site Information for " + site,
                    "<span class=\"rank\"><b>Traffic Rank for " + site + ":</b>\n<span class=\"value\">\n"
                    + (ranked.indexOf(site) + 1) + "</span></span>\n"
                    + "<b>Other sites that link to this site:</b>&nbsp;\n"
                    + "<a href=\"/data/details/linksin?site=" + site + "\">\n" + hosts.size() + "</a>");
        }

        /**
         * The toolbar's PageRank of info:<url>: the number of pages linking to its host, at most
         * 10; nothing for a page no one links to.
         */
        static String pageRank(String query) throws IOException {
            String host = name(query.replaceFirst("^info:", "")).replaceFirst("^www\\.", "");
            int links = linking(host).size();
            return links == 0 ? "" : "Rank_1:1:" + Math.min(links, 10) + "\n";
        }

        // ---- keyword suggestions and top searches ------------------------------------------------

        /** Overture: the keywords of keywords.txt that contain the term, most searched first. */
        static String suggestions(String term) throws IOException {
            List<String[]> found = new ArrayList<>();
            for (String[] row : rows("keywords.txt")) {
                if (row[1].toLowerCase(Locale.ROOT).contains(term.trim().toLowerCase(Locale.ROOT))) {
                    found.add(row);
                }
            }
            found.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
            StringBuilder b = new StringBuilder("<table>\n<tr><th>Count</th><th>Search Term</th></tr>\n");
            for (String[] row : found) {
                b.append("<tr>\n<td>").append(String.format(Locale.US, "%,d", Integer.parseInt(row[0])))
                        .append("</td>\n<td>&nbsp;").append(row[1]).append("</td>\n</tr>\n");
            }
            if (found.isEmpty()) {
                b.append("<tr><td colspan=2>No suggestions for ").append(quote(term)).append("</td></tr>\n");
            }
            return html("Overture - Search Term Suggestion Tool", b.append("</table>").toString());
        }

        /** A provider's top searches from topsearches.txt, one link each, in its page's markup. */
        static String topSearches(String provider) throws IOException {
            StringBuilder b = new StringBuilder();
            for (String[] row : rows("topsearches.txt")) {
                if (!row[0].equals(provider)) {
                    continue;
                }
                String q = encode(row[1]);
                b.append(switch (provider) {
                case "google" -> "<a href=\"http://www.google.com/search?q=" + q + "\">" + row[1] + "</a><br>";
                case "yahoo" -> "<a href=\"http://search.yahoo.com/search?p=" + q + "\">" + row[1] + "</a><br>";
                case "altavista" -> "<A href=\"/web/results?q=" + q + "\">" + row[1] + "</A><br>";
                case "kanoodle" -> "<a href=\"http://www.kanoodle.com/return.cool?query=" + q + "\">" + row[1] + "</a><br>";
                case "lycos" -> "<a href=\"http://r.lycos.com/r/lycos50/search?query=" + q + "\">" + row[1] + "</a><br>";
                case "galaxy" -> "- <a href=\"http://w.galaxy.com/b/q?k=" + q + "\">" + row[1] + "</a><br>";
                default -> "<a href=\"http://web.ask.com/web?q=" + q + "\">" + row[1] + "</a><br>";
                }).append('\n');
            }
            return html("Top searches", (provider.equals("altavista") ? "<B>Real Searches</B>\n" : "") + b);
        }

        // ---- people search ------------------------------------------------------------------------

        /** The records of people.txt whose given fields (first, last, city, state, country) match. */
        static List<String[]> people(String... wanted) throws IOException {
            List<String[]> found = new ArrayList<>();
            for (String[] row : rows("people.txt")) {
                boolean all = true;
                for (int i = 0; i < wanted.length; i++) {
                    all &= wanted[i].isBlank() || row[i].equalsIgnoreCase(wanted[i].trim());
                }
                if (all) {
                    found.add(row);
                }
            }
            return found;
        }

        /** Yahoo's people search: a row per person, the e-mail address as a mailto link. */
        static String yahooPeople(Request request) throws IOException {
            String first = request.param("FirstName"), last = request.param("LastName");
            if (first.isBlank() && last.isBlank()) {
                return html("Yahoo! People Search", "<p>Please enter a first name or a last name.</p>");
            }
            StringBuilder b = new StringBuilder("<table>\n<tr><th>Name</th><th>City</th><th>State</th><th>E-mail</th></tr>\n");
            for (String[] p : people(first, last, request.param("City"), request.param("State"), request.param("Country"))) {
                b.append("<tr><td>").append(p[0]).append(' ').append(p[1]).append("</td><td>").append(p[2])
                        .append("</td><td>").append(p[3]).append("</td><td><a href=\"mailto:").append(p[5])
                        .append("\">").append(p[5]).append("</a></td></tr>\n");
            }
            return html("Yahoo! People Search - Email Search Results", b.append("</table>").toString());
        }

        /** The usenet addresses database: an <LI> per person, at most M of them. */
        static String usenet(Request request) throws IOException {
            String first = request.param("G"), last = request.param("S");
            if (first.isBlank() && last.isBlank()) {
                return html("Usenet Addresses Database", "<P>Please give a first name or a surname.</P>");
            }
            List<String[]> found = people(first, last);
            StringBuilder b = new StringBuilder("<H1>Usenet Addresses Database</H1>\n<UL>\n");
            for (String[] p : found.subList(0, Math.min(found.size(), request.number("M", 200)))) {
                b.append("<LI><A HREF=\"/cgi-bin/udb?T=").append(encode(p[5])).append("\">").append(p[0])
                        .append(' ').append(p[1]).append(" &lt;").append(p[5]).append("&gt;</A>\n");
            }
            return html("Usenet Addresses Database", b.append("</UL>").toString());
        }

        // ---- Babel Fish ---------------------------------------------------------------------------

        /**
         * Babel Fish: the text (lp gives the pair, e.g. en_fr) translated word by word through
         * words-<pair>.txt, unknown words kept; a pair with no word list is Error 3014.
         */
        static String babelfish(Request request) throws IOException {
            String pair = request.param("lp");
            if (!pair.matches("[a-z]+_[a-z]+") || !Files.exists(DATA.resolve("words-" + pair + ".txt"))) {
                return html("AltaVista - Babel Fish Translation", "<p>BabelFish Error 3014: the language pair "
                        + quote(pair) + " is not available.</p>");
            }
            Map<String, String> words = new LinkedHashMap<>();
            for (String[] row : rows("words-" + pair + ".txt")) {
                words.put(row[0].toLowerCase(Locale.ROOT), row[1]);
            }
            // the form's text arrives as UTF-8
            String text = new String(request.param("urltext").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            java.util.regex.Matcher word = java.util.regex.Pattern.compile("\\p{L}+").matcher(text);
            StringBuilder out = new StringBuilder();
            while (word.find()) {
                String found = words.get(word.group().toLowerCase(Locale.ROOT));
                if (found != null && Character.isUpperCase(word.group().charAt(0))) {
                    found = Character.toUpperCase(found.charAt(0)) + found.substring(1);
                }
                word.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(found == null ? word.group() : found));
            }
            word.appendTail(out);
            return html("AltaVista - Babel Fish Translation", "<form action=\"http://www.altavista.com/web/results\">"
                    + "<input type=hidden name=\"q\" value=" + out.toString().trim() + "></form>");
        }
    }
}
