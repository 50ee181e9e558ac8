/*
 * Renders a server-described activation form as a vertical list of text inputs and spinners, and
 * forwards user input to ActivationEmailFormPresenter. The presenter is created in onCreate from
 * the fragment arguments. Its init runs in onCreateView after the container, button, title and
 * description views are bound, so it can add fields and set texts. Every text change or spinner
 * selection calls textInputValueChanged, which lets the presenter enable or disable the button. A
 * click then hands control back through buttonClicked, and the presenter reads values via
 * getValueFromViewWithTag before asking this fragment to open the success screen.
 */
package com.prirero.android.activation.emaillogin.form

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment
import com.prirero.android.models.ActivationInfo

class ActivationEmailFormFragment : ActivationPageFragment(), ActivationEmailFormContract.View {

    // Views
    private lateinit var formContainer: LinearLayout

    // Other
    private lateinit var presenter: ActivationEmailFormContract.Presenter

    // -------------------------------------
    // Lifecycle
    // -------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is passed through unchanged, and the presenter's init expects it to hold the
        // email activation response and the user email.
        presenter = ActivationEmailFormPresenter(arguments, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        val root = inflater.inflate(R.layout.fragment_email_form_activation, null)
        formContainer = root.findViewById(R.id.formContainer)
        setButton(root.findViewById(R.id.button))
        setTitleTextView(root.findViewById(R.id.titleTextView))
        setDescriptionTextView(root.findViewById(R.id.descriptionTextView))

        // Must run after formContainer and the button are assigned, since init adds fields to the
        // container and disables the button.
        presenter.init()

        return root
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, but setOnClickListener replaces any earlier listener, so a click
        // never reaches the presenter twice.
        initListeners()
    }

    // -------------------------------------
    // Public
    // -------------------------------------

    override fun addTextInputField(fieldType: ActivationInfo.Field.FieldType, id: String, label: String, placeholder: String) {
        val inputFieldWithLabel = createTextInputFieldWithLabel(fieldType, id, label, placeholder)
        // Relies on the created field giving its edit text the view id id.hashCode(), so the
        // listener is attached to the right input.
        val textInputView = inputFieldWithLabel.findViewById<TextInputEditText>(id.hashCode())
        addTextInputListener(textInputView)
        formContainer.addView(inputFieldWithLabel)
    }

    override fun addSpinnerInputField(id: String, values: List<ActivationInfo.Value>, label: String) {
        val spinnerWithLabel = createSpinnerInputField(id, values, label)
        onSelectionChanged(spinnerWithLabel, id) { presenter.textInputValueChanged() }
        formContainer.addView(spinnerWithLabel)
    }

    override fun getValueFromViewWithTag(id: String): String {
        var valueInputted = ""

        // Falls back to an empty string when no view carries the tag, the view is of another type,
        // no adapter is registered for id, or the selected item has no identifier.
        when (val view = formContainer.findViewWithTag<android.view.View?>(id)) {
            is TextInputLayout -> {
                val editText = view.editText
                valueInputted = editText?.text.toString()
            }
            is Spinner -> {
                val spinnerAdapter = activationSpinnerDataAdapters[id]

                spinnerAdapter?.let {
                    val selectedItem = it.getItem(view.selectedItemPosition)

                    selectedItem?.let { spinnerValue ->
                        valueInputted = spinnerValue.identifier ?: ""
                    }
                }
            }
        }

        return valueInputted
    }

    override fun showActivationSuccess(bundle: Bundle) {
        val fragment = ActivationEmailSuccessFragment()
        fragment.arguments = bundle

        showFragment(fragment, "email_login_success_fragment", true)
    }

    // -------------------------------------
    // Private
    // -------------------------------------

    private fun initListeners() {
        button.setOnClickListener {
            // The presenter revalidates the mandatory fields on click as well, so both checks must
            // pass before the success screen opens.
            if (isButtonEnabled()) {
                presenter.buttonClicked()
            }
        }
    }

    private fun addTextInputListener(textInput: TextInputEditText) {
        textInput.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.textInputValueChanged()
            }

        })
    }

    companion object {
        const val EMAIL_ACTIVATION_RESPONSE_ARG = "email_activation_response_arg"
        const val EMAIL_USER_ARG = "email_user_arg"
    }

}
