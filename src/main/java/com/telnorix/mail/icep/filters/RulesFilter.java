/*
 * Matches each incoming message against the user's rule list and marks it with spam-status and
 * matched-rule headers. accept asks matches for the rules that hold, lets each one be handled,
 * gathers their purge, friend and spam flags, and then writes X-SPAM-Status, X-SPAM-Rank and
 * X-Filter-Matched. matches walks the rules in RuleManager order; matchesRule scores one rule by
 * deriving a value for each condition tag and comparing it through matchesExpression, which sends
 * numbers to matchesInteger and dates to matchesLong. Tags that name another filter are answered
 * by invokeFilterByName, which runs that filter on the same message. The class declares no fields;
 * its static methods read only their arguments and application singletons.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.Rule;
import com.telnorix.mail.icep.RuleManager;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.util.DateUtil;
import com.telnorix.util.RegMatcher;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.holder.BooleanHolder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Header;
import javax.mail.Message;

/**
 * Applies user-defined email rules to an incoming message.
 */
public class RulesFilter extends AbstractFilter {
    /**
     * Passes the key mailicep.filter.rules to AbstractFilter; keys of the same form are what
     * invokeFilterByName hands to FilterManager.
     */
    public RulesFilter() {
        super("mailicep.filter.rules");
    }

    /**
     * Returns the constant 10 on every call; no state affects it.
     */
    public int getPriority() {
        return 10;
    }

    /**
     * Returns true when at least one rule matched, and false otherwise, including when a Throwable
     * escapes the outer try. purge is only ever set to true here, never reset, so it keeps the
     * caller's value when no matched rule purges. Headers are written only when some rule matched;
     * a message matching nothing is left unchanged.
     */
    public boolean accept(Message msg, BooleanHolder purge) {
        try {
            // Holds either just the first matching rule or every matching rule up to a stopping
            // one, as decided inside matches.
            ArrayList matchedRules = matches(msg);
            // set when one of the matched rules tags the message as friend
            boolean isFriend = false;
            // set when one of the matched rules tags the message as spam
            boolean isSpam = false;
            // Collects the condition text of each matched rule joined by --AND--; e.g. two rules
            // with conditions A and B give A --AND-- B.
            StringBuffer filtersMatched = new StringBuffer();

            for (int i = 0; i < matchedRules.size(); i++) {
                Rule r = (Rule) matchedRules.get(i);
                // Runs once for each matched rule, in match order, before that rule's purge and
                // tag flags are read; the conditions text passed here is the same text later
                // written to X-Filter-Matched.
                invokeHandleRule(r, msg, r.getConditionsAsString(), false,
                        null);
                // A single purging rule is enough to set purge for the whole message.
                if (r.isPurge())
                    purge.setValue(true);
                try {
                    // A rule tagged both friend and spam counts only as friend, because of the
                    // else-if.
                    if (r.isFriendTag())
                        isFriend = true;
                    else if (r.isSpamTag())
                        isSpam = true;
                    // The separator depends on the loop index, so it goes before every rule's text
                    // except the first.
                    if (i > 0)
                        filtersMatched.append(" --AND-- ");
                    filtersMatched.append(r.getConditionsAsString());
                } catch (Throwable e) {
                    // A failure while reading one rule's tags is logged at debug level and the
                    // loop moves on; that rule stays in matchedRules and still makes accept return
                    // true.
                    ApplicationModel.getInstance().debug(
                            getClass().getName()
                                    + ".accept failed to set header", e);
                }
            }
            // Friend wins over spam: if any matched rule is a friend rule the message gets rank
            // -100 and status No, even when another matched rule is tagged spam.
            if (matchedRules.size() > 0) {
                try {
                    if (isFriend) {
                        msg.setHeader("X-SPAM-Rank", "-100");
                        msg.setHeader("X-SPAM-Status", "No");
                    } else if (isSpam)
                        msg.setHeader("X-SPAM-Status", "Yes");
                    else {// there could have been a spam header already
                          // set so don't overwrite it
                        String[] spamheaders = msg.getHeader("X-SPAM-Status");
                        if (spamheaders == null || spamheaders.length == 0)
                            msg.setHeader("X-SPAM-Status", "Unknown");
                    }
                    // Written on every match and replaces any earlier X-Filter-Matched value; e.g.
                    // one rule with conditions text C yields User-Defined Rule=C.
                    msg.setHeader("X-Filter-Matched",
                            "User-Defined Rule=" + filtersMatched.toString());
                } catch (Throwable e) {
                    // A header failure is only logged; accept still returns true because rules did
                    // match.
                    ApplicationModel.getInstance().debug(
                            getClass().getName()
                                    + ".accept failed to set header", e);
                }
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            // Failures outside the inner catches, such as in invokeHandleRule, raise an error
            // event and fall through to false, even if purge was already set to true.
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".accept failed", e);
        }
        return false;
    }

