/*
 * Runs the screen shown after an activation or password-recovery email is sent: it reads its
 * arguments from the Bundle, fills the view, and handles PIN entry and resend. init must run
 * before the other methods, because it sets the lateinit userEmail and activationType. Entered
 * digits become an EmailPinRequestData sent through accountDataModel. The LiveData result reaches
 * validateTokenObserver, which goes either to signInSuccess (store the account, then show the
 * event list) or to signInFailed (analytics, clear the PIN, show error UI). Resend picks one of
 * three paths from the flags, and a successful email activation replaces temporaryPinToken for
 * later PIN requests.
 */
package com.prirero.android.activation.emaillogin.success

import android.os.Bundle
import androidx.annotation.UiThread
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.Observer
import com.prirero.android.activation.account.DsInvitationTokenResponse
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.data.DsEmailActivationResponse
import com.prirero.android.activation.data.EmailPinRequestData
import com.prirero.android.helpers.ErrorUiNotifier
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.MeDoc
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.DataModelsHolder
import com.prirero.android.tasks.ActivateByEmailTask
import com.prirero.android.tasks.ActivationFormTask
import com.prirero.android.utils.analytics.properties.LoginProperty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.HashMap
import timber.log.Timber

class ActivationEmailSuccessPresenter(
    val appSchemeId: String,
    val bundle: Bundle?,
    val view: ActivationEmailSuccessContract.View
) : ActivationPagePresenter(view), ActivationEmailSuccessContract.Presenter {

    private var isRecoverPassword: Boolean = false
    private lateinit var userEmail: String
    /**
     * An empty value means no PIN flow. A non-empty value shows the PIN layout, hides the question
     * text and is sent with every PIN request. A resend can replace it through
     * updateTemporaryToken.
     */
    private var temporaryPinToken: String = ""
    private var isAccountActivation: Boolean = false
    private var isPublicActivation: Boolean = false
    private lateinit var activationType: ActivationInfo.ActivationType
    /**
     * Replaced in init by the map stored under FORM_VALUES_ARG and passed unchanged into each
     * EmailPinRequestData.
     */
    private var formValues: HashMap<String, String> = hashMapOf()

    override fun init() {
        // init needs a non-null bundle; it does not handle a missing one.
        bundle!!.apply {
            isRecoverPassword = getBoolean(IS_RECOVER_PASSWORD, false)
            isAccountActivation = getBoolean(IS_ACCOUNT_ACTIVATION_ARG)
            isPublicActivation = getBoolean(IS_PUBLIC_LOGIN_ACTIVATION_ARG)

            activationType = when {
                // Account activation and password recovery share the AccountLogin type and are
                // checked before the public flag. With isRecoverPassword=true and
                // isPublicActivation=true, the type is still AccountLogin.
                isAccountActivation or isRecoverPassword -> getActivationType(ActivationInfo.Type.AccountLogin.id)
                isPublicActivation -> getActivationType(ActivationInfo.Type.PublicLogin.id)
                else -> getActivationType(ActivationInfo.Type.Standard.id)
            }

            userEmail = getString(USER_EMAIL_ARG, "")

            temporaryPinToken = getString(TEMPORARY_PIN_TOKEN_ARG, "")

            // The PIN layout is shown only when the arguments carried a temporary token.
            if (temporaryPinToken.isNotEmpty()) {
                view.showPinLayout()
            }

            formValues = getSerializable(FORM_VALUES_ARG) as HashMap<String, String>
        }
    }

    /**
     * Lazy, so one Observer instance is reused: each requestInvitationToken call observes a new
     * LiveData with this same observer. Loading results are only logged.
     */
    private val validateTokenObserver by lazy {
        Observer<NetworkResult<DsInvitationTokenResponse>> { result ->
            when (result) {
                is NetworkResult.Success -> signInSuccess(result.data.token)
                is NetworkResult.Error -> {
                    Timber.e(result.exception)
                    // httpCode may be null, in which case signInFailed shows no back-end dialog.
                    signInFailed(result.httpCode)
                }
                is NetworkResult.Loading -> Timber.i("validating token...")
            }
        }
    }

    override fun viewReady() {
        // Without a bundle, viewReady leaves the view untouched.
        val bundle = bundle ?: return

        view.displayTitleText(bundle.getString(TITLE_ARG, ""))
        view.displayDescriptionText(placeUserEmailInDescription())
        // Depends on init having already set temporaryPinToken.
        showQuestionTextEventually(bundle)
        view.hideProgressBar()
        view.displayOpenEmailText(bundle.getString(BUTTON_TEXT_ARG, ""))
        view.displayResendText(bundle.getString(RESEND_TEXT_ARG, ""))
    }

    override fun buttonClicked() {
        view.openEmailApp()
    }

    override fun validateDigits(digits: CharSequence) {
        // selectedActivationPageIndex comes from ActivationPagePresenter and goes with the request
        // so the call knows which activation page is active.
        requestInvitationToken(buildEmailPinRequestData(digits), selectedActivationPageIndex)
    }

    @VisibleForTesting
    fun signInSuccess(successToken: String) {
        trackAnalyticPinActivationEvent(activationType.type, LoginProperty.State.Ok)
        storeEmailAccountAndShowInvitations(userEmail, successToken)
    }

    @VisibleForTesting
    fun storeEmailAccountAndShowInvitations(email: String, token: String) {
        // The account is stored inside the MeDoc chain. Results are moved to the main thread so
        // that the view call runs on the UI thread. A failure is only logged, and the screen stays
        // where it is.
        MeDoc.get()
            .flatMapCompletable(StoreEmailAccountFunction(email, token))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action { view.showEventListFragment(email) }, Consumer<Throwable> { Timber.e(it) })
    }

    @UiThread
    @VisibleForTesting
    fun signInFailed(error: Int?) {
        // The error code goes into the analytics event, and the PIN fields are cleared after
        // CLEAR_PIN_DELAY_MILLIS (2000 ms).
        trackAnalyticPinActivationEvent(activationType.type, LoginProperty.State.Ko, error)
        view.showInvalidCodeLayout()
        view.clearPinFields(CLEAR_PIN_DELAY_MILLIS)

        error?.let {
            showBackEndErrorDialog(it)
        }
    }

    @VisibleForTesting
    fun showBackEndErrorDialog(errorCode: Int) {
        // HTTP statuses map to dialogs with a numeric id and a translation key, and 405 and 412
        // share one. Codes 1159 to 1163 show inline text instead of a dialog. Anything else falls
        // to the default dialog, so a 403 shows id 1154.
        when (errorCode) {
            401 -> ErrorUiNotifier.showDialog(1152, "instantiation.invalid_activation_code")
            400 -> ErrorUiNotifier.showDialog(1150, "instantiation.invalid_activation_code")
            405, 412 -> ErrorUiNotifier.showDialog(1151, "instantiation.manifest_incompatibility")
            500 -> ErrorUiNotifier.showDialog(1158, "instantiation.activation_assistance")
            502 -> ErrorUiNotifier.showDialog(1157, "instantiation.activation_assistance")
            504 -> ErrorUiNotifier.showDialog(1156, "instantiation.activation_assistance")
            1159 -> showPinCodeExpiredText()
            1161 -> showInvalidPinCodeText()
            1162 -> showPinRequestLimitReachedText()
            1163 -> showInvalidPinCodeLimitReachedText()
            else -> ErrorUiNotifier.showDialog(1154, "instantiation.activation_assistance")
        }
    }

    @VisibleForTesting
    fun showInvalidPinCodeLimitReachedText() {
        view.displayInvalidCodeText(findTranslation("activation.email_login_screen.invalid_pin_code_limit"))
    }

    @VisibleForTesting
    fun showInvalidPinCodeText() {
        view.displayInvalidCodeText(findTranslation("activation.email_login_screen.invalid_pin_code"))
    }

    @VisibleForTesting
    fun showPinCodeExpiredText() {
        view.displayInvalidCodeText(findTranslation("activation.email_login_screen.expired_pin_code"))
    }

    @VisibleForTesting
    fun showPinRequestLimitReachedText() {
        view.displayInvalidCodeText(findTranslation("activation.email_login_screen.reached_limit_pin_code"))
    }

    @VisibleForTesting
    fun requestInvitationToken(emailPinRequestData: EmailPinRequestData, pageIndex: Int) {
        // The observer is bound to view.lifecycleOwner, so updates stop being delivered once that
        // lifecycle is destroyed.
        DataModelsHolder.accountDataModel.validateTokenInvitation(emailPinRequestData, pageIndex)
                .observe(view.lifecycleOwner, validateTokenObserver)
    }

    @VisibleForTesting
    fun buildEmailPinRequestData(digits: CharSequence) =
            EmailPinRequestData(digits.toString(), temporaryPinToken, formValues)

    override fun resendClicked() {

        // When offline, only the dialog appears and the resend text stays visible.
        if (isDeviceOnline()) {
            view.hideResendText()
            view.showProgressBar()
            resendActionDependingFromActivationType()
        } else {
            view.showNoInternetDialog()
        }
    }

    @VisibleForTesting
    fun resendActionDependingFromActivationType() {
        // Password recovery is checked before public activation. Every other case, account
        // activation included, resends through activateByEmail.
        when {
            isRecoverPassword -> requestResetPasswordEmail(userEmail, appSchemeId)
            isPublicActivation -> resendPublicActivationForm()
            else -> activateByEmail()
        }
    }

    @VisibleForTesting
    fun showQuestionTextEventually(bundle: Bundle) {
        // isBlank, so a token made only of whitespace also counts as no token.
        if (temporaryPinToken.isBlank()) {
            val questionText = bundle.getString(QUESTION_TEXT_ARG, "")
            view.displayQuestionText(questionText)
        }
    }

    @VisibleForTesting
    fun placeUserEmailInDescription(): String {
        val description = bundle!!.getString(DESCRIPTION_ARG)
        // Every "{0}" is replaced by a blank line plus the email. For example, "Sent to {0}"
        // becomes "Sent to" followed by two newlines and the address.
        return description.replace(EMAIL_PLACEHOLDER, "\n\n$userEmail")
    }

    @VisibleForTesting
    fun activateByEmail() {
        // The anonymous task calls back into this presenter. execute receives the email and the
        // currently selected page index.
        object : ActivateByEmailTask() {
            override fun onSuccess(emailActivationResponse: DsEmailActivationResponse) {
                onActivationEmailSuccess(emailActivationResponse.token)
            }

            override fun onError(t: Throwable) {
                onActivationEmailError(t.message)
            }
        }.execute(userEmail, ActivationPagePresenter.selectedActivationPageIndex)
    }

    @VisibleForTesting
    fun onActivationEmailSuccess(temporaryToken: String) {
        // The new token replaces the old one even when it is empty, so the next PIN request uses
        // whatever the last resend returned.
        updateTemporaryToken(temporaryToken)
        view.hideProgressBar()
        view.showResendText()
        showResendSuccessDialog()

        // The countdown starts only for a non-empty token and runs RESEND_COUNTDOWN_SECONDS (120).
        // Its completion calls resendCountDownComplete, which restores the resend text.
        if (temporaryToken.isNotEmpty()) {
            view.startResendCountDown(bundle?.getString(RESEND_TEXT_ARG, ""), RESEND_COUNTDOWN_SECONDS)
        }
    }

    @VisibleForTesting
    fun onActivationEmailError(error: String?) {
        view.hideProgressBar()
        view.showResendText()
        logWarning(error)
    }

    override fun onRequestResetPasswordEmailSuccess() {
        view.hideProgressBar()
        view.showResendText()
        showResendSuccessDialog()
    }

    override fun onRequestResetPasswordEmailFailed() {
        view.hideProgressBar()
        view.showResendText()
        // This message is a fixed string and is not looked up through findTranslation.
        view.showToastMessage("Error, check your email and try again :(")
    }

    @VisibleForTesting
    fun logWarning(error: String?) {
        Timber.w(error)
    }

    @VisibleForTesting
    fun updateTemporaryToken(temporaryToken: String) {
        temporaryPinToken = temporaryToken
    }

    @VisibleForTesting
    fun showResendSuccessDialog() {
        // When activationType has no custom title or message key, the generic email_login_screen
        // keys are used.
        view.showDialog(
                findTranslation(activationType.emailResendDialogTitle ?: "activation.email_login_screen.dialog_title"),
                findTranslation(activationType.emailResendDialogMessage ?: "activation.email_login_screen.dialog_message"),
                findTranslation("general.ok")
        )
    }

    @VisibleForTesting
    fun activationPublicLoginTask(endpoint: String, params: Map<String, String>): ActivationFormTask =
            ActivationPublicLoginTask(this, endpoint, params, endpoint, params)

    override fun resendCountDownComplete() {
        view.displayResendText(bundle?.getString(RESEND_TEXT_ARG, ""))
    }

    @VisibleForTesting
    fun resendPublicActivationForm() {
        // When the activation type has no endpoint, no request is made.
        if (activationType.endpoint != null) {
            // The Bundle must hold the public login parameter map under PUBLIC_LOGIN_PARAMS_ARG.
            activationPublicLoginTask(activationType.endpoint, bundle!!.getSerializable(PUBLIC_LOGIN_PARAMS_ARG) as HashMap<String, String>).execute()
        }
    }

    @VisibleForTesting
    fun onActivationPublicLoginSuccess() {
        view.hideProgressBar()
        view.showResendText()
        showResendSuccessDialog()
    }

    @VisibleForTesting
    fun onActivationPublicLoginError(t: Throwable) {
        view.hideProgressBar()
        view.showResendText()
        // A toast is shown only when the throwable carries a message.
        t.message?.let {
            view.showToastMessage(it)
        }
    }

    /**
     * These setters overwrite state that init normally fills from the Bundle.
     */
    @VisibleForTesting
    fun setFormValues(formValues: HashMap<String, String>) {
        this.formValues = formValues
    }

    @VisibleForTesting
    fun setActivationType(activationType: ActivationInfo.ActivationType) {
        this.activationType = activationType
    }

    @VisibleForTesting
    fun setUserEmail(userEmail: String) {
        this.userEmail = userEmail
    }

    @VisibleForTesting
    fun setIsRecoverPassword(isRecoverPassword: Boolean) {
        this.isRecoverPassword = isRecoverPassword
    }

    @VisibleForTesting
    fun setIsPublicActivation(isPublicActivation: Boolean) {
        this.isPublicActivation = isPublicActivation
    }

    companion object {
        /**
         * Bundle keys shared with whoever builds this screen's arguments.
         */
        @VisibleForTesting const val FORM_VALUES_ARG = "form_values_arg"
        const val PUBLIC_LOGIN_PARAMS_ARG = "public_login_params"
        const val IS_PUBLIC_LOGIN_ACTIVATION_ARG = "is_public_activation"
        const val IS_RECOVER_PASSWORD = "is_recover_password"
        /**
         * The token that placeUserEmailInDescription replaces with the user's email.
         */
        const val EMAIL_PLACEHOLDER = "{0}"

        @VisibleForTesting const val TEMPORARY_PIN_TOKEN_ARG = "temporary_pin_token"

        const val QUESTION_TEXT_ARG = "question_text"
        const val TITLE_ARG = "title"
        const val BUTTON_TEXT_ARG = "button_text"
        @VisibleForTesting const val USER_EMAIL_ARG = "user_email"
        const val RESEND_TEXT_ARG = "resend_text"

        const val IS_ACCOUNT_ACTIVATION_ARG = "is_account_activation"

        /**
         * 2 * 60 = 120 seconds before resend is offered again.
         */
        const val RESEND_COUNTDOWN_SECONDS = 2 * 60
        /**
         * 2 * 1000 = 2000 ms delay before the PIN fields are cleared after a failure.
         */
        const val CLEAR_PIN_DELAY_MILLIS = 2 * 1000L
        const val DESCRIPTION_ARG = "message"
    }
}
