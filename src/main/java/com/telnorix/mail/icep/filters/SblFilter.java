/*
 * Screens each route address of a message against the DNS list host set in the config. Friends and
 * messages with no Received header are skipped with false. The addresses from getRouteIPs are
 * checked one by one through isSblHost. The first listed address causes a rule handler call with
 * the configured reply, a black spam rank and spam headers, and a true return. Any error is logged
 * or fired as an error event.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;

public class SblFilter extends DnsFilter {

	public SblFilter() {
		super("mailicep.filter.sbl");
	}

	/**
	 * Returns false for a null ip. On an exception it logs and returns false, treating the failure
	 * as a miss.
	 */
	public static boolean isSblHost(String ip) {
		try {
			if (ip != null) {
				return dnsLookup(ip, ApplicationModel.getConfig().getSblHost());
			}
		} catch (Throwable e) {
			ApplicationModel.getInstance().log(
					"SblFilter.isSblHost failed: " + e);
		}
		return false;
	}

	public boolean accept(Message message, BooleanHolder actionTakenHolder) {
		// Reset before the try so it reads false on every path except a confirmed match.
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

			// Guards a null array in the loop condition. Returns inside the loop at the first
			// listed address, so the remaining hops are not looked up.
			for (int i = 0; addresses != null && i < addresses.length; i++) {
				if (isSblHost(addresses[i].getHostAddress())) {
					invokeHandleRule(null, message, "SBL LIST",
							ApplicationModel.getConfig().isReportSpammers(),
							ApplicationModel.getInstance().getSblReply());
					actionTakenHolder.setValue(true);
					// Marking failures are logged at debug level only. accept still returns true
					// since the match was already handled.
					try {
						setSpamRank(message, "black");
						message.setHeader("X-SPAM-Status", "Yes");
						message.setHeader("X-Filter-Matched",
								"SBL Blacklist");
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
