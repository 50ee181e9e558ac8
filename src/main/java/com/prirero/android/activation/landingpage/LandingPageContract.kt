/*
 * Declares the calls between the landing screen and its presenter. The presenter drives the view
 * by toggling the scan icon, the universal or default app image and label, setting the footer
 * texts and opening the next screen. The view reports clicks on the label, the scan icon and the
 * three footers.
 */
package com.prirero.android.activation.landingpage

import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.models.ActivationInfo

/**
 * The landing (welcome) screen: the first activation screen, shown while no event is active.
 */
interface LandingPageContract {

    interface View : ActivationPageContract.View {
        fun showActivationListPageFragment()
        /**
         * Both footer calls receive the footer whose value is the address or URI to open.
         */
        fun createMailIntent(footer: ActivationInfo.Footer)
        fun createCustomTabsIntent(footer: ActivationInfo.Footer)
        fun showScanIcon()
        fun hideScanIcon()
        fun themeUniversalAppImageBackgroundColor()
        fun showUniversalAppImage()
        fun showUniversalAppLabel()
        fun setUniversalAppLabel(label: String)
        fun showDefaultAppImage()
        fun hideUniversalAppLabel()
        fun setLeftFooterLabel(label: String)
        fun setRightFooterLabel(label: String)
        fun showFossLibraryLabel()
        fun hideFossLibraryLabel()
        fun setCenterFooterLabel(label: String)
        fun showActivationUniversalLoginFragment()
        fun showActivationWithScanFragment()
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun universalAppLabelClicked()
        fun scanIconClicked()
        fun leftFooterClicked()
        fun rightFooterClicked()
        fun centerFooterClicked()
    }
}
