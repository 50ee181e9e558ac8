package com.prirero.android.eventlist.data;

/**
 * An error of an account's invitations to show: its error code and the translation key of its
 * message.
 */
public class TPLError {

    private final int code;
    private final String trKey;

    public TPLError(int code, String trKey) {
        this.code = code;
        this.trKey = trKey;
    }

    public int getCode() {
        return code;
    }

    public String getTrKey() {
        return trKey;
    }
}
