package com.telnorix.mail.icep.net;

/**
 * This interface represents NetCommand executed via proxy to the hosts.
 */
public interface NetCommand extends Runnable {
    /**
     * This method initializes this NetCommand with the given parameters.
     * 
     * @param params
     *            parameters of the command
     */
    public void initialize( Object[] params ) throws Exception;

    /**
     * This method returns key for this NetCommand so we can do differential
     * caching.
     * 
     * @return String - key for this NetCommand
     */
    String getKey();

    /**
     * This method returns result for this net command.
     * 
     * @return Object - result of the command
     * @throws Exception
     *             - when something goes wrong.
     */
    Object getResult() throws Exception;

    /**
     * This method adds NetCommandListener to this command.
     * 
     * @param listener
     *            listener
     */
    void addNetCommandListener( NetCommandListener listener );

    /**
     * This method returns true if the command has been executed and done.
     */
    boolean done();

    /**
     * Converts result to string, this method is used by NetCommandBroker for
     * caching.
     */
    String result2string( Object object );

    /**
     * Converts string to result, this method is used by NetCommandBroker for
     * caching.
     */
    Object string2result( String string );
}
