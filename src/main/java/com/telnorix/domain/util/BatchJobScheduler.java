/*
 * Keeps a daemon timer loaded with one task per batch job due later, and starts jobs that are
 * already due right away on pool threads. refresh cancels every pending task and rebuilds the set
 * from the batch manager's date-ordered list. It runs when the scheduler is built, on any batch
 * manager property change, and after a job stops without an exception. A job run marks the job
 * running and fires STARTED. It then writes an HTML report next to the job's domain data file,
 * updates and saves the job, may mail the report, and finally fires STOPPED, which feeds back into
 * refresh.
 */
package com.telnorix.domain.util;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.BatchJobEvent;
import com.telnorix.domain.event.BatchJobListener;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.mail.BulkMailer;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.LocalHost;
import com.telnorix.util.SortedList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class BatchJobScheduler implements PropertyChangeListener,
		BatchJobListener {

	/**
	 * Timer task that sends a mail reminder with no report. Catching Throwable matters because an
	 * exception escaping a java.util.Timer task kills the timer thread shared by every scheduled
	 * job.
	 */
	protected static class MailReminder extends TimerTask {
		BatchJob job;

		protected MailReminder(BatchJob job) {
			this.job = job;

		}

		public void run() {
			try {
				DomainMain.getInstance().debug(
						"************* MailReminder " + job);
				mailReminder(job, null);
			} catch (Throwable e) {
				DomainMain.getInstance().log("MailReminder Failed", e);
			}
		}
	}

	/**
	 * Timer task that plays the alert sound through beepReminder. Like MailReminder, it catches
	 * Throwable so a failure cannot stop the shared timer.
	 */
	protected static class BeepReminder extends TimerTask {
		BatchJob job;

		protected BeepReminder(BatchJob job) {
			this.job = job;

		}

		public void run() {
			try {
				DomainMain.getInstance().debug(
						"************* BeepReminder " + job);
				beepReminder(job);
			} catch (Throwable e) {
				DomainMain.getInstance().log("BeepReminder Failed", e);
			}
		}
	}

	/**
	 * Task that refresh schedules for each job due in the future. When it fires, it only hands the
	 * job to scheduleBatchJob, which runs the job on a pool thread so the timer thread is not held
	 * for the whole job.
	 */
	protected static class BatchJobOccurrence extends TimerTask {
		BatchJob job;

		protected BatchJobOccurrence(BatchJob job) {
			this.job = job;

		}

		public void run() {
			try {
				DomainMain.getInstance().debug(
						"BatchJobOccurrence expring " + job);
				scheduleBatchJob(job);
			} catch (Throwable e) {
				DomainMain.getInstance().log("BatchJobOccurrence Failed", e);
			}
		}
	}

	public BatchJobScheduler() {
		try {
			// If the batch manager cannot be reached, only this registration is skipped. The job
			// listener and refresh still run, and refresh then logs its own failure.
			DomainMain.getInstance().getBatchManager()
					.addPropertyChangeListener(this);
		} catch (Exception ex) {
			// ignore
		}
		DispatcherSupport.getInstance().addBatchJobListener(this);
		refresh();
	}

	/**
	 * A job that ended without failure is scheduled again from its next due date (a recurrent
	 * job's next occurrence).
	 * 
	 * @param event
	 *            BatchJobEvent
	 */
	public void handleBatchJob(BatchJobEvent event) {
		// STARTED events and stops that carry an exception are ignored, so a job that failed is
		// not re-queued until some other refresh happens.
		if (event.type == BatchJobEvent.STOPPED && event.exception == null) {
			refresh();
		}
	}

	/**
	 * This method is called when property on BatchJob changes.
	 * 
	 * @param event
	 *            PropertyChangeEvent
	 */
	public void propertyChange(PropertyChangeEvent event) {
		refresh();
	}

	/**
	 * This method refreshes the schedule.
	 */
	public synchronized void refresh() {
		try {
			long now = System.currentTimeMillis();
			// cancel all pending tasks
			for (Iterator i = tasks.iterator(); i.hasNext();) {
				TimerTask task = (TimerTask) i.next();
				try {
					task.cancel();
				} catch (Exception ignore) {
				}
			}
			this.tasks.clear();

			jobs = DomainMain.getInstance().getBatchManager().getAllByDate();
			DomainMain.getInstance().debug(
					"*********************** BatchJobScheduler.refresh() got "
							+ jobs.size() + " jobs");
			for (Iterator i = jobs.iterator(); i.hasNext();) {
				BatchJob job = (BatchJob) i.next();
				// If the job is not running and it is active and it is not
				// expired
				if (!job.isRunning() && job.isActive() && !job.isExpired()) {
					long next = job.getStartDueDate();
					// A due date of 0 means nothing is scheduled. _scheduleBatchJob sets this
					// value on a recurrent job after it runs.
					if (next == 0) {
						continue;
					}
					// Example: a job due at now+60000 ms gives a delay of 60000, so its task fires
					// a minute later. A job due 5000 ms ago gives -5000 and starts now instead of
					// being dropped.
					long delay = next - now;
					if (delay < 0) {
						scheduleBatchJob(job);
					} else {
						BatchJobOccurrence task = new BatchJobOccurrence(job);
						timer.schedule(task, delay);
						tasks.add(task);
					}
				}

			}
		} catch (Throwable e) {
			DomainMain.getInstance().log("Failed to refresh jobs", e);
		}
	}

	/**
	 * Plays the alert on a pool thread so the calling timer thread returns at once.
	 */
	protected static void beepReminder(final BatchJob job) {
		ThreadPool pool = ThreadPool.getDefaultThreadPool();
		pool.allocateThread(new Runnable() {
			public void run() {
				_beepReminder(job);
			}
		});
	}

	protected static void _beepReminder(BatchJob job) {
		try {
			DomainMain.getInstance().play("/resources/PlexDomain/ST_alert.au");
		} catch (Throwable e) {
			DomainMain.getInstance().log("Failed to perform beep reminder", e);
		}
	}

	/**
	 * Shared entry point for timer tasks and overdue jobs. This active check avoids taking a pool
	 * thread for an inactive job; _scheduleBatchJob repeats it because the job may be deactivated
	 * before the thread starts.
	 */
	public static void scheduleBatchJob(final BatchJob job) {
		if (!job.isActive()) {
			return;
		}
		ThreadPool pool = ThreadPool.getDefaultThreadPool();
		pool.allocateThread(new Runnable() {
			public void run() {
				_scheduleBatchJob(job);
			}
		});
	}

	protected static void _scheduleBatchJob(BatchJob job) {
		if (!job.isActive()) {
			return;
		}
		// Returning early for a running job stops a second trigger from starting it again. The
		// finally block clears the flag, so even a failed run can be triggered later.
		if (job.isRunning()) {
			DomainMain
					.getInstance()
					.debug(
							"\n\n*********************** BatchJobScheduler._scheduleBatchJob() already running job "
									+ job.getSummary());
			return;
		} else {
			job.setRunning(true);
		}
		try {
			DispatcherSupport.getInstance().fireBatchJobEvent(BatchJobEvent.STARTED, job);
			DomainMain
					.getInstance()
					.debug(
							"\n\n*********************** BatchJobScheduler scheduling "
									+ job.getSummary());
			DispatcherSupport.getInstance().fireMessageStatusEvent(
					"Scheduling " + job.getSummary());
			HtmlReport reporter = new HtmlReport("Batch Job for "
					+ job.getSummary());
			// Stamped before run, so the value records when the run started, not when it ended.
			job.setLastOccurred(System.currentTimeMillis());
			job.run(reporter);
			reporter.endHtml();

			String filePath = job.getDomainManager().getFile().getAbsolutePath();
			File reportFile = null;
			// figure out report file name from data file name
			String extension = ".html";
			// The report name replaces the data file's extension with .html. For example,
			// /data/jobs.dom becomes /data/jobs.html, and a path with no dot gets .html appended.
			int n = filePath.lastIndexOf(".");
			if (n != -1) {
				reportFile = new File(filePath.substring(0, n) + extension);
			} else {
				reportFile = new File(filePath + extension);
			}

			// Each run of a job with the same domain file overwrites the same report.
			FileOutputStream fos = new FileOutputStream(reportFile);
			fos.write(reporter.getHtml().getBytes());
			fos.close();
			job.addReportFileName(reportFile.getAbsolutePath());
			if (ConfigManager.getInstance().isDebug()) {
				DomainMain.getInstance().debug(
						"\n\n*****************************BatchJobScheduler finished, see "
								+ filePath + " for data and "
								+ reportFile.getAbsolutePath() + " for report\n\n");
			}

			DispatcherSupport.getInstance().fireMessageStatusEvent(
					"Finished " + job.getSummary());

			// A recurrent job has its due date cleared before the update. A one-off job is updated
			// first and deactivated afterwards.
			if (job.isRecurrent()) {
				job.setStartDueDate(0); // its next occurrence
				DomainMain.getInstance().getBatchManager().update(job, job);
			} else {
				DomainMain.getInstance().getBatchManager().update(job, job);
				job.setActive(false);
			}

			// Persists the batch manager after either branch.
			DomainMain.getInstance().getBatchManager().forceSave();

			DomainMain.getInstance().log(
					"\n\n*****************************The job "
							+ job.getSummary()
							+ " is completed, total tasks "
							+ DomainMain.getInstance().getBatchManager().size()
							+ ", is expired " + job.isExpired() + "\n\n");

			// The report is passed along, so the mail body is this run's HTML rather than the
			// plain line MailReminder sends.
			if (job.isSendMail() && job.hasMailTo()) {
				mailReminder(job, reporter);
			}
			// Cleared before STOPPED fires because handleBatchJob reacts by calling refresh, which
			// skips running jobs. If the flag were still set, the rebuild would leave this job
			// out.
			job.setRunning(false);
			DispatcherSupport.getInstance().fireBatchJobEvent(BatchJobEvent.STOPPED, job,
					reporter);
		} catch (Throwable e) {
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to run scheduled job " + job.getSummary(), e);
			// Carrying the exception makes handleBatchJob skip refresh for this stop.
			DispatcherSupport.getInstance().fireBatchJobEvent(BatchJobEvent.STOPPED, job, e);
		} finally {
			job.setRunning(false);
		}
	}

	/**
	 * Sends on a pool thread inside doPrivileged, so the mail code runs with this class's
	 * permissions and not with those of the code that called it.
	 */
	protected static void mailReminder(final BatchJob job, final HtmlReport report) {
		ThreadPool pool = ThreadPool.getDefaultThreadPool();
		pool.allocateThread(new Runnable() {
			public void run() {
				AccessController.doPrivileged(new PrivilegedAction() {
					public Object run() {
						_mailReminder(job, report);
						return null; // nothing to return
					}
				});
			}
		});
	}

	/**
	 * Builds a multipart message. The body is the report HTML or a one-line text. Attachments are
	 * the domain data file when it is readable and a CSV export written to a temp file.
	 */
	protected static void _mailReminder(BatchJob job, HtmlReport report) {
		try {
			DomainMain.getInstance().debug(
					"\n\n*********************** BatchJobScheduler sending email for job "
							+ job.getSummary());
			DispatcherSupport.getInstance().fireMessageStatusEvent(
					"Sending email for job " + job);
			String recipient = job.getMailTo();
			// With no recipient nothing is sent, though the status event has already fired.
			if (recipient == null || recipient.length() == 0) {
				return;
			}

			Session s = Session.getDefaultInstance(System.getProperties(), null);
			Message message = new MimeMessage(s);
			// Falls back to the local host name as sender when the licensed user has no email
			// address.
			String from = LicenseManager.getInstance().getUser().getEmail();

			if (from == null || from.length() == 0) {
				from = LocalHost.getHostName();
			}
			message.setFrom(new InternetAddress(from));
			message.setSubject("BatchJob " + job.getSummary() + " compelted ");
			message.setSentDate(new Date());
			Address[] recipients = new Address[1];
			recipients[0] = new InternetAddress(recipient);
			message.setRecipients(Message.RecipientType.TO, recipients);

			/* render the message body part */
			MimeBodyPart part0 = new MimeBodyPart();
			// A null report, as MailReminder passes, gives a plain-text body.
			if (report != null) {
				part0.setContent(report.getHtml(), "text/html");
			} else {
				part0.setText(job.getSummary() + " is completed.\r\n");
			}

			DomainManager dm = job.getDomainManager();
			MimeBodyPart part1 = null, part2 = null;
			if (dm != null) {
				File domainFile = dm.getFile();
				if (domainFile.exists() && domainFile.canRead()) {
					part1 = new MimeBodyPart();
					FileDataSource fileAsAttachment = new FileDataSource(
							domainFile);
					part1.setDataHandler(new DataHandler(fileAsAttachment));
					part1.setFileName(fileAsAttachment.getName());
				}

				File tmpFile = null;
				try {
					tmpFile = File.createTempFile(job.getJobName(), ".csv");
				} catch (IllegalArgumentException ex) {
					// File.createTempFile throws IllegalArgumentException for a prefix shorter
					// than three characters. A short job name therefore falls back to the prefix
					// "temp".
					tmpFile = File.createTempFile("temp", ".csv");
				}
				dm.exportDomains(tmpFile);

				/* create the Body Part and attach the exported domains */
				part2 = new MimeBodyPart();
				FileDataSource reportAsAttachment = new FileDataSource(tmpFile);
				part2.setDataHandler(new DataHandler(reportAsAttachment));
				part2.setFileName(reportAsAttachment.getName());
			}

			/* create the Multipart and add its parts to it */
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(part0);
			if (part1 != null) {
				multipart.addBodyPart(part1);
			}
			if (part2 != null) {
				multipart.addBodyPart(part2);
			}

			/* add the Multipart to the message */
			message.setContent(multipart);
			/* update the headers */
			message.saveChanges();
			// After the first saveChanges the content type carries the generated boundary. The
			// header is rewritten as multipart/mixed with that same boundary, then saved again.
			ContentType ct = new ContentType(message.getContentType());

			message.setHeader("Content-Type", "multipart/mixed; boundary=\""
					+ ct.getParameter("boundary") + "\"");
			message.saveChanges();
			String smtpServer = ConfigManager.getInstance().getSmtpServer();
			boolean smtpAuth = ConfigManager.getInstance().isSmtpAuth();
			String smtpUser = ConfigManager.getInstance().getSmtpUser();
			String smtpPass = ConfigManager.getInstance().getSmtpPassword();
			PasswordAuthentication pa = null;
			// Credentials are used only when auth is enabled and both user and password are
			// non-empty; otherwise pa stays null.
			if (smtpAuth && smtpUser != null && smtpUser.length() > 0
					&& smtpPass != null && smtpPass.length() > 0) {
				pa = new PasswordAuthentication(smtpUser, smtpPass);
			}
			// With a configured server, sendEmails gets that server and its domain from NetFacade.
			// Without one, sendMessage is called with no credentials.
			if (smtpServer != null && smtpServer.length() > 0) {
				BulkMailer.sendEmails(new String[] { recipient }, NetFacade
						.getDomain(smtpServer), new String[] { smtpServer },
						message, s, pa);
			} else {
				BulkMailer.sendMessage(new String[] { recipient }, message, s,
						null);
			}
			if (ConfigManager.getInstance().isDebug()) {
				DomainMain.getInstance().debug(
						"BatchJobScheduler sent email for job " + job);
			}
		} catch (Throwable e) {
			// Failures become error events rather than exceptions, since the method runs on a pool
			// thread with no caller to catch them.
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to send mail reminder for job "
							+ job.getSummary(), e);
		}
	}

	/**
	 * One timer shared by all instances. As a daemon it does not keep the JVM alive for pending
	 * tasks.
	 */
	private static Timer timer = new Timer(true); // true - use daemon
	private static Calendar calendar = Calendar.getInstance();
	/**
	 * List loaded by the latest refresh.
	 */
	private SortedList jobs;
	/**
	 * Pending BatchJobOccurrence tasks, cancelled and replaced under refresh's lock.
	 */
	private ArrayList tasks = new ArrayList();
}
