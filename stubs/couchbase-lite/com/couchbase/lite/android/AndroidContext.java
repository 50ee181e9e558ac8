// Stand-in for Couchbase Lite 1.x com.couchbase.lite.android.AndroidContext (wraps an Android Context).
package com.couchbase.lite.android;

import java.io.File;

/**
 * Only getFilesDir here; Couchbase Lite's also gives getTempDir.
 */
public class AndroidContext implements com.couchbase.lite.Context {
    private final android.content.Context wrappedContext;

    public AndroidContext(android.content.Context wrappedContext) {
        this.wrappedContext = wrappedContext;
    }

    public android.content.Context getWrappedContext() {
        return wrappedContext;
    }

    @Override
    public File getFilesDir() {
        return wrappedContext.getFilesDir();
    }
}
