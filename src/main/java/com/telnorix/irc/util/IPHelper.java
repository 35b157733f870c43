package com.telnorix.irc.util;

/**
 * Conversion between dotted IPv4 addresses and their number: "1.2.3.4" is
 * 1*2^24 + 2*2^16 + 3*2^8 + 4 = 16909060.
 */
public class IPHelper {
    private IPHelper() {
    }

    /**
     * The number of a dotted address.
     *
     * @throws NumberFormatException
     *             if a part is not a number
     */
    public static long ip2num(String ip) {
        String[] parts = ip.split("\\.");
        long num = 0;
        for (int i = 0; i < parts.length; i++) {
            num = num * 256 + Long.parseLong(parts[i]);
        }
        return num;
    }

    /**
     * The dotted address of a number given as text.
     *
     * @throws NumberFormatException
     *             if the text is not a number
     */
    public static String num2ip(String num) {
        long n = Long.parseLong(num);
        return ((n >> 24) & 0xff) + "." + ((n >> 16) & 0xff) + "." + ((n >> 8) & 0xff)
                + "." + (n & 0xff);
    }
}
