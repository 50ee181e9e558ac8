/*
 * Shows one full-width button per activation option that its presenter asks for, inside a vertical
 * container. The presenter is created in onCreate, and its init runs in onCreateView only after
 * the container, title and description views are bound, so any addButton call made during init
 * finds them ready. Each button reports its option's type and page index back to the presenter
 * when tapped.
 */
package com.prirero.android.activation.activationlistpage

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.utils.ScreenUtils

class ActivationListPageFragment : ActivationPageFragment(), ActivationListPageContract.View {

    private lateinit var activationListButton: LinearLayout
    private lateinit var presenter: ActivationListPageContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before onCreateView, which calls init on it.
        presenter = ActivationListPagePresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // create view
        val view = inflater.inflate(R.layout.fragment_activation_list_page, null)

        // set views
        activationListButton = view.findViewById(R.id.activationListButton)
        // titleTextView and descriptionTextView are fields of the ActivationPageFragment base
        // class.
        titleTextView = view.findViewById(R.id.titleTextView)
        descriptionTextView = view.findViewById(R.id.descriptionTextView)

        // init
        presenter.init()

        // return view
        return view
    }

    /**
     * Type and index are captured per button, so each button reports its own option.
     */
    private fun addButtonListener(button: Button, activationType: String, activationPageIndex: Int) {
        button.setOnClickListener {
            presenter.buttonClicked(activationType, activationPageIndex)
        }
    }

    override fun addButton(label: String?, activationType: String, activationPageIndex: Int) {
        val button = MaterialButton(requireContext())
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Only a bottom margin is set, 30 dp converted to pixels, to space stacked buttons apart.
        layoutParams.setMargins(0, 0, 0, ScreenUtils.pxFromDp(activity, 30))
        button.layoutParams = layoutParams
        button.setTextColor(Color.WHITE)
        button.textSize = 16.0f
        button.isAllCaps = false
        // A null label shows visible placeholder text instead of an empty button.
        button.text = label ?: "NULL TITLE!"
        button.isSingleLine = true
        // setPadding takes raw pixels, so this padding does not scale with screen density.
        button.setPadding(16, 0, 16, 0)
        // tintColorStateList comes from the base fragment.
        button.backgroundTintList = tintColorStateList
        addButtonListener(button, activationType, activationPageIndex)
        // Buttons are appended in call order, so they appear in the order addButton is invoked.
        activationListButton.addView(button)
    }
}
