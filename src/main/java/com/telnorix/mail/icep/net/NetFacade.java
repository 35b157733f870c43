/*
 * Static helpers run network lookups (whois, rwhois, nswhois, radb, arin, SOA, mail exchangers,
 * address resolution, whois-derived domains, DNS and emails, and the abuse.net admin address) by
 * passing a command class name and an argument array to the NetCommandBroker singleton, then
 * casting the object it returns. Most methods first reject a null host or one starting with "0.".
 * A TimeoutException is logged as one message with the exception text appended, while any other
 * Throwable is passed to the log call separately; the method then returns null, 0 or false.
 * getByName instead ends every failure with UnknownHostException. isHostOwnedBy trims the route
 * list and, depending on configuration, goes through the broker or calls LongNetOperationsImpl
 * directly.
 */
package com.telnorix.mail.icep.net;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.util.DnsUtil;
import com.telnorix.util.TimeoutException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * This class provides a facade to various network operations such as Whois,
 * Rwhois, NsWhois etc. Each operation is dispatched as a command through the
 * NetCommandBroker; time outs are logged and turned into empty results.
 *
 */

public class NetFacade {
    /**
     * method to sleep current thread for the interval
     *
     * @param interval interval in milli seconds
     * @return value returned by the sleep command, or 0 if none
     */
    static public long sleep(long interval) {
        // The pause is dispatched through the broker like the lookups, so its length depends on
        // SleepCommand. A null broker result and any Throwable both yield 0, so the return value
        // alone does not separate a failure from a result of zero.
        try {
            // The interval is boxed into a Long for the argument array, and the broker's result is
            // cast back to Long; a result of another type throws ClassCastException, which the
            // Throwable catch turns into a logged failure.
            Long timeout = (Long) NetCommandBroker.getInstance().invoke(
                    SleepCommand.class.getName(), new Object[]{new Long(interval)});
            if (timeout == null) {
                return 0;
            }
            return timeout.longValue();
        } catch (Throwable ex) {
            String err_str = "NetFacade.sleep(" + interval + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
            return 0;
        }
    }

