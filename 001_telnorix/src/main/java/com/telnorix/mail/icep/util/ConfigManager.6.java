package com.telnorix.mail.icep.util;

import com.telnorix.mail.icep.ApplicationI;
import com.telnorix.mail.icep.event.DispatcherSupport;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * This class is responsible for maintaining user's preferences.
 */
public class ConfigManager {
	protected String virusRuleFile;
	protected String adultWordsRuleFile;
	protected String spamPhrasesRuleFile;
	protected String addressGroupsFile;
	protected String proxyHeadersFile;
	protected String addressBookFile;
	protected String logFileName;
	protected String reportSpammersMode;
	protected String sendFakeUnknownUserReply;
	protected boolean showMessageInfo;
	protected boolean accountShowProxyPort;
	protected boolean showTips;
	protected boolean trustAllServerCertificates;
	protected boolean logAppend;
	protected boolean logRedirect;
	protected boolean waitQueue;
	protected boolean debugQueue;
	protected boolean swingBlockQueue;
	protected boolean useAbuseNet;

	protected int lastTipIndex;
	protected boolean recreateIndexWhenMailboxModified;

	protected String tipsFile;
	protected String aliasFile;
	protected String accountFile;
	protected String upgradeFile;
	protected String cookieFile;
	protected String ruleFile;
	protected String adminEmailsFile;
	protected String friendsFile;
	protected String spammersFile;
	protected int execMode;
	protected String logFields;
	protected String encryptionScheme;
	protected String favoriteMime;

	protected boolean isAddressBook;
	protected boolean isAdminEmails;
	protected int exitTimeout;
	protected int netCacheSize;
	protected long schedule;
	protected boolean popPurgeAll;
	protected boolean notifyNewNewsgroups;
	protected boolean playSoundWhenNewMessage;
	protected String lnf;
	protected String theme;
	protected String folderDownloadMode;
	protected String[] winExecExts;
	protected String activeDirectoryHost;
	protected String activeDirectoryDomain;

	protected String folderSelectorRefreshMode;
	protected boolean dirty;
	protected int blackholePolicy;
	protected File lastLoadDir;

	/**
	 * get proxyHeadersFile file.
	 */
	public String getProxyHeadersFile() {
		// The file names below are resolved lazily: the first call reads the property, or the
		// default name, through makeFilename and keeps the result. Later property changes are not
		// seen until the field is set again.
		if (proxyHeadersFile == null) {
			proxyHeadersFile = makeFilename(getProperty("mailicep.proxyHeaders",
					"proxyheaders.xml"));
		}
		return proxyHeadersFile;
	}

	/**
	 * get address groups file.
	 */
	public String getAddressGroupsFile() {
		if (addressGroupsFile == null) {
			addressGroupsFile = makeFilename(getProperty(
					"mailicep.addressGroups", "addressgroups.xml"));
		}
		return addressGroupsFile;
	}

	/**
	 * get address book file.
	 */
	public String getAddressBookFile() {
		if (addressBookFile == null) {
			addressBookFile = makeFilename(getProperty("mailicep.addressBookFile",
					"addressbook.xml"));
		}
		return addressBookFile;
	}

	/**
	 * set address book file.
	 */
	public void setAddressBookFile(String addressBookFile) {
		// The dirty flag is set even when the value is null or unchanged.
		dirty = true;
		String old = this.addressBookFile;
		this.addressBookFile = addressBookFile;
		// A null argument clears the field without touching the property, so the next get resolves
		// the stored or default name again.
		if (this.addressBookFile != null)
			setProperty("mailicep.addressBookFile", this.addressBookFile);
	}

	/**
	 * get logfile name.
	 */
	public String getLogFileName() {
		if (logFileName == null) {
			logFileName = makeFilename(getProperty("mailicep.logFileName",
					"mailicep.log"));
		}
		return logFileName;
	}

	/**
	 * set log file name.
	 */
	public void setLogFileName(String logFileName) {
		dirty = true;
		String old = this.logFileName;
		this.logFileName = logFileName;
		if (this.logFileName != null)
			setProperty("mailicep.logFileName", this.logFileName);
	}

	/**
	 * is report spammers in foreground
	 */
	public boolean isReportSpammersInForeground() {
		// The mode is stored as "foreground" or "background", and the case is ignored here. Any
		// other string counts as background, and a null mode throws.
		return reportSpammersMode.equalsIgnoreCase("foreground");
	}

