/*
 * Loads ProxyHeader records from an XML metadata file, keeps them in memory in a sorted list, and
 * writes them back on save. Child values of each stored ProxyHeader element are Base64-encoded by
 * format on save and decoded by unformat on load, on top of the URL encoding and CDATA wrapping
 * that ProxyHeader applies itself. The constructor finds the file on the classpath or disk,
 * creates an empty file if none can be read, and filters out obsolete and headerless records.
 * List-changing methods are synchronized on the manager and fire "addressEntry" property changes
 * carrying the old and new record text.
 */
package com.telnorix.mail.icep;

import com.telnorix.util.SortedList;
import com.telnorix.xml.XmlMetaData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;

import javax.mail.Message;

import org.xml.sax.SAXException;

import java.util.Base64;

public class ProxyHeaderManager extends AbstractManager {
    public static final String CDATA_PRE = "<![CDATA[";

    public static final String CDATA_SUF = "]]>";

    /**
     * Orders records by their toString text, so list order follows rule, then message ID, then
     * date; null sorts before any record.
     */
    public static class ProxyHeaderCmp implements Comparator {
        public int compare(Object o1, Object o2) throws ClassCastException {
            if (o1 == null && o2 == null) {
                return 0;
            }
            else if (o1 == null && o2 != null) {
                return -1;
            }
            else if (o1 != null && o2 == null) {
                return 1;
            }
            return o1.toString().compareTo(o2.toString());
        }
    }

    private XmlMetaData xmldata;

    private SortedList proxyHeaders;

    public ProxyHeaderManager(String name) throws Exception {
        if (name == null) {
            throw new IllegalArgumentException("null name");
        }

        Reader reader = null;
        // The classpath is tried before the plain file path.
        InputStream stream = getClass().getClassLoader().getResourceAsStream(
                name);

        if (stream == null) {
            try {
                // If the file cannot be opened, reader stays null, which lets the SAXException
                // handler below create a new empty file.
                reader = new FileReader(name);
            }
            catch (IOException iox) {
            }
        }
        else {
            reader = new InputStreamReader(stream);
            java.net.URL url = getClass().getClassLoader().getResource(name);
            // For a classpath resource that is a real file, name is switched to its filesystem
            // path so that XmlMetaData, and any later save, refer to that same file.
            if ("file".equals(url.getProtocol())) {
                name = new java.io.File(url.toURI()).getPath();
            }
        }

        if (reader != null) {
            reader = new BufferedReader(reader);
        }

        try {
            this.xmldata = new XmlMetaData(name, reader, null);
        }
        catch (SAXException sx) {
            sx.printStackTrace();
            // If an existing file fails to parse, the error is rethrown and the file is left
            // untouched; only a missing file is replaced by an empty metadata document.
            if (reader != null) {
                throw sx;
            }
            final String emptyXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<metadata>\n" + "</metadata>\n";

            FileWriter fw = new FileWriter(name);
            fw.write(emptyXml.toCharArray());
            fw.close();

            this.xmldata = new XmlMetaData(name, null, null);
        }

        // Created empty here and filled only with records that pass the checks below.
        this.proxyHeaders = new SortedList(new ProxyHeaderCmp());

        XmlMetaData.Attribute[] attrs = xmldata
                .getAttributes(ProxyHeader.TAG_PROXY_HEADER);
        for (int i = 0; i < attrs.length; i++) {
            try {
                Enumeration e = attrs[i].attributes();
                while (e.hasMoreElements()) {
                    XmlMetaData.Attribute a = (XmlMetaData.Attribute) e
                            .nextElement();
                    // Each child value is Base64-decoded in place before parsing; a value that is
                    // not valid Base64 throws, and the whole record is logged and skipped.
                    a.value = unformat(a.value);
                }

                ProxyHeader ftp = ProxyHeader.newProxyHeader(attrs[i]);
                // obsolete entries and entries without headers are skipped
                if (!ftp.isObsolete() && ftp.getHeaderCount() > 0) {
                    this.proxyHeaders.add(ftp);
                }
            }
            catch (Exception ex) { 
                ApplicationModel.getInstance().log(
                        "Address Book: Unable to add address entry ("
                                + attrs[i] + ") because: " + ex);
            }
        }
    }

    public synchronized void clear() {
        this.proxyHeaders.clear();
    }

    public synchronized int size() {
        return this.proxyHeaders.size();
    }

    public synchronized void add(ProxyHeader ae) {
        // Records with no headers or past the obsolete limit are dropped without firing an event.
        if (ae.getHeaderCount() == 0) {
            return;
        }

        if (ae.isObsolete()) {
            return;
        }

        // An equal record already present is removed and the new object added, so the sorted
        // position is computed afresh.
        int index = proxyHeaders.indexOf(ae);

        if (index != -1) {
            Object oldvalue = proxyHeaders.get(index);
            proxyHeaders.remove(index);
            proxyHeaders.add(ae);
            firePropertyChange("addressEntry", oldvalue.toString(),
                    ae.toString());
        }
        else {
            proxyHeaders.add(ae);
            firePropertyChange("addressEntry", null, ae.toString());
        }
    }

