package com.telnorix.mail.icep.event;

import com.telnorix.mail.icep.util.AttachmentManager;

import java.util.EventListener;

/**
 * The AttachmentChangeListener receives attachment changes.
 */
public interface AttachmentChangeListener extends EventListener {
	/**
	 * Receives attachment change event.
	 * 
	 * @param manager
	 *            AttachmentManager
	 */
    public void handleAttachmentChange(AttachmentManager manager);
}
