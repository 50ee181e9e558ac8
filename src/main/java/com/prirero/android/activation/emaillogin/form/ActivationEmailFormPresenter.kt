/*
 * Drives the email activation form: init reads the server response from the arguments, stores its
 * temporary token and the user's email, asks the view to build one field per form entry, and sets
 * the title and button texts. formHashMap records every field by id, and both validation and value
 * collection walk it; the values themselves are always read back from the view by tag. Each input
 * change re-runs the mandatory-field check to enable or disable the button. A click that passes
 * the check packs translated texts, the token and all field values into a bundle for the success
 * screen.
 */
package com.prirero.android.activation.emaillogin.form

import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.data.DsEmailActivationResponse
import com.prirero.android.activation.emaillogin.form.ActivationEmailFormFragment.Companion.EMAIL_ACTIVATION_RESPONSE_ARG
import com.prirero.android.activation.emaillogin.form.ActivationEmailFormFragment.Companion.EMAIL_USER_ARG
import com.prirero.android.models.ActivationInfo
import java.util.HashMap

class ActivationEmailFormPresenter(val bundle: Bundle?, val view: ActivationEmailFormContract.View)
        : ActivationPagePresenter(view), ActivationEmailFormContract.Presenter {

    private var temporaryToken = ""
    private var formHashMap = HashMap<String, ActivationInfo.Field>()
    private val activationType = getActivationType(ActivationInfo.Type.Standard.id)

    // For in memory when sending the Activation Success screen
    private var userEmail = ""

    override fun init() {
        // A null bundle or a missing response makes this cast throw, so the fragment must be
        // created with these arguments.
        val emailActivationResponseArg = bundle?.getParcelable<DsEmailActivationResponse>(EMAIL_ACTIVATION_RESPONSE_ARG) as DsEmailActivationResponse

        temporaryToken = emailActivationResponseArg.token
        userEmail = bundle!!.getString(EMAIL_USER_ARG, "")

        addInputFields(emailActivationResponseArg.form)
        // Starts disabled whatever the fields hold; a text change or a selection re-evaluates it.
        view.disableButton()
        // createAccount only picks the title; the type's own key is used when set, otherwise the
        // default translation key.
        if (emailActivationResponseArg.createAccount) {
            view.displayTitleText(findTranslation(
                    activationType.emailFormCreateTitle
                            ?: "activation.email_login_screen.email_form_create"
            ))
        } else {
            view.displayTitleText(findTranslation(
                    activationType.emailFormUpdateTitle
                            ?: "activation.email_login_screen.email_form_update"
            ))
        }
        view.displayButtonText(findTranslation("general.continue"))
    }

    override fun textInputValueChanged() {
        enableOrDisableButton()
    }

    override fun buttonClicked() {
        if (validateMandatoryInputFields()) {
            showEmailActivationSuccess(temporaryToken, getTagValueMap())
        }
    }

    @VisibleForTesting
    fun bundleFactory() = Bundle()

    @VisibleForTesting
    fun validateMandatoryInputFields(): Boolean {
        // Returns false at the first mandatory field whose view value is blank, while optional
        // fields never fail and an empty form passes. Example: a mandatory email holding two
        // spaces gives false, while a blank optional phone on its own still gives true.
        for ((id, value) in formHashMap) {
            val inputValue = view.getValueFromViewWithTag(id)

            if (!value.optional && inputValue.isBlank()) {
                return false
            }
        }

        return true
    }

    @VisibleForTesting
    fun enableOrDisableButton() {
        if (validateMandatoryInputFields()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    @VisibleForTesting
    fun addInputFields(form: HashMap<String, ActivationInfo.Field>) {
        // Sorting by value needs Field to be comparable and fixes the order in which fields are
        // added to the screen; toMap keeps that order, but formHashMap itself does not.
        for ((id, value) in form.toList().sortedBy { (_, value) -> value }.toMap()) {
            formHashMap[id] = value

            // Select entries become spinners, and every other type becomes a text field of that
            // type.
            if (ActivationInfo.Field.FieldType.fromString(value.type) == ActivationInfo.Field.FieldType.Select) {
                view.addSpinnerInputField(id, value.values, value.label)
            } else {
                view.addTextInputField(
                        ActivationInfo.Field.FieldType.fromString(value.type),
                        id,
                        value.label,
                        value.placeholder
                )
            }
        }
    }

    @VisibleForTesting
    fun getTagValueMap(): HashMap<String, String> {
        val map = HashMap<String, String>()

        // Optional fields left empty are still included, mapped to an empty string.
        for ((tag, _) in formHashMap) {
            map[tag] = view.getValueFromViewWithTag(tag)
        }

        return map
    }

    @VisibleForTesting
    fun showEmailActivationSuccess(temporaryToken: String, formValues: HashMap<String, String>) {
        val emailLoginActivationSuccessBundle = getEmailLoginActivationSuccessBundle(temporaryToken, formValues)
        view.showButton()
        view.showActivationSuccess(emailLoginActivationSuccessBundle)
    }

    @VisibleForTesting
    fun getEmailLoginActivationSuccessBundle(temporaryToken: String, formValues: HashMap<String, String>): Bundle {
        val bundle = bundleFactory().apply {
            putString("title", findTranslation(activationType.confirmationTitle
                    ?: "activation.email_login_screen.confirmation_title"))
            putString("message", findTranslation(activationType.confirmationText
                    ?: "activation.email_login_screen.confirmation_text"))
            putString("user_email", userEmail)
            putString("button_text", findTranslation(activationType.confirmationOpenEmailButton
                    ?: "activation.email_login_screen.confirmation_open_email_button"))
            putString("question_text", findTranslation(activationType.confirmationSecondaryText
                    ?: "activation.email_login_screen.confirmation_secondary_text"))
            putString("resend_text", findTranslation(activationType.confirmationSecondaryButtonTitle
                    ?: "activation.email_login_screen.confirmation_secondary_button_title"))
            putBoolean("is_account_activation", false)
            putString("temporary_pin_token", temporaryToken)
            // The map travels as a Serializable, so the success screen must read it back under the
            // key form_values_arg.
            putSerializable("form_values_arg", formValues)
        }
        return bundle
    }

    @VisibleForTesting
    fun setToken(token: String) {
        temporaryToken = token
    }

    @VisibleForTesting
    fun setFormHashMap(form: HashMap<String, ActivationInfo.Field>) {
        formHashMap = form
    }

}
