// Stand-in for Couchbase Lite 1.x com.couchbase.lite.support.FileDirUtils (file-name helpers of database files).
package com.couchbase.lite.support;

import java.io.File;

public class FileDirUtils {

    /**
     * Database name of a database file path: the file name without its extension, with the ':'
     * that stands for '/' in file names turned back. "/data/files/event_1.cblite" gives
     * "event_1".
     */
    public static String getDatabaseNameFromPath(String path) {
        String fileName = new File(path).getName();
        int dot = fileName.lastIndexOf('.');
        String name = dot > 0 ? fileName.substring(0, dot) : fileName;
        return name.replace(':', '/');
    }

    /** File name (without extension) that stores the database of the given name. */
    public static String getFileNameForDatabase(String databaseName) {
        return databaseName.replace('/', ':');
    }

    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return fileOrDirectory.delete() || !fileOrDirectory.exists();
    }
}
