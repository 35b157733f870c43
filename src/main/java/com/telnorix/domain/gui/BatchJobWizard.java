/*
 * Builds a six-page modal wizard over one BatchJob: intro, search, engines, filters, schedule and
 * history. Each page constructor creates its controls and stores them in the wizard's fields.
 * Controls start from the job's config or, for a new job, from saved defaults for the exclusions,
 * engines and directories. WizardDialog moves between pages with a CardLayout. Finish runs
 * finish(), which validates; save() then copies every control back into the job, removes and
 * re-adds it in the batch manager, and saves its domain manager.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.BatchJobManager;
import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.util.StringHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Wizard that defines a batch job: a keyword or deleted-list search, the popularity checks and
 * filters applied to what it finds, and when it runs. Finish hands the job to the batch manager,
 * whose scheduler runs it at its start date (at once when that date has passed) or at every
 * chosen day and hour.
 * <p>
 * The listeners live in the top-level classes named BatchJobWizard..., so this class and its
 * pages declare no anonymous classes.
 */
public class BatchJobWizard extends ScheduleWizard {
    /**
     * First page: job name, active flag and mail report.
     */
    static class IntroPage extends JPanel {
        /**
         * The listeners built here are given the page, not the wizard, and reach the wizard
         * through this field.
         */
        final BatchJobWizard wizard;

        IntroPage(BatchJobWizard wizard) {
            this.wizard = wizard;
            setLayout(new FlowLayout(FlowLayout.LEFT));
            setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.schedulebatchDesc")));
            add(new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.jobname")));
            // The field starts empty and is filled only when the job has a name, so a new job with
            // a null name shows an empty field.
            wizard.jobNameF = new PastableField(this, "", 15);
            if (wizard.entry.getJobName() != null) {
                wizard.jobNameF.setText(wizard.entry.getJobName());
            }
            try {
                // A TooManyListenersException is swallowed, which leaves the field without this
                // listener.
                wizard.jobNameF.addTextListener(new BatchJobWizardJobNameListener(this), false);
            } catch (TooManyListenersException ignore) {
            }
            add(wizard.jobNameF);
            // The active and mail boxes start from the job's flags; for a new job these are
            // whatever a fresh BatchJob holds.
            wizard.activeCB = new JCheckBox(ConfigManager.getInstance().getString(
                    "plexdomain.gui.active"), wizard.entry.isActive());
            add(wizard.activeCB);
            wizard.mailCB = new JCheckBox(ConfigManager.getInstance().getString(
                    "plexdomain.gui.mailjob"), wizard.entry.isSendMail());
            add(wizard.mailCB);
            // Like the name field, it is filled only when the job has a non-null address.
            wizard.mailtoF = new PastableField(this, "", 15);
            if (wizard.entry.getMailTo() != null) {
                wizard.mailtoF.setText(wizard.entry.getMailTo());
            }
            add(wizard.mailtoF);
        }
    }

    /**
     * What the job searches for: the domain type, the keywords (none means the deleted lists),
     * TLD, number of results, length and excluded characters.
     */
    static class AvailPanel extends JPanel implements TableModelListener {
        final BatchJobWizard wizard;

