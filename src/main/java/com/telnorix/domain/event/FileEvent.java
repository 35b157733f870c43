package com.telnorix.domain.event;

import java.io.File;
import java.util.EventObject;

/**
 * This is an event indicating the choice of a file.
 * 
 */
public class FileEvent extends EventObject {
    /**
     * Delivered to FileListeners on a pool thread, not the firing thread.
     */
    public final File file;

    public FileEvent(Object source, File file) {
        super(source);
        this.file = file;
    }
}
