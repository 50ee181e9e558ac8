/*
 * Tests that Themer takes a background image named in theme directives from the active event's
 * database and sets it on the view. The test registers a fresh active event, stores a theme
 * document with two PNG attachments and loads an event theme. It then themes two text views and
 * polls the main looper until both have a background, since the images arrive asynchronously.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * A theme's background image is read from the "theme" document of the event's database and set on
 * the themed view; a name with caps ("_rTxLxBxR") becomes a nine-patch.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemedBackgroundImageTest {

    /** A 16x9 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAJCAIAAAC0SDtlAAAAFElEQVR4nGOQ63hKEmIY1TAoNAAA/UPeMfASKSwAAAAASUVORK5CYII=";

    @Test
    public void themeImagesComeFromTheEventsThemeDocument() throws Exception {
        EventInfo info = new EventInfo();
        // System.nanoTime makes the event id unique to this run, so the theme document is created
        // for an event no earlier run used.
        info.setEventId("E-themeimg-" + System.nanoTime());
        info.setPersonId("P-themeimg");
        PrireRoEvent event = new PrireRoEvent("CODE-THEMEIMG", "https://node.example", info);
        // Adding the event to the me-doc and making it active is what lets the theme lookup reach
        // its database.
        MeDoc.getMeDocSync().addEvent(event);
        PrireRoApplication.getInstance().setActiveEvent(event);
        Map<String, Object> attachments = new HashMap<>();
        // Both attachments hold the same image; only the names differ, and the r2x3x2x3 suffix on
        // the second is what makes it a nine-patch.
        attachments.put("hall.png", png());
        attachments.put("badge_r2x3x2x3.png", png());
        Map<String, Object> theme = new HashMap<>();
        theme.put("_id", "theme");
        theme.put("_attachments", attachments);
        event.getEventDatabase().create(theme);
        // Loads an event theme with an empty directive object before theming, so only the
        // directives passed to themeTextView below name the images.
        ThemeHelper.getInstance().loadEventTheme(new EventTheme(ObjectMapperFactory.getObjectMapper().createObjectNode(), false));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView title = new TextView(activity);
        TextView badge = new TextView(activity);

        Themer.themeTextView("title", title, ObjectMapperFactory.getObjectMapper().readTree(
                "{\"title\":{\"background_image\":\"hall.png\"}}"));
        Themer.themeTextView("badge", badge, ObjectMapperFactory.getObjectMapper().readTree(
                "{\"badge\":{\"background_image\":\"badge_r2x3x2x3.png\"}}"));
        // Polls for up to 10 seconds, sleeping 20 ms and draining the main looper on each pass,
        // until both views have a background.
        long end = System.currentTimeMillis() + 10000;
        while ((title.getBackground() == null || badge.getBackground() == null) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The plain name gives a BitmapDrawable at the image's full width of 16 pixels; the capped
        // name gives a NinePatchDrawable.
        assertTrue(title.getBackground() instanceof BitmapDrawable);
        assertEquals(16, ((BitmapDrawable) title.getBackground()).getBitmap().getWidth());
        assertTrue(badge.getBackground() instanceof NinePatchDrawable);
    }

    /**
     * Builds an inline attachment entry: the content type plus the image data as base64 text.
     */
    private static Map<String, Object> png() {
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("content_type", "image/png");
        attachment.put("data", PNG);
        return attachment;
    }
}
