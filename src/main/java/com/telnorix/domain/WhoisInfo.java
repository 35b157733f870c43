/*
 * Holds the parsed registration record of one domain and caches it on disk as XML. Setters
 * normalise values on the way in: setStatus folds several registry wordings into "Registered", and
 * setAvailable fills a missing status from the availability flag, which is why the constructor
 * calls setStatus before setAvailable. saveWhoisInfo writes the record to "<domain>.whois" in the
 * ConfigManager directory, and loadWhoisInfo reads it back only while the file is less than 24
 * hours old. Both methods first use isInsideDir to check that the file stays inside that
 * directory. Both then go through saveXml and loadXml, which share one format: an Integer count
 * followed by that many records.
 */
package com.telnorix.domain;

import com.telnorix.domain.util.ConfigManager;
import com.telnorix.util.StringHelper;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Date;

public class WhoisInfo implements Serializable {
    /**
     * Status codes are kept as plain ints; REGISTERED has the same value as ACTIVE (3), so the two
     * cannot be told apart.
     */
    public static final int UNKNOWN = -1;
    public static final int DELETED = 0;
    public static final int ONHOLD = 1;
    public static final int AVAILABLE = 2;
    public static final int ACTIVE = 3;
    public static final int REGISTERED = ACTIVE;

    protected String domain;
    protected String org;
    protected String registrar;
    protected String status;
    /**
     * Boolean rather than boolean so that null can mean availability is unknown; getStatus and
     * isInitialized both treat null that way.
     */
    protected Boolean available;
    protected long created;
    protected long expires;
    protected long updated;
    protected String addr;
    /**
     * The transient modifier only affects Java object serialization, which skips this field.
     */
    protected transient String raw;
    protected String[] dns;
    protected long dnsTS;
    protected String[] technicalContact;
    protected String[] adminContact;
    protected String[] billingContact;
    protected String[] emails;

    /**
     * A public no-argument constructor, which XMLDecoder needs to rebuild the records that loadXml
     * reads.
     */
    public WhoisInfo() {
    }

