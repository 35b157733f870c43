package com.telnorix.nilsimsa;

import com.telnorix.util.StringHelper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.NumberFormat;

/**
 * Rules give the nilsmi number that a digest has to beat to match, together
 * with a flag and a priority.
 * 
 */

public class NilsimsaRule {
    protected static NumberFormat digitFormat = NumberFormat.getIntegerInstance();

    static {
        // Rule scores are written as exactly four digits so a rule rewritten in place keeps its
        // length.
        digitFormat.setMinimumIntegerDigits(4);
        digitFormat.setMaximumIntegerDigits(4);
    }

    protected NilsimsaRecord[] rules;
    protected int nrules;

    /*-----------------------------------------readrules---------------*/
    /**
     * Read in the rules.
     */
    public void readrules(String fname) throws IOException {
        String s;

        int hamdist;
        int inset;
        char brule;
        int prec;
        long filepos;

        RandomAccessFile rfin = null;

        if (fname != null) {
            rfin = new RandomAccessFile(fname, "r");
        }

        s = "";
        nrules = 0;
        // Each line read becomes one rule, including a final empty one at end of file, which the
        // decrement after the loop discards.
        while ((rfin != null) && (s != null)) {
            hamdist = 0;
            prec = 0;
            brule = 0;

            filepos = rfin.getFilePointer();
            s = rfin.readLine();
            if (s != null) {
                // Growing the array by one per line copies it each time, so reading n rules costs
                // about n squared copies.
                rules = NilsimsaRecord.realloc(rules, nrules + 1);
                rules[nrules].filepos = filepos;
                rules[nrules].flag = 0;
                // The line is the hex code, then the score, flag letter and priority separated by
                // spaces or tabs.
                if ((inset = s.indexOf(' ')) != -1) {
                    String[] tokens = StringHelper.split(s.substring(inset + 1), " \t");
                    hamdist = Integer.parseInt(tokens[0]);
                    if (tokens.length > 1) {
                        brule = tokens[1].charAt(0);
                    }
                    if (tokens.length > 2) {
                        prec = Integer.parseInt(tokens[2]);
                    }
                    s = s.substring(0, inset);
                }
                // A line without a nonzero score and a flag letter keeps flag 0 and is never
                // matched as a flagged rule.
                if ((s != null) && (hamdist != 0) && (brule != 0)) {
                    if (brule == 'D') {
                        rules[nrules].flag = 4;
                    } else if (brule == 'A') {
                        rules[nrules].flag = 3;
                    }
                    // A code that fails to parse sets the flag to 0.
                    rules[nrules].flag *= NilsimsaRecord.strtocode(s, rules[nrules]) ? 1 : 0;
                    rules[nrules].nilsmi = hamdist;
                    rules[nrules].priority = prec;
                }
            }
            ++nrules;
        }
        if (rfin != null) {
            rfin.close();
            --nrules;
        }
    }

    /*-----------------------------------------writerule---------------*/
    /**
     * Write out a rule based on record r, to the named file or to standard
     * output if no file is given.
     */
    public void writerule(NilsimsaRecord r, String fname) throws IOException {
        RandomAccessFile rfout = null;
        String line;
        String id = "ILFAD";

        if (fname != null) {
            rfout = new RandomAccessFile(fname, "rw");
            rfout.seek(rfout.length());
        }
        if (rfout != null) {
            // A rule read from the file is rewritten at its own position without a newline; a new
            // rule is appended with a newline.
            if (r.filepos < 0) {
                rfout.seek(rfout.length());
            } else {
                rfout.seek(r.filepos);
            }
        }

        // The flag indexes the letters, so it must lie between 0 and 4.
        line = r.codetostr() + " " + digitFormat.format(r.nilsmi) + " " + id.charAt(r.flag) + " " + r.priority + " ";
        if (rfout != null) {
            rfout.writeBytes(line);
        } else {
            System.out.print(line);
        }

        if (r.filepos < 0) {
            if (rfout != null) {
                rfout.writeBytes("\n");
            } else {
                System.out.println();
            }
        }

        if (rfout != null) {
            rfout.close();
        }
    }

    /*-----------------------------------------matchany----------------*/
    /**
     * Try to apply the rules against record r, priority 0 first, then
     * priority 1. Return 0 if no rule matched; otherwise return the flag of
     * the first matching rule and copy that rule into bestrule if it is not
     * null.
     */
    public int matchany(NilsimsaMain nm, NilsimsaRecord r, NilsimsaRecord bestrule) {
        int p, i;
        int fl;

        fl = 0;
        for (p = 0; p < 2; ++p) {
            // Once a rule has matched, fl is nonzero and every later rule is skipped, so priority
            // 0 wins over priority 1.
            for (i = 0; i < nrules && fl == 0; ++i) {
                if ((rules[i].priority == p) && nm.matches(r, rules[i])) {
                    fl = rules[i].flag;
                    if (bestrule != null) {
                        bestrule.copy(rules[i]);
                    }
                }
            }
        }
        return (fl);
    }

    /*-----------------------------------------removematches---------------*/
    /**
     * Remove records that are unflagged or for which some rule matches.
     * Return the number of records remaining (i.e., the array will have had
     * all such records moved to its end).
     */
    public int removematches(NilsimsaMain nm, NilsimsaRecord[] str, int n) {
        int i;
        NilsimsaRecord r;

        i = 0;
        while (i < n) {
            if ((str[i].flag != 0) && (matchany(nm, str[i], null) == 0)) {
                ++i;
            } else { // swap array element with one at end.
                r = str[i];
                str[i] = str[--n];
                str[n] = r;
            }
        }
        return (n);
    }
}
