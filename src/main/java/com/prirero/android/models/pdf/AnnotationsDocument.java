package com.prirero.android.models.pdf;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * The person's own annotations of the PDF of one document nav doc, kept in the event's device
 * database under "annotations_" + the nav doc's id: notes and highlights, each with its page,
 * position, text and colour, and a key that tells it apart from the annotations the PDF file
 * itself holds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnotationsDocument extends PrireRoDocument {

    private static final long serialVersionUID = 5209418476303557021L;

    public static final String ID_PREFIX = "annotations_";
    public static final String TYPE = "pdf_annotations";

    @JsonProperty("type")
    private String type = TYPE;

    @JsonProperty("nav_id")
    private String navId;

    @JsonProperty("annotations")
    private List<StoredAnnotation> annotations = new ArrayList<>();

    public AnnotationsDocument() {
    }

    /** A new, empty document for the nav doc of that id. */
    public AnnotationsDocument(String navId) {
        this.navId = navId;
        setId(idFor(navId));
    }

    public static String idFor(String navId) {
        return ID_PREFIX + navId;
    }

    public String getNavId() {
        return navId;
    }

    /** Never null. */
    public List<StoredAnnotation> getAnnotations() {
        return annotations == null ? new ArrayList<StoredAnnotation>() : annotations;
    }

    public void setAnnotations(List<StoredAnnotation> annotations) {
        this.annotations = new ArrayList<>(annotations);
    }

    /** One note ("note") or highlight ("highlight"). Rectangles are [left, top, right, bottom] in PDF points. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StoredAnnotation {

        public static final String NOTE = "note";
        public static final String HIGHLIGHT = "highlight";

        @JsonProperty("key")
        public String key;

        @JsonProperty("kind")
        public String kind;

        @JsonProperty("page")
        public int page;

        @JsonProperty("rects")
        public List<float[]> rects = new ArrayList<>();

        @JsonProperty("contents")
        public String contents;

        @JsonProperty("color")
        public int color;

        @JsonProperty("creator")
        public String creator;

        @JsonProperty("icon")
        public String icon;

        @JsonIgnore
        public boolean isNote() {
            return NOTE.equals(kind);
        }

        @JsonIgnore
        public boolean isHighlight() {
            return HIGHLIGHT.equals(kind);
        }
    }
}
