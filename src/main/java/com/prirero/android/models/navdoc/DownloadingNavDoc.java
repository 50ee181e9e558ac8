package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A download screen ("downloading_nav"): the file at "url" (a Mustache template) is fetched into
 * the media cache while the screen shows the progress; when it is there, the document's "tap"
 * events run with "file" (the cached file's path) and "url" to render them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadingNavDoc extends NavDoc {

    private static final long serialVersionUID = 5710423937201548813L;

    @JsonProperty("url")
    protected String mUrl;

    /** The loading title; the document title is used when there is none. */
    @JsonProperty("loading_title")
    protected String mLoadingTitle;

    public String getUrl() {
        return mUrl;
    }

    public String getLoadingTitle() {
        return mLoadingTitle != null ? mLoadingTitle : getTitle();
    }
}
