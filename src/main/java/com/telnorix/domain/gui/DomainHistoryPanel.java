/*
 * Shows the history of checks for one domain as two tabs, a table and a time-series chart, built
 * from the entries a DomainManager returns. Each tab is an InnerStatPanel with its own
 * DomainTableModel snapshot of the manager's entries, a heading naming the domain, the entry count
 * and the date range, and then either a table or a chart. The panel listens to the manager and
 * rebuilds only the chart tab on each property change, adding the existing table tab back before
 * it. The pop flag picks between two sets of configuration keys for titles, headings and the
 * chart's value axis, and showDialog wraps the whole panel in a modal dialog.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.TrackDomainEntry;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.util.StringHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardLegend;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class DomainHistoryPanel extends JTabbedPane implements
        PropertyChangeListener {
    private DomainManager dMgr;
    private boolean pop;

    private InnerStatPanel table;
    private InnerStatPanel chart;

    /**
     * One formatter for the heading dates and for column 0 of every DomainTableModel.
     */
    final static SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "MMM d, yyyy");

    /**
     * Any property change from the manager, whatever its name, rebuilds the chart from a fresh
     * model snapshot; the table tab keeps the model it was built with.
     */
    public void propertyChange(PropertyChangeEvent event) {
        initChart();
    }

    /**
     * Creates new DomainHistoryPanel
     */
    public DomainHistoryPanel(DomainManager dMgr, boolean pop) {
        this.dMgr = dMgr;
        this.pop = pop;

        // Registered before the first build; nothing here removes the panel from the manager
        // again.
        dMgr.addPropertyChangeListener(this);

        DomainTableModel model = new DomainTableModel(this, dMgr);

        if (pop) {
            table = new InnerStatPanel(this, ConfigManager.getInstance().getString(
                    "plexdomain.gui.pop"), model);
            table.addHeading("plexdomain.gui.domainpophead");
        } else {
            table = new InnerStatPanel(this, ConfigManager.getInstance().getString(
                    "plexdomain.gui.poprank"), model);
            table.addHeading("plexdomain.gui.domainrankhead");
        }

        // addTable builds its DomainTable from the model's manager, not from the model's rows;
        // this model only feeds the heading.
        table.addTable();

        initChart();
    }

    /**
     * Builds a new chart panel with its own model, then clears every tab and adds the table and
     * chart back in that order, so the table stays the first tab; runs once from the constructor
     * and again on each property change.
     */
    private void initChart() {
        DomainTableModel chartModel = new DomainTableModel(this, dMgr);
        if (pop) {
            chart = new InnerStatPanel(this, ConfigManager.getInstance().getString(
                    "plexdomain.gui.pop"), chartModel);
            chart.addHeading("plexdomain.gui.domainpophead");
        } else {
            chart = new InnerStatPanel(this, ConfigManager.getInstance().getString(
                    "plexdomain.gui.poprank"), chartModel);
            chart.addHeading("plexdomain.gui.domainrankhead");
        }
        chart.addChart(pop);
        // Without removeAll each rebuild would append another pair of tabs.
        removeAll();
        addTab(ConfigManager.getInstance().getString("plexdomain.gui.table"), table);
        addTab(ConfigManager.getInstance().getString("plexdomain.gui.chart"), chart);
    }

    /**
     * Shows the panel in a modal dialog whose only button carries the configured OK text; show
     * blocks until that button ends the dialog.
     */
    public void showDialog() {
        Object[] options = new Object[] { ConfigManager.getInstance().getString(
                "plexdomain.gui.ok") };
        JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.YES_NO_OPTION, null, options, options[0]);

        // The dialog cannot be closed through the window frame
        JDialog d = pane.createDialog(null, ConfigManager.getInstance().getString(
                "plexdomain.gui.registration"));
        d.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        d.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
            }
        });
        d.pack();
        d.setModal(true);
        d.show();
    }

    /**
     * Content of one tab: a vertical box holding a top panel that receives, in call order, the
     * heading and then a table or chart.
     */
    static class InnerStatPanel extends JPanel {
        protected DomainTableModel tabModel;
        protected String title;
        protected JPanel topPanel;
        protected JLabel headingL;
        protected String headingKey;
        protected long startDate;
        protected long endDate;
        private final DomainHistoryPanel parent;

        /**
         * Construct panel with label
         */
        InnerStatPanel(DomainHistoryPanel parent, String title,
                DomainTableModel tabModel) {
            this.parent = parent;
            this.tabModel = tabModel;
            this.title = title;
            setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
            topPanel = new JPanel();
            this.add(topPanel);
            topPanel.setLayout(new javax.swing.BoxLayout(topPanel,
                    javax.swing.BoxLayout.Y_AXIS));
        }

        /**
         * Scans every entry for the earliest and latest check time and fills the configured
         * message with the first entry's domain, the entry count and those two dates. With no
         * entries it returns before setting anything, so no heading is added and startDate and
         * endDate stay 0.
         */
        public void addHeading(String key) {
            if (tabModel.domains.length == 0)
                return;

            headingKey = key;
            // Starting from the extreme values lets the first entry set both bounds; e.g. times
            // 300, 100, 200 give start 100 and end 300.
            startDate = Long.MAX_VALUE;
            endDate = Long.MIN_VALUE;

            for (int i = 0; i < tabModel.domains.length; i++) {
                if (tabModel.domains[i].getDate() < startDate) {
                    startDate = (tabModel.domains[i]).getDate();
                }
                endDate = Math.max(endDate, (tabModel.domains[i]).getDate());
            }
            // setup heading
            String text = ConfigManager.getInstance().messageFormatWithKey(headingKey,
                    new Object[] { 
                            (tabModel.domains[0]).getDomain(),
                            new Integer(tabModel.domains.length),
                            dateFormatter.format(new Date(startDate)),
                            dateFormatter.format(new Date(endDate)) });
            headingL = new JLabel(text, SwingConstants.CENTER);
            topPanel.add(headingL, BorderLayout.NORTH);
        }

        /**
         * Add table
         */
        public DomainTable addTable() {
            DomainTable popTab = new DomainTable(tabModel.mgr,
                    TrackDomainEntry.DATE_CMP, true);

            if (tabModel.getColumnCount() > 10) {
                popTab.setAutoResizeMode(DomainTable.AUTO_RESIZE_OFF);

                popTab.setAutoResize(this);
            }

            JScrollPane popPane = new JScrollPane(popTab);
            topPanel.add(popPane);

            return popTab;
        }

        /**
         * Add chart
         */
        public ChartPanel addChart(boolean pop) {
            TimeSeriesCollection dataset = new TimeSeriesCollection();
            // With up to 10 entries each check is a point of its own; with more the points are
            // grouped by month, the latest check of a month standing for it.
            boolean byMonth = tabModel.domains.length > 10;
            for (int i = 0; i < tabModel.columnNames.length - 1; i++) {
                if (tabModel.columnNames[i + 1].equalsIgnoreCase("alexa")
                        || tabModel.columnNames[i + 1]
                                .equalsIgnoreCase("pagerank")) {
                    continue;
                }

                TimeSeries timeseries = null;

                if (byMonth) {
                    timeseries = new TimeSeries(tabModel.columnNames[i + 1],
                            Month.class);
                } else {
                    timeseries = new TimeSeries(tabModel.columnNames[i + 1],
                            Millisecond.class);
                }
                for (int j = 0; j < tabModel.domains.length; j++) {
                    // Each non-date cell is an Integer parsed from the entry's export line;
                    // negative values are plotted as 0.
                    Integer value = (Integer) tabModel.getValueAt(j, i + 1);
                    if (value.intValue() < 0) {
                        value = new Integer(0);
                    }
                    if (byMonth) {
                        // addOrUpdate replaces the month's value, so of two entries in the same
                        // month only the one later in the domains array remains.
                        timeseries
                                .addOrUpdate(new Month(new Date(
                                        (tabModel.domains[j]).getDate())),
                                        value);
                    } else {
                        // add, unlike addOrUpdate, does not take a second value for the same
                        // millisecond period, so each entry needs a distinct check time on this
                        // path.
                        timeseries
                                .add(new Millisecond(new Date(
                                        (tabModel.domains[j]).getDate())),
                                        value);
                    }
                }
                dataset.addSeries(timeseries);
            }
            String[] htmlColors = new String[tabModel.columnNames.length - 1];
            for (int i = 0; i < htmlColors.length; i++) {
                htmlColors[i] = tabModel.columnNames[i + 1];
            }
            String domainAxis = ConfigManager.getInstance().getString(
                    "plexdomain.gui.date");
            String rangeAxis = ConfigManager.getInstance().getString(
                    pop ? "plexdomain.gui.pop" : "plexdomain.gui.rank");

            // Empty title; the three flags turn on the legend and tooltips and leave URLs off.
            JFreeChart chart = ChartFactory.createTimeSeriesChart("",
                    domainAxis, rangeAxis, dataset, true, true, false);
            ((StandardLegend) chart.getLegend()).setDisplaySeriesShapes(true);
            XYPlot plot = chart.getXYPlot();
            XYItemRenderer renderer = plot.getRenderer();
            // Shapes are switched on only when the plot's renderer is a StandardXYItemRenderer;
            // any other renderer is left as created.
            if (renderer instanceof StandardXYItemRenderer) {
                StandardXYItemRenderer rr = (StandardXYItemRenderer) renderer;
                rr.setPlotShapes(true);
                rr.setShapesFilled(true);
            }
            // The domain axis of a time-series chart is a DateAxis; its tick labels use this fixed
            // pattern instead of the axis's own choice.
            DateAxis axis = (DateAxis) plot.getDomainAxis();
            axis.setDateFormatOverride(new SimpleDateFormat("MMM-dd-yyyy"));

            ChartPanel chartPanel = new ChartPanel(chart);
            chartPanel.setPreferredSize(new Dimension(500, 400));
            // Mouse zoom is on, with the drag rectangle drawn as an outline rather than filled.
            chartPanel.setMouseZoomable(true, false);
            topPanel.add(chartPanel);
            return chartPanel;
        }
    }

    /**
     * Handle Table model.
     */
    public static class DomainTableModel extends AbstractTableModel {
        protected String[] columnNames;
        protected DomainManager mgr;
        protected DomainEntry[] domains;
        private final DomainHistoryPanel parent;

        /**
         * Constructor for DomainTableModel.
         */
        public DomainTableModel(DomainHistoryPanel parent, DomainManager mgr) {
            this.parent = parent;
            // initialize column names array with heading
            String h = DomainEntry.exportHeading(mgr.getConfig());
            String[] columns = StringHelper.fsplit(h, ",");
            // Drops the first two heading fields; e.g. a five-field heading leaves three column
            // names. A heading with fewer than two fields makes the size negative and the
            // constructor throws.
            columnNames = new String[columns.length - 2];
            for (int i = 0; i < columnNames.length; i++)
                columnNames[i] = columns[i + 2];

            this.mgr = mgr;
            domains = mgr.getAll();
        }

        /**
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public synchronized int getColumnCount() {
            return columnNames.length;
        }

        /**
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public synchronized String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        /**
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public synchronized int getRowCount() {
            // Row count is read from the manager on each call, while row values come from the
            // array taken in the constructor.
            return mgr.size();
        }

        /**
         * @see javax.swing.table.TableModel#getValueAt(int,int)
         */
        public synchronized Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0)
                return dateFormatter.format(new Date(domains[rowIndex]
                        .getDate()));
            String line = domains[rowIndex].exportString(mgr.getConfig());
            String[] split = StringHelper.fsplit(line, ",");
            // An export line with too few fields gives an IllegalArgumentException naming the line
            // and the heading instead of an array index error.
            if (columnIndex + 2 >= split.length) {
                throw new IllegalArgumentException("getValue(" + rowIndex + ","
                        + columnIndex + ") too big column" + ", total columns "
                        + split.length
                        + ", line ["
                        + line
                        + "], heading ["
                        + DomainEntry.exportHeading(mgr.getConfig()) + "]");

            }
            // A field that is not an integer throws NumberFormatException.
            return new Integer(split[columnIndex + 2]);
        }
    }
}
