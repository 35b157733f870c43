/*
 * Builds and unpacks S/MIME mail with the Bouncy Castle S/MIME generators and parsers, using a
 * KeyStore whose aliases are email addresses. On the sending side, build turns a message's content
 * into one body part, optionally signs or clear-signs it with the sender's key, optionally
 * encrypts it for the recipient, and can attach the sender's certificate before replacing the
 * message content. On the receiving side, getContent asks SMIMEFactory which parser fits, then
 * decrypts with the first recipient alias that has both a certificate and a key, or verifies a
 * signature against the sender's chain and reports the outcome through a BooleanHolder. The
 * certificate helpers read keystore entries or streams and parse them again with the Bouncy Castle
 * certificate factory.
 */
package com.telnorix.mail.smime;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.util.ByteDataSource;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.holder.BooleanHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.security.cert.CertificateException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.jce.provider.JDKX509CertificateFactory;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.generators.SMIMEClearSignedGenerator;
import org.bouncycastle.mail.smime.generators.SMIMEEncryptedGenerator;
import org.bouncycastle.mail.smime.generators.SMIMESignedGenerator;
import org.bouncycastle.mail.smime.parsers.SMIMEClearSignedParser;
import org.bouncycastle.mail.smime.parsers.SMIMEEncryptedParser;
import org.bouncycastle.mail.smime.parsers.SMIMEFactory;
import org.bouncycastle.mail.smime.parsers.SMIMEParser;
import org.bouncycastle.mail.smime.parsers.SMIMESignedParser;

public class SmimeHelper {
    public static MimeBodyPart makeMimeBodyPart(final String content)
            throws MessagingException {
        MimeBodyPart mimeBody = new MimeBodyPart();
        mimeBody.setText(content);
        return mimeBody;
    }

    /**
     * Passes the multipart's own content type, boundary parameter included, so the wrapped parts
     * can still be parsed back out of the body part.
     */
    public static MimeBodyPart makeMimeBodyPart(final MimeMultipart multipart)
            throws MessagingException {
        MimeBodyPart mimeBody = new MimeBodyPart();
        mimeBody.setContent(multipart, multipart.getContentType());
        return mimeBody;
    }

    public static MimeMultipart makeMimeMultipart(String content1,
            String content2) throws MessagingException {
        MimeMultipart mimeMultipart = new MimeMultipart();
        mimeMultipart.addBodyPart(makeMimeBodyPart(content1));
        mimeMultipart.addBodyPart(makeMimeBodyPart(content2));
        return mimeMultipart;
    }

    /**
     * Returns the multipart held inside the generated body part rather than the part itself, so
     * callers can add further body parts, such as a certificate attachment, beside the content and
     * signature. The chain given to the generator holds only the signing certificate.
     */
    public static MimeMultipart clearSigned(MimeBodyPart body,
            X509Certificate x509Certificate, PrivateKey privateKey)
            throws Exception {
        SMIMEClearSignedGenerator gen = new SMIMEClearSignedGenerator();
        gen.setContent(body);
        gen.setSigningKey(privateKey);
        gen.setSignatureAlgorithm(1);
        gen.setSigningCertificate(x509Certificate);
        X509Certificate[] x509Certificates = new X509Certificate[1];
        x509Certificates[0] = x509Certificate;
        gen.setCertificateChain(x509Certificates);

        MimeBodyPart mimeBody = (MimeBodyPart) gen.generate();
        MimeMultipart digest = (MimeMultipart) mimeBody.getContent();
        return digest;
    }

    /**
     * Encrypts for exactly one key-transport recipient, the holder of the given certificate.
     */
    public static MimeBodyPart encrypt(MimeBodyPart body,
            X509Certificate x509Certificate) throws Exception {
        SMIMEEncryptedGenerator gen = new SMIMEEncryptedGenerator();
        gen.setContent(body);
        gen.setContentEncryptionAlgorithm(1);
        gen.addKeyTransRecipient(x509Certificate);
        MimeBodyPart mb = (MimeBodyPart) gen.generate();
        return mb;
    }

    /**
     * Signs with a one-certificate chain holding just the signer's certificate, and returns the
     * generated body part unwrapped.
     */
    public static MimeBodyPart sign(MimeBodyPart body,
            X509Certificate x509Certificate, PrivateKey privateKey)
            throws Exception {
        SMIMESignedParser s = new SMIMESignedParser(null);
        SMIMESignedGenerator gen = new SMIMESignedGenerator();
        gen.setContent(body);
        gen.setSigningKey(privateKey);
        gen.setSignatureAlgorithm(2);
        gen.setSigningCertificate(x509Certificate);
        X509Certificate[] x509Certificates = new X509Certificate[1];
        x509Certificates[0] = x509Certificate;
        gen.setCertificateChain(x509Certificates);
        MimeBodyPart mb = (MimeBodyPart) gen.generate();
        return mb;
    }

