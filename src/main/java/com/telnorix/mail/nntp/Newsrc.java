/*
 * Defines per-newsgroup subscription state and per-article seen state, keyed by group name and
 * message number, plus group listing and a close step that can fail.
 */
package com.telnorix.mail.nntp;

import javax.mail.MessagingException;

public interface Newsrc {

	public Newsgroup[] list() throws MessagingException;
	
	public boolean isSubscribed(String group);
	
	public void setSubscribed(String group, boolean subscribed);
	
	public boolean isSeen(String group, int messageNumber);
	
	public void setSeen(String group, int messageNumber, boolean seen);
	
	public void close() throws MessagingException;
}