        AvailPanel(BatchJobWizard wizard) {
            this.wizard = wizard;
            DomainConfig config = wizard.entry.getConfig();
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.availability")));

            JPanel typeP = new JPanel();
            typeP.setLayout(new FlowLayout(FlowLayout.LEFT));
            typeP.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.domains")));
            wizard.domainTypesCB = new JComboBox(AbstractDomainPanel.DOMAIN_TYPES);
            // An index outside the type list leaves the box on its first entry.
            int index = AbstractDomainPanel.getIndexFromDomainType(config.getDomainType());
            if (index >= 0 && index < AbstractDomainPanel.DOMAIN_TYPES.length) {
                wizard.domainTypesCB.setSelectedIndex(index);
            }
            // The listener is added after the stored type is selected, so the initial selection
            // does not reach it.
            wizard.domainTypesCB.addActionListener(new BatchJobWizardDomainTypeListener(this));
            typeP.add(wizard.domainTypesCB);
            typeP.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.tld")));
            wizard.tldCB = new JComboBox(AbstractDomainPanel.TLDS);
            // The match ignores case; if none matches, the first TLD stays selected, and with
            // duplicates the last match wins.
            for (int i = 0; i < AbstractDomainPanel.TLDS.length; i++) {
                if (AbstractDomainPanel.TLDS[i].equalsIgnoreCase(config.getTld())) {
                    wizard.tldCB.setSelectedIndex(i);
                }
            }
            typeP.add(wizard.tldCB);
            typeP.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.max")));
            wizard.maxResultsCB = new JComboBox();
            // Multiples of 100 up to the configured maximum, as in the search panel.
            for (int i = 100; i <= ConfigManager.getInstance().getMaxResults(); i += 100) {
                // With a configured maximum of 500 the items are 100 to 500; a job value of 300
                // selects index 2, which saveConfig turns back into (2+1)*100 = 300, and a value
                // not in the list leaves 100 selected.
                wizard.maxResultsCB.addItem(String.valueOf(i));
                if (i == config.getMaxResults()) {
                    wizard.maxResultsCB.setSelectedIndex(wizard.maxResultsCB.getItemCount() - 1);
                }
            }
            typeP.add(wizard.maxResultsCB);
            add(typeP);

            JPanel lengthP = new JPanel();
            lengthP.setLayout(new FlowLayout(FlowLayout.LEFT));
            lengthP.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.length")));
            // operatorBox selects the job's operator before any listener is attached, so building
            // the box fires nothing.
            wizard.lengthOperatorCB = operatorBox(AbstractDomainPanel.LENGTH_OPERATOR_LITERALS,
                    AbstractDomainPanel.LENGTH_OPERATORS, config.getLengthOperator());
            wizard.lengthOperatorCB.addActionListener(
                    new BatchJobWizardLengthOperatorListener(this));
            lengthP.add(wizard.lengthOperatorCB);
            // The field must exist before the reselect below, since that reselect is what brings
            // it in line with the operator.
            wizard.lengthF = new PastableField(this, String.valueOf(config.getLength()), 5);
            lengthP.add(wizard.lengthF);
            // Brings the field in line with the operator: -1 for "any size", a length otherwise.
            wizard.lengthOperatorCB.setSelectedIndex(wizard.lengthOperatorCB.getSelectedIndex());

            JPanel excludeP = new JPanel();
            excludeP.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.exclude")));
            // New jobs take the exclusion defaults from ConfigManager; existing jobs keep their
            // config values.
            wizard.excludeNumbersCB = new JCheckBox(ConfigManager.getInstance().getString(
                    "plexdomain.gui.numbers"), wizard.isNew ? ConfigManager.getInstance()
                    .isExcludeNumbers() : config.isExcludeNumbers());
            wizard.excludeNumbersCB.addActionListener(
                    new BatchJobWizardExcludeNumbersListener(this));
            excludeP.add(wizard.excludeNumbersCB);
            wizard.excludeHyphensCB = new JCheckBox(ConfigManager.getInstance().getString(
                    "plexdomain.gui.hyphens"), wizard.isNew ? ConfigManager.getInstance()
                    .isExcludeHyphens() : config.isExcludeHyphens());
            wizard.excludeHyphensCB.addActionListener(
                    new BatchJobWizardExcludeHyphensListener(this));
            excludeP.add(wizard.excludeHyphensCB);
            lengthP.add(excludeP);
            add(lengthP);

            JPanel keywordP = new JPanel();
            keywordP.setLayout(new BorderLayout());
            keywordP.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.keywords")));
            wizard.keywordTable = new KeywordTable();
            // The table is filled from the expression before this panel listens to its model, so
            // only later edits rewrite the expression.
            wizard.keywordTable.refresh(config.getExpression());
            wizard.keywordTable.getModel().addTableModelListener(this);
            wizard.keywordTable.setPreferredScrollableViewportSize(new Dimension(300, 120));
            keywordP.add(new JScrollPane(wizard.keywordTable), BorderLayout.CENTER);
            JPanel fileP = new JPanel();
            JButton loadB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.infile"));
            loadB.addActionListener(new BatchJobWizardLoadKeywordsListener(this));
            fileP.add(loadB);
            JButton saveB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.save"));
            saveB.addActionListener(new BatchJobWizardSaveKeywordsListener(this));
            fileP.add(saveB);
            keywordP.add(fileP, BorderLayout.SOUTH);
            add(keywordP);
        }

