package com.telnorix.mail.icep.util;
import com.telnorix.util.StringHelper;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/*
 * Setters and getters for mail, spam analysis and filter settings,
 * persisted as named properties.
 */
public class ConfigManager {
	/**
	 * The index of each word is the stored sendReadReceipt value (0 = never, 1 = prompt, 2 =
	 * always). The property holds the word, not the index.
	 */
	public static final String[] SEND_READ_RECEIPT_STR = { "never", "prompt",
			"always" };

	// =========================================================================
	// FIELDS

	protected Properties properties;

	protected String fileChooserShortcutsFile;

	protected String smtpHost;

	protected Vector customFilters;

	protected boolean customFilter;

	protected boolean runHostOwnerAsTimeoutCommand;

	protected boolean sendVCardWithEmail;

	protected boolean openInboxAtStartup;

	protected boolean matchAllRules;

	protected boolean matchAllFilters;

	protected boolean passwordProtect;

	protected boolean sendReceiveAtStartup;

	protected long newMessagesCheckInterval;

	protected long lockTimeout;

	protected long netRequestTimeout;

	protected long markReadTimeout;

	protected int newsgroupsHeadersLimit;

	protected String mailboxProtocol;

	protected String signature;

	protected boolean requestReadReceipt;

	protected boolean archiveSentMessages;

	protected int onlyImagesTextLength;

	protected int sendReadReceipt;

	protected boolean sendIdentityInfo;

	protected boolean sendUserAgent;

	protected boolean purgeImapFolders;

	protected long proxyHeadersObsoleteDays;

	protected long newsMessagesDeleteTimeout;

	protected String appPassword;

	protected PropertyChangeSupport pcs;

	protected boolean dirty;

	protected boolean analVerifyEmail;

	protected boolean analCheckRoutes;

	protected boolean analCheckRazor;

	protected boolean analCheckDsbl;

	protected boolean analCheckDnsbl;

	protected boolean analCheckSpews;

	protected boolean analCheckFiveten;

	protected boolean analCheckRfcignorant;

	protected boolean analCheckVisi;

	protected boolean analCheckMbit2;

	protected boolean analCheckMonkeys;

	protected boolean analCheckSpamcop;

	protected boolean analCheckSbl;

	protected boolean analCheckDssl;

	protected boolean analCheckDul;

	protected boolean analCheckOrbs;

	protected boolean analCheckRbl;

	protected boolean analCheckRss;

	protected boolean analFindAdminEmails;

	protected boolean analFindEmbeddedUrls;

	protected boolean analFindSoa;

	protected boolean analFindMx;

	protected boolean razorLongReport;

	// =========================================================================
	// ACCESSORS

	// -------------------------------------------------------------------------

	public String getFileChooserShortcutsFile() {
		// Resolved lazily and then cached. Later property changes are only picked up through the
		// setter. With no property set, the default name "filechooser.shortcuts" is passed through
		// makeFilename.
		if (fileChooserShortcutsFile == null) {
			fileChooserShortcutsFile = makeFilename(getProperty(
					"mailicep.filechooser.shortcuts", "filechooser.shortcuts"));
		}
		return fileChooserShortcutsFile;
	}

	public void setFileChooserShortcutsFile(String value) {
		this.dirty = true;
		String oldValue = this.fileChooserShortcutsFile;
		// The field keeps the resolved name, while the property keeps the raw value given. The
		// value can then be resolved again when it is read back.
		this.fileChooserShortcutsFile = makeFilename(value);
		setProperty("mailicep.filechooser.shortcuts", value);
	}

	public boolean isRunHostOwnerAsTimeoutCommand() {
		return runHostOwnerAsTimeoutCommand;
	}

