/*
 * Builds the application's main window. It is a panel with a menu bar and a toolbar on top and an
 * MDI desktop pane in the centre, which holds internal frames for analyses, HTML reports, the
 * console, the license text, batch jobs and a status bar. The constructor runs once per class,
 * guarded by a static flag. It checks the license, assembles the parts behind a splash screen,
 * installs a global error dialog and shows the frame. Startup dialogs then run after the frame is
 * showing. Single-instance frames clear their field when closed, so the next request builds a new
 * one. Window moves and resizes are saved to ConfigManager, and an upgrade check can run after
 * startup or on demand.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.BatchJobEvent;
import com.telnorix.domain.event.BatchJobListener;
import com.telnorix.domain.event.DirSelectionEvent;
import com.telnorix.domain.event.DirSelectionListener;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.ErrorEvent;
import com.telnorix.domain.event.ErrorListener;
import com.telnorix.domain.event.FileSelectionEvent;
import com.telnorix.domain.event.FileSelectionListener;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.license.User;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.MdiDesktopPane;
import com.telnorix.gui.Nagware;
import com.telnorix.license.IllegalLicenseException;
import com.telnorix.license.LicenseExpireException;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import java.util.Base64;

public class DomainDesktop extends JPanel implements ComponentListener,
        FileSelectionListener, DirSelectionListener, BatchJobListener {
    public static final String MAP_URL = "http://www.lib.utexas.edu/maps/world.html";
    /**
     * Maps each DomainManager to its open DomainAnalysisFrame, so a manager gets at most one
     * analysis frame; the entry is removed when that frame closes.
     */
    private HashMap searchMap;
    private MdiDesktopPane desktop;
    private JFrame frame;
    private JMenuBar menuBar;
    /**
     * analX and analY are the shared cascade offset for new analysis and batch-job frames; both
     * step by 20 and go back to 0 once either passes 300.
     */
    private int analX;
    private int analY;
    private JToolBar toolbar;
    private JPanel popup;
    private Dimension screenSize;
    private StatusBar statusFrame;
    private ConsoleFrame consoleFrame;
    private HtmlViewer licenseFrame;
    private JMenuItem iframesMenu;
    /**
     * Every internal frame added through addInternalFrame, in order of adding; entries are dropped
     * when their frame fires internalFrameClosed.
     */
    private ArrayList iframes;
    private BatchJobPanel bjp;
    private Nagware nagware;
    private int lastClockX;
    private int lastClockY;
    /**
     * Static guard set by the first constructor call; a second construction in the same class
     * loader fails with a RuntimeException.
     */
    private static boolean invokedConstructor;

    /**
     * Constructor
     * 
     * @param frame -
     *                parent
     */
    public DomainDesktop(final JFrame frame)
            throws IllegalLicenseException, LicenseExpireException {
        // The check and the set happen under the class lock, so two threads constructing at once
        // cannot both pass; the flag stays true even if construction later fails.
        synchronized (getClass()) {
            if (invokedConstructor) {
                throw new RuntimeException(
                        "Multiple calls to DomainDesktop's construction");
            }
            invokedConstructor = true;
        }
        this.searchMap = new HashMap();
        try {
            // Pushes a custom queue onto the system event queue, so all later AWT events for the
            // application are dispatched through it.
            final DefaultEventQueue eq = new DefaultEventQueue();
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(eq);

            // Replaces the default option-pane button labels with localized strings from
            // ConfigManager, so every later JOptionPane shows them.
            UIManager.put("OptionPane.yesButtonText", ConfigManager
                    .getInstance().getString("plexdomain.gui.yes"));
            UIManager.put("OptionPane.noButtonText", ConfigManager.getInstance()
                    .getString("plexdomain.gui.no"));
            UIManager.put("OptionPane.okButtonText", ConfigManager.getInstance()
                    .getString("plexdomain.gui.ok"));
            UIManager.put("OptionPane.cancelButtonText", ConfigManager
                    .getInstance().getString("plexdomain.gui.cancel"));

            this.frame = frame;
            // From here on, moves and resizes of the outer frame reach componentMoved and
            // componentResized.
            this.frame.addComponentListener(this);

            // The window icon is optional; a missing resource leaves the default icon, and any
            // load failure is swallowed.
            try {
                final URL iconURL = getClass().getResource(
                        "/resources/images/plexdomain_logo.gif");
                if (iconURL != null) {
                    final Image image = Toolkit.getDefaultToolkit()
                            .createImage(
                                    (ImageProducer) iconURL.getContent());

                    frame.setIconImage(image);
                }
            } catch (final Exception e) {
            }

            final SplashScreen sp = new SplashScreen();

            setLayout(new BorderLayout());
            this.screenSize = ConfigManager.getInstance().getAppSize();
            setPreferredSize(this.screenSize);

            final JPanel topArea = new JPanel();
            topArea.setLayout(new BorderLayout());
            add(topArea, BorderLayout.NORTH);

            sp.updateProgress(10);
            sp.setProgressString(ConfigManager.getInstance().getString(
                    "plexdomain.gui.check_license"));
            // Runs the license check twice. A failure on the first pass opens the registration
            // dialog and tries again; a failure on the second pass is rethrown and aborts
            // construction. A check that passes the first time is simply repeated.
            for (int i = 0; i < 2; i++) {
                try {
                    LicenseManager.getInstance().checkLicense();
                } catch (final IllegalLicenseException ex) {
                    if (i != 0) {
                        throw ex;
                    }
                    final Registration reg = new Registration();
                    reg.showDialog();
                } catch (final LicenseExpireException ex) {
                    if (i != 0) {
                        throw ex;
                    }
                    final Registration reg = new Registration();
                    reg.showDialog();
                }

            }

            sp.updateProgress(20);
            sp.setProgressString(ConfigManager.getInstance().getString(
                    "plexdomain.gui.loading_menu"));

            // Menu bar at the top of the north area; the toolbar row is added below it in the
            // SOUTH slot further down.
            this.menuBar = new DomainMenu();
            topArea.add(this.menuBar, BorderLayout.NORTH);

            final JPanel bottomArea = new JPanel();
            bottomArea.setLayout(new FlowLayout(FlowLayout.LEFT));
            bottomArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

            sp.updateProgress(40);
            sp.setProgressString(ConfigManager.getInstance().getString(
                    "plexdomain.gui.loading_desktop"));

            desktop = new MdiDesktopPane();
            add(desktop, BorderLayout.CENTER);
            iframes = new ArrayList();

            sp.updateProgress(60);
            sp.setProgressString(ConfigManager.getInstance().getString(
                    "plexdomain.gui.loading_status_frame"));
            // The status bar must exist before any resize event arrives, because componentResized
            // calls refit on it without a null check.
            createStatusFrame();

            sp.updateProgress(80);
            sp.setProgressString(ConfigManager.getInstance().getString(
                    "plexdomain.gui.loading_toolbar"));

            this.toolbar = new DomainToolbar();
            bottomArea.add(
                    toolbar, BorderLayout.CENTER);
            topArea.add(bottomArea, BorderLayout.SOUTH);

            sp.updateProgress(100);
            sp.setProgressString(ConfigManager.getInstance().getString(
                    "plexdomain.gui.finished_loading"));

            // The splash is removed before the frame is shown; progress went through 10, 20, 40,
            // 60, 80 and 100 as each part was built.
            sp.destroy();

            frame.getContentPane().setLayout(new BorderLayout());
            frame.getContentPane().add(this, BorderLayout.CENTER);

            // The configured location is set first and then overwritten by centring. For example,
            // a 1920x1080 screen and a 1000x700 frame give (960 - 500, 540 - 350) = (460, 190).
            frame.setLocation(ConfigManager.getInstance().getAppLocation());
            frame.setSize(ConfigManager.getInstance().getAppSize());

            final Dimension oscreenSize = Toolkit.getDefaultToolkit()
                    .getScreenSize();
            frame.setLocation(oscreenSize.width / 2 - frame.getSize().width
                    / 2, oscreenSize.height / 2 - frame.getSize().height / 2);

            // Global error handler for DispatcherSupport.fireErrorEvent. It logs the trimmed
            // message with the throwable, then shows an error dialog whose title is the message,
            // or "Error" if there is none.
            DispatcherSupport.getInstance().addErrorListener(
                    new ErrorListener() {
                        public void handleError(final ErrorEvent event) {
                            try {
                                String title = "Error";
                                final StringBuffer buf = new StringBuffer();
                                if (event.message != null) {
                                    buf.append(event.message + "\n");
                                    title = event.message;
                                }
                                // Only the message part has been collected at this point, so the
                                // log gets the text without the throwable's toString, which is
                                // appended just below.
                                DomainMain.getInstance().log(buf.toString().trim(),
                                        event.error);
                                final JEditorPane editorPane = new JEditorPane();
                                editorPane.setContentType("text/plain");
                                editorPane.setPreferredSize(new Dimension(300, 200));
                                editorPane.setEditable(false);
                                if (event.error != null) {
                                    buf.append(event.error.toString());
                                }
                                editorPane.setText(buf.toString());
                                // Texts longer than 80 characters go into a read-only 300x200
                                // editor pane that can hold long traces; shorter ones are passed
                                // as the StringBuffer, which the option pane shows through its
                                // toString.
                                if (buf.length() > 80) {
                                    JOptionPane.showMessageDialog(getFrame(),
                                            editorPane, title, JOptionPane.ERROR_MESSAGE);
                                } else {
                                    JOptionPane.showMessageDialog(getFrame(),
                                            buf, title, JOptionPane.ERROR_MESSAGE);
                                }
                            } catch (Throwable th) {
                                // Any failure while reporting an error is printed to standard
                                // output, so a broken error dialog cannot raise a new error event.
                                th.printStackTrace(System.out);
                            }
                        }
                    });
            // The frame becomes visible here; showGUI, called later, waits for this before running
            // the startup dialogs.
            frame.setVisible(true);

            // check for upgrade after 100 secs
            if (ConfigManager.getInstance().isCheckUpgrade()) {
                // Background thread that waits 100000 ms (100 seconds) and then runs a non-forced
                // upgrade check; an interrupt just shortens the wait.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.currentThread().sleep(100000);
                        } catch (final InterruptedException ie) {
                        }

                        upgrade(false);
                    }
                });
                t.start();
            }

            // Starts the deferred startup dialogs (lock screen, demo reminder, registration, tips)
            // on a pool thread.
            showGUI();
        } catch (final LicenseExpireException le) {
            throw le;
        } catch (final IllegalLicenseException ie) {
            throw ie;
        } catch (final RuntimeException re) {
            throw re;
        } catch (final Throwable e) {
            e.printStackTrace(System.out);
            throw new RuntimeException(e.toString());
        }

        // The dispatcher listeners are registered only after the whole setup succeeded, so a
        // failed construction never receives selection or batch events.
        DispatcherSupport.getInstance().addDirSelectionListener(this);
        DispatcherSupport.getInstance().addFileSelectionListener(this);
        DispatcherSupport.getInstance().addBatchJobListener(this);
    }

    /**
     * Acts only on STOPPED events with no exception and a non-null HTML report. The report opens
     * in an 800x600 viewer, and the job's DomainManager configuration then picks the follow-up
     * view. A deleted-list config opens analysis type 1; domain type -1 opens the available-domain
     * wizard; domain types 7 and 8 open type 2; every other type opens type 0. Each
     * createAnalysisFrame call passes ext true and numLevels 0.
     */
    public void handleBatchJob(BatchJobEvent event) {
        try {
            if (event.type == BatchJobEvent.STOPPED) {
                if (event.exception == null) {
                    if (event.htmlReport != null) {
                        HtmlViewer rv = new HtmlViewer(event.job
                                .getJobName());
                        rv.setMimeType("text/html");
                        rv.setTextContent(event.htmlReport.getHtml());
                        rv.setSize(new Dimension(800, 600));
                        rv.setPreferredSize(new Dimension(800, 600));
                        addInternalFrame(rv);
                        final DomainManager dMgr = event.job
                                .getDomainManager();
                        if (dMgr.getConfig().isDeletedList()) {
                            createAnalysisFrame(
                                    1,
                                    dMgr, true, 0);
                        } else if (dMgr.getConfig().getDomainType() == -1) {
                            final AvailableDomainWizard wiz = new AvailableDomainWizard(
                                    dMgr, false, false);
                            wiz.showDialog();
                        } else if (dMgr.getConfig().getDomainType() != 7
                                && dMgr.getConfig().getDomainType() != 8) {
                            createAnalysisFrame(
                                    0,
                                    dMgr, true, 0);
                        } else {
                            createAnalysisFrame(
                                    2,
                                    dMgr, true, 0);
                        }
                    }

                }
            }
        } catch (final Exception e) {
            // Failures are sent to the global error handler installed in the constructor, which
            // logs them and shows a dialog.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to show html-report", e);
        }
    }

    /**
     * @return Returns the analysis frames.
     */
    public Collection getAnalysisFrames() {
        // Returns a copy, so callers can iterate it while frames close and searchMap changes.
        return new ArrayList(this.searchMap.values());
    }

    /**
     * Opens an analysis frame for dMgr or focuses the existing one. The lookup uses
     * DomainManager's equals/hashCode as the map key. New frames are packed, cascaded and added to
     * the desktop; the entry is removed on close.
     */
    public void createAnalysisFrame(int type, DomainManager dMgr, boolean ext,
            int numLevels) throws Exception {
        // check if one exists first
        DomainAnalysisFrame oldAna = (DomainAnalysisFrame) this.searchMap
                .get(dMgr);
        if (oldAna != null) {
            oldAna.requestFocus();
            return;
        }

        DomainAnalysisFrame analFrame = new DomainAnalysisFrame(type, dMgr,
                ext, numLevels);

        // The map entry is made before the frame is shown, so a second request for the same
        // manager now focuses this frame.
        this.searchMap.put(dMgr, analFrame);
        analFrame.addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent event) {

            }

            public void internalFrameClosed(InternalFrameEvent event) {
                searchMap.remove(dMgr);
            }

            public void internalFrameClosing(InternalFrameEvent event) {

            }

            public void internalFrameDeactivated(InternalFrameEvent event) {

            }

            public void internalFrameDeiconified(InternalFrameEvent event) {

            }

            public void internalFrameIconified(InternalFrameEvent event) {

            }

            public void internalFrameOpened(InternalFrameEvent event) {

            }

        });
        analFrame.pack();
        // Cascade with wrap-around. Offsets go 0, 20, ... 300; after placing at 300 both become
        // 320, so the next call resets to 0. That gives 16 positions per cycle.
        if (analX > 300 || analY > 300) {
            analY = 0;
            analX = 0;
        }
        analFrame.setLocation(analX, analY);
        analX += 20;
        analY += 20;
        addInternalFrame(analFrame);
    }

    /**
     * Single-instance batch-job frame. A second call only focuses it, and the close listener
     * clears bjp so the next call builds a new panel at the next cascade position.
     */
    public void showBatchJobPanel() {
        if (this.bjp != null) {
            this.bjp.requestFocus();
            return;
        }
        this.bjp = new BatchJobPanel();
        InternalFrameListener iListener = new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent event) {
            }

            public void internalFrameClosed(InternalFrameEvent event) {
                bjp = null;
            }

            public void internalFrameClosing(InternalFrameEvent event) {
            }

            public void internalFrameDeactivated(InternalFrameEvent event) {
            }

            public void internalFrameDeiconified(InternalFrameEvent event) {
            }

            public void internalFrameIconified(InternalFrameEvent event) {
            }

            public void internalFrameOpened(InternalFrameEvent event) {
            }

        };
        this.bjp.addInternalFrameListener(iListener);
        this.bjp.pack();
        if (analX > 300 || analY > 300) {
            analY = 0;
            analX = 0;
        }
        this.bjp.setLocation(analX, analY);
        analX += 20;
        analY += 20;
        addInternalFrame(this.bjp);
    }

    /**
     * Shows the console window.
     * 
     */
    public void createConsoleFrame() {

        // Single-instance console. It is not packed or placed, so its own size and the default
        // location apply.
        if (this.consoleFrame != null) {
            this.consoleFrame.requestFocus();
            return;
        }

        this.consoleFrame = new ConsoleFrame();

        InternalFrameListener iListener = new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent event) {
            }

            public void internalFrameClosed(InternalFrameEvent event) {
                consoleFrame = null;
            }

            public void internalFrameClosing(InternalFrameEvent event) {
            }

            public void internalFrameDeactivated(InternalFrameEvent event) {
            }

            public void internalFrameDeiconified(InternalFrameEvent event) {
            }

            public void internalFrameIconified(InternalFrameEvent event) {
            }

            public void internalFrameOpened(InternalFrameEvent event) {
            }

        };
        this.consoleFrame.addInternalFrameListener(iListener);
        addInternalFrame(this.consoleFrame);
    }

    /**
     * Single-instance license viewer, titled with the localized license string. The license text
     * is read from a classpath resource into the viewer pane; the second argument to read is the
     * document description.
     */
    public void createLicenseFrame() {
        if (this.licenseFrame != null) {
            this.licenseFrame.requestFocus();
            return;
        }
        this.licenseFrame = new HtmlViewer(ConfigManager.getInstance()
                .getString("plexdomain.gui.license"));

        final InputStream fr = getClass()
                .getResourceAsStream("/resources/PlexDomain/LICENSE");
        if (fr != null) {
            try {
                this.licenseFrame.getViewerPane().read(
                        fr,
                        ConfigManager.getInstance().getString(
                                "plexdomain.gui.license"));
            }
            // license text is optional, errors are ignored
            catch (final Exception ee) {
            }
        }

        InternalFrameListener iListener = new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent event) {
            }

            public void internalFrameClosed(InternalFrameEvent event) {

                // Clearing the field on close lets the next call build a new viewer with the text
                // loaded again.
                DomainDesktop.this.licenseFrame = null;
            }

            public void internalFrameClosing(InternalFrameEvent event) {
            }

            public void internalFrameDeactivated(InternalFrameEvent event) {
            }

            public void internalFrameDeiconified(InternalFrameEvent event) {
            }

            public void internalFrameIconified(InternalFrameEvent event) {
            }

            public void internalFrameOpened(InternalFrameEvent event) {
            }

        };
        this.licenseFrame.addInternalFrameListener(iListener);

        addInternalFrame(this.licenseFrame);
    }

    /**
     * Adds a frame to the desktop once. Duplicates are found with indexOf, which uses equals, and
     * are ignored. The method is synchronized so concurrent callers cannot both pass the check.
     */
    public synchronized void addInternalFrame(final JInternalFrame frame) {

        if (this.iframes.indexOf(frame) != -1) {
            return;
        }

        // Index 0 places the new frame first in the desktop's child order, which is the top of its
        // layer.
        desktop.add(frame, 0);
        this.iframes.add(frame);

        // Removes the frame from iframes when it closes. Frames from the create methods above end
        // up with two close listeners, their own and this one.
        frame.addInternalFrameListener(new InternalFrameListener() {

            public void internalFrameActivated(InternalFrameEvent event) {
            }

            public void internalFrameClosed(InternalFrameEvent event) {
                final int index = iframes.indexOf(frame);

                if (index != -1) {
                    iframes.remove(index);
                }
            }

            public void internalFrameClosing(InternalFrameEvent event) {
            }

            public void internalFrameDeactivated(InternalFrameEvent event) {
            }

            public void internalFrameDeiconified(InternalFrameEvent event) {
            }

            public void internalFrameIconified(InternalFrameEvent event) {
            }

            public void internalFrameOpened(InternalFrameEvent event) {
            }

        });
    }

    /**
     * Plays the system beep.
     */
    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * @return the Iframes.
     */
    public ArrayList getIframes() {
        // Returns the live list, not a copy; changes made by callers affect what addInternalFrame
        // treats as already present.
        return this.iframes;
    }

    /**
     * @return Returns the frame.
     */
    public Frame getFrame() {
        return this.frame;
    }

    public void componentHidden(final ComponentEvent event) {
    }

    /**
     * Saves the position only while the frame is showing. The setLocation calls during
     * construction run before setVisible, so they are not saved.
     */
    public void componentMoved(final ComponentEvent event) {
        if (this.frame != null && this.frame.isShowing()) {
            ConfigManager.getInstance().setAppLocation(
                    event.getComponent().getLocationOnScreen());
        }
    }

    /**
     * Saves the size while showing, but always refits the status bar to the desktop pane's current
     * size, even for early or null events.
     */
    public void componentResized(final ComponentEvent event) {
        if (event != null && this.frame != null && this.frame.isShowing()) {
            ConfigManager.getInstance().setAppSize(event.getComponent().getSize());
        }
        this.statusFrame.refit(this.desktop.getSize());
    }

    public void componentShown(final ComponentEvent event) {
    }

    /**
     * create status frame and add it to the desktop
     */
    private void createStatusFrame() {
        // The status bar is sized to the configured application size at first and placed at child
        // index 0 of the desktop.
        this.statusFrame = new StatusBar();

        this.statusFrame.refit(this.screenSize);
        this.desktop.add(this.statusFrame, 0);
    }

    /**
     * The startup dialogs need a visible parent frame. A pool thread polls frame.isShowing every
     * 300 ms and then queues _showGUI on the event dispatch thread.
     */
    private synchronized void showGUI() {
        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            public void run() {
                // we are on different thread, so we'll wait
                // till frame becomes visible and then process
                // on EDT's thread
                while (!frame.isShowing()) {
                    try {
                        Thread.currentThread().sleep(300);
                    } catch (final InterruptedException e) {
                        // ignore
                    }
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _showGUI();
                    }
                });

            }
        });
    }

    /**
     * Runs once the frame is visible, in this order: lock screen if password protection is on,
     * demo reminder, registration if user data is missing, and the tips dialog. Any throwable is
     * printed so it cannot stop the event thread.
     */
    private synchronized void _showGUI() {
        try {
            if (ConfigManager.getInstance().isPasswordProtect()) {
                LockScreen.lock(3, true);
            }

            String head = ConfigManager.getInstance().getString(
                    "plexdomain.gui.nagwareTitle");
            // The reminder text is formatted with the licensed user's name and the license install
            // and expiry times, which are turned from epoch milliseconds into Dates.
            String text = ConfigManager.getInstance().messageFormatWithKey(
                    "plexdomain.gui.nagwareMessage",
                    new Object[] {
                            LicenseManager.getInstance().getUser().getName(),
                            new Date(LicenseManager.getInstance().getLicense()
                                    .getInstallDate()),
                            new Date(LicenseManager.getInstance().getLicense()
                                    .getExpireTime()) });

            if (LicenseManager.isDemoLicense()) {
                // Created only for demo licenses. The value 20 * 60 * 1000 is 1,200,000 ms, that
                // is 20 minutes. The callback checks the license again on each call instead of
                // using the result taken here.
                this.nagware = new Nagware(
                        DomainDesktop.this.frame,
                        head,
                        text,
                        "http://www.vendor.example/software/product",
                        20 * 60 * 1000, new Nagware.DemoLicenseCallback() {
                            public boolean isDemoLicense() {
                                return LicenseManager.isDemoLicense();
                            }
                        });
            }
            try {
                User user = LicenseManager.getInstance().getUser();
                // The registration dialog opens when the user's name or email is null or empty;
                // errors reading the user are printed and skipped.
                if (user.getName() == null || user.getName().length() == 0
                        || user.getEmail() == null
                        || user.getEmail().length() == 0) {
                    Registration reg = new Registration();
                    reg.showDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // show tips dialog
            if (ConfigManager.getInstance().showTips()) {
                new TipsDialog();
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    /** tile all windows. */
    public void tile() {
        this.desktop.tile();
    }

    /** cascade all windows */
    public void cascade() {
        this.desktop.cascade();
    }

    /**
     * A forced call (user request) always checks. A non-forced call (startup timer) returns at
     * once unless the license manager allows sending registration, and then pauses 5000 ms before
     * checking.
     */
    public void upgrade(final boolean force) {
        if (!force) {
            if (!LicenseManager.getInstance().canSendRegistration()) {
                return;
            }
        }
        // Either way the pause and _upgrade run on the event dispatch thread. Off that thread the
        // work is queued with invokeLater, so the option panes open on the right thread.
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                try {
                    if (!force) {
                        Thread.currentThread().sleep(5000);
                    }
                } catch (InterruptedException ie) {
                }
                _upgrade(force);
            } catch (final Throwable t) {
                t.printStackTrace();
            }

        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        try {
                            if (!force) {
                                Thread.currentThread().sleep(5000);
                            }
                        } catch (InterruptedException ie) {
                        }
                        _upgrade(force);
                    } catch (final Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Does nothing if an upgrade is already running. An offer appears only when the app is not
     * JNLP-enabled and the upgrader reports an upgrade; otherwise a forced call shows a
     * not-available notice and a non-forced one only writes a debug line.
     */
    protected void _upgrade(final boolean force) {
        try {
            if (getUpgrader().isUpgrading()) {
                return;
            }
            if (!LicenseManager.isJnlpEnabled()
                    && getUpgrader().upgradeAvailable()) {
                final Object[] options = {
                        ConfigManager.getInstance().getString(
                                "plexdomain.gui.upgrade_now"),
                        ConfigManager.getInstance().getString(
                                "plexdomain.gui.no_thanks") };

                // The checkbox writes the check-on-startup setting as soon as it is toggled,
                // whatever button the user then picks.
                final JCheckBox upgradeCB = new JCheckBox(
                        "Check Upgrade at startup");
                upgradeCB.setSelected(ConfigManager.getInstance()
                        .isCheckUpgrade());
                upgradeCB.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent event) {
                        ConfigManager.getInstance().setCheckUpgrade(
                                upgradeCB.isSelected());
                    }
                });
                final String res = (String) JOptionPane.showInputDialog(this,
                        new Object[] {
                                ConfigManager.getInstance()
                                        .messageFormatWithKey(
                                                "plexdomain.gui.upgrade_available",
                                                new Object[] {
                                                        "PlexDomain",
                                                        "3.2.7" }),
                                upgradeCB },
                        ConfigManager.getInstance().messageFormatWithKey(
                                "plexdomain.gui.upgrade_plexdomain",
                                new Object[] {
                                        "PlexDomain",
                                        "3.2.7" }),
                        JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                // showInputDialog returns the chosen element of options, or null if the dialog is
                // closed, so the reference comparison works here.
                if (res == options[0]) {
                    if (getUpgrader().upgrade()) {
                        final int ret = JOptionPane
                                .showConfirmDialog(
                                        this.frame,
                                        ConfigManager
                                                .getInstance()
                                                .getString(
                                                        "plexdomain.gui.upgradesucceeded"),
                                        ConfigManager
                                                .getInstance()
                                                .messageFormatWithKey(
                                                        "plexdomain.gui.upgrade_plexdomain",
                                                        new Object[] {
                                                                "PlexDomain",
                                                                "3.2.7" }),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.WARNING_MESSAGE);
                        // A restart is offered only after a successful upgrade, and only a Yes
                        // answer triggers it.
                        if (ret == JOptionPane.YES_OPTION) {

                            restart();
                        }
                    }
                }
            } else {
                if (force) {
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    ConfigManager
                                            .getInstance()
                                            .messageFormatWithKey(
                                                    "plexdomain.gui.upgrade_notavailable",
                                                    new Object[] {
                                                            "PlexDomain",
                                                            "3.2.7" }),
                                    ConfigManager
                                            .getInstance()
                                            .messageFormatWithKey(
                                                    "plexdomain.gui.upgrade_plexdomain",
                                                    new Object[] {
                                                            "PlexDomain",
                                                            "3.2.7" }),
                                    JOptionPane.INFORMATION_MESSAGE);
                } else {
                    DomainMain.getInstance().debug("DomainDesktop didn't find any upgrade");
                }
            }
        } catch (final Throwable t) {
            // Any failure in checking, downloading or prompting goes to the global error dialog
            // instead of propagating.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to upgrade", t);
        }
    }

    /**
     * Delegates to DomainMain.terminate with true.
     */
    protected void restart() throws IOException {
        DomainMain.terminate(true);
    }

    /**
     * Returns the Upgrader singleton; building it may fail with the declared URL or I/O
     * exceptions.
     */
    public Upgrader getUpgrader() throws MalformedURLException, IOException {
        return Upgrader.getInstance();
    }

    /**
     * A non-empty directory selection makes the outer frame pack to its components' preferred
     * sizes; null or empty selections are ignored and failures are logged.
     */
    public void dirSelectionChanged(DirSelectionEvent event) {

        try {
            if (event != null && event.dirs != null && event.dirs.length > 0
                    && this.frame != null) {
                this.frame.pack();
            }
        } catch (final Exception t) {
            DomainMain.getInstance().log("desktop failed to select dir", t);
        }

    }

    /**
     * Same as dirSelectionChanged, for file selections.
     */
    public void filesSelectionChanged(FileSelectionEvent event) {
        try {
            if (event != null && event.files != null && event.files.length > 0
                    && this.frame != null) {
                this.frame.pack();
            }
        } catch (final Exception t) {
            DomainMain.getInstance().log("desktop failed to select file", t);
        }

    }

    /**
     * MIME Base64 codecs shared by the class. The encoder wraps output at 76 characters and
     * separates lines with a single LF instead of the default CRLF.
     */
    private static Base64.Decoder decoder = Base64.getMimeDecoder();
    private static Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});

}
