/*
 * Carries the JSON-bound settings of an attachment block: where the attachment lives, which labels
 * and icons its controls show, how long a video may be and which media types are accepted. Jackson
 * fills some values through annotated setters and others straight into annotated fields, and keys
 * absent from the JSON leave the field defaults in place. Equality and hashing cover only the URL,
 * the two icon URLs and the generic remove label on top of the base content, so two objects that
 * differ only in photo or video labels, video length or supported types compare equal.
 */
package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.block.BlockContent;
import com.prirero.android.utils.Objects;

import java.util.ArrayList;
import java.util.Arrays;

public class AttachmentContent extends BlockContent {

    public static final String IMAGE_MEDIA_TYPE = "image";
    public static final String VIDEO_MEDIA_TYPE = "video";
    private static final long serialVersionUID = 5484107651145753207L;
    /**
     * Used when the JSON has no video_max_length key, so the limit is 15 seconds unless the
     * payload says otherwise.
     */
    private static final int DEFAULT_MAX_VIDEO_LENGTH_SEC = 15;

    private String mUrl;
    /**
     * The labels start as empty strings, so their getters return null only if the JSON explicitly
     * sets null.
     */
    private String removeLabel = "";
    private String removePhotoLabel = "";
    private String removeVideoLabel = "";
    private String mCameraIconUrl;
    private String mGalleryIconUrl;
    @JsonProperty("video_max_length")
    private int videoMaxLength = DEFAULT_MAX_VIDEO_LENGTH_SEC;

    @JsonProperty("supported_types")
    private ArrayList<String> supportedTypes = new ArrayList<>(Arrays.asList(IMAGE_MEDIA_TYPE));

    @JsonProperty("url")
    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Returns interface label for remove button.
     */
    public String getRemoveLabel() {
        return this.removeLabel;
    }

    /**
     * Sets interface label for the remove button shown for photos.
     */
    @JsonProperty("label_remove_photo")
    public void setRemovePhotoLabel(String label) {
        this.removePhotoLabel = label;
    }

    /**
     * Returns interface label for remove button.
     */
    public String getRemovePhotoLabel() {
        return this.removePhotoLabel;
    }

    /**
     * Similar to {@link AttachmentContent#setRemovePhotoLabel(String label)}
     */
    @JsonProperty("label_remove_video")
    public void setRemoveVideoLabel(String label) {
        this.removeVideoLabel = label;
    }

    /**
     * Similar to {@link AttachmentContent#getRemovePhotoLabel()}
     */
    public String getRemoveVideoLabel() {
        return this.removeVideoLabel;
    }

    @JsonProperty("label_remove")
    public void setRemoveLabel(String label) {
        this.removeLabel = label;
    }

    /**
     * Returns max videoclip length in seconds
     */
    public int getVideoMaxLength() {
        return this.videoMaxLength;
    }

    /**
     * Returns url to camera icon
     */
    public String getCameraIconUrl() {
        return mCameraIconUrl;
    }

    /**
     * Sets url to camera icon
     */
    @JsonProperty("icon_camera")
    public void setCameraIconUrl(String url) {
        this.mCameraIconUrl = url;
    }

    /**
     * Returns url to gallery icon
     */
    public String getGalleryIconUrl() {
        return mGalleryIconUrl;
    }

    /**
     * Sets url to gallery icon
     */
    @JsonProperty("icon_gallery")
    public void setGalleryIconUrl(String url) {
        this.mGalleryIconUrl = url;
    }

    public ArrayList<String> getSupportedTypes() {
        // Returns the field itself, so a caller that changes this list changes this object's
        // state.
        return this.supportedTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance is never equal to this class
        // even with identical fields.
        if (o == null || AttachmentContent.class != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) return false;

        AttachmentContent that = (AttachmentContent) o;

        return Objects.equal(mUrl, that.mUrl)
                && Objects.equal(mCameraIconUrl, that.mCameraIconUrl)
                && Objects.equal(mGalleryIconUrl, that.mGalleryIconUrl)
                && Objects.equal(removeLabel, that.removeLabel);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so objects that are equal also hash alike.
        return Arrays.hashCode(new Object[]{super.hashCode(), mUrl, mCameraIconUrl, mGalleryIconUrl,
                removeLabel});

    }
}
