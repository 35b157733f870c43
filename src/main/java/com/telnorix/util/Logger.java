/*
 * Writes timestamped log lines to a PrintStream, either opened on a file or supplied by the
 * caller, and can make that stream the process's System.out and System.err. Each line starts with
 * the time and the current thread group and thread name, is flushed at once, and can be echoed to
 * the console in a shorter form.
 */
package com.telnorix.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is facade for basic logging to console or file
 * 
 */
public class Logger {
    /**
     * Overwrites the file and redirects System.out and System.err to it.
     */
    public Logger(final String logFile) throws IOException {
        this(logFile, false, true);
    }

    public Logger(final String logFile, boolean append, boolean redirectToSystem)
            throws IOException {
        this(new PrintStream(new FileOutputStream(logFile, append)),
                redirectToSystem);
    }

    /**
     * When redirectToSystem is true, all later console output of the process, not only this
     * logger's, goes into this stream.
     */
    public Logger(final PrintStream logger, boolean redirectToSystem)
            throws IOException {
        this.logger = logger;
        if (redirectToSystem) {
            System.setOut(logger);
            System.setErr(logger);
        }
        stdout = false;
    }

    public void close() {
        try {
            logger.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * msg must not be null, because its toString is called directly.
     */
    public void log(Object msg) {
        log(msg.toString());
    }

    /**
     * Synchronized, so lines written through one Logger by several threads do not interleave.
     */
    public synchronized void log(final String line) {
        final String now = formatter.format(new Date());

        logger.println(new StringBuffer().append(now).append(" [").append(
                Thread.currentThread().getThreadGroup().getName()).append(":")
                .append(Thread.currentThread().getName()).append("] ").append(
                        line).toString());
        logger.flush();

        if (console && !stdout) {
            System.out.println(new StringBuffer().append(now).append(' ')
                    .append(line).toString());
            System.out.flush();
        }
    }

    /**
     * A null throwable is ignored, and the stack trace goes only to the log stream, never to the
     * console echo.
     */
    public synchronized void log(final Throwable e) {
        if (e != null) {
            e.printStackTrace(logger);
        }
    }

    public synchronized void log(final String message, final Throwable e) {
        log(message);
        log(e);
    }

    public boolean isConsole() {
        return console;
    }

    public void setConsole(boolean console) {
        this.console = console;
    }

    protected boolean console = false;
    protected boolean stdout;
    protected PrintStream logger;

    protected static final SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy.MM.dd hh:mm:ss");

}
