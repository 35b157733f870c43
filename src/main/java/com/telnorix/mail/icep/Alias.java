package com.telnorix.mail.icep;

import com.telnorix.xml.XmlMetaData;

/**
 * This class allows mapping a set for emails with alias name.
 * 
 * <XMP>
 * Alias file format:
 * 
 * <metadata>
 * <Alias>
 *   <Name>alias-name</Name>
 *   <Email>first-email</Email>
 *   <Email>second-email</Email>
 * </Alias>
 * </metadata>
 * </XMP>
 */

public class Alias implements Cloneable {
    /** Tag used for Alias. */
    public static final String TAG_ALIAS_ENTRY = "Alias";

    /** Tag used for Name attribute. */
    public static final String TAG_NAME = "Name";

    /** Tag used for Email attribute. */
    public static final String TAG_EMAIL = "Email";

    /**
     * Always trimmed and never null once constructed.
     */
    private String name;

    /**
     * Never null or empty once constructed; entries are trimmed and lower-cased.
     */
    private String[] emails;

    /**
     * Create alias name with list of emails
     * 
     * @param name
     *            the alias name
     * @param emails
     *            the emails
     */
    public Alias(String name, String[] emails) {
        setName(name);
        setEmails(emails);
    }

    /**
     * Compare two aliases.
     * 
     * @param other
     *            the other object
     * @return true if two Alias objects have the same name.
     */
    public boolean equals(Object other) {
        // Only the name is compared; a non-Alias argument raises ClassCastException.
        Alias g = (Alias) other;
        return (name.equals(g.name));
    }

    /**
     * Returns hashcode for this entry.
     * 
     * @return hashcode for this entry.
     */
    public int hashCode() {
        return (name.hashCode());
    }

    /**
     * Return entry in XML format.
     * 
     * @return our XML representation
     */
    public XmlMetaData.Attribute toXml() {
        final XmlMetaData.Attribute attr = new XmlMetaData.Attribute(
                TAG_ALIAS_ENTRY, "");
        attr.addAttribute(new XmlMetaData.Attribute(TAG_NAME, name));
        // Each email becomes its own Email child, matching the file format shown above.
        for (int i = 0; i < emails.length; i++) {
            attr.addAttribute(new XmlMetaData.Attribute(TAG_EMAIL, emails[i]));
        }
        return attr;
    }

    /**
     * Create a new alias from XML.
     * 
     * @param attr
     *            is the XML equivalent of alias.
     * @return the Alias
     */
    public static Alias newAlias(XmlMetaData.Attribute attr) {
        if (attr == null)
            throw new IllegalArgumentException("null attribute");
        try {
            String name = null;
            String[] emails = null;
            try {
                // A missing Name is tolerated here but then rejected by setName with
                // IllegalArgumentException.
                name = attr.getString(TAG_NAME);
            } catch (Throwable ignore) {
            }
            try {
                // Missing Email entries leave emails null, which setEmails rejects.
                emails = attr.getStrings(TAG_EMAIL);
            } catch (Throwable ignore) {
            }
            return new Alias(name, emails);
        } catch (RuntimeException ume) {
            // Runtime exceptions pass through unchanged; any other Throwable is wrapped as
            // IllegalArgumentException.
            throw ume;
        } catch (Throwable e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Returns human readable string.
     * 
     * @return human readable string.
     */
    public String toString() {
        // toString() is the XML form, so it is also the text sent in property change events.
        return (toXml().toString(2));
    }

    /**
     * This return name of alias.
     * 
     * @return name of alias.
     */
    public String getName() {
        return name;
    }

    /**
     * Set name of alias.
     * 
     * @param name
     *            the name of alias.
     */
    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is not specified");
        }
        // Always trimmed; the null branch never runs because of the check above.
        this.name = (name == null) ? "" : name.trim();
    }

    /**
     * Get array of email.
     * 
     * @return array of emails for alias.
     */
    public String[] getEmails() {
        return emails;
    }

    /**
     * Set email array. The emails are trimmed and lower-cased in place.
     * 
     * @param emails
     *            the emails.
     */
    public void setEmails(String[] emails) {
        if (emails == null || emails.length == 0) {
            throw new IllegalArgumentException("emails is not specified");
        }
        // The caller's array is kept and changed in place, not copied.
        this.emails = emails;
        // The loop body is empty; the trim and lower-casing happen in the update clause.
        for (int i = 0; i < emails.length; emails[i] = emails[i].trim()
                .toLowerCase(), i++)
            ;
    }

    /**
     * Clones the Alias.
     * 
     * @return a clone of this instance.
     */
    public Object clone() {
        try {
            Alias b = (Alias) super.clone();
            b.name = (name == null) ? "" : new String(name);
            // Reuses the same emails array as this instance, so the clone and the original share
            // it.
            b.setEmails(emails); // call setEmails
            return b;
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException("Unexpected CloneNotSupportedException: "
                    + ex);
        }
    }
}
