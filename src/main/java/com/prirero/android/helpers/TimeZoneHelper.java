package com.prirero.android.helpers;

import org.joda.time.DateTimeZone;

import java.util.TimeZone;

/**
 * Time zones for showing dates to the user.
 */
public final class TimeZoneHelper {

    private TimeZoneHelper() {
    }

    /**
     * The device's current time zone (read each time, so a change of zone is followed); UTC when
     * Joda does not know the device's zone id.
     */
    public static DateTimeZone getDeviceTimeZone() {
        try {
            return DateTimeZone.forTimeZone(TimeZone.getDefault());
        } catch (IllegalArgumentException e) {
            return DateTimeZone.UTC;
        }
    }
}
