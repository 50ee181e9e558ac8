package com.prirero.android.branding.set;

import androidx.annotation.NonNull;

import com.prirero.android.branding.manager.BrandingManager;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.helpers.TrHelper;

public class SetBrandingPresenter implements SetBrandingContract.UserActionListener {

    public static final String DIALOG_TITLE_KEY = "rebranding.rebranding_labels.rebrand_title";
    public static final String DIALOG_SUBTITLE_KEY = "rebranding.rebranding_labels.rebrand_subtitle";

    public static final String BRAND_ERROR_TEXT_KEY = "rebranding.brand_error_text";

    private SetBrandingContract.View view;

    /**
     * Captured once at construction. A later BrandingManagerImpl.setInstance does not affect this
     * presenter.
     */
    private BrandingManagerImpl brandingManager;
    private TrHelper trHelper;

    public SetBrandingPresenter(SetBrandingContract.View view) {
        this.view = view;
        brandingManager = BrandingManagerImpl.getInstance();
        trHelper = TrHelper.getInstance();
    }

    /**
     * User actions listener.
     * Close the dialog when the user presses the Cancel button.
     */
    @Override
    public void cancelOperation() {
        view.closeView();
    }

    /**
     * User actions listener.
     * Check if the branding exists. If it does, set it as branding string,
     * close the screen and notify the listener.
     *
     * @param branding - branding activation code
     */
    @Override
    public void setBranding(@NonNull String branding, @NonNull SetBrandingContract.View.BrandingViewListener brandingViewListener) {

        // @NonNull is not enforced at runtime, so nulls are rejected here before any view state
        // changes.
        if (branding == null) {
            throw new RuntimeException("Branding string is NULL!");
        }

        if (brandingViewListener == null) {
            throw new RuntimeException("BrandingViewListener is NULL!");
        }

        // Show loader and disable buttons.
        view.hideInputText();
        // Input is hidden and buttons are disabled while the check is running, so the user cannot
        // submit again. Both callbacks restore or close the view.
        view.showProgressBar();
        view.disableButtons();

        // Both callbacks arrive on the main thread, because the manager posts them through its
        // main Handler.
        brandingManager.checkIfBrandingExist(branding, new BrandingManager.CheckBrandingCallback() {
            @Override
            public void onFailure() {
                // Show error toast and enable buttons.
                {
                    view.hideProgressBar();
                    view.showInputText();
                    view.enableButtons();

                    view.showToastMessage(trHelper.findBundled(BRAND_ERROR_TEXT_KEY));
                }
            }

            @Override
            public void onSuccess() {
                // Close the branding screen and notify the listener.
                {
                    // The code is stored before onConfirmed is called, so the listener already
                    // sees it through getRebranding.
                    brandingManager.setRebranding(branding);

                    view.closeView();
                    brandingViewListener.onConfirmed();
                }
            }
        });
    }

    /**
     * Set title and subtitle labels.
     */
    @Override
    public void setup() {
        view.setTitle(trHelper.findBundled(DIALOG_TITLE_KEY));
        view.setSubtitle(trHelper.findBundled(DIALOG_SUBTITLE_KEY));
    }
}
