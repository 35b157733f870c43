package com.telnorix.domain.tools;

import com.telnorix.domain.ApplicationModel;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.util.AbortException;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.util.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * People search for e-mail addresses by name and place, through the Yahoo people search web
 * form. Its address is SEARCH_URL, which the system property plexdomain.yahoo.url can change.
 * Each row of the result page that holds a mailto link is one person: the link gives the e-mail
 * address, the row's first cell without the link the name, and its other cells without the link
 * the city and state.
 */
public class YahooEmailSearch {
    /**
     * Read once when the class loads, so setting the property later has no effect.
     */
    public static final String SEARCH_URL = System.getProperty(
            "plexdomain.yahoo.url", "http://people.yahoo.com/py/psEmailSearch.py");

    /**
     * Lazy and DOTALL: a row may span lines and ends at the first </tr> after its start.
     */
    private static final Pattern ROW = Pattern.compile("<tr[^>]*>(.*?)</tr>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern CELL = Pattern.compile("<td[^>]*>(.*?)</td>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern MAILTO = Pattern.compile("mailto:([^\"'?>\\s]+)",
            Pattern.CASE_INSENSITIVE);

    /**
     * @return the people found, each a String[] of name, city and state, e-mail address
     */
    public static Collection search(String firstName, String lastName,
            String city, String state, String country, TaskAborter aborter)
            throws IOException {
        // No argument may be null, since URLEncoder.encode throws NullPointerException on null; an
        // empty string sends an empty parameter.
        String query = "FirstName=" + URLEncoder.encode(firstName, "UTF-8")
                + "&LastName=" + URLEncoder.encode(lastName, "UTF-8")
                + "&City=" + URLEncoder.encode(city, "UTF-8")
                + "&State=" + URLEncoder.encode(state, "UTF-8")
                + "&Country=" + URLEncoder.encode(country, "UTF-8");
        StringBuffer page = new StringBuffer();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                ApplicationModel.urlInput(SEARCH_URL + "?" + query)));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                // The finally block still closes the reader when this abort fires. A null aborter
                // means the search cannot be stopped.
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Yahoo search aborted");
                }
                page.append(line).append('\n');
            }
        } finally {
            in.close();
        }

        ArrayList people = new ArrayList();
        Matcher row = ROW.matcher(page);
        while (row.find()) {
            // Only the first mailto link in a row gives the address.
            Matcher mailto = MAILTO.matcher(row.group(1));
            if (!mailto.find()) {
                continue;
            }
            String email = mailto.group(1);
            ArrayList texts = new ArrayList();
            Matcher cell = CELL.matcher(row.group(1));
            while (cell.find()) {
                // The cell holding the link is dropped, so the address never shows up as a name or
                // a place.
                if (MAILTO.matcher(cell.group(1)).find()) {
                    continue;
                }
                String text = StringHelper.unfilterHtmlTags(
                        StringHelper.html2text(cell.group(1))).trim();
                if (text.length() > 0) {
                    texts.add(text);
                }
            }
            if (texts.size() == 0) {
                DomainMain.getInstance().debug("Yahoo search found no name for " + email);
                continue;
            }
            String name = (String) texts.remove(0);
            // For example, cells "N", "Springfield", "IL" give { "N", "Springfield, IL", email }.
            // With only a name cell, the place is an empty join.
            people.add(new String[] { name,
                    StringHelper.join((String[]) texts.toArray(new String[texts.size()]), ", "),
                    email });
        }
        // Empty when no row holds a mailto link with text beside it.
        return people;
    }
}
