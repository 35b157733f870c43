/*
 * Asks RazorClient whether a message is known spam. On a match, runs the shared rule handler with
 * the configured reply and tags the message. check is static and returns false for friends and for
 * any thrown error, so it can be called apart from the filter. accept adds the Received header
 * precondition before calling check. The spam rank set here is "vipul", unlike the "black" rank
 * the list filters use.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.tools.RazorClient;
import com.telnorix.util.holder.BooleanHolder;

import javax.mail.Message;

import java.util.Base64;

public class RazorFilter extends AbstractFilter {
	private static Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});

	public RazorFilter() {
		super("mailicep.filter.razor");
	}

	/**
	 * Repeats the friend test so direct callers get the same exemption. Any exception from
	 * RazorClient is logged and treated as not spam.
	 */
	public static boolean check(Message message) {
		try {
			if (FriendsFilter.isFriend(message))
				return false;
			return RazorClient.doCheck(message);
		} catch (Throwable e) {
			ApplicationModel.getInstance().log("RazorFilter.check failed: ", e);
		}
		return false;
	}

	public boolean accept(Message message, BooleanHolder actionTakenHolder) {
		// Reset first so the holder reads false on every return except a confirmed match.
		actionTakenHolder.setValue(false);
		try {
			if (FriendsFilter.isFriend(message))
				return false;

			if (message.getHeader("Received") == null) {
				return false;
			}
			// The friend test runs again inside check. A friend can never reach the handler
			// through either path.
			if (check(message)) {
				invokeHandleRule(null, message, "Vipul's Razor",
						ApplicationModel.getConfig().isReportSpammers(),
						ApplicationModel.getInstance().getRazorReply());
				actionTakenHolder.setValue(true);
				// Kept in its own try so a header failure does not turn a handled match into a
				// false return.
				try {
					setSpamRank(message, "vipul");
					message.setHeader("X-SPAM-Status", "Yes");
					message.setHeader("X-Filter-Matched",
							"Vipul's Razor");
				} catch (Throwable e) {
					ApplicationModel.getInstance().debug(
							getClass().getName()
									+ ".accept failed to set header", e);
				}
				return true;
			}
		} catch (Throwable t) {
			DispatcherSupport.getInstance().fireErrorEvent(
					getClass().getName() + ".accept failed", t);
		}
		return false;
	}
}
