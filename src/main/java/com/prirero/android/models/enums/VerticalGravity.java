package com.prirero.android.models.enums;

import android.widget.RelativeLayout;

/** Vertical alignment of a view in its RelativeLayout ("top", "center", "bottom"). */
public enum VerticalGravity {
    TOP("top", RelativeLayout.ALIGN_PARENT_TOP),
    CENTER("center", RelativeLayout.CENTER_VERTICAL),
    BOTTOM("bottom", RelativeLayout.ALIGN_PARENT_BOTTOM);

    private final String dbString;
    private final int alignmentRule;

    VerticalGravity(String dbString, int alignmentRule) {
        this.dbString = dbString;
        this.alignmentRule = alignmentRule;
    }

    /** The gravity of a theme string; TOP for unknown strings and null. */
    public static VerticalGravity fromDbString(String value) {
        for (VerticalGravity gravity : values()) {
            if (gravity.dbString.equalsIgnoreCase(value == null ? "" : value.trim())) {
                return gravity;
            }
        }
        return TOP;
    }

    public int getAlignmentRule() {
        return alignmentRule;
    }
}
