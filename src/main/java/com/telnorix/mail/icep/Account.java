package com.telnorix.mail.icep;

import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.event.FolderChangeEvent;
import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.mail.icep.license.LicenseManager;
import com.telnorix.mail.icep.license.User;
import com.telnorix.mail.icep.util.Mailer;
import com.telnorix.mail.icep.util.MailerManager;
import com.telnorix.security.KeyManager;
import com.telnorix.security.KeyStoreManager;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.SortedList;
import com.telnorix.util.StringHelper;
import com.telnorix.xml.XmlMetaData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;

/**
 * This class encapsulates email (POP3/IMAP) account.
 * 
 * 
 */
public class Account implements Cloneable {
    /**
     * this tag is used as a root node for serialization.
     */
    public static final String TAG_ACCOUNT = "Account";

    /**
     * enumeration for account format.
     */
    public static final String FORMAT_HTML = "html";

    /**
     * enumeration for account format.
     */
    public static final String FORMAT_TEXT = "text";

    /**
     * return incoming server.
     */
    public static final String TAG_INCOMING_SERVER = "IncomingServer";

    /**
     * return outgoing server.
     */
    public static final String TAG_OUTGOING_SERVER = "OutgoingServer";

    /**
     * return CP Port.
     */
    public static final String TAG_PORT = "Port";

    /**
     * Proxy Port.
     */
    public static final String TAG_PROXY_PORT = "ProxyPort";

    /**
     * return user name.
     */
    public static final String TAG_USER = "User";

    /**
     * return password.
     */
    public static final String TAG_PASSWORD = "Password";

    /**
     * return protocol.
     */
    public static final String TAG_PROTOCOL = "Protocol";

    /**
     * keep copy on server.
     */
    public static final String TAG_LEAVE_COPY_ON_SERVER = "LeaveCopyOnServer";

    /**
     * mark account as default.
     */
    public static final String TAG_DEFAULT = "Default";

    /**
     * account name.
     */
    public static final String TAG_NAME = "Name";

    /**
     * SMTP Port.
     */
    public static final String TAG_SMTP_PORT = "SmtpPort";

    /**
     * synchronize account.
     */
    public static final String TAG_SYNCHRONIZE = "Synchronize";

    /**
     * send email in Text/HTML format.
     */
    public static final String TAG_SEND_FORMAT = "SendFormat";

    /**
     * root folder to start scan.
     */
    public static final String TAG_ROOT_FOLDER = "RootFolder";

    /**
     * administrator email address.
     */
    public static final String TAG_ADMIN_EMAIL_ADDRESS = "AdminEmailAddress";

    /**
     * email address associated with account.
     */
    public static final String TAG_EMAIL_ADDRESS = "EmailAddress";

    /**
     * email address for replies.
     */
    public static final String TAG_REPLY_ADDRESS = "ReplyAddress";

    /**
     * organization.
     */
    public static final String TAG_ORGANIZATION = "Organization";

    /**
     * verify email addresses.
     */
    public static final String TAG_VERIFY_EMAILS = "VerifyEmails";

    /**
     * require login for incoming.
     */
    public static final String TAG_REQUIRE_LOGIN = "RequireLogin";

    /**
     * require login for outgoing.
     */
    public static final String TAG_SEND_REQUIRE_LOGIN = "SendRequireLogin";

    /**
     * remember password.
     */
    public static final String TAG_REMEMBER_PASSWORD = "RememberPassword";

    /**
     * SSL support for incoming server.
     */
    public static final String TAG_INCOMING_SERVER_SSL = "IncomingServerSsl";

    /**
     * SSL support for outgoing server.
     */
    public static final String TAG_OUTGOING_SERVER_SSL = "OutgoingServerSsl";

    /**
     * server timeout.
     */
    public static final String TAG_SERVER_TIMEOUT = "ServerTimeout";

    /**
     * signature.
     */
    public static final String TAG_SIGNATURE = "Signature";

    /**
     * vcard.
     */
    public static final String TAG_VCARD = "VCard";

    /**
     * vcalendar.
     */
    public static final String TAG_VSCHEDULE = "VSchedule";

    /**
     * keyFileName.
     */
    public static final String TAG_KEYFILE_NAME = "KeyFileName";

    /**
     * keyFilePassword.
     */
    public static final String TAG_KEYFILE_PASSWORD = "KeyFilePassword";

    /**
     * signing certificate alias.
     */
    public static final String TAG_SIGNING_CERTIFICATE_ALIAS = "SigningCertificateAlias";

    /**
     * encrypting algorithm.
     */
    public static final String TAG_ENCRYPTING_ALGORITHM = "EncryptingAlgorithm";

    /**
     * encrypting certificate alias.
     */
    public static final String TAG_ENCRYPTING_CERTIFICATE_ALIAS = "EncryptingCertificateAlias";

    /**
     * newsgroup.
     */
    public static final String TAG_NEWSGROUP = "Newsgroup";

    /**
     * email type.
     */
    public static final int TYPE_EMAIL = 0;

    /**
     * news type.
     */
    public static final int TYPE_NEWS = 1;

    /**
     * LDAP type.
     */
    public static final int TYPE_LDAP = 2;

    /**
     * other (not user related) type.
     */
    public static final int TYPE_OTHER = 3;

    /**
     * used to validate protocol.
     */
    public static final int PROTOCOL_MIN = 0;

    /**
     * POP3 protocol.
     */
    public static final int PROTOCOL_POP3 = 0;

    /**
     * IMAP protocol.
     */
    public static final int PROTOCOL_IMAP = 1;

    /**
     * NNTP protocol.
     */
    public static final int PROTOCOL_NNTP = 2;

    /**
     * MBOX protocol.
     */
    public static final int PROTOCOL_MBOX = 3;

    /**
     * SMTP protocol.
     */
    public static final int PROTOCOL_SMTP = 4;

    /**
     * LDAP protocol.
     */
    public static final int PROTOCOL_LDAP = 5;

    /**
     * used to validate protocol.
     */
    public static final int PROTOCOL_MAX = 5;

    /**
     * default port for SMTP protocol.
     */
    public static final int DEFAULT_SMTP_PORT = 25;

    /**
     * default port for POP3 protocol.
     */
    public static final int DEFAULT_POP3_PORT = 110;

    /**
     * default port for IMAP protocol.
     */
    public static final int DEFAULT_IMAP_PORT = 143;

    /**
     * default port for NNTP protocol.
     */
    public static final int DEFAULT_NNTP_PORT = 119;

    /**
     * default port for LDAP protocol.
     */
    public static final int DEFAULT_LDAP_PORT = 389;

    /**
     * default SSL port for SMTP protocol.
     */
    public static final int DEFAULT_SSL_SMTP_PORT = 465;

    /**
     * default SSL port for POP3 protocol.
     */
    public static final int DEFAULT_SSL_POP3_PORT = 995;

    /**
     * default SSL port for IMAP protocol.
     */
    public static final int DEFAULT_SSL_IMAP_PORT = 993;

    /**
     * default SSL port for NNTP protocol.
     */
    public static final int DEFAULT_SSL_NNTP_PORT = 563;

    /**
     * default SSL port for LDAP protocol.
     */
    public static final int DEFAULT_SSL_LDAP_PORT = 636;

    /**
     * default server timeout.
     */
    public static final int DEFAULT_SERVER_TIMEOUT = 5;

    /**
     * ID comparator for sort.
     */
    public static class IDComparator implements java.util.Comparator {
        /**
         * This method compares account IDs.
         * 
         * @param a1
         *            account 1
         * @param b1
         *            account 2
         * 
         * @return integer representing comparison
         * 
         * @exception ClassCastException
         *                if error
         */
        public int compare(Object a1, Object b1) throws ClassCastException {
            Account a = (Account) a1;
            Account b = (Account) b1;

            return a.getID().compareTo(b.getID());
        }
    }

    /**
     * this array contains internal names for protocols.
     */
    public static final String[] PROTOCOLS = new String[] { "pop3", "imap",
            "nntp", "mbox", "smtp", "ldap" };

    /**
     * this array contains user visible names for protocols.
     */
    public static final String[] DISPLAY_PROTOCOLS = new String[] {
            "Email (POP3)", "Email (IMAP)", "News (NNTP)", "Local Mailbox (mbox)",
            "Outgoing Server (SMTP)", "Directory (LDAP)" };

    /*
     * dataMembers
     */
    private String incomingServer;
    private String outgoingServer;
    private int port;
    private int proxyPort;
    private int smtpPort;
    private String user;
    private String password;
    private int protocol;
    private String name;
    private String organization;
    private String emailAddress;
    private String replyAddress;
    private int serverTimeout;
    private String signingCertificateAlias;
    private String encryptingCertificateAlias;
    private String encryptingAlgorithm;
    private String keyFileName;
    private String keyFilePassword;
    private String signature;
    private String vCard;
    private String vSchedule;
    private String sendFormat;
    private String rootFolder;
    private boolean leaveCopyOnServer;
    private boolean isDefault;
    private boolean rememberPassword;
    private boolean synchronize;
    private boolean incomingServerSsl;
    private boolean outgoingServerSsl;
    private boolean requireLogin;
    private boolean sendRequireLogin;
    private boolean verifyEmails;
    private String adminEmailAddress;
    private SortedList newsgroups;
    // transient
    private transient Usenet usenet;
    private transient boolean authenticated;
    private transient boolean newPassword;
    private transient EmailIDs seen; // to track seen msgs for POP3
    private transient String idFile;

