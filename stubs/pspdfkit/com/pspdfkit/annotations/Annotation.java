// Stand-in for the PDF SDK's Annotation base class: a plain in-memory annotation that its document keeps in a side file.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.EnumSet;
import java.util.UUID;

/**
 * One annotation of a page. Every setter marks it changed; once it is attached to a document
 * (added through the document's AnnotationProvider) the change is reported to that provider.
 */
public abstract class Annotation {

    private final AnnotationType type;
    private final Internal internal = new Internal(this);
    private String uuid = UUID.randomUUID().toString();
    private final int pageIndex;
    private final RectF boundingBox = new RectF();
    private int color;
    private int fillColor;
    private float alpha = 1f;
    private float borderWidth = 1f;
    @Nullable private String contents;
    @Nullable private String name;
    @Nullable private String creator;
    @Nullable private Date createdDate;
    @Nullable private Date modifiedDate;
    private EnumSet<AnnotationFlags> flags = EnumSet.noneOf(AnnotationFlags.class);
    @Nullable private String inReplyToUuid;

    protected Annotation(@NonNull AnnotationType type, int pageIndex) {
        this.type = type;
        this.pageIndex = pageIndex;
    }

    @NonNull
    public AnnotationType getType() {
        return type;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @NonNull
    public RectF getBoundingBox() {
        return new RectF(boundingBox);
    }

    public void setBoundingBox(@NonNull RectF rect) {
        boundingBox.set(rect);
        changed();
    }

    void setBoundingBoxQuietly(@NonNull RectF rect) {
        boundingBox.set(rect);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        changed();
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        changed();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        if (alpha < 0f || alpha > 1f) {
            throw new IllegalArgumentException("Alpha must be between 0 and 1: " + alpha);
        }
        this.alpha = alpha;
        changed();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        if (borderWidth < 0f) {
            throw new IllegalArgumentException("Border width must not be negative: " + borderWidth);
        }
        this.borderWidth = borderWidth;
        changed();
    }

    @Nullable
    public String getContents() {
        return contents;
    }

    public void setContents(@Nullable String contents) {
        this.contents = contents;
        changed();
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
        changed();
    }

    @Nullable
    public String getCreator() {
        return creator;
    }

    public void setCreator(@Nullable String creator) {
        this.creator = creator;
        changed();
    }

    @Nullable
    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(@Nullable Date createdDate) {
        this.createdDate = createdDate;
        changed();
    }

    @Nullable
    public Date getModifiedDate() {
        return modifiedDate;
    }

    public boolean hasFlag(@NonNull AnnotationFlags flag) {
        return flags.contains(flag);
    }

    @NonNull
    public EnumSet<AnnotationFlags> getFlags() {
        return EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(AnnotationFlags.class) : flags);
    }

    public void setFlags(@NonNull EnumSet<AnnotationFlags> flags) {
        this.flags = flags.isEmpty() ? EnumSet.noneOf(AnnotationFlags.class) : EnumSet.copyOf(flags);
        changed();
    }

    public boolean isReply() {
        return inReplyToUuid != null;
    }

    public void setInReplyTo(@Nullable Annotation parent) {
        this.inReplyToUuid = parent == null ? null : parent.uuid;
        changed();
    }

    /** The identity of the annotation this one replies to, or null. */
    @Nullable
    public String getInReplyToUuid() {
        return inReplyToUuid;
    }

    /** A stable identity kept in the saved file. */
    @NonNull
    public String getUuid() {
        return uuid;
    }

    public boolean isResizable() {
        return true;
    }

    public boolean isLocked() {
        return flags.contains(AnnotationFlags.LOCKED) || flags.contains(AnnotationFlags.READONLY);
    }

    public boolean hasLockedContents() {
        return flags.contains(AnnotationFlags.LOCKEDCONTENTS) || flags.contains(AnnotationFlags.READONLY);
    }

    public boolean isAttached() {
        return internal.listener != null;
    }

    @NonNull
    public Internal getInternal() {
        return internal;
    }

    protected final void changed() {
        modifiedDate = new Date();
        if (internal.listener != null) {
            internal.listener.onAnnotationChanged(this);
        }
    }

    // ---- saving ----------------------------------------------------------------------------------

    /** Writes the subtype's own properties. */
    protected void writeProperties(@NonNull JSONObject json) throws JSONException {
    }

    /** Reads what {@link #writeProperties} wrote. */
    protected void readProperties(@NonNull JSONObject json) throws JSONException {
    }

