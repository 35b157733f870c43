/*
 * Central event hub for the mail client: components register listeners under a string key, and
 * each fire method builds an event, takes a snapshot of that key's listeners and calls every one
 * in registration order. Some fire methods call listeners on the caller's thread, while others
 * hand the loop to a shared thread pool and return at once. The folder and message fire methods
 * also record the current selection, which the isSelected and getSelected accessors then report.
 * All listener lists live in one table reached through synchronized methods, so a listener may add
 * or remove listeners while being notified without disturbing the loop in progress.
 */
package com.telnorix.mail.icep.event;

import com.telnorix.mail.icep.Account;
import com.telnorix.mail.icep.AddressEntry;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.util.LongTaskManager;
import com.telnorix.mail.icep.util.ProxyFolder;
import com.telnorix.mail.icep.util.TaskAborter;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.Folder;
import javax.mail.Message;

/**
 * This is dispatcher support for registration/removal of listeners and firing of various events such as attachment, selection, indexing, etc. 
 */
public class DispatcherSupport implements FocusListener {
    /**
     * Event listeners
     */
    public static final String FOCUS_LISTENER = "FocusListener";
    /**
     * Event listeners
     */
    public static final String FOLDER_CHANGE_LISTENER = "FolderChangeListener";
    /**
     * Event listeners
     */
    public static final String MESSAGE_STATUS_LISTENER = "MessageStatusListener";
    /**
     * Event listeners
     */
    public static final String MESSAGE_CHANGE_LISTENER = "MessageChangeListener";
    
    /**
     * Event listeners
     */
    public static final String ACCOUNT_CHANGE_LISTENER = "AccountChangeListener";

    /**
     * Event listeners
     */
    public static final String ADDRESS_ENTRY_CHANGE_LISTENER = "AddressEntryChangeListener";
    
    /**
     * Event listeners
     */
    public static final String LONG_TASK_LISTENER = "LongTaskListener";
    /**
     * Event listeners
     */
    public static final String ERROR_LISTENER = "ErrorListener";
    /**
     * Event listeners
     */
    public static final String UNFRIENDLY_LISTENER = "UnFriendlyListener";
    /**
     * Event listeners
     */
    public static final String INFO_LISTENER = "InfoListener";
    /**
     * Event listeners
     */
    public static final String INBOX_RETRIEVE_LISTENER = "InboxRetrieveListener";
    /**
     * Event listeners
     */
    public static final String CONNECTION_LISTENER = "NetConnectionListener";
    /**
     * Event listeners
     */
    public static final String REFRESH_FOLDERS_LISTENER = "RefreshFoldersListener";
    /**
     * Event listeners
     */
    public static final String LICENSE_LISTENER = "LicenseListener";
    /**
     * Event listeners
     */
    public static final String NAVIGATION_LISTENER = "NavigationListener";
    /**
     * Event listeners
     */
    public static final String INDEX_CREATION_LISTENER = "IndexCreationListener";
    /**
     * Event listeners
     */
    public static final String CLIPBOARD_SELECTION_LISTENER = "ClipboardSelectionListener";
    /**
     * Event listeners
     */
    public static final String APPLICATION_MODE_LISTENER = "ApplicationModeListener";
    /**
     * Maps each listener key string to a Vector of listeners; getListeners creates an entry on
     * first use and no method removes it, so an empty Vector stays behind after the last listener
     * of a key is removed.
     */
    private Hashtable lookupTable = new Hashtable();
    /**
     * Maps a name to a plain lock object; filled only by getLock, which creates one lock per
     * distinct name on first request.
     */
    private Hashtable lockTable = new Hashtable();
    /**
     * Written only by fireFolderChangeEvent: a FOLDER_SELECTED event stores its folder,
     * FOLDER_DESELECTED clears it, and every other event type leaves it unchanged.
     */
    private javax.mail.Folder selectedFolder;
    /**
     * Written only by fireMessageChangeEvent on the caller's thread: MESSAGE_SELECTED stores the
     * event's list, MESSAGE_DESELECTED clears it, and other types leave it unchanged.
     */
    private ArrayList selectedMessages;

