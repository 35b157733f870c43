/*
 * Shows an editable two-column table of keyword expressions, each row holding an enabled checkbox
 * and the expression text. The refresh methods turn a delimited string or an Expression array into
 * rows padded with blank entries and hand them to ExpressionsModel.refresh, which rebuilds the row
 * list and its identity index array, fires model events and reinstalls the column editors. Cell
 * edits come back through the boolean editor or TextEditor into setValueAt, which grows the table
 * when the last row is edited. The popup's delete actions move rows into a deleted list that
 * survives every refresh. The indices array maps each displayed row to a list position;
 * getValueAt, sort and the overridden selection getters all go through it.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;
import com.telnorix.gui.GenericPopup;
import com.telnorix.gui.SortedTable;
import com.telnorix.util.StringHelper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This class represents editable JTable
 */
public class KeywordTable extends JTable {
    /**
     * Names for the two values of the flag that ExpressionsModel.sortOrder hands to sort.
     */
    public static final boolean SORT_ASCENDING = true;
    public static final boolean SORT_DESCENDING = false;
    /**
     * Count of blank rows appended so the user has empty cells to type new keywords into;
     * refresh(String) always adds them, refresh(Expression[]) adds them only when fewer keywords
     * than this are given, and setValueAt adds them when the last row is edited.
     */
    public static final int EXTRA_ROWS = 5;

    /**
     * Built in the constructor with the select-all, delete and delete-all actions, each bound to
     * this table.
     */
    protected ExpressionsPopup popup;
    protected boolean pop;
    /**
     * Also referenced directly by the nested actions and by the getters at the end of the class.
     */
    protected ExpressionsModel model;

    // This class encapsulates keyword values
    public static class Expression {
        /**
         * Stays null when the no-argument constructor is used and nothing is assigned;
         * getExpressions and getSelectedExpressions skip null text, and compare orders null first.
         */
        protected String expr;
        protected boolean enabled;

        public Expression() {
        }

        public Expression(String expr, boolean enabled) {
            this.expr = expr;
            this.enabled = enabled;
        }
    }

    /**
     * This class deletes selected rows
     */
    public static class DeleteAction extends GenericAction {
        private final KeywordTable keywordTable;

        DeleteAction(KeywordTable keywordTable) {
            this.keywordTable = keywordTable;
            setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.delete")); // NOI18N
            setCommand("delete"); // NOI18N
            setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.deleteDesc")); // NOI18N
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.deleteMnemonic")); // NOI18N
        }

        public void actionPerformed(ActionEvent e) {
            // getSelectedRows is overridden below to map displayed rows through model.indices, so
            // these are positions in keywordList rather than screen rows.
            int[] selectedRows = keywordTable.getSelectedRows();
            if (selectedRows == null || selectedRows.length == 0) {
                return;
            }
            ArrayList kw = new ArrayList();
            // Splits keywordList in one pass, keeping original order: unselected entries go to kw
            // and selected ones to deletedList, so with five rows and rows 1 and 3 selected, kw
            // holds entries 0, 2 and 4.
            for (int i = 0; i < keywordTable.model.keywordList.size(); i++) {
                boolean selected = false;
                for (int k = 0; k < selectedRows.length; k++) {
                    if (i == selectedRows[k]) {
                        selected = true;
                        break;
                    }
                }
                if (!selected) {
                    kw.add(keywordTable.model.keywordList.get(i));
                } else {
                    // Blank padding rows are recorded here as well when they are selected, and
                    // deletedList is never emptied by update, so it accumulates over every
                    // refresh.
                    keywordTable.model.deletedList.add(keywordTable.model.keywordList
                            .get(i));
                }
            }
            Expression[] keywords = new Expression[kw.size()];
            for (int i = 0; i < kw.size(); i++) {
                keywords[i] = (Expression) kw.get(i);
            }
            // refresh(Expression[]) appends EXTRA_ROWS blanks when fewer than that remain, so
            // deleting down to three rows shows eight.
            keywordTable.refresh(keywords);
        }
    }

    /**
     * This class deletes all rows
     */
    public static class DeleteAllAction extends GenericAction {
        private final KeywordTable keywordTable;

        DeleteAllAction(KeywordTable keywordTable) {
            this.keywordTable = keywordTable;
            setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.deleteall")); // NOI18N
            setCommand("deleteall"); // NOI18N
            setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.deleteallDesc")); // NOI18N
        }

