/*
 * Assembles the main window's menu bar out of nested menu classes, most of which read their
 * labels, tooltips and mnemonics from ConfigManager by key and fill themselves with action
 * objects. The bar's constructor adds each top-level menu in display order. The File, Encoding and
 * Windows menus extend DynamicMenu and build their items in populateMenu rather than in their
 * constructors. ConfigManager is the shared state: look-and-feel, theme, locale and
 * password-protection choices are read from it to preselect items, and are written back to it when
 * an item fires. The look-and-feel and theme items apply the stored choice while they are being
 * constructed, by calling their own actionPerformed with a null event, so ConfigManager must be
 * usable before this bar is built.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.ApplicationModel;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.actions.AboutAction;
import com.telnorix.domain.gui.actions.AlexaAction;
import com.telnorix.domain.gui.actions.AltavistaAction;
import com.telnorix.domain.gui.actions.BackLinksAction;
import com.telnorix.domain.gui.actions.BatchJobAction;
import com.telnorix.domain.gui.actions.BatchWizardAction;
import com.telnorix.domain.gui.actions.BuyAction;
import com.telnorix.domain.gui.actions.ClearCacheAction;
import com.telnorix.domain.gui.actions.ConsoleAction;
import com.telnorix.domain.gui.actions.CopyAction;
import com.telnorix.domain.gui.actions.CrawlDirAction;
import com.telnorix.domain.gui.actions.CutAction;
import com.telnorix.domain.gui.actions.ExitAction;
import com.telnorix.domain.gui.actions.GoDaddyAction;
import com.telnorix.domain.gui.actions.IPWhoisAction;
import com.telnorix.domain.gui.actions.KeywordSuggestionAction;
import com.telnorix.domain.gui.actions.LdapSearchAction;
import com.telnorix.domain.gui.actions.LicenseAction;
import com.telnorix.domain.gui.actions.LicensePropertiesAction;
import com.telnorix.domain.gui.actions.LinkPopularityAction;
import com.telnorix.domain.gui.actions.LinkRankingAction;
import com.telnorix.domain.gui.actions.LinktoDomainsAction;
import com.telnorix.domain.gui.actions.ManualAction;
import com.telnorix.domain.gui.actions.MonitorWizardAction;
import com.telnorix.domain.gui.actions.MxLookupAction;
import com.telnorix.domain.gui.actions.NewAvailableDomainAction;
import com.telnorix.domain.gui.actions.NewDeletedListAction;
import com.telnorix.domain.gui.actions.NewSearchDomainAction;
import com.telnorix.domain.gui.actions.OpenAvailableDomainAction;
import com.telnorix.domain.gui.actions.OpenDeletedListAction;
import com.telnorix.domain.gui.actions.OpenFilterDomainAction;
import com.telnorix.domain.gui.actions.OpenMonitorWizardAction;
import com.telnorix.domain.gui.actions.OpenReportAction;
import com.telnorix.domain.gui.actions.OpenScheduleAvailableDomainAction;
import com.telnorix.domain.gui.actions.OpenSearchDomainAction;
import com.telnorix.domain.gui.actions.PageRankAction;
import com.telnorix.domain.gui.actions.PasteAction;
import com.telnorix.domain.gui.actions.PreferencesAction;
import com.telnorix.domain.gui.actions.PropertiesAction;
import com.telnorix.domain.gui.actions.RWhoisAction;
import com.telnorix.domain.gui.actions.RadbAction;
import com.telnorix.domain.gui.actions.RegistrationAction;
import com.telnorix.domain.gui.actions.RegistryRocketAction;
import com.telnorix.domain.gui.actions.ReportBugAction;
import com.telnorix.domain.gui.actions.ResolveAction;
import com.telnorix.domain.gui.actions.ScheduleAvailableDomainAction;
import com.telnorix.domain.gui.actions.SimilarDomainsAction;
import com.telnorix.domain.gui.actions.SnapnamesAction;
import com.telnorix.domain.gui.actions.SoaLookupAction;
import com.telnorix.domain.gui.actions.StatsAction;
import com.telnorix.domain.gui.actions.SubdomainsAction;
import com.telnorix.domain.gui.actions.TipsAction;
import com.telnorix.domain.gui.actions.TopSearchAction;
import com.telnorix.domain.gui.actions.TrademarkSearchAction;
import com.telnorix.domain.gui.actions.TranslateAction;
import com.telnorix.domain.gui.actions.UpgradeAction;
import com.telnorix.domain.gui.actions.UrlAction;
import com.telnorix.domain.gui.actions.UrlCodeAction;
import com.telnorix.domain.gui.actions.UsenetSearchAction;
import com.telnorix.domain.gui.actions.VerioAction;
import com.telnorix.domain.gui.actions.WebarchiveAction;
import com.telnorix.domain.gui.actions.WebsiteAction;
import com.telnorix.domain.gui.actions.WhoisAction;
import com.telnorix.domain.gui.actions.YahooSearchAction;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.DynamicMenu;
import com.telnorix.gui.GenericMenu;
import com.telnorix.gui.themes.AquaTheme;
import com.telnorix.gui.themes.CharcoalTheme;
import com.telnorix.gui.themes.ContrastTheme;
import com.telnorix.gui.themes.EmeraldTheme;
import com.telnorix.gui.themes.RubyTheme;
import com.telnorix.gui.util.SwingUtil;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Builds the application's menu bar: Domain, Edit, View, People, Tools,
 * Resources, Windows and Help.
 */