	/**
	 * set report spammers in foreground
	 */
	public void setReportSpammersInForeground(boolean v) {
		dirty = true;
		String old = this.reportSpammersMode;
		// Only the two words "foreground" and "background" are ever written here.
		this.reportSpammersMode = v ? "foreground" : "background";
		// The property key is "reportSpammerMode", without an "s", unlike the field name.
		setProperty("mailicep.reportSpammerMode", this.reportSpammersMode);
	}

	/**
	 * is send-fake-userreply in foreground
	 */
	public boolean isSendFakeUnknownUserReplyInForeground() {
		// Same rule as the spammer report mode: "foreground" in any case is true, and other text
		// means background.
		return sendFakeUnknownUserReply.equalsIgnoreCase("foreground");
	}

	/**
	 * set send-fake-userreply in foreground
	 */
	public void setSendFakeUnknownUserReplyInForeground(boolean v) {
		dirty = true;
		String old = this.sendFakeUnknownUserReply;
		this.sendFakeUnknownUserReply = v ? "foreground" : "background";
		setProperty("mailicep.sendFakeUnknownUserReply",
				this.sendFakeUnknownUserReply);
	}

	public boolean showMessageInfo() {
		return showMessageInfo;
	}

	public boolean useAbuseNet() {
		return useAbuseNet;
	}

	public void setAbuseNet(boolean v) {
		dirty = true;
		boolean old = this.useAbuseNet;
		this.useAbuseNet = v;
		setProperty("mailicep.useAbuseNet", String.valueOf(v));
	}

	public boolean swingBlockQueue() {
		return swingBlockQueue;
	}

	public void setSwingBlockQueue(boolean v) {
		dirty = true;
		boolean old = this.swingBlockQueue;
		this.swingBlockQueue = v;
		setProperty("mailicep.swingBlockQueue", String.valueOf(v));
	}

	public boolean debugQueue() {
		return debugQueue;
	}

	public boolean waitQueue() {
		return waitQueue;
	}

	public void setWaitQueue(boolean v) {
		dirty = true;
		boolean old = this.waitQueue;
		this.waitQueue = v;
		setProperty("mailicep.waitQueue", String.valueOf(v));
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String v) {
		dirty = true;
		String old = this.theme;
		this.theme = v;
		// The value is stored even when null; the same holds for the look and feel.
		setProperty("mailicep.theme", v);
	}

	public String getLnf() {
		return lnf;
	}

	public void setLnf(String v) {
		dirty = true;
		String old = this.lnf;
		this.lnf = v;
		setProperty("mailicep.lnf", v);
	}

	/**
	 * isLogRedirect.
	 */
	public boolean isLogRedirect() {
		return logRedirect;
	}

	/**
	 * setLogRedirect.
	 */
	public void setLogRedirect(boolean logRedirect) {
		dirty = true;
		boolean old = this.logRedirect;
		this.logRedirect = logRedirect;
		setProperty("mailicep.logRedirect", String.valueOf(logRedirect));
	}

	/**
	 * is trust all server certificates.
	 */
	public boolean isTrustAllServerCertificates() {
		return trustAllServerCertificates;
	}

	/**
	 * setTrustAllServerCertificates.
	 */
	public void setTrustAllServerCertificates(boolean trustAllServerCertificates) {
		dirty = true;
		boolean old = this.trustAllServerCertificates;
		this.trustAllServerCertificates = trustAllServerCertificates;
		setProperty("mailicep.trustAllServerCertificates", String
				.valueOf(trustAllServerCertificates));
	}

	/**
	 * isLogAppend.
	 */
	public boolean isLogAppend() {
		return logAppend;
	}

	/**
	 * setLogAppend.
	 */
	public void setLogAppend(boolean logAppend) {
		dirty = true;
		boolean old = this.logAppend;
		this.logAppend = logAppend;
		setProperty("mailicep.logAppend", String.valueOf(logAppend));
	}

	public boolean accountShowProxyPort() {
		return accountShowProxyPort;
	}

	/**
	 * setAccountShowProxyPort.
	 */
	public void setAccountShowProxyPort(boolean accountShowProxyPort) {
		dirty = true;
		boolean old = this.accountShowProxyPort;
		this.accountShowProxyPort = accountShowProxyPort;
		setProperty("mailicep.accountShowProxyPort", String
				.valueOf(accountShowProxyPort));
	}