    /**
     * Returns the matched rules in RuleManager order and never null. With isMatchAllRules false
     * only the first matching rule is returned; with it true, matching continues until a rule asks
     * to stop. E.g. rules R1 (no match), R2 (match, no stop), R3 (match): false gives [R2], true
     * gives [R2, R3]. Any Throwable is logged and the rules matched so far are returned.
     */
    public static ArrayList matches(Message msg) {
        ArrayList matches = new ArrayList();
        try {
            // The full rule list is fetched afresh for every message.
            Rule[] rules = RuleManager.getInstance().get();
            // Read once per call, so a configuration change takes effect from the next message.
            boolean matchAllRules = ApplicationModel.getConfig()
                    .isMatchAllRules();
            for (int i = 0; i < rules.length; i++) {
                // Rules are evaluated strictly in order; any rule after a break is never
                // evaluated.
                if (matchesRule(rules[i], msg)) {
                    matches.add(rules[i]);
                    // We stop processing more rules if the current rule
                    // requires it or only the first match is wanted
                    if ((rules[i].isStopProcessingFurtherRules())
                            || (!matchAllRules)) {
                        // The rule that triggers the break has already been added, so it is the
                        // last element of the result.
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            ApplicationModel.getInstance().log(
                    "RulesFilter.matches(msg) failed", e);
        }
        return matches;
    }

    /**
     * A rule is a list of conditions, each holding tags, expressions and one operator. A condition
     * matches when any of its tags matches, trying tags in order until one does. AND rules need
     * every condition to match, other rules need at least one, and isNot then inverts the result.
     * Any Throwable returns false without applying isNot.
     */
    public static boolean matchesRule(Rule rule, Message msg) {
        try {
            int num_matches = 0;
            // Both holders are filled by MessageUtils.toBytes for TAG_CONTENT and shared by all
            // conditions of the rule; their contents are not read afterwards in this method.
            BooleanHolder gotErrorReceivingAttachment = new BooleanHolder();
            BooleanHolder anyAttachments = new BooleanHolder();

            // Each condition adds at most one to num_matches, however many of its tags match.
            for (int i = 0; i < rule.getConditions().length; i++) {
                boolean isMatched = false;
                String[] strings = null;
                Object value = null;

                // Copies the expressions so that TAG_HEADER_ can rewrite the first entry without
                // changing the expressions stored on the rule. The rewrite then applies only to
                // this evaluation.
                String otherregex[] = new String[rule.getConditions()[i]
                        .getExpressions().length];
                for (int k = 0; k < rule.getConditions()[i].getExpressions().length; k++) {
                    otherregex[k] = new String(rule.getConditions()[i]
                            .getExpressions()[k]);
                }

                // NOTE: We stop at the first tag that matches
                for (int j = 0; !isMatched
                        && j < rule.getConditions()[i].getTags().length; j++) {
                    // Tags fall into two groups: most assign value (a String[], Integer or Long)
                    // for the comparison after the switch, while boolean tags set isMatched
                    // directly.
                    switch (rule.getConditions()[i].getTags()[j]) {
                        case Rule.TAG_FROM:
                            // Only the email part of each From address is compared; display names
                            // are compared by TAG_FROM_NAME. With no senders, value is not
                            // assigned here.
                            Address[] senders = MessageUtils.getAllFrom(msg);
                            if (senders != null && senders.length > 0) {
                                strings = new String[senders.length];
                                for (int k = 0; k < senders.length; k++) {
                                    strings[k] = SmtpUtil.getEmail(senders[k]);
                                }
                                value = strings;
                            }
                            break;

                        case Rule.TAG_SUBJECT:
                            String subject = msg.getSubject();
                            // A missing subject leaves value null, which matchesExpression treats
                            // as empty.
                            if (subject == null)
                                value = null;
                            else
                                value = new String[] { subject };
                            break;

                        case Rule.TAG_TO:
                            // TO, CC and BCC are read one type at a time; TAG_RECIPIENTS uses the
                            // one-argument getRecipients instead.
                            Address[] torecipients = MessageUtils.getRecipients(
                                    msg, Message.RecipientType.TO);
                            if (torecipients != null && torecipients.length > 0) {
                                strings = new String[torecipients.length];
                                for (int k = 0; k < torecipients.length; k++) {
                                    strings[k] = SmtpUtil
                                            .getEmail(torecipients[k]);
                                }
                                value = strings;
                            }
                            break;

                        case Rule.TAG_REPLYTO:
                            Address[] replytos = MessageUtils.getReplyTo(msg);
                            if (replytos != null && replytos.length > 0) {
                                strings = new String[replytos.length];
                                for (int k = 0; k < replytos.length; k++) {
                                    strings[k] = SmtpUtil.getEmail(replytos[k]);
                                }
                                value = strings;
                            }
                            break;

                        case Rule.TAG_CC:
                            Address[] ccrecipients = MessageUtils
                                    .getRecipients(msg, Message.RecipientType.CC);
                            if (ccrecipients != null && ccrecipients.length > 0) {
                                strings = new String[ccrecipients.length];
                                for (int k = 0; k < ccrecipients.length; k++) {
                                    strings[k] = SmtpUtil
                                            .getEmail(ccrecipients[k]);
                                }
                                value = strings;
                            }
                            break;

                        case Rule.TAG_BCC:
                            Address[] bccrecipients = MessageUtils
                                    .getRecipients(msg, Message.RecipientType.BCC);
                            if (bccrecipients != null && bccrecipients.length > 0) {
                                strings = new String[bccrecipients.length];
                                for (int k = 0; k < bccrecipients.length; k++) {
                                    strings[k] = SmtpUtil
                                            .getEmail(bccrecipients[k]);
                                }
                                value = strings;
                            }
                            break;

                        case Rule.TAG_DATE:
                            // The sent date becomes a Long of epoch milliseconds, which sends
                            // matchesExpression down its date-parsing path to matchesLong.
                            value = new Long(MessageUtils.getSentDate(msg)
                                    .getTime());
                            break;

                        case Rule.TAG_SIZE:
                            // The size becomes an Integer, so the comparison parses the first
                            // expression as a number.
                            value = new Integer(msg.getSize());
                            break;
                        case Rule.TAG_CONTENT:
                            // The whole message as bytes is turned into one string with the
                            // platform default charset, and that single string is matched.
                            value = new String[] { new String(MessageUtils.toBytes(msg,
                                    gotErrorReceivingAttachment,
                                    anyAttachments)) };
                            break;

                        case Rule.TAG_CONTENT_TYPE:
                            // Tested right here against every expression by isMimeType, and the
                            // operator is not consulted; e.g. expressions text/plain and text/html
                            // match a message of either type.
                            isMatched = false;
                            // match the content type against every
                            // expression
                            for (int k = 0; k < otherregex.length; k++) {
                                if (msg.isMimeType(otherregex[k])) {
                                    isMatched = true;
                                    break;
                                }
                            }
                            break;

                        case Rule.TAG_HAS_ATTACHMENT:
                            if (MessageUtils.hasAttachment(msg)) {
                                isMatched = true;
                            }
                            break;

                        case Rule.TAG_RESENT_BY:
                            // getHeader returns every value of the header, so a message with
                            // several Resent-By lines is matched against each.
                            value = msg.getHeader("Resent-By");
                            break;

                        case Rule.TAG_RECIPIENTS:
                            // Gathers the email part of every recipient; if MessageUtils returns
                            // null, value is not assigned here.
                            Vector v = new Vector();
                            Address[] allrecipients = MessageUtils
                                    .getRecipients(msg);
                            if (allrecipients != null) {
                                for (int k = 0; k < allrecipients.length; k++) {
                                    v.addElement(SmtpUtil
                                            .getEmail(allrecipients[k]));
                                }
                                strings = new String[v.size()];
                                v.copyInto(strings);
                                value = strings;
                            }
                            break;

                        case Rule.TAG_NUM_RECIPIENTS:
                            // The count is wrapped as an Integer so the numeric operators apply;
                            // e.g. 12 recipients with expression 10 and OPERATOR_GT matches.
                            int val = MessageUtils.getRecipients(msg).length;
                            value = new Integer(val);
                            break;

                        case Rule.TAG_RECEIVED:
                            // Each Received line is a separate value, so a pattern can match any
                            // one hop.
                            value = msg.getHeader("Received");
                            break;

                        case Rule.TAG_SAME_FROM_TO:
                            // Compares only the first TO address with the first From address,
                            // case-insensitively by email. When either list is empty, or reading
                            // them throws, continue skips the expression check and moves on to the
                            // next tag of this condition.
                            try {
                                Address tos[] = msg
                                        .getRecipients(Message.RecipientType.TO);
                                Address froms[] = MessageUtils.getAllFrom(msg);
                                if (tos == null || tos.length == 0
                                        || froms == null || froms.length == 0) {
                                    continue;
                                }
                                if (SmtpUtil.getEmail(tos[0]).equalsIgnoreCase(
                                        SmtpUtil.getEmail(froms[0])))
                                    isMatched = true;
                            } catch (Exception e) {
                                ApplicationModel.getInstance().log(
                                        "RulesFilter.matchesRule(msg) failed",
                                        e);
                                continue;
                            }
                            break;

                        case Rule.TAG_FRIENDS:
                            Address[] adr = MessageUtils.getAllFrom(msg);
                            // All From addresses are passed together to the address book's match
                            // method.
                            if (ApplicationModel.getInstance().getAddressBook()
                                    .match(adr)) {
                                isMatched = true;
                            }
                            break;

                        case Rule.TAG_SPAMMERS:
                            // adr is declared in the switch block above and is assigned again
                            // here, so no earlier From lookup is reused.
                            adr = MessageUtils.getAllFrom(msg);
                            if (ApplicationModel.getInstance().getSpammers()
                                    .match(adr)) {
                                isMatched = true;
                            }
                            break;
                        case Rule.TAG_JESIP:
                            // Delegates to the filter held under this key, and that filter's
                            // accept result becomes the tag result; the later list-based tags
                            // follow the same pattern with their own keys.
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.jesip");
                            break;
                        case Rule.TAG_DSSL:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.dssl");
                            break;
                        case Rule.TAG_ORBS:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.orbs");
                            break;

                        case Rule.TAG_RBL:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.rbl");
                            break;

                        case Rule.TAG_DUL:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.dul");
                            break;

                        case Rule.TAG_RSS:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.rss");
                            break;

                        case Rule.TAG_BULK_MESSAGE:
                            // Decided by BulkFilter's static check rather than through
                            // FilterManager.
                            isMatched = BulkFilter.isBulk(msg);
                            break;

                        case Rule.TAG_X_MAILER:
                            value = msg.getHeader("X-Mailer");
                            break;

                        case Rule.TAG_X_UIDL:
                            value = msg.getHeader("X-UIDL");
                            break;

                        case Rule.TAG_X_REPLYTO:
                            value = msg.getHeader("X-Reply-To");
                            break;

                        case Rule.TAG_COMMENTS:
                            value = msg.getHeader("Comments");
                            break;

                        case Rule.TAG_ANY_HEADER:
                            // Collects the value of every header without its name, so an
                            // expression is tested against each header value.
                            Enumeration headers = msg.getAllHeaders();
                            v = new Vector();
                            while (headers.hasMoreElements()) {
                                v
                                        .addElement(((Header) headers
                                                .nextElement()).getValue());
                            }
                            strings = new String[v.size()];
                            v.copyInto(strings);
                            value = strings;
                            break;

                        case Rule.TAG_HEADER_:
                            // the first expression holds "<header>:-EXPR-:<expression>"
                            String hdr = null;
                            // E.g. X-Priority:-EXPR-:1 gives header X-Priority and leaves 1 as the
                            // first expression, which is then compared with every X-Priority
                            // value. Only otherregex[0] is split; later expressions are used as
                            // written.
                            int index = (otherregex.length > 0) ? otherregex[0]
                                    .indexOf(":-EXPR-:") : -1;
                            if (index != -1) {
                                hdr = otherregex[0].substring(0, index);
                                otherregex[0] = otherregex[0].substring(index
                                        + ":-EXPR-:".length());
                                value = msg.getHeader(hdr);
                            } else {
                                // Without the marker no header is read and only a debug line is
                                // logged; the expression check after the switch still runs.
                                ApplicationModel
                                        .getInstance()
                                        .debug(
                                                "!!!!!!RulesFilter.matchesRule() could not find :-EXPR-: in "
                                                        + rule);
                            }
                            break;

                        case Rule.TAG_MESSAGE_ID:
                            value = msg.getHeader("Message-ID");
                            break;

                        case Rule.TAG_X_ORIGINATING_IP:
                            value = msg.getHeader("X-ORIGINATING-IP");
                            break;
                        case Rule.TAG_FLAGGED:
                            // Reads the FLAGGED system flag already set on the message.
                            isMatched = msg.isSet(Flags.Flag.FLAGGED);
                            break;

                        case Rule.TAG_FORGED_ROUTE:
                            isMatched = ForgedFilter.isForgedRoute(msg);
                            break;

                        case Rule.TAG_FORGED_MESSAGE_ID:
                            isMatched = ForgedFilter.isForgedMessageID(msg);
                            break;

                        case Rule.TAG_FORGED_FROM_ADDRESS:
                            // Called with four nulls, so only the message itself feeds the check.
                            isMatched = ForgedFilter.isForgedFromAddress(msg,
                                    null, null, null, null);
                            break;

                        case Rule.TAG_RECIPIENT_FOR:
                            // value is assigned only when a for-recipient is found.
                            Address forRecipient = MessageUtils
                                    .getForRecipient(msg);
                            if (forRecipient != null) {
                                value = new String[] { SmtpUtil
                                        .getEmail(forRecipient) };
                            }
                            break;

                        case Rule.TAG_IGNORANT:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.ignorant");
                            break;
                        case Rule.TAG_WIN_EXEC:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.winExecExtensions");
                            break;
                        case Rule.TAG_ATTACHMENT_NAME:
                            value = MessageUtils.getAttachmentNames(msg);
                            break;

                        case Rule.TAG_VIRUS:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.virus");
                            break;
                        case Rule.TAG_SBL:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.sbl");
                            break;
                        case Rule.TAG_BLACKHOLE:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.blackhole");
                            break;
                        case Rule.TAG_TLD:
                            // A missing or empty country code skips the expression check through
                            // continue, and the next tag is tried.
                            String cc = TldFilter.getCountryCode(msg);
                            if (cc == null || cc.length() == 0) {
                                isMatched = false;
                                continue;
                            } else {
                                value = new String[] { cc };
                            }
                            break;
                        case Rule.TAG_DSBL:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.dsbl");
                            break;
                        case Rule.TAG_DNSBL:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.dnsbl");
                            break;
                        case Rule.TAG_SPEWS:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.spews");
                            break;
                        case Rule.TAG_SPAMCOP:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.spamcop");
                            break;
                        case Rule.TAG_MONKEYS:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.monkeys");
                            break;
                        case Rule.TAG_FIVETEN:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.fiveten");
                            break;
                        case Rule.TAG_RFC_IGNORANT:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.rfc.ignorant");
                            break;
                        case Rule.TAG_VISI_RSL:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.visi");
                            break;
                        case Rule.TAG_MBIT2:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.mbit2");
                            break;
                        case Rule.TAG_RAZOR:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.razor");
                            break;
                        case Rule.TAG_FROM_NAME:
                            // Unlike TAG_FROM, this compares the display name of each From
                            // address.
                            Address[] addrs = MessageUtils.getAllFrom(msg);
                            if (addrs != null && addrs.length > 0) {
                                strings = new String[addrs.length];
                                for (int k = 0; k < addrs.length; k++) {
                                    strings[k] = SmtpUtil.getName(addrs[k]);
                                }
                                value = strings;
                            }
                            break;
                        case Rule.TAG_ADULT_WORDS:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.adult.words");
                            break;
                        case Rule.TAG_SPAM_PHRASES:
                            isMatched = invokeFilterByName(msg,
                                    "mailicep.filter.spam.phrases");
                            break;
                        case Rule.TAG_ATTACHMENT_DESC:
                            value = MessageUtils.getAttachmentDesc(msg);
                            break;
                        case Rule.TAG_CONTENT_LENGTH:
                            // Matches on the character count of all text content; e.g. 2500
                            // characters against expression 2000 with OPERATOR_GE matches.
                            String content = MessageUtils.getAllTextContent(msg);
                            value = new Integer(content.length());
                            break;
                        case Rule.TAG_ONLY_IMAGES:
                            isMatched = MessageUtils.onlyImages(msg);
                            break;
                        default:
                            break;
                    }

                    // Boolean tags have already set isMatched, so only value-producing tags reach
                    // matchesExpression. A match breaks out of the tag loop; no match leaves
                    // isMatched false and the next tag is tried.
                    if (!Rule.isBooleanTag(rule.getConditions()[i].getTags()[j])) {
                        // Now we can check against the object, expressions
                        // and operator
                        try {
                            // If the switch already set isMatched, the comparison is skipped and
                            // the tag counts as matched.
                            if (isMatched
                                    || matchesExpression(value,
                                            otherregex, rule.getConditions()[i]
                                                    .getOperator())) {
                                isMatched = true;
                                break;
                            }
                        } catch (IllegalArgumentException e) {
                            // An IllegalArgumentException from the comparison is logged with the
                            // tag and condition, and the tag counts as unmatched.
                            ApplicationModel.getInstance().log(
                                    "RulesFilter.matchesRule(msg): "
                                            + "Internal Error: null value for "
                                            + "tag "
                                            + rule.getConditions()[i]
                                                    .getTags()[j]
                                            + ", condition "
                                            + rule.getConditions()[i], e);
                        }
                    }
                }
                if (isMatched)
                    num_matches++;
            }
            // E.g. 3 conditions with 2 matched: an AND rule is false and an OR rule true, and
            // isNot flips each. A rule with no conditions is true as AND and false otherwise,
            // before isNot.
            boolean ruleMatched = rule.isAnd() ? (num_matches == rule
                    .getConditions().length) : (num_matches > 0);
            if (rule.isNot())
                ruleMatched = !ruleMatched;
            return ruleMatched;
        } catch (Throwable e) {
            ApplicationModel.getInstance().log(
                    "RulesFilter.matchesRule(msg) failed", e);
            return false;
        }
    }

    /**
     * Chooses the comparison by the value's runtime type: an Integer is compared numerically with
     * the first expression, a Long is compared as a date with the first expression, and anything
     * else is cast to String[] and matched against all expressions. A value of another type fails
     * that cast, and the exception is not caught here. With no expressions only emptiness is
     * tested.
     */
    public static boolean matchesExpression(Object value, String[] regex,
            int operator) {

        if (regex != null && regex.length != 0) {

            // Match against number
            if (regex != null && regex.length > 0 && value instanceof Integer) {
                try {
                    int i = Integer.parseInt(regex[0]);
                    return matchesInteger(new int[] { ((Integer) value)
                            .intValue() }, i, operator);
                } catch (Throwable e) {
                    ApplicationModel.getInstance().log(
                            "RulesFilter.matchesExpression() failed", e);
                    return false;
                }
            }

            // Match against date
            if (regex != null && regex.length > 0 && value instanceof Long) {
                try {
                    long l = 0;
                    // try the short, medium and long date formats in turn
                    try {
                        // Formats are tried short, then medium, then long; if all three fail, the
                        // short-format exception is rethrown, caught below, and gives false.
                        l = DateUtil.shortDate.parse(regex[0]).getTime();
                    } catch (ParseException e) {
                        try {
                            l = DateUtil.mediumDate.parse(regex[0]).getTime();
                        } catch (ParseException ex) {
                            try {
                                l = DateUtil.longDate.parse(regex[0]).getTime();
                            } catch (ParseException ee) {
                                throw (e); // throw (original) exception
                            }
                        }
                    }
                    // The message date sits on the left, so OPERATOR_LT means sent before the
                    // parsed date.
                    return matchesLong(
                            new long[] { ((Long) value).longValue() }, l,
                            operator);
                } catch (Throwable e) {
                    ApplicationModel.getInstance().log(
                            "RulesFilter.matchesExpression() failed", e);
                    return false;
                }
            }
            // Only the first element decides emptiness. An empty or missing value matches just
            // OPERATOR_UNDEFINED, which means "is empty".
            String[] vals = (String[]) value;
            if (vals == null || vals.length == 0 || vals[0] == null
                    || vals[0].length() == 0) {
                // E.g. a missing Subject (null value) gives false with OPERATOR_CONTAINS but true
                // with OPERATOR_UNDEFINED.
                if (operator == Rule.OPERATOR_UNDEFINED) {
                    return true;
                } else {
                    return false;
                }
            }
            // Each value is tried against each expression; the first pair that satisfies the
            // operator returns true, so every operator here is an any-pair test.
            for (int k = 0; k < vals.length; k++) {
                switch (operator) {

                    case Rule.OPERATOR_EQ:
                        for (int i = 0; i < regex.length; i++) {
                            try {
                                if (RegMatcher.matches(vals[k], regex[i])) {
                                    return true;
                                }
                            } catch (RuntimeException e) {
                                // A matching error on one pair is logged and the remaining
                                // expressions are still tried.
                                ApplicationModel.getInstance().log(
                                        "RulesFilter.matchesExpression(): "
                                                + "Error matching = " + vals[k]
                                                + " in " + regex[i], e);
                            }
                        }
                        break;

                    case Rule.OPERATOR_NE:
                        for (int i = 0; i < regex.length; i++) {
                            try {
                                // So NE is true as soon as one value fails to match one
                                // expression; e.g. a value matching the first of two expressions
                                // but not the second still returns true.
                                if (!RegMatcher.matches(vals[k], regex[i])) {
                                    return true;
                                }
                            } catch (RuntimeException e) {
                                ApplicationModel.getInstance().log(
                                        "RulesFilter.matchesExpression(): "
                                                + "Error matching != "
                                                + vals[k] + " in " + regex[i], e);
                            }
                        }
                        break;

                    case Rule.OPERATOR_NOT_CONTAINS:
                        for (int i = 0; i < regex.length; i++) {
                            try {
                                // Likewise, any single value and expression pair without
                                // containment returns true.
                                if (!RegMatcher.contains(vals[k], regex[i])) {
                                    return true;
                                }
                            } catch (RuntimeException e) {
                                ApplicationModel.getInstance().log(
                                        "RulesFilter.matchesExpression(): "
                                                + "Error matching !~ "
                                                + vals[k] + " in " + regex[i], e);
                            }
                        }
                        break;

                    case Rule.OPERATOR_CONTAINS:
                        for (int i = 0; i < regex.length; i++) {
                            try {
                                if (RegMatcher.contains(vals[k], regex[i])) {
                                    return true;
                                }
                            } catch (RuntimeException e) {
                                ApplicationModel.getInstance().log(
                                        "RulesFilter.matchesExpression(): "
                                                + "Error matching ~ "
                                                + vals[k] + " in " + regex[i], e);
                            }
                        }
                        break;

                    case Rule.OPERATOR_STARTS_WITH:
                        for (int i = 0; i < regex.length; i++) {
                            try {
                                // The anchor is prepended to the expression text before contains
                                // is called; e.g. expression abc becomes ^abc.
                                if (RegMatcher.contains(vals[k], "^" + regex[i])) {
                                    return true;
                                }
                            } catch (RuntimeException e) {
                                ApplicationModel.getInstance().log(
                                        "RulesFilter.matchesExpression(): "
                                                + "Error matching starts with "
                                                + vals[k] + " in " + regex[i], e);
                            }
                        }
                        break;

                    case Rule.OPERATOR_ENDS_WITH:
                        for (int i = 0; i < regex.length; i++) {
                            try {
                                // The anchor is appended to the expression text; e.g. expression
                                // org becomes org$.
                                if (RegMatcher
                                        .contains(vals[k], regex[i] + "$")) {
                                    return true;
                                }
                            } catch (RuntimeException e) {
                                ApplicationModel.getInstance().log(
                                        "RulesFilter.matchesExpression(): "
                                                + "Error matching ends with "
                                                + vals[k] + " in " + regex[i], e);
                            }
                        }
                        break;

                    case Rule.OPERATOR_NOT_STARTS_WITH:
                        for (int i = 0; i < regex.length; i++) {
                            try {
                                if (!RegMatcher
                                        .contains(vals[k], "^" + regex[i])) {
                                    return true;
                                }
                            } catch (RuntimeException e) {
                                ApplicationModel
                                        .getInstance()
                                        .log(
                                                "RulesFilter.matchesExpression(): "
                                                        + "Error matching !starts with "
                                                        + vals[k] + " in " + regex[i], e);
                            }
                        }
                        break;

                    case Rule.OPERATOR_NOT_ENDS_WITH:
                        for (int i = 0; i < regex.length; i++) {
                            try {
                                if (!RegMatcher
                                        .contains(vals[k], regex[i] + "$")) {
                                    return true;
                                }
                            } catch (RuntimeException e) {
                                ApplicationModel
                                        .getInstance()
                                        .log(
                                                "RulesFilter.matchesExpression(): "
                                                        + "Error matching !ends with "
                                                        + vals[k] + " in " + regex[i], e);
                            }
                        }
                        break;

                    case Rule.OPERATOR_UNDEFINED:
                        // UNDEFINED stands for an empty value; reaching this point means the first
                        // value was not empty, so it fails at once.
                        return false;

                    default:
                        break;
                }
            }
            return false;
        }

        // With no expressions, only emptiness is tested. An empty value satisfies OPERATOR_EQ and
        // OPERATOR_UNDEFINED, and a non-empty value satisfies OPERATOR_NE.
        if (value instanceof String[]) {
            String[] v = (String[]) value;
            // Only the first element decides emptiness here too; e.g. an array holding one empty
            // string gives true for OPERATOR_EQ, and a non-empty first value gives true for
            // OPERATOR_NE. Other value types and other operators give false.
            if (v == null || v.length == 0 || v[0].length() == 0) {
                if (operator == Rule.OPERATOR_UNDEFINED) {
                    return true;
                }
                if (operator == Rule.OPERATOR_EQ) {
                    return true;
                }
            } else if (operator == Rule.OPERATOR_NE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Operators OPERATOR_EQ to OPERATOR_GE mean ==, !=, <, <=, > and >=, with the value on the
     * left. It is true if any value satisfies the operator. An unknown operator or an empty array
     * gives false.
     */
    public static boolean matchesInteger(int[] values, int val, int operator) {
        for (int k = 0; k < values.length; k++) {
            switch (operator) {
                case Rule.OPERATOR_EQ:
                    if (values[k] == val)
                        return true;
                    break;
                case Rule.OPERATOR_NE:
                    if (values[k] != val)
                        return true;
                    break;
                // E.g. values [3] and val 5 with OPERATOR_LT give true, while OPERATOR_GT gives
                // false.
                case Rule.OPERATOR_LT:
                    if (values[k] < val)
                        return true;
                    break;
                case Rule.OPERATOR_LE:
                    if (values[k] <= val)
                        return true;
                    break;
                case Rule.OPERATOR_GT:
                    if (values[k] > val)
                        return true;
                    break;
                case Rule.OPERATOR_GE:
                    if (values[k] >= val)
                        return true;
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Uses the same operator rules as matchesInteger, but on long values; matchesExpression passes
     * the message date in epoch milliseconds. E.g. values [1000] and val 2000 give false with
     * OPERATOR_GE and true with OPERATOR_LE. An unknown operator or an empty array gives false.
     */
    public static boolean matchesLong(long[] values, long val, int operator) {
        for (int k = 0; k < values.length; k++) {
            switch (operator) {
                case Rule.OPERATOR_EQ:
                    if (values[k] == val)
                        return true;
                    break;
                case Rule.OPERATOR_NE:
                    if (values[k] != val)
                        return true;
                    break;
                case Rule.OPERATOR_LT:
                    if (values[k] < val)
                        return true;
                    break;
                case Rule.OPERATOR_LE:
                    if (values[k] <= val)
                        return true;
                    break;
                case Rule.OPERATOR_GT:
                    if (values[k] > val)
                        return true;
                    break;
                case Rule.OPERATOR_GE:
                    if (values[k] >= val)
                        return true;
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Looks the filter up in FilterManager by key and returns its accept result. A missing filter,
     * or any Throwable from the lookup or from accept, gives false. The purge holder is created
     * fresh and then dropped, so a filter invoked through a rule tag cannot set purge for this
     * message.
     */
    public static boolean invokeFilterByName(Message msg, String componentName) {
        try {
            FilterI f = FilterManager.getInstance().get(componentName);
            if (f == null) {
                return false;
            }
            if (f.accept(msg, new BooleanHolder()))
                return true;
        } catch (Throwable e) {
        }
        return false;
    }
}
