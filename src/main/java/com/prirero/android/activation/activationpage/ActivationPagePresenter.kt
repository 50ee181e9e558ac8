/*
 * Drives the activation screens: it loads the activation info, themes the action button, checks
 * the strength of passwords, sends reset-password requests, loads legal requirements, and turns an
 * activation code into an installed event. Data models hand results back as LiveData, and the lazy
 * observers at the end send them on to the empty hook methods, which subclasses override.
 * Activation by code first checks the events already in the me doc, then the event's policies, and
 * only then asks the view to install. The activation info, the selected page index and the legal
 * requirements live in the companion object, so every presenter instance shares them. Many methods
 * read activationInfo, so a load must succeed before they run.
 */
package com.prirero.android.activation.activationpage

import android.annotation.SuppressLint
import android.graphics.Color
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.prirero.android.R
import com.prirero.android.PrireRoApplication
import com.prirero.android.activation.password.DsAccountLoginPasswordCheckResponse
import com.prirero.android.activation.password.DsAccountLoginPasswordRecoveryResponse
import com.prirero.android.branding.manager.BrandingManagerImpl
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.ErrorUiNotifier
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.helpers.ThemeHelper
import com.prirero.android.helpers.TrHelper
import com.prirero.android.legalrequirements.LegalRequirementsManager
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.EventTheme
import com.prirero.android.models.MeDoc
import com.prirero.android.models.result.NetworkResult
import com.prirero.android.modules.DataModelsHolder
import com.prirero.android.utils.analytics.AnalyticManager
import com.prirero.android.utils.analytics.events.LoginEvent
import com.prirero.android.utils.analytics.events.PinActivationEvent
import com.prirero.android.utils.analytics.properties.LoginProperty
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.Locale
import timber.log.Timber

/**
 * Open so that page-specific presenters can override the hook methods and reuse the loading,
 * policy and translation helpers.
 */
open class ActivationPagePresenter(private val baseView: ActivationPageContract.View) : ActivationPageContract.Presenter {

    protected val trHelper: TrHelper = TrHelper.getInstance()
    protected val themeHelper: ThemeHelper = ThemeHelper.getInstance()
    protected val brandingManager: BrandingManagerImpl = BrandingManagerImpl.getInstance()

    /**
     * Only read here through isShouldRetryLoadActivationInfo; it is protected and mutable, so
     * subclasses can change it.
     */
    protected var shouldRetryLoadActivationInfo = true

    companion object {
        /**
         * Set only by activationInfoObserver on a successful load. Reading it before that (for
         * example through canActivateWithPublicApp, showFossLibrary, getActivationType or
         * findTranslation with a key) throws UninitializedPropertyAccessException.
         */
        lateinit var activationInfo: ActivationInfo
        var isUniversalMode = false
        /**
         * Written by showActivationTypeFragment and setSelectedActivationPageIndex, and read by
         * getActivationType to pick the page out of activationInfo.pages.
         */
        var selectedActivationPageIndex = 0
        /**
         * Replaced by loadLegalRequirements, and its accepted flags are changed in place by
         * clearAllPrireRoPolicies and by callers. Each presenter instance sees the same list.
         */
        var legalRequirements = java.util.ArrayList<LegalRequirement>()
    }

    /**
     * Empty hooks called from the observers and callbacks below; a subclass overrides only those
     * it reacts to.
     */
    override fun onActivationInfoLoadSuccess() {}
    override fun onActivationInfoLoadError(errorMessage: String?) {}

    override fun onRequestResetPasswordEmailSuccess() {}
    override fun onRequestResetPasswordEmailFailed() {}

    open fun onPasswordStrengthScoreSuccess(score: Int?) {}

    override fun onLegalRequirementsFailed(errorMessage: String?) {}
    override fun onLegalRequirementsMissing() {}
    override fun onLegalRequirementsDownloaded() {}

    override fun onDialogPositiveButtonPressed() {}
    override fun onDialogNegativeButtonPressed() {}

