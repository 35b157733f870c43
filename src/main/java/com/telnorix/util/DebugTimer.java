package com.telnorix.util;

import java.util.ArrayList;

/**
 * Times nested tasks for debug output. Each thread has its own stack of tasks: push starts a
 * task, pop ends the latest one and, when debugging is on, prints how long it took, indented by
 * its depth.
 */
public class DebugTimer {
    protected static final DebugTimer instance = new DebugTimer();

    protected static boolean debug = false;

    /** Per thread, the started tasks: each entry is {label, start time as Long}. */
    protected final ThreadLocal tasks = new ThreadLocal() {
        protected Object initialValue() {
            return new ArrayList();
        }
    };

    protected DebugTimer() {
    }

    public static DebugTimer getInstance() {
        return instance;
    }

    /**
     * Turns the printing on or off; the timing itself always runs.
     */
    public static void setDebug(boolean on) {
        debug = on;
    }

    /**
     * Starts timing a task.
     */
    public void push(String label) {
        stack().add(new Object[] { label,
                Long.valueOf(System.currentTimeMillis()) });
    }

    /**
     * Ends the latest task of this thread and prints its time. Does nothing if no task is open.
     */
    public void pop() {
        ArrayList stack = stack();
        // A pop with no matching push is ignored rather than failing.
        if (stack.isEmpty()) {
            return;
        }
        // After the removal the size is the task's own depth, so a top-level task prints with no
        // indent.
        Object[] task = (Object[]) stack.remove(stack.size() - 1);
        if (debug) {
            System.out.println(indent(stack.size()) + task[0] + " took "
                    + elapsed(task) + " ms");
        }
    }

    /**
     * Prints the message with the time spent so far in the latest task of this thread.
     */
    public void print(String message) {
        if (!debug) {
            return;
        }
        ArrayList stack = stack();
        if (stack.isEmpty()) {
            System.out.println(message);
        } else {
            Object[] task = (Object[]) stack.get(stack.size() - 1);
            // A message is indented one level below its task's line.
            System.out.println(indent(stack.size()) + message + " (" + elapsed(task)
                    + " ms into " + task[0] + ")");
        }
    }

    protected ArrayList stack() {
        return (ArrayList) tasks.get();
    }

    protected static long elapsed(Object[] task) {
        return System.currentTimeMillis() - ((Long) task[1]).longValue();
    }

    protected static String indent(int depth) {
        // Two spaces per level: depth 2 gives four spaces.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < depth; i++) {
            buf.append("  ");
        }
        return buf.toString();
    }
}