    // //////////////////////////////////////////////////////////
    // DECODING
    // ////////////////////////////////////////////////////////

    public static boolean isSmimeType(Object content)
    throws MessagingException {
        return SMIMEFactory.isSMIMEType(content);
    }

    public static boolean isSmimeEncrypted(Object content)
            throws MessagingException {
        return SMIMEFactory.isSMIMEEncrypted(content);
    }

    public static boolean isSmimeSigned(Object content)
            throws MessagingException {
        return SMIMEFactory.isSMIMESigned(content);
    }
    
    public static boolean isSmimeClearSigned(Object content)
    throws MessagingException {
return SMIMEFactory.isSMIMEClearSigned(content);
}

    /**
     * Checks in a fixed order and stops at the first match, falling back to the general S/MIME
     * type test only when none of the three specific tests match.
     */
    public static boolean isSmime(Object content) throws MessagingException {
        if (isSmimeEncrypted(content))
            return true;
        if (isSmimeSigned(content))
            return true;
        if (isSmimeClearSigned(content))
            return true;
        return isSmimeType(content);
    }

    public static SMIMEParser getSMIMEParser(Object content, Session session)
    throws SMIMEException, MessagingException, IOException,
    CMSException {
        return SMIMEFactory.getSMIMEParser(content, session);
    }      
    

    /**
     * A part that is not S/MIME encrypted comes back as the same object, so callers may pass any
     * part.
     */
    public static Part decrypt(Session session, Part content,
            X509Certificate x509Certificate, PrivateKey privateKey)
            throws Exception {
        if (isSmimeEncrypted(content)) {
            SMIMEEncryptedParser enc = new SMIMEEncryptedParser(session);
            return enc.decrypt(content, x509Certificate, privateKey);
        } else {
            return content;
        }
    }

    /**
     * Verification runs only when a non-empty certificate array is given; with null or an empty
     * array the signed content is extracted without checking, and a failed check throws instead of
     * returning the content.
     */
    public static Part getSignedPart(Session session, Part part,
            X509Certificate[] x509Certificates) throws Exception {
        if (isSmimeSigned(part)) {
            SMIMESignedParser s = new SMIMESignedParser(session);
            if (null != x509Certificates && x509Certificates.length > 0 && !s.verify(part, x509Certificates)) {                                        
                throw new SMIMEException("Unable to verify recipient certificate");
            }
            return s.getContent(part);
        } else {
            return part;
        }
    }
    
    public static Part getClearSignedPart(Session session, Part part,
            X509Certificate[] x509Certificates) throws Exception {
        if (isSmimeClearSigned(part)) {
            SMIMEClearSignedParser s = new SMIMEClearSignedParser(session);
            if (null != x509Certificates && x509Certificates.length > 0 && !s.verify(part, x509Certificates)) {                                        
                throw new SMIMEException("Unable to verify recipient certificate");
            }
            return s.getContent(part);
        } else {
            return part;
        }
    }
    
