package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.gui.ReTextArea;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * This class monitors clipboard for paste operation.
 */
public class PastableArea extends ReTextArea {
	/**
	 * Constructor
	 * 
	 * @param parent
	 *            parent component
	 * @param text
	 *            initial text
	 * @param rows
	 *            text rows
	 * @param columns
	 *            text columns
	 */
	public PastableArea(Component parent, String text, int rows, int columns) {
		super(parent, text, rows, columns);
		// While this area has focus it is sent out as the paste target. Losing focus for good
		// sends null, so no target remains after focus moves away; a temporary loss, as when a
		// menu opens, keeps it.
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// The source argument is the listener itself, not the area.
				DispatcherSupport.getInstance().fireClipboardPastableEvent(
						this, PastableArea.this);
			}

			public void focusLost(FocusEvent e) {
				if (!e.isTemporary())
					DispatcherSupport.getInstance().fireClipboardPastableEvent(
							this, null);
			}
		});
	}
}