    public WhoisInfo(String domain, String org, String registrar, String status,
            long created, long expires, long updated, InetAddress addr,
            String[] dns, long dnsTS, String[] technicalContact,
            String[] adminContact, String[] billingContact, String[] emails,
            Boolean available, String raw) {
        setDomain(domain);
        setOrg(org);
        setRegistrar(registrar);
        setStatus(status);
        setCreated(created);
        setExpires(expires);
        setUpdated(updated);
        setAddress(addr);
        setDns(dns);
        setDnsTS(dnsTS);
        setTechnicalContact(technicalContact);
        setAdminContact(adminContact);
        setBillingContact(billingContact);
        setEmails(emails);
        // Must come after setStatus so that a null status is filled from the flag. In the reverse
        // order, setAvailable(true) would set "Available" and the later setStatus(null) would
        // clear it again.
        setAvailable(available);
        setRaw(raw);
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(final String domain) {
        this.domain = domain;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getOrg() {
        return org;
    }

    public String getRegistrar() {
        return registrar;
    }

    public void setRegistrar(final String registrar) {
        this.registrar = registrar;
    }

    public String getStatus() {
        // A non-empty stored status wins. Otherwise the text is derived from available, and when
        // neither is set the result is the empty string, never null.
        if (status != null && status.length() > 0) {
            return status;
        } else if (available != null) {
            if (available.booleanValue()) {
                return "Available";
            } else {
                return "Registered";
            }
        }
        return "";
    }

    @SuppressWarnings("nls")
    public void setStatus(final String status) {
        // Null passes through unchanged. Otherwise the value is passed through
        // StringHelper.trimWhitespace and replaced by "Registered" if it equals "ok" in any case
        // or contains "active", "lock" or "registered" case-insensitively. For example,
        // "clientTransferLock" becomes "Registered", while "pendingDelete" is kept as StringHelper
        // returns it.
        String fixedStatus = status;
        if (fixedStatus != null) {
            fixedStatus = StringHelper.trimWhitespace(fixedStatus);
            final String lowerStatus = fixedStatus.toLowerCase();
            if (lowerStatus.equalsIgnoreCase("ok")
                    || lowerStatus.indexOf("active") != -1
                    || lowerStatus.indexOf("lock") != -1
                    || lowerStatus.indexOf("registered") != -1) {
                fixedStatus = "Registered";
            }
        }
        this.status = fixedStatus;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(final long created) {
        this.created = created;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(final long expires) {
        this.expires = expires;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(final long updated) {
        this.updated = updated;
    }

    public String getAddress() {
        return addr;
    }

    public void setAddress(InetAddress addr) {
        // Only the host address text is stored, so getAddress and the XML file carry a String
        // rather than an InetAddress.
        this.addr = addr.getHostAddress();
    }

    public void setAddress(String addr) {
        this.addr = addr;
    }

    public String getRaw() {
        return this.raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String[] getDns() {
        return dns;
    }

    public boolean hasDns() {
        // True only when there is at least one entry and the first one is non-empty; later entries
        // are not checked, so {"", "ns1"} counts as having no DNS.
        return dns != null && dns.length > 0 && dns[0].length() > 0;
    }

    public void setDns(String[] dns) {
        this.dns = dns;
    }

    public long getDnsTS() {
        return dnsTS;
    }

    public void setDnsTS(long dnsTS) {
        this.dnsTS = dnsTS;
    }

    public Boolean isAvailable() {
        return available;
    }

    /** The bean getter of available, so that saveXml writes it (isAvailable returns a Boolean). */
    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        // The flag is always stored, but status is filled only while it is still null, so an
        // explicit status, even an empty one, is never overwritten here.
        this.available = available;
        if (status == null && available != null) {
            if (available.booleanValue()) {
                setStatus("Available");
            } else {
                setStatus("Registered");
            }
        }
    }

    public String[] getTechnicalContact() {
        return technicalContact;
    }

    public void setTechnicalContact(String[] technicalContact) {
        this.technicalContact = technicalContact;
    }

    public String[] getBillingContact() {
        return billingContact;
    }

    public void setBillingContact(String[] billingContact) {
        this.billingContact = billingContact;
    }

    public String[] getAdminContact() {
        return adminContact;
    }

    public void setAdminContact(String[] adminContact) {
        this.adminContact = adminContact;
    }

    public String[] getEmails() {
        return emails;
    }

    public void setEmails(String[] emails) {
        this.emails = emails;
    }

    public String getSummary() {
        // Each non-null field is followed by CRLF; a record with only a domain gives the domain
        // plus "\r\n", and with both fields null the result is "".
        final StringBuffer summaryBuffer = new StringBuffer();
        if (domain != null) {
            summaryBuffer.append(domain + "\r\n");
        }
        if (org != null) {
            summaryBuffer.append(org + "\r\n");
        }
        return summaryBuffer.toString();
    }

    @SuppressWarnings("nls")
    @Override
    public String toString() {
        // Time fields are epoch milliseconds wrapped in Date, so an unset 0 prints as the epoch
        // instant rather than as blank.
        return "domain=" + domain + "\n" + "org=" + org + "\n" + "registrar="
                + registrar + "\n" + "status=" + status + "\n" + "created="
                + new Date(this.created) + "\n" + "expires="
                + new Date(this.expires) + "\n" + "updated="
                + new Date(this.updated) + "\n" + "address=" + addr + "\n"
                + "dns=" + StringHelper.join(dns, "\n") + "\n" + "dnsTS="
                + new Date(this.dnsTS) + "\n" + "technicalContact="
                + StringHelper.join(technicalContact, "\n") + "\n"
                + "billingContact=" + StringHelper.join(billingContact, "\n")
                + "\n" + "adminContact="
                + StringHelper.join(adminContact, "\n") + "\n" + "emails="
                + StringHelper.join(emails, "\n") + "\n" + "available="
                + available + "\n" + "raw=" + raw;
    }

    public static WhoisInfo loadWhoisInfo(String domain) throws IOException,
            ClassNotFoundException {
        // The method returns null, not an exception, when the name leaves the config directory,
        // the file is missing or unreadable, the cache is stale, or the file holds no records.
        WhoisInfo whois = null;
        File configDir = ConfigManager.getInstance().getConfigDir();
        File whoisInfoFile = new File(configDir, domain + ".whois");
        // The domain goes straight into a file name, so a value such as "../x" could point outside
        // the directory; this check rejects it before the file is read or deleted.
        if (!isInsideDir(configDir, whoisInfoFile)) {
            return null;
        }
        if (whoisInfoFile.exists() && whoisInfoFile.canRead()) {
            // 24 hours
            if (System.currentTimeMillis() - whoisInfoFile.lastModified() < 24 * 3600 * 1000) {
                WhoisInfo[] whoisInfos = loadXml(whoisInfoFile);
                if (whoisInfos != null && whoisInfos.length > 0) {
                    // Only the first record in the file is used; saveWhoisInfo writes exactly one.
                    whois = whoisInfos[0];
                }
            } else {
                whoisInfoFile.delete();
            }
        }
        return whois;
    }

    public void saveWhoisInfo() throws IOException, ClassNotFoundException {
        // Writes only when there is DNS data, or a raw response for a domain known to be taken
        // (isInitialized); otherwise the call does nothing and no file is created.
        if (hasDns() || isInitialized()) {
            File configDir = ConfigManager.getInstance().getConfigDir();
            File whoisInfoFile = new File(configDir, domain + ".whois");
            if (!isInsideDir(configDir, whoisInfoFile)) {
                // Loading quietly returns null for a name that leaves the directory, but saving
                // treats it as an error.
                throw new IOException("Invalid domain name: " + domain);
            }
            saveXml(whoisInfoFile, new WhoisInfo[] { this });
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // A null directory falls back to new File(""), whose canonical path is the current working
        // directory.
        File base = dir != null ? dir : new File("");
        String dirPath = base.getCanonicalPath();
        // The trailing separator stops a sibling directory with a common prefix from passing: with
        // dir "/cfg", the path "/cfg2/x.whois" would otherwise start with "/cfg".
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        // Canonical paths resolve "." and ".." segments first, so "/cfg/../etc/x.whois" becomes
        // "/etc/x.whois" and fails the prefix test.
        return file.getCanonicalPath().startsWith(dirPath);
    }

    public static WhoisInfo[] loadXml(File file) throws IOException,
            ClassNotFoundException {
        return loadXml(new FileInputStream(file));
    }

    public static WhoisInfo[] loadXml(InputStream inStream) throws IOException,
            ClassNotFoundException {
        XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(inStream));
        // The stream must start with an Integer count, as saveXml writes it, and each following
        // object is cast to WhoisInfo; any other content ends in a ClassCastException.
        Integer count = (Integer) decoder.readObject();
        WhoisInfo[] whoisInfos = new WhoisInfo[count.intValue()];
        for (int i = 0; i < count.intValue(); i++) {
            whoisInfos[i] = (WhoisInfo) decoder.readObject();
        }
        // Closing the decoder also closes the underlying stream, including the FileInputStream
        // opened by loadXml(File).
        decoder.close();
        return whoisInfos;
    }

    public static void saveXml(File file, WhoisInfo[] whoisInfos)
            throws IOException, ClassNotFoundException {
        saveXml(new FileOutputStream(file), whoisInfos);
    }

    public static void saveXml(OutputStream outStream, WhoisInfo[] whoisInfos)
            throws IOException, ClassNotFoundException {
        if (whoisInfos == null) {
            // A null array is written as a count of 0, so loadXml later returns an empty array
            // instead of failing.
            whoisInfos = new WhoisInfo[0];
        }
        XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(outStream));
        // The count goes first so that loadXml knows how many records to read.
        encoder.writeObject(new Integer(whoisInfos.length));
        for (int i = 0; i < whoisInfos.length; i++) {
            encoder.writeObject(whoisInfos[i]);
        }
        encoder.flush();
        // close ends the XML document and closes the stream passed in, including the
        // FileOutputStream opened by saveXml(File).
        encoder.close();
    }

    public boolean isInitialized() {
        // True only when a raw response is present and available is FALSE. A null or TRUE flag, or
        // a null or empty raw text, gives false; so an available domain with raw text is saved
        // only if it also has DNS.
        return raw != null && raw.length() > 0 && available != null
                && !available.booleanValue();
    }
}
