package com.telnorix.domain;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * This class implements PropertyChangeManager so that PropertyChangeListener
 * can be registered or de-registered with the manager. This class also
 * represents a dirty state of the manager so that it can be persisted.
 */
public abstract class AbstractManager {
    /** PropertyChangeSupport to delegate firing property events */
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /** whether the model is dirty */
    protected boolean dirty = false;

    /**
     * Default constructor
     */
    protected AbstractManager() {
    }

    /**
     * Implement whatever to persist needd
     * 
     * @exception Exception
     */
    public abstract void save() throws Exception;

    //////////////////////////////////////////////////////////////
    // Property Change support
    /**
     * Adds a PropertyChangeListener to the listener list. The listener is
     * registered for all properties.
     * 
     * @param pcl
     *            The PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener pcl) {
        // The synchronized wrappers add no ordering of their own; PropertyChangeSupport already
        // guards its listener list.
        pcs.addPropertyChangeListener(pcl);
    }

    /**
     * Removes a PropertyChangeListener from the listener list. This removes a
     * PropertyChangeListener that was registered for all properties.
     * 
     * @param pcl
     *            The PropertyChangeListener to be removed
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener pcl) {
        pcs.removePropertyChangeListener(pcl);
    }

    /**
     * Adds a PropertyChangeListener for a specific property. The listener will
     * be invoked only when a call on firePropertyChange(String, ...) names that
     * specific property.
     * 
     * @param propertyName -
     *            The name of the property to listen on.
     * @param pcl -
     *            The PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener pcl) {
        pcs.addPropertyChangeListener(propertyName, pcl);
    }

    /**
     * Removes a PropertyChangeListener for a specific property.
     * 
     * @param propertyName -
     *            The name of the property that was listened on.
     * @param pcl -
     *            The PropertyChangeListener to be removed
     */
    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener pcl) {
        pcs.removePropertyChangeListener(propertyName, pcl);
    }

    /**
     * Checks if there is any listener for specific property.
     * 
     * @param propertyName
     *            The name of the property that was listened on.
     */
    public synchronized boolean hasListeners(String propertyName) {
        return pcs.hasListeners(propertyName);
    }

    /**
     * Notifies listeners that a property has changed.
     * 
     * @param propertyName -
     *            Name of property that has changed.
     * @param oldValue -
     *            Old value of property
     * @param newValue -
     *            New value of property
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Listeners run first and on the caller's thread; a listener that throws stops the flag
        // from being set.
        pcs.firePropertyChange(propertyName, oldValue, newValue);
        // The flag is set even when the listener list is empty, so any fired change marks the
        // manager for the next save.
        dirty = true;
    }

    /**
     * Set dirty flag to true. This is usually invoked if same object is modifed
     * so that property change event is not triggered.
     */
    public void setDirty() {
        // Use this when a held object is changed in place, since no event is fired then and the
        // flag would stay clear.
        dirty = true;
    }

    /**
     * Return whether manager is dirty.
     * 
     * @return whether manager is dirty.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * SaverThread class implements a runnable for persisting the manager periodically
     */
    private class SaverThread implements Runnable {
        /** Shutdown flag */
        boolean shutdown;

        /**
         * Runs saver in background
         */
        public synchronized void run() {
            // The first pass waits 90 seconds, so edits made just after start-up are saved no
            // sooner than that.
            try {
                // wait 1.5 minutes before the first save
                Thread.currentThread().sleep(90 * 1000);
            } catch (Throwable e) {
            }

            // The flag is not volatile and run holds the lock for the whole loop, so shutdown may
            // not be seen at once; a pass in progress finishes first.
            while (!shutdown) {
                try {
                    // Only a dirty manager is saved; save failures are swallowed and tried again a
                    // minute later.
                    if (dirty) {
                        save();
                    }
                    // The loop waits 60 seconds between checks, so a change can sit unsaved for up
                    // to a minute.
                    Thread.currentThread().sleep(60 * 1000);
                } catch (Throwable e) {
                }
            }
        }

        /**
         * Shutdown background thread.
         */
        void shutdown() {
            shutdown = true;
        }
    } // end of AbstractManager.SaverThread class
}
