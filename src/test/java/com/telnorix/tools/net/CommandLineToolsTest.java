/*
 * Runs the whois, rwhois and NetSol whois command-line clients through their main methods with the
 * arguments a user would type. Each test checks that what the client printed contains given lines
 * of the server's answer. run captures the printed output by swapping standard output for a
 * buffer.
 */
package com.telnorix.tools.net;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CommandLineToolsTest {
    /** `WhoisClient server name` and `RwhoisClient server name`, as the README runs them. */
    @Test
    public void whoisAndRwhoisClientsPrintTheServersAnswer() throws Exception {
        // Each check looks for one exact line, leading spaces included, anywhere in the printed
        // text.
        assertTrue(run(() -> WhoisClient.main(new String[] { "whois.internic.net", "bluefrog.net" }))
                .contains("   Whois Server: whois.networksolutions.com"));
        assertTrue(run(() -> RwhoisClient.main(new String[] { "rwhois.verio.net", "BLUEFROG-NET" }))
                .contains("network:IP-Network:192.0.2.11/32"));
    }

    /** `NSWhoisClient address`, as the README runs it: NetSol's page of the address's network. */
    @Test
    public void netsolWhoisClientPrintsTheNetworkOfTheAddress() throws Exception {
        String printed = run(() -> NSWhoisClient.main(new String[] { "192.0.2.10" }));
        assertTrue(printed.contains("NetName:    VRIO-192-000-002"));
        assertTrue(printed.contains("ReferralServer: rwhois://rwhois.verio.net:4321/"));
    }

    private static String run(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // With autoflush on, each println goes straight into the buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            main.run();
        } finally {
            // Standard output is restored even when main throws, so later output still reaches the
            // console.
            System.setOut(out);
        }
        // The bytes are decoded with the platform's default charset.
        return printed.toString();
    }
}
