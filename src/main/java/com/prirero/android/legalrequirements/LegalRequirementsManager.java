package com.prirero.android.legalrequirements;

import com.prirero.android.legalrequirements.data.LegalRequirement;

import java.util.ArrayList;

/**
 * Downloads the legal requirements (policies the user accepts) of a brand, or of one event of a
 * brand, from the directory service.
 */
public interface LegalRequirementsManager {

    /**
     * Exactly one method is called, on the main thread.
     */
    interface LoadLegalRequirementsCallback {
        void onDownloadFailed(Throwable error);

        /** The brand (or event) has no legal requirements. */
        void onDownloadMissing();

        void onDownloadSuccess(ArrayList<LegalRequirement> legalRequirements);
    }
}