public class DomainMenu extends JMenuBar {
    /**
     * Top-level menu whose fixed part is the New and Open submenus, statistics, the two link
     * actions and Exit. After those comes one entry per recently used domain file. All items are
     * added in populateMenu, not in the constructor, which sets only the label and mnemonic.
     */
    static class FileMenu extends DynamicMenu {

        /**
         * Submenu of actions that start new work, shown in the order they are added. Its label and
         * its mnemonic are both looked up with the same config key.
         */
        static class NewMenu extends GenericMenu {
            NewMenu() {
                super(ConfigManager.getInstance().getString(
                        "plexdomain.gui.new"));
                setMnemonic(ConfigManager.getInstance().getChar(
                        "plexdomain.gui.new"));
                add(new NewSearchDomainAction());
                add(new NewDeletedListAction());
                add(new BatchWizardAction());
                add(new CrawlDirAction());
                add(new NewAvailableDomainAction());
                add(new ScheduleAvailableDomainAction());
                add(new MonitorWizardAction(null, null));
            }
        }

        /**
         * Submenu for reopening saved work. Most of its actions are given null, whereas the
         * recent-file entries built in populateMenu hand OpenSearchDomainAction a concrete File.
         */
        static class OpenMenu extends GenericMenu {
            OpenMenu() {
                super(ConfigManager.getInstance().getString(
                        "plexdomain.gui.open"));
                setMnemonic(ConfigManager.getInstance().getChar(
                        "plexdomain.gui.open"));
                add(new OpenSearchDomainAction(null));
                add(new OpenDeletedListAction(null));
                add(new OpenFilterDomainAction(null));
                add(new BatchJobAction());
                add(new OpenReportAction(null));
                add(new OpenAvailableDomainAction(null));
                add(new OpenScheduleAvailableDomainAction(null));
                add(new OpenMonitorWizardAction());
            }
        }

        /** Made once, so it has counted every job since the start when Exit asks. */
        private final ExitAction exitAction = new ExitAction();