	/**
	 * Setters in this group set the dirty flag, update the field and then write the matching
	 * property, so the field and the stored property stay in step.
	 */
	public void setRunHostOwnerAsTimeoutCommand(
			boolean runHostOwnerAsTimeoutCommand) {
		this.dirty = true;
		String oldValue = String.valueOf(this.runHostOwnerAsTimeoutCommand);
		this.runHostOwnerAsTimeoutCommand = runHostOwnerAsTimeoutCommand;
		setProperty("mailicep.runHostOwnerAsTimeout", String
				.valueOf(runHostOwnerAsTimeoutCommand));
	}

	public boolean isSendVCardWithEmail() {
		return sendVCardWithEmail;
	}

	public void setSendVCardWithEmail(boolean sendVCardWithEmail) {
		this.dirty = true;
		String oldValue = String.valueOf(this.sendVCardWithEmail);
		this.sendVCardWithEmail = sendVCardWithEmail;
		setProperty("mailicep.sendVCardWithEmail", String
				.valueOf(sendVCardWithEmail));
	}

	public boolean isOpenInboxAtStartup() {
		return openInboxAtStartup;
	}

	public void setOpenInboxAtStartup(boolean openInboxAtStartup) {
		this.dirty = true;
		String oldValue = String.valueOf(this.openInboxAtStartup);
		this.openInboxAtStartup = openInboxAtStartup;
		setProperty("mailicep.openInboxAtStartup", String
				.valueOf(openInboxAtStartup));
	}

	public boolean isMatchAllFilters() {
		return matchAllFilters;
	}

	public void setMatchAllFilters(boolean matchAllFilters) {
		this.dirty = true;
		String oldValue = String.valueOf(this.matchAllFilters);
		this.matchAllFilters = matchAllFilters;
		setProperty("mailicep.matchAllFilters", String.valueOf(matchAllFilters));
	}

	public boolean isMatchAllRules() {
		return matchAllRules;
	}

	public void setMatchAllRules(boolean matchAllRules) {
		this.dirty = true;
		String oldValue = String.valueOf(this.matchAllRules);
		this.matchAllRules = matchAllRules;
		setProperty("mailicep.match.all.rules", String.valueOf(matchAllRules));
	}

	// -------------------------------------------------------------------------

	public String getAppPassword() {
		// The password is only exposed while protection is enabled. With the flag off, callers get
		// null even if a password is held.
		return passwordProtect ? appPassword : null;
	}

	/**
	 * Ignored entirely while protection is off. Enable protection before setting the password, or
	 * the call is lost.
	 */
	public void setAppPassword(String appPassword) {
		if (!passwordProtect) {
			return;
		}
		this.dirty = true;
		String oldValue = this.appPassword;
		this.appPassword = appPassword;
		// A null or empty password is stored as given. Only a non-empty one goes through encrypt.
		if (this.appPassword == null || this.appPassword.length() <= 0) {
			setProperty("mailicep.appPassword", this.appPassword);
		} else {
			String key = "c64vbIjNc7eu8+q3mLJv+JKQ6E5cli3Lq6CzIjFXU3j58OMLlq946Q==";
			setProperty("mailicep.appPassword", encrypt(this.appPassword
					.getBytes(), key));
		}
	}

	public boolean isPasswordProtect() {
		// True only when the flag is on and a non-empty password is held. The flag alone is not
		// enough.
		return passwordProtect && appPassword != null && appPassword.length() > 0;
	}

	public void setPasswordProtect(boolean passwordProtect) {
		this.dirty = true;
		String oldValue = String.valueOf(this.passwordProtect);
		this.passwordProtect = passwordProtect;
		setProperty("mailicep.passwordProtect", String
				.valueOf(passwordProtect));
	}

	// -------------------------------------------------------------------------

	public boolean isSendReceiveAtStartup() {
		return sendReceiveAtStartup;
	}

	public void setSendReceiveAtStartup(boolean sendReceiveAtStartup) {
		this.dirty = true;
		String oldValue = String.valueOf(this.sendReceiveAtStartup);
		this.sendReceiveAtStartup = sendReceiveAtStartup;
		setProperty("mailicep.sendReceiveAtStartup", String
				.valueOf(sendReceiveAtStartup));
	}

