/*
 * Cut action for the text component named by the latest clipboard event: it copies that
 * component's selection to the system clipboard and then rewrites its text without the selected
 * range. clipboardSelection sets or clears the target and enables the action to match, and
 * actionPerformed works on whatever target was last delivered.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.ClipboardPastableEvent;
import com.telnorix.domain.event.ClipboardPastableListener;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;

@SuppressWarnings("serial")
public class CutAction extends GenericAction implements
		ClipboardPastableListener {
	/**
	 * Target from the latest clipboard event; null means there is nothing to cut and the action is
	 * disabled.
	 */
	private JTextComponent text;

	public CutAction() {
		setName(ConfigManager.getInstance().getString("plexdomain.gui.cut"));
		setCommand("cut");
		setIcon(new ImageIcon(this.getClass().getResource(
				"/toolbarButtonGraphics/general/Cut24.gif")));
		setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.cutDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexdomain.gui.cutMnemonic"));
		setAccelerator('X');
		DispatcherSupport.getInstance().addClipboardPastableListener(this);
	}

	public synchronized void clipboardSelection(ClipboardPastableEvent event) {
		this.text = event.text;
		setEnabled(this.text != null);
	}

	/**
	 * Synchronized with clipboardSelection so the target cannot change between copying and
	 * rewriting. Example: for "abcdef" with selection 2 to 4, "cd" is copied and "ab" + "ef" =
	 * "abef" is written back. With no selection, start equals end, so the same text is rebuilt.
	 */
	public synchronized void actionPerformed(ActionEvent evt) {
		if (text == null) {
			return;
		}
		copy();

		String temp = text.getText();
		int begIndex = text.getSelectionStart();
		int endIndex = text.getSelectionEnd();

		// Concatenate the text before and after the selection
		StringBuffer buffer = new StringBuffer();
		if (begIndex > 0) {
			buffer.append(temp.substring(0, begIndex));
		}
		if (endIndex < temp.length()) {
			buffer.append(temp.substring(endIndex));
		}
		text.setText(buffer.toString());
	}

	/**
	 * Nothing reaches the clipboard when there is no selected text; the selection object also
	 * serves as the clipboard owner.
	 */
	protected synchronized void copy() {
		String str = text.getSelectedText();
		if (str == null)
			return;

		StringSelection selection = new StringSelection(str);

		// Load selected text into native clipboard.
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(selection, selection);
	}
}
