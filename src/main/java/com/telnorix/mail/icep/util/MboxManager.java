package com.telnorix.mail.icep.util;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

/**
 * This singleton class will manages local mails
 */

public class MboxManager {
    PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private static MboxManager instance;
    private Folder root;
    private Hashtable folders;
    private Store store;
 
    /**
     * Shared default Session built from system properties with no authenticator.
     */
    private Session session = Session.getDefaultInstance(System.getProperties(), null);

    /**
     * This constructor is made private to enforce singleton 
     */
    private MboxManager() throws NoSuchProviderException, MessagingException {
        // Debug output follows the configured session-debug flag.
        session.setDebug(ApplicationModel.getConfig().isSessionDebug());
        folders = new Hashtable();

        // The store location comes from the configured local folder.
        URLName name = new URLName(ApplicationModel.getConfig().getLocalFolder());

        store = MessageUtils.newMboxStore(session, name);
        store.connect();
        root = store.getDefaultFolder();
        if (root == null) {
            throw new RuntimeException("No default folder for " +
                    ApplicationModel.getConfig().getLocalFolder() +
                    " mailbox");
        }
        if (!root.exists()) {
            ApplicationModel.getInstance().log("Creating folder " + root.getName());
            // The root is created to hold subfolders, not messages.
            root.create(Folder.HOLDS_FOLDERS);
        }
        // required folders
        Folder junkMailFolder = root.getFolder("JunkMail");
        if (!junkMailFolder.exists()) {
            junkMailFolder.create(Folder.HOLDS_MESSAGES);
        }
        Folder trashFolder = root.getFolder(ApplicationModel.getConfig().getTrashFolder());
        if (!trashFolder.exists()) {
            trashFolder.create(Folder.HOLDS_MESSAGES);
        }
        Folder sentFolder = root.getFolder(ApplicationModel.getConfig().getSentFolder());
        if (!sentFolder.exists()) {
            sentFolder.create(Folder.HOLDS_MESSAGES);
        }
        Folder draftsFolder = root.getFolder(ApplicationModel.getConfig().getDraftsFolder());
        if (!draftsFolder.exists()) {
            draftsFolder.create(Folder.HOLDS_MESSAGES);
        }
        Folder outboxFolder = root.getFolder(ApplicationModel.getConfig().getOutboxFolder());
        if (!outboxFolder.exists()) {
            outboxFolder.create(Folder.HOLDS_MESSAGES);
        }
        
        try {
            // At JVM exit, close(true) closes cached folders and then the store.
            Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					close(true);
				} 
	
			});
        } catch (Throwable t) {
			// Registration failure is only printed; the manager stays usable without the hook.
			System.out.println(this.getClass().getName() + " Unable to register shutdown hook: " + t.toString());
        }
    }

    /**
     * Drops the singleton without closing its folders or store.
     */
    public static synchronized void reset() {
    	instance = null;
    }
    
    /**
     * Gets the single-instance of MboxManager
     *
     * @return single instance of MboxManager
     */
    public static synchronized MboxManager getInstance() throws NoSuchProviderException,
            MessagingException {
        if (instance == null) {
            instance = new MboxManager();
        }
        return instance;
    }

    /**
     * This method saves messages to a given folder
     *
     * @param folderName - mailbox or folder name
     * @param msg - message to be saved
     */
    public void append(String folderName, Message msg) throws Exception {
        // Rejects null or empty names before building the one-element array.
        if (folderName == null || folderName.length() == 0) {
		    throw new IllegalArgumentException(
		            "MboxManager.append() got no mailbox name");
		}
		if (msg == null) {
		    throw new IllegalArgumentException("append: null message");
		}
		Message[] msgs = { msg };
		append(folderName, msgs);
    }

    /**
     * This method appends message to existing mbox file
     *
     * @param folderName - folder to append message to
     * @param msgs - message(s) to be appended
     */
    public void append(String folderName, Message[] msgs) throws Exception {
        if (folderName == null || folderName.length() == 0) {
		    throw new IllegalArgumentException(
		            "MboxManager.append() got no mailbox name");
		}
		if (msgs == null) {
		    throw new IllegalArgumentException("append: null messages");
		}
		Folder folder = getFolder(folderName);

		// Locking the folder keeps its open check and append together against other threads using
		// the same Folder object.
		synchronized (folder) {
			if (!folder.isOpen()) {
	            // A cached folder may have been closed since it was cached, so it is reopened
	            // before appending.
	            folder.open(Folder.READ_WRITE);
	        }
        	MessageUtils.appendMessages(folder, msgs);
		}
    }

    /**
     * This method gets folder to save message to
     *
     * @return a folder object
     */
    public synchronized Folder getFolder(String folderName) throws MessagingException {
        if (folderName == null || folderName.length() == 0) {
            throw new IllegalArgumentException(
                    "MboxManager.getFolder() got no mailbox name");
        }

        Folder folder = null;
        // Cache hit returns the folder as cached, open or not.
        folder = (Folder) folders.get(folderName);
        if (folder == null) {
            folder = root.getFolder(folderName);
            if (folder == null) {
                throw new RuntimeException("Folder " + folderName +
                   " not found in " + ApplicationModel.getConfig().getLocalFolder());
            }
            synchronized (folder) {
                if (!folder.exists()) {
                    ApplicationModel.getInstance().log("Creating folder " + folder.getName());
                    // A missing folder is created to hold messages, never subfolders.
                    folder.create(Folder.HOLDS_MESSAGES);
                }
                try {
                    if (!folder.isOpen()) {
                        folder.open(Folder.READ_WRITE);
                    }
                } catch (MessagingException e) {
                	ApplicationModel.getInstance().log("MboxManager.getFolder(" + folderName + ") failed", e);
                    if (!folder.isOpen()) {
                        // Falls back to read-only when read-write open fails; a failure here
                        // propagates and the folder is not cached.
                        folder.open(Folder.READ_ONLY);
                    }
                }
                folders.put(folderName, folder);
                // The property name is the folder name, so per-folder listeners see the new Folder
                // as new value.
                pcs.firePropertyChange(folderName, null, folder);
            }         
        }
        return folder;
    }

    /**
     * This method closes the folder and removes it from the cache so that
     * it can be deleted
     */
    public synchronized void removeFolder(Folder folder) throws MessagingException {
        synchronized (folder) {
            // Closing with true expunges messages marked deleted.
            folder.close(true);
            try {
                pcs.firePropertyChange(
                            folder.getName(), folder, 
                            null);
            } catch (Throwable t) {
                // A listener failure is reported as an error event and does not stop removal from
                // the cache.
                DispatcherSupport.getInstance().fireErrorEvent(
                        this.getClass().getName() + ".removeFolder(" + folder.getName() + ")",
                        t); 
            }
            // Removal is by value, so the entry goes whatever key getFolder() cached it under.
            folders.values().remove(folder);
        }
    }

    /**
     * This method closes cached folders but leaves the Store open
     */
    public synchronized void close() {
    	close(false);
    }
    
    /**
     * This method closes cached folders and, if requested, the Store;
     * failures to close a folder are ignored
     *
     * @param allFolders - true to close the Store as well
     */
    public synchronized void close(boolean allFolders) {
        // Keys are enumerated while removeFolder() removes entries; any failure for one folder is
        // ignored.
        for (Enumeration e = folders.keys(); e.hasMoreElements();) {
            Folder folder = (Folder) folders.get(e.nextElement());
            if (folder == null) {
                continue;
            }
            try {
                removeFolder(folder);
            } catch (Throwable t) {
            }
        }
        
        if (allFolders) {
		    try {
		       // Only close(true) closes the store; close() leaves it open for later getFolder()
		       // calls.
		       store.close();
		    } catch (Throwable t) {
	            DispatcherSupport.getInstance().fireErrorEvent(
	                    this.getClass().getName() + ".close(" + allFolders + 
	                    ")", t); 
		    }
	    }
        // Cleared at the end so entries whose removal failed are dropped too.
        folders.clear();
    }

    /**
     * This method adds a listener for all properties
     *
     * @param listener - a listener that listens for all mbox changes
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * This method removes a listener for all properties
     *
     * @param listener - a listener that listens for all mbox changes
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    /**
     * This method adds a listener for a given property
     *
     * @param propertyName - name of the folder to listen for
     * @param listener - a listener
     */
    public synchronized void addPropertyChangeListener(String propertyName,
        PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * This method removes a listener for a given property
     *
     * @param propertyName - name of the folder to listen for
     * @param listener - a listener
     */
    public synchronized void removePropertyChangeListener(String propertyName,
        PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Checks if there are any listeners for a specific property
     *
     * @param propertyName Property name to return associated listeners for.
     * @return true if there are one or more listeners for the given property
     */
    public synchronized boolean hasListeners(String propertyName) {
        return pcs.hasListeners(propertyName);
    }

    /**
     * This method returns root folder for this mbox
     * @return folder root folder for this mbox
     */
    public Folder getRootFolder() {
        return root;
    }
    
    /**
     * This method returns list of all folders
     * @return all folders
     */
    public Enumeration getFolders() {
        // Returns a live view over the cache, not a copy.
        return folders.elements();
    }
}
