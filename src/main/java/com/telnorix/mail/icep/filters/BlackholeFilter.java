/*
 * Decides whether a message passed through a host listed on DNS blocklists by querying every list
 * zone of the chosen policy at once. isBlackholeHost wraps each zone in a Resolver, hands it to
 * the shared pool, and polls the shared ResolverResult until a zone answers or timeout passes;
 * each Resolver calls the inherited dnsLookup. isBlackhole and accept both skip friends and
 * messages without Received headers and try RazorFilter.check first. They then test the route
 * addresses from getRouteIPs in order and stop at the first listed one. Only accept acts on a
 * match, through invokeHandleRule, the spam rank and headers.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.holder.BooleanHolder;

import java.net.InetAddress;
import java.util.ArrayList;

import javax.mail.Message;

/**
 * This filter recognizes blackhole'ed hosts. When queried it returns true as
 * soon as one is answered by one of the servers. If not answered in a timeout
 * then it returns false.
 */
public class BlackholeFilter extends DnsFilter {
	/**
	 * One instance is shared by every Resolver of a single isBlackholeHost call. host ends up
	 * holding the list zone that answered, because resolvedSucceeded is passed the server, and the
	 * caller treats a non-null host as a hit. done counts finished lookups, hits and misses alike.
	 */
	public static class ResolverResult {

		private String host;
		private int done;

		public void resolvedSucceeded(String host) {
			done++;
			this.host = host;
		}

		public void resolvedFailed(String host) {
			done++;
		}
	}

	/**
	 * Runs one dnsLookup of the checked address against one list zone on a pool thread and reports
	 * the outcome to the shared ResolverResult. Any Throwable counts as a miss, so the polling
	 * caller simply sees no answer from this zone.
	 */
	public static class Resolver implements Runnable {
		private String host;
		private String server;
		private ResolverResult result;
		private boolean done;

		public Resolver(String host, String server, ResolverResult result) {
			this.host = host;
			this.server = server;
			this.result = result;
		}

		public void run() {
			boolean found = false;
			long t = System.currentTimeMillis();
			try {
				done = false;
				if (dnsLookup(host, server)) {
					result.resolvedSucceeded(server);
					ApplicationModel.getInstance().debug2(
							"BlackholeFilter.isBlackholeHost found " + host
									+ " in server " + server);
					found = true;
				} else {
					result.resolvedFailed(host);
				}
			} catch (Throwable t1) {
				result.resolvedFailed(host);
			} finally {
				done = true;
				long delta = System.currentTimeMillis() - t;
				// Lookups slower than five seconds are logged with their outcome; they may finish
				// after the caller has already stopped waiting.
				if (delta > 5000) {
					ApplicationModel.getInstance().debug2(
							"BlackholeFilter.isBlackholeHost host " + host
									+ " in server " + server + " took "
									+ delta + " millis, found " + found);
				}
			}
		}
	}

	/**
	 * Entries from getConfig are read once, when the class initializes. Each entry reaches
	 * dnsLookup, which splits it on commas, semicolons, colons and whitespace, so one configured
	 * value can name several zones.
	 */
	public static final String[] AGGRESSIVE_BLACKHOLE_HOSTS = { ApplicationModel
			.getConfig().getSpamcopHost(), ApplicationModel.getConfig()
			.getMonkeysHost(), ApplicationModel.getConfig().getSpewsHost(),
			"relays.osirusoft.com", "blackholes.wirehub.net",
			ApplicationModel.getConfig().getFivetenHost(),
			ApplicationModel.getConfig().getVisiHost(), "relays.ordb.org",
			ApplicationModel.getConfig().getMbit2Host(),
			ApplicationModel.getConfig().getSblHost(),
			ApplicationModel.getConfig().getDnsblHost(), "or.orbl.org",
			"relays.orbl.org", "relays.osirusoft.com", "orbs.dorkslayers.com",
			ApplicationModel.getConfig().getIgnorantHost(),
			ApplicationModel.getConfig().getDsslHost(),
			ApplicationModel.getConfig().getOrbsHost(),
			ApplicationModel.getConfig().getRblHost(),
			ApplicationModel.getConfig().getDulHost(),
			ApplicationModel.getConfig().getRssHost(),

			ApplicationModel.getConfig().getRfcignorantHost(), "list.dsbl.org" };

