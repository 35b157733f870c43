package com.telnorix.tools.net;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

/**
 * The WhoisClient class is a simple client for the Whois service. It can be used with the query alone to consult the built-in whois server
 * (rs.internic.net) or with the remote server and the query as arguments.
 * 
 */
public class WhoisClient {
    public static final int DEFAULT_PORT = 43;
    public static final String DEFAULT_HOST = "rs.internic.net";

    /**
     * Looks up the query on the given server, or on the default server if only the query is given.
     * <p>
     * 
     */
    public static void main(final String args[]) {

        try {
            String[] output = null;
            switch (args.length) {
            case 2:
                output = whois(args[0], args[1]);
                break;
            case 1:
                output = whois(args[0]);
                break;
            default:
                System.err.println("Usage: WhoisClient server argument");
                return;
            }
            for (int i = 0; i < output.length; i++) {
                System.out.println(output[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consults the default whois server.
     * 
     * @param query
     *            the query to be sent to the server
     */
    public static String[] whois(final String query) throws IOException {
        return whois(DEFAULT_HOST, query);
    }

    /**
     * Consults a whois server.
     * 
     * @param hostname
     *            the remote server to be consulted
     * @param query
     *            the query to be sent to the server
     */
    public static String[] whois(final String hostname, final String query) throws IOException {

        String line;
        // Whois on port 43: send one query line ended by CRLF, then read until the server closes.
        Socket soc = new Socket(hostname, DEFAULT_PORT);

        // Each read may block for up to 30 seconds.
        soc.setSoTimeout(30 * 1000);
        BufferedReader in = new BufferedReader(new InputStreamReader(soc.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(soc.getOutputStream()));
        out.writeBytes(query + "\r\n");
        out.flush();
        Vector v = new Vector();
        // A connection reset mid-reply fails the whole lookup even when some lines were already
        // read; the count read is put in the message. The socket isn't closed on this path.
        try {
            while ((line = in.readLine()) != null) {
                v.addElement(line);
            }
        } catch (SocketException connEx) {
            // The extra console line appears only when more than five lines had arrived before the
            // failure.
            if (v.size() > 5) {
                System.out.println("Failed to read from " + hostname + " [" + v.size() + "] " + connEx);
            }
            throw new IOException("Failed to read from " + hostname + " [" + v.size() + "] " + connEx);
        }
        in.close();
        out.close();
        soc.close();
        String[] output = new String[v.size()];
        v.copyInto(output);
        return (output);
    }

}
