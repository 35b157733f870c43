/*
 * Holds one set of domain search settings: input and output files, per-engine on/off flags,
 * numeric limits paired with integer operator codes, a name expression with prefix and suffix, a
 * TLD string and a duration code. toXml writes every setting as a child Attribute under a
 * DomainConfig element, and newDomainConfig rebuilds an object from such an element, falling back
 * to defaults for any child it cannot read. Nearly every setter reports a change through a shared
 * PropertyChangeSupport and sets the dirty flag, which the constructors clear before returning.
 * isSame, copy, getSummary and isDeletedList compare, duplicate or summarise the settings.
 */
package com.telnorix.domain;

import com.telnorix.xml.XmlMetaData.Attribute;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.Serializable;

/**
 * This class holds the domain search configuration and notifies
 * registered listeners when it changes.
 * 
 */
public class DomainConfig implements Cloneable, Serializable {
    /**
     * Element names for the child Attributes; toXml writes them and newDomainConfig reads them
     * back by the same constants, so changing a value here makes older saved configurations lose
     * that setting, which then falls back to its default.
     */
    public static final String TAG_DOMAIN_CONFIG = "DomainConfig";
    public static final String TAG_IN_FILE = "InFile";
    public static final String TAG_OUT_FILE = "OutFile";
    public static final String TAG_ALEXA = "Alexa";
    public static final String TAG_PAGERANK = "PageRank";
    /**
     * PageRankOn holds the on/off flag kept in bpagerank, while PageRank holds the integer
     * threshold kept in pagerank; the two are separate settings with separate setter overloads.
     */
    public static final String TAG_BPAGERANK = "PageRankOn";
    public static final String TAG_TEOMA = "Teoma";
    public static final String TAG_ALLTHEWEB = "AllTheWeb";
    public static final String TAG_ALTAVISTA = "Altavista";
    public static final String TAG_EXCLUDE_HYPHENS = "ExcludeHyphens";
    public static final String TAG_EXCLUDE_NUMBERS = "ExcludeNumbers";
    public static final String TAG_FOUND = "Found";
    public static final String TAG_MSN = "Msn";
    public static final String TAG_HOTBOT = "Hotbot";
    /**
     * The stored key text differs from the constant's name; only the string value matters for
     * matching saved XML.
     */
    public static final String TAG_AUTODEL = "AutoDeleteZerPopularityDomains";
    public static final String TAG_LYCOS = "Lycos";
    public static final String TAG_MUST_LOOKSMART = "MustLookSmart";
    public static final String TAG_LOOKSMART = "LookSmart";
    public static final String TAG_DMOZ = "Dmoz";
    public static final String TAG_DMOZ_DIR = "Dmoz-Directory";
    public static final String TAG_GOOGLE = "Google";
    public static final String TAG_GALAXY = "Galaxy";
    public static final String TAG_KANOODLE = "Kanoodle";
    public static final String TAG_JEEVES = "AskJeeves";
    public static final String TAG_AOL = "AOL";
    public static final String TAG_YAHOO = "Yahoo";
    public static final String TAG_YAHOO_DIR = "Yahoo-Directory";
    public static final String TAG_MAX_RESULTS = "MaxResults";
    public static final String TAG_SKIP = "Skip";
    public static final String TAG_LENGTH = "Length";
    public static final String TAG_POP = "Popularity";
    public static final String TAG_RANK = "Rank";
    public static final String TAG_EXPR = "Expression";
    public static final String TAG_PREFIX = "Prefix";
    public static final String TAG_SUFFIX = "Suffix";
    public static final String TAG_NAME_OP = "NameOp";
    public static final String TAG_PAGERANK_OP = "PageRankOp";
    public static final String TAG_POP_OP = "PopularityOp";
    public static final String TAG_LENGTH_OP = "LengthOp";
    public static final String TAG_RANK_OP = "RankOp";
    public static final String TAG_DOMAIN_TYPE = "DomainType";
    public static final String TAG_DOMAIN_DURATION = "DomainDuration";
    public static final String TAG_TLD = "Tld";
    /**
     * Codes for domainDuration; getExpire turns them into day counts, with DURATION_ANY and any
     * unlisted code giving -1.
     */
    public static final int DURATION_ANY = 0;
    public static final int DURATION_LAST1 = 1;
    public static final int DURATION_LAST7 = 2;
    public static final int DURATION_LAST30 = 3;
    public static final int DURATION_LAST60 = 4;
    public static final int DURATION_LAST90 = 5;

    /**
     * Default constructor
     */
    public DomainConfig() {
        // Fields keep their initializer defaults: alexa, altavista and yahoo on, every other flag
        // off, numeric limits and operator codes -1, pagerank 0 and all strings and files null.
        dirty = false;
    }

