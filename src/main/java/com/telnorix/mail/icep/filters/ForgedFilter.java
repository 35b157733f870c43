package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.net.NetFacade;
import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.util.DebugTimer;
import com.telnorix.util.SmtpUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.URLName;

/**
 * The purpose of this class is to find any forged message headers. Some of
 * these headers are for forged email address and message-ids and forged email
 * routing. Forged email addresses/routes are signs that the email is created by
 * spammer.
 */
public abstract class ForgedFilter extends AbstractFilter {

  /**
   * @param id
   */
  public ForgedFilter(String id) {
    super(id);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.telnorix.mail.icep.filters.AbstractFilter#getPriority()
   */
  public int getPriority() {
    return 7;
  }

  /**
   * Determines whether the message has friend or accounts with the same
   * email-address in which case we can safely assume it's non-spam. Otherwise
   * it checks if the message has a valid Message-Id by matching
   * <.+@.+\\..+>
   * 
   * @param message
   * @return true if forged, false otherwise.
   */
  public static boolean isForgedMessageID(Message message) {
    try {
      // If message is send by friend, it's not spam
      if (FriendsFilter.isFriend(message)) {
        return false;
      }
      // The pattern needs a dot somewhere after the @, so an id like <abc@localhost> counts as
      // forged.
      return !AbstractFilter.headerMatches(message, "Message-ID",
          "<.+@.+\\..+>");
    } catch (Throwable ex) {
      DispatcherSupport.getInstance().fireErrorEvent(
          ForgedFilter.class.getName() + ".isForgedMessageIDfailed", ex);
      // On error the message is treated as not forged.
      return false;
    }
  }

  /**
   * Determines whether the message has forged "From" header. This method will
   * find emails for the message and find their hosts, then it will make sure
   * the hosts corresponds to the route-IP, otherwise the email can be labeled
   * as forged.
   * 
   * @param message
   * @param emailOut
   *          -- output parameter that will be set from email extracted from
   *          message.
   * @param routeIpOut
   *          -- output parameter that will be set from the last route-IP
   *          extracted from message.
   * @param mxOut
   *          -- output parameter that will be set from mail-exchanger of the
   *          last route-IP's host.
   * @param ownerOut
   *          -- output parameter passed on to the host ownership check.
   * @return true if forged, false otherwise
   */
  public static boolean isForgedFromAddress(Message message,
      StringBuffer emailOut, StringBuffer routeIpOut, StringBuffer mxOut,
      StringBuffer ownerOut) {
    try {
      // If message is sent by friend, it's not spam or forged
      if (FriendsFilter.isFriend(message)) {
        return false;
      }
      DebugTimer.getInstance().push("ForgedFilter.isForgedFromAddress");
      Address[] froms = MessageUtils.getAllFrom(message);
      if (froms == null || froms.length == 0) {
        ApplicationModel.getInstance().debug(
            "ForgedFilter.isForgedFromAddress() found no from addresses");
        // A message with no From address at all is treated as forged.
        return true;
      }

      List hosts = new ArrayList();
      List ips = new ArrayList();
      List dates = new ArrayList();
      InetAddress[] inetAddresses = AbstractFilter.getRouteIPs(message, hosts,
          ips, dates);
      if (inetAddresses == null || inetAddresses.length == 0) {
        // With no route IPs there is nothing to compare the senders against, so the message is not
        // treated as forged.
        return false;
      }
      // To support multiple mailboxes, let's make sure email matches at least
      // one list
      for (int i = 0; i < froms.length; i++) {
        try {
          String email = SmtpUtil.getEmail(froms[i]);
          if (!SmtpUtil.validateEmail(email)) {
            ApplicationModel.getInstance().debug(
                "ForgedFilter.isForgedFromAddress() found illegal "
                    + "email address(" + froms[i] + ")");
            return true;
          }
          String host = null;
          try {
            host = AbstractFilter.getHost(email);
          } catch (Throwable ex) {
            ApplicationModel.getInstance().debug(
                "ForgedFilter.isForgedFromAddress() could not find host "
                    + "for address(" + email + ")");
            return true;
          }
          if (host == null) {
            ApplicationModel.getInstance().debug(
                "ForgedFilter.isForgedFromAddress() could not find host "
                    + "for address(" + email + ")");
            return true;
          }
          // Set the out params
          if (emailOut != null) {
            emailOut.setLength(0);
            emailOut.append(email);
          }
          if (routeIpOut != null) {
            routeIpOut.setLength(0);
            // The last route IP in the array is reported, and the same IP's host name is used for
            // the mail-exchanger lookup.
            routeIpOut
                .append(inetAddresses[inetAddresses.length - 1].toString());
          }
          if (mxOut != null) {
            mxOut.setLength(0);
            // Only the first mail-exchanger is kept, and a failed lookup leaves mxOut empty rather
            // than failing the check.
            try {
              String[] mx = NetFacade
                  .getMailExchanger(inetAddresses[inetAddresses.length - 1]
                      .getHostName());
              if (mx != null && mx.length > 0) {
                mxOut.append(mx[0]);
              }
            } catch (Exception ex) {
              // mail-exchanger is optional, leave it empty
            }
          }
          // Let's make sure at least one of the IPs belong to host
          if (NetFacade.isHostOwnedBy(host, inetAddresses, ownerOut)) {
            return false;
          }
        } catch (Exception ex) {
          ApplicationModel.getInstance().debug(
              "ForgedFilter.isForgedFromAddress() found illegal "
                  + "email address(" + froms[i] + ")", ex);
        }
      }
      // Reached when no sender's host owns any route IP, or when every sender threw.
      return true;
    } catch (Throwable ex) {
      ApplicationModel.getInstance().debug(
          "ForgedFilter.isForgedFromAddress() failed", ex);
      DispatcherSupport.getInstance().fireErrorEvent(
          ForgedFilter.class.getName() + ".isForged failed", ex);
      // Any unexpected failure counts as forged, unlike isForgedMessageID and isForgedRoute, which
      // answer false on error.
      return true;
    } finally {
      DebugTimer.getInstance().pop();
    }
  }

  /**
   * @param message
   *          to test.
   * @return true if forged, false otherwise.
   */
  public static boolean isForgedRoute(Message message) {
    try {
      // If message is send by friend, it's not spam or forged
      if (FriendsFilter.isFriend(message)) {
        return false;
      }
      List hosts = new ArrayList();
      List ips = new ArrayList();
      List dates = new ArrayList();
      InetAddress[] inetAddresses = AbstractFilter.getRouteIPs(message, hosts,
          ips, dates);
      if (inetAddresses == null || inetAddresses.length == 0) {
        return false;
      } else if (hosts.size() > 0) {
        // True whenever getRouteIPs returned at least one IP and also added any entry to hosts.
        return true;
      }
    } catch (Throwable ex) {
      DispatcherSupport.getInstance().fireErrorEvent(
          ForgedFilter.class.getName() + ".isForged failed", ex);
    }
    // Also reached after an error, so failures count as not forged.
    return false;
  }

  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.out.println("Usage: java ForgedFilter mbox-file");
      System.exit(1);
    }
    System.out.println("Checking " + args[0] + " ...");
    File f = new File(args[0]);
    if (!f.exists() || !f.canRead()) {
      throw new RuntimeException("File " + args[0] + " cannot be read");
    }
    URLName urlName = new URLName(ApplicationModel.getConfig()
        .getMailboxProtocol()
        + "://" + f.getAbsolutePath().replace('\\', '/'));
    Store store = MessageUtils.newMboxStore(Session.getDefaultInstance(System
        .getProperties(), null), urlName);
    store.connect();
    Folder folder = store.getDefaultFolder();
    folder.open(Folder.READ_ONLY);
    Message[] messages = folder.getMessages();
    System.out.println("Got " + messages.length + " for " + args[0]);

    // pre-fetch information
    FetchProfile profile = new FetchProfile();
    profile.add(FetchProfile.Item.ENVELOPE);
    profile.add(FetchProfile.Item.FLAGS);
    profile.add(UIDFolder.FetchProfileItem.UID);
    profile.add("X-Mailer");
    // Prefetching loads these fields for all messages in one call instead of one call per message.
    folder.fetch(messages, profile);

    for (int i = 0; i < messages.length; i++) {
      System.out.println("Checking message #" + i);
      // Only messages whose lower-cased subject contains this text are checked.
      if (messages[i].getSubject().toLowerCase().indexOf("nazaaha") != -1) {
        if (ForgedFilter.isForgedFromAddress(messages[i], null, null, null,
            null)) {
          System.out.println("Forged message #" + i + " with subject ["
              + messages[i].getSubject() + "] from "
              + MessageUtils.getAllFrom(messages[i])[0]);

        }
      }
    }
    folder.close(false);
    store.close();
  }
}
