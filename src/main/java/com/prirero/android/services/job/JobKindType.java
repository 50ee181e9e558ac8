package com.prirero.android.services.job;

/**
 * What a scheduled job does, stored as an int in its JOB_KIND extra.
 */
public enum JobKindType {
    /** No or an unknown kind: nothing to do. */
    UNDEFINED(0),
    /** Show a local notification at its time. */
    NOTIFICATION(1);

    private final int value;

    JobKindType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Never null: an unknown value gives UNDEFINED.
     */
    public static JobKindType fromInt(int value) {
        for (JobKindType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
