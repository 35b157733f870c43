package com.telnorix.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

/**
 * Registration details with their licence key, read from a registration file (XML properties),
 * from a URL giving such a file, or from a licence key alone.
 * <p>
 * A licence key is <code>base64(details) + "." + base64(signature)</code>. The details are the
 * lines product, organisation, name, e-mail, host (empty for any host), expiry time in
 * milliseconds and category; the signature is an Ed25519 signature over them, made by the vendor
 * and checked here against the vendor's public key. This program holds no private key and makes
 * no keys.
 */
public class LicenseKey {
    /** The vendor's public key (X.509 encoded Ed25519) that licence keys must verify against. */
    private static final String VENDOR_KEY = "MCowBQYDK2VwAyEAQpWTTMGgt3mu64bn2JIvF2ihBPO14GwT84QD+cNdVBs=";

    /**
     * Holds every detail as a string property. These keys are also the keys of a saved
     * registration file.
     */
    private final Properties details = new Properties();

    /**
     * Stays 0 unless the licence-key constructor set it. The file, URL and detail constructors
     * never set it.
     */
    private long expires;

    /** Reads the registration details from a registration file. */
    public LicenseKey(AbstractLicenseManager manager, File file) throws IOException {
        // load() closes the stream even when parsing fails.
        load(new FileInputStream(file));
    }

    /** Reads the registration details from a registration file at a URL. */
    public LicenseKey(AbstractLicenseManager manager, URL url) throws IOException {
        load(url.openStream());
    }

    /**
     * Takes the details from a licence key, after checking that it carries the vendor's signature
     * and is for the manager's product.
     * 
     * @throws IllegalLicenseException if the key is malformed, does not verify or is for another
     *             product
     */
    public LicenseKey(AbstractLicenseManager manager, String key) throws IllegalLicenseException {
        // Trimming lets a pasted key carry surrounding spaces or line breaks. The basic Base64
        // decoder rejects any whitespace left inside.
        key = key.trim();
        // The Base64 alphabet has no '.', so the first dot separates the details from the
        // signature.
        int dot = key.indexOf('.');
        if (dot < 0) {
            throw new IllegalLicenseException("This is not a licence key");
        }
        String[] fields;
        try {
            byte[] data = Base64.getDecoder().decode(key.substring(0, dot));
            // The signature is checked over the raw decoded bytes before any field is read or
            // trusted.
            Signature signature = Signature.getInstance("Ed25519");
            signature.initVerify(KeyFactory.getInstance("Ed25519").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(VENDOR_KEY))));
            signature.update(data);
            if (!signature.verify(Base64.getDecoder().decode(key.substring(dot + 1)))) {
                throw new IllegalLicenseException("The licence key was not issued by the vendor");
            }
            // The limit -1 keeps trailing empty fields, so an empty host or category still counts.
            // For example "p\no\nn\ne\n\n99\n" gives 7 fields, the last one empty.
            fields = new String(data, StandardCharsets.UTF_8).split("\n", -1);
            if (fields.length != 7 || !fields[0].equals(manager.product)) {
                throw new IllegalLicenseException("The licence key is not for this program");
            }
            // NumberFormatException from here and Base64 errors are IllegalArgumentExceptions and
            // become "malformed". The IllegalLicenseExceptions thrown above are not, so they pass
            // through unchanged. The category, fields[6], is not stored.
            expires = Long.parseLong(fields[5]);
        } catch (IllegalArgumentException e) {
            // bad Base64 or a bad expiry time
            throw new IllegalLicenseException("The licence key is malformed: " + e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new IllegalLicenseException("The licence key does not verify: " + e);
        }
        // Details are set only after the signature, product and expiry have all passed. The stored
        // key is the trimmed one.
        details.setProperty("product", fields[0]);
        details.setProperty("organization", fields[1]);
        details.setProperty("name", fields[2]);
        details.setProperty("email", fields[3]);
        details.setProperty("host", fields[4]);
        details.setProperty("key", key);
    }

    /** Holds the given registration details, e.g. to save them as a registration file. */
    public LicenseKey(AbstractLicenseManager manager, String product, String organization,
            String name, String email, String street, String phone, String state, String zip,
            String city, String country, String host, String key) {
        // Every argument must be non-null, since Properties rejects null values. This constructor
        // verifies nothing and leaves the expiry at 0.
        details.setProperty("product", product);
        details.setProperty("organization", organization);
        details.setProperty("name", name);
        details.setProperty("email", email);
        details.setProperty("street", street);
        details.setProperty("phone", phone);
        details.setProperty("state", state);
        details.setProperty("zip", zip);
        details.setProperty("city", city);
        details.setProperty("country", country);
        details.setProperty("host", host);
        details.setProperty("key", key);
    }

    /**
     * The stream is closed here in every case, so callers must not reuse it.
     */
    private void load(InputStream in) throws IOException {
        try {
            details.loadFromXML(in);
        } finally {
            in.close();
        }
    }

    /** Writes the registration details as a registration file. */
    public void save(File file) throws IOException {
        // storeToXML writes UTF-8. The file is closed even if writing fails.
        OutputStream out = new FileOutputStream(file);
        try {
            details.storeToXML(out, "licence registration");
        } finally {
            out.close();
        }
    }

    /** The end of the licence, in milliseconds; known only for a verified key. */
    public long getExpires() {
        // Returns 0 for details read from a file or URL or given directly.
        return expires;
    }

    // The getters return null for a detail the source does not give.

    public String getName() {
        return details.getProperty("name");
    }

    public String getEmail() {
        return details.getProperty("email");
    }

    public String getOrganization() {
        return details.getProperty("organization");
    }

    public String getStreet() {
        return details.getProperty("street");
    }

    public String getPhone() {
        return details.getProperty("phone");
    }

    public String getCity() {
        return details.getProperty("city");
    }

    public String getState() {
        return details.getProperty("state");
    }

    public String getZip() {
        return details.getProperty("zip");
    }

    public String getCountry() {
        return details.getProperty("country");
    }

    public String getHost() {
        return details.getProperty("host");
    }

    public String getLicKey() {
        return details.getProperty("key");
    }
}
