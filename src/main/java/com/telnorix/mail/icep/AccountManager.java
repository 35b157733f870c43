/*
 * Keeps the application's accounts in a lazily created singleton. They are loaded from an XML
 * metadata file named by the configuration and held in a SortedList ordered by
 * Account.IDComparator. Lookups reduce the given string with SmtpUtil.getEmail and compare it with
 * RegMatcher against each account's ID, address or reply address. add and update write the whole
 * list back through save, then fire an "account" property change and a DispatcherSupport account
 * event; remove only fires the events. Every instance method here except getAllEmails synchronizes
 * on the manager, so listener callbacks run while its lock is held.
 */
package com.telnorix.mail.icep;

import com.telnorix.mail.icep.event.AccountChangeEvent;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.filters.AccountFilter;
import com.telnorix.mail.icep.license.LicenseManager;
import com.telnorix.util.RegMatcher;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.SortedList;
import com.telnorix.xml.XmlMetaData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * AccountManager loads accounts from different sources such as local file or
 * other file. One can register for property change events to receive "account"
 * events. It stores filters for each account.
 */

public class AccountManager extends AbstractManager {
    /**
     * Ordered by Account.IDComparator, so index-based get and getAll follow that order, not
     * insertion order.
     */
    private SortedList accounts = null;
    private XmlMetaData xmldata;
    /**
     * Maps each Account to its AccountFilter, filled lazily by getAccountFilter.
     */
    private HashMap accountFilters;
    /**
     * Cleared by reset(); recreated by the next getInstance.
     */
    private static AccountManager instance;

    private AccountManager() throws Exception {
        String file = ApplicationModel.getConfig().getAccountFile();
	// A missing configuration entry fails at once; no default file name is tried.
	if (file == null) {
	    throw new IllegalArgumentException("null name");
        }

	Reader rd = null;
	// The account file is first looked up on the classpath, then as a plain file path. For a
	// classpath hit in a plain directory the path is rewritten so later saves go to the resolved
	// resource location.
	InputStream is = getClass().getClassLoader().getResourceAsStream(file);
	if (is == null) {
	    try {
		rd = new FileReader(file);
	    } catch (IOException e) {
	      //Ignore
	    }
	} else {
	    rd = new InputStreamReader(is);
	    java.net.URL url = getClass().getClassLoader().getResource(file);
	    if (url != null && "file".equals(url.getProtocol()))
		file = new java.io.File(url.toURI()).getPath();
	}

        if (rd != null)
             rd = new BufferedReader(rd);

        String root = "metadata";
        try {
            xmldata = new XmlMetaData(file, rd, null);
        } catch (Exception ex) {
            // Create an empty metadata file and load that instead
            ex.printStackTrace();
            // A parse failure of a source that was actually opened is rethrown. Only when neither
            // the classpath nor the file system gave a reader is a skeleton file with an empty
            // metadata root written and loaded instead.
            if (rd != null)
                throw ex;
            FileWriter w = new FileWriter(file);
            String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<"+
                       root+">\n</"+
                       root+">\n";
            w.write(s.toCharArray());
            w.close();
            xmldata = new XmlMetaData(file, null, null);
        }

        accountFilters = new HashMap();
        accounts = new SortedList(new Account.IDComparator());
        // Accounts load in file order. One whose ID already matches a loaded account's ID, address
        // or reply address (through exists) is skipped, so the first such entry wins.
        XmlMetaData.Attribute[] attrs = xmldata.getAttributes("Account");
        for (int i = 0; i < attrs.length; i++) {
            Account a = Account.newAccount(attrs[i]);

            if (!exists(a.getEmailID()))
                accounts.add(a);
        }
    }

    /**
     * Creates the filter on the first request for an account and returns that same instance
     * afterwards.
     */
    public synchronized AccountFilter getAccountFilter(Account a) {
        AccountFilter af = (AccountFilter) accountFilters.get(a);

        if (af == null) {
            af = new AccountFilter(a);
            accountFilters.put(a, af);
        }

        return af;
    }

    /**
     * Only empties the in-memory list; the file keeps its accounts until the next save, which then
     * writes none.
     */
    public synchronized void clear() {
        accounts.clear();
    }
    
    public synchronized int size() {
        return accounts.size();
    }

    /**
     * The index counts in the sorted order of the list.
     */
    public synchronized Account get(int index) {
        return ((Account) accounts.get(index));
    }
    
