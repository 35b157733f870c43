package com.telnorix.tools.net;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Vector;

/**
 * The RwhoisClient class is a simple client for the Rwhois service. It is used with the remote server and the query as arguments.
 * 
 */
public class RwhoisClient {
    public static final int PORT = 4321;

    /**
     * Consults a whois server.
     * 
     * @param hostname
     *            the remote server to be consulted
     * @param query
     *            the query to be sent to the server
     */
    public static String[] rwhois(final String hostname, final String query) throws IOException {

        String line;
        // The protocol is one CRLF-terminated query, after which the server sends the answer and
        // closes the connection; reading runs until end of stream.
        Socket soc = new Socket(hostname, PORT);

        // client request
        soc.setSoTimeout(30 * 1000);
        BufferedReader in = new BufferedReader(new InputStreamReader(soc.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(soc.getOutputStream()));
        // writeBytes keeps only the low byte of each char, so only ASCII queries pass through
        // unchanged.
        out.writeBytes(query + "\r\n");
        out.flush();
        Vector v = new Vector();
        while ((line = in.readLine()) != null) {
            v.addElement(line);
        }
        in.close();
        out.close();
        soc.close();
        String[] output = new String[v.size()];
        v.copyInto(output);
        return (output);
    }

    public static void main(final String args[]) {
        try {
            String[] output = null;
            switch (args.length) {
            case 2:
                output = rwhois(args[0], args[1]);
                for (int i = 0; i < output.length; i++) {
                    System.out.println(output[i]);
                }
                break;
            default:
                System.err.println("Usage: RwhoisClient server argument");
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
