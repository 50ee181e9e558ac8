// Stand-in for the PDF SDK's NoteAnnotation (a sticky note with an icon name).
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteAnnotation extends Annotation {
    public static final String NOTE = "Note";

    private String iconName;

    public NoteAnnotation(int pageIndex, @NonNull RectF rect, @NonNull String contents, @Nullable String iconName) {
        super(AnnotationType.NOTE, pageIndex);
        setBoundingBoxQuietly(rect);
        setContents(contents);
        this.iconName = iconName == null ? NOTE : iconName;
    }

    @NonNull
    public String getIconName() {
        return iconName;
    }

    public void setIconName(@NonNull String iconName) {
        this.iconName = iconName;
        changed();
    }

    /** Notes keep a fixed icon size. */
    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    protected void writeProperties(@NonNull JSONObject json) throws JSONException {
        json.put("iconName", iconName);
    }

    @Override
    protected void readProperties(@NonNull JSONObject json) throws JSONException {
        iconName = json.optString("iconName", NOTE);
    }
}
