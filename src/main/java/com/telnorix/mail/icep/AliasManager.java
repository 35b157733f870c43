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
import java.util.Iterator;

/**
 * The AliasManager allows user to maintain a list of Alias. This class is
 * thread safe.
 * 
 * @see Alias
 */
public class AliasManager extends AbstractManager {
    /**
     * Created lazily by getInstance(); reset() drops it so the next call reloads from the
     * configured file.
     */
    private static AliasManager instance;

    private XmlMetaData xmldata;

    /**
     * Sorted by alias name with a case-sensitive comparison.
     */
    private SortedList aliases;

    /**
     * Alias comparator used for sorting. By default we sort in ascending order
     * on alias name.
     */
    public static class AddressComparator implements Comparator {

        /**
         * Compares its two arguments for order. Returns a negative integer,
         * zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second.
         */
        public int compare(Object o1, Object o2) throws ClassCastException {
            Alias g1 = (Alias) o1;
            Alias g2 = (Alias) o2;
            // Case-sensitive, while getByName and removeByName match ignoring case.
            return g1.getName().compareTo(g2.getName());

        }
    }

    /**
     * Reset the instance to null.
     */
    public synchronized static void reset() {
        instance = null;
    }

    /**
     * Return the singleton instance of AliasManager.
     * 
     * @return the singleton instance of AliasManager.
     * @exception Exception
     */
    public synchronized static AliasManager getInstance() throws Exception {
        // Synchronized on the class, so only one instance is created even when several threads
        // call at once.
        if (instance == null) {
            instance = new AliasManager();
        }
        return instance;
    }

    /**
     * Removes all Alias from the list.
     */
    public synchronized void clear() {
        aliases.clear();
    }

    /**
     * Returns the number of Alias in the list.
     * 
     * @return the number of Alias in the list.
     */
    public synchronized int size() {
        return aliases.size();
    }

    /**
     * Add Alias only if it is not duplicate.
     * 
     * @param alias
     *            the Alias
     */
    public synchronized void add(Alias alias) {
        // Duplicates are found through Alias.equals, which compares names exactly, so names
        // differing only in case are both accepted.
        int index = aliases.indexOf(alias);
        if (index != -1) {
            throw new IllegalArgumentException("Duplicate alias");
        } else {
            aliases.add(alias);
            firePropertyChange("addressEntry", null, alias.toString());
        }
    }

    /**
     * Remove the Alias from the list.
     * 
     * @param alias
     *            the Alias to remove
     * @return true if the given Alias was removed.
     */
    public synchronized boolean remove(Alias alias) {
        int index = aliases.indexOf(alias);
        if (index != -1) {
            aliases.remove(index);
            firePropertyChange("addressEntry", alias.toString(), null);
            return true;
        } else
            return false;
    }

