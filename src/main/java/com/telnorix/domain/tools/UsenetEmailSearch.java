/*
 * Queries a web directory of Usenet posters by first name, surname, title and order, and turns its
 * HTML result page into name, email and link triples. search builds the query string, reads the
 * page line by line through ApplicationModel.urlInput, parses each list item, and collects the
 * triples in a TreeSet ordered by NameEmailComparator. Results therefore come back sorted and
 * de-duplicated by email. main is a command-line driver that runs one search and prints each
 * result's name and email.
 */
package com.telnorix.domain.tools;

import com.telnorix.domain.ApplicationModel;
import com.telnorix.domain.DomainMain;
import com.telnorix.util.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class UsenetEmailSearch {
    public static final String BASE_URL = "http://usenet-addresses.mit.edu";
    public static final String SEARCH_URL = BASE_URL + "/cgi-bin/udb";

    /**
     * Orders the String[] triples by their email element (index 1), ignoring case, and sorts null
     * after any triple. Two triples whose emails differ only in case compare equal, so the TreeSet
     * in search keeps only the first one added.
     */
    public static class NameEmailComparator implements Comparator {
        public int compare(Object or1, Object or2) throws ClassCastException {
            if (or1 == null && or2 == null) {
                return 0;
            }
            if (or1 == null && or2 != null) {
                return 1;
            }
            if (or1 != null && or2 == null) {
                return -1;
            }
            String[] r1 = (String[]) or1;
            String[] r2 = (String[]) or2;
            return r1[1].toLowerCase().compareTo(r2[1].toLowerCase());
        }
    }

    public static Collection search(String firstName, String lastName,
            String title, String order) throws IOException {
        // Ordered by email through NameEmailComparator, not by name.
        SortedSet sortedByFirstName = new TreeSet(new NameEmailComparator());

        try {
            StringBuffer query = new StringBuffer();
            // Every parameter is always sent, URL-encoded as UTF-8 and left empty when its
            // argument is null or empty; e.g. search("Jane", null, "", null) gives
            // N=&G=Jane&S=&T=&O=&M=200.
            query.append("N=");

            if (firstName != null && firstName.length() > 0) {
                query.append("&G="
                        + URLEncoder.encode(firstName, "UTF-8"));
            } else {
                query.append("&G=");
            }

            if (lastName != null && lastName.length() > 0) {
                query.append("&S="
                        + URLEncoder.encode(lastName, "UTF-8"));
            } else {
                query.append("&S=");
            }
            if (title != null && title.length() > 0) {
                query.append("&T="
                        + URLEncoder.encode(title, "UTF-8"));
            } else {
                query.append("&T=");
            }
            if (order != null && order.length() > 0) {
                query.append("&O=" + URLEncoder.encode(order, "UTF-8"));
            } else {
                query.append("&O=");
            }
            query.append("&M=200");
            // An IOException from opening the URL lies outside the inner catch, so it reaches the
            // caller. One raised while reading lines is printed instead, and the triples gathered
            // so far are returned.
            InputStream in = ApplicationModel.urlInput(SEARCH_URL + "?"
                    + query.toString());
            try {
                BufferedReader fin = new BufferedReader(
                        new InputStreamReader(in));
                String line;
                while ((line = fin.readLine()) != null) {
                    // Only lines opening with <LI> are parsed; every other line of the page is
                    // skipped.
                    if (!line.startsWith("<LI>")) {
                        continue;
                    }
                    StringBuffer name = new StringBuffer();
                    String href = null;
                    String emailAddr = null;
                    // The link is whatever lies between the first and last double quote, prefixed
                    // with BASE_URL. With no quote, href stays null and the line is rejected
                    // below.
                    int firstQuote = line.indexOf("\"");
                    int lastQuote = line.lastIndexOf("\"");
                    if (firstQuote != -1 && lastQuote != -1) {
                        href = BASE_URL
                                + line.substring(firstQuote + 1, lastQuote);
                    }
                    int start = lastQuote + 2;
                    int end = line.lastIndexOf("</A>");
                    try {
                        line = StringHelper
                                .unfilterHtmlTags(line.substring(start, end));
                    } catch (RuntimeException runex) {
                        DomainMain.getInstance().debug(
                                "UsenetSearchDialgo failed to parse line "
                                        + line + ", start " + start + ", end "
                                        + end + ": " + runex);
                        continue;
                    }
                    String fields[] = StringHelper.split(line,
                            " \t\r\n;()<>\"");
                    for (int i = 0; i < fields.length; i++) {
                        if (fields[i].indexOf('@') != -1) {
                            emailAddr = fields[i];
                        } else {
                            name.append(fields[i] + " ");
                        }
                    }
                    // A line is kept only if it yields a name, an email and a link.
                    if (name.length() <= 0 || emailAddr == null || href == null) {
                        DomainMain.getInstance().debug(
                                "Unable to parse line " + line + ", name "
                                        + name + ", email " + emailAddr
                                        + ", link " + href);
                        continue;
                    }
                    // Triple layout relied on by the comparator and by main: 0 name, 1 email, 2
                    // link.
                    String[] tuple = new String[3];
                    tuple[0] = name.toString().trim();
                    tuple[1] = emailAddr;
                    tuple[2] = href;
                    sortedByFirstName.add(tuple);
                }
                fin.close();
            } catch (IOException ex) {
                ex.printStackTrace(System.out);
            }
        } catch (RuntimeException ex) {
            // Unchecked exceptions and IOExceptions pass through unchanged; any other exception is
            // wrapped in an IOException carrying its text.
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex.toString());
        }
        return sortedByFirstName;
    }

    public static void main(String[] args) {
        try {
            String first = null;
            String last = null;
            String type = null;
            // -f, -l and -o each take the next argument as first name, last name and order, and
            // other arguments are ignored. A flag given last with no value throws
            // ArrayIndexOutOfBoundsException, which the catch prints. The title is always empty.
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-f")) {
                    first = args[++i];
                } else if (args[i].equals("-o")) {
                    type = args[++i];
                } else if (args[i].equals("-l")) {
                    last = args[++i];
                }
            }
            UsenetEmailSearch usearch = new UsenetEmailSearch();
            Collection c = UsenetEmailSearch.search(first, last, "", type);
            for (Iterator it = c.iterator(); it.hasNext();) {
                String[] tuple = (String[]) it.next();
                System.out.println("name " + tuple[0] + ", email " + tuple[1]);
            }
            // Reached only after a successful search; on failure the stack trace is printed and
            // main returns normally.
            System.exit(0);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }
}
