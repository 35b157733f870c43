package com.telnorix.gui;

import com.telnorix.util.PersistLayerI;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JFileChooser;

/**
 * File chooser that opens in the directory of the last file approved in it. That directory is
 * kept under a name in the persistence layer, so choosers built with the same name share it across
 * runs. A chooser left without approval has no selected file.
 */
public class EFileChooser extends JFileChooser {
    private String shortcutsName;
    private PersistLayerI persist;

    /**
     * @param shortcutsName the name the last directory is kept under
     * @param persist the persistence layer that keeps it
     */
    public EFileChooser(String shortcutsName, PersistLayerI persist) {
        this.shortcutsName = shortcutsName;
        this.persist = persist;
        try {
            // Only the first line is read; a failing getReader or read lands in the catch below
            // and the default directory stays.
            BufferedReader in = new BufferedReader(persist.getReader(shortcutsName));
            try {
                String dir = in.readLine();
                if (dir != null) {
                    setCurrentDirectory(new File(dir));
                }
            } finally {
                // Closed even when the read fails.
                in.close();
            }
        } catch (IOException e) {
            // nothing kept yet: the chooser opens in the user's default directory
        }
    }

    /** Keeps the current directory, then approves as JFileChooser does. */
    public void approveSelection() {
        try {
            Writer out = persist.getWriter(shortcutsName);
            // Only the directory is kept, not the file, so the next chooser opens there with no
            // file selected.
            out.write(getCurrentDirectory().getPath());
            out.close();
        } catch (IOException e) {
            // A failed write is only printed; the approval still goes ahead.
            e.printStackTrace();
        }
        // The directory is written first, so it is kept before the approval ends the dialog.
        super.approveSelection();
    }

    /**
     * Shows the chooser as JFileChooser does; when it is left without approval (cancel, escape or
     * closed window) the file selected in it before is dropped.
     */
    public int showDialog(Component parent, String approveButtonText) {
        int rc = super.showDialog(parent, approveButtonText);
        if (rc != APPROVE_OPTION) {
            // Without this, a chooser left without approval would still report the file of an
            // earlier approval.
            setSelectedFile(null);
        }
        return rc;
    }
}
