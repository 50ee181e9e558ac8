// Stand-in for the PDF SDK's SoundAnnotation (recorded sound shown as an icon).
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundAnnotation extends Annotation {
    private String iconName = "Speaker";

    public SoundAnnotation(int pageIndex, @NonNull RectF rect) {
        super(AnnotationType.SOUND, pageIndex);
        setBoundingBoxQuietly(rect);
    }

    @NonNull
    public String getIconName() {
        return iconName;
    }

    public void setIconName(@NonNull String iconName) {
        this.iconName = iconName;
        changed();
    }

    @Override
    protected void writeProperties(@NonNull JSONObject json) throws JSONException {
        json.put("iconName", iconName);
    }

    @Override
    protected void readProperties(@NonNull JSONObject json) throws JSONException {
        iconName = json.optString("iconName", iconName);
    }
}