    public synchronized boolean remove(ProxyHeader ae) {
        int index = proxyHeaders.indexOf(ae);

        if (index != -1) {
            proxyHeaders.remove(index);
            firePropertyChange("addressEntry", ae.toString(), null);
            return true;
        }

        return false;
    }

    public synchronized void update(ProxyHeader oldae, ProxyHeader newae) {
        // The old record is removed even if the new one is then rejected; in that case no event
        // fires.
        int index = proxyHeaders.indexOf(oldae);

        if (index != -1) {
            proxyHeaders.remove(index);
        }
        if (newae.getHeaderCount() == 0) {
            return;
        }
        if (newae.isObsolete()) {
            return;
        }

        proxyHeaders.add(newae);
        firePropertyChange("addressEntry", oldae.toString(), newae.toString());
    }

    public synchronized ProxyHeader get(int index) {
        return (ProxyHeader) proxyHeaders.get(index);
    }

    public synchronized ProxyHeader find(Message message) {
        try {
            // The message ID is taken from the message by the config object and then matched
            // case-insensitively; any exception, including one from that lookup, yields null just
            // like no match.
            String messageID = ApplicationModel.getConfig().getMessageID(message);
            for (Iterator it = proxyHeaders.iterator(); it.hasNext();) {
                ProxyHeader ent = (ProxyHeader) it.next();

                if (ent.getMessageID().equalsIgnoreCase(messageID)) {
                    return ent;
                }
            }
        }
        catch (Exception ex) {
            // ignore
        }
        return null;
    }

    public synchronized boolean hasProxyWithHeaders() {
        for (Iterator it = proxyHeaders.iterator(); it.hasNext();) {
            ProxyHeader ent = (ProxyHeader) it.next();
            if (ent.getHeaderCount() > 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns a snapshot array in sorted order; later changes to the manager do not alter it.
     */
    public synchronized ProxyHeader[] getAll() {
        ProxyHeader[] ents = new ProxyHeader[proxyHeaders.size()];
        int index = 0;
        for (Iterator it = proxyHeaders.iterator(); it.hasNext(); index++) {
            ents[index] = (ProxyHeader) it.next();
        }

        return ents;
    }

    /**
     * Not synchronized, and it iterates the live list, so callers need their own locking if other
     * threads change the manager.
     */
    public Iterator iterator() {
        return this.proxyHeaders.iterator();
    }

    public synchronized void save() throws Exception {
        // exit and dirty are inherited state; nothing is written after exit is set or while
        // nothing has changed.
        if (exit) {
            return;
        } 

        if (!dirty) {
            return;
        }

        // All existing ProxyHeader elements are removed first so the file ends up holding exactly
        // the current list rather than old entries plus new.
        XmlMetaData.Attribute[] attrs = xmldata.getRoot().getAttributes(
                ProxyHeader.TAG_PROXY_HEADER);
        for (int a = 0; attrs != null && a < attrs.length; a++) {
            if (!this.xmldata.removeAttribute(attrs[a])) {
                System.out.println("#### ProxyHeaderManager.save unable to remote attr "+attrs[a]);
            }
        }

        for (Iterator it = proxyHeaders.iterator(); it.hasNext();) {
            ProxyHeader ab = (ProxyHeader) it.next();
            XmlMetaData.Attribute attr = ab.toXml();
            Enumeration e = attr.attributes();
            while (e.hasMoreElements()) {
                XmlMetaData.Attribute a = (XmlMetaData.Attribute) e
                        .nextElement();
                // Base64-formats each child value and wraps it in CDATA. The loader
                // Base64-decodes every child value when it reads the file.
                a.value = CDATA_PRE + format(a.value) + CDATA_SUF;
            }
            xmldata.addAttribute(attr);
        }

        xmldata.save();
    }

    /**
     * Inverse of format: trims, decodes with the MIME decoder, which skips line breaks, and turns
     * the bytes back into text with the platform default charset, the same one format uses. Null
     * gives "".
     */
    static String unformat(String value) throws IOException {
        if (value == null) {
            return "";
        }
        value = value.trim(); 
        Base64.Decoder  b64d = Base64.getMimeDecoder();

        return new String(b64d.decode(value));
    }
    /**
     * Example: "abc" gives "YWJj"; output longer than 76 characters is split into lines separated
     * by a newline. Null gives "", and the value is trimmed before encoding.
     */
    static String format(String value) {
        if (value == null) {
            return "";
        }
        byte[] b =value.trim().getBytes(); 
        return encoder.encodeToString(b);
    } 
    /**
     * MIME encoder with 76-character lines and a single newline byte as the line separator.
     */
    private static Base64.Encoder  encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});
}
