/*
 * Flags a message when any IP address on its Received route is found by dnsLookup against the zone
 * named by the configured DUL host. Friendly senders and messages lacking a Received header are
 * passed. On the first hit it reports the rule with the configured reply, sets the reject holder,
 * ranks the message black and adds spam headers.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import java.net.InetAddress;
import java.util.ArrayList;

import javax.mail.Message;

public class DulFilter extends DnsFilter {

	public DulFilter() {
		super("mailicep.filter.dul");
	}

	/**
	 * The zone comes from config at each call; a null ip or a thrown error gives false, and the
	 * error is only logged.
	 */
	public static boolean isDulHost(String ip) {
		try {
			if (ip != null) {
				return dnsLookup(ip, ApplicationModel.getConfig().getDulHost());
			}
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"DulFilter.isDulHostfailed: " + t);
		}
		return false;
	}

	public boolean accept(Message message, BooleanHolder reject) {
		reject.setValue(false);
		try {
			if (FriendsFilter.isFriend(message)) {
				return false;
			}
			// Without a Received header there is no route to test, so the message is not matched.
			if (message.getHeader("Received") == null) {
				return false;
			}
			InetAddress[] inServerIPs = AbstractFilter.getRouteIPs(message,
					new ArrayList(), new ArrayList(), new ArrayList());
			for (int i = 0; inServerIPs != null && i < inServerIPs.length; i++) {
				if (isDulHost(inServerIPs[i].getHostAddress())) {

					invokeHandleRule(null, message, "DUL LIST", ApplicationModel
							.getConfig().isReportSpammers(), ApplicationModel
							.getInstance().getDulReply());
					reject.setValue(true);
					// Header failures are debug-logged only; reject stays true and the method
					// still reports a match.
					try {
						AbstractFilter.setSpamRank(message, "black");
						message.setHeader("X-SPAM-Status", "Yes");
						message.setHeader("X-Filter-Matched", "DUL Blacklist");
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
