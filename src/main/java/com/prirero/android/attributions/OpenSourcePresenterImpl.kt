/*
 * Shows the open-source license list and a detail page per component. At construction it reads
 * licenses.json from the assets on an IO thread and parses it. It then hands the component list to
 * the view on the main thread. Item clicks switch to detail mode and build HTML from the stored
 * texts. The back button returns to the list or dismisses the view, depending on showingDetails.
 */
package com.prirero.android.attributions

import android.content.Context
import android.content.res.Resources
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.prirero.android.attributions.data.BlackDuckLicenses
import com.prirero.android.attributions.data.Component
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.TrHelper
import com.prirero.android.utils.ObjectMapperFactory
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.InputStream
import timber.log.Timber

class OpenSourcePresenterImpl(val context: Context, val view: OpenSourceContract.OpenSourceView): OpenSourceContract.OpenSourcePresenter {

    companion object {
        const val LINES_BREAK_HTML = "<br><br>"
        const val TITLE_KEY_I18N = "foss.title"
        const val ASSETS_LICENSE_JSON = "licenses.json"
    }

    /**
     * True only while a component's detail is shown. backButtonClicked uses it to choose between
     * returning to the list and dismissing the view.
     */
    private var showingDetails = false
    /**
     * Set only by populateAdapter on the main thread. The text getters read it, so calling them
     * before the asynchronous load finishes throws because it is lateinit.
     */
    private lateinit var blackDuckLicenses: BlackDuckLicenses

    /**
     * Runs after the constructor properties are assigned, so view and context are usable. The load
     * completes asynchronously after construction returns.
     */
    init {
        loadFossLicenses(context)
    }

    @VisibleForTesting
    public fun assembleLicenseText(component: Component) : String{
        return  getLicenseText(component) + LINES_BREAK_HTML +
                getCopyrightText(component) + LINES_BREAK_HTML +
                getNoticeText(component) + LINES_BREAK_HTML
    }

    override fun backButtonClicked() {
        if (showingDetails) {
            view.hideFossDetail()
            view.displayFossList()
            view.displayToolbarTitle(findBrandingTranslation(TITLE_KEY_I18N, TITLE_KEY_I18N))
            showingDetails = false
        } else {
            view.dismissView()
        }
    }

    override fun closeButtonClicked() {
        view.dismissView()
    }

    @VisibleForTesting
    public fun findBrandingTranslation(key: String, defaultKey: String): String {
        return ActivationHelper.translateBranding(key, defaultKey)
    }

    override fun fossItemClicked(component: Component) {
        showingDetails = true
        view.hideFossList()
        val licenseText = assembleLicenseText(component)
        view.displayFossDetail(licenseText)
        view.displayToolbarTitle(component.projectName)
    }

    @VisibleForTesting
    public fun getCopyrightText(component: Component) : String {
        val copyrightTextBuilder: StringBuilder = StringBuilder()
        // Only the first entry matching the project name is used, and its texts are joined with no
        // separator. For example, ["A", "B"] becomes "AB", and no match gives "".
        var componentCopyrightTexts = blackDuckLicenses.componentCopyrightTexts
                .filter { it.componentProjectName == component.projectName }

        if (componentCopyrightTexts.isNotEmpty()) {
            componentCopyrightTexts.first().copyrightTexts.forEach { copyrightTextBuilder.append(it) }
        }

        return copyrightTextBuilder.toString()
    }

    @VisibleForTesting
    @WorkerThread
    public fun getFossLibsLicensesInputStream(resources: Resources) : InputStream {
        return resources.assets.open(ASSETS_LICENSE_JSON)
    }

    @VisibleForTesting
    public fun getLicenseText(component: Component) : String {
        // Matches by Component equality within each license's component list. first() throws
        // NoSuchElementException when no license text lists the component.
        return blackDuckLicenses.licenseTexts
                .filter { it.components.contains(component) }
                .first()
                .text
    }

    @VisibleForTesting
    public fun getNoticeText(component: Component) : String {
        val componentNoticeTexts = blackDuckLicenses.componentNoticeTexts
                .filter { it.componentProjectName == component.projectName }

        if (componentNoticeTexts.isNotEmpty()) {
            return componentNoticeTexts.first().noticeText
        }
        return ""
    }

    @VisibleForTesting
    public fun getTrHelper(): TrHelper = TrHelper.getInstance()

    @VisibleForTesting
    public fun loadFossLicenses(context: Context) {
        // context.resources is read on the calling thread. subscribeOn moves opening and parsing
        // to the IO scheduler, and observeOn delivers the result to the main thread. If the asset
        // fails to open, the error goes to logError and populateAdapter never runs.
        Single.just(context.resources)
            .subscribeOn(Schedulers.io())
            .map { resources -> getFossLibsLicensesInputStream(resources) }
            .map { inputStream -> parseResourceInputStreamToBlackDuckLicenses(inputStream) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { licenses -> populateAdapter(licenses) },
                { error -> logError(error) }
            )
    }

    @VisibleForTesting
    public fun logError(e: Throwable) {
        Timber.e(e)
    }

    @VisibleForTesting
    @WorkerThread
    public fun parseResourceInputStreamToBlackDuckLicenses(resourceInputStream: InputStream) : BlackDuckLicenses {
        // Parse errors are logged and replaced by a default-constructed BlackDuckLicenses, so the
        // chain still succeeds and populateAdapter receives it.
        return try {
            val objectMapper = ObjectMapperFactory.getObjectMapper()
            objectMapper.readValue(
                resourceInputStream,
                BlackDuckLicenses::class.java
            )
        } catch (e : Exception) {
            logError(e)
            BlackDuckLicenses()
        }
    }

    @VisibleForTesting
    public fun populateAdapter(blackDuckLicenses: BlackDuckLicenses) {
        this.blackDuckLicenses = blackDuckLicenses
        view.initAdapter(blackDuckLicenses.componentLicenses)
    }

    @VisibleForTesting
    public fun setShowingDetails(showDetails: Boolean) {
        showingDetails = showDetails
    }

    override fun viewReady() {
        view.displayToolbarTitle(
            findBrandingTranslation(TITLE_KEY_I18N, TITLE_KEY_I18N)
        )
        view.displayFossList()
    }
}
