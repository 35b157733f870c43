/*
 * Flags a message when an address on its Received route is listed in the configured DNSBL zones.
 * isDnsblHost checks one address through the inherited dnsLookup. accept walks the route addresses
 * from getRouteIPs and, at the first listed one, runs the DNSBL rule, ranks the message as black
 * and sets spam headers.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import java.net.InetAddress;
import java.util.ArrayList;

import javax.mail.Message;

public class DnsblFilter extends DnsFilter {
    public DnsblFilter() {
        super("mailicep.filter.dnsbl");
    }

    /*
     * Lookup if the host is on DNSBL (DNS Based Blackhole List)
     */
    public static boolean isDnsblHost(String host) {
        // Uses the single configured DNSBL zone string, which dnsLookup may split into several
        // zones. A null host, or any failure, gives false.
        try {
            if (host != null) {
                return dnsLookup(host, ApplicationModel.getConfig()
                        .getDnsblHost());
            }
        } catch (Throwable t) {
            ApplicationModel.getInstance().log(
                    "DnsblFilter.isDnsblHost failed: " + t);
        }
        return false;
    }

    /**
     * Unlike BlackholeFilter.accept, there is no RazorFilter step and no policy. Lookups run on
     * the caller's thread, one address at a time, with no polling deadline.
     */
    public boolean accept(Message message, BooleanHolder outMatched) {
        outMatched.setValue(false);
        try {
            if (FriendsFilter.isFriend(message))
                return false;
            if (message.getHeader("Received") == null) {
                return false;
            }
            InetAddress[] ips = getRouteIPs(message, new ArrayList(),
                    new ArrayList(), new ArrayList());
            for (int i = 0; ips != null && i < ips.length; i++) {
                if (isDnsblHost(ips[i].getHostAddress())) {
                    invokeHandleRule(null, message, "DNSBL LIST",
                            ApplicationModel.getConfig().isReportSpammers(),
                            ApplicationModel.getInstance().getDnsblReply());
                    outMatched.setValue(true);
                    try {
                        AbstractFilter.setSpamRank(message, "black");
                        message.setHeader("X-SPAM-Status", "Yes");
                        message.setHeader("X-Filter-Matched",
                                "DNSBL Blacklist");
                    } catch (Throwable t) {
                        // A failure to set headers is only logged; outMatched stays true and the
                        // message still counts as matched.
                        ApplicationModel.getInstance().debug(
                                getClass().getName()
                                        + ".accept failed to set header", t);
                    }
                    return true;
                }
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".accept failed", t);
        }
        return false;
    }
}
