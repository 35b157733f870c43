/*
 * Base Swing panel for domain views: it registers itself as a property change listener on a
 * DomainManager and answers every change by calling addTable, which does nothing here. It also
 * holds the label arrays for domain types and durations, operator code tables paired by position
 * with their literal names, and a static two-way mapping between DomainEntry type constants and
 * positions in the type lists. The nested TldPanel is a two-list picker that moves top-level
 * domain strings between an available list and a chosen list, inserting in sorted position.
 * TldPanel seeds the chosen list from ConfigManager and writes it back through save.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.OperatorDefs;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;
import com.telnorix.gui.GenericPopup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AbstractDomainPanel extends JPanel implements OperatorDefs,
        PropertyChangeListener {
    /**
     * Duration labels, looked up again for each panel because the field is not static; their order
     * follows the keys listed.
     */
    String[] DOMAIN_DURATION = { ConfigManager.getInstance().getString("plexdomain.gui.anytime"),
            ConfigManager.getInstance().getString("plexdomain.gui.inthelast1"),
            ConfigManager.getInstance().getString("plexdomain.gui.inthelast7"),
            ConfigManager.getInstance().getString("plexdomain.gui.inthelast30"),
            ConfigManager.getInstance().getString("plexdomain.gui.inthelast60"), };

    /**
     * Type labels whose positions match getIndexFromDomainType and getDomainTypeFromIndex for
     * indexes 0 to 6; static, so ConfigManager must be able to answer when this class is first
     * loaded.
     */
    public static final String[] DOMAIN_TYPES = { ConfigManager.getInstance().getString("plexdomain.gui.deleted"),
            ConfigManager.getInstance().getString("plexdomain.gui.deletedonhold"),
            ConfigManager.getInstance().getString("plexdomain.gui.recentdeleted"),
            ConfigManager.getInstance().getString("plexdomain.gui.expiringsoon"),
            ConfigManager.getInstance().getString("plexdomain.gui.onhold"),
            ConfigManager.getInstance().getString("plexdomain.gui.available"),
            ConfigManager.getInstance().getString("plexdomain.gui.registered"), };
    /**
     * Same labels as DOMAIN_TYPES plus the dircrawl label at index 7, which the index mapping
     * pairs with DIR_CRAWL.
     */
    public static final String[] CRAWL_DOMAIN_TYPES = { ConfigManager.getInstance().getString("plexdomain.gui.deleted"),
            ConfigManager.getInstance().getString("plexdomain.gui.deletedonhold"),
            ConfigManager.getInstance().getString("plexdomain.gui.recentdeleted"),
            ConfigManager.getInstance().getString("plexdomain.gui.expiringsoon"),
            ConfigManager.getInstance().getString("plexdomain.gui.onhold"),
            ConfigManager.getInstance().getString("plexdomain.gui.available"),
            ConfigManager.getInstance().getString("plexdomain.gui.registered"),
            ConfigManager.getInstance().getString("plexdomain.gui.dircrawl"), };
    /**
     * Shorter list in a different order, so its positions do not follow the index mapping: index 1
     * here is the onhold label, while getDomainTypeFromIndex(1) returns DELETED_ONHOLD.
     */
    public static final String[] BASIC_DOMAIN_TYPES = { ConfigManager.getInstance().getString("plexdomain.gui.deleted"),
            ConfigManager.getInstance().getString("plexdomain.gui.onhold"),
            ConfigManager.getInstance().getString("plexdomain.gui.available"),
            ConfigManager.getInstance().getString("plexdomain.gui.registered"),
            ConfigManager.getInstance().getString("plexdomain.gui.expiringsoon"), };

    /**
     * Default choices that fill the available list in TldPanel before the configured TLDs are
     * moved out of it.
     */
    public static final String[] TLDS = { ".com", ".net", ".org" };

    /**
     * Operator names paired by position with TEXT_OPERATORS; for example, CONTAINS at index 1 goes
     * with code 6.
     */
    public static final String[] TEXT_OPERATOR_LITERALS = { "EQ",
            "CONTAINS", "STARTS_WITH", "ENDS_WITH" };
    public static final int[] TEXT_OPERATORS = { 0, 6, 8, 9 };

    /**
     * Integer operator codes paired by position with INTEGER_OPERATOR_LITERALS, so the first code,
     * 12, goes with ANY.
     */
    public static final int[] INTEGER_OPERATORS = { 12, 0, 3, 5 };
    public static final String[] INTEGER_OPERATOR_LITERALS = { "ANY", "EQ",
            "LE", "GE" };
    /**
     * Same codes as INTEGER_OPERATORS, paired with LENGTH_OPERATOR_LITERALS so that the first
     * choice reads ANYSIZE.
     */
    public static final int[] LENGTH_OPERATORS = { 12, 0, 3, 5 };
    public static final String[] LENGTH_OPERATOR_LITERALS = { "ANYSIZE", "EQ",
            "LE", "GE" };

    /**
     * Manager this panel listens to; saveConfig replaces the reference, but the listener stays
     * registered with the manager given to the constructor.
     */
    protected DomainManager dMgr;

    /**
     * Pairs an operator literal and its numeric code with a display description; toString returns
     * only the description, so a list or combo box shows that text.
     */
    static class OperatorAdapter {
        String operLit;

        int operator;

        String operDesc;

        OperatorAdapter(String operLit, int operator, String operDesc) {
            this.operLit = operLit;
            this.operator = operator;
            this.operDesc = operDesc;
        }

        public String toString() {
            return operDesc;
        }
    }

    /**
     * Picker that moves TLD strings between allList, the available choices, and tldList, the
     * chosen ones. Each move takes the item out of one model and inserts it into the other in
     * sorted position, skipping it if already there.
     */
    static class TldPanel extends JPanel {

        JList allList;

        JList tldList;

        TldAdder tldAdder;

        JButton addB;

        JButton removeB;

        DefaultListModel tldModel;

        DefaultListModel allModel;

        private final AbstractDomainPanel domainPanel;

        /**
         * Popup built on tldList whose only item is a TldRemover action.
         */
        protected static class TldPopup extends GenericPopup {
            private final TldPanel tldPanel;
            TldPopup(final TldPanel tldPanel) {
                super(tldPanel.tldList);
                this.tldPanel = tldPanel;
                add(new TldRemover(tldPanel));
            }
        }
        
        /**
         * Key handler for one list and its model; on character code 127 it keeps the selection in
         * range, stepping back one when the index equals the model size.
         */
        protected static class TldKeyer extends KeyAdapter {
            protected JList list;
            protected DefaultListModel model;
            private final TldPanel tldPanel;
            TldKeyer(final TldPanel tldPanel, JList list, DefaultListModel model) {
                super();
                this.tldPanel = tldPanel;
                this.list = list;
                this.model = model;
            }

            public void keyTyped(KeyEvent ev) {
                if (ev.getKeyChar() == 127) {
                    // An empty model or no selection leaves nothing to adjust.
                    if (model.getSize() <= 0)
                        return;
                    int index = list.getSelectedIndex();
                    if (index == -1)
                        return;

                    if (index == model.getSize())
                        index--;
                    list.setSelectedIndex(index);
                }
            }
        }

        /**
         * Moves the selected allList items into tldModel, keeping tldModel sorted, then reselects
         * a row near the old position in allList.
         */
        protected class TldAdder implements ActionListener {
            public synchronized void actionPerformed(ActionEvent ev) {
                try {
                    int idx = allList.getSelectedIndex();
                    // With nothing selected in the available list, the action does nothing.
                    if (idx < 0)
                        return;

                    Object items[] = allList.getSelectedValues();
                    for (int i = 0; items != null && i < items.length; i++) {
                        allModel.removeElement(items[i]);
                        // An item already in the chosen list is not added again, so it only leaves
                        // the available list.
                        if (tldModel.indexOf(items[i]) == -1) {
                            boolean inserted = false;
                            Comparable temp = (Comparable) items[i];
                            // Insertion step: the item goes before the first element that compares
                            // greater, or is appended if none does. For example, adding .net to
                            // [.com, .org] puts it at index 1.
                            for (int j = 0; j < tldModel.getSize(); j++) {
                                Comparable e = (Comparable) tldModel
                                        .elementAt(j);

                                if (temp.compareTo(e) < 0) {
                                    tldModel.insertElementAt(items[i], j);
                                    inserted = true;
                                    break;
                                }
                            }
                            if (!inserted)
                                tldModel.addElement(items[i]);
                        }
                    }

                    // Clamps the old index to the shrunk list: removing the last of three items
                    // moves the index from 2 to 1, and an emptied list yields -1.
                    if (idx >= allModel.getSize())
                        idx = allModel.getSize() - 1;
                    if (allModel.getSize() > idx)
                        allList.setSelectedIndex(idx);

                } catch (Throwable e) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            getClass().getName() + ".actionPerformed failed", e);
                }
            }
        }

        /**
         * Reverse of TldAdder: moves the selected tldList items back into allModel in sorted
         * position. It can serve as a button listener, a popup action or a list selection
         * listener.
         */
        static class TldRemover extends GenericAction implements
                ListSelectionListener {
            private final TldPanel tldPanel;

            TldRemover(final TldPanel tldPanel) {
                super();
                this.tldPanel = tldPanel;
                setName(ConfigManager.getInstance().getString("plexdomain.gui.remove"));
                setCommand("removeNumber");
            }

            public void actionPerformed(ActionEvent ev) {
                remove();
            }

            /**
             * Acts only once a selection change has settled, not on each intermediate adjusting
             * event.
             */
            public void valueChanged(ListSelectionEvent ev) {
                if (ev.getValueIsAdjusting() == false) {
                    remove();
                }
            }

            public void remove() {
                int idx = tldPanel.tldList.getSelectedIndex();
                if (idx < 0)
                    return;

                Object items[] = tldPanel.tldList.getSelectedValues();
                if (items == null || items.length == 0)
                    return;

                for (int i = 0; i < items.length; i++) {
                    tldPanel.tldModel.removeElement(items[i]);
                    // An item already in the available list is not duplicated there.
                    if (tldPanel.allModel.indexOf(items[i]) == -1) {
                        boolean inserted = false;
                        Comparable temp = (Comparable) items[i];
                        for (int j = 0; j < tldPanel.allModel.getSize(); j++) {
                            Comparable e = (Comparable) tldPanel.allModel
                                    .elementAt(j);

                            // Same sorted insert as in TldAdder; an item greater than every
                            // element is appended.
                            if (temp.compareTo(e) < 0) {
                                tldPanel.allModel.insertElementAt(items[i], j);
                                inserted = true;
                                break;
                            }
                        }
                        if (!inserted)
                            tldPanel.allModel.addElement(items[i]);
                    }
                }

                // Same index clamping as TldAdder, applied to the chosen list.
                if (idx >= tldPanel.tldModel.getSize())
                    idx = tldPanel.tldModel.getSize() - 1;
                if (tldPanel.tldModel.getSize() > idx)
                    tldPanel.tldList.setSelectedIndex(idx);
            }
        }

        /**
         * Builds a grid bag row with the available list, then the add and remove buttons, then the
         * chosen list, at gridx 1, 2 and 3. It fills allModel from TLDS, then moves each
         * configured TLD into tldModel.
         */
        TldPanel(final AbstractDomainPanel domainPanel) {
            this.domainPanel = domainPanel;
            setLayout(new BorderLayout());

            JPanel tldPanel = new JPanel();
            tldPanel.setLayout(new FlowLayout());
            add(tldPanel, BorderLayout.NORTH);

            JPanel p3 = new JPanel();
            GridBagLayout gbag = new GridBagLayout();
            p3.setLayout(gbag);
            GridBagConstraints g = new GridBagConstraints();
            g.insets = new Insets(1, 1, 1, 1);
            g.gridx = 0;
            g.gridy++;
            g.fill = GridBagConstraints.EAST;
            g.weightx = 0.0;
            g.anchor = GridBagConstraints.EAST;

            p3.setBorder(BorderFactory.createTitledBorder(ConfigManager
                    .getInstance().getString("plexdomain.gui.tlds")));
            g.gridx = 3;
            g.anchor = GridBagConstraints.WEST;

            String[] tlds = TLDS;

            allModel = new DefaultListModel();
            for (int i = 0; i < tlds.length; i++) {
                allModel.addElement(tlds[i]);
            }
            allList = new JList(allModel);
            // The prototype value fixes the cell width so the list size does not depend on its
            // contents.
            allList.setPrototypeCellValue("XXXXX");
            allList.setVisibleRowCount(5);
            allList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            ToolTipManager.sharedInstance().registerComponent(allList);
            g.gridx = 1;
            g.gridy++;
            g.anchor = GridBagConstraints.WEST;

            p3.add(new JScrollPane(allList), g);

            JPanel p1 = new JPanel();
            p1.setLayout(new GridLayout(2, 1));
            addB = new JButton(new ImageIcon(
                    getClass().getResource("/resources/images/VCRForward.gif")));
            addB.setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.add"));
            p1.add(addB);
            removeB = new JButton(new ImageIcon(
                    getClass().getResource("/resources/images/VCRBack.gif")));
            removeB.setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.remove"));
            p1.add(removeB);
            g.gridx = g.gridx + 1;
            g.anchor = GridBagConstraints.WEST;
            p3.add(p1, g);

            tldModel = new DefaultListModel();
            tldList = new JList(tldModel);
            tldList.setPrototypeCellValue("XXXXX");
            tldList.setVisibleRowCount(5);
            allList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tldList.addKeyListener(new TldKeyer(this, tldList,
                    tldModel));
            ToolTipManager.sharedInstance().registerComponent(allList);
            g.gridx = g.gridx + 1;
            g.anchor = GridBagConstraints.WEST;

            p3.add(new JScrollPane(tldList), g);

            // One TldAdder is kept in a field, while the remove button gets its own TldRemover.
            tldAdder = new TldAdder();

            addB.addActionListener(tldAdder);
            removeB.addActionListener(new TldRemover(this));

            new TldPopup(this);

            add(p3, BorderLayout.CENTER);

            // Configured TLDs are appended in stored order, without the sorted insert, and removed
            // from allModel so they are not offered twice; a configured value missing from TLDS is
            // simply added.
            tlds = ConfigManager.getInstance().getTlds();
            for (int i = 0; i < tlds.length; i++) {
                allModel.removeElement(tlds[i]);
                tldModel.addElement(tlds[i]);
            }


            updateVisibility();
        }

        /**
         * Enables both lists and both buttons, with no condition.
         */
        void updateVisibility() {
            allList.setEnabled(true);
            tldList.setEnabled(true);
            addB.setEnabled(true);
            removeB.setEnabled(true);
        }

        /**
         * Copies tldModel in display order into an array and stores it through
         * ConfigManager.setTlds; an empty chosen list stores a zero-length array.
         */
        protected void save() {
            String tlds[] = new String[tldModel.getSize()];
            Enumeration items = tldModel.elements();
            int i = 0;
            while (items.hasMoreElements()) {
                // The cast holds because the models are filled only with strings from TLDS and
                // from getTlds.
                String item = (String)items.nextElement();
                tlds[i] = item;
                i++;
            }
            ConfigManager.getInstance().setTlds(tlds);
        }

    }

    /**
     * Builds a centered, opaque label with an etched border, a 100x100 preferred size and a 50x50
     * minimum size.
     */
    protected JLabel makeLabel(String labelName) {
        JLabel label = new JLabel(labelName, JLabel.CENTER);
        label.setMinimumSize(new Dimension(50, 50));
        label.setPreferredSize(new Dimension(100, 100));
        label.setBorder(BorderFactory.createEtchedBorder());
        label.setOpaque(true);
        return label;
    }

    /**
     * Registers with dMgr at construction, so every later property change from that manager
     * triggers addTable.
     */
    public AbstractDomainPanel(DomainManager dMgr) {
        this.dMgr = dMgr;
        this.dMgr.addPropertyChangeListener(this);
    }

    public void loadConfig() {
    }

    public void addTable() {
    }

    /**
     * Only swaps the manager reference; the listener registration made in the constructor is not
     * moved.
     */
    public void saveConfig(DomainManager dMgr) throws Exception {
        this.dMgr = dMgr;
    }

    /**
     * Any property change, whatever its name or value, rebuilds through addTable.
     */
    public void propertyChange(PropertyChangeEvent ev) {
        addTable();
    }

    /**
     * Maps a DomainEntry type constant to its list position, the inverse of
     * getDomainTypeFromIndex; for example, EXPIRING_SOON gives 3, and an unknown type falls
     * through to -1.
     */
    protected static int getIndexFromDomainType(int domainType) {
        int index = -1;
        switch (domainType) {
        case DomainEntry.DELETED:
            index = 0;
            break;
        case DomainEntry.ONHOLD:
            index = 4;
            break;
        case DomainEntry.AVAILABLE:
            index = 5;
            break;
        case DomainEntry.REGISTERED:
            index = 6;
            break;
        case DomainEntry.EXPIRING_SOON:
            index = 3;
            break;
        case DomainEntry.DELETED_ONHOLD:
            index = 1;
            break;
        case DomainEntry.NEWLY_DELETED:
            index = 2;
            break;
        case DomainEntry.DIR_CRAWL:
            index = 7;
            break;
        case DomainEntry.MONITOR:
            index = 8;
            break;
        default:
            break;
        }
        return index;
    }

    /**
     * Inverse of getIndexFromDomainType over indexes 0 to 8; for example, index 3 gives
     * EXPIRING_SOON, and any other index, including -1, returns -1.
     */
    protected static int getDomainTypeFromIndex(int index) {
        switch (index) {
        case 0:
            return DomainEntry.DELETED;
        case 1:
            return DomainEntry.DELETED_ONHOLD;
        case 2:
            return DomainEntry.NEWLY_DELETED;
        case 3:
            return DomainEntry.EXPIRING_SOON;
        case 4:
            return DomainEntry.ONHOLD;
        case 5:
            return DomainEntry.AVAILABLE;
        case 6:
            return DomainEntry.REGISTERED;
        case 7:
            return DomainEntry.DIR_CRAWL;
        case 8:
            return DomainEntry.MONITOR;
        default:
            return -1;
        }
    }
}
