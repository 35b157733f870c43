/*
 * Shows the domains held by a DomainManager in a sortable Swing table, one row per DomainEntry,
 * with name, status and date columns plus optional per-provider rank and popularity columns chosen
 * from the manager's config. DomainTableModel copies a sorted list from the manager on every
 * refresh, and the table listens for property changes on the manager so any change reloads the
 * rows. Each cell value is a ProxyColumn wrapper around the row's entry; its hashCode is the
 * number the cell sorts by, and the renderers read the wrapped entry to draw the text and colour
 * the row by its popularity band through setBG. A popup menu offers selection, deletion, clipboard
 * copy and lookup actions, and every settled selection change is published as a SELECTED domains
 * event. refreshStructure installs renderers by column index, so it must run after the model is
 * attached to this table.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.DomainsEvent;
import com.telnorix.domain.gui.actions.IPWhoisAction;
import com.telnorix.domain.gui.actions.LinkPopularityAction;
import com.telnorix.domain.gui.actions.LinkRankingAction;
import com.telnorix.domain.gui.actions.LinktoDomainsAction;
import com.telnorix.domain.gui.actions.MxLookupAction;
import com.telnorix.domain.gui.actions.RadbAction;
import com.telnorix.domain.gui.actions.SimilarDomainsAction;
import com.telnorix.domain.gui.actions.SoaLookupAction;
import com.telnorix.domain.gui.actions.SubdomainsAction;
import com.telnorix.domain.gui.actions.WhoisAction;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;
import com.telnorix.gui.GenericPopup;
import com.telnorix.gui.SortedTable;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This class extends SortedTable and shows the domain entries with their
 * status, date and ranking/popularity columns.
 * 
 */
