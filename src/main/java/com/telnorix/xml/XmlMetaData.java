package com.telnorix.xml;

import com.telnorix.util.PersistLayerI;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An XML document held as a tree of {@link Attribute}s: every element is an
 * Attribute with a tag name, a text value and child Attributes. The document
 * is read from a Reader when one is given, otherwise it starts as an empty
 * &lt;metadata&gt; root. save() writes it back to the file name, or through
 * the persistence layer when one is given.
 */
public class XmlMetaData {

    /**
     * One element: tag name, text value and child elements in document order.
     */
    public static class Attribute {
        public String value;

        protected String name;
        protected Vector attributes = new Vector();

        public Attribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public void addAttribute(Attribute attribute) {
            attributes.add(attribute);
        }

        /**
         * @return the children in document order
         */
        public Enumeration attributes() {
            return attributes.elements();
        }

        /**
         * @return the first child with the given tag, or null if there is none
         */
        public Attribute getAttribute(String name) {
            for (int i = 0; i < attributes.size(); i++) {
                Attribute a = (Attribute) attributes.get(i);
                if (a.name.equals(name)) {
                    return a;
                }
            }
            return null;
        }

        /**
         * @return every child with the given tag, an empty array if there is none
         */
        public Attribute[] getAttributes(String name) {
            Vector found = new Vector();
            for (int i = 0; i < attributes.size(); i++) {
                Attribute a = (Attribute) attributes.get(i);
                if (a.name.equals(name)) {
                    found.add(a);
                }
            }
            Attribute[] ret = new Attribute[found.size()];
            found.copyInto(ret);
            return ret;
        }

        /**
         * @return the value of the first child with the given tag
         * @throws IllegalArgumentException if there is no such child, so callers
         *             keep their default
         */
        public String getString(String name) {
            Attribute a = getAttribute(name);
            if (a == null) {
                throw new IllegalArgumentException("no " + name + " in " + this.name);
            }
            return a.value;
        }

        /**
         * @return the values of every child with the given tag
         */
        public String[] getStrings(String name) {
            Attribute[] attrs = getAttributes(name);
            String[] ret = new String[attrs.length];
            for (int i = 0; i < attrs.length; i++) {
                ret[i] = attrs[i].value;
            }
            return ret;
        }

        public int getInteger(String name) {
            // NumberFormatException is an IllegalArgumentException, so a caller catching that for
            // a missing child also catches a value that is not a number.
            return Integer.parseInt(getString(name));
        }

        public long getLong(String name) {
            return Long.parseLong(getString(name));
        }

        public boolean getBoolean(String name) {
            // Only "true", in any case, gives true. Any other value gives false rather than an
            // exception.
            return Boolean.valueOf(getString(name)).booleanValue();
        }

        /**
         * The element as XML text, its first line indented by indent spaces and
         * each level of children by two more. A value that is a whole CDATA
         * section is written as it is; any other value is escaped, with control
         * characters other than tab and newline and all characters beyond ASCII
         * written as character references, so the text reads back the same
         * whatever charset the file is read with.
         */
        public String toString(int indent) {
            StringBuffer buf = new StringBuffer();
            append(buf, indent);
            return buf.toString();
        }

        public String toString() {
            return toString(0);
        }

        protected void append(StringBuffer buf, int indent) {
            for (int i = 0; i < indent; i++) {
                buf.append(' ');
            }
            buf.append('<').append(name).append('>');
            if (value != null) {
                // Only a value that both starts and ends with the CDATA markers is written raw; a
                // value with just one of them is escaped.
                if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
                    buf.append(value);
                } else {
                    escape(buf, value);
                }
            }
            // With children, the closing tag goes on its own indented line; without them, it
            // follows the value. A root "a" with an empty value and one child "b" of value "x", at
            // indent 0, gives "<a>\n  <b>x</b>\n</a>\n".
            if (attributes.size() > 0) {
                buf.append('\n');
                for (int i = 0; i < attributes.size(); i++) {
                    ((Attribute) attributes.get(i)).append(buf, indent + 2);
                }
                for (int i = 0; i < indent; i++) {
                    buf.append(' ');
                }
            }
            buf.append("</").append(name).append(">\n");
        }