        /**
         * Keeps the job's expression equal to the keywords in the table, so saving it to a file
         * writes what is shown.
         */
        public void tableChanged(TableModelEvent e) {
            // Any table event, a removal included, rejoins all rows with commas; rows car and boat
            // give "car,boat".
            wizard.entry.getConfig().setExpression(
                    StringHelper.join(wizard.keywordTable.getExpressions(), ","));
        }
    }

    /**
     * The search engines the found domains are checked against.
     */
    static class PopPanel extends JPanel {
        final BatchJobWizard wizard;

        PopPanel(BatchJobWizard wizard) {
            this.wizard = wizard;
            DomainConfig c = wizard.entry.getConfig();
            // Zero rows and four columns: the 13 engine boxes fill three full rows plus one box on
            // a fourth.
            setLayout(new GridLayout(0, 4));
            setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.checkpopularity")));
            // For a new job the label given to engine() is also the key passed to
            // ConfigManager.isSearchEngine, so changing a label changes which default applies.
            wizard.altavistaCB = engine("Altavista", c.isAltavista(),
                    new BatchJobWizardAltavistaCheckBoxListener(this));
            wizard.allthewebCB = engine("AllTheWeb", c.isAlltheweb(),
                    new BatchJobWizardAllTheWebCheckBoxListener(this));
            wizard.teomaCB = engine("Teoma", c.isTeoma(),
                    new BatchJobWizardTeomaCheckBoxListener(this));
            wizard.pagerankCB = engine("PageRank", c.isPageRank(),
                    new BatchJobWizardPageRankCheckBoxListener(this));
            wizard.alexaCB = engine("Alexa", c.isAlexa(),
                    new BatchJobWizardAlexaCheckBoxListener(this));
            wizard.aolCB = engine("AOL", c.isAol(), new BatchJobWizardAolCheckBoxListener(this));
            wizard.hotbotCB = engine("Hotbot", c.isHotbot(),
                    new BatchJobWizardHotbotCheckBoxListener(this));
            wizard.lycosCB = engine("Lycos", c.isLycos(),
                    new BatchJobWizardLycosCheckBoxListener(this));
            wizard.googleCB = engine("Google", c.isGoogle(),
                    new BatchJobWizardGoogleCheckBoxListener(this));
            wizard.dmozCB = engine("Dmoz", c.isDmoz(),
                    new BatchJobWizardDmozCheckBoxListener(this));
            wizard.looksmartCB = engine("LookSmart", c.isLooksmart(),
                    new BatchJobWizardLookSmartCheckBoxListener(this));
            wizard.msnCB = engine("Msn", c.isMsn(), new BatchJobWizardMsnCheckBoxListener(this));
            wizard.yahooCB = engine("Yahoo", c.isYahoo(),
                    new BatchJobWizardYahooCheckBoxListener(this));
        }

        /**
         * A new job starts from the engines last chosen anywhere, an existing one from its own
         * config.
         */
        JCheckBox engine(String name, boolean inConfig, ActionListener listener) {
            JCheckBox cb = new JCheckBox(name, wizard.isNew ? ConfigManager.getInstance()
                    .isSearchEngine(name) : inConfig);
            cb.addActionListener(listener);
            add(cb);
            return cb;
        }
    }

    /**
     * Minimum popularity, Alexa rank and PageRank, and the directories a domain must be listed
     * in.
     */
    static class FilPanel extends JPanel {
        final BatchJobWizard wizard;

