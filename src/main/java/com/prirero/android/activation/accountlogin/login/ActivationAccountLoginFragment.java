/*
 * Asks for the account's e-mail, on the shared account layout with its password fields and
 * strength text hidden. Every edit clears the field's error and passes the text to the presenter;
 * the button and the policy checkbox also go to the presenter. The presenter answers by opening
 * either the sign-in screen or the creation screen for that e-mail. Unlike the two follow-up
 * screens, this one takes no arguments; its presenter is created in onViewCreated.
 */
package com.prirero.android.activation.accountlogin.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewKt;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.accountlogin.create.ActivationAccountCreateFragment;
import com.prirero.android.activation.accountlogin.signin.ActivationAccountSignInFragment;
import com.prirero.android.activation.activationpage.ActivationPageContract;
import com.prirero.android.activation.activationpage.ActivationPageFragment;

import kotlin.Unit;

/**
 * The account page ("account_login"): the e-mail typed leads to the password of its account, or
 * to the creation of one.
 */
public class ActivationAccountLoginFragment extends ActivationPageFragment implements ActivationAccountLoginContract.View {

    private ActivationAccountLoginPresenter presenter;
    private TextInputLayout emailInputLayout;
    private EditText emailInput;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_activation_account_login, container, false);
        bindPageViews(root);
        setPoliciesContainer(root.findViewById(R.id.policiesContainer));
        emailInputLayout = root.findViewById(R.id.emailInputLayout);
        emailInput = root.findViewById(R.id.emailInput);
        root.findViewById(R.id.passwordInputLayout).setVisibility(View.GONE);
        root.findViewById(R.id.passwordConfirmationInputLayout).setVisibility(View.GONE);
        root.findViewById(R.id.passwordDescriptionTextView).setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new ActivationAccountLoginPresenter(PrireRoApplication.getInstance().getAppSchemeId(), this);
        getButton().setOnClickListener(v -> presenter.buttonClicked());
        TextViewKt.doAfterTextChanged(emailInput, s -> {
            // The error is cleared before the presenter sees the new text, so an error set by
            // showErrorOnEmailInputField lasts only until the next edit.
            emailInputLayout.setError(null);
            presenter.emailInputValueChanged(s.toString());
            return Unit.INSTANCE;
        });
        presenter.loadButtonActivationTheme();
        presenter.init();
    }

    public ActivationAccountLoginPresenter getPresenter() {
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

    @NonNull
    @Override
    public String getEmailInputValue() {
        // Surrounding spaces are trimmed here, so a padded address reads as the same e-mail; the
        // text passed to emailInputValueChanged is not trimmed.
        return emailInput.getText() == null ? "" : emailInput.getText().toString().trim();
    }

    @Override
    public void displayEmailInputHint(@NonNull String hint) {
        emailInputLayout.setHint(hint);
    }

    @Override
    public void showErrorOnEmailInputField(@NonNull String error) {
        emailInputLayout.setError(error);
    }

    @Override
    public void showExistingAccount(@NonNull String email) {
        // The e-mail reaches the next screen as an argument through newInstance, which keeps it
        // across fragment re-creation.
        showFragment(ActivationAccountSignInFragment.newInstance(email), ActivationAccountSignInFragment.TAG, true);
    }

    @Override
    public void showNewAccount(@NonNull String email) {
        // Same hand-off as showExistingAccount, but to the creation screen.
        showFragment(ActivationAccountCreateFragment.newInstance(email), ActivationAccountCreateFragment.TAG, true);
    }
}
