package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.gui.ReTextField;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * This class monitors clipboard for paste operation.
 */
public class PastableField extends ReTextField {
	/**
	 * Constructor
	 * 
	 * @param parent
	 *            parent component
	 * @param text
	 *            initial text
	 * @param columns
	 *            text columns
	 */
	public PastableField(Component parent, String text, int columns) {
		super(parent, text, columns);
		initPastable();
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            parent component
	 * @param columns
	 *            text columns
	 */
	public PastableField(Component parent, int columns) {
		super(parent, columns);
		initPastable();
	}

	/**
	 * Shared by both constructors so every field takes part in paste targeting. Gaining focus
	 * sends this field as the target; losing it for good sends null, while a temporary loss (as
	 * when a menu opens) keeps it.
	 */
	private void initPastable() {
		addFocusListener(new FocusListener() {
			// The event source is the anonymous listener. The field is passed as the second
			// argument.
			public void focusGained(FocusEvent e) {
				DispatcherSupport.getInstance().fireClipboardPastableEvent(
						this, PastableField.this);
			}

			public void focusLost(FocusEvent e) {
				if (!e.isTemporary())
					DispatcherSupport.getInstance().fireClipboardPastableEvent(
							this, null);
			}
		});
	}
}