        protected static void escape(StringBuffer buf, String s) {
            // Stepping by code point writes a character outside the basic plane as one reference,
            // not as two surrogate references, so U+1F600 becomes "&#128512;".
            for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
                int c = s.codePointAt(i);
                if (c == '<') {
                    buf.append("&lt;");
                } else if (c == '>') {
                    buf.append("&gt;");
                } else if (c == '&') {
                    buf.append("&amp;");
                } else if ((c < 32 && c != '\t' && c != '\n') || c > 126) {
                    buf.append("&#").append(c).append(';');
                } else {
                    buf.append((char) c);
                }
            }
        }
    }

    protected String name;
    protected PersistLayerI persist;
    protected Attribute root;

    public XmlMetaData(String name, Reader reader) throws IOException, SAXException {
        this(name, reader, null);
    }

    /**
     * @param name the file the document is saved to, or the name given to the
     *            persistence layer
     * @param reader the document to read, or null to start with an empty
     *            &lt;metadata&gt; root
     * @param persist the persistence layer save() writes through, or null to
     *            write the file name directly
     * @throws SAXException if the reader does not hold well-formed XML
     */
    public XmlMetaData(String name, Reader reader, PersistLayerI persist)
            throws IOException, SAXException {
        this.name = name;
        this.persist = persist;
        if (reader == null) {
            root = new Attribute("metadata", "");
            return;
        }
        try {
            // The default factory is not namespace aware, so a prefixed tag keeps its prefix in
            // the name.
            Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(reader)).getDocumentElement();
            root = toAttribute(doc);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    /**
     * Builds the Attribute tree of an element. The value is the element's own
     * text; an element with children has the white space around them trimmed
     * off, since that white space is only the layout toString writes.
     */
    protected static Attribute toAttribute(Element e) {
        StringBuffer text = new StringBuffer();
        Vector children = new Vector();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                children.add(toAttribute((Element) n));
            } else if (n.getNodeType() == Node.TEXT_NODE
                    || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Comments and processing instructions are dropped, and text pieces around
                // children are joined, so "<a> x <b/> y </a>" gives a the value "x  y".
                text.append(n.getNodeValue());
            }
        }
        Attribute a = new Attribute(e.getTagName(),
                children.isEmpty() ? text.toString() : text.toString().trim());
        // The children list built here replaces the empty one the constructor made.
        a.attributes = children;
        return a;
    }

    public Attribute getRoot() {
        return root;
    }

    public Attribute getAttribute(String name) {
        return root.getAttribute(name);
    }

    public Attribute[] getAttributes(String name) {
        return root.getAttributes(name);
    }

    public String getString(String name) {
        return root.getString(name);
    }

    public void addAttribute(Attribute attribute) {
        root.addAttribute(attribute);
    }

    /**
     * @return false if the attribute is not a child of the root
     */
    public boolean removeAttribute(Attribute attribute) {
        // Attribute does not override equals, so only this very object is removed, and only from
        // the root's direct children.
        return root.attributes.remove(attribute);
    }

    /**
     * Writes the whole document, replacing what was there. It is XML 1.1,
     * which allows control characters as character references.
     */
    public synchronized void save() throws IOException {
        Writer w;
        if (persist != null) {
            w = persist.getWriter(name);
        } else {
            w = new OutputStreamWriter(new FileOutputStream(name), "UTF-8");
        }
        try {
            w.write("<?xml version=\"1.1\" encoding=\"UTF-8\"?>\n");
            w.write(root.toString(0));
        } finally {
            // The writer is closed even when writing fails. When it is a file, which is emptied on
            // opening, the file may then be left partly written.
            w.close();
        }
    }
}
