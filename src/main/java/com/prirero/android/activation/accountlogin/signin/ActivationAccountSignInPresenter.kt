/*
 * Keeps the typed password and enables the button only while that password has non-blank text. On
 * click it signs in through DataModelsHolder.accountDataModel, observing the result with the
 * view's lifecycle owner. A Success stores the token against the current MeDoc through
 * StoreEmailAccountFunction before the event list opens; an Error or a failed store restores the
 * button and shows the same failure dialog. Both the sign-in and the reset request first check
 * connectivity and then swap the button for the progress bar, and each failure path swaps them
 * back.
 */
package com.prirero.android.activation.accountlogin.signin

import android.os.Bundle
import androidx.lifecycle.Observer
import com.prirero.android.activation.account.DsInvitationTokenResponse
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessPresenter
import com.prirero.android.activation.emaillogin.success.StoreEmailAccountFunction
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.MeDoc
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.DataModelsHolder
import com.prirero.android.utils.analytics.properties.LoginProperty
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * The password of an existing account signs it in: the token the directory service gives is kept
 * with the account, and the account's events are listed. A refused password shows the
 * "authentication failed" dialog. A forgotten password is reset by mail: once the mail is asked for,
 * the "e-mail sent" screen shows in its password recovery mode (its resend asks again).
 */
class ActivationAccountSignInPresenter(
    private val appSchemeId: String,
    private val email: String,
    private val view: ActivationAccountSignInContract.View
) : ActivationPagePresenter(view), ActivationAccountSignInContract.Presenter {

    /**
     * Resolved once, on first use in init, and reused for the hint, the button label and the reset
     * screen's texts.
     */
    private val activationType by lazy { getActivationType(ActivationInfo.Type.AccountLogin.id) }
    /**
     * Updated by passwordChanged on every edit. It starts empty, which is why init leaves the
     * button disabled.
     */
    private var password = ""

    override fun init() {
        super.init()
        view.displayTitleText(email)
        view.displayPasswordInputHint(translateBranding(activationType.passwordLabel,
                "activation.account_login_screen.password_label"))
        // Without a branded continue label, the generic general.continue key is looked up.
        view.displayButtonText(findTranslation(activationType.continueLabel ?: "general.continue"))
        view.displayForgotPasswordText(findBundledTranslation("activation.account_login_screen.forgot_password"))
        view.hideProgressBar()
        view.showButton()
        // The button is shown but stays disabled until passwordChanged sees non-blank text.
        view.disableButton()
    }

    override fun forgotPasswordClicked() {
        if (!isDeviceOnline()) {
            view.showNoInternetDialog()
            return
        }
        view.hideButton()
        view.showProgressBar()
        // The outcome arrives in the two onRequestResetPasswordEmail overrides below, which undo
        // the button and progress bar swap.
        requestResetPasswordEmail(email, appSchemeId)
    }

    override fun onRequestResetPasswordEmailSuccess() {
        view.hideProgressBar()
        view.showButton()
        // The bundle configures the shared e-mail success screen. IS_RECOVER_PASSWORD selects the
        // reset mode, USER_EMAIL_ARG names the account, and FORM_VALUES_ARG gets an empty map
        // since this screen has no form fields.
        view.showPasswordResetSent(Bundle().apply {
            putString(ActivationEmailSuccessPresenter.TITLE_ARG,
                    findBundledTranslation("activation.account_login_screen.password_reset_confirmation_title"))
            putString(ActivationEmailSuccessPresenter.DESCRIPTION_ARG,
                    findBundledTranslation("activation.account_login_screen.password_reset_confirmation_text"))
            putString(ActivationEmailSuccessPresenter.BUTTON_TEXT_ARG, translateBranding(activationType.signUpConfirmationOpenEmailButton,
                    "activation.account_login_screen.sign_up_confirmation_open_email_button"))
            putString(ActivationEmailSuccessPresenter.QUESTION_TEXT_ARG, translateBranding(activationType.signUpConfirmationSecondaryText,
                    "activation.account_login_screen.sign_up_confirmation_secondary_text"))
            putString(ActivationEmailSuccessPresenter.RESEND_TEXT_ARG, translateBranding(activationType.signUpConfirmationSecondaryButtonTitle,
                    "activation.account_login_screen.sign_up_confirmation_secondary_button_title"))
            putString(ActivationEmailSuccessPresenter.USER_EMAIL_ARG, email)
            putBoolean(ActivationEmailSuccessPresenter.IS_RECOVER_PASSWORD, true)
            putSerializable(ActivationEmailSuccessPresenter.FORM_VALUES_ARG, HashMap<String, String>())
        })
    }

    override fun onRequestResetPasswordEmailFailed() {
        view.hideProgressBar()
        view.showButton()
        // A failed reset request reuses the authentication-failed texts, not a reset-specific
        // message.
        view.showErrorDialog(trHelper.findBundled("account.auth_failed.title"),
                trHelper.findBundled("account.auth_failed.text"),
                trHelper.findBundled("account.auth_failed.button"))
    }

    override fun passwordChanged(password: String) {
        this.password = password
        // Blank means empty or whitespace only, so a password of spaces keeps the button disabled.
        if (password.isNotBlank()) view.enableButton() else view.disableButton()
    }

    override fun buttonClicked() {
        // Guards against a click arriving while the stored password is blank.
        if (password.isBlank()) return
        if (!isDeviceOnline()) {
            view.showNoInternetDialog()
            return
        }
        view.hideButton()
        view.showProgressBar()
        // Each click observes a fresh LiveData from signIn, with the one shared observer below.
        DataModelsHolder.accountDataModel.signIn(email, password, getCurrentBrand(), appSchemeId)
                .observe(view.lifecycleOwner, signInObserver)
    }

    /**
     * One observer instance, created on the first sign-in and reused by every later attempt.
     */
    private val signInObserver by lazy {
        Observer<NetworkResult<DsInvitationTokenResponse>> { result ->
            when (result) {
                is NetworkResult.Success -> {
                    trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ok)
                    // The token is stored with the MeDoc account data before navigating.
                    // result.data is non-null here because AccountDataModel turns empty Successes
                    // into Errors.
                    MeDoc.get()
                            .flatMapCompletable(StoreEmailAccountFunction(email, result.data.token))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ view.showEventListFragment(email) }, {
                                Timber.e(it)
                                view.hideProgressBar()
                                view.showButton()
                                view.showErrorDialog(trHelper.findBundled("account.auth_failed.title"),
                                        trHelper.findBundled("account.auth_failed.text"),
                                        trHelper.findBundled("account.auth_failed.button"))
                            })
                }
                is NetworkResult.Error -> {
                    Timber.e(result.exception)
                    // The HTTP code from the Error is sent to analytics with the Ko state.
                    trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ko, result.httpCode)
                    view.hideProgressBar()
                    view.showButton()
                    view.showErrorDialog(trHelper.findBundled("account.auth_failed.title"),
                            trHelper.findBundled("account.auth_failed.text"),
                            trHelper.findBundled("account.auth_failed.button"))
                }
                is NetworkResult.Loading -> Timber.i("signing in...")
            }
        }
    }
}
