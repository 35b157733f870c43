/*
 * Action that opens a new KeywordSuggestionDialog each time it fires; its label, icon, tooltip and
 * mnemonic come from ConfigManager keys and a classpath image.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.KeywordSuggestionDialog;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class KeywordSuggestionAction extends GenericAction {

    public KeywordSuggestionAction() {
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.keywordsug"));
        setCommand("keywordsug");
        setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/Bookmarks24.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.keywordsugDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.keywordsugMnemonic"));

    }

    public void actionPerformed(ActionEvent event) {
        // A fresh dialog is built on every invocation, so nothing carries over between uses. Any
        // Throwable from building or showing it goes to the error dispatcher rather than to Swing.
        try {
            (new KeywordSuggestionDialog()).showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance()
                    .fireErrorEvent("KeywordSuggestion failed", e);
        }
    }
}
