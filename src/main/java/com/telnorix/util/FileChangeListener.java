package com.telnorix.util;

import java.util.EventListener;

/**
 * Listen for file changes
 */
public interface FileChangeListener extends EventListener {
    /**
     * This method is called when a file has changed
     */
    public void fileChange(FileChangeEvent evt);
}
