package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.IOHelper;
import com.telnorix.util.holder.BooleanHolder;
import com.telnorix.web.UrlSubmission;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;

import javax.mail.Message;

/**
 * This filter checks the route IPs of a message against the RFC-Ignorant list
 * and can report domains to it.
 */
public class IgnorantFilter extends DnsFilter {

  /**
   * Constructor
   */
  public IgnorantFilter() {
    super("mailicep.filter.ignorant");
  }

  /**
   * @param host
   *          to test
   * @return true if host is listed in ignorant rules.
   */
  public static boolean isIgnorantHost(String host) {
    try {
      if (host != null) {
        // A null host is never looked up and yields false.
        return dnsLookup(host, ApplicationModel.getConfig()
            .getIgnorantHost());
      }
    } catch (Throwable ex) {
      ApplicationModel.getInstance().log(
          "IgnorantFilter.isIgnorantHost failed: " + ex);
    }
    return false;
  }

  public static final String POST_URL = "http://www.rfc-ignorant.org/submit.cgi";

  /**
   * The table selects which list the domain is reported to. This returns the response HTML, or
   * null if the submission fails.
   */
  public static String report(String domain, String evidence, String table) {
    try {
      UrlSubmission us = new UrlSubmission(ApplicationModel.getInstance()
          .getCookieManager());
      us.setUrl(new URL(POST_URL));
      us.setMethod("POST");
      us.addParam("table", table);
      us.addParam("domain", domain);
      us.addParam("evidence", evidence);
      // This is sent as the value of the form's submit button.
      us.addParam("submit", "List me!");
      InputStream is = us.submit();
      String html = IOHelper.loadString(is);
      is.close();
     
      return html;
    } catch (Throwable ex) {
      ApplicationModel.getInstance().log(
          "IgnorantFilter.report failed: " + ex);
    }
    return null;
  }

  public static String reportDsn(String domain, String evidence) {
    return report(domain, evidence, "dsn");
  }

  public static String reportPostmaster(String domain, String evidence) {
    return report(domain, evidence, "postmaster");
  }

  public static String reportAbuse(String domain, String evidence) {
    return report(domain, evidence, "abuse");
  }

  public static String reportWhois(String domain, String evidence) {
    return report(domain, evidence, "whois");
  }

  public static String reportIpWhois(String domain, String evidence) {
    return report(domain, evidence, "ipwhois");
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
    // set the holder's value to false, so that the routing of opt-out and
    // possible spam is appropriately done according to config.
    handledIn.setValue(false);
    try {
      // If message is sent by friend, it's not spam or forged
      if (FriendsFilter.isFriend(message)) {
        return false;
      }
      // If message doesn't have a route, return immediately
      if (message.getHeader("Received") == null) {
        return false;
      }
      // get the route IPs of the host messaged.
      InetAddress[] inetAddresses = AbstractFilter.getRouteIPs(message,
          new ArrayList(), new ArrayList(), new ArrayList());
      // findout if one of the IPs exist in Ignorant list.
      for (int i = 0; inetAddresses != null && i < inetAddresses.length; i++) {
        // getHostAddress gives the literal IP text, not a reverse-resolved name.
        if (isIgnorantHost(inetAddresses[i].getHostAddress())) {
          // Message if from an IP that is in this black list.
          invokeHandleRule(null, message, "RFC-IGNORANT LIST",
              ApplicationModel.getConfig().isReportSpammers(), ApplicationModel
                  .getInstance().getIgnorantReply());
          isFiltered = true;
          // handledIn becomes true only after the rule has been invoked.
          handledIn.setValue(true);
          try {
            // Mark message as blacklisted
            AbstractFilter.setSpamRank(message, "black");
            String[] headers = message.getHeader("X-SPAM-Status");
            if (headers == null || headers.length == 0) {
              message.setHeader("X-SPAM-Status", "Possible");
            }
            message.setHeader("X-Filter-Matched", "RFC-IGNORANT");
          } catch (Throwable ex) {
            ApplicationModel.getInstance().debug(
                this.getClass().getName() + ".accept failed to set header", ex);
          }
          // Stop at the first listed IP so the handle rule runs only once per message.
          break;
        }
      }

    } catch (Throwable ex) {
      DispatcherSupport.getInstance().fireErrorEvent(
          this.getClass().getName() + ".accept failed", ex);
    }
    return isFiltered;
  }
}
