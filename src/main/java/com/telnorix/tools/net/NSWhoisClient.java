package com.telnorix.tools.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * NetSol whois client application for retrieving information about looked up domain name.
 * 
 */
public class NSWhoisClient {
    /**
     * Query URL prefix; the encoded query is appended as the STRING parameter.
     */
    public static final String WHOIS_URL = "http://www.netsol.com/cgi-bin/whois/whois?SearchType=do&";

    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("Usage: java " + NSWhoisClient.class.getName()
                    + " IP-Address");
            System.exit(0);
        }

        String[] output;
        try {
            output = whois(args[0]);
            for (int i = 0; i < output.length; i++) {
                System.out.println(output[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consults the default whois server, by connecting to NetSol whois directory http://www.netsol.com/cgi-bin/whois/whois?SearchType=do&STRING=
     * 
     * @param query
     *            the query to be looked up
     */
    public static String[] whois(final String query) throws IOException {
        return whois(query, false);
    }

    /**
     * Consults the default whois server, by connecting to NetSol whois directory http://www.netsol.com/cgi-bin/whois/whois?SearchType=do&STRING=
     * 
     * @param query
     *            the query to be looked up
     */
    private static String[] whois(final String query, final boolean raw) throws IOException {
        // The query is URL-encoded as UTF-8, so spaces and '&' can't break the query string.
        URL whois = new URL(WHOIS_URL + "STRING=" + URLEncoder.encode(query, "UTF-8"));
        String line;
        BufferedReader in = new BufferedReader(new InputStreamReader(whois.openStream()));

        boolean started = false;
        Vector v = new Vector();
        while ((line = in.readLine()) != null) {
            if (!raw && started == false) {
                if (line.indexOf("<!--ingoes pre-->") != -1) {
                    // output starts after this marker
                    started = true;
                }
                continue;
            }
            if (started == false)
                continue;
            if (!raw && line.indexOf("pre>") != -1) {
                // end of the output block
                break;
            }

            if (raw == false) {
                // Removes each "<...>" pair, keeping the text on either side; "a<b>c" becomes
                // "ac". An unclosed '<' stops filtering and the rest of the line is kept as it is.
                int idx = line.indexOf('<');
                // Simple HTML Filter
                while (idx != -1) {
                    int endIdx = line.indexOf('>', idx);
                    String tmp = null;
                    if (endIdx == -1)
                        break;
                    if (idx == 0) {
                        tmp = "";
                    } else {
                        tmp = line.substring(0, idx);
                    }
                    if (endIdx < line.length() - 1) {
                        tmp += line.substring(endIdx + 1);
                    }
                    line = tmp;
                    idx = line.indexOf('<');
                }
            }
            v.addElement(line);

        }
        in.close();
        String[] output = new String[v.size()];
        v.copyInto(output);
        return (output);
    }
}