    /**
     * Clears the singleton instance of DispatcherSupport
     */
    public static synchronized void reset() {
        // Afterwards getInstance returns null, because instance is assigned only by its static
        // initializer.
        instance = null;
    }

    /*******************************************************
     * Methods for singleton class
     *******************************************************/
    public static DispatcherSupport getInstance() {
        // Returns the object created when the class was loaded, or null once reset has run.
        return instance;
    }

    // disable default constructor
    private DispatcherSupport() {
    }

    /**
     * Makes this dispatcher a focus listener of comp, so that component's focus events are relayed
     * through focusGained and focusLost to every listener added with addFocusListener; a null comp
     * throws NullPointerException.
     */
    public void addFocusableComponent(java.awt.Component comp) {
        comp.addFocusListener(this);
    }

    /**
     * Adding a listener that is already registered has no effect, because addListener checks for
     * an equal entry first.
     */
    public void addFocusListener(FocusListener listener) {
        addListener(FOCUS_LISTENER, listener);
    }

    public void removeFocusListener(FocusListener listener) {
        removeListener(FOCUS_LISTENER, listener);
    }

    public void focusGained(java.awt.event.FocusEvent evt) {
        // Iterates a clone of the list, so a listener that adds or removes focus listeners during
        // the call changes only later events; an exception from one listener skips the rest and
        // returns to the thread that delivered the focus event.
        Enumeration e = getListenersCopy(FOCUS_LISTENER).elements();
        while (e.hasMoreElements()) {
            ((FocusListener) e.nextElement()).focusGained(evt);
        }
    }

    public void focusLost(java.awt.event.FocusEvent evt) {
        Enumeration e = getListenersCopy(FOCUS_LISTENER).elements();
        while (e.hasMoreElements()) {
            ((FocusListener) e.nextElement()).focusLost(evt);
        }
    }

    /**
     * Listeners registered here are called from a pool thread, not from the thread that fires the
     * event.
     */
    public void addInboxRetrieveListener(InboxRetrieveListener listener) {
        addListener(INBOX_RETRIEVE_LISTENER, listener);
    }

    public void removeInboxRetrieveListener(InboxRetrieveListener listener) {
        removeListener(INBOX_RETRIEVE_LISTENER, listener);
    }

    /**
     * Convenience form for a retrieval event without an error; it passes null as the event's
     * error.
     */
    public void fireInboxRetrieveEvent(ProxyFolder folder, int type, TaskAborter aborter, String message, int count) {
        fireInboxRetrieveEvent(new InboxRetrieveEvent(this, folder, type, aborter, message, null, count));
    }

    public void fireInboxRetrieveEvent(ProxyFolder folder, int type, TaskAborter aborter, String message, Throwable error, int count) {
        fireInboxRetrieveEvent(new InboxRetrieveEvent(this, folder, type, aborter, message, error, count));
    }

    /**
     * Returns before any listener runs; the loop later runs on a pool thread, so listeners must
     * not expect the caller's thread, and nothing here enforces an order between separate fire
     * calls.
     */
    public void fireInboxRetrieveEvent(final InboxRetrieveEvent evt) {
    	tpool.allocateThread(new Runnable() {
    		public void run() {
    	        Vector l = getListenersCopy(INBOX_RETRIEVE_LISTENER);
    	        // Locks the local copy during iteration; since the copy belongs to this call only,
    	        // the lock does not hold up addListener or removeListener.
    	        synchronized (l) {
    	            Enumeration e = l.elements();
    	            while (e.hasMoreElements()) {
    	                ((InboxRetrieveListener) e.nextElement()).messagesRetrieved(evt);
    	            }
    	        }
    		}
    	});
    }

    public void addLongTaskListener(LongTaskListener listener) {
        addListener(LONG_TASK_LISTENER, listener);
    }

    public void removeLongTaskListener(LongTaskListener listener) {
        removeListener(LONG_TASK_LISTENER, listener);
    }

    /**
     * Wraps the task entry and type in a LongTaskEvent and delivers it synchronously.
     */
    public void fireLongTaskEvent(int type, LongTaskManager.TaskEntry task) {
        fireLongTaskEvent(new LongTaskEvent(this, type, task));
    }

