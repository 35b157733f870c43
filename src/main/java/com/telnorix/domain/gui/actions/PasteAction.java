/*
 * Action that pastes clipboard text into the text component most recently reported through a
 * clipboard-pastable event. The constructor registers the action as a listener. clipboardSelection
 * stores the component and enables the action only while one is set. actionPerformed replaces that
 * component's selection with the clipboard string. Both methods are synchronized on the action, so
 * a paste never runs while the target is being swapped.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.ClipboardPastableEvent;
import com.telnorix.domain.event.ClipboardPastableListener;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;

/**
 * This class provides action to paste clipboard contents
 * 
 * 
 */

public class PasteAction extends GenericAction implements
        ClipboardPastableListener {
    /**
     * Paste target, replaced on each selection event; null keeps the action disabled and makes
     * actionPerformed a no-op.
     */
    private JTextComponent text;

    /**
     * Initializes action
     */
    public PasteAction() {
        setName(ConfigManager.getInstance().getString("plexdomain.gui.paste"));
        setCommand("paste");
        setIcon(new ImageIcon(
                getClass()
                        .getResource(
                                "/toolbarButtonGraphics/general/Paste24.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.pasteDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.pasteMnemonic"));
        setAccelerator('V');
        // Registered last, so a selection event can only reach a fully labelled action.
        DispatcherSupport.getInstance().addClipboardPastableListener(this);
    }

    /**
     * This method is called when user selects text component
     * 
     * @param event
     *            ClipboardPastableEvent
     */
    public synchronized void clipboardSelection(ClipboardPastableEvent event) {
        this.text = event.text;
        setEnabled(this.text != null);
    }

    /**
     * 
     * @param e
     *            ActionEvent
     */
    public synchronized void actionPerformed(ActionEvent e) {
        // Guards against a paste invoked while no target is set, for example through the
        // accelerator after the target was cleared.
        if (text == null)
            return;
        Clipboard kit = Toolkit.getDefaultToolkit().getSystemClipboard();
        if (kit == null)
            return;
        Transferable tr = kit.getContents(this);
        try {
            // Contents that are not text make getTransferData throw. The exception is logged, not
            // raised as an error event, and the selection stays as it was.
            String pastedString = (String) tr
                    .getTransferData(DataFlavor.stringFlavor);
            text.replaceSelection(pastedString);
        } catch (Exception error) {
            DomainMain.getInstance().log("Failed to paste", error);
        }
    }
}
