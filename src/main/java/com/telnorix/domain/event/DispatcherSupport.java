/*
 * Routes events from any part of the program to registered listeners through one shared instance.
 * A Hashtable maps each key constant below to a Vector of listeners, created on first use, and
 * each listener kind has add, remove and fire methods that use only its own key. Every fire method
 * loops over a copy of the list, so listeners may add or remove themselves during delivery. Focus,
 * long task, batch job, domains, connection, clipboard and message status events are delivered on
 * the caller's thread. Error, license, file, file selection and dir selection events are delivered
 * from a Runnable passed to the default ThreadPool.
 */
package com.telnorix.domain.event;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.util.HtmlReport;
import com.telnorix.domain.util.LongTaskManager;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.JTextComponent;

/**
 * DispatcherSupport singleton class registers all kinds of listeners and by
 * invoking appropriate fire methods notifies them about their respective
 * events.
 * 
 */
public class DispatcherSupport implements FocusListener {
    /**
     * Keys into lookupTable; each value must stay distinct, because two kinds sharing a key would
     * share one listener list, and the cast in the fire loop would then fail for the other kind.
     */
    public static final String FOCUS_LISTENER = "FocusListener";
    public static final String LONG_TASK_LISTENER = "LongTaskListener";
    public static final String BATCH_JOB_LISTENER = "BatchJobListener";
    public static final String ERROR_LISTENER = "ErrorListener";
    public static final String CONNECTION_LISTENER = "NetConnectionListener";
    public static final String DOMAINS_CONFIG_LISTENER = "DomainsListener";
    public static final String FILE_LISTENER = "FileListener";
    public static final String LICENSE_LISTENER = "LicenseListener";
    public static final String MESSAGE_STATUS_LISTENER = "MessageStatusListener";
    public static final String CLIPBOARD_PASTE_LISTENER = "ClipboardPastableListener";
    public static final String FILE_SELECTION_LISTENER = "FileSelectionListener";
    public static final String DIR_SELECTION_LISTENER = "DirSelectionListener";

    /**
     * Maps each key to a Vector of listener Objects; it is read and changed only inside the
     * synchronized methods at the end of the class.
     */
    private Hashtable lookupTable = new Hashtable();

    private static DispatcherSupport instance;

    /**
     * Drops the shared instance so that the next getInstance builds a new one with an empty
     * registry; listeners registered through the old instance are not carried over.
     */
    public synchronized static void reset() {
        DispatcherSupport.instance = null;
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public synchronized static DispatcherSupport getInstance() {
        if (null == instance)
            instance = new DispatcherSupport();
        return instance;
    }

    private DispatcherSupport() {
    }

    // ---------------------------------------------------------
    // FocusListener

    public void addFocusableComponent(Component comp) {
        // Registers this dispatcher, not a listener, on the component, so its focus events reach
        // every FocusListener added through addFocusListener, including ones added later.
        comp.addFocusListener(this);
    }

    /**
     * add individual focus listener
     * 
     * @param l
     *                - listener instance
     */
    public void addFocusListener(FocusListener l) {
        this.addListener(FOCUS_LISTENER, l);
    }

    /**
     * remove focus listener
     * 
     * @param l
     *                - listener instance
     */
    public void removeFocusListener(FocusListener l) {
        this.removeListener(FOCUS_LISTENER, l);
    }

    public void focusGained(FocusEvent e) {
        // The same FocusEvent, with the component as its source, is passed to each listener in the
        // order they were added.
        Vector listeners = this.getListenersCopy(FOCUS_LISTENER);
        for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
            ((FocusListener) en.nextElement()).focusGained(e);
        }
    }

