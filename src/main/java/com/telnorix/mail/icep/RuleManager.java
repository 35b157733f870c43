/*
 * Keeps the application's rules in memory, keyed case-insensitively by each rule's key, and
 * persists them to an XML metadata file. Each rule carries an order number that get sorts on, that
 * moveUp and moveDown swap between neighbours, and that save follows when it rewrites the file.
 * add, remove and update fire "rule" property changes and save at once through safeSave, while
 * clear, moveUp and moveDown change memory only. One shared instance is created lazily by
 * getInstance from the configured rule file and dropped by reset.
 */
package com.telnorix.mail.icep;

import com.telnorix.util.SortedList;
import com.telnorix.xml.XmlMetaData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.xml.sax.SAXException;

public class RuleManager extends AbstractManager {
    private XmlMetaData xmldata;

    /**
     * Map from rule key to Rule using String.CASE_INSENSITIVE_ORDER, so keys differing only in
     * letter case share one entry.
     */
    private TreeMap rules;

    private static RuleManager instance;

    public RuleManager(String name) throws Exception {
        // Opens the name as a classpath resource; a null stream makes the other constructor fall
        // back to a file of that name.
        this(name, RuleManager.class.getClassLoader().getResourceAsStream(name));
    }

    public RuleManager(String name, InputStream stream) throws Exception {
        Reader reader = null;

        if (stream == null) {
            try {
                reader = new FileReader(name);
            }
            catch (IOException iox) {
            }
        }
        else {
            reader = new InputStreamReader(stream);
        }

        if (reader != null) {
            reader = new BufferedReader(reader);
        }

        try {
            this.xmldata = new XmlMetaData(name, reader, null);
        }
        catch (SAXException sx) {
            // A readable but malformed file is rethrown; only when nothing could be opened is an
            // empty document created and written to disk.
            if (reader != null) {
                throw sx;
            }
            this.xmldata = new XmlMetaData(name, null, null);
            final String emptyXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<metadata>\n" + "</metadata>\n";

            FileWriter fw = new FileWriter(name);
            fw.write(emptyXml.toCharArray());
            fw.close();

            sx.printStackTrace();
        }

        this.rules = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        
        XmlMetaData.Attribute[] attrs = this.xmldata.getAttributes("Rule");
        for (int i=0; i < attrs.length; i++) {
            try {
                Rule rule = Rule.newRule(attrs[i]);
                String key = rule.getKey();
                // Rules with no key or empty content are skipped; a later rule with the same key
                // replaces an earlier one in the map.
                if (key != null && key.length() > 0 && !rule.isEmpty()) {
                    rules.put(key, rule);
                    // The order is the element's index in the file, counting skipped elements too,
                    // so orders can have gaps: if element 1 of three is skipped, the others hold
                    // orders 0 and 2.
                    rule.setOrder(i);
                }
            }
            catch (IllegalArgumentException ex) {
                ApplicationModel.getInstance().log("Error parsing rule "
                        + attrs[i] + ": ", ex);
            }
        }
    } 

    public synchronized Rule[] get() {
        // Empty rules are left out and the rest come back in a fresh array sorted by
        // Rule.OrderCmp.
        SortedList l = new SortedList(new Rule.OrderCmp());
        
        for (Iterator it = this.rules.values().iterator(); it.hasNext(); ) {
            Rule r = (Rule)it.next();
            if (r.isEmpty()) {
                continue;
            }
            l.add(r);
        }
        Rule[] copy = new Rule[l.size()];
        for (int i=0; i < l.size(); i++) {
            copy[i] = (Rule)l.get(i);
        }
        if (copy.length == 1) {
            // A single remaining rule is reset to order 0, which changes that Rule object itself.
            copy[0].setOrder(0);
        }
        if (copy.length == 1 ) {
        }
        
        return copy;
    }

    public synchronized void moveUp(Rule rule) {
        int order = rule.getOrder();
        // Order 0 is already first. Otherwise the rule at order-1, if any, moves down one, and the
        // given rule's order is lowered in either case; with orders 0 and 2, moving the rule at 2
        // up gives it order 1.
        if (order <= 0) {
            return;         
        }
        for (Iterator it = this.rules.values().iterator(); it.hasNext();) {
            Rule r = (Rule)it.next();
            if (r == rule) {
                continue;
            }
            if (r.getOrder() == order - 1) {
                r.incrOrder();
                break;
            }
        }

        rule.decrOrder();
    }

    public synchronized void moveDown(Rule rule) {
        int order = rule.getOrder();
        // The upper bound is the map size minus one; with three rules, a rule at order 2 stays
        // put.
        if (order >= rules.size() - 1) {
            return;         
        }
        for (Iterator it = this.rules.values().iterator(); it.hasNext();) {
            Rule r = (Rule)it.next();
            if (r == rule) {
                continue;
            }
            if (r.getOrder() == order + 1) {
                r.decrOrder();
                break;
            }
        }

        rule.incrOrder();
    } 