        FileMenu() {
            super(ConfigManager.getInstance().getString(
                    "plexdomain.gui.domain"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.domainMnemonic"));
        }

        /**
         * Adds the fixed items first, then a separator, then one OpenSearchDomainAction per file
         * returned by ConfigManager. The array must not be null, since its length is read
         * directly. Exit reuses the exitAction field instead of creating a fresh instance each
         * time the menu is filled.
         */
        protected void populateMenu() {
            add(new NewMenu());
            add(new OpenMenu());
            add(new StatsAction());
            addSeparator();
            add(new LinkPopularityAction());
            add(new LinkRankingAction());
            add(exitAction);
            addSeparator();
            File names[] = ConfigManager.getInstance().getLastDomainFileNames();
            // Entries follow the array order. For example, two stored files give two open entries
            // after the separator, and an empty array leaves the separator as the last item.
            for (int i = 0; i < names.length; i++) {
                add(new OpenSearchDomainAction(names[i]));
            }
        }
    }

    /**
     * Resources submenu. This one and the Monitoring and Backorder submenus each create their own
     * new instances of the same three action types, so no action object is shared between them.
     */
    protected static class RegistrationMenu extends GenericMenu {
        RegistrationMenu() {
            super(ConfigManager.getInstance().getString(
                    "plexdomain.gui.registration"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.registrationMnemonic"));

            add(new GoDaddyAction());
            add(new VerioAction());
            add(new SnapnamesAction());
            add(new RegistryRocketAction());
        }
    }

    protected static class MonitoringMenu extends GenericMenu {
        MonitoringMenu() {
            super(ConfigManager.getInstance().getString(
                    "plexdomain.gui.monitoring"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.monitoringMnemonic"));

            add(new GoDaddyAction());
            add(new VerioAction());
            add(new SnapnamesAction());
            // A generic UrlAction built from a display title and an address, unlike the dedicated
            // action classes above it.
            add(new UrlAction("Name Monitor", "http://www.nameprotect.com"));
        }
    }

    /**
     * Same action types as the first three entries of the monitoring submenu, created afresh here.
     */
    protected static class BackorderMenu extends GenericMenu {
        BackorderMenu() {
            super(ConfigManager.getInstance().getString(
                    "plexdomain.gui.backorder"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.backorderMnemonic"));

            add(new GoDaddyAction());
            add(new VerioAction());
            add(new SnapnamesAction());
        }
    }

    /**
     * Clipboard actions, cache clearing and the locale submenu, in three groups split by
     * separators. The nested EncodingMenu creates its items in populateMenu.
     */
    static class EditMenu extends GenericMenu {
        EditMenu() {
            super(ConfigManager.getInstance().getString(
                    "plexdomain.gui.edit"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.editMnemonic"));
            add(new CutAction());
            add(new CopyAction());
            add(new PasteAction());
            addSeparator();
            add(new ClearCacheAction());
            addSeparator();
            add(new EncodingMenu());
        }
    }

    static class ViewMenu extends GenericMenu {
        static class LookNFeelMenu extends GenericMenu {
            /**
             * Radio item for one look and feel. The lnf field holds the LookAndFeel class name.
             * The three key arguments are looked up in ConfigManager for label, tooltip and
             * mnemonic, while actionCmd is used as given. The subclasses below only fix these
             * constructor arguments.
             */
            static class DefaultLnFMenu extends JRadioButtonMenuItem implements
                    ActionListener {
                protected LnFUpdater updater;
                protected String lnf;

                DefaultLnFMenu(LnFUpdater updater, String lnf,
                        String actionCmd, String nameKey, String shortDescKey,
                        String mneKey) {
                    super(ConfigManager.getInstance().getString(nameKey));
                    this.updater = updater;
                    this.lnf = lnf;

                    setActionCommand(actionCmd);
                    setToolTipText(ConfigManager.getInstance().getString(
                            shortDescKey));
                    setMnemonic(ConfigManager.getInstance().getChar(
                            mneKey));
                    addActionListener(this);
                }

                /**
                 * Applies the look and feel through the shared updater first, and only then
                 * records the class name in ConfigManager. If update throws, setLnf is not reached
                 * and the stored choice stays as it was. The event is never read, which is what
                 * lets LookNFeelMenu call this with null to apply a saved choice.
                 */
                public void actionPerformed(ActionEvent e) {
                    updater.update(lnf);
                    ConfigManager.getInstance().setLnf(lnf);

                }
            }

            /**
             * The Metal item is the one LookNFeelMenu keeps as its fallback when the stored choice
             * is missing or names a look and feel that is not available.
             */
            static class MetalLnFMenu extends DefaultLnFMenu {
                MetalLnFMenu(LnFUpdater updater) {
                    super(
                            updater,
                            "javax.swing.plaf.metal.MetalLookAndFeel",
                            "metalLnF",
                            "plexdomain.gui.metalLnF",
                            "plexdomain.gui.metalLnFDesc",
                            "plexdomain.gui.metalLnFMnemonic");
                }
            }

            static class MacLnFMenu extends DefaultLnFMenu {
                MacLnFMenu(LnFUpdater updater) {
                    super(updater, "com.sun.java.swing.plaf.mac.MacLookAndFeel",
                            "macLnF", "plexdomain.gui.macLnF",
                            "plexdomain.gui.macLnFDesc",
                            "plexdomain.gui.macLnFMnemonic");
                }
            }

            static class MotifLnFMenu extends DefaultLnFMenu {
                MotifLnFMenu(LnFUpdater updater) {
                    super(updater,
                            "com.sun.java.swing.plaf.motif.MotifLookAndFeel",
                            "motifLnF", "plexdomain.gui.motifLnF",
                            "plexdomain.gui.motifLnFDesc",
                            "plexdomain.gui.motifLnFMnemonic");
                }
            }

            static class WindowsLnFMenu extends DefaultLnFMenu {
                WindowsLnFMenu(LnFUpdater updater) {
                    super(updater,
                            "com.sun.java.swing.plaf.windows.WindowsLookAndFeel",
                            "windowsLnF", "plexdomain.gui.windowsLnF",
                            "plexdomain.gui.windowsLnFDesc",
                            "plexdomain.gui.windowsLnFMnemonic");
                }
            }

            /**
             * Adds an item only for each look and feel that SwingUtil reports as available, so the
             * menu can have anywhere from zero to four entries. The item whose class name equals
             * the stored value is selected and applied at once.
             */
            LookNFeelMenu(LnFUpdater updater) {
                super(ConfigManager.getInstance().getString(
                        "plexdomain.gui.lnf"));
                setMnemonic(ConfigManager.getInstance().getChar(
                        "plexdomain.gui.lnfMnemonic"));

                // One group holds every item, so checking one unchecks the others.
                ButtonGroup group = new ButtonGroup();
                String lnfName = ConfigManager.getInstance().getLnf();
                boolean selected = false;
                DefaultLnFMenu defaultLnFMenu = null;
                if (SwingUtil.isMetalAvailable()) {
                    MetalLnFMenu lnf = new MetalLnFMenu(updater);
                    defaultLnFMenu = lnf;
                    add(lnf);
                    group.add(lnf);
                    // An exact string comparison against the class name. A null stored value
                    // matches nothing here and ends in the Metal fallback below.
                    if (lnfName != null
                            && lnfName
                                    .equals("javax.swing.plaf.metal.MetalLookAndFeel")) {
                        lnf.setSelected(true);
                        // setSelected alone fires no action event, so actionPerformed is called
                        // directly. This applies the stored look and feel now and writes the same
                        // value back to ConfigManager.
                        lnf.actionPerformed(null);
                        selected = true;
                    }
                }
                if (SwingUtil.isMacAvailable()) {
                    MacLnFMenu lnf = new MacLnFMenu(updater);
                    add(lnf);
                    group.add(lnf);
                    if (lnfName != null
                            && lnfName
                                    .equals("com.sun.java.swing.plaf.mac.MacLookAndFeel")) {
                        lnf.setSelected(true);
                        lnf.actionPerformed(null);
                        selected = true;
                    }
                }
                if (SwingUtil.isMotifAvailable()) {
                    MotifLnFMenu lnf = new MotifLnFMenu(updater);
                    add(lnf);
                    group.add(lnf);
                    if (lnfName != null
                            && lnfName
                                    .equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
                        lnf.setSelected(true);
                        lnf.actionPerformed(null);
                        selected = true;
                    }
                }
                if (SwingUtil.isWindowsAvailable()) {
                    WindowsLnFMenu lnf = new WindowsLnFMenu(updater);
                    add(lnf);
                    group.add(lnf);
                    if (lnfName != null
                            && lnfName
                                    .equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) {
                        lnf.setSelected(true);
                        lnf.actionPerformed(null);
                        selected = true;
                    }
                }
                // For example, if the stored value names Motif but Motif is not available, no item
                // matched and selected stays false. Metal is then selected and applied, which also
                // overwrites the stored value with the Metal class name. If Metal itself is
                // unavailable, defaultLnFMenu stays null and no item ends up selected.
                if (!selected && defaultLnFMenu != null) {
                    // select default
                    defaultLnFMenu.setSelected(true);
                    defaultLnFMenu.actionPerformed(null);
                }
            }
        }

        static class ThemesMenu extends GenericMenu {
            /**
             * Radio item for one Metal theme. The theme object is made once per item and reused on
             * every selection. The two-argument constructor uses nameKey directly as the label, so
             * subclasses pass an already looked-up string. Tooltip and mnemonic keep the default
             * theme's keys until a subclass sets its own.
             */
            static class DefaultThemeMenu extends JRadioButtonMenuItem
                    implements ActionListener {
                protected DefaultMetalTheme theme;

                DefaultThemeMenu() {
                    this(new DefaultMetalTheme(), ConfigManager.getInstance()
                            .getString("plexdomain.gui.defaultTheme"));
                }

                DefaultThemeMenu(DefaultMetalTheme theme, String nameKey) {
                    super(nameKey);
                    this.theme = theme;
                    setActionCommand("defaultTheme");
                    setToolTipText(ConfigManager.getInstance().getString(
                            "plexdomain.gui.defaultThemeDesc"));
                    setMnemonic(ConfigManager.getInstance().getChar(
                            "plexdomain.gui.defaultThemeMnemonic"));
                    addActionListener(this);
                }

                /**
                 * Themes only apply under the Metal look and feel. Any other stored look and feel,
                 * or none at all, makes this a no-op that leaves the stored theme unchanged.
                 * Otherwise the theme is set, the item's class name is stored as the theme key,
                 * and the main frame's component tree is refreshed. A failure in that refresh is
                 * swallowed, so the theme stays set and recorded even then.
                 */
                public void actionPerformed(ActionEvent e) {
                    // do nothing if we are not in metal
                    String lnfName = ConfigManager.getInstance().getLnf();
                    if (lnfName == null
                            || !lnfName
                                    .equals("javax.swing.plaf.metal.MetalLookAndFeel")) {
                        return;
                    }
                    MetalLookAndFeel.setCurrentTheme(theme);
                    // getClass() returns the subclass. For example, a RubyThemeMenu stores the
                    // binary name ending in $ViewMenu$ThemesMenu$RubyThemeMenu, which ThemesMenu
                    // later compares against. Renaming or moving these classes therefore loses a
                    // saved choice, and the default theme is used instead.
                    ConfigManager.getInstance().setTheme(
                            this.getClass().getName());
                    try {
                        SwingUtilities.updateComponentTreeUI(DomainMain
                                .getInstance().getFrame());
                    } catch (Throwable th) {
                        // skip exception
                    }
                }
            }

            /**
             * Each theme subclass passes its theme and its looked-up label to the parent, then
             * replaces the action command, tooltip and mnemonic that the parent constructor set.
             */
            static class AquaThemeMenu extends DefaultThemeMenu {
                AquaThemeMenu() {
                    super(new AquaTheme(), ConfigManager.getInstance()
                            .getString("plexdomain.gui.aquaTheme"));
                    setActionCommand("aquaTheme");
                    setToolTipText(ConfigManager.getInstance().getString(
                            "plexdomain.gui.aquaThemeDesc"));
                    setMnemonic(ConfigManager.getInstance().getChar(
                            "plexdomain.gui.aquaThemeMnemonic"));
                }
            }

            static class CharcoalThemeMenu extends DefaultThemeMenu {
                CharcoalThemeMenu() {
                    super(new CharcoalTheme(), ConfigManager.getInstance()
                            .getString("plexdomain.gui.charcoalTheme"));
                    setActionCommand("charcoalTheme");
                    setToolTipText(ConfigManager.getInstance().getString(
                            "plexdomain.gui.charcoalThemeDesc"));
                    setMnemonic(ConfigManager.getInstance().getChar(
                            "plexdomain.gui.charcoalThemeMnemonic"));
                }
            }

            static class ContrastThemeMenu extends DefaultThemeMenu {
                ContrastThemeMenu() {
                    super(new ContrastTheme(), ConfigManager.getInstance()
                            .getString("plexdomain.gui.contrastTheme"));
                    setActionCommand("contrastTheme");
                    setToolTipText(ConfigManager.getInstance().getString(
                            "plexdomain.gui.contrastThemeDesc"));
                    setMnemonic(ConfigManager.getInstance().getChar(
                            "plexdomain.gui.contrastThemeMnemonic"));
                }
            }

            static class EmeraldThemeMenu extends DefaultThemeMenu {
                EmeraldThemeMenu() {
                    super(new EmeraldTheme(), ConfigManager.getInstance()
                            .getString("plexdomain.gui.emeraldTheme"));
                    setActionCommand("emeraldTheme");
                    setToolTipText(ConfigManager.getInstance().getString(
                            "plexdomain.gui.emeraldThemeDesc"));
                    setMnemonic(ConfigManager.getInstance().getChar(
                            "plexdomain.gui.emeraldThemeMnemonic"));
                }
            }

            static class RubyThemeMenu extends DefaultThemeMenu {
                RubyThemeMenu() {
                    super(new RubyTheme(), ConfigManager.getInstance()
                            .getString("plexdomain.gui.rubyTheme"));
                    setActionCommand("rubyTheme");
                    setToolTipText(ConfigManager.getInstance().getString(
                            "plexdomain.gui.rubyThemeDesc"));
                    setMnemonic(ConfigManager.getInstance().getChar(
                            "plexdomain.gui.rubyThemeMnemonic"));
                }
            }

            /**
             * Builds all six theme items in one ButtonGroup, then preselects the one whose class
             * name equals the stored theme key. Unlike LookNFeelMenu, the stored choice is applied
             * on a thread from the default ThreadPool rather than inline, so construction does not
             * wait for the theme to be set and the frame to be refreshed.
             */
            ThemesMenu() {
                super(ConfigManager.getInstance().getString(
                        "plexdomain.gui.themes"));

                ButtonGroup group = new ButtonGroup();
                // The locals are final because the anonymous Runnables below capture them.
                final DefaultThemeMenu defaultTheme = new DefaultThemeMenu();
                final DefaultThemeMenu aquaTheme = new AquaThemeMenu();
                final DefaultThemeMenu charcoal = new CharcoalThemeMenu();
                final DefaultThemeMenu contrast = new ContrastThemeMenu();
                final DefaultThemeMenu emerald = new EmeraldThemeMenu();
                final DefaultThemeMenu ruby = new RubyThemeMenu();
                add(defaultTheme);
                add(aquaTheme);
                add(charcoal);
                add(contrast);
                add(emerald);
                add(ruby);
                group.add(defaultTheme);
                group.add(aquaTheme);
                group.add(charcoal);
                group.add(contrast);
                group.add(emerald);
                group.add(ruby);
                // An empty or null key, or a key that matches no item, selects the default theme.
                // For example, a key saved by a theme class that no longer exists lands in the
                // final else branch.
                String name = ConfigManager.getInstance().getTheme();
                if (name != null && name.length() != 0) {
                    // The selection is set on this thread before the pooled action runs. The radio
                    // state therefore shows the saved choice even when the action later skips the
                    // theme because the look and feel is not Metal.
                    if (name.equals(defaultTheme.getClass().getName())) {
                        defaultTheme.setSelected(true);
                        ThreadPool.getDefaultThreadPool().allocateThread(
                                new Runnable() {
                                    public void run() {
                                        defaultTheme.actionPerformed(null);
                                    }
                                });
                    } else if (name.equals(aquaTheme.getClass().getName())) {
                        aquaTheme.setSelected(true);
                        ThreadPool.getDefaultThreadPool().allocateThread(
                                new Runnable() {
                                    public void run() {
                                        aquaTheme.actionPerformed(null);
                                    }
                                });
                    } else if (name.equals(charcoal.getClass().getName())) {
                        charcoal.setSelected(true);
                        ThreadPool.getDefaultThreadPool().allocateThread(
                                new Runnable() {
                                    public void run() {
                                        charcoal.actionPerformed(null);
                                    }
                                });
                    } else if (name.equals(contrast.getClass().getName())) {
                        contrast.setSelected(true);
                        ThreadPool.getDefaultThreadPool().allocateThread(
                                new Runnable() {
                                    public void run() {
                                        contrast.actionPerformed(null);
                                    }
                                });
                    } else if (name.equals(emerald.getClass().getName())) {
                        emerald.setSelected(true);
                        ThreadPool.getDefaultThreadPool().allocateThread(
                                new Runnable() {
                                    public void run() {
                                        emerald.actionPerformed(null);
                                    }
                                });
                    } else if (name.equals(ruby.getClass().getName())) {
                        ruby.setSelected(true);
                        ThreadPool.getDefaultThreadPool().allocateThread(
                                new Runnable() {
                                    public void run() {
                                        ruby.actionPerformed(null);
                                    }
                                });
                    } else {
                        defaultTheme.setSelected(true);
                        ThreadPool.getDefaultThreadPool().allocateThread(
                                new Runnable() {
                                    public void run() {
                                        defaultTheme.actionPerformed(null);
                                    }
                                });
                    }
                } else {
                    defaultTheme.setSelected(true);
                    ThreadPool.getDefaultThreadPool().allocateThread(
                            new Runnable() {
                                public void run() {
                                    defaultTheme.actionPerformed(null);
                                }
                            });
                }
            }
        }

        ViewMenu() {
            super(ConfigManager.getInstance().getString("plexdomain.gui.view"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.viewMnemonic"));

            // ThemesMenu is created first because the LnFUpdater is constructed with it, and
            // LookNFeelMenu's constructor already calls that updater when it applies the stored
            // look and feel.
            ThemesMenu themesMenu = new ThemesMenu();
            LnFUpdater updater = new LnFUpdater(themesMenu);

            add(new LookNFeelMenu(updater));
            // The themes submenu is placed after the look-and-feel submenu even though it was
            // built first.
            add(themesMenu);
            addSeparator();
        }
    }

    /**
     * Locale submenu with a fixed label, tooltip and mnemonic instead of config keys. Its items
     * are radio entries built in populateMenu from ApplicationModel's locale list.
     */
    static class EncodingMenu extends DynamicMenu {

        static class LocaleMenu extends JMenuItem implements ActionListener {
            private Locale locale;

            LocaleMenu(Locale loc) {
                super(loc.getDisplayCountry());
                setToolTipText(loc.getDisplayName());
                // The action command is language and country joined by a dot, for example "en.US"
                // for Locale.US.
                setActionCommand(loc.getLanguage() + "." + loc.getCountry());
            }

            public void actionPerformed(ActionEvent e) {
                ConfigManager.getInstance().setLocale(locale);
                DomainMain.getInstance().debug(
                        this.getClass().getName() + " changed locale to "
                                + locale);
            }
        }

        static class CommonLocaleMenu extends JRadioButtonMenuItem implements
                ActionListener {
            private Locale locale;

            CommonLocaleMenu(Locale loc) {
                // Labeled with the locale's full display name, whereas LocaleMenu shows only the
                // country.
                super(loc.getDisplayName());
                setToolTipText(loc.getDisplayName());
                setActionCommand(loc.getLanguage() + "." + loc.getCountry());
            }

            public void actionPerformed(ActionEvent e) {
                ConfigManager.getInstance().setLocale(locale);
                DomainMain.getInstance().debug(
                        this.getClass().getName() + " changed locale to "
                                + locale);
            }
        }

        EncodingMenu() {
            super("Locale/Language");
            setToolTipText("Locale/Language");
            setMnemonic('L');
        }

        /**
         * Creates one radio item per locale, all in one new ButtonGroup, and selects the item
         * equal to the configured locale. Selecting an item stores its locale through the
         * anonymous listener attached here and writes a debug line.
         */
        protected void populateMenu() {
            DomainMain.getInstance().debug(
                    this.getClass().getName() + " populateMenu()");

            // The list comes from ApplicationModel, not from the JVM's installed locales. Only
            // those entries are offered, plus the configured locale if it is not among them.
            Locale locs[] = ApplicationModel.getG7Locales();
            ButtonGroup group = new ButtonGroup();
            Locale defaultLocale = ConfigManager.getInstance().getLocale();
            boolean defaultFound = false;
            for (int j = 0; j < locs.length; j++) {
                // Copied into a final local so the anonymous listener captures this iteration's
                // locale.
                final Locale loc = locs[j];
                JRadioButtonMenuItem menuItem = new CommonLocaleMenu(locs[j]);
                group.add(menuItem);
                menuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ConfigManager.getInstance().setLocale(loc);
                        DomainMain.getInstance().debug(
                                this.getClass().getName()
                                        + " changed locale to " + loc);
                    }
                });
                add(menuItem);
                // Locale.equals compares language, country and variant, so a configured locale
                // that differs only in country from a listed one matches no entry.
                if (locs[j].equals(defaultLocale)) {
                    defaultFound = true;
                    menuItem.setSelected(true);
                    DomainMain.getInstance().debug(
                            this.getClass().getName()
                                    + " selecting default menu "
                                    + defaultLocale);
                }
            }
            // When the configured locale is not in the list, it is appended as an extra selected
            // item. If the configured locale is null, none of the entries above equal it, and
            // building its item throws a NullPointerException from getDisplayName. That exception
            // is caught and logged, so the menu is left with no item selected.
            if (!defaultFound) {
                try {
                    JRadioButtonMenuItem menuItem = new CommonLocaleMenu(
                            defaultLocale);
                    menuItem.setSelected(true);
                    group.add(menuItem);
                    add(menuItem);
                } catch (Throwable th) {
                    DomainMain.getInstance().log(
                            this.getClass().getName()
                                    + " failed to default locale "
                                    + defaultLocale);
                }
            }
        }
    }

    /**
     * Console and license actions, followed by one item for each internal frame that the desktop
     * lists.
     */
    static class WindowsMenu extends DynamicMenu {
        WindowsMenu() {
            super(ConfigManager.getInstance().getString(
                    "plexdomain.gui.windows"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.windowsMnemonic"));
        }

        protected void populateMenu() {
            add(new ConsoleAction());
            add(new LicenseAction());
            // Read every time populateMenu runs, so the entries reflect the frames the desktop
            // lists at that moment.
            ArrayList iframes = DomainMain.getInstance().getDesktop()
                    .getIframes();
            // The separator is added only when at least one frame exists, so an empty desktop
            // leaves just the two fixed items.
            if (iframes.size() > 0)
                addSeparator();
            for (Iterator i = iframes.iterator(); i.hasNext();) {
                // The list is raw, so each element is cast. Any element that is not a
                // JInternalFrame would throw a ClassCastException here.
                JInternalFrame iframe = (JInternalFrame) i.next();
                WindowFrameMenu menu = new WindowFrameMenu(iframe);
                add(menu);
            }
        }
    }

    static class ToolsMenu extends GenericMenu {
        /**
         * Check box that mirrors ConfigManager's password-protect flag. The tooltip is formatted
         * from a message key with two arguments. The mnemonic is the first character of its
         * configured string, which must therefore not be empty.
         */
        static class PasswordProtectMenu extends JCheckBoxMenuItem implements
                ActionListener {
            PasswordProtectMenu() {
                super(ConfigManager.getInstance().getString(
                        "plexdomain.gui.passwordProtect"));
                setActionCommand("passwordProtect");
                setToolTipText(ConfigManager.getInstance().messageFormatWithKey(
                        "plexdomain.gui.passwordProtectDesc",
                        new Object[] { "PlexDomain", "3.2.7" }));
                setMnemonic(ConfigManager.getInstance().getString(
                        "plexdomain.gui.passwordProtectMnemonic").charAt(0));
                // The initial check state comes from the stored flag.
                setState(ConfigManager.getInstance().isPasswordProtect());
                addActionListener(this);
                setIcon(new ImageIcon(getClass().getResource(
                        "/resources/images/Key.gif")));
            }

            /**
             * Swing toggles the check box before this runs. Turning protection off needs no
             * password. Turning it on opens a password dialog and enables protection only for a
             * non-null, non-empty answer. The finally block resets the check mark from the stored
             * flag, so a cancelled dialog or an error leaves it unchecked again.
             */
            public void actionPerformed(ActionEvent e) {
                try {
                    if (ConfigManager.getInstance().isPasswordProtect()) {
                        ConfigManager.getInstance().setPasswordProtect(false);
                    } else {
                        AppPasswordDialog dialog = new AppPasswordDialog(true);
                        dialog.show();
                        String password = dialog.getPassword();
                        if (password != null && password.length() > 0) {
                            ConfigManager.getInstance().setPasswordProtect(true);
                            ConfigManager.getInstance().setAppPassword(password);
                        }
                    }
                } catch (Throwable th) {
                    // Errors are passed to the application's error dispatcher, tagged with this
                    // class name, instead of propagating into Swing's event handling.
                    DispatcherSupport.getInstance().fireErrorEvent(
                            this.getClass().getName() + ".actionPerformed failed", th);
                } finally {
                    setState(ConfigManager.getInstance().isPasswordProtect());
                }
            }
        }

        /**
         * Item that is enabled only while password protection is on. It follows
         * PasswordProtectMenu by listening to ConfigManager rather than through any direct link
         * between the two items.
         */
        static class LockScreenMenu extends JMenuItem implements ActionListener,
                PropertyChangeListener {
            LockScreenMenu() {
                super(ConfigManager.getInstance().getString(
                        "plexdomain.gui.lockScreen"));
                setActionCommand("lockScreen");
                setToolTipText(ConfigManager.getInstance().getString(
                        "plexdomain.gui.lockScreenDesc"));
                setMnemonic(ConfigManager.getInstance().getString(
                        "plexdomain.gui.lockScreenMnemonic").charAt(0));
                setEnabled(ConfigManager.getInstance().isPasswordProtect());
                addActionListener(this);
                ConfigManager.getInstance().addPropertyChangeListener(this);
                setIcon(new ImageIcon(getClass().getResource(
                        "/resources/images/Lock.gif")));
            }

            /**
             * Runs on every ConfigManager property change, whichever property the event names, and
             * simply re-reads the password-protect flag.
             */
            public void propertyChange(PropertyChangeEvent e) {
                setEnabled(ConfigManager.getInstance().isPasswordProtect());
            }

            public void actionPerformed(ActionEvent e) {
                try {
                    if (ConfigManager.getInstance().isPasswordProtect()) {
                        // The flag is checked again at click time, so the screen is locked only if
                        // protection is still set, even when the item's enabled state lags behind.
                        LockScreen.lock(-1, false);
                    }
                } catch (Throwable th) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            this.getClass().getName() + ".actionPerformed failed", th);
                } finally {
                    setEnabled(ConfigManager.getInstance().isPasswordProtect());
                }
            }
        }

        /**
         * Items are added once, at construction. The license and debug conditions below are read
         * only then, so later changes to them do not alter this menu.
         */
        ToolsMenu() {
            super(ConfigManager.getInstance().getString("plexdomain.gui.tools"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.toolsMnemonic"));
            add(new PageRankAction());
            add(new AlexaAction());
            add(new AltavistaAction());
            add(new WebsiteAction());
            add(new WebarchiveAction());
            addSeparator();
            add(new WhoisAction());
            add(new RWhoisAction());
            add(new IPWhoisAction());
            addSeparator();
            add(new KeywordSuggestionAction());
            add(new TopSearchAction());
            addSeparator();
            add(new SubdomainsAction());
            add(new SimilarDomainsAction());
            add(new LinktoDomainsAction());
            add(new BackLinksAction());
            addSeparator();
            add(new ResolveAction());
            add(new MxLookupAction());
            add(new SoaLookupAction());
            add(new RadbAction());
            add(new UrlCodeAction());
            addSeparator();
            // The translation action appears only in debug mode.
            if (ConfigManager.getInstance().isDebug()) {
                add(new TranslateAction());
            }
            addSeparator();
            // Buy appears only when a demo license is in use.
            if (LicenseManager.isDemoLicense()) {
                add(new BuyAction());
            }

            add(new RegistrationAction());

            add(new PasswordProtectMenu());
            add(new LockScreenMenu());
            addSeparator();
            add(new PreferencesAction());
            add(new PropertiesAction());
            // Upgrade is offered only when JNLP is not enabled, and license properties only when
            // both debug and JNLP are on. An ordinary non-debug JNLP run therefore shows neither.
            if (!LicenseManager.isJnlpEnabled()) {
                addSeparator();
                add(new UpgradeAction());
            }
            add(new ReportBugAction());
            if (ConfigManager.getInstance().isDebug() && LicenseManager.isJnlpEnabled()) {
                addSeparator();
                add(new LicensePropertiesAction());
            }
        }
    }

    /**
     * A fixed list of labeled web links followed by a search action. The link labels are
     * hard-coded rather than read from config.
     */
    static class TrademarkMenu extends GenericMenu {
        TrademarkMenu() {
            super(ConfigManager.getInstance().getString(
                    "plexdomain.gui.trademark"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.trademarkMnemonic"));
            add(new UrlAction("US", "http://www.uspto.gov/main/trademarks.htm"));
            add(new UrlAction("Europe", "http://oami.eu.int/en/default.htm"));
            add(new UrlAction("Canada",
                    "http://strategis.ic.gc.ca/sc_mrksv/cipo/tm/tm_main-e.html"));
            add(new UrlAction("UK", "http://www.patent.gov.uk/"));
            add(new UrlAction("Japan", "http://www.ipdl.jpo.go.jp/homepg_e.ipdl"));
            add(new UrlAction("INTA", "http://www.inta.org/"));
            add(new TrademarkSearchAction());
        }
    }

    /**
     * Web links like TrademarkMenu's, but no mnemonic is set for this submenu.
     */
    static class InternationalMenu extends GenericMenu {
        InternationalMenu() {
            super(ConfigManager.getInstance().getString(
                    "plexdomain.gui.international"));
            add(new UrlAction("International Domains",
                    "http://www.iana.org/domain-names.htm"));
            add(new UrlAction("WIPO", "http://www.wipo.org"));
            add(new UrlAction("AltaVista Babel Fish",
                    "http://babelfish.altavista.com/"));
            add(new UrlAction("ISO", "http://www.iso.ch/"));
            add(new UrlAction("UN", "http://www.un.int/"));
            add(new UrlAction("ICANN", "http://www.icann.org/"));
        }
    }

    /**
     * Holds only submenus: the three action submenus above the separator and the two link submenus
     * below it.
     */
    static class ResourceMenu extends GenericMenu {
        ResourceMenu() {
            super(ConfigManager.getInstance().getString(
                    "plexdomain.gui.resources"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.resourcesMnemonic"));
            add(new RegistrationMenu());
            add(new MonitoringMenu());
            add(new BackorderMenu());
            addSeparator();
            add(new TrademarkMenu());
            add(new InternationalMenu());
        }
    }

    /**
     * Three search actions, shown in the order they are added.
     */
    static class PeopleMenu extends GenericMenu {
        PeopleMenu() {
            super(ConfigManager.getInstance().getString(
                    "plexdomain.gui.people"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.peopleMnemonic"));
            add(new LdapSearchAction());
            add(new YahooSearchAction());
            add(new UsenetSearchAction());
        }
    }

    /**
     * Manual and tips, then About after a separator. DomainMenu's constructor keeps a reference to
     * this instance to register it as the help menu.
     */
    static class HelpMenu extends GenericMenu {
        HelpMenu() {
            super(ConfigManager.getInstance().getString("plexdomain.gui.help"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.helpMnemonic"));
            add(new ManualAction());
            add(new TipsAction());
            addSeparator();
            add(new AboutAction());
        }
    }

    /**
     * Item that brings one internal frame forward. Its label, tooltip and accessible description
     * all take the frame title at construction and are not updated if the title changes later.
     */
    static class WindowFrameMenu extends JMenuItem implements ActionListener {
        JInternalFrame jif;

        public WindowFrameMenu(JInternalFrame f) {
            super(f.getTitle());
            jif = f;
            setToolTipText(f.getTitle());
            getAccessibleContext().setAccessibleDescription(f.getTitle());
            addActionListener(this);
            jif.setRequestFocusEnabled(true);
        }

        /**
         * The frame is restored from its icon and selected before being shown and brought to
         * the front (a frame opened over it leaves it selected). If a listener vetoes the restore
         * or the selection, the veto is ignored and show is still called.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                jif.setIcon(false);
                jif.setSelected(true);
            } catch (PropertyVetoException e0) {
            }
            jif.show();
            jif.moveToFront();
        }
    }

    /**
     * Menus appear left to right in the order they are added. Each submenu reads ConfigManager
     * while it is built, and the look-and-feel and theme submenus apply the stored choices as part
     * of this.
     */
    public DomainMenu() {
        setBorder(new BevelBorder(BevelBorder.RAISED));
        add(new FileMenu());
        add(new EditMenu());
        add(new ViewMenu());
        add(new PeopleMenu());
        add(new ToolsMenu());
        add(new ResourceMenu());
        add(new WindowsMenu());
        HelpMenu helpMenu = new HelpMenu();
        add(helpMenu);
        // In standard Swing, JMenuBar.setHelpMenu throws an Error instead of registering the menu,
        // so the failure is ignored. Help still ends up rightmost because it is added last.
        try {
            setHelpMenu(helpMenu);
        } catch (Throwable fine) {
            // ignore failure
        }
    }

}