    /**
     * This constructor creates account from parameters.
     * 
     * @param incomingServer
     *            POP3/IMAP server
     * @param outgoingServer
     *            SMTP server
     * @param port
     *            POP3/IMAP port
     * @param proxyPort
     *            CP server port
     * @param user
     *            user name
     * @param password
     *            user password
     * @param protocol
     *            protocol POP3/IMAP
     */
    public Account(String incomingServer, String outgoingServer, int port,
            int proxyPort, String user, String password, int protocol) {
        this(incomingServer, outgoingServer, port, proxyPort, user, password,
                protocol, DEFAULT_SMTP_PORT, "", "", "", "", DEFAULT_SERVER_TIMEOUT,
                "", // signingCertificateAlias
                "", // encryptingCertificateAlias
                "", // encryptingAlgorithm
                "", // keyFileName
                "", // keyFilePassword
                "", // signature
                "", // vCard
                "", // vSchedule
                "", // sendFormat
                null, // rootFolder
                true, // leaveCopyOnServer
                false, // isDefault
                true, // rememberPassword
                true, // synchronize
                false, // incomingServerSsl
                false, // outgoingServerSsl
                false, // requireLogin
                false, // sendRequireLogin
                new SortedList(new NewsgroupCmp()), // newsgroups
                "", // adminEmailAddress
                false); // verifyEmails
    }

    /**
     * This constructor creates account from all parameters.
     */
    public Account(String incomingServer, String outgoingServer, int port,
            int proxyPort, String user, String password, int protocol,
            int smtpPort, String name, String organization, String replyAddress,
            String emailAddress, int serverTimeout,
            String signingCertificateAlias, String encryptingCertificateAlias,
            String encryptingAlgorithm, String keyFileName,
            String keyFilePassword, String signature, String vCard,
            String vSchedule, String sendFormat, String rootFolder,
            boolean leaveCopyOnServer, boolean isDefault,
            boolean rememberPassword, boolean synchronize,
            boolean incomingServerSsl, boolean outgoingServerSsl,
            boolean requireLogin, boolean sendRequireLogin,
            SortedList newsgroups, String adminEmailAddress,
            boolean verifyEmails) {
        if (incomingServer == null) {
            throw new IllegalArgumentException("incomingServer is not specified");
        }

        if (((protocol == PROTOCOL_POP3) || (protocol == PROTOCOL_IMAP))
            && (outgoingServer == null)) {
            throw new IllegalArgumentException("OutgoingServer is not specified");
        }

        // A local mail account (MBOX) has a negative port, as getDefaultPort gives it.
        if ((port <= 0) && (protocol != PROTOCOL_MBOX)) {
            throw new IllegalArgumentException("port is not specified");
        }

        if ((user == null) && (protocol != PROTOCOL_NNTP)
            && (protocol != PROTOCOL_LDAP)) {
            throw new IllegalArgumentException("user is not specified");
        }

        if ((protocol < PROTOCOL_MIN) || (protocol > PROTOCOL_MAX)) {
            throw new IllegalArgumentException("illegal protocol " + protocol);
        }

        this.incomingServer = incomingServer;
        this.outgoingServer = outgoingServer;
        this.port = port;
        this.proxyPort = proxyPort;

        if ((user != null) && user.startsWith("\"") && user.endsWith("\"")) {
            user = user.substring(1, user.length() - 1);
        }

        this.user = user;
        this.protocol = protocol;
        this.smtpPort = smtpPort;
        this.organization = organization;
        this.serverTimeout = serverTimeout;
        this.signature = signature;
        this.vCard = vCard;
        this.vSchedule = vSchedule;
        this.sendFormat = sendFormat;
        setRootFolder(rootFolder);
        this.leaveCopyOnServer = leaveCopyOnServer;
        this.isDefault = isDefault;
        this.rememberPassword = rememberPassword;
        this.synchronize = synchronize;
        this.incomingServerSsl = incomingServerSsl;
        this.outgoingServerSsl = outgoingServerSsl;
        // POP3 and IMAP always require login
        this.requireLogin = (protocol == PROTOCOL_POP3)
            || (protocol == PROTOCOL_IMAP) || requireLogin;
        this.sendRequireLogin = sendRequireLogin;
        setEmailAddress(emailAddress);
        setReplyAddress(replyAddress);
        setName(name);
        setPassword(password);

        if ((this.vCard == null) || (this.vCard.length() == 0)) {
            this.vCard = ApplicationModel.getConfig().makeFilename(
                    getAlphaNumericKey() + ".vcf");
        }

        this.newsgroups = (newsgroups != null) ? newsgroups
            : new SortedList(new NewsgroupCmp());
        setAdminEmailAddress(adminEmailAddress);
        this.verifyEmails = verifyEmails;
        setSigningCertificateAlias(signingCertificateAlias);
        setEncryptingCertificateAlias(encryptingCertificateAlias);
        setEncryptingAlgorithm(encryptingAlgorithm);
        setKeyFileName(keyFileName);
        setKeyFilePassword(keyFilePassword);
    }

    public int hashCode() {
        return getEmailID().hashCode();
    }

    public boolean equals(Object o1) {
        Account a = (Account) o1;

        return getEmailID().equals(a.getEmailID());
    }

    public String toString() {
        return toXml().toString(2);
    }

    /**
     * This method returns mailer for this account.
     *
     * @return Mailer
     *
     * @exception NoSuchProviderException
     *                if error
     * @exception MessagingException
     *                if error
     */
    public Mailer getMailer()
        throws NoSuchProviderException, MessagingException {
        return MailerManager.getInstance().get(this);
    }

