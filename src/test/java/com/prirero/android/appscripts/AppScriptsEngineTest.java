package com.prirero.android.appscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AppScriptExecutor;
import com.prirero.android.appscripts.rhino.RhinoAsExecutor;
import com.prirero.android.appscripts.rhino.RhinoJsEngine;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.notification.inapp.data.InAppNotificationView;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.RhinoException;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/** App scripts of the sample event run on Rhino through AppScriptExecutor, as the app's callers run them. */
@RunWith(RobolectricTestRunner.class)
public class AppScriptsEngineTest {

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        EventInfo info = new EventInfo();
        info.setEventId("E-scripts-" + java.util.UUID.randomUUID());
        info.setPersonId("P-scripts");
        info.setAppManifest(ObjectMapperFactory.getObjectMapper().readValue("{}", PrireRoEvent.EventManifest.class));
        PrireRoEvent event = new PrireRoEvent("CODE-SCRIPTS", "https://node.example", info);
        MeDoc.getMeDocSync().addEvent(event);
        PrireRoApplication.getInstance().setActiveEvent(event);
        try (InputStream in = localserver.LocalServer.class.getResourceAsStream("sample-event.json")) {
            Map<String, Object> sample = ObjectMapperFactory.getObjectMapper().readValue(in, new TypeReference<Map<String, Object>>() {
            });
            for (Map<String, Object> doc : (List<Map<String, Object>>) sample.get("documents")) {
                if ("appscripts".equals(doc.get("_id"))) {
                    event.getEventDatabase().create(doc);
                }
            }
        }
        RhinoJsEngine.register();
        RhinoAsExecutor.getInstance().reInitInstance();
    }

    private static Object run(String path, String name) throws Exception {
        AppScriptInfo info = new AppScriptInfo();
        info.setJsPath(path);
        return AppScriptExecutor.getInstance().runScriptSynchronously(info, "name", name);
    }

    @Test
    public void scriptOfTheEventRunsWithItsModulesAndContext() throws Exception {
        Map<?, ?> result = (Map<?, ?>) run("greetings/welcome", "Ada");

        assertEquals("Welcome, Ada!", result.get("text"));
        assertEquals("mobileapp", result.get("env"));
    }

    @Test
    public void inAppMessageOfAScriptShowsOverTheCurrentScreen() throws Exception {
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        localserver.LocalServer server = new localserver.LocalServer();
        server.start();
        AppScriptInfo info = new AppScriptInfo();
        info.setJsPath("greetings/notify");

        AppScriptExecutor.getInstance().runScriptSynchronously(info, "icon", server.getNodeUrl() + "/event_demo2026/doc-programme/cover.png");

        for (int i = 0; i < 300 && !(activity.findViewById(R.id.main_layout).findViewWithTag(InAppNotificationView.TITLE_TAG) instanceof TextView
                && ((TextView) activity.findViewById(R.id.main_layout).findViewWithTag(InAppNotificationView.TITLE_TAG)).length() > 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView title = activity.findViewById(R.id.main_layout).findViewWithTag(InAppNotificationView.TITLE_TAG);
        server.stop();
        assertEquals("Doors open at 9", title.getText().toString());
    }

    @Test
    public void timerCallsBackOnTheScriptsThread() throws Exception {
        assertEquals("Ada", run("greetings/later", "Ada"));
    }

    @Test
    public void scriptErrorReachesTheCallerAndIsReported() throws Exception {
        ShadowLog.clear();
        try {
            run("greetings/fail", "Ada");
            fail("the script threw");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof RhinoException);
            assertTrue(e.getCause().getMessage().contains("no greeting for Ada"));
        }
        long end = System.currentTimeMillis() + 5000;
        while (ShadowLog.getLogsForTag("AppScriptsReporter").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(ShadowLog.getLogsForTag("AppScriptsReporter").get(0).msg.contains("greetings/fail"));
    }

    @Test
    public void requireOfAMissingModuleFails() throws Exception {
        try {
            run("nothere/welcome", "Ada");
            fail("no such module");
        } catch (ExecutionException e) {
            assertTrue(e.getCause().getMessage().contains("nothere"));
        }
    }
}
