/*
 * Runs an email-entry activation page where the continue button is enabled only when the email
 * field is not blank and, if this activation type requires legal consent, all policies are
 * accepted. On click, an online device with an address matching Android's email pattern swaps the
 * button for a progress bar and starts an account-exists lookup observed on the view's lifecycle.
 * The observer restores the button and opens the existing-account or new-account screen, or only
 * restores the button on error. init sets up policies, a disabled button, the email hint and the
 * button text.
 */
package com.prirero.android.activation.accountlogin.login

import android.util.Patterns
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.prirero.android.activation.account.DsPrireRoAccountExistsResponse
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.DataModelsHolder
import timber.log.Timber

class ActivationAccountLoginPresenter(
    private val appSchemeId: String,
    val view: ActivationAccountLoginContract.View
) : ActivationPagePresenter(view), ActivationAccountLoginContract.Presenter {

    /**
     * Looked up once at construction from the AccountLogin type id; its requireLegalConsent flag
     * and emailPlaceholder drive policy handling and the hint.
     */
    private val activationType = getActivationType(ActivationInfo.Type.AccountLogin.id)

    /**
     * The passed value is ignored because enableOrDisableButton reads the field again from the
     * view.
     */
    override fun emailInputValueChanged(emailInputValue: String) {
        enableOrDisableButton()
    }

    override fun buttonClicked() {
        val emailInput = view.getEmailInputValue()

        // When offline, validation is skipped, so the no-internet dialog shows even for a
        // malformed address.
        when (isDeviceOnline()) {
            true -> {
                // An invalid address keeps the button visible and shows an inline error instead of
                // starting the lookup.
                if (!validateEmailField(emailInput)) {
                    return
                }
                view.hideButton()
                view.showProgressBar()
                checkAccountExists(emailInput)
            }
            false -> {
                view.showNoInternetDialog()
            }
        }
    }

    override fun noButtonDialogClicked() {
        view.hideProgressBar()
        view.showButton()
    }

    override fun init() {
        addPrireRoPoliciesWhenRequired()

        view.hideProgressBar()
        view.showButton()
        view.disableButton()

        // Falls back to the fixed hint key when the activation type gives no placeholder.
        val emailInputHintTranslationKey = activationType.emailPlaceholder
            ?: "activation.account_login_screen.email_placeholder"
        view.displayEmailInputHint(findTranslation(emailInputHintTranslationKey))
        view.displayButtonText(findTranslation("general.continue"))
    }

    override fun policyCheckBoxClicked() {
        enableOrDisableButton()
    }

    @VisibleForTesting
    fun validateEmailField(email: String): Boolean {
        if (!isEmailValid(email)) {
            view.showErrorOnEmailInputField(findBundledTranslation("account.email.invalid"))
            return false
        }
        return true
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun isEmailValid(email: CharSequence): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    @VisibleForTesting
    fun enableOrDisableButton() {
        // Blank covers empty or whitespace-only input, so "   " keeps the button disabled; the
        // email format is only checked on click.
        if (!view.getEmailInputValue().isBlank() && areOptionalPoliciesAccepted()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    @VisibleForTesting
    fun addPrireRoPoliciesWhenRequired() {
        if (activationType.requireLegalConsent) {
            clearAllPrireRoPolicies()
            addPrireRoPolicies()
        }
    }

    @VisibleForTesting
    fun addPrireRoPolicies() {
        if (legalRequirements.isNotEmpty()) {
            view.addPrireRoPolicies(legalRequirements)
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun checkAccountExists(email: String) {
        // Each result is paired with the email so the single shared observer knows which address
        // to pass to the next screen.
        val checkExists = Transformations.map(
            DataModelsHolder.accountDataModel.checkExists(
                email,
                appSchemeId,
                getCurrentBrand()
            )
        ) { result -> Pair(email, result) }
        // Observing with the view's lifecycle owner stops delivery once that owner is destroyed.
        checkExists.observe(view.getLifecycleOwner(), checkExistsObserver)
    }

    @VisibleForTesting
    fun areOptionalPoliciesAccepted() = when (activationType.requireLegalConsent) {
        true -> areAllPrireRoPoliciesAccepted()
        false -> true
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun showErrorAccountExists() {
        view.hideProgressBar()
        view.showButton()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun showNewOrExistingAccount(accountExists: Boolean, email: String) {
        view.hideProgressBar()
        view.showButton()
        if (accountExists) {
            view.showExistingAccount(email)
        } else {
            view.showNewAccount(email)
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val checkExistsObserver: Observer<Pair<String, NetworkResult<DsPrireRoAccountExistsResponse>>> by lazy {
        Observer<Pair<String, NetworkResult<DsPrireRoAccountExistsResponse>>> { (email, result) ->
            when (result) {
                is NetworkResult.Success -> {
                    val accountExists = result.data.exists
                    showNewOrExistingAccount(accountExists, email)
                }
                is NetworkResult.Error -> {
                    // Errors are only logged and the button is restored with no message to the
                    // user.
                    Timber.e(result.exception)
                    showErrorAccountExists()
                }
                is NetworkResult.Loading -> Timber.i("checking account exists...")
            }
        }
    }
}
