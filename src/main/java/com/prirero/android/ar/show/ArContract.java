/*
 * Declares the AR screen's contract: the view shows progress and errors, while the user-action
 * listener starts the framework and loads resources, reporting back through two callbacks.
 */
package com.prirero.android.ar.show;

import com.prirero.android.ar.data.ArResource;

import java.util.List;

public interface ArContract {

    interface View {
        void showProgressBar();

        void hideProgressBar();

        void showError(String errorMessage);
    }

    interface LoadArConfigurationCallback {
        /**
         * The configuration arrives as Object, so the receiver must cast it.
         */
        void onConfigurationLoaded(Object architectConfiguration);

        void onConfigurationError(String message);
    }

    interface LoadArResourcesCallback {
        void onArResourcesLoaded(List<ArResource> arResourceList);

        void onArResourcesError(String message);
    }

    interface UserActionListener {
        void initFramework(ArContract.LoadArConfigurationCallback loadArConfigurationCallback);

        void loadArResources(String documentId, LoadArResourcesCallback callback);
    }
}