    /**
     * Takes every setting positionally; many neighbouring parameters share a type, so
     * newDomainConfig and copy must pass arguments in exactly this order or values land in the
     * wrong field without a compile error.
     */
    public DomainConfig(final File inFile, final File outFile,
            final boolean autoDelete, final boolean pageRankOn,
            final int pageRank, final int pageRankOperator,
            final boolean alexa, final boolean teoma, final boolean allTheWeb,
            final boolean altavista, final boolean excludeHyphens,
            final boolean excludeNumbers, final boolean msn,
            final boolean hotbot, final boolean lycos, final boolean looksmart,
            final boolean mustLooksmart, final boolean dmoz,
            final boolean dmozDir, final boolean google, final boolean yahoo,
            final boolean yahooDir, final boolean aol, final int skip,
            final int length, final int pop, final int rank,
            final String expression, final int nameOperator,
            final int popOperator, final int lengthOperator,
            final int rankOperator, final int domainType,
            final int domainDuration, final String tld,
            final int maxResults, final int found,
            final String prefix, final String suffix) {
        // Field initializers have already run, so pcs exists here but has no listeners yet; each
        // setter still marks the object dirty, which the last line undoes.
        setInFile(inFile);
        setOutFile(outFile);
        // Two overloads: the boolean one sets bpagerank, the int one sets the pagerank threshold.
        setPageRank(pageRankOn);
        setPageRank(pageRank);
        setAlexa(alexa);
        setTeoma(teoma);
        setAlltheweb(allTheWeb);
        setAltavista(altavista);
        setExcludeHyphens(excludeHyphens);
        setExcludeNumbers(excludeNumbers);
        setMsn(msn);
        setHotbot(hotbot);
        setAutoDelete(autoDelete);
        setLycos(lycos);
        setDmoz(dmoz);
        setMustLooksmart(mustLooksmart);
        setLooksmart(looksmart);
        setDmozDir(dmozDir);
        setGoogle(google);
        setYahoo(yahoo);
        setAol(aol);
        setYahooDir(yahooDir);
        setSkip(skip);
        setLength(length);
        setPop(pop);
        setRank(rank);
        setExpression(expression);
        setPrefix(prefix);
        setSuffix(suffix);
        setNameOperator(nameOperator);
        setPopOperator(popOperator);
        setPageRankOperator(pageRankOperator);
        setLengthOperator(lengthOperator);
        setRankOperator(rankOperator);
        setDomainType(domainType);
        setDomainDuration(domainDuration);
        setTld(tld);
        setMaxResults(maxResults);
        // setFound neither fires an event nor sets dirty, unlike the other setters called here.
        setFound(found);
        // Clears the dirty flag that the setter calls above raised, so a freshly built object
        // reports no unsaved change.
        dirty = false;
    }

    /**
     * This method converts this object into XML Attribute that can be 
     * parsed by XML parser. Null files, prefix and suffix are left out.
     * @return a new Attribute corresponding to this configuration.
     */
    public Attribute toXml() {
        // The root carries an empty value; every setting becomes a child Attribute whose value is
        // its String.valueOf text, for example true or -1.
        final Attribute attribute = new Attribute(TAG_DOMAIN_CONFIG, "");
        // Files are stored by absolute path, so a relative file is resolved against the working
        // directory at the time of writing.
        if (inFile != null) {
            attribute.addAttribute(new Attribute(TAG_IN_FILE, inFile
                    .getAbsolutePath()));
        }
        if (outFile != null) {
            attribute.addAttribute(new Attribute(TAG_OUT_FILE, outFile
                    .getAbsolutePath()));
        }
        attribute.addAttribute(new Attribute(TAG_DOMAIN_TYPE, String
                .valueOf(domainType)));
        attribute.addAttribute(new Attribute(TAG_DOMAIN_DURATION, String
                .valueOf(domainDuration)));
        attribute.addAttribute(new Attribute(TAG_BPAGERANK, String
                .valueOf(bpagerank)));
        attribute.addAttribute(new Attribute(TAG_PAGERANK, String
                .valueOf(pagerank)));
        attribute
        .addAttribute(new Attribute(TAG_ALEXA, String.valueOf(alexa)));
        attribute.addAttribute(new Attribute(TAG_TEOMA, String.valueOf(teoma)));
        attribute.addAttribute(new Attribute(TAG_ALLTHEWEB, String
                .valueOf(alltheweb)));
        attribute.addAttribute(new Attribute(TAG_ALTAVISTA, String
                .valueOf(altavista)));
        attribute.addAttribute(new Attribute(TAG_EXCLUDE_HYPHENS, String
                .valueOf(excludeHyphens)));
        attribute.addAttribute(new Attribute(TAG_EXCLUDE_NUMBERS, String
                .valueOf(excludeNumbers)));
        attribute.addAttribute(new Attribute(TAG_FOUND, String.valueOf(found)));
        attribute.addAttribute(new Attribute(TAG_MSN, String.valueOf(msn)));
        attribute.addAttribute(new Attribute(TAG_HOTBOT, String.valueOf(hotbot)));
        attribute.addAttribute(new Attribute(TAG_GOOGLE, String.valueOf(google)));
        attribute.addAttribute(new Attribute(TAG_MUST_LOOKSMART, String
                .valueOf(mustLooksmart)));
        attribute.addAttribute(new Attribute(TAG_LOOKSMART, String
                .valueOf(looksmart)));
        attribute.addAttribute(new Attribute(TAG_DMOZ_DIR, String
                .valueOf(dmozDir)));
        attribute
        .addAttribute(new Attribute(TAG_DMOZ, String.valueOf(dmoz)));
        attribute.addAttribute(new Attribute(TAG_AUTODEL, String
                .valueOf(autodel)));
        attribute
        .addAttribute(new Attribute(TAG_LYCOS, String.valueOf(lycos)));
        attribute.addAttribute(new Attribute(TAG_YAHOO_DIR, String
                .valueOf(yahooDir)));
        attribute
        .addAttribute(new Attribute(TAG_AOL, String.valueOf(aol)));
        attribute.addAttribute(new Attribute(TAG_YAHOO, String.valueOf(yahoo)));
        attribute.addAttribute(new Attribute(TAG_SKIP, String.valueOf(skip)));
        attribute.addAttribute(new Attribute(TAG_MAX_RESULTS, String
                .valueOf(maxResults)));
        attribute.addAttribute(new Attribute(TAG_LENGTH, String
                .valueOf(length)));
        attribute.addAttribute(new Attribute(TAG_POP, String.valueOf(pop)));
        attribute.addAttribute(new Attribute(TAG_RANK, String.valueOf(rank)));
        // A null expression is written as an empty value, so reading it back gives an empty string
        // rather than null; hasExpression treats both as no expression.
        if (expression != null) {
            attribute.addAttribute(new Attribute(TAG_EXPR, expression));
        } else {
            attribute.addAttribute(new Attribute(TAG_EXPR, ""));
        }
        // Prefix, suffix and tld are left out when null, so newDomainConfig leaves them null again
        // on reading.
        if (prefix != null) {
            attribute.addAttribute(new Attribute(TAG_PREFIX, prefix));
        }
        if (suffix != null) {
            attribute.addAttribute(new Attribute(TAG_SUFFIX, suffix));
        }
        if (tld != null) {
            attribute.addAttribute(new Attribute(TAG_TLD, tld));
        }
        attribute.addAttribute(new Attribute(TAG_NAME_OP, String
                .valueOf(nameOperator)));
        attribute.addAttribute(new Attribute(TAG_PAGERANK_OP, String
                .valueOf(pagerankOperator)));
        attribute.addAttribute(new Attribute(TAG_POP_OP, String
                .valueOf(popOperator)));
        attribute.addAttribute(new Attribute(TAG_LENGTH_OP, String
                .valueOf(lengthOperator)));
        attribute.addAttribute(new Attribute(TAG_RANK_OP, String
                .valueOf(rankOperator)));

        return attribute;
    }

