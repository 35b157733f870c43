package com.telnorix.mail.icep;

import com.telnorix.util.SortedList;
import com.telnorix.util.StringHelper;
import com.telnorix.xml.XmlMetaData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.Comparator;
import java.util.Iterator;

/**
 * The AddressGroupManager allows user to maintain a list of AddressGroup. This
 * class is thread safe.
 * 
 * @see AddressGroup
 */
public class AddressGroupManager extends AbstractManager {

    /**
     * Parsed contents of the group file; save() rewrites its AddressGroup entries from the groups
     * list and writes it back.
     */
    private XmlMetaData xmldata;

    /**
     * Kept sorted by AddressGroupCmp, so positions returned by get(int) shift whenever a group is
     * added or removed.
     */
    private SortedList groups;

    /**
     * AddressGroup comparator used for sorting. Sorts in ascending order on
     * the string form of the groups.
     */
    public static class AddressGroupCmp implements Comparator {

        /**
         * Compares its two arguments for order. Returns a negative integer,
         * zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second.
         */
        public int compare(Object o1, Object o2) throws ClassCastException {
            // Ordering depends entirely on each group's toString(); two groups with the same
            // string form compare as equal.
            return o1.toString().compareTo(o2.toString());

        }
    }

    /**
     * Loads address groups from the given file.
     * 
     * @param name
     *            the file name that contains the address groups
     * @exception Exception
     */
    public AddressGroupManager(String name) throws Exception {
        // Without a name neither the classpath lookup nor the file fallback below could run.
        if (name == null)
            throw new IllegalArgumentException("null name");
        Reader reader = null;
        // A classpath resource is tried first; a plain file path is used only when no resource of
        // that name exists.
        InputStream stream = getClass().getClassLoader()
                .getResourceAsStream(name);
        if (stream == null) {
            try {
                // A missing file is not an error here: reader stays null and XmlMetaData is given
                // no reader.
                reader = new FileReader(name);
            } catch (IOException ignore) {
            }
        } else {
            reader = new InputStreamReader(stream);
            // The name is replaced by the resource's path, so a later save writes to where the
            // resource was found.
            name = URLDecoder.decode(getClass().getClassLoader().getResource(name)
                    .getPath().replace("+", "%2B"), "UTF-8");
        }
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
        // The list is created only after xmldata is ready; every later method assumes it is
        // non-null.
        groups = new SortedList(new AddressGroupCmp());

        XmlMetaData.Attribute[] attrs = xmldata
                .getAttributes("AddressGroup");
        try {
            // A built-in "All" group is always added first; save() skips it through isAll(), so it
            // is never written to the file.
            AddressGroup g = new AddressGroup("All",
                    "All Groups", "All", null);
            groups.add(g);
        } catch (Exception ignore) {
        }

        for (int i = 0; i < attrs.length; i++) {
            try {
                AddressGroup g = AddressGroup.newAddressGroup(attrs[i]);
                // Groups without a name or equal to one already loaded are dropped, so the first
                // entry in the file wins.
                if (g.hasName() && groups.indexOf(g) == -1) {
                    groups.add(g);
                    String[] emails = g.getMemberEmails();
                    if (emails != null && emails.length > 0) {
                        try {
                            // A group with members is also registered in the address book as an
                            // entry named after the group, with its emails joined by commas.
                            String value = StringHelper.join(emails, ",");
                            ApplicationModel.getInstance().getAddressBook().add(
                                    new AddressEntry("rfc822", g.getName(),
                                            value, "__DUMMY__"));
                        } catch (Exception ex) {
                            // Failing to add the alias does not stop loading
                            ApplicationModel
                                    .getInstance()
                                    .log(
                                            "AddressGroupManager: Unable to add alias for address group ("
                                                    + g + ")", ex);
                        }
                    }

                }
            } catch (Exception e) {
                // A bad entry is logged and skipped so the remaining groups still load.
                ApplicationModel.getInstance().log(
                        "Address Book: Unable to add address group ("
                                + attrs[i] + ") because: " + e);
            }
        }
    }