    override fun buttonClicked() {}

    /**
     * ARGB hex string that Color.parseColor turns into the fallback button background on every
     * theme path.
     */
    private val prireRoOrangeColor = "#FFFB4F15"

    override fun init() {
        loadButtonActivationTheme()
    }

    override fun onButtonActivationThemeLoaded(buttonBackgroundColor: Int, buttonFontColor: Int) {
        baseView.setButtonColor(buttonBackgroundColor)
        baseView.setButtonFontColor(buttonFontColor)
    }

    @VisibleForTesting
    fun activateByCodeOrShowEventPolicies(activationCode: String) {
        // Policies are looked up by the current brand and the three-character short code. A
        // failure shows the generic error, missing policies install the event at once, and found
        // policies go to the dialog first.
        LegalRequirementsManagerImpl.getLegalRequirementsForBrandAndShortCode(
                getCurrentBrand(),
                getShortCode(activationCode),
                object : LegalRequirementsManager.LoadLegalRequirementsCallback {
                    // The generic bundled error dialog is shown, and no install happens.
                    override fun onDownloadFailed(error: Throwable) {
                        Timber.e(error.toString())
                        ErrorUiNotifier.showDialogBundled(1721, "general.operation_failed")
                    }

                    override fun onDownloadMissing() {
                        baseView.installEvent(activationCode)
                    }

                    override fun onDownloadSuccess(legalRequirements: ArrayList<LegalRequirement>) {
                        baseView.showEventPolicyDialog(activationCode, legalRequirements)
                    }
                },
                "ActivationPagePresenter")
    }

