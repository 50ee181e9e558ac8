package com.prirero.android.models.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** UrlCacher copies plain paths as files and loads http(s) URLs; CouchSourceLoader takes default ports from here. */
public class UriSchemeTest {

    @Test
    public void pathsWithoutSchemeAreFilesAndSchemesMatchIgnoringCase() {
        assertEquals(UriScheme.FILE, UriScheme.fromUriString("/data/user/0/cache/logo.png"));
        assertEquals(UriScheme.FILE, UriScheme.fromUriString("images/a:b.png"));
        assertEquals(UriScheme.HTTPS, UriScheme.fromUriString("HTTPS://node.example/a"));
        assertEquals(UriScheme.UNKNOWN, UriScheme.fromUriString("ftp://node.example/a"));
        assertEquals(443, UriScheme.fromSchemeString("https").getDefaultPort());
    }
}