    /**
     * This is a factory method that creates a new DomainConfig from the XML
     * attribute object. It extracts the values for configuration parameters
     * and uses defaults when attributes are not present or cannot be read.
     * @param attribute the attribute of an XML element <DomainConfig>
     * @return a new DomainConfig object corresponding to specified attribute
     * @throws IllegalArgumentException when attribute is null
     */
    public static DomainConfig newDomainConfig(final Attribute attribute) {
        // Null is rejected up front; any other input produces an object, since every unreadable
        // child silently keeps its default.
        if (attribute == null) {
            throw new IllegalArgumentException("null attribute");
        }
        try {
            // Each setting is read in its own try block so one missing or malformed child does not
            // stop the rest. For the files, a failed getString or a null result (File's
            // constructor throws on a null path) leaves the file null.
            File inFile = null;
            try {
                inFile = new File(attribute.getString(TAG_IN_FILE));
            } catch (Throwable t) {
            }
            File outFile = null;
            try {
                outFile = new File(attribute.getString(TAG_OUT_FILE));
            } catch (Throwable t) {
            }

            // Integer settings default to -1 when absent or unparsable, which the has methods read
            // as no limit set.
            int pageRank = -1;
            try {
                pageRank = attribute.getInteger(TAG_PAGERANK);
            } catch (Throwable t) {
            }

            // Boolean settings default to false here, unlike the field initializers that start
            // alexa, altavista and yahoo as true, so a DomainConfig element with no children
            // yields all engines off.
            boolean bpagerank = false;
            try {
                bpagerank = attribute.getBoolean(TAG_BPAGERANK);
            } catch (Throwable t) {
            }

            boolean alexa = false;
            try {
                alexa = attribute.getBoolean(TAG_ALEXA);
            } catch (Throwable t) {
            }
            boolean teoma = false;
            try {
                teoma = attribute.getBoolean(TAG_TEOMA);
            } catch (Throwable t) {
            }
            boolean alltheweb = false;
            try {
                alltheweb = attribute.getBoolean(TAG_ALLTHEWEB);
            } catch (Throwable t) {
            }
            boolean altavista = false;
            try {
                altavista = attribute.getBoolean(TAG_ALTAVISTA);
            } catch (Throwable t) {
            }
            boolean excludeHyphens = false;
            try {
                excludeHyphens = attribute.getBoolean(TAG_EXCLUDE_HYPHENS);
            } catch (Throwable t) {
            }
            boolean excludeNumbers = false;
            try {
                excludeNumbers = attribute.getBoolean(TAG_EXCLUDE_NUMBERS);
            } catch (Throwable t) {
            }
            boolean msn = false;
            try {
                msn = attribute.getBoolean(TAG_MSN);
            } catch (Throwable t) {
            }
            boolean hotbot = false;
            try {
                hotbot = attribute.getBoolean(TAG_HOTBOT);
            } catch (Throwable t) {
            }
            boolean google = false;
            try {
                google = attribute.getBoolean(TAG_GOOGLE);
            } catch (Throwable t) {
            }
            boolean mustLooksmart = false;
            try {
                mustLooksmart = attribute.getBoolean(TAG_MUST_LOOKSMART);
            } catch (Throwable t) {
            }
            boolean looksmart = false;
            try {
                looksmart = attribute.getBoolean(TAG_LOOKSMART);
            } catch (Throwable t) {
            }
            boolean dmozDir = false;
            try {
                dmozDir = attribute.getBoolean(TAG_DMOZ_DIR);
            } catch (Throwable t) {
            }
            boolean dmoz = false;
            try {
                dmoz = attribute.getBoolean(TAG_DMOZ);
            } catch (Throwable t) {
            }
            boolean autodel = false;
            try {
                autodel = attribute.getBoolean(TAG_AUTODEL);
            } catch (Throwable t) {
            }
            boolean lycos = false;
            try {
                lycos = attribute.getBoolean(TAG_LYCOS);
            } catch (Throwable t) {
            }
            boolean aol = false;
            try {
                aol = attribute.getBoolean(TAG_AOL);
            } catch (Throwable t) {
            }
            boolean yahooDir = false;
            try {
                yahooDir = attribute.getBoolean(TAG_YAHOO_DIR);
            } catch (Throwable t) {
            }
            boolean yahoo = false;
            try {
                yahoo = attribute.getBoolean(TAG_YAHOO);
            } catch (Throwable t) {
            }
            // maxResults and found are read here but are not compared by isSame.
            int maxResults = -1;
            try {
                maxResults = attribute.getInteger(TAG_MAX_RESULTS);
            } catch (Throwable t) {
            }
            int found = -1;
            try {
                found = attribute.getInteger(TAG_FOUND);
            } catch (Throwable t) {
            }
            int skip = -1;
            try {
                skip = attribute.getInteger(TAG_SKIP);
            } catch (Throwable t) {
            }
            int length = -1;
            try {
                length = attribute.getInteger(TAG_LENGTH);
            } catch (Throwable t) {
            }
            int pop = -1;
            try {
                pop = attribute.getInteger(TAG_POP);
            } catch (Throwable t) {
            }
            int rank = -1;
            try {
                rank = attribute.getInteger(TAG_RANK);
            } catch (Throwable t) {
            }

            // String settings default to null; an expression saved by toXml always comes back at
            // least as an empty string.
            String expression = null;
            try {
                expression = attribute.getString(TAG_EXPR);
            } catch (Throwable t) {
            }
            String prefix = null;
            try {
                prefix = attribute.getString(TAG_PREFIX);
            } catch (Throwable t) {
            }
            String suffix = null;
            try {
                suffix = attribute.getString(TAG_SUFFIX);
            } catch (Throwable t) {
            }
            int nameOperator = -1;
            try {
                nameOperator = attribute.getInteger(TAG_NAME_OP);
            } catch (Throwable t) {
            }

            int pageRankOperator = -1;
            try {
                pageRankOperator = attribute.getInteger(TAG_PAGERANK_OP);
            } catch (Throwable t) {
            }

            int popOperator = -1;
            try {
                popOperator = attribute.getInteger(TAG_POP_OP);
            } catch (Throwable t) {
            }
            int lengthOperator = -1;
            try {
                lengthOperator = attribute.getInteger(TAG_LENGTH_OP);
            } catch (Throwable t) {
            }
            int rankOperator = -1;
            try {
                rankOperator = attribute.getInteger(TAG_RANK_OP);
            } catch (Throwable t) {
            }
            
            int domainType = -1;
            try {
                domainType = attribute.getInteger(TAG_DOMAIN_TYPE);
            } catch (Throwable t) {
            }
            int domainDuration = -1;
            try {
                domainDuration = attribute.getInteger(TAG_DOMAIN_DURATION);
            } catch (Throwable t) {
            }
            
            String tld = null;
            try {
                tld = attribute.getString(TAG_TLD);
            } catch (Throwable t) {
            }
            // Arguments follow the constructor's parameter order, not the order the values were
            // read in; the constructor ends with dirty cleared.
            return new DomainConfig(inFile, outFile
                    , autodel, bpagerank, pageRank
                    , pageRankOperator
                    , alexa, teoma, alltheweb, altavista
                    , excludeHyphens, excludeNumbers
                    , msn, hotbot, lycos, looksmart, mustLooksmart, dmoz, dmozDir
                    , google, yahoo, yahooDir, aol, skip
                    , length, pop, rank, expression
                    , nameOperator, popOperator, lengthOperator, rankOperator
                    , domainType, domainDuration, tld
                    , maxResults, found, prefix, suffix);
        } catch (RuntimeException re) {
            // Runtime exceptions, such as a NullPointerException from the constructor, pass
            // through unchanged.
            throw re;
        } catch (Throwable t) {
            // Checked exceptions and Errors are wrapped so callers only need to handle unchecked
            // exceptions.
            throw new IllegalArgumentException(t.toString());
        }
    }