	public static final String[] NORMAL_BLACKHOLE_HOSTS = {
			ApplicationModel.getConfig().getSblHost(),
			ApplicationModel.getConfig().getSpewsHost(),
			"relays.osirusoft.com", "relays.ordb.org", "orbs.dorkslayers.com",
			ApplicationModel.getConfig().getSpamcopHost(),
			ApplicationModel.getConfig().getMonkeysHost(), "list.dsbl.org" };

	public static final String[] CONSERVATIVE_BLACKHOLE_HOSTS = {
			ApplicationModel.getConfig().getSblHost(),
			ApplicationModel.getConfig().getSpewsHost(),
			"relays.osirusoft.com" };

	// indexed by the POLICY_* constants
	public static final String[][] BLACKHOLE_HOSTS = {
			AGGRESSIVE_BLACKHOLE_HOSTS, NORMAL_BLACKHOLE_HOSTS,
			CONSERVATIVE_BLACKHOLE_HOSTS, };

	/**
	 * These are the values accepted for policy. Any other value makes BLACKHOLE_HOSTS[policy]
	 * throw inside isBlackholeHost, which logs the error and returns false.
	 */
	public static final int POLICY_AGGRESSIVE = 0;
	public static final int POLICY_NORMAL = 1;
	public static final int POLICY_CONSERVATIVE = 2;

	public BlackholeFilter() {
		super("mailicep.filter.blackhole");
	}

	/**
	 * Returns true when some zone in the policy's list answers for host before timeout, and writes
	 * that zone into server. On a miss or an error, server is left as it was.
	 */
	public static boolean isBlackholeHost(String host, StringBuffer server,
			int policy) {
		if (host == null || host.trim().length() == 0) {
			return false;
		}
		long t = System.currentTimeMillis();
		try {

			ResolverResult result = new ResolverResult();
			Thread[] threads = new Thread[BLACKHOLE_HOSTS[policy].length];
			for (int i = 0; i < BLACKHOLE_HOSTS[policy].length; i++) {
				Resolver resolver = new Resolver(host, BLACKHOLE_HOSTS[policy][i],
						result);
				// Each Resolver is handed to the shared pool; the loop below learns of answers
				// only through result.
				threads[i] = tpool.allocateThread(resolver);
			}
			// Polls once a second and sleeps before the first check, so even a fast hit costs
			// about a second. With timeout 3000 and no answer, checks fall near 1000, 2000 and
			// 3000 ms (3000 is not > 3000), and the loop ends near 4000 ms. Interrupts are
			// swallowed and polling resumes.
			while (true) {
				try {
					Thread.currentThread().sleep(1000);
				} catch (InterruptedException e) {
				}
				if ((System.currentTimeMillis() - t) > timeout
						|| result.host != null) {
					break;
				}
			}
			if (result.host == null) {
				// host is not recognized
				return false;
			}
			if (server != null) {
				server.setLength(0);
				server.append(result.host);
			}
			return true; // host found

		} catch (Throwable e) {
			// Errors, including a policy out of range, are logged and end in the false below.
			ApplicationModel.getInstance().log(
					"BlackholeFilter.isBlackholeHost failed: " + e);
		} finally {
			// Elapsed time is logged for every call that got past the empty-host check, whether it
			// hit, missed or failed.
			long ct = System.currentTimeMillis();
			ApplicationModel.getInstance().debug(
					"BlackholeFilter.isBlackholeHost(" + host + "," + server
							+ "," + policy + ") completed in " + (ct - t));
		}
		return false;
	}