	public boolean isArchiveSentMessages() {
		return archiveSentMessages;
	}

	public void setArchiveSentMessages(boolean archiveSentMessages) {
		this.dirty = true;
		String oldValue = String.valueOf(this.archiveSentMessages);
		this.archiveSentMessages = archiveSentMessages;
		setProperty("mailicep.archiveSentMessages", String
				.valueOf(archiveSentMessages));
	}

	// -------------------------------------------------------------------------

	public long getNewMessagesCheckInterval() {
		return newMessagesCheckInterval;
	}

	public void setNewMessagesCheckInterval(long newMessagesCheckInterval) {
		this.dirty = true;
		String oldValue = String.valueOf(this.newMessagesCheckInterval);
		this.newMessagesCheckInterval = newMessagesCheckInterval;
		setProperty("mailicep.newMessagesCheckInterval", String
				.valueOf(newMessagesCheckInterval));
	}

	// -------------------------------------------------------------------------

	public long getLockTimeout() {
		return lockTimeout;
	}

	public void setLockTimeout(long lockTimeout) {
		this.dirty = true;
		String oldValue = String.valueOf(this.lockTimeout);
		this.lockTimeout = lockTimeout;
		setProperty("mailicep.lock.timeout", String.valueOf(lockTimeout));
	}

	public long getNetRequestTimeout() {
		return netRequestTimeout;
	}

	public void setNetRequestTimeout(long netRequestTimeout) {
		this.dirty = true;
		String oldValue = String.valueOf(this.netRequestTimeout);
		this.netRequestTimeout = netRequestTimeout;
		// The field never drops below the 30s period. For example, a request for 10s leaves the
		// field at the 30s value.
		if (this.netRequestTimeout < parsePeriod("30s")) {
			this.netRequestTimeout = parsePeriod("30s");
		}
		setProperty("mailicep.netRequestTimeout", String
				.valueOf(netRequestTimeout));
	}

	// -------------------------------------------------------------------------

	public long getMarkReadTimeout() {
		return markReadTimeout;
	}

	public void setMarkReadTimeout(long markReadTimeout) {
		this.dirty = true;
		String oldValue = String.valueOf(this.markReadTimeout);
		this.markReadTimeout = markReadTimeout;
		setProperty("mailicep.markReadTimeout", String
				.valueOf(markReadTimeout));
	}

	// -------------------------------------------------------------------------

	public int getNewsgroupsHeadersLimit() {
		return newsgroupsHeadersLimit;
	}

	public void setNewsgroupsHeadersLimit(int newsgroupsHeadersLimit) {
		this.dirty = true;
		String oldValue = String.valueOf(this.newsgroupsHeadersLimit);
		this.newsgroupsHeadersLimit = newsgroupsHeadersLimit;
		setProperty("mailicep.newsgroupHeadersLimit", String
				.valueOf(newsgroupsHeadersLimit));
	}

	// -------------------------------------------------------------------------

	public String getSignature() {
		return signature;
	}

	public void setSignature(String value) {
		// A null signature is kept as "" in the field, so getSignature returns "" rather than null
		// after this call.
		this.signature = value != null ? value : "";
		setProperty("mailicep.signature", value);
	}

	// -------------------------------------------------------------------------

	public String getMailboxProtocol() {
		return mailboxProtocol;
	}

	public void setMailboxProtocol(String mailboxProtocol) {
		this.dirty = true;
		String oldValue = this.mailboxProtocol;
		this.mailboxProtocol = mailboxProtocol;
		setProperty("mailicep.mailboxProtocol", String
				.valueOf(mailboxProtocol));
	}

	// -------------------------------------------------------------------------

	public boolean isRequestReadReceipt() {
		return requestReadReceipt;
	}

	public void setRequestReadReceipt(boolean requestReadReceipt) {
		this.dirty = true;
		String oldValue = String.valueOf(this.requestReadReceipt);
		this.requestReadReceipt = requestReadReceipt;
		setProperty("mailicep.requestReadReceipt", String
				.valueOf(requestReadReceipt));
	}