    /**
     * Collects the licensed user's email first, when it contains an '@', then each account address
     * not already present by exact string equality. Any exception is logged, and the addresses
     * gathered up to that point are returned.
     */
    public String[] getAllEmails() {
        ArrayList list = new ArrayList();
	    try {
		/* Get the user's default email account */
	        String email = LicenseManager.getInstance().getUser().getEmail();
	        if (email != null && email.indexOf('@') != -1)
	            list.add(email);
		
		/* Add other accounts */
		Account accounts[] = AccountManager.getInstance().getAll();
		for (int i = 0; accounts != null && i < accounts.length; i++) {
		    String ea = accounts[i].getEmailAddress();
		    if (list.indexOf(ea) == -1)
			list.add(ea);
		}
	    } catch (Exception e) {
		ApplicationModel.getInstance().log("Failed to get all emails", e);
	    }
	    String emails[] = new String[list.size()];
	    for (int i = 0; i < list.size(); i++)
		emails[i] = (String) list.get(i);
	    return emails;
	}

    /**
     * Returns the accounts whose protocol code is 2, in sorted order; the result is an empty
     * array, never null, when none match.
     */
    public synchronized Account[] getUsenetAccounts() {
        if (accounts.size() == 0)
            return new Account[0];

        Vector v = new Vector();
        for (Iterator accIter = accounts.iterator(); accIter.hasNext();) {
            Account a = (Account) accIter.next();
            if (a.getProtocol() == 2) {
                v.addElement(a);
            }
        }

        Account[] ret = new Account[v.size()];
        v.copyInto(ret);
        return ret;
    }

    /**
     * Same selection as getUsenetAccounts, but for protocol code 5.
     */
    public synchronized Account[] getLdapAccounts() {
        if (accounts.size() == 0)
            return new Account[0];

        Vector v = new Vector();
        for (Iterator accIter = accounts.iterator(); accIter.hasNext();) {
            Account a = (Account) accIter.next();
            if (a.getProtocol() == 5) {
                v.addElement(a);
            }
        }

        Account[] ret = new Account[v.size()];
        v.copyInto(ret);
        return ret;
    }

    /**
     * Selects by account type 0 or 1, not by protocol code.
     */
    public synchronized Account[] getMailAccounts() {
        if (accounts.size() == 0)
            return new Account[0];

        Vector v = new Vector();
        for (Iterator accIter = accounts.iterator(); accIter.hasNext();) {
            Account a = (Account) accIter.next();
            switch (a.getType()) {
                case 0:
                case 1:
                    v.addElement(a);
                    break;
            }
        }
        Account[] ret = new Account[v.size()];
        v.copyInto(ret);
        return ret;
    }

    /**
     * Uses two passes: first it looks for an account with protocol 0 or 1 that is flagged default;
     * failing that, it takes the first account with either protocol in sorted order. It returns
     * null when no account has these protocols.
     */
    public synchronized Account getDefaultAccount() {
        if (accounts.size() == 0)
            return null;

        Iterator accIter = accounts.iterator();
        while (accIter.hasNext()) {
            Account a = (Account) accIter.next();
            if ((a.getProtocol() == 0 || a.getProtocol() == 1)
                    && a.isDefault())
                return a;
        }

        accIter = accounts.iterator();
        while (accIter.hasNext()) {
            Account a = (Account) accIter.next();
            if (a.getProtocol() == 0 || a.getProtocol() == 1)
                return a;
        }

        return null;
    }

    /**
     * Matches the email ID only and removes the first match. It neither saves nor fires events.
     */
    public synchronized Account removeByEmailAddress(String id) {
        String email = SmtpUtil.getEmail(id);

        for (Iterator accIter = accounts.iterator(); accIter.hasNext();) {
            Account a = (Account) accIter.next();
            if (RegMatcher.matches(a.getEmailID(), email)) {
                accIter.remove();
                return a;
            }
        }

        return null;
    }

    /**
     * The second pass makes an ID or address match win over a reply-address match anywhere in the
     * list. For example, if A sorts first and has reply address x, and B has address x, B is
     * returned.
     */
    public synchronized Account getByEmailAddress(String id) {
        String email = SmtpUtil.getEmail(id);

        for (Iterator accIter = accounts.iterator(); accIter.hasNext();) {
            Account a = (Account) accIter.next();
            if (RegMatcher.matches(a.getEmailID(), email)
                    || RegMatcher.matches(a.getEmailAddress(), email))
                return a;
        }

        for (Iterator accIter = accounts.iterator(); accIter.hasNext();) {
            Account a = (Account) accIter.next();
            if (RegMatcher.matches(a.getReplyAddress(), email))
                return a;
        }

        return null;
    }

