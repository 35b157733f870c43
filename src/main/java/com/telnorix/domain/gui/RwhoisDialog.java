/*
 * Builds a dialog that queries an RWHOIS server about a host and shows the returned lines. The
 * inherited input panel stacks two rows. The server row has a text field and a combo box of preset
 * servers that fills that field. The host row has a pre-filled field and a find button. When
 * clicked, the button reads both fields, resolves a non-IP host to an address through NetFacade,
 * calls RwhoisClient.rwhois and passes the joined lines or a not-found message to setText. Query
 * failures produce a formatted error message; anything else thrown in the handler goes to the
 * shared error dispatcher.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.NetFacade;
import com.telnorix.gui.GenericButton;
import com.telnorix.tools.net.RwhoisClient;
import com.telnorix.util.StringHelper;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RwhoisDialog extends QueryDialog {
    /**
     * Each row pairs a display name for the combo box with the server host copied into the server
     * field; display names are also the table keys, so a repeated name would keep only its last
     * server.
     */
    public final String[][] SERVERS = {
		{"Verio, Inc.", "rwhois.verio.net"},
		{"Exodus Communication", "rwhois.exodus.net"},	
		{"Intermedia/Digex", "rwhois.digex.net"},
		{".bm", "rwhois.ibl.bm"}
    };
    
    public RwhoisDialog(String host) throws IOException{
        super(ConfigManager.getInstance().
              getString("plexdomain.gui.rwhoisDesc"));

    	inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
    	
    	JPanel serverPanel = new JPanel();
    	serverPanel.setLayout(new FlowLayout());
    	JLabel serverJL = new JLabel(ConfigManager.getInstance().
                  getString("plexdomain.gui.server"));
    	serverPanel.add(serverJL);
        
        final PastableField serverF = new PastableField(this, "", 15);
        serverPanel.add(serverF);
        
        final JComboBox serverCB = new JComboBox();
        // The prompt takes index 0, so each preset sits at its row index plus one; the listener
        // skips index 0, so picking the prompt leaves the server field as typed.
        serverCB.addItem(ConfigManager.getInstance().
              getString("plexdomain.gui.typeinrwhois"));
        final Hashtable serverTable = new Hashtable();
        
        for (int i = 0; i < SERVERS.length; i++) {
            serverCB.addItem(SERVERS[i][0]);
            serverTable.put(SERVERS[i][0], SERVERS[i][1]);
        }        
        
        serverCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    serverCB.getSelectedIndex();
                    if (serverCB.getSelectedIndex() > 0) {
                        serverF.setText((String)serverTable.get(
                                        serverCB.getSelectedItem()));
                    }
                } catch(Exception e) {
	                DispatcherSupport.getInstance().fireErrorEvent(getClass().getName() + ".actionPerformed failed", e);
                }
            }
        });
        serverPanel.add(serverCB);
        
        inputPanel.add(serverPanel);

    	
        JPanel hostPanel = new JPanel();
        hostPanel.setLayout(new FlowLayout());
    	JLabel hostJL = new JLabel(ConfigManager.getInstance().
                  getString("plexdomain.gui.hostname"));
    	hostPanel.add(hostJL);
        final PastableField hostF = new PastableField(this, 
                    (host == null) ? "" : host, 15);
        hostPanel.add(hostF);
        
        JButton onceBtn = new GenericButton(ConfigManager.getInstance().
                getString("plexdomain.gui.find"));
        
        hostPanel.add(onceBtn);
    
        inputPanel.add(hostPanel);
    
        onceBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            try {
                // Both fields are read at click time, so edits and combo choices made after
                // construction take effect.
                String lhost = hostF.getText().trim();
                if (lhost == null || lhost.length() == 0) {
                    error(ConfigManager.getInstance().
                          getString("plexdomain.gui.enterHost"));
                    return;
                }
                if (!NetFacade.isIpAddress(lhost)) {
                    // A name is replaced by its resolved address before the query; a resolution
                    // failure escapes the inner catch and goes to the dispatcher instead of the
                    // error message.
                    lhost = NetFacade.getByName(lhost).getHostAddress();
                }

                // The server is checked only after resolution, so a blank server still costs a
                // name lookup.
                String server = serverF.getText().trim();
                if (server == null || server.length() == 0) {
                    error(ConfigManager.getInstance().
                          getString("plexdomain.gui.enterServer"));
                    return;
                }
                
                String msg = null;
                try {
                    String[] lines = RwhoisClient.rwhois(server, lhost);
                    // A null or empty answer is shown as a normal result saying the host is not
                    // found on that server, not as an error.
                    if (lines == null || lines.length <= 0) {
                        msg = ConfigManager.getInstance().
                              messageFormatWithKey(
                              "plexdomain.gui.rwhoisNotExists",
                              new Object[] {lhost, server});
                    } else {
                        // A three-line answer becomes one string with two line breaks.
                        msg = StringHelper.join(lines, "\n");
                    }
                } catch (Throwable t) {
                    error(ConfigManager.getInstance().
                          messageFormatWithKey(
                          "plexdomain.gui.rwhoisVerifyFailed",
                          new Object[] {lhost, server, t.toString()}));
                    return;
                }
                // The header names the address actually queried, which for a typed name is the
                // resolved address.
                setText("Results of searching " + lhost + " in " 
                        + server + ":\n" + msg);
            } catch(Throwable t) {
	            DispatcherSupport.getInstance().fireErrorEvent(
                                                     "Rwhois lookup failed", t);
            }
        }
        });
    }    
}
