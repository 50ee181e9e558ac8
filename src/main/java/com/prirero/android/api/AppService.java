/*
 * Builds app service URLs for branding activation pages and branding translations by appending a
 * path to a base URL. The base is the directory service override when one is set, otherwise the
 * default app service address.
 */
package com.prirero.android.api;

import androidx.annotation.NonNull;

/**
 * Main API for interacting with the app service
 */
public class AppService {

    public static final String DEFAULT_APP_SERVICE = "https://appservice.events-platform.example/api/v1/";

    public static String getActivationPages(String domainUrl) {
        return getAppServiceUrl() + "appservice/branding/" + domainUrl + "/activation-pages";
    }

    public static String getAppServiceUrl() {
        return DirectoryService.customDsUrl != null ? DirectoryService.customDsUrl : DEFAULT_APP_SERVICE;
    }

    public static String getBrandingTranslationsUrl(@NonNull String brandingId) {
        return getAppServiceUrl() + "appservice/branding/" + brandingId + "/i18n";
    }

}