	/**
	 * getShowTips.
	 */
	public boolean showTips() {
		return showTips;
	}

	/**
	 * setShowTips.
	 */
	public void setShowTips(boolean showTips) {
		dirty = true;
		boolean old = this.showTips;
		this.showTips = showTips;
		setProperty("mailicep.showTips", String.valueOf(showTips));
	}

	/**
	 * getLastTipIndex.
	 */
	public int getLastTipIndex() {
		return lastTipIndex;
	}

	/**
	 * setLastTipIndex.
	 */
	public void setLastTipIndex(int lastTipIndex) {
		dirty = true;
		int old = this.lastTipIndex;
		this.lastTipIndex = lastTipIndex;
		// The index is stored as given, with no range check against the tips file.
		setProperty("mailicep.lastTipIndex", String.valueOf(lastTipIndex));
	}

	/**
	 * isRecreateIndexWhenMailboxModified.
	 */
	public boolean recreateIndexWhenMailboxModified() {
		return recreateIndexWhenMailboxModified;
	}

	/**
	 * setRecreateIndexWhenMailboxModified.
	 */
	public void setRecreateIndexWhenMailboxModified(
			boolean recreateIndexWhenMailboxModified) {
		dirty = true;
		boolean old = this.recreateIndexWhenMailboxModified;
		this.recreateIndexWhenMailboxModified = recreateIndexWhenMailboxModified;
		setProperty("mailicep.recreateIndexWhenMailboxModified", String
				.valueOf(recreateIndexWhenMailboxModified));
	}

	/**
	 * getTipsFile.
	 */
	public String getTipsFile() {
		if (tipsFile == null) {
			tipsFile = makeFilename(getProperty("mailicep.tips.file", "tips.xml"));
		}
		return tipsFile;
	}

	/**
	 * setTipsFile.
	 */
	public void setTipsFile(String tipsFile) {
		dirty = true;
		String old = this.tipsFile;
		this.tipsFile = tipsFile;
		if (this.tipsFile != null)
			setProperty("mailicep.tips.file", this.tipsFile);
	}

	/**
	 * getAliasFile.
	 */
	public String getAliasFile() {
		if (aliasFile == null) {
			aliasFile = makeFilename(getProperty("mailicep.alias.file", "aliases.xml"));
		}
		return aliasFile;
	}

	/**
	 * setAliasFile.
	 */
	public void setAliasFile(String aliasFile) {
		dirty = true;
		String old = this.aliasFile;
		this.aliasFile = aliasFile;
		if (this.aliasFile != null)
			setProperty("mailicep.alias.file", this.aliasFile);
	}

	/**
	 * getUpgradeFile.
	 */
	public String getUpgradeFile() {
		if (upgradeFile == null) {
			upgradeFile = makeFilename(getProperty("mailicep.upgradeFile",
					"upgrade.list"));
		}
		return upgradeFile;
	}

	/**
	 * getCookieFile.
	 */
	public String getCookieFile() {
		if (cookieFile == null) {
			cookieFile = makeFilename(getProperty("mailicep.cookie.filename",
					"mailicep.cookies"));
		}
		return cookieFile;
	}

	/**
	 * setUpgradeFile.
	 */
	public void setUpgradeFile(String upgradeFile) {
		dirty = true;
		String old = this.upgradeFile;
		this.upgradeFile = upgradeFile;
		if (this.upgradeFile != null)
			setProperty("mailicep.upgradeFile", this.upgradeFile);
	}

	/**
	 * getAccountFile.
	 */
	public String getAccountFile() {
		if (accountFile == null) {
			accountFile = makeFilename(getProperty("mailicep.account.file",
					"accounts.xml"));
		}
		return accountFile;
	}

	/**
	 * setAccountFile.
	 */
	public void setAccountFile(String accountFile) {
		dirty = true;
		String old = this.accountFile;
		this.accountFile = accountFile;
		if (this.accountFile != null)
			setProperty("mailicep.account.file", this.accountFile);
	}

	/**
	 * getVirusRuleFile.
	 */
	public String getVirusRuleFile() {
		if (virusRuleFile == null) {
			virusRuleFile = makeFilename(getProperty("mailicep.virusRulesfile",
					"virus.rules"));
		}
		return virusRuleFile;
	}

