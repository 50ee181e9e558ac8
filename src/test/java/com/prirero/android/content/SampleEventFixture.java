package com.prirero.android.content;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Makes the sample event of the local server the active event, its documents in the event database. */
public final class SampleEventFixture {

    private SampleEventFixture() {
    }

    public static PrireRoEvent activateSampleEvent() throws Exception {
        return activateSampleEvent("E-sample-" + System.nanoTime(), "https://node.example");
    }

    /** The same, as the event of that id on the node of that address (e.g. the running local server). */
    @SuppressWarnings("unchecked")
    static PrireRoEvent activateSampleEvent(String eventId, String nodeUrl) throws Exception {
        EventInfo info = new EventInfo();
        info.setEventId(eventId);
        info.setPersonId("P-sample");
        info.setAppManifest(ObjectMapperFactory.getObjectMapper().readValue("{}", PrireRoEvent.EventManifest.class));
        PrireRoEvent event = new PrireRoEvent("CODE-SAMPLE", nodeUrl, info);
        MeDoc.getMeDocSync().addEvent(event);
        appLockCodeSetJustNow();
        PrireRoApplication.getInstance().setActiveEvent(event);
        try (InputStream in = localserver.LocalServer.class.getResourceAsStream("sample-event.json")) {
            Map<String, Object> sample = ObjectMapperFactory.getObjectMapper().readValue(in, new TypeReference<Map<String, Object>>() {
            });
            for (Map<String, Object> doc : (List<Map<String, Object>>) sample.get("documents")) {
                // Attachments are served by the local server, not copied here.
                doc.remove("_attachments");
                event.getEventDatabase().create(doc);
            }
        }
        // The app has no bundled theme in this build: screens get an empty one.
        ThemeHelper.getInstance().loadEventTheme(new EventTheme(ObjectMapperFactory.getObjectMapper().createObjectNode(), false));
        return event;
    }

    /**
     * A nav doc of the sample event whose data source reads one document of the event database
     * instead of its view.
     */
    static <T extends NavDoc> T navDocOnDocument(PrireRoEvent event, String navId, String docId, Class<T> type) throws Exception {
        Map<String, Object> doc = event.getEventDatabase().get(Map.class, navId);
        Map<String, Object> ds = new java.util.HashMap<>();
        ds.put("raw_document", true);
        ds.put("doc_id", docId);
        doc.put("ds", ds);
        return ObjectMapperFactory.getObjectMapper().convertValue(doc, type);
    }

    static NavDoc navDoc(PrireRoEvent event, String id) throws Exception {
        return event.getEventDatabase().get(NavDoc.class, id);
    }

    /** The view of the row that takes taps. */
    static View tapped(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tapped(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A user who set the app lock's code a moment ago: neither the set-lock screen nor the lock shows. */
    public static void appLockCodeSetJustNow() {
        Injection.provideLockDataRepository().saveUserData(new LockData("1234"), () -> { });
        TimeHelper.saveTimeLabel("appLockTime");
    }
}
