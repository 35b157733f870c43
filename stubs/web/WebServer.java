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
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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
import java.util.concurrent.Executors;

public class WebServer {
    static final Path DATA = Path.of(System.getProperty("web.data", "stubs/web/data"));

    /** One request: the site, the path, and the parameters of its query and of a form body. */
    static class Request {
        final String method;
        final String host;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, List<String>> headers;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            URI uri = exchange.getRequestURI();
            String site = uri.getHost();
            if (site == null) {
                site = exchange.getRequestHeaders().getFirst("Host");
            }
            site = site == null ? "" : site.toLowerCase(Locale.ROOT);
            host = site.replaceFirst(":\\d+$", "");
            path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            parse(uri.getRawQuery());
            if ("POST".equals(method)) {
                try (InputStream in = exchange.getRequestBody()) {
                    parse(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
                }
            }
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
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", WebServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("web stand-in on 127.0.0.1:" + port + ", data in " + DATA);
    }

    static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String page;
        try {
            Request request = new Request(exchange);
            page = Part1.answer(request);
            if (page == null) {
                page = Part2.answer(request);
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
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ============================================================================================
    // Part 1: deleted-domain lists and searches, statistics, directory crawl pages, name
    // suggestions, ARIN's and NIPRNET's whois forms, NSWhoisClient's page, plain pages for the
    // test names' web sites, and the upgrade files.
    // ============================================================================================

    static class Part1 {
        /** The page for the request, or null when the site is not one of this part's. */
        static String answer(Request request) throws IOException {
            switch (request.host) {
            default:
                return null;
            }
        }
    }

    // ============================================================================================
    // Part 2: the search engines (link popularity, rank, back links, sub-domains, similar sites),
    // PageRank, keyword suggestions, top searches, people search and translation.
    // ============================================================================================

    static class Part2 {
        /** The page for the request, or null when the site is not one of this part's. */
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
