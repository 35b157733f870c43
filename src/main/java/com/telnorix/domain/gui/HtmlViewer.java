/*
 * Shows HTML or plain text in a read-only JEditorPane inside an internal frame, with a File menu
 * whose Save, Print and Close actions call this viewer's synchronized save(), print() and close().
 * Clicked links load into the same pane; frame-targeted links go to the HTMLDocument. close()
 * removes the link listener and sets htmlPane to null, and save, print and close return early once
 * it is null, so the frame reaches a closed state once. The Printable print(Graphics, PageFormat,
 * int) wraps the pane's text into lines on page 0 and draws one slice of them, under the title, on
 * each page.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.CodeViewer;
import com.telnorix.gui.EFileChooser;
import com.telnorix.gui.GenericAction;
import com.telnorix.gui.GenericInternalFrame;
import com.telnorix.gui.GenericMenu;
import com.telnorix.gui.SwingPrinter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.beans.PropertyVetoException;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.BreakIterator;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * HtmlViewer is GUI component for viewing HTML pages.
 *  
 */
public class HtmlViewer extends GenericInternalFrame implements Printable {
    /**
     * Null after close(); save(), print() and close() check this before use.
     */
    protected JEditorPane htmlPane;
    /**
     * Kept in a field so close() can remove this same instance from the pane.
     */
    protected HyperlinkListener linkListener;
    /**
     * Wrapped print lines, rebuilt by makeLines() when page 0 is printed and reused for every
     * later page of that job.
     */
    protected String[] lines;

    /**
     * Menu bar with a single File menu; each action holds the same viewer the bar was built for.
     */
    public static class MainMenu extends JMenuBar {
        static class FileMenu extends GenericMenu {
            private final MainMenu mainMenu;

            FileMenu(MainMenu mainMenu) {
                // The menu label comes from ConfigManager, so it follows whatever string that key
                // holds.
                super(ConfigManager.getInstance().getString(
                        "plexdomain.gui.file"));

                this.mainMenu = mainMenu;

                setMnemonic(ConfigManager.getInstance().getChar(
                        "plexdomain.gui.fileMnemonic"));
                // Save, Print and Close are split by separators.
                add(new SaveAction(mainMenu.viewer));
                addSeparator();
                add(new PrintAction(mainMenu.viewer));
                addSeparator();
                add(new CloseAction(mainMenu.viewer));
            }
        }

        private final HtmlViewer viewer;

        public MainMenu(HtmlViewer viewer) {
            this.viewer = viewer;
            setBorder(new BevelBorder(BevelBorder.RAISED));
            add(new FileMenu(this));
        }
    }

    public static class SaveAction extends GenericAction {
        private final HtmlViewer viewer;