	// -------------------------------------------------------------------------

	public int getOnlyImagesTextLength() {
		return onlyImagesTextLength;
	}

	public void setOnlyImagesTextLength(int onlyImagesTextLength) {
		setProperty("mailicep.onlyImagesTextSize", String
				.valueOf(onlyImagesTextLength));
		this.onlyImagesTextLength = onlyImagesTextLength;
	}

	// =========================================================================

	public int getSendReadReceipt() {
		return sendReadReceipt;
	}

	public void setSendReadReceipt(int sendReadReceipt) {
		this.dirty = true;
		// The current field must already be 0 to 2 before it is read here. The new value must also
		// be 0 to 2, or the array lookup below throws.
		String oldValue = SEND_READ_RECEIPT_STR[this.sendReadReceipt];
		this.sendReadReceipt = sendReadReceipt;
		setProperty("mailicep.sendReadReceipt",
				SEND_READ_RECEIPT_STR[sendReadReceipt]);
	}

	// -------------------------------------------------------------------------

	public boolean isSendUserAgent() {
		return sendUserAgent;
	}

	public boolean isSendIdentityInfo() {
		return sendIdentityInfo;
	}

	public void setSendIdentityInfo(boolean sendIdentityInfo) {
		this.dirty = true;
		String oldValue = String.valueOf(this.sendIdentityInfo);
		this.sendIdentityInfo = sendIdentityInfo;
		setProperty("mailicep.sendIdentityInfo", String
				.valueOf(sendIdentityInfo));
	}

	// -------------------------------------------------------------------------

	public boolean isPurgeImapFolders() {
		return purgeImapFolders;
	}

	public void setPurgeImapFolders(boolean purgeImapFolders) {
		this.dirty = true;
		String oldValue = String.valueOf(this.purgeImapFolders);
		this.purgeImapFolders = purgeImapFolders;
		setProperty("mailicep.purgeImapFolders", String
				.valueOf(purgeImapFolders));
	}

	// -------------------------------------------------------------------------

	public long getProxyHeadersObsoleteDays() {
		return proxyHeadersObsoleteDays;
	}

	/**
	 * Takes an int that is widened into the long field. This setter does not touch the dirty flag.
	 */
	public void setProxyHeadersObsoleteDays(int proxyHeadersObsoleteDays) {
		this.proxyHeadersObsoleteDays = proxyHeadersObsoleteDays;
		setProperty("mailicep.proxy.headers.obsolete.days", String
				.valueOf(proxyHeadersObsoleteDays));
	}

	// -------------------------------------------------------------------------

	public long getNewsMessagesDeleteTimeout() {
		return newsMessagesDeleteTimeout;
	}

	public void setNewsMessagesDeleteTimeout(long newsMessagesDeleteTimeout) {
		this.dirty = true;
		String oldValue = String.valueOf(this.newsMessagesDeleteTimeout);
		this.newsMessagesDeleteTimeout = newsMessagesDeleteTimeout;
		setProperty("mailicep.news.messages.delete.timeout", String
				.valueOf(newsMessagesDeleteTimeout));
	}

