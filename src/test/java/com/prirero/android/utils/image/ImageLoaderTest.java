/*
 * Robolectric test of ImageLoader. It creates an event with a unique id, adds it to the
 * me-document and makes it active, then stores a document cover with a PNG attachment in the
 * event's database. ImageLoader is asked to show the attachment's URL in a 160x90 ImageView. The
 * test polls until the listener gets the drawable, then checks the bitmap was scaled to the view's
 * size and set on the view.
 */
package com.prirero.android.utils.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** An image on the active event's node is read from the event's database and shown. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /** A 16x9 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAJCAIAAAC0SDtlAAAAFElEQVR4nGOQ63hKEmIY1TAoNAAA/UPeMfASKSwAAAAASUVORK5CYII=";

    @Test
    public void imageOfTheEventsNodeComesFromItsDatabase() throws Exception {
        EventInfo info = new EventInfo();
        // nanoTime gives a fresh id per run, so creating the cover document never meets one from
        // an earlier run.
        info.setEventId("E-image-" + System.nanoTime());
        info.setPersonId("P-image");
        PrireRoEvent event = new PrireRoEvent("CODE-IMAGE", "https://node.example", info);
        MeDoc.getMeDocSync().addEvent(event);
        PrireRoApplication.getInstance().setActiveEvent(event);
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("content_type", "image/png");
        // The attachment is given inline as Base64 data with its content type.
        attachment.put("data", PNG);
        Map<String, Object> doc = new HashMap<>();
        doc.put("_id", "cover");
        doc.put("_attachments", Collections.singletonMap("cover.png", attachment));
        event.getEventDatabase().create(doc);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        // The layout size 160x90 is the target the loaded image is fitted to.
        activity.setContentView(view, new FrameLayout.LayoutParams(160, 90));
        AtomicReference<Drawable> loaded = new AtomicReference<>();

        // The URL is the event database's URL followed by the document id cover and the attachment
        // name cover.png.
        ImageLoader.displayImage(event.getEventDatabase().getUrlBuilder().pathSegment("cover").pathSegment("cover.png").toUrlString(),
                view, new ImageLoader.ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Drawable resource) {
                        loaded.set(resource);
                    }
                });
        long end = System.currentTimeMillis() + 10000;
        // Polls up to 10 s; loading finishes asynchronously, and its callback runs once the main
        // looper is idled.
        while (loaded.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The 16x9 picture, fitted to the 160x90 view.
        android.graphics.Bitmap bitmap = ((BitmapDrawable) loaded.get()).getBitmap();
        // 16x9 scaled tenfold gives 160x90, the same ratio, so the whole picture fills the view.
        assertEquals("160x90", bitmap.getWidth() + "x" + bitmap.getHeight());
        // The drawable passed to the listener is the same one set on the view.
        assertEquals(loaded.get(), view.getDrawable());
    }
}
