/*
 * Copies the selected text of the most recently reported text component to the system clipboard.
 * It registers with the dispatcher when constructed, and each clipboard event replaces the
 * remembered component and enables the action only while one is set.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.ClipboardPastableEvent;
import com.telnorix.domain.event.ClipboardPastableListener;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;

public class CopyAction extends GenericAction implements
        ClipboardPastableListener {
    /**
     * Last component reported by a clipboard event; null means there is nothing to copy.
     */
    private JTextComponent text;

    public CopyAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.copy")); //$NON-NLS-1$
        setCommand("copy"); //$NON-NLS-1$
        setIcon(new ImageIcon(
                getClass()
                        .getResource(
                                "/toolbarButtonGraphics/general/Copy24.gif"))); //$NON-NLS-1$ 
        setToolTipText(ConfigManager.getInstance()
                .getString("plexdomain.gui.copyDesc")); //$NON-NLS-1$
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.copyMnemonic")); //$NON-NLS-1$
        setAccelerator('C');

        // add clipboard pastable listener
        DispatcherSupport.getInstance().addClipboardPastableListener(this);
    }

    /**
     * Synchronized with clipboardSelection so the component cannot change midway; with no
     * component or no selected text the clipboard is left as it was.
     */
    public synchronized void actionPerformed(final ActionEvent actionEvent) {
        if (this.text == null) {
            return;
        }
        final String s = this.text.getSelectedText();
        if (s == null) {
            return;
        }
        final StringSelection stringSelection = new StringSelection(s);
        // The StringSelection serves as both the contents and their owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                stringSelection, stringSelection);
    }

    public synchronized void clipboardSelection(final ClipboardPastableEvent e) {
        // A null component disables the action, a non-null one enables it.
        this.text = e.text;
        setEnabled(this.text != null);
    }
}
