package com.prirero.android.modules.watermark;

import androidx.annotation.Nullable;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

/**
 * Whether the event's screens carry a watermark: set by the event's settings document
 * ("watermark": true). Without an event there is none.
 */
public class WatermarkViewModel {

    static final String SETTING = "watermark";

    public enum WatermarkState {
        VISIBLE,
        HIDDEN
    }

    private final WatermarkState state;

    public WatermarkViewModel(@Nullable PrireRoEvent event) {
        state = event != null && isWatermarked(event) ? WatermarkState.VISIBLE : WatermarkState.HIDDEN;
    }

    public WatermarkState getState() {
        return state;
    }

    private static boolean isWatermarked(PrireRoEvent event) {
        try {
            return CouchTyper.toBoolean(event.getSettingsDocument().asMap().get(SETTING));
        } catch (RuntimeException e) {
            PrireRoLog.w("WatermarkViewModel", "No settings for " + event, e);
            return false;
        }
    }
}
