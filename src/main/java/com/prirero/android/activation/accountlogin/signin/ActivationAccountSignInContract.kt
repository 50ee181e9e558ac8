package com.prirero.android.activation.accountlogin.signin

import android.os.Bundle
import com.prirero.android.activation.activationpage.ActivationPageContract

/**
 * Signing in to an existing account with its password.
 */
interface ActivationAccountSignInContract {

    interface View : ActivationPageContract.View {
        fun displayPasswordInputHint(hint: String)
        fun showErrorDialog(title: String, message: String, buttonText: String)
        /** The event list, with the account just signed in. */
        fun showEventListFragment(email: String)
        fun displayForgotPasswordText(text: String)
        /** The "e-mail sent" screen, in its password recovery mode. */
        fun showPasswordResetSent(bundle: Bundle)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun passwordChanged(password: String)
        fun forgotPasswordClicked()
    }
}