	/**
	 * setVirusRuleFile.
	 */
	public void setVirusRuleFile(String virusRuleFile) {
		dirty = true;
		String old = this.virusRuleFile;
		this.virusRuleFile = virusRuleFile;
		if (this.virusRuleFile != null)
			setProperty("mailicep.virusRulesfile", this.virusRuleFile);
	}

	/**
	 * getAdultWordsRuleFile.
	 */
	public String getAdultWordsRuleFile() {
		if (adultWordsRuleFile == null) {
			adultWordsRuleFile = makeFilename(getProperty(
					"mailicep.adultWordsRulesfile", "adult.words.rules"));
		}
		return adultWordsRuleFile;
	}

	/**
	 * setAdultWordsRuleFile.
	 */
	public void setAdultWordsRuleFile(String adultWordsRuleFile) {
		dirty = true;
		String old = this.adultWordsRuleFile;
		this.adultWordsRuleFile = adultWordsRuleFile;
		if (this.adultWordsRuleFile != null)
			setProperty("mailicep.adultWordsRulesfile", this.adultWordsRuleFile);
	}

	/**
	 * getSpamPhrasesRuleFile.
	 */
	public String getSpamPhrasesRuleFile() {
		if (spamPhrasesRuleFile == null) {
			spamPhrasesRuleFile = makeFilename(getProperty(
					"mailicep.spamPhrasesRulesfile", "spam.phrases.rules"));
		}
		return spamPhrasesRuleFile;
	}

	/**
	 * setSpamPhrasesRuleFile.
	 */
	public void setSpamPhrasesRuleFile(String spamPhrasesRuleFile) {
		dirty = true;
		String old = this.spamPhrasesRuleFile;
		this.spamPhrasesRuleFile = spamPhrasesRuleFile;
		if (this.spamPhrasesRuleFile != null)
			setProperty("mailicep.spamPhrasesRulesfile",
					this.spamPhrasesRuleFile);
	}

	/**
	 * getRuleFile.
	 */
	public String getRuleFile() {
		if (ruleFile == null) {
			ruleFile = makeFilename(getProperty("mailicep.rulesfile",
					"mailicep.rules"));
		}
		return ruleFile;
	}

	/**
	 * setRuleFile.
	 */
	public void setRuleFile(String ruleFile) {
		dirty = true;
		String old = this.ruleFile;
		this.ruleFile = ruleFile;
		if (this.ruleFile != null)
			setProperty("mailicep.rulesfile", this.ruleFile);
	}

	/**
	 * getAdminEmailsFile.
	 */
	public String getAdminEmailsFile() {
		if (adminEmailsFile == null) {
			adminEmailsFile = makeFilename(getProperty("mailicep.admin.email.file",
					"adminemails.xml"));
		}
		return adminEmailsFile;
	}

	/**
	 * setAdminEmailsFile.
	 */
	public void setAdminEmailsFile(String adminEmailsFile) {
		dirty = true;
		String old = this.adminEmailsFile;
		this.adminEmailsFile = adminEmailsFile;
		if (this.adminEmailsFile != null)
			setProperty("mailicep.admin.email.file", this.adminEmailsFile);
	}

	/**
	 * getFriendsFile.
	 */
	public String getFriendsFile() {
		if (friendsFile == null) {
			friendsFile = makeFilename(getProperty("mailicep.filter.friends.list",
					"friends.xml"));
		}
		return friendsFile;
	}

	/**
	 * setFriendsFile.
	 */
	public void setFriendsFile(String friendsFile) {
		dirty = true;
		String old = this.friendsFile;
		this.friendsFile = friendsFile;
		if (this.friendsFile != null)
			setProperty("mailicep.filter.friends.list", this.friendsFile);
	}

	/**
	 * getSpammersFile.
	 */
	public String getSpammersFile() {
		if (spammersFile == null) {
			spammersFile = makeFilename(getProperty("mailicep.filter.spammers.list",
					"spammers.xml"));
		}
		return spammersFile;
	}

	/**
	 * setSpammersFile.
	 */
	public void setSpammersFile(String spammersFile) {
		dirty = true;
		String old = this.spammersFile;
		this.spammersFile = spammersFile;
		if (this.spammersFile != null)
			setProperty("mailicep.filter.spammers.list", this.spammersFile);
	}

	/**
	 * getExecMode.
	 */
	public int getExecMode() {
		return execMode;
	}