    /**
     * Synchronous: each listener runs on the caller's thread in registration order, and an
     * exception from one listener skips the remaining listeners and propagates to the caller.
     */
    public void fireLongTaskEvent(LongTaskEvent evt) {
        Enumeration e = getListenersCopy(LONG_TASK_LISTENER).elements();
        while (e.hasMoreElements()) {
            ((LongTaskListener) e.nextElement()).longTask(evt);
        }
    }

    public void addErrorListener(ErrorListener listener) {
        addListener(ERROR_LISTENER, listener);
    }

    public void removeErrorListener(ErrorListener listener) {
        removeListener(ERROR_LISTENER, listener);
    }

    /**
     * Builds an ErrorEvent holding the message and throwable, both of which may be null as far as
     * this method is concerned.
     */
    public void fireErrorEvent(String message, Throwable t) {
        fireErrorEvent(new ErrorEvent(this, message, t));
    }

    /**
     * Same synchronous delivery as fireLongTaskEvent, so a failing error listener stops delivery
     * to the listeners after it.
     */
    public void fireErrorEvent(ErrorEvent evt) {
        Enumeration e = getListenersCopy(ERROR_LISTENER).elements();
        while (e.hasMoreElements()) {
            ((ErrorListener) e.nextElement()).handleError(evt);
        }
    }

    public void addInfoListener(InfoListener listener) {
        addListener(INFO_LISTENER, listener);
    }

    public void removeInfoListener(InfoListener listener) {
        removeListener(INFO_LISTENER, listener);
    }

    /**
     * Wraps the text in an InfoEvent with this dispatcher as source.
     */
    public void fireInfoEvent(String info) {
        fireInfoEvent(new InfoEvent(this, info));
    }

    public void fireInfoEvent(InfoEvent evt) {
        Enumeration e = getListenersCopy(INFO_LISTENER).elements();
        while (e.hasMoreElements()) {
            ((InfoListener) e.nextElement()).handleInfo(evt);
        }
    }

    public void addUnFriendlyListener(UnFriendlyListener listener) {
        addListener(UNFRIENDLY_LISTENER, listener);
    }

    public void removeUnFriendlyListener(UnFriendlyListener listener) {
        removeListener(UNFRIENDLY_LISTENER, listener);
    }

    /**
     * Builds an UnFriendlyEvent carrying the folder and message and delivers it synchronously to
     * the registered UnFriendlyListeners.
     */
    public void fireUnFriendlyEvent(Folder folder, Message message) {
        fireUnFriendlyEvent(new UnFriendlyEvent(this, folder, message));
    }

    public void fireUnFriendlyEvent(UnFriendlyEvent evt) {
        Enumeration e = getListenersCopy(UNFRIENDLY_LISTENER).elements();
        while (e.hasMoreElements()) {
            ((UnFriendlyListener) e.nextElement()).handleUnFriendly(evt);
        }
    }

    public void addFolderChangeListener(FolderChangeListener listener) {
        addListener(FOLDER_CHANGE_LISTENER, listener);
    }

    public void removeFolderChangeListener(FolderChangeListener listener) {
        removeListener(FOLDER_CHANGE_LISTENER, listener);
    }

    /**
     * Uses this dispatcher as source; the next overload lets a caller name a different source
     * object.
     */
    public void fireFolderChangeEvent(int type, Object folder) {
        fireFolderChangeEvent(new FolderChangeEvent(this, type, folder));
    }

    public void fireFolderChangeEvent(Object source, int type, Object folder) {
        fireFolderChangeEvent(new FolderChangeEvent(source, type, folder));
    }

