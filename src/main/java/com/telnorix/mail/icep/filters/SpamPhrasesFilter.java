/*
 * Flags a message as spam when a configured phrase pattern occurs in its subject or text, skipping
 * messages from friends. accept() calls the message-level isDisallowed, which gathers the subject
 * and text and passes them to the string-level isDisallowed. That method walks the configured
 * patterns in order and stops at the first hit. On a hit accept() runs the shared rule handling
 * with the spam-phrases reply, raises the spam rank and stamps headers naming the pattern.
 * Failures are logged and count as no match.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.util.RegMatcher;
import com.telnorix.util.holder.BooleanHolder;

import javax.mail.Message;

/**
 * This class determines whether mail is spam by searching for specific canned
 * spam phrases such as 'This is not SPAM email', 'be a millionaire', etc.
 * 
 */
public class SpamPhrasesFilter extends AbstractFilter {
    /**
     * Written in regular-expression syntax: " +" allows one or more spaces, ".{1,20}" allows a
     * short gap of any characters, and runs like "[F][R][E][E]" spell one uppercase word. The scan
     * in isDisallowed reads its patterns from the configuration, not from this array.
     */
    public final static String[] SPAM_PHRASES =

    {
      "This is not SPAM email",
      "WE NEVER SEND SPAM EMAIL",
      "@spammer.kom",
      "Bill s.1618 Title III",
      "Bill S1618 TITLE III",
      "Bill.{0,10}1618.{0,10}TITLE.{0,10}III",
      "\\b(?:You (?:were sent|have received|are receiving)|You're receiving).{0,15}(?:message|e-?mail)s? because",
      "Paragraph .a.{0,10}2.{0,10}C. of S. 1618",
      "This message is a commercial[\\s+]advertisement",
      "It is in full compliance with all federal and state laws regarding email advertising",
      ".spammer.nyet",
      "24 hour recorded message",
      "a hundred percent satisfied",
      "bulk e-mail experts",
      "bulk e-mail",
      "bulk email experts",
      "bulk email",
      "do not delete this",
      "don't delete this",
      "fantastic deal",
      "get rich quick",
      "get-rich-quick",
      "if at any time",
      "one hundred percent satisfied",
      "removal instructions",
      "reply to this email now",
      "this is a one time mailing",
      "to be removed from further mailings",
      "to be removed from this list",
      "work at home",
      "[B][I][L][L][I][O][N]",
      "[D][I][F][F][E][R][E][N][T]",
      "[D][I][S][C][O][U][N][T]",
      "[D][O][L][L][A][R]",
      "[F][R][A][N][C][H][I][S][E]",
      "[F][R][E][E]",
      "[G][U][A][R][A][N][T][E][E][D]",
      "[M][I][L][L][I][O][N]",
      "[N][O][W]",
      "[O][N][L][Y]",
      "[R][E][M][O][V][E]",
      "[V][A][L][U][E]",
      "bozo@spammer.ohrg",
      "thpammer.kom",
      "y[bz]ecker.net",
      "You have received this information via email",
      "removeyou.com",
      "absolutely +free",
      "absolutely +no +laws +prohibiting",
      "be +a +millionaire",
      "beautiful.{1,20}women",
      "because +you +have +agreed",
      "because +you +signed +up",
      "day +money +back +guarantee",
      "do +you +accept +credit +cards",
      "due +to +the +popularity +of +this +letter +on +the +internet",
      "each +of +the +5 +reports",
      "earn +over",
      "eliminate.{1,20}debt", 
      "future +millionaire",
      "future.{1,15}marketing",
      "increase +income",
      "increase +stamina",
      "increase.{1,30}revenue",
      "internet +gold +rush",
      "internet +millionaire",
      "join +the +million",
      "join +the +thousand",
      "legitimate +business",
      "meet.{0,20}single",
      "merchant +account",
      "merchant +status",
      "million.{0,15}email",
      "million.{0,15}e-mail",
      "mortgage +loan",
      "no +cost.{1,15}you",
      "pay.{1,20}credit +cards",
      "pennies +on +the +dollar",
      "premium +vacation +package",
      "Removed +From +Our +List",
      "residual.{0,20}income",
      "web.{1,15}more.{1,15}traffic",
      "your +address +has +been +registered +with +us",
      };

