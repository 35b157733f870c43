package com.telnorix.domain.event;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;

/**
 * This is an event holding the files now selected.
 * 
 */
public class FileSelectionEvent extends EventObject {
    public final File[] files;

    /**
     * @param source -
     *                event originator
     * @param files -
     *                the selected files (File)
     */
    public FileSelectionEvent(Object source, ArrayList files) {
        super(source);
        // Copied into an array at construction; a non-File element makes toArray throw
        // ArrayStoreException.
        this.files = (File[]) files.toArray(new File[files.size()]);
    }
}
