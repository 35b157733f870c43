package com.telnorix.util;

import java.io.File;

/**
 * This class contains details about a file change.
 */
public class FileChangeEvent {
    /**
     * Holds whatever object was passed in; FileChangeWatcher passes the string
     * "FileChangeWatcher".
     */
    public final Object source;
    public final File file;

    /**
     * Create a FileChange Event
     * 
     * {@link com.telnorix.util.FileChangeListener}
     * 
     * @param source
     *            the Object that fired the change
     * @param file
     *            the File that has change
     */
    public FileChangeEvent(Object source, File file) {
        this.source = source;
        this.file = file;
    }
}
