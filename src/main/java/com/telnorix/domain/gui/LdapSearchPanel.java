package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.SortedTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * This class implements the people search in an LDAP directory: persons whose given name and
 * surname start with the typed text, shown with their e-mail address and phone number. The
 * directory server and the search base are the settings plexdomain.ldap.url and
 * plexdomain.ldap.base.
 */
public class LdapSearchPanel extends QueryDialog {
    public static final String TAG_LDAP_URL = "plexdomain.ldap.url";
    public static final String TAG_LDAP_BASE = "plexdomain.ldap.base";
    public static final String DEFAULT_LDAP_URL = "ldap://localhost:389";
    /**
     * Most persons read from one search, as for the Usenet search.
     */
    public static final int MAX_RESULTS = 200;

    /**
     * Table model over the search results; each row is a String[] of name, e-mail and phone.
     */
    public static class LdapModel extends AbstractTableModel {
        final String[] columnNames = {
                ConfigManager.getInstance().getString("plexdomain.gui.name"),
                ConfigManager.getInstance().getString("plexdomain.gui.email"),
                ConfigManager.getInstance().getString("plexdomain.gui.phone") };
        final ArrayList list;

        LdapModel(Collection c) {
            // The rows are copied, so later changes to the caller's collection do not change the
            // table.
            list = new ArrayList(c);
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public int getRowCount() {
            return list.size();
        }

        public Object getValueAt(int row, int col) {
            // Each row must be a String[] with at least three elements, or this throws a
            // ClassCastException or ArrayIndexOutOfBoundsException.
            return ((String[]) list.get(row))[col];
        }
    }

    protected LdapModel model;
    protected SortedTable table;

    public LdapSearchPanel() {
        super(ConfigManager.getInstance().getString("plexdomain.gui.ldapsearchDesc"));
        this.inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));

        JPanel jp = new JPanel();
        jp.setLayout(new FlowLayout(FlowLayout.LEFT));
        jp.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.firstname")));
        final PastableField firstF = new PastableField(this, 20);
        jp.add(firstF);
        jp.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.lastname")));
        final PastableField lastF = new PastableField(this, 20);
        jp.add(lastF);
        this.inputPanel.add(jp);

        jp = new JPanel();
        jp.setLayout(new FlowLayout(FlowLayout.LEFT));
        JButton jb = new GenericButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.find"));
        jp.add(jb);
        this.inputPanel.add(jp);

        // The search runs on the event thread, like the Usenet and Yahoo searches; failures go to
        // the error dispatcher.
        jb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // On failure showResults is not called, so the table keeps the previous
                    // results.
                    showResults(search(firstF.getText(), lastF.getText()));
                } catch (Throwable t) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            getClass().getName() + ".actionPerformed failed", t);
                }
            }
        });
    }

    /**
     * Searches the directory for persons whose given name and surname start with the given
     * texts; an empty text matches any. The texts go in as filter arguments, so the provider
     * escapes them.
     *
     * @return String[] rows of common name, e-mail and phone ("" where missing)
     */
    public static Collection search(String firstName, String lastName)
            throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, setting(TAG_LDAP_URL, DEFAULT_LDAP_URL));
        StringBuffer filter = new StringBuffer("(&(objectClass=person)");
        ArrayList args = new ArrayList();
        // A null or blank text adds no clause. With both blank the filter is
        // (&(objectClass=person)), which matches every person up to MAX_RESULTS.
        if (firstName != null && firstName.trim().length() > 0) {
            // Placeholders are numbered by args.size() so each one matches its argument's
            // position: a surname alone uses {0}, while both names give
            // (&(objectClass=person)(givenName={0}*)(sn={1}*)). The trailing * makes the match a
            // prefix match.
            filter.append("(givenName={" + args.size() + "}*)");
            args.add(firstName.trim());
        }
        if (lastName != null && lastName.trim().length() > 0) {
            filter.append("(sn={" + args.size() + "}*)");
            args.add(lastName.trim());
        }
        filter.append(')');
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setCountLimit(MAX_RESULTS);
        // Only these three attributes are fetched, and they are the ones value() reads for the
        // three columns.
        controls.setReturningAttributes(new String[] { "cn", "mail", "telephoneNumber" });

        ArrayList results = new ArrayList();
        DirContext ctx = new InitialDirContext(env);
        try {
            NamingEnumeration answer = ctx.search(setting(TAG_LDAP_BASE, ""),
                    filter.toString(), args.toArray(), controls);
            // Once the server has returned MAX_RESULTS entries, hasMore or next throws
            // SizeLimitExceededException. The rows already added are kept and returned.
            while (answer.hasMore()) {
                Attributes attrs = ((SearchResult) answer.next()).getAttributes();
                results.add(new String[] { value(attrs, "cn"), value(attrs, "mail"),
                        value(attrs, "telephoneNumber") });
            }
        } catch (SizeLimitExceededException e) {
            // The first MAX_RESULTS persons are shown.
        } finally {
            // The context is closed on every path, including the size-limit stop. Any other
            // NamingException still reaches the caller.
            ctx.close();
        }
        return results;
    }

    static String setting(String name, String defaultValue) {
        String value = ConfigManager.getInstance().getProperty(name);
        return value != null ? value : defaultValue;
    }

    /**
     * The first value of the attribute, or "" when the entry has none.
     */
    static String value(Attributes attrs, String name) throws NamingException {
        Attribute a = attrs.get(name);
        // Only the first value of a multi-valued attribute is used. String.valueOf turns a
        // non-String value into its toString text.
        return a == null || a.size() == 0 ? "" : String.valueOf(a.get());
    }

    /**
     * Callable from any thread; the table is built on the event dispatch thread.
     */
    public void showResults(final Collection c) {
        if (SwingUtilities.isEventDispatchThread()) {
            _showResults(c);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _showResults(c);
                }
            });
        }
    }

    private void _showResults(Collection c) {
        this.model = new LdapModel(c);
        this.table = new SortedTable(model);
        // Clearing first means a repeated search replaces the old table rather than adding a
        // second one.
        this.resultsPanel.removeAll();
        this.resultsPanel.setLayout(new BorderLayout());
        this.resultsPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        if (this.dialog != null) {
            this.dialog.pack();
            Dimension d = DomainMain.getInstance().getFrame().getSize();
            // Centres on the main frame's size, not its screen position. A 1000x800 frame and a
            // 400x300 dialog give (300, 250).
            this.dialog.setLocation(d.width / 2 - this.dialog.getSize().width / 2,
                    d.height / 2 - this.dialog.getSize().height / 2);
        }
    }
}