    /**
     * Uses the same two-pass order as getByEmailAddress, restricted to accounts of type 0.
     */
    public synchronized Account getMailAccountByEmailAddress(String id) {
        String email = SmtpUtil.getEmail(id);

        for (Iterator accIter = accounts.iterator(); accIter.hasNext();) {
            Account a = (Account) accIter.next();

            if ((RegMatcher.matches(a.getEmailID(), email) || RegMatcher.matches(
                    a.getEmailAddress(), email))
                    && a.getType() == 0)
                return a;
        }

        for (Iterator accIter = accounts.iterator(); accIter.hasNext();) {
            Account a = (Account) accIter.next();

            if (RegMatcher.matches(a.getReplyAddress(), email)
                    && a.getType() == 0)
                return a;
        }
        return null;
    }

    /**
     * Checks ID, address and reply address, so a new ID that equals an existing account's reply
     * address counts as a duplicate.
     */
    public synchronized boolean exists(String id) {
        return (getByEmailAddress(id) != null);
    }

    public synchronized Account[] getAll() {
        Account[] ret = new Account[accounts.size()];

        int i = 0;
        for (Iterator accIter = accounts.iterator(); accIter.hasNext();)
            ret[i++] = (Account) accIter.next();

        return ret;
    }

    /**
     * Rejects an account whose ID matches an existing one. A failed save is ignored, so the events
     * still fire and the address book entry is still attempted, with any error there swallowed.
     */
    public synchronized void add(Account a) {
        if (exists(a.getEmailID()))
            throw new IllegalArgumentException("Duplicate account " + a);

        accounts.add(a);
        try {
            save();
        } catch (Exception e) {
          //Ignore
        }
        firePropertyChange("account", null, a.toString());
        com.telnorix.mail.icep.event.DispatcherSupport.getInstance().fireAccountChangeEvent(
                AccountChangeEvent.ACCOUNT_ADDED, a);

        AddressEntry entry = new AddressEntry("", a.getName(), a.getEmailAddress());
        entry.setSendFormat(a.getSendFormat());
        try {
            ApplicationModel.getInstance().getAddressBook().add(entry);
        } catch (Throwable t) {
        }
    }

    /**
     * Finds the account with List.indexOf. Nothing is saved here, though firePropertyChange sets
     * dirty.
     */
    public synchronized boolean remove(Account a) {
        int idx = accounts.indexOf(a);
        if (idx != -1) {
            accounts.remove(idx);
            firePropertyChange("account", a.toString(), null);
            DispatcherSupport.getInstance().fireAccountChangeEvent(
                    AccountChangeEvent.ACCOUNT_REMOVED, a);
            return true;
        }

        return false;
    }

    /**
     * The new account is added even when the old one is absent, and without a duplicate check.
     * Save errors are ignored before the events, which carry both accounts.
     */
    public synchronized void update(Account a, Account na) {
        int idx = accounts.indexOf(a);
        if (idx != -1)
            accounts.remove(idx);

        accounts.add(na);
        try {
            save();
        } catch (Exception e) {
          //Ignore
        }
        firePropertyChange("account", a.toString(), na.toString());
        DispatcherSupport.getInstance().fireAccountChangeEvent(
                AccountChangeEvent.ACCOUNT_CHANGED, a, na);
    }

    public synchronized void save() throws Exception {
        // After setExit, saving is skipped.
        if (exit)
            return;

        // Removes every existing Account element before writing the current list, so removed
        // accounts disappear from the file; a failed removal is only printed and the loop
        // continues.
        XmlMetaData.Attribute[] attrs = xmldata.getRoot().getAttributes(
                "Account");
        for (int i = 0; i < attrs.length; i++)
            if (!xmldata.removeAttribute(attrs[i]))
                System.out.println("#### AccountManager.save unable to remote attr "
                        + attrs[i]);

        for (Iterator accIter = accounts.iterator(); accIter.hasNext();) {
            Account a = (Account) accIter.next();
            // Calls saveMessageIdSeen on each account before appending its toXml output.
            a.saveMessageIdSeen();
            xmldata.addAttribute(a.toXml());
        }

        xmldata.save();
    }

    /**
     * The next getInstance rereads the account file, and the new instance registers another
     * shutdown hook.
     */
    public static synchronized void reset() {
        instance = null;
    }

    /**
     * If the constructor throws, instance stays null and the next call tries again.
     */
    public static synchronized AccountManager getInstance() throws Exception {
        if (instance == null) {
            instance = new AccountManager();
        }

        return instance;
    }

    /**
     * Prints each loaded account using its toString.
     */
    public static void main(String argc[]) throws Exception {
        Account[] accounts = AccountManager.getInstance().getAll();
        for (int i = 0; i < accounts.length; i++)
            System.out.println(accounts[i]);
    }
}
