package com.prirero.android.activation.activationpage;

import androidx.annotation.ColorRes;
import androidx.lifecycle.LifecycleOwner;

import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.utils.analytics.properties.LoginProperty;

import java.util.ArrayList;

/**
 * What every activation screen shows and what its presenter does: the screen's button (colours,
 * progress, enabled), its texts, the policies to accept, and the way to the other activation
 * screens and to the installation of an event.
 */
public interface ActivationPageContract {

    interface View {

        /** The owner the presenter observes its LiveData with. */
        LifecycleOwner getLifecycleOwner();

        void setButtonColor(int color);

        void setButtonFontColor(int color);

        void showProgressBar();

        void hideProgressBar();

        void showButton();

        void hideButton();

        void enableButton();

        void disableButton();

        void displayTitleText(String text);

        void displayDescriptionText(String text);

        void displayButtonText(String text);

        void showToastMessage(String message);

        void showNoInternetDialog();

        /** Shows the policies with a check box each; a check calls the presenter's policyCheckBoxClicked. */
        void addPrireRoPolicies(ArrayList<LegalRequirement> legalRequirements);

        /** The event of the code has policies: they are accepted before the code is activated. */
        void showEventPolicyDialog(String activationCode, ArrayList<LegalRequirement> legalRequirements);

        /** Installs the event of the activation code, makes it active and opens its home. */
        void installEvent(String activationCode);

        void showActivationAccountLoginLandingFragment();

        void showActivationPublicLoginFragment();

        void showActivationEmailLoginFragment();

        void showActivationThirdPartyLoginFragment();

        void showActivationSsoFragment();

        void showActivationEventLoginFragment();
    }

    /**
     * A screen that shows how strong a typed password is.
     */
    interface PasswordView extends View {
        void displayPasswordDescription(String text, @ColorRes int color);
    }

    interface Presenter {

        void init();

        void buttonClicked();

        void onActivationInfoLoadSuccess();

        void onActivationInfoLoadError(String errorMessage);

        void onRequestResetPasswordEmailSuccess();

        void onRequestResetPasswordEmailFailed();

        void onLegalRequirementsFailed(String errorMessage);

        void onLegalRequirementsMissing();

        void onLegalRequirementsDownloaded();

        void onDialogPositiveButtonPressed();

        void onDialogNegativeButtonPressed();

        void onButtonActivationThemeLoaded(int buttonBackgroundColor, int buttonFontColor);

        /** The policies of the code's event were accepted: the code is activated. */
        void eventPoliciesAccepted(String activationCode);

        void trackAnalyticLoginEvent(ActivationInfo.Type activationType, LoginProperty.State state, Integer errorCode);

        default void trackAnalyticLoginEvent(ActivationInfo.Type activationType, LoginProperty.State state) {
            trackAnalyticLoginEvent(activationType, state, null);
        }

        void trackAnalyticPinActivationEvent(ActivationInfo.Type activationType, LoginProperty.State state, Integer errorCode);

        default void trackAnalyticPinActivationEvent(ActivationInfo.Type activationType, LoginProperty.State state) {
            trackAnalyticPinActivationEvent(activationType, state, null);
        }

        /** For a page's type id ("standard", ...), as activation pages carry it. */
        default void trackAnalyticPinActivationEvent(String activationTypeId, LoginProperty.State state, Integer errorCode) {
            trackAnalyticPinActivationEvent(ActivationInfo.Type.fromId(activationTypeId), state, errorCode);
        }

        default void trackAnalyticPinActivationEvent(String activationTypeId, LoginProperty.State state) {
            trackAnalyticPinActivationEvent(activationTypeId, state, null);
        }
    }
}
