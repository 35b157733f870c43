package com.telnorix.domain.gui;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.BatchJobManager;
import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.actions.SaveDomainAction;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.StringHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wizard that makes domain names from keywords, prefixes, suffixes and TLDs and checks them for
 * availability by whois, either now or as a scheduled job.
 * <p>
 * The first flag makes it a scheduled job: the pages end with the job's name and schedule, and
 * Finish hands the job to the batch manager. Otherwise they end with the whois page where the
 * names are checked now, and Finish saves the list. The second flag shows the pages that define
 * the names; without it the wizard opens straight on the job or on the list's whois results.
 * <p>
 * The listeners live in the top-level classes named AvailableDomainWizard..., so this class and
 * its pages declare no anonymous classes. The older named listeners of the same package
 * (DialogCloseListener, LengthOperatorListener, ...) reach the wizard through the pages' outer
 * field and are not wired.
 */
public class AvailableDomainWizard extends ScheduleWizard {
    /**
     * Words offered as prefixes and suffixes until a word list is loaded from a file.
     */
    static final String[] DEFAULT_XKEY = { "my", "the", "e", "i", "web", "net", "online",
            "get", "go", "best", "top", "shop", "store", "world", "hq", "hub", "zone", "pro",
            "now", "direct", "center", "site", "city", "club" };

    /**
     * Keywords, TLDs, length and excluded characters of the names.
     */
    static class IntroPage extends JPanel implements DocumentListener {
        /**
         * wizard and outer hold the same object; outer is the field the named listener classes
         * reach.
         */
        final AvailableDomainWizard wizard;
        final AvailableDomainWizard outer;

        IntroPage(AvailableDomainWizard wizard) {
            this.wizard = wizard;
            this.outer = wizard;
            DomainConfig c = wizard.dMgr.getConfig();
            // A list made by this wizard has its own settings; any other starts from the last
            // ones used.
            boolean defined = c.getDomainType() == -1;
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.newavailabledomainDesc")));

            JPanel keywordP = new JPanel();
            keywordP.setLayout(new BorderLayout());
            keywordP.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.keywords")));
            wizard.expressionF = new PastableArea(this, "", 5, 40);
            wizard.expressionF.getDocument().addDocumentListener(this);
            keywordP.add(new JScrollPane(wizard.expressionF), BorderLayout.CENTER);
            JPanel fileP = new JPanel();
            JButton loadB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.infile"));
            loadB.addActionListener(new AvailableDomainWizardLoadKeywordsListener(this));
            fileP.add(loadB);
            JButton saveB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.save"));
            saveB.addActionListener(new AvailableDomainWizardSaveKeywordsListener(this));
            fileP.add(saveB);
            keywordP.add(fileP, BorderLayout.SOUTH);
            add(keywordP);

            JPanel tldP = new JPanel();
            tldP.setLayout(new FlowLayout(FlowLayout.LEFT));
            tldP.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.tlds")));
            wizard.tldCB = new JCheckBox[AbstractDomainPanel.TLDS.length];
            for (int i = 0; i < wizard.tldCB.length; i++) {
                String tld = AbstractDomainPanel.TLDS[i];
                // With no stored TLDs, only the first TLD is ticked. Otherwise a box is ticked
                // when its text occurs anywhere in the stored TLD string.
                wizard.tldCB[i] = new JCheckBox(tld, c.getTld() == null ? i == 0 : c.getTld()
                        .indexOf(tld) != -1);
                tldP.add(wizard.tldCB[i]);
            }
            add(tldP);

            JPanel lengthP = new JPanel();
            lengthP.setLayout(new FlowLayout(FlowLayout.LEFT));
            lengthP.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.length")));
            wizard.lengthOperatorCB = BatchJobWizard.operatorBox(
                    AbstractDomainPanel.LENGTH_OPERATOR_LITERALS,
                    AbstractDomainPanel.LENGTH_OPERATORS, c.getLengthOperator());
            wizard.lengthOperatorCB.addActionListener(
                    new AvailableDomainWizardLengthOperatorListener(this));
            lengthP.add(wizard.lengthOperatorCB);
            // The stored length is shown as it is; the operator line below then brings the field
            // in line with the operator.
            wizard.lengthF = new PastableField(this, String.valueOf(c.getLength()), 5);
            lengthP.add(wizard.lengthF);
            // Brings the field in line with the operator: -1 and disabled for "any size".
            wizard.lengthOperatorCB.setSelectedIndex(wizard.lengthOperatorCB.getSelectedIndex());
            JPanel excludeP = new JPanel();
            excludeP.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.exclude")));
            // The global defaults apply only when the list was not made by this wizard.
            wizard.excludeNumbersCB = new JCheckBox(ConfigManager.getInstance().getString(
                    "plexdomain.gui.numbers"), defined ? c.isExcludeNumbers() : ConfigManager
                    .getInstance().isExcludeNumbers());
            wizard.excludeNumbersCB.addActionListener(
                    new AvailableDomainWizardExcludeNumbersListener(this));
            excludeP.add(wizard.excludeNumbersCB);
            wizard.excludeHyphensCB = new JCheckBox(ConfigManager.getInstance().getString(
                    "plexdomain.gui.hyphens"), defined ? c.isExcludeHyphens() : ConfigManager
                    .getInstance().isExcludeHyphens());
            wizard.excludeHyphensCB.addActionListener(
                    new AvailableDomainWizardExcludeHyphensListener(this));
            excludeP.add(wizard.excludeHyphensCB);
            lengthP.add(excludeP);
            add(lengthP);
            // setText fires this page's document listener, so the config's expression is written
            // back with the text shown.
            refresh();
        }

