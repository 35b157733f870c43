/*
 * A dialog that takes a URL and an optional checksum, looks up the URL's rank through
 * DomainHelper, and shows it in a read-only field. The Find listener checks that the URL is not
 * empty, then builds a SearchProgress on a pool thread; building it calls download. work() reads
 * both fields, reuses a rank cached for the same trimmed URL or asks the helper, then fills rankF.
 * The aborter is shared: cancelled() sets it and the helper calls receive it.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.gui.GenericButton;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * PageRankDialog looks up pagerank of a URL based on checksum.
 */
public class PageRankDialog extends QueryDialog {
	protected PastableField urlF;
	protected PastableField checksumF;
	protected PastableField rankF;
	/**
	 * Passed into each pageRank call, so cancelling the progress can stop a lookup in progress.
	 */
	protected TaskAborter aborter = new TaskAborter();
	protected SearchProgress infoProgress;
	protected Integer info;
	/**
	 * Maps the trimmed URL text to its Integer rank; clearResults does not empty it, so a cached
	 * rank outlives the shown result.
	 */
	protected HashMap results = new HashMap();
	protected JButton findB;

	/**
	 * This progress thread looks up pagerank or fetches it from cache
	 */
	public class SearchProgress extends DownloadProgress {
		public SearchProgress() throws Exception {
			super();
			download(ConfigManager.getInstance().getString(
					"plexdomain.gui.pagerank"), true);
		}

		public void cancelled() {
			try {
				// Any failure here is only logged, so super.cancelled() below still runs.
				aborter.setAbort(true);
			} catch (Exception e) {
				DomainMain.getInstance().log(
						getClass().getName() + ".SearchProgress cancelled", e);
			}
			super.cancelled();
		}

		public void work() {
			try {
				// Cleared first so an abort left from an earlier cancelled search does not stop
				// this one.
				aborter.reset();
				updateProgress("Checking PageRank...", 10);
				String url = urlF.getText().trim();
				String checksum = checksumF.getText().trim();
				// A hit skips the helper call, and the stored rank is used even if the checksum
				// differs from the first lookup.
				info = (Integer) results.get(url);
				if (info == null) {
					// Only a checksum longer than three characters after trimming is passed; for
					// example, "abc" uses the URL-only lookup.
					if (checksum.length() > 3)
						info = new Integer(DomainHelper.pageRank(url, checksum,
								aborter));
					else
						info = new Integer(DomainHelper.pageRank(url, aborter));
					if (info != null) {
						results.put(url, info);
					}
				}

				if (info != null) {
					rankF.setText(info.toString());
				}

			} catch (Throwable e) {
				DispatcherSupport.getInstance().fireErrorEvent(
						"Failed to check pagerank", e);
			} finally {
				// Runs even after an error, so the progress always ends at 100.
				updateProgress("Look up completed.", 100);
			}
		}
	}

	/**
	 * Constructor
	 * 
	 * @param url
	 *            url to evaluate
	 */
	public PageRankDialog(String url) throws IOException {
		super(ConfigManager.getInstance().getString("plexdomain.gui.pagerank"));
		// Create form controls
		inputPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		inputPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.url")));
		urlF = new PastableField(this, "", 15);
		if (url != null)
			urlF.setText(url);
		inputPanel.add(urlF);
		inputPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.checksum")));
		checksumF = new PastableField(this, "", 15);
		inputPanel.add(checksumF);
		findB = new GenericButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.find"));
		findB.setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/Search24" + ".gif")));
		inputPanel.add(findB);

		// Create results
		resultsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		resultsPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.pagerank")));
		rankF = new PastableField(this, "", 15);
		// Read-only because it only shows lookup results.
		rankF.setEditable(false);
		resultsPanel.add(rankF);

		// setup listeners

		ActionListener findListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String url = urlF.getText().trim();
					// An empty or all-whitespace URL shows an error and starts no thread.
					if (url == null || url.length() == 0) {
						error(ConfigManager.getInstance().getString(
								"plexdomain.gui.enterurl"));
						return;
					}
					// The SearchProgress is built on a pool thread, not on the listener's thread;
					// a failure there is sent as an error event.
					ThreadPool.getDefaultThreadPool().allocateThread(
							new Runnable() {
								public void run() {
									try {
										infoProgress = new SearchProgress();
									} catch (Exception e) {
										DispatcherSupport.getInstance()
												.fireErrorEvent(
														"Failed to search", e);
									}
								}
							});
				} catch (Throwable err) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"PageRank failed", err);
				}
			}
		};
		findB.addActionListener(findListener);

	}

	/**
	 * The result field is built once, in the constructor, so it is emptied, not removed; the next
	 * lookup fills it again.
	 */
	protected void clearResults() {
		rankF.setText("");
	}
}
