/*
 * Tests EFileChooser against a PersistLayerI backed by a map, so whatever a chooser saves under
 * "shortcuts" lasts only for one test instance. Approving in one chooser and then building a
 * second on the same layer shows that the directory is written and read back. A Swing timer that
 * cancels a modal save dialog shows that cancelling clears the selected file.
 */
package com.telnorix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telnorix.util.PersistLayerI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The chooser reopens where a file was last approved; left without approval it selects none. */
public class EFileChooserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Keeps the named files in memory. */
    private final Map<String, String> store = new HashMap<String, String>();

    /**
     * Only the reader and the writer work; the stream methods throw, so the chooser can get
     * through these tests only with character streams.
     */
    private final PersistLayerI persist = new PersistLayerI() {
        public Reader getReader(String name) throws FileNotFoundException {
            // A name that was never written throws FileNotFoundException, just as a missing file
            // would, which is what a chooser meets on first use.
            if (!store.containsKey(name)) {
                throw new FileNotFoundException(name);
            }
            return new StringReader(store.get(name));
        }

        public Writer getWriter(final String name) {
            return new StringWriter() {
                // The contents reach the store only on close, so a write that is never closed is
                // invisible to a later reader.
                public void close() {
                    store.put(name, toString());
                }
            };
        }

        public InputStream getInputStream(String name) {
            throw new UnsupportedOperationException();
        }

        public OutputStream getOutputStream(String name) {
            throw new UnsupportedOperationException();
        }
    };

    @Test
    public void reopensInTheLastApprovedDirectory() throws Exception {
        File dir = tmp.newFolder("reports");
        EFileChooser first = new EFileChooser("shortcuts", persist);
        first.setCurrentDirectory(dir);
        first.approveSelection();
        // The second chooser shares only the persist layer, so its starting directory can come
        // only from what the first one stored on approval.
        assertEquals(dir.getPath(), new EFileChooser("shortcuts", persist).getCurrentDirectory().getPath());
    }

    @Test
    public void cancelDropsTheSelectedFile() throws Exception {
        final EFileChooser chooser = new EFileChooser("shortcuts", persist);
        chooser.setSelectedFile(tmp.newFile("old.html"));
        // The modal dialog blocks until it is closed, so the cancel is queued as a one-shot timer
        // that fires 500 ms later, while the dialog is showing.
        Timer cancel = new Timer(500, e -> chooser.cancelSelection());
        cancel.setRepeats(false);
        cancel.start();
        // invokeAndWait runs the dialog on the event thread and returns only after the timer has
        // cancelled it.
        SwingUtilities.invokeAndWait(() -> chooser.showSaveDialog(null));
        assertNull(chooser.getSelectedFile());
    }
}
