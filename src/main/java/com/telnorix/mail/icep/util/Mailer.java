/*
 * Keeps one account's JavaMail session and message store, connects that store with a short retry
 * loop for lock and timeout errors, and sends outgoing messages. initProperties turns the
 * account's settings into a Properties object, initSession builds a fresh Session and store from
 * it, and connect, getStore and getSession call them on demand; send rebuilds both on every call.
 * Messages go out over SMTP, are posted over NNTP, or are handed to BulkMailer for direct
 * delivery, and a refused or denied SMTP send is retried once as a direct send. The connecting
 * flag, the synchronized methods and wait/notify let connect, allocateStore and releaseStore take
 * turns on the store. A static counter shared by all instances raises the online and offline
 * network events.
 */
package com.telnorix.mail.icep.util;

import com.telnorix.mail.BulkMailer;
import com.telnorix.mail.PlexMimeMessage;
import com.telnorix.mail.icep.Account;
import com.telnorix.mail.icep.AddressEntry;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.event.NetConnectionEvent;
import com.telnorix.mail.nntp.NNTPStore;
import com.telnorix.util.SmtpUtil;

import dog.mail.nntp.Article;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

// Wraps the JavaMail session and store of a single account: connects the
// store and sends messages over SMTP or NNTP.
public class Mailer implements ConnectionListener, TransportListener {

  /**
   * Resolves the secure socket factory class once, during class initialization, and keeps its name
   * for the socketFactory properties. The static field it caches into is declared further down
   * with no initializer, so the class assigned here is not overwritten. If the class is missing,
   * classForName throws NoClassDefFoundError and the class cannot load.
   */
  public static final String SSL_FACTORY = (Mailer.secureSocketFactoryClass == null ? secureSocketFactoryClass = classForName("com.telnorix.domain.util.SecureSocketFactory")
      : Mailer.secureSocketFactoryClass).getName();
  /**
   * LOCK_ATTEMPTS is the number of retries after the first try, so connect makes at most 3 tries.
   * LOCK_WAIT is the pause in milliseconds before each retry, so two retries add about 3 seconds.
   */
  public static final int LOCK_ATTEMPTS = 2, LOCK_WAIT = 1500;
  /**
   * Timeouts are strings because they go straight into Properties; 120000 ms is two minutes.
   */
  public static final String INCOMING_TIMEOUT = "120000";
  public static final String OUTGOING_TIMEOUT = "120000";

  private PlexAuthenticator authenticator;
  private Account account;
  private Properties properties;
  private Session session;
  private Store store;
  /**
   * Both are epoch milliseconds, 0 until the first connect; isRecentlyConnected compares them with
   * the current time.
   */
  private long connectAttemptTimestamp, connectTimestamp;
  /**
   * connecting is true only while connect runs, and it blocks a second connect. sending is true
   * for the body of send. authenticated records whether the last store login succeeded.
   */
  private boolean connecting, sending, authenticated;
  /**
   * Shared by every Mailer and changed by the connection listener methods below.
   */
  private static int connections = 0;
  protected static final File HOME = new File(System.getProperty("user.home"));

  /**
   * Only the properties are built here; the session and store stay null until connect, getSession
   * or send calls initSession.
   */
  public Mailer(Account account) throws NoSuchProviderException, MessagingException {
    this.account = account;
    initProperties();
  }

  public boolean isSending() {
    return sending;
  }

  public boolean isConnecting() {
    return connecting;
  }

  public boolean isConnected() {
    return store != null && store.isConnected();
  }

  public synchronized void waitUntilConnectingDone() {
    while (connecting) {
      try {
        // The one-second timeout rechecks the flag even when no notify arrives. Interrupts are
        // ignored, so the loop keeps waiting until connecting is false.
        wait(1000);
      } catch (InterruptedException ignore) {
      }
    }
  }

  public synchronized void checkConnect() throws MessagingException {
    // don't check if some one else is trying to connect
    if (isConnecting()) {
      return;
    }
    if (!isConnected()) {
      connect();
    }
    // asking a dead store for a folder fails, which reveals a broken
    // connection
    String checkName = "Folder" + System.currentTimeMillis();
    // Only a thrown exception matters here; the returned folder is discarded. The timestamp makes
    // the name unlikely to match a real folder.
    store.getFolder(checkName);
  }

  public synchronized boolean connect() throws MessagingException {
    // Starts the retry count at zero; see connect(int) for how the count limits retries.
    return connect(0);
  }

