package com.telnorix.mail.icep.net;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.util.DebugTimer;
import com.telnorix.util.TimeoutException;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * This class is responsible for invoking a NetCommand. It executes
 * NetCommand(s) and returns the result and maintains a map of pending requests.
 * So if another thread needs the same result, it is possible to block until the
 * results are available.
 */
public class NetCommandBroker {
    /**
     * Created lazily inside the synchronized getInstance, so only one broker exists.
     */
    private static NetCommandBroker instance;

    /**
     * Some command types appear twice in this array.
     */
    public final static NetCommand[] DEFAULT_COMMANDS = new NetCommand[] {
            new WhoisCommand(),
            new NsWhoisCommand(),
            new ArinCommand(),
            new RadbCommand(),
            new SoaCommand(),
            new MailExchangerCommand(),
            new LookupCommand(),
            new AbuseNetCommand(),
            new NsWhoisCommand(),
            new WhoisCommand(),
            new WhoisDnsCommand(),
            new WhoisDomainCommand(),
            new WhoisEmailCommand() };

    /**
     * This method returns singleton instance of this class
     * 
     * @return NetCommandBroker singleton instance of this class
     */
    public static synchronized NetCommandBroker getInstance() {
        if ( instance == null ) {
            instance = new NetCommandBroker();
        }
        return instance;
    }

    /**
     * This method will return String "hashCode:toString" or "null" if passed
     * object is null
     * 
     * @return String "hashCode:toString" or "null"
     */
    public String tostr( Object o ) {
        return o == null ? "null" : ( System.identityHashCode( o ) + ":" + o
                .toString() );
    }

    /**
     * This method executes NetCommand by invoking 'instance' of a class
     * specified in the 'classname'. It first looks for a cached result,
     * otherwise it queues the command and waits for its result.
     * 
     * @param command
     *            class name of the NetCommand
     * @param params
     *            parameters of the command
     */
    public Object invoke( String command, Object[] params ) throws Exception {
        String key;
        // Synchronizes on the command string object; only callers passing that same object are
        // serialized.
        synchronized ( command ) {
            key = AbstractNetCommand.getKey( command, params );
        }
        NetCommand task = null;
        try {
            DebugTimer
                    .getInstance()
                    .push(
                            "NetCommandBroker.invoke(" + command + "," + key + ")" );
            NetCommandListener asyncCommandListener = new NetCommandListener() {
                public synchronized void netCommandDone() {
                    notifyAll();
                }
            };
            Object lock = null;

            synchronized ( key ) {
                // One lock object per key, so callers asking for the same key run the cache check
                // and task creation one at a time.
                lock = getLock( command, key );
            }
            synchronized ( lock ) {
                // find result from cache
                Object result = getResultFromCache( command, key );
                // A cached hit is returned without starting a thread.
                if ( result != null ) {
                    return result;
                }

                // if timeout was reported earlier, its not going to respond
                if ( AbstractFilter.getTransientCache().get( key ) != null ) {
                    // A key in the transient cache marks an earlier timeout or empty result; null
                    // is returned without a new request.
                    return null;
                }
                // Reuses a pending task for the same key so concurrent callers share one network
                // request.
                synchronized ( this.runQ ) {
                    task = (NetCommand) this.runQ.get( key );
                }
                if ( task == null ) {
                    // create task
                    task = (NetCommand) getClass().getClassLoader()
                            .loadClass( command ).newInstance();
                    task.initialize( params );
                    // store task in a queue
                    task.addNetCommandListener( asyncCommandListener );
                    synchronized ( this.runQ ) {
                        this.runQ.put( key, task );
                    }
                    // The task runs on its own thread; the lock is released before waiting on
                    // getResult.
                    ApplicationModel.newThread( task );
                }
            }

            Object result = null;
            try {
                // Called outside the lock so other keys and other callers are not held up while
                // this one waits.
                result = task.getResult();
            }
            catch ( TimeoutException te ) {
                // Records the timeout so later calls for this key return null at once.
                AbstractFilter.getTransientCache().put( key, Boolean.TRUE );
                throw te;
            }
            catch ( UnknownHostException e ) {
                throw e;
            }
            catch ( Exception e ) {
                ApplicationModel.getInstance().debug(
                        getClass().getName() + ".invoke(" + command + ","
                                + toString( params ) + ") caught " + e );
                throw e;
            }

            // Only non-null results are cached; the cache stores the string form from
            // result2string.
            if ( result != null ) {
                setResultInCache( command, key, result );
                return result;
            }

            // maybe other thread found the results available by now
            result = getResultFromCache( command, key );
            if ( result != null ) {
                return result;
            }

            // remember the missing result, so we don't issue
            // the request again.
            if ( AbstractFilter.getTransientCache().get( key ) == null ) {
                // Remembers an empty result so the same request is not issued again.
                AbstractFilter.getTransientCache().put( key, Boolean.TRUE );
            }

            return result;
        }
        finally {
            // Drops the pending task this call waited on, whether the call succeeded or threw.
            try {
                // IMPORTANT: remove the task..
                synchronized ( this.runQ ) {
                    if ( task != null && this.runQ.get( key ) == task ) {
                        this.runQ.remove( key );
                    }
                }
            }
            catch ( Exception e ) {
            }

            DebugTimer.getInstance().pop();
        }
    }

    private Object getLock( String command, String key ) {
        synchronized ( this.locks ) {
            // The WeakHashMap keeps an entry only while its key string is otherwise referenced.
            Object lock = this.locks.get( key );
            if ( lock == null ) {
                lock = new Object();
                this.locks.put( key, lock );
            }
            return lock;
        }
    }

    private void releaseLock( String command, String key ) {
        synchronized ( this.locks ) {
            this.locks.remove( key );
        }
    }

    private NetCommandBroker() {
    }

    private static String toString( Object[] objects ) {
        StringBuffer s = new StringBuffer();
        for ( int i = 0; objects != null && i < objects.length; i++ ) {
            if ( i > 0 ) {
                s.append( ';' );
            }
            if ( objects[i] != null )
                s.append( "args[" + i + "]=" + objects[i].toString() );
        }
        return s.toString();
    }

    /**
     * Keeps one shared instance per class name, used only to convert results to and from cache
     * strings.
     */
    protected NetCommand getInstance( String classname ) throws Exception {
        NetCommand instance = (NetCommand) this.instances.get( classname );
        if ( instance == null ) {
            instance = (NetCommand) getClass().getClassLoader().loadClass(
                    classname ).newInstance();
            this.instances.put( classname, instance );
        }
        return instance;
    }

    /**
     * Pending requests, keyed by command key
     */
    private HashMap runQ = new HashMap();
    private WeakHashMap locks = new WeakHashMap();
    private HashMap instances = new HashMap();

    protected Object getResultFromCache( String classname, String key )
            throws Exception {
        // Guards the instances map, which is a plain HashMap filled by getInstance.
        synchronized ( this.instances ) {
            // try to get results from the cache
            String cachedValue = AbstractFilter.getCache().get( key );
            if ( cachedValue == null ) {
                // no cached value
                return null;
            }
            NetCommand instance = getInstance( classname );
            return instance.string2result( cachedValue );
        }
    }

    protected void setResultInCache( String classname, String key, Object result )
            throws Exception {
        if ( result == null ) {
            return;
        }
        // Uses the same guard as getResultFromCache for the shared converter instance.
        synchronized ( this.instances ) {
            NetCommand instance = getInstance( classname );
            String encodedValue = instance.result2string( result );
            AbstractFilter.getCache().put( key, encodedValue );
        }
    }
}
