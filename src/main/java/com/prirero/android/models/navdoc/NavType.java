package com.prirero.android.models.navdoc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kind of a nav document, from its "type" property (e.g. "blocks_nav"). The nav string is also
 * the category of the screen's translations ("newmeeting_nav.title_placeholder") and the key of
 * its theme ("sessionslist_nav").
 *
 * Each known type names the nav document class Jackson reads it into and the NavFragment that
 * shows it. Classes are named, not referenced, so that this table does not tie the core to every
 * screen: a screen whose class is not in the build simply cannot be opened.
 */
public final class NavType implements Serializable {

    private static final long serialVersionUID = -4092265843398166620L;

    private static final String PKG = "com.prirero.android.";
    private static final String NAVDOC = PKG + "models.navdoc.";
    private static final Map<String, NavType> KNOWN = new LinkedHashMap<>();

    public static final NavType BLOCKS = register("blocks_nav", NAVDOC + "NavDoc", PKG + "fragments.BlocksNavFragment");
    public static final NavType BLOCKS_LIST = register("blockslist_nav", NAVDOC + "BlocksListNavDoc", PKG + "fragments.BlocksListNavFragment");
    public static final NavType CAROUSEL = register("carousel_nav", NAVDOC + "NavDoc", PKG + "fragments.CarouselNavFragment");
    public static final NavType AGENDA = register("agenda_nav", NAVDOC + "AgendaNavDoc", PKG + "fragments.agenda.AgendaNavFragment");
    public static final NavType NEW_MEETING = register("newmeeting_nav", PKG + "modules.meeting.data.MeetingNavDoc", PKG + "modules.meeting.NewMeetingNavUi");
    public static final NavType AR = register("ar_nav", NAVDOC + "ArNavDoc", PKG + "ar.show.ArFragment");
    public static final NavType CAMERA = register("camera_nav", NAVDOC + "CameraNavDoc", PKG + "camera.CameraNavUi");
    public static final NavType LIST = register("list_nav", NAVDOC + "DecoratedNavDoc", PKG + "fragments.ListNavFragment");
    public static final NavType WEB_VIEW = register("webview_nav", NAVDOC + "WebViewNavDoc", PKG + "fragments.WebViewNavFragment");
    public static final NavType DOWNLOADING = register("downloading_nav", NAVDOC + "DownloadingNavDoc", PKG + "fragments.LoadingFragment");
    public static final NavType BOTTOM = register("bottom_nav", NAVDOC + "BottomNavDoc", PKG + "bottombar.BottomNavigationNavFragment");
    public static final NavType VOTE_COMMENT = register("votecomment_nav", NAVDOC + "VoteCommentNavDoc", PKG + "fragments.VoteCommentNavFragment");
    public static final NavType NEW_MESSAGE = register("newmessage_nav", NAVDOC + "MessageNavDoc", PKG + "fragments.MessageNavFragment");
    // Documents of this type are read into their class, but are not shown by a NavFragment: PDF
    // documents open through LoadPdfFragment.
    public static final NavType DOCUMENT = register("document_nav", NAVDOC + "DocumentNavDoc", null);

    private final String navString;
    private final String navDocClassName;
    private final String fragmentClassName;

    private NavType(String navString, String navDocClassName, String fragmentClassName) {
        this.navString = navString;
        this.navDocClassName = navDocClassName;
        this.fragmentClassName = fragmentClassName;
    }

    private static NavType register(String navString, String navDocClassName, String fragmentClassName) {
        final NavType type = new NavType(navString, navDocClassName, fragmentClassName);
        KNOWN.put(navString, type);
        return type;
    }

    /**
     * The known type of that name, or for any other name (and null) a type that keeps the name,
     * reads into a plain NavDoc and has no screen.
     */
    @NonNull
    public static NavType fromNavString(@Nullable String navString) {
        final NavType known = navString == null ? null : KNOWN.get(navString);
        return known != null ? known : new NavType(navString == null ? "" : navString, NAVDOC + "NavDoc", null);
    }

    public static Map<String, NavType> getKnownTypes() {
        return Collections.unmodifiableMap(KNOWN);
    }

    public String getNavString() {
        return navString;
    }

    /** The nav document class of this type, or null when that class is not in the build. */
    @Nullable
    public Class<? extends NavDoc> getNavDocClass() {
        return loadClass(navDocClassName, NavDoc.class);
    }

    /**
     * The fragment class that shows documents of this type, or null when the type has no screen or
     * its class is not in the build.
     */
    @Nullable
    public Class<?> getFragmentClass() {
        return fragmentClassName == null ? null : loadClass(fragmentClassName, Object.class);
    }

    public String getFragmentClassName() {
        return fragmentClassName;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> loadClass(String name, Class<T> base) {
        try {
            final Class<?> cls = Class.forName(name, false, NavType.class.getClassLoader());
            return base.isAssignableFrom(cls) ? (Class<? extends T>) cls : null;
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    // Unknown types are new instances, so equality is by name.
    @Override
    public boolean equals(Object o) {
        return o instanceof NavType && navString.equals(((NavType) o).navString);
    }

    @Override
    public int hashCode() {
        return navString.hashCode();
    }

    private Object readResolve() {
        return fromNavString(navString);
    }

    @Override
    public String toString() {
        return navString;
    }
}
