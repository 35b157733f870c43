/*
 * Fills a toolbar with buttons for the application's actions, grouped by separators, and gives
 * each button a hand cursor while the mouse is over it. Each button is made by add(Action) and
 * then wrapped in a CursorAdapter, which registers itself as the button's mouse listener, so no
 * reference to the adapter needs to be kept. The adapter saves the button's previous cursor in a
 * client property when the mouse enters and puts it back when the mouse exits. A purchase button
 * appears only under a demo license, and a MemoryBar only in debug mode.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.gui.actions.BatchJobAction;
import com.telnorix.domain.gui.actions.BatchWizardAction;
import com.telnorix.domain.gui.actions.BuyAction;
import com.telnorix.domain.gui.actions.CrawlDirAction;
import com.telnorix.domain.gui.actions.ExitAction;
import com.telnorix.domain.gui.actions.KeywordSuggestionAction;
import com.telnorix.domain.gui.actions.LdapSearchAction;
import com.telnorix.domain.gui.actions.LinkPopularityAction;
import com.telnorix.domain.gui.actions.LinkRankingAction;
import com.telnorix.domain.gui.actions.MonitorWizardAction;
import com.telnorix.domain.gui.actions.NewAvailableDomainAction;
import com.telnorix.domain.gui.actions.NewDeletedListAction;
import com.telnorix.domain.gui.actions.NewSearchDomainAction;
import com.telnorix.domain.gui.actions.OpenAvailableDomainAction;
import com.telnorix.domain.gui.actions.OpenDeletedListAction;
import com.telnorix.domain.gui.actions.OpenFilterDomainAction;
import com.telnorix.domain.gui.actions.OpenReportAction;
import com.telnorix.domain.gui.actions.OpenSearchDomainAction;
import com.telnorix.domain.gui.actions.PreferencesAction;
import com.telnorix.domain.gui.actions.StatsAction;
import com.telnorix.domain.gui.actions.TopSearchAction;
import com.telnorix.domain.gui.actions.WhoisAction;
import com.telnorix.domain.gui.actions.YahooSearchAction;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericToolBar;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * This class provides toolbar with buttons and cursor effect.
 * 
 */
public class DomainToolbar extends GenericToolBar {
    /**
     * Client-property key under which CursorAdapter keeps the cursor a component had before the
     * mouse entered.
     */
    final static String CURSOR_KEY = "plexdomain.gui.cursorKey";

    /**
     * Swaps the component's cursor for the hand cursor while the mouse is inside it; the click,
     * press and release callbacks do nothing.
     */
    class CursorAdapter implements MouseListener {
        JComponent comp;

        CursorAdapter(JComponent comp) {
            this.comp = comp;
            // Registering here is what makes the bare new CursorAdapter(button) statements in the
            // toolbar constructor take effect.
            this.comp.addMouseListener(this);
        }

        public void mouseClicked(MouseEvent ev) {
        }

        public void mouseEntered(MouseEvent ev) {
            Cursor old = comp.getCursor();
            comp.putClientProperty(CURSOR_KEY, old);
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        public void mouseExited(MouseEvent ev) {
            Cursor current = comp.getCursor();
            Cursor old = (Cursor) comp.getClientProperty(CURSOR_KEY);
            // Restores the cursor only if one was saved and the current cursor is null or still
            // the predefined hand cursor, compared by reference, so a cursor set by other code
            // while the mouse hovers is left alone.
            if (old != null
                    && (current == null || current == Cursor
                            .getPredefinedCursor(Cursor.HAND_CURSOR))) {
                comp.setCursor(old);
            }
        }

        public void mousePressed(MouseEvent ev) {
        }

        public void mouseReleased(MouseEvent ev) {
        }

    }

    public DomainToolbar() {
        // Asks the look and feel to draw the toolbar buttons with rollover highlighting.
        this.putClientProperty("JToolBar.isRollOver", Boolean.TRUE);
        JButton button = null;

        button = add(new NewSearchDomainAction());
        new CursorAdapter(button);
        button = add(new NewDeletedListAction());
        new CursorAdapter(button);
        button = add(new NewAvailableDomainAction());
        new CursorAdapter(button);
        button = add(new CrawlDirAction());
        new CursorAdapter(button);
        button = add(new BatchWizardAction());
        new CursorAdapter(button);
        this.addSeparator();
        // The Open actions are each given null as their argument here.
        button = add(new OpenSearchDomainAction(null));
        new CursorAdapter(button);
        button = add(new OpenDeletedListAction(null));
        new CursorAdapter(button);
        button = add(new OpenFilterDomainAction(null));
        new CursorAdapter(button);
        button = add(new OpenReportAction(null));
        new CursorAdapter(button);
        button = add(new OpenAvailableDomainAction(null));
        new CursorAdapter(button);
        this.addSeparator();
        button = add(new BatchJobAction());
        new CursorAdapter(button);
        button = add(new StatsAction());
        new CursorAdapter(button);
        button = add(new MonitorWizardAction(null, null));
        new CursorAdapter(button);
        this.addSeparator();
        button = add(new LinkPopularityAction());
        new CursorAdapter(button);
        button = add(new LinkRankingAction());
        new CursorAdapter(button);
        this.addSeparator();
        button = add(new WhoisAction());
        new CursorAdapter(button);
        button = add(new KeywordSuggestionAction());
        new CursorAdapter(button);
        button = add(new TopSearchAction());
        new CursorAdapter(button);
        this.addSeparator();
        button = add(new LdapSearchAction());
        new CursorAdapter(button);
        button = add(new YahooSearchAction());
        new CursorAdapter(button);
        this.addSeparator();
        button = add(new PreferencesAction());
        new CursorAdapter(button);
        // The purchase button is offered only when the license is a demo one.
        if (LicenseManager.isDemoLicense()) {
            button = add(new BuyAction());
            new CursorAdapter(button);
        }
        if (ConfigManager.getInstance().isDebug()) {
            // The memory bar is added as a plain component and gets no CursorAdapter.
            MemoryBar memoryBar = new MemoryBar();
            add(memoryBar);
        }
        // Exit is always added last, after the optional Buy button and memory bar.
        button = add(new ExitAction());
        new CursorAdapter(button);
    }
}
