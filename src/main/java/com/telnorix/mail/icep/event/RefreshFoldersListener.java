package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * Listener asked to reload folders when a RefreshFoldersEvent arrives.
 */
public interface RefreshFoldersListener extends EventListener {
    /**
     * Inform listeners that folders should be refreshed.
     * 
     * @param event
     *            RefreshFoldersEvent
     */
    void refreshFolders(RefreshFoldersEvent event);
}
