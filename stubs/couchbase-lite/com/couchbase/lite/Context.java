// Stand-in for Couchbase Lite 1.x com.couchbase.lite.Context (platform context of a Manager).
package com.couchbase.lite;

import java.io.File;

public interface Context {
    /** The directory the Manager keeps its databases in. */
    File getFilesDir();
}
