/*
 * Looks up whois registration data for a domain name or an IP address and parses the free-text
 * replies into a WhoisInfo. getWhoisInfo runs each lookup through a TimedExec stub around
 * WhoisInvoker, which calls _getWhoisInfo. For a domain, _getWhoisInfo first queries
 * whois.internic.net and then a second server chosen from the name's suffix by getWhoisServer; for
 * an IP address it uses the NetFacade.arin reply. Each reply's lines go to the update and parse
 * methods, which all fill the same WhoisInfo, so a later reply can overwrite fields that
 * updateWhois took from an earlier one. Availability is decided last, from the final reply or from
 * any parsed dates. Date parsing shares static SimpleDateFormat instances and guards them with
 * locks.
 */
package com.telnorix.domain.util;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.util.TimedExec;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

/**
 * This class provides methods that thunk the calls through WhoisInvokerI.
 */
public class WhoisHelper {
	/**
	 * Adapts the static _getWhoisInfo to WhoisInvokerI so that getWhoisInfo can hand an instance
	 * to TimedExec; it holds no state, so each lookup creates a fresh one.
	 */
	public static class WhoisInvoker implements WhoisInvokerI {
		public WhoisInvoker() {
		}

		public WhoisInfo whois(String domain, String server,
				boolean useDedicatedServers) throws IOException {
			return _getWhoisInfo(domain, server, useDedicatedServers);
		}
	}

	/**
	 * The object returned by TimedExec.newInstance is cast to this interface, so any call the
	 * timed path needs must be declared here with the same signature that WhoisInvoker implements.
	 */
	public static interface WhoisInvokerI {
		public WhoisInfo whois(String domain, String server,
				boolean useDedicatedServers) throws IOException;
	}

