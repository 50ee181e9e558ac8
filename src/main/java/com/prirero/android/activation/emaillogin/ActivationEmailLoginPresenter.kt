/*
 * Drives the e-mail activation page. It fills the page's texts from the Standard activation type,
 * keeps the trimmed address the user types, and enables the button only while that address matches
 * the platform's e-mail pattern. When the device is online, a click runs ActivateByEmailTask with
 * the address and the selected page index. On success, the response leads to the form it lists or,
 * when that form is empty, to the success screen with a bundle built here. On failure, the error
 * carries the HTTP code of an ActivationException, or 0 for any other throwable.
 */
package com.prirero.android.activation.emaillogin

import android.os.Bundle
import android.util.Patterns
import androidx.annotation.VisibleForTesting
import com.prirero.android.activation.EventActivator
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.data.DsEmailActivationResponse
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessPresenter
import com.prirero.android.models.ActivationInfo
import com.prirero.android.tasks.ActivateByEmailTask
import com.prirero.android.utils.analytics.properties.LoginProperty

/**
 * Asks the directory service to mail a PIN to the address typed; its answer leads to the form it
 * asks for, or (no form) to the "e-mail sent" screen with the PIN entry.
 */
class ActivationEmailLoginPresenter(private val view: ActivationEmailLoginContract.View) :
        ActivationPagePresenter(view), ActivationEmailLoginContract.Presenter {

    /**
     * Resolved on first access, then reused by init and successBundle.
     */
    private val activationType by lazy { getActivationType(ActivationInfo.Type.Standard.id) }
    private var email = ""

    override fun init() {
        super.init()
        // Each text falls back to a fixed translation key when the type leaves it null; for
        // example, a null title shows the translation of activation.email_login_screen.title.
        view.displayTitleText(findTranslation(activationType.title ?: "activation.email_login_screen.title"))
        view.displayDescriptionText(findTranslation(activationType.text ?: "activation.email_login_screen.text"))
        view.displayButtonText(findTranslation(activationType.continueLabel ?: "general.continue"))
        // Without a configured placeholder, the layout's own hint stays.
        activationType.emailPlaceholder?.let { view.setEmailPlaceholder(it) }
        // The field starts empty, so the button stays disabled until emailChanged sees a valid
        // address.
        view.disableButton()
    }

    override fun emailChanged(email: String) {
        this.email = email.trim()
        if (isValidEmail(this.email)) view.enableButton() else view.disableButton()
    }

    override fun buttonClicked() {
        // Re-checks the stored address, so a click never sends an invalid one, whatever state the
        // button is in.
        if (!isValidEmail(email)) return
        if (!isDeviceOnline()) {
            view.showNoInternetDialog()
            return
        }
        view.hideButton()
        view.showProgressBar()
        // Captured so that later edits, which overwrite email, don't change the address the answer
        // is paired with.
        val requestedEmail = email
        object : ActivateByEmailTask() {
            override fun onSuccess(emailActivationResponse: DsEmailActivationResponse) {
                view.hideProgressBar()
                view.showButton()
                trackAnalyticLoginEvent(ActivationInfo.Type.Standard, LoginProperty.State.Ok)
                // An empty form list means no more fields are needed, so the success screen opens
                // directly with the token from the response.
                if (emailActivationResponse.form.isEmpty()) {
                    view.showActivationSuccess(successBundle(requestedEmail, emailActivationResponse.token))
                } else {
                    view.showEmailForm(emailActivationResponse, requestedEmail)
                }
            }

            override fun onError(t: Throwable) {
                view.hideProgressBar()
                view.showButton()
                // Only ActivationException carries an HTTP status; any other throwable is tracked
                // and shown as 0.
                val httpCode = (t as? EventActivator.ActivationException)?.httpCode ?: 0
                trackAnalyticLoginEvent(ActivationInfo.Type.Standard, LoginProperty.State.Ko, httpCode)
                view.showActivationError(httpCode)
            }
        }.execute(requestedEmail, selectedActivationPageIndex)
    }

    /** The "e-mail sent" screen of a request without form: the same texts the form screen gives. */
    @VisibleForTesting
    fun successBundle(email: String, token: String) = Bundle().apply {
        // Each text is the type's confirmation value or the translation of its fallback key. The
        // account flag is false and the form values are an empty map, because this request had no
        // form.
        putString(ActivationEmailSuccessPresenter.TITLE_ARG, findTranslation(activationType.confirmationTitle
                ?: "activation.email_login_screen.confirmation_title"))
        putString(ActivationEmailSuccessPresenter.DESCRIPTION_ARG, findTranslation(activationType.confirmationText
                ?: "activation.email_login_screen.confirmation_text"))
        putString(ActivationEmailSuccessPresenter.USER_EMAIL_ARG, email)
        putString(ActivationEmailSuccessPresenter.BUTTON_TEXT_ARG, findTranslation(activationType.confirmationOpenEmailButton
                ?: "activation.email_login_screen.confirmation_open_email_button"))
        putString(ActivationEmailSuccessPresenter.QUESTION_TEXT_ARG, findTranslation(activationType.confirmationSecondaryText
                ?: "activation.email_login_screen.confirmation_secondary_text"))
        putString(ActivationEmailSuccessPresenter.RESEND_TEXT_ARG, findTranslation(activationType.confirmationSecondaryButtonTitle
                ?: "activation.email_login_screen.confirmation_secondary_button_title"))
        putBoolean(ActivationEmailSuccessPresenter.IS_ACCOUNT_ACTIVATION_ARG, false)
        putString(ActivationEmailSuccessPresenter.TEMPORARY_PIN_TOKEN_ARG, token)
        putSerializable(ActivationEmailSuccessPresenter.FORM_VALUES_ARG, HashMap<String, String>())
    }

    /**
     * Matches the whole string, so an empty address is invalid.
     */
    private fun isValidEmail(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
