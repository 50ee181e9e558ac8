package com.prirero.android.activation.activationlistpage

import com.prirero.android.activation.activationpage.ActivationPagePresenter

/**
 * Adds a button for each activation page, labelled with the page's title; a click opens that
 * page's screen.
 */
class ActivationListPagePresenter(private val view: ActivationListPageContract.View) :
        ActivationPagePresenter(view), ActivationListPageContract.Presenter {

    override fun init() {
        super.init()
        activationInfo.pages.forEachIndexed { index, page ->
            view.addButton(page.title?.let { findTranslation(it) }, page.type, index)
        }
    }

    override fun buttonClicked(activationType: String, activationPageIndex: Int) {
        showActivationTypeFragment(activationType, activationPageIndex)
    }
}
