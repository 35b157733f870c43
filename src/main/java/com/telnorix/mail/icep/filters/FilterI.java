/*
 * Contract for every filter: a name, an on/off switch, a priority, and accept, which returns a
 * match and signals rejection through the holder.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.util.holder.BooleanHolder;

import java.util.EventListener;

import javax.mail.Message;

public interface FilterI extends EventListener {
	int MIN_PRIORITY = 1;

	int NORM_PRIORITY = 5;

	int MAX_PRIORITY = 10;

	String getName();

	void setActive(boolean active);

	boolean isActive();

	int getPriority();

	boolean accept(Message message, BooleanHolder rejectHolder);
}
