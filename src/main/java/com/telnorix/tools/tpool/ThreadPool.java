package com.telnorix.tools.tpool;

import com.telnorix.util.LockedCondition;
import com.telnorix.util.Queue;

import java.util.NoSuchElementException;

/**
 * Thread pool manager maintains a collection of initialized, inactive
 * WorkerThread and the pool takes care of initializing the workers.
 */
public class ThreadPool extends Queue {
	/**
	 * DEFAULT_THREAD_GROUP - The default thread group for the thread pool
	 */
	public static final ThreadGroup DEFAULT_THREAD_GROUP = new ThreadGroup(
			"TPool");

	/** The maximum allowable threads. */
	public static final int MAX_THREADS = 128;

	protected int initialCapacity;

	protected int creationRate;

	protected int maxCapacity;

	protected int maxIdleThreads;

	protected ThreadGroup threadGroup;

	protected boolean shutdown;

	protected LockedCondition queueLock;

	protected static ThreadPool defaultThreadPool;

	protected ThreadPoolMonitor monitor;

	protected int nextThreadId;

	protected int numAllocated;

	/**
	 * Initializes a new instance of the <code>ThreadPool</code> class that
	 * will perform operations in a DEFAULT_THREAD_GROUP
	 * 
	 */
	public ThreadPool() {
		this(DEFAULT_THREAD_GROUP, 1, 1, MAX_THREADS, true);
	}

	/**
	 * Initializes a new instance of the <code>ThreadPool</code> class that
	 * will perform operations in a DEFAULT_THREAD_GROUP
	 * 
	 * @param start
	 *            boolean value for thread-start.
	 */
	public ThreadPool(boolean start) {
		this(DEFAULT_THREAD_GROUP, 1, 1, MAX_THREADS, start);
	}

	/**
	 * Initializes a new instance of the <code>ThreadPool</code> class that
	 * will perform operations in a given thread group.
	 * 
	 * @param threadGroup
	 *            ThreadGroup
	 */
	public ThreadPool(ThreadGroup threadGroup) {
		this(threadGroup, 1, 1, MAX_THREADS, true);
	}

	/**
	 * Initializes a new instance of the <code>ThreadPool</code> class that
	 * will perform operations in a given thread group.
	 * 
	 * @param threadGroup
	 *            ThreadGroup
	 * @param start
	 *            boolean value for thread-start.
	 */
	public ThreadPool(ThreadGroup threadGroup, boolean start) {
		this(threadGroup, 1, 1, MAX_THREADS, start);
	}

	/**
	 * Initializes a new instance of the <code>ThreadPool</code> class that
	 * will perform operations in a given thread group.
	 * 
	 * @param maxCapacity
	 *            the max threads in this thread pool.
	 */
	public ThreadPool(int maxCapacity) {
		this(DEFAULT_THREAD_GROUP, 1, 1, maxCapacity, true);
	}

	/**
	 * Initializes a new instance of the <code>ThreadPool</code> class that
	 * will perform operations in a given thread group.
	 * 
	 * @param threadGroup
	 *            ThreadGroup
	 * @param maxCapacity
	 *            the max threads in this thread pool.
	 */
	public ThreadPool(ThreadGroup threadGroup, int maxCapacity) {
		this(threadGroup, 1, 1, maxCapacity, true);
	}

	/**
	 * Initializes a new instance of the <code>ThreadPool</code> class.
	 * 
	 * @param threadGroup
	 *            ThreadGroup
	 * @param initialCapacity
	 *            int
	 * @param creationRate
	 *            int
	 * @param maxCapacity
	 *            int
	 */
	public ThreadPool(ThreadGroup threadGroup, int initialCapacity,
			int creationRate, int maxCapacity) {
		this(threadGroup, initialCapacity, creationRate, maxCapacity, true);
	}