	/**
	 * Takes a domain name and extracts the appropriate whois host
	 */
	public static String getWhoisServer(String domain) {
		// Null or empty input gets the same default host that unmatched names get at the end of
		// the method.
		if (domain == null || domain.length() == 0) {
			return "whois.internic.net";
		}
		// Lowercasing makes every suffix test case-insensitive: 'Shop.CO.UK' becomes 'shop.co.uk'
		// and hits the '.co.uk' check. The tests are plain endsWith calls run from top to bottom,
		// and the first match returns. A shorter suffix tested earlier therefore decides before
		// any longer one below it: 'x.co.ac' already matches '.ac' and gets whois.nic.ac. A new,
		// more specific suffix must go above any general suffix that would also match it.
		domain = domain.toLowerCase();
		if (domain.endsWith(".com")) {
			return "whois.networksolutions.com";
		}
		if (domain.endsWith(".net")) {
			return "whois.networksolutions.com";
		}
		if (domain.endsWith(".org")) {
			return "whois.publicinterestregistry.net";
		}
		if (domain.endsWith(".info")) {
			return "whois.afilias.net";
		}
		if (domain.endsWith(".biz")) {
			return "whois.neulevel.biz";
		}
		if (domain.endsWith(".us")) {
			return "whois.nic.us";
		}
		if (domain.endsWith(".edu")) {
			return "whois.networksolutions.com";
		}
		if (domain.endsWith(".mil")) {
			return "whois.networksolutions.com";
		}
		if (domain.endsWith(".ac")) {
			return "whois.nic.ac";
		}
		if (domain.endsWith(".co.ac")) {
			return "whois.nic.ac";
		}
		if (domain.endsWith(".or.ac")) {
			return "whois.nic.ac";
		}
		if (domain.endsWith(".gv.ac")) {
			return "whois.nic.ac";
		}
		if (domain.endsWith(".ac.ac")) {
			return "whois.nic.ac";
		}
		if (domain.endsWith(".af")) {
			return "whois.netnames.net";
		}
		if (domain.endsWith(".al")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".am")) {
			return "whois.nic.am";
		}
		if (domain.endsWith(".as")) {
			return "whois.nic.as";
		}
		if (domain.endsWith(".at")) {
			return "whois.nic.at";
		}
		if (domain.endsWith(".ac.at")) {
			return "whois.nic.at";
		}
		if (domain.endsWith(".co.at")) {
			return "whois.nic.at";
		}
		if (domain.endsWith(".gv.at")) {
			return "whois.nic.at";
		}
		if (domain.endsWith(".or.at")) {
			return "whois.nic.at";
		}
		if (domain.endsWith(".asn.au")) {
			return "whois.aunic.net";
		}
		if (domain.endsWith(".com.au")) {
			return "whois.aunic.net";
		}
		if (domain.endsWith(".edu.au")) {
			return "whois.aunic.net";
		}
		if (domain.endsWith(".org.au")) {
			return "whois.aunic.net";
		}
		if (domain.endsWith(".net.au")) {
			return "whois.aunic.net";
		}
		if (domain.endsWith(".az")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".be")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".ac.be")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".bg")) {
			return "whois.register.bg";
		}
		if (domain.endsWith(".br")) {
			return "whois.nic.br";
		}
		if (domain.endsWith(".bt")) {
			return "whois.nic.bt";
		}
		if (domain.endsWith(".ca")) {
			return "whois.cdnnet.ca";
		}
		if (domain.endsWith(".cc")) {
			return "whois.nic.cc";
		}
		if (domain.endsWith(".ch")) {
			return "whois.nic.ch";
		}
		if (domain.endsWith(".cn")) {
			return "whois.cnnic.net.cn";
		}
		if (domain.endsWith(".com.cn")) {
			return "whois.cnnic.net.cn";
		}
		if (domain.endsWith(".net.cn")) {
			return "whois.cnnic.net.cn";
		}
		if (domain.endsWith(".org.cn")) {
			return "whois.cnnic.net.cn";
		}
		if (domain.endsWith(".gov.cn")) {
			return "whois.cnnic.net.cn";
		}
		if (domain.endsWith(".edu.cn")) {
			return "whois.cnnic.net.cn";
		}
		if (domain.endsWith(".cx")) {
			return "whois.nic.cx";
		}
		if (domain.endsWith(".cz")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".de")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".dk")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".dz")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".com.ec")) {
			return "whois.lac.net";
		}
		if (domain.endsWith(".org.ec")) {
			return "whois.lac.net";
		}
		if (domain.endsWith(".net.ec")) {
			return "whois.lac.net";
		}
		if (domain.endsWith(".gov.ec")) {
			return "whois.lac.net";
		}
		if (domain.endsWith(".mil.ec")) {
			return "whois.lac.net";
		}
		if (domain.endsWith(".fin.ec")) {
			return "whois.lac.net";
		}
		if (domain.endsWith(".med.ec")) {
			return "whois.lac.net";
		}
		if (domain.endsWith(".ee")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".eg")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".es")) {
			return "whois.eunet.es";
		}
		if (domain.endsWith(".fo")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".fr")) {
			return "whois.nic.fr";
		}
		if (domain.endsWith(".asso.fr")) {
			return "whois.nic.fr";
		}
		if (domain.endsWith(".presse.fr")) {
			return "whois.nic.fr";
		}
		if (domain.endsWith(".tm.fr")) {
			return "whois.nic.fr";
		}
		if (domain.endsWith(".ga")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".gf")) {
			return "whois.nplus.gf";
		}
		if (domain.endsWith(".gl")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".gr")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".gs")) {
			return "whois.adamsnames.tc";
		}
		if (domain.endsWith(".com.hk")) {
			return "whois.hknic.net.hk";
		}
		if (domain.endsWith(".net.hk")) {
			return "whois.hknic.net.hk";
		}
		if (domain.endsWith(".org.hk")) {
			return "whois.hknic.net.hk";
		}
		if (domain.endsWith(".edu.hk")) {
			return "panther.csc.cuhk.edu.hk";
		}
		if (domain.endsWith(".gov.hk")) {
			return "whois.hknic.net.hk";
		}
		if (domain.endsWith(".co.il")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".org.il")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".net.il")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".ac.il")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".k12.il")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".gov.il")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".muni.il")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".ac.in")) {
			return "whois.iisc.ernet.in";
		}
		if (domain.endsWith(".co.in")) {
			return "whois.iisc.ernet.in";
		}
		if (domain.endsWith(".ernet.in")) {
			return "whois.iisc.ernet.in";
		}
		if (domain.endsWith(".gov.in")) {
			return "whois.iisc.ernet.in";
		}
		if (domain.endsWith(".net.in")) {
			return "whois.iisc.ernet.in";
		}
		if (domain.endsWith(".res.in")) {
			return "whois.iisc.ernet.in";
		}
		if (domain.endsWith(".io")) {
			return "whois.io";
		}
		if (domain.endsWith(".is")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".it")) {
			return "whois.nis.garr.it";
		}
		if (domain.endsWith(".ac.jp")) {
			return "whois.nic.ad.jp";
		}
		if (domain.endsWith(".co.jp")) {
			return "whois.nic.ad.jp";
		}
		if (domain.endsWith(".go.jp")) {
			return "whois.nic.ad.jp";
		}
		if (domain.endsWith(".or.jp")) {
			return "whois.nic.ad.jp";
		}
		if (domain.endsWith(".ne.jp")) {
			return "whois.nic.ad.jp";
		}
		if (domain.endsWith(".ac.kr")) {
			return "whois.nic.or.kr";
		}
		if (domain.endsWith(".co.kr")) {
			return "whois.nic.or.kr";
		}
		if (domain.endsWith(".go.kr")) {
			return "whois.nic.or.kr";
		}
		if (domain.endsWith(".ne.kr")) {
			return "whois.nic.or.kr";
		}
		if (domain.endsWith(".nm.kr")) {
			return "whois.nic.nm.kr";
		}
		if (domain.endsWith(".or.kr")) {
			return "whois.nic.or.kr";
		}
		if (domain.endsWith(".re.kr")) {
			return "whois.nic.or.kr";
		}
		if (domain.endsWith(".kz")) {
			return "whois.domain.kz";
		}
		if (domain.endsWith(".li")) {
			return "whois.nic.li";
		}
		if (domain.endsWith(".lk")) {
			return "whois.nic.lk";
		}
		if (domain.endsWith(".lt")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".lu")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".lv")) {
			return "whois.nic.lv";
		}
		if (domain.endsWith(".ly")) {
			return "whois.nic.ly";
		}
		if (domain.endsWith(".asso.mc")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".tm.mc")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".com.mm")) {
			return "whois.nic.mm";
		}
		if (domain.endsWith(".org.mm")) {
			return "whois.nic.mm";
		}
		if (domain.endsWith(".net.mm")) {
			return "whois.nic.mm";
		}
		if (domain.endsWith(".edu.mm")) {
			return "whois.nic.mm";
		}
		if (domain.endsWith(".gov.mm")) {
			return "whois.nic.mm";
		}
		if (domain.endsWith(".ms")) {
			return "whois.adamsnames.tc";
		}
		if (domain.endsWith(".com.mx")) {
			return "whois.nic.mx";
		}
		if (domain.endsWith(".org.mx")) {
			return "whois.nic.mx";
		}
		if (domain.endsWith(".net.mx")) {
			return "whois.nic.mx";
		}
		if (domain.endsWith(".edu.mx")) {
			return "whois.nic.mx";
		}
		if (domain.endsWith(".gov.mx")) {
			return "whois.nic.mx";
		}
		if (domain.endsWith(".nl")) {
			return "whois.domain-registry.nl";
		}
		if (domain.endsWith(".no")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".nu")) {
			return "whois.nic.nu";
		}
		if (domain.endsWith(".com.nz")) {
			return "whois.patho.gen.nz";
		}
		if (domain.endsWith(".net.nz")) {
			return "whois.patho.gen.nz";
		}
		if (domain.endsWith(".org.nz")) {
			return "whois.patho.gen.nz";
		}
		if (domain.endsWith(".pl")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".com.pl")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".net.pl")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".org.pl")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".pt")) {
			return "whois.ripe.net";
		}
		if (domain.endsWith(".ro")) {
			return "whois.nic.ro";
		}
		if (domain.endsWith(".ru")) {
			return "whois.ripn.net";
		}
		if (domain.endsWith(".com.ru")) {
			return "whois.ripn.net";
		}
		if (domain.endsWith(".net.ru")) {
			return "whois.ripn.net";
		}
		if (domain.endsWith(".org.ru")) {
			return "whois.ripn.net";
		}
		if (domain.endsWith(".se")) {
			return "whois.nic-se.se";
		}
		if (domain.endsWith(".se")) {
			return "whois.internic.se";
		}
		if (domain.endsWith(".com.sg")) {
			return "whois.nic.net.sg";
		}
		if (domain.endsWith(".net.sg")) {
			return "whois.nic.net.sg";
		}
		if (domain.endsWith(".org.sg")) {
			return "whois.nic.net.sg";
		}
		if (domain.endsWith(".gov.sg")) {
			return "whois.nic.net.sg";
		}
		if (domain.endsWith(".sh")) {
			return "whois.nic.sh";
		}
		if (domain.endsWith(".si")) {
			return "whois.arnes.si";
		}
		if (domain.endsWith(".sk")) {
			return "whois.uakom.sk";
		}
		if (domain.endsWith(".so")) {
			return "whois.nic.so";
		}
		if (domain.endsWith(".st")) {
			return "whois.nic.st";
		}
		if (domain.endsWith(".tc")) {
			return "whois.adamsnames.tc";
		}
		if (domain.endsWith(".tf")) {
			return "whois.adamsnames.tc";
		}
		if (domain.endsWith(".ac.th")) {
			return "whois.thnic.net";
		}
		if (domain.endsWith(".co.th")) {
			return "whois.thnic.net";
		}
		if (domain.endsWith(".go.th")) {
			return "whois.thnic.net";
		}
		if (domain.endsWith(".mi.th")) {
			return "whois.thnic.net";
		}
		if (domain.endsWith(".net.th")) {
			return "whois.thnic.net";
		}
		if (domain.endsWith(".or.th")) {
			return "whois.thnic.net";
		}
		if (domain.endsWith(".tj")) {
			return "whois.nic.tj";
		}
		if (domain.endsWith(".tm")) {
			return "whois.nic.tm";
		}
		if (domain.endsWith(".to")) {
			return "whois.tonic.to";
		}
		if (domain.endsWith(".com.tr")) {
			return "whois.metu.edu.tr";
		}
		if (domain.endsWith(".net.tr")) {
			return "whois.metu.edu.tr";
		}
		if (domain.endsWith(".org.tr")) {
			return "whois.metu.edu.tr";
		}
		if (domain.endsWith(".gov.tr")) {
			return "whois.metu.edu.tr";
		}
		if (domain.endsWith(".edu.tr")) {
			return "whois.metu.edu.tr";
		}
		if (domain.endsWith(".mil.tr")) {
			return "whois.metu.edu.tr";
		}
		if (domain.endsWith(".bbs.tr")) {
			return "whois.metu.edu.tr";
		}
		if (domain.endsWith(".k12.tr")) {
			return "whois.metu.edu.tr";
		}
		if (domain.endsWith(".com.tw")) {
			return "whois.twnic.net";
		}
		if (domain.endsWith(".net.tw")) {
			return "whois.twnic.net";
		}
		if (domain.endsWith(".org.tw")) {
			return "whois.twnic.net";
		}
		if (domain.endsWith(".gov.tw")) {
			return "whois.twnic.net";
		}
		if (domain.endsWith(".co.uk")) {
			return "whois.nic.uk";
		}
		if (domain.endsWith(".org.uk")) {
			return "whois.nic.uk";
		}
		if (domain.endsWith(".ltd.uk")) {
			return "whois.nic.uk";
		}
		if (domain.endsWith(".plc.uk")) {
			return "whois.nic.uk";
		}
		if (domain.endsWith(".vg")) {
			return "whois.adamsnames.tc";
		}
		if (domain.endsWith(".co.za")) {
			return "whois.frd.ac.za";
		}
		if (domain.endsWith(".net.za")) {
			return "whois.frd.ac.za";
		}
		if (domain.endsWith(".org.za")) {
			return "whois.frd.ac.za";
		}
		if (domain.endsWith(".gov.za")) {
			return "whois.frd.ac.za";
		}
		if (domain.endsWith(".edu.za")) {
			return "whois.frd.ac.za";
		}
		if (domain.endsWith(".mil.za")) {
			return "whois.frd.ac.za";
		}
		if (domain.endsWith(".ac.za")) {
			return "whois.frd.ac.za";
		}
		if (domain.endsWith(".alt.za")) {
			return "whois.frd.ac.za";
		}
		if (domain.endsWith(".ngo.za")) {
			return "whois.frd.ac.za";
		}
		if (domain.endsWith(".nom.za")) {
			return "whois.frd.ac.za";
		}
		if (domain.endsWith(".school.za")) {
			return "whois.frd.ac.za";
		}
		if (domain.endsWith(".tm.za")) {
			return "whois.frd.ac.za";
		}
		if (domain.endsWith(".web.za")) {
			return "whois.frd.ac.za";
		}
		if (domain.endsWith(".br")) {
			return "registro.fapesp.br";
		}
		if (domain.endsWith(".am")) {
			return "whois.amnic.net";
		}
		if (domain.endsWith(".am")) {
			return "whois.amnic.net";
		}
		if (domain.endsWith(".cn")) {
			return "whois.cnnic.cn";
		}
		// Only names not caught by the listed '.za' second-level suffixes above reach this test:
		// 'x.za' gets whois.co.za, while 'x.co.za' already got whois.frd.ac.za.
		if (domain.endsWith(".za")) {
			return "whois.co.za";
		}
		if (domain.endsWith(".be")) {
			return "whois.dns.be";
		}
		if (domain.endsWith(".pt")) {
			return "whois.dns.pt";
		}
		if (domain.endsWith(".nl")) {
			return "whois.domain-registry.nl";
		}
		if (domain.endsWith(".edu.cn")) {
			return "whois.edu.cn";
		}
		if (domain.endsWith(".eu.org")) {
			return "whois.eu.org";
		}
		if (domain.endsWith(".int")) {
			return "whois.isi.edu";
		}
		if (domain.endsWith(".us")) {
			return "whois.isi.edu";
		}
		if (domain.endsWith(".is")) {
			return "whois.isnet.is";
		}
		// No earlier test ends in '.ac.uk', '.gov.uk' or a bare '.uk', so 'x.ac.uk' reaches this
		// test and gets whois.ja.net.
		if (domain.endsWith(".ac.uk")) {
			return "whois.ja.net";
		}
		if (domain.endsWith(".gov.uk")) {
			return "whois.ja.net";
		}
		if (domain.endsWith(".kr")) {
			return "whois.krnic.net";
		}
		if (domain.endsWith(".my")) {
			return "whois.mynic.net";
		}
		if (domain.endsWith(".in")) {
			return "whois.ncst.ernet.in";
		}
		if (domain.endsWith(".cl")) {
			return "whois.nic.cl";
		}
		if (domain.endsWith(".gov")) {
			return "whois.nic.gov";
		}
		if (domain.endsWith(".hm")) {
			return "whois.nic.hm";
		}
		if (domain.endsWith(".it")) {
			return "whois.nic.it";
		}
		if (domain.endsWith(".mil")) {
			return "whois.nic.mil";
		}
		if (domain.endsWith(".gb.com")) {
			return "whois.nomination.net";
		}
		if (domain.endsWith(".gb.net")) {
			return "whois.nomination.net";
		}
		if (domain.endsWith(".no")) {
			return "whois.norid.no";
		}
		if (domain.endsWith(".pk")) {
			return "whois.pknic.net.pk";
		}
		if (domain.endsWith(".pe")) {
			return "whois.rcp.net.pe";
		}
		if (domain.endsWith(".ie")) {
			return "whois.ucd.ie";
		}
		if (domain.endsWith(".uk.com")) {
			return "whois.uk.com";
		}
		// Names with no listed suffix, such as 'x.xyz', fall back to whois.internic.net, the same
		// host that _getWhoisInfo queries first for every domain.
		return "whois.internic.net";
	}

	/**
	 * Passes a null server. _getWhoisInfo may then return a record from WhoisInfo.loadWhoisInfo;
	 * if it does not, it picks the second server from the name's suffix.
	 */
	public static WhoisInfo getWhoisInfo(String domainName) throws IOException {
		return getWhoisInfo(domainName, null, false);
	}

	/**
	 * This method applies specified whois server. This method provides
	 * timeout protection of 10 seconds
	 */
	public static WhoisInfo getWhoisInfo(String domainName,
			String defaultServer, boolean useDedicatedServers)
			throws IOException {
		// Each call wraps a fresh WhoisInvoker in its own TimedExec and runs the lookup through
		// the generated WhoisInvokerI stub instead of calling _getWhoisInfo directly.
		try {
			TimedExec invoker = new TimedExec(new WhoisInvoker(), 10000L);
			WhoisInvokerI stub = (WhoisInvokerI) invoker
					.newInstance(new Class[] { WhoisInvokerI.class });
			return stub.whois(domainName, defaultServer,
					useDedicatedServers);
		} catch (UndeclaredThrowableException e) {
			Throwable t = e.getUndeclaredThrowable();
			DomainMain.getInstance().log(
					"Failed to find whois for " + domainName + " in "
							+ defaultServer, t);
			throw new IOException("Failed to find whois for " + domainName
					+ " in " + defaultServer + " due to " + t.toString());
		} catch (IOException e) {
			// An IOException, or any unchecked exception that reaches this method, is rethrown
			// unchanged. Only other Throwables, such as Errors, are logged and converted below.
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable t) {
			DomainMain.getInstance().log(
					"Failed to find whois for " + domainName + " in "
							+ defaultServer, t);
			throw new IOException("Failed to find whois for " + domainName
					+ " in " + defaultServer + " due to " + t.toString());
		}
	}

	/**
	 * Retrieves detail whois information from whois servers
	 * 
	 * @throws IOException
	 */

	public static WhoisInfo _getWhoisInfo(String domainName,
			String defaultServer, boolean useDedicatedServers)
			throws IOException {
		// With no explicit server, a stored record is tried first and returned if it reports
		// itself initialized. Any exception from that load is swallowed, and a live lookup
		// follows.
		WhoisInfo w = null;
		if (defaultServer == null) {
			try {
				w = WhoisInfo.loadWhoisInfo(domainName);
				if (w != null && w.isInitialized()) {
					return w;
				}
			} catch (Exception ignore) {
			}
		}
		w = new WhoisInfo();
		String[] results = null;
		try {
			// InetAddress.getByName may do a DNS lookup. A failure is ignored, so the address
			// stays unset for names that do not resolve. This runs before the IP check and applies
			// to both paths.
			w.setAddress(InetAddress.getByName(domainName));
		} catch (Exception ignore) {
		}
		// IP addresses skip the domain whois servers. The NetFacade.arin reply is stored as raw,
		// the first domain that getDomainsUsingWhois finds becomes the domain, and updateArin plus
		// the DNS and email parsers fill the rest from the same lines.
		if (NetFacade.isIpAddress(domainName)) {
			results = NetFacade.arin(domainName);
			w.setRaw(StringHelper.join(results, "\r\n"));
			String[] list = NetFacade.getDomainsUsingWhois(results);
			if (list != null && list.length > 0) {
				w.setDomain(list[0]);
			}
			updateArin(w, results);
			w.setDns(parseDNS(results, w.getDomain()));
			w.setEmails(parseEmails(results, w.getDomain()));
		} else {
			// Every domain name is asked of whois.internic.net first. Its reply is parsed into w
			// but, unlike the second server's reply, is not appended to raw.
			results = NetFacade.whois("whois.internic.net", domainName);
			updateWhois(w, results);
			StringBuffer raw = new StringBuffer();
			if (defaultServer == null) {
				// Only a null server is replaced by the suffix lookup; a server given by the
				// caller is used as it is.
				defaultServer = getWhoisServer(domainName);
			}
			// When the chosen server is whois.internic.net itself, the second query is skipped,
			// and the parsing below runs on the internic reply.
			if (!defaultServer.equalsIgnoreCase("whois.internic.net")) {
				results = NetFacade.whois(defaultServer, domainName);
				// A line longer than one character that starts with '.' loses that one leading dot
				// before it is stored and parsed. A line that is just '.' is left alone.
				for (int i = 0; results != null && i < results.length; i++) {
					if (results[i].length() > 1 && results[i].charAt(0) == '.') {
						results[i] = results[i].substring(1);
					}
				}
				// raw gets a banner line naming the server, followed by the reply joined with
				// CRLF, so the stored text begins with a CRLF.
				raw.append("\r\n-----------" + defaultServer
						+ "-------------\r\n");
				raw.append(StringHelper.join(results, "\r\n"));
				// updateWhois calls a setter each time a line matches, so fields that this reply
				// provides overwrite those set from the internic reply.
				updateWhois(w, results);
			}
			// DNS entries are filled from the latest reply only if none are set yet, whereas the
			// email list below is replaced every time.
			String[] dns = w.getDns();
			if (dns == null || dns.length == 0) {
				w.setDns(parseDNS(results, w.getDomain()));
			}
			w.setEmails(parseEmails(results, w.getDomain()));
			// updateContact reads only the latest reply, which is the internic one when no second
			// query was made.
			updateContact(w, results);
			w.setRaw(raw.toString());

			String server = null;
			try {
				server = getWhoisServer(results);
				if (defaultServer == null && server != null
						&& server.length() > 0) {
					if (!server.equalsIgnoreCase("whois.internic.net")
							&& !server.equalsIgnoreCase(defaultServer)) {
						results = NetFacade.whois(server, domainName);
						raw.append("\r\n-----------" + server
								+ "-------------\r\n");
						raw.append(StringHelper.join(results, "\r\n"));
						updateWhois(w, results);
					}
					dns = w.getDns();
					if (dns == null || dns.length == 0) {
						w.setDns(parseDNS(results, w.getDomain()));
					}
					w.setEmails(parseEmails(results, w.getDomain()));
					updateContact(w, results);
					w.setRaw(raw.toString());
				}
			} catch (Exception ignore) {
				DomainMain.getInstance().log(
						"WhoisHelper.getWhoisInfo failed to update with server "
								+ server, ignore);
			}
		}
		// isAvailable decides from the last reply read. For a domain that is the second server's
		// reply, or internic's when that query was skipped; for an IP address it is the
		// NetFacade.arin reply.
		if (w.isAvailable() == null) {
			w.setAvailable(isAvailable(results));
		}
		// This is the fallback when no availability phrase matched. Any positive expiry, creation
		// or update time marks the name as taken: a reply that gave only a creation date yields
		// FALSE. With no dates, the value stays null.
		if (w.isAvailable() == null) {
			long expires = w.getExpires();
			long created = w.getCreated();
			long updated = w.getUpdated();
			if (expires > 0 || created > 0 || updated > 0) {
				w.setAvailable(Boolean.FALSE);
			}
		}
		return w;
	}

	/**
	 * Each prefix is searched case-sensitively anywhere in the line, and the text after its first
	 * occurrence is trimmed and parsed. If a prefix is present but gives no positive time,
	 * including a pre-epoch date, the next prefix is tried. The result -1 means none worked.
	 */
	protected static long parseDate(String whoisData, String[] whoisPrefix) {
		int index = -1;
		long date = -1;
		// Prefixes are tried in array order. With the expiry list, a line 'Domain Expiration Date:
		// X' is matched by the second entry, 'Expiration Date: ', before the third, 'Domain
		// Expiration Date:'; both leave the same remainder X.
		for (int j = 0; j < whoisPrefix.length; j++) {
			if ((index = whoisData.indexOf(whoisPrefix[j])) == -1) {
				continue;
			}
			date = parseDate(StringHelper.trimWhitespace(whoisData
					.substring(index + whoisPrefix[j].length())));
			if (date > 0) {
				return date;
			}
		}
		return -1;
	}

	/**
	 * Each format's parse reads from the start of the string and ignores any text after a
	 * successful match, so a remainder with trailing words can still parse. Month and day names
	 * are matched in the JVM default locale. If all three formats throw, the result is -1.
	 */
	protected static synchronized long parseDate(String whoisDate) {
		for (int i = 0; i < whoisDF.length; i++) {
			try {
				return whoisDF[i].parse(whoisDate).getTime();
			} catch (ParseException e) {
			}
		}
		return -1;
	}

	/**
	 * Matching is a case-insensitive substring test, so 'Registrar WHOIS Server: host' also yields
	 * 'host'. Only the first matching line counts. A null reply or no match gives null.
	 */
	public static String getWhoisServer(String[] results) {
		String searchFor = "whois server:";
		String s = null;
		int index = -1;
		for (int i = 0; results != null && i < results.length; i++) {
			if ((index = results[i].toLowerCase().indexOf(searchFor)) != -1) {
				s = results[i].substring(index + searchFor.length());
				return StringHelper.trimWhitespace(s);
			}
		}
		return null;
	}

	/**
	 * Each line is lower-cased and trimmed, then tested against the phrases in this fixed order.
	 * The first decisive line in the reply settles the result, so the line order of the reply
	 * matters as much as the phrase order. For example, a reply whose first decisive line is
	 * 'Registrant Name: ...' gives FALSE even if a later line says 'No match for'. null means no
	 * line decided.
	 */
	public static Boolean isAvailable(String[] results) {
		String searchFor = "no match for ";
		String searchFor3 = "not found:";
		String searchFor4 = "status:ok";
		String searchFor5 = "not found";
		String searchFor6 = "registrant";
		String s = null;
		for (int i = 0; results != null && i < results.length; i++) {
			s = results[i].toLowerCase().trim();
			// ' is available' does not occur inside ' is not available', so the last test in the
			// loop can still catch the negative form.
			if (s.indexOf(" is available") != -1) {
				return Boolean.TRUE;
			}
			if (s.indexOf(searchFor4) != -1) {
				return Boolean.FALSE;
			}
			// This is startsWith, not indexOf: 'Registrant Organization: X' counts, but a line
			// that only mentions the word later does not.
			if (s.startsWith(searchFor6)) {
				return Boolean.FALSE;
			}
			if (s.indexOf(searchFor) != -1) {
				return Boolean.TRUE;
			}
			if (s.indexOf(searchFor3) != -1) {
				return Boolean.TRUE;
			}
			// 'not found' must be the whole trimmed line; the same phrase followed by a colon was
			// already caught by the substring test above.
			if (s.equals(searchFor5)) {
				return Boolean.TRUE;
			}
			if (s.indexOf(" is not available") != -1) {
				return Boolean.FALSE;
			}
		}
		return null;
	}

	/**
	 * Scans every line once and tries each field in turn. Each match calls its setter, so the last
	 * matching line wins, and a second call on the same w overwrites values from the first. All
	 * prefixes are case-sensitive substrings.
	 */
	public static void updateWhois(WhoisInfo w, String[] results) {
		String prefix1 = "Record expires on ";
		String prefix2 = "Expiration Date: ";
		String prefix3 = "Domain Expiration Date:";
		String prefix4 = "Expiration Date:";
		String[] addExpDate = new String[] { prefix1, prefix2, prefix3, prefix4 };
		String prefix5 = "Record created on ";
		String prefix6 = "Registered on:";
		String prefix7 = "Creation Date: ";
		String prefix8 = "Domain Registration Date:";
		String prefix9 = "Created On:";
		String[] addRegisteredDate = new String[] { prefix5, prefix6, prefix7,
				prefix8, prefix9 };
		String prefix10 = "last updated on ";
		String prefix11 = "Last updated:";
		String prefix12 = "Updated Date: ";
		String prefix13 = "Domain Last Updated Date:";
		String prefix14 = "Last Updated On:";
		String[] addUpdated = new String[] { prefix10, prefix11, prefix12,
				prefix13, prefix14 };
		String searchFor4 = "Status:";
		String searchFor5 = "Domain Name:";
		String searchFor6 = "Registrar: ";
		String searchFor7 = "Registrant:";
		String searchFor8 = "Sponsoring Registrar:";
		String searchFor11 = "Registrant ";
		String s = null;
		try {
			int index = -1;
			long date = -1;
			for (int i = 0; results != null && i < results.length; i++) {
				try {
					date = parseDate(results[i], addExpDate);
					if (date > 0) {
						w.setExpires(date);
					}
					date = parseDate(results[i], addRegisteredDate);
					if (date > 0) {
						w.setCreated(date);
					}
					date = parseDate(results[i], addUpdated);
					if (date > 0) {
						w.setUpdated(date);
					}
					// The status value is the untrimmed remainder after 'Status:', including any
					// leading space.
					if ((index = results[i].indexOf(searchFor4)) != -1) {
						s = results[i].substring(index + searchFor4.length());
						w.setStatus(s);
					}
					if ((index = results[i].indexOf(searchFor5)) != -1) {
						s = StringHelper.trimWhitespace(results[i]
								.substring(index + searchFor5.length()));
						w.setDomain(s);
					}
					// 'Registrar: ' is a substring of 'Sponsoring Registrar: ', so both forms set
					// the registrar.
					if ((index = results[i].indexOf(searchFor6)) != -1) {
						s = StringHelper.trimWhitespace(results[i]
								.substring(index + searchFor6.length()));
						w.setRegistrar(s);
					}
					if ((index = results[i].indexOf(searchFor7)) != -1) {
						StringBuffer buf = new StringBuffer();
						// The lines after "Registrant:" are gathered as the organisation until a
						// blank line, a line with a colon, or the end of the array. Net effect on
						// i: it ends 1 before the stop line, and the loop's i++ resumes the scan
						// at the stop line. Example: a match at 10 with org lines 11-12 and a stop
						// at 13 leaves i at 12, and the loop goes on at 13.
						i = i + 1;
						while (i < results.length
								&& results[i].trim().length() != 0
								&& results[i].indexOf(':') == -1) {
							buf.append(results[i] + "\r\n");
							i++;
						}
						// If the block ends at the array end, i goes back to length-1 and the
						// outer loop ends.
						i = i - 1;
						w.setOrg(buf.toString().trim());
						continue;
					}
					// While no org is set, a run of lines that start with 'Registrant ' (with a
					// trailing space) becomes the org. The lines are kept untrimmed, each ending
					// in CRLF.
					if (w.getOrg() == null || w.getOrg().length() == 0) {
						StringBuffer buf = new StringBuffer();
						while (i < results.length
								&& results[i].startsWith(searchFor11)) {
							buf.append(results[i] + "\r\n");
							i++;
						}
						if (buf.length() > 0) {
							// This steps back by 2. It runs only when at least one
							// "Registrant " line was consumed, so a line that fails the check
							// still moves i forward normally.
							i = i - 2;
							w.setOrg(buf.toString());
						}
					}
				} catch (Exception ignore) {
					// A failure on one line is logged with its index, and the scan moves on. i may
					// already have moved forward inside a block, so it is bounds-checked before
					// the line is read.
					String line = "";
					if (i < results.length) {
						line = results[i];
					}
					DomainMain.getInstance().log(
							"WhoisHelper.updateWhois failed to parse  line "
									+ i + ": " + line, ignore);
				}
			}
		} catch (Exception ignore) {
			// Catches anything thrown outside the per-line handler, so parse failures are logged
			// instead of being passed to _getWhoisInfo.
			DomainMain.getInstance().log("WhoisHelper.updateWhois failed",
					ignore);
		}
	}

	public static String grep(String haystack, String needle) {
		// Case-sensitive. Returns the text after the first occurrence, passed through
		// StringHelper.trimWhitespace: grep("OrgName:   Foo", "OrgName:") works on "   Foo". A
		// null haystack throws NullPointerException.
		int index = haystack.indexOf(needle);
		if (index == -1) {
			return null;
		}
		String s = StringHelper.trimWhitespace(haystack.substring(index
				+ needle.length()));
		return s;
	}

	public static void updateArin(WhoisInfo w, String[] results) {
		String searchFor = "OrgName:";
		String searchFor2 = "descr:";
		String searchFor3 = "Address:";
		String searchFor4 = "City:";
		String searchFor5 = "StateProv:";
		String searchFor6 = "PostalCode:";
		String searchFor7 = "Country:";
		String searchFor14 = "country:";
		String searchFor15 = "address:";
		String searchFor16 = "phone:";
		String searchFor21 = "fax-no:";
		String searchFor8 = "NameServer:";
		String searchFor9 = "RegDate:";
		String searchFor10 = "Updated:";
		String searchFor11 = "TechPhone:";
		String searchFor12 = "OrgAbusePhone:";
		String searchFor13 = "OrgTechPhone:";
		String searchFor17 = "person:";
		String searchFor18 = "TechEmail:";
		String s = null;
		ArrayList admin = new ArrayList();
		ArrayList tech = new ArrayList();
		ArrayList dns = new ArrayList();
		try {
			// Each line goes into at most one bucket: the tests run in this order, and the first
			// needle found wins through continue. 'Address:' and 'address:', and 'Country:' and
			// 'country:', are separate needles. 'OrgTechPhone:' is not matched by 'phone:' because
			// of its capital P.
			for (int i = 0; results != null && i < results.length; i++) {
				String line = results[i];
				// A later OrgName line replaces an earlier one.
				if ((s = grep(line, searchFor)) != null) {
					w.setOrg(s);
					continue;
				}
				if ((s = grep(line, searchFor2)) != null) {
					admin.add(s);
					continue;
				}
				if ((s = grep(line, searchFor3)) != null) {
					admin.add(s);
					continue;
				}
				if ((s = grep(line, searchFor4)) != null) {
					admin.add(s);
					continue;
				}
				if ((s = grep(line, searchFor5)) != null) {
					admin.add(s);
					continue;
				}
				if ((s = grep(line, searchFor6)) != null) {
					admin.add(s);
					continue;
				}
				if ((s = grep(line, searchFor7)) != null) {
					admin.add(s);
					continue;
				}
				if ((s = grep(line, searchFor14)) != null) {
					admin.add(s);
					continue;
				}
				if ((s = grep(line, searchFor15)) != null) {
					admin.add(s);
					continue;
				}
				if ((s = grep(line, searchFor16)) != null) {
					admin.add(s);
					continue;
				}
				if ((s = grep(line, searchFor21)) != null) {
					admin.add(s);
					continue;
				}
				if ((s = grep(line, searchFor8)) != null) {
					dns.add(s);
					continue;
				}
				if ((s = grep(line, searchFor9)) != null) {
					// arinDF is a shared static, so each parse holds its lock. A value that fails
					// even lenient parsing throws ParseException, which ends the whole scan.
					synchronized (arinDF) {
						w.setCreated(arinDF.parse(s).getTime());
					}
					continue;
				}
				if ((s = grep(line, searchFor10)) != null) {
					synchronized (arinDF) {
						w.setUpdated(arinDF.parse(s).getTime());
					}
					continue;
				}
				if ((s = grep(line, searchFor11)) != null) {
					tech.add(s);
					continue;
				}
				if ((s = grep(line, searchFor12)) != null) {
					tech.add(s);
					continue;
				}
				if ((s = grep(line, searchFor13)) != null) {
					tech.add(s);
					continue;
				}
				if ((s = grep(line, searchFor17)) != null) {
					tech.add(s);
					continue;
				}
				if ((s = grep(line, searchFor18)) != null) {
					tech.add(s);
					continue;
				}
			}
			// Each collected list replaces its field only when it is non-empty. A reply without
			// NameServer lines therefore leaves any existing DNS entries as they are.
			if (admin.size() > 0) {
				w.setAdminContact(toStringArray(admin));
			}
			if (tech.size() > 0) {
				w.setTechnicalContact(toStringArray(tech));
			}
			if (dns.size() > 0) {
				w.setDns(toStringArray(dns));
			}
		} catch (ParseException e) {
			// Nothing collected in the lists so far is stored. Only the fields set directly inside
			// the loop (org, created, updated) keep their values, and the failure is rethrown as
			// an unchecked exception.
			DomainMain.getInstance().log("Failed to parse date ", e);
			throw new IllegalArgumentException(e.toString());
		}
	}

	protected static String[] toStringArray(ArrayList list) {
		// Copies the elements in list order. A null list gives null, an empty list gives a
		// zero-length array, and a non-String element throws ClassCastException.
		if (list == null) {
			return null;
		}
		String[] ss = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ss[i] = (String) list.get(i);
		}
		return ss;
	}

	public static void updateContact(WhoisInfo w, String[] results) {
		String searchFor1 = "Administrative Contact:";
		String searchFor1a = "Administrative ";
		String searchFor1b = "Admin ";
		String searchFor2 = "Administrative Contact, Technical Contact:";
		String searchFor3 = "Technical Contact:";
		String searchFor3a = "Technical Contact, Zone Contact:";
		String searchFor3b = "Technical ";
		String searchFor3c = "Tech ";
		String searchFor4 = "Registrant Info:";
		String searchFor5 = "Administrative Info:";
		String searchFor6 = "Billing Info:";
		String searchFor7 = "Technical Info:";
		String searchFor8 = "*{0wner Details}*";
		String s = null;
		ArrayList contactList = null;
		// Several reply layouts are recognised: a header line followed by a block of value lines,
		// or runs of lines sharing a prefix such as 'Admin ' or 'Tech '. Each block reader moves i
		// past the lines it uses, then steps back so the outer loop resumes near the end of the
		// block. A later block can overwrite a contact found earlier in the same reply.
		for (int i = 0; results != null && i < results.length; i++) {
			s = results[i];
			// Value lines are trimmed and kept even when they contain '@'. If the header is
			// followed directly by a line with ':', the admin contact is set to an empty array,
			// and the prefix reader below still runs for later lines.
			if (s.indexOf(searchFor1) != -1) {
				i = i + 1;
				contactList = new ArrayList();
				while (i < results.length) {
					String line = results[i];
					if (line.indexOf(":") != -1
							|| line.indexOf(" expires on") != -1) {
						break;
					}
					contactList.add(line.trim());
					i++;
				}
				// Contact blocks end at the first line that contains ':' or " expires on". The
				// step back by 1 lets the outer loop's i++ resume at that terminator.
				i = i - 1;
				w.setAdminContact(toStringArray(contactList));
				continue;
			}
			// While no admin contact has been set, every line is tried as the start of an
			// "Administrative " or "Admin " block. The continue skips the technical checks only
			// when such a block was read; other lines go on to the technical checks.
			if (w.getAdminContact() == null
					|| w.getAdminContact().length == 0) {
				contactList = new ArrayList();
				while (i < results.length
						&& results[i].startsWith(searchFor1a)) {
					String line = results[i];
					if (line.indexOf(searchFor1a) == -1) {
						break;
					}
					// Lines containing '@' are consumed but not stored, so e-mail lines drop out
					// of the contact.
					if (line.indexOf('@') == -1) {
						contactList.add(line.trim());
					}
					i++;
				}
				if (contactList.size() > 0) {
					// This is the same step back by 2 as in updateWhois. With a run at k..m-1 and
					// the stop line at m, i becomes m-2, and the next pass starts at m-1.
					i = i - 2;
					w.setAdminContact(toStringArray(contactList));
				} else {
					// 'Admin ' is tried only when no 'Administrative ' line was taken; both runs
					// use the same empty list.
					while (i < results.length
							&& results[i].startsWith(searchFor1b)) {
						String line = results[i];
						if (line.indexOf(searchFor1b) == -1) {
							break;
						}
						if (line.indexOf('@') == -1) {
							contactList.add(line.trim());
						}
						i++;
					}
					if (contactList.size() > 0) {
						i = i - 2;
						w.setAdminContact(toStringArray(contactList));
					}
				}
				if (contactList.size() > 0) {
					continue;
				}
			}
			// 'Administrative Contact, Technical Contact:' has a comma after the first 'Contact',
			// so the admin header test does not catch it, and it is read here as a technical
			// block. The block ends on the same terminators as the admin block.
			if (s.indexOf(searchFor2) != -1
					|| s.indexOf(searchFor3) != -1
					|| s.indexOf(searchFor3a) != -1) {
				i = i + 1;
				contactList = new ArrayList();
				while (i < results.length) {
					String line = results[i];
					if (line.indexOf(":") != -1
							|| line.indexOf(" expires on") != -1) {
						break;
					}
					contactList.add(line.trim());
					i++;
				}
				String[] c = new String[contactList.size()];
				for (int j = 0; j < contactList.size(); j++) {
					c[j] = (String) contactList.get(j);
				}
				w.setTechnicalContact(c);
				continue;
			}
			// While no technical contact is set, this branch ends with a continue that always
			// runs. The '... Info:' and owner-details headers below are therefore examined only
			// once a technical contact exists.
			if (w.getTechnicalContact() == null
					|| w.getTechnicalContact().length == 0) {
				contactList = new ArrayList();
				while (i < results.length
						&& results[i].startsWith(searchFor3b)) {
					String line = results[i];
					if (line.indexOf(searchFor3b) == -1) {
						break;
					} else if (line.indexOf('@') == -1) {
						contactList.add(line.trim());
					}
					i++;
				}
				if (contactList.size() > 0) {
					i = i - 2;
					String[] c = new String[contactList.size()];
					for (int j = 0; j < contactList.size(); j++) {
						c[j] = (String) contactList.get(j);
					}
					w.setTechnicalContact(c);
				} else {
					while (i < results.length
							&& results[i].startsWith(searchFor3c)) {
						String line = results[i];
						if (line.indexOf(searchFor3c) == -1) {
							break;
						} else if (line.indexOf('@') == -1) {
							contactList.add(line.trim());
						}
						i++;
					}
					if (contactList.size() > 0) {
						i = i - 2;
						String[] c = new String[contactList.size()];
						for (int j = 0; j < contactList.size(); j++) {
							c[j] = (String) contactList.get(j);
						}
						w.setTechnicalContact(c);
					}
				}
				continue;
			}
			// The Info layouts take the following lines only while they start with whitespace. The
			// first empty or unindented line ends the block and, after the step back, is handled
			// by the next pass. Lines with '@' are dropped.
			if (s.indexOf(searchFor5) != -1) {
				i = i + 1;
				contactList = new ArrayList();
				while (i < results.length && results[i].length() > 0
						&& Character.isWhitespace(results[i].charAt(0))) {
					String line = results[i];
					if (line.indexOf('@') == -1) {
						contactList.add(line.trim());
					}
					i++;
				}
				i = i - 1;
				w.setAdminContact(toStringArray(contactList));
			} else if (s.indexOf(searchFor7) != -1) {
				i = i + 1;
				contactList = new ArrayList();
				while (i < results.length && results[i].length() > 0
						&& Character.isWhitespace(results[i].charAt(0))) {
					String line = results[i];
					if (line.indexOf('@') == -1) {
						contactList.add(line.trim());
					}
					i++;
				}
				i = i - 1;
				w.setTechnicalContact(toStringArray(contactList));
			} else if (s.indexOf(searchFor4) != -1) {
				i = i + 1;
				contactList = new ArrayList();
				while (i < results.length && results[i].length() > 0
						&& Character.isWhitespace(results[i].charAt(0))) {
					String line = results[i];
					if (line.indexOf('@') == -1) {
						contactList.add(line.trim());
					}
					i++;
				}
				i = i - 1;
				toStringArray(contactList);
			} else if (s.indexOf(searchFor6) != -1) {
				i = i + 1;
				contactList = new ArrayList();
				while (i < results.length && results[i].length() > 0
						&& Character.isWhitespace(results[i].charAt(0))) {
					String line = results[i];
					if (line.indexOf('@') == -1) {
						contactList.add(line.trim());
					}
					i++;
				}
				i = i - 1;
				w.setBillingContact(toStringArray(contactList));
			} else if (s.indexOf(searchFor8) != -1) {
				// This block takes every following line up to one containing the marker tested
				// below, or up to the end of the reply, and stores the result as the admin
				// contact.
				i = i + 1;
				contactList = new ArrayList();
				while (i < results.length
						&& results[i].indexOf(":*~*:") == -1) {
					String line = results[i];
					if (line.indexOf('@') == -1) {
						contactList.add(line.trim());
					}
					i++;
				}
				i = i - 1;
				w.setAdminContact(toStringArray(contactList));
			}
		}
	}

	/**
	 * Three header layouts (inverse mapping, 'domain servers in listed order:' and 'Name
	 * Servers:') read a block. Blank lines before the first entry are skipped, the next blank line
	 * ends the block, and then the whole scan stops, so later lines are ignored. A single-line
	 * 'Name Server:' form adds one entry and scanning goes on. The result is an empty array, not
	 * null, when nothing is found.
	 */
	public static String[] parseDNS(String[] results, String domainName) {
		Vector dns = new Vector();
		String searchFor1 = "Domain System inverse mapping provided by:"
				.toLowerCase();
		String searchFor3 = "domain servers in listed order:".toLowerCase();
		String searchFor7 = "Name Server: ".toLowerCase();
		String searchFor8 = "Name Server:";
		String searchFor9 = "Name Servers:";
		String s = null;
		int index;
		for (int i = 0; results != null && i < results.length; i++) {
			s = results[i].toLowerCase().trim();
			// The two header tests use the lower-cased line and so ignore case; the single-line
			// and 'Name Servers:' tests below match against the original line.
			if (s.indexOf(searchFor1) != -1) {
				i = i + 1;
				while (i < results.length) {
					String line = results[i].toLowerCase().trim();
					if (line.length() == 0) {
						if (dns.size() == 0) {
							i++;
							continue;
						}
						break;
					} else {
						line = line.trim();
						// Each whole trimmed line, trailing text included, is one entry,
						// de-duplicated in the order first seen. For example, lines ' NS1.A',
						// 'ns1.a', '' and 'x' give the single entry 'ns1.a' and stop at the blank
						// line.
						if (dns.indexOf(line) == -1) {
							dns.addElement(line);
						}
					}
					i++;
				}
				break;
			} else if (s.indexOf(searchFor3) != -1) {
				i = i + 1;
				while (i < results.length) {
					String line = results[i].toLowerCase().trim();
					if (line.length() == 0) {
						if (dns.size() == 0) {
							i++;
							continue;
						}
						break;
					} else {
						line = line.trim();
						if (dns.indexOf(line) == -1) {
							dns.addElement(line);
						}
					}
					i++;
				}
				break;
			} else if ((index = results[i].indexOf(searchFor7)) != -1) {
				// index refers to the untrimmed line, so cut from it as well
				s = results[i].toLowerCase()
						.substring(index + searchFor7.length()).trim();
				// searchFor7 is lower-case but is tested against the original line, so only a
				// literal lower-case 'name server: ' reaches this branch. The mixed-case 'Name
				// Server:' is handled by the next one.
				if (dns.indexOf(s) == -1) {
					dns.addElement(s);
				}
			} else if ((index = results[i].indexOf(searchFor8)) != -1) {
				s = results[i].toLowerCase()
						.substring(index + searchFor8.length()).trim();
				s = StringHelper.trimWhitespace(s);
				if (dns.indexOf(s) == -1) {
					dns.addElement(s);
				}
			} else if ((index = results[i].indexOf(searchFor9)) != -1) {
				// 'Name Servers:' (plural) does not contain 'Name Server:', so the branch above
				// does not catch it; it reads a block the same way the header cases do.
				i = i + 1;
				while (i < results.length) {
					String line = results[i].toLowerCase().trim();
					if (line.length() == 0) {
						if (dns.size() == 0) {
							i++;
							continue;
						}
						break;
					} else {
						line = line.trim();
						if (dns.indexOf(line) == -1) {
							dns.addElement(line);
						}
					}
					i++;
				}
				break;
			}
		}
		String[] result = new String[dns.size()];
		dns.copyInto(result);
		return result;
	}

	public static String[] parseEmails(String[] results, String domainName) {
		ArrayList emails = new ArrayList();
		ArrayList emailsChanged = new ArrayList();
		String s = null;
		int index;
		boolean foundDomain = false;
		boolean localDomain = false;
		// For each line, the first token containing '@' is the candidate, and no other address on
		// that line is considered. It must pass SmtpUtil.validateEmail and the shape checks, and
		// must not be flagged by NetFacade.isIcannEmail. Addresses on 'changed:' lines go to a
		// separate list, which is returned only when the main list is empty.
		for (int i = 0; results != null && i < results.length; i++) {
			s = results[i].toLowerCase();
			boolean changedEmail = false;
			if (s.indexOf("changed:") != -1) {
				changedEmail = true;
			}
			// ':' is one of the delimiters, so 'email:x@y' splits into 'email' and 'x@y'.
			String[] ss = StringHelper.split(s, " \t\n\r;,:()[]{}");
			String email = null;
			for (int j = 0; ss != null && j < ss.length; j++) {
				if (ss[j].indexOf("@") != -1) {
					email = ss[j];
					break;
				}
			}
			if (email == null) {
				continue;
			}
			boolean valid = SmtpUtil.validateEmail(email);
			if (email.length() == 0 || email.indexOf('@') == -1
					|| email.charAt(0) == '@' || email.endsWith("@")) {
				valid = false;
			}
			if (valid) {
				if (NetFacade.isIcannEmail(email)) {
					valid = false;
				}
			}
			if (!valid) {
				continue;
			}
			// The label test is case-sensitive and runs on the original line, so 'Admin Email:'
			// does not match. Each labelled line clears the main list before its own address is
			// added. With valid addresses A (unlabelled), B (on an 'email:' line) and C
			// (unlabelled), in that order, the result is B, C. The 'changed:' list is never
			// cleared.
			if (results[i].indexOf("email:") != -1
					|| results[i].indexOf("e-mail:") != -1) {
				emails.clear();
			}
			if (changedEmail) {
				if (emailsChanged.indexOf(email) == -1) {
					emailsChanged.add(email);
				}
			} else {
				if (emails.indexOf(email) == -1) {
					emails.add(email);
				}
			}
			if (!foundDomain
					&& (index = results[i]
							.indexOf("Domain System inverse mapping provided by:")) != -1) {
				foundDomain = true;
			}
		}
		// Returns the main list if it holds any address, otherwise the 'changed:' list, otherwise
		// null; both branches of this test follow that same order.
		if (domainName != null) {
			if (emails.size() > 0) {
				String[] str = new String[emails.size()];
				for (int j = 0; j < str.length; j++) {
					str[j] = (String) emails.get(j);
				}
				return str;
			} else if (emailsChanged.size() > 0) {
				String[] str = new String[emailsChanged.size()];
				for (int j = 0; j < str.length; j++) {
					str[j] = (String) emailsChanged.get(j);
				}
				return str;
			} else {
				return null;
			}
		} else {
			if (emails.size() > 0) {
				String[] str = new String[emails.size()];
				for (int j = 0; j < str.length; j++) {
					str[j] = (String) emails.get(j);
				}
				return str;
			} else if (emailsChanged.size() > 0) {
				String[] str = new String[emailsChanged.size()];
				for (int j = 0; j < str.length; j++) {
					str[j] = (String) emailsChanged.get(j);
				}
				return str;
			} else {
				return null;
			}
		}
	}

	/**
	 * Looks up args[0] with the default settings and prints the record. The process exits with 0
	 * only on success. A failure, including a missing argument, prints the stack trace and main
	 * returns normally.
	 */
	public static void main(String[] args) {
		try {
			WhoisInfo info = getWhoisInfo(args[0]);
			System.out.println(info);
			System.exit(0);
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}

	public static final String[] SERVERS = { "whois.internic.net",
			"whois.networksolutions.com", "whois.nic.uk", "whois.nic.us",
			"domain-registry.nl", "registro.fapesp.br", "whois.adamsnames.tc",
			"whois.afilias.net", "whois.amnic.net", "whois.apnic.net",
			"whois.arnes.si", "whois.arin.net", "whois.aunic.net",
			"whois.cdnnet.ca", "whois.cnnic.cn", "whois.cnnic.net.cn",
			"whois.co.za", "whois.dns.be", "whois.dns.pt",
			"whois.domain-registry.nl", "whois.domain.kz", "whois.edu.cn",
			"whois.eu.org", "whois.eunet.es", "whois.frd.ac.za",
			"whois.hknic.net.hk", "whois.iisc.ernet.in", "whois.internic.se",
			"whois.io", "whois.isi.edu", "whois.isnet.is", "whois.ja.net",
			"whois.krnic.net", "whois.lac.net", "whois.lacnic.net",
			"whois.metu.edu.tr", "whois.mynic.net", "whois.ncst.ernet.in",
			"whois.netnames.net", "whois.nic-se.se", "whois.nic.ac",
			"whois.nic.ad.jp", "whois.nic.am", "whois.nic.as", "whois.nic.at",
			"whois.nic.br", "whois.nic.bt", "whois.nic.cc", "whois.nic.ch",
			"whois.nic.cl", "whois.nic.cx", "whois.nic.fr", "whois.nic.gov",
			"whois.nic.hm", "whois.nic.it", "whois.nic.li", "whois.nic.lk",
			"whois.nic.lv", "whois.nic.ly", "whois.nic.mil", "whois.nic.mm",
			"whois.nic.mx", "whois.nic.net.sg", "whois.nic.nm.kr",
			"whois.nic.nu", "whois.nic.or.kr", "whois.nic.or.kr",
			"whois.nic.ro", "whois.nic.sh", "whois.nic.so", "whois.nic.st",
			"whois.nic.tj", "whois.nic.tm", "whois.nis.garr.it",
			"whois.nomination.net", "whois.norid.no", "whois.nplus.gf",
			"whois.pacificroot.com", "whois.patho.gen.nz",
			"whois.pknic.net.pk", "whois.publicinterestregistry.net",
			"whois.ra.net", "whois.radb.net", "whois.rcp.net.pe",
			"whois.register.bg", "whois.ripe.net", "whois.ripe.net",
			"whois.ripn.net", "whois.thnic.net", "whois.tonic.to",
			"whois.twnic.net", "whois.uakom.sk", "whois.ucd.ie",
			"whois.uk.com" };

	/**
	 * Used only by updateArin for RegDate and Updated values, always inside synchronized(arinDF).
	 * The default time zone applies, so a parsed date becomes local midnight in milliseconds.
	 */
	public static final SimpleDateFormat arinDF = new SimpleDateFormat(
			"yyyy-MM-dd");
	static {
		// Lenient parsing rolls out-of-range fields over instead of failing: a month field of 13
		// becomes the first month of the next year. Only text that does not fit the pattern
		// throws.
		arinDF.setLenient(true);
	}
	/**
	 * The formats are tried in array order by parseDate and the first one that parses wins, so put
	 * stricter patterns before looser ones. These instances are shared statics and
	 * SimpleDateFormat keeps mutable state, so parseDate is synchronized: the whois workers of a
	 * list call it at once.
	 */
	public static final SimpleDateFormat[] whoisDF = {
			new SimpleDateFormat("dd-MMM-yyyy"),
			new SimpleDateFormat("MMM dd, yyyy"),
			new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy") };

	static {
		// All three formats are made lenient. A day of 32 in 'dd-MMM-yyyy' therefore rolls into
		// the next month instead of falling through to the next format.
		for (int i = 0; i < whoisDF.length; i++) {
			whoisDF[i].setLenient(true);
		}
	}

}
