/*
 * Supplies shared services: a lazily built logger, debug output gated by the ConfigManager debug
 * flag, lazily built cookie, batch-job and cache managers, proxy-aware URL reading, and stream
 * access by name delegated to ConfigManager. Each manager getter is synchronized and keeps what it
 * builds in a protected field for later calls. The constructor registers a shutdown hook that
 * closes the logger, then calls init(), which closes and clears any logger so getLogger() opens a
 * new one. The caches fall back to in-memory ones when the file-backed ones cannot be built.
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
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;

import java.util.Base64;

//
// This class provides application wide services such as logging,
// caches, cookies and batch jobs
//
public class ApplicationModel implements ApplicationI, PersistLayerI
{
    public synchronized Logger getLogger()
    {
        // The logger is made lazily; if the stream cannot be opened it stays null and is tried
        // again on the next call, while a logger on System.out serves the current call.
        if (logger == null)
        {
            String logFilePath = System.getProperty("plexdomain.log.file");
            try
            {
                PrintStream out = null;
                // A non-empty plexdomain.log.file system property is used as a file path;
                // otherwise the stream comes from ConfigManager under the name plexdomain.log.
                if (logFilePath != null && logFilePath.length() != 0)
                {
                    // FileOutputStream is opened without append, so each newly created logger
                    // starts the file over.
                    out = new PrintStream(new FileOutputStream(logFilePath));
                }
                else
                {
                    out = new PrintStream(getOutputStream("plexdomain.log"));
                }
                logger = new Logger(out, true);
            }
            catch (Throwable e)
            {
                // The failure is printed rather than thrown, and a logger on System.out is
                // returned for this call only.
                e.printStackTrace(System.out);
                try
                {
                    return new Logger(System.out, true);
                }
                catch (IOException ignore)
                {
                    return null;
                }
            }
        }
        
        return logger;
    }

    public final void debug(Object obj)
    {
        // The debug flag is read from ConfigManager on every call rather than cached, and passing
        // messages go through the same logger as log().
        if (ConfigManager.getInstance().isDebug())
        {
            log(obj);
        }
    }

    public final void debug(Throwable t)
    {
        if (ConfigManager.getInstance().isDebug())
        {
            log(t);
        }
    }

    public final void debug(String msg, Throwable t)
    {
        if (ConfigManager.getInstance().isDebug())
        {
            log(msg, t);
        }
    }

    public final void log(Object obj)
    {
        // Every log overload calls getLogger(), so the logger is built on first use and a failed
        // build is retried on each later call.
        getLogger().log(obj);
    }
    public final void log(String obj)
    {
        getLogger().log(obj);
    }

    public final void log(Throwable t)
    {
        getLogger().log(t);
    }

    public final void log(String msg, Throwable t)
    {
        getLogger().log(msg, t);
    }

    public synchronized CookieManager getCookieManager()
    {
        if (cookieManager == null)
        {
            cookieManager = new CookieManager("plexdomain.cookies", this);
        }
        return cookieManager;
    }

    public synchronized BatchJobManager getBatchManager()
            throws Exception
    {
        // Unlike the cache getters, a construction failure propagates to the caller and the field
        // stays null, so the next call tries again.
        if (batchManager == null)
        {
            batchManager = new BatchJobManager("plexdomain.jobs");
        }
        return batchManager;
    }

    /**
     * getCache
     *
     * @return ICacher
     */
    public synchronized ICacher getCache()
    {
        if (cache == null)
        {
            try
            {
                cache = 
                    new FileCacher(
                    ConfigManager.getInstance().getCacheSize(),
                    "plexdomain.cache", 60,
                    43200l,
                    this);
            }
            catch (Throwable t)
            {
                t.printStackTrace(System.out);
                // Once the in-memory fallback is stored, cache is non-null, so the file-backed
                // cache is not retried for the rest of the run.
                cache = new TransientCacher(
                            ConfigManager.getInstance().getCacheSize(),
                            3600);
            }
        }
        return cache;
    }

    /**
     * getWhoisCache
     *
     * @return ICacher
     */
    public synchronized ICacher getWhoisCache()
    {
        if (whoiscache == null)
        {
            try
            {
                whoiscache =
                    new FileCacher(
                        ConfigManager.getInstance().getWhoisCacheSize(),
                        "plexdomain.whois.cache",
                        3600, 432000l, this);
            }
            catch (Throwable t)
            {
                t.printStackTrace(System.out);
                whoiscache = new TransientCacher(
                                ConfigManager.getInstance().getWhoisCacheSize(),
                                3600);
            }
        }
        return whoiscache;
    }

    public static InputStream urlInput(String spec)
            throws IOException
    {
        URL url = new URL(spec);

        String proxyuser = ConfigManager.getInstance().getProxyUser();
        String proxypass = ConfigManager.getInstance().getProxyPass();
        // The Proxy-Authorization header is added only when both user and password are non-empty;
        // otherwise the URL is opened with no extra headers.
        if ( proxyuser != null && proxyuser.length() > 0 &&
             proxypass != null && proxypass.length() > 0 )
        {
            String proxylogin = proxyuser + ":" + proxypass;
            // The header value is Basic plus user:password in MIME Base64 with lines of at most 76
            // characters, using getBytes() in the platform charset; for example the login a:b
            // gives Basic YTpi.
            String encodedlogin = "Basic " +
                Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(proxylogin.getBytes());
    
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("Proxy-Authorization", encodedlogin );
            return conn.getInputStream();
        }
        else
            return url.openStream();
    }

    public InputStream getInputStream(String name)
            throws IOException
    {
        // Each stream-by-name method hands the name to the ConfigManager singleton; getLogger's
        // default log stream comes through getOutputStream here.
        return ConfigManager.getInstance().getInputStream(name);
    }

    public OutputStream getOutputStream(String name)
            throws IOException
    {
        return ConfigManager.getInstance().getOutputStream(name);
    }

    public Reader getReader(String name)
            throws IOException
    {
        return ConfigManager.getInstance().getReader(name);
    }

    public Writer getWriter(String name)
            throws IOException
    {
        return ConfigManager.getInstance().getWriter(name);
    }


    ////////////////////////////////////////////////////////////////
    // Default constructor
    //
    protected ApplicationModel()
    {
        // A failure to register the hook, such as the IllegalStateException thrown once shutdown
        // has begun, is ignored so construction still completes.
        try 
        {
            Runtime.getRuntime().addShutdownHook(new Thread()
            {
                public void run()
                {
                    try
                    {
                        if ( ApplicationModel.this.logger != null )
                            ApplicationModel.this.logger.close();
                    }
                    catch (Throwable t)
                    {
                    }
                }
            });
        }
        catch (Throwable t)
        {
        }

        printables = new HashMap();

        // init() is called last. Because it can be overridden, a subclass override runs before the
        // subclass's own field initializers and constructor body.
        init();
    }

    public static Locale[] getG7Locales()
    {
        // Returns the shared static array itself, so a caller that changes an element changes it
        // for every later caller.
        return localeList;
    }

    /**
     * The Locale constructor lowercases the language and uppercases the country, so DA is stored
     * as da; there are fourteen entries in all.
     */
    private static Locale[] localeList = new Locale[] 
    { 
        new Locale("DA", "DK", ""), new Locale("EN", "US", ""),
        new Locale("EN", "GB", ""), new Locale("EN", "CA", ""),
        new Locale("FR", "FR", ""), new Locale("FR", "CA", ""),
        new Locale("DE", "DE", ""), new Locale("IT", "IT", ""),
        new Locale("ES", "ES", ""), new Locale("ZH", "CN", ""),
        new Locale("JA", "JP", ""), new Locale("KO", "KO", ""),
        new Locale("PT", "PT", ""), new Locale("RU", "RU", "")
    };

    //////////////////////////////////////////////////////////////
    // protected methods
    //
    protected void init()
    {
        try
        {
            if ( logger != null )
                logger.close();
        }
        catch (Throwable t)
        {
        }

        // Clearing the field after closing makes the next getLogger() open a fresh stream, so
        // calling init() again reopens the log on next use.
        logger = null;
    }

    ////////////////////////////////////////////////////////////////
    // Instance data
    //
    protected Logger logger;
    protected BatchJobManager batchManager;
    protected CookieManager cookieManager;

    protected ICacher whoiscache;
    protected ICacher cache;
    protected HashMap printables;

    protected boolean validLicense;
}
