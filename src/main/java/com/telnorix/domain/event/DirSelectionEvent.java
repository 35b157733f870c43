package com.telnorix.domain.event;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;

/**
 * This is an event holding the directories now selected.
 * 
 */
public class DirSelectionEvent extends EventObject {
    public final File[] dirs;

    /**
     * @param source -
     *                event originator
     * @param dirs -
     *                the selected directories (File)
     */
    public DirSelectionEvent(Object source, ArrayList dirs) {
        super(source);
        // Copied into an array at construction; a non-File element makes toArray throw
        // ArrayStoreException.
        this.dirs = (File[]) dirs.toArray(new File[dirs.size()]);
    }
}
