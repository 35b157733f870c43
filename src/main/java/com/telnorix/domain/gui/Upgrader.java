/*
 * Checks a remote list of patch files against the last applied patch number held by ConfigManager
 * and, when newer ones exist, replaces the application jar beside the running code with a freshly
 * downloaded copy while a modal progress dialog is shown. upgrade() lazily runs init() to read the
 * list and build the dialog, starts an UpgraderThread that runs doUpgrade() in the background,
 * then blocks on the dialog until upgraded() disposes it. The worker and the dialog's listeners
 * share the cancel and completed flags: cancel() and upgraded() set them to stop the download
 * loop. Any exception from the worker is stored and rethrown by upgrade() once the dialog closes.
 * One shared instance is created eagerly and reached through getInstance().
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.ApplicationI;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.util.StringHelper;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class Upgrader {
	/**
	 * Single button label for the dialog; choosing it fires the pane's value property change,
	 * which cancels the upgrade.
	 */
	final static Object[] options = { ConfigManager.getInstance().getString(
			"plexdomain.gui.cancel") };
	public static final String TITLE = "Upgrading PlexDomain 3.2.7";
	public static final String DOWNLOAD_URL = "http://updates.example/software/plexdomain/dist/V"
			+ ApplicationI.MAJOR_VERSION + "/";
	public static final String PATCH_FILES_URL = DOWNLOAD_URL
			+ "PlexDomainPatchFiles.list";
	public static final String JARNAME = "plexdomain.jar";
	private String[] remoteFiles; // patch file names listed at the patch URL
	private File localFile;
	private String[] patches; // missing patches for the current jar
	/**
	 * cancel and completed are set by cancel(), upgraded(), done() and failed() from the event
	 * thread or the worker and polled by the download loop and ProgressUpdater; both are reset at
	 * the start of upgrade() and UpgraderThread.run().
	 */
	private boolean cancel;
	private String downloadUrl;
	private String patchUrl;
	private String mainjar;
	private Frame frame;
	JProgressBar progressBar;
	private JCheckBox upgradeCB;
	private PastableField messageL;
	private String title;
	/**
	 * Filled by UpgraderThread when doUpgrade() throws, and read by upgrade() after the modal
	 * dialog returns so the failure reaches its caller.
	 */
	private Exception exception;
	private JOptionPane pane;
	private JDialog dialog;
	private Thread thread;
	private boolean upgrading;
	private boolean initialized;
	private boolean completed;
	private ProgressUpdater updaterThread;
	/**
	 * Guards init(); the unsynchronized check on initialized lets later calls skip the lock.
	 */
	private Object initLock = new Object();
	private static Upgrader instance = new Upgrader();

	private Upgrader() {
	}

	public static Upgrader getInstance() {
		return instance;
	}

	/**
	 * initialized becomes true only after the dialog pane is built, so an exception while locating
	 * the jar or reading the list leaves it false and the next call retries everything.
	 */
	private void init() throws MalformedURLException, IOException, URISyntaxException {
		if (initialized) {
			return;
		}
		synchronized (initLock) {
			if (!initialized) {
				this.frame = DomainMain.getInstance().getFrame();
				this.title = TITLE;
				this.downloadUrl = DOWNLOAD_URL;
				this.patchUrl = PATCH_FILES_URL;
				this.mainjar = JARNAME;

				// The code source location's parent directory is searched for a file named exactly
				// mainjar, which must already be set above for JarFilter to match; the first match
				// is taken, and an empty result throws ArrayIndexOutOfBoundsException.
				Class upgraderType = Upgrader.class;
				URL remoteFile = upgraderType.getProtectionDomain().getCodeSource()
						.getLocation();
				localFile = new File(remoteFile.toURI().getPath()).getParentFile()
						.listFiles(new Upgrader.JarFilter())[0];
				// get list of patch files from the patch URL
				BufferedReader input = new BufferedReader(
						new InputStreamReader((new URL(patchUrl)).openStream()));
				String line = null;
				Vector patchVector = new Vector(16);
				while ((line = input.readLine()) != null) {
					// Blank lines, '#' comments and lines without '.jar.patch' are skipped; of the
					// rest only the first whitespace-separated token, the file name, is kept.
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")
							|| line.indexOf(".jar.patch") == -1)
						continue;
					String[] tokens = StringHelper.split(line, " \t\n");
					patchVector.add(tokens[0]);
				}
				input.close();
				remoteFiles = new String[patchVector.size()];
				patchVector.copyInto(remoteFiles);
			}
			if (remoteFiles == null) {
				return;
			}

			// find only the files that pass minimum version number
			SortedSet patchSet = new TreeSet(String.CASE_INSENSITIVE_ORDER);
			// The set below sorts names case-insensitively as strings and drops duplicates, so
			// doUpgrade() reads its last element as the newest patch in that order.
			int lastPatch = ConfigManager.getInstance().getLastPatch();
			for (int i = 0; i < remoteFiles.length; i++) {
				if (remoteFiles[i].indexOf(".jar") != -1) {
					// The text after the last dot must be an integer; e.g. a name ending in
					// '.jar.patch.7' yields 7 and is kept when the stored last patch is 6, while a
					// non-numeric suffix throws NumberFormatException out of init().
					int pos = remoteFiles[i].lastIndexOf('.');
					int patchVer = Integer
							.parseInt(remoteFiles[i].substring(pos + 1));
					DomainMain.getInstance().debug(
							"Upgrade.getNewPatches checking patch version "
									+ patchVer + ", last patch " + lastPatch);
					if (patchVer > lastPatch) {
						DomainMain.getInstance().debug(
								"Upgrade.getNewPatches added "
										+ remoteFiles[i]);
						patchSet.add(remoteFiles[i]);
					}
				}
			}
			patches = new String[patchSet.size()];
			Iterator iter = patchSet.iterator();
			int i = 0;
			while (iter.hasNext()) {
				patches[i++] = (String) iter.next();
			}
			// The bar runs 0 to 100 and paints its percentage; the pane holds message, bar and
			// checkbox with the single Cancel option.
			progressBar = new JProgressBar(0, 100);
			progressBar.setValue(0);
			progressBar.setStringPainted(true);

			messageL = new PastableField(this.frame, title, 65);
			messageL.setEditable(false);

			upgradeCB = new JCheckBox("Check Upgrade at startup");
			upgradeCB.setSelected(ConfigManager.getInstance().isCheckUpgrade());
			// Toggling the checkbox writes the check-at-startup setting straight to ConfigManager.
			upgradeCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ConfigManager.getInstance().setCheckUpgrade(
							upgradeCB.isSelected());
				}
			});

			Object[] array = { messageL, progressBar, upgradeCB };

			pane = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE,
					JOptionPane.YES_NO_OPTION, null, options, options[0]);
			initialized = true;
		}
	}

	/**
	 * Returns false under JNLP without touching the network; otherwise any failure in init(), such
	 * as an unreachable list or a bad patch name, counts as no upgrade.
	 */
	public boolean upgradeAvailable() {
		try {
			if (LicenseManager.isJnlpEnabled()) {
				return false;
			}
			init();
			return patches != null && patches.length > 0;
		}
		catch (Exception e) {
			return false;
		}
	}

	public boolean isUpgrading() {
		return upgrading;
	}

	/**
	 * Synchronized so only one upgrade dialog runs at a time. The worker starts before the dialog
	 * exists; if it finishes first, upgraded() waits until dialog is assigned. setVisible(true) on
	 * the modal dialog from createDialog blocks until upgraded() disposes it, after which any
	 * stored worker exception is rethrown.
	 */
	public synchronized boolean upgrade() throws Exception {
		try {
			upgrading = true;
			cancel = false;
			completed = false;

			init();

			thread = new UpgraderThread(this);
			thread.start();
			// doUpgrade() calls this object's progress() to push download percentages to the bar.
			updaterThread = new ProgressUpdater(this);

			dialog = pane.createDialog(frame, title);

			dialog.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					upgraded();
				}
			});

			// Pressing Cancel sets the pane's value property; cancel() flags the worker and
			// deletes the partial file before the dialog is closed.
			pane.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					String property = event.getPropertyName();
					if ((property.equals("value") || property
							.equals("inputValue"))) {
						cancel();
						upgraded();
					}
				}
			});

			dialog.pack();
			// Centres the dialog using the frame size alone, e.g. a 1000x800 frame and a 300x200
			// dialog give (350, 300).
			Dimension size = frame.getSize();
			dialog.setLocation(size.width / 2 - dialog.getSize().width / 2,
					size.height / 2 - dialog.getSize().height / 2);
			dialog.setVisible(true);

			if (exception != null) {
				throw exception;
			}
			// True only when the worker reached the end without a cancel.
			return !cancel && completed;
		}
		finally {
			upgrading = false;
		}
	}

	/**
	 * Runs on the UpgraderThread. One full jar download replaces the local jar however many
	 * patches are pending, and the stored last patch number jumps to that of the newest pending
	 * patch. done() always marks the run completed; failures are logged, shown in the message
	 * field and rethrown to the thread.
	 */
	protected void doUpgrade() throws Exception {
		try {
			if (!upgradeAvailable()) {
				return;
			}
			cancel = false;
			started();

			File bakLocalFile = localFile;

			File newRemoteFile = new File(localFile.getAbsolutePath() + ".new");

			int newLastPatch = ConfigManager.getInstance().getLastPatch();

			// the whole jar is downloaded once, whatever the number of patches
			if (patches.length > 0) {
				if (!cancel) {
					downloading(localFile.getAbsolutePath() + ".new", 1, 1);
					newRemoteFile = new File(localFile.getAbsolutePath()
							+ ".new");
					InputStream newRemoteFileStream = new BufferedInputStream(
							new URL(downloadUrl + JARNAME).openStream());
					OutputStream fileOut = new BufferedOutputStream(
							new FileOutputStream(newRemoteFile));

					// Progress is measured against the size of the current local jar, e.g. 500,000
					// bytes read of a 2,000,000-byte old jar gives 25, and can pass 100 when the
					// new jar is larger. The loop also stops once cancel() or upgraded() sets its
					// flag, as when the dialog is closed.
					final long total = localFile.length();
					byte[] buf = new byte[8192];
					for (int size = 0, totalBytesRead = 0; (size = newRemoteFileStream
							.read(buf)) != -1
							&& !completed
							&& !cancel;) {
						fileOut.write(buf, 0, size);
						totalBytesRead += size;
						updaterThread
								.progress((int) ((100.0 * (double) totalBytesRead) / (double) total));
					}

					newRemoteFileStream.close();
					fileOut.close();

					if (cancel) {
						cancel();
					}
					else {
						// Only a finished download records a new patch number, taken from the
						// numeric suffix of the last sorted patch name.
						int pos = patches[patches.length - 1].lastIndexOf('.');
						newLastPatch = Integer.parseInt(patches[patches.length - 1]
								.substring(pos + 1));
						DomainMain.getInstance().debug(
								"Upgrade.upgrade downloaded new file "
										+ newRemoteFile + ", length "
										+ newRemoteFile.length());
					}
				}
				else {
					cancel();
				}
			}

			newRemoteFile = new File(localFile.getAbsolutePath() + ".new");

			// A cancel or an empty or missing .new file leaves the current jar and the stored
			// patch number untouched. Otherwise the old jar is deleted before the rename, since
			// File.renameTo may fail when the target exists.
			if (!cancel && newRemoteFile.exists()
					&& newRemoteFile.length() != 0) {
				newRemoteFile = new File(localFile.getAbsolutePath() + ".new");
				if (!localFile.equals(newRemoteFile)) {
					DomainMain.getInstance().debug(
							"Upgrade.upgrade renamed new file "
									+ newRemoteFile + ", length "
									+ newRemoteFile.length() + ", old "
									+ localFile.length());
					localFile.delete();
					newRemoteFile.renameTo(localFile);
				}

				ConfigManager.getInstance().setLastPatch(newLastPatch);
				ConfigManager.getInstance().saveProperties();
				DomainMain.getInstance().debug(
						"Upgrade.upgrade " + localFile + ":"
								+ localFile.length() + ", ver "
								+ newLastPatch);
			}
			else {
				newRemoteFile.delete();
			}

			// Removes numbered .new0, .new1 ... files beside the jar, one per pending patch.
			for (int j = 0; j < patches.length; j++) {
				new File(localFile.getAbsolutePath() + ".new" + j).delete();
			}
			updaterThread.progress(100);
			upgraded();
		}
		catch (Exception e) {
			DomainMain.getInstance().log("Upgrade.upgrade failed", e);
			failed(e);
			throw e;
		}
		finally {
			done();
		}
	}

	/**
	 * Rotates jars by name in the jar's folder: an empty .new file is just deleted; otherwise any
	 * .old copy is removed, the current jar becomes .old and .new becomes the current jar. Errors
	 * while showing the result are ignored.
	 */
	protected void rename() {
		File contentFolder = localFile.getParentFile();
		File oldFile = new File(contentFolder, "plexdomain.jar.old");
		File currentFile = new File(contentFolder, "plexdomain.jar");
		File newRemoteFile = new File(contentFolder, "plexdomain.jar.new");
		File badFile = new File(contentFolder, "plexdomain.jar.bad");
		boolean renamed = false;
		if (newRemoteFile.exists() && newRemoteFile.length() == 0) {
			newRemoteFile.delete();
		}
		else if (newRemoteFile.exists()) {
			if (oldFile.exists()) {
				oldFile.delete();
			}

			currentFile.renameTo(oldFile);
			renamed = newRemoteFile.renameTo(currentFile);
		}

		try {
			messageL.setText("Upgraded " + localFile + ":"
					+ localFile.length());
			DomainMain.getInstance().debug(
					"Upgraded " + localFile + ":" + localFile.length()
							+ ", renamed " + renamed);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Returns at once when completed is already set, by an earlier call or by cancel(), done() or
	 * failed(). Polls every 100 ms until upgrade() has created the dialog, since the worker may
	 * finish first, then fills the bar and disposes the dialog on the event thread, releasing
	 * upgrade() from its modal wait.
	 */
	final void upgraded() {
		if (completed) {
			return;
		}
		completed = true;

		while (dialog == null) {
			try {
				Thread.currentThread().sleep(100);
			}
			catch (InterruptedException ie) {
			}
		}

		if (dialog != null) {
			dialog.pack();
			updateProgress(null, 100);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					destroy();
				}
			});
		}
	}

	private void destroy() {
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	/**
	 * Runs on the event thread; a null or empty text leaves the bar's string as is, so only the
	 * value changes.
	 */
	private void updateProgress(final String text, final int perc) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (text != null && text.length() > 0) {
					progressBar.setString(text);
				}
				progressBar.setValue(perc);
			}
		});
	}

	public void started() {
		messageL.setText("Starting to upgrade");
	}

	/**
	 * Sets both flags so the download loop and later upgraded() calls stop, and removes the
	 * partial .new file; a failed delete, also when the file does not exist, is only printed.
	 */
	public void cancel() {
		if (completed || cancel) {
			return;
		}
		cancel = true;
		completed = true;
		File newRemoteFile = new File(localFile.getAbsolutePath() + ".new");
		if (!newRemoteFile.delete()) {
			System.out
					.println("Upgrade.cancel() failed to delete "
							+ newRemoteFile + ", exists "
							+ newRemoteFile.exists());

		}
	}

	public void done() {
		completed = true;
	}

	public void downloading(String remoteFile, int curPatch, int totalPatches) {
		messageL.setText("Downloading " + remoteFile);
	}

	public void patching(String remoteFile, File localFile, int curPatch,
			int totalPatches) {
		messageL.setText("Applying patch to " + localFile);
	}

	public void failed(Exception ex) {
		messageL.setText("Failed to upgrade: " + ex);
		completed = true;
	}

	/**
	 * progress() forwards a value only when it differs from the last one. run() moves the bar on
	 * its own, one point per tick up to 90, with ticks of 500 ms below 50, then 1 s, 5 s and 10 s
	 * from 70; from 80 the 10 s delay stays. It fills the bar once completed is set.
	 */
	static class ProgressUpdater extends Thread {
		int perc;

		final Upgrader upgrader;

		private ProgressUpdater(Upgrader upgrader) {
			this.upgrader = upgrader;
			perc = 0;
		}

		private void progress(int perc) {
			if (this.perc == perc)
				return;
			this.perc = perc;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					upgrader.progressBar.setValue(perc);
				}
			});
		}

		public void run() {
			long threadSleepMilseconds = 500;
			while (!upgrader.completed) {
				try {
					if (perc < 90) {
						perc++;
					}
					upgrader.updateProgress("", perc);
					if (perc < 50) {
						threadSleepMilseconds = 500;
					}
					else if (perc < 60) {
						threadSleepMilseconds = 1000;
					}
					else if (perc < 70) {
						threadSleepMilseconds = 5000;
					}
					else if (perc < 80) {
						threadSleepMilseconds = 10000;
					}

					try {
						Thread.currentThread().sleep(threadSleepMilseconds);
					}
					catch (InterruptedException ie) {
					}
				}
				catch (Exception e) {
				}
			}
			upgrader.updateProgress("", 100);
		}
	}

	/**
	 * Resets the shared state, runs doUpgrade(), keeps any exception for upgrade() to rethrow and
	 * always calls upgraded() to close the dialog.
	 */
	private static class UpgraderThread extends Thread {
		private final Upgrader upgrader;

		private UpgraderThread(Upgrader upgrader) {
			this.upgrader = upgrader;
		}

		public void run() {
			try {
				upgrader.exception = null;
				upgrader.completed = false;
				upgrader.cancel = false;
				upgrader.doUpgrade();
			}
			catch (Exception e) {
				e.printStackTrace(System.out);
				upgrader.exception = e;
			} finally {
				upgrader.upgraded();
			}
		}
	}

	/**
	 * Matches the file named exactly as mainjar, which init() sets before using this filter.
	 */
	protected class JarFilter implements FileFilter {
		public boolean accept(File file) {
			return file != null && file.getName().equals(mainjar);
		}
	}
}
