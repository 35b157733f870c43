/*
 * Flags a message when any IP address on its Received route is found by the inherited dnsLookup
 * check against either of two fixed zones. accept skips friends and messages without Received
 * headers, then acts on the first listed address: it reports the rule, sets the reject holder,
 * ranks the message black and writes spam headers.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import java.net.InetAddress;
import java.util.ArrayList;

import javax.mail.Message;

public class DsblFilter extends DnsFilter {

	public DsblFilter() {
		super("mailicep.filter.dsbl");
	}

	/**
	 * Returns false for a null ip, and also when a lookup throws, in which case the error is only
	 * logged.
	 */
	public static boolean isDsblHost(String ip) {
		try {
			if (ip != null) {
				// The second zone is asked only when the first gives no hit, because ||
				// short-circuits.
				return dnsLookup(ip, "list.dsbl.org")
						|| dnsLookup(ip, "multihop.dsbl.org");
			}
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"DsblFilter.isDsblHost failed: " + t);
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
			// The three fresh lists only fill getRouteIPs' parameters; nothing here reads them
			// back.
			InetAddress[] inServerIPs = AbstractFilter.getRouteIPs(message,
					new ArrayList(), new ArrayList(), new ArrayList());
			for (int i = 0; inServerIPs != null && i < inServerIPs.length; i++) {
				if (isDsblHost(inServerIPs[i].getHostAddress())) {

					invokeHandleRule(null, message, "DSBL LIST", ApplicationModel
							.getConfig().isReportSpammers(), ApplicationModel
							.getInstance().getDsblReply());
					reject.setValue(true);
					// Header failures are only debug-logged, so the match still returns true with
					// reject already set.
					try {
						AbstractFilter.setSpamRank(message, "black");
						message.setHeader("X-SPAM-Status", "Yes");
						message.setHeader("X-Filter-Matched", "DSBL Blacklist");
					} catch (Throwable e) {
						ApplicationModel.getInstance().debug(
								getClass().getName()
										+ ".accept failed to set header", e);
					}
					return true;
				}
			}
		} catch (Throwable t) {
			DispatcherSupport.getInstance()
					.fireErrorEvent(
							getClass().getName() + ".accept failed", t);
		}
		return false;
	}
}
