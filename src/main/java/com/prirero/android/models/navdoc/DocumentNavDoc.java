package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

/**
 * A PDF screen ("document_nav"): the PDF is the attachment "attachment" of the event document
 * "doc_id". The flags say which viewer features the screen offers: page bar, text search, sharing,
 * highlight and text (note) annotations, portrait only; live slides or live voting turn the page
 * grid off. Opened through LoadPdfFragment (see PdfHandler), not by a NavFragment.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.PROPERTY, property = NavDoc.TYPE_PROPERTY,
        visible = true, defaultImpl = DocumentNavDoc.class)
@JsonTypeIdResolver(NavTypeIdResolver.class)
public class DocumentNavDoc extends NavDoc {

    private static final long serialVersionUID = -3551870046263719212L;

    @JsonProperty("doc_id")
    protected String mDocId;

    @JsonProperty("attachment")
    protected String mAttachment;

    @JsonProperty("page_bar")
    protected boolean mPageBarEnabled = true;

    @JsonProperty("text_search")
    protected boolean mTextSearchEnabled = true;

    @JsonProperty("file_sharing")
    protected boolean mFileSharingEnabled;

    @JsonProperty("highlight_annotations")
    protected boolean mHighlightAnnotationsAllowed;

    @JsonProperty("text_annotations")
    protected boolean mTextAnnotationsAllowed;

    @JsonProperty("portrait_only")
    protected boolean mPortraitOnly;

    @JsonProperty("live_slides")
    protected boolean mLiveSlidesEnabled;

    @JsonProperty("live_voting")
    protected boolean mLiveVotingEnabled;

    public DocumentNavDoc() {
        super();
    }

    /** The id of the event document holding the PDF. */
    public String getDocId() {
        return mDocId;
    }

    /** The name of the PDF attachment of that document. */
    public String getAttachment() {
        return mAttachment;
    }

    public boolean isPageBarEnabled() {
        return mPageBarEnabled;
    }

    public boolean isTextSearchEnabled() {
        return mTextSearchEnabled;
    }

    public boolean isFileSharingEnabled() {
        return mFileSharingEnabled;
    }

    public boolean isHighlightAnnotationsAllowed() {
        return mHighlightAnnotationsAllowed;
    }

    public boolean isTextAnnotationsAllowed() {
        return mTextAnnotationsAllowed;
    }

    /** True when at least one kind of annotation may be made. */
    public boolean isAnyAnnotationsAllowed() {
        return mHighlightAnnotationsAllowed || mTextAnnotationsAllowed;
    }

    public boolean isPortraitOnly() {
        return mPortraitOnly;
    }

    public boolean isLiveSlidesEnabled() {
        return mLiveSlidesEnabled;
    }

    public boolean isLiveVotingEnabled() {
        return mLiveVotingEnabled;
    }
}
