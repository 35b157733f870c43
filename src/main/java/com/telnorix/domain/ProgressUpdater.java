package com.telnorix.domain;

/**
 * This interface defines updater for background process tasks kind of like 
 * javax.swing.ProgressMonitor.
 */
public interface ProgressUpdater
{

    /**
     * updateProgress method that sets progress status and value. This
     * method does not display the progress monitor to user. Implementaiton
     * should use some sort of SwingInvoker to update the progress.
     *
     * @param note   status message
     * @param progress value of progress
     */
    public void updateProgress(String note, int progress);

    /**
     * updateProgress method that sets progress status, progress, min and  max.
     * This method does not display the progress monitor to user. Implementaiton
     * should use some sort of SwingInvoker to update the progress.
     *
     * @param note   status message
     * @param progress value of progress
     * @param min      minimum value of range
     * @param max      maximum value of range
     */
    public void updateProgress(String note, int progress, int min, int max);
}
