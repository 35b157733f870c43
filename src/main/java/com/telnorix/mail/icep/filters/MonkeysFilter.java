/*
 * Screens a message's route addresses against a configured DNS list and treats any listed hop as
 * spam. Friends and messages lacking a Received header pass through with false. Each address from
 * getRouteIPs goes to isMonkeysHost in turn. The first one found listed triggers invokeHandleRule
 * with the configured reply, a black spam rank and the spam headers, and accept returns true. Any
 * failure is logged or sent as an error event, and accept then returns false.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;

public class MonkeysFilter extends DnsFilter {

	public MonkeysFilter() {
		super("mailicep.filter.monkeys");
	}

	/**
	 * Gives false for a null domain and for any exception. The exception is logged only, so an
	 * unreachable list looks like a miss.
	 */
	public static boolean isMonkeysHost(String domain) {
		try {
			if (domain != null) {
				return dnsLookup(domain, ApplicationModel.getConfig()
						.getMonkeysHost());
			}
		} catch (Throwable e) {
			ApplicationModel.getInstance().log(
					"MonkeysFilter.isMonkeysHost failed: " + e);
		}
		return false;
	}

	public boolean accept(Message message, BooleanHolder actionTakenHolder) {

		// Set to false up front so that callers read false after the early returns and after a
		// caught failure.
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

			// Checks the null array before indexing. Stops at the first listed address, so the
			// remaining hops are not looked up.
			for (int i = 0; addresses != null && i < addresses.length; i++) {
				if (isMonkeysHost(addresses[i].getHostAddress())) {
					invokeHandleRule(null, message, "MONKEYS LIST",
							ApplicationModel.getConfig().isReportSpammers(),
							ApplicationModel.getInstance().getMonkeysReply());
					actionTakenHolder.setValue(true);
					// A failure here is only logged at debug level. The match stands and accept
					// still returns true.
					try {
						setSpamRank(message, "black");
						message.setHeader("X-SPAM-Status", "Yes");
						message.setHeader("X-Filter-Matched",
								"Monkeys Blacklist");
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
