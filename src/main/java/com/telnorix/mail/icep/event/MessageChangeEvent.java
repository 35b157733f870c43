/*
 * Carries a message change, selection or deselection as a type code plus a payload. The payload is
 * a MessageChangedEvent, a single Message or a list of messages, and the accessors check the type
 * before casting it.
 */
package com.telnorix.mail.icep.event;

import java.util.ArrayList;
import java.util.EventObject;

import javax.mail.Message;
import javax.mail.event.MessageChangedEvent;

/**
 * MessageChangeEvent is generated when there is change in a message.
 * 
 */
public class MessageChangeEvent extends EventObject {
	public static final int MESSAGE_CHANGED = 101;
	public static final int MESSAGE_SELECTED = 201;
	public static final int MESSAGE_DESELECTED = 202;

	protected int type;
	protected Object object;

	public MessageChangeEvent(Object source, int type, Object object) {
		super(source);
		this.type = type;
		this.object = object;
	}

	public int getType() {
		return type;
	}

	public MessageChangedEvent getMessageChangedEvent() {
		if (type == MESSAGE_CHANGED) {
			return (MessageChangedEvent) object;
		}
		throw new IllegalArgumentException("Illegal type " + type);
	}

	/**
	 * A null payload returns null before the type is checked. A list payload is returned as the
	 * same instance, and a single Message is wrapped in a new one-element list, so callers handle
	 * one message or many the same way. Any other payload class throws.
	 */
	public ArrayList getMessages() {
		if (object == null) {
			return null;
		}
		switch (type) {
		case MESSAGE_CHANGED:
		case MESSAGE_SELECTED:
		case MESSAGE_DESELECTED:
			if (object instanceof ArrayList) {
				return (ArrayList)object;
			}
			if (object instanceof Message) {
				ArrayList al = new ArrayList();
				al.add(object);
				return al;
			}
			throw new IllegalArgumentException("Illegal class type "+object.getClass().getName());
		default:
			throw new IllegalArgumentException("Illegal type " + type);
		}
	}
}
