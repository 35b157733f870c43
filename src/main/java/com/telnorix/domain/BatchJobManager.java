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

/**
 * The class BatchJobManager represents a manager for batch jobs
 * for future processing.
 */
public class BatchJobManager extends AbstractManager
{
    /**
     * Search patterns ignore case, Unicode case included, and let the dot match line breaks.
     */
    public static int FLAGS = (Pattern.CASE_INSENSITIVE | 
                                Pattern.UNICODE_CASE | 
                                Pattern.DOTALL);

    /**
     * Constructor that takes an fileName, creates an XmlMetaData
     * from fileName
     *
     * @param fileName file to create manager against
     * @exception Exception if the file cannot be read or created
     */
    public BatchJobManager(String fileName)
            throws Exception
    {
        Reader reader = null;
        try
        {
            // A missing file leaves the reader null, and XmlMetaData is given that null.
            reader = DomainMain.getInstance().getReader(fileName);
        }
        catch (FileNotFoundException ex)
        {
        }

        File fileDir = ConfigManager.getInstance().getConfigDir();

        try
        {
            // Under JNLP the bare name goes through DomainMain streams; otherwise the name is
            // resolved inside the config directory.
            if ( LicenseManager.isJnlpEnabled() )
            xmldata = new XmlMetaData(fileName, reader,
                                    DomainMain.getInstance());
            else
            {
                String fname = fileDir.getAbsolutePath() +
                                ConfigManager.fileSeparator + fileName;
                xmldata = new XmlMetaData(fname, reader, null);
            }
        }
        catch (SAXException e)
        {
            // Unparsable XML is replaced by an empty metadata document and loaded again, so all
            // stored jobs are lost.
            e.printStackTrace();
            if ( LicenseManager.isJnlpEnabled() )
            {
                Writer writer = 
                    DomainMain.getInstance().getWriter(fileName);
                writer.write(
                    ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<metadata>\n" +
                    "</metadata>\n").toCharArray());
                writer.close();
            }
            else
            {
                String fname = fileDir.getAbsolutePath() +
                                ConfigManager.fileSeparator + fileName;
                Writer writer = new FileWriter(fname);
                writer.write(
                    ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<metadata>\n" + 
                    "</metadata>\n").toCharArray());
                writer.close();
            }
            if ( LicenseManager.isJnlpEnabled() )
            {
                xmldata = new XmlMetaData(fileName, null,
                                    DomainMain.getInstance());
            }
            else
            {
                String fname = fileDir.getAbsolutePath() +
                                ConfigManager.fileSeparator + fileName;
                xmldata = new XmlMetaData(fname, null, null);
            }
        }

        // The set is ordered by BatchJob.NAME_CMP, so contains and remove treat jobs with equal
        // names as the same job.
        jobs = new TreeSet<BatchJob>(BatchJob.NAME_CMP);
        XmlMetaData.Attribute attrs[] =
                xmldata.getRoot().getAttributes("BatchJob");

        for (int i = 0; i < attrs.length; i++)
        {
            try
            {
                // A job that fails to load is logged and skipped, so the other jobs still load.
                BatchJob job = BatchJob.newBatchJob(attrs[i]);
                jobs.add(job);
            }
            catch (Exception e)
            {
                DomainMain.getInstance().log(
                    "BatchJobManager unable to load job #" +
                    i + ": " +
                    attrs[i], e);
            }
        }
    }

    /**
     * Clear all jobs held in memory.
     *
     */
    public synchronized void clear()
    {
        jobs.clear();
    }

    /**
     * Return the size of batch jobs set
     * 
     * @return number of jobs in the set
     */
    public synchronized int size()
    {
        return jobs.size();
    }

    /**
     * Finds jobs matching search criteria
     * 
     * @param searchText text to search
     * @param startFromDate start date range to search
     * @param startToDate  start to date range to search
     * @return array of all jobs 
     */    
    public synchronized BatchJob[] matches(String searchText, 
                                           long startFromDate, long startToDate)
    {
        Iterator iter = this.jobs.iterator();
        SortedList jobList = new SortedList(BatchJob.DATE_CMP);
        Pattern pattern = null;
        
        if ( searchText != null && searchText.length() > 0 )
        {
            // The search text is used as a regex as given, so metacharacters act as regex syntax
            // and bad syntax throws PatternSyntaxException.
            pattern = Pattern.compile(".*" + searchText + ".*", FLAGS);
        }
        
        while (iter.hasNext())
        {
            BatchJob job = (BatchJob) iter.next();

            if ( pattern != null )
            {
                if ( !pattern.matcher(job.getJobName()).matches() )
                    continue;
            }            
            
            // A date bound of zero or less means no bound; the "to" bound applies only when a
            // "from" bound is set, and both ends are included.
            if ( startFromDate > 0 )
            {
                long time = job.getStartDueDate();
                
                if ( startToDate > 0 )
                {
                    if (time >= startFromDate && time <= startToDate)
                        jobList.add(job);
                }
                else
                {
                    if (time >= startFromDate)
                        jobList.add(job);
                }
            }
            else
            {
                jobList.add(job);
            }
        }
        
        BatchJob[] tmpjobs = new BatchJob[jobList.size()];
        for (int i = 0; i < jobList.size(); i++)
            tmpjobs[i] = (BatchJob) jobList.get(i);

        return tmpjobs;
    }

    /**
     * Finds jobs matching search text in job name or domain file name
     * 
     * @param text text to search
     * @return array of all jobs
     */
    public synchronized BatchJob[] matches(String text)
    {
        if ( text == null || text.length() == 0 )
            return getAll();

        Iterator iter = this.jobs.iterator();
        SortedList jobList = new SortedList(BatchJob.DATE_CMP);

        Pattern pattern = Pattern.compile(".*" + text + ".*", FLAGS);

        while (iter.hasNext())
        {
            BatchJob job = (BatchJob) iter.next();
            // A job whose name and domain file both match is added once.
            if (pattern.matcher(job.getJobName()).matches())
                jobList.add(job);

            String domain = job.getDomainFileName();
            if ( domain != null && pattern.matcher(domain).matches()
                 && !pattern.matcher(job.getJobName()).matches())
                jobList.add(job);
        }
        
        BatchJob[] tmpjobs = new BatchJob[jobList.size()];
        for (int i = 0; i < jobList.size(); i++)
            tmpjobs[i] = (BatchJob) jobList.get(i);
            
        return tmpjobs;
    }
    
    /**
     * Returns all jobs
     * 
     * @return array of all jobs
     */
    public synchronized BatchJob[] getAll()
    {
        BatchJob[] jobarray = new BatchJob[jobs.size()];
        Iterator iter = this.jobs.iterator();
        int i = 0;
        while (iter.hasNext())
        {
            jobarray[i++] = (BatchJob) iter.next();
        }
        return jobarray;
    }
    
    /**
     * Return list of jobs sorted by date
     * 
     * @return list and sorted batch jobs 
     */
    public synchronized SortedList getAllByDate()
    {
        SortedList jobarray = new SortedList(BatchJob.DATE_CMP);
        for ( Object job: this.jobs)
        {
        	jobarray.add(job);
        }
        return jobarray;
    }    

    /**
     * Adds a job. A job with same name must not exist.
     * 
     * @param batchjob job to add
     */
    public synchronized void add(BatchJob batchjob)
    {
        // Duplicates are judged by NAME_CMP, so adding a second job with the same name throws.
        if (jobs.contains(batchjob))
            throw new IllegalArgumentException(
                    "Job [" + batchjob.getSummary() + "] already exists");

        jobs.add(batchjob);

        firePropertyChange("job", null, batchjob.toString());

        // Each change is saved at once; a save failure is logged, not thrown.
        safeSave();
    }

    /**
     * Remove batch job
     * 
     * @param batchjob job to remove
     * @return true if job was fond and removed
     */
    public synchronized boolean remove(BatchJob batchjob)
    {
        if (jobs.remove(batchjob))
        {
            firePropertyChange("job", batchjob.toString(), null);

            safeSave();

            return true;
        }

        return false;
    }
    
    /**
     * Update job
     * 
     * @param oldJob existing job
     * @param newJob new job to replace existing one
     */
    public synchronized void update(BatchJob oldJob, BatchJob newJob)
    {
        if (oldJob == null)
            throw new IllegalArgumentException("Null old batchjob");

        if (newJob == null)
            throw new IllegalArgumentException("Null new batchjob");
        
        if (BatchJob.NAME_CMP.compare(oldJob, newJob) != 0 && jobs.contains(newJob))
            throw new IllegalArgumentException(
                    "Job [" + newJob.getSummary() + "] already exists");

        // Removal goes by name, so a rename leaves no old entry behind.
        jobs.remove(oldJob);
        
        jobs.add(newJob);
        
        firePropertyChange("job", oldJob.toString(), newJob.toString());
            
        safeSave();
    }
    
    /**
     * Safely save all batch jobs
     *
     */
    public void safeSave()
    {
        try
        {
            save();
        }
        catch (Exception e)
        {
            DomainMain.getInstance().log("Failed to save", e);
        }
    }
    
    /**
     * Forces saving all batch jobs to XML.
     *
     * @throws Exception if IO operation fails
     */
    public synchronized void forceSave()
            throws Exception
    {
        // The flag is set first so the save still happens when nothing changed since the last one.
        dirty = true;
        save();
    }

    /**
     * Saves all batch jobs to XML.
     *
     * @throws Exception if IO operation fails
     */
    public synchronized void save()
            throws Exception
    {
        if (!dirty)
            return;

        XmlMetaData.Attribute[] attrs =
                xmldata.getRoot().getAttributes("BatchJob");

        for (int i = 0; i < attrs.length; i++)
        {
            // All BatchJob entries are removed before the jobs are written again, so the file
            // always matches the set in memory.
            if (xmldata.removeAttribute(attrs[i]) == false)
                System.out.println(
                        "#### BatchJobManager.save unable to remote attr " +
                        attrs[i]);
        }

        StringBuffer buf = new StringBuffer();
        int cnt = 0;
        // now add jobs
        for (BatchJob job : (TreeSet<BatchJob>) jobs)
        {
            cnt++;
            xmldata.addAttribute(job.toXml());
            buf.append(job.toXml());
        }
        xmldata.save();

        // The flag is cleared only after xmldata.save returns; if saving fails the manager stays
        // dirty.
        dirty = false;
    }
    
    public static void main(String[] args) throws Exception
    {
        BatchJobManager mgr = new BatchJobManager(args[0]);
        BatchJob[] jobs = mgr.getAll();
        for ( int i = 0; i < jobs.length; i++ )
        {
            System.out.println(jobs[i]);
        }
    }
    
    private XmlMetaData xmldata;
    private TreeSet jobs;
}
