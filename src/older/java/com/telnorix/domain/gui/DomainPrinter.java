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

/**
 * Prints a DomainTable as numbered rows under two centred title lines, paged by how many lines
 * fit.
 */
public class DomainPrinter implements Printable {
    protected Font font;
    protected String title1;
    protected String title2;
    protected DomainTable table;

    public DomainPrinter(String t1, String t2, DomainTable table) {
        title1 = t1;
        title2 = t2;
        this.table = table;
        font = new Font("SanSerif", Font.PLAIN, 9);

    }

    public int print(Graphics g, PageFormat format, int pageIndex) {
        try {
            Graphics2D g2 = (Graphics2D) g;
            g2.translate(format.getImageableX(), format.getImageableY());
            g2.setFont(font);
            FontMetrics metrics = g2.getFontMetrics(font);

            // Four line heights are taken off the printable width, which narrows the centring and
            // separator lines.
            double pageWidth = format.getImageableWidth() - metrics.getHeight()
                    * 4; // shrink horizontal

            // Twelve line heights are reserved for titles, separators and the footer. For example,
            // 720 points of height at 12 points per line gives 60 - 12 = 48 table rows per page.
            int maxLinesPerPage = (int) format.getImageableHeight()
                    / metrics.getHeight() - 12;

            int start = maxLinesPerPage * pageIndex; // first element on page
            int finish = table.getRowCount();
            // Java's print system keeps asking for pages until NO_SUCH_PAGE comes back; an empty
            // table yields no page at all.
            if (start >= finish) {
                return Printable.NO_SUCH_PAGE;
            }

            int y = 0;
            String pageNumber = title1 + "                " + (pageIndex + 1);

            y += metrics.getHeight();
            int x = (int) (pageWidth / 2.0 - metrics.stringWidth(pageNumber) / 2);

            g2.drawString(pageNumber, x, y - metrics.getDescent());
            y += metrics.getHeight();
            x = (int) (pageWidth / 2.0 - metrics.stringWidth(title2) / 2);

            g2.drawString(title2, x, y - metrics.getDescent());
            y += metrics.getHeight();
            y += metrics.getHeight();

            // draw separator line
            g2.drawLine(0, y, (int) pageWidth, y);
            y += metrics.getHeight();

            int columns = table.getColumnCount();

            // 1. add Column Headers
            int dx = 0; // This value depends on which colum is a text or value
            // draw the results
            int longestHeader = 0;
            // Fixed column pitch measured in X widths, 22 when there are three columns and 10
            // otherwise; text longer than that runs into the next column.
            int s = 0; // spacer between Headers to expand for each column its
                        // header
            if (columns == 3) {
                // character for header space is x
                // add the flag column
                s = metrics.stringWidth("XXXXXXXXXXXXXXXXXXXXXX");

            } else {
                //character for header space is X
                s = metrics.stringWidth("X" + "X" + "X" + "X" + "X" + "X"
                        + "X" + "X" + "X" + "X"); // 10x X are shown = default width
                                            // for columns
            }

            // Row numbers are zero-padded to the width of the total count, so 250 rows print as
            // 001 to 250 and the columns line up. At ten million rows or more the previous padding
            // stays in place.
            int maxRows = finish;
            // define maximum number of decimals for rows
            if (maxRows < 10) {
                nf.setMinimumIntegerDigits(1);
            } else if (maxRows < 100) {
                nf.setMinimumIntegerDigits(2);
            } else if (maxRows < 1000) {
                nf.setMinimumIntegerDigits(3);
            } else if (maxRows < 10000) {
                nf.setMinimumIntegerDigits(4);
            } else if (maxRows < 100000) {
                nf.setMinimumIntegerDigits(5);

            } else if (maxRows < 1000000) {
                nf.setMinimumIntegerDigits(6);
            } else if (maxRows < 10000000) {
                nf.setMinimumIntegerDigits(7);
            }

            // The width of the largest row number plus ". " gives the left margin where the first
            // column starts.
            int hex = metrics.stringWidth(nf.format(maxRows) + ". ");

            for (int k = 0; k < columns; k++) {
                if (k > 0) {
                    longestHeader = 20; // spacer between each entry
                }
                g2.drawString(table.getColumnName(k), k * s + hex
                        + longestHeader, y - metrics.getDescent());
            }

            y += metrics.getHeight();
            // draw separator line
            g2.drawLine(0, y, (int) pageWidth, y);
            y += metrics.getHeight();

            // print lines for this page
            String printValue = null;
            for (int i = 0; i < maxLinesPerPage && (i + start) < finish; i++) {
                y += metrics.getHeight();
                g2.drawString(nf.format((i + start + 1)) + ". ", 0, y
                        - metrics.getDescent());

                for (int j = 0; j < columns; j++) {
                    Object obj = null;
                    // Cast to reach the model's raw values, so dates are printed in short form
                    // rather than as table display text. A null cell prints as empty text.
                    Object value = ((DomainTable) table).model
                            .getRawValueAt(i + start, j);
                    if (value instanceof Date) {
                        Date date = (Date) value;
                        obj = DateUtil.shortDate.format(date);
                    } else if (value instanceof String) {
                        obj = (String) value;
                    } else {
                        obj = value == null ? "" : value.toString();
                    }
                    printValue = obj.toString();
                    dx = 0;
                    if (j > 0) {
                        dx = 20; // take into account the space to the next
                                    // element

                    }
                    g2.drawString(printValue, j * s + hex + dx, y
                            - metrics.getDescent());
                    obj = null;
                    printValue = null;
                }
            }
            y += metrics.getHeight();
            // draw separator line
            g2.drawLine(0, y, (int) pageWidth, y);

            // Copyright for company
            y += metrics.getHeight() + metrics.getHeight()
                    + metrics.getHeight() + metrics.getHeight();
            g2
                    .drawString(
                            "Copyright (c) Sample Software Ltd. 1998-2003. "
                                    + "                  URL: http://www.vendor.example/software/app",
                            0, y - metrics.getDescent());
            y += metrics.getHeight();

            return Printable.PAGE_EXISTS;
        } finally {
            // The graphics context is disposed even when painting throws, so none leaks across
            // pages.
            g.dispose();
        }
    }

    /**
     * Static and changed on each print call by the padding code above, so two printers running at
     * once would share the setting.
     */
    protected static NumberFormat nf = NumberFormat.getInstance();
}