    public SpamPhrasesFilter() {
        super("mailicep.filter.spam.phrases");
    }

    /**
     * A friend returns false without any scan; otherwise the subject and the text from
     * MessageUtils.getAllTextContent go to the string overload.
     */
    public static boolean isDisallowed(Message msg, StringBuffer matchesFound) {
        try {
            if (FriendsFilter.isFriend(msg)) {
                return false;
            }
            final String text = MessageUtils.getAllTextContent(msg);
            String subj = msg.getSubject();
            return isDisallowed(text, subj, matchesFound);
        } catch (Throwable e) {
            ApplicationModel.getInstance().log(
                    "SpamPhrases.isAllowedfailed failed", e);
        }
        return false;
    }

    /**
     * The loop runs over patterns, and the subject is tested before the body. Example: with
     * patterns ["bulk email", "work at home"], a subject holding the second and a body holding the
     * first gives true with matchesFound "bulk email".
     */
    public static boolean isDisallowed(String text, String subj,
            StringBuffer matchesFound) {
        try {
            String[] spamPhrases;
            spamPhrases = ApplicationModel.getConfig()
                    .getSpamPhrasesDisallowed();
            for (int i = 0; i < spamPhrases.length; i++) {
                try {
                    if (RegMatcher.contains(subj, spamPhrases[i])) {
                        if (matchesFound != null) {
                            // Cleared first so the buffer ends with only the matched pattern,
                            // whatever the caller put in it.
                            matchesFound.setLength(0);
                            matchesFound.append(spamPhrases[i]);
                        }
                        return true;
                    }
                    if (RegMatcher.contains(text, spamPhrases[i])) {
                        if (matchesFound != null) {
                            matchesFound.setLength(0);
                            matchesFound.append(spamPhrases[i]);
                        }
                        return true;
                    }
                } catch (RuntimeException e) {
                    ApplicationModel.getInstance().log(
                            "SpamPhrases.isAllowedfailed failed to match "
                                    + spamPhrases[i], e);
                }
            }
            // Also reached when the configured list is empty.
            return false;
        } catch (Throwable e) {
            ApplicationModel.getInstance().log(
                    "SpamPhrases.isAllowedfailed failed", e);
        }
        return false;
    }

    /**
     * isMatched is reset first so a reused holder never shows a stale match. Header errors are
     * only debug-logged, so a hit still returns true.
     */
    public boolean accept(Message msg, BooleanHolder isMatched) {
        isMatched.setValue(false);
        try {
            StringBuffer matchesFound = new StringBuffer();
            if (isDisallowed(msg, matchesFound)) {
                invokeHandleRule(null, msg, "SPAM_PHRASES LIST",
                        ApplicationModel.getConfig().isReportSpammers(),
                        ApplicationModel.getInstance().getSpamPhrasesReply());
                isMatched.setValue(true);
                try {
                    setSpamRank(msg, "phrase");
                    String[] status = msg.getHeader("X-SPAM-Status");
                    // Filled in only when absent, so a status set earlier is kept.
                    if (status == null || status.length == 0) {
                        msg.setHeader("X-SPAM-Status", "Unknown");
                    }
                    msg.setHeader("X-Filter-Matched", "Spam-Phrases");
                    msg.setHeader("X-SPAM-Phrase-Matched",
                            matchesFound.toString());
                } catch (Throwable t) {
                    ApplicationModel.getInstance().debug(
                            getClass().getName() + ".accept failed to set header", t);
                }
                return true;
            }
        } catch (Throwable e) {
            // An error before the match is recorded leaves isMatched false and returns false.
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".accept failed", e);
        }
        return false;
    }

    
}