        public void actionPerformed(ActionEvent e) {
            for (int i = 0; i < keywordTable.model.keywordList.size(); i++) {
                // Every current row, blank padding included, is appended to deletedList before the
                // list is replaced.
                keywordTable.model.deletedList
                        .add(keywordTable.model.keywordList.get(i));
            }
            // An empty array gets EXTRA_ROWS blank rows from refresh(Expression[]), so the table
            // is never left with zero rows.
            keywordTable.refresh(new Expression[0]);
        }
    }

    /**
     * This class selects all rows
     */
    public static class SelectAllAction extends GenericAction {
        private final KeywordTable keywordTable;

        SelectAllAction(KeywordTable keywordTable) {
            this.keywordTable = keywordTable;
            setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.selectall")); // NOI18N
            setCommand("selectall"); // NOI18N
            setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.selectallDesc")); // NOI18N
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.selectallMnemonic")); // NOI18N
        }

        public void actionPerformed(ActionEvent e) {
            TableModel model = keywordTable.model;

            // With no rows, setSelectionInterval(0, -1) would be meaningless, so the action does
            // nothing.
            if (model.getRowCount() == 0) {
                return;
            }

            keywordTable.getSelectionModel().setSelectionInterval(0,
                    model.getRowCount() - 1);
            // Scrolls back to the top-left cell so the start of the selection is visible in a
            // scroll pane.
            Rectangle first = keywordTable.getCellRect(0, 0, true);
            keywordTable.scrollRectToVisible(first);
        }
    }

    /**
     * This class shows pop-up
     */
    static class ExpressionsPopup extends GenericPopup {
        private final KeywordTable keywordTable;

        ExpressionsPopup(KeywordTable keywordTable) {
            super(keywordTable);
            this.keywordTable = keywordTable;
            // Menu entries appear in the order added: select all, delete, delete all.
            add(new SelectAllAction(keywordTable));
            add(new DeleteAction(keywordTable));
            add(new DeleteAllAction(keywordTable));
        }
    }

