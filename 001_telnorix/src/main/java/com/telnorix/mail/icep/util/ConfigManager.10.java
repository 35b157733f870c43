package com.telnorix.mail.icep.util;
import com.telnorix.locale.LocaleManager;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.security.KeyStoreManager;
import com.telnorix.tools.mime.Base64Helper;
import com.telnorix.util.CryptoUtil;
import com.telnorix.util.StringHelper;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Properties;

public class ConfigManager {
  protected Properties properties;

  protected String localFolder;

  protected String encryptionScheme;

  protected boolean passwordProtect;

  protected boolean showBulkFilterTab;

  protected boolean showOrbsFilterTab;

  protected boolean showDsslFilterTab;

  protected boolean showTldFilterTab;

  protected boolean showBlackholeFilterTab;

  protected boolean showDsblFilterTab;

  protected boolean showDnsblFilterTab;

  protected boolean showSpewsFilterTab;

  protected boolean showRazorFilterTab;

  protected boolean showFivetenFilterTab;

  protected boolean showRfcignorantFilterTab;

  protected boolean showVisiFilterTab;

  protected boolean showMbit2FilterTab;

  protected boolean showSpamcopFilterTab;

  protected boolean showMonkeysFilterTab;

  protected boolean showSblFilterTab;

  protected boolean showRssFilterTab;

  protected boolean showDulFilterTab;

  protected boolean showRblFilterTab;

  protected int nextFreeProxyPort;

  protected boolean dirty;

  protected LocaleManager locMgr;

  protected File propFile;

  protected String keyStoreName;

  protected String keyStorePassword;

  protected KeyStoreManager keyStoreManager;

  protected int loginRetries;

  /**
   * @return Returns the showBulkFilterTab.
   */
  public boolean isShowBulkFilterTab() {
    return showBulkFilterTab;
  }

  /**
   * @param showBulkFilterTab
   *          The showBulkFilterTab to set.
   */
  public void setShowBulkFilterTab(boolean showBulkFilterTab) {
    this.showBulkFilterTab = showBulkFilterTab;
  }

  /**
   * @return Returns the showOrbsFilterTab.
   */
  public boolean isShowOrbsFilterTab() {
    return showOrbsFilterTab;
  }

  /**
   * @param showOrbsFilterTab
   *          The showOrbsFilterTab to set.
   */
  public void setShowOrbsFilterTab(boolean showOrbsFilterTab) {
    this.showOrbsFilterTab = showOrbsFilterTab;
  }

  /**
   * @return Returns the showDsslFilterTab.
   */
  public boolean isShowDsslFilterTab() {
    return showDsslFilterTab;
  }

  /**
   * @param showDsslFilterTab
   *          The showDsslFilterTab to set.
   */
  public void setShowDsslFilterTab(boolean showDsslFilterTab) {
    this.showDsslFilterTab = showDsslFilterTab;
  }

  /**
   * @return Returns the showTldFilterTab.
   */
  public boolean isShowTldFilterTab() {
    return showTldFilterTab;
  }

  /**
   * @param showTldFilterTab
   *          The showTldFilterTab to set.
   */
  public void setShowTldFilterTab(boolean showTldFilterTab) {
    this.showTldFilterTab = showTldFilterTab;
  }

  /**
   * @return Returns the showSblFilterTab.
   */
  public boolean isShowSblFilterTab() {
    return showSblFilterTab;
  }

  public boolean isShowDsblFilterTab() {
    return showDsblFilterTab;
  }

  public boolean isShowDnsblFilterTab() {
    return showDnsblFilterTab;
  }

  public boolean isShowSpewsFilterTab() {
    return showSpewsFilterTab;
  }

  public boolean isShowRazorFilterTab() {
    return showRazorFilterTab;
  }

  public boolean isShowFivetenFilterTab() {
    return showFivetenFilterTab;
  }

  public boolean isShowRfcignorantFilterTab() {
    return showRfcignorantFilterTab;
  }

  public boolean isShowVisiFilterTab() {
    return showVisiFilterTab;
  }

  public boolean isShowMbit2FilterTab() {
    return showMbit2FilterTab;
  }

  public boolean isShowSpamcopFilterTab() {
    return showSpamcopFilterTab;
  }

  public boolean isShowMonkeysFilterTab() {
    return showMonkeysFilterTab;
  }

