/*
 * Checks the cache directory split: clearing a session deletes its files, clearTmpCache deletes
 * files in a later session's directory, and a file in the core cache directory survives both.
 */
package com.evvivo.common.files.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheDirectoriesTest {

    @Test
    public void sessionFilesGoWithTheirSessionAndTheTemporaryCacheButTheCoreCacheStays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File core = new File(CacheDirectories.getCoreCacheDir(context), "engine.bin");
        // createNewFile returns false if the file already exists, so this also catches a file left
        // over from another run.
        assertTrue(core.createNewFile());
        CacheDirectories session = new CacheDirectories(context);
        File sessionFile = new File(new File(session.getSessionDir(), "frames"), "1.jpg");
        assertTrue(sessionFile.getParentFile().mkdirs() && sessionFile.createNewFile());

        session.clear();
        assertFalse(sessionFile.exists());
        // A new instance after clear still yields a usable session directory for the second file.
        File other = new File(new CacheDirectories(context).getSessionDir(), "2.jpg");
        assertTrue(other.createNewFile());
        CacheDirectories.clearTmpCache(context);

        assertFalse(other.exists());
        assertTrue(core.exists());
    }
}