        FilPanel(BatchJobWizard wizard) {
            this.wizard = wizard;
            DomainConfig c = wizard.entry.getConfig();
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.checkfiltering")));
            JPanel filterP = new JPanel();
            filterP.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.allpopularity")));
            // Each threshold pairs an integer-operator box with a number field that saveConfig
            // parses with Integer.parseInt.
            wizard.popOperatorCB = operatorBox(AbstractDomainPanel.INTEGER_OPERATOR_LITERALS,
                    AbstractDomainPanel.INTEGER_OPERATORS, c.getPopOperator());
            wizard.popOperatorCB.addActionListener(new BatchJobWizardPopOperatorListener(this));
            filterP.add(wizard.popOperatorCB);
            wizard.popF = new PastableField(this, String.valueOf(c.getPop()), 5);
            filterP.add(wizard.popF);
            filterP.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.alexaranking")));
            wizard.rankOperatorCB = operatorBox(AbstractDomainPanel.INTEGER_OPERATOR_LITERALS,
                    AbstractDomainPanel.INTEGER_OPERATORS, c.getRankOperator());
            wizard.rankOperatorCB.addActionListener(new BatchJobWizardRankOperatorListener(this));
            filterP.add(wizard.rankOperatorCB);
            wizard.rankF = new PastableField(this, String.valueOf(c.getRank()), 5);
            filterP.add(wizard.rankF);
            filterP.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.pagerank")));
            wizard.pagerankOperatorCB = operatorBox(
                    AbstractDomainPanel.INTEGER_OPERATOR_LITERALS,
                    AbstractDomainPanel.INTEGER_OPERATORS, c.getPageRankOperator());
            wizard.pagerankOperatorCB.addActionListener(
                    new BatchJobWizardPageRankOperatorListener(this));
            filterP.add(wizard.pagerankOperatorCB);
            // The pagerank threshold shows -1 unless the job checks pagerank, whatever number its
            // config holds.
            wizard.pagerankF = new PastableField(this, String.valueOf(c.isPageRank() ? c
                    .getPageRank() : -1), 5);
            filterP.add(wizard.pagerankF);
            add(filterP);
            // Aligns each field with its operator: -1 for "any", a value otherwise.
            wizard.popOperatorCB.setSelectedIndex(wizard.popOperatorCB.getSelectedIndex());
            wizard.rankOperatorCB.setSelectedIndex(wizard.rankOperatorCB.getSelectedIndex());
            wizard.pagerankOperatorCB.setSelectedIndex(
                    wizard.pagerankOperatorCB.getSelectedIndex());

            JPanel mustP = new JPanel();
            mustP.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.mustexist")));
            // As with the engines, the label doubles as the ConfigManager key for a new job's
            // default.
            wizard.yahooDirCB = new JCheckBox("Yahoo-Directory", wizard.isNew ? ConfigManager
                    .getInstance().isSearchEngine("Yahoo-Directory") : c.isYahooDir());
            wizard.yahooDirCB.addActionListener(new BatchJobWizardYahooDirCheckBoxListener(this));
            mustP.add(wizard.yahooDirCB);
            wizard.dmozDirCB = new JCheckBox("Dmoz-Directory", wizard.isNew ? ConfigManager
                    .getInstance().isSearchEngine("Dmoz-Directory") : c.isDmozDir());
            wizard.dmozDirCB.addActionListener(new BatchJobWizardDmozDirCheckBoxListener(this));
            mustP.add(wizard.dmozDirCB);
            add(mustP);
        }
    }

    /**
     * Days of the week and hours of a recurring job.
     */
    static class RecurringPanel extends JPanel {
        final BatchJobWizard wizard;

        RecurringPanel(BatchJobWizard wizard) {
            this.wizard = wizard;
            // fillRecurringPanel, inherited from ScheduleWizard, receives the job's periodic
            // schedules and a day and an hour listener built on this panel.
            wizard.fillRecurringPanel(this, wizard.entry.getPeriodicSchedules(),
                    new BatchJobWizardDayListener(this), new BatchJobWizardHourListener(this));
        }
    }

    /**
     * One-time or recurring, and the date of a one-time job.
     */
    static class TimePanel extends JPanel {
        final BatchJobWizard wizard;

        TimePanel(BatchJobWizard wizard) {
            this.wizard = wizard;
            // The job's recurrent flag picks the starting option; the four listeners are built on
            // this panel and passed in the order fillTimePanel expects.
            wizard.fillTimePanel(this, wizard.entry.isRecurrent(),
                    new BatchJobWizardStartDateListener(this),
                    new BatchJobWizardTodayListener(this),
                    new BatchJobWizardOnceListener(this),
                    new BatchJobWizardPeriodicalListener(this));
        }
    }

