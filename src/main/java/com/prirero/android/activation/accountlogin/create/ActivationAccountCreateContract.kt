package com.prirero.android.activation.accountlogin.create

import android.os.Bundle
import com.prirero.android.activation.activationpage.ActivationPageContract

/**
 * The account creation screen: a password, its confirmation and its strength.
 */
interface ActivationAccountCreateContract {

    interface View : ActivationPageContract.PasswordView {
        fun displayPasswordInputHint(hint: String)
        fun displayPasswordConfirmationInputHint(hint: String)
        fun displayPasswordConfirmNotMatch(text: String)
        fun displayPasswordConfirmMatch(text: String)
        /** A description in the default colour (the password is too short to be rated). */
        fun displayPasswordDescription(text: String)
        fun getPasswordInputValue(): String
        fun getPasswordConfirmationInputValue(): String
        fun showErrorDialog(title: String, message: String, buttonText: String)
        /** The account was created: the "check your e-mail" screen with these arguments. */
        fun showActivationSuccess(bundle: Bundle)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun passwordChanged(password: String)
        fun passwordConfirmChanged(passwordConfirmed: String)
        fun policyCheckBoxClicked()
    }
}