    /**
     * This method converts XML attribute data from metadata folder into Account
     * instance.
     * 
     * @param attr
     *            Attributed read from metadata
     * @return Account instance
     * 
     * @exception IllegalArgumentException
     */
    public static Account newAccount(XmlMetaData.Attribute attr) {
        if (attr == null) {
            throw new IllegalArgumentException("null attribute");
        }

        try {
            String incomingServer = null;
            String outgoingServer = null;
            int port = -1;
            int proxyPort = -1;
            int smtpPort = DEFAULT_SMTP_PORT;
            String user = "";
            String password = null;
            String protocol = null;
            int iProtocol = PROTOCOL_MIN;
            String name = "";
            String organization = null;
            String replyAddress = null;
            String emailAddress = null;
            String adminEmailAddress = null;
            int serverTimeout = DEFAULT_SERVER_TIMEOUT;
            String signingCertificateAlias = null;
            String encryptingCertificateAlias = null;
            String encryptingAlgorithm = "DSA";
            String keyFileName = null;
            String keyFilePassword = null;
            String signature = null;
            String vCard = null;
            String vSchedule = null;
            String sendFormat = FORMAT_TEXT;
            String rootFolder = null;
            boolean leaveCopyOnServer = true;
            boolean isDefault = false;
            boolean rememberPassword = true;
            boolean synchronize = true;
            boolean incomingServerSsl = false;
            boolean outgoingServerSsl = false;
            boolean requireLogin = false;
            boolean sendRequireLogin = false;
            boolean verifyEmails = false;
            SortedList newsgroups = new SortedList(new NewsgroupCmp());
            XmlMetaData.Attribute[] newsgroupList;

            try {
                incomingServer = attr.getString(TAG_INCOMING_SERVER);
            } catch (Throwable e) {
            }

            try {
                outgoingServer = attr.getString(TAG_OUTGOING_SERVER);
            } catch (Throwable e) {
            }

            try {
                port = attr.getInteger(TAG_PORT);
            } catch (Throwable e) {
            }

            try {
                proxyPort = attr.getInteger(TAG_PROXY_PORT);
            } catch (Throwable e) {
            }

            try {
                user = attr.getString(TAG_USER);
            } catch (Throwable e) {
            }

            try {
                String enc = attr.getString(TAG_PASSWORD);
                if ((enc != null) && (enc.length() > 0)) {
                    password = ApplicationModel.getConfig().decryptAsString(enc);
                }
            } catch (Throwable e) {
            }

            try {
                protocol = attr.getString(TAG_PROTOCOL);
            } catch (Throwable e) {
            }

            if (protocol != null) {
                protocol = protocol.toLowerCase().trim();

                for (int i = 0; i < PROTOCOLS.length; i++) {
                    if (protocol.equals(PROTOCOLS[i])) {
                        iProtocol = i;

                        break;
                    }
                }
            }

            try {
                smtpPort = attr.getInteger(TAG_SMTP_PORT);
            } catch (Throwable e) {
            }

            try {
                name = attr.getString(TAG_NAME);
            } catch (Throwable e) {
            }

            try {
                organization = attr.getString(TAG_ORGANIZATION);
            } catch (Throwable e) {
            }

            try {
                replyAddress = attr.getString(TAG_REPLY_ADDRESS);
            } catch (Throwable e) {
            }

            try {
                emailAddress = attr.getString(TAG_EMAIL_ADDRESS);
            } catch (Throwable e) {
            }

            try {
                adminEmailAddress = attr.getString(TAG_ADMIN_EMAIL_ADDRESS);
            } catch (Throwable e) {
            }

            try {
                serverTimeout = attr.getInteger(TAG_SERVER_TIMEOUT);
            } catch (Throwable e) {
            }

            try {
                signingCertificateAlias = attr
                    .getString(TAG_SIGNING_CERTIFICATE_ALIAS);
            } catch (Throwable e) {
            }

            try {
                encryptingCertificateAlias = attr
                    .getString(TAG_ENCRYPTING_CERTIFICATE_ALIAS);
            } catch (Throwable e) {
            }

            try {
                encryptingAlgorithm = attr.getString(TAG_ENCRYPTING_ALGORITHM);
            } catch (Throwable e) {
            }

            try {
                keyFileName = attr.getString(TAG_KEYFILE_NAME).trim();
                if ((keyFileName != null) && (keyFileName.length() > 0)) {
                    keyFileName = ApplicationModel.getConfig().makeFilename(
                            keyFileName);
                }
            } catch (Throwable e) {
            }

            try {
                String keyFilePassword2 = attr.getString(TAG_KEYFILE_PASSWORD);
                if ((keyFilePassword2 != null) && (keyFilePassword2.trim().length() > 0)) {
                    keyFilePassword = ApplicationModel.getConfig().decryptAsString(
                            keyFilePassword2);
                }
            } catch (Throwable e) {
            }

            try {
                signature = attr.getString(TAG_SIGNATURE);
            } catch (Throwable e) {
            }

            try {
                vCard = attr.getString(TAG_VCARD);
            } catch (Throwable e) {
            }

            try {
                vSchedule = attr.getString(TAG_VSCHEDULE);
            } catch (Throwable e) {
            }

            try {
                sendFormat = attr.getString(TAG_SEND_FORMAT);
            } catch (Throwable e) {
            }

            try {
                rootFolder = attr.getString(TAG_ROOT_FOLDER);
            } catch (Throwable e) {
            }

            try {
                leaveCopyOnServer = attr
                    .getBoolean(TAG_LEAVE_COPY_ON_SERVER);
            } catch (Throwable e) {
            }

            try {
                isDefault = attr.getBoolean(TAG_DEFAULT);
            } catch (Throwable e) {
            }

            try {
                rememberPassword = attr.getBoolean(TAG_REMEMBER_PASSWORD);
            } catch (Throwable e) {
            }

            try {
                synchronize = attr.getBoolean(TAG_SYNCHRONIZE);
            } catch (Throwable e) {
            }

            try {
                incomingServerSsl = attr.getBoolean(TAG_INCOMING_SERVER_SSL);
            } catch (Throwable e) {
            }

            try {
                outgoingServerSsl = attr.getBoolean(TAG_OUTGOING_SERVER_SSL);
            } catch (Throwable e) {
            }

            try {
                requireLogin = attr.getBoolean(TAG_REQUIRE_LOGIN);
            } catch (Throwable e) {
            }

            try {
                sendRequireLogin = attr.getBoolean(TAG_SEND_REQUIRE_LOGIN);
            } catch (Throwable e) {
            }

            try {
                if (iProtocol == PROTOCOL_LDAP) {
                    verifyEmails = attr.getBoolean(TAG_VERIFY_EMAILS);
                }
            } catch (Throwable e) {
            }

            try {
                newsgroupList = attr.getAttributes(TAG_NEWSGROUP);

                for (int i = 0; (newsgroupList != null)
                    && (i < newsgroupList.length); i++) {
                                newsgroups.add(Newsgroup.newNewsgroup(newsgroupList[i]));
                }
            } catch (Throwable e) {
            }

            return new Account(incomingServer, outgoingServer, port, proxyPort,
                user, password, iProtocol, smtpPort, name, organization,
                replyAddress, emailAddress, serverTimeout,
                signingCertificateAlias, encryptingCertificateAlias,
                encryptingAlgorithm, keyFileName, keyFilePassword, signature,
                vCard, vSchedule, sendFormat, rootFolder, leaveCopyOnServer,
                isDefault, rememberPassword, synchronize, incomingServerSsl,
                outgoingServerSsl, requireLogin, sendRequireLogin, newsgroups,
                adminEmailAddress, verifyEmails);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalArgumentException(t.toString());
        }
    }

    /**
     * get string name for protocol.
     * 
     * @return string name for protocol
     */
    public String getStringProtocol() {
        return getStringProtocol(protocol);
    }

    /**
     * get string name for protocol.
     * 
     * @param protocol
     *            the protocol
     * 
     * @return string name for protocol
     */
    public static String getStringProtocol(int protocol) {
        return PROTOCOLS[protocol];
    }

