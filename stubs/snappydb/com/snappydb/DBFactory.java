// Stand-in for SnappyDB's com.snappydb.DBFactory (opens a named store in the app's files directory).
package com.snappydb;

import android.content.Context;

import com.snappydb.internal.DBImpl;

import java.io.File;

public class DBFactory {

    private DBFactory() {
    }

    /**
     * Opens (creating if needed) the store called dbName under the app's files directory. The
     * same name gives the same data after a restart.
     */
    public static DB open(Context ctx, String dbName) throws SnappydbException {
        if (ctx == null) {
            throw new SnappydbException("No context to open " + dbName);
        }
        return new DBImpl(new File(ctx.getFilesDir(), dbName));
    }
}
