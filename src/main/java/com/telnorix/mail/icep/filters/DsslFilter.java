/*
 * Flags a message when any IP address on its Received route is found by dnsLookup against the zone
 * named by the configured DSSL host. Friends and messages without Received headers pass untouched.
 * The first hit reports the rule with the configured reply, sets the reject holder, ranks the
 * message black and stamps spam headers.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import java.net.InetAddress;
import java.util.ArrayList;

import javax.mail.Message;

public class DsslFilter extends DnsFilter {

	public DsslFilter() {
		super("mailicep.filter.dssl");
	}

	/**
	 * The zone is read from config on every call, so a config change applies to the next lookup. A
	 * null ip or any thrown error yields false, and the error is only logged.
	 */
	public static boolean isDsslHost(String ip) {
		try {
			if (ip != null) {
				return dnsLookup(ip, ApplicationModel.getConfig().getDsslHost());
			}
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"DsslFilter.isDsslHost failed: " + t);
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
			// The empty lists only fill getRouteIPs' parameters and are not read afterwards.
			InetAddress[] inServerIPs = AbstractFilter.getRouteIPs(message,
					new ArrayList(), new ArrayList(), new ArrayList());
			for (int i = 0; inServerIPs != null && i < inServerIPs.length; i++) {
				if (isDsslHost(inServerIPs[i].getHostAddress())) {

					invokeHandleRule(null, message, "DSSL LIST", ApplicationModel
							.getConfig().isReportSpammers(), ApplicationModel
							.getInstance().getDsslReply());
					reject.setValue(true);
					// Header writes sit in their own try so a failure here cannot undo the
					// rejection or reach the outer error event.
					try {
						AbstractFilter.setSpamRank(message, "black");
						message.setHeader("X-SPAM-Status", "Yes");
						message.setHeader("X-Filter-Matched", "DSSL Blacklist");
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
