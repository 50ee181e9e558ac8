/*
 * Tests MediaHelper.compressVideo on a small file in the app cache. Robolectric's metadata shadow
 * is primed with the video's width and height; the returned path must point into the app's videos
 * folder and hold exactly the original bytes.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.prirero.android.PrireRoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A picked video is prepared for the script: its size is read from the video, and it is copied
 * (this build has no encoder) to the app's videos folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaHelperTest {

    @Test
    public void pickedVideoIsCopiedIntoTheVideosFolder() throws Exception {
        PrireRoApplication app = PrireRoApplication.getInstance();
        File video = new File(app.getCacheDir(), "clip.mp4");
        // The content only has to be recognisable after copying, since the test compares the bytes
        // exactly.
        byte[] content = "ftyp isom video".getBytes(StandardCharsets.UTF_8);
        Files.write(video.toPath(), content);
        Uri uri = Uri.fromFile(video);
        // The shadow answers only for data sources registered here, so the Uri must be the same
        // one later passed to compressVideo; width 640 and height 360 are registered as separate
        // keys.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");

        File prepared = new File(MediaHelper.INSTANCE.compressVideo(uri));

        // The copy is named file.mp4 even though the source is clip.mp4; the path is also passed
        // as the failure message.
        assertTrue(prepared.getPath(), prepared.getPath().endsWith("PrireRo/Videos/file.mp4"));
        assertArrayEquals(content, Files.readAllBytes(prepared.toPath()));
    }
}