    /**
     * Last page: when the job last ran, and the domain lists and reports of its earlier runs.
     */
    static class ResultsPage extends JPanel {
        ResultsPage(BatchJobWizard wizard) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.history")));
            JPanel lastP = new JPanel();
            lastP.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.lastran")));
            JTextField lastF = new JTextField(15);
            lastF.setEditable(false);
            // A last-run time of 0 or less leaves the field blank, as in the jobs table.
            if (wizard.entry.getLastOccurred() > 0) {
                lastF.setText(ScheduleBatchPanel.shortDF.format(new Date(wizard.entry
                        .getLastOccurred())));
            }
            lastP.add(lastF);
            add(lastP);
            // The lists hold arrays taken when the wizard opens, so runs that finish while it is
            // open do not change them.
            JList dlist = new JList(wizard.entry.getDomainFileNames().toArray());
            JList rlist = new JList(wizard.entry.getReportFileNames().toArray());
            JButton openB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.open"));
            openB.addActionListener(new BatchJobWizardOpenDomainFileListener(this, dlist));
            JButton reportB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.open"));
            // The report button's listener receives the domain list as well as the report list.
            reportB.addActionListener(new BatchJobWizardOpenReportListener(this, dlist, rlist));
            add(fileRow("plexdomain.gui.prevprocdomains", "plexdomain.gui.domainfile",
                    dlist, openB));
            add(fileRow("plexdomain.gui.prevprocreports", "plexdomain.gui.reportfile",
                    rlist, reportB));
        }

