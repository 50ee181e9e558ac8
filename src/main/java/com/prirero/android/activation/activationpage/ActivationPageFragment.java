/*
 * Base fragment of the activation screens: it carries out the View contract on views that each
 * subclass binds after inflating its layout, with bindPageViews or the single setters, and every
 * view method does nothing when its view is unbound. Presenters drive it through the contract.
 * installEvent observes the activation LiveData, hides the button behind the progress bar, and on
 * success hands over to the host activity's home; on failure it maps the HTTP status to a bundled
 * error dialog. The form helpers build text and select fields tagged with their field id, and keep
 * the select adapters in activationSpinnerDataAdapters.
 */
package com.prirero.android.activation.activationpage;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.result.NetworkResult;
import com.prirero.android.modules.DataModelsHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the activation screens: binds the screen's button, progress bar, title and description
 * (set by the subclass after inflating its layout), builds form fields, shows policies and the
 * other activation screens, and installs an event from its activation code.
 */
public class ActivationPageFragment extends Fragment implements ActivationPageContract.View {

    /**
     * Also the log tag ActivationScreens writes under when no screen matches a tag.
     */
    static final String TAG = "ActivationPageFragment";

    /**
     * Each view field stays null when the layout lacks that view or the subclass never binds it;
     * the methods below check before touching one.
     */
    private Button button;
    private View progressBar;
    private TextView titleTextView;
    private TextView descriptionTextView;
    /**
     * Null until setPoliciesContainer is called, and addPrireRoPolicies returns early until then.
     */
    private LinearLayout policiesContainer;
    /**
     * Kept apart from the button so getTintColorStateList has a colour before any button is bound,
     * and stays in step with setButtonColor even when none is.
     */
    private int buttonColor = Color.parseColor("#FFFB4F15");

    /** The adapters of the select fields, by field id. */
    protected final Map<String, ArrayAdapter<ActivationInfo.Value>> activationSpinnerDataAdapters = new HashMap<>();

    // ---- bound views

    /** Binds the views that the pages' layouts share: button, progress bar, title and description. */
    protected void bindPageViews(View root) {
        // findViewById yields null when the layout has no such id, which the null checks in the
        // view methods tolerate.
        setButton(root.findViewById(R.id.button));
        setProgressBar(root.findViewById(R.id.progressBar));
        setTitleTextView(root.findViewById(R.id.titleTextView));
        setDescriptionTextView(root.findViewById(R.id.descriptionTextView));
    }

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public View getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setTitleTextView(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    public void setDescriptionTextView(TextView descriptionTextView) {
        this.descriptionTextView = descriptionTextView;
    }

    /** Where addPrireRoPolicies puts its check boxes. */
    public void setPoliciesContainer(LinearLayout policiesContainer) {
        this.policiesContainer = policiesContainer;
    }

    public boolean isButtonEnabled() {
        // False when no button is bound.
        return button != null && button.isEnabled();
    }

    /** The tint of the screen's buttons: the activation button's background colour. */
    public ColorStateList getTintColorStateList() {
        return ColorStateList.valueOf(buttonColor);
    }

    /** The presenter the screen's dialogs report to; null when the screen has none to tell. */
    protected ActivationPageContract.Presenter getActivationPresenter() {
        return null;
    }

    /** A policy check box changed. */
    protected void onPolicyCheckBoxClicked() {
    }

    // ---- ActivationPageContract.View

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // getViewLifecycleOwner throws when the fragment has no view, so before onCreateView or
        // after the view is destroyed the fragment itself is the owner, and observers added then
        // live as long as the fragment.
        return getView() != null ? getViewLifecycleOwner() : this;
    }

