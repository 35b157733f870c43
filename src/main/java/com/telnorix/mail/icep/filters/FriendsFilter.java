package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.AccountManager;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.holder.BooleanHolder;

import java.util.WeakHashMap;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;

/**
 * This filter determines whether a message is from a friend in which case it
 * is categorized as non-spam candidate, otherwise it is left to be
 * categorized by other rules.
 */
public class FriendsFilter extends AbstractFilter {

  public FriendsFilter() {
    super("mailicep.filter.friends");
  }

  /**
   * @see com.telnorix.mail.icep.filters.AbstractFilter#getPriority
   */
  public int getPriority() {
    return 9;
  }

  /**
   * Determines whether any sender of the message is one of the accounts or is
   * in the address book. Results are cached per message.
   * 
   * @param message
   *          to test.
   * @return true if message is from a friend.
   */
  public static boolean isFriend(Message message) {
    try {
      // The cache is keyed on the Message object, and entries go away once the message is no
      // longer referenced.
      Boolean b = (Boolean) cache.get(message);
      if(b != null) {
        return b.booleanValue();
      }
      // If message is send by friend, it's not spam or forged
      Address[] allFrom = MessageUtils.getAllFrom(message);
      if (allFrom == null) {
        // A null From list returns false without caching it, so the next call looks again.
        return false;
      }
      String[] emails = new String[allFrom.length];
      for (int i = 0; i < allFrom.length; i++) {
        if (allFrom[i] instanceof InternetAddress) {
          InternetAddress internetAddress = (InternetAddress) allFrom[i];
          emails[i] = internetAddress.getAddress();
        } else {
          // Non-Internet addresses are reduced to an email string from their text form.
          emails[i] = SmtpUtil.getEmail(allFrom[i].toString());
        }
        // Check email addresses if they belong to accounts
        if (AccountManager.getInstance().getByEmailAddress(emails[i]) != null) {
          cache.put(message, Boolean.TRUE);
          return true;
        }
      }

      if (ApplicationModel.getInstance().getAddressBook().match(emails)) {
        cache.put(message, Boolean.TRUE);
        return true;
      }
    } catch (Throwable ex) {
      DispatcherSupport.getInstance().fireErrorEvent(
          "FriendsFilter.isFriend failed", ex);
    }
    // Reached after an exception too, so a lookup that failed stays false for this message while
    // it is cached.
    cache.put(message, Boolean.FALSE);
    return false;
  }

  /**
   * @see com.telnorix.mail.icep.filters.AbstractFilter#accept( javax.mail.Message,
   *   com.telnorix.util.holder.BooleanHolder)
   */
  public boolean accept(Message message, BooleanHolder handledIn) {
    boolean isFiltered = false;
    // set the holder's value to false, so that the routing of opt-out and
    // possible spam is appropriately done according to config.
    handledIn.setValue(false);
    try {
      if (isFriend(message)) {
        invokeHandleRule(null, message, "FRIENDS LIST", false, null);
        isFiltered = true;
        try {
          // Mark message as non-spammer
          AbstractFilter.setSpamRank(message, "forged");
          message.setHeader("X-SPAM-Rank", "-100");
          // setHeader replaces every existing value, so any earlier "Possible" status and rank are
          // overwritten.
          message.setHeader("X-SPAM-Status", "No");
          message.setHeader("X-Filter-Matched", "Friends Filter");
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
  
  /**
   * Weak keys keep the cache from holding messages in memory.
   */
  private static WeakHashMap cache = new WeakHashMap();
}
