/*
 * Checks the IP addresses a message passed through against a DNS list whose host name is read from
 * the config. accept returns false for friends and for messages with no Received header. Otherwise
 * it walks the addresses from getRouteIPs and asks isMbit2Host about each one. The first hit
 * invokes the rule handler with the configured reply, sets the spam rank and headers, and returns
 * true. Failures become logs or error events, never exceptions.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;

public class Mbit2Filter extends DnsFilter {

	public Mbit2Filter() {
		super("mailicep.filter.mbit2");
	}

	/**
	 * A null ip or any thrown error yields false, and the error is only logged. A broken lookup
	 * therefore counts as "not listed".
	 */
	public static boolean isMbit2Host(String ip) {
		try {
			if (ip != null) {
				return dnsLookup(ip, ApplicationModel.getConfig()
						.getMbit2Host());
			}
		} catch (Throwable e) {
			ApplicationModel.getInstance().log(
					"Mbit2Filter.isMbit2Host failed: " + e);
		}
		return false;
	}

	public boolean accept(Message message, BooleanHolder actionTakenHolder) {
		// Reset before the try so the holder is false on every path except a confirmed match.
		actionTakenHolder.setValue(false);
		try {

			if (FriendsFilter.isFriend(message))
				return false;

			if (message.getHeader("Received") == null) {
				return false;
			}
			List viaList = new ArrayList();
			List hostList = new ArrayList();
			List ipList = new ArrayList();
			InetAddress[] addresses = getRouteIPs(message, viaList, hostList,
					ipList);

			// A null array from getRouteIPs ends the loop immediately. Addresses are checked in
			// array order and the loop stops at the first listed one.
			for (int i = 0; addresses != null && i < addresses.length; i++) {
				if (isMbit2Host(addresses[i].getHostAddress())) {
					invokeHandleRule(null, message, "MBIT2 LIST",
							ApplicationModel.getConfig().isReportSpammers(),
							ApplicationModel.getInstance().getMbit2Reply());
					actionTakenHolder.setValue(true);
					// Marking the message is kept in its own try so a header failure is logged at
					// debug level without turning a match into a miss.
					try {
						setSpamRank(message, "black");
						message.setHeader("X-SPAM-Status", "Yes");
						message.setHeader("X-Filter-Matched",
								"MBIT2 Blacklist");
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