    /**
     * Get Alias by name.
     * 
     * @param name
     *            the alias name
     * @return the Alias
     */
    public synchronized Alias getByName(String name) {
        for (Iterator iter = aliases.iterator(); iter.hasNext();) {
            Alias a = (Alias) iter.next();
            if (a.getName().equalsIgnoreCase(name)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Remove alias by name
     * 
     * @param name
     *            the alias name
     * @return true if the given alias was removed from the alias list.
     */
    public synchronized boolean removeByName(String name) {
        for (Iterator iter = aliases.iterator(); iter.hasNext();) {
            Alias a = (Alias) iter.next();
            if (a.getName().equalsIgnoreCase(name)) {
                // Unlike remove(), removing by name fires no property change.
                iter.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Update the given Alias
     * 
     * @param old
     *            the alias to update
     * @param newEntry
     *            the modified alias
     */
    public synchronized void update(Alias old, Alias newEntry) {
        // The new entry is added even if old was not present, and nothing stops it from
        // duplicating another alias.
        int index = aliases.indexOf(old);
        if (index != -1) {
            aliases.remove(index);
        }
        aliases.add(newEntry);
        firePropertyChange("addressEntry", old.toString(), newEntry
                .toString());
    }

    /**
     * Returns the Alias at the specified position in this Alias manager list.
     * 
     * @return the Alias at the specified position in this Alias manager list.
     */
    public synchronized Alias get(int index) {
        return (Alias) aliases.get(index);
    }

    /**
     * Returns an array containing all of the Alias in this list in proper
     * sequence.
     * 
     * @return an array containing all of the Alias in this list in proper
     *         sequence.
     */
    public synchronized Alias[] getAll() {
        Alias[] array = new Alias[aliases.size()];
        Iterator iter = aliases.iterator();
        int index = 0;
        while (iter.hasNext()) {
            Alias e = (Alias) iter.next();
            array[index++] = e;
        }
        return array;
    }

    /**
     * Returns an iterator containing all of the Alias in this list in proper
     * sequence.
     * 
     * @return an iterator containing all of the Alias in this list in proper
     *         sequence.
     */
    public Iterator iterator() {
        // Not synchronized and walks the live list.
        return aliases.iterator();
    }

    /**
     * Save the aliases into file.
     * 
     * @exception Exception
     */
    public synchronized void save() throws Exception {
        // Once exit is set, saving does nothing.
        if (exit)
            return;
        // Old Alias entries are removed so the file holds exactly the current list after saving.
        XmlMetaData.Attribute[] attrs = xmldata.getRoot().getAttributes(
                Alias.TAG_ALIAS_ENTRY);
        for (int i = 0; i < attrs.length; i++) {
            if (!xmldata.removeAttribute(attrs[i]))
                System.out.println("#### AliasManager.save "
                        + "unable to remote attr " + attrs[i]);
        }
        for (Iterator iter = aliases.iterator(); iter.hasNext();) {
            Alias group = (Alias) iter.next();
            xmldata.addAttribute(group.toXml());
        }
        xmldata.save();
    }

    private AliasManager() throws Exception {
        // The file name comes from the application configuration, not from the caller.
        String name = ApplicationModel.getConfig().getAliasFile();
        if (name == null)
            throw new IllegalArgumentException("null name");
        Reader reader = null;
        InputStream stream = getClass().getClassLoader()
                .getResourceAsStream(name);
        // Classpath resource first, then a plain file; a missing file leaves reader null.
        if (stream == null) {
            try {
                reader = new FileReader(name);
            } catch (IOException ignore) {
            }
        } else
            reader = new InputStreamReader(stream);
        if (reader != null)
            reader = new BufferedReader(reader);
        try {
            // On a parse failure an existing file is left untouched and the error is rethrown;
            // only a missing file is replaced by an empty metadata document.
            xmldata = new XmlMetaData(name, reader, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (reader != null)
                throw e;
            FileWriter writer = new FileWriter(name);
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<metadata>\n</metadata>\n"
                    .toCharArray());
            writer.close();
            xmldata = new XmlMetaData(name, null, null);
        }
        aliases = new SortedList(new AddressComparator());

        XmlMetaData.Attribute[] attrs = xmldata
                .getAttributes(Alias.TAG_ALIAS_ENTRY);
        for (int i = 0; i < attrs.length; i++) {
            // Unlike the group loader, a bad entry here throws and aborts construction.
            Alias g = Alias.newAlias(attrs[i]);
            aliases.add(g);
        }
    }

    /**
     * Prints all aliases of the configured alias file.
     */
    public static void main(String[] args) {
        // The argument is required for the usage check but is never read; aliases come from the
        // configured file.
        if (args.length == 0) {
            String name = AliasManager.class.getName();
            System.out.println("Usage: java " + name + " emails-file");
            System.exit(1);
        }

        try {
            AliasManager manager = AliasManager.getInstance();
            for (Iterator iter = manager.iterator(); iter.hasNext();) {
                System.out.println("[" + iter.next() + ']');
            }
        } catch (Throwable e) {
            System.out.println(e);
        }
    }
}
