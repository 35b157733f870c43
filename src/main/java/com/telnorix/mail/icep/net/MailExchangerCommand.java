/*
 * Finds the mail exchangers for a host name or IP address and publishes the outcome through the
 * inherited result and exception fields. run() tries a chain of lookups, each only if the one
 * before gave nothing: the address itself (after a reverse lookup), its domain, the SOA admin
 * name, then a shortened IP or parent domain. A timeout jumps straight to that last fallback. The
 * listeners are fired on every exit. result2string and string2result turn the array into a
 * cacheable string and back.
 */
package com.telnorix.mail.icep.net;

import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.util.DnsUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.util.TimeoutException;

/**
 * This class implements NetCommand, returns array of mailExchangers of a given
 * domain.
 */
public class MailExchangerCommand extends AbstractNetCommand {
    private String address;

    /**
     * @see com.telnorix.mail.icep.net.NetCommand#initialize(Object[])
     */
    public void initialize( Object[] params ) throws Exception {
        super.initialize( params );
        // params[0] must be a String; a wrong type or an empty array throws here.
        address = (String) params[0];
        // Clears outcomes left from an earlier run so that getResult-style readers never see stale
        // values.
        result = null;
        exception = null;
        this.key = getKey( MailExchangerCommand.class.getName(), params );
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        try {
            try {
                // resolve the host name in case address is an IP address
                try {
                    // For an IP this does a reverse lookup. Any failure is ignored and the
                    // original address is kept.
                    String ip = NetFacade.getByName( address ).getHostName();
                    if ( AbstractFilter.isValidHost( ip ) ) {
                        address = ip;
                    }
                }
                catch ( Exception e ) {
                }
                String[] mx = shortNetOper.getMailExchanger( address );
                // The result is stored even when it is null or empty, so each later fallback can
                // overwrite it.
                result = mx;

                if ( mx == null || mx.length == 0 ) {
                    if ( AbstractFilter.isValidHost( address ) ) {
                        // remove first part of the hostname
                        try {
                            String full = AbstractFilter.getDomain( address );
                            result = mx = shortNetOper
                                    .getMailExchanger( full );
                        }
                        catch ( Exception e ) {
                        }
                    }
                }
                if ( mx == null || mx.length == 0 ) {
                    // try EMAIL from SOA
                    DnsUtil.SOA soa = NetFacade.getSoa( address );
                    if ( soa != null ) {
                        // The SOA admin name is queried as if it were a domain.
                        result = mx = shortNetOper.getMailExchanger( soa.admin );
                    }
                }
                if ( mx == null || mx.length == 0 ) {
                    if ( AbstractFilter.isIpAddress( address ) ) {
                        // remove last part of the address
                        int len = address.lastIndexOf( '.' );
                        String smaller = address.substring( 0, len );
                        result = shortNetOper.getMailExchanger( smaller );
                    }
                    else if ( !AbstractFilter.canbeIpAddress( address ) ) {
                        // get domain name from host name
                        String full = AbstractFilter.getDomain( address );
                        // Only a strictly shorter domain is queried, so the same name is never
                        // looked up twice.
                        if ( full != null && full.length() < address.length()
                                && !full.equalsIgnoreCase( address ) ) {
                            // execute the command
                            result = shortNetOper.getMailExchanger( full );
                        }
                    }
                }

            }
            catch ( TimeoutException e ) {
                // a successful retry leaves the exception unset
                try {
                    if ( AbstractFilter.isIpAddress( address ) ) {
                        // remove last part of the address
                        int len = address.lastIndexOf( '.' );
                        String smaller = address.substring( 0, len );
                        result = shortNetOper.getMailExchanger( smaller );
                        // Returning skips the assignment of the timeout below.
                        return;
                    }
                    else if ( !AbstractFilter.canbeIpAddress( address ) ) {
                        // get domain name from host name
                        String full = AbstractFilter.getDomain( address );
                        if ( full != null && full.length() < address.length()
                                && !full.equalsIgnoreCase( address ) ) {
                            // execute the command
                            result = shortNetOper.getMailExchanger( full );
                            return;
                        }
                    }
                }
                catch ( Exception e1 ) {
                    exception = e1;
                }
                // This overwrites any retry failure, so callers see the original TimeoutException
                // rather than e1.
                exception = e;
            }
            catch ( Exception e ) {
                exception = e;
            }
        }
        finally {
            // This runs on every path, including the early returns, so threads waiting on the
            // command are always woken.
            fireNetCommandListeners();
        }
    }

    /**
     * An empty array is treated like null, so no result is encoded; otherwise the names are joined
     * with commas.
     */
    public String result2string( Object object ) {
        if ( object == null ) {
            return null;
        }
        String[] mxes = (String[]) object;
        if ( mxes.length == 0 ) {
            return null;
        }
        return StringHelper.join( mxes, "," );
    }

    public Object string2result( String string ) {
        if ( string == null ) {
            return null;
        }
        // Splitting on whitespace, comma and semicolon reads back the comma-joined form and also
        // tolerates other separators.
        return StringHelper.split( string, " \t\n\r,;" );
    }
}
