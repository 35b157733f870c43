package com.telnorix.gui;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JEditorPane;

/**
 * Prints the content of an editor pane, after the user has chosen the printer in the print
 * dialog.
 */
public class SwingPrinter {
    /**
     * Used as the print job's name, so it is set on the job before the dialog is shown.
     */
    private String title;
    private JEditorPane pane;

    /**
     * @param title the name of the print job
     * @param pane the pane whose content is printed
     */
    public SwingPrinter(String title, JEditorPane pane) {
        this.title = title;
        this.pane = pane;
    }

    /** Prints nothing if the user cancels the print dialog. */
    public void print() throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(title);
        // Null header and footer formats, so the pages carry the pane's content only.
        job.setPrintable(pane.getPrintable(null, null));
        // printDialog returns false when the user cancels.
        if (job.printDialog()) {
            job.print();
        }
    }
}