    /**
     * This JSON form only feeds the stub's side file; the real SDK keeps annotations in the PDF
     * document itself.
     */
    @NonNull
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type.name());
        json.put("uuid", uuid);
        json.put("page", pageIndex);
        json.put("bbox", rectToJson(boundingBox));
        json.put("color", color);
        json.put("fillColor", fillColor);
        json.put("alpha", (double) alpha);
        json.put("borderWidth", (double) borderWidth);
        json.putOpt("contents", contents);
        json.putOpt("name", name);
        json.putOpt("creator", creator);
        if (createdDate != null) json.put("created", createdDate.getTime());
        if (modifiedDate != null) json.put("modified", modifiedDate.getTime());
        JSONArray flagArray = new JSONArray();
        for (AnnotationFlags flag : flags) flagArray.put(flag.name());
        json.put("flags", flagArray);
        json.putOpt("inReplyTo", inReplyToUuid);
        json.putOpt("variant", internal.variant == null ? null : internal.variant.getName());
        writeProperties(json);
        return json;
    }

    /** Rebuilds an annotation saved by {@link #toJson()}. */
    @NonNull
    public static Annotation fromJson(@NonNull JSONObject json) throws JSONException {
        AnnotationType type = AnnotationType.valueOf(json.getString("type"));
        int page = json.getInt("page");
        Annotation a = create(type, page);
        a.uuid = json.getString("uuid");
        a.boundingBox.set(rectFromJson(json.getJSONArray("bbox")));
        a.color = json.optInt("color");
        a.fillColor = json.optInt("fillColor");
        a.alpha = (float) json.optDouble("alpha", 1d);
        a.borderWidth = (float) json.optDouble("borderWidth", 1d);
        a.contents = json.has("contents") ? json.getString("contents") : null;
        a.name = json.has("name") ? json.getString("name") : null;
        a.creator = json.has("creator") ? json.getString("creator") : null;
        a.createdDate = json.has("created") ? new Date(json.getLong("created")) : null;
        a.modifiedDate = json.has("modified") ? new Date(json.getLong("modified")) : null;
        JSONArray flagArray = json.optJSONArray("flags");
        if (flagArray != null) {
            for (int i = 0; i < flagArray.length(); i++) a.flags.add(AnnotationFlags.valueOf(flagArray.getString(i)));
        }
        a.inReplyToUuid = json.has("inReplyTo") ? json.getString("inReplyTo") : null;
        if (json.has("variant")) a.internal.variant = new AnnotationToolVariant(json.getString("variant"));
        a.readProperties(json);
        return a;
    }

    @NonNull
    private static Annotation create(@NonNull AnnotationType type, int page) {
        switch (type) {
            case HIGHLIGHT: return new HighlightAnnotation(page, new java.util.ArrayList<RectF>());
            case STRIKEOUT:
            case UNDERLINE:
            case SQUIGGLY: return new TextMarkupAnnotation(type, page, new java.util.ArrayList<RectF>());
            case REDACT: return new RedactionAnnotation(page, new java.util.ArrayList<RectF>());
            case FREETEXT: return new FreeTextAnnotation(page, new RectF(), "");
            case INK: return new InkAnnotation(page);
            case LINE: return new LineAnnotation(page, new android.graphics.PointF(), new android.graphics.PointF());
            case POLYGON: return new PolygonAnnotation(page, new java.util.ArrayList<android.graphics.PointF>());
            case POLYLINE: return new PolylineAnnotation(page, new java.util.ArrayList<android.graphics.PointF>());
            case NOTE: return new NoteAnnotation(page, new RectF(), "", null);
            case FILE: return new FileAnnotation(page, new RectF(), null);
            case SOUND: return new SoundAnnotation(page, new RectF());
            case STAMP: return new StampAnnotation(page, new RectF(), (String) null);
            case RICHMEDIA: return new RichMediaAnnotation(page, new RectF());
            case WIDGET: return new WidgetAnnotation(page, new RectF());
            // Link, caret, screen and the other types not listed come back as a plain subclass
            // with no properties of its own, whereas the real SDK has a dedicated class for them,
            // such as LinkAnnotation.
            default: return new GenericAnnotation(type, page);
        }
    }

    static JSONArray rectToJson(RectF r) throws JSONException {
        return new JSONArray().put((double) r.left).put((double) r.top).put((double) r.right).put((double) r.bottom);
    }

    static RectF rectFromJson(JSONArray a) throws JSONException {
        return new RectF((float) a.getDouble(0), (float) a.getDouble(1), (float) a.getDouble(2), (float) a.getDouble(3));
    }

    static JSONArray pointsToJson(java.util.List<android.graphics.PointF> points) throws JSONException {
        JSONArray array = new JSONArray();
        for (android.graphics.PointF p : points) array.put(new JSONArray().put((double) p.x).put((double) p.y));
        return array;
    }

    static java.util.List<android.graphics.PointF> pointsFromJson(@Nullable JSONArray array) throws JSONException {
        java.util.List<android.graphics.PointF> points = new java.util.ArrayList<>();
        if (array == null) return points;
        for (int i = 0; i < array.length(); i++) {
            JSONArray p = array.getJSONArray(i);
            points.add(new android.graphics.PointF((float) p.getDouble(0), (float) p.getDouble(1)));
        }
        return points;
    }

    /** The bookkeeping the document keeps per annotation: the tool variant and the change hook. */
    public static final class Internal {
        private final Annotation owner;
        @Nullable private AnnotationToolVariant variant;
        @Nullable private ChangeListener listener;

        Internal(Annotation owner) {
            this.owner = owner;
        }

        @NonNull
        public AnnotationToolVariant getVariant() {
            return variant == null ? AnnotationToolVariant.defaultVariant() : variant;
        }

        public void setVariant(@Nullable AnnotationToolVariant variant) {
            this.variant = variant;
            owner.changed();
        }

        /** Reports the current state to the owning document, if there is one. */
        public boolean synchronizeToNativeObjectIfAttached() {
            // With no native object behind the annotation here, syncing only re-reports it to the
            // provider's listener, where the real SDK writes the pending property changes to its
            // native annotation.
            if (listener == null) return false;
            listener.onAnnotationChanged(owner);
            return true;
        }

        /** Attaches (non-null) or detaches (null) the annotation; called by its provider. */
        public void setChangeListener(@Nullable ChangeListener listener) {
            this.listener = listener;
        }
    }

    public interface ChangeListener {
        void onAnnotationChanged(@NonNull Annotation annotation);
    }

    /** Types with no properties of their own (link, caret, screen ...). */
    static final class GenericAnnotation extends Annotation {
        GenericAnnotation(AnnotationType type, int page) {
            super(type, page);
        }
    }
}
