/*
 * Classifies a message as bulk mail by envelope and header heuristics and marks matches. isBulk
 * returns at the first rule that fires: no recipients or no sender, a sender address with a fixed
 * prefix, a Precedence of bulk or junk, or any Resent header. Further rules cover list-manager or
 * mass-mailer headers, known X-Mailer values, and finally any non-empty List- header. accept runs
 * isBulk and, on a hit, sets the bulk spam rank and headers without invoking a rule, so it only
 * labels the message. Friends are never bulk.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.holder.BooleanHolder;

import java.util.Enumeration;

import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;

public class BulkFilter extends AbstractFilter {
    public BulkFilter() {
        super("mailicep.filter.bulk");
    }

    /**
     * The priority is 8, whereas DnsFilter and its subclasses report 6.
     */
    public int getPriority() {
        return 8;
    }

    /**
     * Returns true at the first rule that fires. Returns false when none fires, or when reading
     * headers fails after the envelope checks.
     */
    public static boolean isBulk(Message message) {
        try {
            if (FriendsFilter.isFriend(message))
                return false;
            try {
                // JavaMail's getAllRecipients returns null when no recipient header exists, so a
                // message with no To, Cc or Bcc counts as bulk; a missing From does too.
                Address[] allRecipients = message.getAllRecipients();
                if (allRecipients == null || allRecipients.length == 0) {
                    return true;
                }
                Address[] from = message.getFrom();
                if (from == null || from.length == 0) {
                    return true;
                }
            } catch (MessagingException e) {
                // Unreadable envelope headers are treated as bulk, unlike later failures, which
                // end in false.
                return true;
            }
            try {
                // Only the first sender address is examined. If there is none, or it cannot be
                // parsed, this rule is skipped rather than failing the check.
                String addr = SmtpUtil
                        .getEmail(MessageUtils.getAllFrom(message)[0]);
                // startsWith is a plain prefix test, so the dot here is a literal character, not a
                // regex wildcard.
                if (addr.startsWith("undisclosed.recipients")) {
                    return true;
                }
            } catch (Throwable t) {
            }

            // From here on, each rule hands a header name and a pattern to headerMatches, and the
            // first match returns true.
            if (headerMatches(message, "Precedence", "(Bulk|Junk)")) {
                return true;
            }
            // With the pattern .+, any non-empty value of a Resent header is enough.
            if (headerMatches(message, "Resent-By", ".+")) {
                return true;
            }
            if (headerMatches(message, "Resent-From", ".+")) {
                return true;
            }
            if (headerMatches(message, "Resent-To", ".+")) {
                return true;
            }
            if (headerMatches(message, "Resent-Sender", ".+")) {
                return true;
            }
            if (headerMatches(message, "BestServHost", ".+")) {
                return true;
            }

            if (headerMatches(message, "X-Mailer", "UnityMail")) {
                return true;
            }
            // These are mailing-list manager headers; their mere presence with a value is enough.
            if (headerMatches(message, "X-ListName", ".+")) {
                return true;
            }
            if (headerMatches(message, "X-Listprocessor", ".+")) {
                return true;
            }
            if (headerMatches(message, "X-Listserver", ".+")) {
                return true;
            }

            // More list-delivery headers, where presence with a value is again enough.
            if (headerMatches(message, "X-Lyrix-To", ".+")) {
                return true;
            }
            if (headerMatches(message, "X-Lyrix-MemberID", ".+")) {
                return true;
            }
            if (headerMatches(message, "X-Lyrix-MessageID", ".+")) {
                return true;
            }
            // X-Distribution is tested against three separate patterns; the leading .* lets any
            // text precede the keyword.
            if (headerMatches(message, "X-Distribution", ".*bulk")) {
                return true;
            }
            if (headerMatches(message, "X-Distribution", ".*spam")) {
                return true;
            }
            if (headerMatches(message, "X-Distribution", ".*junk")) {
                return true;
            }
            // Received headers are matched too, so a route header whose text matches .*majordom
            // counts as list traffic.
            if (headerMatches(message, "Received", ".*majordom")) {
                return true;
            }
            if (headerMatches(message, "X-Advertisement", ".+")) {
                return true;
            }
            if (headerMatches(message, "X-PMFLAGS", ".+")) {
                return true;
            }
            // Each remaining X-Mailer rule compares the mailer name with one fixed pattern. The
            // order of these rules only affects which one fires first, not the result.
            if (headerMatches(message, "X-Mailer", "Aristotle Mail")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "Avalanche")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "Blastoise")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "EBS Auto-Dispatch")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "EBS Automail")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "Emailer Build")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "Emailer Platinum")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "eMerge")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "Extractor Pro")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "Floodgate Pro")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "Group Mail")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "Internet Marketing")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "Jackpot / PowerMTA")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "Mailcast")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "MailWorkZ")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "Millennium Mailer")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "PHP")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "Prospect Mailer")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "UnityMail")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "WhatCounts")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "whole cow")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "WinNT's Blat")) {
                return true;
            }
            if (headerMatches(message, "X-Mailer", "WorldMerge")) {
                return true;
            }

            // This is the last rule: any header whose name starts with List- (a case-sensitive
            // test) and whose value is non-empty. For example, a message carrying List-Id:
            // <x.example.org> returns true even if nothing above matched.
            for (Enumeration en = message.getAllHeaders(); en
                    .hasMoreElements();) {
                Header h = (Header) en.nextElement();
                if (h.getName().startsWith("List-") && h.getValue().length() > 0) {
                    return true;
                }
            }
        } catch (Throwable t) {
            // Failures here are logged, and the message is reported as not bulk.
            ApplicationModel.getInstance().log(
                    BulkFilter.class.getName() + ".isBulk():",
                    t);
        }
        return false;
    }

    public boolean accept(Message message, BooleanHolder outMatched) {
        try {
            if (FriendsFilter.isFriend(message))
                return false;
            if (isBulk(message)) {
                outMatched.setValue(true);
                try {
                    AbstractFilter.setSpamRank(message, "bulk");
                    // X-SPAM-Status is set to Possible only when it is absent, so an existing
                    // value such as Yes is kept. X-Filter-Matched is overwritten either way.
                    String[] statuses = message.getHeader("X-SPAM-Status");
                    if (statuses == null || statuses.length == 0) {
                        message.setHeader("X-SPAM-Status", "Possible");
                    }

                    message.setHeader("X-Filter-Matched", "Bulkmail");
                } catch (Throwable t) {
                    // A failure to set headers is only logged; the message still counts as
                    // matched.
                    ApplicationModel.getInstance().debug(
                            getClass().getName()
                                    + ".accept failed to set header", t);
                }
                return true;
            }
        } catch (Throwable t) {
            // Errors raise an error event, and the message is treated as not bulk.
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".accept()", t);
        }
        return false;
    }
}
