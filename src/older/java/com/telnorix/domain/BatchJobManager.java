/*
 * Holds batch jobs in memory, loaded from an XML metadata file and written back to it. The
 * constructor reads the file, through DomainMain in JNLP mode or from the config directory
 * otherwise, and turns each BatchJob attribute into a BatchJob. The query, add, remove and update
 * methods work on a TreeSet ordered by BatchJob.NAME_CMP. Each change fires a "job" property
 * change and then calls safeSave(). save() writes only when the dirty flag is set, replacing every
 * BatchJob attribute in the XML with the current set.
 */
package com.telnorix.domain;

import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.util.SortedList;
import com.telnorix.xml.XmlMetaData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;

public class BatchJobManager extends AbstractManager {
    /**
     * These flags are used by both matches methods: matching ignores case, including Unicode case,
     * and "." also matches line breaks.
     */
    public static int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL
            | Pattern.UNICODE_CASE;

    /**
     * load entire XML file
     */
    public BatchJobManager(String file) throws Exception {
        // If the file does not exist, the reader stays null and XmlMetaData is given no reader.
        Reader reader = null;
        try {
            reader = DomainMain.getInstance().getReader(file);
        } catch (FileNotFoundException fnf) {
        }
        ConfigManager cm = ConfigManager.getInstance();
        File dir = cm.getConfigDir();

        try {
            // In JNLP mode, XmlMetaData gets the relative name and DomainMain as its stream
            // source. Otherwise it gets an absolute path built from the config directory and no
            // source.
            if (LicenseManager.isJnlpEnabled()) {
                xmldata = new XmlMetaData(file, reader, DomainMain
                        .getInstance());
            } else {
                String fullpath = dir.getAbsolutePath()
                        + ConfigManager.fileSeparator + file;
                xmldata = new XmlMetaData(fullpath, reader, null);
            }
        } catch (SAXException se) {
            // If the file cannot be parsed, it is overwritten with an empty <metadata> document
            // and then loaded again, so any jobs it held are lost.
            se.printStackTrace();

            // create an empty metadata file and load it again
            if (LicenseManager.isJnlpEnabled()) {
                Writer writer = DomainMain.getInstance().getWriter(file);
                final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<metadata>\n" + "</metadata>\n";
                writer.write(DOC.toCharArray());
                writer.close();
            } else {
                String fullpath = dir.getAbsolutePath()
                        + ConfigManager.fileSeparator + file;
                Writer writer = new FileWriter(fullpath);
                final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<metadata>\n" + "</metadata>\n";
                writer.write(DOC.toCharArray());
                writer.close();
            }
            if (LicenseManager.isJnlpEnabled()) {
                xmldata = new XmlMetaData(file, null, DomainMain.getInstance());
            } else {
                String fullpath = dir.getAbsolutePath()
                        + ConfigManager.fileSeparator + file;
                xmldata = new XmlMetaData(fullpath, null, null);
            }
        }
        // The set uses NAME_CMP, so contains, add and remove compare jobs by that comparator and
        // not by equals, and two jobs it counts as equal cannot both be stored.
        jobs = new TreeSet(BatchJob.NAME_CMP);
        XmlMetaData.Attribute[] attributes = xmldata.getRoot().getAttributes(
                "BatchJob");

        for (int i = 0; i < attributes.length; i++) {
            // A job that fails to load is logged with its index and skipped, so one bad entry does
            // not stop the rest from loading.
            try {
                BatchJob job = BatchJob.newBatchJob(attributes[i]);
                jobs.add(job);
            } catch (Exception ex) {
                DomainMain.getInstance().log(
                        "BatchJobManager unable to load job #" + i + ": "
                                + attributes[i], ex);
            }
        }
    }

    public synchronized void clear() {
        jobs.clear();
    }

    public synchronized int size() {
        return jobs.size();
    }

    // XXX create a keypress search
    public synchronized BatchJob[] matches(String keyword, long from, long to) {
        // Expired jobs are always left out. A non-empty keyword is a regular expression that must
        // match the whole job name, because matches() is used and not find(). Results are gathered
        // in a SortedList built with BatchJob.DATE_CMP.
        Iterator itr = jobs.iterator();
        SortedList list = new SortedList(BatchJob.DATE_CMP);
        Pattern keywordPattern = null;
        if (keyword != null && keyword.length() > 0) {
            keywordPattern = Pattern.compile(keyword, FLAGS);
        }
        while (itr.hasNext()) {
            BatchJob job = (BatchJob) itr.next();
            if (job.isExpired())
                continue;
            if (keywordPattern != null) {
                if (!keywordPattern.matcher(job.getJobName()).matches())
                    continue;
            }
            // The date filter applies only when from > 0. With to > 0 the range is inclusive:
            // from=100, to=200 keeps due dates 100 and 200 but not 201. With to <= 0 there is no
            // upper bound. With from <= 0, to is ignored and every job that gets this far is kept.
            if (from > 0) {
                if (to > 0) {
                    long due = job.getStartDueDate();
                    if (due >= from && due <= to) {
                        list.add(job);
                    }
                } else {
                    if (job.getStartDueDate() >= from) {
                        list.add(job);
                    }
                }
            } else {
                list.add(job);
            }
        }
        BatchJob[] results = new BatchJob[list.size()];
        for (int i = 0; i < list.size(); i++) {
            results[i] = (BatchJob) list.get(i);
        }
        return results;
    }