  protected synchronized boolean connect(int attempt) throws MessagingException {
    try {
      // A false return here and on an already connected store means that no new connection was
      // made, not always that the login failed.
      if (connecting)
        return false;
      connecting = true;
      if (store != null && store.isConnected()) {
        ApplicationModel.getInstance().debug(
            "Mailer.connect(" + System.identityHashCode(this) + ") " + account.getIncomingServer()
                + " for user " + account.getUser() + " already CONNECTED");
        return false;
      }

      // Recorded before any credential check, so failed attempts also count for
      // isRecentlyConnected.
      connectAttemptTimestamp = System.currentTimeMillis();
      // With login required and no stored password, the authenticator must supply one. Without an
      // authenticator, or with a null or empty password from it, the attempt ends with
      // AuthenticationFailedException before any network call.
      if (account.isRequireLogin() && !account.hasPassword()) {
        // If no authenticator was passed in or created, just throw an
        // exception and let the caller know there's no way to connect
        // to the specific user's account without it!
        if (authenticator == null) {
          throw new javax.mail.AuthenticationFailedException("No password for " + account.getUser());
        }
        PasswordAuthentication pa = authenticator.getPasswordAuthentication();
        if (pa.getPassword() == null || pa.getPassword().length() == 0) {
          throw new javax.mail.AuthenticationFailedException("Unable to find password for "
              + account.getUser());
        }
        ApplicationModel.getInstance().devDebug(
            "Mailer got password for user " + account.getUser());
      }

      // all is good, set up the session and add a connection listener
      initSession();
      store.addConnectionListener(this);

      // The account counts as unauthenticated until a connect call below returns without throwing.
      account.setAuthenticated(false);
      if (!account.hasIncomingServer() && !account.hasUser() && !account.hasPassword()) {
        // With no server, user or password on the account, the store connects with the defaults
        // from the session properties.
        store.connect();
      } else {
        String userName = null;
        String password = null;
        // Credentials are passed only when the account requires login; otherwise both stay null.
        if (account.isRequireLogin()) {
          userName = account.hasUser() ? account.getUser() : null;
          password = account.hasPassword() ? account.getPassword() : null;
        }

        if (authenticator != null) {
          // The password is left null so that JavaMail asks the session's authenticator for it.
          store.connect(account.getIncomingServer(), account.getPort(), userName, null);
        } else {
          ApplicationModel.getInstance().debug2(
              "Mailer connecting with " + account.getEmailID() + " server "
                  + account.getIncomingServer() + ":" + account.getPort() + " with " + userName
                  + ", INSSL " + account.isIncomingServerSsl() + 
                  ", OUTSSL " + account.isOutgoingServerSsl());
          // with SSL and a known password, connect without passing the
          // credentials explicitly
          if (account.isIncomingServerSsl() && account.hasPassword()) {
            // For IMAP, initSession has already put host, port, user and password into the store's
            // URLName, so a no-argument connect uses them.
            store.connect();
          } else {
            store.connect(account.getIncomingServer(), account.getPort(), userName, password);
          }
        }
      }
      // Reached only when store.connect did not throw.
      account.setAuthenticated(true);
      authenticated = true;
      connectTimestamp = System.currentTimeMillis();
      if (store == null || !store.isConnected()) {
        ApplicationModel.getInstance().debug(
            "Mailer.connect(" + System.identityHashCode(this) + ") " + account.getIncomingServer()
                + " for user " + account.getUser() + " connected FAILED");
        return false;
      } else {
        return true;
      }
    } catch (AuthenticationFailedException afex) {
      // The text checks bind tighter than the count check, so an error without lock or timeout
      // text is rethrown at once and the count is not touched. Otherwise attempts 0 and 1 retry,
      // and attempt 2 gives up: 0 >= 2 is false, 1 >= 2 is false, 2 >= 2 is true.
      if (afex.toString().indexOf("Can't get lock") == -1
          && afex.toString().indexOf("Connection timed out") == -1 || attempt++ >= LOCK_ATTEMPTS) {
        authenticated = false;
        ApplicationModel.getInstance().devDebug(
            "Mailer.connect(" + System.identityHashCode(this) + ") "
                + account.getIncomingServer() + " failed to login as user " + account.getUser());
        throw afex;
      } else {
        if (ApplicationModel.getConfig().isDebug2()) {
          ApplicationModel.getInstance().debug(
              "Mailer.connect(" + System.identityHashCode(this) + ") "
                  + account.getIncomingServer() + " for user " + account.getUser()
                  + " locked out, will retry in " + LOCK_WAIT + " millis...");
        }
        try {
          // The sleep keeps the monitor, so other synchronized calls on this Mailer wait for the
          // retry.
          Thread.currentThread().sleep(LOCK_WAIT);
        } catch (Exception ignore) {
        }
        // Cleared so that the recursive call gets past the re-entry guard; the finally block of
        // each frame clears it again.
        connecting = false;
        return connect(attempt);
      }
    } catch (MessagingException mex) {
      Exception ex = mex.getNextException();
      // Retries only when the nested cause is a refused connection or carries lock or timeout
      // text. The count check is evaluated last, so attempts 0 and 1 retry and attempt 2 falls
      // through to the rethrow.
      if (ex != null
          && (ex instanceof ConnectException || ex.toString().indexOf("Can't get lock") != -1 || ex
              .toString().indexOf("Connection timed out") != -1) && attempt++ < LOCK_ATTEMPTS) {
        if (ApplicationModel.getConfig().isDebug2()) {
          ApplicationModel
              .getInstance()
              .debug(
                  "Mailer.connect(" + System.identityHashCode(this) + ") "
                      + account.getIncomingServer() + " for user " + account.getUser()
                      + " locked out, will retry in " + LOCK_WAIT + " millis...");
        }
        try {
          Thread.currentThread().sleep(LOCK_WAIT);
        } catch (Exception ignore) {
        }
        connecting = false;
        return connect(attempt);
      }
      authenticated = false;
      ApplicationModel.getInstance().devDebug(
          "Mailer.connect(" + System.identityHashCode(this) + ") " + account.getIncomingServer()
              + " failed to connect as user " + account.getUser());
      throw mex;
    } catch (RuntimeException ex) {
      throw ex;
    } finally {
      // Runs on success, failure and retry alike. notifyAll wakes threads in
      // waitUntilConnectingDone and allocateStore.
      account.setNewPassword(false);
      connecting = false;
      notifyAll();
    }
  }

