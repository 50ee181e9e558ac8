/*
 * Shows the third-party login page in the same layout as the guest login. The presenter, created
 * in onViewCreated, fills the form container through addTextInputField and addSpinnerInputField
 * and reads the values back by tag. Fields here get no change listeners: only a policy checkbox
 * click is forwarded, to policyCheckBoxClicked. Text fields can show an error under them, and
 * showEventListFragment opens the event list carrying the signed-in account's name.
 */
package com.prirero.android.activation.thirdpartylogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.R;
import com.prirero.android.activation.activationpage.ActivationPageContract;
import com.prirero.android.activation.activationpage.ActivationPageFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.ActivationInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The third-party login screen: the page's form (user name, password, ...) and policies; the
 * provider's answer installs the account's only invitation, or lists its invitations.
 */
public class ActivationThirdPartyLoginFragment extends ActivationPageFragment
        implements ActivationThirdPartyLoginContract.View {

    /** The event list's parameter naming the account just signed in. */
    public static final String NEW_ACCOUNT_PARAM = "new_account";

    /**
     * This stays null until onViewCreated, and getPresenter and getActivationPresenter return it
     * as is.
     */
    private ActivationThirdPartyLoginPresenter presenter;
    private LinearLayout formContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_third_party_login, container, false);
        // This is set before onViewCreated runs presenter.init, which adds every field into it.
        formContainer = root.findViewById(R.id.formContainer);
        setPoliciesContainer(root.findViewById(R.id.policiesContainer));
        bindPageViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new ActivationThirdPartyLoginPresenter(this);
        getButton().setOnClickListener(v -> presenter.buttonClicked());
        presenter.loadButtonActivationTheme();
        presenter.init();
    }

    public ActivationThirdPartyLoginPresenter getPresenter() {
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
    public String getValueFromViewWithTag(@NonNull String tag) {
        // The tag is the form id. A text field gives its text and a spinner gives the identifier
        // of its selected value. A missing tag, no selection (position -1) or an item without
        // identifier gives an empty string.
        View view = formContainer.findViewWithTag(tag);
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getEditText() != null) {
            return ((TextInputLayout) view).getEditText().getText().toString();
        }
        if (view instanceof Spinner && activationSpinnerDataAdapters.get(tag) != null) {
            int position = ((Spinner) view).getSelectedItemPosition();
            ActivationInfo.Value value = position < 0 ? null : activationSpinnerDataAdapters.get(tag).getItem(position);
            return value == null || value.identifier == null ? "" : value.identifier;
        }
        return "";
    }

    @Override
    public void showErrorOnTextInputFieldWithTag(@NonNull String tag, @NonNull String error) {
        View view = formContainer.findViewWithTag(tag);
        // Only text fields can show the error; for a spinner or an unknown tag the call does
        // nothing and gives no notice.
        if (view instanceof TextInputLayout) {
            ((TextInputLayout) view).setError(error);
        }
    }

    @Override
    public void addSpinnerInputField(@NonNull String tag, @NonNull List<? extends ActivationInfo.Value> values, @NonNull String label) {
        // The spinner gets a copy, so later changes to the caller's list do not reach it.
        List<ActivationInfo.Value> choices = new java.util.ArrayList<>(values);
        formContainer.addView(createSpinnerInputField(tag, choices, label));
    }

    @Override
    public void addTextInputField(@NonNull ActivationInfo.Field.FieldType fieldType, @NonNull String tag,
                                  @NonNull String placeholder) {
        // The placeholder also serves as the label, because this contract method passes no
        // separate label.
        formContainer.addView(createTextInputFieldWithLabel(fieldType, tag, placeholder, placeholder));
    }

    @Override
    public void showEventListFragment(@NonNull String accountName) {
        // The account name goes under NEW_ACCOUNT_PARAM. FragmentHelper receives the parent
        // fragment manager, not this fragment's child manager.
        Map<String, Object> params = new HashMap<>();
        params.put(NEW_ACCOUNT_PARAM, accountName);
        FragmentHelper.addEventListFragment(getParentFragmentManager(), params);
    }
}