    /**
     * method to get rwhois information
     *
     * @param ipAddr IP Address string
     * @param server server's address
     * @return rwhois information
     */
    static public String[] rwhois(String ipAddr, String server) {
        // Unlike the single-host lookups there is no null or "0." guard here, so both arguments go
        // to RwhoisCommand unchecked, in the order ipAddr then server.
        try {
            String[] rwhois = (String[]) NetCommandBroker.getInstance()
                    .invoke(
                            RwhoisCommand.class.getName(), new Object[]{ipAddr, server});
            return rwhois;
        } catch (com.telnorix.util.TimeoutException tx) {
            // A timeout is logged as one string with the exception's toString appended, without
            // passing the exception itself, whereas the Throwable branch below hands the exception
            // to log separately.
            String err_str = "NetFacade.rwhois(" + ipAddr + "," + server + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.rwhois(" + ipAddr + "," + server + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        // Reached only after one of the catches has logged a failure; a successful call returns
        // inside the try, even when the broker's result is null.
        return null;
    }

    /**
     * method to get whois information
     *
     * @param domain domain address string
     * @param server server's address
     * @return whois information
     */
    static public String[] whois(String domain, String server) {
        // Same pattern as rwhois, with no input guard: domain and server go to WhoisCommand in
        // that order, and the cast String[] is returned as is.
        try {
            String[] whois = (String[]) NetCommandBroker.getInstance().invoke(
                    WhoisCommand.class.getName(), new Object[]{domain, server});
            return whois;
        } catch (com.telnorix.util.TimeoutException tx) {
            String err_str = "NetFacade.whois(" + domain + "," + server + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.whois(" + domain + "," + server + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        return null;
    }

    /**
     * Returns the nswhois lines for a host, or null when the host is null, starts with "0.", the
     * broker returns null, or the call times out or fails.
     */
    static public String[] nswhois(String host) {
        if (host == null || host.startsWith("0.")) {
            return null;
        }
        try {
            String[] nswhois = (String[]) NetCommandBroker.getInstance()
                    .invoke(
                            NsWhoisCommand.class.getName(), new Object[]{host});
            return nswhois;
        } catch (com.telnorix.util.TimeoutException tx) {
            String err_str = "NetFacade.nswhois(" + host + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.nswhois(" + host + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        return null;
    }

    /**
     * Runs the 'radb' command for the given host.
     *
     * @param host domain name string
     * @return result lines of the command, or null if not found
     */
    static public String[] ans(String host) {
        // Dispatches RadbCommand with the same guard and argument array as radb below, so both
        // give the same result for the same host; only the method name in the log messages
        // differs.
        if (host == null || host.startsWith("0.")) {
            return null;
        }
        try {
            String[] radb = (String[]) NetCommandBroker.getInstance().invoke(
                    RadbCommand.class.getName(), new Object[]{host});
            return radb;
        } catch (com.telnorix.util.TimeoutException tx) {
            String err_str = "NetFacade.ans(" + host + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.ans(" + host + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        return null;
    }

    /**
     * Runs the 'radb' command for the given host.
     *
     * @param host domain name string
     * @return result lines of the command, or null if not found
     */
    static public String[] radb(String host) {
        // Runs RadbCommand for a single host, applying the same null and "0." guard as the other
        // single-host lookups.
        if (host == null || host.startsWith("0.")) {
            return null;
        }
        try {
            String[] radb = (String[]) NetCommandBroker.getInstance().invoke(
                    RadbCommand.class.getName(), new Object[]{host});
            return radb;
        } catch (com.telnorix.util.TimeoutException tx) {
            String err_str = "NetFacade.radb(" + host + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.radb(" + host + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        return null;
    }

    /**
     * Runs the 'arin' command for the given search key.
     *
     * @param searchKey domain name string
     * @return result lines of the command, or null if not found
     */
    static public String[] arin(String searchKey) {
        if (searchKey == null || searchKey.startsWith("0.")) {
            return null;
        }
        try {
            String[] arin = (String[]) NetCommandBroker.getInstance().invoke(
                    ArinCommand.class.getName(), new Object[]{searchKey});
            return arin;
        } catch (com.telnorix.util.TimeoutException tx) {
            String err_str = "NetFacade.arin(" + searchKey + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.arin(" + searchKey + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        return null;
    }

    /**
     * Returns the SOA record produced by SoaCommand, cast to DnsUtil.SOA, or null for a rejected
     * host, a null broker result, a timeout or any other failure.
     */
    static public DnsUtil.SOA getSoa(String host) {
        if (host == null || host.startsWith("0.")) {
            return null;
        }
        try {
            DnsUtil.SOA soa = (DnsUtil.SOA) NetCommandBroker.getInstance()
                    .invoke(
                            SoaCommand.class.getName(), new Object[]{host});
            return soa;
        } catch (com.telnorix.util.TimeoutException tx) {
            String err_str = "NetFacade.getSoa(" + host + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.getSoa(" + host + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        return null;
    }

    /**
     * Finds mail exchangers for given host address
     *
     * @param host the host whose mail exchangers need to be determined
     * @return string array of mail exchangers
     */
    static public String[] getMailExchanger(String host) {
        // Returns the mail exchanger names from MailExchangerCommand; callers must handle null,
        // which covers a rejected host, a null broker result, a timeout and any other failure
        // alike.
        if (host == null || host.startsWith("0.")) {
            return null;
        }
        try {
            String[] mail_exchangers = (String[]) NetCommandBroker
                    .getInstance().invoke(
                            MailExchangerCommand.class.getName(),
                            new Object[]{host});
            return mail_exchangers;
        } catch (com.telnorix.util.TimeoutException tx) {
            // The log text names getMailExchangerCommand rather than the method name, so searches
            // of the log must use that string.
            String err_str = "NetFacade.getMailExchangerCommand(" + host + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.getMailExchangerCommand(" + host + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        return null;
    }


    /**
     * Finds InetAddress for give host address
     *
     * @param host a host
     * @return InetAddress for give host address
     */
    public static InetAddress getByName(String host) throws UnknownHostException {
        // Unlike the other lookups, a rejected host throws UnknownHostException instead of
        // returning null, so callers always get an address or an exception.
        if (host == null || host.startsWith("0.")) {
            throw new UnknownHostException("Illegal host " + host);
        }
        try {
            InetAddress address = (InetAddress) NetCommandBroker.getInstance()
                    .invoke(
                            LookupCommand.class.getName(), new Object[]{host});
            // A null broker result is turned into an UnknownHostException here, inside the try, so
            // the catch clauses below see it.
            if (address == null) {
                throw new UnknownHostException("Unable to resolove " + host);
            }
            return address;
        } catch (UnknownHostException uh) {
            // This catch must come before the Throwable catch: it lets the exception raised at the
            // null check above propagate unchanged instead of being logged as a failure and
            // replaced.
            throw uh;
        } catch (com.telnorix.util.TimeoutException tx) {
            String err_str = "NetFacade.getByName(" + host + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.getByName(" + host + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        // Reached only after a timeout or other failure was logged, so every failure path ends in
        // UnknownHostException rather than a null return.
        throw new UnknownHostException("Unable to resolove " + host);
    }


    /**
     * Returns the addresses that AbuseNetCommand yields for a host, or null for a rejected host, a
     * timeout or any other failure.
     */
    public static String[] getAdminAddressFromAbuseNet(String host) {
        if (host == null || host.startsWith("0.")) {
            return null;
        }
        try {
            String[] admin_addressess = (String[]) NetCommandBroker
                    .getInstance().invoke(
                            AbuseNetCommand.class.getName(),
                            new Object[]{host});
            return admin_addressess;
        } catch (com.telnorix.util.TimeoutException tx) {
            String err_str = "NetFacade.getAdminAddressFromAbuseNet(" + host + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.getAdminAddressFromAbuseNet(" + host + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        return null;
    }

    /**
     * Returns the domain list from WhoisDomainCommand; the log messages name the command class
     * rather than this method.
     */
    public static String[] getDomainsUsingWhois(String host) {
        if (host == null || host.startsWith("0.")) {
            return null;
        }
        try {
            String[] domains = (String[]) NetCommandBroker
                    .getInstance().invoke(
                            WhoisDomainCommand.class.getName(),
                            new Object[]{host});
            return domains;
        } catch (com.telnorix.util.TimeoutException tx) {
            String err_str = "NetFacade.WhoisDomainCommand(" + host + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.WhoisDomainCommand(" + host + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        return null;
    }

    /**
     * Returns the DNS entries from WhoisDnsCommand, with the same guard, null returns and logging
     * as the other whois helpers.
     */
    public static String[] getDNSUsingWhois(String host) {
        if (host == null || host.startsWith("0.")) {
            return null;
        }
        try {
            String[] dns = (String[]) NetCommandBroker
                    .getInstance().invoke(
                            WhoisDnsCommand.class.getName(),
                            new Object[]{host});
            return dns;
        } catch (com.telnorix.util.TimeoutException tx) {
            String err_str = "NetFacade.WhoisDnsCommand(" + host + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.WhoisDnsCommand(" + host + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        return null;
    }

    /**
     * Returns the email addresses from WhoisEmailCommand, or null when the host is rejected or the
     * lookup fails.
     */
    public static String[] getEmailUsingWhois(String host) {
        if (host == null || host.startsWith("0.")) {
            return null;
        }
        try {
            String[] emails = (String[]) NetCommandBroker
                    .getInstance().invoke(
                            WhoisEmailCommand.class.getName(),
                            new Object[]{host});
            return emails;
        } catch (com.telnorix.util.TimeoutException tx) {
            String err_str = "NetFacade.WhoisEmailCommand(" + host + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.WhoisEmailCommand(" + host + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        return null;
    }

    /**
     * The reason buffer is handed on to the ownership check unchanged. is_owned starts false, so a
     * timeout, any other failure or a null broker result all report false; a null svrRoutes throws
     * NullPointerException at the length test, which the Throwable catch logs, giving false.
     */
    static public boolean isHostOwnedBy(String host, InetAddress[] svrRoutes,
                                        StringBuffer reason) {
        boolean is_owned = false;
        try {
            InetAddress[] optimum_routes = svrRoutes;
            // only the last three routes are checked, in reverse order
            if (svrRoutes.length > 3) {
                // Example: with five routes r0 to r4 the loop collects r4, r3, r2 in that order.
                // With three or fewer routes the original array is used as is, in its original
                // order.
                Vector v = new Vector();
                for (int i = 0; i < 3 && i < svrRoutes.length; i++) {
                    v.addElement(svrRoutes[svrRoutes.length - i - 1]);
                }
                // Vector.copyInto fills an array sized to the collected count, which is always
                // three here because this branch needs more than three routes.
                optimum_routes = new InetAddress[v.size()];
                v.copyInto(optimum_routes);
            }
            // The config flag chooses between running HostOwnerCommand through the broker, where a
            // TimeoutException can end the call, and calling LongNetOperationsImpl._isHostOwnedBy
            // directly on the current thread.
            if (com.telnorix.mail.icep.ApplicationModel.getConfig()
                    .isRunHostOwnerAsTimeoutCommand()) {
                Boolean isOwner = (Boolean) NetCommandBroker
                        .getInstance().invoke(
                                HostOwnerCommand.class.getName(),
                                new Object[]{host, optimum_routes, reason});
                // A null Boolean from the broker leaves is_owned false rather than throwing during
                // unboxing.
                if (isOwner != null) {
                    is_owned = isOwner.booleanValue();
                }
            } else {
                is_owned = LongNetOperationsImpl._isHostOwnedBy(host,
                        optimum_routes, reason);
            }
        } catch (com.telnorix.util.TimeoutException tx) {
            String err_str = "NetFacade.isHostOwnedBy(" + host + ") failed :" + tx;
            ApplicationModel.getInstance().log(err_str);
        } catch (Throwable ex) {
            String err_str = "NetFacade.isHostOwnedBy(" + host + ") failed :";
            ApplicationModel.getInstance().log(err_str, ex);
        }
        return is_owned;
    }

    /**
     * Load test: for 100 cycles it creates five threads through ApplicationModel.newThread, each
     * resolving the mail exchangers of both sample domains and printing how long each took, then
     * pauses 5000 ms through sleep before printing the cycle marker.
     */
    public static void main(final String[] args) throws Exception {
        final String[] domains = new String[]{
                "aolmd.com", "mailvendor.example",};
        int cycle = 0;
        while (cycle < 100) {
            Thread[] threads = new Thread[5];
            for (int i = 0; i < threads.length; i++) {
                com.telnorix.mail.icep.ApplicationModel.getInstance();
                threads[i] = com.telnorix.mail.icep.ApplicationModel.newThread(new Runnable() {
                    public void run() {
                        for (int i = 0; i < domains.length; i++) {
                            long start = System.currentTimeMillis();
                            try {
                                System.out.println(Thread.currentThread()
                                        .getName()
                                        + " mx("
                                        + domains[i]
                                        + ") BEGIN");
                                String[] mx = NetFacade
                                        .getMailExchanger(domains[i]);
                                long elapsed = System.currentTimeMillis()
                                        - start;
                                // When getMailExchanger returns null, mx.length throws
                                // NullPointerException, which the catch below prints as a failed
                                // lookup together with its elapsed time.
                                System.out.println(Thread.currentThread()
                                        .getName()
                                        + " mx("
                                        + domains[i]
                                        + ") = "
                                        + mx.length + " END in " + elapsed);
                            } catch (Exception e) {
                                long elapsed = System.currentTimeMillis()
                                        - start;
                                System.out.println(Thread.currentThread()
                                        .getName()
                                        + " mx("
                                        + domains[i]
                                        + ") END failed in "
                                        + elapsed + ": " + e);
                            }
                        }
                    }
                });
            }
            // The pause goes through the broker-backed sleep, so its real length depends on
            // SleepCommand, and a failure returns 0 at once.
            sleep(5000);
            System.out
                    .println("------------------------END " + (cycle++) + "-------------------------------");
        }
    }

    /**
     * Runnable that checks whether one host is owned through one route and logs the answer with
     * the reason text. Passing a single-route array means isHostOwnedBy skips its trimming, and
     * any exception raised while logging is printed to System.out.
     */
    static protected class Tester implements Runnable {
        private String host;
        private InetAddress route;

        protected Tester(String host, InetAddress route) {
            this.host = host;
            this.route = route;
        }

        public void run() {
            try {
                StringBuffer reason = new StringBuffer();
                ApplicationModel.getInstance().log(
                        "Tester is host " + host + " owned by " + route + "? "
                                + isHostOwnedBy(host, new InetAddress[]{route},
                                reason) + ", reason "
                                + reason);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
    }
}
