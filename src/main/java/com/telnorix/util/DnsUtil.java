/*
 * Runs DNS queries through the dnsjava resolver and turns the records into plain Java values: MX
 * targets, PTR names, IPv4 addresses, and SOA and LOC data. Every query goes through getResponse,
 * which turns the host into a query name, sends it and returns the records of all sections but the
 * question as one enumeration. Dotted IPv4 text becomes an in-addr.arpa reverse name. Each public
 * lookup walks that enumeration and keeps only records of the wanted class; all but
 * getMailExchanger stop at the first. getByName chains the PTR and A lookups so that an address is
 * resolved to a name and back.
 */
package com.telnorix.util;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.LOCRecord;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;
import org.xbill.DNS.dns;

public class DnsUtil {
    /**
     * Serialisable copy of an SOA record's fields. The constructor lower-cases admin and host, so
     * neither may be null.
     */
    public static class SOA implements Serializable {
        public final String admin;
        public final String host;
        public final int expire;
        public final int minimum;
        public final int refresh;
        public final int retry;
        public final int serial;

        public SOA(final String admin, final String host, int expire, int minimum,
                int refresh, int retry, int serial) {
            this.admin = admin.toLowerCase();
            this.host = host.toLowerCase();
            this.expire = expire;
            this.minimum = minimum;
            this.refresh = refresh;
            this.retry = retry;
            this.serial = serial;
        }

        public String toString() {
            return new StringBuffer().append("SOA(").append(admin).append(",")
                    .append(host).append(",").append(expire).append(",").append(
                            minimum).append(",").append(refresh).append(")")
                    .toString();
        }
    }

    /**
     * Serialisable holder of the six values read from a LOC record, stored as the dnsjava getters
     * return them with no conversion.
     */
    public static class LOC implements Serializable {
        public final double latitude;
        public final double longitude;
        public final double altitude;
        public final double size;
        public final double hprecision;
        public final double vprecision;

