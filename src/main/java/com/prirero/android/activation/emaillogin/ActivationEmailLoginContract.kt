package com.prirero.android.activation.emaillogin

import android.os.Bundle
import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.activation.data.DsEmailActivationResponse

/**
 * The e-mail activation page: the address to mail a PIN to; then the form the answer asks for,
 * or straight the "e-mail sent" screen.
 */
interface ActivationEmailLoginContract {

    interface View : ActivationPageContract.View {
        fun setEmailPlaceholder(placeholder: String)
        fun showEmailForm(response: DsEmailActivationResponse, email: String)
        fun showActivationSuccess(bundle: Bundle)
        fun showActivationError(httpCode: Int)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun emailChanged(email: String)
    }
}
