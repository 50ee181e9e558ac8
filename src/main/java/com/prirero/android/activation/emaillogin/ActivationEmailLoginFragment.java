/*
 * Shows the e-mail activation page and passes its events to an ActivationEmailLoginPresenter that
 * it creates once its views exist. Each button click and each edit of the address field goes to
 * the presenter. The presenter answers through the View methods here: it sets the placeholder, or
 * opens the next screen as a child fragment. The form fragment receives the directory service's
 * response and the typed address as arguments, while the success screen receives the presenter's
 * bundle as it is.
 */
package com.prirero.android.activation.emaillogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewKt;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.R;
import com.prirero.android.activation.activationpage.ActivationPageContract;
import com.prirero.android.activation.activationpage.ActivationPageFragment;
import com.prirero.android.activation.data.DsEmailActivationResponse;
import com.prirero.android.activation.emaillogin.form.ActivationEmailFormFragment;
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment;

import kotlin.Unit;

/**
 * The e-mail activation page ("standard"): the address typed gets a PIN by mail.
 */
public class ActivationEmailLoginFragment extends ActivationPageFragment implements ActivationEmailLoginContract.View {

    public static final String FORM_TAG = "email_form_fragment";

    private ActivationEmailLoginPresenter presenter;
    private TextInputLayout emailInputLayout;
    private EditText emailInput;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_activation_email_login, container, false);
        bindPageViews(root);
        setPoliciesContainer(root.findViewById(R.id.policiesContainer));
        emailInputLayout = root.findViewById(R.id.emailInputLayout);
        emailInput = root.findViewById(R.id.emailInput);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created only here, after onCreateView has bound the views, because the presenter's init
        // at once sets texts, the placeholder and the button state on them.
        presenter = new ActivationEmailLoginPresenter(this);
        getButton().setOnClickListener(v -> presenter.buttonClicked());
        // Runs after every edit, deletions included, so the presenter re-checks the whole trimmed
        // address each time; the lambda returns Unit because the Kotlin helper expects a Kotlin
        // function.
        TextViewKt.doAfterTextChanged(emailInput, s -> {
            presenter.emailChanged(s.toString());
            return Unit.INSTANCE;
        });
        // init runs last, so the click and text listeners already exist when the texts are set and
        // the button is disabled.
        presenter.init();
    }

    public ActivationEmailLoginPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected ActivationPageContract.Presenter getActivationPresenter() {
        return presenter;
    }

    @Override
    public void setEmailPlaceholder(@NonNull String placeholder) {
        emailInputLayout.setHint(placeholder);
    }

    @Override
    public void showEmailForm(@NonNull DsEmailActivationResponse response, @NonNull String email) {
        // The form fragment reads both values back under its own keys; the response has to be
        // Parcelable to go in through putParcelable.
        Bundle arguments = new Bundle();
        arguments.putParcelable(ActivationEmailFormFragment.EMAIL_ACTIVATION_RESPONSE_ARG, response);
        arguments.putString(ActivationEmailFormFragment.EMAIL_USER_ARG, email);
        ActivationEmailFormFragment fragment = new ActivationEmailFormFragment();
        fragment.setArguments(arguments);
        showFragment(fragment, FORM_TAG, true);
    }

    @Override
    public void showActivationSuccess(@NonNull Bundle bundle) {
        ActivationEmailSuccessFragment fragment = new ActivationEmailSuccessFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, ActivationEmailSuccessFragment.TAG, true);
    }
}