  public synchronized void reconnect() throws MessagingException {
    disconnect();
    // Clearing the field keeps connect from stopping at the already-connected check before it
    // builds a new store.
    store = null;
    connect();
  }

  public synchronized void disconnect() {
    // try to disconnect the store
    try {
      if (store != null) {
        // The listener is removed only from a connected store; the store reference itself is kept.
        if (store.isConnected()) {
          store.close();
          store.removeConnectionListener(this);
          ApplicationModel.getInstance().debug(
              "Mailer(" + System.identityHashCode(this) + ") disconnected with "
                  + account.getIncomingServer() + " for user " + account.getUser());
        }
      }
      // if errors are caught here, there's nothing we can do anyway,
      // so we're swallowing the error
    } catch (Throwable ignored) {
    }
  }

  /**
   * These getters read the per-account properties; a key this class does not set falls back to the
   * defaults in the config properties.
   */
  public String getFromAddress() {
    return properties.getProperty("mail.from");
  }

  public void setFromAddress(String replyAddress) {
    properties.setProperty("mail.from", replyAddress);
  }

  public String getFromName() {
    return properties.getProperty("mail.name");
  }

  public void setFromName(String fromName) {
    properties.setProperty("mail.name", fromName);
  }

  public String getProtocol() {
    return properties.getProperty("mail.store.protocol");
  }

  public void setProtocol(String protocol) {
    properties.setProperty("mail.store.protocol", protocol);
  }

  public String getUser() {
    return properties.getProperty("mail.user");
  }

  public String getServerName() {
    // initProperties sets mail.host to the outgoing server, but an NNTP send overwrites it with
    // the incoming server.
    return properties.getProperty("mail.host");
  }

  public String getSmtpHost() {
    return properties.getProperty("mail.smtp.host");
  }

  public String getDebug() {
    return properties.getProperty("mail.debug");
  }

  public void setDebug(String debug) {
    properties.getProperty("mail.debug", debug);
  }

  // gives direct access to the store, connecting it first if needed
  public Store getStore() throws MessagingException {
    if (store == null || !store.isConnected()) {
      // The boolean from connect is ignored, so the store is returned whatever the outcome.
      connect();
    }
    return store;
  }

  public Folder getDefaultFolder() throws MessagingException {
    if (store == null || !store.isConnected()) {
      connect();
    }
    return store.getDefaultFolder();
  }

  public Iterator listFolders() throws MessagingException {
    if (store == null || !store.isConnected()) {
      connect();
    }
    Vector v = new Vector(7);
    // Only the direct children of the default folder are listed; a null list gives an empty
    // iterator.
    Folder[] f = store.getDefaultFolder().list();
    if (f != null) {
      for (int i = 0; i < f.length; i++) {
        v.addElement(f[i]);
      }
    }
    return v.iterator();
  }

  public synchronized void releaseStore() {
    disconnect();
    // Wakes one thread waiting in allocateStore after the store has been closed.
    notify();
  }

  public synchronized Store allocateStore() throws MessagingException {
    // Waits until a store exists and is closed, meaning another holder has released it, then
    // reconnects it through getStore. The wait has no timeout, so it relies on releaseStore or
    // connect to notify. Interrupts are ignored.
    while (store == null || store.isConnected()) {
      try {
        wait();
      } catch (InterruptedException ignore) {
      }
    }
    return getStore();
  }

  public synchronized void deallocateStore() {
    releaseStore();
  }