        /**
         * Shows the list's keyword expression.
         */
        void refresh() {
            DomainConfig c = wizard.dMgr.getConfig();
            wizard.expressionF.setText(c.hasExpression() ? c.getExpression() : "");
        }

        /**
         * Keeps the list's expression equal to the keywords shown, so saving it to a file
         * writes what was typed.
         */
        public void insertUpdate(DocumentEvent e) {
            wizard.dMgr.getConfig().setExpression(wizard.expressionF.getText());
        }

        public void removeUpdate(DocumentEvent e) {
            // A removal changes the text just as an insertion does, so the whole text is stored
            // again.
            insertUpdate(e);
        }

        /**
         * Attribute changes leave the text unchanged, so nothing is stored.
         */
        public void changedUpdate(DocumentEvent e) {
        }
    }

    /**
     * The words of XKEY as check boxes; the ticked ones are put in front of each keyword.
     */
    static class XkeyPrefixPanel extends JPanel {
        final AvailableDomainWizard wizard;
        /**
         * Zero rows lets the grid grow downward, six words to a row.
         */
        final JPanel wordsP = new JPanel(new GridLayout(0, 6));
        final JButton loadB;
        final JButton saveB;
        /**
         * An empty array means the boxes were never built, so the first refresh takes its ticks
         * from the config.
         */
        JCheckBox[] wordCB = new JCheckBox[0];

        XkeyPrefixPanel(AvailableDomainWizard wizard) {
            this(wizard, "plexdomain.gui.prefix");
            // Listeners are added here, not in the shared constructor, so the suffix subclass gets
            // only its own load and save listeners.
            loadB.addActionListener(new AvailableDomainWizardLoadPrefixWordsListener(this));
            saveB.addActionListener(new AvailableDomainWizardSavePrefixWordsListener(this));
        }

