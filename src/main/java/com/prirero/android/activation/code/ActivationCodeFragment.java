/*
 * Screen with one text input and a continue button that works in one of two modes, chosen by the
 * mode argument of newInstance. In code mode a trimmed code of at least three characters goes to
 * an ActivationPagePresenter created in onViewCreated. In branding mode the lowercased text is
 * checked with BrandingManagerImpl; while the check runs the button gives way to the progress bar,
 * a failure restores it with an error on the input, and success stores the brand, turns universal
 * mode off and pops this screen.
 */
package com.prirero.android.activation.code;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.R;
import com.prirero.android.activation.activationpage.ActivationPageContract;
import com.prirero.android.activation.activationpage.ActivationPageFragment;
import com.prirero.android.activation.activationpage.ActivationPagePresenter;
import com.prirero.android.branding.manager.BrandingManager;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.helpers.TrHelper;

import java.util.Locale;

/**
 * A code typed in (or read by the scanner): an event's activation code, activated at once, or, in
 * the universal app, a brand's code, whose activation screens then replace the landing page's.
 */
public class ActivationCodeFragment extends ActivationPageFragment {

    public static final String TAG = "activation_code_fragment";
    public static final String MODE_ARG = "mode";
    public static final String MODE_ACTIVATION_CODE = "activation_code";
    public static final String MODE_BRANDING = "branding";
    /** An event's activation code starts with its three-character short code. */
    static final int MIN_CODE_LENGTH = 3;

    private ActivationPagePresenter presenter;
    private EditText codeInput;

    public static ActivationCodeFragment newInstance(String mode) {
        ActivationCodeFragment fragment = new ActivationCodeFragment();
        Bundle args = new Bundle();
        args.putString(MODE_ARG, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_activation_code, container, false);
        // No description view is bound, so displayDescriptionText does nothing on this screen.
        setButton(root.findViewById(R.id.button));
        setProgressBar(root.findViewById(R.id.progressBar));
        setTitleTextView(root.findViewById(R.id.titleTextView));
        codeInput = root.findViewById(R.id.codeInput);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter exists only from here on; before this getActivationPresenter returns null.
        presenter = new ActivationPagePresenter(this);
        presenter.init();
        TrHelper trHelper = TrHelper.getInstance();
        displayButtonText(trHelper.findBundled("general.continue"));
        hideProgressBar();
        // The text is read at click time, not when the listener is set; getButton is non-null only
        // while the layout has R.id.button.
        getButton().setOnClickListener(v -> submit(codeInput.getText().toString()));
    }

    @Override
    protected ActivationPageContract.Presenter getActivationPresenter() {
        return presenter;
    }

    public boolean isBrandingMode() {
        // Missing arguments or any other mode mean code mode.
        return MODE_BRANDING.equals(getArguments() == null ? null : getArguments().getString(MODE_ARG));
    }

    /**
     * A code too short for a short code is refused in place; otherwise an activation code goes to
     * the presenter, a brand's code to the branding check.
     */
    public void submit(String typed) {
        // Example: "  ab " trims to "ab", shorter than three, so code mode shows the error without
        // a request, while branding mode would check "ab".
        String code = typed == null ? "" : typed.trim();
        if (isBrandingMode()) {
            checkBranding(code.toLowerCase(Locale.ENGLISH));
        } else if (code.length() < MIN_CODE_LENGTH) {
            codeInput.setError(TrHelper.getInstance().findBundled("instantiation.invalid_activation_code"));
        } else {
            presenter.activateByCode(code);
        }
    }

    private void checkBranding(String branding) {
        // Branding skips the length rule, so only an empty code is refused here.
        if (branding.isEmpty()) {
            codeInput.setError(TrHelper.getInstance().findBundled("general.operation_failed"));
            return;
        }
        hideButton();
        showProgressBar();
        BrandingManagerImpl brandingManager = BrandingManagerImpl.getInstance();
        brandingManager.checkIfBrandingExist(branding, new BrandingManager.CheckBrandingCallback() {
            @Override
            public void onFailure() {
                // The callbacks touch views, so they go through runOnMain; once the fragment is
                // detached they are dropped.
                runOnMain(() -> {
                    hideProgressBar();
                    showButton();
                    codeInput.setError(TrHelper.getInstance().findBundled("general.operation_failed"));
                });
            }

            @Override
            public void onSuccess() {
                runOnMain(() -> {
                    brandingManager.setRebranding(branding);
                    ActivationPagePresenter.Companion.setUniversalMode(false);
                    // Leaves this screen for the one it was added over, with the new branding
                    // already set.
                    getParentFragmentManager().popBackStack();
                });
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }
}
