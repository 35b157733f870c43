package com.telnorix.mail.icep.net;

import com.telnorix.util.DnsUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.EventListener;

/**
 * This class interacts with networks. The timeouts are needed to make some of
 * the network commands shorter.
 * 
 */
public interface LongNetOperations extends EventListener {
	/**
	 * Sleeps for specified number of millis.
	 * 
	 * @param millis
	 *            <code>long</code> number of milliseconds to sleep.
	 * @return <code>long</code> millis spent during sleep
	 */
	public abstract long sleep(long millis);

	/**
	 * Returns RWHOIS command response for a given host and address
	 * 
	 * @param host
	 *            <code>String</code> host to query
	 * @param address
	 *            <code>String</code> address to query
	 * @return <code>String[]</code> response
	 */
	public abstract String[] rwhois(String host, String address);

	/**
	 * Returns WHOIS command response for a given host and address
	 * 
	 * @param host
	 *            <code>String</code> host to query
	 * @param address
	 *            <code>String</code> address to query
	 * @return <code>String[]</code> response
	 */
	public abstract String[] whois(String host, String address);

	/**
	 * Returns NSWHOIS command response for a given address
	 * 
	 * @param address
	 *            <code>String</code> address to query
	 * @return <code>String[]</code> response
	 */
	public abstract String[] nswhois(String address);

	/**
	 * Returns ARIN command response for a given address
	 * 
	 * @param address
	 *            <code>String</code> address to query
	 * @return <code>String[]</code> response
	 */
	public abstract String[] arin(String address);

	/**
	 * Returns RADB command response for a given address
	 * 
	 * @param address
	 *            <code>String</code> address to query
	 * @return <code>String[]</code> response
	 */
	public abstract String[] radb(String address);

	/**
	 * Returns ANS command response for a given address
	 * 
	 * @param address
	 *            <code>String</code> address to query
	 * @return <code>String[]</code> response
	 */
	public abstract String[] ans(String address);

	/**
	 * Returns SOA resource records info for a given address.
	 * 
	 * @param address
	 *            <code>String</code> address to query
	 * @return <code>SOA</code> value object
	 * @see DnsUtil
	 */
	public abstract DnsUtil.SOA getSoa(String address);

	/**
	 * Returns MX resource records info for a given address.
	 * 
	 * @param address
	 *            <code>String</code> address to query
	 * @return <code>String[]</code> value object
	 * @see DnsUtil
	 */
	public abstract String[] getMailExchanger(String address);

	/**
	 * Returns InetAddress for a given URL/email address.
	 * 
	 * @param address
	 *            <code>String</code> address to query
	 * @return <code>InetAddress</code> instance
	 * @see InetAddress
	 */
	public abstract InetAddress getByName(String address)
			throws UnknownHostException;

	/**
	 * Returns true if given InetAddress owns the domain.
	 * 
	 * @param domain
	 *            <code>String</code> domain
	 * @param ipAddress
	 *            <code>InetAddress[]</code> IP address array
	 * @param traversedHosts
	 *            <code>StringBuffer</code> response
	 * @return true if host is owned by user, otherwise false.
	 * @see InetAddress
	 */
	public boolean isHostOwnedBy(String domain, InetAddress[] ipAddress,
			StringBuffer traversedHosts);
}
