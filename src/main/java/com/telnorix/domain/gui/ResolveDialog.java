/*
 * Builds a dialog that looks up a typed host name and shows the result. The constructor fills the
 * inherited input panel with a label, a pastable text field and a find button. A text listener on
 * the field copies each trimmed edit into the host field. The button reads that field, rejects an
 * empty value, calls NetFacade.getByName and passes the result's string form to setText. Lookup
 * failures become a formatted error message, and anything else thrown in the handler goes to the
 * shared error dispatcher.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.NetFacade;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.ReTextField;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.TooManyListenersException;

import javax.swing.JButton;
import javax.swing.JLabel;

public class ResolveDialog extends QueryDialog {
    public ResolveDialog(String host) throws IOException{
        super(ConfigManager.getInstance().
              getString("plexdomain.gui.resolveDesc"));
        // Null becomes an empty string so the button's length check can run without a null value;
        // "  myhost " is stored as "myhost".
        this.host = (host == null) ? "" : host.trim();
        
    	inputPanel.setLayout(new FlowLayout());
    	JLabel hostJL = new JLabel(ConfigManager.getInstance().
                  getString("plexdomain.gui.hostname"));
    	inputPanel.add(hostJL);
        final PastableField hostF = new PastableField(this, this.host, 15);
        inputPanel.add(hostF);
    	try {
            hostF.addTextListener(new ReTextField.TextListener() {
                public void setText(String s) {
                    // Keeps host in step with every edit, so the button handler never reads the
                    // widget itself.
                    ResolveDialog.this.host = s.trim();
                }
                public void becameEmpty() {}
                public void becameNonEmpty() {}
            }, false);
    	} catch(TooManyListenersException e) { }        

        JButton onceBtn = new GenericButton(ConfigManager.getInstance().
                  getString("plexdomain.gui.find"));
        inputPanel.add(onceBtn);
        onceBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            try {
                if (ResolveDialog.this.host == null || ResolveDialog.this.host.length() == 0) {
                    error(ConfigManager.getInstance().
                          getString("plexdomain.gui.enterHost"));
                    return;
                }
                
                String msg = null;        
                try {
                    msg = NetFacade.
                          getByName(ResolveDialog.this.host).toString();
                } catch (Throwable t) {
                    // The message carries both the host and the cause text; returning here leaves
                    // the previous result text unchanged.
                    error(ConfigManager.getInstance().
                          messageFormatWithKey(
                          "plexdomain.gui.resolveVerifyFailed",
                          new Object[] {ResolveDialog.this.host, t.getMessage()}));
                    return;
                }
                setText(msg);
            } catch(Throwable t) {
	            DispatcherSupport.getInstance().fireErrorEvent(
	                                               "Name lookup failed", t);
            }
        }
        });
    }    
    /**
     * Shared by the text listener and the find handler; the constructor sets it before either can
     * run.
     */
    String host;
}