  public void deleteFolder(Folder folder) throws MessagingException {
    // close(true) expunges messages marked deleted, then delete(true) removes the folder together
    // with its subfolders.
    folder.close(true);
    folder.delete(true);
  }

  public void subscribeFolder(Folder folder) throws MessagingException {
  }

  public PlexAuthenticator getAuthenticator() {
    return authenticator;
  }

  public void setAuthenticator(PlexAuthenticator authenticator) {
    this.authenticator = authenticator;
  }

  public MimeMessage newMessage() {
    // Sets the JVM-wide user.name system property before each message is built.
    System.setProperty("user.name", "user");
    if (account.getProtocol() == 2) {
      // The message is bound to the current session field, which stays null until initSession has
      // run.
      PlexMimeMessage msg = new PlexMimeMessage(session);
      if (ApplicationModel.getConfig().isSendIdentityInfo()) {
        msg.setHideXMailer(false);
      }
      return msg;
    }
    PlexMimeMessage msg = new PlexMimeMessage(session);
    if (ApplicationModel.getConfig().isSendIdentityInfo()) {
      msg.setHideXMailer(false);
    }
    return msg;
  }

  public void send(Message message, boolean direct) throws MessagingException {
    if (account.getProtocol() == 2) {
      // News accounts get a new store connection, and so a rebuilt session, before each post.
      reconnect();
    }
    MessagingException mex = null;
    // 0 means SMTP and 1 means an NNTP post; after a failure it chooses which server name is
    // logged.
    int protocol = 0;
    try {
      sending = true;

      Message outMessage = message;

      // make sure the session is set up
      if (session == null) {
        // The first send builds the session and a store from scratch; later sends rebuild only the
        // properties and the session.
        initSession();
      } else {
        // Properties are rebuilt on every send so account changes made since the last send, such
        // as server or SSL flags, take effect. A new session is built from them.
        initProperties();
        session = Session.getInstance(properties, authenticator);
        session.setDebug(ApplicationModel.getConfig().isSessionDebug());
      }

      // Headers are brought in line with the content before the transport is chosen and the
      // message goes out.
      message.saveChanges();
      Transport mailTransport;

      // news accounts and articles are posted over NNTP, everything else
      // goes out over SMTP
      if (account.getProtocol() == 2 || message instanceof Article) {
        protocol = 1;
        // POST the message to the NNTP server
        mailTransport = session.getTransport("plexnntp-post");
        // Set on this account's properties, so the posting transport finds the news server as
        // mail.host.
        properties.setProperty("mail.host", account.getIncomingServer());
      } else {
        mailTransport = session.getTransport("smtp");
        if (ApplicationModel.getConfig().isAutoAddSentAddressesToAddressBook()) {
          // Every failure while adding to the address book is ignored, so it never stops the send.
          try {
            AddressEntry entries[] = AddressEntry.parseTo(message);
            for (int i = 0; i < entries.length; i++) {
              ApplicationModel.getInstance().getAddressBook().add(entries[i]);
            }
          } catch (Throwable t) {
          }
        }
      }

      if (account.isSendRequireLogin()) {
        session.getProperties().setProperty("mail.smtp.auth", "true");
      }

      // remove X-Schedule-Date if message is sent without date/time
      // schedule
      outMessage.removeHeader("X-Schedule-Date");

      // a direct send or an X-Alias header routes the message through
      // BulkMailer instead of the account's transport
      String alias = getAlias(outMessage);

      if (direct || (alias != null && alias.length() > 0)) {
        Address[] recipients = outMessage.getAllRecipients();
        // Addresses are collected before the To header is replaced below, so delivery still goes
        // to every original To, Cc and Bcc recipient.
        String[] recipTo = new String[recipients.length];
        for (int i = 0; i < recipTo.length; i++) {
          recipTo[i] = SmtpUtil.getEmail(recipients[i]);
        }
        // fall back to the sender's address as alias
        if (alias == null || alias.length() == 0) {
          alias = SmtpUtil.getEmail(outMessage.getFrom());
        }
        // Removed so the alias header is not sent with the message.
        outMessage.removeHeader("X-Alias");
        InternetAddress addr;
        try {
          addr = new InternetAddress(alias);
        } catch (AddressException ex) {
          ApplicationModel.getInstance().debug(
              "Mailer could not create email address for alias " + alias);
          addr = SmtpUtil.parseEmail(alias);
        }

        // Only the To header changes; delivery uses recipTo. For example, a message to a@x with Cc
        // b@y and alias c@z is delivered to both a@x and b@y but shows c@z as its To address.
        outMessage.setRecipients(Message.RecipientType.TO, new InternetAddress[] { addr });

        // this method call will return a list of recipients that did
        // not send properly
        PasswordAuthentication pwAuth = authenticator != null ? authenticator
            .getPasswordAuthentication() : null;
        // Each entry is a String array holding the recipient and the reason it failed, as the loop
        // below reads it.
        ArrayList errors = BulkMailer.sendMessage(recipTo, outMessage, session, pwAuth);
        if (errors.size() > 0) {
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < errors.size(); i++) {
            String r[] = (String[]) errors.get(i);
            sb.append("Failed to deliver message to " + r[0] + " due to " + r[1] + "\n");
          }
          // The error is thrown only after every recipient was tried, so nothing is archived when
          // any recipient fails.
          throw new MessagingException(sb.toString());
        }
        if (ApplicationModel.getConfig().isArchiveSentMessages()) {
          String sentFolder = ApplicationModel.getConfig().getSentFolder();
          // outMessage is the same object as message, so the archived copy has the alias as its To
          // header and no X-Schedule-Date.
          MboxManager.getInstance().append(sentFolder, message);
        }
      } else {
        if (account.isSendRequireLogin()) {
          session.getProperties().setProperty("mail.smtp.auth", "true");
          if (protocol == 1) { // if POSTing
            // An NNTP post logs in to the incoming server and port; SMTP uses the outgoing server
            // and SMTP port.
            mailTransport.connect(account.getIncomingServer(), account.getPort(), account
                .getUser(), account.getPassword());
          } else {
            mailTransport.connect(account.getOutgoingServer(), account.getSmtpPort(), account
                .getUser(), account.getPassword());
          }
        } else if (protocol == 1) { // if POSTing
          // try without login first, then with the account credentials
          try {
            // A login error from the anonymous try leads to a second try with the account's
            // credentials; other errors leave send at once.
            mailTransport.connect(account.getIncomingServer(), account.getPort(), null, null);
          } catch (AuthenticationFailedException afex) {
            mailTransport.connect(account.getIncomingServer(), account.getPort(), account
                .getUser(), account.getPassword());
          }
        } else {
          // we are connecting without any login parameters to
          // the outgoing SMTP server
          String host = account.getOutgoingServer();

          ApplicationModel.getInstance().devDebug(
              "Mailer CONNECTING TO " + host + " WITHOUT LOGIN FOR OUTGOING SMTP for user "
                  + account.getUser());

          // try without login first, then with the account credentials
          try {
            mailTransport.connect(host, account.getSmtpPort(), null, null);
          } catch (AuthenticationFailedException afex) {
            mailTransport.connect(account.getOutgoingServer(), account.getSmtpPort(), account
                .getUser(), account.getPassword());
          }
        }

        try {
          mailTransport.sendMessage(outMessage, MessageUtils.getAllRecipients(outMessage));
        } finally {
          // The transport is closed whether or not the send threw.
          mailTransport.close();
        }
        if (ApplicationModel.getConfig().isArchiveSentMessages()) {
          String sentFolder = ApplicationModel.getConfig().getSentFolder();
          MboxManager.getInstance().append(sentFolder, message);
        }
        ApplicationModel.getInstance().debug(
            "Mailer sent message with subject " + message.getSubject() + " SUCCESSFULLY.");
      }
      // A successful send returns here and skips the fallback and logging below.
      return;
    } catch (MessagingException mex2) {
      // MessagingExceptions are kept for the fallback and logging after the finally block; other
      // checked exceptions are wrapped and thrown at once.
      mex = mex2;
    } catch (RuntimeException ex) {
      ex.printStackTrace(System.out);
      throw ex;
    } catch (Exception ex) {
      ex.printStackTrace(System.out);
      throw new MessagingException("Unable to send message", ex);
    } finally {
      sending = false;
    }

