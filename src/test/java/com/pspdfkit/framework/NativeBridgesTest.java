/*
 * Feeds small inputs to the Java helpers that pass data to and from the native core, and checks
 * what comes back. The helpers are a pager over a point list, readers of values at byte offsets in
 * a buffer, a boolean predicate used in an Rx filter, a renderer factory over an opened one-page
 * PDF, and the image factory reading a PNG file. Each test stands alone; the PDF and image tests
 * write their input into a temporary folder that the rule deletes afterwards.
 */
package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Pair;

import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.framework.jni.NativeImage;
import com.pspdfkit.framework.jni.NativeImageEncoding;
import com.pspdfkit.framework.jni.NativeImageFactory;
import com.pspdfkit.utils.Size;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

/** What the native core is handed: points in ranges, tables read in place, renderers over a document, and images read from a file. */
@RunWith(RobolectricTestRunner.class)
public class NativeBridgesTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pointsAreServedInRangesClampedToTheList() {
        // The expectations fit a start index and an exclusive end clamped to the list: (1, 10)
        // yields the points at indices 1 and 2, and (2, 1), whose end lies before its start,
        // yields nothing.
        PointsPager pager = new PointsPager(Arrays.asList(new PointF(1, 1), new PointF(2, 2), new PointF(3, 3)));

        assertEquals(3, pager.size());
        assertEquals(List.of(new PointF(2, 2), new PointF(3, 3)), pager.get(1, 10));
        assertTrue(pager.get(2, 1).isEmpty());
    }

    @Test
    public void nativeTablesAreReadInPlaceAndOnlyTrueValuesPassThePredicate() {
        // Absolute puts leave the position at 0, so bytes 0 to 3 hold the int -1 and bytes 4 to 7
        // hold the float 2.5, in ByteBuffer's default big-endian order.
        ByteBuffer buffer = ByteBuffer.allocate(8).putInt(0, -1).putFloat(4, 2.5f);

        // The reader must treat the four bytes as unsigned, so -1 comes back as 2^32 - 1 =
        // 4294967295 and not as a negative long.
        assertEquals(4294967295L, new FlatBufferTableReader().init(0, buffer).getValue());
        // init takes the offset where the value starts, here 4 for the float.
        assertEquals(2.5f, new FloatValueTable().init(4, buffer).getFloatValue(), 0f);
        // Of true, false, true, only the two true values pass, so the count is 2.
        assertEquals(2L, (long) Observable.just(true, false, true).filter(BooleanPredicate.instance).count().blockingGet());
    }

    @Test
    public void theFactoryMakesRenderersOverTheDocumentWithTheCacheOn() throws Exception {
        File file = folder.newFile("page.pdf");
        // A minimal one-page PDF with a 600 by 800 media box, written as ISO-8859-1 so each
        // character becomes exactly one byte.
        Files.write(file.toPath(), ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 600 800] >> endobj\n"
                + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        // The cast expects the loader to return the framework's document handle type.
        DocumentHandle handle = (DocumentHandle) PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        RendererFactory factory = new RendererFactory();

        // The plain renderer must keep the very handle it was built from, and the tile and flat
        // renderers must both come with caching enabled.
        assertSame(handle, factory.createRenderer(handle).getDocument());
        assertTrue(factory.createTileRenderer(handle).isUseCache());
        assertTrue(factory.createFlatRenderer(handle).isUseCache());
    }

    @Test
    public void anImageFileIsHandedOnInItsOwnEncoding() throws Exception {
        File file = folder.newFile("image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(5, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Read from a file URI, the image must report the file's own PNG encoding and the bitmap's
        // 5 by 7 size.
        Pair<NativeImage, Size> image = NativeImageFactory.fromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(file));

        assertEquals(NativeImageEncoding.PNG, image.first.getEncoding());
        assertEquals(new Size(5, 7), image.second);
    }
}