    @SuppressLint("CheckResult")
    fun activateByCode(activationCode: String) {
        // Only the event lookup uses the upper-cased code. Both branches pass the caller's
        // original string on.
        val upperCaseActivationCode = activationCode.toUpperCase(Locale.ENGLISH)

        // The result is moved to the main thread, so the view calls in either branch run on it.
        hasEvent(upperCaseActivationCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(hasEvent: Boolean) {
                        if (!hasEvent) {
                            activateByCodeOrShowEventPolicies(activationCode)
                        } else {
                            // Installed already: it is made active and opened.
                            baseView.installEvent(activationCode)
                        }
                    }
                })
    }


    @SuppressLint("CheckResult")
    fun activateWithPublicApp() {
        // Every call adds another observation, with the same lazily created observer, tied to the
        // view's lifecycle owner.
        DataModelsHolder.activationDataModel
                .activateViaPublicApp()
                .observe(baseView.lifecycleOwner, publicAppActivationObserver)
    }

    @SuppressLint("CheckResult")
    fun loadButtonActivationTheme() {
        try {
            val eventThemeSingle = themeHelper.containerTheme

            val theme: EventTheme

            // Blocks the calling thread until the container theme is emitted. An error from the
            // Single surfaces as an exception and lands in the catch below.
            theme = eventThemeSingle.blockingGet()

            if (theme.activationScreens == null) {
                loadDefaultButtonActivationTheme(theme)
            } else {
                loadButtonActivationTheme(theme)
            }
        } catch (e: Exception) {
            Timber.e(e)
            // On any failure the button falls back to the orange background and -1 as font color;
            // -1 is the ARGB int 0xFFFFFFFF, the same value as Color.WHITE.
            this.onButtonActivationThemeLoaded(Color.parseColor(this.prireRoOrangeColor), -1)
        }
    }

    /**
     * Persists the ids of the accepted requirements in the shared list and returns them. An empty
     * or wholly unaccepted list stores and returns an empty set.
     */
    fun storePrireRoPoliciesIdsAccepted(): Set<String> {
        val acceptedLegalRequirements = legalRequirements.filter { it.isAccepted }
        // Repeated ids collapse into one entry in the set.
        val acceptedIds = acceptedLegalRequirements.map { it.id }.toSet()
        val applicationContext = PrireRoApplication.getInstance()
        storeLegalRequirementsIdsAccepted(applicationContext, acceptedIds)
        return acceptedIds
    }

    /**
     * Resets the shared list in place, so every holder of the same list sees the cleared flags.
     */
    fun clearAllPrireRoPolicies() {
        legalRequirements.forEach {
            it.isAccepted = false
        }
    }

    @VisibleForTesting
    fun getCurrentBrand(): String {
        // A rebranding activation takes precedence over the application's own branding. The result
        // keys the policy lookups, the password reset and the analytics events.
        val currentBranding: String = if (brandingManager.isRebrandingActivation) {
            brandingManager.rebranding
        } else {
            PrireRoApplication.getInstance().appBranding
        }
        return currentBranding
    }

    override fun trackAnalyticLoginEvent(activationType: ActivationInfo.Type, state: LoginProperty.State, errorCode: Int?) {
        AnalyticManager.getInstance().add(LoginEvent(activationType, getCurrentBrand(), state, errorCode))
    }

    override fun trackAnalyticPinActivationEvent(activationType: ActivationInfo.Type, state: LoginProperty.State, errorCode: Int?) {
        AnalyticManager.getInstance().add(PinActivationEvent(activationType, getCurrentBrand(), state, errorCode))
    }

    fun isDeviceOnline() = NetworkHelper.isOnline()

    fun canActivateWithPublicApp(): Boolean {
        // All three must hold: not in universal app mode, public app enabled, and a public app URL
        // present.
        return !activationInfo.universalAppMode && activationInfo.publicApp && activationInfo.publicAppUrl != null
    }

    @VisibleForTesting
    fun storeLegalRequirementsIdsAccepted(applicationContext: PrireRoApplication, acceptedIds: Set<String>) {
        LegalRequirementsManagerImpl.storeAppLegalRequirementsAcceptedIds(applicationContext, acceptedIds)
    }

    fun showActivationTypeFragment(activationType: String, activationPageIndex: Int) {

        // The shared index is recorded before the type is matched, so it changes even when no
        // fragment matches. A type outside these six ids, for example PublicApp, opens nothing.
        selectedActivationPageIndex = activationPageIndex

        //check if corresponds with any of page types and open
        if (activationType == ActivationInfo.Type.AccountLogin.id) {
            baseView.showActivationAccountLoginLandingFragment()
        } else if (activationType == ActivationInfo.Type.PublicLogin.id) {
            baseView.showActivationPublicLoginFragment()
        } else if (activationType == ActivationInfo.Type.Standard.id) {
            baseView.showActivationEmailLoginFragment()
        } else if (activationType == ActivationInfo.Type.ThirdPartyLogin.id) {
            baseView.showActivationThirdPartyLoginFragment()
        } else if (activationType == ActivationInfo.Type.Sso.id) {
            baseView.showActivationSsoFragment()
        } else if (activationType == ActivationInfo.Type.StandardPlus.id) {
            baseView.showActivationEventLoginFragment()
        }
    }

    fun loadActivationInfo() {
        val activationDataModel = DataModelsHolder.activationDataModel
        val onlineActivationData: LiveData<NetworkResult<ActivationInfo>>
        // The online/offline choice is made once, here. activationInfoObserver checks connectivity
        // again when the result arrives.
        if (hasDeviceInternetConnection()) {
            onlineActivationData = activationDataModel.loadActivationInfoOnline()
        } else {
            onlineActivationData = activationDataModel.loadActivationInfoOffline()
        }
        onlineActivationData.observe(baseView.lifecycleOwner, activationInfoObserver)
    }

    protected fun checkPasswordStrength(password: String) {
        // A cached score is reported synchronously through the hook, with no network call. The
        // cache is filled only by passwordCheckObserver, and entries are never removed here.
        if (passwordStrengthCache.containsKey(password)) {
            onPasswordStrengthScoreSuccess(passwordStrengthCache[password])
        } else {
            val checkPasswordStrengthLiveData = DataModelsHolder.passwordDataModel.checkPasswordStrength(password)
            //transform to Pair <password, NetworkResult> to keep the password together with its response
            val transformedPasswordCheckResult = Transformations.map(checkPasswordStrengthLiveData) { Pair(password, it) }
            transformedPasswordCheckResult.observe(baseView.lifecycleOwner, passwordCheckObserver)
        }
    }

    private fun loadButtonActivationTheme(buttonActivationTheme: EventTheme) {
        val activationScreens = buttonActivationTheme.activationScreens
        // Reads activation_screens.button.background_color and
        // activation_screens.button.title.font_color, passing orange and white to parseColor
        // alongside them.
        val buttonBgColor = activationScreens.path("button").path("background_color").asText()
        val buttonBackgroundColor = themeHelper.parseColor(buttonBgColor, Color.parseColor(prireRoOrangeColor))
        val buttonFontColor = activationScreens.path("button").path("title").path("font_color").asText()
        val buttonParsedFontColor = themeHelper.parseColor(buttonFontColor, Color.WHITE)
        onButtonActivationThemeLoaded(buttonBackgroundColor, buttonParsedFontColor)
    }

    //used when the theme has no activation screens
    private fun loadDefaultButtonActivationTheme(theme: EventTheme) {
        // With no activation screens, the colors come from the events list navigation bar section
        // of the theme instead.
        val nav = theme.getNav("eventslist_nav")

        val buttonRawBackgroundColor = nav.path("navigation_bar").path("background_color").asText()
        val buttonParsedBackgroundColor = themeHelper.parseColor(buttonRawBackgroundColor, Color.parseColor(prireRoOrangeColor))

        val buttonRawFontColor = nav.path("navigation_bar").path("background_color").path("title").path("font_color").asText()
        val buttonParsedFontColor = themeHelper.parseColor(buttonRawFontColor, Color.WHITE)
        onButtonActivationThemeLoaded(buttonParsedBackgroundColor, buttonParsedFontColor)
    }

    fun loadLegalRequirements() {

        LegalRequirementsManagerImpl.getLegalRequirementsForBrand(
                getCurrentBrand(),
                object : LegalRequirementsManager.LoadLegalRequirementsCallback {
                    // On failure the shared list keeps whatever it held before.
                    override fun onDownloadFailed(error: Throwable) {
                        onLegalRequirementsFailed(error.message)
                    }

                    override fun onDownloadMissing() {
                        // Missing requirements leave an empty list, for which
                        // areAllPrireRoPoliciesAccepted returns true.
                        legalRequirements = ArrayList()
                        onLegalRequirementsMissing()
                    }

                    override fun onDownloadSuccess(requirements: java.util.ArrayList<LegalRequirement>) {
                        // The downloaded list replaces the shared one before the hook runs, so
                        // overrides already see the new requirements.
                        legalRequirements = requirements
                        onLegalRequirementsDownloaded()
                    }
                },
                "ActivationPagePresenter")
    }

    @VisibleForTesting
    fun showFossLibrary() = activationInfo.showFoss

    @VisibleForTesting
    fun requestResetPasswordEmail(email: String, appSchemeId: String) {
        val passwordResetData = DataModelsHolder.passwordDataModel
                .resetPassword(email, appSchemeId, getCurrentBrand())
        passwordResetData.observe(baseView.lifecycleOwner, passwordResetObserver)
    }

    @VisibleForTesting
    fun areAllPrireRoPoliciesAccepted(): Boolean {
        // Kotlin's all returns true on an empty list, so "no requirements" counts as "all
        // accepted".
        return legalRequirements.all { it.isAccepted }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun findTranslation(key: String?): String {
        // A non-null key is looked up against the downloaded activationInfo.i18n, which therefore
        // has to be loaded. A null key goes to trHelper.find unchanged.
        return if (key != null) {
            trHelper.findWithDefaultLanguageOrUseTheEnglishFallback(key, activationInfo.i18n)
        } else {
            trHelper.find(key)
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun findBundledTranslation(key: String?): String {
        return if (key != null) {
            // Bundled lookups for a non-null key never return null: an absent result becomes the
            // empty string.
            trHelper.findWithDefaultLanguageOrUseTheEnglishFallback(key) ?: ""
        } else {
            trHelper.findBundled(key)
        }
    }

    @VisibleForTesting
    fun hasDeviceInternetConnection() = NetworkHelper.isOnline()

    @VisibleForTesting
    fun displayNoInternetConnectionUi() {
        // Shown when activation info arrived but the device is offline. The button is left enabled
        // with the failure title, text and button label.
        baseView.hideProgressBar()
        baseView.showButton()
        baseView.enableButton()

        //set welcome fail title, description and button text
        baseView.displayTitleText(findTranslation("activation.welcome_screen.welcome_fail_title"))
        baseView.displayDescriptionText(findTranslation("activation.welcome_screen.welcome_fail_text"))
        baseView.displayButtonText(findTranslation("activation.welcome_screen.welcome_fail_button"))
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun translateBranding(key: String?, defaultKey: String): String =
            ActivationHelper.translateBranding(key, defaultKey)

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun updatePasswordDescription(score: Int?) {
        // The description is only set when the view also implements PasswordView; this works on a
        // private val because Kotlin smart-casts it here.
        if (baseView is ActivationPageContract.PasswordView) {
            // Scores 0, 1 and 2 map to low, medium and strong. Anything else, including 3, a
            // negative score or null, falls to very strong; for example a null score from the
            // cache shows "very_strong" with password_strength_4.
            when (score) {
                0 -> baseView.displayPasswordDescription(findBundledTranslation("general.password_check.low"),
                        R.color.password_strength_1)
                1 -> baseView.displayPasswordDescription(findBundledTranslation("general.password_check.medium"),
                        R.color.password_strength_2)
                2 -> baseView.displayPasswordDescription(findBundledTranslation("general.password_check.strong"),
                        R.color.password_strength_3)
                else -> baseView.displayPasswordDescription(findBundledTranslation("general.password_check.very_strong"),
                        R.color.password_strength_4)
            }
        }
    }

    @VisibleForTesting
    fun setSelectedActivationPageIndex(selectedActivationPageIndex: Int) {
        ActivationPagePresenter.selectedActivationPageIndex = selectedActivationPageIndex
    }

    @VisibleForTesting
    fun getSelectedActivationPageIndex() = selectedActivationPageIndex

    /**
     * Needs at least three characters; for "AB", substring(0, 3) throws
     * StringIndexOutOfBoundsException.
     */
    private fun getShortCode(activationCode: String): String = activationCode.substring(0, 3)

    @VisibleForTesting
    fun isShouldRetryLoadActivationInfo(): Boolean = shouldRetryLoadActivationInfo

    /*
    OBSERVERS
     */

    internal val passwordStrengthCache: HashMap<String, Int> = HashMap()

    /**
     * Lazily created once per presenter, so repeated checks register the same observer instance.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val passwordCheckObserver: Observer<Pair<String, NetworkResult<DsAccountLoginPasswordCheckResponse>>> by lazy {
        Observer { value: Pair<String, NetworkResult<DsAccountLoginPasswordCheckResponse>> ->

            val password: String = value.first
            val networkResult = value.second

            if (networkResult is NetworkResult.Success) {
                val scoreValue = networkResult.data.score
                // The score is cached by the exact password string before the hook runs, so
                // retyping the same password later skips the request.
                passwordStrengthCache[password] = scoreValue
                //call observer method
                onPasswordStrengthScoreSuccess(scoreValue)
            } else if (networkResult is NetworkResult.Error) {
                // Errors are only logged; no hook tells subclasses that the check failed.
                Timber.e(networkResult.exception)
            } else if (networkResult is NetworkResult.Loading) {
                Timber.i("checking password strength...")
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val passwordResetObserver: Observer<NetworkResult<DsAccountLoginPasswordRecoveryResponse>> by lazy {
        Observer { recoveryResult: NetworkResult<DsAccountLoginPasswordRecoveryResponse>? ->
            if (recoveryResult is NetworkResult.Success) {
                // A successful call can still report failure through its ok flag. That case and a
                // network error both end in onRequestResetPasswordEmailFailed.
                if (recoveryResult.data.ok){
                    onRequestResetPasswordEmailSuccess()
                } else {
                    onRequestResetPasswordEmailFailed()
                }
            } else if (recoveryResult is NetworkResult.Error) {
                Timber.e(recoveryResult.exception)
                onRequestResetPasswordEmailFailed()
            } else if (recoveryResult is NetworkResult.Loading) {
                Timber.i("reset password...")

            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val activationInfoObserver: Observer<NetworkResult<ActivationInfo>> by lazy {
        Observer { activationInfoResult: NetworkResult<ActivationInfo>? ->
            if (activationInfoResult is NetworkResult.Success) {
                // Stored even when the device turns out to be offline, so later lookups can still
                // use the loaded data.
                activationInfo = activationInfoResult.data
                // Checked again on delivery: info loaded offline, or online just before the
                // connection dropped, shows the no-internet UI instead of calling
                // onActivationInfoLoadSuccess.
                if (hasDeviceInternetConnection()) {
                    //call observer method
                    onActivationInfoLoadSuccess()
                } else {
                    Timber.w("No Internet connection")
                    displayNoInternetConnectionUi()
                }
            } else if (activationInfoResult is NetworkResult.Error) {
                Timber.e(activationInfoResult.exception)
                // Only the exception message is passed on, and it may be null.
                onActivationInfoLoadError(activationInfoResult.exception.message)
            } else if (activationInfoResult is NetworkResult.Loading) {
                Timber.i("loading activation...")
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val publicAppActivationObserver: Observer<NetworkResult<String>> by lazy {
        Observer { activationResult: NetworkResult<String>? ->
            if (activationResult is NetworkResult.Success) {
                trackAnalyticLoginEvent(ActivationInfo.Type.PublicApp, LoginProperty.State.Ok)
                // The code from the public app goes through the same path as a typed code: event
                // lookup, then policies, then install.
                activateByCode(activationResult.data)
            } else if (activationResult is NetworkResult.Error) {
                Timber.e(activationResult.exception)
                trackAnalyticLoginEvent(ActivationInfo.Type.PublicApp, LoginProperty.State.Ko)
            } else if (activationResult is NetworkResult.Loading) {
                Timber.i("loading activation code...")
            }
        }
    }

    /**
     * Called once the policy dialog is accepted. Installing the event is the last step of the code
     * activation path.
     */
    override fun eventPoliciesAccepted(activationCode: String) {
        baseView.installEvent(activationCode)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun getActivationType(activationTypeString: String): ActivationInfo.ActivationType {
        // Returns the selected page only when the index is in range and the page's type matches.
        // For example, with two pages and index 2, or a type mismatch, a new default
        // ActivationType comes back.
        if (activationInfo.pages.size > selectedActivationPageIndex) {
            if (activationInfo.pages[selectedActivationPageIndex].type == activationTypeString) {
                return activationInfo.pages[selectedActivationPageIndex]
            }
        }
        return ActivationInfo.ActivationType()
    }

    private fun hasEvent(activationCode: String): Single<Boolean> {

        /*
        get the me doc
        -> its list of events
        -> check if one of them has the given activationCode
         */

        val meDocSingle = MeDoc.get()

        // Each event in the me doc is emitted, mapped to its activation code and compared with
        // equals. any stops at the first match and emits false when the list is empty.
        val hasEvent = meDocSingle
                .flatMapObservable { meDoc -> Observable.fromIterable(meDoc.events) }
                .map { event -> event.activationCode }
                .any { eventActivationCode -> eventActivationCode == activationCode }

        return hasEvent
    }

}
