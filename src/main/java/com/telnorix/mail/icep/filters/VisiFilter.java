package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import java.net.InetAddress;
import java.util.ArrayList;

import javax.mail.Message;

/**
 * This class checks the IPs a message was routed through against the VISI
 * DNS blacklist.
 * 
 */
public class VisiFilter extends DnsFilter {
    public VisiFilter() {
        // Passes this filter's property prefix to DnsFilter.
        super("mailicep.filter.visi");
    }

    /**
     * Determines whether the host is listed on the VISI DNS list
     * 
     * @param host to check.
     * @return true if the host is listed
     */
    public static boolean isVisiHost(String host) {
        try {
            if (host != null) {
                // The host is checked against the configured VISI zone through
                // DnsFilter.dnsLookup. A lookup error is logged and counts as not listed.
                return DnsFilter.dnsLookup(
                        host,
                        ApplicationModel.getConfig().getVisiHost());
            }
        } catch (Throwable t) {
            ApplicationModel.getInstance().log(
                    "VisiFilter.isVisiHost failed: " + t);
        }
        return false;
    }

    /**
     * Determines whether the message is accepted. If it is not accepted it
     * should be rejected.
     * 
     * @param message mail message to filter.
     * @param expungeFlag true if mail message has to be expunged, otherwise
     *            false.
     * @return true if the message is accepted, otherwise false.
     */
    @Override
    public boolean accept(Message message, final BooleanHolder expungeFlag) {
        expungeFlag.setValue(false);
        try {
            // Friends and messages without Received headers are never checked.
            if (FriendsFilter.isFriend(message)) {
                return false;
            }
            if (message.getHeader("Received") == null) {
                return false;
            }

            // The three lists are collectors that getRouteIPs requires, and their contents are
            // discarded here.
            final InetAddress[] ipAddresses = AbstractFilter.getRouteIPs(
                    message,
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new ArrayList<>());
            // Every relay along the route is tested, not only the origin, and the first listed
            // address ends the scan.
            for (int i = 0; ipAddresses != null && i < ipAddresses.length; i++) {
                // The dotted address string is checked, so no reverse DNS lookup is needed.
                if (isVisiHost(ipAddresses[i].getHostAddress())) {
                    invokeHandleRule(
                            null,
                            message,
                            "VISI LIST",
                            ApplicationModel.getConfig().isReportSpammers(),
                            ApplicationModel.getInstance().getVisiReply());
                    // A match here is always expunged.
                    expungeFlag.setValue(true);
                    try {
                        AbstractFilter.setSpamRank(message, "black");
                        // Existing spam status is overwritten with "Yes".
                        message.setHeader("X-SPAM-Status", "Yes");
                        message.setHeader("X-Filter-Matched", "VISI Blacklist");
                    } catch (Throwable t) {
                        ApplicationModel.getInstance().debug(
                                getClass().getName()
                                        + ".accept failed to set header",
                                t);
                    }
                    return true;
                }
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".accept failed",
                    t);
        }
        return false;
    }
}
