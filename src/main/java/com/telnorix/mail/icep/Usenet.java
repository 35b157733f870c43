/*
 * Keeps an in-memory list of newsgroup names for one account, filled either from a per-account
 * cache file or, when that file is missing or empty, by listing the account's default mail folder
 * on the server. The constructor opens the root folder and loads the cache once, and refresh later
 * rebuilds the list. After an unfiltered server listing, refresh writes the names back to the
 * cache on a new thread, so later refreshes read the file instead. Each added name that the
 * account reports as subscribed also has its folder marked subscribed through the root folder.
 */
package com.telnorix.mail.icep;

import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.mail.icep.util.MailerManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import javax.mail.Folder;
import javax.mail.MessagingException;

/**
 * This class represents set of usenet folders or news groups.
 * 
 * If the results were saved to a file, they are loaded from that file;
 * otherwise they are downloaded from the server.
 */
public class Usenet {
    /**
     * Holds folder names as Strings in insertion order; add does not check for duplicates, so
     * repeated names are appended again.
     */
    private ArrayList usenet = new ArrayList();
    private Account account;
    private Folder root;
    private File file;

    public Usenet(Account account) throws Exception {
        this.account = account;
        // The default folder is required by getFolder and refresh, so the constructor fails with
        // the exception if it cannot be obtained.
        root = MailerManager.getInstance().get(account).getDefaultFolder();
        file = new File(ApplicationModel.getConfig()
                .makeUsenetFile(account));
        // With a null filter every non-blank line not starting with '#' is added; a missing or
        // empty cache file leaves the list empty.
        load(null);
    } // Usenet

    public String get(int i) {
        return (String) usenet.get(i);
    } // get

    /**
     * Drops the account's cached connection and obtains a fresh default folder. Failures in either
     * step are swallowed, so root keeps its old value if the second step fails.
     */
    public void reopen() {
        try {
            MailerManager.getInstance().remove(account);
        } catch(Exception e) {
            ;
        }
        try {
            root = MailerManager.getInstance().get(account)
                    .getDefaultFolder();
        } catch(Exception e) {
            ;
        }
    } // reopen

    public void clear() {
        usenet.clear();
    } // clear

    public int size() {
        return usenet.size();
    } // size

    public synchronized void add(String name) throws MessagingException {
        if (name == null) {
            throw new IllegalArgumentException("Null folder name");
        }
        usenet.add(name);
        if (account.isSubscribed(name)) {
            // This goes through the root folder, so a MessagingException here propagates after the
            // name has already been appended to the list.
            getFolder(name).setSubscribed(true);
        }
    } // add

    public synchronized void load(String contains) throws IOException,
            MessagingException {
        if (!file.exists() || file.length() == 0) {
            return;
        }
        BufferedReader in = new BufferedReader(new FileReader(file));
        for (String line = null; (line = in.readLine()) != null;) {
            // Trimming happens before the checks, so indented '#' lines and whitespace-only lines
            // are skipped too. The filter is a case-sensitive substring test.
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            if (line.charAt(0) == '#') {
                continue;
            }
            if (contains == null || contains.length() == 0
                    || line.indexOf(contains) != -1) {
                add(line);
            }
        }
        in.close();
    } // load

    public synchronized void refresh() {
        refresh("");
    } // refresh 

    public synchronized void refresh(String contains) {
        try {
            // A non-empty cache file always wins, so the server is never queried while it exists.
            // The list is cleared first, since load() appends matching lines to it.
            if (file.exists() && file.length() > 0) {
                clear();
                load(contains);
                return;
            }
            long start = System.currentTimeMillis();
            clear();
            Folder[] list = null;
            try {
                // A filter becomes a server pattern wrapped in wildcards, so "comp" is sent as
                // "*comp*". The returned names are checked again below with a plain substring
                // test.
                list = ((contains == null || contains.length() == 0) ? root
                        .list() : root.list("*" + contains + "*"));
            } catch(Exception e) {
                // A failed listing is retried once after reopen; a second failure reaches the
                // outer catch and is reported as an error event.
                reopen();
                list = ((contains == null || contains.length() == 0) ? root
                        .list() : root.list("*" + contains + "*"));
            }
            for (int i = 0; i < list.length; i++) {
                if (contains == null || contains.length() == 0
                        || list[i].getName().indexOf(contains) != -1) {
                    add(list[i].getName());
                }
            }
            long elapsed = System.currentTimeMillis() - start;
            ApplicationModel.getInstance().debug(
                    "Usenet " + account.getIncomingServer()
                            + ", downloaded "
                            + list.length
                            + " in " + elapsed + " millis");
            // Filtered results are partial, so they are not saved; otherwise the cache would hold
            // only the matches and the server would never be queried again.
            if (contains != null && contains.length() != 0) {
                return;
            }
            // save is synchronized, so the new thread waits until this refresh releases the lock
            // before writing.
            ApplicationModel.newThread(new Runnable() {
                public void run() {
                    save();
                }
            });
        } catch(Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to download newsgroups from "
                            + account.getIncomingServer(), e);
        }
    } // refresh

    public synchronized void save() {
        try {
            // Overwrites the cache file with one name per line, in list order. Errors become an
            // error event instead of being thrown.
            PrintWriter out = new PrintWriter(new BufferedWriter(
                    new FileWriter(file)));
            for (Iterator i = usenet.iterator(); i.hasNext();) {
                out.println(i.next());
            }
            out.close();
        } catch(Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to save newsgroups to " + file, e);
        }
    } // save

    public synchronized boolean exists(String name) {
        for (Iterator i = usenet.iterator(); i.hasNext();) {
            // Matching ignores case, so "Comp.Lang" and "comp.lang" count as the same name.
            if (((String) i.next()).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    } // exists 

    public synchronized Iterator iterator() {
        return usenet.iterator();
    } // iterator

    /**
     * This comparator is used to order usenet groups 
     *
     */
    public static class UsenetCmp implements Comparator {
        /** @see Comparator */
        public int compare(Object o1, Object o2) {
            Folder f1 = (Folder) o1;
            Folder f2 = (Folder) o2;
            // Orders Folder objects, not the name strings held in the list, by a case-sensitive
            // comparison of their names.
            return (f1.getName().compareTo(f2.getName()));
        } // compare
    } // UsenetCmp

    public synchronized ArrayList filter(String regex,
                                         boolean subscribedOnly) {
        ArrayList list = new ArrayList();
        for (Iterator i = usenet.iterator(); i.hasNext();) {
            String name = (String) i.next();
            // A null or empty regex keeps every name; otherwise AbstractFilter.regContains
            // decides.
            if (regex != null && regex.length() != 0
                    && !AbstractFilter.regContains(name, regex)) {
                continue;
            }
            if (subscribedOnly) {
                if (account.isSubscribed(name)) {
                    list.add(name);
                }
            } else {
                list.add(name);
            }
        }
        return list;
    } // filter

    /**
     * This method returns the folder object for given folder name 
     * from the root folder.
     * @param folderName 
     * @return folder object for name specified.
     * @throws MessagingException
     */
    public synchronized Folder getFolder(String folderName)
            throws MessagingException {
        return root.getFolder(folderName);
    } // getFolder

} // Usenet