    /**
     * Updates the selection before any listener runs, so a listener calling getSelectedFolder
     * already sees this event's folder, and then notifies listeners on the caller's thread.
     */
    public void fireFolderChangeEvent(FolderChangeEvent evt) {
        if (evt.getType() == FolderChangeEvent.FOLDER_SELECTED) {
            selectedFolder = evt.getFolder();
        } else if (evt.getType() == FolderChangeEvent.FOLDER_DESELECTED) {
            selectedFolder = null;
        }
        // Example: FOLDER_SELECTED with folder F stores F and takes this branch, where each
        // listener's exception is logged through ApplicationModel debug and the loop goes on;
        // FOLDER_DESELECTED clears the selection and takes the else branch, where an uncaught
        // exception stops the loop and reaches the caller.
        if (selectedFolder != null) {
            Vector l = getListenersCopy(FOLDER_CHANGE_LISTENER);
            synchronized (l) {
                Enumeration e = l.elements();
                while (e.hasMoreElements()) {
                    FolderChangeListener fl = (FolderChangeListener) e.nextElement();
                    try {
                        fl.folderChanged(evt);
                    } catch (Exception ex) {
                        ApplicationModel.getInstance().debug("DispatcherSupport failed to notify folderChanged", ex);
                    }
                }
            }
        } else {
            Vector l = getListenersCopy(FOLDER_CHANGE_LISTENER);
            synchronized (l) {
                Enumeration e = l.elements();
                while (e.hasMoreElements()) {
                    ((FolderChangeListener) e.nextElement()).folderChanged(evt);
                }
            }
        }
    }

    public void addMessageStatusListener(MessageStatusListener listener) {
        addListener(MESSAGE_STATUS_LISTENER, listener);
    }

    public void removeMessageStatusListener(MessageStatusListener listener) {
        removeListener(MESSAGE_STATUS_LISTENER, listener);
    }

    public void fireMessageStatusEvent(String status) {
        fireMessageStatusEvent(new MessageStatusEvent(this, status));
    }

    /**
     * Synchronous like the other plain fire methods, but each listener call is wrapped so one
     * failing listener is logged and the following listeners are still notified.
     */
    public void fireMessageStatusEvent(MessageStatusEvent evt) {
        Enumeration e = getListenersCopy(MESSAGE_STATUS_LISTENER).elements();
        while (e.hasMoreElements()) {
            MessageStatusListener fl = (MessageStatusListener) e.nextElement();
            try {
                fl.messageStatus(evt);
            } catch (Exception ex) {
                ApplicationModel.getInstance().debug("DispatcherSupport failed to "
                        + "notify messageStatus", ex);
            }
        }
    }

    public void addMessageChangeListener(MessageChangeListener listener) {
        addListener(MESSAGE_CHANGE_LISTENER, listener);
    }

    public void removeMessageChangeListener(MessageChangeListener listener) {
        removeListener(MESSAGE_CHANGE_LISTENER, listener);
    }

    public void fireMessageChangeEvent(int type, Object messages) {
        fireMessageChangeEvent(new MessageChangeEvent(this, type, messages));
    }

    /**
     * The selection is updated on the caller's thread before the handoff, so getSelectedMessages
     * reflects this event as soon as the method returns, even though listeners run later on a pool
     * thread.
     */
    public void fireMessageChangeEvent(final MessageChangeEvent evt) {
        if (evt.getType() == MessageChangeEvent.MESSAGE_SELECTED) {
            selectedMessages = evt.getMessages();
        } else if (evt.getType() == MessageChangeEvent.MESSAGE_DESELECTED) {
            selectedMessages = null;
        }
        // Captures the selection at fire time, so a later selection change made before the pool
        // thread starts cannot change which branch this event takes.
        final ArrayList selMsgs = selectedMessages;
        
        tpool.allocateThread(new Runnable() {
            public void run() {
                // Example: MESSAGE_SELECTED with a two-message list makes selMsgs non-null, so
                // exceptions are logged per listener; MESSAGE_DESELECTED makes it null, and an
                // exception then ends the loop for this event inside the pool thread.
                if (selMsgs != null) {
                	Enumeration e = getListenersCopy(MESSAGE_CHANGE_LISTENER).elements();
                    while (e.hasMoreElements()) {
                        MessageChangeListener fl = (MessageChangeListener) e
                                .nextElement();
                        try {
                            fl.messageChanged(evt);
                        } catch (Exception ex) {
                            ApplicationModel.getInstance().debug("DispatcherSupport failed to "
                                    + "notify messageChanged", ex);
                        }
                    }
                } else {
                	Enumeration e = getListenersCopy(MESSAGE_CHANGE_LISTENER).elements();
                    while (e.hasMoreElements()) {
                        ((MessageChangeListener) e.nextElement()).messageChanged(evt);
                    }
                }
            }
        });
    }
    
    public void addAccountChangeListener(AccountChangeListener listener) {
        addListener(ACCOUNT_CHANGE_LISTENER, listener);
    }

