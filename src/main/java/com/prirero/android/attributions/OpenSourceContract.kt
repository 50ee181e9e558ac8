package com.prirero.android.attributions

import com.prirero.android.attributions.data.Component

/**
 * The open-source licences screen: a list of components, and the licence texts of one.
 */
interface OpenSourceContract {

    interface OpenSourceView {
        fun hideFossDetail()
        fun hideFossList()
        fun displayFossList()
        fun displayFossDetail(html: String)
        fun displayToolbarTitle(title: String)
        fun dismissView()
        fun initAdapter(components: List<Component>)
    }

    interface OpenSourcePresenter {
        fun backButtonClicked()
        fun closeButtonClicked()
        fun fossItemClicked(component: Component)
        fun viewReady()
    }
}
