package com.prirero.android.activation.thirdpartylogin

import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.models.ActivationInfo

/**
 * The third-party login screen: the page's form, posted to the sign-in provider's endpoint.
 */
interface ActivationThirdPartyLoginContract {

    interface View : ActivationPageContract.View {
        /** The field's value, or "" when it has none. */
        fun getValueFromViewWithTag(tag: String): String
        fun showErrorOnTextInputFieldWithTag(tag: String, error: String)
        fun addSpinnerInputField(tag: String, values: List<ActivationInfo.Value>, label: String)
        fun addTextInputField(fieldType: ActivationInfo.Field.FieldType, tag: String, placeholder: String)
        /** The sign-in failed with this HTTP status. */
        fun showActivationError(httpCode: Int)
        /** The signed-in account's invitations, to pick an event from. */
        fun showEventListFragment(accountName: String)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun sendForm(endPoint: String?, params: Map<String, String>)
        fun policyCheckBoxClicked()
    }
}
