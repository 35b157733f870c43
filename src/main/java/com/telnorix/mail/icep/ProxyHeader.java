/*
 * Holds one stored record of message headers tied to a rule and a message ID, and converts it to
 * and from XmlMetaData attribute trees. toXml and newProxyHeader form a pair: the rule and message
 * ID travel URL-encoded as UTF-8, the receive date as a decimal string, and each MessageHeader as
 * a Header element whose Name and Value children are CDATA-wrapped. Identity comes from toString,
 * which equals and hashCode both use, so collections of ProxyHeader objects compare on that text.
 * A receive date of zero or less is replaced by the current time, both in the constructor and in
 * setReceiveDate.
 */
package com.telnorix.mail.icep;

import com.telnorix.xml.XmlMetaData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ProxyHeader implements Cloneable {
    public static final String CDATA_PRE = "<![CDATA[";

    public static final String CDATA_SUF = "]]>";

    public static final String TAG_PROXY_HEADER = "ProxyHeader";

    public static final String TAG_RULE = "Rule";

    public static final String TAG_MESSAGE_ID = "MessageID";

    public static final String TAG_RECEIVE_DATE = "ReceiveDate";
    
    public static final String TAG_HEADER = "Header";

    /**
     * A single name/value pair; null parts become "" so toString and toXml never print "null".
     */
    public static class MessageHeader implements Cloneable {
        public static final String TAG_NAME = "Name";

        public static final String TAG_VALUE = "Value";

        private String name;

        private String value;

        /**
         * Unlike setName and setValue, the constructor stores its arguments untrimmed.
         */
        public MessageHeader(String name, String value) {
            this.name = name == null ? "" : name;
            this.value = value == null ? "" : value;
        }

        public XmlMetaData.Attribute toXml() {
            // The Header element carries an empty value; its content lives in the two child
            // elements.
            XmlMetaData.Attribute t = new XmlMetaData.Attribute(TAG_HEADER, "");
            t.addAttribute(new XmlMetaData.Attribute(TAG_NAME, cdata(name)));
            t.addAttribute(new XmlMetaData.Attribute(TAG_VALUE, cdata(value)));

            return t;
        }

        /**
         * Rebuilds a pair written by toXml. A missing or unreadable Name or Value child is
         * swallowed and becomes "" through the constructor, so only a null argument throws.
         */
        public static MessageHeader newMessageHeader(XmlMetaData.Attribute attr) {
            if (attr == null) {
                throw new IllegalArgumentException("null attribute");
            }

            try {
                String name = null;
                String value = null;

                try {
                    name = attr.getString(TAG_NAME);
                }
                catch (Throwable t) {
                }
                try {
                    value = attr.getString(TAG_VALUE);
                }
                catch (Throwable t) {
                }

                return new MessageHeader(name, value);
            }
            catch (RuntimeException rex) {
                throw rex;
            }
            catch (Throwable ex) {
                throw new IllegalArgumentException(ex.toString());
            }
        }

        public String toString() {
            StringBuffer t = new StringBuffer();
            t.append(name).append(": ").append(value);

            return t.toString();
        }

        public Object clone() {
            try {
                MessageHeader cl = (MessageHeader) super.clone();

                // Both fields are copied into new String objects, so the clone shares no string
                // instances with the original.
                cl.name = this.name == null ? "" : new String(this.name);
                cl.value = this.value == null ? "" : new String(this.value);

                return cl;
            }
            catch (CloneNotSupportedException cnsx) {
                throw new RuntimeException("Unexpected CloneNotSupportedException: " + cnsx);
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            // Trimming happens only here and in setValue; "  X-Id " becomes "X-Id".
            this.name = name == null ? "" : name.trim();
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value == null ? "" : value.trim();
        }
    }

    private String rule;

    private String messageID;

    /**
     * Milliseconds since the epoch, as System.currentTimeMillis returns; never zero or negative
     * after construction or setReceiveDate.
     */
    private long receiveDate;
    
    /**
     * Raw ArrayList of MessageHeader. setHeaders and add skip entries already present by equals,
     * which MessageHeader inherits from Object, so two separate instances with the same text are
     * both kept.
     */
    private ArrayList headers;

    public ProxyHeader(String rule, String messageID, long receiveDate, 
            MessageHeader[] headers) {
        this.rule = rule;
        this.messageID = messageID;
        this.receiveDate = receiveDate <= 0 ? System.currentTimeMillis()
                : receiveDate;
        // setHeaders builds a fresh list, so later changes to the caller's array do not affect
        // this object.
        setHeaders(headers);
    }

    public String toString() {
        StringBuffer t = new StringBuffer();
        // Example: rule "r1", ID "abc", date 1000 and one header Subject: Hi give
        // "r1.abc.1000.Subject: Hi"; several headers follow one another with no separator.
        t.append(rule + "." + messageID + ".");
        t.append(receiveDate + ".");
        for (int i = 0; i < headers.size(); i++) {
            t.append("" + headers.get(i));
        }
        
        return t.toString();
    }

    public boolean equals(Object o) {
        // Equality is textual: two records match when rule, ID, date and every header string, in
        // order, produce the same toString.
        ProxyHeader other = (ProxyHeader) o;

        return this.toString().equals(other.toString());
    }

    public int hashCode() {
        return this.toString().hashCode();
    }

    public XmlMetaData.Attribute toXml() {
        XmlMetaData.Attribute t = new XmlMetaData.Attribute(TAG_PROXY_HEADER, "");
        try {
            // URL encoding keeps these values as plain text in the element; newProxyHeader
            // reverses it with URLDecoder.
            t.addAttribute(new XmlMetaData.Attribute(TAG_RULE, URLEncoder
                    .encode(rule, "UTF-8")));
            t.addAttribute(new XmlMetaData.Attribute(TAG_MESSAGE_ID, URLEncoder
                    .encode(messageID, "UTF-8")));
        }
        catch (UnsupportedEncodingException uex) {
            uex.printStackTrace();
            throw new RuntimeException(uex.toString());
        }
        t.addAttribute(new XmlMetaData.Attribute(TAG_RECEIVE_DATE, String.valueOf(receiveDate)));
        // Headers are written in list order, after the rule, ID and date children.
        for (int i = 0; i < headers.size(); i++) {
            t.addAttribute(((MessageHeader)headers.get(i)).toXml());
        }

        return t;
    }

    /**
     * Each field is read in its own try block, so an absent or malformed child leaves that field
     * at null, 0 or no headers instead of aborting. A receive date left at 0 then becomes the
     * current time in the constructor.
     */
    public static ProxyHeader newProxyHeader(XmlMetaData.Attribute attr) {
        if (attr == null) {
            throw new IllegalArgumentException("null attribute");
        }

        try {
            String rule = null;
            long receiveDate = 0;
            String messageID = null;
            MessageHeader[] headers = null;

            try {
                rule = URLDecoder.decode(attr.getString(TAG_RULE), "UTF-8");
            }
            catch (Throwable t) {
            }
            try {
                messageID = URLDecoder.decode(attr.getString(TAG_MESSAGE_ID), "UTF-8");
            }
            catch (Throwable t) {
            }
            try {
                receiveDate = attr.getLong(TAG_RECEIVE_DATE);
            }
            catch (Throwable t) {
            }
            try {
                XmlMetaData.Attribute[] attrs = attr.getAttributes(TAG_HEADER);
                headers = new MessageHeader[attrs.length];
                for (int i = 0; i < attrs.length; i++) {
                    headers[i] = MessageHeader.newMessageHeader(attrs[i]);
                }
            }
            catch (Throwable t) {
            }

            return new ProxyHeader(rule, messageID, receiveDate, headers);
        }
        catch (RuntimeException rex) {
            throw rex;
        }
        catch (Throwable ex) {
            throw new IllegalArgumentException(ex.toString());
        }
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule == null ? "" : rule.trim();
    }

    public long getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(long receiveDate) {
        this.receiveDate = receiveDate <= 0 ? System.currentTimeMillis()
                : receiveDate;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID == null ? "" : messageID.trim();
    }

    public int getHeaderCount() {
        return headers.size();
    }
    
    public MessageHeader[] getHeaders() {
        MessageHeader[] mh = new MessageHeader[headers.size()];
        for (int i = 0; i < headers.size(); i++) {
            mh[i] = (MessageHeader)headers.get(i);
        }
        return mh;
    }
    
    public void setHeaders(ProxyHeader.MessageHeader[] headers) {
        this.headers = new ArrayList();
        for (int i = 0; headers != null && i < headers.length; i++) {
            // indexOf uses equals, so the same MessageHeader instance passed twice is kept once;
            // the first occurrence wins and array order is kept.
            if (this.headers.indexOf(headers[i]) == -1) {
                this.headers.add(headers[i]);
            }
        }
    } 
    
    public void add(String name, String value) {
        MessageHeader h = new MessageHeader(name, value);
        add(h);
    }
    
    public void add(MessageHeader header) {
        if (headers.indexOf(header) == -1) {
            headers.add(header);
        }
    }

    public void remove(MessageHeader header) {
        // Removes only the first matching entry, found by equals, which is identity for
        // MessageHeader.
        int idx = headers.indexOf(header);
        if (idx != -1) {
            headers.remove(idx);
        }
    }
    
    /**
     * True when the milliseconds elapsed since receiveDate exceed the number returned by
     * getProxyHeadersObsoleteDays from the application config.
     */
    public boolean isObsolete() {
        long now = System.currentTimeMillis();
        return (now - receiveDate) > ApplicationModel.getConfig()
                .getProxyHeadersObsoleteDays();
    }

    /**
     * Wraps text in a CDATA section. A null or empty string becomes "" with no wrapper. Any "]]>"
     * in the text is split across two CDATA sections.
     */
    public static String cdata(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        else {
            StringBuffer t = new StringBuffer();
            // Example: "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>"; the first section ends
            // after "a]]" and the second starts with ">b".
            t.append(CDATA_PRE).append(name.replace(CDATA_SUF, "]]" + CDATA_SUF + CDATA_PRE + ">"))
                    .append(CDATA_SUF);

            return t.toString();
        }
    }
}