	/**
	 * Runs the same checks as accept but only reports. server is cleared first and then receives a
	 * description of what matched; neither invokeHandleRule nor setHeader is called.
	 */
	public static boolean isBlackhole(Message message, int policy,
			StringBuffer server) {
		try {
			if (server != null) {
				server.setLength(0);
			}
			if (FriendsFilter.isFriend(message))
				return false;
			if (message.getHeader("Received") == null) {
				return false;
			}

			try {

				// A failing RazorFilter check is ignored so that the route lookup still runs.
				if (RazorFilter.check(message)) {
					if (server != null) {
						server.append("Vipul's Razor/SpamNet");
					}
					return true;
				}
			} catch (Exception e) {

			}

			InetAddress[] ips = getRouteIPs(message, new ArrayList(),
					new ArrayList(), new ArrayList());
			// isBlackholeHost writes into sb only on a hit, so reusing sb across addresses carries
			// no stale zone.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; ips != null && i < ips.length; i++) {
				if (isBlackholeHost(ips[i].getHostAddress(), sb, policy)) {
					if (server != null) {
						// ips[i] is appended in InetAddress's string form rather than
						// getHostAddress, so the text may include a host name before a slash.
						server.append(ips[i] + " found in " + sb);
					}
					return true;
				}
			}
		} catch (Throwable e) {
			ApplicationModel.getInstance().log(
					"BlackholeFilter.isBlackhole failed", e);
		}
		return false;
	}

	/**
	 * Route addresses are checked in the order getRouteIPs returns them, and the first listed one
	 * decides. The policy is read from config on each call.
	 */
	public boolean accept(Message message, BooleanHolder outMatched) {
		outMatched.setValue(false);
		try {
			if (FriendsFilter.isFriend(message))
				return false;
			if (message.getHeader("Received") == null) {
				return false;
			}
			try {
				if (RazorFilter.check(message)) {
					invokeHandleRule(null, message, "Vipul's Razor",
							ApplicationModel.getConfig().isReportSpammers(),
							ApplicationModel.getInstance().getRazorReply());
					outMatched.setValue(true);
					try {
						AbstractFilter.setSpamRank(message, "vipul");
						message.setHeader("X-SPAM-Status", "Yes");
						message.setHeader("X-Filter-Matched", "Vipul's Razor");
					} catch (Throwable t) {
						ApplicationModel.getInstance().debug(
								getClass().getName()
										+ ".accept failed to set header", t);
					}
					return true;
				}
			} catch (Exception e) {

			}
			InetAddress[] ips = getRouteIPs(message, new ArrayList(),
					new ArrayList(), new ArrayList());
			StringBuffer server = new StringBuffer();
			for (int i = 0; ips != null && i < ips.length; i++) {
				if (isBlackholeHost(ips[i].getHostAddress(), server,
						ApplicationModel.getConfig().getBlackholePolicy())) {
					invokeHandleRule(null, message, "BLACKHOLE LIST",
							ApplicationModel.getConfig().isReportSpammers(),
							ApplicationModel.getInstance().getBlackholeReply());
					// A failure to set headers is only logged at debug level; the message still
					// counts as matched.
					try {
						AbstractFilter.setSpamRank(message, "black");
						message.setHeader("X-SPAM-Status", "Yes");
						message.setHeader("X-Filter-Matched", "Blackhole ["
								+ ips[i].getHostAddress() + " found at "
								+ server + "]");
					} catch (Throwable t) {
						ApplicationModel.getInstance().debug(
								getClass().getName()
										+ ".accept failed to set header", t);
					}
					outMatched.setValue(true);
					return true;
				}
			}
		} catch (Throwable e) {
			// Any other failure is reported as an error event, and the message is not matched.
			DispatcherSupport.getInstance().fireErrorEvent(
					getClass().getName() + ".accept failed", e);
		}
		return false;
	}

	/**
	 * This value is in milliseconds, since it is compared with elapsed currentTimeMillis in
	 * isBlackholeHost. It is read once, when the class loads.
	 */
	static int timeout = ApplicationModel.getConfig().getBlackholeTimeout();
	/**
	 * One pool is shared by every isBlackholeHost call across all calling threads, and its threads
	 * run in the Blackhole thread group.
	 */
	private static ThreadPool tpool = new ThreadPool(new ThreadGroup(
			"Blackhole"), 20);
	static {
		tpool.setMaxIdleThreads(5);
	}
}
