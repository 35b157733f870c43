/*
 * Treats a message as spam when its sender addresses match the application's spammers list, unless
 * they match the address book or the sender is a friend. accept() checks FriendsFilter first.
 * isSpammer then turns each From address into a bare email string and tests the set against the
 * address book, then the spammers list. A match runs the shared rule handling with the spammers
 * reply, sets the rank to spammer and marks the message as spam. Failures become error events and
 * count as no match.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.Rule;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.util.holder.BooleanHolder;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;

/**
 * This class analyzes email and determines whether sender is on disapproval
 * list.
 * 
 */
public class SpammersFilter extends AbstractFilter {

    public SpammersFilter() {
        super("mailicep.filter.spammers");
    }

    public int getPriority() {
        return 8;
    }

    /**
     * The address book wins: if it matches the senders the result is false even when the spammers
     * list would also match.
     */
    public static boolean isSpammer(Message msg) {
        try {
            Address[] senders = MessageUtils.getAllFrom(msg);
            // No From addresses leaves nothing to match.
            if (senders == null) {
                return false;
            }
            String[] emails = new String[senders.length];
            for (int i = 0; i < senders.length; i++) {
                // An InternetAddress holds the bare address; other Address kinds are reduced from
                // their string form by SmtpUtil.getEmail.
                if (senders[i] instanceof InternetAddress) {
                    emails[i] = ((InternetAddress) senders[i]).getAddress();
                } else {
                    emails[i] = SmtpUtil.getEmail(senders[i].toString());
                }
            }
            if (ApplicationModel.getInstance().getAddressBook()
                    .match(emails)) {
                ApplicationModel.getInstance().debug2(
                        "SpammersFilter.isSpammer("
                                + StringHelper.join(emails, ",")
                                + ") matched friends");
                return false;
            }
            if (ApplicationModel.getInstance().getSpammers().match(emails)) {
                return true;
            }
            // Logged only at the most detailed debug level, listing every sender checked.
            ApplicationModel.getInstance().debug2(
                    "SpammersFilter.isSpammer(" + StringHelper.join(emails, ",")
                            + ") did not match");
        } catch (Throwable e) {
            // Errors are sent as error events, not to the log, and the sender is treated as not a
            // spammer.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "SpammersFilter.isSpammer failed", e);
        }
        return false;
    }

    public boolean accept(Message msg, BooleanHolder isMatched) {
        // Reset first so a reused holder never carries an earlier match.
        isMatched.setValue(false);
        try {
            if (FriendsFilter.isFriend(msg)) {
                return false;
            }
            if (SpammersFilter.isSpammer(msg)) {
                // No rule: the spammers list itself matched.
                invokeHandleRule((Rule) null, msg, "SPAMMERS LIST",
                        ApplicationModel.getConfig().isReportSpammers(),
                        ApplicationModel.getInstance().getSpammersReply());
                isMatched.setValue(true);
                try {
                    // The spammer rank label sets this source apart from the phrase and blacklist
                    // filters.
                    setSpamRank(msg, "spammer");
                    msg.setHeader("X-SPAM-Status", "Yes");
                    msg.setHeader("X-Filter-Matched", "Spammers List");
                } catch (Throwable t) {
                    ApplicationModel.getInstance().debug(
                            getClass().getName() + ".accept failed to set header", t);
                }
                return true;
            }
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".accept failed", e);
        }
        return false;
    }
}
