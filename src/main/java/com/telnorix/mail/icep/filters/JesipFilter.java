/*
 * Tests each IP address on a message's delivery route against one DNS list, whose host name comes
 * from the application config. accept skips friends and messages with no Received header, then
 * collects route addresses with getRouteIPs and checks them in order with isJesipHost. On the
 * first listed address it runs the shared rule handler, tags the message as black-ranked spam and
 * returns true. Errors are logged or fired as error events rather than thrown.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;

public class JesipFilter extends DnsFilter {

	public JesipFilter() {
		super("mailicep.filter.jesip");
	}

	/**
	 * Returns false for a null argument. A failed lookup is logged and also returns false, so
	 * callers cannot tell it apart from an address that is not listed.
	 */
	public static boolean isJesipHost(String domain) {
		try {
			if (domain != null) {
				return dnsLookup(domain, ApplicationModel.getConfig()
						.getJesipHost());
			}
		} catch (Throwable e) {
			ApplicationModel.getInstance().log(
					"JesipFilter.isJesipHost failed: " + e);
		}
		return false;
	}

	public boolean accept(Message message, BooleanHolder actionTakenHolder) {
		// Cleared first so every early return and caught failure leaves it false. It turns true
		// only after the rule handler has been invoked.
		actionTakenHolder.setValue(false);
		try {
			if (FriendsFilter.isFriend(message))
				return false;

			if (message.getHeader("Received") == null) {
				return false;
			}
			// getRouteIPs fills these as side outputs; only the returned address array is used
			// below.
			List viaList = new ArrayList();
			List hostList = new ArrayList();
			List ipList = new ArrayList();
			InetAddress[] addresses = getRouteIPs(message, viaList, hostList,
					ipList);

			// The null test in the loop condition ends the loop at once when no route array comes
			// back. The return inside stops at the first listed hop, so later hops are never
			// queried.
			for (int i = 0; addresses != null && i < addresses.length; i++) {
				if (isJesipHost(addresses[i].getHostAddress())) {
					invokeHandleRule(null, message, "JESIP LIST",
							ApplicationModel.getConfig().isReportSpammers(),
							ApplicationModel.getInstance().getJesipReply());
					actionTakenHolder.setValue(true);
					// Guarded on its own so a failure to mark the message is only logged. accept
					// still returns true because the rule has already been handled.
					try {
						setSpamRank(message, "black");
						message.setHeader("X-SPAM-Status", "Yes");
						message.setHeader("X-Filter-Matched",
								"JESIP Blacklist");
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
