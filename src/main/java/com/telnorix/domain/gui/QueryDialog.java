/*
 * Base panel for query dialogs. Subclasses put their controls in inputPanel at the top and their
 * output in resultsPanel in the center. showDialog then wraps the panel in a modal JOptionPane
 * dialog that has a single close option. setText and setHtml replace the results with a read-only
 * scrollable editor and, once the dialog exists, repack and recenter it. error clears the results
 * and opens a separate message box.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This is generic dialog for dialogs.
 */
public class QueryDialog extends JPanel {
    protected JPanel inputPanel;
    protected JPanel resultsPanel;
    /**
     * Stays null until showDialog creates it; setText checks for null so that results can be
     * filled in before the dialog exists.
     */
    protected JDialog dialog;
    protected String title;

    public QueryDialog(String title2) {
        this.title = title2;
        setLayout(new BorderLayout());
        // input panel
        inputPanel = new JPanel();
        add(inputPanel, "North");
        // results panel
        resultsPanel = new JPanel();
        add(resultsPanel, "Center");
    }

    /** Dialog show method */
    public void showDialog() {
        Object[] options = new Object[] { ConfigManager.getInstance()
                .getString("plexdomain.gui.close"), };
        JOptionPane optionPane = new JOptionPane(this,
                JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
                options);
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getPropertyName().equals(JOptionPane.VALUE_PROPERTY)) {
                }
            }
        });
        // The null parent component means the dialog is not positioned against any window; the
        // title is the one passed to the constructor.
        dialog = optionPane.createDialog(null, title);
        dialog.setModal(true);
        // Showing the modal dialog blocks until it closes. Off the event dispatch thread,
        // invokeAndWait runs pack and show on that thread and waits, and any exception it throws
        // is dropped.
        if (SwingUtilities.isEventDispatchThread()) {
            dialog.pack();
            dialog.show();
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        dialog.pack();
                        dialog.show();
                    }
                });
            } catch (Exception e) {
                // ignore
            }
        }
    }

    protected void setText(String text) {
        setText(text, new JEditorPane());
    }

    protected void setHtml(String text) {
        JEditorPane editorPane = new JEditorPane();
        editorPane.setContentType("text/html");
        setText(text, editorPane);
    }

    /**
     * Shared by both callers, so the editor's content type alone decides whether the text appears
     * plain or rendered as HTML.
     */
    protected void setText(String text, JEditorPane editorPane) {
        editorPane.setEditable(false);
        editorPane.setText(text);
        resultsPanel.removeAll();
        resultsPanel.setLayout(new FlowLayout());
        JScrollPane scrollPane = new JScrollPane(editorPane);
        scrollPane
                .setPreferredSize(new Dimension(500, 400));
        resultsPanel.add(scrollPane);
        resultsPanel.add(scrollPane);
        // Moving the caret to the start makes the scroll pane open at the top of the text.
        editorPane.setCaretPosition(0);
        setPreferredSize(new Dimension(600, 400));
        if(dialog != null)
            dialog.pack();
        Dimension parent = DomainMain.getInstance().getFrame().getSize();
        if (parent != null && dialog != null) {
            // The dialog is centered using the frame's size only. For example, a 1000x800 frame
            // and a 600x400 dialog give location (200, 200), wherever the frame sits on screen.
            dialog.setLocation(parent.width / 2
                    - dialog.getSize().width / 2, parent.height / 2
                    - dialog.getSize().height / 2);
            dialog.setVisible(true);
        }
    }

    protected void error(String errMsg) {
        error(errMsg, errMsg);
    }

    /**
     * A null title falls back to the message, and the one-argument error passes the message as
     * both.
     */
    protected void error(String errMsg, String title) {
        if (title == null)
            title = errMsg;
        clearResults();
        JOptionPane.showMessageDialog(null, errMsg, title,
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Removes the results; a dialog that builds its result fields once empties them instead.
     */
    protected void clearResults() {
        resultsPanel.removeAll();
    }
}
