/*
 * Flags a message when any IP address on its Received route is found by dnsLookup against the zone
 * named by the configured FIVETEN host. Friends and messages without a Received header are passed.
 * The first listed address reports the rule with the configured reply, sets the reject holder,
 * ranks the message black and writes spam headers.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import java.net.InetAddress;
import java.util.ArrayList;

import javax.mail.Message;

public class FivetenFilter extends DnsFilter {

	public FivetenFilter() {
		super("mailicep.filter.fiveten");
	}

	/**
	 * The zone is taken from config on each call; a null ip, or an error that is logged, both give
	 * false.
	 */
	public static boolean isFivetenHost(String ip) {
		try {
			if (ip != null) {
				return dnsLookup(ip, ApplicationModel.getConfig().getFivetenHost());
			}
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"FivetenFilter.isFivetenHost failed: " + t);
		}
		return false;
	}

	public boolean accept(Message message, BooleanHolder reject) {
		reject.setValue(false);
		try {
			if (FriendsFilter.isFriend(message)) {
				return false;
			}
			if (message.getHeader("Received") == null) {
				return false;
			}
			// The three new lists are only parameters required by getRouteIPs; their contents are
			// unused here.
			InetAddress[] inServerIPs = AbstractFilter.getRouteIPs(message,
					new ArrayList(), new ArrayList(), new ArrayList());
			// The null check keeps a missing route array from throwing and ends the loop with no
			// match.
			for (int i = 0; inServerIPs != null && i < inServerIPs.length; i++) {
				if (isFivetenHost(inServerIPs[i].getHostAddress())) {
					invokeHandleRule(null, message, "FIVETEN LIST", ApplicationModel
							.getConfig().isReportSpammers(), ApplicationModel
							.getInstance().getFivetenReply());
					reject.setValue(true);
					// Header failures are only debug-logged, so reject stays true and the match is
					// still returned.
					try {
						AbstractFilter.setSpamRank(message, "black");
						message.setHeader("X-SPAM-Status", "Yes");
						message.setHeader("X-Filter-Matched", "FIVETEN Blacklist");
					} catch (Throwable e) {
						ApplicationModel.getInstance().debug(
								getClass().getName()
										+ ".accept failed to set header", e);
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
