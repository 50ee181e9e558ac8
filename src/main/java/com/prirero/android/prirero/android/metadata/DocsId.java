/*
 * Holds the ids of stored documents and builds, for an event, the list of ids that are always
 * needed. The no-argument getEvent and getPerson read the application's active event and return
 * null when there is none. getMandatoryDocs takes the event explicitly, so callers can ask about
 * an event that is not the active one.
 */
package com.prirero.android.prirero.android.metadata;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import java.util.ArrayList;
import java.util.List;

public final class DocsId {

    public static final String SPOTMAN = "nav_spotman";
    public static final String BLOCKS_HOME = "nav_home";
    public static final String ENUM_HOME = "nav_home1";
    public static final String LOCALIZATION = "i18n";
    public static final String SETTINGS = "settings";
    public static final String APP_SCRIPTS = "appscripts";
    public static final String ACTIVATED_PERSON_EXTENSION = "activatedperson_extensions";

    public static final String PENDING_APP_SCRIPT = "pending_app_script";

    public static final String FILTER_DOC_ENDING = "-filter";
    public static final String FILTER_DB_ENDING = "-filters";
    public static final String BOTTOM_NAVIGATION = "nav_navigation_bar";

    public static final String REPL_SETTINGS = "replsettings";
    public static final String THEME = "theme";
    public static final String CONFIG = "config";


    private DocsId() {
        // util class
    }

    public static PrireRoEvent getActiveEvent() {

        return PrireRoApplication.getInstance().getActiveEvent();
    }

    public static String getEvent() {

        return getEvent(getActiveEvent());
    }


    public static String getPerson() {

        return getPerson(getActiveEvent());
    }

    /**
     * Fixed ids come first, in the order config, nav_spotman, i18n; with a null event that
     * three-entry list is the whole result. With an event, its event id and person id follow, then
     * settings, appscripts and activatedperson_extensions, each only when the manifest holds that
     * part, giving between five and eight entries. The event's manifest must be non-null, and a
     * null event or person id is added to the list as null.
     */
    public static List<String> getMandatoryDocs(PrireRoEvent event) {

        List<String> result = new ArrayList<String>();
        result.add(CONFIG);
        result.add(SPOTMAN);
        result.add(LOCALIZATION);
        if (event != null) {

            result.add(getEvent(event));
            result.add(getPerson(event));
            if (event.getEventManifest().getContextSettings() != null) {
                result.add(SETTINGS);
            }
            if (event.getEventManifest().getAppScripts() != null) {
                result.add(APP_SCRIPTS);
            }
            if (event.getEventManifest().getContextActivatedPersonExtensions() != null) {
                result.add(ACTIVATED_PERSON_EXTENSION);
            }
        }
        return result;
    }

    private static String getEvent(PrireRoEvent event) {

        return (event != null) ? event.getEventId() : null;
    }

    private static String getPerson(PrireRoEvent event) {

        return (event != null) ? event.getPersonId() : null;
    }


}
