package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

/**
 * An augmented-reality screen ("ar_nav"): the AR world is the set of attachments (index.html, its
 * scripts, images and target collections) of the event document named by the data source's
 * "doc_id" (or by a "doc_id" of the nav document itself). Shown by ArFragment.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.PROPERTY, property = NavDoc.TYPE_PROPERTY,
        visible = true, defaultImpl = ArNavDoc.class)
@JsonTypeIdResolver(NavTypeIdResolver.class)
public class ArNavDoc extends NavDoc {

    private static final long serialVersionUID = 4391857420137761285L;

    @JsonProperty("doc_id")
    protected String mDocId;

    /** The id of the document holding the AR world; null when the nav document names none. */
    public String getDocId() {
        if (mDocId != null) {
            return mDocId;
        }
        return getDataSource() == null ? null : getDataSource().getDocId();
    }
}
