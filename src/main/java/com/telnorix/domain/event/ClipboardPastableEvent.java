package com.telnorix.domain.event;

import java.util.EventObject;

import javax.swing.text.JTextComponent;

/**
 * This is an event holding the notification of a clipboard selection.
 * 
 */
public class ClipboardPastableEvent extends EventObject {

    /**
     * This event carries the caller's own source, not the dispatcher, unlike the other events
     * fired here.
     */
    public final JTextComponent text;

    /**
     * Constructor
     * 
     * @param source -
     *                event originator
     * @param text -
     *                text component
     */
    public ClipboardPastableEvent(Object source, JTextComponent text) {
        super(source);
        this.text = text;
    }

}