        XkeyPrefixPanel(AvailableDomainWizard wizard, String titleKey) {
            this.wizard = wizard;
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString(titleKey)));
            JScrollPane scrollPane = new JScrollPane(wordsP);
            scrollPane.setPreferredSize(new Dimension(480, 200));
            add(scrollPane, BorderLayout.CENTER);
            JPanel fileP = new JPanel();
            loadB = new JButton(ConfigManager.getInstance().getString("plexdomain.gui.infile"));
            fileP.add(loadB);
            saveB = new JButton(ConfigManager.getInstance().getString("plexdomain.gui.save"));
            fileP.add(saveB);
            add(fileP, BorderLayout.SOUTH);
            // refresh runs after wizard is set; in the suffix subclass it already reads the
            // suffixes through the overridden getAffixes.
            refresh();
        }

        /**
         * The affixes stored in the list's config.
         */
        String getAffixes() {
            return wizard.dMgr.getConfig().getPrefix();
        }

        /**
         * Rebuilds the boxes from XKEY. The ticks stay on their words; the first time they come
         * from the config. A ticked word missing from XKEY is kept as a box of its own.
         */
        void refresh() {
            ArrayList ticked = new ArrayList();
            String[] tickedWords = null;
            if (wordCB.length > 0) {
                // Later refreshes keep the current ticks, which getSelected joins with commas. The
                // first refresh splits the stored affixes on commas, semicolons, spaces and line
                // breaks.
                tickedWords = StringHelper.split(getSelected(), ",");
            } else if (getAffixes() != null) {
                tickedWords = StringHelper.split(getAffixes(), ",; \r\n");
            }
            for (int i = 0; tickedWords != null && i < tickedWords.length; i++) {
                // Empty pieces from doubled separators are dropped.
                if (tickedWords[i].length() > 0) {
                    ticked.add(tickedWords[i]);
                }
            }
            ArrayList words = new ArrayList();
            // Words are trimmed, and blanks and repeats are dropped, keeping the first
            // occurrence's order.
            for (int i = 0; i < wizard.XKEY.length; i++) {
                String word = wizard.XKEY[i].trim();
                if (word.length() > 0 && words.indexOf(word) == -1) {
                    words.add(word);
                }
            }
            // Ticked words missing from the word list are added after it, so a tick is never lost
            // when another list is loaded.
            for (int i = 0; i < ticked.size(); i++) {
                if (words.indexOf(ticked.get(i)) == -1) {
                    words.add(ticked.get(i));
                }
            }
            wordsP.removeAll();
            wordCB = new JCheckBox[words.size()];
            for (int i = 0; i < wordCB.length; i++) {
                wordCB[i] = new JCheckBox((String) words.get(i),
                        ticked.indexOf(words.get(i)) != -1);
                wordsP.add(wordCB[i]);
            }
            // The boxes are replaced while the panel may be showing, so layout and paint are
            // requested again.
            wordsP.revalidate();
            wordsP.repaint();
        }

        /**
         * The ticked words joined with commas.
         */
        String getSelected() {
            // For ticked "my" and "web" this gives "my,web"; with nothing ticked it gives an empty
            // string.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < wordCB.length; i++) {
                if (wordCB[i].isSelected()) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(wordCB[i].getText());
                }
            }
            return sb.toString();
        }
    }

    /**
     * The same word list; the ticked words are put after each keyword.
     */
    static class XkeySuffixPanel extends XkeyPrefixPanel {
        XkeySuffixPanel(AvailableDomainWizard wizard) {
            super(wizard, "plexdomain.gui.suffix");
            loadB.addActionListener(new AvailableDomainWizardLoadSuffixWordsListener(this));
            saveB.addActionListener(new AvailableDomainWizardSaveSuffixWordsListener(this));
        }

        String getAffixes() {
            return wizard.dMgr.getConfig().getSuffix();
        }
    }

    /**
     * Name, mail report and schedule of the job.
     */
    static class BatchPage extends JPanel {
        final AvailableDomainWizard outer;

        BatchPage(AvailableDomainWizard wizard) {
            this.outer = wizard;
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            JPanel jobP = new JPanel();
            jobP.setLayout(new FlowLayout(FlowLayout.LEFT));
            jobP.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.jobname")));
            wizard.jobNameF = new PastableField(this, "", 15);
            // A job without a name leaves the field empty.
            if (wizard.job.getJobName() != null) {
                wizard.jobNameF.setText(wizard.job.getJobName());
            }
            // If the field refuses another listener, the exception is dropped and the job name has
            // no listener.
            try {
                wizard.jobNameF.addTextListener(new AvailableDomainWizardJobNameListener(this),
                        false);
            } catch (TooManyListenersException ignore) {
            }
            jobP.add(wizard.jobNameF);
            wizard.activeCB = new JCheckBox(ConfigManager.getInstance().getString(
                    "plexdomain.gui.active"), wizard.job.isActive());
            jobP.add(wizard.activeCB);
            wizard.mailCB = new JCheckBox(ConfigManager.getInstance().getString(
                    "plexdomain.gui.mailjob"), wizard.job.isSendMail());
            jobP.add(wizard.mailCB);
            wizard.mailtoF = new PastableField(this, "", 15);
            if (wizard.job.getMailTo() != null) {
                wizard.mailtoF.setText(wizard.job.getMailTo());
            }
            jobP.add(wizard.mailtoF);
            add(jobP);
            add(new TimePanel(wizard));
            add(new RecurringPanel(wizard));
        }
    }

    /**
     * Days of the week and hours of a recurring job.
     */
    static class RecurringPanel extends JPanel {
        final AvailableDomainWizard wizard;

        RecurringPanel(AvailableDomainWizard wizard) {
            this.wizard = wizard;
            wizard.fillRecurringPanel(this, wizard.job.getPeriodicSchedules(),
                    new AvailableDomainWizardDayListener(this),
                    new AvailableDomainWizardHourListener(this));
        }
    }

    /**
     * One-time or recurring, and the date of a one-time job.
     */
    static class TimePanel extends JPanel {
        final AvailableDomainWizard wizard;

        TimePanel(AvailableDomainWizard wizard) {
            this.wizard = wizard;
            wizard.fillTimePanel(this, wizard.job.isRecurrent(),
                    new AvailableDomainWizardStartDateListener(this),
                    new AvailableDomainWizardTodayListener(this),
                    new AvailableDomainWizardOnceListener(this),
                    new AvailableDomainWizardPeriodicalListener(this));
        }
    }

    /**
     * The list's names with their whois state; looks them up, shows the raw whois text and
     * removes names.
     */
    static class WhoisPanel extends JPanel implements ListSelectionListener {
        final AvailableDomainWizard wizard;
        final AvailableDomainWizard outer;
        AvailableDomainWizard.SearchProgress infoProgress;
        final JPanel centerP = new JPanel();

        WhoisPanel(AvailableDomainWizard wizard) {
            this.wizard = wizard;
            this.outer = wizard;
            setLayout(new BorderLayout());
            JPanel buttonP = new JPanel();
            // Both look-up buttons read "Whois"; the icon size tells all from selected, as on
            // the list window's WHOIS tab.
            JButton whoisAllB = button(buttonP, "plexdomain.gui.whois",
                    "plexdomain.gui.whoisall");
            whoisAllB.setIcon(new ImageIcon(getClass().getResource(
                    "/toolbarButtonGraphics/general/Search24.gif")));
            whoisAllB.addActionListener(new AvailableDomainWizardWhoisAllListener(this));
            JButton whoisSelB = button(buttonP, "plexdomain.gui.whois",
                    "plexdomain.gui.whoissel");
            whoisSelB.setIcon(new ImageIcon(getClass().getResource(
                    "/toolbarButtonGraphics/general/Search16.gif")));
            whoisSelB.addActionListener(new AvailableDomainWizardWhoisSelectedListener(this));
            button(buttonP, "plexdomain.gui.raw", "plexdomain.gui.raw").addActionListener(
                    new AvailableDomainWizardShowRawListener(this));
            button(buttonP, "plexdomain.gui.delete", "plexdomain.gui.deleteDesc")
                    .addActionListener(new AvailableDomainWizardDeleteSelectedListener(this));
            button(buttonP, "plexdomain.gui.deleteall", "plexdomain.gui.deleteallDesc")
                    .addActionListener(new AvailableDomainWizardDeleteAllListener(this));
            button(buttonP, "plexdomain.gui.purgeregistered", "plexdomain.gui.purgeregistered")
                    .addActionListener(new AvailableDomainWizardPurgeRegisteredListener(this));
            add(buttonP, BorderLayout.NORTH);
            add(centerP, BorderLayout.CENTER);
            // Builds the table at once, without the thread check that addTable makes.
            _addTable();
        }

        static JButton button(JPanel p, String key, String tipKey) {
            JButton b = new JButton(ConfigManager.getInstance().getString(key));
            b.setToolTipText(ConfigManager.getInstance().getString(tipKey));
            p.add(b);
            return b;
        }

        /**
         * Rebuilds the table on the event thread.
         */
        void addTable() {
            if (SwingUtilities.isEventDispatchThread()) {
                _addTable();
            } else {
                // addTable is also called from the lookup's work, so rebuilding off the event
                // thread is passed to it.
                SwingUtilities.invokeLater(new AvailableDomainWizardAddTableTask(this));
            }
        }

        void _addTable() {
            centerP.removeAll();
            centerP.setLayout(new BorderLayout());
            centerP.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .messageFormatWithKey("plexdomain.gui.domainresults", new Object[] {
                            new Integer(wizard.dMgr.size()), "" })));
            // The table and its selection listener are created only once; later rebuilds refresh
            // the data, so the listener is never added twice.
            if (wizard.whoisTable == null) {
                wizard.whoisTable = new WhoisTable(wizard.dMgr, null);
                wizard.whoisTable.getSelectionModel().addListSelectionListener(this);
            } else {
                wizard.whoisTable.refreshData();
            }
            wizard.whoisTable.setPreferredScrollableViewportSize(new Dimension(640, 200));
            centerP.add(new JScrollPane(wizard.whoisTable), BorderLayout.CENTER);
            wizard.whoisTable.setPreferredWidthForAll();
            revalidate();
            repaint();
        }

        /**
         * The first selected name's whois record becomes the one the raw button shows.
         */
        public void valueChanged(ListSelectionEvent e) {
            // Events fired while the selection is still being dragged are skipped.
            if (e.getValueIsAdjusting()) {
                return;
            }
            ArrayList domains = wizard.whoisTable.getSelectedDomains();
            // An empty selection keeps the record picked before.
            if (domains == null || domains.size() == 0) {
                return;
            }
            wizard.info = ((DomainEntry) domains.get(0)).getWhoisInfo();
        }
    }

    /**
     * Last page of a job: its list, when it last ran and a button that shows its names.
     */
    static class ResultsPage extends JPanel {
        final AvailableDomainWizard wizard;
        final AvailableDomainWizard outer;

        ResultsPage(AvailableDomainWizard wizard) {
            this.wizard = wizard;
            this.outer = wizard;
            setLayout(new FlowLayout(FlowLayout.LEFT));
            setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.history")));
            add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.domainfile")));
            add(new JLabel(wizard.dMgr.getFile().getName()));
            add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.lastran")));
            JTextField lastF = new JTextField(15);
            lastF.setEditable(false);
            // A last-run time of zero or less means the job never ran, and the field stays blank.
            if (wizard.job.getLastOccurred() > 0) {
                lastF.setText(ScheduleBatchPanel.shortDF.format(new Date(wizard.job
                        .getLastOccurred())));
            }
            add(lastF);
            JButton showB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.available"));
            showB.addActionListener(new AvailableDomainWizardShowDomainsListener(this));
            add(showB);
        }
    }

    /**
     * Looks up the whois records of all names, or of the selected ones, under a progress
     * dialog; creating it starts the lookup.
     */
    public class SearchProgress extends DownloadProgress {
        private final boolean all;

        public SearchProgress(boolean all) throws Exception {
            // all is set before download, because download starts the lookup and work reads this
            // flag.
            this.all = all;
            download(ConfigManager.getInstance().getString("plexdomain.gui.checkwhois"), false);
        }

        public void cancelled() {
            // The abort flag is raised before the dialog's own cancel handling so that the running
            // search sees it.
            aborter.setAbort(true);
            super.cancelled();
        }

        public void work() {
            try {
                // The aborter is shared with name creation, so an earlier abort is cleared before
                // this lookup starts.
                aborter.reset();
                ArrayList list = all ? dMgr.getAllAsSortedList(null) : whoisTable
                        .getSelectedDomains();
                DomainManager.availablePowerSearch(aborter, this, list);
            } catch (Exception e) {
                DomainMain.getInstance().log(getClass().getName() + ".Failed to lookup whois",
                        e);
            }
            // The list is marked dirty and the table is rebuilt even after a failure or abort, so
            // partial results are shown.
            dMgr.setDirty();
            whoisPanel.addTable();
        }
    }

    /**
     * The dialog that shows one page at a time with Back, Next, Finish and Cancel.
     */
    static class WizardDialog extends JDialog implements ActionListener {
        final AvailableDomainWizard wizard;
        final AvailableDomainWizard outer;
        final JPanel[] pages;
        final CardLayout cards = new CardLayout();
        /**
         * Each page is a card named by its index as text, for example "0" for the first page.
         */
        final JPanel cardP = new JPanel(cards);
        final JButton backB, nextB, finishB, cancelB;
        int index;

        WizardDialog(AvailableDomainWizard wizard, String title, JPanel[] pages) {
            super(DomainMain.getInstance().getFrame(), title, true);
            this.wizard = wizard;
            this.outer = wizard;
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
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            addWindowListener(new AvailableDomainWizardCancelOnClose(this));
            // pageShown runs here before the wizard's field refers to this dialog. Page 0 is the
            // whois page only without define, so it never creates names here.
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
            // Next and Finish never share a page: Finish is enabled only on the last page. A
            // single page has only Finish and Cancel.
            backB.setEnabled(i > 0);
            nextB.setEnabled(i < pages.length - 1);
            finishB.setEnabled(i == pages.length - 1);
            wizard.pageShown(pages[i]);
        }

        boolean isNextEnabled() {
            return nextB.isEnabled();
        }

        void setNextEnabled(boolean enabled) {
            nextB.setEnabled(enabled);
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == backB) {
                // Back is disabled on page 0 and Next on the last page, so the index stays in
                // range.
                showPage(index - 1);
            } else if (e.getSource() == nextB) {
                showPage(index + 1);
            } else if (e.getSource() == finishB) {
                wizard.finish();
            } else {
                // Cancel is the only other button with this listener.
                wizard.closeAndCancel();
            }
        }
    }

    static ThreadPool tpool = ThreadPool.getDefaultThreadPool();

    DomainManager dMgr;
    /** A scheduled job rather than a check now. */
    final boolean batch;
    /** Shows the pages that define the names. */
    final boolean define;
    BatchJob job;
    String[] XKEY = DEFAULT_XKEY;
    /**
     * One aborter serves both name creation and the whois lookups.
     */
    TaskAborter aborter = new TaskAborter();
    WizardDialog wizard;

    PastableArea expressionF;
    JCheckBox[] tldCB;
    JComboBox lengthOperatorCB;
    JTextField lengthF;
    JCheckBox excludeNumbersCB, excludeHyphensCB;
    XkeyPrefixPanel prefixPanel;
    XkeySuffixPanel suffixPanel;

    PastableField jobNameF;
    JTextField mailtoF;
    JCheckBox activeCB, mailCB;

    WhoisPanel whoisPanel;
    WhoisTable whoisTable;
    WhoisInfo info;

    /**
     * @param dMgr the list the names go to
     * @param batch schedule the check as a job instead of running it now
     * @param define show the pages that define the names
     */
    public AvailableDomainWizard(DomainManager dMgr, boolean batch, boolean define)
            throws Exception {
        this.dMgr = dMgr;
        this.batch = batch;
        this.define = define;
        // Pages come in this order: keywords, prefixes and suffixes when defining, then either job
        // and results or the whois page.
        ArrayList pages = new ArrayList();
        if (define) {
            pages.add(new IntroPage(this));
            prefixPanel = new XkeyPrefixPanel(this);
            pages.add(prefixPanel);
            suffixPanel = new XkeySuffixPanel(this);
            pages.add(suffixPanel);
        }
        if (batch) {
            // The list's job, found by its file as DomainManager.getBatchJob does; a list
            // without one gets a new job named after its file, registered only on Finish.
            BatchJob[] jobs = DomainMain.getInstance().getBatchManager().matches(
                    dMgr.getFile().getName());
            // When several jobs match the file, the first one is used.
            if (jobs.length > 0) {
                job = jobs[0];
            } else {
                job = new BatchJob();
                String name = dMgr.getFile().getName();
                // The extension is cut off the job name: "names.xml" gives "names", "a.b.txt"
                // gives "a.b", and "list" stays "list".
                int pos = name.lastIndexOf('.');
                job.setJobName(pos != -1 ? name.substring(0, pos) : name);
            }
            oldStartDate = job.getStartDueDate();
            pages.add(new BatchPage(this));
            pages.add(new ResultsPage(this));
            update();
        } else {
            whoisPanel = new WhoisPanel(this);
            pages.add(whoisPanel);
        }
        wizard = new WizardDialog(this, ConfigManager.getInstance().getString(
                batch ? "plexdomain.gui.scheduleavailabledomain"
                        : "plexdomain.gui.newavailabledomain"), (JPanel[]) pages
                .toArray(new JPanel[pages.size()]));
        wizard.addWindowListener(new AvailableDomainWizardIgnoreClose(this));
    }

    /**
     * Shows the wizard; the dialog is modal, so this returns once it is finished or cancelled.
     */
    public void showDialog() {
        wizard.pack();
        wizard.setLocationRelativeTo(wizard.getOwner());
        wizard.setVisible(true);
    }

    /**
     * Closes the wizard without saving.
     */
    void closeAndCancel() {
        // The dialog is hidden first so the modal showDialog call returns, and is then disposed to
        // release it.
        wizard.setVisible(false);
        wizard.dispose();
    }

    /**
     * The word pages show the current word list; reaching the whois page makes the names from
     * the pages before it.
     */
    void pageShown(JPanel page) {
        try {
            // The word pages are rebuilt on every visit, so ticks survive and a newly loaded word
            // list shows.
            if (page == prefixPanel || page == suffixPanel) {
                ((XkeyPrefixPanel) page).refresh();
            } else if (page == whoisPanel && define) {
                // The config is saved first so that name creation uses the settings on the pages.
                saveConfig();
                dMgr.createDomainsByKeywords(aborter);
                whoisPanel.addTable();
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to create domain names", t);
        }
    }

    /**
     * Copies the defining pages into the list's config; domain type -1 marks a list made by
     * this wizard.
     */
    void saveConfig() {
        DomainConfig c = dMgr.getConfig();
        c.setDomainType(-1);
        c.setExpression(expressionF.getText());
        ArrayList tlds = new ArrayList();
        for (int i = 0; i < tldCB.length; i++) {
            if (tldCB[i].isSelected()) {
                tlds.add(tldCB[i].getText());
            }
        }
        // Ticked .com and .net are stored as "com,net"; no tick stores an empty join.
        c.setTld(StringHelper.join((String[]) tlds.toArray(new String[tlds.size()]), ","));
        c.setLengthOperator(BatchJobWizard.operator(lengthOperatorCB));
        // The field must hold an integer such as "8" or "-1"; anything else throws.
        c.setLength(Integer.parseInt(lengthF.getText().trim()));
        c.setExcludeNumbers(excludeNumbersCB.isSelected());
        c.setExcludeHyphens(excludeHyphensCB.isSelected());
        c.setPrefix(prefixPanel.getSelected());
        c.setSuffix(suffixPanel.getSelected());
    }

    /**
     * A job needs a name and, when recurring, a day and an hour; a list is saved (a new one
     * under a name the user picks), a job goes to the batch manager. A failed check leaves the
     * wizard open.
     */
    void finish() {
        if (batch) {
            String error = null;
            // A name made only of spaces counts as empty.
            if (jobNameF.getText().trim().length() == 0) {
                error = "plexdomain.gui.enterjobname";
            } else if (periodicalRB.isSelected() && frequencies().length == 0) {
                error = "plexdomain.gui.enterjobtime";
            }
            if (error != null) {
                // The same text serves as message and title.
                JOptionPane.showMessageDialog(wizard, ConfigManager.getInstance().getString(
                        error), ConfigManager.getInstance().getString(error),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        try {
            if (define) {
                // The defining pages are saved again, since a job has no whois page and the user
                // may have edited them after the last visit.
                saveConfig();
            }
            if (batch) {
                saveJob();
            } else {
                dMgr.setDirty();
                new SaveDomainAction(null, dMgr).actionPerformed(null);
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to create domain names", t);
        }
        // Runs after a failed save as well; only the checks above keep the wizard open.
        closeAndCancel();
    }

    /**
     * Saves the list and hands its job to the batch manager, whose scheduler runs it.
     */
    void saveJob() throws Exception {
        BatchJobManager mgr = DomainMain.getInstance().getBatchManager();
        // Jobs are keyed by name, so the job leaves the manager before it may be renamed.
        String oldName = job.getJobName();
        // remove reports whether the job was registered, which decides whether it is restored on
        // failure.
        boolean registered = mgr.remove(job);
        try {
            job.setJobName(jobNameF.getText().trim());
            job.setActive(activeCB.isSelected());
            job.setSendMail(mailCB.isSelected());
            job.setMailTo(mailtoF.getText());
            job.setConfig(dMgr.getConfig());
            ArrayList files = new ArrayList();
            // The list is stored by absolute path so the job finds it wherever the program was
            // started.
            files.add(dMgr.getFile().getAbsolutePath());
            job.setDomainFileNames(files);
            saveSchedule(job);
            dMgr.setDirty();
            // The list is written before the job is registered, so a failed save leaves no new job
            // behind.
            dMgr.save();
        } catch (Exception e) {
            // A job that was registered goes back under its old name when the save fails.
            if (registered) {
                job.setJobName(oldName);
                mgr.add(job);
            }
            // The exception goes up to finish, which reports it and closes the wizard.
            throw e;
        }
        // Reached only after a successful save; a new job is registered here for the first time.
        mgr.add(job);
    }
}
