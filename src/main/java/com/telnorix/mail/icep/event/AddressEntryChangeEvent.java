package com.telnorix.mail.icep.event;

import com.telnorix.mail.icep.AddressEntry;

import java.util.EventObject;

/**
 * This is event to notify address book entry change such as entry added, removed, or changed.
 */
@SuppressWarnings("serial")
public class AddressEntryChangeEvent extends EventObject {
	/**
	 * Event type ADDRESS_ENTRY_ADDED
	 */
    public final static int ADDRESS_ENTRY_ADDED = 101;
    /**
     * Event type ADDRESS_ENTRY_REMOVED
     */
    public final static int ADDRESS_ENTRY_REMOVED = 102;
    /**
     * Event type ADDRESS_ENTRY_CHANGED
     */
    public final static int ADDRESS_ENTRY_CHANGED = 103;
    /**
     * Event type ADDRESS_ENTRY_SELECTED
     */
    public final static int ADDRESS_ENTRY_SELECTED = 201;
    /**
     * Event type ADDRESS_ENTRY_DESELECTED
     */
    public final static int ADDRESS_ENTRY_DESELECTED = 202;

    /**
	 * event type: ADDRESS_ENTRY_ADDED, ADDRESS_ENTRY_REMOVED, ADDRESS_ENTRY_CHANGED, ADDRESS_ENTRY_SELECTED, ADDRESS_ENTRY_DESELECTED
	 */
    public final int type;
    /**
     * The entry the event is about; for a change this is the entry before the change.
     */
    public final AddressEntry addressEntry;
    /**
     * Replacement entry for a change event; always null when built with the three-argument
     * constructor.
     */
    public final AddressEntry newAddressEntry;

    /**
     * Constructor
     * 
     * @param source
     *            Object
     * @param type
     *            int
     * @param addressEntry
     *            AddressEntry
     */
    public AddressEntryChangeEvent(Object source, int type,
            AddressEntry addressEntry) {
        super(source);
        this.type = type;
        this.addressEntry = addressEntry;
        // Single-entry events carry no replacement, so listeners must check newAddressEntry for
        // null before use.
        this.newAddressEntry = null;
    }

    /**
     * Constructor
     * 
     * @param source
     *            Object
     * @param type
     *            int
     * @param addressEntry
     *            AddressEntry
     * @param newAddressEntry
     *            AddressEntry
     */
    public AddressEntryChangeEvent(Object source, int type,
            AddressEntry addressEntry, AddressEntry newAddressEntry) {
        super(source);
        this.type = type;
        this.addressEntry = addressEntry;
        // Both entries are stored as given; no check is made that they differ or are non-null.
        this.newAddressEntry = newAddressEntry;
    }
}
