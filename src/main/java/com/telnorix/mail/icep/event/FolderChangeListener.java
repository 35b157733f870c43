package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * Listener called for connection, folder, message count, selection and subscription changes.
 */
public interface FolderChangeListener extends EventListener {
    /**
     * Inform listeners of a folder change.
     * 
     * @param event
     *            FolderChangeEvent
     */
    void folderChanged(FolderChangeEvent event);
}
