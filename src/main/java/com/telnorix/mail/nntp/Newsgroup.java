package com.telnorix.mail.nntp;

/**
 * A newsgroup listed in a Newsrc.
 */
public class Newsgroup {
	/**
	 * Public and final: the name cannot change once the object exists.
	 */
	public final String name;

	public Newsgroup(String name) {
		this.name = name;
	}
}