public class DomainTable extends SortedTable implements
        PropertyChangeListener, ListSelectionListener {
    /**
     * Short-style date format in the default locale, shared by the date cells and
     * DateColumn.toString. DateFormat instances are not synchronized, so this one shared instance
     * should only be used from the Swing event thread.
     */
    protected static DateFormat shortDF = DateFormat
            .getDateInstance(DateFormat.SHORT);

    /**
     * Long-style date format, read only by DateRenderer for the tooltip, so hovering a date shows
     * more detail than the cell.
     */
    protected static DateFormat longDF = DateFormat
            .getDateInstance(DateFormat.LONG);

    /**
     * The model that holds the rows, whether getModel returns it directly or a SortDecorator
     * around it. The actions, getSelectedDomains and toString reach the rows and the manager
     * through this field. Only the three-argument constructor sets it, so the one-argument
     * constructor leaves it null.
     */
    protected DomainTableModel domainModel;

    /**
     * When true, refreshStructure adds one column after the three fixed ones for each provider
     * enabled in the manager's config. When false the table keeps only the name, status and date
     * columns.
     */
    protected boolean showPopularities;

    protected static ImageIcon deletedIcon;

    protected static ImageIcon registeredIcon;

    protected static ImageIcon availableIcon;

    protected static ImageIcon onholdIcon;

    protected static ImageIcon expiringIcon;

    static {
        try {
            registeredIcon = new ImageIcon(DomainTable.class
                    .getResource("/resources/images/RegisteredDomains.gif"));
            deletedIcon = new ImageIcon(
                    DomainTable.class
                            .getResource("/toolbarButtonGraphics/table/RowDelete24.gif"));
            availableIcon = new ImageIcon(
                    DomainTable.class
                            .getResource("/toolbarButtonGraphics/table/RowInsertBefore24.gif"));
            onholdIcon = new ImageIcon(DomainTable.class
                    .getResource("/resources/images/OnHoldDomains.gif"));
            expiringIcon = new ImageIcon(DomainTable.class
                    .getResource("/resources/images/ExpiringDomains.gif"));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the table on the given model.
     * 
     * @param model
     *            TableModel
     */
    public DomainTable(final TableModel model) {
        // Only hands the model to SortedTable: this path doesn't set domainModel or install
        // renderers, the popup menu or any listeners.
        super(model);
    }

    /**
     * 
     * @param dMgr
     *            DomainManager
     * @param cmp
     *            Comparator
     * @param showPopularities
     *            boolean
     */
    public DomainTable(final DomainManager dMgr, final Comparator cmp,
            boolean showPopularities) {
        // The model is built from the manager and the comparator before any other step. A null
        // comparator is accepted here because the model falls back to name order.
        super(new DomainTableModel(dMgr, cmp));
        this.setFormatOutput(false);
        this.showPopularities = showPopularities;

        // getModel can return the model itself or a SortDecorator around it, and both lead to the
        // same DomainTableModel. Any other model type is refused with IllegalArgumentException
        // before a listener is registered.
        final TableModel model = getModel();
        if (model instanceof DomainTableModel) {
            this.domainModel = (DomainTableModel) model;
        } else if (model instanceof SortDecorator) {
            this.domainModel = (DomainTableModel) ((SortDecorator) model)
                    .getRealModel();
        } else {
            throw new IllegalArgumentException("Unknown table domainModel "
                    + model);
        }

        // Builds the column list, loads the rows and installs the renderers. It reads
        // showPopularities from this table, so that field must be assigned first, as it is above.
        this.domainModel.refreshStructure(this);

        // Multiple-interval mode lets the user pick scattered rows. DeleteAction, CopyClipboard
        // and getSelectedDomains all loop over every selected row.
        this.getSelectionModel()
                .setSelectionMode(
                        ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Selection changes reach valueChanged below, which publishes the selected domains once
        // the selection settles.
        this.getSelectionModel().addListSelectionListener(this);
        // Builds the context menu from this table's actions. The result isn't stored, so the menu
        // is reached only through what the GenericPopup constructor does with the table it
        // receives.
        new FilePopupMenu(this);
        // Registered last, after the model holds data. From then on any property change on the
        // manager reloads the rows through propertyChange.
        dMgr.addPropertyChangeListener(this);
    }

    /**
     * refresh here.
     * 
     * @param evt
     *            PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Ignores which property changed and reloads every row from the manager, keeping the
        // current columns. A change to the config's provider flags needs refreshStructure instead.
        this.domainModel.refreshData();
    }

    /**
     * add all domains.
     * 
     * @param domain
     *            to add
     */
    public void addDomain(DomainEntry domain) {
        // Shown until the next reload from the manager.
        domainModel.rowData.add(domain);
        // JTable treats this as a full data change, so all rows repaint and the current selection
        // is dropped.
        domainModel.fireTableDataChanged();
    }

    /**
     * Empties only the displayed list: the manager keeps its entries, unlike DeleteAllAction,
     * which clears the manager itself.
     */
    public void clearFiles() {
        // Same as addDomain: the rows come back with the next reload from the manager.
        domainModel.rowData.clear();
        domainModel.fireTableDataChanged();
    }

    /**
     * Reloads the rows but keeps the column layout.
     */
    public void refreshData() {
        domainModel.refreshData();
    }

    /**
     * Rebuilds the columns and renderers, then reloads the rows. Use it after the provider flags
     * in the manager's config change.
     */
    public void refreshStructure() {
        domainModel.refreshStructure(this);
    }

    /**
     * DomainTableModel.
     * 
     */
    public static class DomainTableModel extends AbstractTableModel {
        /**
         * The rows shown, in the comparator's order, with row index i mapping to rowData.get(i).
         * Each refresh swaps in a new list from the manager; only addDomain and clearFiles edit
         * the list in place.
         */
        protected ArrayList rowData;

        /**
         * Source of the rows. refreshData and the reload step in refreshStructure skip it when it
         * is null and keep the current rows.
         */
        protected DomainManager dMgr;

        /**
         * Order of the rows. It is never null after construction because the constructor falls
         * back to DomainEntry.NAME_CMP.
         */
        protected Comparator cmp;

        /**
         * The table whose column model receives the renderers. refreshStructure sets it, and
         * getRawValueAt reads it to render provider cells, so provider columns in getRawValueAt
         * need refreshStructure to have run first.
         */
        protected JTable mytable;

        /**
         * Column titles in display order. Provider titles are fixed strings that
         * ProxyColumnFactory, RankRenderer and PopRenderer match on exactly, so a title decides
         * both the wrapper type and the renderer of its column.
         */
        protected ArrayList collist;

        /**
         * Starts with the three localized headers. The JTable builds its first columns from these,
         * and refreshStructure later replaces the array with one built from collist.
         */
        protected String[] columnNames = {
                ConfigManager.getInstance().getString(
                        "plexdomain.gui.domain"),
                ConfigManager.getInstance().getString(
                        "plexdomain.gui.status"),
                ConfigManager.getInstance().getString("plexdomain.gui.date") };

        /**
         * 
         * @param dMgr
         *            DomainManager
         * @param cmp
         *            Comparator
         */
        public DomainTableModel(DomainManager dMgr, Comparator cmp) {
            this.dMgr = dMgr;

            // A null comparator becomes name order, so every refresh has an order to sort by.
            if (cmp == null) {
                cmp = DomainEntry.NAME_CMP;
            }
            this.cmp = cmp;
            // Starts empty; rows arrive with the first refreshStructure, which the DomainTable
            // constructor triggers.
            this.rowData = new ArrayList();
        }

        /**
         * refresh data. This is mostly called internally but you can call it as
         * well.
         * 
         */
        protected synchronized void refreshData() {

            // The method is synchronized like getRowCount, getValueAt and getDomainAt, so a reader
            // never sees rowData swapped in the middle of one of those calls.
            if (dMgr != null) {
                long s = System.currentTimeMillis();

                // The list reference is replaced rather than edited, so a list held by the table
                // or by a caller keeps its old contents.
                this.rowData = dMgr.getAllAsSortedList(this.cmp);
            }

            // Fires even when dMgr is null, so the views still repaint with the current rows.
            fireTableDataChanged();

        }

        /**
         * refresh columns, renderers and data.
         * 
         */
        protected void refreshStructure(DomainTable mytable) {
            long s = System.currentTimeMillis();
            // Stores the table so getRawValueAt can later reach the installed renderers.
            this.mytable = mytable;
            // A fresh list on each call, so calling this again after the config changes drops any
            // provider that is now disabled.
            this.collist = new ArrayList();
            this.collist.add(ConfigManager.getInstance().getString(
                    "plexdomain.gui.domain"));
            this.collist.add(ConfigManager.getInstance().getString(
                    "plexdomain.gui.status"));
            this.collist.add(ConfigManager.getInstance().getString(
                    "plexdomain.gui.date"));

            // prCol and alCol record where the PageRank and Alexa columns land, or -1 when absent.
            // Those two columns get RankRenderer and every other provider gets PopRenderer. For
            // example, with PageRank off and Alexa on, alCol becomes 3 and prCol stays -1.
            int prCol = -1;
            int alCol = -1;

            // Providers are added in this fixed order, each only when its config flag is set, so a
            // column's index depends on how many earlier flags are on. For example, PageRank,
            // Alexa and Google enabled give columns 3, 4 and 5.
            if (mytable.showPopularities) {
                if (dMgr.getConfig().isPageRank()) {
                    prCol = this.collist.size();
                    this.collist.add("PageRank");
                }
                if (dMgr.getConfig().isAlexa()) {
                    alCol = this.collist.size();
                    this.collist.add("Alexa");
                }
                if (dMgr.getConfig().isAltavista())
                    this.collist.add("Altavista");
                if (dMgr.getConfig().isAlltheweb())
                    this.collist.add("AllTheWeb");
                if (dMgr.getConfig().isHotbot())
                    this.collist.add("Hotbot");
                if (dMgr.getConfig().isYahoo())
                    this.collist.add("Yahoo");
                if (dMgr.getConfig().isYahooDir())
                    this.collist.add("Yahoo-Directory");
                if (dMgr.getConfig().isLycos())
                    this.collist.add("Lycos");
                if (dMgr.getConfig().isTeoma())
                    this.collist.add("Teoma");
                if (dMgr.getConfig().isLooksmart())
                    this.collist.add("LookSmart");
                if (dMgr.getConfig().isDmoz())
                    this.collist.add("Dmoz");
                if (dMgr.getConfig().isDmozDir())
                    this.collist.add("Dmoz-Directory");
                if (dMgr.getConfig().isGoogle())
                    this.collist.add("Google");
                if (dMgr.getConfig().isMsn())
                    this.collist.add("Msn");
            }

            // Copies the titles into the array read by getColumnName and getColumnCount. The
            // column count becomes three plus the number of enabled providers.
            this.columnNames = new String[this.collist.size()];
            for (int i = 0; i < this.collist.size(); i++) {
                this.columnNames[i] = (String) this.collist.get(i);
            }

            // Rows are reloaded before the structure event, so the rebuilt columns show the
            // current data right away.
            if (dMgr != null) {
                this.rowData = dMgr.getAllAsSortedList(this.cmp);
            }
            // Without popularity columns the model still has the three columns the JTable built
            // from the initial columnNames, so no structure event is needed. With them, the event
            // makes the JTable rebuild its columns from getColumnCount and getColumnName.
            if (mytable.showPopularities)
                fireTableStructureChanged();
           
            // Renderers are installed after the structure event because a rebuild replaces the
            // TableColumn objects, which would discard any renderer set earlier.
            mytable.getColumnModel().getColumn(0).setCellRenderer(
                    new NameRenderer());

            mytable.getColumnModel().getColumn(1).setCellRenderer(
                    new StatusRenderer());
            mytable.getColumnModel().getColumn(2).setCellRenderer(
                    new DateRenderer());

            // Columns from index 3 on are provider columns. View index i is used as model index i
            // here, matching the fresh column order after a rebuild.
            for (int i = 3; i < this.collist.size(); i++) {
                TableColumn col = mytable.getColumnModel().getColumn(i);
                // The PageRank and Alexa columns show rank values through RankRenderer. Each
                // renderer receives its column title, which it matches to choose the getter.
                if (prCol == i) {
                    col
                            .setCellRenderer(new RankRenderer(
                                    this.columnNames[i]));
                } else if (alCol == i) {
                    col
                            .setCellRenderer(new RankRenderer(
                                    this.columnNames[i]));
                } else {
                    // Every other provider uses PopRenderer with its title, which PopRenderer maps
                    // to that provider's popularity getter.
                    col.setCellRenderer(new PopRenderer(this.columnNames[i]));
                }
            }
            // A final data event repaints the rows with the new renderers.
            fireTableDataChanged();
        }

        /**
         * getColumnName.
         * 
         * @param col
         *            column index
         */
        public String getColumnName(int col) {
            // Reads the array rebuilt by refreshStructure; col must be below getColumnCount.
            return this.columnNames[col].toString();
        }

        /**
         * getColumnClass.
         * 
         * @param c
         *            column index
         * @return Class
         */
        public Class getColumnClass(int c) {
            // An empty table or an empty first cell gives Object.
            Object value = getRowCount() == 0 ? null : getValueAt(0, c);
            // getValueAt picks the wrapper type by column only, so the class taken from row 0
            // holds for every row in that column, for example DomainColumn for column 0.
            return value == null ? Object.class : value.getClass();

        }

        /**
         * getRowCount.
         * 
         * @return row count
         */
        public synchronized int getRowCount() {
            // Synchronized with the refreshes, so the size always matches the list currently
            // installed.
            return this.rowData.size();
        }

        /**
         * getColumnCount.
         * 
         * @return column count
         */
        public int getColumnCount() {
            // Three before refreshStructure runs; afterwards three plus the number of enabled
            // providers.
            return this.columnNames.length;
        }

        /**
         * getDomainAt.
         * 
         * @return domain
         */
        public synchronized DomainEntry getDomainAt(int row) {
            // row indexes rowData directly; an index out of range throws IndexOutOfBoundsException
            // from the list.
            return (DomainEntry) this.rowData.get(row);
        }

        /**
         * getValueAt.
         * 
         * @return column wrapper for the domain
         */
        public synchronized Object getValueAt(int row, int col) {
            // Each call builds a new wrapper around the entry itself, so the renderers and
            // compareTo read the entry's current field values rather than a copy.
            DomainEntry domain = (DomainEntry) this.rowData.get(row);
            switch (col) {
            case 0:
                return new DomainColumn(domain);
            case 1:
                return new StatusColumn(domain);
            case 2:
                return new DateColumn(domain);
            default:
                // For provider columns the wrapper type is chosen by the column title; a title the
                // factory doesn't know throws RuntimeException.
                return ProxyColumnFactory.newColumn(
                        (String) this.collist.get(col), domain);

            }
        }

        /**
         * Gives the plain value a cell stands for instead of its wrapper: the name string, the
         * status label, a Date, or, for provider columns, the text the installed renderer would
         * show.
         */
        public synchronized Object getRawValueAt(int row, int col) {
            final DomainEntry domain = (DomainEntry) this.rowData.get(row);
            switch (col) {
            case 0:
                return domain.getDomain();
            case 1:
                // The status code maps to an index in DOMAIN_TYPES. A negative index marks an
                // unknown code and gives the localized unknown label, the same text StatusRenderer
                // shows.
                int idx = AbstractDomainPanel.getIndexFromDomainType(domain
                        .getStatus());
                if (idx < 0) {
                    return ConfigManager.getInstance().getString(
                            "plexdomain.gui.unknown");
                } else {
                    return AbstractDomainPanel.DOMAIN_TYPES[idx];
                }
            case 2:
                // The stored millis become a Date. A stored 0 gives the epoch date here, while
                // DateRenderer shows N/A for it.
                return new Date(domain.getDate());

            default:
                // Provider cells are rendered off-screen with the installed renderer, unselected
                // and unfocused, and the label's text is returned, so the result is the same
                // padded number or N/A the user sees. For example, a popularity of 42 yields
                // "0042". mytable must already be set by refreshStructure.
                TableCellRenderer rend = this.mytable.getColumnModel()
                        .getColumn(col).getCellRenderer();
                Component cur = rend.getTableCellRendererComponent(mytable,
                        ProxyColumnFactory.newColumn((String) this.collist
                                .get(col), domain), false, false, row, col);
                if (cur instanceof JLabel) {
                    return ((JLabel) cur).getText();
                } else {
                    // Every renderer this class installs is a JLabel, so this branch applies only
                    // when some other renderer has been set on the column.
                    return null;
                }

            }

        }

        /**
         * isCellEditable.
         * 
         * @param rowIndex
         *            row index
         * @param colIndex
         *            column index
         */
        public boolean isCellEditable(int rowIndex, int colIndex) {
            // Every cell is read-only; data changes go through the manager followed by a reload.
            return false;
        }

    }

    /**
     * Maps a column title to the wrapper that exposes that provider's number. PageRank and Alexa
     * map to rank wrappers and all other titles to popularity wrappers. Titles must match exactly
     * those added in refreshStructure.
     */
    public static class ProxyColumnFactory {
        public static ProxyColumn newColumn(String name, DomainEntry domain) {
            if (name.equals("PageRank")) {
                return new PageRankColumnR(domain);
            } else if (name.equals("Alexa")) {
                return new AlexaColumnR(domain);
            } else if (name.equals("Altavista")) {
                return new  AltavistaColumnP(domain);
            } else if (name.equals("AllTheWeb")) {
                return new AllthewebColumnP(domain);
            } else if (name.equals("Hotbot")) {
                return new  HotbotColumnP(domain);
            } else if (name.equals("Yahoo-Directory")) {
                return new  YahooDirColumnP(domain);
            } else if (name.equals("Yahoo")) {
                return new  YahooColumnP(domain);
            } else if (name.equals("Lycos")) {
                return new  LycosColumnP(domain);
            } else if (name.equals("Teoma")) {
                return new  TeomaColumnP(domain);
            } else if (name.equals("LookSmart")) {
                return new LooksmartColumnP(domain);
            } else if (name.equals("Dmoz-Directory")) {
                return new DmozDirColumnP(domain);
            } else if (name.equals("Dmoz")) {
                return new DmozColumnP(domain);
            } else if (name.equals("Google")) {
                return new GoogleColumnP(domain);
            } else if (name.equals("Msn")) {
                return new MsnColumnP(domain);
            } else {
                // Thrown for any title not listed here, such as one of the three fixed headers.
                // getValueAt never passes those, since it handles columns 0 to 2 itself.
                throw new RuntimeException("Illegal provider " + name);
            }
        }
    }

    /**
     * ProxyColumn.
     * 
     */
    public static class ProxyColumn implements Comparable {
        /**
         * The wrapped row entry. Subclasses read their sort value from it, and the renderers read
         * every displayed field from it.
         */
        public final DomainEntry proxy;

        public ProxyColumn(DomainEntry proxy) {
            this.proxy = proxy;
        }

        /**
         * toString.
         * 
         */
        public String toString() {
            // Shows the subclass's hashCode value padded by nf to at least four integer digits, so
            // 7 becomes "0007". DomainColumn and DateColumn replace this with their own text.
            return nf.format(this.hashCode());
        }

        /**
         * Ascending order by key. A negative result means this cell sorts first.
         */
        public int compareTo(Object col) {
            // Orders wrappers by their hashCode, which each subclass overrides to return its sort
            // value. For example, popularities 5 and 12 give -1. The explicit comparisons, rather
            // than a - b, avoid overflow when the values are far apart, such as Integer.MIN_VALUE
            // against 1.
            final int a = this.hashCode();
            final int b = col.hashCode();
            return a < b ? -1 : (a == b ? 0 : 1);
        }
    }

    /**
     * Shared default-locale number format for the wrapper text and the renderer cell and tooltip
     * text. Locale grouping still applies, so a value like 12345 may show a separator.
     */
    protected static NumberFormat nf = NumberFormat.getInstance();
    static {
        // Pads short numbers with leading zeros, so 42 prints as "0042" and -1 as "-0001".
        nf.setMinimumIntegerDigits(4);
    }

    public static class DomainColumn extends ProxyColumn {
        public DomainColumn(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            // The domain string's hash; sorting uses compareTo below, which orders the names as
            // strings. toString below shows the entry itself.
            return this.proxy.getDomain().hashCode();
        }

        /**
         * Compares names with String.compareTo, which is case-sensitive and goes by UTF-16 code
         * units, so "Zeta.com" sorts before "alpha.com".
         */
        public int compareTo(Object col) {
            return this.proxy.getDomain().compareTo(((ProxyColumn) col).proxy.getDomain());
        }

        public String toString() {
            return this.proxy.toString();
        }
    }

    public static class StatusColumn extends ProxyColumn {
        public StatusColumn(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            // The sort key is the raw status code, so the column sorts by code number rather than
            // by the displayed label.
            return this.proxy.getStatus();
        }
    }

    public static class DateColumn extends ProxyColumn {
        public DateColumn(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            // Date.hashCode of the stored millis, which folds the 64-bit time into an int. Ordering
            // uses compareTo below instead.
            java.util.Date date = new java.util.Date(this.proxy.getDate());
            return date.hashCode();
        }

        /**
         * Compares the full 64-bit millis. Entries stored with 0, shown as N/A, sort before any
         * later date.
         */
        public int compareTo(Object col) {
            final long a = this.proxy.getDate();
            final long b = ((ProxyColumn) col).proxy.getDate();
            return a < b ? -1 : (a == b ? 0 : 1);
        }

        public String toString() {
            java.util.Date date = new java.util.Date(this.proxy.getDate());

            // Short-style text. The table cell itself comes from DateRenderer, so this text
            // appears only where the wrapper's toString is used.
            return shortDF.format(date);
        }
    }

    public static class PageRankColumnR extends ProxyColumn {
        public PageRankColumnR(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            // The sort key is the PageRank value; negative values, shown as N/A by RankRenderer,
            // sort before any real rank.
            return this.proxy.getPageRank();
        }
    }

    public static class AlexaColumnR extends ProxyColumn {
        public AlexaColumnR(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            // Same rule as PageRank: negative ranks shown as N/A sort first in ascending order.
            return this.proxy.getAlexaRank();
        }
    }

    public static class AltavistaColumnR extends ProxyColumn {
        public AltavistaColumnR(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getAltavistaRank();
        }
    }

    /**
     * The P wrappers return a provider's popularity count as the sort key and the R wrappers
     * return its rank. The factory picks the P form for every provider except PageRank and Alexa.
     */
    public static class AltavistaColumnP extends ProxyColumn {
        public AltavistaColumnP(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getAltavistaPopularity();
        }
    }

    public static class AllthewebColumnR extends ProxyColumn {
        public AllthewebColumnR(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getAllthewebRank();
        }
    }

    public static class AllthewebColumnP extends ProxyColumn {
        public AllthewebColumnP(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getAllthewebPopularity();
        }
    }

    public static class HotbotColumnR extends ProxyColumn {
        public HotbotColumnR(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getHotbotRank();
        }
    }

    public static class HotbotColumnP extends ProxyColumn {
        public HotbotColumnP(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getHotbotPopularity();
        }
    }

    public static class YahooColumnR extends ProxyColumn {
        public YahooColumnR(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getYahooRank();
        }
    }

    public static class YahooColumnP extends ProxyColumn {
        public YahooColumnP(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getYahooPopularity();
        }
    }

    public static class YahooDirColumnP extends ProxyColumn {
        public YahooDirColumnP(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getYahooDirPopularity();
        }
    }

    public static class LycosColumnR extends ProxyColumn {
        public LycosColumnR(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getLycosRank();
        }
    }

    public static class LycosColumnP extends ProxyColumn {
        public LycosColumnP(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getLycosPopularity();
        }
    }

    public static class TeomaColumnP extends ProxyColumn {
        public TeomaColumnP(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getTeomaPopularity();
        }
    }

    public static class LooksmartColumnP extends ProxyColumn {
        public LooksmartColumnP(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getLooksmartPopularity();
        }
    }

    public static class DmozColumnR extends ProxyColumn {
        public DmozColumnR(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getDmozRank();
        }
    }

    public static class DmozDirColumnP extends ProxyColumn {
        public DmozDirColumnP(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getDmozDirPopularity();
        }
    }

    public static class DmozColumnP extends ProxyColumn {
        public DmozColumnP(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getDmozPopularity();
        }
    }

    public static class GoogleColumnR extends ProxyColumn {
        public GoogleColumnR(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getGoogleRank();
        }
    }

    public static class GoogleColumnP extends ProxyColumn {
        public GoogleColumnP(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getGooglePopularity();
        }
    }

    public static class MsnColumnR extends ProxyColumn {
        public MsnColumnR(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getMsnRank();
        }
    }

    public static class AolColumnR extends ProxyColumn {
        public AolColumnR(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getAolRank();
        }
    }

    public static class TeomaColumnR extends ProxyColumn {
        public TeomaColumnR(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getTeomaRank();
        }
    }

    public static class LooksmartColumnR extends ProxyColumn {
        public LooksmartColumnR(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getLooksmartRank();
        }
    }

    public static class MsnColumnP extends ProxyColumn {
        public MsnColumnP(DomainEntry proxy) {
            super(proxy);
        }

        public int hashCode() {
            return this.proxy.getMsnPopularity();
        }
    }

    /**
     * DeleteAction.
     * 
     */
    public static class DeleteAction extends GenericAction {
        /**
         * The table whose selection is deleted and whose model is reloaded afterwards.
         */
        private final DomainTable table;

        /**
         * DeleteAction.
         * 
         * @param p
         *            DomainTable
         * 
         */
        DeleteAction(final DomainTable p) {
            this.table = p;
            // The label, tooltip and mnemonic are looked up from ConfigManager keys; the command
            // string names the action.
            this.setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.delete"));
            this.setCommand("delete");
            this.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.deleteDesc"));
            this.setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.deleteMnemonic"));
        }

        public void actionPerformed(ActionEvent e) {
            // Selected row indexes; with nothing selected the action does nothing.
            final int[] rows = table.getSelectedRows();
            if (null == rows || rows.length == 0) {
                return;
            }

            final ArrayList lst = new ArrayList();
            for (int i = 0; i < rows.length; i++) {
                // Each selected index is used directly as an index into rowData. The loop removes
                // entries only from the manager and leaves rowData unchanged, so the indexes stay
                // valid while it runs.
                final DomainEntry cur = (DomainEntry) table.domainModel.rowData
                        .get(rows[i]);
                table.domainModel.dMgr.remove(cur, false);
            }
            // One reload after all the removals replaces rowData with whatever the manager still
            // holds.
            table.domainModel.refreshData();
        }
    }

    /**
     * DeleteAllAction.
     * 
     */
    public static class DeleteAllAction extends GenericAction {
        private final DomainTable table;

        /**
         * DeleteAllAction.
         * 
         * @param p
         *            DomainTable
         * 
         */
        DeleteAllAction(final DomainTable p) {
            this.table = p;
            this.setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.deleteall"));
            this.setCommand("deleteall");
            this.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.deleteallDesc"));
        }

        public void actionPerformed(final ActionEvent e) {
            // Empties the manager itself, unlike clearFiles, which only empties the view. The
            // reload then shows whatever the manager holds afterwards.
            table.domainModel.dMgr.clear();
            table.domainModel.refreshData();
        }
    }

    /**
     * SelectAllAction.
     * 
     */
    public static class SelectAllAction extends GenericAction {
        private final DomainTable table;

        /**
         * SelectAllAction.
         * 
         * @param p
         *            DomainTable
         * 
         */
        SelectAllAction(final DomainTable p) {
            this.table = p;
            this.setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.selectall"));
            this.setCommand("selectall");
            this.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.selectallDesc"));

            this.setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.selectallMnemonic"));
        }

        public void actionPerformed(final ActionEvent e) {
            // An empty table returns early, since there is no range from row 0 to select.
            final TableModel m = table.domainModel;
            if (m.getRowCount() == 0) {
                return;
            }

            // Selecting the whole range reaches valueChanged, which publishes a SELECTED event
            // listing every domain.
            table.getSelectionModel().setSelectionInterval(0,
                    m.getRowCount() - 1);
            // Scrolls to the first cell so the top of the selection is in view.
            final Rectangle bounds = table.getCellRect(0, 0, true);
            table.scrollRectToVisible(bounds);
        }
    }

    /**
     * FilePopupMenu.
     * 
     */
    static class FilePopupMenu extends GenericPopup {
        private final DomainTable table;

        /**
         * FilePopupMenu.
         * 
         * @param p
         *            DomainTable
         * 
         */
        FilePopupMenu(final DomainTable p) {
            // The order of the add calls is the menu order, and the separators group related
            // entries. The first four actions receive this table; the lookup actions below receive
            // no table reference.
            super(p);
            this.table = p;
            this.add(new SelectAllAction(table));
            this.add(new DeleteAction(table));
            this.add(new DeleteAllAction(table));
            this.add(new CopyClipboard(table));
            this.addSeparator();

            this.add(new WhoisAction());
            this.add(new IPWhoisAction());
            this.addSeparator();
            this.add(new SubdomainsAction());
            this.add(new SimilarDomainsAction());
            this.add(new LinktoDomainsAction());
            this.addSeparator();
            this.add(new RadbAction());
            this.addSeparator();
            this.add(new LinkPopularityAction());
            this.add(new LinkRankingAction());
            this.addSeparator();
            this.add(new SoaLookupAction());
            this.add(new MxLookupAction());
        }
    }

    /**
     * CopyClipboard.
     * 
     */
    public static class CopyClipboard extends GenericAction {
        private final DomainTable table;

        /**
         * CopyClipboard.
         * 
         * @param p
         *            DomainTable
         */
        public CopyClipboard(final DomainTable p) {
            this.table = p;
            this.setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.copy"));
            this.setCommand("copy");
            this
                    .setIcon(new ImageIcon(
                            this
                                    .getClass()
                                    .getResource(
                                            "/toolbarButtonGraphics/general/Copy24.gif")));
            this.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.copyDesc"));
            this.setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.copyMnemonic"));
            this.setAccelerator('C');
        }

        public synchronized void actionPerformed(final ActionEvent e) {
            // getSelectedDomains returns an empty list rather than null when nothing is selected,
            // so the size check covers that case.
            final ArrayList lst = table.getSelectedDomains();
            if (null == lst || lst.size() == 0) {
                return;
            }
            final StringBuffer buff = new StringBuffer();

            // One domain name per line, each ended by CRLF. For example, selecting a.com and b.org
            // gives "a.com\r\nb.org\r\n".
            for (int i = 0; i < lst.size(); i++) {
                final DomainEntry d = (DomainEntry) lst.get(i);
                buff.append(d.getDomain()).append("\r\n");
            }
            final StringSelection ss = new StringSelection(buff.toString());
            final Clipboard sysClipboard = Toolkit.getDefaultToolkit()
                    .getSystemClipboard();
            // The StringSelection is both the contents and the owner, so its empty lostOwnership
            // method is called when another program takes the clipboard.
            sysClipboard.setContents(ss, ss);
        }
    }

    /**
     * One JLabel is reused for every cell of its column, so each call must set the text, colours
     * and tooltip afresh or values from the previous cell would remain.
     */
    public static class NameRenderer extends JLabel implements
            TableCellRenderer {
        public NameRenderer() {
            // JLabel is not opaque by default; without this the selection and popularity
            // backgrounds would not paint.
            setOpaque(true);
            setHorizontalAlignment(LEFT);
            setVerticalAlignment(CENTER);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            int priority = -1;
            // The cast relies on getValueAt always supplying a ProxyColumn for this column.
            ProxyColumn pcol = (ProxyColumn) value;
            DomainEntry proxy = pcol.proxy;

            // calcPopularity gives the row's colour band. Every renderer computes it the same way,
            // so all cells of a row share one background.
            priority = proxy.calcPopularity();
            setText(proxy.getDomain());
            setToolTipText(proxy.getDomain());

            // Selection colours take precedence; the popularity background applies only to
            // unselected rows.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
                // Priorities outside 0 to 4 leave the plain table background set just above.
                DomainTable.setBG(this, priority);
            }

            return this;
        }
    }

    public static class StatusRenderer extends JLabel implements
            TableCellRenderer {
        public StatusRenderer() {
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // Cleared first because the label is reused from the previous cell.
            setText("");
            setToolTipText("");
            int priority = -1;
            ProxyColumn pcol = (ProxyColumn) value;
            DomainEntry proxy = pcol.proxy;

            priority = proxy.calcPopularity();

            String ddt = null;
            // Same status-to-label lookup as getRawValueAt, so the cell and the raw value agree.
            int idx = AbstractDomainPanel.getIndexFromDomainType(proxy
                    .getStatus());
            if (idx < 0) {
                ddt = ConfigManager.getInstance().getString(
                        "plexdomain.gui.unknown");
                setText(ddt);
                setToolTipText(ddt);
            } else {
                setText(AbstractDomainPanel.DOMAIN_TYPES[idx]);
                setToolTipText(AbstractDomainPanel.DOMAIN_TYPES[idx]);
            }

            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());

                DomainTable.setBG(this, priority);
            }

            return this;
        }
    }

    public static class DateRenderer extends JLabel implements
            TableCellRenderer {
        public DateRenderer() {
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            int priority = -1;

            ProxyColumn pcol = (ProxyColumn) value;
            DomainEntry proxy = pcol.proxy;

            priority = proxy.calcPopularity();
            java.util.Date date = new java.util.Date(proxy.getDate());

            // A stored time of exactly 0 means no date and shows N/A. Any other value, including a
            // negative one, is formatted: short style in the cell, long style in the tooltip.
            if (date.getTime() == 0) {
                setText("N/A");
                setToolTipText("N/A");
            } else {
                setText(shortDF.format(date));
                setToolTipText(longDF.format(date));
            }

            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
                DomainTable.setBG(this, priority);
            }

            return this;
        }
    }

    public static class RankRenderer extends JLabel implements
            TableCellRenderer {
        /**
         * The column title passed in at construction. It chooses which rank getter is read and
         * must be one of the names below, or rendering throws.
         */
        protected String provider;

        public RankRenderer(String provider) {
            this.provider = provider;
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            int priority = -1;
            ProxyColumn pcol = (ProxyColumn) value;
            DomainEntry proxy = pcol.proxy;

            priority = proxy.calcPopularity();

            // The -2 start value is replaced in every branch that doesn't throw.
            int rank = -2;
            String tooltip = "";
            if (this.provider.equals("PageRank")) {
                rank = proxy.getPageRank();
                // The tooltip shows the padded raw number with the provider name even when it is
                // negative, for example "-0001 [PageRank]", while the cell then shows N/A.
                tooltip = nf.format(rank) + " ["
                        + "PageRank" + "]";
            } else if (this.provider.equals("Alexa")) {
                rank = proxy.getAlexaRank();
                tooltip = nf.format(rank) + " ["
                        + "Alexa" + "]";
            } else if (this.provider.equals("Altavista")) {
                rank = proxy.getAltavistaRank();
                tooltip = nf.format(rank) + " ["
                        + "Altavista" + "]";
            } else if (this.provider.equals("AllTheWeb")) {
                rank = proxy.getAllthewebRank();
                tooltip = nf.format(rank) + " ["
                        + "AllTheWeb" + "]";
            } else if (this.provider.equals("Hotbot")) {
                rank = proxy.getHotbotRank();
                tooltip = nf.format(rank) + " ["
                        + "Hotbot" + "]";
            } else if (this.provider.equals("Yahoo")) {
                rank = proxy.getYahooRank();
                tooltip = nf.format(rank) + " ["
                        + "Yahoo" + "]";
            } else if (this.provider.equals("Lycos")) {
                rank = proxy.getLycosRank();
                tooltip = nf.format(rank) + " ["
                        + "Lycos" + "]";
            } else if (this.provider.equals("Dmoz")) {
                rank = proxy.getDmozRank();
                tooltip = nf.format(rank) + " ["
                        + "Dmoz" + "]";
            } else if (this.provider.equals("Google")) {
                rank = proxy.getGoogleRank();
                tooltip = nf.format(rank) + " ["
                        + "Google" + "]";
            } else if (this.provider.equals("Msn")) {
                rank = proxy.getMsnRank();
                tooltip = nf.format(rank) + " ["
                        + "Msn" + "]";
            } else if (this.provider.equals("AOL")) {
                rank = proxy.getAolRank();
                tooltip = nf.format(rank) + " ["
                        + "AOL" + "]";
            } else if (this.provider.equals("Teoma")) {
                rank = proxy.getTeomaRank();
                tooltip = nf.format(rank) + " ["
                        + "Teoma" + "]";
            } else if (this.provider.equals("LookSmart")) {
                rank = proxy.getLooksmartRank();
                tooltip = nf.format(rank) + " ["
                        + "LookSmart" + "]";
            } else {
                throw new RuntimeException("Illegal provider " + this.provider);
            }
            // Any negative rank means no value. The cell shows N/A and the tooltip keeps the raw
            // number.
            if (rank < 0) {
                setText("N/A");
                setToolTipText(tooltip);
            } else {
                setText(nf.format(rank));
                setToolTipText(tooltip);
            }

            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());

                DomainTable.setBG(this, priority);
            }

            return this;
        }
    }

    public static class PopRenderer extends JLabel implements
            TableCellRenderer {
        /**
         * Column title chosen by refreshStructure. It selects the popularity getter for most
         * providers, while PageRank and Alexa read rank getters here too.
         */
        protected String provider;

        public PopRenderer(String provider) {
            this.provider = provider;
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            int priority = -1;
            ProxyColumn pcol = (ProxyColumn) value;
            DomainEntry proxy = pcol.proxy;

            priority = proxy.calcPopularity();

            // The variable is named rank but holds the popularity count read by the chosen branch.
            int rank = -2;
            String tooltip = "";
            if (this.provider.equals("PageRank")) {
                rank = proxy.getPageRank();
                tooltip = nf.format(rank) + " ["
                        + "PageRank" + "]";
            } else if (this.provider.equals("Alexa")) {
                rank = proxy.getAlexaRank();
                tooltip = nf.format(rank) + " ["
                        + "Alexa" + "]";
            } else if (this.provider.equals("Altavista")) {
                rank = proxy.getAltavistaPopularity();
                tooltip = nf.format(rank) + " ["
                        + "Altavista" + "]";
            } else if (this.provider.equals("AllTheWeb")) {
                rank = proxy.getAllthewebPopularity();
                tooltip = nf.format(rank) + " ["
                        + "AllTheWeb" + "]";
            } else if (this.provider.equals("Hotbot")) {
                rank = proxy.getHotbotPopularity();
                tooltip = nf.format(rank) + " ["
                        + "Hotbot" + "]";
            } else if (this.provider.equals("Yahoo")) {
                rank = proxy.getYahooPopularity();
                tooltip = nf.format(rank) + " ["
                        + "Yahoo" + "]";
            } else if (this.provider.equals("Yahoo-Directory")) {
                rank = proxy.getYahooDirPopularity();
                tooltip = nf.format(rank) + " ["
                        + "Yahoo-Directory" + "]";
            } else if (this.provider.equals("Lycos")) {
                rank = proxy.getLycosPopularity();
                tooltip = nf.format(rank) + " ["
                        + "Lycos" + "]";
            } else if (this.provider.equals("Teoma")) {
                rank = proxy.getTeomaPopularity();
                tooltip = nf.format(rank) + " ["
                        + "Teoma" + "]";
            } else if (this.provider.equals("LookSmart")) {
                rank = proxy.getLooksmartPopularity();
                tooltip = nf.format(rank) + " ["
                        + "LookSmart" + "]";
            } else if (this.provider.equals("Dmoz")) {
                rank = proxy.getDmozPopularity();
                tooltip = nf.format(rank) + " ["
                        + "Dmoz" + "]";
            } else if (this.provider.equals("Dmoz-Directory")) {
                rank = proxy.getDmozDirPopularity();
                tooltip = nf.format(rank) + " ["
                        + "Dmoz-Directory" + "]";
            } else if (this.provider.equals("Google")) {
                rank = proxy.getGooglePopularity();
                tooltip = nf.format(rank) + " ["
                        + "Google" + "]";
            } else if (this.provider.equals("Msn")) {
                rank = proxy.getMsnPopularity();
                tooltip = nf.format(rank) + " ["
                        + "Msn" + "]";
            } else {
                throw new RuntimeException("Illegal provider " + this.provider);
            }
            // For example, a popularity of 250 shows "0250" with tooltip "0250 [Google]", and -1
            // shows N/A with tooltip "-0001 [Google]".
            if (rank < 0) {
                setText("N/A");
                setToolTipText(tooltip);
            } else {
                setText(nf.format(rank));
                setToolTipText(tooltip);
            }

            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
                DomainTable.setBG(this, priority);
            }

            return this;
        }
    }

    

    /**
     * valueChanged. This method is called when a selected row changed. As a
     * result a domains-selected event is fired with the selected domains.
     * 
     * @param e
     *            ListSelectionEvent
     */
    public void valueChanged(final ListSelectionEvent e) {
        // The superclass handles its own selection work first, such as repainting the changed
        // rows, before the event is published.
        super.valueChanged(e);
        // Skips the intermediate events sent while the user drags a selection, so a single
        // SELECTED event fires once it settles.
        if (e.getValueIsAdjusting()) {
            return;
        }

        fireDomainSelected();
    }

    
    
    /**
     * Publishes through the DispatcherSupport singleton. The list is empty when the selection is
     * cleared, so listeners also hear about deselection.
     */
    protected void fireDomainSelected() {
        ArrayList lst = getSelectedDomains();
        DispatcherSupport.getInstance().fireDomainsEvent(
                DomainsEvent.SELECTED, lst);
    }
    
    /**
     * setBG. This method sets the background for all labels in this renderer
     * based on given priority.
     * 
     * @param l
     *            JLabel
     * @param priority
     *            int
     */
    protected static void setBG(final JLabel l, final int priority) {
        // Priority 0 to 4 picks a colour from ConfigManager: 0 unpopular, 1 least, 2 low, 3 medium
        // and 4 high. Any other value, such as -1, leaves the background as the caller set it.
        switch (priority) {
        case 0:
            l.setBackground(ConfigManager.getInstance()
                    .getUnpopularColor());
            break;
        case 1:
            l.setBackground(ConfigManager.getInstance().getLeastColor());
            break;
        case 2:
            l.setBackground(ConfigManager.getInstance().getLowColor());
            break;
        case 3:
            l.setBackground(ConfigManager.getInstance().getMediumColor());
            break;
        case 4:
            l.setBackground(ConfigManager.getInstance().getHighColor());
            break;
        }
    }

    /**
     * Returns a new list on each call and never null, empty when nothing is selected. Each
     * selected row index is looked up through getDomainAt in selection order.
     */
    public ArrayList getSelectedDomains() {
        int[] rows = this.getSelectedRows();
        if (rows == null || rows.length == 0)
            return new ArrayList();
        ArrayList files = new ArrayList();
        for (int i = 0; i < rows.length; i++) {
            files.add(domainModel.getDomainAt(rows[i]));
        }
        return files;
    }

    /**
     * Includes the manager's file in the text. It needs domainModel set, which only the
     * three-argument constructor does.
     */
    public String toString() {
        return "DomainTable("
                + domainModel.dMgr.getFile() + ")";
    }
}