    /**
     * This is overriden method coverts current object into string form.
     * @return the string form of this DomainConfig.
     */
    public String toString() {
        // Renders the XML form through the Attribute's toString(2), so the text lists every
        // setting that toXml writes.
        return toXml().toString(2);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // Shallow copy: the clone shares the same PropertyChangeSupport, so listeners registered
        // on the original are notified of changes made through the clone, with the original as
        // event source. Use copy for an independent object.
        try {
            return (DomainConfig) super.clone();
        } catch (CloneNotSupportedException cnse) {
            // this shouldn't happen, since we are Cloneable
            throw new RuntimeException("Unexpected CloneNotSupportedException: "
                    + cnse);
        }
    }

    public File getInFile() {
        return inFile;
    }

    public void setInFile(File inFile) {
        // Fires before assigning, passing old and new files; PropertyChangeSupport sends no event
        // when both are equal and non-null, yet dirty is still set.
        firePropertyChange("DomainConfig", this.inFile, inFile);
        this.inFile = inFile;
    }

    public File getOutFile() {
        return outFile;
    }

    public void setOutFile(File outFile) {
        firePropertyChange("DomainConfig", this.outFile, outFile);
        this.outFile = outFile;
    }


    public boolean isAlexa() {
        return alexa;
    }

    public void setAlexa(boolean alexa) {
        this.alexa = alexa;
        // Passing null for both old and new values means PropertyChangeSupport always sends the
        // event, even when the value did not change. Every setter uses the property name
        // DomainConfig, so listeners learn only that something changed, not which field.
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the pageRank.
     */
    public boolean isPageRank() {
        return bpagerank;
    }

    /**
     * @return Returns the pageRankLimit.
     */
    public int getPageRank() {
        return pagerank;
    }

    /**
     * @param bpagerank The bpagerank to set.
     */
    public void setPageRank(boolean bpagerank) {
        this.bpagerank = bpagerank;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @param pagerank The pageRankLimit to set.
     */
    public void setPageRank(int pagerank) {
        this.pagerank = pagerank;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isTeoma() {
        return teoma;
    }

    public void setTeoma(boolean teoma) {
        this.teoma = teoma;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isAlltheweb() {
        return alltheweb;
    }

    public void setAlltheweb(boolean alltheweb) {
        this.alltheweb = alltheweb;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isAltavista() {
        return altavista;
    }

    public void setAltavista(boolean altavista) {
        this.altavista = altavista;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isExcludeHyphens() {
        return excludeHyphens;
    }

    public void setExcludeHyphens(boolean excludeHyphens) {
        this.excludeHyphens = excludeHyphens;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the found.
     */
    public int getFound() {
        return found;
    }

    /**
     * @param found The found to set.
     */
    public void setFound(int found) {
        // Updates found without firing an event or marking the object dirty.
        this.found = found;
    }

    public boolean isExcludeNumbers() {
        return excludeNumbers;
    }

    public void setExcludeNumbers(boolean excludeNumbers) {
        this.excludeNumbers = excludeNumbers;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isMsn() {
        return msn;
    }

    public void setMsn(boolean msn) {
        this.msn = msn;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isHotbot() {
        return hotbot;
    }

    public void setHotbot(boolean hotbot) {
        this.hotbot = hotbot;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isMustLooksmart() {
        return mustLooksmart;
    }

    public void setMustLooksmart(boolean mustLooksmart) {
        this.mustLooksmart = mustLooksmart;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isLooksmart() {
        return looksmart;
    }

    public void setLooksmart(boolean looksmart) {
        this.looksmart = looksmart;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isDmozDir() {
        return dmozDir;
    }

    public void setDmozDir(boolean dmozDir) {
        this.dmozDir = dmozDir;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isDmoz() {
        return dmoz;
    }

    public void setDmoz(boolean dmoz) {
        this.dmoz = dmoz;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isGoogle() {
        return google;
    }

    public void setGoogle(boolean google) {
        this.google = google;
        firePropertyChange("DomainConfig", null, null);
    }
    public boolean isAutoDelete() {
        return autodel;
    }

    /**
     * @param autodel The autodel to set.
     */
    public void setAutoDelete(boolean autodel) {
        this.autodel = autodel;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isLycos() {
        return lycos;
    }

    public void setLycos(boolean lycos) {
        this.lycos = lycos;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isAol() {
        return aol;
    }

    public void setAol(boolean aol) {
        this.aol = aol;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isYahooDir() {
        return yahooDir;
    }

    public void setYahooDir(boolean yahooDir) {
        this.yahooDir = yahooDir;
        firePropertyChange("DomainConfig", null, null);
    }

    public boolean isYahoo() {
        return yahoo;
    }

    public void setYahoo(boolean yahoo) {
        this.yahoo = yahoo;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the skip.
     */
    public int getSkip() {
        return skip;
    }

    /**
     * @return whether a positive skip is set.
     */
    public boolean hasSkip() {
        // -1 and 0 both count as no skip; only values above zero do.
        return skip > 0;
    }

    /**
     * @param skip The skip to set.
     */
    public void setSkip(int skip) {
        this.skip = skip;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the maxResults.
     */
    public int getMaxResults() {
        return maxResults;
    }

    /**
     * @return whether a positive maxResults is set.
     */
    public boolean hasMaxResults() {
        // As with skip, any value of zero or below counts as unset.
        return maxResults > 0;
    }

    /**
     * @param maxResults The maxResults to set.
     */
    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the lengthLimit.
     */
    public int getLength() {
        return length;
    }
    
    /**
     * @return whether a positive length is set.
     */
    public boolean hasLength() {
        // Zero counts as unset for length, unlike pop and rank below.
        return length > 0;
    }

    /**
     * @param length The length to set.
     */
    public void setLength(int length) {
        this.length = length;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the pop.
     */
    public int getPop() {
        return pop;
    }

    /**
     * @return whether a non-negative pop is set.
     */
    public boolean hasPop() {
        // pop of 0 counts as set, because only negative values such as the default -1 mean unset.
        return pop >= 0;
    }

    /**
     * @param pop The pop to set.
     */
    public void setPop(int pop) {
        this.pop = pop;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the rank.
     */
    public int getRank() {
        return rank;
    }

    /**
     * @return whether a non-negative rank is set.
     */
    public boolean hasRank() {
        // Same rule as hasPop: 0 is a valid rank, -1 is unset.
        return rank >= 0;
    }

    /**
     * @param rank The rank to set.
     */
    public void setRank(int rank) {
        this.rank = rank;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the expression.
     */
    public String getExpression() {
        return expression;
    }

    /**
     * @return whether a non-empty expression is set.
     */
    public boolean hasExpression() {
        // Null and empty string are both treated as no expression, which matches toXml writing
        // null as an empty value.
        return (this.expression != null && this.expression.length() > 0);
    }

    /**
     * @param expression The expression to set.
     */
    public void setExpression(String expression) {
        this.expression = expression;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the prefix.
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * @return whether a non-empty prefix is set.
     */
    public boolean hasPrefix() {
        // Same null-or-empty rule as hasExpression.
        return (this.prefix != null && this.prefix.length() > 0);
    }

    /**
     * @param prefix The prefix to set.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the suffix.
     */
    public String getSuffix() {
        return suffix;
    }

    public boolean hasSuffix() {
        return (this.suffix != null && this.suffix.length() > 0);
    }


    /**
     * @param suffix The suffix to set.
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the nameOperator.
     */
    public int getNameOperator() {
        return nameOperator;
    }

    /**
     * @param nameOperator The nameOperator to set.
     */
    public void setNameOperator(int nameOperator) {
        this.nameOperator = nameOperator;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the popOperator.
     */
    public int getPopOperator() {
        return popOperator;
    }

    /**
     * @param popOperator The popOperator to set.
     */
    public void setPopOperator(int popOperator) {
        this.popOperator = popOperator;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the pageRankOperator.
     */
    public int getPageRankOperator() {
        return pagerankOperator;
    }

    /**
     * @param pageRankOperator The pageRankOperator to set.
     */
    public void setPageRankOperator(int pageRankOperator) {
        this.pagerankOperator = pageRankOperator;
        firePropertyChange("DomainConfig", null, null);
    }


    /**
     * @return Returns the lengthOperator.
     */
    public int getLengthOperator() {
        return lengthOperator;
    }

    /**
     * @param lengthOperator The lengthOperator to set.
     */
    public void setLengthOperator(int lengthOperator) {
        this.lengthOperator = lengthOperator;
        firePropertyChange("DomainConfig", null, null);
    }

    /**
     * @return Returns the rankOperator.
     */
    public int getRankOperator() {
        return rankOperator;
    }

    /**
     * @param rankOperator The rankOperator to set.
     */
    public void setRankOperator(int rankOperator) {
        this.rankOperator = rankOperator;
        firePropertyChange("DomainConfig", null, null);
    }
    
    /**
     * @return Returns the domainType.
     */
    public int getDomainType() {
        return domainType;
    }

    /**
     * @param domainType The domainType to set.
     */
    public void setDomainType(int domainType) {
        this.domainType = domainType;
        firePropertyChange("DomainConfig", null, null);
    }    

    /**
     * @return Returns the domainDuration.
     */
    public int getDomainDuration() {
        return domainDuration;
    }

    /**
     * @return the number of days for the domainDuration, or -1 for any.
     */
    public int getExpire() {
        // Maps the stored code to a number of days; for example, domainDuration 3
        // (DURATION_LAST30) returns 30 and 5 (DURATION_LAST90) returns 90.
        switch (domainDuration) {
            case DURATION_ANY: 
                return -1;
            case DURATION_LAST1: 
                return 1;
            case DURATION_LAST7: 
                return 7;
            case DURATION_LAST30: 
                return 30;
            case DURATION_LAST60: 
                return 60;
            case DURATION_LAST90: 
                return 90;
        }
        // Reached for the default -1 or any other unlisted code, which therefore behaves like
        // DURATION_ANY.
        return -1;
    }    
    
    /**
     * @param domainDuration The domainDuration to set.
     */
    public void setDomainDuration(int domainDuration) {
        this.domainDuration = domainDuration;
        firePropertyChange("DomainConfig", null, null);
    }

    public String getTld() {
        return tld;
    }

    /**
     * @param tld The tld to set.
     */
    public void setTld(String tld) {
        // Stored lower-cased so the isTld checks below can search for lower-case text; COM becomes
        // com.
        this.tld = tld != null ? tld.toLowerCase() : null;
        firePropertyChange("DomainConfig", null, null);
    }
    
    public boolean isTldCom() {
        // A substring test, so a tld holding several names such as com,net makes both isTldCom and
        // isTldNet true; any string containing com matches.
        return this.tld != null && this.tld.indexOf("com") != -1;
    }

    public boolean isTldNet() {
        return this.tld != null && this.tld.indexOf("net") != -1;
    }

    public boolean isTldOrg() {
        return this.tld != null && this.tld.indexOf("org") != -1;
    }

    public boolean isSame(DomainConfig config) {
        // Replaces this object's null expression and tld with empty strings in place, without
        // firing an event or setting dirty, so that equals can be called on them. The argument is
        // not normalised, so when its expression or tld is null the result is false.
        if (this.expression == null) {
            this.expression = "";
        }
        if (this.tld == null) {
            this.tld = "";
        }
        // Compares the search criteria only: inFile, outFile, found, skip, maxResults, prefix and
        // suffix are ignored, so two configs differing only there count as the same. A null
        // argument throws NullPointerException.
        return (bpagerank == config.bpagerank
                && pagerank == config.pagerank
                && alexa == config.alexa
                && teoma == config.teoma && alltheweb == config.alltheweb
                && altavista == config.altavista
                && excludeHyphens == config.excludeHyphens
                && excludeNumbers == config.excludeNumbers
                && msn == config.msn
                && hotbot == config.hotbot
                && autodel == config.autodel
                && lycos == config.lycos
                && looksmart == config.looksmart
                && mustLooksmart == config.mustLooksmart
                && dmoz == config.dmoz
                && dmozDir == config.dmozDir
                && google == config.google
                && aol == config.aol 
                && yahoo == config.yahoo 
                && yahooDir == config.yahooDir
                && length == config.length
                && pop == config.pop 
                && rank == config.rank
                && nameOperator == config.nameOperator
                && pagerankOperator == config.pagerankOperator
                && popOperator == config.popOperator 
                && lengthOperator == config.lengthOperator 
                && rankOperator == config.rankOperator
                && domainType == config.domainType
                && domainDuration == config.domainDuration
                && expression.equals(config.expression)
                && tld.equals(config.tld));
    }    
    
    public DomainConfig copy() {
        // Unlike clone, this builds through the constructor, so the copy gets its own
        // PropertyChangeSupport with no listeners and starts with dirty cleared, while file and
        // string references are shared.
        return new DomainConfig(inFile, outFile
                , autodel, bpagerank, pagerank
                , pagerankOperator
                , alexa, teoma, alltheweb, altavista
                , excludeHyphens, excludeNumbers
                , msn, hotbot, lycos, looksmart, mustLooksmart, dmoz, dmozDir
                , google, yahoo, yahooDir, aol, skip
                , length, pop, rank, expression
                , nameOperator, popOperator, lengthOperator, rankOperator
                , domainType, domainDuration, tld
                , maxResults, found, prefix, suffix);
    }    

    public String toLongString() {
        // Starts with Object.toString (class name and hash code) and lists every field, including
        // those left out of isSame.
        return super.toString() + ",inFile=" + inFile
                + ",outFile=" + outFile
                + ",bpagerank=" + bpagerank + ",pagerank=" + pagerank
                + ",pagerankOperator=" + pagerankOperator + "," 
                + "alexa=" + alexa
                + ",teoma=" + teoma + ",alltheweb=" + alltheweb
                + ",altavista=" + altavista + ",excludeHyphens="
                + excludeHyphens + ",excludeNumbers=" + excludeNumbers
                + ",found=" + found + ",msn=" + msn
                + ",hotbot=" + hotbot 
                + ",autodelete=" + autodel
                + ",lycos=" + lycos + ",looksmart=" + looksmart
                + ",mustLooksmart=" + mustLooksmart + ",dmoz=" + dmoz 
                + ",dmozDir=" + dmozDir+ ",google=" + google + ",aol=" + aol
                + ",yahoo=" + yahoo + ",yahooDir=" + yahooDir 
                + ",skip=" + skip + ",maxResults=" + maxResults 
                + ",length=" + length
                + ",pop=" + pop + ",rank=" + rank
                + ",expression=" + expression
                + ",prefix =" + prefix 
                + ",esuffix=" + suffix 
                + ",nameOperator=" + nameOperator 
                + ",popOperator=" + popOperator 
                + ",lengthOperator=" + lengthOperator 
                + ",rankOperator=" + rankOperator 
                + ",domainType=" + domainType
                + ",domainDuration=" + domainDuration
                + ",tld=" + tld; 
    }    

    /**
     * Add a PropertyChangeListener for all properties.
     * 
     * @param listener The PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(
            PropertyChangeListener listener) {
        // These listener methods lock on this object; the setters and firePropertyChange do not.
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Remove a PropertyChangeListener registered for all properties.
     * 
     * @param listener The PropertyChangeListener to be removed
     */
    public synchronized void removePropertyChangeListener(
            PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    /**
     * Add a PropertyChangeListener for a specific property.
     * 
     * @param propertyName The name of the property to listen on.
     * @param listener The PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(String propertyName,
            PropertyChangeListener listener) {
        // Setters only ever fire under the name DomainConfig, so a listener registered for any
        // other name receives no events from this class.
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Remove a PropertyChangeListener for a specific property.
     * 
     * @param propertyName The name of the property that was listened on.
     * @param listener The PropertyChangeListener to be removed
     */
    public synchronized void removePropertyChangeListener(String propertyName,
            PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Check if there are any listeners for a specific property.
     * 
     * @param propertyName the name of the property.
     */
    public synchronized boolean hasListeners(String propertyName) {
        // PropertyChangeSupport also counts listeners registered for all properties, so this
        // returns true whenever any general listener exists.
        return pcs.hasListeners(propertyName);
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        // Skips notification when pcs is null, but dirty is set either way.
        if (pcs != null)
            pcs.firePropertyChange(name, oldValue, newValue);
        
        // Every setter but setFound and setDirty ends here, so any such call marks the object
        // changed even if the value is unchanged.
        dirty = true;
    }
    
    /**
     * @return Returns the dirty.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * @param dirty The dirty to set.
     */
    public void setDirty(boolean dirty) {
        // Lets callers clear or raise the flag directly; the constructors clear it themselves.
        this.dirty = dirty;
    }

    public boolean isDeletedList() {
        // True only for length operator code 0, no expression and a length from 2 to 10; for
        // example lengthOperator 0, expression null and length 5 gives true, while length 11 or a
        // non-empty expression gives false.
        return (this.lengthOperator == 0
                && (expression == null || expression.length() == 0)
                && length >= 2 && length <= 10);
    }

    public String getSummary() {
        // Replaces a null expression with an empty string in place, without an event or dirty
        // flag.
        if (this.expression == null) {
            this.expression = "";
        }
        // Worked example: tld com, length 6, empty expression, excludeHyphens on, maxResults -1
        // and skip 0 give Config [com6 {} XH, MX -1]. A null tld prints as null.
        StringBuffer buf = new StringBuffer("Config [" + this.tld
                + this.length + " {" + this.expression + "} ");
        if (excludeHyphens) {
            buf.append("XH");
        }
        if (excludeNumbers) {
            buf.append("XN");
        }
        // maxResults appears only when it lies outside 1 to 200, so the unset value -1 does show
        // up as MX -1.
        if (maxResults <= 0 || maxResults > 200) {
            buf.append(", MX " + maxResults);
        }
        // Matches hasSkip: only positive skips are shown.
        if (skip > 0) {
            buf.append(", SK " + skip);
        }
        buf.append("]");
        return buf.toString();
    }
    /**
     * These initializers apply to the default constructor only; the full constructor and
     * newDomainConfig overwrite every field, and newDomainConfig's missing-value defaults for
     * flags are false.
     */
    protected boolean alexa = true;

    protected boolean teoma;

    protected boolean alltheweb;

    protected boolean altavista = true;

    protected boolean excludeHyphens;

    protected boolean excludeNumbers;

    protected boolean msn;

    protected boolean hotbot;

    protected boolean autodel;

    protected boolean lycos;

    protected boolean looksmart;

    protected boolean mustLooksmart;

    protected boolean dmoz;

    protected boolean dmozDir;

    protected boolean google;

    protected boolean aol;

    protected boolean yahoo = true;

    protected boolean yahooDir;

    /**
     * -1 marks an unset limit; the has methods test for positive values (skip, maxResults, length)
     * or non-negative ones (pop, rank).
     */
    protected int found = -1;
    
    protected int skip = -1;

    protected int maxResults = -1;

    
    protected int length = -1;

    protected int pop = -1;

    protected int rank = -1;

    /**
     * May be null; isSame and getSummary replace null with an empty string in place.
     */
    protected String expression;    

    protected String prefix;    

    protected String suffix;    

    /**
     * Operator codes default to -1; the meaning of each code is not defined in this class beyond
     * isDeletedList treating lengthOperator 0 specially.
     */
    protected int nameOperator = -1;
    
    protected int pagerankOperator = -1;

    protected int popOperator = -1;

    protected int lengthOperator = -1;

    protected int rankOperator = -1;
    
    /**
     * Passed through and stored unchanged; nothing here interprets domainType.
     */
    protected int domainType = -1;
    
    /**
     * Holds one of the DURATION_ codes or -1; getExpire converts it to days.
     */
    protected int domainDuration = -1;

    /**
     * Always lower case when set through setTld, but isSame and getSummary may also set it to an
     * empty string or read it as null.
     */
    protected String tld;
    
    // javabeans support
    protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    
    /**
     * Set by every firing setter through firePropertyChange and cleared at the end of both
     * constructors or through setDirty.
     */
    protected boolean dirty;
    /**
     * May stay null when newDomainConfig cannot read a path; toXml then leaves the element out.
     */
    protected File inFile;
    protected File outFile;
    
    /**
     * Written under the PageRankOn element and compared by isSame alongside the threshold.
     */
    protected boolean bpagerank;    
    /**
     * Has no initializer, so the default constructor leaves it 0, whereas newDomainConfig uses -1
     * when the value is missing.
     */
    protected int pagerank;


}