    /**
     * get int name for protocol.
     * 
     * @param protocol
     *            the protocol
     * 
     * @return int name for protocol
     */
    public static int getIntProtocol(String protocol) {
        for (int i = 0; i < PROTOCOLS.length; i++) {
            if (protocol.equalsIgnoreCase(PROTOCOLS[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * return mail URL.
     * 
     * @return e.g. pop3://mail.example:110
     */
    public String getURL() {
        StringBuffer str = new StringBuffer();
        str.append(getStringProtocol());
        str.append("://");
        str.append(getIncomingServer());
        str.append(":");
        str.append(getPort());

        return str.toString();
    }

    /**
     * returns true if the account contains incoming server otherwise false.
     * 
     * @return true if the account contains incoming server otherwise false
     */
    public boolean hasIncomingServer() {
        return (incomingServer != null) && (incomingServer.length() > 0);
    }

    /**
     * Getter method.
     * 
     * @return incoming server name.
     */
    public String getIncomingServer() {
        return (incomingServer == null) ? "" : incomingServer;
    }

    /**
     * Getter method.
     * 
     * @return incoming server's domain
     */
    public String getIncomingDomain() {
        return (incomingServer == null) ? "" : AbstractFilter
            .getDomain(incomingServer);
    }

    /**
     * Setter method.
     * 
     * @param incomingServer
     *            sets incoming server name.
     */
    public void setIncomingServer(String incomingServer) {
        this.incomingServer = (incomingServer == null) ? null : incomingServer
            .trim();
    }

    /**
     * Getter method.
     * 
     * @return outgoing server name.
     */
    public String getOutgoingServer() {
        return (outgoingServer == null) ? "" : outgoingServer;
    }

    /**
     * Setter method.
     * 
     * @param outgoingServer
     *            sets outgoing server name.
     */
    public void setOutgoingServer(String outgoingServer) {
        this.outgoingServer = (outgoingServer == null) ? null : outgoingServer
            .trim();
    }

    /**
     * Getter method.
     * 
     * @return port.
     */
    public int getPort() {
        return port;
    }

    /**
     * Setter method.
     * 
     * @param port
     *            sets port.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Getter method.
     * 
     * @return port for proxy.
     */
    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * Setter method.
     * 
     * @param proxyPort
     *            sets port for proxy.
     */
    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * Getter method.
     * 
     * @return SMTP server port.
     */
    public int getSmtpPort() {
        return smtpPort;
    }

    /**
     * Setter method.
     * 
     * @param smtpPort
     *            sets SMTP server port.
     */
    public void setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
    }

    /**
     * Getter method.
     * 
     * @return user name.
     */
    public String getUser() {
        return (user == null) ? "" : user;
    }

    /**
     * returns true if account has user.
     * 
     * @return returns true if account has user
     */
    public boolean hasUser() {
        return (user != null) && (user.length() > 0);
    }

    /**
     * sets user.
     * 
     * @param user
     *            user name
     */
    public void setUser(String user) {
        if ((user != null) && user.startsWith("\"") && user.endsWith("\"")) {
            user = user.substring(1, user.length() - 1);
        }

        this.user = (user == null) ? null : user.trim();
    }

    /**
     * Getter method.
     * 
     * @return password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * returns true if the account has non-null password.
     * 
     * @return true if the account has non-null password
     */
    public boolean hasPassword() {
        return (password != null) && (password.trim().length() > 0);
    }

    /**
     * sets password.
     * 
     * @param password
     *            password
     */
    public void setPassword(String password) {
        if ((password != null) && password.startsWith("\"")
            && password.endsWith("\"")) {
            password = password.substring(1, password.length() - 1);
        }

        this.password = (password == null) ? null : password.trim();
    }

    /**
     * returns type of account.
     * 
     * @return type of account
     */
    public int getType() {
        if ((getProtocol() == PROTOCOL_POP3)
            || (getProtocol() == PROTOCOL_IMAP)) {
            return TYPE_EMAIL;
        } else if (getProtocol() == PROTOCOL_NNTP) {
            return TYPE_NEWS;
        } else if (getProtocol() == PROTOCOL_LDAP) {
            return TYPE_LDAP;
        } else {
            return TYPE_OTHER;
        }
    }

    /**
     * Getter method.
     * 
     * @return protocol.
     */
    public int getProtocol() {
        return protocol;
    }

    /**
     * returns if account is news account.
     * 
     * @return true for NNTP otherwise false
     */
    public boolean isNntp() {
        return protocol == PROTOCOL_NNTP;
    }

    /**
     * Setter method.
     * 
     * @param protocol
     *            sets protocol.
     */
    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Getter method.
     * 
     * @return name.
     */
    public String getName() {
        return name;
    }

    /**
     * Setter method.
     * 
     * @param name
     *            sets name.
     */
    public void setName(String name) {
        this.name = (name == null) ? "" : name.trim();

        if (this.name.length() == 0) {
            try {
                this.name = SmtpUtil.getNameForEmail(getEmailAddress());
            } catch (Throwable t1) {
                this.name = (user == null) ? "" : user.trim();
            }
        }

        if ((this.name != null) && this.name.startsWith("\"")
            && this.name.endsWith("\"")) {
            this.name = this.name.substring(1, this.name.length() - 1);
        }
    }

    /**
     * Getter method.
     * 
     * @return organization.
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * Setter method.
     * 
     * @param organization
     *            sets organization.
     */
    public void setOrganization(String organization) {
        this.organization = (organization == null) ? null : organization
            .trim();
    }

    /**
     * Getter method.
     * 
     * @return reply address.
     */
    public String getReplyAddress() {
        return replyAddress;
    }

    /**
     * Setter method.
     * 
     * @param replyAddress
     *            sets reply address.
     */
    public void setReplyAddress(String replyAddress) {
        this.replyAddress = ((replyAddress == null)
            || (replyAddress.trim().length() == 0))
            ? getEmailAddress()
            : replyAddress.trim();

        int firstIndex = this.replyAddress.indexOf("\"");
        if (firstIndex != -1) {
            int lastIndex = this.replyAddress.lastIndexOf("\"");
            if ((lastIndex != -1) && (firstIndex != lastIndex)) {
                this.replyAddress = getEmailAddress();
            }
        }
                this.replyAddress = this.replyAddress.toLowerCase();
    }

    /**
     * return administrator's email address of server.
     * 
     * @return administrator's email address of server
     */
    public String getAdminEmailAddress() {
        if ((adminEmailAddress == null)
            || (adminEmailAddress.trim().length() == 0)) {
            try {
                Address[] admins = AbstractFilter
                    .getAdminAddresses(new String[] { incomingServer });
                                if ((admins != null) && (admins.length > 0)) {
                                    adminEmailAddress = com.telnorix.util.SmtpUtil
                        .getEmail(admins[0]);
                                }
            } catch (Exception ignore) {
            }
        }

        return adminEmailAddress;
    }

    /**
     * sets administrator's email address of server.
     * 
     * @param adminEmailAddress
     *            administrator's email address of server
     */
    public void setAdminEmailAddress(String adminEmailAddress) {
        this.adminEmailAddress = adminEmailAddress;
    }

    /**
     * Getter method.
     * 
     * @return email address.
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Getter method.
     * 
     * @return email ID (user@incoming server).
     */
    public String getEmailID() {
        StringBuffer buf = new StringBuffer();
        buf.append(user);
        buf.append('@');
        buf.append(incomingServer);

        return buf.toString();
    }

    /**
     * returns true if the account contains emailAddress otherwise false.
     * 
     * @return true if the account contains emailAddress otherwise false
     */
    public boolean hasEmailAddress() {
        return (emailAddress != null) && (emailAddress.length() > 0);
    }

    /**
     * Setter method.
     * 
     * @param emailAddress
     *            sets email address.
     */
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = ((emailAddress == null)
            || (emailAddress.trim().length() == 0))
            ?

        new StringBuffer().append(user).append('@').append(incomingServer)
            .toString() : emailAddress
        .trim();

        int firstIndex = this.emailAddress.indexOf("\"");
        if (firstIndex != -1) {
            int lastIndex = this.emailAddress.lastIndexOf("\"");
            if ((lastIndex != -1) && (firstIndex != lastIndex)) {
                this.emailAddress = new StringBuffer().append(user).append('@')
                    .append(incomingServer).toString();
            }
        }
                this.emailAddress = this.emailAddress.toLowerCase();
    }

    /**
     * get timeout.
     * 
     * @return timeout
     */
    public int getServerTimeout() {
        return serverTimeout;
    }

    /**
     * set timeout.
     * 
     * @param timeout
     *            timeout
     */
    public void setServerTimeout(int timeout) {
        this.serverTimeout = timeout;
    }

    /**
     * return signing certificate alias.
     * 
     * @return signing certificate alias
     */
    public String getSigningCertificateAlias() {
        return signingCertificateAlias;
    }

    /**
     * set signing certificate alias.
     * 
     * @param signingCertificateAlias
     *            sets signing certificate alias
     */
    public void setSigningCertificateAlias(String signingCertificateAlias) {
        if ((signingCertificateAlias == null)
            || (signingCertificateAlias.trim().length() == 0)) {
            signingCertificateAlias = getEmailAddress();
        }

        this.signingCertificateAlias = signingCertificateAlias.trim();
    }

    /**
     * return encrypting certificate alias.
     * 
     * @return encrypting certificate alias
     */
    public String getEncryptingCertificateAlias() {
        return encryptingCertificateAlias;
    }

    /**
     * set encrypting certificate alias.
     * 
     * @param encryptingCertificateAlias
     *            sets encrypting certificate alias
     */
    public void setEncryptingCertificateAlias(String encryptingCertificateAlias) {
        if ((encryptingCertificateAlias == null)
            || (encryptingCertificateAlias.trim().length() == 0)) {
            encryptingCertificateAlias = getEmailAddress();
        }

        this.encryptingCertificateAlias = encryptingCertificateAlias.trim();
    }

    /**
     * return encrypting algorithm.
     * 
     * @return encrypting algorithm
     */
    public String getEncryptingAlgorithm() {
        return encryptingAlgorithm;
    }

    /**
     * set encryptingAlgorithm algorithm.
     * 
     * @param encryptingAlgorithm
     *            sets encryptingAlgorithm algorithm
     */
        public void setEncryptingAlgorithm(String encryptingAlgorithm) {
        if ((encryptingAlgorithm == null)
            || (encryptingAlgorithm.trim().length() == 0)) {
            encryptingAlgorithm = "DSA";
        }

        this.encryptingAlgorithm = encryptingAlgorithm;
    }

    /**
     * return key-manager instance for this account.
     * 
     * @return key-manager instance for this account
     * 
     * @exception Exception
     *                if error
     */
    public synchronized KeyManager getKeyManager() throws Exception {
        File kf = new File(keyFileName);

        if (kf.exists() && (kf.length() != 0)) {
            return KeyManager.getInstance(keyFileName);
        }

        String identity = getEmailAddress();

        // create db
        int keylen = 1024;
        KeyPairGenerator keyGen = KeyPairGenerator
            .getInstance(encryptingAlgorithm);
        keyGen.initialize(keylen);

        // create the keys
        KeyPair keys = keyGen.genKeyPair();

        // store KeyPair in key file
        KeyManager kp = KeyManager.create(keyFileName, identity, keys);
        kp.save();

        return kp;
    }

    /**
     * save message IDs seen, if the list changes.
     * 
     */
    public synchronized void saveMessageIdSeen() {
        try {
            if (seen != null) {
                seen.save(idFile);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * add identity and public key to local database.
     * 
     * @param identity
     *            identity
     * @param key
     *            public key
     * 
     * @exception Exception
     *                if error
     */
    public synchronized void addPublicKey(String identity, PublicKey key)
        throws Exception {
        KeyManager km = getKeyManager();
        km.addIdentity(identity, key);
        km.save();
    }

    /**
     * import public key from file.
     * 
     * @param pkeyFile
     *            public key file
     * 
     * @exception Exception
     *                if error
     */
    public synchronized void importPublicKey(File pkeyFile) throws Exception {
        FileInputStream is = new FileInputStream(pkeyFile);
        importPublicKey(is);
        is.close();
    }

    /**
     * import public key from given stream.
     * 
     * @param is
     *            input stream from which public key is imported
     * 
     * @exception Exception
     *                if error
     */
    public synchronized void importPublicKey(InputStream is) throws Exception {
        ObjectInputStream ois = (is instanceof ObjectInputStream) ? (ObjectInputStream) is
            : new ObjectInputStream(is);
        // only the identity and the key's own classes are read from the file
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
            "java.lang.String;java.security.KeyRep;java.security.KeyRep$Type;java.lang.Enum;"
            + "java.math.BigInteger;java.lang.Number;sun.security.**;org.bouncycastle.**;!*"));

        String identity = (String) ois.readObject();
        PublicKey pkey = (PublicKey) ois.readObject();
        addPublicKey(identity, pkey);
    }

    /**
     * remove identity and public key from local database.
     * 
     * @param camIdentity
     *            identity of key to be removed
     * 
     * @exception Exception
     *                if error
     */
    public synchronized void removePublicKey(String camIdentity)
        throws Exception {
        KeyManager km = getKeyManager();
        km.removeIdentity(km.getIdentity(camIdentity));
        km.save();
    }

    /**
     * export public key to file.
     * 
     * @param camIdentity
     *            identity of key to be exported
     * @param pkeyFile
     *            output file to which public key is exported
     * 
     * @exception Exception
     *                if error
     */
    public synchronized void exportPublicKey(String camIdentity, File pkeyFile)
        throws Exception {
        FileOutputStream os = new FileOutputStream(pkeyFile);
        exportPublicKey(camIdentity, os);
        os.close();
    }

    /**
     * export public key to given stream.
     * 
     * @param camIdentity
     *            identity of key to be exported
     * @param os
     *            output stream to which public key is exported
     * 
     * @exception Exception
     *                if error
     */
    public synchronized void exportPublicKey(String camIdentity, OutputStream os)
        throws Exception {
        KeyManager km = getKeyManager();
        PublicKey key = km.getPublicKey();

        ObjectOutputStream oos = (os instanceof ObjectOutputStream) ? (ObjectOutputStream) os
            : new ObjectOutputStream(os);

        oos.writeObject(camIdentity);
        oos.writeObject(key);
        oos.flush();
    }

    /**
     * Getter method.
     * 
     * @return vCard filename.
     */
    public String getvCard() {
        return vCard;
    }

    /**
     * Setter method.
     * 
     * @param vCardFileName
     *            VCard File Name.
     */
    public void setvCard(String vCardFileName) {
        this.vCard = (vCardFileName == null) ? null : vCardFileName.trim();
    }

    /**
     * Getter method.
     * 
     * @return newsgroups.
     */
    public synchronized SortedList getNewsgroups() {
        return newsgroups;
    }

    /**
     * subscribe to newsgroup.
     * 
     * @param groupName
     *            group name
     * 
     * @exception Exception
     *                if error
     */
    public synchronized void subscribe(String groupName) throws Exception {
        try {
            if (this.getNewsgroup(groupName) == null) {
                addNewsgroup(groupName);
            }

            Newsgroup g = this.getNewsgroup(groupName);
            g.setSubscribed(true);

            AccountManager.getInstance().update(this, this);
            DispatcherSupport
                .getInstance()
                .fireFolderChangeEvent(
                new FolderChangeEvent(this, FolderChangeEvent.FOLDER_SUBSCRIBED, getUsenet().getFolder(
                    g.name)));
        } catch (Exception ex) {
            ApplicationModel.getInstance().log(
                "Account.subscribe(" + groupName
                + " failed for account " + getEmailID(), ex);
        }
    }

    /**
     * toggle subscribe to newsgroup.
     * 
     * @param groupName
     *            group name
     * 
     * @exception Exception
     *                if error
     */
    public synchronized void toggleSubscribe(String groupName) throws Exception {
        Newsgroup g = this.getNewsgroup(groupName);

        if (g == null) {
            addNewsgroup(groupName);
        }

        if ((g != null) && g.isSubscribed()) {
            removeNewsgroup(groupName);
        } else {
            subscribe(groupName);
        }

        AccountManager.getInstance().update(this, this);
    }

    /**
     * add newsgroup.
     * 
     * @param name
     *            group name
     */
    public void addNewsgroup(String name) {
        newsgroups.add(new Newsgroup(name));
    }

    /**
     * add newsgroup.
     * 
     * @param g
     *            group name
     */
    public synchronized void addNewsgroup(Newsgroup g) {
        newsgroups.add(g);

        try {
            DispatcherSupport.getInstance().fireFolderChangeEvent(this, FolderChangeEvent.FOLDER_SUBSCRIBED,
                getUsenet().getFolder(g.name));
        } catch (Exception ex) {
            ApplicationModel.getInstance().log(
                "Account.addNewsgroup(" + g + " account "
                + getEmailID() + " failed", ex);
        }
    }

    /**
     * remove newsgroup.
     * 
     * @param name
     *            group name
     * 
     * @exception Exception
     *                if error
     */
    public void removeNewsgroup(String name) throws Exception {
        Newsgroup newsgroup = this.getNewsgroup(name);

        if (newsgroup == null) {
            return;
        }

        removeNewsgroup(newsgroup);
    }

    /**
     * remove newsgroup.
     * 
     * @param n
     *            group name
     */
    public synchronized void removeNewsgroup(Newsgroup n) {
        try {
            newsgroups.remove(n);
            DispatcherSupport.getInstance().fireFolderChangeEvent(this, FolderChangeEvent.FOLDER_UNSUBSCRIBED,
                getUsenet().getFolder(n.name));
        } catch (Exception ex) {
            ApplicationModel.getInstance().log(
                "Account.removeNewsgroup(" + n + " failed for account "
                + getEmailID(), ex);
        }
    }

    /**
     * clear newsgroups.
     */
    public synchronized void clearNewsgroups() {
        newsgroups.clear();
    }

    /**
     * returns true if group is subscribed otherwise false.
     * 
     * @param n
     *            group name
     * 
     * @return true if group is subscribed otherwise false
     */
    public synchronized boolean isSubscribed(String n) {
        for (Iterator it = newsgroups.iterator(); it.hasNext();) {
            Newsgroup g = (Newsgroup) it.next();

            if (g.name.equalsIgnoreCase(n) && g.subscribe) {
                return true;
            }
        }

        return false;
    }

    /**
     * returns newsgroup by given name.
     * 
     * @param name
     *            group name
     * 
     * @return newsgroup by given name or null
     */
    public Newsgroup getNewsgroup(String name) {
        return getNewsgroup(name, null);
    }

    /**
     * returns newsgroup by given name.
     * 
     * @param n
     *            group name
     * @param subscribe
     *            if group must be subscribed
     * 
     * @return newsgroup or null
     */
    public synchronized Newsgroup getNewsgroup(String n,
        Boolean subscribe) {
        for (Iterator it = newsgroups.iterator(); it.hasNext();) {
            Newsgroup g = (Newsgroup) it.next();

            if (g.name.equalsIgnoreCase(n)) {
                if ((subscribe != null)
                    && (g.subscribe != subscribe.booleanValue())) {
                    return null;
                }

                return g;
            }
        }

        return null;
    }

    /**
     * returns subscribed group's names.
     * 
     * @return subscribed group's names
     */
    public synchronized String[] getSubscribedNewsgroupNames() {
        ArrayList groups = new ArrayList();

        for (Iterator it = newsgroups.iterator(); it.hasNext();) {
            Newsgroup g = (Newsgroup) it.next();

            if (g.subscribe) {
                groups.add(g.name);
            }
        }

        String[] a = new String[groups.size()];

        for (int i = 0; i < groups.size(); i++) {
            a[i] = (String) groups.get(i);
        }

        return a;
    }

    /**
     * Getter method.
     * 
     * @return vSchedule filename.
     */
    public String getvSchedule() {
        return vSchedule;
    }

    /**
     * Setter method.
     * 
     * @param vSchedule
     *            vSchedule file name.
     */
    public void setvSchedule(String vSchedule) {
        this.vSchedule = (vSchedule == null) ? null : vSchedule.trim();
    }

    /**
     * Getter method.
     * 
     * @return root folder.
     */
    public String getRootFolder() {
        return (protocol == PROTOCOL_IMAP) ? rootFolder : null;
    }

    /**
     * Setter method.
     * 
     * @param rootFolder
     *            root folder.
     */
    public void setRootFolder(String rootFolder) {
        this.rootFolder = ((rootFolder == null) || (rootFolder.length() == 0))
            ? "INBOX" : rootFolder.trim();
    }

    /**
     * Getter method.
     * 
     * @return SendFormat.
     */
    public String getSendFormat() {
        return sendFormat;
    }

    /**
     * Setter method.
     * 
     * @param sendFormat
     *            send format.
     */
    public void setSendFormat(String sendFormat) {
        this.sendFormat = (sendFormat == null) ? null : sendFormat.trim();
    }

    /**
     * Getter method.
     * 
     * @return Key store file Name.
     */
    public String getKeyFileName() {
        return keyFileName;
    }

    /**
     * Setter method.
     * 
     * @param keyFileName
     *            key file name.
     */
    public void setKeyFileName(String keyFileName) {
        if ((keyFileName == null) || (keyFileName.trim().length() == 0)) {
            keyFileName = getAlphaNumericKey() + ".kf";
        }

        this.keyFileName = ApplicationModel.getConfig().makeFilename(
                keyFileName);
    }

    /**
     * return key file password.
     * 
     * @return key file password
     */
    public String getKeyFilePassword() {
        return keyFilePassword;
    }

    /**
     * set key file password.
     * 
     * @param keyFilePassword
     *            key file password
     */
    public void setKeyFilePassword(String keyFilePassword) {
        this.keyFilePassword = keyFilePassword;
    }

    /**
     * Getter method.
     * 
     * @return leave copy on server.
     */
    public boolean isLeaveCopyOnServer() {
        return leaveCopyOnServer && (protocol == PROTOCOL_POP3);
    }

    /**
     * Setter method.
     * 
     * @param leaveCopyOnServer
     *            sets leave copy on server or not.
     */
    public void setLeaveCopyOnServer(boolean leaveCopyOnServer) {
        this.leaveCopyOnServer = leaveCopyOnServer;
    }

    /**
     * Getter method.
     * 
     * @return true if it is default.
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Setter method.
     * 
     * @param isDefault
     *            sets account as default or not.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Getter method.
     * 
     * @return true for remember password.
     */
    public boolean isRememberPassword() {
        return rememberPassword;
    }

    /**
     * Setter method.
     * 
     * @param rememberPassword
     *            sets remember password or not.
     */
    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    /**
     * Getter method.
     * 
     * @return true for synchronize.
     */
    public boolean isSynchronize() {
        return synchronize;
    }

    /**
     * Setter method.
     * 
     * @param synchronize
     *            sets synchronize or not.
     */
    public void setSynchronize(boolean synchronize) {
        this.synchronize = synchronize;
    }

    /**
     * Getter method.
     * 
     * @return true for incoming server ssl.
     */
    public boolean isIncomingServerSsl() {
        return incomingServerSsl;
    }

    /**
     * Setter method.
     * 
     * @param incomingServerSsl
     *            sets incoming server ssl or not
     */
    public void setIncomingServerSsl(boolean incomingServerSsl) {
        this.incomingServerSsl = incomingServerSsl;
    }

    /**
     * Getter method.
     * 
     * @return true for outgoing server ssl.
     */
    public boolean isOutgoingServerSsl() {
        return outgoingServerSsl;
    }

    /**
     * Setter method.
     * 
     * @param outgoingServerSsl
     *            sets outgoing server ssl or not.
     */
    public void setOutgoingServerSsl(boolean outgoingServerSsl) {
        this.outgoingServerSsl = outgoingServerSsl;
    }

    /**
     * Getter method.
     * 
     * @return true for require login.
     */
    public boolean isRequireLogin() {
        return requireLogin;
    }

    /**
     * Setter method.
     * 
     * @param requireLogin
     *            sets require or login or not.
     */
    public void setRequireLogin(boolean requireLogin) {
        this.requireLogin = requireLogin;
    }

    /**
     * Getter method.
     * 
     * @return true for send require login.
     */
    public boolean isSendRequireLogin() {
        return sendRequireLogin;
    }

    /**
     * Setter method.
     * 
     * @param sendRequireLogin
     *            sets send require or login or not.
     */
    public void setSendRequireLogin(boolean sendRequireLogin) {
        this.sendRequireLogin = sendRequireLogin;
    }

    /**
     * return true for verify emails.
     * 
     * @return true for verify emails
     */
    public boolean isVerifyEmails() {
        return verifyEmails;
    }

    /**
     * set verify-emails.
     * 
     * @param verifyEmails
     *            verify-emails
     */
    public void setVerifyEmails(boolean verifyEmails) {
        this.verifyEmails = verifyEmails;
    }

    /**
     * This method returns unique ID of account.
     * 
     * @return unique account ID.
     */
    public String getID() {
                return getIncomingServer().toLowerCase()
            + getOutgoingServer().toLowerCase() + port
            + proxyPort + getUser().toLowerCase();
    }

    /**
     * This method returns alphanumeric key for file names.
     * 
     * @return alphaneumeric key.
     */
    public String getAlphaNumericKey() {
        String uniqueKey = incomingServer + "_" + outgoingServer + "_"
            + port + "_" + proxyPort + "_" + protocol + "_" + user;
        StringBuffer buf = new StringBuffer(256);

        for (int i = 0; i < uniqueKey.length(); i++) {
            if (Character.isLetterOrDigit(uniqueKey.charAt(i))) {
                buf.append(uniqueKey.charAt(i));
            } else {
                int hCode = Character.getNumericValue(uniqueKey.charAt(i));

                if (hCode < 0) {
                    hCode = (new Character(uniqueKey.charAt(i)))
                        .hashCode();
                }

                if (hCode < 0) {
                    throw new IllegalArgumentException(
                        "Unable to find unicode/hashcode for "
                        + uniqueKey.charAt(i));
                }

                buf.append(String.valueOf(hCode));
            }
        }

        return buf.toString();
    }

    /**
     * clone this object.
     * 
     * @return copy of this object
     */
    public Object clone() {
        try {
            Account a = (Account) super.clone();

            if (incomingServer != null) {
                a.incomingServer = new String(incomingServer);
            }

            if (outgoingServer != null) {
                a.outgoingServer = new String(outgoingServer);
            }

            if (user != null) {
                a.user = new String(user);
            }

            if (password != null) {
                a.password = new String(password);
            }

            if (name != null) {
                a.name = new String(name);
            }

            if (organization != null) {
                a.organization = new String(organization);
            }

            if (replyAddress != null) {
                a.replyAddress = new String(replyAddress);
            }

            if (emailAddress != null) {
                a.emailAddress = new String(emailAddress);
            }

            if (signingCertificateAlias != null) {
                a.signingCertificateAlias = new String(
                        signingCertificateAlias);
            }

            if (encryptingCertificateAlias != null) {
                a.encryptingCertificateAlias = new String(
                        encryptingCertificateAlias);
            }

            if (encryptingAlgorithm != null) {
                a.encryptingAlgorithm = new String(encryptingAlgorithm);
            }

            if (keyFileName != null) {
                a.keyFileName = new String(keyFileName);
            }

            if (keyFilePassword != null) {
                a.keyFilePassword = new String(keyFilePassword);
            }

            if (signature != null) {
                a.signature = new String(signature);
            }

            if (vCard != null) {
                a.vCard = new String(vCard);
            }

            if (vSchedule != null) {
                a.vSchedule = new String(vSchedule);
            }

            if (sendFormat != null) {
                a.sendFormat = new String(sendFormat);
            }

            if (rootFolder != null) {
                a.rootFolder = new String(rootFolder);
            }

            if (adminEmailAddress != null) {
                a.adminEmailAddress = new String(adminEmailAddress);
            }

            return a;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Unexpected CloneNotSupportedException: "
                + e);
        }
    }

    /**
     * This method converts account data into XML attribute for metadata folder.
     * 
     * @return XML attribute
     */
    public XmlMetaData.Attribute toXml() {
        XmlMetaData.Attribute attr = new XmlMetaData.Attribute(
                TAG_ACCOUNT, "");

        if (incomingServer != null) {
            attr.addAttribute(new XmlMetaData.Attribute(
                    TAG_INCOMING_SERVER, incomingServer));
        }

        if (outgoingServer != null) {
            attr.addAttribute(new XmlMetaData.Attribute(
                    TAG_OUTGOING_SERVER, outgoingServer));
        }

        if (port > 0) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_PORT,
                    String.valueOf(port)));
        }

        if (proxyPort > 0) {
            attr.addAttribute(new XmlMetaData.Attribute(
                    TAG_PROXY_PORT, String.valueOf(proxyPort)));
        }

        if (user != null) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_USER, user));
        }

        if ((password != null) && (password.length() > 0)
            && rememberPassword) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_PASSWORD,
                    ApplicationModel.getConfig().encrypt(password)));
        }

        if (protocol >= 0) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_PROTOCOL,
                    PROTOCOLS[protocol]));
        }

        if (smtpPort >= 0) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_SMTP_PORT,
                    String.valueOf(smtpPort)));
        }

        if (name != null) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_NAME, name));
        }

        if (organization != null) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_ORGANIZATION,
                    organization));
        }

        if (replyAddress != null) {
            attr.addAttribute(new XmlMetaData.Attribute(
                    TAG_REPLY_ADDRESS, replyAddress));
        }

        if (emailAddress != null) {
            attr.addAttribute(new XmlMetaData.Attribute(
                    TAG_EMAIL_ADDRESS, emailAddress));
        }

        attr.addAttribute(new XmlMetaData.Attribute(TAG_SERVER_TIMEOUT,
                String.valueOf(serverTimeout)));

        if (signingCertificateAlias != null) {
            attr.addAttribute(new XmlMetaData.Attribute(
                    TAG_SIGNING_CERTIFICATE_ALIAS, signingCertificateAlias));
        }

        if (encryptingCertificateAlias != null) {
            attr.addAttribute(new XmlMetaData.Attribute(
                    TAG_ENCRYPTING_CERTIFICATE_ALIAS,
                    encryptingCertificateAlias));
        }

        if (encryptingAlgorithm != null) {
            attr.addAttribute(new XmlMetaData.Attribute(
                    TAG_ENCRYPTING_ALGORITHM, encryptingAlgorithm));
        }

        if (keyFileName != null) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_KEYFILE_NAME,
                    keyFileName));
        }

        if ((keyFilePassword != null) && (keyFilePassword.length() > 0)) {
            attr.addAttribute(new XmlMetaData.Attribute(
                    TAG_KEYFILE_PASSWORD, ApplicationModel.getConfig()
                    .encrypt(keyFilePassword)));
        }

        if (signature != null) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_SIGNATURE,
                    signature));
        }

        if (vCard != null) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_VCARD, vCard));
        }

        if (vSchedule != null) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_VSCHEDULE,
                    vSchedule));
        }

        if (sendFormat != null) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_SEND_FORMAT,
                    sendFormat));
        }

        if (rootFolder != null) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_ROOT_FOLDER,
                    rootFolder));
        }

        if (adminEmailAddress != null) {
            attr.addAttribute(new XmlMetaData.Attribute(
                    TAG_ADMIN_EMAIL_ADDRESS, adminEmailAddress));
        }

        attr.addAttribute(new XmlMetaData.Attribute(
                TAG_LEAVE_COPY_ON_SERVER, (new Boolean(leaveCopyOnServer))
                .toString()));
        attr.addAttribute(new XmlMetaData.Attribute(TAG_DEFAULT,
                (new Boolean(isDefault)).toString()));
        attr.addAttribute(new XmlMetaData.Attribute(
                TAG_REMEMBER_PASSWORD, (new Boolean(rememberPassword))
                .toString()));
        attr.addAttribute(new XmlMetaData.Attribute(TAG_SYNCHRONIZE,
                (new Boolean(synchronize)).toString()));
        attr.addAttribute(new XmlMetaData.Attribute(
                TAG_INCOMING_SERVER_SSL, (new Boolean(incomingServerSsl))
                .toString()));
        attr.addAttribute(new XmlMetaData.Attribute(
                TAG_OUTGOING_SERVER_SSL, (new Boolean(outgoingServerSsl))
                .toString()));
        attr.addAttribute(new XmlMetaData.Attribute(TAG_REQUIRE_LOGIN,
                (new Boolean(requireLogin)).toString()));
        attr.addAttribute(new XmlMetaData.Attribute(
                TAG_SEND_REQUIRE_LOGIN, (new Boolean(sendRequireLogin))
                .toString()));

        if (protocol == PROTOCOL_LDAP) {
            attr.addAttribute(new XmlMetaData.Attribute(
                    TAG_VERIFY_EMAILS, (new Boolean(verifyEmails))
                    .toString()));
        }

        for (int i = 0; i < newsgroups.size(); i++) {
            attr.addAttribute(((Newsgroup) newsgroups.get(i))
                .toXml());
        }

        return attr;
    }

    /**
     * return Usenet instance.
     * 
     * @return Usenet instance
     * 
     * @exception Exception
     *                if error
     */
    public synchronized Usenet getUsenet() throws Exception {
        if (protocol != PROTOCOL_NNTP) {
            throw new IllegalArgumentException("Illegal protocol");
        }

        if (usenet == null) {
            usenet = new Usenet(this);
        }

        return usenet;
    }

    /**
     * get default port. Note if ports are negative, then given account is local
     * mail account
     * 
     * @param ssl
     *            true for SSL variant of the protocol
     * 
     * @return default port
     */
    public int getDefaultPort(boolean ssl) {
        return getDefaultPort(protocol, ssl, false);
    }

    /**
     * This method return default port for given protocol. Note if ports are
     * negative, then given account is local mail account.
     * 
     * @param proto
     *            protocol for which we want default port
     * @param ssl
     *            true for SSL variant of POP3/IMAP/NNTP/LDAP
     * @param smtpSslEnabled
     *            true for ssl variant of smtp and false for normal smtp.
     * @return default port
     */
    public static int getDefaultPort(String proto, boolean ssl,
        boolean smtpSslEnabled) {
        return getDefaultPort(getIntProtocol(proto), ssl, smtpSslEnabled);
    }

    /**
     * This method return default port for given protocol. Note if ports are
     * negative, then given account is local mail account.
     * 
     * @param proto
     *            protocol for which we want default port
     * @param ssl
     *            true for SSL variant of POP3/IMAP/NNTP/LDAP
     * @param smtpSslEnabled
     *            true for ssl variant of smtp and false for normal smtp.
     * 
     * @return default port
     */
    public static int getDefaultPort(int proto, boolean ssl,
        boolean smtpSslEnabled) {
        switch (proto) {
        case PROTOCOL_POP3:
            return ((ssl) ? DEFAULT_SSL_POP3_PORT
                    : DEFAULT_POP3_PORT);

        case PROTOCOL_IMAP:
            return ((ssl) ? DEFAULT_SSL_IMAP_PORT
                    : DEFAULT_IMAP_PORT);

        case PROTOCOL_NNTP:
            return ((ssl) ? DEFAULT_SSL_NNTP_PORT
                    : DEFAULT_NNTP_PORT);

        case PROTOCOL_SMTP:
            return ((smtpSslEnabled) ? DEFAULT_SSL_SMTP_PORT
                    : DEFAULT_SMTP_PORT);

        case PROTOCOL_LDAP:
            return ((ssl) ? DEFAULT_SSL_LDAP_PORT
                    : DEFAULT_LDAP_PORT);

        case PROTOCOL_MBOX:
        default:
            return -1;
        }
    }

    /**
     * returns true if proto is POP3/IMAP/NNTP/LDAP otherwise false.
     * 
     * @param proto
     *            protocol
     * 
     * @return true if valid
     */
    public static boolean isUserApplicableProtocol(int proto) {
        return (proto == PROTOCOL_POP3) || (proto == PROTOCOL_IMAP)
        || (proto == PROTOCOL_NNTP) || (proto == PROTOCOL_LDAP);
    }

    /**
     * return encrypting public-key instance for this account.
     * 
     * @return encrypting public-key instance for this account
     * 
     * @exception Exception
     *                if error
     */
    public synchronized PublicKey getEncryptingPublicKey() throws Exception {
        PublicKey publicKey = null;
        try {
            publicKey = ApplicationModel.getConfig()
                .getKeyStoreManager().getCertificate(
                    getEncryptingCertificateAlias()).getPublicKey();
        } catch (KeyStoreException e) {
            // no certificate under the alias yet
        }

        if (publicKey == null) {
            createCertificate(getEncryptingCertificateAlias());
            publicKey = ApplicationModel.getConfig().getKeyStoreManager()
                .getCertificate(getEncryptingCertificateAlias())
                .getPublicKey();
        }

        return publicKey;
    }

    /**
     * return encrypting private-key instance for this account.
     * 
     * @return encrypting private-key instance for this account
     * 
     * @exception Exception
     *                if error
     */
    public synchronized PrivateKey getEncryptingPrivateKey() throws Exception {
        PrivateKey privateKey = null;
        try {
            privateKey = ApplicationModel.getConfig()
                .getKeyStoreManager().getPrivateKey(
                    getEncryptingCertificateAlias(),
                    ApplicationModel.getConfig().getKeyStorePassword().toCharArray());
        } catch (KeyStoreException e) {
            // no certificate under the alias yet
        }

        if (privateKey == null) {
            createCertificate(getEncryptingCertificateAlias());
            privateKey = ApplicationModel.getConfig().getKeyStoreManager()
                .getPrivateKey(getEncryptingCertificateAlias(),
                    ApplicationModel.getConfig().getKeyStorePassword().toCharArray());
        }

        return privateKey;
    }

    /**
     * create self-signed certificate under given alias.
     * 
     * @param alias
     *            certificate alias
     * 
     * @exception Exception
     *                if error
     */
    public synchronized void createCertificate(String alias)
        throws Exception {
        User user = LicenseManager.getInstance().getUser();

        if (name == null) {
            name = user.getName();
        }

        if (organization == null) {
            organization = user.getCompany();
        }

        String ou = "";
        String locality = user.getCity();
        String state = user.getState();
        String country = user.getCountry();
        name = (name == null) ? "" : name;
        organization = (organization == null) ? "" : organization;
        locality = (locality == null) ? "" : locality;
        state = (state == null) ? "" : state;
        country = (country == null) ? "" : country;

        String commonName = (name);
        String distinguishedName = KeyStoreManager.toDN(commonName,
                (emailAddress == null) ? "" : emailAddress,
                organization, ou, locality, state, country);
        ApplicationModel.getConfig().createSelfSignedCertificate(alias,
            distinguishedName, "", 2048,
            "SHA256WithRSAEncryption",
            1577880000000L);
    }

    /**
     * return signing certificate instance for this account.
     * 
     * @return signing certificate instance for this account
     * 
     * @exception Exception
     *                if error
     */
    public PublicKey getSigningPublicKey() throws Exception {
        PublicKey publicKey = null;
        try {
            publicKey = ApplicationModel.getConfig()
                .getKeyStoreManager().getCertificate(
                    getSigningCertificateAlias()).getPublicKey();
        } catch (KeyStoreException e) {
            // no certificate under the alias yet
        }

        if (publicKey == null) {
            createCertificate(getSigningCertificateAlias());
            publicKey = ApplicationModel.getConfig().getKeyStoreManager()
                .getCertificate(getSigningCertificateAlias())
                .getPublicKey();
        }

        return publicKey;
    }

    /**
     * return signing private-key instance for this account.
     * 
     * @return signing private-key instance for this account
     * 
     * @exception Exception
     *                if error
     */
    public PrivateKey getSigningPrivateKey() throws Exception {
        PrivateKey privateKey = null;
        try {
            privateKey = ApplicationModel.getConfig()
                .getKeyStoreManager().getPrivateKey(
                    getSigningCertificateAlias(),
                    ApplicationModel.getConfig().getKeyStorePassword().toCharArray());
        } catch (KeyStoreException e) {
            // no certificate under the alias yet
        }

        if (privateKey == null) {
            createCertificate(getSigningCertificateAlias());
            privateKey = ApplicationModel.getConfig().getKeyStoreManager().getPrivateKey(
                getSigningCertificateAlias(),
                ApplicationModel.getConfig().getKeyStorePassword().toCharArray());
        }

        return privateKey;
    }

    /**
     * return true if authenticated
     * 
     * @return true if authenticated
     */
    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * sets authenticated flag
     * 
     * @param authenticated
     *            for POP3.
     */
    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /**
     * return true if newPassword and password is not empty.
     * 
     * @return true if newPassword
     */
    public boolean isNewPassword() {
        return hasPassword() && newPassword;
    }

    /**
     * set flag to true if given password is different from existing otherwise
     * false
     * 
     * @param newPassword
     *            flag
     */
    public void setNewPassword(boolean newPassword) {
        this.newPassword = newPassword;
    }

    /**
     * load message IDs from file if doesn't exist.
     * 
     * @return EmailIDs
     */
    public synchronized EmailIDs getEmailIDs() {
        if (seen == null) {
            seen = new EmailIDs();

            try {
                idFile = ApplicationModel.getConfig().makeMboxIdFile(this);
                seen.load(idFile);
            } catch (FileNotFoundException ignore) {
            } catch (IOException t) {
                t.printStackTrace();
            }
        }

        return seen;
    }

    /**
     * add message id to seen.
     * 
     * @param messageId
     *            message ID
     * @param isDeleted
     *            if this message is deleted
     */
    public void addMessageIdSeen(String messageId, boolean isDeleted) {
        if (messageId == null) {
            return;
        }

        getEmailIDs().add(messageId, System.currentTimeMillis(), isDeleted);
    }

    /**
     * This method returns the message IDs seen.
     * 
     * @return message IDs seen.
     */
    public String[] getMessageIds() {
        return getEmailIDs().getMessageIds();
    }

    /**
     * returns true if message ID was seen.
     * 
     * @param messageId
     *            message ID
     * @return true if message ID was seen
     */
    public boolean isMessageIdSeen(String messageId) {
        if (messageId == null) {
            return false;
        }

        return getEmailIDs().match(messageId) != null;
    }

    /**
     * checks if given message ID is seen and marked as deleted.
     * 
     * @param messageId
     *            message ID
     * @return true if message ID is deleted
     */
    public boolean isDeletedMessageIdSeen(String messageId) {
        if (messageId == null) {
            return false;
        }

        EmailIDs.Info i = getEmailIDs().match(messageId);

        if (i == null) {
            return false;
        }

        return i.deleted;
    }

    /**
     * sets flag to true if given message ID is seen.
     * 
     * @param messageId
     *            message ID
     */
    public void deleteMessageIdSeen(String messageId) {
        if (messageId == null) {
            return;
        }

        EmailIDs.Info i = getEmailIDs().match(messageId);

        if (i == null) {
            i = new EmailIDs.Info(messageId, System.currentTimeMillis(), true);
            getEmailIDs().add(i);
        }

        i.deleted = true;
        getEmailIDs().add(i);
    }

    /**
     * This class represents newsgroup.
     * 
     * 
     */
    public static class Newsgroup {
        /** constant for name */
        public static final String TAG_NAME = "Name";

        /** constant for subscribe */
        public static final String TAG_SUBSCRIBE = "Subscribe";

        /** constant for range */
        public static final String TAG_RANGE = "Range";

        String name;
        boolean subscribe;
        SortedList range;

        /**
         * constructor.
         * 
         * @param name
         *            group name
         */
        public Newsgroup(String name) {
            this(name, true, new SortedList(new RangeCmp()));
        }

        /**
         * constructor.
         * 
         * @param name
         *            group name
         * @param subscribe
         *            if subscribed
         * @param range
         *            seen range if any
         */
        public Newsgroup(String name, boolean subscribe, SortedList range) {
            if (name == null) {
                throw new RuntimeException("No newsgroup name");
            }

            if (range == null) {
                throw new RuntimeException("No newsgroup range");
            }

            this.name = name;
            this.subscribe = subscribe;
            this.range = range;
        }

        /**
         * This method converts XML attribute data from metadata folder into
         * Newsgroup instance.
         * 
         * @param attr
         *            Attributed read from metadata
         * @return Newsgroup instance
         * 
         * @exception IllegalArgumentException
         */
        public static Newsgroup newNewsgroup(XmlMetaData.Attribute attr) {
            if (attr == null) {
                throw new IllegalArgumentException("null attribute");
            }

            try {
                String name = null;
                boolean subscribe = false;
                SortedList range = new SortedList(new RangeCmp());
                String[] ranges = null;

                try {
                    name = attr.getString(TAG_NAME);
                } catch (Throwable e) {
                }

                try {
                    subscribe = attr.getBoolean(TAG_SUBSCRIBE);
                } catch (Throwable e) {
                }

                try {
                    ranges = attr.getStrings(TAG_RANGE);
                    for (int i = 0; (ranges != null) && (i < ranges.length); i++) {
                                                String[] r = StringHelper.split(
                                ranges[i], ",;: \t\n");
						range.add(new int[] { Integer.parseInt(r[0]),
								Integer.parseInt(r[1]) });
					}
				} catch (Throwable e) {
				}

				return new Newsgroup(name, subscribe, range);
			} catch (RuntimeException e) {
				throw e;
			} catch (Throwable t) {
				throw new IllegalArgumentException(t.toString());
			}
		}

		/**
		 * This method converts newsgroup data into XML attribute for metadata
		 * folder.
		 * 
		 * @return XML attribute
		 */
		public XmlMetaData.Attribute toXml() {
			XmlMetaData.Attribute attr = new XmlMetaData.Attribute(TAG_NEWSGROUP,
					"");

			attr.addAttribute(new XmlMetaData.Attribute(TAG_NAME, name));

			attr.addAttribute(new XmlMetaData.Attribute(TAG_SUBSCRIBE, String
					.valueOf(subscribe)));

			for (int i = 0; i < range.size(); i++) {
				int[] range2 = (int[]) range.get(i);

				attr.addAttribute(new XmlMetaData.Attribute(TAG_RANGE,
					(new StringBuffer()).append(range2[0]).append(",").
					append(range2[1]).toString()));
			}

			return attr;
		}

		/**
		 * returns true if seen.
		 * 
		 * @param r
		 *            range to check if seen
		 * 
		 * @return true if seen
		 */
		public synchronized boolean isRead(int[] r) {
			for (Iterator it = range.iterator(); it.hasNext();) {
				int[] r1 = (int[]) it.next();

				if (union(r1, r) != null) {
					return true;
				}
			}

			return false;
		}

		/**
		 * add number to range.
		 * 
		 * @param i
		 *            number to add
		 */
		public synchronized void add(int i) {
			add(range, new int[] { i, i });
		}

		/**
		 * add range.
		 * 
		 * @param start
		 *            start value to add
		 * @param end
		 *            end value to add
		 */
		public synchronized void add(int start, int end) {
			add(range, new int[] { start, end });
		}

		/**
		 * add range.
		 * 
		 * @param index
		 *            int array
		 */
		public synchronized void add(int[] index) {
			add(range, index);
		}

		static int[] union(int[] i1, int[] i2) {
			int[] newRange = null;

			if (((i1[0] >= i2[0]) && (i1[0] <= i2[1]))
					|| ((i2[0] >= i1[0]) && (i2[0] <= i1[1]))) {
				newRange = new int[] { Math.min(i1[0], i2[0]),
						Math.max(i1[1], i2[1]) };
			}

			return newRange;
		}

		static void add(SortedList list, int[] i) {
			for (int j = 0; j < list.size(); j++) {
				int[] i1 = (int[]) list.get(j);
				int[] newRange = union(i1, i);

				if (newRange != null) {
					i1[0] = newRange[0];
					i1[1] = newRange[1];

					return;
				}
			}

			// no match found
			list.add(i);
		}

		/**
		 * remove range.
		 * 
		 * @param i
		 *            number to remove
		 * 
		 * @return true if removed
		 */
		public synchronized boolean remove(int i) {
			return remove(new int[] { i, i });
		}

		/**
		 * remove range.
		 * 
		 * @param start
		 *            start value to remove
		 * @param end
		 *            end value to remove
		 * 
		 * @return true if removed
		 */
		public synchronized boolean remove(int start, int end) {
			return remove(new int[] { start, end });
		}

		/**
		 * remove range.
		 * 
		 * @param index
		 *            int array
		 * 
		 * @return true if removed
		 */
		public synchronized boolean remove(int[] index) {
			for (int j = 0; j < range.size(); j++) {
				int[] r1 = (int[]) range.get(j);

				if ((index[0] >= r1[0]) && (index[1] <= r1[1])) {
					range.remove(j);
					if ((index[0] - r1[0]) > 0) {
						add(r1[0], index[0] - 1);
					}

					if ((r1[1] - index[1]) > 0) {
						add(index[1] + 1, r1[1]);
					}

					return true;
				}
			}

			return false;
		}

		/**
		 * Getter method.
		 * 
		 * @return name.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Getter method.
		 * 
		 * @return true if subscribed otherwise false.
		 */
		public boolean isSubscribed() {
			return subscribe;
		}

		/**
		 * Setter method.
		 * 
		 * @param subscribe
		 *            sets subscribed or not.
		 */
		public void setSubscribed(boolean subscribe) {
			this.subscribe = subscribe;
		}

		/**
		 * Getter method.
		 * 
		 * @return range.
		 */
		public SortedList getRange() {
			return range;
		}
	}

	/**
	 * newsgroup comparator.
	 * 
	 * 
	 */
	public static class NewsgroupCmp implements java.util.Comparator {
		/**
		 * This method compares newsgroup names.
		 * 
		 * @param a1
		 *            N1
		 * @param b1
		 *            N2
		 * 
		 * @return comparison
		 */
		public int compare(Object a1, Object b1) {
			Newsgroup a = (Newsgroup) a1;
			Newsgroup b = (Newsgroup) b1;

			return a.name.compareTo(b.name);
		}
	}

	/**
	 * RangeComparator comparator.
	 * 
	 * 
	 */
	public static class RangeCmp implements java.util.Comparator {
		/**
		 * This method compares arrays.
		 * 
		 * @param a1
		 *            int[]
		 * @param b1
		 *            int[]
		 * 
		 * @return comparison
		 */
		public int compare(Object a1, Object b1) {
			int[] a = (int[]) a1;
			int[] b = (int[]) b1;

			return a[0] - b[0];
		}
	}
}
