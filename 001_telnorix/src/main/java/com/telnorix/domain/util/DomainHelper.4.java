package com.telnorix.domain.util;
import com.telnorix.domain.DomainMain;
import com.telnorix.web.UrlSubmission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

public class DomainHelper {
    /**
     * Returns {count, rank}. count is the total hits parsed from the first results page, or 0 if
     * it never appeared. rank is the 1-based position of the first result whose line contains
     * match, or -1. Pages are fetched 10 results at a time until maxRank is reached, a match is
     * found, or the pages run out.
     */
    public static int[] rankLycos(
        final String keyword,
        final String match,
        int maxRank,
        final TaskAborter aborter) throws IOException {
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("Keyword not specified");
        }
        // The keyword is searched as a phrase. It is wrapped in double quotes unless it already
        // starts or ends with one, so abc becomes "abc" and "abc" is left as is.
        String key = keyword;
        if (!(key.startsWith("\"") || key.endsWith("\""))) {
            key = '"' + key + '"';
        }
        try {
            BufferedReader reader;
            String line;
            String recentLine = "";
            int count = -1;
            int pos;
            
            String host = "www.lycos.com";
            String startMatch = "class=\"lr\">";
            String LYCOS_URL = "http://search.lycos.com/default.asp?pmore=more&ca=w&gi=0&query=";
            String browseUrl = LYCOS_URL + URLEncoder.encode(key, "UTF-8");
            // maxRank may shrink inside the loop once the total is known, so the loop never asks
            // for pages past the last hit.
            for (int start = 1; start <= maxRank; start += 10) {
                // With no match to look for, only the total is wanted. This stops the loop after
                // the first page, and that page normally returns earlier as soon as the total is
                // parsed.
                if ((match == null || match.length() == 0) &&
                        ((start > 1 || (count >= 0)))) {
                    break;
                }
                // Abort is checked before each request and again for every line read, so a cancel
                // takes effect without waiting for a whole page.
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Lycos search aborted");
                }
                UrlSubmission submission = null;
                if (start == 0) {
                    submission = DomainHelper.newGet(browseUrl);
                } else {
                    submission = DomainHelper.newGet(browseUrl + "&first=" + start);
                }
                submission.addProperty("referer", "http://" + host);
                submission.addProperty("host", host + ":80");
                
                DomainMain.getInstance().debug("DomainHelper.rankLycos(" + key + ") URL " + submission);
                
                reader = new BufferedReader(new InputStreamReader(submission.submit()));
                recentLine = "";
                while ((line = reader.readLine()) != null) {
                    if (aborter != null && aborter.isAbort()) {
                        throw new AbortException("Lycos search aborted");
                    }
                    // The total is parsed only once, from the first page that shows it. Later
                    // pages skip this test because count is no longer -1.
                    if (count == -1 && 
                        ((pos = line.indexOf("1 thru 10 of ")) != -1)) {
                        pos += "1 thru 10 of ".length();
                        count = DomainHelper.parseInt(line.substring(pos, line.indexOf("<", pos)));
                        // Clamping to the total stops paging early. For example, maxRank 50 with
                        // 23 hits stops after the page starting at 21.
                        if (maxRank > count) {
                            maxRank = count;
                        }
                        if (match == null || match.length() == 0) {
                            reader.close();
                            return new int[]{count, -1};
                        }
                        continue;
                    }
                    // The rank number sits on the line before the matching result link
                    if (((pos = line.indexOf("return SS('")) != -1) &&
                        (line.indexOf(match, pos) != -1)) {
                        // The rank text runs from the end of startMatch to the next '.'. For
                        // example, class="lr">7. gives 7.
                        pos = recentLine.indexOf(startMatch) + startMatch.length();
                        int rank = DomainHelper.parseInt(recentLine.substring(pos, recentLine.indexOf(".", pos)));
                        return new int[]{count, rank};
                    }
                    recentLine = line;
                }
                reader.close();
                // Runs only after a page with no match, so the pause between searches falls
                // between page requests.
                ConfigManager.getInstance().waitBetweenSearches();
            }
            // count stays -1 when no page ever showed a total. It is reported as 0 so callers
            // never see a negative total.
            if (count < 0) {
                count = 0;
            }
            return new int[]{count, -1};
        } catch (RuntimeException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new IOException(ex.toString());
        }
    }

    /**
     * Returns the total hit count for the quoted keyword from a single results page. Returns 0
     * when the "Showing Results 1 - 10 of " text never appears.
     */
    public static int countHotbot(final String keyword,
        final TaskAborter aborter) throws IOException {

        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("Keyword not specified");
        }
        String key = keyword;
        if (!(key.startsWith("\"") || key.endsWith("\""))) {
            key = '"' + key + '"';
        }
        try {
            String host = "www.hotbot.com";
            String url =
                "http://" + host + 
                "/default.asp?first=1&page=more&ca=w&prov=Inktomi&date=&pc=&pcx=&pcu=&query=" + 
                URLEncoder.encode(key, "UTF-8");

            UrlSubmission submission = DomainHelper.newGet(url);
            submission.addProperty("referer", "http://www.hotbot.com");
            submission.addProperty("host", "www.hotbot.com:80");
            BufferedReader reader = new BufferedReader(new InputStreamReader(submission.submit()));
            String line;
            String startMatch = "Showing Results 1 - 10 of ";
            int pos;
            int count = 0;
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Hotbot search aborted");
            }
            while ((line = reader.readLine()) != null) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Hotbot search aborted");
                }
                if ((pos = line.indexOf(startMatch)) != -1) {
                    pos += startMatch.length();
                    // The count ends at the closing parenthesis after the phrase, and reading
                    // stops at the first occurrence.
                    count = DomainHelper.parseInt(line.substring(pos, line.indexOf(")", pos)));
                    break;
                }
            }
            reader.close();
            if (count < 0) {
                count = 0;
            }
            return count;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new IOException(ex.toString());
        }
    }


    /**
     * Same contract as rankLycos: returns {count, rank}, with rank -1 when not found and count 0
     * when the total is never seen. Pages step by 10 up to maxRank.
     */
    public static int[] rankHotbot(final String keyword,
        final String match, 
        int maxRank,
        final TaskAborter aborter) throws IOException {

        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("Keyword not specified");
        }
        String key = keyword;
        if (!(key.startsWith("\"") || key.endsWith("\""))) {
            key = '"' + key + '"';
        }

        try {
            String host = "www.hotbot.com";
            String HOTBOT_URL = 
                "http://www.hotbot.com/default.asp?page=more&ca=w&prov=Inktomi&date=&pc=&pcx=&pcu=&query=";
            String browseUrl = HOTBOT_URL + URLEncoder.encode(key, "UTF-8");
            int pos;
            int count = -1;
            String match1 = "Showing Results 1 - ";
            String matchStart = "<a onmouseover=\"window.status='";
            String matchEnd = "\"res\"><b>";
            for (int start = 1; start <= maxRank; start += 10) {
                if ((match == null || match.length() == 0) &&
                        ((start > 1 || (count >= 0)))) {
                    break;
                }
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Hotbot search aborted");
                }
                UrlSubmission submission = null;
                if (start == 0) {
                    submission = DomainHelper.newGet(browseUrl);
                } else {
                    submission = DomainHelper.newGet(browseUrl + "&first=" + start);
                }
                submission.addProperty("host", host + ":80");
                DomainMain.getInstance().debug("DomainHelper.rankHotbot(" + key + ") URL " + submission);

                BufferedReader reader = new BufferedReader(new InputStreamReader(submission.submit()));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (aborter != null && aborter.isAbort()) {
                        throw new AbortException("Hotbot search aborted");
                    }
                    if (count == -1 && ((pos = line.indexOf(match1)) != -1)) {
                        // The total follows " of " in the "Showing Results 1 - n of total)" text.
                        // The +4 skips that separator.
                        pos = line.indexOf(" of ", pos) + 4;
                        int posEnd = line.indexOf(")", pos);
                        count = DomainHelper.parseInt(line.substring(pos, posEnd));
                        if (maxRank > count) {
                            maxRank = count;
                        }
                        if (match == null || match.length() == 0) {
                            reader.close();
                            return new int[]{count, -1};
                        }
                        continue;
                    }
                    if (((pos = line.indexOf(matchStart)) != -1) &&
                        (line.indexOf(match, pos) != -1)) {
                        // Here the rank is taken from the same line as the matching link, between
                        // matchEnd and the next '.'.
                        pos = line.indexOf(matchEnd) + matchEnd.length();
                        int posEnd = line.indexOf(".", pos); 
                        int rank = DomainHelper.parseInt(line.substring(pos, posEnd));
                        return new int[]{count, rank};
                    }
                }
                reader.close();
                ConfigManager.getInstance().waitBetweenSearches();
            }
            if (count < 0) {
                count = 0;
            }
            return new int[]{count, -1};

        } catch (RuntimeException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new IOException(ex.toString());
        }
    }


    /**
     * Returns {count, rank} from Yahoo web or directory search, selected by fromYahooDir, at 20
     * results per page. rank is counted across pages as resultCount plus the item's position
     * within the current page.
     */
    public static int[] rankYahoo(boolean fromYahooDir, final String keyword, final String match, 
        int maxRank, final TaskAborter aborter) throws IOException {
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("Keyword not specified");
        }
        String key = keyword;
        if (!(key.startsWith("\"") || key.endsWith("\""))) {
            key = '"' + key + '"';
        }
        try {
            BufferedReader reader;
            String line;
            int pos;
            int count = -1;
            int matchSiteCount = 0;
            UrlSubmission submission = null;
            String host = "search.yahoo.com";
            String YAHOO_DIR_URL = 
                "http://" + host+ "/search/dir?ei=UTF-8&h=s&p=";
            String YAHOO_URL = 
                "http://" + host + "/bin/search?ei=UTF-8&p=";
            String browseUrl = null;
            if (fromYahooDir) {
                browseUrl = YAHOO_DIR_URL + URLEncoder.encode(key, "UTF-8");
            } else {
                browseUrl = YAHOO_URL + URLEncoder.encode(key, "UTF-8"); 
            }
            
            String matchSiteCountStart = "<ol start=";
            String matchSiteCountStartAlt = "<ul>";
            
            String match1 = "<title>Yahoo! Search Results for ";
            String keywordModified = null;
            boolean yahooChangedKeyword = false;
            String matchStart = "out of ";
            boolean inRange = false;
            
            int resultCount = 0;
            for (int start = 1; start <= maxRank; start += 20) {
                if ((match == null || match.length() == 0) &&
                        ((start > 1 || (count >= 0)))) {
                    break;
                }
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Yahoo search aborted");
                }
                submission = DomainHelper.newGet(browseUrl + "&b=" + start);
                submission.addProperty("referer", "http://" + host);
                submission.addProperty("host", host + ":80");
                
                DomainMain.getInstance().debug("DomainHelper.rankYahoo(" + key + ") URL " + submission);
                
                reader = null;
                // An IOException whose text contains "999" ends paging quietly, and the method
                // returns whatever was gathered so far. Any other IOException is rethrown.
                try {
                    reader = new BufferedReader(new InputStreamReader(submission.submit()));
                    // matchSiteCount restarts for each page. The running offset across pages lives
                    // in resultCount.
                    matchSiteCount = 0;
                } catch (IOException ex) {
                    if (ex.toString().indexOf("999") != -1) {
                        break;
                    }
                    throw ex;
                }
                while ((line = reader.readLine()) != null) {
                    if (aborter != null && aborter.isAbort()) {
                        throw new AbortException("Yahoo search aborted");
                    }
                    // Result items are counted only after a list opening tag has been seen.
                    // inRange is never reset, so it stays true for later pages.
                    if (line.indexOf(matchSiteCountStart) != -1 ||
                        line.indexOf(matchSiteCountStartAlt) != -1) {
                        inRange = true;
                        continue;
                    }
                    
                    // The title echoes the term the engine actually searched, and &quot; is turned
                    // back into a quote before comparing. If the term differs from key, ignoring
                    // case, the results are not for this phrase, and both the line loop and the
                    // page loop stop with rank -1.
                    if (keywordModified == null &&
                            (pos = line.indexOf(match1)) != -1) {
                        pos += match1.length();
                        keywordModified = line.substring(pos, line.indexOf("<", pos));
                        if (keywordModified.startsWith("&quot;")) {
                            keywordModified    = '"' + keywordModified.substring(6);
                        }
                        if (keywordModified.endsWith("&quot;")) {
                            keywordModified = 
                                keywordModified.substring(0, keywordModified.length()-6) + '"';
                        } 
                        if (!key.equalsIgnoreCase(keywordModified)) {
                            yahooChangedKeyword = true;
                        }
                    }
                    if (yahooChangedKeyword) {
                        DomainMain.getInstance().debug
                            ("Yahoo magically changd search term from [" + key + "] to [" + keywordModified + 
                             "], damn.");
                        break;
                    }
                    if (count == -1 && line.startsWith(matchStart)) {
                        count = DomainHelper.parseInt(line.substring(matchStart.length()));
                        if (maxRank > count) {
                            maxRank = count;
                        }
                        if (match == null || match.length() == 0) {
                            reader.close();
                            return new int[]{count, -1};
                        }
                    }                    
                    // A line counts as a result item when it begins with <li> but is not a bare
                    // <li>. For example, the 3rd item on the second page gives rank 20 + 3 = 23.
                    if (inRange && line.startsWith("<li>") &&
                        !line.endsWith("<li>")) {
                        matchSiteCount++;
                        if (line.indexOf(match) != -1) {
                            return new int[]{count, resultCount + matchSiteCount};
                        }
                    }
                }
                reader.close();
                if (yahooChangedKeyword) {
                    break;
                }
                
                // Keeps rank numbering in step with the &b= offset, which also advances by 20.
                resultCount += 20;
                ConfigManager.getInstance().waitBetweenSearches();
            }
            
            if (count < 0) {
                count = 0;
            }
            return new int[]{count, -1};

        } catch (RuntimeException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new IOException(ex.toString());
        }
    }

    /**
     * Same contract as rankYahoo, but it uses the advanced directory form with n=100. It follows
     * the page's own "next 100" link instead of building offsets, so start counts from 0 in steps
     * of 100.
     */
    public static int[] rankAdvancedYahooDir(final String keyword, final String match, 
        int maxRank, final TaskAborter aborter) throws IOException {
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("Keyword not specified");
        }
        String key = keyword;
        if (!(key.startsWith("\"") || key.endsWith("\""))) {
            key = '"' + key + '"';
        }
        try {
            BufferedReader reader;
            String line;
            int pos;
            int count = -1;
            int matchSiteCount = 0;
            String host = "search.yahoo.com";
            
            String YAHOO_ADV_DIR_URL = "http://" + host + "/search/validate?accept_uri="
                + URLEncoder.encode("http://" + host + "/search/dir", "UTF-8")
                + "&cancel_uri="
                + URLEncoder.encode("http://search.yahoo.com/dir/advanced", "UTF-8")
                + "&vp=&vo=&vm=p&ve=&vd=all&va="
                + URLEncoder.encode(key, "UTF-8")
                + "&fl=0&ei="
                + URLEncoder.encode("ISO-8859-1", "UTF-8")
                + "&x=op&r=all&n=100&prev_vm=p";
            String browseUrl = YAHOO_ADV_DIR_URL;
             
            String matchSiteCountStart = "<ol start=";
            String matchSiteCountStartAlt = "<ul>";
            
            String match1 = "<title>Yahoo! Search Results for ";
            String keywordModified = null;
            boolean yahooChangedKeyword = false;
            String matchStart = "out of ";
            boolean inRange = false;
            String nextUrl = browseUrl;
            String nextMatchStart = "\">next 100"; 
            
            int resultCount = 0;
            for (int start = 0; start < maxRank; start += 100) {
                if ((match == null || match.length() == 0) &&
                        ((start > 0) || (count >= 0))) {
                    break;
                }
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Advanced Yahoo search aborted");
                }
                
                UrlSubmission submission = null;
                submission = DomainHelper.newGet(nextUrl);
                submission.addProperty("referer", "http://" + host);
                submission.addProperty("host", host + ":80");
                
                DomainMain.getInstance().debug("DomainHelper.rankAdvancedYahooDir(" + key + ") URL " + submission);
                
                reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(submission.submit()));
                    matchSiteCount = 0;
                } catch (IOException ex) {
                    if (ex.toString().indexOf("999") != -1) {
                        break;
                    }
                    throw ex;
                } 
                // Cleared before each page is read. If the page has no "next 100" link, nextUrl
                // stays null for the next request.
                nextUrl = null;
                while ((line = reader.readLine()) != null) {
                    if (aborter != null && aborter.isAbort()) {
                        throw new AbortException("Yahoo search aborted");
                    }
                    if (line.indexOf(matchSiteCountStart) != -1 ||
                        line.indexOf(matchSiteCountStartAlt) != -1) {
                        inRange = true;
                        continue;
                    }
                    if (keywordModified == null &&
                            (pos = line.indexOf(match1)) != -1) {
                        pos += match1.length();
                        keywordModified = line.substring(pos, line.indexOf("<", pos));
                        // Unlike rankYahoo, the &quot; markers here are removed rather than turned
                        // into quote characters before the comparison with key.
                        if (keywordModified.startsWith("&quot;")) {
                            keywordModified    = keywordModified.substring(6);
                        }
                        if (keywordModified.endsWith("&quot;")) {
                            keywordModified = 
                                keywordModified.substring(0, keywordModified.length()-6);
                        } 
                        if (!key.equalsIgnoreCase(keywordModified)) {
                            yahooChangedKeyword = true;
                        }
                    }
                    if (yahooChangedKeyword) {
                        DomainMain.getInstance().debug
                            ("Yahoo magically changd search term from [" + key + "] to [" + keywordModified + 
                             "], damn.");
                        break;
                    }
                    if (count == -1 && line.startsWith(matchStart)) {
                        count = DomainHelper.parseInt(line.substring(matchStart.length()));
                        if (maxRank > count) {
                            maxRank = count;
                        }
                        if (match == null || match.length() == 0) {
                            reader.close();
                            return new int[]{count, -1};
                        }
                        continue;
                    }                    
                    // Remember the link to the next page of results
                    if (nextUrl == null && ((pos = line.indexOf(nextMatchStart)) != -1)) {
                        // Scans back from the "next 100" marker to the opening quote of the href
                        // value, so nextUrl is the text between that quote and the marker.
                        int posStart = pos - 1;
                        while (line.charAt(posStart) != '"')  {
                            posStart--;
                        }
                        nextUrl = line.substring(posStart+1, pos); 
                        continue;
                    }
                    
                    if (inRange && line.startsWith("<li>") &&
                        !line.endsWith("<li>")) {
                        matchSiteCount++;
                        if (line.indexOf(match) != -1) {
                            return new int[]{count, resultCount + matchSiteCount};
                        }
                    }
                }
                reader.close();
                if (yahooChangedKeyword) {
                    break;
                }
                
                // Each followed link advances 100 results, matching n=100 in the first request.
                resultCount += 100;
                ConfigManager.getInstance().waitBetweenSearches();
            }
            
            if (count < 0) {
                count = 0;
            }
            return new int[]{count, -1};

        } catch (RuntimeException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new IOException(ex.toString());
        }
    }

}
