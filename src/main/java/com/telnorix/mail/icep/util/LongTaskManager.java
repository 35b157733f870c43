/*
 * Tracks nested long-running tasks as a stack of TaskEntry objects. begin pushes an entry and
 * fires a START event through DispatcherSupport, and end pops the most recent entry and fires END,
 * so calls must pair up in last-in-first-out order. waitUntilCompleted blocks until the stack is
 * empty and is woken by end. getInstance picks the debug variant, which also pushes and pops a
 * DebugTimer, from the configuration at first use.
 */
package com.telnorix.mail.icep.util;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.event.LongTaskEvent;
import com.telnorix.util.DebugTimer;
import com.telnorix.util.Stack;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

public class LongTaskManager {
	public static class TaskEntry {
		TaskEntry(final Component comp, final String msg, final int estimate) {
			this.component = comp;
			this.message = msg;
			this.estimatedTime = estimate;
		}

		/**
		 * Does nothing; end calls it before firing the END event.
		 */
		void done() {
			return;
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

		@Override
		public String toString() {
			return new StringBuffer().append(message).append(":").append(
					estimatedTime).toString();
		}

		@Override
		public boolean equals(final Object o) {
			final TaskEntry te = (TaskEntry) o;
			return (component == te.component) && (message == te.message);
		}

		@Override
		public int hashCode() {
			int hashCode = message.hashCode();
			if (component != null) {
				hashCode ^= component.hashCode();
			}
			return hashCode;
		}

		Component component;
		String message;
		int estimatedTime;
		boolean startedPBD;
	}

	public static class BasicLongTaskManager implements LongTaskManagerI {
		public BasicLongTaskManager() {
			super();
		}

		public synchronized void begin(final ActionEvent source,
				final String message, final int estimate) {
			Component comp = null;
			if (source != null) {
				// The event source must be a Component, or the cast throws ClassCastException.
				comp = (Component) source.getSource();
			}
			begin(comp, message, estimate);
		}

		public synchronized void begin(final Component comp,
				final String message, final int estimate) {
			final TaskEntry taskEntry = new TaskEntry(comp, message, estimate);
			stack.push(taskEntry);
			DispatcherSupport.getInstance().fireLongTaskEvent(LongTaskEvent.START, taskEntry);
		}

		public synchronized void end() {
			try {
				// Always pops the newest task, whatever task the caller means to end.
				final TaskEntry taskEntry = (TaskEntry) stack.pop();
				taskEntry.done();
				DispatcherSupport.getInstance().fireLongTaskEvent(LongTaskEvent.END, taskEntry);
			} catch (final Throwable e) {
				// Any throwable from popping or firing is swallowed, and the finally block still
				// wakes threads in waitUntilCompleted.
				;
			} finally {
				notifyAll();
			}
		}

		/**
		 * Does nothing here; the debug variant forwards to DebugTimer.
		 */
		public synchronized void print(final String msg) {
		}

		public synchronized TaskEntry[] getTasks() {
			// Returns a snapshot array in the stack iterator's order, so later begin or end calls
			// do not change it.
			final TaskEntry[] entries = new TaskEntry[stack.size()];
			final Iterator itr = stack.iterator();
			int i = 0;
			while (itr.hasNext()) {
				entries[i] = (TaskEntry) itr.next();
				i++;
			}
			return entries;
		}

		public synchronized int getTaskCount() {
			return stack.size();
		}

		public synchronized void waitUntilCompleted() {
			// Loops because a wake-up does not mean the stack is empty, and interrupts are
			// ignored; wait releases the lock so other threads can call end, and a thread that
			// waits on its own open tasks blocks for good.
			while (stack.size() > 0) {
				try {
					wait();
				} catch (final InterruptedException ignore) {
				}
			}
		}

		protected Stack stack = new com.telnorix.util.Stack();
		protected Vector listeners;
	}

	public static class LongTaskManagerImpl extends BasicLongTaskManager {
		/**
		 * Private, so only getInstance creates it.
		 */
		private LongTaskManagerImpl() {
		}

		@Override
		public void begin(final ActionEvent source, final String message,
				final int estimate) {
			begin(source != null ? (Component) source.getSource() : null,
					message, estimate);
		}

		@Override
		public synchronized void begin(final Component comp,
				final String message, final int estimate) {
			super.begin(comp, message, estimate);
			// DebugTimer is pushed after the task, and end pops it after the task, keeping both
			// stacks in step.
			DebugTimer.getInstance().push(message);
		}

		@Override
		public synchronized void end() {
			super.end();
			DebugTimer.getInstance().pop();
		}

		@Override
		public void print(final String msg) {
			DebugTimer.getInstance().print(msg);
		}

		@Override
		public TaskEntry[] getTasks() {
			return super.getTasks();
		}

		@Override
		public int getTaskCount() {
			return super.getTaskCount();
		}

		@Override
		public void waitUntilCompleted() {
			super.waitUntilCompleted();
		}
	}

	public interface LongTaskManagerI {
		void begin(final Component comp, final String message,
				final int estimate);

		void begin(final ActionEvent source, final String message,
				final int estimate);

		void end();

		void print(final String msg);

		TaskEntry[] getTasks();

		int getTaskCount();

		void waitUntilCompleted();
	}

	public static final int LONG_TIME = 5;
	private static LongTaskManagerI instance;

	/**
	 * Drops the singleton so the next getInstance reads the debug flag again and builds a fresh,
	 * empty manager.
	 */
	public static synchronized void reset() {
		instance = null;
	}

	public static synchronized LongTaskManagerI getInstance() {
		if (instance == null) {
			// The debug flag is read only when the instance is created; later config changes need
			// reset to take effect.
			if (ApplicationModel.getConfig().isDebug()) {
				instance = new LongTaskManagerImpl();
			} else {
				instance = new BasicLongTaskManager();
			}
		}
		return instance;
	}
}