    @Override
    public void setButtonColor(int color) {
        // Stored before the null check so the tint colour is kept even when no button is bound
        // yet.
        buttonColor = color;
        if (button != null) {
            button.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    @Override
    public void setButtonFontColor(int color) {
        if (button != null) {
            button.setTextColor(color);
        }
    }

    @Override
    public void showProgressBar() {
        setVisible(progressBar, true);
    }

    @Override
    public void hideProgressBar() {
        setVisible(progressBar, false);
    }

    @Override
    public void showButton() {
        setVisible(button, true);
    }

    @Override
    public void hideButton() {
        setVisible(button, false);
    }

    @Override
    public void enableButton() {
        if (button != null) {
            button.setEnabled(true);
        }
    }

    @Override
    public void disableButton() {
        if (button != null) {
            button.setEnabled(false);
        }
    }

    @Override
    public void displayTitleText(String text) {
        if (titleTextView != null) {
            titleTextView.setText(text);
        }
    }

    @Override
    public void displayDescriptionText(String text) {
        if (descriptionTextView != null) {
            descriptionTextView.setText(text);
        }
    }

    @Override
    public void displayButtonText(String text) {
        if (button != null) {
            button.setText(text);
        }
    }

    @Override
    public void showToastMessage(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showNoInternetDialog() {
        // requireContext below throws when the fragment is detached, so a detached fragment shows
        // no dialog.
        if (getContext() == null) {
            return;
        }
        TrHelper trHelper = TrHelper.getInstance();
        new AlertDialog.Builder(requireContext())
                .setTitle(trHelper.findBundled("instantiation.internet_connection_missed"))
                .setMessage(trHelper.findBundled("instantiation.turn_on_internet_connection"))
                .setPositiveButton(trHelper.findBundled("general.ok"), null)
                .show();
    }

    @Override
    public void addPrireRoPolicies(ArrayList<LegalRequirement> legalRequirements) {
        if (policiesContainer == null || getContext() == null) {
            return;
        }
        // Cleared first so a second call replaces the check boxes instead of adding a second set.
        policiesContainer.removeAllViews();
        for (LegalRequirement requirement : legalRequirements) {
            CheckBox checkBox = new CheckBox(requireContext());
            checkBox.setText(requirement.label);
            // The initial state is set before the listener exists, so it fires no callback. Later
            // checks write isAccepted straight into the caller's LegalRequirement objects, which
            // is how the presenter sees what was accepted.
            checkBox.setChecked(requirement.isAccepted);
            checkBox.setTag(requirement.id);
            checkBox.setOnCheckedChangeListener((view, checked) -> {
                requirement.isAccepted = checked;
                onPolicyCheckBoxClicked();
            });
            policiesContainer.addView(checkBox);
        }
    }

    /**
     * Each policy is a check item; the continue button works once all are checked.
     */
    @Override
    public void showEventPolicyDialog(String activationCode, ArrayList<LegalRequirement> legalRequirements) {
        if (getContext() == null) {
            return;
        }
        TrHelper trHelper = TrHelper.getInstance();
        // checked starts all false, so with at least one policy the continue button begins
        // disabled; with an empty list allChecked is true and it is enabled at once.
        String[] labels = new String[legalRequirements.size()];
        boolean[] checked = new boolean[legalRequirements.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = legalRequirements.get(i).label;
        }
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setMultiChoiceItems(labels, checked, null)
                .setNegativeButton(trHelper.findBundled("general.dismiss"), null)
                .setPositiveButton(trHelper.findBundled("general.continue"), (d, which) -> {
                    // A screen whose presenter is null installs the event directly; otherwise the
                    // presenter decides, as ActivationCodeFragment does by returning its
                    // presenter.
                    ActivationPageContract.Presenter presenter = getActivationPresenter();
                    if (presenter != null) {
                        presenter.eventPoliciesAccepted(activationCode);
                    } else {
                        installEvent(activationCode);
                    }
                })
                .create();
        // The positive button and the list view exist only once the dialog is shown, so they are
        // wired here rather than on the builder.
        dialog.setOnShowListener(d -> {
            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positive.setEnabled(allChecked(checked));
            dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
                // The list view has already toggled the item, so its checked state is copied into
                // the array and into the requirement before the button is re-evaluated; with two
                // policies, continue enables only after both are ticked.
                checked[position] = dialog.getListView().isItemChecked(position);
                legalRequirements.get(position).isAccepted = checked[position];
                positive.setEnabled(allChecked(checked));
            });
        });
        dialog.show();
    }

    /**
     * Activates the code; the event becomes active and its home opens. A failure shows the code's
     * error and gives the button back.
     */
    @Override
    public void installEvent(String activationCode) {
        // The button stays hidden on success; only an Error result brings it back.
        hideButton();
        showProgressBar();
        DataModelsHolder.INSTANCE.getActivationDataModel().activateByCode(activationCode)
                .observe(getLifecycleOwner(), result -> {
                    if (result instanceof NetworkResult.Success) {
                        onEventInstalled((PrireRoEvent) ((NetworkResult.Success<?>) result).getData());
                    } else if (result instanceof NetworkResult.Error) {
                        NetworkResult.Error error = (NetworkResult.Error) result;
                        hideProgressBar();
                        showButton();
                        // A missing HTTP status becomes 0, which falls to the default code and
                        // key.
                        showActivationError(error.getHttpCode() == null ? 0 : error.getHttpCode());
                    }
                });
    }

    /**
     * The error dialog of a failed activation, by the HTTP status of the failed request.
     */
    public void showActivationError(int httpCode) {
        // For example 401 gives code 1152 with key instantiation.invalid_activation_code, 412
        // gives 1151 with instantiation.manifest_incompatibility, and 503 gives 1154 with
        // instantiation.activation_assistance.
        ErrorUiNotifier.showDialogBundled(activationErrorCode(httpCode), activationErrorKey(httpCode));
    }

    /**
     * Statuses without a case, 0 among them, give 1154.
     */
    static int activationErrorCode(int httpCode) {
        switch (httpCode) {
            case 401:
                return 1152;
            case 400:
                return 1150;
            case 405:
            case 412:
                return 1151;
            case 500:
                return 1158;
            case 502:
                return 1157;
            case 504:
                return 1156;
            default:
                return 1154;
        }
    }

    /**
     * 400 and 401 share one key though they get different codes; 500, 502 and 504 get distinct
     * codes but the default key.
     */
    static String activationErrorKey(int httpCode) {
        switch (httpCode) {
            case 400:
            case 401:
                return "instantiation.invalid_activation_code";
            case 405:
            case 412:
                return "instantiation.manifest_incompatibility";
            default:
                return "instantiation.activation_assistance";
        }
    }

    /**
     * Outside a PrireRoActivity only the progress bar is hidden, and the button stays hidden as
     * installEvent left it.
     */
    protected void onEventInstalled(PrireRoEvent event) {
        hideProgressBar();
        Activity activity = getActivity();
        if (activity instanceof PrireRoActivity) {
            ((PrireRoActivity) activity).openHome();
        }
    }

    @Override
    public void showActivationAccountLoginLandingFragment() {
        showActivationScreen(ActivationScreens.ACCOUNT_LOGIN);
    }

    @Override
    public void showActivationPublicLoginFragment() {
        showActivationScreen(ActivationScreens.PUBLIC_LOGIN);
    }

    @Override
    public void showActivationEmailLoginFragment() {
        showActivationScreen(ActivationScreens.EMAIL_LOGIN);
    }

    @Override
    public void showActivationThirdPartyLoginFragment() {
        showActivationScreen(ActivationScreens.THIRD_PARTY_LOGIN);
    }

    @Override
    public void showActivationSsoFragment() {
        showActivationScreen(ActivationScreens.SSO);
    }

    @Override
    public void showActivationEventLoginFragment() {
        showActivationScreen(ActivationScreens.EVENT_LOGIN);
    }

    /**
     * create returns null for a tag it has no case for, so such a call only logs and this screen
     * stays.
     */
    protected void showActivationScreen(String screen) {
        Fragment fragment = ActivationScreens.create(screen);
        if (fragment != null) {
            showFragment(fragment, screen, true);
        }
    }

    // ---- helpers for subclasses

    /** Shows the fragment in the activity's container, on top of this one. */
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        // replace takes the current fragment out of activity_container; with addToBackStack, back
        // restores it, and the tag names the back stack entry.
        androidx.fragment.app.FragmentTransaction transaction = getParentFragmentManager().beginTransaction()
                .replace(R.id.activity_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * A text field: a TextInputLayout tagged with the field id, whose edit text has the view id
     * id.hashCode().
     */
    public View createTextInputFieldWithLabel(ActivationInfo.Field.FieldType fieldType, String id, String label,
                                              String placeholder) {
        TextInputLayout layout = new TextInputLayout(requireContext());
        layout.setTag(id);
        // A null or empty label falls back to the placeholder: label "" with placeholder "PIN"
        // gives the hint "PIN".
        layout.setHint(label != null && !label.isEmpty() ? label : placeholder);
        TextInputEditText editText = new TextInputEditText(layout.getContext());
        // The field id's hash becomes the edit text's view id, so a subclass finds the input with
        // findViewById(id.hashCode()) and the layout with findViewWithTag(id).
        editText.setId(id.hashCode());
        editText.setInputType(inputTypeOf(fieldType));
        layout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /** A select field: a Spinner tagged with the field id, under its label. */
    public View createSpinnerInputField(String id, List<ActivationInfo.Value> values, String label) {
        LinearLayout container = new LinearLayout(requireContext());
        container.setOrientation(LinearLayout.VERTICAL);
        TextView labelView = new TextView(requireContext());
        labelView.setText(label);
        container.addView(labelView);
        Spinner spinner = new Spinner(requireContext());
        spinner.setTag(id);
        ArrayAdapter<ActivationInfo.Value> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_item, new ArrayList<>(values));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A second select field with the same id replaces the earlier adapter in the map.
        activationSpinnerDataAdapters.put(id, adapter);
        container.addView(spinner);
        return container;
    }

    /** Runs onChange whenever the select field made by createSpinnerInputField changes its selection. */
    protected void onSelectionChanged(View spinnerField, String id, Runnable onChange) {
        ((Spinner) spinnerField.findViewWithTag(id)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A Spinner reports an initial selection once laid out, so onChange can run before any
            // user action; it also runs when nothing is selected, and it gets no position, so it
            // reads the selection itself.
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long rowId) {
                onChange.run();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                onChange.run();
            }
        });
    }

    static int inputTypeOf(@NonNull ActivationInfo.Field.FieldType fieldType) {
        switch (fieldType) {
            case Email:
                // Email and password add a variation to the text class; field types without a case
                // get plain text.
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case Number:
                return InputType.TYPE_CLASS_NUMBER;
            case Phone:
                return InputType.TYPE_CLASS_PHONE;
            case Password:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    /**
     * Stops at the first unchecked item and returns true for an empty array.
     */
    private static boolean allChecked(boolean[] checked) {
        for (boolean c : checked) {
            if (!c) {
                return false;
            }
        }
        return true;
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden view gives up its space in the layout.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