    public void removeAccountChangeListener(AccountChangeListener listener) {
        removeListener(ACCOUNT_CHANGE_LISTENER, listener);
    }

    public void fireAccountChangeEvent(int type, Account account) {
        fireAccountChangeEvent(new AccountChangeEvent(this, type, account));
    }

    public void fireAccountChangeEvent(int type, Account account, Account newAccount) {
        fireAccountChangeEvent(new AccountChangeEvent(this, type, account, newAccount));
    }

    /**
     * Returns at once; listener exceptions are logged through ApplicationModel debug and do not
     * stop the loop.
     */
    public void fireAccountChangeEvent(final AccountChangeEvent evt) {
        tpool.allocateThread(new Runnable() {
            public void run() {
	            	// Holds the monitor of the interned ACCOUNT_CHANGE_LISTENER string while
	            	// notifying, so two account events running on different pool threads never
	            	// notify listeners at the same time; any code synchronizing on an equal string
	            	// literal shares this lock.
	            	synchronized (ACCOUNT_CHANGE_LISTENER) {
	            		Enumeration e = getListenersCopy(ACCOUNT_CHANGE_LISTENER).elements();
		                while (e.hasMoreElements()) {
		                	AccountChangeListener fl = (AccountChangeListener) e
		                            .nextElement();
		                    try {
		                        fl.accountChanged(evt);
		                    } catch (Exception ex) {
		                        ApplicationModel.getInstance().debug("DispatcherSupport failed to "
		                                + "notify accountChanged", ex);
		                    }
		                }
	            	}
            }
        });
    }

    public void addAddressEntryChangeListener(AddressEntryChangeListener listener) {
        addListener(ADDRESS_ENTRY_CHANGE_LISTENER, listener);
    }

    public void removeAddressEntryChangeListener(AddressEntryChangeListener listener) {
        removeListener(ADDRESS_ENTRY_CHANGE_LISTENER, listener);
    }

    public void fireAddressEntryChangeEvent(int type, AddressEntry addressEntry) {
        fireAddressEntryChangeEvent(new AddressEntryChangeEvent(this, type, addressEntry));
    }

    public void fireAddressEntryChangeEvent(int type, AddressEntry addressEntry, AddressEntry newAddressEntry) {
        fireAddressEntryChangeEvent(new AddressEntryChangeEvent(this, type, addressEntry, newAddressEntry));
    }

    /**
     * Runs on a pool thread without a lock and without catching, so an exception from one listener
     * skips the rest for this event and never reaches the caller, which has already returned.
     */
    public void fireAddressEntryChangeEvent(final AddressEntryChangeEvent evt) {
        tpool.allocateThread(new Runnable() {
            public void run() {
               	Enumeration e = getListenersCopy(ADDRESS_ENTRY_CHANGE_LISTENER).elements();
                while (e.hasMoreElements()) {
                	AddressEntryChangeListener fl = (AddressEntryChangeListener) e
                            .nextElement();
                    fl.addressChanged(evt);
                }
            }
        });
    }
    
    public void addApplicationModeListener(ApplicationModeListener listener) {
        addListener(APPLICATION_MODE_LISTENER, listener);
    }

    public void removeApplicationModeListener(ApplicationModeListener listener) {
        removeListener(APPLICATION_MODE_LISTENER, listener);
    }

    public void fireApplicationModeEvent(int mode) {
        fireApplicationModeEvent(new ApplicationModeEvent(this, mode));
    }

    /**
     * Serialized on the interned APPLICATION_MODE_LISTENER string like account events, but without
     * per-listener catching, so one failing listener ends delivery of this event.
     */
    public void fireApplicationModeEvent(final ApplicationModeEvent evt) {
        tpool.allocateThread(new Runnable() {
            public void run() {
	            	synchronized (APPLICATION_MODE_LISTENER) {
	            		Enumeration e = getListenersCopy(APPLICATION_MODE_LISTENER).elements();
		                while (e.hasMoreElements()) {
		                	ApplicationModeListener fl = (ApplicationModeListener) e
		                            .nextElement();
		                    fl.applicationModeChanged(evt);
		                }
	            	}
            }
        });
    }