  /**
   * @param showSblFilterTab
   *          The showSblFilterTab to set.
   */
  public void setShowSblFilterTab(boolean showSblFilterTab) {
    this.showSblFilterTab = showSblFilterTab;
  }

  /**
   * @return Returns the showBlackholeFilterTab.
   */
  public boolean isShowBlackholeFilterTab() {
    return showBlackholeFilterTab;
  }

  /**
   * @param showBlackholeFilterTab
   *          The showBlackholeFilterTab to set.
   */
  public void setShowBlackholeFilterTab(boolean showBlackholeFilterTab) {
    this.showBlackholeFilterTab = showBlackholeFilterTab;
  }

  /**
   * @return Returns the showRssFilterTab.
   */
  public boolean isShowRssFilterTab() {
    return showRssFilterTab;
  }

  /**
   * @param showRssFilterTab
   *          The showRssFilterTab to set.
   */
  public void setShowRssFilterTab(boolean showRssFilterTab) {
    this.showRssFilterTab = showRssFilterTab;
  }

  /**
   * @return Returns the showDulFilterTab.
   */
  public boolean isShowDulFilterTab() {
    return showDulFilterTab;
  }

  /**
   * @param showDulFilterTab
   *          The showDulFilterTab to set.
   */
  public void setShowDulFilterTab(boolean showDulFilterTab) {
    this.showDulFilterTab = showDulFilterTab;
  }

  public boolean isShowRblFilterTab() {
    return showRblFilterTab;
  }

  public void setShowRblFilterTab(boolean showRblFilterTab) {
    this.showRblFilterTab = showRblFilterTab;
  }

  public void setNextFreeProxyPort(int port) {
    // Marking dirty lets SaverThread write the properties on its next pass.
    this.dirty = true;
    this.nextFreeProxyPort = port;
    this.setProperty("mailicep.nextFreeProxyPort", String.valueOf(port));
  }

  public boolean isDirty() {
    return this.dirty;
  }

  public Locale getLocale() {
    return this.locMgr.getLocale();
  }

  public void setLocale(Locale l) {
    this.locMgr.setLocale(l);
    // Stored as language.country.variant. For example, en_US with no variant is stored as
    // "en.US.".
    this.setProperty("mailicep.locale", l.getLanguage() + "." + l.getCountry()
        + "." + l.getVariant());
  }

  public String getString(String key) {
    return locMgr.getString("resources.mailicepResources", key);
  }

  public char getChar(String key) {
    // Takes the first character of the resource, so an empty resource value throws
    // StringIndexOutOfBoundsException.
    return locMgr.getString("resources.mailicepResources", key).charAt(0);
  }

  public String messageFormatWithKey(String key, Object[] args) {
    return locMgr.messageFormat("resources.mailicepResources", key, args);
  }

  public String messageFormat(String pattern, Object[] args) {
    return locMgr.messageFormat(pattern, args);
  }

  public boolean isSystemFolder(String folder) {
    String[] data = StringHelper.split(this.localFolder, "/");
    // The last "/" segment of localFolder is treated as a system folder. For example, "mail/Local"
    // makes "Local" a system folder. isInboxFolder does not include this name.
    return folder.equals("INBOX") || folder.equals(data[data.length-1])
        || folder.startsWith("PlexMailerSystem_") || folder.endsWith(".ndx");
  }

  public boolean isInboxFolder(String folder) {
    return folder.equals("INBOX") || folder.startsWith("PlexMailerSystem_")
        || folder.endsWith(".ndx");
  }

  /**
   * If values in properties file are encrypted and user sets the
   * password-protect option this password is used during decryption or
   * encryption
   */
  public String getEncryptingPassword() {
    if (this.passwordProtect) {
      return getAppPassword();
    }
    // Without password protection, a fixed built-in string is the key, so values encrypted under
    // one setting of passwordProtect cannot be decrypted after it is toggled.
    return "c64vbIjNc7eu8+q3mLJv+JKQ6E5cli3Lq6CzIjFXU3j58OMLlq946Q==";
  }

  public synchronized String getKeyStoreName() {
    if (keyStoreName == null) {
      keyStoreName = makeFilename(getProperty("mailicep.keyStoreName",
          "mailicep.keystore"));
    }
    return keyStoreName;
  }