    /**
     * This class represents an editable cell for generic text
     */
    public static class TextEditor extends JTextField implements
            TableCellEditor {
        private int row, column;
        private Vector listeners;
        /**
         * Text shown when editing began; fireEditingCanceled restores it and both fire methods
         * clear it after notifying.
         */
        private String originalValue;
        private final KeywordTable keywordTable;

        /**
         * This constructor initializes this editor
         */
        public TextEditor(KeywordTable keywordTable) {
            this.keywordTable = keywordTable;
            listeners = new Vector();
            setRequestFocusEnabled(true);
            // Losing focus commits the edit, so clicking elsewhere keeps the typed text instead of
            // leaving the cell in edit mode.
            addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                }

                public void focusLost(FocusEvent e) {
                    stopCellEditing();
                }
            });
        }

        /**
         * This method fulfills TableCellEditor interface
         */
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            this.row = row;
            this.column = column;

            // A null cell value leaves the text and originalValue as they were from the previous
            // edit.
            if (value == null) {
                return this;
            }
            originalValue = (String) value;

            setText(originalValue.toString());
            // Moves the table selection to the edited cell so the selection follows the editor.
            table.setRowSelectionInterval(row, row);
            table.setColumnSelectionInterval(column, column);

            return this;
        }

        /**
         * This method fulfills TableCellEditor interface
         */
        public Object getCellEditorValue() {
            return getText();
        }

        /**
         * This method fulfills TableCellEditor interface
         */
        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        /**
         * This method fulfills TableCellEditor interface
         */
        public boolean isCellEditable(EventObject event) {
            return true;
        }

        /**
         * This method fulfills TableCellEditor interface
         */
        public boolean shouldSelectCell(EventObject event) {
            return true;
        }

        /**
         * This method fulfills TableCellEditor interface
         */
        public boolean stopCellEditing() {
            getText();

            // A listener such as the table may fail while storing the value through setValueAt;
            // the editor then keeps focus, beeps and returns false so editing continues.
            try {
                fireEditingStopped();
            } catch (Throwable e) {
                requestFocus();
                Toolkit.getDefaultToolkit().beep();
                originalValue = null;

                return false;
            }

            return true;
        }

        /**
         * This method fulfills TableCellEditor interface
         */
        public void addCellEditorListener(CellEditorListener l) {
            // A listener registered twice is stored once, so it is notified once per event.
            if (listeners.indexOf(l) == -1) {
                listeners.addElement(l);
            }
        }

        /**
         * This method fulfills TableCellEditor interface
         */
        public void removeCellEditorListener(CellEditorListener l) {
            listeners.removeElement(l);
        }

        /**
         * This method restores the original text and notifies listeners that
         * editing was canceled
         */
        protected void fireEditingCanceled() {
            // Puts the text from editing start back before listeners are told, so the field shows
            // the unchanged value.
            setText(originalValue.toString());

            ChangeEvent ce = new ChangeEvent(this);

            // Listeners are notified in registration order.
            for (int i = 0; i < listeners.size(); i++) {
                ((CellEditorListener) listeners.elementAt(i))
                        .editingCanceled(ce);
            }

            originalValue = null;
        }

        /**
         * This method notifies listeners that editing was stopped
         */
        protected void fireEditingStopped() {
            ChangeEvent ce = new ChangeEvent(this);

            for (int i = 0; i < listeners.size(); i++) {
                ((CellEditorListener) listeners.elementAt(i)).editingStopped(ce);
            }

            // Clearing it marks that no edit is in progress.
            originalValue = null;
        }
    }

    /**
     * This class represents table model
     */
    public static class ExpressionsModel extends AbstractTableModel implements
            TableModelListener {
        /**
         * Rows in list order; replaced by a new list on every update, so a reference obtained
         * earlier goes stale after a refresh.
         */
        protected ArrayList keywordList;
        /**
         * Created once on the first update and then only appended to by the delete actions.
         */
        protected ArrayList deletedList;
        /**
         * indices[displayedRow] is the keywordList position shown at that row; update resets it to
         * the identity 0..n-1 and sort permutes it.
         */
        protected int[] indices;
        /**
         * Maps a column number to the Boolean last returned by sortOrder for that column.
         */
        protected Hashtable lastOrder;
        private final KeywordTable keywordTable;

        /**
         * This class maps selection indices through the sorted row order
         */
        public static class SortSelectionModel extends DefaultListSelectionModel {
            private final ExpressionsModel model;

            public SortSelectionModel(ExpressionsModel model) {
                this.model = model;
            }

            /**
             * Finds the position i whose entry in indices equals index and reports the base
             * selection state at i, falling back to index itself when no entry matches.
             */
            public boolean isSelectedIndex(int index) {
                for (int i = 0; i < model.indices.length; i++) {
                    if (model.indices[i] == index) {
                        System.out.println("---- isSelectedIndex(" + index + ") "
                                + i + " == "
                                + super.isSelectedIndex(i));
                        return super.isSelectedIndex(i);
                    }
                }
                return super.isSelectedIndex(index);
            }

            /**
             * In range, the anchor is mapped through indices and each further row up to lead is
             * added one at a time through addSelectionInterval, which maps it too; out-of-range or
             * negative arguments pass through unmapped.
             */
            public void setSelectionInterval(int anchor, int lead) {
                if (anchor >= 0 && lead >= 0 && model.indices != null
                        && anchor < model.indices.length
                        && lead < model.indices.length) {
                    System.out.println("---setSelectionInterval(" + anchor + ","
                            + lead + " == " + model.indices[anchor]);
                    super.setSelectionInterval(model.indices[anchor], model.indices[anchor]);
                    for (int i = anchor + 1; i <= lead; i++) {
                        addSelectionInterval(i, i);
                    }
                } else {
                    super.setSelectionInterval(anchor, lead);
                }
            }

            /**
             * Each row in first..last is translated through indices and added singly, because
             * mapped rows need not be contiguous.
             */
            public void addSelectionInterval(int first, int last) {
                if (first >= 0 && last >= 0 && model.indices != null
                        && first < model.indices.length
                        && last < model.indices.length) {
                    System.out.println("---addSelectionInterval(" + first + ","
                            + last + " == " + model.indices[first]);
                    for (int i = first; i <= last; i++) {
                        super.addSelectionInterval(model.indices[i], model.indices[i]);
                    }
                } else {
                    super.addSelectionInterval(first, last);
                }
            }

            /**
             * Same per-row translation as addSelectionInterval, applied to removal.
             */
            public void removeSelectionInterval(int first, int last) {
                if (first >= 0 && last >= 0 && model.indices != null
                        && first < model.indices.length
                        && last < model.indices.length) {
                    System.out.println("---removeSelectionInterval(" + first
                            + "," + last + " == " + model.indices[first]);
                    for (int i = first; i <= last; i++) {
                        super.removeSelectionInterval(model.indices[i], model.indices[i]);
                    }
                } else {
                    super.removeSelectionInterval(first, last);
                }
            }

            /**
             * Indices outside 0..indices.length-1, including -1, reach the base class unchanged.
             */
            public void setAnchorSelectionIndex(int index) {
                if (index >= 0 && model.indices != null
                        && index < model.indices.length) {
                    System.out.println("---setAnchorSelectionIndex() " + index + " == "
                            + model.indices[index]);
                    super.setAnchorSelectionIndex(model.indices[index]);
                } else {
                    super.setAnchorSelectionIndex(index);
                }
            }

            public void setLeadSelectionIndex(int index) {
                if (index >= 0 && model.indices != null
                        && index < model.indices.length) {
                    System.out.println("---setLeadSelectionIndex() " + index + " == "
                            + model.indices[index]);
                    super.setLeadSelectionIndex(model.indices[index]);
                } else {
                    super.setLeadSelectionIndex(index);
                }
            }
        }

        /**
         * Construct table model with given expression list
         */
        public ExpressionsModel(KeywordTable keywordTable, Expression[] keywords) {
            this.keywordTable = keywordTable;
            // Null input is rejected here, although update itself would accept it as empty.
            if (keywords == null) {
                throw new IllegalArgumentException("Null keywords");
            }

            lastOrder = new Hashtable();
            update(keywords);
        }

        /**
         * This method updates the table data
         */
        protected synchronized void update(Expression keywords[]) {
            // Only the first update creates the list, so deletions recorded before a refresh are
            // kept.
            if (deletedList == null) {
                deletedList = new ArrayList();
            }
            keywordList = new ArrayList();
            // The null check in the loop condition makes a null array produce an empty table.
            for (int i = 0; keywords != null && i < keywords.length; i++) {
                keywordList.add(keywords[i]);
            }
            // A refresh always discards any sort order, because indices is rebuilt as the identity
            // mapping.
            indices = new int[keywordList.size()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = i;
            }
        }

        /**
         * This method returns format for given value
         */
        protected final String getPattern(int value) {
            // Counts decimal digits by dividing by growing powers of ten and returns that many
            // zeros, for example 123 gives "000" and 0 or any negative value gives "0".
            int digits = 1;

            for (int i = 10; (value / i) > 0; i *= 10) {
                digits++;
            }

            StringBuffer sb = new StringBuffer(digits);

            for (int i = 0; i < digits; i++) {
                sb.append('0');
            }

            return sb.toString();
        }

        /**
         * This method updates the data and resets the column editors
         */
        protected synchronized void refresh(Expression[] keywords) {

            update(keywords);
            // A structure change makes JTable rebuild its columns from the model, which drops
            // their editors and renderers, so they are set again below.
            fireTableStructureChanged();
            fireTableDataChanged();
            // Columns are looked up by header text, so getColumnName must return the identifiers
            // that the table gave the columns it created.
            keywordTable.getColumn(getColumnName(0)).setCellEditor(
                    new SortedTable.BooleanEditor());
            keywordTable.getColumn(getColumnName(1)).setCellEditor(
                    new TextEditor(keywordTable));
            keywordTable.getColumn(getColumnName(0)).setCellRenderer(
                    new SortedTable.BooleanRenderer());
        }

        /**
         * This method fulfills TableModel interface
         */
        public synchronized Object getValueAt(int row, int column) {
            // row is a displayed row, translated through indices before reaching the list.
            Expression k = (Expression) keywordList.get(indices[row]);
            // Column 0 yields the enabled flag as a Boolean for the checkbox renderer; any other
            // column yields the text.
            return column == 0 ? new Boolean(k.enabled) : k.expr;
        }

        /**
         * This method fulfills TableModel interface
         */
        public synchronized void setValueAt(Object value, int row, int column) {

            // The Expression is changed in place, so arrays or lists holding it see the edit.
            Expression k = (Expression) keywordList.get(indices[row]);

            try {
                if (column == 0) {
                    k.enabled = ((Boolean) value).booleanValue();
                } else {
                    k.expr = (String) value;
                }
                // If last was edited, rebuild with extra rows
                if (row == keywordList.size() - 1) {
                    // Compares the displayed row with the last list position; for example, with
                    // five rows, editing row 4 rebuilds the table with ten, the last five blank.
                    Expression[] data = new Expression[keywordList.size() + KeywordTable.EXTRA_ROWS];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = i < keywordList.size() ? (Expression) keywordList.get(i)
                                : new Expression("", false);
                    }
                    // The array passed here is never shorter than EXTRA_ROWS, so
                    // refresh(Expression[]) adds no further padding; the rebuild also resets any
                    // sort order.
                    keywordTable.refresh(data);
                }
            } catch (Exception e) {
                // A value of the wrong type, such as a non-Boolean in column 0, raises a
                // ClassCastException that is reported through the dispatcher rather than passed to
                // the editor.
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Unable to change " + value, e); // NOI18N
            }
        }

        /**
         * This method fulfills TableModelListener interface
         */
        public synchronized void tableChanged(TableModelEvent event) {
            System.out.println("tableChanged(" + event + ")");
        }

        /**
         * This method toggles and returns the sort order for given column
         */
        protected synchronized boolean sortOrder(int column) {
            // A column without an entry counts as false, so the first call returns true, the next
            // false, and so on, separately for each column.
            Integer key = new Integer(column);
            Boolean order = (Boolean) lastOrder.get(key);

            if (order == null) {
                order = Boolean.FALSE;
            }

            Boolean newOrder = new Boolean(!order.booleanValue());
            lastOrder.put(key, newOrder);

            return newOrder.booleanValue();
        }

        /**
         * This method sorts rows by expression, toggling the order on each
         * call for the given column.
         */
        public synchronized void sort(int column) {
            // Compares every pair of displayed positions i < j and swaps their index entries
            // whenever the comparison matches the current flag, ordering only indices and leaving
            // keywordList untouched.
            boolean ascending = sortOrder(column);

            int rows = getRowCount();

            for (int i = 0; i < rows; i++) {
                for (int j = i + 1; j < rows; j++) {
                    if (ascending) {
                        if (compare(indices[i], indices[j], column) < 0) {
                            swap(i, j);
                        }
                    } else {
                        if (compare(indices[i], indices[j], column) > 0) {
                            swap(i, j);
                        }
                    }
                }
            }

            // Fires a data change, not a structure change, so the column editors installed by
            // refresh are kept.
            fireTableDataChanged();
        }

        /**
         * This method swaps two indices
         */
        public void swap(int i, int j) {
            int index = indices[i];
            indices[i] = indices[j];
            indices[j] = index;
        }

        /**
         * This method compares the expressions of two rows
         */
        public int compare(int rowIndex1, int rowIndex2, int column) {
            // Orders by expression text whatever column is passed; the arguments are keywordList
            // positions, already taken from indices by sort.
            Expression k1 = (Expression) keywordList.get(rowIndex1);
            Expression k2 = (Expression) keywordList.get(rowIndex2);

            try {
                return k1.expr.compareTo(k2.expr);
            } catch (Exception e) {
                // compareTo throws when either text is null: a null first text gives -1 and
                // otherwise the second was null, giving 1.
                return k1.expr == null ? -1 : 1;
            }
        }

        /**
         * This method fulfills TableModel interface
         */
        public boolean isCellEditable(int row, int col) {
            return true;
        }

        /**
         * This method fulfills TableModel interface
         */
        public synchronized int getColumnCount() {
            // Column 0 is the enabled checkbox and column 1 the expression text; getValueAt and
            // setValueAt rely on this layout.
            return 2;
        }

        /**
         * This method fulfills TableModel interface
         */
        public synchronized String getColumnName(int column) {
            // Any column other than 0 gets the keywords header.
            if (column == 0) {
                return ConfigManager.getInstance().getString(
                        "plexdomain.gui.enabled"); // NOI18N
            }

            return ConfigManager.getInstance().getString(
                    "plexdomain.gui.keywords"); // NOI18N
        }

        /**
         * This method fulfills TableModel interface
         */
        public synchronized int getRowCount() {
            // Padding rows are counted, so this is never less than the number of real keywords.
            return keywordList.size();
        }

    }

    /**
     * Constructs an empty KeywordTable that should be initialized with
     * call to refresh method.
     */
    public KeywordTable() {
        // Starts with no keywords; construction adds no padding, so this table has zero rows until
        // a refresh.
        this(new Expression[0]);
    }

    /**
     * Constructs KeywordTable with keyword array
     */
    public KeywordTable(Expression[] keywords) {
        // The model is created before setModel so that columns exist when the editors are
        // installed below.
        model = new ExpressionsModel(this, keywords);

        setModel(model);

        popup = new ExpressionsPopup(this);
        getTableHeader();
        // Lets the user select several separate row ranges, which DeleteAction then removes in one
        // step.
        getSelectionModel().setSelectionMode(
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getColumn(getColumnName(0)).setCellEditor(
                new SortedTable.BooleanEditor());
        // Same editors as ExpressionsModel.refresh installs, since that method must repeat this
        // after each structure change.
        getColumn(getColumnName(1)).setCellEditor(new TextEditor(this));
        addMouseListener(new MouseAdapter() {
            /**
             * This method makes sure that if the mouse left the scope of given
             * table with editing cell that the editing should be stopped.
             */
            public void mouseExited(MouseEvent e) {
                // getComponentAt returns null once the point lies outside the table, so editing is
                // stopped only when the mouse has really left it.
                if (getComponentAt(e.getPoint()) == null) {
                    try {
                        // With no cell being edited both indices are -1 and the editor lookup
                        // throws, which the empty catch absorbs.
                        int row = getEditingRow();
                        int col = getEditingColumn();
                        getCellEditor(row, col).stopCellEditing();
                    } catch (Throwable t) {
                    }
                }
            }
        });
    }

    /**
     * This method clears data.
     */
    public synchronized void clear() {
        // An empty string leaves only the EXTRA_ROWS blank rows, provided the split yields no
        // items.
        refresh(""); // NOI18N
    }

    /**
     * This method refreshes data keywords are seperated with ","
     */
    public synchronized void refresh(String expr) {
        String[] items = StringHelper.split(expr, ",; \r\n");
        // A null result from split is treated as no items.
        if (items == null) {
            items = new String[0];
        }
        // Padding is always added here, so, if the split yields two items, the table holds seven
        // rows: two keywords and five blanks.
        Expression[] data = new Expression[KeywordTable.EXTRA_ROWS
                + items.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = new Expression();
            if (i < items.length && items[i] != null
                    && items[i].length() > 0) {
                // Every row, parsed or blank, starts disabled.
                data[i].enabled = false;
                data[i].expr = items[i];
            } else {
                data[i].enabled = false;
                data[i].expr = "";
            }
        }
        model.refresh(data);
    }

    /**
     * This method refreshes data keywords are recreated from the table but
     * extra rows are always added.
     */
    public void refresh() {
        // Rebuilds from the distinct, trimmed, non-blank texts, so duplicates and blank rows
        // collapse and every enabled flag is reset to false by refresh(String).
        refresh(StringHelper.join(getExpressions(), ","));
    }

    /**
     * This method refreshes data keywords are used as usual; extra rows are
     * added when fewer than EXTRA_ROWS keywords are given.
     */
    public synchronized void refresh(Expression[] keywords) {
        // For example, three keywords become eight rows, while five or more are shown as given
        // with no blanks added.
        if (keywords == null || keywords.length < KeywordTable.EXTRA_ROWS) {
            if (keywords == null) {
                keywords = new Expression[0];
            }
            final int SO = KeywordTable.EXTRA_ROWS;
            Expression[] data = new Expression[SO
                    + keywords.length];
            for (int i = 0; i < data.length; i++) {
                if (i < keywords.length) {
                    data[i] = keywords[i];
                } else {
                    data[i] = new Expression("", false);
                }
            }
            keywords = data;
        }
        model.refresh(keywords);
    }

    /**
     * This method returns all the expression entries of this table
     */
    public ArrayList getExpressionsAsList() {
        // Returns the model's own list, so changes to it alter the table's data until the next
        // refresh replaces the list.
        return model.keywordList;
    }

    /**
     * This method returns the enabled expressions from this table
     */
    public String[] getSelectedExpressions() {
        ArrayList list = new ArrayList();
        ArrayList keywordList = model.keywordList;
        for (int i = 0; i < keywordList.size(); i++) {
            Expression k = (Expression) keywordList.get(i);
            // Keeps enabled rows whose trimmed text is non-blank and not already collected, in
            // list order rather than display order; for example, " a", "a" and "" all enabled give
            // just "a".
            if (k.enabled && k.expr != null && k.expr.trim().length() > 0
                    && list.indexOf(k.expr.trim()) == -1) {
                list.add(k.expr.trim());
            }
        }
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = (String) list.get(i);
        }
        return result;
    }

    /**
     * This method returns all the enabled and disabled expressions -- no
     * duplicates.
     */
    public String[] getExpressions() {
        ArrayList list = new ArrayList();
        ArrayList keywordList = model.keywordList;
        for (int i = 0; i < keywordList.size(); i++) {
            Expression k = (Expression) keywordList.get(i);
            // Same filtering as getSelectedExpressions without the enabled check, so disabled
            // keywords are included.
            if (k.expr != null && k.expr.trim().length() > 0
                    && list.indexOf(k.expr.trim()) == -1) {
                list.add(k.expr.trim());
            }
        }
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = (String) list.get(i);
        }
        return result;
    }

    /**
     * This method returns the deleted expressions from this table.
     */
    public ArrayList getDeletedExpressions() {
        // Returns the live list, which keeps growing across refreshes.
        return model.deletedList;
    }

    /**
     * This method overrides JTable
     */
    public int getSelectedRow() {
        int row = super.getSelectedRow();
        // Maps the displayed row through indices; -1 for no selection is returned unchanged.
        if (row >= 0 && model != null && model.indices != null) {
            return model.indices[row];
        }
        return row;
    }

    /**
     * This method overrides JTable
     */
    public int[] getSelectedRows() {
        int[] rows = super.getSelectedRows();
        // Converts each selected displayed row to its keywordList position in place, which
        // DeleteAction depends on.
        if (model != null && model.indices != null) {
            for (int i = 0; i < rows.length; i++) {
                rows[i] = model.indices[rows[i]];
            }
        }
        return rows;
    }

    /**
     * This method overrides JTable
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * This method overrides JTable
     */
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    /**
     * This method finds the maximum height row and applies it to all rows
     */
    public void setMaxRowHeight() {
        // Gives every row the height of the tallest rendered cell.
        setRowHeight(getMaxRowHeight());
    }

    /**
     * This method finds the maximum height for the any row
     */
    public int getMaxRowHeight() {
        int maxHeight = 0;

        // Takes the maximum over all columns of the per-column maxima below.
        for (int column = 0; column < getColumnCount(); column++) {
            TableColumn tableColumn = getColumnModel().getColumn(column);
            maxHeight = Math.max(getMaxRowHeightForColumn(tableColumn),
                    maxHeight);
        }

        return maxHeight;
    }

    /**
     * This method finds the maximum row height in given column
     */
    public int getMaxRowHeightForColumn(TableColumn tableColumn) {
        int maxHeight = 0, component_height;
        int columnIndex = tableColumn.getModelIndex();

        for (int row = 0; row < getRowCount(); row++) {
            TableCellRenderer cellRenderer = getCellRenderer(row, columnIndex);
            Object value = getValueAt(row, columnIndex);
            Component component = cellRenderer.getTableCellRendererComponent(
                    this, value, false, false, row, columnIndex);
            // Uses the renderer component's maximum size rather than its preferred size.
            Dimension dim = component.getMaximumSize();
            component_height = dim.height;
            maxHeight = Math.max(component_height, maxHeight);
        }

        return maxHeight;
    }

    /**
     * This method resizes the table columns so that they fit the width of the
     * table
     */
    public void resizeTable(int minWidth, int maxWidth) {
        // Example: width 300 and two columns with preferred widths 40 and 200 and no limits given:
        // minWidth becomes 10 and maxWidth 150, so column 0 is fixed at 40 and column 1 capped at
        // 150, leaving 110 spare pixels that all go to column 1, giving 260.
        int tableWidth = getSize().width;
        int columnCount = getColumnCount();
        if (minWidth <= 0) {
            minWidth = 10;
        }
        if (maxWidth <= 0) {
            // Without a maximum, each column is capped at an equal share of the current table
            // width.
            maxWidth = tableWidth / columnCount;
        }
        int columnPreferredWidth;
        Vector wideColumns = new Vector();
        int width = 0;
        int wwidth = 0;
        int wwmax = -1;
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            TableColumn column = getColumn(getColumnName(columnIndex));
            columnPreferredWidth = getPreferredWidthForColumn(this, column);

            // Each column's minimum and maximum widths are set to the same value, which fixes its
            // width.
            if (columnPreferredWidth < minWidth) {
                columnPreferredWidth = minWidth;
            } else if (columnPreferredWidth > maxWidth) {
                // track columns with large width
                wideColumns.addElement(new Object[] { column,
                        new Integer(columnPreferredWidth) });
                wwidth += columnPreferredWidth;
                if (columnPreferredWidth > wwmax) {
                    wwmax = columnPreferredWidth;
                }
                columnPreferredWidth = maxWidth;
            }

            column.setMinWidth(columnPreferredWidth);
            column.setMaxWidth(columnPreferredWidth);

            width += columnPreferredWidth;
        }
        // A table that has not been laid out yet reports width 0, and then the spare-space step is
        // skipped.
        if (tableWidth != 0 && width < tableWidth) {
            int underWidth = tableWidth - width;
            int usedUnderWidth = 0;
            for (int k = 0; k < wideColumns.size(); k++) {
                Object[] objs = (Object[]) wideColumns.elementAt(k);
                TableColumn column = (TableColumn) objs[0];
                Integer w = (Integer) objs[1];
                // Each wide column gets its proportional share of the spare width, truncated to
                // whole pixels.
                float percent = w.intValue() * 100.0F / wwidth;
                int add = (int) (percent * underWidth / 100.0F);
                usedUnderWidth += add;
                // Add rounding remainder to the widest column
                if (w.intValue() == wwmax) {
                    int r = underWidth - usedUnderWidth;
                    column.setMinWidth(maxWidth + add + r);
                    column.setMaxWidth(maxWidth + add + r);
                } else {
                    column.setMinWidth(maxWidth + add);
                    column.setMaxWidth(maxWidth + add);
                }
            }
        }
        // Applies the fixed widths without further automatic redistribution.
        sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * This method returns preferred table column width
     */
    protected static int getPreferredWidthForColumn(JTable table,
            TableColumn tableColumn) {
        if (table == null) {
            throw new java.lang.IllegalArgumentException(
                    "getPreferredWidthForColumn null table");
        }

        if (tableColumn == null) {
            throw new java.lang.IllegalArgumentException(
                    "getPreferredWidthForColumn null table column");
        }

        // Two pixels of margin are added to both the header and the widest cell before the larger
        // of the two is chosen.
        int headerWidth = columnHeaderWidth(table, tableColumn);
        headerWidth += 2;

        int cellWidth = widestCellInColumn(table, tableColumn);
        cellWidth += 2;

        if (headerWidth > cellWidth)
            return headerWidth;
        else
            return cellWidth;
    }

    /**
     * This method returns column header width
     */
    protected static int columnHeaderWidth(JTable table,
            TableColumn tableColumn) {
        if (table == null) {
            throw new java.lang.IllegalArgumentException(
                    "columnHeaderWidth null table");
        }

        if (tableColumn == null) {
            throw new java.lang.IllegalArgumentException(
                    "columnHeaderWidth null table column");
        }

        TableCellRenderer renderer = tableColumn.getHeaderRenderer();
        // Columns without their own header renderer use the table header's default renderer.
        if (renderer == null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }

        Component comp = renderer.getTableCellRendererComponent(table,
                tableColumn.getHeaderValue(), false, false, 0, 0);

        return comp.getPreferredSize().width;
    }

    /**
     * This method returns the width of the widest cell in given column
     */
    protected static int widestCellInColumn(JTable table,
            TableColumn tableColumn) {
        if (table == null) {
            throw new java.lang.IllegalArgumentException(
                    "widestCellInColumn null table");
        }

        if (tableColumn == null) {
            throw new java.lang.IllegalArgumentException(
                    "widestCellInColumn null table column");
        }

        // The model index is used both to fetch the renderer and to read the cell values.
        int columnIndex = tableColumn.getModelIndex();
        int width = 0;
        int maxw = 0;

        for (int row = 0; row < table.getRowCount(); row++) {
            TableCellRenderer renderer = table.getCellRenderer(row, columnIndex);
            Component comp = renderer.getTableCellRendererComponent(table,
                    table.getValueAt(row, columnIndex), false, false, row,
                    columnIndex);
            // Each cell is measured by its rendered component's preferred width, and the widest
            // one wins; an empty table gives 0.
            width = comp.getPreferredSize().width;
            maxw = width > maxw ? width : maxw;
        }

        return maxw;
    }
}
