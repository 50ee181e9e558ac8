/*
 * Maps a stamp's title to one of three fixed colours by matching it against two word lists.
 */
package com.pspdfkit.framework;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The colour a stamp is shown in, from its title: approving stamps green, rejecting and
 * restricting ones red, all others (and image stamps) blue.
 */
public final class StampColors {
    @ColorInt public static final int GREEN = Color.rgb(46, 125, 50);
    @ColorInt public static final int RED = Color.rgb(198, 40, 40);
    @ColorInt public static final int BLUE = Color.rgb(21, 101, 192);

    /**
     * Keys are lower case without spaces, the form getColor normalises titles to before comparing.
     */
    private static final List<String> GREEN_TITLES = Arrays.asList("approved", "accepted", "completed", "final", "forpublicrelease");
    private static final List<String> RED_TITLES = Arrays.asList("notapproved", "rejected", "void", "confidential", "notforpublicrelease");

    private StampColors() {
    }

    @ColorInt
    public static int getColor(@NonNull StampAnnotation stamp) {
        String title = stamp.getTitle();
        // A stamp without a title is shown in BLUE.
        if (title == null) return BLUE;
        // Spaces are removed and case is folded, so "Not Approved" becomes notapproved and is RED;
        // matching is exact, so "Not For Public Release" is red, not green.
        String key = title.replace(" ", "").toLowerCase(Locale.ROOT);
        if (GREEN_TITLES.contains(key)) return GREEN;
        if (RED_TITLES.contains(key)) return RED;
        return BLUE;
    }
}