    /**
     * Removes all AddressGroup from the group list.
     */
    public synchronized void clear() {
        groups.clear();
    }

    /**
     * Returns the number of AddressGroup in group list.
     * 
     * @return the number of AddressGroup in group list.
     */
    public synchronized int size() {
        return groups.size();
    }

    /**
     * Add AddressGroup group, replacing an existing equal group.
     * 
     * @param group
     *            the AddressGroup
     */
    public synchronized void add(AddressGroup group) {
        // An equal group is removed before the new one is added, so the list never holds two equal
        // groups and the new one takes its sorted place.
        int index = groups.indexOf(group);
        if (index != -1) {
            Object old = groups.get(index);
            groups.remove(index);
            groups.add(group);
            firePropertyChange("addressEntry", old.toString(), group
                    .toString());
        } else {
            groups.add(group);
            firePropertyChange("addressEntry", null, group.toString());
        }
    }

    /**
     * Remove the address group from the group list.
     * 
     * @param group
     *            the address group to remove
     * @return true if the given group was removed from the address group.
     */
    public synchronized boolean remove(AddressGroup group) {
        int index = groups.indexOf(group);
        if (index != -1) {
            groups.remove(index);
            firePropertyChange("addressEntry", group.toString(), null);
            return true;
        } else
            return false;
    }

    /**
     * Update the given AddressGroup
     * 
     * @param old
     *            the group to update
     * @param newEntry
     *            the modified group
     */
    public synchronized void update(AddressGroup old, AddressGroup newEntry) {
        // The new entry is added even when old is not found, so update can also act as an add.
        int index = groups.indexOf(old);
        if (index != -1) {
            groups.remove(index);
        }
        groups.add(newEntry);
        firePropertyChange("addressEntry", old.toString(), newEntry
                .toString());
    }

    /**
     * Returns the AddressGroup at the specified position in this AddressGroup
     * manager list.
     * 
     * @return the AddressGroup at the specified position in this AddressGroup
     *         manager list.
     */
    public synchronized AddressGroup get(int index) {
        return (AddressGroup) groups.get(index);
    }

    /**
     * Returns an array containing all of the AddressGroup in this list in
     * proper sequence.
     * 
     * @return an array containing all of the AddressGroup in this list in
     *         proper sequence.
     */
    public synchronized AddressGroup[] getAll() {
        AddressGroup[] array = new AddressGroup[groups.size()];
        Iterator iter = groups.iterator();
        int index = 0;
        while (iter.hasNext()) {
            AddressGroup e = (AddressGroup) iter.next();
            array[index++] = e;
        }
        return array;
    }

    /**
     * Returns an iterator containing all of the AddressGroup in this list in
     * proper sequence.
     * 
     * @return an iterator containing all of the AddressGroup in this list in
     *         proper sequence.
     */
    public Iterator iterator() {
        // Not synchronized, and it walks the live list; changes made while iterating are not
        // guarded by this manager.
        return groups.iterator();
    }

    /**
     * Save the groups into file.
     * 
     * @exception Exception
     */
    public synchronized void save() throws Exception {
        // Once exit is set, saving does nothing.
        if (exit)
            return;
        XmlMetaData.Attribute[] attrs = xmldata.getRoot().getAttributes(
                "AddressGroup");
        // Existing AddressGroup entries are removed first so that the save below does not
        // duplicate them.
        for (int i = 0; attrs != null && i < attrs.length; i++) {
            if (!xmldata.removeAttribute(attrs[i]))
                System.out.println("#### AddressGroupManager.save "
                        + "unable to remote attr " + attrs[i]);
        }
        XmlMetaData.Attribute attr;
        for (Iterator iter = groups.iterator(); iter.hasNext();) {
            AddressGroup group = (AddressGroup) iter.next();
            // The "All" group is created at load time and is never persisted.
            if (group.isAll())
                continue;
            attr = group.toXml();

            xmldata.addAttribute(attr);
        }
        xmldata.save();
    }
}
