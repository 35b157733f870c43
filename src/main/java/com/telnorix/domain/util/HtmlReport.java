/*
 * Builds an HTML page in memory by appending fragments to one buffer that starts with a prefix
 * loaded from a classpath resource. The constructor adds the title and opens the body, and callers
 * then add tables, paragraphs, headings and raw markup in display order. endHtml, or getHtml,
 * appends the closing tags once and marks the report closed. Every method is synchronized on the
 * report, so fragments from several threads never interleave.
 */
package com.telnorix.domain.util;

import com.telnorix.domain.DomainMain;
import com.telnorix.util.IOHelper;

import java.text.DateFormat;
import java.util.Date;

/**
 * A generic HTML Report implementation that allows the user to compose HTML
 * reports in the form of html text formatting. It helps to hide the
 * implementation details of HTML formatting from the users of report API.
 * 
 */
public class HtmlReport {
    /**
     * Seeded from the static prefix, which is loaded when the class is first initialized. The
     * prefix has to open the document and its head, because the constructor writes the title and
     * </head> right after it. If the resource failed to load, prefix is null and this initializer
     * throws NullPointerException.
     */
    private StringBuffer html = new StringBuffer(prefix);
    private boolean ended;

    public HtmlReport(String title) {
        html.append("\r\n<title>" + title + "</title>\r\n");
        html.append("</head>\r\n");
        html
                .append("<body marginwidth=\"0\" marginheight=\"0\" topmargin=\"0\" leftmargin=\"0\">\r\n");
    }

    public synchronized void tableBegin() {
        html
                .append("\r\n<table border=\"2\" cellpadding=\"1\" cellspacing=\"1\" width=\"800\" align=\"center\">\r\n");
    }

    public synchronized void tableEnd() {
        html.append("</table>\r\n");
    }

    /**
     * Header cells get a grey background and bold text, one cell per array element. Cell values,
     * like all text here, are inserted without HTML escaping.
     */
    public synchronized void tableHeading(String[] columns) {
        html.append("<tr>\r\n");
        for (int i = 0; i < columns.length; i++) {
            html.append("<td bgcolor=\"#eeeeee\"><b>" + columns[i]
                    + "</b></td>\r\n");
        }
        html.append("</tr>\r\n");
    }

    public synchronized void tableRow(String[] columns) {
        html.append("<tr>\r\n");
        for (int i = 0; i < columns.length; i++) {
            html.append("<td class=\"LCB\">" + columns[i] + "<br></td>\r\n");
        }
        html.append("</tr>\r\n");
    }

    /**
     * Writes a bold paragraph stamped with the current date and time. The plain message also goes
     * to the debug log when debug is enabled in ConfigManager.
     */
    public synchronized void log(String message) {
        p(shortDF.format(new Date()) + ": "
                + "<font color=\"#5F75AC\" face=\"Verdana, Arial, Helvetica, sans-serif\">"
                + message + "</font>", true, false);
        if (ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug(message);
        }
    }

    public synchronized void p(String text, boolean bold, boolean italic) {
        // Once endHtml has run, paragraphs, headings and log lines throw; the table methods and
        // direct still append.
        if (ended) {
            throw new IllegalArgumentException("Report is already closed");
        }
        String pstart = "";
        String pend = "";
        if (bold) {
            pstart = "<b>";
            pend = "</b>";
        }
        String istart = "";
        String iend = "";
        if (italic) {
            istart = "<i>";
            iend = "</i>";
        }
        html.append("<p>" + pstart + istart + text + iend + pend + "</p>\r\n");
    }

    /**
     * Appends a heading.
     * 
     * @param level
     *            heading level; no heading tag is written when 0 or less
     */
    public synchronized void h(String text, int level, boolean alignCenter) {
        if (ended) {
            throw new IllegalArgumentException("Report is already closed");
        }
        String hstart = "";
        String hend = "";
        // h("Totals", 2, true) writes <center><h2><font ...>Totals</font></h2></center>, while
        // level 0 writes only the font tag.
        if (level > 0) {
            hstart = "<h" + level + ">";
            hend = "</h" + level + ">";
        }
        String tstart = "";
        String tend = "";
        if (alignCenter) {
            tstart = "<center>";
            tend = "</center>";
        }
        html.append(tstart + hstart + "<font color=\"#3366cc\" "
                + "face=\"Verdana, Arial, Helvetica, sans-serif\">" + text
                + "</font>" + hend + tend + "\r\n");
    }

    /**
     * Appends raw markup as given, without escaping and without the closed check.
     */
    public synchronized void direct(String text) {
        html.append(text + "\r\n");
    }

    public synchronized void endHtml() {
        // The guard makes closing idempotent, so getHtml can be called repeatedly without
        // repeating </body></html>.
        if (!ended) {
            html.append("\r\n</body>\r\n</html>\r\n");
            ended = true;
        }
    }

    public synchronized String getHtml() {
        // Reading the HTML closes the report, so later p, h or log calls throw
        // IllegalArgumentException.
        endHtml();
        return html.toString();
    }

    private static String prefix;
    static {
        try {
            prefix = IOHelper.loadString(HtmlReport.class
                    .getResourceAsStream("/resources/PlexDomain/html.pre"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private static DateFormat shortDF = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.MEDIUM);
}
