/*
 * Treats a message as spam when an IP address on its delivery route is found by DNS lookup against
 * the blocklist host set in the configuration for this filter. accept() skips friends and messages
 * without a Received header, gets the route addresses from DnsFilter, and checks each one with
 * isSpamcopHost. It stops at the first listed address to run the rule handling, raise the spam
 * rank and mark the message as spam.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import java.net.InetAddress;
import java.util.ArrayList;

import javax.mail.Message;

/**
 * This class determines whether the IP address of mail server is known to be
 * blacklisted by spamcop.
 * 
 */
public class SpamcopFilter extends DnsFilter {
    public SpamcopFilter() {
        super("mailicep.filter.spamcop");
    }

    /**
     * A null host gives false, and any exception during the lookup is logged and also gives false.
     */
    public static boolean isSpamcopHost(String host) {
        try {
            if (host != null) {
                return dnsLookup(host, ApplicationModel.getConfig()
                        .getSpamcopHost());
            }
        } catch (Throwable e) {
            ApplicationModel.getInstance().log(
                    "SpamcopFilter.isSpamcopHost failed: " + e);
        }
        return false;
    }

    public boolean accept(Message msg, BooleanHolder isMatched) {
        isMatched.setValue(false);
        try {
            if (FriendsFilter.isFriend(msg)) {
                return false;
            }
            // With no Received header there is no route to check.
            if (msg.getHeader("Received") == null) {
                return false;
            }
            InetAddress[] ips = getRouteIPs(msg, new ArrayList(),
                    new ArrayList(), new ArrayList());
            // The null test covers a route that yields no address array, and the first listed
            // address decides.
            for (int i = 0; ips != null && i < ips.length; i++) {
                if (isSpamcopHost(ips[i].getHostAddress())) {
                    invokeHandleRule(null, msg, "SPAMCOP LIST",
                            ApplicationModel.getConfig().isReportSpammers(),
                            ApplicationModel.getInstance().getSpamcopReply());
                    isMatched.setValue(true);
                    try {
                        setSpamRank(msg, "black");
                        // Set to Yes outright, replacing any earlier status, unlike the phrase
                        // filter.
                        msg.setHeader("X-SPAM-Status", "Yes");
                        msg.setHeader("X-Filter-Matched", "SPAMCOP Blacklist");
                    } catch (Throwable t) {
                        ApplicationModel.getInstance().debug(
                                getClass().getName() + ".accept failed to set header", t);
                    }
                    return true;
                }
            }
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".accept failed", e);
        }
        return false;
    }

}
