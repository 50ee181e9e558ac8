/*
 * Lets scripts show and cancel local notifications through the shared NotificationHelper.
 * displayNotification converts a payload into ScriptNotificationInfo with Jackson and passes on
 * its id, message and app script. presentNow builds NotificationParams from a raw map, creates a
 * Notification and shows it under an integer id derived from the group id. dismissNotification
 * cancels by id.
 */
package com.prirero.android.appscripts.core.context;

import android.app.Notification;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.notification.NotificationParams;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsLocalNotifications extends JsAwareObject {

    private static final long serialVersionUID = -6392418988346946773L;

    /**
     * Taken once, when the object is constructed.
     */
    private NotificationHelper notificationHelper = NotificationHelper.getInstance();

    public void dismissNotification(@Nullable String id) {
        notificationHelper.cancelNotification(id);
    }

    public void displayNotification(@Nullable Map payload) {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        // Jackson binds the notification_group_id, message and app_script keys onto the matching
        // fields of ScriptNotificationInfo.
        ScriptNotificationInfo notificationInfo = mapper.convertValue(payload, ScriptNotificationInfo.class);
        notificationHelper.displayNotification(notificationInfo.id, notificationInfo.message, notificationInfo.appScript);
    }

    public void presentNow(@Nullable Map payload) {

        Map<String, Object> params = new HashMap<>();
        // Works on a copy so that replacing "urls" below leaves the caller's map untouched.
        params.putAll(payload);
        List<String> photos = new ArrayList<>();
        // "urls", when given, must be a list. Each entry is converted to a string, and the
        // converted copy replaces the original.
        if (params.get("urls") != null) {
            // Each URL is converted with CouchTyper.toString, so NotificationParams sees a list of
            // strings.
            for (Object url : ((List) params.get("urls"))) {
                photos.add(CouchTyper.toString(url));
            }
            params.put("urls", photos);
        }

        // The group id string is converted into the integer id under which the notification is
        // displayed.
        String id = CouchTyper.toString(params.get("notification_group_id"));
        Integer notificationId = notificationHelper.toIntegerId(id);
        NotificationParams notificationParams = new NotificationParams(params);
        Notification note = notificationHelper.createNotification(notificationParams);
        notificationHelper.displayNotification(notificationId, note);
    }

    /**
     * Target type for the Jackson conversion in displayNotification; each field is bound to the
     * snake_case key named in its annotation.
     */
    public static class ScriptNotificationInfo {
        @JsonProperty("notification_group_id")
        public String id;

        @JsonProperty("message")
        public MessageInfo message;

        @JsonProperty("app_script")
        public AppScriptInfo appScript;
    }
}
