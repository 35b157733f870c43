package com.telnorix.mail.icep.net;

import com.telnorix.util.StringHelper;

/**
 * This class runs a 'radb' lookup for a given address.
 *
 */
public class RadbCommand extends AbstractNetCommand {
    private String address;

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
        // The result and exception are cleared so a reused command does not carry over an earlier
        // outcome.
        this.result = null;
        this.exception = null;
        // Keyed by the class name and params, so the same address yields the same key.
        this.key = AbstractNetCommand.getKey(RadbCommand.class.getName(),
                params);
    }

    /**
     * Runs 'radb'
     */
    public void run() {
        try {
            this.result = AbstractNetCommand.longNetOper.radb(this.address);
        } catch (Exception whois) {
            exception = whois;
        } finally {
            // listeners are notified whether or not the lookup succeeded
            fireNetCommandListeners();
        }
    }

    /**
     * Each line is followed by a newline, e.g. {"x"} gives "x\n". Null or an empty array gives
     * null.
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
     * Splits on newlines to turn result2string output back into lines.
     */
    public Object string2result(String result) {
        if (result == null) {
            return null;
        }
        return StringHelper.split(result, "\n");
    }
}
