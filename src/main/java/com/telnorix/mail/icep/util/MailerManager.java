package com.telnorix.mail.icep.util;

import com.telnorix.mail.icep.Account;
import com.telnorix.mail.icep.AccountManager;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.AccountChangeEvent;
import com.telnorix.mail.icep.event.AccountChangeListener;
import com.telnorix.mail.icep.event.DispatcherSupport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Store;

/**
 * This class manages all mailers for multiple accounts. 
 */
public class MailerManager implements AccountChangeListener, Runnable {
    /**
     * Dropped by reset(); the next getInstance() builds a new manager with its own listener,
     * shutdown hook and checker thread.
     */
    private static MailerManager instance;

    private PropertyChangeSupport pcs;
    
    /**
     * Keyed by account email ID; holds at most one mailer per ID.
     */
    private Hashtable mailers = new Hashtable();
    
    public static synchronized void reset() {
    	instance = null;
    }
    
    /**
     * Gets the single-instance of MailerManager
     *
     * @return single instance of MailerManager
     */
    public static synchronized MailerManager getInstance() {
        if (instance == null) {
        	instance = new MailerManager();
        }
        return instance;
    }

	/**
	 * This constructor is made private to enforce singleton 
	 */
	private MailerManager() {
		pcs = new PropertyChangeSupport(this);
        try {
			// The hook calls clear() at JVM exit so every mailer's store is released; a failure to
			// register it is ignored and construction goes on.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					clear();
				} 
	
			});
        } catch (Throwable ignore) {
        	
        }
        // Registering before refresh() means an account change arriving during construction still
        // triggers a rebuild.
        DispatcherSupport.getInstance().addAccountChangeListener(this);
        this.refresh();
        // The connection checker starts last, once the map holds the mailers built by refresh().
        ApplicationModel.getInstance().newThread(this);
	}

	/**
	 * This method finds mailer by account object
	 * 
	 * @param account - account to find the mailer for
	 * @return the mailer for the account, or null if there is none
	 */
	public synchronized Mailer find(Account account) {
	    if (account == null) {
	        throw new IllegalArgumentException("MailerManager.find Null account");
	    }
		return (Mailer) mailers.get(account.getEmailID());
	}
	
	/**
	 * This method finds mailer by a folder object
	 * 
	 * @param folder - folder to find the mailer for
	 * @return the mailer owning the folder's store, or null
	 */
	public synchronized Mailer findByFolder(Folder folder) {
		// Any failure, including a null folder, yields null instead of an exception.
		try {
			return findByStore(folder.getStore());
	    } catch (Exception ignore) {
	    }
	    return null;
	}
	
	/**
	 * This method finds mailer by Store object
	 * 
	 * @param store - store to find the mailer object
	 * @return a mailer for the given store
	 */
	public synchronized Mailer findByStore(Store store) {
	    if (store == null) {
	        throw new IllegalArgumentException("MailerManager.find Null store");
	    }
		Mailer mailer;
		for (Enumeration e = mailers.elements(); e.hasMoreElements();) {
			mailer = (Mailer) e.nextElement();
			try {
			    // Identity match is tried first; getStore() may throw, which only skips to the
			    // string comparison.
			    if (mailer.getStore() == store) {
			        return mailer;
			    }
			} catch (MessagingException ignore) {
			}
			try {
				// Falls back to comparing the stores' string forms, so a different Store object
				// for the same location still matches.
				if (mailer.getStore().toString().equals(store.toString())) {
					return mailer;
				}
			} catch (Exception ignore) {
			}
		}		
		return null;
	}
	

	/**
	 * This methods removes the mailer for a given account
	 * @param account - account for which we want to remove the mailer for
	 */
    public synchronized void remove(Account account) {
    	if (account == null) {
    	    throw new IllegalArgumentException("MailerManager.remove Null account");
    	}
        Mailer removed = (Mailer) mailers.remove(account.getEmailID());
        if (removed != null) {
            try {
                removed.releaseStore();
            } catch (Throwable ignore) {
            }
        }
        // Fires even if no mailer was mapped, with the email ID as old value and null as new.
        pcs.firePropertyChange("mailer", account.getEmailID(), null);
    }

    
	/**
	 * This method returns mailer for a given account
	 * @param account - account for which we want to create mailer for
	 * @return mailer for the given account
     * @throws NoSuchProviderException - if the given account is not configured for the appropriate provider
     * @throws MessagingException - if a problem pertaining to mail occurs
	 */
	public synchronized Mailer get(Account account) throws NoSuchProviderException, MessagingException {	    
	    if (account == null) {
	        throw new IllegalArgumentException("MailerManager.get Null account");
	    }
	    Mailer mailer = (Mailer) mailers.get(account.getEmailID()); 
		if (mailer == null) {
	    	// add() checks the map again, so a mailer is created at most once per email ID.
	    	mailer = add(account);
	    }
		return mailer;
	}
	
	/**
	 * This methods gets the mailer for the default account
	 * @return returns default mailer
	 */
    public synchronized Mailer getDefaultMailer() throws Exception {
        Account account = AccountManager.getInstance().getDefaultAccount(); 
	    if (account == null) {
	        throw new IllegalArgumentException("MailerManager.getDefault no default account");
	    }
	    return get(account);
    }

    /**
     * This methods adds mailer for a new account
     * @param account - new account
     * @return mailer for a given account
     * @throws NoSuchProviderException - if the given account is not configured for the appropriate provider
     * @throws MessagingException - if a problem pertaining to mail occurs
     */
    public synchronized Mailer add(Account account) throws NoSuchProviderException, MessagingException {
        if (account == null) {
            throw new IllegalArgumentException("Null account");
        }
        Mailer mailer = (Mailer) mailers.get(account.getEmailID());
        if (mailer == null) {
            mailer = new Mailer(account);
            mailers.put(account.getEmailID(), mailer);
            // Fired only when a new mailer is created; an existing one is returned silently.
            pcs.firePropertyChange("mailer", null, account.getEmailID());
        }
        return mailer;
    }

    /**
     * This method returns number of mailers we have
     * @return number of mailers
     */
    public synchronized int size() {
    	return mailers.size();
    }
    
	/**
	 * This method return enumeration of all mailers
	 * @return enumeration of all mailers
	 */
	public synchronized Enumeration mailers() {
	    try {
	        Account[] accounts = AccountManager.getInstance().getMailAccounts();
	        // Only a count mismatch triggers filling in missing mailers; equal counts with
	        // different accounts are not reconciled. Failures are ignored and whatever is mapped
	        // is returned.
	        if (mailers.size() != accounts.length) {
		        for (int i = 0; i < accounts.length; i++) {
		            get(accounts[i]);
		        }
	        }
	    } catch (Exception ignore) {
	    }
		return mailers.elements();
	}

	/**
	 * This method adds listener for all properties
	 * @param listener - listener for all properties
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
	    pcs.addPropertyChangeListener(listener);
	}

	/**
	 * This method removes listener for all properties
	 * @param listener - listener for all properties
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
	    pcs.removePropertyChangeListener(listener);
	}

	/**
	 * This method adds listener for given property
	 * @param propertyName - name of property to be observed for changes
	 * @param listener - listener for the given property
	 */
	public synchronized void addPropertyChangeListener(String propertyName,
	        PropertyChangeListener listener) {
	    pcs.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * This method removes listener for given property
	 * @param propertyName - name of property to be observed for changes
	 * @param listener - listener for the given property
	 */
	public synchronized void removePropertyChangeListener(String propertyName,
	        PropertyChangeListener listener) {
	    pcs.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Checks if there are any listeners for a specific property
	 * @param propertyName Property name to return associated listeners for.
	 * @return true if there are one or more listeners for the given property
	 */
	public synchronized boolean hasListeners(String propertyName) {
	    return pcs.hasListeners(propertyName);
	}

	/**
	 * This method releases the stores of all existing mailers and clears them
	 */
	public synchronized void clear() {
		Mailer mailer;
		for (Enumeration e = mailers.elements(); e.hasMoreElements();) {
			mailer = (Mailer) e.nextElement();
			try {
			    mailer.releaseStore();
			} catch (Throwable ignore) {
			}			
		}
		// Emptied after every store release attempt; a failing release does not stop the rest.
		mailers.clear();
	}

	/**
	 * This method is called when accounts are changed 
	 * @param evt - event corresponding to this change
	 */
	public void accountChanged(AccountChangeEvent evt) {
		// only added and removed accounts require the mailers to be rebuilt
 		if (evt.type == AccountChangeEvent.ACCOUNT_ADDED || 
                evt.type == AccountChangeEvent.ACCOUNT_REMOVED) {
 		    // Not synchronized itself; refresh() takes the lock.
 		    this.refresh();
 		}
	}

	/**
	 * Refresh all mailers 
	 */
	protected synchronized void refresh() {
		try {
	  	    // The map is emptied first, so if building a mailer throws, only the accounts before
	  	    // it are mapped and the rest stay missing until the next refresh.
	  	    clear();
	  	    Account[] accts = AccountManager.getInstance().getMailAccounts();
 	  	    for (int i = 0; i < accts.length; i++) {
 	  	     	Mailer mailer = new Mailer(accts[i]);
 			    mailers.put(accts[i].getEmailID(), mailer);
 	  	    }
		} catch (Throwable t) {
		    ApplicationModel.getInstance().log("MailerManager.refresh failed", t);
		}
	}
	
    public static final int START_SLEEP_INTERVAL = 60 * 1000;
    /**
     * 3 * 60,000 ms = 180,000 ms (three minutes); run() uses START_SLEEP_INTERVAL * 5 instead.
     */
    public static final int SLEEP_INTERVAL = 3 * START_SLEEP_INTERVAL;
    
    /**
     * This method checks the connections of authenticated mailers every five minutes
     */
    public void run() {
    	try {
    		// The first check waits 5 * 60,000 ms = 300,000 ms.
    		Thread.currentThread().sleep(START_SLEEP_INTERVAL * 5);
    	} catch (Exception ignore) {
    	}
      	while (true) {
      		try {
      			Mailer mailer;
      			if (ApplicationModel.getConfig().isExecModeEmail()) {
		      		// Iterates without holding the manager lock, so it can run alongside refresh()
		      		// or clear().
		      		for (Enumeration e = mailers.elements(); e.hasMoreElements();) {
		      			mailer = (Mailer) e.nextElement();
		      			try {
			      			// This is to allow mailer to report auth failure
			      			if (!mailer.isRecentlyConnected()) {
			      				// Only authenticated mailers that were not recently connected are
			      				// probed.
			      				if (mailer.isAuthenticated()) {
			      					mailer.checkConnect();
			      				}
			      			}
			      		} catch (Throwable ignore) {
			      			// A failing mailer is skipped so the others are still checked.
			      			continue;
			      		}
		      		}
		        }
		  	} catch (Throwable t) {
		  		
		  	} finally {
		  	    try {
		  	    	// The finally block makes the loop sleep 300,000 ms even after an error, so it
		  	    	// never spins.
		  	    	Thread.currentThread().sleep(START_SLEEP_INTERVAL * 5);
		  	    } catch (Exception ignore) {
		  	    }
		  	}
      	}
    }
}