	/**
	 * isExecModeEmail.
	 */
	public boolean isExecModeEmail() {
		// A mode of 101 is email and 102 is proxy; any other value is neither.
		return execMode == 101;
	}

	/**
	 * isExecModeProxy.
	 */
	public boolean isExecModeProxy() {
		return execMode == 102;
	}

	/**
	 * setExecMode.
	 */
	public void setExecMode(int execMode) {
		// Nothing happens when the mode is unchanged, so the clears and events below fire only on
		// a real switch between modes.
		if (this.execMode != execMode) {
			dirty = true;
			// The stored value is a word, not the number: 101 is written as "email" and every
			// other value as "proxy", so 102 and any unknown code both persist as "proxy".
			String oldValue = this.execMode == 101 ? "email"
					: "proxy";
			String newValue = execMode == 101 ? "email" : "proxy";
			this.execMode = execMode;
			// The new mode is stored before the managers are cleared and listeners are told, so a
			// listener that reads the configuration sees the new value.
			setProperty("mailicep.exec.mode", newValue);
			// Both manager caches are emptied on every switch, so they must be rebuilt for the new
			// mode before use.
			MailerManager.getInstance().clear();
			ProxyFolderManager.getInstance().clear();
			// Listeners receive the raw numeric mode, not the "email" or "proxy" word that was
			// stored.
			DispatcherSupport.getInstance().fireApplicationModeEvent(execMode);
			DispatcherSupport.getInstance().fireFolderChangeEvent(
					402, null);
		}
	}

	/**
	 * getLogFields.
	 */
	public String getLogFields() {
		return logFields;
	}

	/**
	 * setLogFields.
	 */
	public void setLogFields(String logFields) {
		dirty = true;
		String old = this.logFields;
		this.logFields = logFields;
		if (this.logFields != null)
			setProperty("mailicep.logfields", this.logFields);
	}

	/**
	 * isAddressBook.
	 */
	public boolean isAddressBook() {
		return isAddressBook;
	}

	/**
	 * setAddressBook.
	 */
	public void setAddressBook(boolean isAddressBook) {
		dirty = true;
		String old = String.valueOf(this.isAddressBook);
		this.isAddressBook = isAddressBook;
		setProperty("mailicep.addressBook", String.valueOf(isAddressBook));
	}

	/**
	 * isAdminEmails.
	 */
	public boolean isAdminEmails() {
		return isAdminEmails;
	}

	/**
	 * setAdminEmails.
	 */
	public void setAdminEmails(boolean isAdminEmails) {
		dirty = true;
		String old = String.valueOf(this.isAdminEmails);
		this.isAdminEmails = isAdminEmails;
		// The flag is stored as "true" or "false".
		setProperty("mailicep.admin.emails", String.valueOf(isAdminEmails));
	}

	/**
	 * getExitTimeout.
	 */
	public int getExitTimeout() {
		return exitTimeout;
	}

	/**
	 * setExitTimeout.
	 */
	public void setExitTimeout(int exitTimeout) {
		dirty = true;
		String old = String.valueOf(this.exitTimeout);
		this.exitTimeout = exitTimeout;
		// The value is stored as a decimal string; getExitTimeout returns the field, not the
		// property.
		setProperty("mailicep.exitTimeout", String.valueOf(this.exitTimeout));
	}

