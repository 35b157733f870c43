package com.telnorix.mail.icep.event;

import com.telnorix.mail.icep.Account;

import java.util.EventObject;

/**
 * This is event to notify account change such as account added, removed, or changed.
 */
@SuppressWarnings("serial")
public class AccountChangeEvent extends EventObject {
	/**
	 * Event type when account is added
	 */
    public final static int ACCOUNT_ADDED = 101;
    /**
     * Event type when account is removed
     */
    public final static int ACCOUNT_REMOVED = 102;
    /**
     * Event type when account is changed.
     */
    public final static int ACCOUNT_CHANGED = 103;
    /**
     * Event type when account is selected
     */
    public final static int ACCOUNT_SELECTED = 201;
    /**
     * Event type when account is deselected.
     */
    public final static int ACCOUNT_DESELECTED = 202;

    /**
	 * event type: ACCOUNT_ADDED, ACCOUNT_REMOVED, ACCOUNT_CHANGED, ACCOUNT_SELECTED, ACCOUNT_DESELECTED
	 */
    public final int type;
    /**
     * The account the event is about; for a change this is the account before the change.
     */
    public final Account account;
    /**
     * Replacement account for a change event; always null when built with the three-argument
     * constructor.
     */
    public final Account newAccount;

    /**
     * Constructor
     * 
     * @param source
     *            Object
     * @param type
     *            int
     * @param account
     *            Account
     */
    public AccountChangeEvent(Object source, int type, Account account) {
        super(source);
        this.type = type;
        this.account = account;
        // Single-account events carry no replacement, so readers must check for null before using
        // newAccount.
        this.newAccount = null;
    }

    /**
     * Constructor
     * 
     * @param source
     *            Object
     * @param type
     *            int
     * @param account
     *            Account
     * @param newAccount
     *            Account
     */
    public AccountChangeEvent(Object source, int type, Account account,
            Account newAccount) {
        super(source);
        this.type = type;
        this.account = account;
        this.newAccount = newAccount;
    }
}