        public SaveAction(HtmlViewer viewer) {
            this.viewer = viewer;
            setName(ConfigManager.getInstance().getString("plexdomain.gui.save"));
            setCommand("save");
            setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.saveDesc"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.saveMnemonic"));
        }

        /**
         * Errors from save() are reported as error events, not thrown back into Swing.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                viewer.save();
            } catch (Throwable t) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        getClass().getName() + ".actionPerformed failed", t);
            }
        }
    }

    public static class PrintAction extends GenericAction {
        private final HtmlViewer viewer;

        public PrintAction(HtmlViewer viewer) {
            this.viewer = viewer;
            setName(ConfigManager.getInstance().getString("plexdomain.gui.print"));
            setCommand("print");
            setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.printDesc"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.printMnemonic"));
        }

        public void actionPerformed(ActionEvent e) {
            try {
                viewer.print();
            } catch (Throwable t) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        getClass().getName() + ".actionPerformed failed", t);
            }
        }
    }

    public static class CloseAction extends GenericAction {
        private final HtmlViewer viewer;

        public CloseAction(HtmlViewer viewer) {
            this.viewer = viewer;
            setName(ConfigManager.getInstance().getString("plexdomain.gui.close"));
            setCommand("close");
            setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.closeDesc"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.closeMnemonic"));
        }

        public void actionPerformed(ActionEvent e) {
            try {
                viewer.close();
            } catch (Throwable t) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        getClass().getName() + ".actionPerformed failed", t);
            }
        }
    }

    /**
     * Builds a closable, resizable, maximizable frame with the last flag false, adds the pane in a
     * scroll view and then the menu bar.
     */
    public HtmlViewer(String title) {
        super(title, true, true, true, false);

        this.addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent e) {
            }

            // Closing from the frame's own control also clears the pane and listener; close() sets
            // htmlPane to null before setClosed(true), so the closed event that call fires comes
            // back here and stops at the null check.
            public void internalFrameClosed(InternalFrameEvent e) {
                close();
            }

            public void internalFrameClosing(InternalFrameEvent e) {
            }

            public void internalFrameDeactivated(InternalFrameEvent e) {
            }

            public void internalFrameDeiconified(InternalFrameEvent e) {
            }

            public void internalFrameIconified(InternalFrameEvent e) {
            }

            public void internalFrameOpened(InternalFrameEvent e) {

            }
        });

        this.setRequestFocusEnabled(true);
        // The frame is made visible before its content is added.
        this.setVisible(true);

        htmlPane = new JEditorPane();
        htmlPane.setEditable(false);
        JScrollPane htmlView = new JScrollPane(htmlPane);
        htmlView.setPreferredSize(new Dimension(500, 400));
        htmlView.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The frame size, 600x400, is set over the scroll view's 500x400 preferred size.
        this.setSize(new Dimension(600, 400));

        // Follow the link when the user clicks.
        linkListener = new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks count; ENTERED and EXITED hover events are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    // Links in a frameset change only the target frame, so the HTMLDocument
                    // processes them in place.
                    if (e instanceof HTMLFrameHyperlinkEvent) {
                        ((HTMLDocument) htmlPane.getDocument())
                                .processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) e);
                    } else {
                        // Other pages are set later on the event thread, where this listener
                        // already runs; load errors become error events.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    // htmlPane is read when the task runs, so a close() in
                                    // between skips the page.
                                    if (htmlPane != null)
                                        htmlPane.setPage(e.getURL());
                                } catch (Throwable t) {
                                    DispatcherSupport.getInstance().fireErrorEvent(
                                            "HtmlViewer: Error displaying page", t);
                                }
                            }
                        });
                    }
                }
            }
        };
        htmlPane.addHyperlinkListener(linkListener);

        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(htmlView, BorderLayout.CENTER);
        this.setJMenuBar(new MainMenu(this));
    }

    /**
     * Launches a file save dialog to save the content
     */
    public synchronized void save() {
        // Nothing to save once the viewer is closed.
        if (htmlPane == null)
            return;
        try {
            EFileChooser fc = new EFileChooser("plexdomain.shortcuts",
                    DomainMain.getInstance());
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // The dialog's return value is not checked; whether anything is written depends only
            // on getSelectedFile() below.
            fc.showSaveDialog(this);

            File file = fc.getSelectedFile();
            if (file == null)
                return;
            OutputStream out = new BufferedOutputStream(new FileOutputStream(
                    file));
            // getText() returns the pane's source text, so an HTML page is saved as its markup;
            // bytes use the platform default charset.
            out.write(htmlPane.getText().getBytes());
            out.close();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "HtmlViewer: Failed to save", e);
        }
    }

    /**
     * Prints content
     */
    public synchronized void print() {
        // Nothing to print once the viewer is closed.
        if (htmlPane == null)
            return;
        try {
            // Printing of the pane is handed to SwingPrinter with an empty title; it does not go
            // through this class's Printable method.
            new SwingPrinter("", htmlPane).print();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "HtmlViewer: Failed to print", e);
        }
    }

    /**
     * Shuts down all resources before destruction.
     */
    public synchronized void close() {
        if (htmlPane == null)
            return;
        // The listener is removed and the pane reference dropped before setClosed, so a link task
        // queued earlier finds htmlPane null and skips its load.
        htmlPane.removeHyperlinkListener(linkListener);
        htmlPane = null;
        try {
            // A veto is reported as an error event; the pane is already detached by then.
            setClosed(true);
        } catch (PropertyVetoException e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "HtmlViewer: Failed to close ", e);
        }
    }

    /**
     * Must run before close(), since htmlPane is used without a check.
     */
    public void setMimeType(String type) {
        // A null type falls back to plain text.
        if (type == null)
            type = "text/plain";
        // The kit is looked up by the lowercased type, so "TEXT/HTML" selects the HTML kit, while
        // setContentType gets the type as passed.
        htmlPane.setEditorKit(htmlPane.getEditorKitForContentType(type
                .toLowerCase()));
        htmlPane.setContentType(type);
    }

    /**
     * Reads the whole stream into the pane with no description object and closes it afterwards, so
     * the caller hands the stream over.
     */
    public void setInputStreamContent(InputStream in) throws IOException {
        htmlPane.read(in, null);
        in.close();
    }

    /**
     * Both setPage overloads load into the live pane and so must run before close().
     */
    public void setPage(String url) throws IOException {
        htmlPane.setPage(url);
    }

    public void setPage(URL url) throws IOException {
        htmlPane.setPage(url);
    }

    public void setTextContent(String text) {
        htmlPane.setText(text);
    }

    /**
     * Returns null after close().
     */
    public JEditorPane getViewerPane() {
        return htmlPane;
    }

    /**
     * Reads a classpath resource relative to this class line by line, passes each line through
     * CodeViewer.syntaxHighlight, and wraps the joined lines in html and pre tags so line breaks
     * survive.
     */
    protected String loadAsHtml(String path) throws IOException {
        CodeViewer viewer = new CodeViewer();
        InputStream in = getClass().getResource(path).openStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuffer sb = new StringBuffer(1024);
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(viewer.syntaxHighlight(line) + "\n");
        }
        return "<html><pre>" + sb.toString() + "</pre></html>";
    }

    // Print stuff
    public static final int LINE_WIDTH = 70;

    /**
     * Each call translates to the printable area's origin, so x = 0, y = 0 is the top-left of the
     * imageable region.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        try {
            Graphics2D g2d = (Graphics2D) g;
            g2d.translate(pf.getImageableX(), pf.getImageableY());
            FontMetrics fm = g2d.getFontMetrics(g2d.getFont());
            // The cast applies to the height before the integer division; for a 648-point area and
            // a 12-point line height this gives 54 - 5 = 49 text lines per page.
            int linesPerPage = (int) pf.getImageableHeight() / fm.getHeight() - 5;
            int y;
            // Lines are built only for page 0, so a job must ask for page 0 first or lines may be
            // null or stale.
            if (pageIndex == 0)
                makeLines();
            int lineIndex = pageIndex * linesPerPage;
            if (lineIndex >= lines.length)
                return Printable.NO_SUCH_PAGE;
            y = 0;
            // The first line on each page holds the frame title, and the body starts one line
            // lower.
            y += fm.getHeight();
            g2d.drawString(title, 0, y - fm.getDescent());
            for (int i = 0; i < linesPerPage && i + lineIndex < lines.length; i++) {
                y += fm.getHeight();
                // Baselines sit one descent above the line's bottom, so descenders stay inside
                // each line slot.
                g2d.drawString(lines[i + lineIndex], 0, y - fm.getDescent());
            }
            return Printable.PAGE_EXISTS;
        } finally {
            g.dispose();
        }
    }

    /**
     * Greedily packs BreakIterator word segments, which include spaces and punctuation, into lines
     * under LINE_WIDTH characters.
     */
    protected void makeLines() {
        ArrayList lineList = new ArrayList();
        String str = htmlPane.getText();
        BreakIterator wordIterator = BreakIterator.getWordInstance();
        wordIterator.setText(str);
        // With empty text, first() is 0 and next() is DONE, so lines ends up empty and page 0
        // reports NO_SUCH_PAGE.
        int start = wordIterator.first();
        int end = wordIterator.next();
        StringBuffer tmpBuffer = new StringBuffer();
        while (end != BreakIterator.DONE) {
            String word = str.substring(start, end);
            // The buffer is flushed before appending when the new segment would reach the limit: a
            // 65-character buffer plus a 7-character word gives 72, so the word starts a new line.
            if (tmpBuffer.length() + word.length() >= LINE_WIDTH) {
                lineList.add(tmpBuffer.toString());
                tmpBuffer.setLength(0);
            }
            // Every segment is followed by an added space, which counts toward the next width
            // check.
            tmpBuffer.append(word + ' ');
            start = end;
            end = wordIterator.next();
        }
        // Holds back the last partial line, which the loop never flushes.
        if (tmpBuffer.length() > 0) {
            lineList.add(tmpBuffer.toString());
        }
        lines = new String[lineList.size()];
        for (int i = 0; i < lineList.size(); i++) {
            lines[i] = (String) lineList.get(i);
        }
    }
}
