/*
 * Shows a dialog where the user types a branding activation code, and hands every button press to
 * a SetBrandingContract.UserActionListener, by default a SetBrandingPresenter built over this
 * dialog. onCreateView looks up the widgets, wires OK and Cancel, then asks the listener to fill
 * in the title and subtitle. OK passes the typed text and the registered BrandingViewListener to
 * the listener. The presenter then hides the input, shows the progress bar and disables the
 * buttons. It later either restores them with a toast or closes the dialog and notifies the
 * BrandingViewListener.
 */
package com.prirero.android.branding.set;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.prirero.android.R;

/**
 * Class is responsible for showing fragment where user can set branding activation code.
 */
public class SetBrandingDialog extends DialogFragment implements SetBrandingContract.View {

    private SetBrandingContract.UserActionListener userActionListener;

    private Button okButton;
    private Button cancelButton;

    private TextView subtitleTextView;
    private TextInputEditText brandingTextInputEditText;
    private ProgressBar progressBar;

    /**
     * Set only through registerBrandingViewListener, and it must be registered before OK is
     * pressed, because the presenter throws a RuntimeException when handed a null listener.
     */
    private BrandingViewListener brandingViewListener;

    /**
     * The no-argument constructor builds a real presenter, which fetches the BrandingManagerImpl
     * and TrHelper singletons.
     */
    public SetBrandingDialog() {
        userActionListener = new SetBrandingPresenter(this);
    }

    private void initListeners() {
        // Button Ok.
        okButton.setOnClickListener(view -> confirm());
        // Button Cancel.
        cancelButton.setOnClickListener(view -> cancel());
    }

    public static SetBrandingDialog newInstance() {
        return new SetBrandingDialog();
    }

    /**
     * Used in UI tests
     **/
    @VisibleForTesting
    public static SetBrandingDialog newInstanceForTesting(SetBrandingContract.UserActionListener userActionListener) {
        return new SetBrandingDialog(userActionListener);
    }

    /**
     * Lets UI tests inject a fake listener in place of the presenter; a recreated fragment is
     * built through the no-argument constructor, so an injected listener does not survive
     * recreation.
     */
    @SuppressLint("ValidFragment")
    @VisibleForTesting
    public SetBrandingDialog(SetBrandingContract.UserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }

    @VisibleForTesting
    public void cancel() {
        userActionListener.cancelOperation();
    }

    @Override
    public void closeView() {
        dismiss();
    }

    @VisibleForTesting
    public void confirm() {
        // The text is passed exactly as typed, with no trimming, so surrounding spaces become part
        // of the code checked against the branding service.
        String branding = brandingTextInputEditText.getText().toString();
        userActionListener.setBranding(branding, brandingViewListener);
    }

    @Override
    public void disableButtons() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise; getActivity() must be non-null, so the dialog has to still be attached when
        // the presenter calls back.
        getActivity().runOnUiThread(() -> {
            okButton.setEnabled(false);
            cancelButton.setEnabled(false);
        });
    }

    @Override
    public void enableButtons() {
        getActivity().runOnUiThread(() -> {
            okButton.setEnabled(true);
            cancelButton.setEnabled(true);
        });
    }

    @Override
    public void hideInputText() {
        getActivity().runOnUiThread(() -> brandingTextInputEditText.setVisibility(View.GONE));
    }

    @Override
    public void hideProgressBar() {
        getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_branding_dialog, container, false);

        // Init screen objects.
        {
            subtitleTextView = view.findViewById(R.id.subtitleTextView);
            // EditText for branding provision activation code.
            brandingTextInputEditText = view.findViewById(R.id.brandingTextInputEditText);
            // Progress bar used when checking if branding is correct.
            progressBar = view.findViewById(R.id.progressBar);

            // Button Ok.
            okButton = view.findViewById(R.id.ok);
            // Button Cancel.
            cancelButton = view.findViewById(R.id.cancel);
        }

        // Listeners are attached only after findViewById has filled the button fields, which would
        // otherwise still be null here.
        initListeners();

        // Only the dialog buttons can close it.
        setCancelable(false);

        // Runs after the widgets are looked up, because the presenter's setup calls setSubtitle,
        // which writes to subtitleTextView directly.
        userActionListener.setup();

        return view;
    }

    @Override
    public void registerBrandingViewListener(@NonNull BrandingViewListener brandingViewListener) {
        this.brandingViewListener = brandingViewListener;
    }

    @Override
    public void setSubtitle(String subtitle) {
        // Unlike the show and hide methods, this and setTitle touch views without posting to the
        // UI thread, so they suit the setup call made inside onCreateView.
        subtitleTextView.setText(subtitle);
    }

    @Override
    public void setTitle(String title) {
        getDialog().setTitle(title);
    }

    @Override
    public void showInputText() {
        getActivity().runOnUiThread(() -> brandingTextInputEditText.setVisibility(View.VISIBLE));
    }

    @Override
    public void showProgressBar() {
        getActivity().runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
    }

    @Override
    public void showToastMessage(@NonNull String message) {
        getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show());
    }
}
