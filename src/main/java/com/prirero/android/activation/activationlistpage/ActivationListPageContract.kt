package com.prirero.android.activation.activationlistpage

import com.prirero.android.activation.activationpage.ActivationPageContract

/**
 * The list of activation pages: one button per page, when the app offers more than one way to
 * activate.
 */
interface ActivationListPageContract {

    interface View : ActivationPageContract.View {
        fun addButton(label: String?, activationType: String, activationPageIndex: Int)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun buttonClicked(activationType: String, activationPageIndex: Int)
    }
}
