package com.telnorix.domain.event;

import java.util.EventListener;

/**
 * Classes implementing this interface can react to user's choice of a file.
 * 
 */
public interface FileListener extends EventListener {
    /**
     * Do something on a selected file
     * 
     * @param e -
     *                file event
     */
    void selectedFile(FileEvent e);
}
