/*
 * Manages one Java KeyStore file, plus an optional X.509 CRL, for a given store password. The
 * constructor picks the KeyStore type and either loads the file or starts an empty in-memory
 * store. Entry setters change the in-memory store and then write the whole file with store(). The
 * alias-based maintenance methods run the external command in KEYTOOL_COMMAND against the file
 * through exec and then reload it with load(), so in-memory entries that were never stored are
 * replaced by the file's contents. Static helpers build X.509 v3 certificates with the Bouncy
 * Castle generator, sharing the static key generators and a serial-number counter, and
 * PropertyChangeSupport tells registered listeners about loads and changes.
 */
package com.telnorix.security;

import com.telnorix.crypto.CramSHA1Util;
import com.telnorix.util.StringHelper;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Each instance owns one KeyStore object, its file, its CRL and its store password, while the
 * static generators, serial counters and debug flag are shared by every instance and by the static
 * certificate builders.
 */
public class KeyStoreManager {

  /**
   * exec passes this as the program name in the first argument, so the process launcher must be
   * able to find it.
   */
  public static final String KEYTOOL_COMMAND = "keytool";

  public static final String DEFAULT_ALGORITHM = "DSA";

  /**
   * Built from the running JVM's java.home, for example <java.home>/lib/security/cacerts, joined
   * with the platform's file separator.
   */
  public static final String SYSTEM_KEYSTORE = System.getProperty("java.home")
      + System.getProperty("file.separator") + "lib"
      + System.getProperty("file.separator") + "security"
      + System.getProperty("file.separator") + "cacerts";

  /**
   * Keystore path used by the one-argument constructor: a .keystore file in the user's home
   * directory.
   */
  public static final String DEFAULT_KEYSTORE = System.getProperty("user.home")
      + System.getProperty("file.separator") + ".keystore";

  public static final String DEFAULT_KEYSTORE_TYPE = "jks";

  /**
   * CRL path used by the one- and two-argument constructors; a CRL is read from it only when the
   * file exists.
   */
  public static final String DEFAULT_CRLSTORE = System
      .getProperty("user.home")
      + System.getProperty("file.separator")
      + ".crlstore";

  /**
   * Distinguished name given to the placeholder entry that dummyGenerate creates under the alias
   * __DUMMY__.
   */
  public static final String DUMMY_DN = "CN=dummy, O=dummy, OU=dummy, L=dummy, S=dm, C=dm";

  /**
   * Source of randomness for every generator that the static block initializes and for each later
   * kpg.initialize call.
   */
  public static SecureRandom rand;

  /**
   * Shared RSA key-pair generator. generate, generateSelfSignedCertificate and the certificate
   * builders re-initialize it to their key size, and that size stays in force for later callers
   * such as makeKeyPair.
   */
  public static KeyPairGenerator kpg;

  public static KeyGenerator desede128kg;

  public static KeyGenerator desede192kg;

  public static KeyGenerator rc240kg;

  static {
    // A failure in any getInstance or init call is only printed: the assignments after it are
    // skipped and those static fields stay null.
    try {
      rand = new SecureRandom();
      // Every generator here comes from the provider named by CramSHA1Util.CRYPTO_PROVIDER, and
      // the RSA generator starts at 1024 bits.
      kpg = KeyPairGenerator.getInstance("RSA", CramSHA1Util.CRYPTO_PROVIDER);
      kpg.initialize(1024, rand);

      desede128kg = KeyGenerator
          .getInstance("DESEDE", CramSHA1Util.CRYPTO_PROVIDER);
      // For DESede the JCE key sizes 112 and 168 select two-key and three-key triple DES, which is
      // how desede128kg and desede192kg differ.
      desede128kg.init(112, rand);

      desede192kg = KeyGenerator
          .getInstance("DESEDE", CramSHA1Util.CRYPTO_PROVIDER);
      desede192kg.init(168, rand);

      rc240kg = KeyGenerator.getInstance("RC2", CramSHA1Util.CRYPTO_PROVIDER);
      rc240kg.init(40, rand);

      // Serial counter for allocateSerialNumber, so the first certificate built gets serial 1, the
      // next gets 2, and so on.
      serialNumber = new BigInteger("1");

    } catch (Exception e) {
      e.printStackTrace(System.out);

    }

  }

  /**
   * Reloaded in place by load(), which replaces all its entries; the reference itself is set once,
   * in the constructor.
   */
  private KeyStore keystore;

  /**
   * Stays null when no CRL file existed at construction, and verify then treats no certificate as
   * revoked.
   */
  private X509CRL crl;

  private File ksFile;

  private File crlFile;

  /**
   * Used to load and store the file and passed on the keytool command line; changeStorePassword
   * replaces it.
   */
  private String storepass;

  private PropertyChangeSupport pcs;

  /**
   * Read once from the mailicep.debug system property, where only the exact value "true" enables
   * it; setVerbose can change it later for all instances.
   */
  private static boolean debug = System.getProperty("mailicep.debug", "false")
      .equals("true");

  public KeyStoreManager(String storepass) throws IOException,
      CertificateException, CRLException, NoSuchProviderException,
      NoSuchAlgorithmException, KeyStoreException {
    // Uses the default keystore and CRL paths and lets the main constructor choose the default
    // store type.
    this(DEFAULT_KEYSTORE, storepass, DEFAULT_CRLSTORE, null, null);
  }

  public KeyStoreManager(String keystorePath, String storepass)
      throws IOException, CertificateException, CRLException,
      NoSuchProviderException, NoSuchAlgorithmException, KeyStoreException {
    this(keystorePath, storepass, DEFAULT_CRLSTORE, null, null);
  }