  public synchronized void setKeyStoreName(String name) {
    // Identity comparison: an equal but distinct String still goes through the rename and the
    // reset below.
    if (name == keyStoreName)
      return;
    File oldFile = new File(keyStoreName);
    File newFile = new File(name);
    this.keyStoreName = name;
    setProperty("mailicep.keyStoreName", name);
    oldFile.renameTo(newFile);
    // Clearing the cached manager makes the next getKeyStoreManager reopen the store under the new
    // name.
    keyStoreManager = null;
  }

  public synchronized String getKeyStorePassword() {
    return keyStorePassword;
  }

  public synchronized void setKeyStorePassword(String password)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    // Identity comparison, as in setKeyStoreName. A null or blank password is replaced by
    // "changeit" before it is stored.
    if (password == keyStorePassword)
      return;
    if (password == null || password.trim().length() == 0) {
      password = "changeit";
    }
    this.keyStorePassword = password;
    // The property holds the encrypted form, so it depends on the current encryptionScheme and
    // encrypting password.
    setProperty("mailicep.keyStorePassword", encrypt(password));
    getKeyStoreManager().changeStorePassword(this.keyStorePassword);
  }

  public synchronized KeyStoreManager getKeyStoreManager() throws IOException,
      KeyStoreException {
    // Called for its side effect: it lazily fills keyStoreName from the property before the
    // null/empty check.
    getKeyStoreName();
    if (keyStoreName == null || keyStoreName.length() == 0)
      throw new IllegalArgumentException("KeyStoreName is not specified");

    if (keyStoreManager == null)
      {
        addSecurityProvider();
        File file = new File(keyStoreName);
        try {
          if (!file.exists() || file.length() == 0) {
            keyStoreManager = new KeyStoreManager(keyStoreName, keyStorePassword);
          } else {
            keyStoreManager = new KeyStoreManager(keyStoreName, keyStorePassword);
          }
        }
        catch (KeyStoreException e) {
          // Errors whose text contains "Uninitialized keystore" are not logged. In every failure
          // case keyStoreManager stays null and null is returned, so construction is retried on
          // the next call.
          if (e.toString().indexOf("Uninitialized keystore") == -1) {
            ApplicationModel.getInstance().debug(
                "Account.getKeyStoreManager() failed to initailize store "
                    + file, e);
          }
        }
        catch (Throwable e) {
          ApplicationModel.getInstance().debug(
              "Account.getKeyStoreManager() failed to initailize store " + file,
              e);
        }
      }
    return keyStoreManager;
  }

  public synchronized boolean supportKeyStoreManager() {
    getKeyStoreName();
    if (keyStoreName == null || keyStoreName.length() == 0)
      return false;
    if (keyStorePassword == null || keyStorePassword.length() == 0)
      return false;
    try {
      // A null manager, as well as an exception, makes this report false.
      KeyStoreManager ksm = getKeyStoreManager();
      if (ksm == null)
        return false;
    }
    catch (Exception e) {
      return false;
    }
    return true;
  }

  public synchronized boolean hasCertificate(String alias) throws IOException,
      NoSuchAlgorithmException, CertificateException, KeyStoreException {
    return getKeyStoreManager().isCertificateEntry(alias);
  }

  public synchronized boolean hasCertificateKey(String alias)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    return getKeyStoreManager().isKeyEntry(alias);
  }

  public synchronized void addCertificateKey(String alias, Key key,
      char[] password, Certificate[] certChain) throws IOException,
      NoSuchAlgorithmException, CertificateException, KeyStoreException {
    getKeyStoreManager().addCertificateKey(alias, key, password, certChain);
  }

  public synchronized void addCertificate(String alias, Certificate cert)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    getKeyStoreManager().addCertificate(alias, cert);
  }

  public synchronized X509Certificate getCertificate(String alias)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    return getKeyStoreManager().getCertificate(alias);
  }

  public synchronized void createSelfSignedCertificate(String alias, String dn,
      String sigAlgName, int days, String keyAlgName, long keysize)
      throws IOException, GeneralSecurityException, NoSuchAlgorithmException,
      CertificateException, KeyStoreException {
    getKeyStoreManager().generate(alias, dn, keyStorePassword, sigAlgName,
        days, keyAlgName, keysize);
  }

  public synchronized void deleteCertificate(String alias) throws IOException,
      NoSuchAlgorithmException, CertificateException, KeyStoreException {
    getKeyStoreManager().delete(alias);
  }

  public synchronized void generateCsr(String name, String keysize, String alg)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    // A null algorithm defaults to "SHA1WithDSA".
    if (alg == null)
      alg = "SHA1WithDSA";
    getKeyStoreManager().generateCsr(name, keysize, alg, keyStorePassword);
  }

  public synchronized PublicKey getPublicKey(String alias) throws IOException,
      NoSuchAlgorithmException, CertificateException, KeyStoreException {
    // Throws NullPointerException if no certificate exists for the alias.
    return getKeyStoreManager().getCertificate(alias).getPublicKey();
  }

  public synchronized void importCertificate(String filename)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    KeyStoreManager mgr = getKeyStoreManager();
    X509Certificate cert = mgr.fileToCert(filename);
    // The subject DN name of the certificate in the file becomes its alias.
    mgr.importCertificate(true, cert.getSubjectDN().getName(), filename,
        keyStorePassword);
  }

  public synchronized void exportCertificate(String alias, String filename)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    getKeyStoreManager().exportCertificate(alias, filename);
  }

  public String getVacationMessage() {
    return getProperty("mailicep.vacationMessage", "");
  }

  public void setVacationMessage(String value) {
    // A null message is ignored and leaves the previous value in place.
    if (value == null)
      return;
    setProperty("mailicep.vacationMessage", value);
  }

  public boolean isNntpProxy() {
    return getBooleanProperty("mailicep.nntp.proxy", "true");
  }

  public void setNntpProxy(boolean flag) {
    setProperty("mailicep.nntp.proxy", String.valueOf(flag));
  }

  public boolean isNamedStdoutPipe() {
    return getBooleanProperty("mailicep.namedpipe.filter.stdout.pipe", "false");
  }

  public boolean isStdinStdoutPipe() {
    return getBooleanProperty("mailicep.stdin.filter.stdout.pipe", "false");
  }

  public boolean isForwardHeadersWhenForwardMessage() {
    return getBooleanProperty("mailicep.copyHeadersWhenForwardingMessage",
        "false");
  }

  public void setForwardHeadersWhenForwardMessage(boolean flag) {
    setProperty("mailicep.copyHeadersWhenForwardingMessage", String
        .valueOf(flag));
  }

  public String getStdinMboxFile() {
    return getProperty("mailicep.stdin.mbox.file", "stdin.mbox");
  }

  public String getNamedPipeMboxFile() {
    return getProperty("mailicep.namedpipe.mbox.file", "namedpipe.mbox");
  }

  public String getSocketMboxFile() {
    return getProperty("mailicep.socket.mbox.file", "socket.mbox");
  }

  public int getLdapRetries() {
    return getIntegerProperty("mailicep.ldap.retries", "100");
  }

  public int getLoginRetries() {
    return loginRetries;
  }

  public String encrypt(String text) {
    return encrypt(text.getBytes(), getEncryptingPassword());
  }

  protected String encrypt(byte[] bytes, String password) {
    try {
      byte[] encryptedBytes = null;
      // This must match the scheme used in decrypt. "plain" returns the raw text with no Base64,
      // "mime" only Base64-encodes, and any other value encrypts with CryptoUtil and then
      // Base64-encodes.
      if (encryptionScheme.equalsIgnoreCase("plain")) {
        return new String(bytes); // plain vanilla password
      } else if (encryptionScheme.equalsIgnoreCase("mime")) {
        encryptedBytes = bytes; // pure base64-encoding w/o encryption
      } else {
        encryptedBytes = CryptoUtil.encrypt(bytes, password, 1);
      }
      // base64-encode the resulting bytes
      return new String(Base64Helper.encode(encryptedBytes, 0,
          encryptedBytes.length));
    }
    catch (Throwable t) {
      t.printStackTrace();
      // On failure the unencrypted text is returned, so the stored value may end up in clear.
      return new String(bytes);
    }
  }

  public String decryptAsString(String text) {
    return new String(decrypt(text, getEncryptingPassword()));
  }

  public byte[] decrypt(String text) {
    return decrypt(text, getEncryptingPassword());
  }

  protected byte[] decrypt(String text, String password) {
    try {
      // The Base64 decode runs before the scheme check. For "plain", text that is not valid Base64
      // throws here, and the catch returns text.getBytes(), the same result the plain branch would
      // give.
      byte[] bytes = Base64Helper.decode(text.toCharArray());
      if (encryptionScheme.equalsIgnoreCase("plain")) {
        return text.getBytes(); // plain vanilla password
      } else if (encryptionScheme.equalsIgnoreCase("mime")) {
        return bytes; // pure base64-encoding w/o encryption
      } else {
        bytes = CryptoUtil.decrypt(bytes, password, 1);
      }
      return bytes;
    }
    catch (Throwable t) {
      t.printStackTrace();
      // On any failure the input comes back unchanged as bytes. Callers cannot tell a failed
      // decryption from a plain value.
      return text.getBytes();
    }
  }

  public ConfigManager() {
    this.init();
  }

  private void updateProxy() {
    if (isProxy()) {
      String host = getProperty("mailicep.proxy.host", "");
      String port = getProperty("mailicep.proxy.port", "");
      // The HTTP proxy is enabled only with a non-empty host. The port is passed through as-is and
      // may be an empty string.
      if (host != null && host.length() > 0 && port != null) {
        // These are JVM-wide system properties, so they affect every HTTP connection in the
        // process.
        System.getProperties().setProperty("http.proxySet", "true");
        System.getProperties().setProperty("http.proxyHost", host);
        System.getProperties().setProperty("http.proxyPort", port);
      } else {
        System.getProperties().setProperty("http.proxySet", "false");
        System.getProperties().remove("http.proxyHost");
        System.getProperties().remove("http.proxyPort");
      }
    } else {
      System.getProperties().setProperty("http.proxySet", "false");
      System.getProperties().remove("http.proxyHost");
      System.getProperties().remove("http.proxyPort");
    }

    if (isFirewall()) {
      String host = getProperty("mailicep.firewall.host", "");
      String port = getProperty("mailicep.firewall.port", "");

      if (host != null && host.length() > 0) {
        // With no port configured, the SOCKS proxy uses 1080.
        if (port == null || port.length() == 0)
          port = "1080";
        System.getProperties().setProperty("socksProxyHost", host);
        System.getProperties().setProperty("socksProxyPort", port);
      } else {
        System.getProperties().remove("socksProxyHost");
        System.getProperties().remove("socksProxyPort");
      }
    } else {
      System.getProperties().remove("socksProxyHost");
      System.getProperties().remove("socksProxyPort");
    }
  }

  public String getProxyHost() {
    return getProperty("mailicep.proxy.host", "");
  }

  public void setProxyHost(String value) {
    setProperty("mailicep.proxy.host", value);
    updateProxy();
  }

  public int getProxyPort() {
    return getIntegerProperty("mailicep.proxy.port", "-1");
  }

  public void setProxyPort(int value) {
    if (value > 0) {
      setProperty("mailicep.proxy.port", String.valueOf(value));
    } else {
      // Removing the key makes getProxyPort fall back to -1.
      properties.remove("mailicep.proxy.port");
    }
    updateProxy();
  }

  public String getProxyUser() {
    return getProperty("mailicep.proxy.user", "");
  }

  public void setProxyUser(String value) {
    setProperty("mailicep.proxy.user", value);
  }

  public String getProxyPass() {
    return getProperty("mailicep.proxy.pass", "");
  }

  public void setProxyPass(String value) {
    setProperty("mailicep.proxy.pass", value);
  }

  public boolean isHideEmailsWhenReporting() {
    return getBooleanProperty("mailicep.hide.emails.when.reporting", "false");
  }

  public void setHideEmailsWhenReporting(boolean value) {
    setProperty("mailicep.hide.emails.when.reporting", String.valueOf(value));
  }

  public String getFirewallProxy() {
    return getProperty("mailicep.firewall.proxy", "");
  }

  public boolean isFirewall() {
    return getProperty("mailicep.firewall.proxy", "").equals("firewall");
  }

  public boolean isProxy() {
    return getProperty("mailicep.firewall.proxy", "").equals("proxy");
  }

  public void setFirewallProxy(String value) {
    setProperty("mailicep.firewall.proxy", value);
  }

  public String getFirewallHost() {
    return getProperty("mailicep.firewall.host", "");
  }

  public void setFirewallHost(String value) {
    setProperty("mailicep.firewall.host", value);
    updateProxy();
  }

  public int getReportSpamMaxEmails() {
    return getIntegerProperty("mailicep.reportSpamMaxEmails", "1024");
  }

  public int getFirewallPort() {
    return getIntegerProperty("mailicep.firewall.port", "-1");
  }

  public void setFirewallPort(int value) {
    if (value > 0) {
      setProperty("mailicep.firewall.port", String.valueOf(value));
    } else {
      // A non-positive firewall port is stored as 1080 rather than removed, unlike setProxyPort.
      setProperty("mailicep.firewall.port", "1080");
    }
    updateProxy();
  }

  public String getSpamRank(String name) {
    if (name == null || name.length() == 0) {
      return (""); // no name
    }
    int defaultVal = 0;
    if (name.equalsIgnoreCase("adult"))
      defaultVal = 3;
    else if (name.equalsIgnoreCase("vipul"))
      defaultVal = 9;
    else if (name.equalsIgnoreCase("black"))
      defaultVal = 8;
    else if (name.equalsIgnoreCase("bulk"))
      defaultVal = 5;
    else if (name.equalsIgnoreCase("forged"))
      defaultVal = 5;
    else if (name.equalsIgnoreCase("phrase"))
      defaultVal = 6;
    else if (name.equalsIgnoreCase("spammer"))
      defaultVal = 10;
    else if (name.equalsIgnoreCase("virus"))
      defaultVal = 10;
    else if (name.equalsIgnoreCase("win"))
      defaultVal = 2;
    else if (name.equalsIgnoreCase("tld"))
      defaultVal = 5;

    // A stored "mailicep.spam.rank.<name>" value overrides the built-in default, and names not
    // listed here default to "0". For example, "virus" gives "10" unless overridden.
    return getProperty("mailicep.spam.rank." + name, String.valueOf(defaultVal));
  }

  public void setSpamRank(String name, int value) {
    if (name == null || name.length() == 0) {
      return; // no name
    }
    setProperty("mailicep.spam.rank." + name, String.valueOf(value));
    return;
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("Usage: java "
          + ConfigManager.class.getName() + " E|D text password");
      System.exit(1);
    }
    // With two arguments the configured encrypting password is used, and with three the given one.
    // Any first letter other than E or e decrypts.
    if (args.length == 2) {
      if (Character.toUpperCase(args[0].charAt(0)) == 'E')
        System.out.println(ApplicationModel.getConfig().encrypt(args[1]));
      else
        System.out.println(new String(ApplicationModel.getConfig().decrypt(args[1])));
    } else {
      if (Character.toUpperCase(args[0].charAt(0)) == 'E')
        System.out.println(ApplicationModel.getConfig().encrypt(
            args[1].getBytes(), args[2]));
      else
        System.out.println(new String(ApplicationModel.getConfig().decrypt(args[1],
            args[2])));
    }
  }

  public String getPropertyPath() {
    return propFile.getAbsolutePath();
  }

  public File getPropertyFile() {
    return propFile;
  }

  /**
   * Periodically saves the properties when they have changed.
   */
  protected class SaverThread implements Runnable {
    public void run() {
      while (true) {
        try {
          if (dirty) {
            saveProperties();
          }
          Thread.currentThread();
          // Checks every 60 000 ms (1000 * 60). Exceptions are swallowed so the loop keeps running
          // after a failed save.
          Thread.sleep(1000 * 60);
        }
        catch (Throwable t) {
          // errors are ignored; the next pass tries again
        }
      }
    }
  }

  protected static class CertImport extends Thread {
    protected File cert;

    protected String file;

    protected String password;

    protected CertImport(File cert, String file, String password) {
      this.cert = cert;
      this.file = file;
      this.password = password;
    }

    public void run() {
      try {
        if (file != null) {
          KeyStoreManager mgr = new KeyStoreManager(file, password);
          // Imports the certificate only when the alias is missing, so repeated runs leave an
          // existing entry alone.
          if (!mgr.hasAlias("PlexMailer")) {
            mgr.importCertificate(true, "PlexMailer", cert.getAbsolutePath(),
                password);
            ApplicationModel.getInstance().debug(
                "Added PlexMailer.cer to " + file);
          }
        }
      }
      catch (Throwable e) {
        // A failure whose text contains "already exists" is not reported. All other failures are
        // printed to stdout.
        if (e.toString().indexOf("already exists") == -1) {
          System.out.println("Failed to add PlexMailer.cer to " + file);
          e.printStackTrace(System.out);
        }
      }
    }
  }
}
