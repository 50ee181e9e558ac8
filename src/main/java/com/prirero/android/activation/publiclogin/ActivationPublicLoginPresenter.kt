/*
 * Drives the guest login page. init builds one input per field of the public-login type's form,
 * adds the policies when consent is required, sets the texts and runs a first button check.
 * textInputValueChanged enables the button only when every mandatory field is non-blank and, if
 * consent is required, all policies are accepted. buttonClicked posts every field's value to the
 * type's endpoint and observes the result: a code in the answer's url is activated, no code opens
 * the e-mail sent screen, and an error shows its HTTP code.
 */
package com.prirero.android.activation.publiclogin

import android.os.Bundle
import androidx.lifecycle.Observer
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.emaillogin.form.ActivationEmailFormContract
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessPresenter.Companion.BUTTON_TEXT_ARG
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessPresenter.Companion.DESCRIPTION_ARG
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessPresenter.Companion.FORM_VALUES_ARG
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessPresenter.Companion.IS_PUBLIC_LOGIN_ACTIVATION_ARG
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessPresenter.Companion.PUBLIC_LOGIN_PARAMS_ARG
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessPresenter.Companion.QUESTION_TEXT_ARG
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessPresenter.Companion.RESEND_TEXT_ARG
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessPresenter.Companion.TITLE_ARG
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessPresenter.Companion.USER_EMAIL_ARG
import com.prirero.android.models.ActivationInfo.Field
import com.prirero.android.models.ActivationInfo.Field.FieldType
import com.prirero.android.models.ActivationInfo.Type
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.DataModelsHolder
import com.prirero.android.utils.analytics.properties.LoginProperty

/**
 * The guest login: the button works once the mandatory fields are filled and, when the page asks
 * for consent, the policies accepted. An answer whose url carries an activation code (after "?")
 * joins that code's event; without one the guest was mailed, and the "e-mail sent" screen shows in
 * public mode, where a resend posts the same form again.
 */
class ActivationPublicLoginPresenter(val view: ActivationPublicLoginContract.View) :
        ActivationPagePresenter(view), ActivationEmailFormContract.Presenter {

    private val activationType = getActivationType(Type.PublicLogin.id)
    /**
     * init fills this from the form. The button check and the posted params both go over its keys,
     * so a field missing here is neither checked nor sent.
     */
    private val formHashMap = HashMap<String, Field>()

    override fun init() {
        // sortedBy orders the entries by Field's own ordering and toMap keeps that order, so the
        // inputs appear on screen in that order. formHashMap itself keeps no order.
        for ((id, field) in activationType.form.toList().sortedBy { (_, field) -> field }.toMap()) {
            formHashMap[id] = field
            if (FieldType.fromString(field.type) == FieldType.Select) {
                view.addSpinnerInputField(id, field.values, field.label)
            } else {
                view.addTextInputField(FieldType.fromString(field.type), id, field.label, field.placeholder)
            }
        }
        if (activationType.requireLegalConsent) {
            clearAllPrireRoPolicies()
            view.addPrireRoPolicies(legalRequirements)
        }
        view.hideProgressBar()
        activationType.title?.let { view.displayTitleText(findTranslation(it)) }
        activationType.text?.let { view.displayDescriptionText(findTranslation(it)) }
        view.displayButtonText(findTranslation(activationType.continueLabel ?: "general.continue"))
        // One check at the start keeps the button disabled while a mandatory field is still empty
        // in a fresh form.
        textInputValueChanged()
    }

    /** A field or a policy changed. */
    override fun textInputValueChanged() {
        // Example: name is mandatory and company is optional. With name "   " the result is false,
        // because isNotBlank ignores whitespace; with name "Ann" and company empty it is true. A
        // form with no fields counts as filled.
        val filled = formHashMap.all { (id, field) -> field.optional || view.getValueFromViewWithTag(id).isNotBlank() }
        if (filled && (!activationType.requireLegalConsent || areAllPrireRoPoliciesAccepted())) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    override fun buttonClicked() {
        // Without an endpoint the tap does nothing: no policy ids are stored and nothing is sent.
        val endpoint = activationType.endpoint ?: return
        storePrireRoPoliciesIdsAccepted()
        val params = HashMap<String, String>()
        // Every field is sent, optional ones included, keyed by form id, with an empty string when
        // unset.
        formHashMap.keys.forEach { params[it] = view.getValueFromViewWithTag(it) }
        DataModelsHolder.activationDataModel.activateViaPublicLogin(endpoint, params).observe(view.lifecycleOwner, Observer { result ->
            when (result) {
                is NetworkResult.Loading -> {
                    // The button stays hidden while the request runs and is shown again on both
                    // success and error.
                    view.hideButton()
                    view.showProgressBar()
                }
                is NetworkResult.Success -> {
                    trackAnalyticLoginEvent(Type.PublicLogin, LoginProperty.State.Ok)
                    view.hideProgressBar()
                    view.showButton()
                    // substringAfter returns everything after the first "?", or "" when there is
                    // none. An url "a/b?xyz" gives "xyz" and activates by that code, while "a/b"
                    // or "a/b?" gives "" and opens the e-mail sent screen.
                    val code = result.data.url.substringAfter("?", "")
                    if (code.isNotEmpty()) activateByCode(code) else view.showActivationSuccess(emailSentBundle(params))
                }
                is NetworkResult.Error -> {
                    trackAnalyticLoginEvent(Type.PublicLogin, LoginProperty.State.Ko, result.httpCode)
                    view.hideProgressBar()
                    view.showButton()
                    // An error without an HTTP code only brings the button back; no error is
                    // shown.
                    result.httpCode?.let { view.showActivationError(it) }
                }
            }
        })
    }

    /**
     * Each text is the type's own confirmation text when set, otherwise the e-mail login's default
     * key, and both go through findTranslation.
     */
    private fun emailSentBundle(params: HashMap<String, String>) = Bundle().apply {
        putString(TITLE_ARG, findTranslation(activationType.confirmationTitle
                ?: "activation.email_login_screen.confirmation_title"))
        putString(DESCRIPTION_ARG, findTranslation(activationType.confirmationText
                ?: "activation.email_login_screen.confirmation_text"))
        // The address shown is the value of the form field with id "email", or empty when the form
        // has no such field.
        putString(USER_EMAIL_ARG, params["email"] ?: "")
        putString(BUTTON_TEXT_ARG, findTranslation(activationType.confirmationOpenEmailButton
                ?: "activation.email_login_screen.confirmation_open_email_button"))
        putString(QUESTION_TEXT_ARG, findTranslation(activationType.confirmationSecondaryText
                ?: "activation.email_login_screen.confirmation_secondary_text"))
        putString(RESEND_TEXT_ARG, findTranslation(activationType.confirmationSecondaryButtonTitle
                ?: "activation.email_login_screen.confirmation_secondary_button_title"))
        putBoolean(IS_PUBLIC_LOGIN_ACTIVATION_ARG, true)
        // The same params map is stored under both keys.
        putSerializable(PUBLIC_LOGIN_PARAMS_ARG, params)
        putSerializable(FORM_VALUES_ARG, params)
    }
}
