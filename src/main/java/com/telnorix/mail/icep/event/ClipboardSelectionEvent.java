package com.telnorix.mail.icep.event;

import java.util.EventObject;

/**
 * ClipboardSelectionEvent tells listeners that text was selected, and of which kind.
 */
public class ClipboardSelectionEvent extends EventObject {
    /**
     * Kind of selection, as given by the source.
     */
    public final int type;
    /**
     * The selected text.
     */
    public final String selection;

    /**
     * EventObject rejects a null source with IllegalArgumentException. Type and selection are
     * stored unchecked.
     */
    public ClipboardSelectionEvent(Object source, int type, String selection) {
        super(source);
        this.type = type;
        this.selection = selection;
    }
}
