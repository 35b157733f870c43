package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * IndexCreationListener is used for notifying index creation for a given
 * folder.
 * 
 */
public interface IndexCreationListener extends EventListener {
    /**
     * Called once for each start or end of index creation.
     */
    void indexCreation(IndexCreationEvent event);
}
