/*
 * Shows the account creation form for the e-mail in its arguments, on the shared account layout
 * with the e-mail field hidden. Each edit of the password or confirmation field goes to the
 * presenter, which answers through the View methods here with hints, match messages and a coloured
 * strength description. The main button and the policy checkbox are forwarded the same way. The
 * presenter is built in onViewCreated, so the View callbacks and getPresenter are usable only
 * after that.
 */
package com.prirero.android.activation.accountlogin.create;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewKt;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.activationpage.ActivationPageContract;
import com.prirero.android.activation.activationpage.ActivationPageFragment;
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment;

import kotlin.Unit;

/**
 * Creates the account of an e-mail: a password (rated as it is typed) and its confirmation; the
 * account's "check your e-mail" screen follows.
 */
public class ActivationAccountCreateFragment extends ActivationPageFragment implements ActivationAccountCreateContract.View {

    public static final String TAG = "account_create_fragment";
    /**
     * Argument key under which newInstance stores the e-mail that onViewCreated reads back.
     */
    static final String ARG_EMAIL = "email";

    private ActivationAccountCreatePresenter presenter;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmationLayout;
    private EditText passwordInput;
    private EditText confirmationInput;
    private TextView passwordDescription;

    /**
     * Fragment arguments survive re-creation of the fragment, so the e-mail is kept in the Bundle
     * rather than in a field.
     */
    public static ActivationAccountCreateFragment newInstance(String email) {
        ActivationAccountCreateFragment fragment = new ActivationAccountCreateFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_EMAIL, email);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The login and sign-in screens inflate this same layout, and each hides the fields it
        // does not use; here that is the e-mail input.
        View root = inflater.inflate(R.layout.fragment_activation_account_login, container, false);
        bindPageViews(root);
        setPoliciesContainer(root.findViewById(R.id.policiesContainer));
        root.findViewById(R.id.emailInputLayout).setVisibility(View.GONE);
        passwordLayout = root.findViewById(R.id.passwordInputLayout);
        confirmationLayout = root.findViewById(R.id.passwordConfirmationInputLayout);
        passwordInput = root.findViewById(R.id.passwordInput);
        confirmationInput = root.findViewById(R.id.passwordConfirmationInput);
        passwordDescription = root.findViewById(R.id.passwordDescriptionTextView);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing argument yields an empty e-mail rather than null, so the presenter and the
        // title always get a string.
        String email = requireArguments().getString(ARG_EMAIL, "");
        presenter = new ActivationAccountCreatePresenter(PrireRoApplication.getInstance().getAppSchemeId(), email, this);
        displayTitleText(email);
        getButton().setOnClickListener(v -> presenter.buttonClicked());
        watch(passwordInput, true);
        watch(confirmationInput, false);
        presenter.loadButtonActivationTheme();
        presenter.init();
    }

    /**
     * One helper serves both fields: the flag sends the text to passwordChanged when true and to
     * passwordConfirmChanged when false. The listener fires after every edit, including the empty
     * text left when a field is cleared.
     */
    private void watch(EditText input, boolean password) {
        TextViewKt.doAfterTextChanged(input, s -> {
            if (password) {
                presenter.passwordChanged(s.toString());
            } else {
                presenter.passwordConfirmChanged(s.toString());
            }
            // doAfterTextChanged takes a Kotlin function, so the Java lambda has to return Unit.
            return Unit.INSTANCE;
        });
    }

    public ActivationAccountCreatePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected ActivationPageContract.Presenter getActivationPresenter() {
        return presenter;
    }

    @Override
    protected void onPolicyCheckBoxClicked() {
        presenter.policyCheckBoxClicked();
    }

    @Override
    public void displayPasswordInputHint(@NonNull String hint) {
        passwordLayout.setHint(hint);
    }

    @Override
    public void displayPasswordConfirmationInputHint(@NonNull String hint) {
        confirmationLayout.setHint(hint);
    }

    @Override
    public void displayPasswordConfirmNotMatch(@NonNull String text) {
        // Match and mismatch both show as helper text under the confirmation field; only the text
        // the presenter passes differs.
        confirmationLayout.setHelperText(text);
    }

    @Override
    public void displayPasswordConfirmMatch(@NonNull String text) {
        confirmationLayout.setHelperText(text);
    }

    @Override
    public void displayPasswordDescription(@NonNull String text) {
        passwordDescription.setText(text);
        // Taking the input's current text colour gives the unrated description the same default
        // look as the typed password.
        passwordDescription.setTextColor(passwordInput.getCurrentTextColor());
    }

    @Override
    public void displayPasswordDescription(String text, int color) {
        passwordDescription.setText(text);
        // The int is a colour resource id, resolved against the context; the one-argument overload
        // uses the input's colour instead.
        passwordDescription.setTextColor(ContextCompat.getColor(requireContext(), color));
    }

    @NonNull
    @Override
    public String getPasswordInputValue() {
        // An empty string replaces a null Editable, so callers never get null. Unlike the login
        // screen's e-mail, the password is not trimmed.
        return passwordInput.getText() == null ? "" : passwordInput.getText().toString();
    }

    @NonNull
    @Override
    public String getPasswordConfirmationInputValue() {
        return confirmationInput.getText() == null ? "" : confirmationInput.getText().toString();
    }

    @Override
    public void showErrorDialog(@NonNull String title, @NonNull String message, @NonNull String buttonText) {
        // The positive button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
    }

    @Override
    public void showActivationSuccess(@NonNull Bundle bundle) {
        ActivationEmailSuccessFragment fragment = new ActivationEmailSuccessFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, ActivationEmailSuccessFragment.TAG, true);
    }
}