	// -------------------------------------------------------------------------

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.dirty = true;
		String oldValue = this.smtpHost;
		this.smtpHost = smtpHost;
		// A null host updates the field but leaves the stored property as it was.
		if (this.smtpHost != null) {
			setProperty("mailicep.smtp.host", smtpHost);
		}
	}

	// -------------------------------------------------------------------------

	public boolean isCustomFilter() {
		return customFilter;
	}

	public void setCustomFilter(boolean customFilter) {
		this.dirty = true;
		String oldValue = String.valueOf(this.customFilter);
		this.customFilter = customFilter;
		setProperty("mailicep.filter.custom", String.valueOf(customFilter));
	}

	// -------------------------------------------------------------------------

	public synchronized String[] getCustomFilters() {
		// While custom filtering is off, the stored list is hidden but kept intact. Turning the
		// flag back on shows the same entries.
		if (!customFilter) {
			return new String[0];
		}
		String[] filters = new String[customFilters.size()];
		// Returns a copy, so changes to the array do not reach the stored list.
		customFilters.copyInto(filters);
		return filters;
	}

	/**
	 * Indexed access ignores the customFilter flag and applies no trimming or duplicate check.
	 * Out-of-range indexes throw from the Vector.
	 */
	public synchronized String getCustomFilterAt(int index) {
		return (String) customFilters.elementAt(index);
	}

	public synchronized void setCustomFilterAt(int index, String value) {
		customFilters.setElementAt(value, index);
	}

	public synchronized int getCustomFiltersSize() {
		if (!customFilter) {
			return 0;
		}
		return customFilters.size();
	}

	/**
	 * Does nothing while filtering is off or for null or blank input. The value is trimmed first,
	 * so " a " and "a" count as the same entry.
	 */
	public synchronized void addCustomFilter(String value) {
		if (!customFilter) {
			return;
		}
		if (value == null) {
			return;
		}
		value = value.trim();
		if (value.length() == 0) {
			return;
		}

		// Duplicates are matched with equals, so the match is case-sensitive. The property is
		// saved again even when nothing was added.
		if (customFilters.indexOf(value) == -1) {
			customFilters.addElement(value);
		}
		saveCustomFiltersProperty();
	}

	/**
	 * The property is rewritten even when the value was not found.
	 */
	public synchronized void removeCustomFilter(String value) {
		if (!customFilter) {
			return;
		}
		int index;
		if ((index = customFilters.indexOf(value)) != -1) {
			customFilters.removeElementAt(index);
		}
		saveCustomFiltersProperty();
	}

	public synchronized void setCustomFilters(String[] values) {
		// The list is cleared before the flag is checked. Calling this with filtering off leaves
		// an empty list, even though the stored property is not rewritten here.
		customFilters = new Vector();
		if (!customFilter) {
			return;
		}
		String oldValue = properties.getProperty("mailicep.customFilters", "");
		this.dirty = true;
		// The event carries the raw joined input, not the trimmed and de-duplicated list. For
		// example, {" a", "a"} gives " a,a" while the list holds only "a".
		String newValue = values == null || values.length == 0 ? "" : StringHelper
				.join(values, ",");
		String value;
		// Each entry goes through addCustomFilter, so null, blank and duplicate entries are
		// dropped.
		for (int i = 0; values != null && i < values.length; i++) {
			value = values[i];
			addCustomFilter(value);
		}
		saveCustomFiltersProperty();
		pcs.firePropertyChange("mailicep.customFilters", oldValue, newValue);
	}

	/**
	 * Not synchronized and backed by the live list. Changes made while enumerating are visible
	 * through it.
	 */
	public Enumeration customFilters() {
		if (!customFilter) {
			return new Vector().elements();
		}
		return customFilters.elements();
	}

	public boolean isAnalVerifyEmail() {
		return analVerifyEmail;
	}

	/**
	 * The anal setters only update the field and property. They do not set the dirty flag.
	 */
	public void setAnalVerifyEmail(boolean analVerifyEmail) {
		this.analVerifyEmail = analVerifyEmail;
		setProperty("mailicep.anal.verify.email", String
				.valueOf(this.analVerifyEmail));
	}

	public boolean isAnalCheckRoutes() {
		return analCheckRoutes;
	}

	public void setAnalCheckRoutes(boolean analCheckRoutes) {
		this.analCheckRoutes = analCheckRoutes;
		setProperty("mailicep.anal.check.routes", String
				.valueOf(this.analCheckRoutes));
	}

	public boolean isAnalCheckRazor() {
		return analCheckRazor;
	}

	public void setAnalCheckRazor(boolean analCheckRazor) {
		this.analCheckRazor = analCheckRazor;
		setProperty("mailicep.anal.check.blackhole.razor", String
				.valueOf(this.analCheckRazor));
	}

	public boolean isAnalCheckDsbl() {
		return analCheckDsbl;
	}

	public void setAnalCheckDsbl(boolean analCheckDsbl) {
		this.analCheckDsbl = analCheckDsbl;
		setProperty("mailicep.anal.check.blackhole.dsbl", String
				.valueOf(this.analCheckDsbl));
	}

	public boolean isAnalCheckDnsbl() {
		return analCheckDnsbl;
	}

	public void setAnalCheckDnsbl(boolean analCheckDnsbl) {
		this.analCheckDnsbl = analCheckDnsbl;
		setProperty("mailicep.anal.check.blackhole.dnsbl", String
				.valueOf(this.analCheckDnsbl));
	}

	public boolean isAnalCheckSpews() {
		return analCheckSpews;
	}

	public void setAnalCheckSpews(boolean analCheckSpews) {
		this.analCheckSpews = analCheckSpews;
		setProperty("mailicep.anal.check.blackhole.spews", String
				.valueOf(this.analCheckSpews));
	}

	public boolean isAnalCheckFiveten() {
		return analCheckFiveten;
	}

	public void setAnalCheckFiveten(boolean analCheckFiveten) {
		this.analCheckFiveten = analCheckFiveten;
		setProperty("mailicep.anal.check.blackhole.fiveten", String
				.valueOf(this.analCheckFiveten));
	}

	public boolean isAnalCheckRfcignorant() {
		return analCheckRfcignorant;
	}

	public void setAnalCheckRfcignorant(boolean analCheckRfcignorant) {
		this.analCheckRfcignorant = analCheckRfcignorant;
		setProperty("mailicep.anal.check.blackhole.rfc-ignorant", String
				.valueOf(this.analCheckRfcignorant));
	}

	public boolean isAnalCheckVisi() {
		return analCheckVisi;
	}

	public void setAnalCheckVisi(boolean analCheckVisi) {
		this.analCheckVisi = analCheckVisi;
		setProperty("mailicep.anal.check.blackhole.visi-rsl", String
				.valueOf(this.analCheckVisi));
	}

	public boolean isAnalCheckMbit2() {
		return analCheckMbit2;
	}

	public void setAnalCheckMbit2(boolean analCheckMbit2) {
		this.analCheckMbit2 = analCheckMbit2;
		setProperty("mailicep.anal.check.blackhole.mbit2", String
				.valueOf(this.analCheckMbit2));
	}

	public boolean isAnalCheckMonkeys() {
		return analCheckMonkeys;
	}

	public void setAnalCheckMonkeys(boolean analCheckMonkeys) {
		this.analCheckMonkeys = analCheckMonkeys;
		setProperty("mailicep.anal.check.blackhole.monkeys", String
				.valueOf(this.analCheckMonkeys));
	}

	public boolean isAnalCheckSpamcop() {
		return analCheckSpamcop;
	}

	public void setAnalCheckSpamcop(boolean analCheckSpamcop) {
		this.analCheckSpamcop = analCheckSpamcop;
		setProperty("mailicep.anal.check.blackhole.spamcop", String
				.valueOf(this.analCheckSpamcop));
	}

	public boolean isAnalCheckSbl() {
		return analCheckSbl;
	}

	public void setAnalCheckSbl(boolean analCheckSbl) {
		this.analCheckSbl = analCheckSbl;
		setProperty("mailicep.anal.check.blackhole.sbl", String
				.valueOf(this.analCheckSbl));
	}

	public boolean isAnalCheckDssl() {
		return analCheckDssl;
	}

	public void setAnalCheckDssl(boolean analCheckDssl) {
		this.analCheckDssl = analCheckDssl;
		setProperty("mailicep.anal.check.blackhole.dssl", String
				.valueOf(this.analCheckDssl));
	}

	public boolean isAnalCheckDul() {
		return analCheckDul;
	}

	public void setAnalCheckDul(boolean analCheckDul) {
		this.analCheckDul = analCheckDul;
		setProperty("mailicep.anal.check.blackhole.dul", String
				.valueOf(this.analCheckDul));
	}

	public boolean isAnalCheckOrbs() {
		return analCheckOrbs;
	}

	public void setAnalCheckOrbs(boolean analCheckOrbs) {
		this.analCheckOrbs = analCheckOrbs;
		setProperty("mailicep.anal.check.blackhole.orbs", String
				.valueOf(this.analCheckOrbs));
	}

	public boolean isAnalCheckRbl() {
		return analCheckRbl;
	}

	public void setAnalCheckRbl(boolean analCheckRbl) {
		this.analCheckRbl = analCheckRbl;
		setProperty("mailicep.anal.check.blackhole.rbl", String
				.valueOf(this.analCheckRbl));
	}

	public boolean isAnalCheckRss() {
		return analCheckRss;
	}

	public void setAnalCheckRss(boolean analCheckRss) {
		this.analCheckRss = analCheckRss;
		setProperty("mailicep.anal.check.blackhole.rss", String
				.valueOf(this.analCheckRss));
	}

	public boolean isAnalFindAdminEmails() {
		return analFindAdminEmails;
	}

	public boolean isRazorLongReport() {
		return razorLongReport;
	}

	public void setAnalFindAdminEmails(boolean analFindAdminEmails) {
		this.analFindAdminEmails = analFindAdminEmails;
		setProperty("mailicep.anal.find.admin.emails", String
				.valueOf(this.analFindAdminEmails));
	}

	public boolean isAnalFindEmbeddedUrls() {
		return analFindEmbeddedUrls;
	}

	public void setAnalFindEmbeddedUrls(boolean analFindEmbeddedUrls) {
		this.analFindEmbeddedUrls = analFindEmbeddedUrls;
		setProperty("mailicep.anal.find.embedded.urls.emails", String
				.valueOf(this.analFindEmbeddedUrls));
	}

	public boolean isAnalFindSoa() {
		return analFindSoa;
	}

	public void setAnalFindSoa(boolean analFindSoa) {
		this.analFindSoa = analFindSoa;
		setProperty("mailicep.anal.find.soa", String
				.valueOf(this.analFindSoa));
	}

	public boolean isAnalFindMx() {
		return analFindMx;
	}
	
	// ===================================================================================
	// Whether only mail from known senders (friends) is to be received.
	public boolean isReceiveMailFromFriendsOnly() {
		// Held only in the properties with no field, so every call reads the current property.
		return getBooleanProperty("mailicep.receive.mail.from.friends.only");
	}
	/**
	 * Flips the stored value: reads the current setting and writes its opposite.
	 */
	public void rollReceiveMailFromFriendsOnly() {
		setProperty("mailicep.receive.mail.from.friends.only", String.valueOf(!isReceiveMailFromFriendsOnly()));
	}
	public void setReceiveMailFromFriendsOnly(boolean receiveMailFromFriendsOnly) {
		setProperty("mailicep.receive.mail.from.friends.only", String.valueOf(receiveMailFromFriendsOnly));
	}
	
	// ===================================================================================
	public boolean isReportSpamArchive() {
		return getBooleanProperty("mailicep.report.spamarchive");
	}
	public void setReportSpamArchive(boolean b) {
		setProperty("mailicep.report.spamarchive", String.valueOf(b));
	}
	public boolean isReportSpamRazor() {
		// Defaults to true when the property is absent, unlike the spam-archive setting.
		return getBooleanProperty("mailicep.report.spamrazor", "true");
	}
	public void setReportSpamRazor(boolean b) {
		setProperty("mailicep.report.spamrazor", String.valueOf(b));
	}

	public void setAnalFindMx(boolean analFindMx) {
		this.analFindMx = analFindMx;
		setProperty("mailicep.anal.find.mx", String
				.valueOf(this.analFindMx));
	}
}