    /**
     * The holder is reset to false first and set to true only after a successful signature check,
     * so the encrypted and plain paths, and any SMIMEException, always leave it false.
     */
    public static Part getContent(Session session, Part part,
            Address from, Address[] toAddresses, KeyStore keyStore, String keyStorePassword,
            BooleanHolder verifiedHolder) throws Exception {
        String fromEmail = SmtpUtil.getEmail(from);
        try {
            verifiedHolder.setValue(false);
            // Throws SMIMEException for parts it does not recognise, which the catch below turns
            // into returning the part unchanged.
            SMIMEParser parser = SMIMEFactory.getSMIMEParser(part, session);

            // encrypted message
            if (parser instanceof SMIMEEncryptedParser) {
                SMIMEEncryptedParser enc = (SMIMEEncryptedParser) parser;
                
                X509Certificate cert  = null;
                PrivateKey privateKey = null;
                // Takes the first recipient whose address has both a certificate and a private key
                // in the keystore; e.g. with recipients a and b where only b has both, the loop
                // stops at b. If none match, the values from the last address tried remain and the
                // checks below decide.
                for (int i=0; i < toAddresses.length;i++) {
                    String toEmail = SmtpUtil.getEmail(toAddresses[i]);
                    cert = getCertificate(keyStore, toEmail);
                    privateKey = (PrivateKey) keyStore.getKey(toEmail,
                            keyStorePassword.toCharArray());
                    if (cert != null && privateKey != null) {
                        break;
                    }
                }
                // recipient's certificate and private-key
                if (cert == null) {
                    throw new CertificateException(
                            "No certificate found for to-address "
                                    + toAddresses[0]);
                }
                if (privateKey == null) {
                    throw new MessagingException(
                            "No private-key found for to-address "
                                    + toAddresses[0]);
                }

                // Only the outer encryption layer is removed; a signature inside the decrypted
                // part is neither checked nor unwrapped here, so the holder stays false unless
                // getContent is called again on the result.
                part = enc.decrypt(part, cert, privateKey);
            } else if (parser instanceof SMIMESignedParser) {
                SMIMESignedParser signedParser = (SMIMESignedParser) parser;
                // The sender's chain is looked up under the from-address alias; with no chain the
                // signed content is still returned, only unverified.
                X509Certificate[] certs = getCertificateChain(keyStore, fromEmail);
                if (certs != null && certs.length > 0) {
                    if (signedParser.verify(part, certs)) {
                        verifiedHolder.setValue(true);
                    }
                }
                // Content is extracted whether or not verification succeeded; callers must read
                // the holder to know if the signature was trusted.
                part = signedParser.getContent(part);
            } else if (parser instanceof SMIMEClearSignedParser) {
                SMIMEClearSignedParser signedParser = (SMIMEClearSignedParser) parser;
                X509Certificate[] certs = getCertificateChain(keyStore, fromEmail);
                if (certs != null && certs.length > 0) {
                    if (signedParser.verify(part, certs)) {
                        verifiedHolder.setValue(true);
                    }
                }
                part = signedParser.getContent(part);
            } else {
                // no encryption
                verifiedHolder.setValue(false);
            }
        } catch (SMIMEException e) {
            // not an S/MIME part, return it unchanged
        }
        return part;
    }

    public static EnvelopedData getEnvelopedData(Part part)
            throws IOException, MessagingException, CMSException {
        // Assumes the part's content is the raw byte array of a CMS ContentInfo; any other content
        // type fails the cast with a ClassCastException.
        byte[] content = (byte[]) part.getContent();
        
        // The stream is closed only after the enveloped data has been read out, since readObject
        // needs it open.
        ASN1InputStream asnInputStream = ContentInfo.getInputStream(new ByteArrayInputStream(content));
        ContentInfo contentInfo = ContentInfo.getInstance(asnInputStream.readObject());
        EnvelopedData data = EnvelopedData.getInstance(contentInfo.getContent());
        asnInputStream.close();
        
        return data;
    }
        
    /**
     * signOnly is checked before clearSign, so when both are true only the opaque signature is
     * made. The steps run in a fixed order: unwrap the content into one body part, sign, encrypt,
     * attach the certificate, then set the content and save.
     */
    public static void build(boolean signOnly,
            boolean clearSign, boolean encryptAndAddcert, 
            MimeMessage message, KeyStore keyStore,
            String keyStorePassword) throws Exception {
        
        
        String fromEmail = SmtpUtil.getEmail(message.getFrom());
        // The recipient address is taken from all recipients combined, and it picks the
        // certificate used for encryption.
        String toEmail = SmtpUtil.getEmail(message.getAllRecipients());
        MimeBodyPart messageBody = null;
        Object content = message.getContent();        
        MimeMultipart clearSigned = null;

        if (content instanceof MimeBodyPart) {
            messageBody = (MimeBodyPart) content;
        } else if (content instanceof MimeMultipart) {
            messageBody = makeMimeBodyPart((MimeMultipart) content);
        } else if (content instanceof String) {
            messageBody = makeMimeBodyPart((String) content);
        } else {
            System.out.println("SmimeHelper.build unknown content type "
                    + content.getClass().getName());
            // Falls back to copying the message's own data handler so unknown content kinds are
            // still carried over.
            messageBody = new MimeBodyPart();
            messageBody.setDataHandler(message.getDataHandler());
        }

        // first sign if requested
        if (signOnly) {
            // The keystore alias is the sender's address, and the key must be stored under the
            // keystore password.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(fromEmail,
                    keyStorePassword.toCharArray());
            if (privateKey == null) {
                throw new MessagingException(
                        "No private key found for from-address " + fromEmail);
            }
            X509Certificate x509Certificate = getCertificate(keyStore, fromEmail);
            if (x509Certificate == null) {
                throw new CertificateException(
                        "No certificate found for from-address " + fromEmail);
            }
            messageBody = sign(messageBody, x509Certificate, privateKey);
        } else if (clearSign) {
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(fromEmail,
                    keyStorePassword.toCharArray());
            if (privateKey == null) {
                throw new MessagingException(
                        "No private key found for from-address " + fromEmail);
            }
            X509Certificate x509Certificate = getCertificate(keyStore, fromEmail);
            if (x509Certificate == null) {
                throw new CertificateException(
                        "No certificate found for from-address " + fromEmail);
            }
                // Keeps the clear-signed multipart apart from messageBody, so the final step can
                // decide whether it becomes the message content directly.
                clearSigned = clearSigned(messageBody, x509Certificate,
                        privateKey);
        }
        // now encrypt if requested
        if (encryptAndAddcert) {
            X509Certificate x509Certificate = getCertificate(keyStore, toEmail);            
            if (x509Certificate == null) {
                throw new CertificateException(
                        "No certificate found for to-address " + toEmail);
            }
            if (null != clearSigned) {
                messageBody = encrypt(makeMimeBodyPart(clearSigned),
                        x509Certificate);
                // Clearing this sends the final step to the new-multipart branch, so the
                // unencrypted signed multipart is never set as content.
                clearSigned = null;
            } else { 
                messageBody = encrypt(messageBody, x509Certificate);
            }
        }

