/*
 * Each test wraps a target in TimedExec with a limit in milliseconds, gets a proxy for one
 * interface from newInstance and calls through it. One target sleeps far past its limit and the
 * other throws at once.
 */
package com.telnorix.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * A call through the proxy that outlives its limit ends in TimeoutException; a failure within
 * the limit reaches the caller unchanged (WhoisHelper passes IOException on as is).
 */
public class TimedExecTest {
    @Test
    public void slowCallTimesOut() {
        Runnable slow = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
            }
        };
        // A 200 ms limit against a 5000 ms sleep leaves no doubt about the outcome. The cast holds
        // because newInstance was asked for Runnable.
        Runnable proxy = (Runnable) new TimedExec(slow, 200L)
                .newInstance(new Class[] { Runnable.class });
        long start = System.currentTimeMillis();
        try {
            proxy.run();
            fail("no timeout");
        } catch (TimeoutException e) {
            long took = System.currentTimeMillis() - start;
            // At least 200 ms shows the limit was waited out; under 2000 ms shows the caller was
            // freed long before the sleep would end.
            assertTrue("took " + took, took >= 200 && took < 2000);
        }
    }

    @Test
    public void failureWithinLimitIsPassedOn() throws Exception {
        final IOException thrown = new IOException("whois server down");
        Callable failing = new Callable() {
            public Object call() throws Exception {
                throw thrown;
            }
        };
        Callable proxy = (Callable) new TimedExec(failing, 2000L)
                .newInstance(new Class[] { Callable.class });
        try {
            proxy.call();
            fail("no exception");
        } catch (IOException e) {
            // assertSame passes only for the very instance thrown, not a wrapper or a copy.
            assertSame(thrown, e);
        }
    }
}