        /**
         * A titled row with a file list and its open button, both disabled while the list is
         * empty.
         */
        static JPanel fileRow(String titleKey, String labelKey, JList list, JButton openB) {
            JPanel p = new JPanel();
            p.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString(titleKey)));
            p.add(new JLabel(ConfigManager.getInstance().getString(labelKey)));
            list.setEnabled(list.getModel().getSize() > 0);
            openB.setEnabled(list.getModel().getSize() > 0);
            p.add(new JScrollPane(list));
            p.add(openB);
            return p;
        }
    }

    /**
     * The dialog that shows one page at a time with Back, Next, Finish and Cancel.
     */
    static class WizardDialog extends JDialog implements ActionListener {
        final BatchJobWizard wizard;
        /**
         * Pages in display order; each is added to the card panel under its index as text, "0" to
         * "5" for six pages.
         */
        final JPanel[] pages;
        final CardLayout cards = new CardLayout();
        final JPanel cardP = new JPanel(cards);
        final JButton backB, nextB, finishB, cancelB;
        /**
         * Index of the page on show; Back and Next change it by one, and their enabled states keep
         * it inside the array.
         */
        int index;

        WizardDialog(BatchJobWizard wizard, String title, JPanel[] pages) {
            super(DomainMain.getInstance().getFrame(), title, true);
            this.wizard = wizard;
            this.pages = pages;
            for (int i = 0; i < pages.length; i++) {
                cardP.add(pages[i], String.valueOf(i));
            }
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(cardP, BorderLayout.CENTER);
            JPanel buttonP = new JPanel();
            buttonP.setLayout(new FlowLayout(FlowLayout.RIGHT));
            backB = button(buttonP, "plexdomain.gui.back");
            nextB = button(buttonP, "plexdomain.gui.next");
            finishB = button(buttonP, "plexdomain.gui.finish");
            cancelB = button(buttonP, "plexdomain.gui.cancel");
            getContentPane().add(buttonP, BorderLayout.SOUTH);
            // Closing the window does nothing by itself; the close is handled by the window
            // listener added next.
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            addWindowListener(new BatchJobWizardCancelOnClose(this));
            // Starting on page 0 disables Back and, with more than one page, Finish.
            showPage(0);
        }

        JButton button(JPanel p, String key) {
            JButton b = new JButton(ConfigManager.getInstance().getString(key));
            b.addActionListener(this);
            p.add(b);
            return b;
        }

        void showPage(int i) {
            index = i;
            cards.show(cardP, String.valueOf(i));
            // With six pages, index 0 enables only Next, indexes 1 to 4 enable Back and Next, and
            // index 5 enables Back and Finish.
            backB.setEnabled(i > 0);
            nextB.setEnabled(i < pages.length - 1);
            finishB.setEnabled(i == pages.length - 1);
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == backB) {
                showPage(index - 1);
            } else if (e.getSource() == nextB) {
                showPage(index + 1);
            } else if (e.getSource() == finishB) {
                wizard.finish();
            } else {
                wizard.closeAndCancel();
            }
        }
    }

    /**
     * The job being edited; for a new job, a fresh BatchJob that reaches the manager only in
     * save().
     */
    BatchJob entry;
    /** True when the wizard was opened without a job, so a new one is defined. */
    boolean isNew;
    /**
     * Created last in the constructor, after every page.
     */
    WizardDialog dialog;

    /**
     * These control fields stay null until the page constructors assign them, so they can be used
     * only once the wizard constructor has finished.
     */
    PastableField jobNameF;
    JTextField mailtoF;
    JCheckBox activeCB, mailCB;

    JComboBox domainTypesCB, tldCB, maxResultsCB, lengthOperatorCB;
    JTextField lengthF;
    JCheckBox excludeNumbersCB, excludeHyphensCB;
    KeywordTable keywordTable;

    JCheckBox altavistaCB, allthewebCB, teomaCB, pagerankCB, alexaCB, aolCB, hotbotCB,
            lycosCB, googleCB, dmozCB, looksmartCB, msnCB, yahooCB, yahooDirCB, dmozDirCB;

    JComboBox popOperatorCB, rankOperatorCB, pagerankOperatorCB;
    JTextField popF, rankF, pagerankF;


    /**
     * @param job the job to edit, or null to define a new one
     */
    public BatchJobWizard(BatchJob job) {
        this.isNew = job == null;
        this.entry = isNew ? new BatchJob() : job;
        // The start date before editing is kept in the inherited oldStartDate field.
        this.oldStartDate = entry.getStartDueDate();
        JPanel schedulePage = new JPanel();
        schedulePage.setLayout(new BoxLayout(schedulePage, BoxLayout.Y_AXIS));
        // The schedule page stacks the time panel above the recurring panel.
        schedulePage.add(new TimePanel(this));
        schedulePage.add(new RecurringPanel(this));
        // Array order is page order; building the pages is also what sets the control fields read
        // later by saveConfig.
        JPanel[] pages = { new IntroPage(this), new AvailPanel(this), new PopPanel(this),
                new FilPanel(this), schedulePage, new ResultsPage(this) };
        // update() runs once the pages have created their controls and before the dialog is built.
        update();
        dialog = new WizardDialog(this, ConfigManager.getInstance().getString(
                "plexdomain.gui.schedulebatch"), pages);
        // This listener comes in addition to the one the dialog installs on itself.
        dialog.addWindowListener(new BatchJobWizardIgnoreClose(this));
    }

    /**
     * Shows the wizard; the dialog is modal, so this returns once it is finished or cancelled.
     */
    public void showDialog() {
        // pack sizes the dialog from the largest page, since CardLayout's preferred size is that
        // of its biggest card.
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    /**
     * Closes the wizard without saving.
     */
    void closeAndCancel() {
        dialog.setVisible(false);
        // Used both by Cancel and after a successful save.
        dialog.dispose();
    }

    /**
     * Takes the domain type chosen on the availability panel into the job's config.
     */
    void updateDomainType() {
        // The combo index is turned back into a type with the counterpart of the mapping
        // AvailPanel used to select it.
        entry.getConfig().setDomainType(
                AbstractDomainPanel.getDomainTypeFromIndex(domainTypesCB.getSelectedIndex()));
    }

    /**
     * Checks the job name and, for a recurring job, that a day and an hour are chosen; then
     * saves the job and closes. A failed check leaves the wizard open.
     */
    void finish() {
        String error = null;
        // A name made only of spaces counts as empty.
        if (jobNameF.getText().trim().length() == 0) {
            error = "plexdomain.gui.enterjobname";
        } else if (periodicalRB.isSelected() && frequencies().length == 0) {
            error = "plexdomain.gui.enterjobtime";
        }
        if (error != null) {
            // The same localized string serves as both message and title.
            JOptionPane.showMessageDialog(dialog, ConfigManager.getInstance().getString(error),
                    ConfigManager.getInstance().getString(error), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            // A failing save, such as a non-numeric threshold field, is reported and the wizard
            // stays open.
            save();
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to schedule job", t);
            return;
        }
        closeAndCancel();
    }

    /**
     * Writes the pages into the job and its domain list and hands the job to the batch manager;
     * the scheduler picks it up from there.
     */
    void save() throws Exception {
        BatchJobManager mgr = DomainMain.getInstance().getBatchManager();
        // The config is written in place first, so if a number field fails to parse, the fields
        // copied before it are already changed while the job keeps its name and its place in the
        // manager.
        saveConfig(entry.getConfig());
        // Jobs are keyed by name, so the job leaves the manager before it may be renamed.
        mgr.remove(entry);
        entry.setJobName(jobNameF.getText().trim());
        entry.setActive(activeCB.isSelected());
        entry.setSendMail(mailCB.isSelected());
        entry.setMailTo(mailtoF.getText());
        // saveSchedule, inherited from ScheduleWizard, copies the time and recurring pages into
        // the job.
        saveSchedule(entry);
        // The job is back in the manager before its list is saved, so a failed save keeps it.
        mgr.add(entry);
        DomainManager dMgr = entry.getDomainManager();
        // The domain manager receives the edited config and is marked dirty before save() is
        // called on it.
        dMgr.setConfig(entry.getConfig());
        dMgr.setDirty();
        dMgr.save();
    }

    /**
     * Copies the search, popularity and filter pages into the config.
     */
    void saveConfig(DomainConfig c) {
        updateDomainType();
        // Keyword rows car and boat become "car,boat".
        c.setExpression(StringHelper.join(keywordTable.getExpressions(), ","));
        c.setTld((String) tldCB.getSelectedItem());
        // This reverses the 100-step list: index 0 gives 100, index 4 gives 500, and an empty box
        // (index -1) gives 0.
        c.setMaxResults((maxResultsCB.getSelectedIndex() + 1) * 100);
        c.setLengthOperator(operator(lengthOperatorCB));
        // Integer.parseInt throws NumberFormatException on blank or non-numeric text, which
        // finish() reports.
        c.setLength(Integer.parseInt(lengthF.getText().trim()));
        c.setExcludeNumbers(excludeNumbersCB.isSelected());
        c.setExcludeHyphens(excludeHyphensCB.isSelected());
        c.setAltavista(altavistaCB.isSelected());
        c.setAlltheweb(allthewebCB.isSelected());
        c.setTeoma(teomaCB.isSelected());
        // Only the pagerank flag is set here; its threshold is set at the end with the int
        // overload.
        c.setPageRank(pagerankCB.isSelected());
        c.setAlexa(alexaCB.isSelected());
        c.setAol(aolCB.isSelected());
        c.setHotbot(hotbotCB.isSelected());
        c.setLycos(lycosCB.isSelected());
        c.setGoogle(googleCB.isSelected());
        c.setDmoz(dmozCB.isSelected());
        c.setLooksmart(looksmartCB.isSelected());
        c.setMsn(msnCB.isSelected());
        c.setYahoo(yahooCB.isSelected());
        c.setYahooDir(yahooDirCB.isSelected());
        c.setDmozDir(dmozDirCB.isSelected());
        c.setPopOperator(operator(popOperatorCB));
        c.setPop(Integer.parseInt(popF.getText().trim()));
        c.setRankOperator(operator(rankOperatorCB));
        c.setRank(Integer.parseInt(rankF.getText().trim()));
        c.setPageRankOperator(operator(pagerankOperatorCB));
        c.setPageRank(Integer.parseInt(pagerankF.getText().trim()));
    }

    /**
     * A combo box of operators with the given one selected, or the first when none matches.
     */
    static JComboBox operatorBox(String[] literals, int[] operators, int selected) {
        JComboBox cb = new JComboBox();
        for (int i = 0; i < literals.length; i++) {
            cb.addItem(new AbstractDomainPanel.OperatorAdapter(literals[i], operators[i],
                    ConfigManager.getInstance().getString(
                            "plexdomain.gui." + literals[i].toLowerCase())));
            if (operators[i] == selected) {
                cb.setSelectedIndex(i);
            }
        }
        return cb;
    }

    /**
     * Every box passed here is built by operatorBox, so the selected item is an OperatorAdapter;
     * an empty box would give null and throw.
     */
    static int operator(JComboBox cb) {
        return ((AbstractDomainPanel.OperatorAdapter) cb.getSelectedItem()).operator;
    }
}
