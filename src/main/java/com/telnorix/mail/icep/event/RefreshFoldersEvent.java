package com.telnorix.mail.icep.event;

import java.util.EventObject;

/**
 * RefreshFoldersEvent is generated when folders should be refreshed.
 * 
 */
public class RefreshFoldersEvent extends EventObject {

    /**
     * Carries no data; receiving it alone signals that folders should be refreshed.
     */
    public RefreshFoldersEvent(Object source) {
        super(source);
    }

}
