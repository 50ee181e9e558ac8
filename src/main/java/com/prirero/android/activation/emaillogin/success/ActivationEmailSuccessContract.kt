package com.prirero.android.activation.emaillogin.success

import com.prirero.android.activation.activationpage.ActivationPageContract

/**
 * The "e-mail sent" screen: open the mail app, send the mail again (after a countdown), and,
 * when the mail carries a PIN, the PIN entry.
 */
interface ActivationEmailSuccessContract {

    interface View : ActivationPageContract.View {
        fun showPinLayout()
        fun showInvalidCodeLayout()
        fun displayInvalidCodeText(text: String)
        /** Empties the PIN entry (and hides the invalid-code layout) after the delay. */
        fun clearPinFields(delayMillis: Long)
        fun displayOpenEmailText(text: String)
        fun displayQuestionText(text: String)
        fun displayResendText(text: String?)
        fun showResendText()
        fun hideResendText()
        /** The resend text shows the seconds left and can't be clicked until they ran out. */
        fun startResendCountDown(resendText: String?, seconds: Int)
        fun showDialog(title: String, message: String, buttonText: String)
        fun openEmailApp()
        /** The event list, with the account just added. */
        fun showEventListFragment(email: String)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun viewReady()
        fun validateDigits(digits: CharSequence)
        fun resendClicked()
        fun resendCountDownComplete()
    }
}