    try {
      Exception nex = mex.getNextException();
      // Fallback happens only when this call was not already a direct send, so each message is
      // retried as a direct send at most once.
      if (!direct && nex != null) {
        // when the configured server refuses to connect or relay, send
        // directly instead
        String mailHost = protocol == 1 ? account.getIncomingServer() : account.getOutgoingServer();
        if (nex instanceof java.net.ConnectException) {
          ApplicationModel.getInstance().log(
              "Mailer failed to connect with outgoing SMTP server " + mailHost
                  + ", WILL TRY TO SEND DIRECTLY", mex);
          send(message, true);
          return;
        } else if (nex instanceof javax.mail.SendFailedException) {
          String msg = nex.toString();
          // Relay refusal is recognized only by these texts in the nested exception's message.
          if (msg.indexOf("Relaying denied") != -1 || msg.indexOf("550 relaying to") != -1) {
            ApplicationModel.getInstance().log(
                "Mailer failed to relay with outgoing SMTP server " + mailHost
                    + ", WILL TRY TO SEND DIRECTLY", mex);
            send(message, true);
            return;
          }
        }
      }

      // log the whole exception chain
      for (Exception e = mex;;) {
        StringBuffer sb = new StringBuffer();
        // With mail.smtp.sendpartial set, one SendFailedException can carry invalid, valid unsent
        // and valid sent addresses at once; each group is written as a label followed by its
        // addresses with no line breaks.
        if (e instanceof SendFailedException) {
          SendFailedException sfex = (SendFailedException) e;
          Address[] invalid = sfex.getInvalidAddresses();
          if (invalid != null) {
            sb.append("    ** Invalid Addresses");
            if (invalid != null) {
              for (int i = 0; i < invalid.length; i++) {
                sb.append("         " + invalid[i]);
              }
            }
          }
          Address[] validUnsent = sfex.getValidUnsentAddresses();
          if (validUnsent != null) {
            sb.append("    ** ValidUnsent Addresses");
            if (validUnsent != null) {
              for (int i = 0; i < validUnsent.length; i++) {
                sb.append("         " + validUnsent[i]);
              }
            }
          }
          Address[] validSent = sfex.getValidSentAddresses();
          if (validSent != null) {
            sb.append("    ** ValidSent Addresses");
            if (validSent != null) {
              for (int i = 0; i < validSent.length; i++) {
                sb.append("         " + validSent[i]);
              }
            }
          }
        } else {
          sb.append(e.toString());
        }
        ApplicationModel.getInstance().log("Error sending message: \n" + sb.toString());
        if (e instanceof MessagingException)
          e = ((MessagingException) e).getNextException();
        else
          e = null;
        if (e == null)
          break;
      }
      // The first exception of the chain is rethrown, not the last one logged.
      throw mex;
    } finally {
      sending = false;
    }
  }

  // read X-Alias if we want to send using a specific SMTP account other than
  // this current account
  public String getAlias(Message icepMessage) {
    try {
      // A missing header makes getHeader return null, and the exception that follows is caught, so
      // the result is an empty string, never null. Only the first value is used, trimmed: " c@z "
      // gives "c@z".
      return icepMessage.getHeader("X-Alias")[0].trim();
    } catch (Exception ignore) {
    }
    return "";
  }

  public Account getAccount() {
    return account;
  }

  public void setAccount(Account account) {
    this.account = account;
  }

  // ConnectionListener interface
  public void closed(ConnectionEvent e) {
    connections--;
    // The counter is shared by every Mailer. CONNECTION_OFFLINE fires only when the last open
    // connection across all accounts closes, while CONNECTION_ONLINE fires on each open. Updates
    // are not synchronized.
    if (connections == 0) {
      DispatcherSupport.getInstance().fireNetConnectionEvent(NetConnectionEvent.CONNECTION_OFFLINE);
    }
  }

  public void disconnected(ConnectionEvent e) {
    connections--;
    if (connections == 0) {
      DispatcherSupport.getInstance().fireNetConnectionEvent(NetConnectionEvent.CONNECTION_OFFLINE);
    }
  }

  /**
   * Each open raises the count and fires CONNECTION_ONLINE, even when other connections are
   * already open.
   */
  public void opened(ConnectionEvent e) {
    connections++;
    DispatcherSupport.getInstance().fireNetConnectionEvent(NetConnectionEvent.CONNECTION_ONLINE);
  }

  /**
   * Sent addresses are joined with commas. Every exception is swallowed so that logging never
   * breaks the caller.
   */
  public void messageDelivered(TransportEvent e) {
    try {
      StringBuffer sb = new StringBuffer();
      Address[] addrs = e.getValidSentAddresses();
      if (addrs != null) {
        for (int i = 0; i < addrs.length; i++) {
          sb.append(addrs[i]);
          if (i < addrs.length - 1) {
            sb.append(",");
          }
        }
      }
      ApplicationModel.getInstance().log(
          "Delivered message with subject " + e.getMessage().getSubject() + " successfully to "
              + sb.toString());
    } catch (Throwable ignored) {
    }
  }

  /**
   * Same as messageDelivered but for the rejected addresses.
   */
  public void messageNotDelivered(TransportEvent e) {
    try {
      StringBuffer sb = new StringBuffer();
      Address[] addrs = e.getInvalidAddresses();
      if (addrs != null) {
        for (int i = 0; i < addrs.length; i++) {
          sb.append(addrs[i]);
          if (i < addrs.length - 1) {
            sb.append(",");
          }
        }
      }
      ApplicationModel.getInstance().log(
          "Failed to deliver message with subject " + e.getMessage().getSubject()
              + " successfully to " + sb.toString());
    } catch (Throwable ignored) {
    }
  }

  public void messagePartiallyDelivered(TransportEvent e) {
  }

  public String makeMessageID() {
    // The generated ID is wrapped in angle brackets, the form Message-ID headers use.
    return "<" + MessageUtils.getGUID(session) + ">";
  }

  public long getConnectAttemptTimestamp() {
    return connectAttemptTimestamp;
  }

  public long getConnectTimestamp() {
    return connectTimestamp;
  }

  public int hashCode() {
    // The account's email ID is the identity, so two Mailers for the same email ID are equal and
    // hash alike.
    return account.getEmailID().hashCode();
  }

  public String toString() {
    return account.getEmailID();
  }

  public boolean equals(Object otherObject) {
    if (otherObject == null) {
      return false;
    }
    Mailer otherMailer = (Mailer) otherObject;

    if (otherMailer.account == null) {
      return false;
    }
    if (account == null) {
      return false;
    }
    if (otherMailer.account.getEmailID() == null) {
      return false;
    }
    if (account.getEmailID() == null) {
      return false;
    }
    return account.getEmailID().equals(otherMailer.account.getEmailID());
  }

  public Properties getProperties() {
    return properties;
  }

  private synchronized void initProperties() throws MessagingException {
    // The config properties become defaults, not copies, so lookups of keys not set here go
    // through to the config object.
    properties = new Properties(ApplicationModel.getConfig().getProperties());
    properties.setProperty("mail.from", account.getReplyAddress());
    properties.setProperty("mail.user", account.getUser());

    properties.setProperty("mail.transport.protocol", "smtp");

    // this is where the store and transport stores point to
    properties.setProperty("mail.store.protocol", account.getStringProtocol());

    // for POP3 SMTP service
    properties.setProperty("mail.smtp.user", account.getUser());
    properties.setProperty("mail.smtp.host", account.getOutgoingServer());
    // Both keys point to the outgoing server; send changes mail.host to the incoming server for
    // NNTP posts.
    properties.setProperty("mail.host", account.getOutgoingServer());

    properties.setProperty("mail.name", account.getName());

    // Lenient parsing, so badly formed addresses and encoded words in received mail are accepted
    // rather than rejected.
    properties.setProperty("mail.mime.address.strict", "false");
    properties.setProperty("mail.mime.decodetext.strict", "false");

    // we have to specify the timeout on these operations
    // otherwise, the mail will never get sent when connection goes down
    properties.setProperty("mail." + account.getStringProtocol() + ".timeout", INCOMING_TIMEOUT);
    properties.setProperty("mail." + account.getStringProtocol() + ".connectiontimeout", INCOMING_TIMEOUT);
    properties.setProperty("mail.smtp.connectiontimeout", OUTGOING_TIMEOUT);

    // have POP3 send RSET before QUIT
    properties.setProperty("mail.pop3.rsetbeforequit", "true");

    if (account.isIncomingServerSsl()) {

      ConfigManager.addSecurityProvider();
      // This is a JVM-wide security property, so it applies beyond this account.
      Security.setProperty("ssl.SocketFactory.provider", SSL_FACTORY);
      properties.setProperty("mail." + account.getStringProtocol() + ".socketFactory.class",
          SSL_FACTORY);
      // Incoming SSL has fallback false, so the store connection does not drop to a plain socket;
      // outgoing SMTP below uses true.
      properties.setProperty("mail." + account.getStringProtocol() + ".socketFactory.fallback",
          "false");
      properties.setProperty("mail." + account.getStringProtocol() + ".port",
          String.valueOf(account.getPort()));
      properties.setProperty("mail." + account.getStringProtocol() + ".socketFactory.port",
          String.valueOf(account.getPort()));
      properties.setProperty("mail." + account.getStringProtocol() + ".socketFactory.timeout",
          INCOMING_TIMEOUT);
      // XXX workarounds for IMAP servers
      properties.setProperty("mail.imap.socketFactory.class", SSL_FACTORY);
      properties.setProperty("mail.pop3.socketFactory.class", SSL_FACTORY);
      properties.setProperty("mail.imap.socketFactory.fallback", "false");
      properties.setProperty("mail.pop3.socketFactory.fallback", "false");
      properties.setProperty("mail.imap.port", String.valueOf(account.getPort()));
    }

    if (account.isOutgoingServerSsl()) {

      ConfigManager.addSecurityProvider();
      Security.setProperty("ssl.SocketFactory.provider", SSL_FACTORY);
      properties.setProperty("mail.smtp.socketFactory.class", SSL_FACTORY);
      properties.setProperty("mail.smtp.socketFactory.fallback", "true");
      properties.setProperty("mail.smtp.port", String.valueOf(account.getSmtpPort()));
      properties
          .setProperty("mail.smtp.socketFactory.port", String.valueOf(account.getSmtpPort()));
      properties.setProperty("mail.smtp.socketFactory.timeout", OUTGOING_TIMEOUT);
    }

    properties.setProperty("mail.transport.protocol", "smtp");
    // With sendpartial on, SMTP still delivers to the accepted recipients and reports the rejected
    // ones in a SendFailedException.
    properties.setProperty("mail.smtp.sendpartial", "true");

    if (account.isSendRequireLogin()) {
      properties.setProperty("mail.smtp.auth", "true");
    }

    // Protocol 0 is POP3, 1 IMAP, 2 NNTP and 3 the protocol named in the config; any other value
    // keeps the string set earlier, and initSession rejects it.
    switch (account.getProtocol()) {
    case 1:
      properties.setProperty("mail.store.protocol", "imap");
      break;
    case 0:
      properties.setProperty("mail.store.protocol", "pop3");
      // Written to the system properties as well, so they apply JVM-wide and not only to this
      // session.
      System.getProperties().setProperty("mail.nntp.fetchsize", "8192");
      properties.setProperty("mail.nntp.fetchsize", "8192");
      System.getProperties().setProperty("mail.nntp.memoryOptimisation", "true");
      properties.setProperty("mail.nntp.memoryOptimisation", "true");
      break;
    case 2:
      properties.setProperty("mail.store.protocol", "nntp");
      // create .newsrc for the subscribed newsgroups if it is missing or empty
      try {
        String home = System.getProperty("user.home");
        // One file per news server in the home directory: server news1 gives .newsrc-news1, with
        // one line per subscribed group, the group name followed by a colon. A file that already
        // has content is left alone.
        String fileName = ".newsrc-" + account.getIncomingServer();
        File newsrc = new File(home, fileName);
        if (!newsrc.exists() || newsrc.length() == 0) {
          String[] newsgroups = account.getSubscribedNewsgroupNames();
          PrintStream out = new PrintStream(new FileOutputStream(newsrc));
          for (int i = 0; i < newsgroups.length; i++) {
            out.println(newsgroups[i] + ":");
          }
          out.close();
        }
      } catch (Exception ex) {
        // Errors are printed rather than thrown, so the properties are still returned complete.
        ex.printStackTrace();
      }
      break;
    case 3:
      properties.setProperty("mail.store.protocol",
          ApplicationModel.getConfig().getMailboxProtocol());
      break;
    }
  }

  public Session getSession() throws MessagingException {
    // Building the session also replaces the store, so this can swap the store under an existing
    // connection.
    if (session == null)
      initSession();
    return session;
  }

  private synchronized void initSession() throws MessagingException {
    // Properties are rebuilt first so the new session reflects the account's current settings.
    initProperties();
    // A fresh session is made from this account's properties, with or without an authenticator.
    if (authenticator != null) {
      session = Session.getInstance(properties, authenticator);
    } else {
      session = Session.getInstance(properties, null);
    }
    session.setDebug(ApplicationModel.getConfig().isSessionDebug());
    switch (account.getProtocol()) {
    case 0:
      store = session.getStore("pop3");
      // The store protocol property is updated only after getStore has succeeded.
      properties.setProperty("mail.store.protocol", "pop3");
      break;
    case 1:
      // with SSL and a known password the credentials go into the store URL
      if (account.isIncomingServerSsl() && account.hasPassword()) {
        // The credentials go into the URL here so that connect can use a no-argument store.connect
        // for this case.
        URLName url = new URLName("imap", account.getIncomingServer(), account.getPort(), "",
            account.getUser(), account.getPassword());
        store = session.getStore(url);
      } else {
        store = session.getStore("imap");
      }
      properties.setProperty("mail.store.protocol", "imap");
      break;
    case 2:
      store = session.getStore("plexnntp");
      properties.setProperty("mail.store.protocol", "nntp");
      try {
        String[] newsgroups = account.getSubscribedNewsgroupNames();
        for (int i = 0; i < newsgroups.length; i++) {
          ((NNTPStore) store).setSubscribed(newsgroups[i], true);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      break;
    case 3:
      store = session.getStore(ApplicationModel.getConfig().getMailboxProtocol());
      properties.setProperty("mail.store.protocol", ApplicationModel.getConfig()
          .getMailboxProtocol());
      break;
    default:
      // Thrown after the session is already built, so the session field points to the new session
      // even on this path.
      throw new IllegalArgumentException("Illegal protocol " + account.getProtocol());
    }
  }

  public boolean isAuthenticated() {
    return authenticated;
  }

  public boolean isRecentlyConnected() {
    long now = System.currentTimeMillis();
    // True within 60 seconds of the last attempt or of the last success. A new Mailer has both
    // timestamps at 0, so it returns false until its first connect.
    return now - getConnectAttemptTimestamp() < 60000
        || now - getConnectTimestamp() < 60000;
  }

  /**
   * Holds the class loaded while SSL_FACTORY is initialized.
   */
  static Class secureSocketFactoryClass;

  public static class NewsrcFilter implements FileFilter {
    public boolean accept(File file) {
      // Matches the per-server .newsrc files written by initProperties.
      return file != null && file.getName().startsWith(".newsrc-");
    }
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // The checked exception becomes an Error so that the static initializer of SSL_FACTORY can
      // call this method without a throws clause.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
