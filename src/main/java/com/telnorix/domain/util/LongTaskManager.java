/*
 * Keeps a stack of running long tasks so nested work can be begun and ended in LIFO order,
 * announcing each start and end as a LongTaskEvent through DispatcherSupport. getInstance picks
 * the implementation once. With debug on, LongTaskManagerImpl also pushes and pops a DebugTimer
 * entry alongside each task; otherwise BasicLongTaskManager only tracks and announces. Each begin
 * should be matched by one end on the same manager, and waitUntilCompleted blocks until the stack
 * is empty.
 */
package com.telnorix.domain.util;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LongTaskEvent;
import com.telnorix.util.DebugTimer;
import com.telnorix.util.Stack;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

/**
 * A utility for registering long-running task that should show some feedback.
 * If debug is enabled in ConfigManager, this class manages generation of
 * timing information to identify performance bottlenecks.
 * 
 */
public class LongTaskManager {
    public static final int LONG_TIME = 5;

    private static LongTaskManagerI instance;

    /**
     * One begun task: the component it came from (null when begun without one), its message and
     * its estimated time.
     */
    public static class TaskEntry {
        Component component;
        String message;
        int estimatedTime;
        boolean startedPBD;

        TaskEntry(Component component, String message, int estimatedTime) {
            this.component = component;
            this.message = message;
            this.estimatedTime = estimatedTime;
        }

        void done() {
        }

        public Component getComponent() {
            return component;
        }

        public String getMessage() {
            return message;
        }

        public int getEstimatedTime() {
            return estimatedTime;
        }

        public String toString() {
            return message + ":" + estimatedTime;
        }

        /**
         * Entries are equal only when they hold the very same component and message objects,
         * compared by reference, not merely equal strings.
         */
        public boolean equals(Object object) {
            TaskEntry te = (TaskEntry) object;
            return component == te.component && message == te.message;
        }

        /**
         * Uses the message hash, XORed with the component hash when a component is present,
         * consistent with equals.
         */
        public int hashCode() {
            int hash = message.hashCode();
            if (component != null) {
                hash = hash ^ component.hashCode();
            }
            return hash;
        }
    }

    public interface LongTaskManagerI {
        void begin(Component component, String message, int estimatedTime);

        void begin(ActionEvent event, String message, int estimatedTime);

        void end();

        void print(String message);

        TaskEntry[] getTasks();

        int getTaskCount();

        void waitUntilCompleted();
    }

    public static class BasicLongTaskManager implements LongTaskManagerI {
        protected Stack stack = new Stack();
        protected Vector listeners;

        public synchronized void begin(ActionEvent event, String message,
                int estimatedTime) {
            Component component = null;
            if (event != null) {
                // The event source is cast to Component, so a source of another type throws
                // ClassCastException.
                component = (Component) event.getSource();
            }
            begin(component, message, estimatedTime);
        }

        public synchronized void begin(Component component, String message,
                int estimatedTime) {
            TaskEntry te = new TaskEntry(component, message, estimatedTime);
            // Pushing before firing lets listeners handling START already see the new task through
            // getTasks and getTaskCount.
            stack.push(te);
            // firing task start event
            DispatcherSupport.getInstance().fireLongTaskEvent(LongTaskEvent.START, te);
        }

        public synchronized void end() {
            try {
                // Pops the most recent task, whichever one the caller meant to end. Any failure
                // from the pop, from done or from the END dispatch is printed with the stack size
                // and swallowed.
                TaskEntry te = (TaskEntry) stack.pop();
                te.done();
                // firing task done event
                DispatcherSupport.getInstance().fireLongTaskEvent(LongTaskEvent.END, te);
            } catch (Throwable ex) {
                System.out.println("LongTaskManager.end failed size "
                        + stack.size() + ": " + ex);
            } finally {
                // Wakes threads waiting in waitUntilCompleted even after a failure, so they
                // recheck the stack size.
                notifyAll();
            }
        }

        public synchronized void print(String message) {
        }

        public synchronized TaskEntry[] getTasks() {
            // Copies the entries into a new array in the stack's iteration order, so resizing the
            // result does not touch the stack.
            TaskEntry[] array = new TaskEntry[stack.size()];
            Iterator iter = stack.iterator();
            for (int i = 0; iter.hasNext(); i++) {
                array[i] = (TaskEntry) iter.next();
            }
            return array;
        }

        public synchronized int getTaskCount() {
            return stack.size();
        }

        public synchronized void waitUntilCompleted() {
            // Interrupts are ignored and the loop keeps waiting, so this returns only once the
            // stack is empty.
            while (stack.size() > 0) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    // ignore
                }
            }
        }
    }

    public static class LongTaskManagerImpl extends BasicLongTaskManager {
        /**
         * Behaves like the inherited version; the call below dispatches to this class's
         * begin(Component), so the DebugTimer entry is pushed either way.
         */
        public void begin(ActionEvent event, String message, int estimatedTime) {
            Component component = null;
            if (event != null) {
                component = (Component) event.getSource();
            }
            begin(component, message, estimatedTime);
        }

        public synchronized void begin(Component component, String message,
                int estimatedTime) {
            super.begin(component, message, estimatedTime);
            // The DebugTimer push follows the task push, and its pop follows the task pop, keeping
            // both stacks in step.
            DebugTimer.getInstance().push(message);
        }

        public synchronized void end() {
            // super.end swallows its own failures, so the DebugTimer pop runs even when the task
            // pop failed.
            super.end();
            DebugTimer.getInstance().pop();
        }

        /**
         * The basic manager ignores print; this one forwards the message to DebugTimer.
         */
        public void print(String message) {
            DebugTimer.getInstance().print(message);
        }

        public TaskEntry[] getTasks() {
            return super.getTasks();
        }

        public int getTaskCount() {
            return super.getTaskCount();
        }

        public void waitUntilCompleted() {
            super.waitUntilCompleted();
        }

        /**
         * Private, so instances come only from getInstance in the enclosing class.
         */
        private LongTaskManagerImpl() {
        }
    }

    /**
     * Dropping the instance makes the next getInstance re-read the debug setting and start with an
     * empty stack.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public static synchronized LongTaskManagerI getInstance() {
        if (instance == null) {
            // The debug flag is read only when the instance is created, so changing it later has
            // no effect until reset is called.
            if (ConfigManager.getInstance().isDebug()) {
                instance = new LongTaskManagerImpl();
            } else {
                instance = new BasicLongTaskManager();
            }
        }
        return instance;
    }
}
