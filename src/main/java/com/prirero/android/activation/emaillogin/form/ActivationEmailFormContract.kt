/*
 * Defines the email activation form's two sides: the view builds input fields and reports their
 * values, and the presenter is told whenever an input changes.
 */
package com.prirero.android.activation.emaillogin.form

import android.os.Bundle
import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.models.ActivationInfo

interface ActivationEmailFormContract {

    interface View : ActivationPageContract.View {

        fun addTextInputField(fieldType: ActivationInfo.Field.FieldType, id: String, label: String, placeholder: String)

        fun addSpinnerInputField(id: String, values: List<ActivationInfo.Value>, label: String)

        /**
         * Looks up a field by the id it was added under and returns its current value as text.
         */
        fun getValueFromViewWithTag(id: String): String

        fun showActivationSuccess(bundle: Bundle)

    }

    interface Presenter : ActivationPageContract.Presenter {

        fun textInputValueChanged()

    }

}
