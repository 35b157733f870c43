/*
 * Base for managers whose state must be written out: subclasses implement save(), and the
 * constructor registers a JVM shutdown hook that calls it and swallows any error. Listener
 * registration delegates to one shared PropertyChangeSupport. firePropertyChange both notifies
 * listeners and sets the dirty flag. The exit flag, set by setExit, lets a subclass's save skip
 * writing, as AccountManager.save does, which also turns the shutdown hook into a no-op.
 */
package com.telnorix.mail.icep;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

abstract public class AbstractManager {
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    protected boolean dirty = false;
    protected boolean exit;

    /**
     * Waits 90 seconds, then every 60 seconds calls save while dirty is set, until shutdown() sets
     * the flag; any error, including one thrown by save, is swallowed so the loop keeps running.
     */
    private class SaverThread implements Runnable {
        boolean shutdown = false;

        public synchronized void run() {
            try {
                Thread.currentThread();
                Thread.sleep(90 * 1000);
            } catch (Throwable t) {
            }
            while (!shutdown) {
                try {
                    if (dirty)
                        save();
                    Thread.currentThread();
                    Thread.sleep(60 * 1000);
                } catch (Throwable t) {
                }
            }
        }

        void shutdown() {
            shutdown = true;
        }
    }

    protected AbstractManager() {
        // Save the manager's state when the JVM shuts down
        final AbstractManager a = this;
        try {
            // Each constructed manager registers its own hook, so every new instance adds another
            // one, and the runtime keeps a reference to this instance until the JVM exits.
            Runtime.getRuntime().addShutdownHook(
                    new Thread() {
                        public void run() {
                            try {
                                a.save();
                            } catch (Throwable tx) {
                            }
                        }
                    });
        } catch (Throwable e) {
        }
    }

    abstract public void save() throws Exception;

    public synchronized void addPropertyChangeListener(
            PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(
            PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public synchronized void addPropertyChangeListener(String name,
            PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(name, listener);
    }

    public synchronized void removePropertyChangeListener(String name,
            PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(name, listener);
    }

    public synchronized boolean hasListeners(String propertyName) {
        return pcs.hasListeners(propertyName);
    }

    protected void firePropertyChange(String property, String oldval,
            String newval) {
        pcs.firePropertyChange(property, oldval, newval);
        // Set even when PropertyChangeSupport sends nothing because the old and new values are
        // equal and non-null.
        dirty = true;
    }

    public void setExit() {
        this.exit = true;
    }

    public boolean isExit() {
        return exit;
    }
}