    public void focusLost(FocusEvent e) {
        Vector listeners = this.getListenersCopy(FOCUS_LISTENER);
        for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
            ((FocusListener) en.nextElement()).focusLost(e);
        }
    }

    // ---------------------------------------------------------
    // LongTaskListener

    /**
     * Add long task listener.
     * 
     * @param l -
     *                Listener
     */
    public void addLongTaskListener(LongTaskListener l) {
        this.addListener(LONG_TASK_LISTENER, l);
    }

    /**
     * remove, added long task listener.
     * 
     * @param l -
     *                Listener
     */
    public void removeLongTaskListener(LongTaskListener l) {
        this.removeListener(LONG_TASK_LISTENER, l);
    }

    /**
     * Fire long task event.
     * 
     * @param type -
     *                type of long task event
     * @param task
     *                - task entry
     */
    public void fireLongTaskEvent(int type, LongTaskManager.TaskEntry task) {
        // The event's source is the dispatcher itself, not the code that fired it.
        this.fireLongTaskEvent(new LongTaskEvent(this, type, task));
    }

    /**
     * Fire long task event
     * 
     * @param e -
     *                event instance
     */
    public void fireLongTaskEvent(LongTaskEvent e) {
        // Delivery is synchronous: this returns only after every listener's longTask has returned,
        // and an exception from one listener stops delivery to the rest and reaches the caller.
        Vector listeners = this.getListenersCopy(LONG_TASK_LISTENER);
        for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
            ((LongTaskListener) en.nextElement()).longTask(e);
        }
    }

    // ---------------------------------------------------------
    // BatchJobListener

    /**
     * Add batch long job listener.
     * 
     * @param l -
     *                batch long job listener
     */
    public void addBatchJobListener(BatchJobListener l) {
        this.addListener(BATCH_JOB_LISTENER, l);
    }

    /**
     * Remove previously registerd batch long job listener.
     * 
     * @param l -
     *                batch long job listener
     */
    public void removeBatchJobListener(BatchJobListener l) {
        this.removeListener(BATCH_JOB_LISTENER, l);
    }

    public void fireBatchJobEvent(int type, BatchJob job) {
        // The three convenience overloads differ only in which optional part they fill: none,
        // htmlReport, or exception; the other parts stay null.
        this.fireBatchJobEvent(new BatchJobEvent(this, type, job, null, null));
    }

    public void fireBatchJobEvent(int type, BatchJob job, HtmlReport htmlReport) {
        this.fireBatchJobEvent(new BatchJobEvent(this, type, job, htmlReport,
                null));
    }

    public void fireBatchJobEvent(int type, BatchJob job, Throwable ex) {
        this.fireBatchJobEvent(new BatchJobEvent(this, type, job, null, ex));
    }

    public void fireBatchJobEvent(BatchJobEvent e) {
        // Delivered synchronously on the caller's thread, as with long task events.
        Vector listeners = this.getListenersCopy(BATCH_JOB_LISTENER);
        for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
            ((BatchJobListener) en.nextElement()).handleBatchJob(e);
        }
    }

    // ---------------------------------------------------------
    // ErrorListener

    public void addErrorListener(ErrorListener l) {
        this.addListener(ERROR_LISTENER, l);
    }

    public void removeErrorListener(ErrorListener l) {
        this.removeListener(ERROR_LISTENER, l);
    }

    public void fireErrorEvent(String description, Throwable error) {
        // The event is built here on the caller's thread, so description and error are captured
        // before the deferred delivery below.
        this.fireErrorEvent(new ErrorEvent(this, description, error));
    }

    public void fireErrorEvent(final ErrorEvent e) {
        // The listener loop runs inside the Runnable handed to allocateThread, so the copy of the
        // listener list is taken when that Runnable runs, not when fireErrorEvent is called;
        // listeners added or removed in between are seen as they stand at that moment.
        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            @SuppressWarnings("synthetic-access")
            public void run() {
                Vector listeners = getListenersCopy(ERROR_LISTENER);
                for (Enumeration en = listeners.elements(); en
                        .hasMoreElements();) {
                    ((ErrorListener) en.nextElement()).handleError(e);
                }
            }
        });
    }

    // ---------------------------------------------------------
    // LicenseListener

    public void addLicenseListener(LicenseListener l) {
        this.addListener(LICENSE_LISTENER, l);
    }

    public void removeLicenseListener(LicenseListener l) {
        this.removeListener(LICENSE_LISTENER, l);
    }

    public void fireLicenseEvent(boolean isLicensed, boolean isChecked) {
        this.fireLicenseEvent(new LicenseEvent(this, isLicensed, isChecked));
    }

    public void fireLicenseEvent(final LicenseEvent e) {
        // Same pattern as fireErrorEvent: delivery happens inside the Runnable, not in this call.
        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            public void run() {
                Vector listeners = getListenersCopy(LICENSE_LISTENER);
                for (Enumeration en = listeners.elements(); en
                        .hasMoreElements();) {
                    ((LicenseListener) en.nextElement()).licenseChecked(e);
                }
            }
        });
    }

    // ---------------------------------------------------------
    // DomainsListener

    public void addDomainsListener(DomainsListener l) {
        this.addListener(DOMAINS_CONFIG_LISTENER, l);
    }

    public void removeDomainsListener(DomainsListener l) {
        this.removeListener(DOMAINS_CONFIG_LISTENER, l);
    }

    /**
     * Fire event when a domain is changed.
     * 
     * @param type
     *                of change
     * @param domains
     *                list of domains
     */
    public void fireDomainsEvent(int type, ArrayList domains) {
        this.fireDomainsEvent(new DomainsEvent(this, type, domains));
    }

    public void fireDomainsEvent(DomainEntry domain, int type) {
        // Wraps the single domain in a one-element list so that getSelectedDomain on the event
        // returns it; the argument order is the reverse of fireDomainsEvent(int, ArrayList).
        ArrayList al = new ArrayList();
        al.add(domain);
        this.fireDomainsEvent(new DomainsEvent(this, type, al));
    }

    public void fireDomainsEvent(DomainsEvent e) {
        // Delivered synchronously on the caller's thread.
        Vector listeners = this.getListenersCopy(DOMAINS_CONFIG_LISTENER);
        for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
            ((DomainsListener) en.nextElement()).domainChanged(e);
        }
    }

    // ---------------------------------------------------------
    // FileListener

    /**
     * add file listener
     * 
     * @param l
     *                listener instance
     */
    public void addFileListener(FileListener l) {
        this.addListener(FILE_LISTENER, l);
    }

    /**
     * remove file listener previously added
     */
    public void removeFileListener(FileListener l) {
        this.removeListener(FILE_LISTENER, l);
    }

    /**
     * Fire file choosen event
     * 
     * @param f
     *                choosen file
     */
    public void fireFileEvent(File f) {
        this.fireFileEvent(new FileEvent(this, f));
    }

    /**
     * Fire file choosen event
     */
    public void fireFileEvent(final FileEvent e) {
        // Same pattern as fireErrorEvent: the listener copy is taken and delivered inside the
        // Runnable.
        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            public void run() {
                Vector listeners = getListenersCopy(FILE_LISTENER);
                for (Enumeration en = listeners.elements(); en
                        .hasMoreElements();) {
                    ((FileListener) en.nextElement()).selectedFile(e);
                }
            }
        });
    }

    // ---------------------------------------------------------
    // NetConnectionListener

    public void addNetConnectionListener(NetConnectionListener l) {
        this.addListener(CONNECTION_LISTENER, l);
    }

    public void removeNetConnectionListener(NetConnectionListener l) {
        this.removeListener(CONNECTION_LISTENER, l);
    }

    public void fireNetConnectionEvent(int status) {
        this.fireNetConnectionEvent(new NetConnectionEvent(this, status));
    }

    public void fireNetConnectionEvent(NetConnectionEvent e) {
        // Delivered synchronously on the caller's thread.
        Vector listeners = this.getListenersCopy(CONNECTION_LISTENER);
        for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
            ((NetConnectionListener) en.nextElement()).connectionChanged(e);
        }
    }

    // ---------------------------------------------------------
    // ClipboardPastableListener

    public void addClipboardPastableListener(ClipboardPastableListener l) {
        this.addListener(CLIPBOARD_PASTE_LISTENER, l);
    }

    public void removeClipboardPastableListener(ClipboardPastableListener l) {
        this.removeListener(CLIPBOARD_PASTE_LISTENER, l);
    }

    public void fireClipboardPastableEvent(Object source, JTextComponent text) {
        // Unlike the other wrappers, the caller supplies the event source, so listeners see that
        // object rather than the dispatcher.
        this.fireClipboardPastableEvent(new ClipboardPastableEvent(source,
                text));
    }

    public void fireClipboardPastableEvent(ClipboardPastableEvent e) {
        Vector listeners = this.getListenersCopy(CLIPBOARD_PASTE_LISTENER);
        for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
            ((ClipboardPastableListener) en.nextElement())
                    .clipboardSelection(e);
        }
    }

    // ---------------------------------------------------------
    // MessageStatusListener

    public void addMessageStatusListener(MessageStatusListener l) {
        this.addListener(MESSAGE_STATUS_LISTENER, l);
    }

    public void removeMessageStatusListener(MessageStatusListener l) {
        this.removeListener(MESSAGE_STATUS_LISTENER, l);
    }

    public void fireMessageStatusEvent(String message) {
        this.fireMessageStatusEvent(new MessageStatusEvent(this, message));
    }

    public void fireMessageStatusEvent(MessageStatusEvent e) {
        // Delivered synchronously on the caller's thread.
        Vector listeners = this.getListenersCopy(MESSAGE_STATUS_LISTENER);
        for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
            ((MessageStatusListener) en.nextElement()).messageStatus(e);
        }
    }

    // ---------------------------------------------------------
    // FileSelectionListener

    public void addFileSelectionListener(FileSelectionListener l) {
        this.addListener(FILE_SELECTION_LISTENER, l);
    }

    public void removeFileSelectionListener(FileSelectionListener l) {
        this.removeListener(FILE_SELECTION_LISTENER, l);
    }

    public void fireFileSelectionEvent(ArrayList files) {
        this.fireFileSelectionEvent(new FileSelectionEvent(this, files));
    }

    public void fireFileSelectionEvent(final FileSelectionEvent e) {
        // Same pattern as fireErrorEvent: delivery happens inside the Runnable.
        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            public void run() {
                Vector listeners = getListenersCopy(FILE_SELECTION_LISTENER);
                for (Enumeration en = listeners.elements(); en
                        .hasMoreElements();) {
                    ((FileSelectionListener) en.nextElement())
                            .filesSelectionChanged(e);
                }
            }
        });
    }

    // ---------------------------------------------------------
    // DirSelectionListener

    public void addDirSelectionListener(DirSelectionListener l) {
        this.addListener(DIR_SELECTION_LISTENER, l);
    }

    public void removeDirSelectionListener(DirSelectionListener l) {
        this.removeListener(DIR_SELECTION_LISTENER, l);
    }

    public void fireDirSelectionEvent(ArrayList files) {
        this.fireDirSelectionEvent(new DirSelectionEvent(this, files));
    }

    public void fireDirSelectionEvent(final DirSelectionEvent e) {
        // Same pattern as fireErrorEvent: delivery happens inside the Runnable.
        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            public void run() {
                Vector listeners = getListenersCopy(DIR_SELECTION_LISTENER);
                for (Enumeration en = listeners.elements(); en
                        .hasMoreElements();) {
                    ((DirSelectionListener) en.nextElement())
                            .dirSelectionChanged(e);
                }
            }
        });
    }
    // ---------------------------------------------------------

    protected synchronized Vector getListeners(String key) {
        // Creates and stores an empty Vector the first time a key is requested, so callers never
        // get null, even for a key that has no listeners.
        Vector listners = (Vector) this.lookupTable.get(key);
        if (listners == null) {
            listners = new Vector();
            this.lookupTable.put(key, listners);
        }
        return listners;
    }

    @SuppressWarnings("unchecked")
    protected synchronized Vector getListenersCopy(String key) {
        // Vector.clone makes a shallow copy, a new list holding the same listener objects; it is
        // made under the dispatcher's lock, so it never sees a half-done add or remove.
        return (Vector) getListeners(key).clone();
    }

    protected synchronized void addListener(String key, Object listener) {
        Vector listeners = getListeners(key);
        // indexOf compares with equals, so a listener equal to one already present is not added
        // again and is notified once per event.
        if (listeners.indexOf(listener) == -1) {
            listeners.addElement(listener);
        }
    }

    protected synchronized void removeListener(String key, Object listener) {
        Vector listeners = this.getListeners(key);
        // Because addListener blocks duplicates, removing the first match removes the listener
        // completely; a listener that was never added is ignored.
        int ind = listeners.indexOf(listener);
        if (ind != -1) {
            listeners.removeElementAt(ind);
        }
    }
}
