package com.telnorix.tools.net;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CommandLineToolsTest {
    /** `WhoisClient server name` and `RwhoisClient server name`, as the README runs them. */
    @Test
    public void whoisAndRwhoisClientsPrintTheServersAnswer() throws Exception {
        assertTrue(run(() -> WhoisClient.main(new String[] { "whois.internic.net", "bluefrog.net" }))
                .contains("   Whois Server: whois.networksolutions.com"));
        assertTrue(run(() -> RwhoisClient.main(new String[] { "rwhois.verio.net", "BLUEFROG-NET" }))
                .contains("network:IP-Network:192.0.2.11/32"));
    }

    private static String run(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
