/*
 * Prints a DomainTable as a paged text listing through the Printable callback. Each page gets the
 * first title with its page number, the second title, a rule, the column names, another rule, up
 * to linesPerPage numbered rows, a closing rule and a footer line, all in one 9-point font. The
 * printing system calls print with rising page indexes until it returns NO_SUCH_PAGE, which
 * happens once the page's first row lies past the table's last row.
 */
package com.telnorix.domain.gui;

import com.telnorix.util.DateUtil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.NumberFormat;
import java.util.Date;

public class DomainPrinter implements Printable {
    protected Font font;
    protected String title1;
    protected String title2;
    protected DomainTable table;

    public DomainPrinter(String title1, String title2, DomainTable table) {
        this.title1 = title1;
        this.title2 = title2;
        this.table = table;
        font = new Font("SanSerif", Font.PLAIN, 9);
    }

    public int print(Graphics g, PageFormat pgFmt, int pageIndex) {
        try {
            Graphics2D g2 = (Graphics2D) g;
            // Moves the origin to the printable area's corner so all drawing below uses
            // page-relative coordinates.
            g2.translate(pgFmt.getImageableX(), pgFmt.getImageableY());

            g2.setFont(font);
            FontMetrics fm = g2.getFontMetrics(font);
            // Layout width is the printable width less four line heights; titles are centred in it
            // and rules span it.
            double pageWidth = pgFmt.getImageableWidth()
                    - (4 * fm.getHeight());
            // Twelve lines per page are reserved for the titles, the rules and the footer. For
            // example, 720 points of height at a 12-point line height gives 60 - 12 = 48 rows per
            // page.
            int linesPerPage = (int) pgFmt.getImageableHeight()
                    / fm.getHeight() - 12;
            // Index of this page's first row; e.g. with 48 rows per page, page index 2 starts at
            // row 96.
            int top = (pageIndex * linesPerPage);

            if (top >= table.getRowCount())
                return Printable.NO_SUCH_PAGE;

            int x = 0;
            int y = 0;

            String title = title1 + "                " + (pageIndex + 1);

            y += fm.getHeight();
            g2.drawString(title, (int) ((pageWidth / 2) - (fm.stringWidth(title) / 2)), y
                    - fm.getDescent());

            y += fm.getHeight();
            g2.drawString(title2, (int) ((pageWidth / 2) - (fm.stringWidth(title2) / 2)), y
                    - fm.getDescent());
            y += fm.getHeight() + fm.getHeight();
            g2.drawLine(0, y, (int) pageWidth, y);

            y += fm.getHeight();

            int x1 = 0;
            int width = 0;
            int sz = table.getColumnCount();

            // Three-column tables get wider columns, 22 character widths instead of 10.
            if (sz == 3)
                width = fm.stringWidth("XXXXXXXXXXXXXXXXXXXXXX");
            else
                width = fm.stringWidth("XXXXXXXXXX");
            // Pads row numbers to the digit count of the row total so they line up; e.g. 250 rows
            // gives three digits and row 7 prints as 007. For ten million rows or more no branch
            // runs and the shared formatter keeps the digit count from an earlier call.
            if (table.getRowCount() < 10)
                nf.setMinimumIntegerDigits(1);
            else if (table.getRowCount() < 100)
                nf.setMinimumIntegerDigits(2);
            else if (table.getRowCount() < 1000)
                nf.setMinimumIntegerDigits(3);
            else if (table.getRowCount() < 10000)
                nf.setMinimumIntegerDigits(4);
            else if (table.getRowCount() < 100000)
                nf.setMinimumIntegerDigits(5);
            else if (table.getRowCount() < 1000000)
                nf.setMinimumIntegerDigits(6);
            else if (table.getRowCount() < 10000000)
                nf.setMinimumIntegerDigits(7);

            // Column text starts after the widest row number plus its dot and space.
            x1 = fm.stringWidth(nf.format(table.getRowCount()) + ". ");

            for (int i = 0; i < sz; i++) {
                // Every column after the first is shifted 20 points, matching the row cells below.
                int padding = i > 0 ? 20 : 0;
                g2.drawString(table.getColumnName(i), (x
                        + (width * i) + x1 + padding), y
                        - fm.getDescent());
            }
            y += fm.getHeight();
            g2.drawLine(0, y, (int) pageWidth, y);

            y += fm.getHeight();
            // Stops at the page's row limit or at the table's last row, whichever comes first.
            for (int i = 0; i < linesPerPage
                    && ((i + top) < table.getRowCount()); i++) {
                y += fm.getHeight();
                g2.drawString(nf.format((i + top) + 1) + ". ", x, y
                        - fm.getDescent());

                for (int col = 0; col < sz; col++) {
                    String str = "";
                    // The WHOIS and DNS tables have no domainModel; their own model gives the values.
                    Object value = table.domainModel != null ? table.domainModel.getRawValueAt(i + top, col)
                            : table.getModel().getValueAt(i + top, col);
                    // Dates print in DateUtil.shortDate form, other objects by toString, and a
                    // null cell as empty text.
                    if (value instanceof java.util.Date) {
                        Date date = (Date) value;
                        str = DateUtil.shortDate.format(date);
                    } else if (value instanceof String) {
                        str = (String) value;
                    } else if (value != null) {
                        str = value.toString();
                    }
                    g2.drawString(str, (x + (width * col) + x1 + (col > 0 ? 20
                            : 0)), y - fm.getDescent());
                }
            }

            y += fm.getHeight();
            g2.drawLine(0, y, (int) pageWidth, y);

            // Four line heights separate the bottom rule from the footer text.
            y += fm.getHeight() + fm.getHeight() + fm.getHeight()
                    + fm.getHeight();
            String url = "Copyright (c) Example Software, Inc. 1998-2003.                   URL: http://www.software.example/software/domaintool";
            g2.drawString(url, 0, y - fm.getDescent());

            y += fm.getHeight();

            return Printable.PAGE_EXISTS;
        } finally {
            // The Graphics passed in is disposed on every return, NO_SUCH_PAGE included.
            g.dispose();
        }
    }

    /**
     * One formatter shared by all printers; each print call resets its minimum digit count for its
     * table.
     */
    protected static NumberFormat nf = NumberFormat.getInstance();
}
