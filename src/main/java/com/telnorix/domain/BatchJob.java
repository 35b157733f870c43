/*
 * Holds one scheduled domain-search job: its name, due time, recurrence frequencies, domain and
 * report file names, mail settings and a DomainConfig, and turns it to and from XmlMetaData
 * attributes. run picks one search mode from the config's domain type and hands the work to a
 * DomainManager. That manager is created lazily from the first domain file name, or from a per-job
 * XML file in the config directory. After the search, run filters results by popularity, writes a
 * report table and saves. Transient state shared across calls is the cached manager, per-TLD
 * deleted lists rebuilt after a day, lastRan (blocking reruns within 50 minutes) and a TaskAborter
 * that abort() trips. Recurrent jobs take their due time from PeriodicSchedule objects built from
 * the frequency strings.
 */
package com.telnorix.domain;

import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;
import com.telnorix.domain.util.DomainHelper.DeletedList;
import com.telnorix.domain.util.HtmlReport;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.util.DateUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.xml.XmlMetaData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class BatchJob implements Cloneable {

	/**
	 * Orders jobs by ascending startDueDate, so due times 100 and 200 compare as -1; any argument
	 * that is not a BatchJob throws ClassCastException from the cast.
	 */
	public static class StartDateComparator implements Comparator {
		public StartDateComparator() {
		}

		public int compare(Object o1, Object o2) throws ClassCastException {
			BatchJob e1 = (BatchJob) o1;
			BatchJob e2 = (BatchJob) o2;
			if (e1.getStartDueDate() > e2.getStartDueDate()) {
				return 1;
			} else if (e1.getStartDueDate() < e2.getStartDueDate()) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	public static class NameComparator implements Comparator {
		public NameComparator() {
		}

		/**
		 * A null job sorts before anything, then a job with a null name, then names in String
		 * order; for example a null-named job comes before "alpha".
		 */
		public int compare(Object o1, Object o2) throws ClassCastException {
			BatchJob e1 = (BatchJob) o1;
			BatchJob e2 = (BatchJob) o2;

			if (e1 == null) {
				return -1;
			} else if (e2 == null) {
				return 1;
			} else if (e1.jobName == null) {
				return -1;
			} else if (e2.jobName == null) {
				return 1;
			} else {
				return e1.getJobName().compareTo(e2.getJobName());
			}
		}
	}
	/**
	 * Neither comparator has fields, so one shared instance of each serves every caller.
	 */
	public static final NameComparator NAME_CMP = new NameComparator();
	public static final StartDateComparator DATE_CMP = new StartDateComparator();
	/**
	 * Element names written by toXml and read back by newBatchJob; the same name must be used on
	 * both sides for a field to survive a round trip.
	 */
	public final static String TAG_JOB = "BatchJob";
	public final static String TAG_ID = "ID";
	public final static String TAG_LAST_OCCURRED = "LastOccurred";
	public final static String TAG_START_DUE_DATE = "StartDueDate";
	public final static String TAG_COMPLETED = "Completed";
	public final static String TAG_JOBNAME = "JobName";
	public final static String TAG_RECURRENT = "Recurrent";
	public final static String TAG_FREQUENCY = "Frequency";
	public final static String TAG_DOMAIN_FILENAME = "DomainFileName";
	public final static String TAG_SEND_MAIL = "SendMail";
	public final static String TAG_REPORT_FILENAME = "ReportFileName";
	public final static String TAG_MAILTO = "MailTo";
	public final static String TAG_ACTIVE = "Active";

	protected String fileName;

	/**
	 * Milliseconds since the epoch, as passed to new Date in toString and getSummary; for
	 * recurrent jobs getStartDueDate(now) overwrites it.
	 */
	protected long startDueDate;

	/**
	 * Zero means the job has not run yet: isExpired needs a non-zero value, and getSummary shows
	 * it only when positive.
	 */
	protected long lastOccurred;

	protected boolean completed;

	protected String jobName;

	protected boolean recurrent;

	/**
	 * Each entry is parsed by PeriodicSchedule; null means the job has no schedule and its due
	 * time is kept as set.
	 */
	protected String[] frequency;
	/**
	 * Raw list of String paths; the first entry chooses the manager's file, and run appends the
	 * manager's absolute path after a successful run.
	 */
	protected ArrayList domainFileNames;

	protected boolean sendMail = true;
	protected ArrayList reportFileNames;
	protected String mailTo;
	protected boolean active = true;
	protected DomainConfig config;
	/**
	 * Reset at the start of each run, passed into every manager call and tripped by abort(); being
	 * transient, it is not part of the saved form.
	 */
	protected transient TaskAborter aborter = new TaskAborter();

	/**
	 * sendMail is set to false here, overriding the field initializer. mailTo takes the licensed
	 * user's email, and any failure in that lookup leaves it null.
	 */
	public BatchJob() {
		sendMail = false;
		active = true;

		jobName = "";
		startDueDate = 0L;
		lastOccurred = 0L;
		completed = false;
		recurrent = false;
		try {
			mailTo = LicenseManager.getInstance().getUser().getEmail();
		} catch (Exception ignore) {

		}
		frequency = null;
		domainFileNames = new ArrayList();
		reportFileNames = new ArrayList();
		config = new DomainConfig();
	}

	/**
	 * The arrays are copied into fresh lists through addDomainFileName and addReportFileName, so
	 * null and duplicate names are dropped. A recurrent job never starts out completed.
	 */
	public BatchJob(String jobName, long startDueDate, boolean recurrent,
			String[] frequency, boolean wasCompleted, String mailTo,
			String[] domainFilenames, boolean sendMail, String[] reportFilenames,
			long lastOccurred, boolean active, DomainConfig config,
			XmlMetaData.Attribute[] attrs) {

		this.jobName = jobName;
		this.lastOccurred = lastOccurred;
		this.completed = recurrent ? false : wasCompleted;

		this.recurrent = recurrent;
		this.mailTo = mailTo;

		this.config = config;
		this.active = active;

		this.frequency = frequency;
		this.sendMail = sendMail;

		domainFileNames = new ArrayList();
		for (int i = 0; domainFilenames != null && i < domainFilenames.length; i++) {
			addDomainFileName(domainFilenames[i]);
		}
		reportFileNames = new ArrayList();
		for (int i = 0; reportFilenames != null && i < reportFilenames.length; i++) {
			addReportFileName(reportFilenames[i]);
		}
		// recurrent and frequency are already assigned at this point, so for a recurrent job with
		// frequencies setStartDueDate ignores the argument and computes the due time from the
		// schedules.
		setStartDueDate(startDueDate);
		// The second call recomputes again when frequencies exist; a recurrent job with null
		// frequency ends with startDueDate 0 whatever was passed.
		if (recurrent) {
			setStartDueDate(0);
		}
		if (attrs == null) {
			attrs = new XmlMetaData.Attribute[0];
		}
	}

	/**
	 * The given lists are stored as they are, not copied, so this job and the caller share them;
	 * clone relies on this constructor.
	 */
	public BatchJob(String jobName, long startDueDate, boolean recurrent,
			String[] frequency, boolean wasCompleted, String mailTo,
			ArrayList domainFilenames, boolean sendMail,
			ArrayList reportFilenames, long lastOccurred, boolean active,
			DomainConfig config, XmlMetaData.Attribute[] attrs) {

		this.jobName = jobName;
		this.lastOccurred = lastOccurred;
		this.completed = recurrent ? false : wasCompleted;

		this.recurrent = recurrent;
		this.mailTo = mailTo;

		this.config = config;
		this.active = active;

		this.frequency = frequency;
		this.sendMail = sendMail;

		this.domainFileNames = domainFilenames;
		this.reportFileNames = reportFilenames;
		setStartDueDate(startDueDate);
		if (recurrent) {
			setStartDueDate(0);
		}
		if (attrs == null) {
			attrs = new XmlMetaData.Attribute[0];
		}
	}

	/**
	 * Each field is read in its own try block, so a missing or malformed element keeps its default
	 * (times -1, name null, active true, sendMail false) instead of failing the whole job. Runtime
	 * exceptions are rethrown as they are; any other Throwable is wrapped in an
	 * IllegalArgumentException.
	 */
	public static BatchJob newBatchJob(XmlMetaData.Attribute a) {
		if (a == null) {
			throw new IllegalArgumentException("null attribute");
		}

		try {
			String name = null;
			Object o = null;
			long startDueDate = -1;
			long lastOccurred = -1;

			boolean wasCompleted = false;
			boolean recurrent = false;
			String mailTo = null;
			boolean active = true;

			String[] domainFilenames = null;
			String[] frequency = null;
			boolean sendMail = false;
			String[] reportFilenames = null;

			XmlMetaData.Attribute[] attrs = a.getAttributes(TAG_JOB);

			try {
				name = a.getString(TAG_JOBNAME);
			} catch (Throwable t) {
			}
			try {
				lastOccurred = a.getLong(TAG_LAST_OCCURRED);
			} catch (Throwable t) {
			}
			try {
				startDueDate = a.getLong(TAG_START_DUE_DATE);
			} catch (Throwable t) {
			}
			try {
				wasCompleted = a.getBoolean(TAG_COMPLETED);
			} catch (Throwable t) {
			}
			try {
				recurrent = a.getBoolean(TAG_RECURRENT);
			} catch (Throwable t) {
			}

			// A missing DomainConfig element, or one that fails to parse, gives a default
			// DomainConfig, so the job always has a non-null config.
			DomainConfig config = null;
			try {
				XmlMetaData.Attribute a2 = a.getAttribute("DomainConfig");
				if (a2 != null) {
					config = DomainConfig.newDomainConfig(a2);
				} else {
					config = new DomainConfig();
				}
			} catch (Exception ignore) {
				config = new DomainConfig();
			}
			try {
				mailTo = a.getString(TAG_MAILTO);
			} catch (Throwable t) {
			}
			try {
				active = a.getBoolean(TAG_ACTIVE);
			} catch (Throwable t) {
			}
			try {
				domainFilenames = a.getStrings(TAG_DOMAIN_FILENAME);
				for (int i = 0; domainFilenames != null
						&& i < domainFilenames.length; i++) {
					// Reverses toXml's URL encoding as UTF-8 and trims the result, so
					// "my+file.xml" is read back as "my file.xml".
					domainFilenames[i] = URLDecoder.decode(domainFilenames[i],
							"UTF-8").trim();
				}
			} catch (Throwable t) {
			}
			try {
				sendMail = a.getBoolean(TAG_SEND_MAIL);
			} catch (Throwable t) {
			}
			try {
				reportFilenames = a.getStrings(TAG_REPORT_FILENAME);
				for (int i = 0; reportFilenames != null
						&& i < reportFilenames.length; i++) {
					reportFilenames[i] = URLDecoder.decode(reportFilenames[i],
							"UTF-8").trim();
				}
			} catch (Throwable t) {
			}
			try {
				frequency = a.getStrings(TAG_FREQUENCY);
			} catch (Throwable t) {
			}

			BatchJob job = new BatchJob(name, startDueDate, recurrent,
					frequency, wasCompleted, mailTo, domainFilenames,
					sendMail, reportFilenames, lastOccurred, active, config,
					attrs);

			return job;
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable t) {
			throw new IllegalArgumentException(t.toString());
		}
	}

	/**
	 * Two jobs count as equal when their hash codes match, and hashCode comes from jobName alone.
	 */
	public boolean equals(Object another) {
		if (another == null) {
			return false;
		}
		return this.hashCode() == another.hashCode();
	}

	/**
	 * Needs a non-null jobName; a job read without a JobName element keeps a null name.
	 */
	public int hashCode() {
		return jobName.hashCode();
	}

	public boolean isRecurrent() {
		return recurrent;
	}

	public void setRecurrent(boolean recurrent) {
		this.recurrent = recurrent;
	}

	public long getStartDueDate() {
		return startDueDate;
	}

	/**
	 * For a recurrent job with frequencies the argument is not used: the due time is recomputed
	 * from the current clock, and getStartDueDate(now) assigns the field. Otherwise the value is
	 * stored as given.
	 */
	public void setStartDueDate(long startDueDate) {
		if (recurrent && frequency != null) {
			long now = System.currentTimeMillis();
			getStartDueDate(now);
		} else {
			this.startDueDate = startDueDate;
		}
	}

	// earliest schedule among all frequencies
	public long getStartDueDate(long now) {
		if (recurrent && frequency != null) {
			PeriodicSchedule s;
			// Starts at Long.MAX_VALUE so that the first schedule always wins; schedules at 5000
			// and 3000 leave 3000. An empty frequency array leaves startDueDate at Long.MAX_VALUE.
			long minStartDueDate = Long.MAX_VALUE;
			long sdd;
			for (int i = 0; i < frequency.length; i++) {
				s = new PeriodicSchedule(frequency[i]);
				sdd = s.getSchedule(now);
				if (sdd < minStartDueDate) {
					minStartDueDate = sdd;
				}
			}
			startDueDate = minStartDueDate;
			return startDueDate;
		} 

		// Non-recurrent jobs, and recurrent ones without frequencies, get 0 back and their stored
		// startDueDate is left unchanged.
		return 0;
	}
	
	/**
	 * Builds one new PeriodicSchedule per frequency string, in the same order; returns null under
	 * the same conditions in which getStartDueDate(now) returns 0.
	 */
	public PeriodicSchedule[] getPeriodicSchedules() {
		if (recurrent && frequency != null) {
			PeriodicSchedule[] s = new PeriodicSchedule[frequency.length];
			for (int i = 0; i < frequency.length; i++) {
				s[i] = new PeriodicSchedule(frequency[i]);
			}
			return s;
		} 
		return null;
	}

	public void setLastOccurred(long lastOccurred) {
		this.lastOccurred = lastOccurred;
	}

	public long getLastOccurred() {
		return lastOccurred;
	}

	/**
	 * Only a non-recurrent, inactive job that has run at or after its due time counts as expired.
	 * For example, inactive with due time 1000 and last run 1500 gives true, while the same job
	 * still active gives false.
	 */
	public boolean isExpired() {
		if (!isRecurrent()) {
			return active ? false
					: (!isRecurrent() && getLastOccurred() != 0 && getLastOccurred() >= getStartDueDate()) ? true
							: false;
		}

		return false;
	}

	/**
	 * Only the active flag and whether this job's due time is at or after sdd decide the result.
	 */
	public boolean canStart(long sdd, long msec) {
		return active && (this.getStartDueDate() >= (sdd));
	}

	public boolean isCompleted() {
		return completed;
	}

	/**
	 * Recurrent jobs stay not completed whatever is passed.
	 */
	public void setCompleted(boolean completed) {
		this.completed = recurrent ? false : completed;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getMailTo() {
		return mailTo;
	}

	/**
	 * Needs a non-empty address containing '@', so "ops" gives false and "ops@host" gives true.
	 */
	public boolean hasMailTo() {
		return mailTo != null && mailTo.length() > 0
				&& mailTo.indexOf("@") != -1;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public boolean isSendMail() {
		return sendMail;
	}

	public void setSendMail(boolean sendMail) {
		this.sendMail = sendMail;
	}

	public String[] getFrequency() {
		return frequency;
	}

	public void setFrequency(String[] frequency) {
		this.frequency = frequency;
	}

	public DomainConfig getConfig() {
		return config;
	}

	public void setConfig(DomainConfig config) {
		this.config = config;
	}

	public ArrayList getDomainFileNames() {
		return domainFileNames;
	}

	/**
	 * Returns the name that initDomainManager uses to choose the manager file, or null when the
	 * list is null or empty.
	 */
	public String getDomainFileName() {
		if (this.domainFileNames == null || this.domainFileNames.size() == 0) {
			return null;
		}
		return (String) this.domainFileNames.get(0);
	}

	/**
	 * Ignores null and any name already present, as judged by equals through indexOf. The list
	 * must be non-null, because it is dereferenced whenever the name is non-null.
	 */
	public void addDomainFileName(String domainFileName) {
		if (domainFileName != null
				&& this.domainFileNames.indexOf(domainFileName) == -1) {
			this.domainFileNames.add(domainFileName);
		}
	}

	/**
	 * The manager is fetched again from the first of the new names when next asked for.
	 */
	public void setDomainFileNames(ArrayList domainFileNames) {
		this.domainFileNames = domainFileNames;
		this.dMgr = null;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public ArrayList getReportFileNames() {
		return reportFileNames;
	}

	/**
	 * Follows the same null and duplicate rules as addDomainFileName.
	 */
	public void addReportFileName(String reportFileName) {
		if (reportFileName != null
				&& reportFileNames.indexOf(reportFileName) == -1) {
			reportFileNames.add(reportFileName);
		}
	}

	public void setReportFileNames(ArrayList reportFileNames) {
		this.reportFileNames = reportFileNames;
	}

	/**
	 * Goes through the list-taking constructor, so the clone shares the file-name lists, the
	 * frequency array and the config with this job. Transient state is not carried over: the clone
	 * gets a new aborter and no manager, and a recurrent clone recomputes its due time.
	 */
	public Object clone() throws CloneNotSupportedException {
		BatchJob e = new BatchJob(jobName, startDueDate, recurrent, frequency,
				completed, mailTo, domainFileNames, sendMail, reportFileNames,
				lastOccurred, active, config, null);
		return e;
	}

	/**
	 * mailTo is written only when it is non-null, and each frequency becomes its own element. File
	 * names are URL-encoded as UTF-8, which newBatchJob decodes again. The config is nested as a
	 * child element, and both file-name lists must be non-null.
	 */
	public XmlMetaData.Attribute toXml() {
		XmlMetaData.Attribute a = new XmlMetaData.Attribute(TAG_JOB, "");

		a.addAttribute(new XmlMetaData.Attribute(TAG_JOBNAME, jobName));

		a.addAttribute(new XmlMetaData.Attribute(TAG_LAST_OCCURRED, String
				.valueOf(lastOccurred)));
		a.addAttribute(new XmlMetaData.Attribute(TAG_START_DUE_DATE, String
				.valueOf(startDueDate)));

		a.addAttribute(new XmlMetaData.Attribute(TAG_COMPLETED, String
				.valueOf(completed)));
		a.addAttribute(new XmlMetaData.Attribute(TAG_RECURRENT, String
				.valueOf(recurrent)));
		if (mailTo != null) {
			a.addAttribute(new XmlMetaData.Attribute(TAG_MAILTO, mailTo));
		}
		a.addAttribute(new XmlMetaData.Attribute(TAG_ACTIVE, String
				.valueOf(active)));
		if (frequency != null) {
			for (int i = 0; i < frequency.length; i++) {
				a.addAttribute(new XmlMetaData.Attribute(TAG_FREQUENCY, String
						.valueOf(frequency[i])));
			}
		}

		a.addAttribute(new XmlMetaData.Attribute(TAG_SEND_MAIL, String
				.valueOf(sendMail)));
		String tmp;
		for (int i = 0; i < domainFileNames.size(); i++) {
			tmp = (String) domainFileNames.get(i);
			try {
				// Every Java platform must support UTF-8, so the wrapping IllegalArgumentException
				// is not expected to be thrown.
				tmp = URLEncoder.encode(tmp, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(e.toString());
			}
			a
					.addAttribute(new XmlMetaData.Attribute(
							TAG_DOMAIN_FILENAME, tmp));
		}
		for (int i = 0; i < reportFileNames.size(); i++) {
			tmp = (String) reportFileNames.get(i);
			try {
				tmp = URLEncoder.encode(tmp, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(e.toString());
			}
			a.addAttribute(new XmlMetaData.Attribute(TAG_REPORT_FILENAME, tmp));
		}

		if (config != null) {
			a.addAttribute(config.toXml());
		}
		return a;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(fileName);
		sb.append(';');
		sb.append(jobName);
		sb.append(';');
		sb.append(new Date(startDueDate));
		return sb.toString();
	}

	/**
	 * dMgr is the cached manager. dlist and xdlist hold the deleted lists per TLDS index, with
	 * xdlist taking those flagged excludeHN. dlistTime records when the lists were built.
	 */
	protected transient DomainManager dMgr;
	protected transient DeletedList[][] xdlist;
	protected transient DeletedList[][] dlist;
	protected transient long dlistTime;

	public DomainManager getDomainManager() throws Exception {
		initDomainManager();
		return dMgr;
	}

	protected void setDomainManager(DomainManager dMgr) {
		this.dMgr = dMgr;
	}

	/**
	 * Creates the manager only once. The job name is required, and a missing, empty or
	 * directory-valued first file name falls back to configDir/<jobName>.xml, so a job "daily"
	 * with no names uses daily.xml. Even a cached manager is rebound to this job and its current
	 * config on every call, so config changes reach it.
	 */
	public synchronized void initDomainManager() throws Exception {
		if (this.dMgr == null) {
			if (jobName == null || jobName.length() == 0) {
				throw new IllegalArgumentException("Job name not specified");
			}
			File file = null;
			if (domainFileNames != null && domainFileNames.size() > 0) {
				String dfname = (String) domainFileNames.get(0);

				if (dfname != null && dfname.length() > 0) {
					file = new File(dfname);
				}
			}
			if (file == null || file.isDirectory()) {
				File dir = null;
				dir = ConfigManager.getInstance().getConfigDir();
				file = new File(dir, jobName + ".xml");
			}
			dMgr = DomainManagerFactory.getDomainManager(file.getAbsolutePath());
		}
		dMgr.setBatchJob(this);
		dMgr.setConfig(this.config);
	}

	/**
	 * The order of this array fixes the first index of dlist and xdlist; searchDeletedList falls
	 * back to index 0 when the config's TLD matches none of these.
	 */
	public static final String[] TLDS = { ".com", ".net", ".org" };

	/**
	 * Reuses the cached lists for 86,400,000 ms (24*60*60*1000). It then sorts each fetched list
	 * by its tld and excludeHN flag into per-TLD arrays, keeping fetch order. One list with a TLD
	 * outside TLDS aborts the whole build, and the catch clears both caches so a partial result is
	 * never left behind.
	 */
	public synchronized void initDeletedList() throws Exception {
		long t = System.currentTimeMillis();
		// cached lists are reused for one day
		if (xdlist != null && dlist != null) {
			if ((t - dlistTime) < 24 * 60 * 60 * 1000) {
				return;
			}
		}
		// The fetch happens outside the try, so if it fails the old caches and their dlistTime
		// stay in place.
		DeletedList[] deletedLists = DomainHelper.getDeletedList(aborter);
		try {
			dlist = new DeletedList[TLDS.length][];
			xdlist = new DeletedList[TLDS.length][];
			ArrayList[] plainLists = new ArrayList[TLDS.length];
			ArrayList[] excludedHNList = new ArrayList[TLDS.length];
			for (int i = 0; i < TLDS.length; i++) {
				plainLists[i] = new ArrayList();
				excludedHNList[i] = new ArrayList();
			}
			for (int i = 0; i < deletedLists.length; i++) {
				boolean foundTld = false;
				for (int j = 0; j < TLDS.length; j++) {

					if (deletedLists[i].excludeHN) {
						if (deletedLists[i].tld.equalsIgnoreCase(TLDS[j])) {
							excludedHNList[j].add(deletedLists[i]);
							foundTld = true;
							break;
						}
					} else {
						if (deletedLists[i].tld.equalsIgnoreCase(TLDS[j])) {
							plainLists[j].add(deletedLists[i]);
							foundTld = true;
							break;
						}
					}
				}
				if (!foundTld) {
					throw new IllegalArgumentException(
							"Internal error: failed to find TLD for "
									+ deletedLists[i]);
				}
			}

			for (int i = 0; i < TLDS.length; i++) {
				dlist[i] = new DeletedList[plainLists[i].size()];
				for (int j = 0; j < plainLists[i].size(); j++) {
					dlist[i][j] = (DeletedList) plainLists[i].get(j);
				}
				xdlist[i] = new DeletedList[excludedHNList[i].size()];
				for (int j = 0; j < excludedHNList[i].size(); j++) {
					xdlist[i][j] = (DeletedList) excludedHNList[i].get(j);
				}

			}
			dlistTime = t;

		} catch (Exception ex) {
			dlist = null;
			xdlist = null;
			throw ex;
		}
	}

	/**
	 * Any failure is logged and reported, and the method returns 0 because added is only assigned
	 * after the crawl returns.
	 */
	public int crawlDir(HtmlReport report) {
		int added = 0;
		try {
			initDomainManager();
			if (report != null) {
				report.log("The " + getSummary() + " crawling...");
			}
			added = dMgr.crawlDir(aborter, null);
		} catch (Throwable t) {
			DomainMain.getInstance().log(
					"BatchJob.crawlDir(" + getSummary() + ") failed", t);
			if (report != null) {
				report.log("The " + getSummary()
						+ " failed to crawl due to " + t);
			}
		}
		return added;
	}

	/**
	 * Returns null on failure, as distinct from an empty list when nothing was found. In the
	 * report, found domains appear as an HTML ordered list.
	 */
	public ArrayList monitor(HtmlReport report) {
		ArrayList list = null;
		try {
			initDomainManager();
			if (report != null) {
				report.log("The " + getSummary()
						+ " checking domains availability...");
			}
			list = dMgr.monitor(aborter, null);
			if (report != null) {
				if (list == null || list.size() == 0) {
					report.log("The " + getSummary()
							+ " did not find any available domains in any of the " + dMgr.size() + " domains");
				} else {
					report.log("The " + getSummary()
							+ " found following domains after searching " + dMgr.size() + " domains");
					report.direct("<ol>");
					for (DomainEntry e : (ArrayList<DomainEntry>) list) {
						report.direct("<li>" + e.getDomain());
					}
					report.direct("</ol>");
				}
			}
		} catch (Throwable t) {
			DomainMain.getInstance().log(
					"BatchJob.monitor(" + getSummary() + ") failed", t);
			if (report != null) {
				report.log("The " + getSummary()
						+ " failed to monitor domains due to " + t);
			}
			return null;
		}
		return list;
	}

	/**
	 * Passes true as the first argument to the manager's power search. Failures are logged and
	 * reported, and the method then returns 0.
	 */
	public int availablePowerSearch(HtmlReport report) {
		int	found = 0;
		try {
			initDomainManager();
			if (report != null) {
				report.log("The " + getSummary()
						+ " power searching for available domains "
						+ config.getExpression());
			}
			found = dMgr.availablePowerSearch(true, aborter, null);
		} 
		catch (Throwable t) {
			DomainMain.getInstance().log(
					"BatchJob.availablePowerSearch(" + getSummary() + " failed",
					t);
			if (report != null) {
				report.log("The " + getSummary()
						+ " failed to search for available domains "
						+ config.getExpression() + " due to " + t);
			}
		}
		return found;
	}

	/**
	 * Searches by the config's expression; the false argument matches the flag that
	 * searchDeletedList passes to the manager.
	 */
	public int searchDeletedKeyword(HtmlReport report) {
		int found = 0;
		try {
			initDomainManager();
			if (report != null) {
				report.log("The " + getSummary() + " searching for "
						+ config.getExpression());
			}
			found = dMgr.search(aborter, null, false);
		} catch (Throwable t) {
			DomainMain.getInstance().log(
					"BatchJob.searchDeletedKeyword(" + getSummary()
							+ " failed", t);
			if (report != null) {
				report.log("The " + getSummary()
						+ " failed to search for " + config.getExpression()
						+ " due to " + t);
			}
		}

		return found;

	}

	/**
	 * Uses the lists flagged excludeHN when the config excludes numbers or hyphens, otherwise the
	 * plain lists. It returns the total found, stopping once maxResults is reached or a pass adds
	 * nothing.
	 */
	public int searchDeletedList(HtmlReport report) {
		int found = 0;
		try {
			initDomainManager();
			initDeletedList();
			DeletedList[][] dlist2 = null;
			if (config.isExcludeNumbers() || config.isExcludeHyphens()) {
				dlist2 = xdlist;
			} else {
				dlist2 = dlist;
			}
			int tldIndex = 0;
			for (int i = 0; i < TLDS.length; i++) {
				if (TLDS[i].equalsIgnoreCase(config.getTld())) {
					tldIndex = i;
					break;
				}
			}
			while (found < config.getMaxResults()) {
				int index = -1;
				int size2 = config.getLength();
				// exact length: search only the list for that length
				if ((config.getLengthOperator() == 0) && (size2 >= 2)
						&& (size2 <= 10)) {
					index = size2;
					found += dMgr.searchDeletedList(dlist2[tldIndex][index - 2],
							aborter, null, false);
					if (report != null) {
						report.log("The " + getSummary()
								+ " found " + found + " domains with length "
								+ size2 + " from newly deleted list of length "
								+ (dlist2[tldIndex][index - 2]));
					}
					break;
				}
				// For any other length rule, every list for the TLD is searched in order until
				// maxResults is reached. The outer loop repeats this pass while the total found is
				// still below maxResults and the last pass found something.
				if (index == -1) {
					int before = found;
					for (int i = 0; (found < config.getMaxResults())
							&& (i < dlist2[tldIndex].length); i++) {
						found += dMgr.searchDeletedList(dlist2[tldIndex][i],
								aborter, null, false);
						if (report != null) {
							report.log("The " + getSummary() + " found "
									+ found
									+ " domains from newly deleted list of length "
									+ dlist2[tldIndex][i]);
						}
					}
					// A pass that added nothing ends the loop; otherwise the while condition would
					// repeat identical passes.
					if (found == before) {
						break;
					}
				}
			}
		} catch (Throwable t) {
			DomainMain.getInstance().log(
					"BatchJob.searchDeletedList(" + getSummary() + " failed", t);
			if (report != null) {
				report.log("The " + getSummary()
						+ " failed to search deleted list due to " + t);
			}
		}
		return found;
	}

	/**
	 * Failing to reach the domain manager leaves the file part of the summary empty. A manager
	 * already made is read as it is, so the summary of a running job (run holds the job) does not
	 * wait for the run to end.
	 */
	public String getSummary() {
		String dfName = "";
		try {
			// A manager that already exists is read directly, without going through the
			// synchronized initDomainManager.
			dfName = ":" + (dMgr != null ? dMgr : getDomainManager()).getFile().getName();
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		// Produces a form such as "[daily:daily.xml] @<day>", then appends XP when the job is
		// expired, the last-run day for a recurrent job that has run, and the config summary.
		StringBuffer summary = new StringBuffer("[" + jobName + dfName + "] @");
		summary.append(DateUtil.DAY_OF_MONTH.format(new Date(startDueDate)));
		if (isExpired()) {
			summary.append(" XP ");
		}
		if (recurrent && lastOccurred > 0) {
			summary.append(" {Rec. last @ ").append(
					DateUtil.DAY_OF_MONTH.format(new Date(lastOccurred)))
					.append("} ");
		}
		summary.append(config.getSummary());
		return summary.toString();
	}
	
	protected transient boolean running;
	protected transient long lastRan;
	/**
	 * Synchronized, so one job runs at most once at a time, and its initDomainManager and
	 * initDeletedList calls wait while a run holds the lock.
	 */
	public synchronized void run(HtmlReport report) {
		// Clears any earlier abort, so a stale flag cannot stop this run.
		aborter.reset();
		int added = 0;
		long start = System.currentTimeMillis();
		if (report != null) {
			report.log("Started processing " + getSummary());
		}
		try {
			// 50*60*1000 is 3,000,000 ms. lastRan starts at 0, so the first run always passes. A
			// skipped attempt does not update lastRan, so it does not extend the window.
			if ((start - lastRan) < 50 * 60 * 1000) {
				if (report != null) {
					report.log("The job " + getSummary()
							+ " was run less than an hour ago, aborting...");
				}
				return;
			}
			lastRan = start;
			// DIR_CRAWL crawls a directory, MONITOR monitors, and -1 runs a power search. Any other
			// type searches by keyword if an expression is set, and otherwise searches the deleted
			// lists.
			if (config.getDomainType() == DomainEntry.DIR_CRAWL) {
				added = crawlDir(report);
			} else if (config.getDomainType() == DomainEntry.MONITOR) {
				ArrayList list = monitor(report);
				added = list != null ? list.size() : 0;
			} else if (config.getDomainType() == -1) {
				added = availablePowerSearch(report);
			} else if (config.hasExpression()) {
				added += searchDeletedKeyword(report);
			} else {
				added += searchDeletedList(report);
			}
			long time = System.currentTimeMillis() - start;
			// An aborted run returns before filtering, the report table and saving, so partial
			// results are not written to the manager's file.
			if (aborter.isAbort()) {
				if (report != null) {
					report.log("The job " + getSummary()
							+ " aborted, added " + added
							+ " domains in " + time + " millis");
				}
				return;
			}
			if (report != null) {
				report.log("The job " + getSummary()
						+ " found " + added + " domains in " + time
						+ " millis");
			}

			// Removes domains with zero popularity; the remaining count is added minus removed, so
			// 40 found with 15 removed logs 25.
			long filterStart = System.currentTimeMillis();
			dMgr.initializePopularity(aborter, null);
			ArrayList removed = dMgr.purgeZeroPopularity(false);
			time = System.currentTimeMillis() - filterStart;
			if (report != null) {
				report.log("The job " + getSummary()
						+ " filtered in " + time + " millis, remaining domains "
						+ (added - removed.size()));

			}
			// Header and rows are built by splitting the export strings on commas, so columns line
			// up only if exportHeading and exportString use the same field order.
			if (report != null) {
				report.tableBegin();
				report.tableHeading(StringHelper.split(DomainEntry
						.exportHeading(config), ","));
				for (DomainEntry e : (ArrayList<DomainEntry>) dMgr
						.getAllAsSortedList(null)) {
					report.tableRow(StringHelper.split(e.exportString(config),
							","));
				}
				report.tableEnd();
			}

			// Records the manager's file as a domain file name (duplicates are ignored), then
			// marks the manager dirty before safeSave.
			addDomainFileName(dMgr.getFile().getAbsolutePath());
			dMgr.setDirty();
			dMgr.safeSave();
		} catch (Throwable t) {
			DomainMain.getInstance().log(
					"BatchJob.run(" + getSummary() + ") failed", t);
			if (report != null) {
				report.log("The job " + getSummary() + " failed due to " + t);
			}
		} finally {
			// This runs even when the run was skipped or failed. A manager that was never created
			// counts as 0 domains.
			long time = System.currentTimeMillis() - start;
			if (report != null) {
				report.log("The job " + getSummary()
						+ " finished processing " + (dMgr != null ? dMgr.size() : 0) + " domains in "
						+ time + " millis.");
			}
			// The raw count is logged only when debug is on in ConfigManager.
			if (ConfigManager.getInstance().isDebug()) {
				if (report != null) {
					report.log("Added/Found/Processed domains " + added);
				}
			}
		}
	}
	
	public boolean isRunning() {
		return running;
	}

	/**
	 * The running flag is set from outside run; abort only acts while it is true.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}
	
	public TaskAborter getTaskAborter() {
		return this.aborter;
	}
	
	/**
	 * Trips the shared aborter that every manager call received and clears running, so a second
	 * abort does nothing.
	 */
	public void abort() {
		if (this.running) {
			this.aborter.setAbort(true);
			this.running = false;
		}
	}

}
