package com.telnorix.web;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class URLParserTest {
    /** A relative link on a script page resolves in the page's folder, as on an html page. */
    @Test
    public void relativeLinkOfAScriptPageStaysInItsFolder() throws Exception {
        byte[] page = "<a href=\"item.php?id=1\">one</a> <a href=\"/top.html\">top</a>".getBytes();
        assertArrayEquals(new String[] { "http://www.site.example/shop/item.php?id=1",
                "http://www.site.example/top.html" }, new URLParser(new ByteArrayInputStream(page),
                "http://www.site.example/shop/list.php").getURLs());
    }
}
