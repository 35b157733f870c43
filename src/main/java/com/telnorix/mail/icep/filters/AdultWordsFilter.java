/*
 * Flags messages whose subject or text contains one of the configured disallowed words, and never
 * flags messages from friends. The static isDisallowed methods do the matching and report the word
 * found. accept reports a match through the holder, runs invokeHandleRule with the
 * spammer-reporting setting and the adult-words reply, then sets spam rank and marker headers on
 * the message.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.util.RegMatcher;
import com.telnorix.util.holder.BooleanHolder;

import javax.mail.Message;

/**
 * Filters messages containing disallowed adult words.
 */
public class AdultWordsFilter extends AbstractFilter {
    public static final String[] ADULT_WORDS = { "cumshot", "cybersex",
            "dildo", "erection", "fuck", "hardcore", "lolitas", "masturbat",
            "pissing", "porno", "XXX XXXX XXXXX", "porn", "pussy", "lesbians",
            "wet pussy" };

    public AdultWordsFilter() {
        super("mailicep.filter.adult.words");
    }

    /**
     * Messages from friends never match. Any error while reading the message is logged and treated
     * as no match.
     */
    public static boolean isDisallowed(Message message, StringBuffer matched) {
        try {
            if (FriendsFilter.isFriend(message)) {
                return false;
            }
            String text = MessageUtils.getAllTextContent(message);
            String subject = message.getSubject();
            return AdultWordsFilter.isDisallowed(text, subject, matched);
        } catch (Throwable t) {
            ApplicationModel.getInstance().log("AdultWords.isAllowedfailed failed", t);
        }
        return false;
    }

    /**
     * Words are tried in config order, and for each word the subject is checked before the text,
     * so the first word found anywhere wins. For example, with words {a, b}, a subject holding b
     * and a text holding a, the result is a, found in the text at the first index. The matched
     * buffer is cleared and set to that word. An error on one word is logged and the next word is
     * tried.
     */
    public static boolean isDisallowed(String text, String subject,
            StringBuffer matched) {
        try {
            String[] words = ApplicationModel.getConfig()
                    .getAdultWordsDisallowed();
            for (int i = 0; i < words.length; i++) {
                try {
                    String w = words[i];
                    if (RegMatcher.contains(subject, w)) {
                        if (matched != null) {
                            matched.setLength(0);
                            matched.append(w);
                        }
                        return true;
                    } else if (RegMatcher.contains(text, w)) {
                        if (matched != null) {
                            matched.setLength(0);
                            matched.append(w);
                        }
                        return true;
                    }
                } catch (RuntimeException e) {
                    ApplicationModel.getInstance().log(
                            "AdultWords.isAllowedfailed failed to match "
                                    + words[i], e);
                }
            }
            return false;
        } catch (Throwable t) {
            ApplicationModel.getInstance().log("AdultWords.isAllowedfailed failed", t);
        }
        return false;
    }

    public boolean accept(Message m, BooleanHolder accepted) {
        // The holder starts false, so every early return and caught error reports no match.
        accepted.setValue(false);
        try {
            if (FriendsFilter.isFriend(m)) {
                return false;
            }
            StringBuffer matched = new StringBuffer();
            if (isDisallowed(m, matched)) {
                invokeHandleRule(null, m, "ADULT_WORDS LIST",
                        ApplicationModel.getConfig().isReportSpammers(),
                        ApplicationModel.getInstance().getAdultWordsReply());
                // The holder is set before the headers, so a failure while setting them still
                // reports a match and returns true.
                accepted.setValue(true);
                try {
                    setSpamRank(m, "adult");
                    String[] spamStatus = m
                            .getHeader("X-SPAM-Status");
                    // If there is no spam status yet, set a default value
                    if (spamStatus == null || spamStatus.length == 0) {
                        m.setHeader("X-SPAM-Status", "Unknown");
                    }
                    // AccountFilter's debug output reads this header from the filtered copy.
                    m.setHeader("X-Filter-Matched", "Adult-Words");
                    m.setHeader("X-Adult-Word-Matched", matched
                            .toString());
                } catch (Throwable t) {
                    ApplicationModel.getInstance().debug(
                            getClass().getName()
                                    + ".accept failed to set header", t);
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
