package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.framework.jni.NativeLicense;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * What may be done with annotations: what the licence grants (its "features") and the
 * configuration allows. The licence is read from the native core each time.
 */
public class FeatureChecker {
    static final String ANNOTATION_EDITING = "annotation_editing";
    static final String ANNOTATION_REPLIES = "annotation_replies";

    public boolean canEditAnnotations(@NonNull PdfConfiguration configuration) {
        return licensedFeatures().contains(ANNOTATION_EDITING);
    }

    /** Editing, and the type is one the configuration shows. */
    public boolean canEditAnnotationType(@NonNull PdfConfiguration configuration, @NonNull AnnotationType type) {
        return canEditAnnotations(configuration) && type != AnnotationType.NONE
                && !configuration.getExcludedAnnotationTypes().contains(type);
    }

    /** Replies are licensed and the configuration does not switch them off. */
    public boolean canReplyToAnnotations(@NonNull PdfConfiguration configuration) {
        return licensedFeatures().contains(ANNOTATION_REPLIES)
                && configuration.getAnnotationReplyFeatures() != AnnotationReplyFeatures.DISABLED;
    }

    @NonNull
    static Set<String> licensedFeatures() {
        Set<String> features = new HashSet<>();
        try {
            JSONArray array = new JSONObject(NativeLicense.rawJsonString()).optJSONArray("features");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) features.add(array.getString(i));
            }
        } catch (JSONException e) {
            // An unreadable licence grants nothing.
        }
        return features;
    }
}
