/*
 * Checks route addresses against every host in ConfigManager.ALL_ORBS_HOSTS, and offers static
 * helpers that report an address to web forms. accept follows the same path as the other DNS
 * filters: skip friends and messages with no Received header, then test each route address. The
 * first listed address is handled as a rule match and tagged as spam. Each report helper resolves
 * a domain to an IP address through NetFacade and submits it with UrlSubmission, using the
 * application's cookie manager. It returns the response body as a string, or null on any failure.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.net.NetFacade;
import com.telnorix.mail.icep.util.ConfigManager;
import com.telnorix.util.IOHelper;
import com.telnorix.util.holder.BooleanHolder;
import com.telnorix.web.UrlSubmission;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;

public class OrbsFilter extends DnsFilter {
	/**
	 * Endpoints for the report helpers. reportOrbs sends a GET to the first with an "address"
	 * parameter. reportOrbl sends a POST to the second with "command". reportOrdb sends a GET to
	 * the third with "host".
	 */
	public static final String ORBS_REPORT_URL = "http://lookup.orbs.org/report2.php3";
	public static final String ORBL_REPORT_URL = "http://search.orbl.org/cgi-bin/search2.cgi";
	public static final String ORDB_REPORT_URL = "http://ordb.org/lookup/";

	public OrbsFilter() {
		super("mailicep.filter.orbs");
	}

	/**
	 * Returns false without any lookup for a null, empty or all-whitespace name. Otherwise it
	 * tries each configured list host in array order and returns true on the first hit. On a hit,
	 * matchHost, when given, is emptied and then set to that list host. On a miss, matchHost keeps
	 * its earlier content.
	 */
	public static boolean isOrbsHost(String hostname, StringBuffer matchHost) {
		if (hostname == null || hostname.trim().length() == 0) {
			return false;
		}
		try {
			for (int i = 0; i < ConfigManager.ALL_ORBS_HOSTS.length; i++) {
				// Per-host catch: an exception from one list is dropped and the loop goes on to
				// the next host. One failing list cannot hide a hit on a later one.
				try {
					if (dnsLookup(hostname, ConfigManager.ALL_ORBS_HOSTS[i])) {
						if (matchHost != null) {
							matchHost.setLength(0);
							matchHost.append(ConfigManager.ALL_ORBS_HOSTS[i]);
						}
						return true;
					}
				} catch (Exception e) {
					// ignore it
				}
			}
			return false;
		} catch (Throwable e) {
			ApplicationModel.getInstance().log(
					"OrbsFilter.isOrbsHost failed: " + e);
		}
		return false;
	}

	/**
	 * Builds its result from reportOrdb alone. A null response leaves the buffer empty, so this
	 * returns an empty string and never null.
	 */
	public static String reportToAll(String domain) {
		StringBuffer html = new StringBuffer();
		String response = null;
		response = reportOrdb(domain);
		if (response != null) {
			html.append(response);
		}
		return html.toString();
	}

	/**
	 * The domain is resolved first, so the form receives a dotted address rather than a name. A
	 * failure while resolving, submitting or reading is caught and logged, and the method returns
	 * null.
	 */
	public static String reportOrbs(String domain) {
		String html = null;
		try {
			String ip = NetFacade.getByName(domain).getHostAddress();
			UrlSubmission urlSubmission = new UrlSubmission(ApplicationModel
					.getInstance().getCookieManager());

			urlSubmission.setUrl(new URL(ORBS_REPORT_URL));
			urlSubmission.setMethod("GET");
			urlSubmission.addParam("address", ip);
			InputStream in = urlSubmission.submit();
			html = IOHelper.loadString(in);
			in.close();
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"OrbsFilter.reportOrdb failed: " + t);
		}
		return html;
	}

	/**
	 * Uses the same resolve, submit and load sequence as reportOrbs, with a GET to the third
	 * endpoint and the address in a "host" parameter. Null comes back on any failure.
	 */
	public static String reportOrdb(String domain) {
		String html = null;
		try {
			String ip = NetFacade.getByName(domain).getHostAddress();
			UrlSubmission urlSubmission = new UrlSubmission(ApplicationModel
					.getInstance().getCookieManager());

			urlSubmission.setUrl(new URL(ORDB_REPORT_URL));
			urlSubmission.setMethod("GET");
			urlSubmission.addParam("host", ip);

			InputStream in = urlSubmission.submit();
			html = IOHelper.loadString(in);
			in.close();
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"OrbsFilter.reportOrdb failed: " + t);
		}
		return html;
	}

	/**
	 * This is the only report helper that submits with POST. It puts the resolved address in a
	 * "command" parameter.
	 */
	public static String reportOrbl(String domain) {
		String html = null;
		try {
			String ip = NetFacade.getByName(domain).getHostAddress();
			UrlSubmission urlSubmission = new UrlSubmission(ApplicationModel
					.getInstance().getCookieManager());
			urlSubmission.setUrl(new URL(ORBL_REPORT_URL));
			urlSubmission.setMethod("POST");
			urlSubmission.addParam("command", ip);
			InputStream in = urlSubmission.submit();
			html = IOHelper.loadString(in);
			in.close();
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"OrbsFilter.reportOrbl failed: " + t);
		}
		return html;
	}

	public boolean accept(Message message, BooleanHolder actionTakenHolder) {
		// Cleared first so it stays false on each early return and on a caught failure.
		actionTakenHolder.setValue(false);
		try {
			if (FriendsFilter.isFriend(message))
				return false;

			if (message.getHeader("Received") == null) {
				return false;
			}
			List viaList = new ArrayList();
			List hostList = new ArrayList();
			List ipList = new ArrayList();
			InetAddress[] addresses = getRouteIPs(message, viaList, hostList,
					ipList);

			for (int i = 0; addresses != null && i < addresses.length; i++) {
				// Passes null for matchHost because accept only needs to know whether an address
				// is listed, not which list matched.
				if (isOrbsHost(addresses[i].getHostAddress(), null)) {
					invokeHandleRule(null, message, "ORBS LIST",
							ApplicationModel.getConfig().isReportSpammers(),
							ApplicationModel.getInstance().getOrbsReply());
					actionTakenHolder.setValue(true);
					// Header marking has its own try. If it fails, the failure is logged at debug
					// level and accept still reports the match.
					try {
						setSpamRank(message, "black");
						message.setHeader("X-SPAM-Status", "Yes");
						message.setHeader("X-Filter-Matched",
								"ORBS Blacklist");
					} catch (Throwable e) {
						ApplicationModel.getInstance().debug(
								getClass().getName()
										+ ".accept failed to set header", e);
					}
					return true;
				}
			}
		} catch (Throwable t) {
			DispatcherSupport.getInstance().fireErrorEvent(
					getClass().getName() + ".accept failed", t);
		}
		return false;
	}

}
