package com.telnorix.mail.icep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.mail.MailLibrarySetup;

import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import org.junit.Before;
import org.junit.Test;

/** An account's newsgroups, their seen articles, and its own certificates. */
public class AccountTest {
    private Account account;

    @Before
    public void setUp() throws Exception {
        MailLibrarySetup.init();
        account = new Account("news.bluefrog.net", "mail.bluefrog.net", 119, 0, "ann", "secret",
                Account.PROTOCOL_NNTP);
    }

    /** Toggling a group that is not in the list yet subscribes to it; toggling again drops it. */
    @Test
    public void toggleSubscribesANewGroupThenDropsIt() throws Exception {
        account.toggleSubscribe("comp.lang.java");
        assertTrue(account.getNewsgroup("comp.lang.java").isSubscribed());
        account.toggleSubscribe("comp.lang.java");
        assertEquals(null, account.getNewsgroup("comp.lang.java"));
    }

    /** Taking an article out of a seen range leaves the articles on either side of it seen. */
    @Test
    public void removingAnArticleSplitsItsSeenRange() {
        Account.Newsgroup g = new Account.Newsgroup("comp.lang.java");
        g.add(1, 10);
        assertTrue(g.remove(5));
        assertFalse(g.isRead(new int[] { 5, 5 }));
        assertTrue(g.isRead(new int[] { 4, 4 }));
        assertTrue(g.isRead(new int[] { 6, 6 }));
        assertEquals(2, g.getRange().size());
    }

    /** A local mailbox account takes the negative port that getDefaultPort gives it. */
    @Test
    public void localMailboxAccountTakesItsDefaultPort() {
        int port = Account.getDefaultPort(Account.PROTOCOL_MBOX, false, false);
        assertEquals(port, new Account("inbox.mbox", null, port, 0, "ann", "",
                Account.PROTOCOL_MBOX).getPort());
    }

    /** The first signing key asked for is made with its certificate: RSA 2048, signed SHA-256. */
    @Test
    public void firstSigningKeyIsMadeWithItsCertificate() throws Exception {
        account.setSigningCertificateAlias("ann-signing");
        RSAPublicKey key = (RSAPublicKey) account.getSigningPublicKey();
        assertEquals(2048, key.getModulus().bitLength());
        X509Certificate cert = ApplicationModel.getConfig().getKeyStoreManager()
                .getCertificate("ann-signing");
        assertEquals("1.2.840.113549.1.1.11", cert.getSigAlgOID()); // sha256WithRSAEncryption
    }
}