	/**
	 * Initializes a new instance of the <code>ThreadPool</code> class that
	 * will perform operations in a given thread group.
	 * 
	 * @param threadGroup
	 *            the thread group for this thread pool.
	 * @param initialCapacity
	 *            the initial capacity.
	 * @param creationRate
	 *            rate at which threads are created in this pool.
	 * @param maxCapacity
	 *            the max threads in this thread pool.
	 * @param start
	 *            boolean value for thread-start.
	 */
	public ThreadPool(ThreadGroup threadGroup, int initialCapacity,
			int creationRate, int maxCapacity, boolean start) {
		super(initialCapacity);
		this.initialCapacity = initialCapacity;
		this.creationRate = creationRate;
		this.maxCapacity = maxCapacity;
		if (maxCapacity < initialCapacity) {
			maxCapacity = initialCapacity;
		}
		this.threadGroup = threadGroup;
		// The idle limit is a quarter of the capacity plus one, so it is never zero; with the
		// default 128 it is 33. It uses the parameter, which may have been raised to
		// initialCapacity above.
		this.maxIdleThreads = maxCapacity / 4 + 1;
		this.queueLock = new LockedCondition();

		// Both flags must be cleared before threads are added, because allocateThread refuses work
		// while either is set.
		setCloseQueue(false);
		setShutdown(false);
		addThreads(initialCapacity, start);
		// The monitor starts only after the initial workers exist, so it never sees an empty pool
		// at startup.
		this.monitor = new ThreadPoolMonitor(this);
		monitor.start();
	}

	/**
	 * This function allocates a thread from the thread pool. The capacity of
	 * the pool may increase on demand.
	 * 
	 * @param runnable
	 *            - the runnable task to be associated with the allocated
	 *            thread.
	 * @return the allocated worker thread or null if thread can not be
	 *         allocated.
	 */
	public Thread allocateThread(Runnable runnable) {
		return allocateThread(runnable, "", Thread.NORM_PRIORITY);
	}

	/**
	 * This function allocates a thread from the thread pool. The capacity of
	 * the pool may increase on demand.
	 * 
	 * @param runnable
	 *            - the runnable task to be associated with the allocated
	 *            thread.
	 * @param name
	 *            the name to be associated with the allocated thread.
	 * @return the allocated worker thread or null if thread can not be
	 *         allocated.
	 */
	public Thread allocateThread(Runnable runnable, String name) {
		return allocateThread(runnable, name, Thread.NORM_PRIORITY);
	}

	/**
	 * This function allocates a thread from the thread pool. The capacity of
	 * the pool may increase on demand.
	 * 
	 * @param runnable
	 *            - the runnable task to be associated with the allocated
	 *            thread.
	 * @param name
	 *            the name to be associated with the allocated thread.
	 * @param priority
	 *            the priority to be associated with the allocated thread.
	 * @return the allocated worker thread or null if thread can not be
	 *         allocated.
	 */
	public synchronized Thread allocateThread(Runnable runnable, String name,
			int priority) {
		if (runnable == null) {
			throw new IllegalArgumentException(
					"null Runnable passed in allocateThread");
		}

		// A null name is treated the same as the empty name used by the shorter overloads.
		if (name == null) {
			name = "";
		}
		if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY) {
			throw new IllegalArgumentException(
					"illegal priority passed in allocateThread");
		}
		// Once the queue is closed or the pool is shut down, allocation returns null rather than
		// throwing.
		if (isShutdownInProgress()) {
			return null;
		}
		// size() counts threads waiting in the queue, so the pool grows only when no idle worker
		// is left and that count is still below the maximum.
		if (size() == 0 && getTotalThreadCount() < getMaxCapacity()) {
			addThreads(creationRate, true);
		}

