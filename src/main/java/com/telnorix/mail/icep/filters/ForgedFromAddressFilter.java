package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.holder.BooleanHolder;

import javax.mail.Message;

/**
 * This filter marks messages whose "From" address appears to be forged.
 */
public class ForgedFromAddressFilter extends ForgedFilter {

  public ForgedFromAddressFilter() {
    super("mailicep.filter.forged.fromAddress");
  }

  /**
   * @param message
   *          to test.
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
      // Message is forged from address.
      boolean isForged = isForgedFromAddress(message, null, null, null, null);
      if (isForged) {
        // handledIn and the result are set before the headers, so a header failure still reports
        // the message as filtered.
        handledIn.setValue(true);
        isFiltered = true;
        try {
          // Mark message as potentially forgedFrom address
          AbstractFilter.setSpamRank(message, "forged");
          String[] headers = message.getHeader("X-SPAM-Status");
          // An existing X-SPAM-Status is kept, so an earlier verdict is not replaced with
          // "Possible".
          if (headers == null || headers.length == 0) {
            message.setHeader("X-SPAM-Status", "Possible");
          }
          message.setHeader("X-Filter-Matched", "Forged From-Email Address");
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
