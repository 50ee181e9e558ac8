package com.prirero.android.activation;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.Themer;
import com.prirero.android.services.gcm.PushMessageService;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The theme document of the event's node gives the screens their colours when the event opens
 * (here the sample event, from the landing page of a public app), and again when it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeDocumentTest extends LandingPageTestBase {

    @Test
    public void theNodesThemeDocumentGivesTheEventItsColours() throws Exception {
        putTheme("{\"default\": {\"blocks\": {\"block_text\": {\"title\": {\"font_color\": \"#C62828\"}}}}}");
        openTheSampleEvent();
        // The home's blocks take their colours from the event's theme.
        assertEquals(0xFFC62828, textView(activity.getWindow().getDecorView(), "Welcome").getCurrentTextColor());

        // A changed theme document comes with the next replication, which a push asks for.
        putTheme("{\"default\": {\"primary_color\": \"#2E7D32\"}}");
        Bundle push = new Bundle();
        push.putString("payload", "{\"flushrepl\":\"true\",\"eid\":\"demo2026\",\"pid\":\""
                + PrireRoApplication.getInstance().getActiveEvent().getPersonId() + "\"}");
        Robolectric.buildService(PushMessageService.class,
                new android.content.Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(push)).create().startCommand(0, 1);
        waitFor(() -> Themer.getColorPrimary() == 0xFF2E7D32, 10000);
    }

    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Replaces the node's theme document. */
    @SuppressWarnings("unchecked")
    private void putTheme(String json) throws Exception {
        OkHttpClient client = new OkHttpClient();
        String url = server.getEventDatabaseUrl() + "/theme";
        Map<String, Object> theme = ObjectMapperFactory.getObjectMapper().readValue(json, Map.class);
        try (Response current = client.newCall(new Request.Builder().url(url).build()).execute()) {
            theme.put("_rev", ObjectMapperFactory.getObjectMapper().readValue(current.body().string(), Map.class).get("_rev"));
        }
        try (Response put = client.newCall(new Request.Builder().url(url).put(RequestBody.create(MediaType.parse("application/json"),
                ObjectMapperFactory.getObjectMapper().writeValueAsString(theme))).build()).execute()) {
            assertEquals(201, put.code());
        }
    }
}
