// Stand-in for the PDF SDK's FileAnnotation (file attachment shown as an icon).
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.files.EmbeddedFile;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAnnotation extends Annotation {
    public static final String PAPERCLIP = "Paperclip";

    private String iconName = PAPERCLIP;
    @Nullable private EmbeddedFile file;

    public FileAnnotation(int pageIndex, @NonNull RectF rect, @Nullable EmbeddedFile file) {
        super(AnnotationType.FILE, pageIndex);
        setBoundingBoxQuietly(rect);
        this.file = file;
    }

    @NonNull
    public String getIconName() {
        return iconName;
    }

    public void setIconName(@NonNull String iconName) {
        this.iconName = iconName;
        changed();
    }

    @Nullable
    public EmbeddedFile getFile() {
        return file;
    }

    @Override
    protected void writeProperties(@NonNull JSONObject json) throws JSONException {
        json.put("iconName", iconName);
        if (file != null) json.put("fileName", file.getFileName());
    }

    @Override
    protected void readProperties(@NonNull JSONObject json) throws JSONException {
        iconName = json.optString("iconName", PAPERCLIP);
        file = json.has("fileName") ? new EmbeddedFile(json.getString("fileName")) : null;
    }
}
