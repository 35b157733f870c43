package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import javax.mail.Message;

/**
 * This filter checks forged message-id on the message to determine if it is
 * spam.
 */
public class ForgedMessageIDFilter extends ForgedFilter {

  /**
   * Constructor
   */
  public ForgedMessageIDFilter() {
    super("mailicep.filter.forged.messageID");
  }

  /**
   * @param message
   *          to test
   * @param handledIn
   *          is set to true if message is handled by this filter.
   * @return true if message matches criteria for this filter.
   */
  public boolean accept(Message message, BooleanHolder handledIn) {
    boolean isFiltered = false;
    try {
      // If message is sent by friend, it's not spam or forged
      if (FriendsFilter.isFriend(message)) {
        return false;
      }
      // Message has a forged Message-ID.
      if (ForgedFilter.isForgedMessageID(message)) {
        // handledIn is set before the headers are written, so the match still counts if writing
        // them fails.
        handledIn.setValue(true);
        isFiltered = true;
        try {
          // Mark message as potentially forged
          AbstractFilter.setSpamRank(message, "forged");
          String[] headers = message.getHeader("X-SPAM-Status");
          // "Possible" is written only when no earlier filter set X-SPAM-Status.
          if (headers == null || headers.length == 0) {
            message.setHeader("X-SPAM-Status", "Possible");
          }
          message.setHeader("X-Filter-Matched", "Forged Message-ID Header");
        } catch (Throwable ex) {
          ApplicationModel.getInstance()
              .debug(
                  this.getClass().getName()
                      + ".accept failed to set header", ex);
        }
      }

    } catch (Throwable ex) {
      DispatcherSupport.getInstance().fireErrorEvent(
          this.getClass().getName() + ".accept failed", ex);
    }
    return isFiltered;
  }
}
