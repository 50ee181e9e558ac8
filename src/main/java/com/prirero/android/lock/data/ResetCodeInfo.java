/*
 * Carries a recovery token together with brand, event and person ids, and turns them into one
 * ";"-separated string and back. The no-argument constructor makes a fresh random UUID token and
 * reads the ids from the active event in PrireRoApplication, throwing if no event is active. The
 * String constructor parses toString's output.
 */
package com.prirero.android.lock.data;

import com.prirero.android.PrireRoApplication;

import java.util.UUID;

public class ResetCodeInfo {

    private String resetToken;
    private String brandId;
    private String eventId;
    private String paxId;

    // Fields separator
    private static String SEPARATOR = ";";

    public ResetCodeInfo(String s) {
        if (s == null) {
            throw new RuntimeException("String is NULL!");
        }

        // Example: "tok;b1;e2;p3" gives four fields in order. Fewer than four fields, including
        // trailing empty ones that split drops, throw ArrayIndexOutOfBoundsException.
        String[] fields = s.split(SEPARATOR);

        resetToken = fields[0];
        brandId = fields[1];
        eventId = fields[2];
        paxId = fields[3];
    }

    public ResetCodeInfo() {
        if (PrireRoApplication.getInstance().getActiveEvent() == null) {
            throw new RuntimeException("PrireRo event is NULL!");
        }

        resetToken = generateResetToken();
        paxId = PrireRoApplication.getInstance().getActiveEvent().getPersonId();
        brandId = PrireRoApplication.getInstance().getAppBranding();
        eventId = PrireRoApplication.getInstance().getActiveEvent().getEventId();
    }

    private String generateResetToken() {
        return UUID.randomUUID().toString();

    }

    public String getBrandId() {
        return brandId;
    }


    public String getEventId() {
        return eventId;
    }


    public String getPaxId() {
        return paxId;
    }


    public String getResetToken() {
        return resetToken;
    }


    @Override
    public String toString() {
        // Field order must match what the String constructor reads; a null field is written as
        // "null".
        return resetToken + SEPARATOR + brandId + SEPARATOR + eventId + SEPARATOR + paxId;
    }

}
