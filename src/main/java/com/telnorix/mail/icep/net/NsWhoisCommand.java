package com.telnorix.mail.icep.net;

import com.telnorix.util.StringHelper;

/**
 * This class runs an 'nswhois' lookup for a given address.
 *
 */
public class NsWhoisCommand extends AbstractNetCommand {
    private String address;

    /**
     * Creates the command; the address is supplied through initialize.
     */
    public NsWhoisCommand() {
    }

    /**
     * This method must be implemented to initialize params
     *
     * @param params list of parameters to be used by this NetCommand
     * @throws Exception if the parameters cannot be used
     */
    public void initialize(Object[] params) throws Exception {
        super.initialize(params);
        // params[0] must be a String address; a wrong type or an empty array throws out of
        // initialize.
        this.address = (String) params[0];
        // The result and exception are cleared so a reused command does not report a previous
        // lookup.
        this.result = null;
        this.exception = null;
        // The key is built from the class name and all params, so identical lookups share a key.
        this.key = AbstractNetCommand.getKey(NsWhoisCommand.class.getName(),
                params);
    }

    /**
     * Runs 'nswhois' and stores its result
     */
    public void run() {
        try {
            this.result = AbstractNetCommand.longNetOper.nswhois(this.address);
        } catch (Exception whois) {
            exception = whois;
        } finally {
            // listeners are notified whether or not the lookup succeeded
            fireNetCommandListeners();
        }
    }

    /**
     * Joins the lines with a trailing newline each, e.g. {"a","b"} gives "a\nb\n". Null or an
     * empty array gives null.
     */
    public String result2string(Object result) {
        if (result == null) {
            return null;
        }
        String[] res = (String[]) result;
        if (res.length == 0) {
            return null;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < res.length; i++) {
            out.append(res[i] + "\n");
        }
        return out.toString();
    }

    /**
     * Reverses result2string by splitting on newlines.
     */
    public Object string2result(String result) {
        if (result == null) {
            return null;
        }
        return StringHelper.split(result, "\n");
    }
}