        public LOC(final double latitude, final double longitude,
                final double altitude, final double size,
                final double hprecision, final double vprecision) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.size = size;
            this.hprecision = hprecision;
            this.vprecision = vprecision;
        }
    }

    /**
     * Only static members are used, and the private constructor keeps the class from being
     * instantiated.
     */
    private DnsUtil() {
    }

    /**
     * Returns the target of every MXRecord in the response, normalised by toString, in the order
     * the resolver gave them; preference values are dropped and nothing is sorted. Because
     * getResponse also collects the authority and additional sections, MX records there are
     * included too. A response with no MX records gives an empty array, not null.
     */
    public static String[] getMailExchanger(final String host) throws Exception {
        final Vector vector = new Vector();
        final Enumeration e = getResponse(host, Type.MX);
        while (e.hasMoreElements()) {
            Object curr = e.nextElement();
            if (curr instanceof MXRecord) {
                MXRecord mxRecord = (MXRecord) curr;
                vector.addElement(toString(mxRecord.getTarget()));
            }
        }

        final String ar[] = new String[vector.size()];
        vector.copyInto(ar);
        return ar;
    }

    /**
     * Perform reverse lookup to determine host name as per PTR DNS record
     */
    public static String ptrLookup(final String address) throws Exception {
        final Enumeration e = getResponse(address, Type.PTR);
        String result = null;

        while (e.hasMoreElements()) {
            Object curr = e.nextElement();
            if (curr instanceof PTRRecord) {
                PTRRecord ptrRecord = (PTRRecord) curr;
                result = toString(ptrRecord.getTarget());
                // Only the first PTR record is used; if there is none, null is returned.
                break;
            }
        }

        return result;
    }

    public static String toString(final Name aName) {
        String n = aName.toString().toLowerCase();
        if (n.endsWith(".")) { // trim trailing dot
            n = n.substring(0, n.length() - 1);
        }
        return n;
    }

    /**
     * A dotted IPv4 address is first mapped to its PTR name, and that name is then resolved
     * through its A record, so the result carries the reverse-mapped name rather than the input. A
     * missing PTR raises UnknownHostException. A name with no A record makes lookup return null,
     * and that null is returned.
     */
    public static InetAddress getByName(final String host)
            throws UnknownHostException {
        try {
            if (isIpAddress(host)) {
                String hostName = ptrLookup(host);
                if (hostName == null) {
                    throw new UnknownHostException(host + " not found");
                }
                // now perform lookup
                return lookup(hostName);
            } else {
                return lookup(host);
            }
        } catch (UnknownHostException u) {
            // UnknownHostException is rethrown as it is, so the catch below does not wrap its
            // message a second time.
            throw u;
        } catch (Throwable e) {
            // Any other failure, including resolver errors and runtime exceptions, is reported as
            // an UnknownHostException with the cause's text appended.
            throw new UnknownHostException(host + " not found: " + e);
        }
    }

    /**
     * Returns an InetAddress for the first A record in the response, or null when there is none.
     */
    public static InetAddress lookup(final String host) throws Exception {
        final Enumeration e = getResponse(host, Type.A);
        InetAddress add = null;

        while (e.hasMoreElements()) {
            Object curr = e.nextElement();
            if (curr instanceof ARecord) {
                ARecord aRecord = (ARecord) curr;
                // dnsjava 1.x gives the address without its name, so the name asked is put back
                add = InetAddress.getByAddress(host, aRecord.getAddress().getAddress());
                break;
            }
        }

        return add;
    }

    /**
     * Returns the first SOA record, mapped to SOA with both names normalised by toString, or null
     * if there is none. A null host is rejected before any query is sent.
     */
    public static SOA soa(final String host) throws Exception {
        if (host == null) {
            throw new IllegalArgumentException("Null address");
        }

        try {
            final Enumeration e = getResponse(host, Type.SOA);

            while (e.hasMoreElements()) {
                Object curr = e.nextElement();
                if (curr instanceof SOARecord) {
                    SOARecord soaRecord = (SOARecord) curr;
                    return new SOA(toString(soaRecord.getAdmin()),
                            toString(soaRecord.getHost()),
                            soaRecord.getExpire(), soaRecord.getMinimum(),
                            soaRecord.getRefresh(), soaRecord.getRetry(),
                            soaRecord.getSerial());
                }
            }

            return null;
        } catch (Exception e) {
            // The failure is printed to standard output and then rethrown unchanged, so callers
            // still see the original exception.
            System.out.println("DnsUtil.soa(" + host + ") failed " + e);
            throw e;
        }
    }

    /**
     * Follows the same pattern as soa: it returns the first LOC record or null, and prints and
     * rethrows failures.
     */
    public static LOC loc(final String host) throws Exception {
        if (host == null) {
            throw new IllegalArgumentException("Null address");
        }

        try {
            final Enumeration e = getResponse(host, Type.LOC);
            while (e.hasMoreElements()) {
                Object curr = e.nextElement();
                if (curr instanceof LOCRecord) {
                    LOCRecord locRecord = (LOCRecord) curr;
                    return new LOC(locRecord.getLatitude(), locRecord
                            .getLongitude(), locRecord.getAltitude(),
                            locRecord.getSize(), locRecord.getHPrecision(),
                            locRecord.getVPrecision());
                }
            }

            return null;
        } catch (Exception e) {
            System.out.println("DnsUtil.loc(" + host + ") failed " + e);
            throw e;
        }
    }

    /**
     * A looser test than isIpAddress: it is true for any non-empty string whose last character is
     * a digit, such as 10.1 or 10. getResponse then treats such a string as a partial address.
     */
    public static boolean canbeIpAddress(String address) {
        return address != null && address.length() != 0
                && Character.isDigit(address.charAt(address.length() - 1));
    }

    public static boolean isIpAddress(final String address) {
        if (address == null || address.length() == 0
                || address.charAt(0) == '.'
                || address.charAt(address.length() - 1) == '.') {
            return false;
        }
        int dots = 0;
        for (int i = 0; i < address.length(); i++) {
            if (!(Character.isDigit(address.charAt(i)) || address.charAt(i) == '.')) {
                return false;
            }
            if (address.charAt(i) == '.') {
                dots++;
            }
        }
        return dots == 3;
    }

    /**
     * Builds the query name, sends one IN-class query of the given type and gathers the answer,
     * authority and additional records into one enumeration. Callers filter by record class,
     * because those sections can hold records of other types. The host is trimmed first and must
     * not be null.
     */
    public static Enumeration getResponse(final String host1, short type)
            throws Exception {
        if (host1 == null) {
            throw new IllegalArgumentException("Null address");
        }

        final String host = host1.trim();
        Name queryName = null;
        if (isIpAddress(host)) {
            // A full dotted address is always turned into its in-addr.arpa name by dnsjava,
            // whatever record type is asked for.
            queryName = new Name(dns.inaddrString(host));
        }
        /* partial numeric address: build a reverse lookup name padded with zeros */
        else if (canbeIpAddress(host)) {
            // Tokens are placed into the reverse name with zero labels filling the gaps. Traced:
            // tokens 10 and 2 give 2.0.0.10.IN-ADDR.ARPA., tokens 10, 2 and 3 give
            // 3.0.2.10.IN-ADDR.ARPA., and a single 10 gives 10.0.0.0.IN-ADDR.ARPA.
            String[] tokens = StringHelper.split(host, ".");
            if (tokens.length == 0) {
                throw new IllegalArgumentException("Illegal host " + host);
            } else if (tokens.length == 1) {
                queryName = new Name(tokens[0] + ".0.0.0.IN-ADDR.ARPA.");
            } else if (tokens.length == 2) {
                queryName = new Name(tokens[1] + ".0.0." + tokens[0]
                        + ".IN-ADDR.ARPA.");
            } else if (tokens.length == 3) {
                queryName = new Name(tokens[2] + ".0." + tokens[1] + "."
                        + tokens[0] + ".IN-ADDR.ARPA.");
            } else if (tokens.length == 4) {
                queryName = new Name(tokens[3] + "." + tokens[2] + "."
                        + tokens[1] + "." + tokens[0] + ".IN-ADDR.ARPA.");
            }
        } else {
            // Any other input is used as a domain name as written.
            queryName = new Name(host);
        }

        if (DEBUG) {
            System.out.println("getResponse(" + host
                    + ") calling Record.newRecord(" + queryName + "," + type
                    + "," + DClass.IN + ")");
        }

        // The JDK network client connect and read timeouts are set JVM-wide to 5000 ms around the
        // query, so other threads see them too while the query runs.
        final String savedConnectTimeout = System
                .getProperty("sun.net.client.defaultConnectTimeout");
        System.getProperties().setProperty(
                "sun.net.client.defaultConnectTimeout", "5000");
        final String savedReadTimeout = System
                .getProperty("sun.net.client.defaultReadTimeout");
        System.getProperties().setProperty(
                "sun.net.client.defaultReadTimeout", "5000");

        final Message query = Message.newQuery(Record.newRecord(queryName,
                type, DClass.IN));
        // A new ExtendedResolver is built on each call, and send blocks until a response arrives
        // or an exception is thrown.
        final Resolver resolver = new ExtendedResolver();
        final Message response = resolver.send(query);
        final Vector vector = new Vector();
        // Sections are indexed 0 to 3 (question, answer, authority, additional). The question
        // section is skipped because it only echoes the query record.
        for (int i = 0; i < 4; i++) {
            if (i != Section.QUESTION) {
                final Enumeration it = response.getSection(i);
                while (it.hasMoreElements()) {
                    final Object next = it.nextElement();
                    if (DEBUG) {
                        System.out.println("Next " + next.getClass().getName()
                                + ":" + next);
                    }
                    vector.addElement(next);
                }
            }
        }

        // Earlier values are put back only when one existed; a property that was unset before the
        // query stays at 5000.
        if (savedConnectTimeout != null) {
            System.getProperties().setProperty(
                    "sun.net.client.defaultConnectTimeout", savedConnectTimeout);
        }
        if (savedReadTimeout != null) {
            System.getProperties().setProperty(
                    "sun.net.client.defaultReadTimeout", savedReadTimeout);
        }

        return vector.elements();
    }

    /**
     * Read once, when the class loads, from the dnsutil.anyrecord property; it defaults to true.
     */
    static final boolean ANY_RECORD = System.getProperty(
            "dnsutil.anyrecord", "true").equals("true");

    /**
     * Read once, when the class loads, from the debug property; when true, getResponse prints the
     * query it builds and each record it collects.
     */
    static final boolean DEBUG = System.getProperty("debug", "false").equals(
            "true");

    /**
     * Command-line probe: each argument is queried as chosen by the system properties mx, soa (on
     * by default), lookup and ptr. The lookup and ptr options print the JDK's
     * InetAddress.getByName result next to DnsUtil.getByName. The first exception ends the loop
     * and prints its stack trace.
     */
    public static void main(String[] args) {
        try {

            final boolean mx = System.getProperty("mx", "false").equals("true");
            final boolean soa = System.getProperty("soa", "true").equals(
                    "true");
            final boolean lookup = System.getProperty("lookup", "false").equals(
                    "true");
            final boolean ptr = System.getProperty("ptr", "false")
                    .equals("true");
            for (int i = 0; i < args.length; i++) {
                if (mx) {
                    final String s = StringHelper.join(
                            getMailExchanger(args[i]), ",");
                    System.out.println("MX(" + args[i] + "): " + s);
                }
                if (soa) {
                    final DnsUtil.SOA s = soa(args[i]);
                    System.out.println("SOA(" + args[i] + "): " + s);
                }

                if (lookup) {
                    final InetAddress i1 = InetAddress.getByName(args[i]);
                    System.out.println("InetAddress(" + args[i] + "): " + i1);
                    final InetAddress i2 = DnsUtil.getByName(args[i]);
                    System.out.println("A lookup (" + args[i] + "): " + i2);
                }
                if (ptr) {
                    final InetAddress i1 = InetAddress.getByName(args[i]);
                    System.out.println("InetAddress(" + args[i] + "): " + i1);
                    final InetAddress i2 = DnsUtil.getByName(args[i]);
                    System.out.println("A lookup (" + args[i] + "): " + i2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
