/*
 * Shows any TableModel through a SortDecorator that keeps an array mapping each displayed row to a
 * row of the wrapped model, so a sort reorders only that array and never the data. setModel wraps
 * whatever it is given. The header listener installed by init sorts by the clicked model column.
 * getSelectedRow and getSelectedRows map view rows back through the same array, so callers get
 * model rows. Column widths are measured by running each header and cell renderer and reading its
 * size, either as preferred widths or as a pinned layout in resizeTable. The nested classes supply
 * header, checkbox, color and alternating-row renderers, plus text, checkbox and color editors.
 */
package com.telnorix.gui;

import com.telnorix.util.WholeNumberField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SortedTable extends JTable implements ComponentListener {
    public static final boolean SORT_ASCENDING = true;
    public static final boolean SORT_DESCENDING = false;
    /**
     * Shared by every table and decorator. The pattern gives month/day/four-digit year and a
     * 12-hour time with an AM/PM marker, in the default locale.
     */
    private static DateFormat dateFormatter = new SimpleDateFormat(
            "MM/dd/yyyy hh:mm:ssa", Locale.getDefault());
    /**
     * Refers to the decorator that JTable holds once setModel has run; the selection mapping and
     * the format flag accessors read it.
     */
    protected SortDecorator sorter;
    /**
     * Defaults to false; isCellEditable returns it for every cell.
     */
    protected boolean editable;

    public SortedTable() {
        // JTable's own constructor installs a default model through the overridden setModel, so
        // even this form ends up with a SortDecorator. Neither sorter nor editable has an
        // initializer; adding one would reset the value after super returns.
        super();
        init();
    }

    public SortedTable(int numRows, int numColumns) {
        super();
        // super() has already installed a wrapped default model; this replaces it with one of the
        // requested size.
        setModel(new SortDecorator(new DefaultTableModel(numRows, numColumns)));
        init();
    }

    public SortedTable(Object rowData[][], Object columnNames[]) {
        super();
        this.setModel(new SortDecorator(new DefaultTableModel(rowData,
                columnNames)));
        init();
    }

    public SortedTable(TableModel dm) {
        super();
        this.setModel(new SortDecorator(dm));
        init();
    }

    public SortedTable(TableModel dm, TableColumnModel cm) {
        super();
        this.setModel(new SortDecorator(dm));
        // The column model is set after the data model, so the caller's columns replace any that
        // were created from the model.
        this.setColumnModel(cm);
        init();
    }

    public SortedTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super();
        this.setModel(new SortDecorator(dm));
        this.setColumnModel(cm);
        this.setSelectionModel(sm);
        init();
    }

    public SortedTable(Vector rowData, Vector columnNames) {
        super();
        this.setModel(new SortDecorator(
                new DefaultTableModel(rowData, columnNames)));
        init();
    }

    /**
     * Accepts a decorator as is and wraps anything else, so callers may pass either kind and
     * sorter stays the model JTable holds.
     */
    public void setModel(TableModel m) {
        if (m == null)
            throw new IllegalArgumentException("Cannot set a null TableModel");
        if (m instanceof SortDecorator)
            sorter = (SortDecorator) m;
        else
            sorter = new SortDecorator(m);
        super.setModel(sorter);
    }

    /*
     * getSelectedRow is used by client code to find out which row is 
     * currently selected.   This overridden method will return the row 
     * index in the underlying TableModel which is unaffected by the
     * sorting.
     */
    public int getSelectedRow() {
        int selectedRow = super.getSelectedRow();

        // Rows past the end of indices, such as right after the wrapped model grew, are returned
        // unmapped. Example: with indices {2, 0, 1}, view row 0 maps to model row 2.
        if (selectedRow >= 0 && sorter != null && sorter.indices != null
                && selectedRow < sorter.indices.length)
            selectedRow = sorter.indices[selectedRow];

        return (selectedRow);
    }


    /*
     * getSelectedRows is used by client code to find out which rows are 
     * currently selected.   This overridden method will return the row 
     * indices in the underlying TableModel which are unaffected by the
     * sorting.
     */
    public int[] getSelectedRows() {
        // On any runtime failure while mapping, the error is printed and an empty array is
        // returned, as if nothing were selected.
        try {
            int[] selectedRows = super.getSelectedRows();
            if (sorter != null && sorter.indices != null) {
                // Example: with indices {2, 0, 1} and view rows {0, 2} selected, the result is {2,
                // 1}.
                int[] realRows = new int[selectedRows.length];

                // for each of the selected rows, we need to translate it to the underlying TableModel 
                // row. 
                for (int i = 0; i < selectedRows.length; i++)
                    realRows[i] = sorter.indices[selectedRows[i]];

                return (realRows);
            }

            return (selectedRows);
        }
        catch (RuntimeException e) {
            System.out.print("****** SortedTable.getSelectedRows failed "
                    + e);
            return new int[]{};
        }
    }

    public void setEditable(boolean v) {
        editable = v;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Row and column are ignored, so one flag governs the whole table; the wrapped model's own
     * answer is not consulted here.
     */
    public boolean isCellEditable(int row, int col) {
        return editable;
    }

    public void setMultilineRenderer(int columnIndex, String headerString) {
        // Looks the column up by its name, so column identifiers or header values must match the
        // names. The renderer replaces its text with the header value each time it paints, so
        // headerString is only the initial text.
        getColumn(getColumnName(columnIndex))
                .setHeaderRenderer(new MultilineHeaderRenderer(headerString));
    }

    public void setMaxRowHeight() {
        // look at all rows
        int max = getMaxRowHeight();
        // JTable rejects a row height below 1, so this needs at least one row and one column; with
        // none, getMaxRowHeight returns 0.
        setRowHeight(max);
    }

    // look at all rows and all columns
    public int getMaxRowHeight() {
        // Takes the tallest result over all columns; each cell is rendered unselected and
        // unfocused.
        int maxheight = 0, max = 0;
        for (int c = 0; c < getColumnCount(); c++) {
            TableColumn tc = getColumnModel().getColumn(c);
            maxheight = getMaxRowHeightForColumn(tc);
            if (maxheight > max)
                max = maxheight;
        }
        return max;
    }

    // look at all rows
    public int getMaxRowHeightForColumn(TableColumn tc) {
        int maxheight = 0, max = 0, col = tc.getModelIndex();
        for (int r = 0; r < getRowCount(); r++) {
            TableCellRenderer renderer = getCellRenderer(r, col);
            Component comp = renderer.getTableCellRendererComponent(this,
                    getValueAt(r, col), false, false, r, col);
            // Here the renderer's maximum size decides the height, while the width helpers below
            // use the preferred size.
            maxheight = (int) comp.getMaximumSize().getHeight();
            if (maxheight > max)
                max = maxheight;
        }
        return max;
    }

    public void setAutoResize(Container parent) {
        setPreferredWidthForAll();
        // From now on, each resize of parent while it is visible and showing recomputes preferred
        // widths through componentResized.
        parent.addComponentListener(this);
    }

    public void setPreferredWidthForAll() {
        for (int i = 0, n = getColumnCount(); i < n; ++i) {
            TableColumn tc = getColumn(getColumnName(i));
            // The extra 2 comes on top of the 2 pixels the helper already adds. Example: a header
            // of 40 and a widest cell of 55 give max(42, 57) = 57, so the preferred width is 59.
            tc.setPreferredWidth(getPreferredWidthForColumn(this, tc) + 2);
        }
    }

    /**
     * Resize columns according to preferred column size. Columns smaller than
     * minimum are expanded to minimum size. Columns wider than normal are
     * limited to the normal width, and any slack space is shared among those
     * columns in proportion to their preferred width; the widest of them also
     * gets what is left over after rounding.
     * 
     * @param minCellSize
     *            minimum column width
     * @param normalCellSize
     *            column wider than this is probably unwieldy
     */
    public void resizeTable(int minCellSize, int normalCellSize) {

        // loop counters
        int iCol, iOver;

        int colWidth; // preferred width of current column
        int slack = 0; // available slack space
        int remainder; // remaining slack space after dividing & distributing
        TableColumn col; // current column

        // Starts at -1 so that the first blocked width always replaces it.
        int maxOverWidth = -1; // width of widest blockedColumn

        int availableSize = getSize().width;
        // Non-positive arguments select defaults: a minimum of 10, and an equal share of the
        // current width per column. The second default needs at least one column.
        if (minCellSize <= 0)
            minCellSize = 10;
        if (normalCellSize <= 0)
            normalCellSize = availableSize / getColumnCount();

        // collect blockedColumn widths bigger than max and compute the total width
        Vector blockedColumns = new Vector();
        int sumWidth = 0; // sum of assigned column widths
        int sumOverWidth = 0; // sum of blockedColumns' preferred widths
        for (iCol = 0; iCol < getColumnCount(); ++iCol) {
            col = getColumn(getColumnName(iCol));
            colWidth = getPreferredWidthForColumn(this, col); // column is in normal width
            if (colWidth < minCellSize)
                colWidth = minCellSize; // column below minimum, set to minimum
            else if (colWidth > normalCellSize) { // column is larger than max
                // Each entry pairs the column with its unclamped preferred width, so the slack
                // pass can weigh columns by how much they wanted.
                blockedColumns.addElement(new Object[]{col,
                        new Integer(colWidth)});
                sumOverWidth += colWidth;
                if (colWidth > maxOverWidth)
                    maxOverWidth = colWidth;
                colWidth = normalCellSize; // normalize it
            }
            // Equal min and max pin the width, so sizeColumnsToFit cannot stretch or shrink this
            // column later. Blocked columns are pinned again below when there is slack.
            col.setMinWidth(colWidth);
            col.setMaxWidth(colWidth);
            sumWidth += colWidth;
        }

        // nothing to do if no slack
        if (availableSize != 0 && sumWidth < availableSize) {
            // calculate and assign to columns their shares of remaining slack
            // assignment formula is: column = max + (colWidth/sumOverWidth) * slack
            slack = availableSize - sumWidth;
            // Float shares are truncated to int, and remainder collects the lost fractions.
            // Example: width 500, normal 100, preferred widths 5, 80, 150, 250 pin to 10, 80, 100,
            // 100 (sum 290). That leaves a slack of 210, shares of 78 and 131, and a remainder of
            // 1.
            remainder = slack;
            for (iOver = 0; iOver < blockedColumns.size(); ++iOver)
                remainder -= (int) (((Integer) ((Object[]) blockedColumns.elementAt(iOver))[1]).intValue() * 1.0f / sumOverWidth * slack);
            for (iOver = 0; iOver < blockedColumns.size(); ++iOver) {
                Object[] o = (Object[]) blockedColumns.elementAt(iOver);
                col = (TableColumn) o[0];
                colWidth = ((Integer) o[1]).intValue();
                int addedWidth = (int) (colWidth * 1.0f / sumOverWidth * slack);
                // add the remainder, if any, to the widest column
                if (colWidth == maxOverWidth) {
                    // In that example the widest column becomes 100 + 131 + 1 = 232 and the other
                    // 100 + 78 = 178, filling 500 exactly. Columns that tie for widest each
                    // receive the remainder.
                    col.setMinWidth(normalCellSize + addedWidth + remainder);
                    col.setMaxWidth(normalCellSize + addedWidth + remainder);
                }
                else {
                    col.setMinWidth(normalCellSize + addedWidth);
                    col.setMaxWidth(normalCellSize + addedWidth);
                }
            }
        }
        // With no slack, before the table has a size, or when no column was blocked, the columns
        // keep the widths pinned in the first loop.
        this.sizeColumnsToFit(0); // resize columns to fill width of viewport
    }

    protected static int getPreferredWidthForColumn(JTable table,
                                                    TableColumn col) {
        if (table == null)
            throw new IllegalArgumentException(
                    "getPreferredWidthForColumn null table");
        if (col == null)
            throw new IllegalArgumentException(
                    "getPreferredWidthForColumn null table column");
        // Both measurements get 2 pixels of padding and the larger wins.
        int hw = columnHeaderWidth(table, col) + 2;
        int cw = widestCellInColumn(table, col) + 2;
        return hw > cw ? hw : cw;
    }

    protected static int columnHeaderWidth(JTable table, TableColumn col) {
        if (table == null)
            throw new IllegalArgumentException("columnHeaderWidth null table");
        if (col == null)
            throw new IllegalArgumentException(
                    "columnHeaderWidth null table column");
        // A renderer set on the column takes precedence; otherwise the header's default renderer
        // is used, which needs the table to have a header.
        TableCellRenderer renderer = col.getHeaderRenderer();
        if (renderer == null)
            renderer = table.getTableHeader().getDefaultRenderer();
        Object hdr = col.getHeaderValue();
        boolean isSelected = false;
        boolean hasFocus = false;
        int row = 0;
        int column = 0;
        // Only the preferred width matters, so the header is rendered unselected and unfocused at
        // row 0 and column 0.
        Component comp = renderer.getTableCellRendererComponent(table, hdr,
                isSelected, hasFocus, row, column);
        return (int) comp.getPreferredSize().getWidth();
    }

    protected static int widestCellInColumn(JTable table, TableColumn col) {
        if (table == null)
            throw new IllegalArgumentException("widestCellInColumn null table");
        if (col == null)
            throw new IllegalArgumentException(
                    "widestCellInColumn null table column");
        int c = col.getModelIndex();
        int width = 0;
        // Renders every row, so the cost grows with the row count. An empty table gives 0, and the
        // header then decides the width.
        for (int r = 0; r < table.getRowCount(); ++r) {
            TableCellRenderer renderer = table.getCellRenderer(r, c);
            Component comp = renderer.getTableCellRendererComponent(table,
                    table.getValueAt(r, c), false, false, r, c);
            int w = (int) comp.getPreferredSize().getWidth();
            width = w > width ? w : width;
        }
        return width;
    }

    protected void init() {
        // Header clicks are the only trigger for sorting shown here. Each click on the same column
        // flips its direction, starting with ascending.
        getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = getColumnModel();
                // A click to the right of the last column gives -1, which stays -1 after
                // conversion, and sort returns at once for negative columns.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());

                int column = convertColumnIndexToModel(viewColumn);
                if (getModel() instanceof SortDecorator) {
                    ((SortDecorator) getModel()).sort(column);
                    // The decorator hands its listeners to the wrapped model, so sort's own event
                    // does not reach the table. This call is what makes the table drop its
                    // selection and repaint in the new order.
                    tableChanged(new TableModelEvent(getModel()));
                    try {
                        // we need to show the top of the table after sorting
                        if (getModel().getRowCount() > 0) {
                            // Selecting view row 0 and scrolling to its rectangle brings the top
                            // of the table into view; any failure here is ignored.
                            getSelectionModel().setSelectionInterval(0, 0);
                            // JTable's own getSelectedRow is used because getCellRect needs a view
                            // row, not the model row that the override returns.
                            int selectedRow = SortedTable.super.getSelectedRow();
                            if (selectedRow != -1) {
                                Rectangle r = getCellRect(selectedRow, 0, true);
                                scrollRectToVisible(r);
                            }
                        }
                    }
                    catch (Exception ex) {
                    }
                }
                else
                    System.out.println(getClass().getName()
                            + ".init() unable to sort table by column "
                            + viewColumn + ", because model is "
                            + getModel().getClass().getName());
            }
        });
        // Every constructor calls init after the model is set, so header sorting and the extra
        // renderers are always installed.
        setupColorRenderer();
    }

    protected void setupIntegerEditor(JTable table) {
        final WholeNumberField field = new WholeNumberField(0, 5);
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        // getCellEditorValue is overridden so the table receives an Integer built from the field's
        // value rather than its text.
        DefaultCellEditor editor = new DefaultCellEditor(field) {
            public Object getCellEditorValue() {
                return new Integer(field.getValue());
            }
        };
        // Installs the editor on the table passed in, which need not be this one.
        table.setDefaultEditor(Integer.class, editor);
    }

    protected void setupColorRenderer() {
        // Besides the color renderer, Boolean cells get the checkbox renderer.
        setDefaultRenderer(Color.class, new ColorRenderer(true));
        setDefaultRenderer(Boolean.class, new BooleanRenderer());
    }

    protected void setupColorEditor() {
        // setText is a no-op, so the button shows only its background color even when ColorEditor
        // writes the value's text into it.
        final JButton button = new JButton("") {
            public void setText(String s) {
                // do nothing
            }
        };
        button.setBackground(Color.white);
        button.setBorderPainted(false);
        button.setMargin(new Insets(0, 0, 0, 0));

        final ColorEditor colorEditor = new ColorEditor(button);
        setDefaultEditor(Color.class, colorEditor);
        final JColorChooser colorChooser = new JColorChooser();
        final JDialog dialog = JColorChooser.createDialog(button, "Pick a Color", true // modal
                , colorChooser, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Runs only when OK is pressed; with no cancel listener, Cancel leaves
                // currentColor as it was.
                colorEditor.currentColor = colorChooser.getColor();
            }
        }, null); // no cancel listener
        // Swing notifies a button's action listeners last-added first, so this handler runs before
        // the one ColorEditor added. The modal dialog blocks until it is closed, OK stores the
        // chosen color, and only then is editing stopped with that color as the value.
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button.setBackground(colorEditor.currentColor);
                colorChooser.setColor(colorEditor.currentColor);
                dialog.show();
            }
        });
    }

    public void componentHidden(ComponentEvent evt) {
    }

    public void componentMoved(ComponentEvent evt) {
    }

    public void componentResized(ComponentEvent evt) {
        // Both checks skip events while the parent is hidden or not yet on screen.
        if (evt.getComponent().isVisible() && evt.getComponent().isShowing()) {
            setPreferredWidthForAll();
        }
    }

    public void componentShown(ComponentEvent evt) {
    }


    public static String formatDate(Date d) {
        // A Date at time 0, the epoch, is shown as Never instead of as a formatted time; a null
        // date throws NullPointerException.
        if (d.getTime() == 0)
            return "Never";
        // not thread safe
        return dateFormatter.format(d);
    }

    public boolean isFormatOutput() {
        // The flag lives on the decorator and takes effect at the next getValueAt; repainting is
        // left to the caller.
        return sorter.formatOutput;
    }

    public void setFormatOutput(boolean formatOutput) {
        sorter.formatOutput = formatOutput;
    }

    /**
     * Presents realModel's rows in the order held in indices, where view row r shows model row
     * indices[r]. Column counts, names and classes pass straight through, while row reads and
     * writes are translated. Any change event from the wrapped model resets the order to identity.
     */
    public static class SortDecorator extends AbstractTableModel implements
            TableModelListener {

        /**
         * A selection model that stores model rows while callers pass view rows. It translates
         * each index through the decorator's indices and prints a trace line for each translated
         * call. Indices outside the array, or a missing array, pass through unchanged.
         */
        public static class SortSelectionModel
                extends DefaultListSelectionModel {

            private final SortDecorator decorator;

            public SortSelectionModel(SortDecorator decorator) {
                this.decorator = decorator;
            }

            public int getMinSelectionIndex() {
                int selectionIndex = super.getMinSelectionIndex();
                System.out.println("---- getMinSelectionIndex() "
                        + selectionIndex);
                return selectionIndex;
            }

            public int getMaxSelectionIndex() {
                int selectionIndex = super.getMaxSelectionIndex();
                System.out.println("---- getMaxSelectionIndex() "
                        + selectionIndex);
                return selectionIndex;
            }

            public boolean isSelectedIndex(int index) {
                // Finds the view position whose indices entry equals index and reports whether
                // that position is selected; if no entry matches, index itself is checked.
                for (int i = 0; i < decorator.indices.length; i++)
                    if (decorator.indices[i] == index) {
                        System.out.println("---- isSelectedIndex(" + index
                                + ") " + i + " == "
                                + super.isSelectedIndex(i));
                        return super.isSelectedIndex(i);
                    }
                return super.isSelectedIndex(index);
            }

            public void setSelectionInterval(int index0, int index1) {
                if (index0 >= 0 && index1 >= 0 && decorator.indices != null
                        && index0 < decorator.indices.length
                        && index1 < decorator.indices.length) {
                    System.out.println("---setSelectionInterval(" + index0
                            + "," + index1 + " == " + decorator.indices[index0]);
                    // Clears the selection and selects the model row for index0. The rest of the
                    // range is added one row at a time through addSelectionInterval, which
                    // translates each row.
                    super.setSelectionInterval(decorator.indices[index0],
                                               decorator.indices[index0]);
                    for (int i = index0 + 1; i <= index1; i++)
                        addSelectionInterval(i, i);
                }
                else
                    super.setSelectionInterval(index0, index1);
            }

            public void addSelectionInterval(int index0, int index1) {
                if (index0 >= 0 && index1 >= 0 && decorator.indices != null
                        && index0 < decorator.indices.length
                        && index1 < decorator.indices.length) {
                    System.out.println("---addSelectionInterval(" + index0
                            + "," + index1 + " == " + decorator.indices[index0]);
                    // Each view row in the range is translated separately, because consecutive
                    // view rows need not map to consecutive model rows.
                    for (int i = index0; i <= index1; i++)
                        super.addSelectionInterval(decorator.indices[i],
                                                   decorator.indices[i]);
                }
                else
                    super.addSelectionInterval(index0, index1);
            }

            public void removeSelectionInterval(int index0, int index1) {
                if (index0 >= 0 && index1 >= 0 && decorator.indices != null
                        && index0 < decorator.indices.length
                        && index1 < decorator.indices.length) {
                    System.out.println("---removeSelectionInterval(" + index0
                            + "," + index1 + " == " + decorator.indices[index0]);
                    for (int i = index0; i <= index1; i++)
                        super.removeSelectionInterval(decorator.indices[i],
                                                      decorator.indices[i]);
                }
                else
                    super.removeSelectionInterval(index0, index1);
            }

            public void setAnchorSelectionIndex(int index) {
                if (index >= 0 && decorator.indices != null
                        && index < decorator.indices.length) {
                    System.out.println("---setAnchorSelectionIndex() " + index
                            + " == " + decorator.indices[index]);
                    // Anchor and lead are stored as model rows too, matching the translated
                    // selection.
                    super.setAnchorSelectionIndex(decorator.indices[index]);
                }
                else
                    super.setAnchorSelectionIndex(index);
            }

            public void setLeadSelectionIndex(int index) {
                if (index >= 0 && decorator.indices != null
                        && index < decorator.indices.length) {
                    System.out.println("---setLeadSelectionIndex() " + index
                            + " == " + decorator.indices[index]);
                    super.setLeadSelectionIndex(decorator.indices[index]);
                }
                else
                    super.setLeadSelectionIndex(index);
            }
        }

        protected TableModel realModel;
        /**
         * indices[r] is the wrapped-model row shown at view row r. allocate resets it to 0..n-1,
         * and sort permutes it in place.
         */
        protected int[] indices;
        /**
         * Maps a column number to the Boolean direction of its last sort, so each column toggles
         * independently of the others.
         */
        protected Hashtable lastOrder;
        /**
         * Formats Float values with at most two fraction digits in the default locale.
         */
        protected NumberFormat nf;
        /**
         * When true, getValueAt returns Date and Float values as text instead of as the objects.
         */
        protected boolean formatOutput = true;

        public SortDecorator(TableModel model) {
            super();
            if (model == null)
                throw new IllegalArgumentException("null models are not allowed");
            lastOrder = new Hashtable();
            nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(2);
            this.realModel = model;
            // Registering here means any change in the wrapped model reaches tableChanged and
            // discards the current sort.
            this.realModel.addTableModelListener(this);
            allocate();
        }

        public synchronized Object getValueAt(int row, int col) {
            try {
                // If the wrapped model has grown past the array, the order is reset to identity
                // before the read.
                if (indices == null || indices.length <= row)
                    allocate();

                Object obj = realModel.getValueAt(indices[row], col);
                // Example: a Float of 1234.567 becomes 1,234.57 in an English locale, and a Date
                // goes through formatDate.
                if (formatOutput) {
                    if (obj instanceof Date)
                        obj = formatDate((Date) obj);
                    else if (obj instanceof Float)
                        obj = nf.format(((Float) obj).floatValue());
                }
                return obj;
            }
            catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace(System.out);
                System.out.println(getClass()
                        .getName()
                        + ".getValueAt("
                        + row
                        + ","
                        + col
                        + ")"
                        + " got ArrayIndexOutOfBoundsException"
                        + " rows " + realModel.getRowCount() + ",cols: "
                        + realModel.getColumnCount() + " indices[row] "
                        + indices[row] + ", indices length " + indices.length);
                // After logging, the order is rebuilt once. The read is retried only if row now
                // fits; otherwise the original exception is rethrown.
                allocate();
                if (row < indices.length)
                    return getValueAt(row, col);
                throw ex;
            }
        }

        public synchronized void setValueAt(Object aValue, int row, int column) {
            // Writes go to the model row shown at the given view row, so edits land on the right
            // data after sorting.
            realModel.setValueAt(aValue, indices[row], column);
        }

        public synchronized void tableChanged(TableModelEvent e) {
            // Any wrapped-model change, including a single cell update, drops the sort order.
            allocate();
        }

        /**
         * A column that was never sorted counts as last sorted descending, so its first sort is
         * ascending (true) and each later call flips it.
         */
        protected synchronized boolean sortOrder(int col) {
            // toggle the sort direction remembered for this column
            Integer ncol = new Integer(col);
            Boolean lorder = (Boolean) lastOrder.get(ncol);
            if (lorder == null)
                lorder = Boolean.FALSE;
            Boolean order = new Boolean(!lorder.booleanValue());
            lastOrder.put(ncol, order);
            return order.booleanValue();
        }

        /**
         * Exchange sort over positions: for each i, every later j whose row should come first is
         * swapped into position i, so i ends up holding the extreme remaining value. This takes
         * O(n²) comparisons. Example, ascending on values 3, 1, 2: i=0 swaps with the 1 to give 1,
         * 3, 2, then i=1 swaps with the 2 to give 1, 2, 3.
         */
        public synchronized void sort(int col) {
            if (col < 0)
                return;
            boolean ascending = sortOrder(col);
            int i, j;
            int length = getRowCount();
            for (i = 0; i < length; i++) {
                for (j = i + 1; j < length; j++) {
                    // compare(a, b) is negative when b's value is smaller, so an ascending sort
                    // swaps when the later row's value is lower, and a descending sort swaps when
                    // it is higher.
                    if (ascending) {
                        if (compare(indices[i], indices[j], col) < 0)
                            swap(i, j);
                    }
                    else {
                        if (compare(indices[i], indices[j], col) > 0)
                            swap(i, j);
                    }
                }
            }
            // Fired on this decorator's own listener list. The table's listener sits on the
            // wrapped model, so the header handler repaints separately.
            fireTableStructureChanged();
        }

        /**
         * The arguments are view positions in indices, not model rows.
         */
        public void swap(int col1, int col2) {
            int temp = indices[col1];
            indices[col1] = indices[col2];
            indices[col2] = temp;
        }

        public TableModel getRealModel() {
            return realModel;
        }

        /**
         * The arguments are wrapped-model rows. Each branch compares the second value against the
         * first, so the sign is reversed from the usual: values 3 and 1 give -1. The result is
         * clamped to -1, 0 or 1. Comparable is tried first, then a Comparator held by either
         * value, then the values' strings.
         */
        public int compare(int row0, int row1, int col) {
            int result = 0;
            Object o1 = realModel.getValueAt(row0, col);
            Object o2 = realModel.getValueAt(row1, col);

            // Only o1's type is checked; o2 is cast and must accept the comparison, and a null o2
            // throws NullPointerException.
            if (o1 instanceof Comparable)
                result = ((Comparable) o2).compareTo((Comparable) o1);
            else if (o1 instanceof Comparator)
                result = ((Comparator) o1).compare(o2, o1);
            else if (o2 instanceof Comparator)
                result = ((Comparator) o2).compare(o2, o1);
            else
                result = o2.toString().compareTo(o1.toString());

            return result < 0 ? -1 : (result > 0 ? 1 : 0);
        }

        protected synchronized void allocate() {
            // Sizes the map to the current row count and fills it in order, for example 0, 1, 2
            // for three rows, so the view matches the wrapped model's order.
            indices = new int[getRowCount()];
            for (int i = 0; i < indices.length; i++)
                indices[i] = i;
            fireTableDataChanged();
        }

        // Implementation of the TableModel interface
        public Class getColumnClass(int col) {
            return realModel.getColumnClass(col);
        }

        /**
         * The row is passed unmapped. SortedTable overrides isCellEditable and does not call this
         * method.
         */
        public boolean isCellEditable(int row, int col) {
            return realModel.isCellEditable(row, col);
        }

        public void addTableModelListener(TableModelListener l) {
            // Listeners are registered on the wrapped model, so they receive its events directly
            // with model row numbers. They do not receive the events this decorator fires.
            realModel.addTableModelListener(l);
        }

        public void removeTableModelListener(TableModelListener l) {
            realModel.removeTableModelListener(l);
        }

        public synchronized int getColumnCount() {
            return realModel.getColumnCount();
        }

        public synchronized String getColumnName(int column) {
            return realModel.getColumnName(column);
        }

        public synchronized int getRowCount() {
            return realModel.getRowCount();
        }

    } // SortDecorator

    public static class MultilineHeader extends JTextArea {
        public MultilineHeader(String string) {
            super(string);
        }

        /**
         * JTextArea's constructor calls this method, and so does every look-and-feel change, which
         * reinstalls UI defaults. That is why wrapping, read-only state, and the header's colors,
         * font and border are applied here each time.
         */
        public void updateUI() {
            super.updateUI();
            setLineWrap(true);
            setWrapStyleWord(true);
            setHighlighter(null);
            setEditable(false);
            LookAndFeel.installColorsAndFont(this, "TableHeader.background",
                    "TableHeader.foreground", "TableHeader.font");
            LookAndFeel.installBorder(this, "TableHeader.cellBorder");
        }
    } // MultilineHeader

    public static class MultilineHeaderRenderer implements TableCellRenderer {
        MultilineHeader mlh;
        JScrollPane sp;

        public MultilineHeaderRenderer(String string) {
            mlh = new MultilineHeader(string);
            // Both scrollbars are off and the border is removed, so the pane only sizes and clips
            // the wrapped text.
            sp = new JScrollPane(mlh);
            sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            sp.setBorder(null);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            // The header value must be a String; it replaces the text given to the constructor.
            mlh.setText((String) value);
            return sp;
        }
    } // MultilineHeaderRenderer

    public static class BooleanRenderer extends JCheckBox implements
            TableCellRenderer {

        public BooleanRenderer() {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {

            if (isSelected) {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            setFont(table.getFont());

            // A focused, editable cell takes the look-and-feel focus colors, overriding the colors
            // just set.
            if (hasFocus && table.isCellEditable(row, column)) {
                setForeground(UIManager.getColor("Table.focusCellForeground"));
                setBackground(UIManager.getColor("Table.focusCellBackground"));
            }

            setValue(value);
            Color b = getBackground();
            // The check box is opaque only when its background differs from the table's or the
            // table is not opaque, so it does not repaint a background the table has already
            // painted.
            setOpaque(b == null || !b.equals(table.getBackground())
                    || !table.isOpaque());
            return this;
        }

        /**
         * Does nothing.
         */
        public void validate() {
        }

        /**
         * Does nothing.
         */
        public void revalidate() {
        }

        /**
         * Does nothing.
         */
        public void repaint(long tm, int x, int y, int width, int height) {
        }

        /**
         * Does nothing.
         */
        public void repaint(Rectangle r) {
        }

        public void setValue(Object value) {
            setIcon(null);
            // Null shows as unchecked; any other value must be a Boolean. The tooltip reads true
            // or false.
            boolean b = value != null ? ((Boolean) value).booleanValue()
                    : false;
            setSelected(b);
            setToolTipText(String.valueOf(b));
        }

    } // BooleanRenderer

    public static class BooleanEditor extends JCheckBox implements
            TableCellEditor {

        private Vector listeners = new Vector();

        private boolean originalValue;

        public BooleanEditor() {
        }

        public Component getTableCellEditorComponent(JTable table,
                                                     Object value, boolean isSelected, int row, int column) {
            // A null value returns the box unchanged, keeping its state and originalValue from the
            // previous edit.
            if (value == null)
                return this;
            originalValue = ((Boolean) value).booleanValue();
            setSelected(originalValue);
            // Starting an edit also moves the table's selection to this single cell.
            table.setRowSelectionInterval(row, row);
            table.setColumnSelectionInterval(column, column);
            return this;
        }

        public Object getCellEditorValue() {
            return new Boolean(isSelected());
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
            originalValue = false;
        }

        public boolean isCellEditable(EventObject e) {
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        public boolean stopCellEditing() {
            fireEditingStopped();
            // The reset happens after listeners have run, which is when they read
            // getCellEditorValue.
            originalValue = false;
            return true;
        }

        public void addCellEditorListener(CellEditorListener l) {
            // The same listener is never added twice.
            if (listeners.indexOf(l) == -1)
                listeners.addElement(l);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            listeners.removeElement(l);
        }

        protected void fireEditingCanceled() {
            // Cancel puts the box back to its state when editing began, before listeners are told.
            setSelected(originalValue);
            ChangeEvent ce = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++)
                ((CellEditorListener) listeners.elementAt(i))
                        .editingCanceled(ce);
        }

        protected void fireEditingStopped() {
            ChangeEvent ce = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++)
                ((CellEditorListener) listeners.elementAt(i)).editingStopped(ce);
        }

    } // BooleanEditor

    public static class TextEditor extends JTextField implements TableCellEditor {

        private Vector listeners = new Vector();

        private String originalValue;

        public TextEditor() {
        }

        public Component getTableCellEditorComponent(JTable table,
                                                     Object value, boolean isSelected, int row, int column) {
            if (value == null)
                return this;
            // The value must be a String.
            originalValue = (String) value;
            setText(originalValue);
            table.setRowSelectionInterval(row, row);
            table.setColumnSelectionInterval(column, column);
            return this;
        }

        public Object getCellEditorValue() {
            return getText();
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
            originalValue = null;
        }

        public boolean isCellEditable(EventObject e) {
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        public boolean stopCellEditing() {
            fireEditingStopped();
            originalValue = null;
            return true;
        }

        public void addCellEditorListener(CellEditorListener l) {
            if (listeners.indexOf(l) == -1)
                listeners.addElement(l);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            listeners.removeElement(l);
        }

        protected void fireEditingCanceled() {
            // Restores the text from when editing began, before listeners are notified.
            setText(originalValue);
            ChangeEvent ce = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++)
                ((CellEditorListener) listeners.elementAt(i))
                        .editingCanceled(ce);
        }

        protected void fireEditingStopped() {
            ChangeEvent ce = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++)
                ((CellEditorListener) listeners.elementAt(i)).editingStopped(ce);
        }

    } // TextEditor

    public static class ColorEditor extends DefaultCellEditor {
        Color currentColor = null;

        public ColorEditor(final JButton b) {
            // dummy component, replaced by the button below
            super(new JCheckBox());

            // DefaultCellEditor returns editorComponent from its methods, so replacing it makes
            // the button the editing component.
            editorComponent = b;
            // One click starts editing.
            setClickCountToStart(1);
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Any click on the button ends the edit, so currentColor must already hold the
                    // new color by the time this runs.
                    fireEditingStopped();
                }
            });
        }

        protected void fireEditingStopped() {
            super.fireEditingStopped();
        }

        public Object getCellEditorValue() {
            // Holds the color set by getTableCellEditorComponent or by the chooser dialog in
            // setupColorEditor.
            return currentColor;
        }

        // set the text of the button and remember the current color
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value, boolean isSelected, int row, int column) {
            // set the text of the button
            ((JButton) editorComponent).setText(value.toString());
            // and remember its color
            currentColor = (Color) value;
            // The value must be a non-null Color; its toString is written to the button.
            return editorComponent;
        }
    } // ColorEditor

    public static class ColorRenderer extends JLabel implements
            TableCellRenderer {

        /**
         * Created on first use from the table's colors at that moment and reused afterwards;
         * selectedBorder works the same way.
         */
        Border unselectedBorder = null;

        Border selectedBorder = null;

        boolean isBordered = true;

        public ColorRenderer(boolean isBordered) {
            this.isBordered = isBordered;
            setOpaque(true); // MUST do this for background to show up.
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            if (isBordered) {
                if (isSelected) {
                    // The matte border is 2 pixels top and bottom and 5 pixels left and right,
                    // painted in the selection or table background so the cell appears inset.
                    if (selectedBorder == null)
                        selectedBorder = BorderFactory.createMatteBorder(2, 5,
                                2, 5,
                                table.getSelectionBackground());
                    setBorder(selectedBorder);
                }
                else {
                    if (unselectedBorder == null)
                        unselectedBorder = BorderFactory.createMatteBorder(2, 5,
                                2, 5,
                                table.getBackground());
                    setBorder(unselectedBorder);
                }
            }
            return this;
        }
    } // ColorRenderer

    public static class RowRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {

            // Even view rows get blue text and odd rows orange. setForeground on
            // DefaultTableCellRenderer also stores the unselected foreground, which the super call
            // then uses; selected cells still take the selection foreground.
            if (row % 2 == 0) {
                setForeground(Color.blue);
            }
            else {
                setForeground(Color.orange);
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
