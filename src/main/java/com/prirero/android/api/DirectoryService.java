/*
 * Builds directory service URLs by appending paths to a base that is the custom override when set,
 * otherwise the default. The override is static state shared with AppService, which reads it for
 * its own base URL.
 */
package com.prirero.android.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.prirero.android.models.PrireRoEvent;

/**
 * Main API for interacting with the directory service
 */
public class DirectoryService {

    public static final String DEFAULT_DS = "https://ds.events-platform.example/api/v1/";

    /**
     * Null means no override is in effect; setCustomDsUrl turns an empty string into null.
     */
    public static String customDsUrl;

    public static String getActivateByShortCodeUrl(String shortCode) {
        return getDirectoryServiceUrl() + "eid/shortcode/" + shortCode;
    }

    public static String getDirectoryServiceUrl() {
        return customDsUrl != null ? customDsUrl : getAppDirectoryServiceUrl();
    }

    public static String getInvitationsUrl() {
        return getDirectoryServiceUrl() + "invitations";
    }

    public static String getNearestNodeUrl(PrireRoEvent eventDetails) {
        // eventDetails must be non-null, and its event ID becomes the last path segment.
        return getDirectoryServiceUrl() + "eid/" + eventDetails.getEventId();
    }

    public static String requestInvitations() {
        return getDirectoryServiceUrl() + "request-invitations?with_testing=true";
    }

    public static void setCustomDsUrl(String customDsUrl) {
        DirectoryService.customDsUrl = TextUtils.isEmpty(customDsUrl) ? null : customDsUrl;
    }

    @NonNull
    private static String getAppDirectoryServiceUrl() {
        return DEFAULT_DS;
    }

}
