/*
 * Asks for the password of an existing account whose e-mail arrives in the fragment arguments. It
 * uses the shared account layout with the e-mail, confirmation and strength views hidden. Password
 * edits, the main button and the forgot-password link are forwarded to the presenter. The
 * presenter then opens the event list with the signed-in e-mail as a parameter, shows a failure
 * dialog, or opens the e-mail success screen with the reset arguments it builds.
 */
package com.prirero.android.activation.accountlogin.signin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewKt;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.activationpage.ActivationPageContract;
import com.prirero.android.activation.activationpage.ActivationPageFragment;
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment;
import com.prirero.android.helpers.FragmentHelper;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * The password screen of an existing account.
 */
public class ActivationAccountSignInFragment extends ActivationPageFragment implements ActivationAccountSignInContract.View {

    public static final String TAG = "account_sign_in_fragment";
    static final String ARG_EMAIL = "email";
    /** The event list's parameter naming the account just signed in. */
    public static final String NEW_ACCOUNT_PARAM = "new_account";

    private ActivationAccountSignInPresenter presenter;
    private TextInputLayout passwordLayout;
    private EditText passwordInput;
    private TextView forgotPasswordTextView;

    public static ActivationAccountSignInFragment newInstance(String email) {
        ActivationAccountSignInFragment fragment = new ActivationAccountSignInFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_EMAIL, email);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_activation_account_login, container, false);
        bindPageViews(root);
        root.findViewById(R.id.emailInputLayout).setVisibility(View.GONE);
        root.findViewById(R.id.passwordConfirmationInputLayout).setVisibility(View.GONE);
        // Unlike the creation and login screens, no policies container is set here, and this page
        // does not override onPolicyCheckBoxClicked.
        root.findViewById(R.id.passwordDescriptionTextView).setVisibility(View.GONE);
        passwordLayout = root.findViewById(R.id.passwordInputLayout);
        passwordInput = root.findViewById(R.id.passwordInput);
        // The forgot-password link keeps its layout state until displayForgotPasswordText sets its
        // text and makes it visible.
        forgotPasswordTextView = root.findViewById(R.id.forgotPasswordTextView);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing e-mail argument becomes an empty string. The presenter uses that value as the
        // title and for both the sign-in and the reset requests.
        presenter = new ActivationAccountSignInPresenter(PrireRoApplication.getInstance().getAppSchemeId(),
                requireArguments().getString(ARG_EMAIL, ""), this);
        getButton().setOnClickListener(v -> presenter.buttonClicked());
        forgotPasswordTextView.setOnClickListener(v -> presenter.forgotPasswordClicked());
        TextViewKt.doAfterTextChanged(passwordInput, s -> {
            presenter.passwordChanged(s.toString());
            return Unit.INSTANCE;
        });
        // Unlike the other two screens, no button theme is loaded before init.
        presenter.init();
    }

    public ActivationAccountSignInPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected ActivationPageContract.Presenter getActivationPresenter() {
        return presenter;
    }

    @Override
    public void displayPasswordInputHint(@NonNull String hint) {
        passwordLayout.setHint(hint);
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
    public void showEventListFragment(@NonNull String email) {
        // The map carries only the e-mail, under NEW_ACCOUNT_PARAM. The event list is added
        // through the parent fragment manager, the one that holds this page.
        Map<String, Object> params = new HashMap<>();
        params.put(NEW_ACCOUNT_PARAM, email);
        FragmentHelper.addEventListFragment(getParentFragmentManager(), params);
    }

    @Override
    public void displayForgotPasswordText(@NonNull String text) {
        forgotPasswordTextView.setText(text);
        // Visibility is forced on here; the presenter calls this once, from init.
        forgotPasswordTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPasswordResetSent(@NonNull Bundle bundle) {
        ActivationEmailSuccessFragment fragment = new ActivationEmailSuccessFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, ActivationEmailSuccessFragment.TAG, true);
    }
}
