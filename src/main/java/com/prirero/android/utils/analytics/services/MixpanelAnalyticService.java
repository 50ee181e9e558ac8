/*
 * Sends the app's analytic events to Mixpanel. track picks a builder by the event's runtime class,
 * and the builder fills a JSONObject with keys for that event type. trackWithProps then adds the
 * keys every event shares, and trackWithMixpanelApi sends the result under the event's name.
 * startService must run first: it stores the Context and creates the MixpanelAPI instance that
 * sending and stopService rely on. The token comes from the app branding or from the active
 * event's analytics settings and is read again on every send. The enabled flag gates that send.
 */
package com.prirero.android.utils.analytics.services;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.mixpanel.android.mpmetrics.MPConfig;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.AppService;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.analytics.events.AgendaFiltersEvent;
import com.prirero.android.utils.analytics.events.AnalyticEvent;
import com.prirero.android.utils.analytics.events.CustomEvent;
import com.prirero.android.utils.analytics.events.Event;
import com.prirero.android.utils.analytics.events.FilterEvent;
import com.prirero.android.utils.analytics.events.HomeEvent;
import com.prirero.android.utils.analytics.events.LegalRequirementEvent;
import com.prirero.android.utils.analytics.events.LoginEvent;
import com.prirero.android.utils.analytics.events.NavEvent;
import com.prirero.android.utils.analytics.events.OpenSourceEvent;
import com.prirero.android.utils.analytics.events.OpenUrlEvent;
import com.prirero.android.utils.analytics.events.PictureInPictureEvent;
import com.prirero.android.utils.analytics.events.PinActivationEvent;
import com.prirero.android.utils.analytics.events.ProcessActivationEvent;
import com.prirero.android.utils.analytics.events.SearchEvent;
import com.prirero.android.utils.analytics.events.ShareDocumentEvent;
import com.prirero.android.utils.analytics.events.UsageEvent;
import com.prirero.android.utils.analytics.properties.AgendaFiltersEventProperty;
import com.prirero.android.utils.analytics.properties.LoginProperty;
import com.prirero.android.utils.analytics.properties.NavProperty;
import com.prirero.android.utils.analytics.properties.OpenUrlEventProperty;
import com.prirero.android.utils.analytics.properties.PipProperty;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MixpanelAnalyticService implements AnalyticService {

    /**
     * Returned by getMixpanelToken when no event is active. changeDefaultTokenIfNeeded compares
     * against it ignoring case, so a matching token never replaces the current MixpanelAPI
     * instance.
     */
    public static final String MIXPANEL_DEFAULT_TOKEN = "MIXPANEL_DEFAULT_TOKEN_PLACEHOLDER";

    private static final String MIXPANEL_DEV_TOKEN = "MIXPANEL_DEV_TOKEN_PLACEHOLDER";
    private static final String TAG = "MixpanelAnalyticService";
    private static final String DEV_BRANDING = "dev";
    private static final String TESTLIO_BRANDING = "testlio";
    /**
     * Taken from the singleton when the service is constructed, then read on every send for
     * branding, the active event and its anonymization setting.
     */
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    /**
     * Null until startService runs; setMixpanelApi hands it to MPConfig and
     * MixpanelAPI.getInstance.
     */
    private Context context;
    /**
     * Starts false and is set only through enableService and disableService. startService enables
     * it only after a non-empty token.
     */
    private boolean isEnabled;

    /**
     * Null until startService sees a non-empty token. It is replaced each time setMixpanelApi
     * runs, including before sends that carry a non-default token.
     */
    private MixpanelAPI mixpanelApi;


    /**
     * Runs before every send. For any token other than the default constant, setMixpanelApi
     * (server URL plus getInstance) is repeated on each tracked event. With the default token, the
     * instance created in startService keeps being used.
     */
    private void changeDefaultTokenIfNeeded(String token) {

        if (!token.equalsIgnoreCase(MIXPANEL_DEFAULT_TOKEN)) {
            setMixpanelApi(token);
        }
    }

    @NonNull
    private String getMixpanelToken() {

        PrireRoEvent prireRoEvent = prireRoApplication.getActiveEvent();

        // Branding is checked before the active event, so "dev" or "testlio" in any letter case
        // always gets the dev token, even when an active event has its own. For example, branding
        // "Testlio" yields MIXPANEL_DEV_TOKEN.
        if (prireRoApplication.getAppBranding().equalsIgnoreCase(DEV_BRANDING) || prireRoApplication.getAppBranding().equalsIgnoreCase(TESTLIO_BRANDING)) {
            return MIXPANEL_DEV_TOKEN;
        }

        if (prireRoEvent == null) {
            return MIXPANEL_DEFAULT_TOKEN;
        }

        // Event-specific token from the settings document. An empty value counts as no token in
        // startService and trackWithMixpanelApi.
        return prireRoEvent.getSettingsDocument().getAnalyticsSetting().getMixpanelToken();
    }

    private boolean isAnonymized() {
        PrireRoEvent prireRoEvent = prireRoApplication.getActiveEvent();

        // With no active event the data is treated as not anonymized, so trackWithProps includes
        // the participant id.
        if (prireRoEvent == null) {
            return false;
        }

        return prireRoEvent.getSettingsDocument().getAnalyticsSetting().isAnonymized();
    }

    private void setMixpanelApi(String token) {
        // Events go to the app service the app is pointed at (DirectoryService's setting), never to Mixpanel's servers.
        MPConfig.getInstance(context).setServerURL(AppService.getAppServiceUrl() + "analytics/mixpanel");
        // MixpanelAPI.getInstance is keyed by context and token, so switching tokens switches the
        // instance used by later track and flush calls.
        mixpanelApi = MixpanelAPI.getInstance(context, token);
        Timber.v("set Mixpanel token with: " + token);
    }

    /**
     * Sends the list id, whether the filters were applied, the filters and the query. As in the
     * other builders, a JSONException is logged and the method returns false without sending.
     */
    private boolean trackAgendaFiltersEvent(final AgendaFiltersEvent event) {

        final JSONObject propsJson = new JSONObject();
        try {
            propsJson.put("list_id", event.<AgendaFiltersEventProperty>getProperty().getListId());
            propsJson.put("apply", event.<AgendaFiltersEventProperty>getProperty().getHasBeenApplied());
            propsJson.put("filters", event.<AgendaFiltersEventProperty>getProperty().getFilters());
            propsJson.put("query", event.<AgendaFiltersEventProperty>getProperty().getQuery());
            return trackWithProps(event, propsJson);
        } catch (JSONException e) {
            Timber.w("trackAgendaFiltersEvent propsJson exception: " + e.toString());
        }
        return false;
    }

    /**
     * The event's own custom properties object is the base; trackWithProps puts the shared keys
     * into that same object.
     */
    private boolean trackCustomEvent(final CustomEvent event) {
        return trackWithProps(event, event.getCustomProperties());
    }

    /**
     * Fallback for event types with no dedicated builder: only the shared keys are sent.
     */
    private boolean trackEvent(final Event event) {
        return trackWithProps(event, new JSONObject());
    }

    private boolean trackFilterEvent(final FilterEvent event) {

        final JSONObject propsJson = new JSONObject();
        try {
            propsJson.put("is_old_agenda", event.getProperty().isOldAgenda());
            propsJson.put("filters_applied_or_changed", event.getProperty().isFilterAppliedOrChanged());
            return trackWithProps(event, propsJson);
        } catch (JSONException e) {
            Timber.w("trackFilterEvent propsJson exception: " + e.toString());
        }
        return false;
    }

    private boolean trackLegalRequirementEvent(final LegalRequirementEvent event) {
        final JSONObject propsJson = new JSONObject();
        try {
            propsJson.put("is_from_class", event.getProperty().isFromClass());
            return trackWithProps(event, propsJson);
        } catch (JSONException e) {
            Timber.w("trackLegalRequirementEvent propsJson exception: " + e.toString());
        }
        return false;
    }

    private boolean trackLoginEvent(final LoginEvent event) {

        final JSONObject propsJson = new JSONObject();
        try {
            // Type and state are sent as their id fields. error_code is added only when non-null,
            // so successful logins carry no error key.
            propsJson.put("type", event.getProperty().getType().id);
            propsJson.put("state", event.getProperty().getState().id);
            if (event.getProperty().getErrorCode() != null) {
                propsJson.put("error_code", event.getProperty().getErrorCode());
            }

            return trackWithProps(event, propsJson);
        } catch (JSONException e) {
            Timber.w("trackActivationEvent propsJson exception: " + e.toString());
        }
        return false;
    }

    /**
     * Sends the overall duration, the three phase durations and whether the app went to the
     * background during the process.
     */
    private boolean trackProcessEvent(final ProcessActivationEvent event) {
        final JSONObject propsJson = new JSONObject();
        try {
            propsJson.put("duration", event.getProperty().getOverallDuration());
            propsJson.put("kickback_duration", event.getProperty().getKickbackDuration());
            propsJson.put("replication_duration", event.getProperty().getReplicationDuration());
            propsJson.put("viewCalculation_duration", event.getProperty().getViewCalculationDuration());
            propsJson.put("app_was_backgrounded", event.getProperty().wasAppBackgrounded());
            return trackWithProps(event, propsJson);
        } catch (JSONException e) {
            Timber.w("trackProcessEvent propsJson exception: " + e.toString());
        }
        return false;
    }

    private boolean trackSearchEvent(final SearchEvent event) {
        final JSONObject propsJson = new JSONObject();
        try {
            propsJson.put("is_old_agenda", event.getProperty().isOldAgenda());
            return trackWithProps(event, propsJson);
        } catch (JSONException e) {
            Timber.w("trackSearchEvent propsJson exception: " + e.toString());
        }
        return false;
    }

    private boolean trackSharedDocumentEvent(final ShareDocumentEvent event) {

        final JSONObject propsJson = new JSONObject();
        try {
            propsJson.put("document_id", event.getProperty().getDocumentId());
            return trackWithProps(event, propsJson);
        } catch (JSONException e) {
            Timber.w("trackSharedDocumentEvent propsJson exception: " + e.toString());
        }
        return false;
    }

    private boolean trackUsageEvent(final UsageEvent event) {

        final JSONObject propsJson = new JSONObject();
        try {
            propsJson.put("duration", event.getProperty().getDuration());
            return trackWithProps(event, propsJson);
        } catch (JSONException e) {
            Timber.w("trackUsageEvent propsJson exception: " + e.toString());
        }
        return false;
    }

    /**
     * Sending happens only here. It returns false when the service is disabled or the token is
     * empty. Because the token is re-read on each call, a branding or active-event change after
     * startService applies here. True means the data was handed to MixpanelAPI.track, not that it
     * reached the server.
     */
    private boolean trackWithMixpanelApi(@NonNull String messageName, @NonNull JSONObject propsJson) {
        if (isEnabled) {

            String token = getMixpanelToken();

            if (!token.isEmpty()) {
                changeDefaultTokenIfNeeded(token);
                mixpanelApi.track(messageName, propsJson);
            } else {
                Timber.tag(TAG).w("Mixpanel token is empty, could not track!");
                return false;
            }

            Timber.v("trackWithMixpanelAPI - message: " + messageName + " and properties: " + propsJson.toString());
            return true;
        }

        return false;
    }

    /**
     * Returns a fresh empty object on each call. The OpenUrl, PictureInPicture and PinActivation
     * builders use it instead of new JSONObject, so overriding it changes the object those three
     * fill.
     */
    @VisibleForTesting
    public JSONObject createJSONObject() {
        return new JSONObject();
    }

    @VisibleForTesting
    public boolean trackWithProps(AnalyticEvent event, JSONObject propsJson) {
        try {
            propsJson.put("env", event.getProperty().getEnvironment()); // environment
            propsJson.put("eid", event.getProperty().getEventId()); // event id
            if (!isAnonymized()) {
                propsJson.put("pid", event.getProperty().getParticipantId()); // participant ID
            }

            propsJson.put("branding", event.getProperty().getBrand());

            return trackWithMixpanelApi(event.getEventName(), propsJson);
        } catch (JSONException e) {
            Timber.w("track propsJson exception: " + e.toString());
        }
        return false;
    }

    @Override
    public void disableService() {
        isEnabled = false;
    }

    @Override
    public void enableService() {
        isEnabled = true;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @VisibleForTesting
    public void logWarning(Exception exception) {
        Timber.w(exception);
    }

    @Override
    public boolean startService(Context context) {

        this.context = context;

        String token = getMixpanelToken();

        if (!token.isEmpty()) {
            setMixpanelApi(token);
            enableService();
        } else {
            return false;
        }

        // Returns true only when an instance now exists.
        if (mixpanelApi != null) {
            Timber.v("Mixpanel service started");
            return true;
        }
        return false;
    }

    @Override
    public boolean stopService() {
        // A service that was never started returns false. Disabling comes before flush, so track
        // calls arriving after this point are not sent, while flush asks MixpanelAPI to send what
        // it already holds.
        if (mixpanelApi != null) {
            disableService();
            mixpanelApi.flush();
            Timber.v("Mixpanel service stopped");
            return true;
        }
        return false;
    }

    @Override
    public boolean track(final Event event) {

        if (event != null) {
            if (event instanceof UsageEvent) {
                return trackUsageEvent((UsageEvent) event);
            } else if (event instanceof NavEvent) {
                return trackNavEvent((NavEvent) event);
            } else if (event instanceof HomeEvent) {
                return trackHomeEvent((HomeEvent) event);
            } else if (event instanceof ProcessActivationEvent) {
                return trackProcessEvent((ProcessActivationEvent) event);
            } else if (event instanceof LoginEvent) {
                return trackLoginEvent((LoginEvent) event);
            } else if (event instanceof PinActivationEvent) {
                return trackPinActivationEvent((PinActivationEvent) event);
            } else if (event instanceof ShareDocumentEvent) {
                return trackSharedDocumentEvent((ShareDocumentEvent) event);
            } else if (event instanceof CustomEvent) {
                return trackCustomEvent((CustomEvent) event);
            } else if (event instanceof FilterEvent) {
                return trackFilterEvent((FilterEvent) event);
            } else if (event instanceof SearchEvent) {
                return trackSearchEvent((SearchEvent) event);
            } else if (event instanceof OpenSourceEvent) {
                return trackOpenSourceEvent((OpenSourceEvent) event);
            } else if (event instanceof LegalRequirementEvent) {
                return trackLegalRequirementEvent((LegalRequirementEvent) event);
            } else if (event instanceof AgendaFiltersEvent) {
                return trackAgendaFiltersEvent((AgendaFiltersEvent) event);
            } else if (event instanceof PictureInPictureEvent) {
                return trackPictureInPictureEvent((PictureInPictureEvent) event);
            } else if (event instanceof OpenUrlEvent) {
                return trackOpenUrlEvent((OpenUrlEvent) event);
            } else {
                return trackEvent(event);
            }
        }
        return false;
    }

    @VisibleForTesting
    public boolean trackHomeEvent(HomeEvent event) {

        // A do-not-track event returns true before building or checking isEnabled, so callers see
        // success although nothing is sent.
        if (event.getProperty().isDoNotTrack()) {
            return true;
        }

        final JSONObject propsJson = new JSONObject();
        try {
            propsJson.put("duration", event.getProperty().getDuration());
            propsJson.put("id", event.getProperty().getId());
            propsJson.put("document_id", event.getProperty().getDocumentId());
            propsJson.put("document_type", event.getProperty().getDocumentType());
            propsJson.put("connection_status", event.getProperty().getConnectionMode());
            return trackWithProps(event, propsJson);
        } catch (JSONException e) {
            Timber.w("trackNavEvent propsJson exception: " + e.toString());
        }
        return false;
    }

    @VisibleForTesting
    public boolean trackNavEvent(final NavEvent event) {

        // Like trackHomeEvent, do-not-track returns true and sends nothing.
        if (event.getProperty().isDoNotTrack()) {
            return true;
        }

        final JSONObject propsJson = new JSONObject();
        final NavProperty property = event.getProperty();
        try {
            propsJson.put("duration", property.getDuration());
            propsJson.put("id", property.getId());
            propsJson.put("document_id", property.getDocumentId());
            propsJson.put("document_type", property.getDocumentType());
            propsJson.put("connection_status", property.getConnectionMode());

            // The DS and request fields are optional. ds_duration is sent only when positive, and
            // the strings only when TextUtils.isEmpty finds them non-null and non-empty. For
            // example, a load duration of 0 leaves ds_duration out.
            if (property.getDsLoadDuration() > 0) {
                propsJson.put("ds_duration", property.getDsLoadDuration());
            }

            if (!TextUtils.isEmpty(property.getDsType())) {
                propsJson.put("ds_type", property.getDsType());
            }

            if (!TextUtils.isEmpty(property.getAsPath())) {
                propsJson.put("as_path", property.getAsPath());
            }

            if (!TextUtils.isEmpty(property.getRequestUrl())) {
                propsJson.put("request_url", property.getRequestUrl());
            }

            return trackWithProps(event, propsJson);
        } catch (JSONException e) {
            Timber.w("trackNavEvent propsJson exception: " + e.toString());
        }
        return false;
    }

    @VisibleForTesting
    public boolean trackOpenSourceEvent(final OpenSourceEvent event) {

        // Do-not-track again counts as a success without sending.
        if (event.getProperty().isDoNotTrack()) {
            return true;
        }

        final JSONObject propsJson = new JSONObject();
        try {
            propsJson.put("duration", event.getProperty().getDuration());
            propsJson.put("id", event.getProperty().getId());
            propsJson.put("document_id", event.getProperty().getDocumentId());
            return trackWithProps(event, propsJson);
        } catch (JSONException e) {
            Timber.w("trackOpenSourceEvent propsJson exception: " + e.toString());
        }
        return false;
    }

    @VisibleForTesting
    public boolean trackOpenUrlEvent(OpenUrlEvent event) {
        // Sends just the url beside the shared keys; failures go through logWarning.
        JSONObject propertiesObject = createJSONObject();
        try {
            propertiesObject.put("url", event.<OpenUrlEventProperty>getProperty().getUrl());
            return trackWithProps(event, propertiesObject);
        } catch (JSONException e) {
            logWarning(e);
        }
        return false;
    }

    @VisibleForTesting
    public boolean trackPictureInPictureEvent(final PictureInPictureEvent event) {
        JSONObject propsJson = createJSONObject();
        try {
            PipProperty pipProperty = event.getProperty();

            // State is sent as the value from its getValue, not as the enum itself.
            propsJson.put("state", pipProperty.getState().getValue());
            propsJson.put("duration", pipProperty.getDuration());
            // Extra params are copied after state and duration, so an extra named "state" or
            // "duration" replaces them, and the shared keys later replace any extra with their
            // names. A null map adds nothing.
            Map<String, Object> additionalProps = pipProperty.getAnalyticsParams();
            if (additionalProps != null) {
                for (String key : additionalProps.keySet()) {
                    propsJson.put(key, additionalProps.get(key));
                }
            }

            return trackWithProps(event, propsJson);
        } catch (JSONException e) {
            Timber.w("trackPictureInPictureEvent propsJson exception: " + e.toString());
        }
        return false;
    }

    @VisibleForTesting
    public boolean trackPinActivationEvent(final PinActivationEvent event) {
        // Builds the same type, state and optional error_code keys as trackLoginEvent from its
        // LoginProperty, but through createJSONObject and logWarning.
        JSONObject propsJson = createJSONObject();
        try {
            LoginProperty pipProperty = event.getProperty();

            propsJson.put("type", pipProperty.getType().id);
            propsJson.put("state", pipProperty.getState().id);
            if (event.getProperty().getErrorCode() != null) {
                propsJson.put("error_code", event.getProperty().getErrorCode());
            }

            return trackWithProps(event, propsJson);
        } catch (JSONException e) {
            logWarning(e);
        }
        return false;
    }
}