        MimeBodyPart cert = null;
        // This depends only on the configuration flag and on whether a sender certificate exists,
        // not on whether encryption was requested, so signed-only mail can carry the certificate
        // too.
        if (ApplicationModel.getConfig()
                .isSendCertificateWithEncryptedEmail()) {
            X509Certificate x509Certificate = getCertificate(keyStore, fromEmail);
            if (x509Certificate != null) {
                byte[] data = x509Certificate.getEncoded();
                // now make an attachment
                cert = new MimeBodyPart();
                ByteDataSource ds = new ByteDataSource(data,
                        "application/pkix-cert");
                cert.setDataHandler(new DataHandler(ds));
                cert.setFileName(fromEmail + ".cer");
            }
        }

        // add multipart message
        if (clearSigned != null) {
           if (null != cert) {
               clearSigned.addBodyPart(cert);
           }
           message.setContent(clearSigned);
        } else { 
            MimeMultipart mainPart = new MimeMultipart();
            mainPart.addBodyPart(messageBody);        
            if (null != cert) {
                mainPart.addBodyPart(cert);
            }
            message.setContent(mainPart);
        }
        // Updates the message headers to match the new content; without it the headers stay as
        // they were before the S/MIME parts were set.
        message.saveChanges();
    }

    /**
     * Returns null for a null stream. The whole stream is buffered one byte at a time before
     * parsing, and only the first certificate in it is returned.
     */
    public static X509Certificate createCertificate(InputStream certIn)
            throws Exception {
        if (certIn == null) {
            return null;
        }
        // read the whole certificate into memory
        ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
        int c;
        while ((c = certIn.read()) != -1) {
            baos.write(c);
        }
        byte[] certBin = baos.toByteArray();
        JDKX509CertificateFactory certFactory = new JDKX509CertificateFactory();
        X509Certificate x509Certificate = (X509Certificate) certFactory
                .engineGenerateCertificate(new ByteArrayInputStream(certBin));
        return x509Certificate;
    }

    /**
     * Returns null when the alias has no chain; otherwise each entry is re-encoded and parsed
     * again, so the array has the keystore chain's length and order.
     */
    public static X509Certificate[] getCertificateChain(KeyStore keyStore,
            String email) throws Exception {
        Certificate[] certs = keyStore.getCertificateChain(email);
        if (certs == null) {
            return null;
        }
        final X509Certificate[] x509certs = new X509Certificate[certs.length];
        for (int i = 0; i < certs.length; i++) {
            byte[] data = certs[i].getEncoded();
            JDKX509CertificateFactory certFactory = new JDKX509CertificateFactory();
            x509certs[i] = (X509Certificate) certFactory
                    .engineGenerateCertificate(new ByteArrayInputStream(data));
        }
        return x509certs;
    }

    /**
     * Returns null when the alias has no certificate; otherwise the encoded form is parsed again
     * with the Bouncy Castle factory, so the result is an X509Certificate whatever class the
     * keystore returned.
     */
    public static X509Certificate getCertificate(KeyStore keyStore, String email)
            throws Exception {
        Certificate cert = keyStore.getCertificate(email);
        if (cert == null) {
            return null;
        }
        byte[] data = cert.getEncoded();
        JDKX509CertificateFactory certFactory = new JDKX509CertificateFactory();
        return (X509Certificate) certFactory
                .engineGenerateCertificate(new ByteArrayInputStream(data));

    }
}
