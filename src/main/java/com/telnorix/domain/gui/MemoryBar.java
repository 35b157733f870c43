/*
 * A progress bar that shows JVM free memory against total memory, refreshed every 15 seconds. The
 * constructor starts a looping task on a pool thread. Each pass posts an updater to the event
 * thread, which sets the bar's maximum, value and a formatted tooltip.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;

import java.util.TimerTask;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class MemoryBar extends JProgressBar {
	/**
	 * Loops until shutdown() sets the flag; interruptions and any other throwable from a pass are
	 * swallowed and the loop continues.
	 */
	private class MemoryTask implements Runnable {
		boolean shutdown;

		public void run() {
			while (!shutdown)
				try {
					SwingUtilities.invokeLater(updater);
					Thread.currentThread().sleep(15000L);
				} catch (Throwable ign) {
				}
		}

		void shutdown() {
			shutdown = true;
		}

		MemoryUpdater updater = new MemoryUpdater(MemoryBar.this);
	}

	private static class MemoryUpdater extends TimerTask implements Runnable {
		private final MemoryBar memoryBar;

		private MemoryUpdater(MemoryBar memoryBar) {
			this.memoryBar = memoryBar;
		}

		public void run() {
			// Bytes are divided by 1024 and then 1000, so 268435456 bytes shows as 262.
			int totalMemory = (int) ((float) Runtime.getRuntime().totalMemory() / 1024f / 1000f);
			int freeMemory = (int) ((float) Runtime.getRuntime().freeMemory() / 1024f / 1000f);
			memoryBar.setMaximum(totalMemory);
			memoryBar.setValue(freeMemory);
			String s = ConfigManager.getInstance().messageFormatWithKey(
					"plexdomain.gui.memoryStatus",
					new Object[] { new Integer(freeMemory),
							new Integer(totalMemory) });
			memoryBar.setToolTipText(s);
		}
	}

	public MemoryBar() {
		// Registered up front because tooltip text is only set later by the updater.
		ToolTipManager.sharedInstance().registerComponent(this);
		setMinimum(0);
		ThreadPool.getDefaultThreadPool().allocateThread(new MemoryTask());
	}
}