  /**
   * An empty or null type selects PKCS12 from the BC provider. A provider is used only together
   * with a type. A missing or empty keystore file yields an empty store.
   */
  public KeyStoreManager(String keystorePath, String storepass, String crlPath,
      String type, String provider) throws IOException, CertificateException,
      CRLException, NoSuchAlgorithmException, NoSuchProviderException,
      KeyStoreException {

    if (debug) {
      System.out.println("KeyStoreManager(" + keystorePath + "," + "****"
          + ", type " + type + ", provider " + provider + ")");
    }

    // Only File objects are built here; whether the files exist is checked further down.
    this.ksFile = new File(keystorePath);

    this.storepass = storepass;

    this.crlFile = new File(crlPath);
    pcs = new PropertyChangeSupport(this);

    // The CRL is read once, here, so later changes to the CRL file are not seen by this instance.
    if (crlFile.exists()) {
      if (debug) {
        System.out.println("Skipping CRL");
      }
      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
          crlPath));
      this.crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(
          bis);
    }

    boolean hasType = StringHelper.hasText(type);
    boolean hasProvider = StringHelper.hasText(provider);
    if (debug) {
      System.out.println("Initializing keystore");
    }
    // A provider given without a type is ignored, because that case falls through to the PKCS12
    // default.
    if (hasType && hasProvider) {
      keystore = KeyStore.getInstance(type, provider);
    } else if (hasType) {
      keystore = KeyStore.getInstance(type);
    } else {
      keystore = KeyStore.getInstance("PKCS12", "BC");
    }
    // The empty in-memory store is written to disk only when a setter or store() runs, and that
    // write creates the file.
    if (!ksFile.exists() || ksFile.length() == 0) {
      // creates an empty keystore
      keystore.load(null, null);
    } else {

      // A load failure is printed and rethrown as an IOException, so no instance is left with an
      // uninitialized KeyStore.
      try {
        this.load();
      } catch (Exception e) {
        e.printStackTrace(System.out);
        IOException ioe = new IOException("Cannot load keystore " + keystorePath);
        ioe.initCause(e);
        throw ioe;
      }

    }

  }

  /**
   * notBefore and notAfter may be null, in which case createSelfSignedCertificate uses now and two
   * years from now. The new key and certificate are written to the file at once through
   * setKeyEntry.
   */
  public synchronized X509Certificate generateSelfSignedCertificate(
      String alias, String dn, String keyPass, int keySize, String sigAlg,
      Date notBefore, Date notAfter) throws IOException, GeneralSecurityException,
      NoSuchAlgorithmException, CertificateException {

    // Re-initializes the shared static generator, so the key size also applies to later users of
    // kpg.
    kpg.initialize(keySize, rand);
    KeyPair keyPair = kpg.generateKeyPair();
    X509Certificate cert = createSelfSignedCertificate(keyPair, dn, notBefore, notAfter, sigAlg, keySize);

    // The private key is protected with keyPass, and its chain holds only the new certificate.
    setKeyEntry(alias, keyPair.getPrivate(), keyPass.toCharArray(),
        new Certificate[] { cert });
    return cert;
  }

  /**
   * Because makeCertificate receives no issuer pair and no issuer DN, it falls back to the
   * subject's, so the resulting certificate is self-signed by the new key.
   */
  public synchronized X509Certificate generate(String alias, String dname,
      String keyPass, String keyAlgorithm, int keySize, String sigAlg,
      long days) throws IOException, GeneralSecurityException,
      NoSuchAlgorithmException, CertificateException {

    kpg.initialize(keySize, rand);
    KeyPair keyPair = kpg.generateKeyPair();
    X509Certificate cert = makeCertificate(keyPair, dname, null,
        null, days, sigAlg, keySize);

    setKeyEntry(alias, keyPair.getPrivate(), keyPass.toCharArray(),
        new Certificate[] { cert });
    return cert;
  }

  /**
   * keytool rewrites the file itself, and the following load() then brings the in-memory store
   * back in line with it. The alias is lowercased for keytool, here and in every keytool-backed
   * method below.
   */
  public synchronized void selfSigned(String alias, String dname, String keypass,
      String sigAlg, long days) throws IOException, NoSuchAlgorithmException,
      CertificateException {
    exec(new String[] { KEYTOOL_COMMAND, "-selfcert", "-alias",
        alias.toLowerCase(), "-dname", dname, "-keypass", keypass,
        "-storepass", storepass, "-sigalg", sigAlg, "-validity",
        String.valueOf(days), "-keystore", ksFile.getAbsolutePath() });
    this.load();
    pcs.firePropertyChange("selfSigned", null, alias);
  }

  /**
   * Changes only the in-memory store and does not call store(), so the entry is lost if a later
   * load() runs first, and every keytool-backed method performs one.
   */
  public synchronized void importCertificate(String alias, Certificate cert)
      throws KeyStoreException {
    keystore.setCertificateEntry(alias, cert);
    pcs.firePropertyChange("importCertificate", null, alias);
  }

  /**
   * -noprompt keeps keytool from waiting for console input, and -trustcacerts is added only when
   * trustcacerts is true.
   */
  public synchronized void importCertificate(boolean trustcacerts, String alias,
      String certFile, String keypass) throws IOException,
      NoSuchAlgorithmException, CertificateException {

    String[] cmd = null;
    if (trustcacerts) {
      cmd = new String[] { KEYTOOL_COMMAND, "-import", "-noprompt",
          "-trustcacerts", "-alias", alias.toLowerCase(), "-file", certFile,
          "-keypass", keypass, "-storepass", storepass, "-keystore",
          ksFile.getAbsolutePath() };

    } else {
      cmd = new String[] { KEYTOOL_COMMAND, "-import", "-noprompt", "-alias",
          alias.toLowerCase(), "-file", certFile, "-keypass", keypass,
          "-storepass", storepass, "-keystore", ksFile.getAbsolutePath() };
    }
    exec(cmd);
    
    // Reloads so that the certificate keytool imported into the file also appears in the in-memory
    // store.
    this.load();
    pcs.firePropertyChange("importCertificate", null, alias);
  }

  /**
   * -rfc makes keytool write the certificate in Base64 text form. No reload follows, because
   * exporting leaves the keystore file unchanged.
   */
  public synchronized void exportCertificate(String alias, String certFile)
      throws IOException {
    exec(new String[] { KEYTOOL_COMMAND, "-export", "-rfc", "-alias",
        alias.toLowerCase(), "-file", certFile, "-storepass", storepass,
        "-keystore", ksFile.getAbsolutePath() });
  }

  public synchronized void identityDb(String outFile) throws IOException,
      NoSuchAlgorithmException, CertificateException {
    exec(new String[] { KEYTOOL_COMMAND, "-identitydb", "-file", outFile,
        "-storepass", storepass, "-keystore", ksFile.getAbsolutePath() });
    this.load();
  }

  /**
   * keytool writes a certificate signing request for the key entry to outFile, and the store is
   * then reloaded from the file.
   */
  public synchronized void generateCsr(String alias, String outFile,
      String sigAlg, String keypass) throws IOException,
      NoSuchAlgorithmException, CertificateException {
    exec(new String[] { KEYTOOL_COMMAND, "-certreq", "-alias",
        alias.toLowerCase(), "-file", outFile, "-sigalg", sigAlg, "-keypass",
        keypass, "-storepass", storepass, "-keystore", ksFile.getAbsolutePath() });
    this.load();
  }

  /**
   * The event carries the removed alias as its old value and null as its new value.
   */
  public synchronized void delete(String alias) throws IOException,
      NoSuchAlgorithmException, CertificateException {
    exec(new String[] { KEYTOOL_COMMAND, "-delete", "-alias",
        alias.toLowerCase(), "-storepass", storepass, "-keystore",
        ksFile.getAbsolutePath() });
    this.load();
    pcs.firePropertyChange("delete", alias, null);
  }

  /**
   * Runs keytool's -keyclone to copy the key under newAlias protected by newKeypass, then reloads
   * the store.
   */
  public synchronized void copyKey(String alias, String newAlias,
      String keypass, String newKeypass) throws IOException,
      NoSuchAlgorithmException, CertificateException {
    exec(new String[] { KEYTOOL_COMMAND, "-keyclone", "-alias",
        alias.toLowerCase(), "-dest", newAlias.toLowerCase(), "-keypass",
        keypass, "-new", newKeypass, "-storepass", storepass, "-keystore",
        ksFile.getAbsolutePath() });
    this.load();
    pcs.firePropertyChange("copyKey", newAlias, newAlias);
  }

  public synchronized void changeKeyPassword(String alias, String keypass,
      String newKeypass) throws IOException, NoSuchAlgorithmException,
      CertificateException {
    exec(new String[] { KEYTOOL_COMMAND, "-keypasswd", "-alias",
        alias.toLowerCase(), "-keypass", keypass, "-new", newKeypass,
        "-storepass", storepass, "-keystore", ksFile.getAbsolutePath() });
    this.load();
    pcs.firePropertyChange("changeKeyPassword", alias, alias);
  }

  /**
   * The old password from the field authenticates keytool, and the new one arrives through the
   * argument that shadows the field.
   */
  public synchronized void changeStorePassword(String storepass)
      throws IOException, NoSuchAlgorithmException, CertificateException {
    String[] command = new String[] { KEYTOOL_COMMAND, "-storepasswd",
        "-storepass", this.storepass, "-new", storepass, "-keystore",
        ksFile.getAbsolutePath() };
    if (debug) {
      System.out.println("KeyStoreManager.changeStorePassword(****) old ****");
    }
    exec(command);
    // Set only after exec returns normally, so when keytool fails the field keeps the password
    // that still opens the file, and load() below uses the new one.
    this.storepass = storepass;
    this.load();
    pcs.firePropertyChange("changeStorePassword", this.storepass, this.storepass);
  }

  /**
   * keytool's output is collected by exec but printed only when debug is on, so without debug this
   * call shows nothing.
   */
  public synchronized void list(String alias, String keypass) throws IOException {
    exec(new String[] { KEYTOOL_COMMAND, "-list", "-rfc", "-alias",
        alias.toLowerCase(), "-keypass", keypass, "-storepass", storepass,
        "-keystore", ksFile.getAbsolutePath() });
  }

  /**
   * Returns false when the alias is absent or its certificate is not X.509; otherwise a
   * certificate counts as valid unless the CRL read at construction lists it.
   */
  public synchronized boolean verify(String alias)
      throws NoSuchAlgorithmException, NoSuchProviderException,
      SignatureException, InvalidKeyException, CRLException, KeyStoreException {

    X509Certificate cert = null;
    // For a key entry the first element of the chain is checked, that is, the certificate
    // belonging to the key.
    if (keystore.isKeyEntry(alias)) {
      Certificate[] certChain = keystore.getCertificateChain(alias);
      if (certChain[0] instanceof X509Certificate) {
        cert = (X509Certificate) certChain[0];
      }
    } else if (keystore.isCertificateEntry(alias)) {
      Certificate certEntry = keystore.getCertificate(alias);
      if (certEntry instanceof X509Certificate) {
        cert = (X509Certificate) certEntry;
      }
    }

    if (cert == null) {
      return false;
    }
    // without a CRL no certificate is considered revoked
    return crl == null || !crl.isRevoked(cert);
  }

  /**
   * Accepts a certificate that is already stored without checking it. Otherwise the issuer is
   * found by its subject DN text, and any failure is thrown as CertificateException.
   */
  public void verifySigner(Certificate cert, String chainCertDN)
      throws CertificateException {
    X509Certificate chain = null;
    X509Certificate certEntry = null;
    try {
      if (keystore.getCertificateAlias(cert) != null) {
        return;
      }

      // The DN match is exact string equality against getSubjectDN().getName(), so a different
      // spacing or attribute order does not match.
      for (Enumeration en = keystore.aliases(); en.hasMoreElements();) {
        String alias = (String) en.nextElement();

        try {
          // Entries whose certificate cannot be read or is not X.509 are skipped, and the scan
          // moves on to the next alias.
          certEntry = (X509Certificate) keystore.getCertificate(alias);
        } catch (Exception ex) {
          continue;
        }
        if (chainCertDN.equals(certEntry.getSubjectDN().getName())) {
          chain = certEntry;
          break;
        }
      }
    } catch (KeyStoreException kse) {
      throw new CertificateException("Invalid keystore");
    }
    if (chain == null) {
      throw new CertificateException("No such certificate");
    }
    try {
      // The signature is checked against the issuer's key, and the dates of both cert and the
      // issuer certificate are checked.
      cert.verify(chain.getPublicKey());
      if (cert instanceof X509Certificate) {
        ((X509Certificate) cert).checkValidity();
      }
      chain.checkValidity();
    } catch (Exception ex) {
      throw new CertificateException(ex.toString());
    }
  }

  /**
   * Same as print(PrintStream, String), writing to standard output.
   */
  public void print(String alias) throws IOException, KeyStoreException {
    print(System.out, alias);
  }

  /**
   * Parses a single X.509 certificate from the file through CertificateFactory.
   */
  public X509Certificate fileToCert(String fileName) throws IOException,
      CertificateException {
    BufferedInputStream fis = new BufferedInputStream(
        new FileInputStream(fileName));
    CertificateFactory cf = CertificateFactory.getInstance("X.509");
    X509Certificate cert = (X509Certificate) cf.generateCertificate(fis);
    fis.close();
    return cert;
  }

  /**
   * The alias is resolved as in getCertificate. The lines under "Fingerprints:" are the
   * certificate's signature bytes in colon-separated hex, not a digest of the certificate.
   */
  public void print(PrintStream out, String alias) throws IOException,
      KeyStoreException {
    X509Certificate cert = getCertificate(alias);

    out.println("Subject: " + cert.getSubjectDN().getName());
    out.println("Issuer : " + cert.getIssuerDN().getName());
    out.println("Serial number: " + cert.getSerialNumber().toString(16));
    out.println("Valid from " + cert.getNotBefore() + " to "
        + cert.getNotAfter());
    out.println("Fingerprints:");
    printHex(out, cert.getSignature());
  }

  /**
   * Reads ksFile with the current storepass; the chain continues through load(File, char[]) to
   * load(InputStream, char[]).
   */
  public synchronized void load() throws IOException, NoSuchAlgorithmException,
      CertificateException {
    load(ksFile, storepass.toCharArray());
  }

  public synchronized void load(File ksFile, char[] password)
      throws IOException, NoSuchAlgorithmException, CertificateException {
    InputStream file = new FileInputStream(ksFile);
    load(file, password);
    file.close();
  }

  public synchronized void load(InputStream ksStream, char[] password)
      throws IOException, NoSuchAlgorithmException, CertificateException {
    // KeyStore.load replaces every in-memory entry, and the "load" event that follows carries null
    // old and new values.
    keystore.load(ksStream, password);
    pcs.firePropertyChange("load", null, null);
  }

  /**
   * Writes the whole store to ksFile under the current storepass.
   */
  public synchronized void store() throws IOException,
      NoSuchAlgorithmException, KeyStoreException, CertificateException {

    store(ksFile, storepass.toCharArray());
  }

  public synchronized void store(File ksFile, char[] password)
      throws IOException, NoSuchAlgorithmException, KeyStoreException,
      CertificateException {
    // FileOutputStream empties an existing file before keystore.store writes the new contents.
    OutputStream file = new FileOutputStream(ksFile);
    store(file, password);
    file.close();
    if (debug) {
      System.out.println("KeyStoreManager stored " + ksFile);
    }
  }

  public synchronized void store(OutputStream ksStream, char[] password)
      throws IOException, NoSuchAlgorithmException, KeyStoreException,
      CertificateException {
    keystore.store(ksStream, password);
  }

  /**
   * Resolves the alias as the getters below do: first an exact or case-insensitive alias match
   * through hasAlias, then an alias that ends in "E=" plus the given text, and otherwise a
   * KeyStoreException.
   */
  public Date getCreationDate(String alias) throws KeyStoreException {
    if (!hasAlias(alias)) {
      String realAlias = findAliasByEmail(alias);
      if (realAlias == null) {
        throw new KeyStoreException("No certificate is found for " + alias);
      }
      alias = realAlias;
    }
    return keystore.getCreationDate(alias);
  }

  /**
   * Tries the exact alias first, then compares ignoring case, so "User1" matches a stored "user1".
   */
  public boolean hasAlias(String alias) throws KeyStoreException {
    if (keystore.containsAlias(alias)) {
      return true;
    }
    for (Enumeration en = keystore.aliases(); en.hasMoreElements();) {
      if (((String) en.nextElement()).equalsIgnoreCase(alias)) {
        return true;
      }
    }
    return false;
  }

  public String findAliasByEmail(String email) throws KeyStoreException {
    if (hasAlias(email)) {
      return email;
    }

    for (Enumeration en = keystore.aliases(); en.hasMoreElements();) {
      String alias = (String) en.nextElement();
      // indexOf is case-sensitive, so "e=" inside an alias is not recognized, and everything after
      // the marker up to the end of the alias is compared.
      int pos = alias.indexOf("E=");
      if (pos != -1) {
        if (email.equalsIgnoreCase(alias.substring(pos + 2))) {
          return alias;
        }
      }
    }
    return null;
  }

  /**
   * Copies the aliases in the order KeyStore.aliases() enumerates them; an empty store gives an
   * empty array.
   */
  public String[] getAliases() throws KeyStoreException {
    java.util.Vector v = new java.util.Vector();
    for (Enumeration en = keystore.aliases(); en.hasMoreElements();) {
      v.addElement(en.nextElement());
    }
    String[] aliases = new String[v.size()];
    v.copyInto(aliases);
    return aliases;
  }

  /**
   * Keeps only the aliases that hold a private or secret key, dropping the certificate-only
   * entries.
   */
  public String[] getKeyAliases() throws KeyStoreException {
    java.util.Vector v = new java.util.Vector();
    for (Enumeration en = keystore.aliases(); en.hasMoreElements();) {
      String alias = (String) en.nextElement();
      if (keystore.isKeyEntry(alias)) {
        v.addElement(alias);
      }
    }
    String[] aliases = new String[v.size()];
    v.copyInto(aliases);
    return aliases;
  }

  /**
   * Same case-insensitive check as hasAlias, but synchronized on the instance.
   */
  public synchronized boolean containsAlias(String alias)
      throws KeyStoreException {
    return hasAlias(alias);
  }

  public int size() throws KeyStoreException {
    return keystore.size();
  }

  /**
   * The exact alias is tried first, and resolution, which may throw, happens only when that check
   * returns false.
   */
  public synchronized boolean isKeyEntry(String alias)
      throws KeyStoreException {
    if (keystore.isKeyEntry(alias)) {
      return true;
    }
    if (!hasAlias(alias)) {
      String realAlias = findAliasByEmail(alias);
      if (realAlias == null) {
        throw new KeyStoreException("No certificate is found for " + alias);
      }
      alias = realAlias;
    }
    return keystore.isKeyEntry(alias);
  }

  public synchronized boolean isCertificateEntry(String alias)
      throws KeyStoreException {
    if (keystore.isCertificateEntry(alias)) {
      return true;
    }

    if (!hasAlias(alias)) {
      String realAlias = findAliasByEmail(alias);
      if (realAlias == null) {
        throw new KeyStoreException("No certificate is found for " + alias);
      }
      alias = realAlias;
    }
    return keystore.isCertificateEntry(alias);
  }

  /**
   * KeyStore.getKey returns null for a certificate-only entry, so this method can return null. The
   * wrong privKeyPass makes it throw UnrecoverableKeyException.
   */
  public synchronized PrivateKey getPrivateKey(String alias, char[] privKeyPass)
      throws KeyStoreException, NoSuchAlgorithmException,
      UnrecoverableKeyException {

    if (!hasAlias(alias)) {
      String realAlias = findAliasByEmail(alias);
      if (realAlias == null) {
        throw new KeyStoreException("No certificate is found for " + alias);
      }
      alias = realAlias;
    }

    return (PrivateKey) keystore.getKey(alias, privKeyPass);
  }

  /**
   * Always returns at least one element: certificate entries have no chain, so their single
   * certificate is wrapped in an array.
   */
  public synchronized X509Certificate[] getCertificateChain(String alias)
      throws KeyStoreException {
    if (!hasAlias(alias)) {
      String realAlias = findAliasByEmail(alias);
      if (realAlias == null) {
        throw new KeyStoreException("No certificate is found for " + alias);
      }
      alias = realAlias;
    }

    Certificate[] certs = keystore.getCertificateChain(alias);
    if (certs == null) {
      certs = new Certificate[] { keystore.getCertificate(alias) };
    }
    X509Certificate[] chain = new X509Certificate[certs.length];
    for (int i = 0; i < chain.length; i++) {
      chain[i] = (X509Certificate) certs[i];
    }
    return chain;
  }

  /**
   * Returns null when the resolved alias has no certificate.
   */
  public synchronized X509Certificate getCertificate(String alias)
      throws KeyStoreException {
    if (!hasAlias(alias)) {
      String realAlias = findAliasByEmail(alias);
      if (realAlias == null) {
        throw new KeyStoreException("No certificate is found for " + alias);
      }
      alias = realAlias;
    }

    return (X509Certificate) keystore.getCertificate(alias);
  }

  /**
   * Asks the KeyStore which alias holds a certificate equal to cert, and returns null when none
   * does.
   */
  public synchronized String getCertificateAlias(Certificate cert)
      throws KeyStoreException {
    return keystore.getCertificateAlias(cert);
  }

  /**
   * Takes key bytes that are already protected, sets the entry under the alias and writes the file
   * at once.
   */
  public synchronized void setKeyEntry(String alias, byte[] key, Certificate[] chain)
      throws KeyStoreException, IOException, NoSuchAlgorithmException,
      CertificateException {
    keystore.setKeyEntry(alias, key, chain);
    this.store();
    pcs.firePropertyChange("setKeyEntry", alias, alias);
  }

  /**
   * The new entry is written to the file by the store() below, whether it was set directly or
   * through the recovery path.
   */
  public synchronized void setKeyEntry(String alias, Key key, char[] password,
      Certificate[] chain) throws KeyStoreException, IOException,
      NoSuchAlgorithmException, CertificateException {
    try {
      keystore.setKeyEntry(alias, key, password, chain);
    } catch (KeyStoreException ke) {
      // An uninitialized KeyStore makes setKeyEntry end up here. Recovery deletes the keystore
      // file, starts an empty in-memory store and adds only this entry, so the store() below
      // writes a file holding this one entry and nothing else.
      if (ke.toString().indexOf("Uninitialized keystore") != -1) {
        this.ksFile.delete();
        keystore.load(null, null);
        keystore.setKeyEntry(alias, key, password, chain);
      } else {
        throw ke;
      }
    }
    this.store();
    pcs.firePropertyChange("setKeyEntry", alias, alias);
  }

  /**
   * Replaces any existing entry under this alias, then writes the file.
   */
  public synchronized void setCertificateEntry(String alias, Certificate cert)
      throws KeyStoreException, IOException, NoSuchAlgorithmException,
      CertificateException {
    keystore.setCertificateEntry(alias, cert);
    this.store();
    pcs.firePropertyChange("setCertificateEntry", alias, alias);
  }

  /**
   * Returns the live object, so changes made through it are neither written to the file nor
   * announced to listeners.
   */
  public synchronized KeyStore getKeyStore() {
    return this.keystore;
  }

  public synchronized X509CRL getCRL() {
    return this.crl;
  }

  /**
   * Static, so the new value affects debug output for every instance.
   */
  public static void setVerbose(boolean debug) {
    KeyStoreManager.debug = debug;
  }

  public static boolean getVerbose() {
    return KeyStoreManager.debug;
  }

  /**
   * Listeners registered here receive the events that the mutating methods and load fire on pcs.
   */
  public synchronized void addPropertyChangeListener(
      PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(listener);
  }

  public synchronized void removePropertyChangeListener(
      PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(listener);
  }

  public synchronized void addPropertyChangeListener(String propertyName,
      PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(propertyName, listener);
  }

  public synchronized void removePropertyChangeListener(String propertyName,
      PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(propertyName, listener);
  }

  public synchronized boolean hasListeners(String propertyName) {
    return pcs.hasListeners(propertyName);
  }

  /**
   * Returns true only for certificate-only entries after alias resolution; key entries give false.
   */
  public synchronized boolean hasCertificate(String alias)
      throws KeyStoreException, IOException, NoSuchAlgorithmException,
      CertificateException {

    if (!hasAlias(alias)) {
      String realAlias = findAliasByEmail(alias);
      if (realAlias == null) {
        throw new KeyStoreException("No certificate is found for " + alias);
      }
      alias = realAlias;
    }

    return getKeyStore().isCertificateEntry(alias);
  }

  /**
   * Returns true only for key entries after alias resolution.
   */
  public synchronized boolean hasCertificateKey(String alias)
      throws KeyStoreException, IOException, NoSuchAlgorithmException,
      CertificateException {

    if (!hasAlias(alias)) {
      String realAlias = findAliasByEmail(alias);
      if (realAlias == null) {
        throw new KeyStoreException("No certificate is found for " + alias);
      }
      alias = realAlias;
    }

    return getKeyStore().isKeyEntry(alias);
  }

  /**
   * Stores the key and writes the file, like setKeyEntry, but without its recovery path and
   * without firing an event.
   */
  public synchronized void addCertificateKey(String alias, Key key,
      char[] password, Certificate[] chain) throws KeyStoreException,
      IOException, NoSuchAlgorithmException, CertificateException {
    keystore.setKeyEntry(alias, key, password, chain);
    this.store();
  }

  /**
   * Stores the certificate and writes the file, like setCertificateEntry, but without firing an
   * event.
   */
  public synchronized void addCertificate(String alias, Certificate cert)
      throws KeyStoreException, IOException, NoSuchAlgorithmException,
      CertificateException {

    keystore.setCertificateEntry(alias, cert);
    this.store();
  }

  /**
   * Looks up the alias exactly as given, without the case-insensitive or email resolution the
   * other getters apply.
   */
  public synchronized PublicKey getPublicKey(String alias)
      throws KeyStoreException, IOException, NoSuchAlgorithmException,
      CertificateException {
    return keystore.getCertificate(alias).getPublicKey();
  }

  public static String toDN(String commonName, String email, String org,
      String orgUnit, String locality, String state, String country) {

    commonName = escapeComma(commonName);
    org = escapeComma(org);
    orgUnit = escapeComma(orgUnit);
    locality = escapeComma(locality);
    state = escapeComma(state);
    country = escapeComma(country);

    StringBuffer buf = new StringBuffer();
    buf.append("CN=" + commonName);
    buf.append(", E=" + email);

    if (org != null && org.length() > 0) {
      buf.append(", O=" + org);
    }

    if (orgUnit != null && orgUnit.length() > 0) {
      buf.append(", OU=" + orgUnit);
    }
    if (locality != null && locality.length() > 0) {
      buf.append(", L=" + locality);
    }
    if (country != null && country.length() > 0) {
      buf.append(", C=" + country);
    }
    return buf.toString();
  }

  /**
   * Turns null into the empty string, which is how null optional parts end up left out of toDN's
   * output.
   */
  private static String escapeComma(String str) {
    if (str == null) {
      return "";
    }

    StringBuffer buf = new StringBuffer();

    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) == ',') {
        // Each comma becomes a backslash followed by a comma, so "Doe, Jane" turns into
        // "Doe\, Jane".
        buf.append("\\,");
      } else {
        buf.append(str.charAt(i));
      }
    }
    return buf.toString();
  }

  /**
   * Runs the command without a shell and collects standard output and then standard error into one
   * buffer. Any failure, including a non-zero exit code, becomes an IOException whose message
   * holds the arguments joined by newlines and the captured output.
   */
  private static void exec(String[] command) throws IOException {
    StringBuffer buf = new StringBuffer();
    BufferedReader in = null;
    BufferedReader errReader = null;
    Process p = null;
    String line = null;

    try {
      if (debug) {
        System.out.println("Executing:");
        // The argument that follows -storepass, -keypass or -new is printed as stars, so passwords
        // stay out of the debug trace.
        for (int i = 0; i < command.length; i++) {
          String arg = command[i];
          // hide password values
          if (i > 0 && (command[i - 1].equals("-storepass")
              || command[i - 1].equals("-keypass")
              || command[i - 1].equals("-new"))) {
            arg = "****";
          }
          System.out.print(arg + " ");
        }
        System.out.println();
      }

      p = Runtime.getRuntime().exec(command);
      in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      // Standard output is read to its end before standard error is opened, and only then does the
      // method wait for the process.
      while ((line = in.readLine()) != null) {
        buf.append(line + "\n");
      }
      in.close();

      errReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
      while ((line = errReader.readLine()) != null) {
        buf.append(line + "\n");
      }
      errReader.close();

      p.waitFor();
      // Any non-zero exit code is treated as failure, and the captured output is put into the
      // exception message.
      if (p.exitValue() != 0) {
        if (debug) {
          System.out.println("Executed Failed, Output:\n" + buf);
        }
        throw new IOException("Command (" + StringHelper.join(command, "\n")
            + ") failed: \n" + buf.toString());
      }
      if (debug) {
        System.out.println("Executed Output:\n" + buf);
      }
    } catch (IOException ioex) {
      throw ioex;
    } catch (Throwable ex) {
      try {
        if (p.exitValue() != 0) {
          throw new IOException("Command (" + StringHelper.join(command, "\n")
              + ") failed: \n" + buf.toString() + "==>" + ex);
        }
      } catch (Throwable ignore) {
        ex.printStackTrace(System.out);
        throw new IOException("Command (" + StringHelper.join(command, "\n")
            + ") failed: \n" + buf.toString() + "==>" + ex);
      }
    }
  }

  /**
   * Digests the bytes with the named MessageDigest algorithm and prints the result after the
   * algorithm name, for example "  SHA-1: " followed by the hex bytes.
   */
  private void fingerPrints(PrintStream out, byte[] bytes, String sigAlg)
      throws NoSuchAlgorithmException {
    out.print("  " + sigAlg + ": ");
    MessageDigest md = MessageDigest.getInstance(sigAlg);
    md.update(bytes);
    printHex(out, md.digest());
  }

  /**
   * Each byte is masked to 0..255 and padded to two lowercase hex digits, so {0x0A, 0xFF} prints
   * "0a:ff" followed by a newline.
   */
  private static void printHex(PrintStream out, byte[] bytes) {
    for (int i = 0; i < bytes.length; i++) {
      if (i != 0) {
        out.print(":");
      }
      String s = Integer.toHexString(bytes[i] & 0xFF);
      if (s.length() == 1) {
        out.print("0");
      }
      out.print(s);
    }
    out.println();
  }

  /**
   * Removes the placeholder entry that dummyGenerate creates, through keytool's -delete and the
   * reload that follows.
   */
  private void removeDummy() throws IOException, NoSuchAlgorithmException,
      CertificateException {
    this.delete("__DUMMY__");
  }

  /**
   * Creates a fresh 1024-bit RSA key pair and self-signs it with the given DN. Only the
   * certificate is returned, and the private key is not kept anywhere.
   */
  public static X509Certificate makeCertificate(String dn, long validity,
      String sigAlg) throws GeneralSecurityException, IOException {
    return makeCertificate(null, dn, null, null, validity, sigAlg, 0);
  }

  //
  // create a certificate which is valid from now for the given validity
  // in milliseconds
  //
  public static X509Certificate makeCertificate(KeyPair subKP,
      String _subjectDN, KeyPair issKP, String _issuerDN, long validity,
      String algorithm, int keyLen) throws GeneralSecurityException, IOException {

    // Each null or zero argument gets a default: a new subject key pair, the five-year validity
    // below, SHA256WithRSAEncryption, the subject pair and DN as issuer, and 1024 bits.
    if (subKP == null) {
      kpg.initialize(keyLen == 0 ? 1024 : keyLen, rand);
      subKP = kpg.generateKeyPair();
    }

    if (validity == 0) {
      // five years
      validity = 157788000000L;
    }

    if (algorithm == null) {
      algorithm = "SHA256WithRSAEncryption";
    }

    if (issKP == null) {
      issKP = subKP;
    }

    if (_issuerDN == null) {
      _issuerDN = _subjectDN;
    }

    if (keyLen == 0) {
      keyLen = 1024;
    }

    // Validity starts at the current time and ends validity milliseconds later; the two ends come
    // from separate clock reads.
    Date validFrom = new Date(System.currentTimeMillis());
    Date validTo = new Date(System.currentTimeMillis() + validity);

    X509Name issuerDN = new X509Name(_issuerDN);
    X509Name subjectDN = new X509Name(_subjectDN);
    PublicKey subPub = subKP.getPublic();
    PrivateKey issPriv = issKP.getPrivate();
    PublicKey issPub = issKP.getPublic();

    X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();

    certGen.reset();
    // Takes the next value from the shared serialNumber counter, so each certificate built here or
    // in createSelfSignedCertificate gets a different serial.
    certGen.setSerialNumber(allocateSerialNumber());
    certGen.setIssuerDN(issuerDN);
    certGen.setNotBefore(validFrom);
    certGen.setNotAfter(validTo);
    certGen.setSubjectDN(subjectDN);
    certGen.setPublicKey(subPub);
    certGen.setSignatureAlgorithm(algorithm);
    // Both key-identifier extensions are marked non-critical and are derived from the encoded
    // subject and issuer public keys.
    certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,
        createSubjectKeyId(subPub));
    certGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
        createAuthorityKeyId(issPub));

    // Signed with the issuer's private key. The check and verify calls after it throw if the dates
    // or the issuer key pair do not match the certificate.
    X509Certificate cert = certGen.generateX509Certificate(issPriv);
    cert.checkValidity(validFrom);
    cert.verify(issPub);
    return cert;
  }

  //
  // create a self-signed certificate which is valid between the given dates
  //
  public static X509Certificate createSelfSignedCertificate(KeyPair subKP,
      String _subjectDN, Date notBefore, Date notAfter, String algorithm, int keyLen) 
      throws GeneralSecurityException, IOException {

    // The issuer is always the subject, because issKP and _issuerDN start as null and are then set
    // to the subject's values.
    if (subKP == null) {
      kpg.initialize(keyLen, rand);
      subKP = kpg.generateKeyPair();
    }

    KeyPair issKP = null;

    String _issuerDN = null;

    if (notBefore == null) {
      notBefore = new Date();
    }

    if (algorithm == null) {
      algorithm = "SHA256WithRSAEncryption";
    }

    if (issKP == null) {
      issKP = subKP;
    }

    if (_issuerDN == null) {
      _issuerDN = _subjectDN;
    }

    if (keyLen == 0) {
      keyLen = 1024;
    }

    if (notAfter == null) {
      // two years
      notAfter = new Date(System.currentTimeMillis() + 63115200000L);
    }

    X509Name issuerDN = new X509Name(_issuerDN);
    X509Name subjectDN = new X509Name(_subjectDN);
    PublicKey subPub = subKP.getPublic();
    PrivateKey issPriv = issKP.getPrivate();
    PublicKey issPub = issKP.getPublic();

    X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();

    certGen.reset();
    certGen.setSerialNumber(allocateSerialNumber());
    certGen.setIssuerDN(issuerDN);
    certGen.setNotBefore(notBefore);
    certGen.setNotAfter(notAfter);
    certGen.setSubjectDN(subjectDN);
    certGen.setPublicKey(subPub);
    certGen.setSignatureAlgorithm(algorithm);
    certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,
        createSubjectKeyId(subPub));
    certGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
        createAuthorityKeyId(issPub));

    X509Certificate cert = certGen.generateX509Certificate(issPriv);
    // Validity is checked one second after notBefore, so a notAfter less than one second after
    // notBefore makes this throw.
    cert.checkValidity(new Date(notBefore.getTime() + 1000));
    cert.verify(issPub);
    return cert;
  }

  /**
   * Creates a placeholder key entry __DUMMY__ through keytool -genkey, valid for one day and
   * protected by a fixed key password, then reloads the store; removeDummy deletes it.
   */
  private void dummyGenerate() throws IOException, NoSuchAlgorithmException,
      CertificateException {

    if (storepass == null) {
      throw new IllegalArgumentException("No storepass");
    }

    if (this.ksFile == null) {
      throw new IllegalArgumentException("No ksFile");
    }

    exec(new String[] { KEYTOOL_COMMAND, "-genkey", "-alias", "__DUMMY__",
        "-dname", DUMMY_DN, "-keypass", "dummy01", "-storepass", storepass,
        "-validity", "1", "-keystore", ksFile.getAbsolutePath() });
    this.load();
  }

  public static BigInteger serialNumber;

  /**
   * Returns the current value and then advances the counter, so with serialNumber at 1 the call
   * returns 1 and leaves 2 for the next call.
   */
  private static BigInteger allocateSerialNumber() {
    BigInteger allocated = serialNumber;
    serialNumber = serialNumber.add(BigInteger.valueOf(1));
    return allocated;
  }

  /**
   * Uses whatever key size kpg was last initialized with, which is 1024 until a generate or
   * certificate-building call changes it.
   */
  public static KeyPair makeKeyPair() {
    return kpg.generateKeyPair();
  }

  /**
   * Returns a 112-bit triple-DES key from desede128kg.
   */
  public static SecretKey makeDesede128Key() {
    return desede128kg.generateKey();
  }

  /**
   * Returns a 168-bit triple-DES key from desede192kg.
   */
  public static SecretKey makeDesede192Key() {
    return desede192kg.generateKey();
  }

  /**
   * Returns a 40-bit RC2 key from rc240kg.
   */
  public static SecretKey makeRC240Key() {
    return rc240kg.generateKey();
  }

  /**
   * The encoded public key is a DER SubjectPublicKeyInfo; it is parsed as an ASN.1 sequence and
   * used to build the identifier.
   */
  static AuthorityKeyIdentifier createAuthorityKeyId(PublicKey pk)
      throws IOException {
    ByteArrayInputStream bIn = new ByteArrayInputStream(pk.getEncoded());
    SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(
        (ASN1Sequence) (new ASN1InputStream(bIn)).readObject());
    return new AuthorityKeyIdentifier(info);
  }

  /**
   * Same parsing as createAuthorityKeyId, building the subject key identifier instead.
   */
  static SubjectKeyIdentifier createSubjectKeyId(PublicKey pk)
      throws IOException {
    ByteArrayInputStream bIn = new ByteArrayInputStream(pk.getEncoded());
    SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(
        (ASN1Sequence) (new ASN1InputStream(bIn)).readObject());
    return new SubjectKeyIdentifier(info);
  }

  /**
   * Serial counter for the four-argument makeCertificate only, separate from serialNumber.
   */
  static int serialNo = 1;

  /**
   * Signs the subject's key with the CA pair under SHA256WithRSAEncryption and performs no
   * validity or signature check after signing.
   */
  static X509Certificate makeCertificate(KeyPair subKP, String _subjectDN,
      KeyPair caKP, String _caDN) throws GeneralSecurityException, IOException {

    X509Name subjectDN = new X509Name(_subjectDN);
    PublicKey subPub = subKP.getPublic();
    PrivateKey caPriv = caKP.getPrivate();
    PublicKey caPub = caKP.getPublic();

    // create the certificate - version 3
    X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();

    certGen.setSerialNumber(BigInteger.valueOf(serialNo++));
    certGen.setIssuerDN(new X509Name(_caDN));
    certGen.setNotBefore(new Date(System.currentTimeMillis()));
    // 100 * 24 * 60 * 60 * 1000 = 8,640,000,000 milliseconds, which is 100 days from now.
    certGen.setNotAfter(new Date(System.currentTimeMillis() + 100 * 24 * 60 * 60 * 1000L));
    certGen.setSubjectDN(subjectDN);
    certGen.setPublicKey(subPub);
    certGen.setSignatureAlgorithm("SHA256WithRSAEncryption");
    certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,
        createSubjectKeyId(subPub));
    certGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
        createAuthorityKeyId(caPub));
    return certGen.generateX509Certificate(caPriv);
  }

  /**
   * Runs the operations in sequence against a store in the working directory, and later steps
   * depend on earlier ones: the CSR and the key copy use the user1 key entry that generate
   * creates, and printing user2 needs the entry copyKey makes.
   */
  public static void main(String[] args) {
    try {
      if (KeyStoreManager.debug) {
        System.out.println("Main begin");
      }

      // Arguments are positional: keystore path, store password, CRL path, with null type and
      // provider selecting the PKCS12 default.
      KeyStoreManager keyToolMgr = new KeyStoreManager("keystore",
          "keystore.dat", "crlstore.dat", null, null);
      System.out.println("Generating entry with private key...");
      keyToolMgr.generate("user1", toDN("Jane Doe",
          "jane.doe@mail.example", "Sample Org", "IT",
          "Sampletown", "ST", "US"), "keypass", "DSA", 1024, "SHA1WithDSA", 180);

      System.out.println("Generating CSR ...");
      keyToolMgr.generateCsr("user1", "user1.cer", "SHA1WithDSA", "keypass");

      System.out.println("Importing certificate...");
      keyToolMgr.importCertificate(true, "user1", "user1.cer", "keypass");

      System.out.println("Generating self-signed certificate...");
      keyToolMgr.selfSigned("user2", toDN("John Doe",
          "jane.doe@mail.example", "Sample Org", "IT",
          "Sampletown", "ST", "US"), "keypass", "SHA1WithDSA", 180);

      System.out.println("Exporting certificate...");
      keyToolMgr.exportCertificate("user1", "user1.exp");

      System.out.println("Copying key...");
      keyToolMgr.copyKey("user1", "user2", "keypass", "newKeypass");

      System.out.println("Changing key password ...");
      keyToolMgr.changeKeyPassword("user2", "newKeyPass", "keypass");

      System.out.println("Changing store password ...");
      keyToolMgr.changeStorePassword("newStorepass");

      System.out.println("Listing user1...");
      keyToolMgr.list("user1", "keypass");

      System.out.println("Deleting user1...");
      keyToolMgr.delete("user1");

      keyToolMgr.print("user2");

      System.out.println("Listing user1...");
      keyToolMgr.list("user1", "keypass");
    } catch (Exception ex) {
      ex.printStackTrace();

    }
  }

}
