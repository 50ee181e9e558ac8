/*
 * Drives the account sign-up step of activation. It fills the view's hints and button text from
 * the activation type's branded labels, and keeps the submit button enabled only while the
 * confirmation matches the password and, when legal consent is not required, all policies are
 * accepted. Password, confirmation and checkbox events all lead to enableOrDisableButton, which
 * reads the current field values back from the view. init must run first so the button starts
 * disabled and the policy list is filled. buttonClicked swaps the button for a progress bar, and
 * both outcome handlers restore the button and hide the progress bar.
 */
package com.prirero.android.activation.accountlogin.create

import android.os.Bundle

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.Observer

import com.prirero.android.activation.account.DsAccountLoginSignUpResponse
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.DataModelsHolder
import com.prirero.android.utils.analytics.properties.LoginProperty

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import timber.log.Timber

class ActivationAccountCreatePresenter(
    private val appSchemeId: String,
    private val email: String,
    val view: ActivationAccountCreateContract.View
) : ActivationPagePresenter(view), ActivationAccountCreateContract.Presenter {

    /**
     * Resolved once, at construction, from the account-login type id. Every label, the consent
     * flag and the confirmation texts are read from it.
     */
    private val activationType: ActivationInfo.ActivationType =
        getActivationType(ActivationInfo.Type.AccountLogin.id)

    /**
     * Each translateBranding call passes the type's own label and a fallback translation key. The
     * method ends with the button visible but disabled until validation passes.
     */
    override fun init() {
        addPrireRoPoliciesWhenRequired()
        view.displayPasswordInputHint(
            ActivationHelper.translateBranding(activationType.passwordLabel, "activation.account_login_screen.password_label")
        )
        view.displayPasswordConfirmationInputHint(
            ActivationHelper.translateBranding(activationType.confirmPasswordLabel, "activation.account_login_screen.confirm_password_label")
        )
        view.displayPasswordConfirmNotMatch(
            ActivationHelper.translateBranding(activationType.hintPasswordKey, "activation.account_login_screen.hint_password_match")
        )
        view.displayButtonText(
            ActivationHelper.translateBranding(activationType.signUpButtonTitle, "activation.account_login_screen.signup_button_title")
        )
        view.hideProgressBar()
        view.showButton()
        view.disableButton()
    }

    override fun buttonClicked() {
        // Hiding the button before the request starts keeps it from being tapped again while
        // signUp is pending. onActivationError or onActivationSuccess shows it again.
        view.hideButton()
        view.showProgressBar()
        signUp()
    }

    override fun policyCheckBoxClicked() {
        enableOrDisableButton()
    }

    override fun passwordChanged(password: String) {
        if (password.isBlank()) {
            // A blank password skips the strength check and re-evaluates the button state.
            view.displayPasswordDescription("The password must be at least 5 characters long")
            enableOrDisableButton()
        } else {
            // Delay the strength check slightly, then update on the main thread
            Observable
                .timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Each non-blank change starts its own 500 ms timer, and earlier timers are
                    // not cancelled. Typing "abc" therefore runs the check three times, once for
                    // each prefix. map is used only for its side effects, and its Unit result is
                    // discarded.
                    checkPasswordStrength(password)
                    enableOrDisableButton()
                }
                .subscribe()
        }
    }

    override fun onPasswordStrengthScoreSuccess(score: Int?) {
        // score may be null and is passed on unchanged.
        updatePasswordDescription(score)
        enableOrDisableButton()
    }

    override fun passwordConfirmChanged(passwordConfirmed: String) {
        enableOrDisableButton()
    }

    @VisibleForTesting
    fun enableOrDisableButton() {
        // `and` does not short-circuit, so the password comparison always runs and refreshes the
        // match message, even when the policies are not accepted.
        if (areOptionalPoliciesAccepted() and passwordAndConfirmPasswordAreEquals()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    @VisibleForTesting
    fun addPrireRoPoliciesWhenRequired() {
        // PrireRo policies are shown only when legal consent is not required. The list is cleared
        // first so calling init again does not add duplicates.
        if (!activationType.requireLegalConsent) {
            clearAllPrireRoPolicies()
            addPrireRoPolicies()
        }
    }

    @VisibleForTesting
    fun addPrireRoPolicies() {
        // With an empty legalRequirements list the view is left untouched.
        if (legalRequirements.isNotEmpty()) {
            view.addPrireRoPolicies(legalRequirements)
        }
    }

    @VisibleForTesting
    fun areOptionalPoliciesAccepted(): Boolean {
        // When legal consent is required, this check always passes.
        if (!activationType.requireLegalConsent) {
            return areAllPrireRoPoliciesAccepted()
        }
        return true
    }

    @VisibleForTesting
    fun passwordAndConfirmPasswordAreEquals(): Boolean {
        val password = view.getPasswordInputValue()
        val confirmation = view.getPasswordConfirmationInputValue()
        // A blank confirmation fails even when the password is also blank. For example, two empty
        // fields return false, so the button stays disabled.
        if (confirmation.isBlank() || !confirmation.contentEquals(password)) {
            view.displayPasswordConfirmNotMatch("Passwords must match")
            return false
        }
        view.displayPasswordConfirmMatch("Match")
        return true
    }

    @VisibleForTesting
    fun signUp() {
        // The password is read from the view when the request is sent, not kept from
        // passwordChanged. The result is observed under view.lifecycleOwner.
        DataModelsHolder.accountDataModel.signUp(
            email, view.getPasswordInputValue(), getCurrentBrand(), appSchemeId
        ).observe(view.lifecycleOwner, signUpObserver)
    }

    /**
     * lazy builds a single observer that every signUp call reuses. A Success whose data.ok is
     * false is handled the same way as an Error.
     */
    private val signUpObserver: Observer<NetworkResult<DsAccountLoginSignUpResponse>> by lazy {
        Observer<NetworkResult<DsAccountLoginSignUpResponse>> { result ->
            when (result) {
                is NetworkResult.Success -> {
                    if (result.data.ok) {
                        onActivationSuccess()
                    } else {
                        onActivationError()
                    }
                }
                is NetworkResult.Error -> {
                    Timber.e(result.exception)
                    onActivationError()
                }
                is NetworkResult.Loading -> {
                    // Loading only logs, so the progress bar set by buttonClicked stays visible.
                    Timber.i("account sing up...")
                }
            }
        }
    }

    internal fun onActivationError() {
        // Records a Ko login event, then shows the auth-failed dialog with bundled translations
        // before restoring the button.
        trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ko)
        val title: String = trHelper.findBundled("account.auth_failed.title")
        val message: String = trHelper.findBundled("account.auth_failed.text")
        val positiveBtn: String = trHelper.findBundled("account.auth_failed.button")
        view.showErrorDialog(title, message, positiveBtn)
        view.showButton()
        view.hideProgressBar()
    }

    internal fun onActivationSuccess() {
        trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ok)

        // These keys make up the argument that showActivationSuccess receives. The confirmation
        // texts use the same label-or-fallback-key translation as init, and form_values_arg is
        // always an empty map here.
        val bundle = Bundle().apply {
            putString("title", ActivationHelper.translateBranding(activationType.signUpConfirmationTitle, "activation.account_login_screen.sign_up_confirmation_title"))
            putString("message", ActivationHelper.translateBranding(activationType.signUpConfirmationText, "activation.account_login_screen.sign_up_confirmation_text"))
            putString("button_text", ActivationHelper.translateBranding(activationType.signUpConfirmationOpenEmailButton, "activation.account_login_screen.sign_up_confirmation_open_email_button"))
            putString("question_text", ActivationHelper.translateBranding(activationType.signUpConfirmationSecondaryText, "activation.account_login_screen.sign_up_confirmation_secondary_text"))
            putString("resend_text", ActivationHelper.translateBranding(activationType.signUpConfirmationSecondaryButtonTitle, "activation.account_login_screen.sign_up_confirmation_secondary_button_title"))
            putString("user_email", email)
            putBoolean("is_account_activation", true)
            putSerializable("form_values_arg", HashMap<String, String>())
        }
        view.showButton()
        view.hideProgressBar()
        view.showActivationSuccess(bundle)
    }
}
