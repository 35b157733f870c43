/*
 * Gives the application one place to get its logger, caches, cookie manager and batch job manager,
 * each built on first request by a synchronized getter and then reused. File access goes through
 * the ConfigManager singleton. The constructor registers a shutdown hook that saves and cleans up
 * these objects when the JVM exits. It then calls init() so that the logger is rebuilt on the next
 * getLogger() call.
 */
package com.telnorix.domain;

import com.telnorix.cache.FileCacher;
import com.telnorix.cache.ICacher;
import com.telnorix.cache.TransientCacher;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.util.Logger;
import com.telnorix.util.PersistLayerI;
import com.telnorix.web.CookieManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;

public class ApplicationModel implements ApplicationI, PersistLayerI {
	/**
	 * Closes any current logger and ignores errors from close, then sets the field to null so the
	 * next getLogger() call opens a fresh stream.
	 */
	protected void init() {
		try {
			if (logger != null) {
				logger.close();
			}
		} catch (Throwable t) {
		}
		logger = null;
	}

	/**
	 * With the plexdomain.log.file property unset or empty, logs go to "plexdomain.log" through
	 * ConfigManager. Otherwise they go to the named file, which FileOutputStream opens from empty.
	 * If either fails, the stdout logger is used instead, so this method never returns null.
	 */
	public synchronized Logger getLogger() {
		if (logger == null) {
			String logFileName = System.getProperty("plexdomain.log.file");
			try {
				// XXX not appending
				// how to check the print-stream is null
				Object f = null;
				PrintStream out = null;
				if (logFileName == null || logFileName.length() == 0) {
					out = new PrintStream(getOutputStream("plexdomain.log"));
				} else {
					out = new PrintStream(new FileOutputStream(logFileName));
				}
				logger = new Logger(out, true);
			} catch (Throwable t) {
				t.printStackTrace(System.out);
				logger = Logger.getStdoutLogger();
			}
		}
		return logger;
	}

	/**
	 * The debug flag is read from ConfigManager on every call, so switching debug mode takes
	 * effect without rebuilding the logger.
	 */
	public final void debug(Object msg) {
		if (ConfigManager.getInstance().isDebug()) {
			log(msg);
		}
	}

	public final void debug(Throwable e) {
		if (ConfigManager.getInstance().isDebug()) {
			log(e);
		}
	}

	public final void debug(String msg, Throwable e) {
		if (ConfigManager.getInstance().isDebug()) {
			log(msg, e);
		}
	}

	public final void log(Object log) {
		getLogger().log(log);
	}

	public final void log(String log) {
		getLogger().log(log);
	}

	public final void log(Throwable e) {
		getLogger().log(e);
	}

	public final void log(String log, Throwable e) {
		getLogger().log(log, e);
	}

	/**
	 * The cookie manager is given this model as its stream source, so its file access also goes
	 * through ConfigManager.
	 */
	public synchronized CookieManager getCookieManager() {
		if (cookieManager == null) {
			cookieManager = new CookieManager("plexdomain.cookies", this);
		}
		return cookieManager;
	}

	public synchronized BatchJobManager getBatchManager() throws Exception {
		if (batchManager == null) {
			batchManager = new BatchJobManager("plexdomain.jobs");
		}
		return batchManager;
	}

	public synchronized ICacher getCache() {
		if (cache == null) {
			try {
				// The literal 12 * 60 * 60L is 43200, and its L makes the product a long. If the
				// FileCacher cannot be built for any reason, an in-memory TransientCacher of the
				// same size is used instead.
				cache = new FileCacher(ConfigManager.getInstance()
						.getCacheSize(), "plexdomain.cache", 60, 12
						* 60 * 60L, this);
			} catch (Throwable e) {
				e.printStackTrace(System.out);
				cache = new TransientCacher(ConfigManager.getInstance()
						.getCacheSize());
			}
		}
		return cache;
	}

	public synchronized ICacher getWhoisCache() {
		if (whoiscache == null) {
			try {
				// The whois cache uses 60 * 60 = 3600 and 5 * 24 * 60 * 60L = 432000 where the
				// domain cache uses 60 and 43200, and it falls back to a TransientCacher in the
				// same way.
				whoiscache = new FileCacher(ConfigManager.getInstance()
						.getWhoisCacheSize(), "plexdomain.whois.cache",
						60 * 60, 5 * 24 * 60 * 60L, this);
			} catch (Throwable e) {
				e.printStackTrace(System.out);
				whoiscache = new TransientCacher(ConfigManager.getInstance()
						.getWhoisCacheSize());
			}
		}
		return whoiscache;
	}

	/**
	 * All four stream methods pass the file name straight to ConfigManager, which decides where
	 * the file lives.
	 */
	public InputStream getInputStream(String filename) throws IOException {
		return ConfigManager.getInstance().getInputStream(filename);
	}

	public OutputStream getOutputStream(String filename) throws IOException {
		return ConfigManager.getInstance().getOutputStream(filename);
	}

	public Reader getReader(String filename) throws IOException {
		return ConfigManager.getInstance().getReader(filename);
	}

	public Writer getWriter(String filename) throws IOException {
		return ConfigManager.getInstance().getWriter(filename);
	}

	protected ApplicationModel() {
		try {
			// All the steps share one try block, so if one throws, the ones after it are skipped
			// and only the failure is logged. Because the hook goes through the getters, a cache
			// or batch manager that was never used is created at shutdown.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						// forceSave on all domain manager
						DomainManagerFactory.saveAll();
						getWhoisCache().cleanup();
						getCache().cleanup();
						getBatchManager().forceSave();
					} catch (Throwable t) {
						Logger.getStdoutLogger().log(
								"Failed to cleanup an manager", t);
					}
				}
			});
		} catch (Throwable t) {
		}

		printables = new HashMap();

		/** Reset the logger */
		init();
	}

	public static Locale[] getG7Locales() {
		return localeList;
	}

	/**
	 * getG7Locales returns this array itself, not a copy, so any change a caller makes to it is
	 * seen by every later caller.
	 */
	private static Locale[] localeList = {new Locale("DA", "DK", ""),
			new Locale("EN", "US", ""), new Locale("EN", "GB", ""),
			new Locale("EN", "CA", ""), new Locale("FR", "FR", ""),
			new Locale("FR", "CA", ""), new Locale("DE", "DE", ""),
			new Locale("IT", "IT", ""), new Locale("ES", "ES", ""),
			new Locale("ZH", "CN", ""), new Locale("JA", "JP", ""),
			new Locale("KO", "KO", ""), new Locale("PT", "PT", ""),
			new Locale("RU", "RU", "")};

	/** Handles logging */
	protected Logger logger;

	protected BatchJobManager batchManager;

	protected CookieManager cookieManager;

	/** Whois cache */
	protected ICacher whoiscache;

	/** Domain cache */
	protected ICacher cache;

	protected HashMap printables;

	/** Is this a purchased instance? */
	protected boolean validLicense;
}
