/*
 * Shows the guest login page in the third-party login layout. The presenter, created in
 * onViewCreated, calls addTextInputField and addSpinnerInputField to fill the form container, and
 * later reads each field back by its form id through getValueFromViewWithTag. Every text edit,
 * spinner selection and policy checkbox click calls the presenter's textInputValueChanged, which
 * decides again whether the button is enabled. A success without an activation code opens
 * ActivationEmailSuccessFragment with the presenter's bundle.
 */
package com.prirero.android.activation.publiclogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewKt;

import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.R;
import com.prirero.android.activation.activationpage.ActivationPageContract;
import com.prirero.android.activation.activationpage.ActivationPageFragment;
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment;
import com.prirero.android.models.ActivationInfo;

import java.util.List;

import kotlin.Unit;

/**
 * The guest login screen ("public_login" page): the page's fields, built as the e-mail form builds
 * them, and its policies; the server's answer joins the guest's event or opens the "e-mail sent"
 * screen in public mode.
 */
public class ActivationPublicLoginFragment extends ActivationPageFragment
        implements ActivationPublicLoginContract.View {

    private ActivationPublicLoginPresenter presenter;
    private LinearLayout formContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The third-party login's layout holds the same views: title, description, form, policies, progress, button.
        View root = inflater.inflate(R.layout.fragment_third_party_login, container, false);
        // This must be set here, before onViewCreated runs presenter.init, because every field is
        // added into it and every value is read back from it.
        formContainer = root.findViewById(R.id.formContainer);
        setPoliciesContainer(root.findViewById(R.id.policiesContainer));
        bindPageViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter exists before the click listener is set and before init runs, because init
        // adds fields whose listeners call it.
        presenter = new ActivationPublicLoginPresenter(this);
        getButton().setOnClickListener(v -> presenter.buttonClicked());
        presenter.loadButtonActivationTheme();
        presenter.init();
    }

    @Override
    protected ActivationPageContract.Presenter getActivationPresenter() {
        return presenter;
    }

    @Override
    protected void onPolicyCheckBoxClicked() {
        presenter.textInputValueChanged();
    }

    @Override
    public void addTextInputField(@NonNull ActivationInfo.Field.FieldType fieldType, @NonNull String id,
                                  @NonNull String label, @NonNull String placeholder) {
        View field = createTextInputFieldWithLabel(fieldType, id, label, placeholder);
        // The field's text view is found by the view id id.hashCode(). The lambda returns
        // Unit.INSTANCE because the Kotlin extension expects a function returning Unit.
        TextViewKt.doAfterTextChanged((TextView) field.findViewById(id.hashCode()), s -> {
            presenter.textInputValueChanged();
            return Unit.INSTANCE;
        });
        formContainer.addView(field);
    }

    @Override
    public void addSpinnerInputField(@NonNull String id, @NonNull List<? extends ActivationInfo.Value> values,
                                     @NonNull String label) {
        View field = createSpinnerInputField(id, new java.util.ArrayList<>(values), label);
        // A new spinner selection runs the same button check as a text edit.
        onSelectionChanged(field, id, () -> presenter.textInputValueChanged());
        formContainer.addView(field);
    }

    @NonNull
    @Override
    public String getValueFromViewWithTag(@NonNull String id) {
        // The form id doubles as the field's view tag, so a tag that matches no field, or a view
        // of another kind, falls through to the empty string.
        View view = formContainer.findViewWithTag(id);
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getEditText() != null) {
            return ((TextInputLayout) view).getEditText().getText().toString();
        }
        if (view instanceof Spinner && activationSpinnerDataAdapters.get(id) != null) {
            int position = ((Spinner) view).getSelectedItemPosition();
            // getSelectedItemPosition gives -1 when nothing is selected. In that case, or when the
            // item has no identifier, the result is empty, which the presenter counts as unfilled
            // for a mandatory field.
            ActivationInfo.Value value = position < 0 ? null : activationSpinnerDataAdapters.get(id).getItem(position);
            return value == null || value.identifier == null ? "" : value.identifier;
        }
        return "";
    }

    @Override
    public void showActivationSuccess(@NonNull Bundle bundle) {
        // The presenter builds the bundle, and it is passed unchanged as the success fragment's
        // arguments.
        ActivationEmailSuccessFragment fragment = new ActivationEmailSuccessFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, ActivationEmailSuccessFragment.TAG, true);
    }
}
