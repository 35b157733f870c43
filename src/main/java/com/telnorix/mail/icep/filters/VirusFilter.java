package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.Rule;
import com.telnorix.mail.icep.RuleManager;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import java.io.InputStream;

import javax.mail.Message;

import org.xml.sax.SAXException;

/**
 * This class checks viruses
 * 
 */
public class VirusFilter extends AbstractFilter {
    /**
     * This stays null if the configured rule file fails to load, and getRules guards against that
     * case.
     */
    protected RuleManager virusRuleManager;

    public VirusFilter() {
        // Passes this filter's property prefix to AbstractFilter.
        super("mailicep.filter.virus");
        try {
            final String virusRulesFile = ApplicationModel.getConfig()
                    .getVirusRuleFile();
            // Configured rules load first, so the built-in rules are only added on top of them.
            this.virusRuleManager = new RuleManager(virusRulesFile);
            // merge in the built-in virus rules
            final InputStream virusRulesStream = getClass().getResourceAsStream(
                    "/resources/PlexMailer/VirusRules.xml");
            // If the built-in resource is missing, the stream is null and the failure is logged by
            // the catch below, but the configured rules already loaded are kept.
            final Rule[] virusRules = new RuleManager(
                    null,
                    virusRulesStream).get();
            for (int i = 0; i < virusRules.length; i++) {
                try {
                    // Each add failure is ignored on its own, for example when a rule is rejected
                    // as a duplicate, so one bad rule does not stop the rest.
                    this.virusRuleManager.add(virusRules[i]);
                } catch (Exception e) {
                }
            }
        } catch (SAXException ex) {
            // A SAX error can wrap another exception, so both the error and the wrapped cause are
            // logged.
            ApplicationModel.getInstance().log(
                    "VirusFilter failed to parse XML:",
                    ex);
            ApplicationModel.getInstance().log(
                    "VirusFilter SAX nested ex:",
                    ex.getException());
        } catch (Exception ex) {
            ApplicationModel.getInstance().log(
                    "VirusFilter constructor failed:",
                    ex);
        }
    }

    /**
     * @return priority of this filter lower the better
     */
    public int getPriority() {
        // Lower values run earlier, and this value sets where virus checks fall in the filter
        // order.
        return 9;
    }

    /**
     * Determines whether the message is virus
     * 
     * @param message mail message to filter.
     * @return the matching virus rule, or null if none matched.
     */
    public static Rule isVirus(final Message message) {
        try {
            // Rules come from the shared filter instance held by FilterManager, not from the
            // object that called this.
            Rule[] rules = FilterManager.getInstance().getVirusFilter()
                    .getRules();
            for (int i = 0; i < rules.length; i++) {
                try {
                    // The first matching rule wins, so rule order decides which description and
                    // purge setting apply.
                    if (RulesFilter.matchesRule(rules[i], message)) {
                        return rules[i];
                    }
                } catch (Exception e) {
                    // A rule that throws is logged and skipped, and the remaining rules are still
                    // tried.
                    ApplicationModel.getInstance().log(
                            "VirusFilter.isVirus() failed message "
                                    + message.getSubject()
                                    + ", rule "
                                    + rules[i].getConditionsAsString());
                }
            }
        } catch (Throwable t) {
            ApplicationModel.getInstance().log(
                    "VirusFilter.isVirus() failed ",
                    t);
        }
        // Null means no rule matched, or the rule list itself could not be obtained.
        return null;
    }

    /**
     * Determines whether the message is accepted. If it is not accepted it
     * should be rejected.
     * 
     * @param message mail message to filter.
     * @param expungeFlag true if mail message has to be expunged, otherwise
     *            false.
     * @return true if the message is accepted, otherwise false.
     */
    public boolean accept(final Message message,
            final BooleanHolder expungeFlag) {
        // The flag is cleared first so that non-matching paths never expunge.
        expungeFlag.setValue(false);
        try {
            // False is passed for reporting, so virus matches are never reported as spammers.
            final Rule foundRule = isVirus(message);
            if (foundRule != null) {
                // found virus
                invokeHandleRule(
                        foundRule,
                        message,
                        foundRule.getConditionsAsString(),
                        false,
                        null);

                // if the matched rule is set to purge then delete the
                // message
                if (foundRule.isPurge()) {
                    // Unlike the list filters, expunging depends on the matched rule's purge
                    // setting.
                    expungeFlag.setValue(true);
                }
                ApplicationModel.getInstance().debug(
                        "VirusFilter.accept() matched message "
                                + message.getSubject()
                                + ", expunge ? "
                                + expungeFlag.getValue()
                                + ", rule "
                                + foundRule.getConditionsAsString());
                try {
                    // Header updates are best effort, and the match stands even if they fail.
                    AbstractFilter.setSpamRank(message, "virus");
                    message.setHeader("X-Virus", "Yes");
                    message.setHeader("X-SPAM-Status", "Yes");
                    message.setHeader("X-Filter-Matched", "VIRUS ["
                            + foundRule.getDescription()
                            + "]");
                } catch (Throwable t) {
                    ApplicationModel.getInstance().debug(
                            getClass().getName()
                                    + ".accept failed to set header",
                            t);
                }
                // True here means a virus rule matched.
                return true;
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".accept failed",
                    t);
        }
        return false;
    }

    /**
     * The rules manager
     * 
     * @return rules manager.
     */
    public RuleManager getRulesManager() {
        return virusRuleManager;
    }

    public Rule[] getRules() {
        // An empty array is returned instead of null when rule loading failed in the constructor.
        return virusRuleManager != null ? virusRuleManager.get() : new Rule[0];
    }
}
