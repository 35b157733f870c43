package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * InboxRetrieveListener is used for listening for INBOX retrieval changes.
 * 
 */
public interface InboxRetrieveListener extends EventListener {

    /**
     * Inform listeners of an inbox retrieval change.
     * 
     * @param event
     *            InboxRetrieveEvent
     */
    void messagesRetrieved(InboxRetrieveEvent event);
}
