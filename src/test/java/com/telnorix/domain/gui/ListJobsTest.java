package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.gui.actions.SaveAsDomainAction;
import com.telnorix.domain.gui.actions.SaveDomainAction;
import com.telnorix.domain.util.HtmlReport;
import com.telnorix.util.IOHelper;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The list window's jobs: open a text list, Save, Save As, Print, export whois, HTML report. */
public class ListJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        WizardTesting.program();
    }

    /** Domain > Open > Open search with a .txt file imports its lines, which Exit then keeps. */
    @Test
    public void openSearchReadsATextList() throws Exception {
        File txt = tmp.newFile("names.txt");
        Files.write(txt.toPath(), "acmewidgets.com\nbluefrog.net\n".getBytes());
        DomainManager mgr = DomainManagerFactory.getDomainManager(txt.getAbsolutePath());
        assertEquals("[acmewidgets.com, bluefrog.net]", names(mgr));
        mgr.save(); // as Exit's DomainManagerFactory.saveAll does
        DomainManagerFactory.removeDomainManager(txt.getAbsolutePath(), mgr);
        assertEquals("[acmewidgets.com, bluefrog.net]",
                names(DomainManagerFactory.getDomainManager(txt.getAbsolutePath())));
    }

    /** File > Save As writes the list with its entries under the new name. */
    @Test
    public void saveAsKeepsTheEntries() throws Exception {
        final DomainManager mgr = list("old.xml", "greenleaf.org");
        final File saved = new File(tmp.getRoot(), "saved.xml");
        SwingUtilities.invokeLater(() -> new SaveAsDomainAction(null, mgr).actionPerformed(null));
        final JFileChooser fc = (JFileChooser) WizardTesting.showing(c -> c instanceof JFileChooser);
        edt(() -> {
            fc.setSelectedFile(saved);
            fc.approveSelection();
            return null;
        });
        edt(() -> null); // the chooser has returned and the action has saved
        DomainManagerFactory.removeDomainManager(saved.getAbsolutePath(), mgr);
        assertEquals("[greenleaf.org]",
                names(DomainManagerFactory.getDomainManager(saved.getAbsolutePath())));
    }

    /** File > Save of a list that has its file writes the list there. */
    @Test
    public void saveWritesTheNamedList() throws Exception {
        final DomainManager mgr = list("named.xml", "bluefrog.net");
        final DomainAnalysisFrame frame = edt(() -> new DomainAnalysisFrame(0, mgr, true, 0));
        edt(() -> {
            new SaveDomainAction(frame, mgr).actionPerformed(null);
            return null;
        });
        DomainManagerFactory.removeDomainManager(mgr.getFile().getAbsolutePath(), mgr);
        assertEquals("[bluefrog.net]",
                names(DomainManagerFactory.getDomainManager(mgr.getFile().getAbsolutePath())));
    }

    /** File > Print from the DNS and WHOIS tabs prints their rows, a name with no record too. */
    @Test
    public void printsTheDnsAndWhoisTabs() throws Exception {
        final DomainManager mgr = list("print.xml", "lostlinks.com");
        WhoisInfo info = new WhoisInfo();
        info.setStatus("Registered");
        DomainEntry acme = new DomainEntry("acmewidgets.com", DomainEntry.UNKNOWN, 0);
        acme.setWhoisInfo(info);
        mgr.add(acme, false);
        final DomainAnalysisFrame frame = edt(() -> new DomainAnalysisFrame(0, mgr, true, 0));
        for (int tab = 2; tab <= 3; tab++) {
            final int shown = tab;
            DomainTable table = edt(() -> {
                frame.tabs.setSelectedIndex(shown);
                return frame.getTable();
            });
            assertEquals(2, table.getRowCount());
            DomainPrinter printer = new DomainPrinter(frame.getTableTitle1(), frame.getTableTitle2(), table);
            Graphics page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB).getGraphics();
            assertEquals(Printable.PAGE_EXISTS, printer.print(page, new PageFormat(), 0));
        }
    }

    /**
     * The WHOIS tab's table shows a domain added to it and a clear at once, and gives the class of
     * a column whose first cell is empty, as the address of a name with no record, or of an empty
     * table.
     */
    @Test
    public void whoisTableShowsAnAddedDomainAndAClear() throws Exception {
        final DomainManager mgr = list("table.xml", "lostlinks.com");
        final DomainAnalysisFrame frame = edt(() -> new DomainAnalysisFrame(0, mgr, true, 0));
        edt(() -> {
            frame.tabs.setSelectedIndex(3);
            WhoisTable table = (WhoisTable) frame.getTable();
            assertEquals(Object.class, table.getModel().getColumnClass(5));
            table.addDomain(new DomainEntry("acmewidgets.com", DomainEntry.UNKNOWN, 0));
            assertEquals(2, table.getRowCount());
            table.clearFiles();
            assertEquals(0, table.getRowCount());
            assertEquals(Object.class, table.getModel().getColumnClass(5));
            return null;
        });
    }

    /** File > Export whois writes the whois records the entries hold. */
    @Test
    public void exportWhoisWritesTheRecords() throws Exception {
        final DomainManager mgr = list("whois.xml", "oldmill.co.uk");
        WhoisInfo info = new WhoisInfo();
        info.setRegistrar("Nominet");
        mgr.getAll()[0].setWhoisInfo(info);
        DomainAnalysisFrame frame = edt(() -> new DomainAnalysisFrame(0, mgr, true, 0));
        File out = tmp.newFile("export.xml");
        frame.exportWhois(out);
        assertEquals("Nominet", WhoisInfo.loadXml(out)[0].getRegistrar());
    }

    /** File > HTML report: each report page begins with html.pre. */
    @Test
    public void reportPageBeginsWithHtmlPre() throws Exception {
        String pre = IOHelper.loadString(getClass().getResourceAsStream(
                "/resources/PlexDomain/html.pre"));
        HtmlReport report = new HtmlReport("names");
        report.tableRow(new String[] { "acmewidgets.com" });
        assertTrue(report.getHtml().startsWith(pre + "\r\n<title>names</title>"));
    }

    private DomainManager list(String name, String domain) throws Exception {
        DomainManager mgr = DomainManagerFactory.getDomainManager(
                new File(tmp.getRoot(), name).getAbsolutePath());
        mgr.add(new DomainEntry(domain, DomainEntry.UNKNOWN, 0), false);
        return mgr;
    }

    private static String names(DomainManager mgr) {
        ArrayList names = new ArrayList();
        for (DomainEntry de : mgr.getAll()) {
            names.add(de.getDomain());
        }
        return names.toString();
    }
}
