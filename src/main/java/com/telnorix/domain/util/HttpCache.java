package com.telnorix.domain.util;

import com.telnorix.domain.DomainMain;
import com.telnorix.util.IOHelper;
import com.telnorix.web.CookieManager;
import com.telnorix.web.UrlSubmission;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * This class extends UrlSubmission to automatically store retrieved url page in
 * cache. If you subsequently ask for the same page, you will get it supplied
 * from cache automatically
 * 
 */
public class HttpCache extends UrlSubmission {

    public HttpCache() {
    }

    public HttpCache(URL url) {
        super(url);
    }

    public HttpCache(final CookieManager cookieManager) {
        super(cookieManager);
    }

    public HttpCache(final CookieManager cookieManager, final URL url) {
        super(cookieManager, url);
    }

    /**
     * The cache key is this submission's toString(), so submissions that print the same share one
     * entry. Each call returns a new stream over the stored bytes.
     */
    public synchronized InputStream submit() throws IOException {
        String key = toString();
        byte contentBytes[] = null;
        String cachedContents = DomainMain.getInstance().getCache()
                .get(key);
        // one char a byte, so a page comes back from the cache as sent, a gzip-compressed one too
        if (cachedContents != null) {
            contentBytes = cachedContents.getBytes("ISO-8859-1");
        }
        if (contentBytes == null) {
            // Only a cache miss reaches the network. The whole response is read into memory before
            // it is cached and returned.
            contentBytes = IOHelper.load(super.submit());
            DomainMain.getInstance().getCache()
                    .put(key, new String(contentBytes, "ISO-8859-1"));
        }
        return new ByteArrayInputStream(contentBytes);
    }
}
