package com.prirero.android.activation.accountlogin.login

import com.prirero.android.activation.activationpage.ActivationPageContract

/**
 * The account login screen: the e-mail is checked for an existing account, which decides between
 * signing in and creating the account.
 */
interface ActivationAccountLoginContract {

    interface View : ActivationPageContract.View {
        fun getEmailInputValue(): String
        fun displayEmailInputHint(hint: String)
        fun showErrorOnEmailInputField(error: String)
        fun showExistingAccount(email: String)
        fun showNewAccount(email: String)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun emailInputValueChanged(emailInputValue: String)
        fun noButtonDialogClicked()
        fun policyCheckBoxClicked()
    }
}