	/**
	 * setLastLoadDir.
	 */
	public void setLastLoadDir(File lastLoadDir) {
		// The field is set even when the directory is missing, but only an existing directory is
		// stored, so a bad path lasts for this session and is not saved.
		this.lastLoadDir = lastLoadDir;
		// Any failure while encoding or storing is dropped, and the field keeps the value just
		// set.
		try {
			if (this.lastLoadDir != null && this.lastLoadDir.exists()
					&& this.lastLoadDir.isDirectory()) {
				// The path is URL-encoded as UTF-8 so separators and other special characters
				// survive as one plain property value; getLastLoadDir decodes it the same way.
				setProperty("mailicep.last.load.dir", URLEncoder.encode(
						this.lastLoadDir.getAbsolutePath(), "UTF-8"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * getLastLoadDir.
	 */
	public File getLastLoadDir() {
		// The stored path is read only while the field is null. Once a directory is found it is
		// kept, and later changes to the stored property are not reread.
		if (this.lastLoadDir == null) {
			String tmpDir = getProperty("mailicep.last.load.dir");
			try {
				if (tmpDir != null) {
					// The decoded path is trimmed, so leading or trailing spaces in the stored
					// value are dropped.
					tmpDir = URLDecoder.decode(tmpDir, "UTF-8").trim();
					File file = new File(tmpDir);
					// A stored path that no longer names a directory leaves the field null, so the
					// next call reads the property again.
					if (file.exists() && file.isDirectory()) {
						this.lastLoadDir = file;
					}
				}
			} catch (Exception e) {
			}
		}
		return this.lastLoadDir;
	}

	public boolean isPostSpam() {
		// These settings have no field and read the property on each call, with the given string
		// as the default.
		return getBooleanProperty("mailicep.post.spam", "false");
	}

	public void setPostSpam(boolean v) {
		setProperty("mailicep.post.spam", String.valueOf(v));
	}

	public boolean isAddNoreplyWhenReportingSpam() {
		return getBooleanProperty(
				"mailicep.add.noreply.when.reporting.spam", "true");
	}

	public void setAddNoreplyWhenReportingSpam(boolean v) {
		setProperty("mailicep.add.noreply.when.reporting.spam", String
				.valueOf(v));
	}

	public int getNamedPipeFilterSleep() {
		// Default pause of 5000, in whatever unit the pipe filter reads.
		return getIntegerProperty("mailicep.pipe.filter.sleep", "5000");
	}

	public int getSocketFilterSleep() {
		// Default pause of 60000 for the socket filter.
		return getIntegerProperty("mailicep.socket.filter.sleep", "60000");
	}

	/**
	 * getNetCacheSize.
	 */
	public int getNetCacheSize() {
		return netCacheSize;
	}

	/**
	 * setNetCacheSize.
	 */
	public void setNetCacheSize(int netCacheSize) {
		dirty = true;
		String old = String.valueOf(this.netCacheSize);
		this.netCacheSize = netCacheSize;
		// The value is stored as a decimal string.
		setProperty("mailicep.netCacheSize", String.valueOf(this.netCacheSize));
	}

	/**
	 * getSchedule.
	 */
	public long getSchedule() {
		return schedule;
	}

	/**
	 * setSchedule.
	 */
	public void setSchedule(long schedule) {
		dirty = true;
		String old = String.valueOf(this.schedule);
		this.schedule = schedule;
		// The long value is stored in decimal form.
		setProperty("mailicep.schedule", String.valueOf(schedule));
	}

	public boolean isPopPurgeAll() {
		return popPurgeAll;
	}

	public void setPopPurgeAll(boolean v) {
		// Unlike most setters, this one does not set the dirty flag; the same holds for the
		// blackhole policy, the active directory settings, post spam, noreply, check upgrade, last
		// patch and the last load directory.
		this.popPurgeAll = v;
		setProperty("mailicep.popPurgeAll", String.valueOf(v));
	}

	/**
	 * isNotifyNewNewsgroups.
	 */
	public boolean isNotifyNewNewsgroups() {
		return notifyNewNewsgroups;
	}

	/**
	 * setNotifyNewNewsgroups.
	 */
	public void setNotifyNewNewsgroups(boolean notifyNewNewsgroups) {
		dirty = true;
		String old = String.valueOf(this.notifyNewNewsgroups);
		this.notifyNewNewsgroups = notifyNewNewsgroups;
		setProperty("mailicep.notifyNewNewsgroups", String
				.valueOf(notifyNewNewsgroups));
	}

	/**
	 * isPlaySoundWhenNewMessage.
	 */
	public boolean isPlaySoundWhenNewMessage() {
		return playSoundWhenNewMessage;
	}

	/**
	 * setPlaySoundWhenNewMessage.
	 */
	public void setPlaySoundWhenNewMessage(boolean playSoundWhenNewMessage) {
		dirty = true;
		String old = String.valueOf(this.playSoundWhenNewMessage);
		this.playSoundWhenNewMessage = playSoundWhenNewMessage;
		setProperty("mailicep.playSoundWhenNewMessage", String
				.valueOf(playSoundWhenNewMessage));
	}

	/**
	 * isCheckUpgrade.
	 */
	public boolean isCheckUpgrade() {
		return getBooleanProperty("mailicep.checkUpgradeAtStartup", "true");
	}

	/**
	 * setCheckUpgrade.
	 */
	public void setCheckUpgrade(boolean checkUpgrade) {
		setProperty("mailicep.checkUpgradeAtStartup", String.valueOf(checkUpgrade));
	}

	public int getLastPatch() {
		// The key carries the major version, so each major version keeps its own patch number, and
		// 651 is the default when none is stored.
		int patch = getIntegerProperty("mailicep.lastPatch"
				+ ApplicationI.MAJOR_VERSION, String
				.valueOf(651));
		// The stored value is never reported below 651. A lower value is raised to 651 and written
		// back, so one call corrects the stored setting.
		if (patch < 651) {
			patch = 651;
			setProperty("mailicep.lastPatch" + ApplicationI.MAJOR_VERSION, String
					.valueOf(651));
		}
		return patch;
	}

	public void setLastPatch(int lastPatch) {
		// No lower bound is applied here; a value below 651 is stored as given and only raised on
		// the next read.
		setProperty("mailicep.lastPatch" + ApplicationI.MAJOR_VERSION, String
				.valueOf(lastPatch));
	}

	/**
	 * getBlackholePolicy.
	 */
	public int getBlackholePolicy() {
		return this.blackholePolicy;
	}

	/**
	 * setBlackholePolicy.
	 */
	public void setBlackholePolicy(int blackholePolicy) {
		this.blackholePolicy = blackholePolicy;
		setProperty("mailicep.blackhole.policy", String.valueOf(blackholePolicy));
	}

	/**
	 * getFavoriteMime.
	 */
	public String getFavoriteMime() {
		return this.favoriteMime;
	}

	/**
	 * setFavoriteMime; a null value is ignored.
	 */
	public void setFavoriteMime(String favoriteMime) {
		// A null value is ignored entirely: the field is left as it was and the dirty flag is not
		// set.
		if (favoriteMime == null)
			return;
		dirty = true;
		String old = this.favoriteMime;
		this.favoriteMime = favoriteMime;
		setProperty("mailicep.favorite.mime", this.favoriteMime);
	}

	/**
	 * getFolderDownloadMode.
	 */
	public String getFolderDownloadMode() {
		return this.folderDownloadMode;
	}

	/**
	 * is folder download in separate thread.
	 */
	public boolean isFolderDownloadModeThread() {
		// The match is exact and case-sensitive: only "thread" is true, and a null mode throws.
		return folderDownloadMode.equals("thread");
	}

	/**
	 * getFolderSelectorRefreshMode.
	 */
	public String getFolderSelectorRefreshMode() {
		return this.folderSelectorRefreshMode;
	}

	/**
	 * is folder selector refresh mode separate thread.
	 */
	public boolean isFolderSelectorRefreshModeThread() {
		// Same exact, case-sensitive "thread" test as the folder download mode.
		return folderSelectorRefreshMode.equals("thread");
	}

	/**
	 * getWindowsExecExtensions.
	 */
	public String[] getWindowsExecExtensions() {
		// The array itself is returned, so a caller that changes it changes the configured
		// extensions.
		return this.winExecExts;
	}

	/**
	 * getActiveDirectoryHost.
	 */
	public String getActiveDirectoryHost() {
		return this.activeDirectoryHost;
	}

	/**
	 * setActiveDirectoryHost.
	 */
	public void setActiveDirectoryHost(String activeDirectoryHost) {
		this.activeDirectoryHost = activeDirectoryHost;
		// The value is passed to setProperty even when it is null, with no guard like the file
		// setters have.
		setProperty("mailicep.activeDirectoryHost", this.activeDirectoryHost);
	}

	/**
	 * getActiveDirectoryDomain.
	 */
	public String getActiveDirectoryDomain() {
		return this.activeDirectoryDomain;
	}

	/**
	 * setActiveDirectoryDomain.
	 */
	public void setActiveDirectoryDomain(String activeDirectoryDomain) {
		this.activeDirectoryDomain = activeDirectoryDomain;
		setProperty("mailicep.activeDirectoryDomain", this.activeDirectoryDomain);
	}

	public String getEncryptionScheme() {
		return this.encryptionScheme;
	}

	public void setEncryptionScheme(String encryptionScheme) {
		dirty = true;
		String old = this.encryptionScheme;
		this.encryptionScheme = encryptionScheme;
		// The value is stored even when null, unlike setFavoriteMime, which ignores null.
		setProperty("mailicep.encryption.scheme", this.encryptionScheme);
	}
}
