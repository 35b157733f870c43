/*
 * Reports the START or END of building an index for one folder, with a size and an entry count.
 * All fields are final and are set only by the constructor.
 */
package com.telnorix.mail.icep.event;

import java.util.EventObject;

import javax.mail.Folder;

/**
 * IndexCreationEvent is used for notifying index creation for a given folder.
 * 
 */
public class IndexCreationEvent extends EventObject {
    public final static int START = 101;
    public final static int END = 102;
    public final int type;
    public final Folder folder;
    /**
     * Size and entries are stored as given; nothing here checks them against the type.
     */
    public final long size;
    public final int entries;

    public IndexCreationEvent(Object source, int type, Folder folder,
            long size, int entries) {
        super(source);
        this.type = type;
        this.folder = folder;
        this.size = size;
        this.entries = entries;
    }

}
