package com.prirero.android.activation.publiclogin

import com.prirero.android.activation.emaillogin.form.ActivationEmailFormContract

/**
 * The guest login screen: the public-login page's form (as the e-mail form shows its fields) and
 * policies, posted to the page's endpoint.
 */
interface ActivationPublicLoginContract {

    interface View : ActivationEmailFormContract.View {
        /** The form was refused with this HTTP status. */
        fun showActivationError(httpCode: Int)
    }
}