    public void addNetConnectionListener(NetConnectionListener listener) {
        addListener(CONNECTION_LISTENER, listener);
    }

    public void removeNetConnectionListener(NetConnectionListener listener) {
        removeListener(CONNECTION_LISTENER, listener);
    }

    /**
     * Wraps the connection type in a NetConnectionEvent and delivers it synchronously.
     */
    public void fireNetConnectionEvent(int type) {
        fireNetConnectionEvent(new NetConnectionEvent(this, type));
    }

    /**
     * Synchronous: listeners run on the caller's thread, and the first exception stops the loop
     * and propagates.
     */
    public void fireNetConnectionEvent(NetConnectionEvent evt) {
        Enumeration e = getListenersCopy(CONNECTION_LISTENER).elements();
        while (e.hasMoreElements()) {
            ((NetConnectionListener) e.nextElement()).connectionChanged(evt);
        }
    }

    public void addClipboardSelectionListener(ClipboardSelectionListener listener) {
        addListener(CLIPBOARD_SELECTION_LISTENER, listener);
    }

    public void removeClipboardSelectionListener(ClipboardSelectionListener listener) {
        removeListener(CLIPBOARD_SELECTION_LISTENER, listener);
    }

    public void fireClipboardSelectionEvent(int type, String selection) {
        fireClipboardSelectionEvent(new ClipboardSelectionEvent(this, type, selection));
    }

    /**
     * Synchronous delivery in registration order, with no catching of listener exceptions.
     */
    public void fireClipboardSelectionEvent(ClipboardSelectionEvent evt) {
        Enumeration e = getListenersCopy(CLIPBOARD_SELECTION_LISTENER).elements();
        while (e.hasMoreElements()) {
            ((ClipboardSelectionListener) e.nextElement()).clipboardSelection(evt);
        }
    }

    public void addIndexCreationListener(IndexCreationListener listener) {
        addListener(INDEX_CREATION_LISTENER, listener);
    }

    public void removeIndexCreationListener(IndexCreationListener listener) {
        removeListener(INDEX_CREATION_LISTENER, listener);
    }

    /**
     * Passes type, folder, fmid and percentage into the event unchanged; no range check is made on
     * percentage here.
     */
    public void fireIndexCreationEvent(int type, Folder folder, long fmid, int percentage) {
        fireIndexCreationEvent(new IndexCreationEvent(this, type, folder, fmid, percentage));
    }

    /**
     * Asynchronous and serialized on the interned INDEX_CREATION_LISTENER string, so progress
     * events for different folders are not delivered concurrently; a listener exception ends this
     * event's loop.
     */
    public void fireIndexCreationEvent(final IndexCreationEvent evt) {
        tpool.allocateThread(new Runnable() {
            public void run() {
            	synchronized (INDEX_CREATION_LISTENER) {
		        	Enumeration e = getListenersCopy(INDEX_CREATION_LISTENER).elements();
		            while (e.hasMoreElements()) {
		            	IndexCreationListener l = (IndexCreationListener) e
		                        .nextElement();
		                l.indexCreation(evt);
		            }
            	}
            }
        });
    }

    public void addNavigationListener(NavigationListener listener) {
        addListener(NAVIGATION_LISTENER, listener);
    }

    public void removeNavigationListener(NavigationListener listener) {
        removeListener(NAVIGATION_LISTENER, listener);
    }

    public void fireNavigationEvent(int type) {
        fireNavigationEvent(new NavigationEvent(this, type));
    }

    /**
     * Asynchronous without a lock, so two navigation events fired close together may notify
     * listeners at the same time on different pool threads.
     */
    public void fireNavigationEvent(final NavigationEvent evt) {
        tpool.allocateThread(new Runnable() {
            public void run() {
	        	Enumeration e = getListenersCopy(NAVIGATION_LISTENER).elements();
	            while (e.hasMoreElements()) {
	            	NavigationListener l = (NavigationListener) e
	                        .nextElement();
	                l.navigate(evt);
	            }
            }
        });
    }

    public void addRefreshFoldersListener(RefreshFoldersListener listener) {
        addListener(REFRESH_FOLDERS_LISTENER, listener);
    }

