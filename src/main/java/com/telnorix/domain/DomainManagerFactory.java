package com.telnorix.domain;

import com.telnorix.domain.util.ConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * DomainManagerFactory class implements singleton factory for creating
 * DomainManager.
 */
public class DomainManagerFactory
{
    /**
     * Returns singleton instance for DomainManagerFactory with a null
     * comparator
     * 
     * @param name domain name
     * @return new or existing instance for DomainManager
     * @throws Exception 
     */
    public static DomainManager getDomainManager(String name) 
    throws Exception
    {
        return getDomainManager(name, null);
    }

    /**
     * Returns singleton instance for DomainManagerFactory.
     * 
     * @param name domain name
     * @param cmp comparator for domain entry
     * @return new or existing instance for DomainManager
     * @throws Exception if reading file fails
     */
    public static synchronized DomainManager getDomainManager(String name,
                                                              Comparator cmp) 
    throws Exception
    {
        // Managers are kept one per name, and every later call gets the same one whatever
        // comparator it passes.
        DomainManager mgr = (DomainManager) map.get(name);
        if ( mgr != null )
        {
            return mgr;
        }
        else
        {
            mgr = new DomainManager(name, cmp);
            map.put(name, mgr);
            return mgr;
        }
    }
    
    /**
     * Add a domain manager to the factory so that it can reused for later. 
     *  
     * @param mgr mgr to add
     * @throws Exception
     */
    public static synchronized void addDomainManager(DomainManager mgr)
    throws Exception
    {
        // The key is the absolute path, so a later lookup by a different name string finds
        // nothing.
        map.put(mgr.getFile().getAbsolutePath(), mgr);
    }

    /**
     * Remove a domain manager from the factory and force save the manager
     * registered under the given name.
     *  
     * @param name name domain name to remove
     * @param mgr mgr for domain to make sure that it's same 
     * @throws Exception
     */
    public static synchronized void removeDomainManager(String name,
                                                        DomainManager mgr)
    throws Exception
    {
        // remove every key registered for the same manager
        ArrayList<String> list = new ArrayList<String>(map.keySet());
        // Keys are copied first so entries can be removed while looping; every key for the same
        // manager goes.
        for (String key : list)
        {
            if ( (DomainManager) map.get(key) == mgr )
                map.remove(key);
        }
        
        // Only a manager still held under the name is force-saved; if the loop above already
        // removed it, nothing is saved.
        DomainManager tmp = (DomainManager) map.get(name);
        map.remove(name);
        if ( tmp != null )
            tmp.forceSave();
    }

    /**
     * Save all domainlist entries
     */
    public static synchronized void saveAll()
    {
        // This runs under the class lock, so no manager can be added or removed mid-loop; each
        // failure is logged, not thrown.
        DomainManager[] mgrs = (DomainManager[])
                map.values().toArray(new DomainManager[] {});
        for (int i = 0; i < mgrs.length; i++)
            mgrs[i].safeSave();
    }
    
    /**
     * getTracker
     *
     * @param domain String
     * @return TrackDomainManager
     */
    public static TrackDomainManager getTracker(String domain)
    throws Exception
    {
        return getTracker(domain, null);
    }

    
    public static synchronized TrackDomainManager getTracker(String domain, 
                                                             String encodeCode) 
    throws Exception
    {
        if ( domain == null || domain.length() == 0)
            throw new IllegalArgumentException("null domain " + domain);

        if (encodeCode == null) encodeCode = "";
        File fileDir = ConfigManager.getInstance().getConfigDir();
        // The file name is the lower-cased domain, a dot, then the hex of the lower-cased code;
        // "ab" gives "example.6162" for domain "Example".
        String file = domain.toLowerCase() + "." + 
                      toHex(encodeCode.toLowerCase());
        String fname = new File(fileDir, file).getAbsolutePath();
        TrackDomainManager trackMgr = (TrackDomainManager) 
                                        map.get(fname);
        if ( trackMgr != null )
        {
            return trackMgr;
        }
        else
        {
            trackMgr = new TrackDomainManager(fname, TrackDomainEntry.DATE_CMP); 
            map.put(fname, trackMgr);
            return trackMgr;
        }
    }

    /** Hexadecimal digit characters */
    private final static char[] hexDigits =
        {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};

   /**
     * Converts byte[] to String of length len starting from offset
     *
     * @param buf     byte array of data
     * @param offset  starting offset
     * @param len     length from start
     * @return        a string containing hexadecimal representation of data
     */
    public static String toHex( byte[] buf, int offset, int len )
    {
        char[] chars = new char[len * 2];

        int j = 0;
        byte b;

        for ( int i = offset; i < offset + len; i++ )
        {
            b = buf[i];
            // The unsigned shift and mask pick the high nibble, so byte 0xAF gives "af".
            chars[j++] = hexDigits[( b >>> 4 ) & 0x0f];
            chars[j++] = hexDigits[b & 0x0f];
        }

        return new String( chars );
    }

    /**
     * Converts byte[] to String
     *
     * @param buf      byte array of data
     * @return         a string containing hexadecimal representation of data
     */
    public static String toHex( byte[] buf )
    {
        return toHex( buf, 0, buf.length );
    }

    /**
     * Converts String to Hex String
     *
     * @param buf      string
     * @return         a string containing hexadecimal representation of data
     */
    public static String toHex( String buf )
    {
        // getBytes uses the platform default charset, so non-ASCII text can give different names
        // on different platforms.
        return toHex( buf.getBytes() );
    }
    
    //////////////////////////////////////////////
    // private members and methods
    //
    private static HashMap map = new HashMap();
}
