package com.prirero.android.helpers;

import java.io.File;

public final class FileHelper {

    /** Size of the byte buffers files and streams are copied with. */
    public static final int readBufferDefaultSize = 8192;

    private FileHelper() {
    }

    /**
     * A file worth reading: not null, an existing regular file, and not empty.
     */
    public static boolean isValid(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }
}