    public void removeRefreshFoldersListener(RefreshFoldersListener listener) {
        removeListener(REFRESH_FOLDERS_LISTENER, listener);
    }

    public void fireRefreshFoldersEvent() {
        fireRefreshFoldersEvent(new RefreshFoldersEvent(this));
    }

    /**
     * Same unlocked asynchronous delivery as navigation events; the event carries nothing but its
     * source.
     */
    public void fireRefreshFoldersEvent(final RefreshFoldersEvent evt) {
        tpool.allocateThread(new Runnable() {
            public void run() {
        		Enumeration e = getListenersCopy(REFRESH_FOLDERS_LISTENER).elements();
	            while (e.hasMoreElements()) {
	            	RefreshFoldersListener l = (RefreshFoldersListener) e
	                        .nextElement();
	                l.refreshFolders(evt);
	            }
            }
        });
    }

    public void addLicenseListener(LicenseListener listener) {
        addListener(LICENSE_LISTENER, listener);
    }

    public void removeLicenseListener(LicenseListener listener) {
        removeListener(LICENSE_LISTENER, listener);
    }

    public void fireLicenseEvent(boolean isValid) {
        fireLicenseEvent(new LicenseEvent(this, isValid));
    }

    /**
     * Synchronous: a LicenseListener that throws stops delivery to the listeners registered after
     * it.
     */
    public void fireLicenseEvent(LicenseEvent evt) {
        Enumeration e = getListenersCopy(LICENSE_LISTENER).elements();
        while (e.hasMoreElements()) {
            ((LicenseListener) e.nextElement()).licenseVerified(evt);
        }
    }

    public boolean isSelectedFolder() {
        return selectedFolder != null;
    }

    public Folder getSelectedFolder() {
        return selectedFolder;
    }

    /**
     * True only for a non-null, non-empty list; a MESSAGE_SELECTED event with an empty list sets
     * the selection yet yields false here.
     */
    public boolean isSelectedMessage() {
        return selectedMessages != null && selectedMessages.size() > 0;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller are visible to every
     * later caller.
     */
    public ArrayList getSelectedMessages() {
        return selectedMessages;
    }

    /**
     * Creates and stores an empty Vector the first time a key is asked for, so callers never get
     * null; the result is the live list that addListener and removeListener change.
     */
    protected synchronized Vector getListeners(String name) {
        Vector v = (Vector) lookupTable.get(name);
        if (v == null) {
            v = new Vector();
            lookupTable.put(name, v);
        }
        return v;
    }

    /**
     * Shallow clone taken under the same lock, so the snapshot holds the same listener objects in
     * the same order, and later adds or removes leave a loop already iterating it untouched.
     */
    protected synchronized Vector getListenersCopy(String name) {
        return (Vector) getListeners(name).clone();
    }

    /**
     * Vector.indexOf compares with equals, so registering the same listener twice keeps a single
     * entry and one remove call unregisters it.
     */
    protected synchronized void addListener(String name, Object listener) {
        Vector v = getListeners(name);
        if (v.indexOf(listener) == -1) {
            v.addElement(listener);
        }
    }

    /**
     * Removes the first entry equal to listener; removing a listener that was never added does
     * nothing.
     */
    protected synchronized void removeListener(String name, Object listener) {
        Vector v = getListeners(name);
        int index = v.indexOf(listener);
        if (index != -1) {
            v.removeElementAt(index);
        }
    }

    /**
     * Returns the same lock object for equal names on every call, creating and storing one on the
     * first request.
     */
    protected synchronized Object getLock(Object name) {
        Object lock = lockTable.get(name);
        if (lock == null) {
            lock = new Object();
            lockTable.put(name, lock);
        }
        return lock;
    }

    /**
     * Created during class initialization, before tpool is assigned; the private constructor does
     * not touch tpool, so this order has no effect on dispatch.
     */
    private static DispatcherSupport instance = new DispatcherSupport();
    
    // thread pool associated with event dispatching
	private static ThreadPool tpool = new ThreadPool(new ThreadGroup("EventDispatcher"), 10);
	
	static {
	  // Runs once at class load, right after tpool is created; every asynchronous fire method
	  // shares this one pool.
	  tpool.setMaxIdleThreads(3); 
	}

}
