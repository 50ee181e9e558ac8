// Stand-in for the PDF SDK's PSPDFKitPreferences: viewer preferences in a SharedPreferences file.
package com.pspdfkit.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PSPDFKitPreferences {
    private static final String FILE = "PSPDFKit";
    private static final String KEY_CREATOR = "annotation_creator";
    private static final String KEY_RECENT_COLORS = "recently_used_colors";

    private final SharedPreferences prefs;

    private PSPDFKitPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    @NonNull
    public static PSPDFKitPreferences get(@NonNull Context context) {
        return new PSPDFKitPreferences(context);
    }

    public boolean isAnnotationCreatorSet() {
        return prefs.contains(KEY_CREATOR);
    }

    @Nullable
    public String getAnnotationCreator(@Nullable String defaultValue) {
        return prefs.getString(KEY_CREATOR, defaultValue);
    }

    public void setAnnotationCreator(@Nullable String creator) {
        prefs.edit().putString(KEY_CREATOR, creator).apply();
    }

    /** The recently used colours, newest first (a new mutable list). */
    @NonNull
    public List<Integer> getRecentlyUsedColors() {
        List<Integer> colors = new ArrayList<>();
        String saved = prefs.getString(KEY_RECENT_COLORS, "");
        if (saved != null && !saved.isEmpty()) {
            for (String c : saved.split(",")) colors.add(Integer.parseInt(c));
        }
        return colors;
    }

    public void setRecentlyUsedColors(@NonNull List<Integer> colors) {
        prefs.edit().putString(KEY_RECENT_COLORS, TextUtils.join(",", colors)).apply();
    }
}
