package com.telnorix.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The name of the machine the program runs on.
 */
public class LocalHost {
    private LocalHost() {
    }

    /**
     * The local host name, or "localhost" if the system cannot resolve it.
     */
    public static String getHostName() {
        try {
            // Only a failed lookup of the local address falls back; a found address may still give
            // its numeric text as the name.
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