    // XXX create a keypress search
    public synchronized BatchJob[] matches(String pattern) {
        // A null or empty pattern returns every job, expired ones included, in NAME_CMP order, not
        // by date.
        if (pattern == null || pattern.length() == 0)
            return getAll();
        Iterator itr = jobs.iterator();
        SortedList list = new SortedList(BatchJob.DATE_CMP);
        Pattern rs = Pattern.compile(pattern, FLAGS);
        while (itr.hasNext()) {
            BatchJob job = (BatchJob) itr.next();
            if (rs.matcher(job.getJobName()).matches()) {
                list.add(job);
            }
            // A job is added for its file name only when its name did not already match, so no job
            // appears twice. A null file name is skipped.
            String filename = job.getDomainFileName();
            if (filename != null && rs.matcher(filename).matches()
                    && !rs.matcher(job.getJobName()).matches()) {
                list.add(job);
            }
        }
        BatchJob[] results = new BatchJob[list.size()];
        for (int i = 0; i < list.size(); i++) {
            results[i] = (BatchJob) list.get(i);
        }
        return results;
    }

    public synchronized BatchJob[] getAll() {
        BatchJob[] batchJobs = new BatchJob[jobs.size()];
        Iterator itr = jobs.iterator();
        int i = 0;
        while (itr.hasNext()) {
            batchJobs[i++] = (BatchJob) itr.next();
        }
        return batchJobs;
    }

    public synchronized SortedList getAllByDate() {
        SortedList list = new SortedList(BatchJob.DATE_CMP);
        Iterator itr = jobs.iterator();
        while (itr.hasNext()) {
            BatchJob job = (BatchJob) itr.next();
            list.add(job);
        }
        return list;
    }

    /**
     * Throws IllegalArgumentException if a job counted as equal under NAME_CMP is already stored.
     * Otherwise the job is stored, a property change with old value null is fired, and a save is
     * tried.
     */
    public synchronized void add(BatchJob range) {
        if (jobs.contains(range)) {
            throw new IllegalArgumentException("Job ["
                    + range.getSummary() + "] already exists");
        }
        jobs.add(range);
        firePropertyChange("job", null, range.toString());
        safeSave();
    }

    public synchronized boolean remove(BatchJob range) {
        if (jobs.remove(range)) {
            firePropertyChange("job", range.toString(), null);
            safeSave();
            return true;
        }
        return false;
    }

    public synchronized void update(BatchJob oldJob, BatchJob newJob) {
        if (oldJob == null) {
            throw new IllegalArgumentException("Null old batchjob");
        }
        if (newJob == null) {
            throw new IllegalArgumentException("Null new batchjob");
        }
        // Replacing a job with one of the same NAME_CMP key is allowed. Renaming a job to a key
        // that another stored job already holds is refused.
        if (BatchJob.NAME_CMP.compare(oldJob, newJob) != 0
                && jobs.contains(newJob)) {
            throw new IllegalArgumentException("Job ["
                    + newJob.getSummary() + "] already exists");
        }

        // The old job is removed before the new one is added because TreeSet.add leaves an
        // existing equal entry in place, so adding first would keep the old job when the keys are
        // the same.
        jobs.remove(oldJob);
        jobs.add(newJob);
        firePropertyChange("job", oldJob.toString(), newJob.toString());
        safeSave();
    }

    /**
     * Save errors are logged and not thrown, so add, remove and update never fail because of a
     * save.
     */
    public void safeSave() {
        try {
            save();
        } catch (Exception ex) {
            DomainMain.getInstance().log("Failed to save", ex);
        }
    }

    /**
     * Sets the dirty flag first so save() writes even when nothing has been marked as changed.
     */
    public synchronized void forceSave() throws Exception {
        dirty = true;
        save();
    }

    /**
     * Returns without writing when dirty is false.
     */
    public synchronized void save() throws Exception {

        if (!dirty) {
            return;
        }

        // Every existing BatchJob attribute is removed before the current jobs are added again, so
        // jobs that have been deleted do not stay in the file.
        XmlMetaData.Attribute[] attributes = xmldata.getRoot().getAttributes(
                "BatchJob");

        for (int i = 0; i < attributes.length; i++) {
            boolean removed = xmldata.removeAttribute(attributes[i]);
            if (!removed) {
                System.out
                        .println("#### BatchJobManager.save unable to remote attr "
                                + attributes[i]);
            }
        }
        StringBuffer abuf = new StringBuffer();
        int i = 0;
        Iterator itr = jobs.iterator();
        while (itr.hasNext()) {
            BatchJob job = (BatchJob) itr.next();
            i++;

            xmldata.addAttribute(job.toXml());
            abuf.append(job.toXml());
        }
        xmldata.save();
        // dirty is cleared only after xmldata.save() returns, so a failed write leaves it set and
        // a later save tries again.
        dirty = false;
    }

    public static void main(String[] args) throws Exception {
        BatchJobManager mgr = new BatchJobManager(args[0]);
        BatchJob[] jobs = mgr.getAll();
        for (int i = 0; i < jobs.length; i++) {
            System.out.println(jobs[i]);
        }
    }

    private XmlMetaData xmldata;

    private TreeSet jobs;
}// end of BatchJobManager
