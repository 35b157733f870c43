package com.telnorix.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Adds support to fire and monitor file change events.
 * <p>
 * Useful for dynamic file based configuration
 */
public class FileChangeSupport {
    /**
     * Maps each property name to a Vector of listeners. These listeners are never called by
     * fireFileChange and are only added, removed or checked with hasListeners.
     */
    private Hashtable listenersMap = new Hashtable();
    private Vector anonymousListeners = new Vector();
    private Object source;

    /**
     * Creates a new file change support.
     * 
     * @param source
     *            the object that has file change events.
     */
    public FileChangeSupport(Object source) {
        this.source = source;
    }

    /**
     * Add a FileChangeListener to the listener list
     * 
     * @param listener
     *            The FileChangeListener to be added
     */
    public synchronized void addFileChangeListener(FileChangeListener listener) {
        // The listener is not added if it is already present
        if (anonymousListeners.indexOf(listener) == -1) {
            // Duplicates are detected with equals, so each listener appears at most once.
            anonymousListeners.addElement(listener);
        }
    }

    /**
     * Add a FileChangeListener for a specific property
     * 
     * @param property
     *            The name of the property to listen on
     * @param listener
     *            The FileChangeListener to be added
     */
    public synchronized void addFileChangeListener(String property,
            FileChangeListener listener) {
        Vector listeners = (Vector) listenersMap.get(property);

        // An entry is created on first use and stays after its last listener is removed, so
        // hasListeners keeps returning true for that property.
        if (listeners == null) {
            listeners = new Vector();
            listenersMap.put(property, listeners);
        }

        // The listener is not added if it is already present
        if (listeners.indexOf(listener) == -1) {
            listeners.addElement(listener);
        }
    }

    /**
     * Fires a file change to the listeners added without a property.
     * 
     * @param evt
     *            the event describing the file change.
     */
    public void fireFileChange(FileChangeEvent evt) {
        Vector listeners;

        synchronized (this) {
            // Firing works on a snapshot taken under the lock, so listeners can add or remove
            // themselves during a callback. Because callbacks run outside the lock, a listener
            // removed concurrently may still receive this event.
            listeners = (Vector) anonymousListeners.clone();
        }

        Enumeration enumeration = listeners.elements();

        while (enumeration.hasMoreElements()) {
            ((FileChangeListener) enumeration.nextElement()).fileChange(evt);
        }

    }

    /**
     * Fires a file change from an object.
     * 
     * @param file
     *            file that has changed.
     */
    public void fireFileChange(File file) {
        fireFileChange(new FileChangeEvent(source, file));
    }

    /**
     * Returns true if any listeners exist on the property name passed in. The
     * listeners come from
     * {@link #addFileChangeListener(String,FileChangeListener)}
     * 
     * @param property
     *            the property name to check for existence.
     * 
     * @returns true if the property has listeners attached to it.
     */
    public synchronized boolean hasListeners(String property) {
        return listenersMap.get(property) != null;
    }

    /**
     * Remove a FileChangeListener from the list of listeners
     * {@link #addFileChangeListener(FileChangeListener)}
     * 
     * @param listener
     *            The FileChangeListener to be removed
     */
    public synchronized void removeFileChangeListener(
            FileChangeListener listener) {
        int index = anonymousListeners.indexOf(listener);

        if (index != -1) {
            anonymousListeners.removeElementAt(index);
        }
    }

    /**
     * Removes a FileChangeListener for a specific property.
     * {@link #addFileChangeListener(String,FileChangeListener)}
     * 
     * @param property
     *            the name of the property that the listener should be removed from.
     * @param listener
     *            the listener to be removed.
     */
    public synchronized void removeFileChangeListener(String property,
            FileChangeListener listener) {
        Vector listeners = (Vector) listenersMap.get(property);

        if (listeners == null) {
            return;
        }

        int index = listeners.indexOf(listener);

        if (index != -1) {
            listeners.removeElementAt(index);
        }
    }
}
