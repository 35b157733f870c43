/*
 * Provides an editable one-column Swing table of keyword strings, with a popup to select and
 * delete rows, and it keeps every deleted keyword for later retrieval. The nested ExpressionsModel
 * stores keywords in keywordList and maps displayed rows to list positions through its indices
 * array. Sorting permutes that array and every refresh resets it to identity order;
 * getSelectedRow, getSelectedRows and SortSelectionModel translate through it. Keywords enter
 * through the refresh methods: text input always gets EXTRA_ROWS blank rows appended, and so do
 * arrays shorter than EXTRA_ROWS. Each refresh then rebuilds the model and installs a fresh
 * TextEditor on the rebuilt column. getExpressions returns the trimmed, distinct, non-blank
 * keywords.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;
import com.telnorix.gui.GenericPopup;
import com.telnorix.util.StringHelper;

import java.awt.Component;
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

public class SimpleKeywordTable extends JTable {
    /**
     * Values that ExpressionsModel.sortOrder alternates between; the first sort of a column yields
     * true, the same value as SORT_ASCENDING.
     */
    public static final boolean SORT_ASCENDING = true;

    public static final boolean SORT_DESCENDING = false;

    /**
     * Number of blank rows appended by refresh(String), and by refresh(String[]) when it gets
     * fewer than this many entries, so that empty cells are there to type new keywords into.
     */
    public final static int EXTRA_ROWS = 5;

    /**
     * Popup action that removes the selected rows from the keyword list and records each removed
     * value, blank padding included, in deletedList.
     */
    public static class DeleteAction extends GenericAction {
        private final SimpleKeywordTable table;

        DeleteAction(SimpleKeywordTable table) {
            this.table = table;
            this.setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.delete"));
            this.setCommand("delete");
            this.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.deleteDesc"));
            this.setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.deleteMnemonic"));
        }

        public void actionPerformed(ActionEvent e) {
            // getSelectedRows is overridden to return keywordList positions, so these values can
            // be compared directly with the loop index i below.
            int[] rows = table.getSelectedRows();
            if (rows == null || rows.length == 0) {
                return;
            }
            // Kept keywords are collected in storage order. The nested scan does up to rows.length
            // checks per keyword, e.g. 50 keywords and 3 selected rows make at most 150
            // comparisons.
            ArrayList list = new ArrayList();
            for (int i = 0; i < table.model.keywordList.size(); i++) {
                boolean selected = false;
                for (int j = 0; j < rows.length; j++) {
                    if (i == rows[j]) {
                        selected = true;
                        break;
                    }
                }
                if (!selected) {
                    list.add(table.model.keywordList.get(i));
                } else {
                    table.model.deletedList
                            .add(table.model.keywordList.get(i));
                }
            }
            String[] keywords = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                keywords[i] = (String) list.get(i);
            }
            // refresh(String[]) pads the kept keywords only when fewer than EXTRA_ROWS remain: 3
            // kept become 8 rows, 6 kept stay 6 rows. The rebuild also resets any sort order.
            table.refresh(keywords);
        }
    }

    /**
     * Moves every current row, blank padding included, to deletedList and leaves only empty rows.
     */
    public static class DeleteAllAction extends GenericAction {
        private final SimpleKeywordTable table;

        DeleteAllAction(SimpleKeywordTable table) {
            this.table = table;
            this.setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.deleteall"));
            this.setCommand("deleteall");
            this.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.deleteallDesc"));
        }

        public void actionPerformed(ActionEvent e) {
            for (int i = 0; i < table.model.keywordList.size(); i++) {
                table.model.deletedList.add(table.model.keywordList.get(i));
            }
            // An empty array is shorter than EXTRA_ROWS, so refresh produces exactly EXTRA_ROWS
            // blank rows.
            table.refresh(new String[0]);
        }
    }

    public static class SelectAllAction extends GenericAction {
        private final SimpleKeywordTable table;

        SelectAllAction(SimpleKeywordTable table) {
            this.table = table;
            this.setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.selectall"));
            this.setCommand("selectall");
            this.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.selectallDesc"));
            this.setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.selectallMnemonic"));
        }

        public void actionPerformed(ActionEvent e) {
            TableModel model = table.model;
            // Returning early avoids calling setSelectionInterval(0, -1) on an empty table.
            if (model.getRowCount() == 0)
                return;
            table.getSelectionModel().setSelectionInterval(0,
                    model.getRowCount() - 1);
            // Scrolls back to the first cell so the start of the selection is visible.
            Rectangle r = table.getCellRect(0, 0, true);
            table.scrollRectToVisible(r);
        }
    }

    /**
     * Context menu holding the select-all, delete and delete-all actions, in that order.
     */
    static class ExpressionsPopup extends GenericPopup {
        private final SimpleKeywordTable table;

        ExpressionsPopup(SimpleKeywordTable table) {
            super(table);
            this.table = table;
            add(new SelectAllAction(table));
            add(new DeleteAction(table));
            add(new DeleteAllAction(table));
        }
    }

    protected ExpressionsPopup popup;

    protected boolean pop;

    /**
     * Shared with the nested actions, which read and modify keywordList and deletedList directly.
     */
    protected ExpressionsModel model;

    /**
     * Header text for the single column. ExpressionsModel.getColumnName returns it for every
     * index, and getColumn(getColumnName(0)) finds the column by it.
     */
    protected String colname;

    /**
     * Text-field cell editor that commits its edit when focus leaves it. If a listener rejects the
     * edit by throwing, it keeps focus and beeps instead.
     */
    public static class TextEditor extends JTextField implements TableCellEditor {
        private int row;

        private int column;

        /**
         * Registered CellEditorListeners, kept free of duplicates by addCellEditorListener; JTable
         * registers itself here when it starts editing a cell.
         */
        private Vector/* <CellEditorListener> */listeners;

        /**
         * Text the cell held when editing began. Cancelling restores it, and both firing methods
         * reset it to null afterwards.
         */
        private String originalValue;

        private final SimpleKeywordTable table;

        public TextEditor(SimpleKeywordTable table) {
            this.table = table;
            listeners = new Vector();
            setRequestFocusEnabled(true);
            addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                }

                // Losing focus commits the edit rather than discarding it.
                public void focusLost(FocusEvent e) {
                    stopCellEditing();
                }
            });
        }

        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int r, int c) {
            row = r;
            column = c;
            // A null value leaves the field's previous text and originalValue untouched.
            if (value == null)
                return this;
            originalValue = (String) value;
            setText(originalValue.toString());
            // Selecting the edited cell keeps the table selection in step with the editor.
            table.setRowSelectionInterval(r, r);
            table.setColumnSelectionInterval(c, c);
            return this;
        }

        /**
         * Returns the raw text without trimming; trimming happens later, in getExpressions.
         */
        public Object getCellEditorValue() {
            return getText();
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        public boolean isCellEditable(EventObject e) {
            return true;
        }

        public boolean shouldSelectCell(EventObject e) {
            return true;
        }

        public boolean stopCellEditing() {
            getText();
            // If a listener throws, for example while JTable writes the value through setValueAt,
            // the editor stays active. Focus returns to the field, a beep signals the failure, and
            // false tells the caller that editing did not stop.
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

        public void addCellEditorListener(CellEditorListener listener) {
            if (listeners.indexOf(listener) == -1)
                listeners.addElement(listener);
        }

        public void removeCellEditorListener(CellEditorListener listener) {
            listeners.removeElement(listener);
        }

        /**
         * Restores the starting text before notifying listeners, so any listener that reads
         * getCellEditorValue sees the unedited text.
         */
        protected void fireEditingCanceled() {
            setText(originalValue.toString());
            ChangeEvent e = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++) {
                ((CellEditorListener) listeners.elementAt(i)).editingCanceled(e);
            }
            originalValue = null;
        }

        /**
         * Listeners are notified in registration order. JTable, as a listener, reads
         * getCellEditorValue and passes it to setValueAt, which can in turn refresh the whole
         * table.
         */
        protected void fireEditingStopped() {
            ChangeEvent e = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++) {
                ((CellEditorListener) listeners.elementAt(i)).editingStopped(e);
            }
            originalValue = null;
        }
    }

    /**
     * Single-column data model holding the keywords, the deleted keywords and
     * the display order of the rows.
     */
    public static class ExpressionsModel extends AbstractTableModel implements
            TableModelListener {
        /**
         * Keywords in storage order, blank padding included; getExpressionsAsList hands out this
         * same list.
         */
        protected ArrayList/* <String> */keywordList;

        /**
         * Every keyword removed by the delete actions. update creates it only when it is null and
         * does not clear it, so it accumulates across refreshes.
         */
        protected ArrayList/* <String> */deletedList;

        /**
         * Maps each displayed row to its position in keywordList, e.g. getValueAt(row) reads
         * keywordList.get(indices[row]). sort permutes this array and update resets it to 0..n-1.
         */
        protected int[] indices;

        /**
         * Last sort direction for each column, keyed by column number.
         */
        protected Hashtable/* <Integer,Boolean> */lastOrder;

        private final SimpleKeywordTable table;

        public ExpressionsModel(final SimpleKeywordTable table,
                String[] keywords) {
            this.table = table;
            // Null is rejected here even though update itself treats a null array as empty.
            if (keywords == null) {
                throw new IllegalArgumentException("Null keywords");
            }
            // lastOrder is created once, before update, and later refreshes do not reset it, so a
            // column's sort direction keeps alternating across rebuilds.
            lastOrder = new Hashtable();
            update(keywords);
        }

        /**
         * Replaces the keyword list with a copy of the array and resets indices to identity order,
         * e.g. three keywords give {0, 1, 2}. Any earlier sort order is dropped.
         */
        protected synchronized void update(String[] keywords) {
            if (deletedList == null) {
                deletedList = new ArrayList();
            }
            keywordList = new ArrayList();
            for (int i = 0; (keywords != null) && (i < keywords.length); i++) {
                keywordList.add(keywords[i]);
            }
            indices = new int[keywordList.size()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = i;
            }

        }

        /**
         * Returns as many zeros as num has decimal digits. For num 123 the checks 12>0 and 1>0
         * pass, so size is 3 and the result is "000". Any num below 10, zero and negatives
         * included, gives "0".
         */
        protected final String getPattern(int num) {
            int size = 1;
            for (int i = 10; ((num / i) > 0); i *= 10) {
                size++;
            }
            StringBuffer buf = new StringBuffer(size);
            for (int i = 0; i < size; i++) {
                buf.append('0');
            }
            return buf.toString();
        }

        /**
         * The structure change makes JTable rebuild its columns from the model when
         * autoCreateColumnsFromModel is on (the default), which drops the editor set earlier. The
         * last step therefore installs a new TextEditor on the rebuilt column, found by its header
         * name.
         */
        protected synchronized void refresh(String[] keywords) {
            update(keywords);
            fireTableStructureChanged();
            fireTableDataChanged();
            this.table.getColumn(getColumnName(0)).setCellEditor(
                    new TextEditor(this.table));
        }

        /**
         * row is a display row; indices translates it to a keywordList position.
         */
        public synchronized Object getValueAt(int row, int col) {
            return keywordList.get(indices[row]);
        }

        /**
         * The value is stored at the translated position. Editing the last displayed row (row ==
         * size - 1) calls table.refresh(), which rebuilds from the cleaned, comma-joined keywords
         * and appends EXTRA_ROWS fresh blank rows.
         */
        public synchronized void setValueAt(Object aValue, int row, int column) {
            String value = (String) keywordList.get(indices[row]);
            keywordList.set(indices[row], aValue);

            if (row == keywordList.size() - 1) {
                this.table.refresh();
            }
        }

        /**
         * Only prints the event to standard output; nothing in the model changes in response.
         */
        public synchronized void tableChanged(TableModelEvent e) {
            System.out.println("tableChanged(" + e + ")");
        }

        /**
         * Toggles and returns the sort order for the given column. If there is
         * no stored order for that column or it is false, then return true.
         */
        protected synchronized boolean sortOrder(int column) {
            // Boxed so the column number can serve as the Hashtable key.
            Integer col = new Integer(column);
            Boolean order = (Boolean) lastOrder.get(col);
            if (order == null)
                order = Boolean.FALSE;

            // Cycle the sort order. e.g., ascending to descending or vice
            // versa...
            Boolean sortOrder = new Boolean(!order.booleanValue());
            lastOrder.put(col, sortOrder);
            return sortOrder.booleanValue();
        }

        public synchronized void sort(int sortCol) {
            // Exchange sort over indices only; keywordList itself keeps its order. With true, a
            // pair is swapped when the earlier entry compares lower, so the greatest string moves
            // to the front: b,a,c becomes c,a,b after i=0 and c,b,a after i=1. With false the
            // smallest string comes first.
            boolean ascending = sortOrder(sortCol);
            int size = getRowCount();
            for (int i = 0; i < size; i++) {
                for (int j = i + 1; j < size; j++) {
                    if (ascending) {
                        if (compare(indices[i], indices[j], sortCol) < 0)
                            swap(i, j);
                    } else {
                        if (compare(indices[i], indices[j], sortCol) > 0)
                            swap(i, j);
                    }
                }
            }
            // Tells listeners that the rows must be redrawn in their new order.
            fireTableStructureChanged();
        }

        public void swap(int i, int j) {
            int tmp = indices[i];
            indices[i] = indices[j];
            indices[j] = tmp;
        }

        /**
         * row1 and row2 are keywordList positions, not display rows, and column is ignored. A null
         * string1 throws inside compareTo and yields -1, so two nulls also give -1. A null string2
         * alone makes compareTo throw and yields 1.
         */
        public int compare(int row1, int row2, int column) {
            String string1 = (String) keywordList.get(row1);
            String string2 = (String) keywordList.get(row2);
            try {
                return string1.compareTo(string2);
            } catch (Exception e) {
                return (string1 == null) ? -1 : 1;
            }
        }

        public boolean isCellEditable(int row, int column) {
            return true;
        }

        public synchronized int getColumnCount() {
            return 1;
        }

        /**
         * Every column index gets the same name; getColumn(getColumnName(0)) relies on this being
         * the header text.
         */
        public synchronized String getColumnName(int column) {
            return table.colname;
        }

        public synchronized int getRowCount() {
            return keywordList.size();
        }

        /**
         * Selection model that stores the selection at the list positions that indices maps
         * display rows to. It falls back to the plain behaviour for negative or out-of-range
         * arguments, and each mapped call prints a trace line.
         */
        public static class SortSelectionModel extends
                DefaultListSelectionModel {
            private final ExpressionsModel model;

            public SortSelectionModel(ExpressionsModel model) {
                this.model = model;
            }

            /**
             * Looks for the display position j whose indices entry equals i and reports the stored
             * selection at j. If no entry equals i, it reports the stored selection at i itself.
             */
            public boolean isSelectedIndex(int i) {
                for (int j = 0; j < model.indices.length; j++) {
                    if (model.indices[j] == i) {
                        System.out.println("---- isSelectedIndex(" + i + ") "
                                + j + " == " + super.isSelectedIndex(j));
                        return super.isSelectedIndex(j);
                    }
                }
                return super.isSelectedIndex(i);
            }

            /**
             * Only the anchor is mapped directly. The rest of the range is added one row at a time
             * through the overridden addSelectionInterval. E.g. with indices {2, 0, 1},
             * setSelectionInterval(0, 1) selects positions 2 and 0.
             */
            public void setSelectionInterval(int anchor, int lead) {
                if (anchor < 0 || lead < 0 || model.indices == null
                        || anchor >= model.indices.length
                        || lead >= model.indices.length) {
                    super.setSelectionInterval(anchor, lead);
                    return;
                }
                System
                        .out.println("---setSelectionInterval(" + anchor + ","
                                + lead + " == " + model.indices[anchor]);

                super
                        .setSelectionInterval(model.indices[anchor],
                                model.indices[anchor]);
                for (int i = anchor + 1; i <= lead; i++) {
                    addSelectionInterval(i, i);
                }
            }

            /**
             * Each display row from anchor to lead is mapped and added on its own; a range with
             * lead below anchor adds nothing.
             */
            public void addSelectionInterval(int anchor, int lead) {
                if (anchor < 0 || lead < 0 || model.indices == null
                        || anchor >= model.indices.length
                        || lead >= model.indices.length) {
                    super.addSelectionInterval(anchor, lead);
                    return;
                }
                System.out.println("---addSelectionInterval(" + anchor + ","
                        + lead + " == " + model.indices[anchor]);
                for (int i = anchor; i <= lead; i++) {
                    super.addSelectionInterval(model.indices[i],
                            model.indices[i]);
                }
            }

            /**
             * Mirrors addSelectionInterval, removing each mapped row on its own.
             */
            public void removeSelectionInterval(int anchor, int lead) {
                if (anchor < 0 || lead < 0 || model.indices == null
                        || anchor >= model.indices.length
                        || lead >= model.indices.length) {
                    super.removeSelectionInterval(anchor, lead);
                    return;
                }
                System.out.println("---removeSelectionInterval(" + anchor + ","
                        + lead + " == " + model.indices[anchor]);
                for (int i = anchor; i <= lead; i++) {
                    super.removeSelectionInterval(model.indices[i],
                            model.indices[i]);
                }
            }

            /**
             * The anchor, like the lead below, is stored as a mapped position.
             */
            public void setAnchorSelectionIndex(int anchor) {
                if (anchor < 0 || model.indices == null
                        || anchor >= model.indices.length) {
                    super.setAnchorSelectionIndex(anchor);
                    return;
                }
                System.out.println("---setAnchorSelectionIndex() " + anchor
                        + " == " + model.indices[anchor]);
                super.setAnchorSelectionIndex(model.indices[anchor]);
            }

            public void setLeadSelectionIndex(int lead) {
                if (lead < 0 || model.indices == null
                        || lead >= model.indices.length) {
                    super.setLeadSelectionIndex(lead);
                    return;
                }
                System.out.println("---setLeadSelectionIndex() " + lead
                        + " == " + model.indices[lead]);
                super.setLeadSelectionIndex(model.indices[lead]);
            }
        }
    }

    /**
     * Starts with no rows at all; blank padding appears only after a refresh call.
     */
    public SimpleKeywordTable(String colname) {
        this(new String[0], colname);
    }

    public SimpleKeywordTable(String[] keywords, String columnName) {
        // A null or empty column name falls back to the configured keywords label.
        if (columnName == null || columnName.length() == 0) {
            columnName = ConfigManager.getInstance().getString(
                    "plexdomain.gui.keywords");
        }
        // colname must be set before the model is created, because setModel builds the column from
        // getColumnName, which reads this field.
        this.colname = columnName;
        this.model = new ExpressionsModel(this, keywords);
        setModel(model);

        this.popup = new ExpressionsPopup(this);
        getTableHeader();

        getSelectionModel().setSelectionMode(
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The initial column gets its editor here; each later refresh installs its own.
        getColumn(getColumnName(0)).setCellEditor(new TextEditor(this));
        // Stops the current edit when the pointer leaves the table's bounds, so typed text is
        // committed rather than left pending. Any Throwable from finding or stopping the editor is
        // ignored.
        addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                if (getComponentAt(e.getPoint()) == null) {
                    try {
                        int row = getEditingRow();
                        int column = getEditingColumn();
                        getCellEditor(column, row).stopCellEditing();
                    } catch (Throwable ignore) {
                    }
                }
            }
        });

    }

    /**
     * Rebuilds from an empty expression string; deletedList is left as it is.
     */
    public synchronized void clear() {
        refresh("");
    }

    public synchronized void refresh(String expressions) {
        // The delimiter string covers comma, semicolon, space, carriage return and newline. A null
        // result is treated as no keywords.
        String params[] = StringHelper.split(expressions, ",; \r\n");
        if (params == null)
            params = new String[0];
        // Text input always gets EXTRA_ROWS blank rows after its keywords, e.g. 3 keywords give 8
        // rows.
        String newExprs[] = new String[EXTRA_ROWS + params.length];

        for (int i = 0; i < newExprs.length; i++) {
            if (i < params.length)
                newExprs[i] = params[i];
            else
                newExprs[i] = "";
        }
        model.refresh(newExprs);
    }

    /**
     * Round-trips the current contents through getExpression. The rebuilt list holds the distinct
     * trimmed non-blank keywords, re-split at the delimiters, followed by EXTRA_ROWS blank rows.
     */
    public void refresh() {
        refresh(getExpression());
    }

    public synchronized void refresh(String[] params) {
        // Arrays with at least EXTRA_ROWS entries are used as they are, even if none of them is
        // blank. Shorter or null arrays get EXTRA_ROWS blanks appended, e.g. 2 entries become 7
        // rows.
        if (params == null || params.length < EXTRA_ROWS) {
            if (params == null)
                params = new String[0];

            String newExprs[] = new String[EXTRA_ROWS + params.length];
            for (int i = 0; i < newExprs.length; i++) {
                if (i < params.length)
                    newExprs[i] = params[i];
                else
                    newExprs[i] = "";
            }
            params = newExprs;
        }
        model.refresh(params);
    }

    /**
     * Returns the live list in storage order, blank rows included; changing it fires no table
     * events.
     */
    public ArrayList/* <String> */getExpressionsAsList() {
        return model.keywordList;
    }

    /**
     * Joins the cleaned keywords from getExpressions with commas.
     */
    public String getExpression() {
        return StringHelper.join(getExpressions(), ",");
    }

    /**
     * Walks keywordList in storage order, not display order. It trims each value, skips null or
     * blank ones and keeps only the first copy of each trimmed value: " a", "b", "a", "" give
     * {"a", "b"}.
     */
    public String[] getExpressions() {
        ArrayList/* <String> */list = new ArrayList();
        ArrayList/* <String> */kws = model.keywordList;
        for (int i = 0; i < kws.size(); i++) {
            String value = (String) kws.get(i);
            if (value != null && value.trim().length() > 0) {
                if (list.indexOf(value.trim()) == -1) {
                    list.add(value.trim());
                }
            }
        }
        String[] keywords = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            keywords[i] = (String) list.get(i);
        }

        return keywords;
    }

    /**
     * Returns the live accumulated list, which can hold the same value more than once if it was
     * deleted repeatedly.
     */
    public ArrayList/* <String> */getDeletedExpressions() {
        return model.deletedList;
    }

    /**
     * Translates the display row through indices so callers get a keywordList position. The null
     * checks cover calls made before the model field is assigned, and -1 for no selection passes
     * through unchanged.
     */
    public int getSelectedRow() {
        int row = super.getSelectedRow();
        if (row >= 0 && model != null && model.indices != null) {
            return model.indices[row];
        }
        return row;
    }

    /**
     * Applies the same translation to each selected row; an empty selection gives an empty array.
     */
    public int[] getSelectedRows() {
        int[] rows = super.getSelectedRows();
        if (model != null && model.indices != null) {
            int[] indices = new int[rows.length];
            for (int i = 0; i < rows.length; i++) {
                indices[i] = model.indices[rows[i]];
            }
            return indices;
        }
        return rows;
    }

    public boolean isEditable() {
        return true;
    }

    public boolean isCellEditable(int row, int col) {
        return true;
    }

    /**
     * This method is used to reset the row size to accommodate all fonts in the
     * table.
     */
    public void setMaxRowHeight() {
        // JTable rejects row heights below 1, so on a table with no rows, where getMaxRowHeight
        // returns 0, this call throws.
        setRowHeight(getMaxRowHeight());
    }

    /** Returns the maximum height of any given row in a JTable. */
    public int getMaxRowHeight() {
        int maxHeight = 0;
        int controlHeight = 0;

        for (int i = 0; i < getColumnCount(); i++) {
            controlHeight = getMaxRowHeightForColumn(getColumnModel().getColumn(
                    i));
            maxHeight = Math.max(controlHeight, maxHeight);
        }
        return maxHeight;
    }

    /** Returns the maximum height of any given row in a column. */
    public int getMaxRowHeightForColumn(TableColumn column) {
        int weight = 0;
        int maxHeight = 0;

        int col = column.getModelIndex();
        for (int i = 0; i < getRowCount(); i++) {
            Component control = getCellRenderer(i, col)
                    .getTableCellRendererComponent(this, getValueAt(i, col),
                            false, false, i, col);
            // Uses the renderer component's maximum size rather than its preferred size. Every row
            // is rendered, so the cost grows with the row count.
            int controlHeight = control.getMaximumSize().height;
            maxHeight = Math.max(controlHeight, maxHeight);
        }
        return maxHeight;
    }

    /**
     * Resizes all columns to fit the allotted space. If reducing column widths
     * doesn't fit the allotted space then it stays in the format similar to
     * AUTO_RESIZE_OFF when the table width exceeds available.
     * 
     * @param minColumnWidth
     *            Minimum pixels wide that all columns should get to
     * @param maxColumnWidth
     *            Maximum pixels wide that all columns should get to
     */
    public void resizeTable(int minColumnWidth, int maxColumnWidth) {
        // availWidth is the current on-screen width, which is 0 before layout; in that case the
        // spare-width pass below is skipped.
        int availWidth = getSize().width;
        int columnCount = getColumnCount();
        int finalWidth = 0;

        // Set default values for minimum and maximum column width if none
        // were
        // passed in.
        if (minColumnWidth <= 0) {
            minColumnWidth = 10;
        }
        if (maxColumnWidth <= 0)
            maxColumnWidth = availWidth / columnCount;
        Vector maxedColumns = new Vector();
        int totalNeeded = 0;
        int maxNeeded = -1;
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = getColumn(getColumnName(i));
            int width = getPreferredWidthForColumn(this, column);
            // Each column gets a fixed width because min and max are set to the same value.
            // Columns wider than the cap are remembered, with their needed width, for the
            // spare-width pass.
            if (width < minColumnWidth) {
                width = minColumnWidth;
            } else if (width > maxColumnWidth) {
                maxedColumns.addElement(new Object[] { column,
                        new Integer(width) });
                totalNeeded += width;
                maxNeeded = (width > maxNeeded) ? width : maxNeeded;
                width = maxColumnWidth;
            }
            column.setMinWidth(width);
            column.setMaxWidth(width);
            finalWidth += width;
        }

        // Spare width is shared among capped columns in proportion to their need, and the column
        // with the largest need also takes the rounding remainder. E.g. avail 500, cap 100, needs
        // 150 then 300: diff is 300 and totalNeeded 450. The first column gets 100 extra (200
        // wide), the second 200 extra plus remainder 0 (300 wide).
        if (availWidth != 0 && finalWidth < availWidth) {
            int diff = availWidth - finalWidth;
            int used = 0;
            for (int i = 0; i < maxedColumns.size(); i++) {
                Object[] obj = (Object[]) maxedColumns.elementAt(i);
                TableColumn column = (TableColumn) obj[0];
                Integer w = (Integer) obj[1];
                // Share of the spare width proportional to the needed width
                int add = (int) ((float) w.intValue() / totalNeeded * diff);
                // used counts the width handed out so far; the remainder is taken from it when the
                // column with the largest need is reached.
                used += add;
                if (w.intValue() == maxNeeded) {
                    int remainder = diff - used;
                    column.setMinWidth(maxColumnWidth + add + remainder);
                    column.setMaxWidth(maxColumnWidth + add + remainder);
                } else {
                    column.setMinWidth(maxColumnWidth + add);
                    column.setMaxWidth(maxColumnWidth + add);
                }
            }
        }

        sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * Get the preferred width of a column, the larger of its header width and
     * its widest cell. Note this call is expensive
     * 
     * @param table
     *            The table
     * @param tcol
     *            The table column
     * @return The preferred width
     */
    protected static int getPreferredWidthForColumn(JTable table,
            TableColumn tcol) {
        if (table == null)
            throw new IllegalArgumentException(
                    "getPreferredWidthForColumn null table");
        if (tcol == null)
            throw new IllegalArgumentException(
                    "getPreferredWidthForColumn null table column");
        // Adds two pixels of padding to each measure before taking the larger one.
        int hw = columnHeaderWidth(table, tcol) + 2; // Add a little padding
        int cw = widestCellInColumn(table, tcol) + 2;
        return (hw > cw) ? hw : cw;
    }

    /**
     * Get the width of the column's header
     * 
     * @param table
     *            The table
     * @param tcol
     *            The table column
     * @return The width of the column's header
     */
    protected static int columnHeaderWidth(JTable table, TableColumn tcol) {
        if (table == null)
            throw new IllegalArgumentException("columnHeaderWidth null table");
        if (tcol == null)
            throw new IllegalArgumentException(
                    "columnHeaderWidth null table column");
        // A column without its own header renderer is measured with the header's default renderer.
        TableCellRenderer renderer = tcol.getHeaderRenderer();
        if (renderer == null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        Component comp = renderer.getTableCellRendererComponent(table, tcol
                .getHeaderValue(), false, false, 0, 0);
        return comp.getPreferredSize().width;
    }

    /**
     * Get the width of the widest cell
     * 
     * @param table
     *            The table
     * @param tcol
     *            The table column
     * @return The width of the widest cell in the column
     */
    protected static int widestCellInColumn(JTable table, TableColumn tcol) {
        if (table == null)
            throw new IllegalArgumentException("widestCellInColumn null table");
        if (tcol == null)
            throw new IllegalArgumentException(
                    "widestCellInColumn null table column");
        // Renders every row of the column, which is what makes the width calculation expensive. An
        // empty table gives 0, so the header width decides.
        int col = tcol.getModelIndex();
        int width = 0;
        int maxw = 0;
        for (int i = 0; i < table.getRowCount(); i++) {
            Component comp = table.getCellRenderer(i, col)
                    .getTableCellRendererComponent(table,
                            table.getValueAt(i, col), false, false, i, col);
            width = comp.getPreferredSize().width;  
            maxw = (width > maxw) ? width : maxw;
        }
        return maxw;
    }
}
