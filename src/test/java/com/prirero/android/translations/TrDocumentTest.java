/*
 * Robolectric tests of translated texts. One stores a branding JSON and a refresh stamp a minute
 * ahead in the branding preferences, starts TrDocument and waits until TrHelper returns the
 * branding's text for general.ok. It then checks that the stamp is unchanged and that a key
 * missing from the branding keeps its bundled text. The other checks that a Traditional Chinese
 * default locale picks the zh-Hant entry over English.
 */
package com.prirero.android.translations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.TrHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The bundled texts with the app branding's texts over them, the branding kept for a week. */
@RunWith(RobolectricTestRunner.class)
public class TrDocumentTest {

    @Test
    public void aBrandingKeptLessThanAWeekOverridesTheBundledTextsWithoutAFetch() throws Exception {
        PrireRoApplication app = PrireRoApplication.getInstance();
        // A stamp 60 s ahead is not yet due, so start must apply the kept branding without
        // fetching.
        long stamp = System.currentTimeMillis() + 60_000;
        // The branding maps section, key and language to text: general.ok in en is Got it. commit
        // writes synchronously, so the values are in place before start reads them.
        app.getSharedPreferences("tr.tree.pref.branding", Context.MODE_PRIVATE).edit()
                .putString("tr.tree.branding", "{\"general\":{\"ok\":{\"en\":\"Got it\"}}}")
                .putLong("tr.tree.branding.refresh", stamp)
                .commit();

        TrDocument.INSTANCE.start(app);
        long end = System.currentTimeMillis() + 10_000;
        // Polls up to 10 s, idling the main looper, because start applies the branding
        // asynchronously.
        while (!"Got it".equals(TrHelper.getInstance().findBundled("general.ok")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Got it", TrHelper.getInstance().findBundled("general.ok"));
        // The pause and idle give any write-back of the stamp time to happen before it is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The kept branding keeps its expiry: it is refreshed when that week is over.
        assertEquals(stamp, app.getSharedPreferences("tr.tree.pref.branding", Context.MODE_PRIVATE).getLong("tr.tree.branding.refresh", 0));
        // Keys the branding does not have keep their bundled text.
        assertEquals("Cancel", TrHelper.getInstance().findBundled("general.cancel"));
    }

    @Test
    public void aTaiwaneseDeviceGetsTheTraditionalChineseTextNotEnglish() {
        Locale old = Locale.getDefault();
        // Locale.TRADITIONAL_CHINESE is zh_TW; its text must be found under zh-Hant, a script tag,
        // not under the region.
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        try {
            Map<String, Object> texts = new HashMap<>();
            texts.put("zh-Hant", "\u4f60\u597d");
            texts.put("en", "Hello");

            assertEquals("\u4f60\u597d", TrHelper.getInstance().getStringBySystemOrEnglishLocale(texts));
        } finally {
            // Restoring the default keeps the locale change from leaking into later tests.
            Locale.setDefault(old);
        }
    }
}
