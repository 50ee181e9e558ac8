/*
 * Runs the activation landing screen. It hides the main button, shows a progress bar and loads
 * activation info. On success it fills the texts, the universal-mode image and label, and the
 * footer labels, then loads legal requirements; the legal-requirement callbacks bring the button
 * back enabled or disabled. The shouldRetryLoadActivationInfo flag, set by the load callbacks,
 * decides what the next button click does. Separately, a stored preference is read off the main
 * thread and handed back through LiveData to show or hide the scan icon.
 */
package com.prirero.android.activation.landingpage

import android.content.ActivityNotFoundException
import android.preference.PreferenceManager
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.prirero.android.PrireRoApplication
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.attributions.OpenSourceDialog
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo.Footer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class LandingPagePresenter(val view: LandingPageContract.View) :
    ActivationPagePresenter(view),
    LandingPageContract.Presenter {
    /**
     * Checks run in order, so after a failed load the click always reloads and never reaches
     * activationInfo. Otherwise public-app activation wins, then the page list when there are
     * several pages; a single page is opened directly by its type at index 0.
     */
    override fun buttonClicked() {
        when {
            shouldRetryLoadActivationInfo -> {
                view.hideButton()
                view.showProgressBar()
                loadActivationInfo()
            }

            canActivateWithPublicApp() -> {
                view.hideButton()
                view.showProgressBar()
                activateWithPublicApp()
            }

            activationInfo.pages.size > 1 -> view.showActivationListPageFragment()
            else -> showActivationTypeFragment(activationInfo.pages[0].type, 0)
        }
    }

    @VisibleForTesting
    fun executeFooterAction(footer: Footer) {
        try {
            // Footer types other than Email and Url do nothing.
            when (footer.type) {
                Footer.FooterType.Email -> view.createMailIntent(footer)
                Footer.FooterType.Url -> view.createCustomTabsIntent(footer)
                else -> Unit
            }
        } catch (anfe: ActivityNotFoundException) {
            // Raised when no installed app can handle the mail or custom-tab intent; it is only
            // logged, and the user sees nothing.
            showErrorLog(anfe.message)
        }
    }

    @VisibleForTesting
    fun getShowScanIconPreferences(): Boolean {
        // Defaults to false, so the scan icon stays hidden until the preference has been stored as
        // true.
        return PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance())
            .getBoolean("showScanButton", false)
    }

    /**
     * Finds translation from branding.
     */
    @VisibleForTesting
    fun findBrandingTranslation(key: String, defaultKey: String): String {
        return ActivationHelper.translateBranding(key, defaultKey)
    }

    /**
     * The flag is cleared first, so the next button click takes the activation path instead of
     * reloading.
     */
    override fun onActivationInfoLoadSuccess() {
        shouldRetryLoadActivationInfo = false
        initUi()
        initUniversalModeEventually()
        placeFooters()
        loadLegalRequirements()
    }

    override fun onActivationInfoLoadError(errorMessage: String?) {
        // The button comes back enabled, with a word of its own, and its next click reloads
        // activation info through the retry branch.
        shouldRetryLoadActivationInfo = true
        view.displayButtonText(PrireRoApplication.getInstance().getString(R.string.activation_retry))
        view.hideProgressBar()
        view.showButton()
        view.enableButton()
    }

    override fun onLegalRequirementsDownloaded() {
        view.hideProgressBar()
        view.showButton()
        view.enableButton()
    }

    override fun onLegalRequirementsMissing() {
        view.hideProgressBar()
        view.showButton()
        view.enableButton()
    }

    /**
     * A failed download leaves the button visible but disabled, unlike the downloaded and missing
     * cases; a toast appears only for a non-null message.
     */
    override fun onLegalRequirementsFailed(errorMessage: String?) {
        errorMessage?.let {
            view.showToastMessage(it)
        }
        view.hideProgressBar()
        view.showButton()
        view.disableButton()
    }

    override fun init() {
        view.hideButton()
        view.showProgressBar()
        loadActivationInfo()
        // The LiveData starts empty and delivers once the preference read finishes, and only while
        // the view's lifecycle is active.
        showOrHideScanIcon().observe(
            view.lifecycleOwner,
            Observer { isScan ->
                if (isScan) {
                    view.showScanIcon()
                } else {
                    view.hideScanIcon()
                }
            },
        )
    }

    override fun onButtonActivationThemeLoaded(buttonBackgroundColor: Int, buttonFontColor: Int) {
        super.onButtonActivationThemeLoaded(buttonBackgroundColor, buttonFontColor)
        view.enableButton()
        view.themeUniversalAppImageBackgroundColor()
    }

    @VisibleForTesting
    fun initUi() {
        view.displayTitleText(
            findTranslation(TITLE_I18N),
        )

        view.displayDescriptionText(
            findTranslation(DESCRIPTION_I18N),
        )

        view.displayButtonText(
            findTranslation(BUTTON_TITLE_I18N),
        )
    }

    @VisibleForTesting
    fun initUniversalModeEventually() {
        // Kotlin's or does not short-circuit, so isRebrandingActivation() is evaluated even when
        // universalAppMode is already true. Both branches set isUniversalMode, so it always
        // matches the image that is shown.
        if (activationInfo.universalAppMode or brandingManager.isRebrandingActivation()) {
            isUniversalMode = true
            view.showUniversalAppImage()
            view.showUniversalAppLabel()
            view.setUniversalAppLabel(
                findTranslation(REBRAND_BUTTON_KEY_I18N),
            )
        } else {
            isUniversalMode = false
            view.showDefaultAppImage()
            view.hideUniversalAppLabel()
        }
    }

    @VisibleForTesting
    fun showOrHideScanIcon(): LiveData<Boolean> {
        val showScanIcon = MutableLiveData<Boolean>()
        // The launch returns at once. The read runs on IO and the value is assigned back on Main,
        // because LiveData.value may only be set on the main thread. The scope is not tied to the
        // view's lifecycle.
        CoroutineScope(Dispatchers.Main).launch {
            showScanIcon.value = withContext(Dispatchers.IO) { getShowScanIconPreferences() }
        }
        return showScanIcon
    }

    @VisibleForTesting
    fun placeFooters() {
        // A footer may be null, and its title is then passed to findTranslation as null.
        val leftFooter = activationInfo.leftFooter
        view.setLeftFooterLabel(
            findTranslation(leftFooter?.title),
        )

        val rightFooter = activationInfo.rightFooter
        view.setRightFooterLabel(
            findTranslation(rightFooter?.title),
        )

        showFossLibraryEventually()
    }

    @VisibleForTesting
    fun showFossLibraryEventually() {
        // The centre footer label appears only when showFossLibrary() is true; its click opens the
        // open-source dialog.
        if (showFossLibrary()) {
            view.showFossLibraryLabel()
            view.setCenterFooterLabel(
                findTranslation(FOSS_BUTTON_KEY_I18N),
            )
        } else {
            view.hideFossLibraryLabel()
        }
    }

    @VisibleForTesting
    fun showErrorLog(errorMessage: String?) {
        Timber.e(errorMessage)
    }

    override fun universalAppLabelClicked() {
        view.showActivationUniversalLoginFragment()
    }

    override fun scanIconClicked() {
        view.showActivationWithScanFragment()
    }

    override fun leftFooterClicked() {
        executeFooterAction(activationInfo.leftFooter)
    }

    override fun rightFooterClicked() {
        executeFooterAction(activationInfo.rightFooter)
    }

    override fun centerFooterClicked() {
        OpenSourceDialog().show()
    }

    /**
     * Lets tests force which branch buttonClicked takes without running a load.
     */
    @VisibleForTesting
    fun disableShouldRetryLoadActivationInfo() {
        shouldRetryLoadActivationInfo = false
    }

    @VisibleForTesting
    fun enableShouldRetryLoadActivationInfo() {
        shouldRetryLoadActivationInfo = true
    }

    @VisibleForTesting
    fun getBundledTranslation(key: String): String {
        return trHelper.findBundled(key)
    }

    companion object {
        /**
         * Translation keys looked up through findTranslation when the screen text is filled.
         */
        const val TITLE_I18N = "activation.welcome_screen.welcome_title"
        const val DESCRIPTION_I18N = "activation.welcome_screen.welcome_text"
        const val BUTTON_TITLE_I18N = "activation.welcome_screen.welcome_button_title"
        const val FOSS_BUTTON_KEY_I18N = "foss.landing_button"
        const val REBRAND_BUTTON_KEY_I18N = "rebranding.rebranding_labels.rebrand_button"
    }
}