		try {
			// This can block until a worker is queued. If the queue yields nothing, the call
			// returns null instead of throwing.
			WorkerThread thread = (WorkerThread) deQueueWait(queueLock);
			thread.activate(name, runnable, priority);
			numAllocated++;
			// Wakes one thread waiting on this pool's monitor, such as one in waitUntilFinished,
			// so it re-checks its condition.
			notify();
			return thread;
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	/**
	 * This function instantiates a Service/ServiceThread from the thread pool.
	 * The capacity of the pool may increase on demand.
	 * 
	 * @param aService
	 *            the service to be associated with the allocated thread.
	 * @param anArgument
	 *            the argument to be passed to the service.
	 * @return the service thread or null if thread can not be allocated.
	 */
	public ServiceThread allocateService(Service aService, Object anArgument) {
		return allocateService(aService, anArgument, "", Thread.NORM_PRIORITY);
	}

	/**
	 * This function instantiates a Service/ServiceThread from the thread pool.
	 * The capacity of the pool may increase on demand.
	 * 
	 * @param aService
	 *            the service to be associated with the allocated thread.
	 * @param anArgument
	 *            the argument to be passed to the service.
	 * @param aName
	 *            the name to be associated with the allocated thread.
	 * @return the service thread or null if thread can not be allocated.
	 */
	public ServiceThread allocateService(Service aService, Object anArgument,
			String aName) {
		return allocateService(aService, anArgument, aName, Thread.NORM_PRIORITY);
	}

	/**
	 * This function instantiates a Service/ServiceThread from the thread pool.
	 * The capacity of the pool may increase on demand.
	 * 
	 * @param aService
	 *            the service to be associated with the allocated thread.
	 * @param anArgument
	 *            the argument to be passed to the service.
	 * @param aName
	 *            the name to be associated with the allocated thread.
	 * @param aPriority
	 *            the priority to be associated with the allocated thread.
	 * @return the service thread or null if thread can not be allocated.
	 */
	public ServiceThread allocateService(Service aService, Object anArgument,
			String aName, int aPriority) {
		ServiceThread service = new ServiceThread(aService, anArgument);

		// The wrapper is returned only if a worker was actually assigned to run it; otherwise the
		// caller gets null.
		if (allocateThread(service, aName, aPriority) != null)
			return service;
		return null;
	}

	/**
	 * This function instantiates a OnewayService/OnewayServiceThread from the
	 * thread pool. The capacity of the pool may increase on demand.
	 * 
	 * @param aService
	 *            the service to be associated with the allocated thread.
	 * @param anArgument
	 *            the argument to be passed to the service.
	 * @return the service thread or null if thread can not be allocated.
	 */
	public OnewayServiceThread allocateOnewayService(OnewayService aService,
			Object anArgument) {
		return allocateOnewayService(aService, anArgument, "",
				Thread.NORM_PRIORITY);
	}

	/**
	 * This function instantiates a OnewayService/OnewayServiceThread from the
	 * thread pool. The capacity of the pool may increase on demand.
	 * 
	 * @param aService
	 *            the service to be associated with the allocated thread.
	 * @param anArgument
	 *            the argument to be passed to the service.
	 * @param aName
	 *            the name to be associated with the allocated thread.
	 * @return the service thread or null if thread can not be allocated.
	 */
	public OnewayServiceThread allocateOnewayService(OnewayService aService,
			Object anArgument, String aName) {
		return allocateOnewayService(aService, anArgument, aName,
				Thread.NORM_PRIORITY);
	}

	/**
	 * This function instantiates a OnewayService/OnewayServiceThread from the
	 * thread pool. The capacity of the pool may increase on demand.
	 * 
	 * @param aService
	 *            the service to be associated with the allocated thread.
	 * @param anArgument
	 *            the argument to be passed to the service.
	 * @param aName
	 *            the name to be associated with the allocated thread.
	 * @param aPriority
	 *            the priority to be associated with the allocated thread.
	 * @return the service thread or null if thread can not be allocated.
	 */
	public OnewayServiceThread allocateOnewayService(OnewayService aService,
			Object anArgument, String aName, int aPriority) {
		OnewayServiceThread service = new OnewayServiceThread(aService,
				anArgument);

		// The wrapper is returned only if a worker was actually assigned to run it; otherwise the
		// caller gets null.
		if (allocateThread(service, aName, aPriority) != null)
			return service;
		return null;
	}

	/**
	 * @return the creation rate
	 */
	public int getCreationRate() {
		return creationRate;
	}

	/**
	 * This function returns the number of free or inactive threads currently
	 * available in the thread pool.
	 * 
	 * @return the number of free threads.
	 */
	public synchronized int getFreeThreadCount() {
		// Both counts include allocated workers, so this is only as accurate as getBusyThreads.
		return getTotalThreadCount() - getBusyThreads();
	}

	/**
	 * This function returns the number of inactive threads that will be
	 * maintained in the thread pool. Any threads over this number will be
	 * removed from the thread pool as they become idle.
	 * 
	 * @return the maximum number of inactive threads that will be maintained.
	 */
	public int getMaxIdleThreads() {
		return maxIdleThreads;
	}

	/**
	 * This function returns the number of total threads that exist in the
	 * thread pool.
	 * 
	 * @return the number of total threads that exist in the thread pool
	 */
	public synchronized int getTotalThreadCount() {
		return size() + numAllocated;
	}

	/**
	 * This function returns the number of active threads in the thread pool.
	 * 
	 * @return the busy threads in the thread pool, or -1 on failure
	 */
	public synchronized int getBusyThreads() {
		int activeCount = numAllocated;

		try {
			for (int i = 0; i < size(); i++) {
				WorkerThread thread = (WorkerThread) elementAt(i);
				if (thread.isActive())
					activeCount++;
			}
		} catch (Throwable t) {
			// On failure this returns -1, which makes getFreeThreadCount larger than the total.
			t.printStackTrace(System.out);
			return -1;
		}
		return activeCount;
	}

	/**
	 * This function sets an upper bound on the number of inactive threads to be
	 * maintained in the thread pool. If the number of inactive threads exceeds
	 * that value as a result of deallocations, extra threads are removed from
	 * the thread pool.
	 * 
	 * @param amount
	 *            the maximum number of inactive threads to be maintained.
	 */
	public synchronized void setMaxIdleThreads(int amount) {
		// Zero is accepted here, unlike setMaxCapacity, which rejects it.
		if (amount < 0) {
			throw new IllegalArgumentException("max threads cannot be negative "
					+ amount);
		}
		maxIdleThreads = amount;
	}

	/**
	 * This function will end all threads in the thread pool.
	 * 
	 * @param waitForFinish
	 *            indicates if the destroy should wait for all the threads to
	 *            finish before shutting down.
	 * @return whether the destroy was successful or not.
	 */
	public synchronized boolean destroy(boolean waitForFinish) {
		// A second destroy, or a destroy after the queue was closed, does nothing and reports
		// false.
		if (isShutdownInProgress()) {
			return false;
		}
		// mark the queue closed
		setCloseQueue(true);
		if (waitForFinish) {
			// we must wait until all threads are finished with the work
			waitUntilFinished();
		}
		// Only workers waiting in the queue are ended here. Workers still running are not in the
		// queue at this point, so they are not touched.
		delThreads(size());
		// make sure that threads will not be created automatically
		setShutdown(true);
		return true;
	}

	/**
	 * This function obtains the upper bound on the number of threads the pool
	 * can contain.
	 * 
	 * @return the maximum number of threads allowed.
	 */
	public synchronized int getMaxCapacity() {
		return maxCapacity;
	}

	/**
	 * This function sets the upper bound on the number of threads a pool can
	 * contain without changing the initial capacity of the pool
	 * 
	 * @param maxCapacity
	 *            - the new maximum number of threads.
	 */
	public synchronized void setMaxCapacity(int maxCapacity) {
		// Lowering the maximum does not remove existing threads; it only limits later growth in
		// addThreads.
		if (maxCapacity <= 0) {
			throw new IllegalArgumentException("Illegal capacity "
					+ maxCapacity);
		}
		this.maxCapacity = maxCapacity;
	}

	/**
	 * This function sets the creation rate.
	 * 
	 * @param creationRate
	 *            - the creation rate to set
	 */
	public synchronized void setCreationRate(int creationRate) {
		// No check is made on this value; zero or a negative value stops on-demand growth.
		this.creationRate = creationRate;
	}

	/**
	 * This function returns the ThreadGroup of all threads in this pool.
	 * 
	 * @return the threadGroup
	 */
	public ThreadGroup getThreadGroup() {
		return threadGroup;
	}

	/**
	 * This function returns whether the queue was closed or the pool was
	 * shutdown.
	 */
	public synchronized boolean isShutdownInProgress() {
		// True as soon as the queue is closed, even before the shutdown flag is set during
		// destroy.
		return queueLock.get() || shutdown;
	}

	/**
	 * This function returns whether this pool was shutdown.
	 */
	public synchronized boolean isShutdown() {
		return shutdown;
	}

	/**
	 * This function determines if the default thread pool has been loaded and
	 * if not loads it then returns it.
	 * 
	 * @return the default thread pool.
	 */
	public static synchronized ThreadPool getDefaultThreadPool() {
		// The default pool is created lazily, under the class lock, so concurrent callers get the
		// same instance.
		if (defaultThreadPool == null) {
			defaultThreadPool = new ThreadPool(DEFAULT_THREAD_GROUP);
		}
		return defaultThreadPool;
	}

	/**
	 * This function sets the closing flag for the queue. May be used to prevent
	 * future allocations of threads.
	 * 
	 * @param flag
	 *            - flag that will be set on the queue lock.
	 */
	protected synchronized void setCloseQueue(boolean flag) {
		queueLock.set(flag);
	}

	/**
	 * This function sets the shutdown flag of the thread pool.
	 * 
	 * @param flag
	 *            -- the flag whether to set as shutdown.
	 */
	protected void setShutdown(boolean flag) {
		shutdown = flag;

	}

	/**
	 * This function adds a certain number of threads defined by addnum to the
	 * thread pool.
	 * 
	 * @param addnum
	 *            the number of threads to add to the thread pool.
	 * @param start
	 *            indicates if the created threads should be started.
	 */
	protected synchronized void addThreads(int addnum, boolean start) {
		// The headroom counts only allocated threads, not idle ones already queued. With
		// maxCapacity 128, numAllocated 126 and addnum 5, only 2 threads are added.
		int numToAdd = maxCapacity - numAllocated;
		// only add extra !
		numToAdd = (numToAdd > addnum) ? addnum : numToAdd;

		// A zero or negative creationRate, or no headroom left, adds nothing.
		if (numToAdd <= 0)
			return;
		try {
			for (int i = 0; i < numToAdd; i++) {
				// Thread ids come from a counter that only grows, so names are not reused after
				// threads are deleted.
				WorkerThread thread = new WorkerThread(this, Integer
						.toString(nextThreadId));
				enQueue(thread);
				if (start)
					thread.start();
				nextThreadId++;
			}
		} catch (Throwable t) {
			// A failure stops the loop, leaving any threads already added in the queue and
			// counted.
			t.printStackTrace(System.out);
		}
	}

	/**
	 * This function waits until no more threads in use.
	 */
	protected synchronized void waitUntilFinished() {
		// loop to deal with spurious wakeups
		while (numAllocated > 0) {
			try {
				// Interrupts are ignored, and the loop keeps waiting until every allocated thread
				// has been returned.
				wait();
			} catch (InterruptedException ie) {
			}
		}
	}

	/**
	 * This function returns a thread to the pool of threads. Typically called
	 * by the thread when it is finished executing.
	 * 
	 * @param aThread
	 *            WorkerThread -- the thread to deallocate.
	 */
	protected synchronized void deallocateThread(WorkerThread aThread) {
		// The count must drop before the worker is requeued and notify is called, so a woken
		// waitUntilFinished sees the new value.
		numAllocated--;

		enQueue(aThread);

		// signal waiting threads
		notify();

	}

	/**
	 * This function deletes a certain number of threads from the thread pool.
	 * 
	 * @param delnum
	 *            the number of threads to delete from the thread pool.
	 * @return boolean value indicating whether it was successful or not.
	 */
	public synchronized boolean delThreads(int delnum) {
		for (int i = 0; i < delnum; i++) {
			try {
				// An empty queue is skipped silently, so this always returns true, even when fewer
				// threads were removed than asked for.
				WorkerThread thread = (WorkerThread) deQueue();
				thread.die();
			} catch (NoSuchElementException e) {
			}
		}
		return true;
	}
}