    public synchronized boolean existsByID(String ruleID) {
        if (ruleID == null) {
            return false;
        }
        if (getByID(ruleID) == null) {
            return false;
        }
        return true;
    }
    /**
     * IDs are matched exactly and by linear scan, unlike the case-insensitive keys.
     */
    public synchronized Rule getByID(String ruleID) {
        if (ruleID == null) {
            return null;
        }
        for (Iterator it = this.rules.values().iterator(); it.hasNext();) {
            Rule rule = (Rule)it.next();
            if (rule.getRuleID() != null && rule.getRuleID().equals(ruleID)) {
                return rule;
            }
        }
        return null;
    }
    public synchronized boolean removeByID(String ruleID) {
        if (ruleID == null) {
            return false;
        }
        final Rule rule = getByID(ruleID);
        if (rule == null) {
            return false;
        }
        remove(rule);
        
        return true;
    }
    public synchronized void clear() {
        this.rules.clear();
    }

    public synchronized int size() {
        return this.rules.size();
    }

    public synchronized boolean exists(Rule rule) {
        return this.rules.get(rule.getKey()) != null;
    }

    public synchronized void add(Rule rule) {
        if (rule == null) {
            return;
        }
        if (rule.isEmpty()) {
            return;
        }
        
        String key = rule.getKey();

        if (key == null || key.length() == 0) {
            return; 
        }
        Rule old = (Rule)this.rules.get(key);
        
        if (old != null) {
        }

        // An existing rule with the same key, ignoring case, is replaced.
        this.rules.put(key, rule);
        // A rule with a negative order is put last: with three rules now in the map it gets order
        // 2.
        if (rule.getOrder() < 0) {
            rule.setOrder(this.rules.size()-1);
        }
        
        firePropertyChange("rule", null, rule.toString());
        safeSave();
    }

    public synchronized void remove(Rule rule) {
        remove(rule.getKey());
    }

    public synchronized void remove(String key) {
        if (key == null) {
            return;
        }

        // Iterates over a copy of the key set so that empty rules can be removed from the map
        // inside the loop; these are purged before the requested key goes.
        ArrayList al = new ArrayList(this.rules.keySet());
        for (Iterator it = al.iterator(); it.hasNext();) {
            Object k = it.next();
            Rule r = (Rule)this.rules.get(k);
            if (r != null && r.isEmpty()) {
                this.rules.remove(k);
            }
        }
        this.rules.remove(key);
        
        firePropertyChange("rule", key, null); 
        safeSave();
    }

    public synchronized void update(Rule oldrule, Rule newrule) {
        // The old rule goes even when the new one is empty; in that case the method returns with
        // no event and no save.
        this.rules.remove(oldrule.getKey());
        if (newrule.isEmpty()) {
            return;
        }

        String key = newrule.getKey();
        // With a blank key nothing is added, but the event and save below still run.
        if (key != null && key.length() > 0) {
            this.rules.put(key, newrule);
            if (newrule.getOrder() < 0) {
                newrule.setOrder(this.rules.size()-1);
            }
        }
        
        firePropertyChange("rule", oldrule.toString(), newrule.toString());
        safeSave();
    }
    /**
     * Errors from save are logged instead of thrown, so add, remove and update do not fail on a
     * write error.
     */
    public void safeSave() {
        try {
            save();
        }
        catch (Exception ex) {
            ApplicationModel.getInstance().log("Failed to save", ex);
        }
    }

    public synchronized void save() throws Exception {
        if (exit) {
            return;
        }
 
        // Every Rule element is removed before the current rules are written, so the file holds
        // only what get returns, in that order.
        XmlMetaData.Attribute[] attrs = this.xmldata.getRoot()
                .getAttributes("Rule");
        for (int a = 0; a < attrs.length; a++) {
            if (!this.xmldata.removeAttribute(attrs[a])) {
                System.out.println("#### RuleManager.save unable to remote attr "+attrs[a]);
            }
        }

        Rule[] copy = get();
        for (int i = 0; i < copy.length; i++) {
            XmlMetaData.Attribute a = copy[i].toXml();
            
            this.xmldata.addAttribute(a);
        }

        xmldata.save();
        // dirty is cleared only after the write succeeds.
        dirty = false;
    }
    
    public static synchronized void reset() {
        instance = null;
    }

    public static synchronized RuleManager getInstance() throws Exception {
        // The file name is read on every call but used only when no instance exists; after reset
        // the next call loads the file again.
        String name = ApplicationModel.getConfig().getRuleFile();
        if (instance == null) {
            instance = new RuleManager(name);
        }
        return instance;
    } 

    /**
     * Prints to standard output a sample document with one Rule per name in Rule.TAGNAMES, each
     * holding an EQ "" condition on that name.
     */
    public static void main(String[] argv) throws Exception { 
        
        String[] fieldNames = Rule.TAGNAMES;

        System.out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        System.out.println("<metadata>");
        for (int i = 0; i < fieldNames.length; i++) {
            System.out.println("  <Rule>");
            System.out.println("    <Condition>" + fieldNames[i]
                    + " EQ \"\"</Condition>");
            System.out.println("  </Rule>");
        }
        System.out.println("</metadata>");
    }
}
