/*
 * Locks the application behind a password prompt when password protection is configured. It first
 * waits up to about 60 seconds for the main frame, then shrinks the frame to 1x1 at screen center
 * while prompting. The password dialog repeats according to the retry limit. A finally block
 * restores the frame's size and position.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JOptionPane;

/**
 * This class locks the application with a password.
 */
public class LockScreen {
	/**
	 * @param maxRetry -
	 *            maximum retries allowed, -1 for unlimited
	 * @param terminateOnCancel -
	 *            terminate on cancel or failed authentication
	 */
	public static void lock(int maxRetry, boolean terminateOnCancel) {
		Frame applet = DomainMain.getInstance().getFrame();
		// Polls once a second for up to 60 tries; if the frame never appears, locking goes on with
		// a null frame.
		for (int retry = 0; applet == null && retry < 60; retry++) {
			applet = DomainMain.getInstance().getFrame();
			if (applet != null)
				break;
			try {
				Thread.currentThread().sleep(1000);
			} catch (Exception ign) {
			}
		}
		final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension appletDimension = null;
		Point appletLocation = null;
		try {
			if (ConfigManager.getInstance().isPasswordProtect()) {
				if (applet != null) {
					appletDimension = applet.getSize();
					appletLocation = applet.getLocation();
					// Shrinking the frame keeps its content out of sight while the password dialog
					// is up.
					applet.setSize(1, 1);
					applet.setLocation(dim.width / 2, dim.height / 2);
				}
				String pwd = ConfigManager.getInstance()
						.getEndomainingPassword();
				final AppPasswordDialog dialog = new AppPasswordDialog();

				int retry = 0;
				String password = null;
				// The dialog shows once and repeats while retry++ < maxRetry, so maxRetry 2 allows
				// 3 attempts; -1 repeats until a match. A cancel without terminateOnCancel counts
				// as a failed attempt, and the error message also follows the last failure.
				do {
					dialog.show();
					password = dialog.getPassword();
					// If password is null and cancel is designed to exit,
					// terminate VM.
					if (password == null && terminateOnCancel) {
						DomainMain.terminate(false);
					}
					if (password != null && ConfigManager.isAppPassword(pwd, password))
						break;
					JOptionPane.showMessageDialog(applet, ConfigManager.getInstance().getString(
							"plexdomain.gui.invalid_password"), ConfigManager.getInstance().getString(
							"plexdomain.gui.try_again"), JOptionPane.ERROR_MESSAGE);
				} while (maxRetry == -1 || retry++ < maxRetry);
				dialog.dispose();
				// Re-checks after the loop, because running out of retries also leaves the loop.
				if (password == null || !ConfigManager.isAppPassword(pwd, password)) {
					JOptionPane.showMessageDialog(null, ConfigManager.getInstance().getString(
							"plexdomain.gui.authFailedBye"), ConfigManager.getInstance().getString(
							"plexdomain.gui.invalid_password"), JOptionPane.ERROR_MESSAGE);
					if (terminateOnCancel)
						DomainMain.terminate(false);
				}
			}
		} catch (Throwable e) {
			DispatcherSupport.getInstance().fireErrorEvent(
					"LockScreen.lock() failed ", e);
		} finally {
			// Restores only when the frame was found; the saved size and location are recorded
			// only under this same protection check.
			if (ConfigManager.getInstance().isPasswordProtect()) {
				if (applet != null) {
					applet.setSize(appletDimension);
					applet.setLocation(appletLocation);
				}
			}
		}
	}
}
