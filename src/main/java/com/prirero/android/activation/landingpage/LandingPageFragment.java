/*
 * Shows the welcome screen and passes its clicks to a LandingPagePresenter created once the views
 * exist. The button, the scan icon, the universal-app label and the three footers each forward to
 * one presenter method. The presenter answers through the View methods here. These toggle
 * visibility, set texts and tints, or open the next screen, an intent or the branding dialog.
 * Other screens open through showFragment, while footer links leave the app through ACTION_SENDTO
 * and ACTION_VIEW intents.
 */
package com.prirero.android.activation.landingpage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.R;
import com.prirero.android.activation.activationlistpage.ActivationListPageFragment;
import com.prirero.android.activation.activationpage.ActivationPageFragment;
import com.prirero.android.activation.activationpage.ActivationPageContract;
import com.prirero.android.activation.activationpage.ActivationPagePresenter;
import com.prirero.android.activation.code.ActivationCodeFragment;
import com.prirero.android.branding.set.SetBrandingDialog;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.prirero.android.metadata.Constants;

/**
 * The landing (welcome) screen, shown while no event is active: the app's or brand's welcome texts,
 * the button to the activation pages, the scan/code icon and the footer links.
 */
public class LandingPageFragment extends ActivationPageFragment implements LandingPageContract.View {

    public static final String TAG = "landing_page_fragment";

    private LandingPagePresenter presenter;
    private ImageView scanIcon;
    private View defaultAppImage;
    private View universalAppImage;
    private TextView universalAppLabel;
    private TextView leftFooter;
    private TextView rightFooter;
    private TextView centerFooter;

    public static LandingPageFragment newInstance() {
        return new LandingPageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_landing_page, container, false);
        bindPageViews(root);
        scanIcon = root.findViewById(R.id.scanIcon);
        defaultAppImage = root.findViewById(R.id.defaultAppImage);
        universalAppImage = root.findViewById(R.id.universalAppImage);
        universalAppLabel = root.findViewById(R.id.universalAppLabel);
        leftFooter = root.findViewById(R.id.leftFooter);
        rightFooter = root.findViewById(R.id.rightFooter);
        centerFooter = root.findViewById(R.id.centerFooter);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created only here, after onCreateView has bound every view, because init at once calls
        // the View methods that use them.
        presenter = new LandingPagePresenter(this);
        getButton().setOnClickListener(v -> presenter.buttonClicked());
        scanIcon.setOnClickListener(v -> presenter.scanIconClicked());
        universalAppLabel.setOnClickListener(v -> presenter.universalAppLabelClicked());
        leftFooter.setOnClickListener(v -> presenter.leftFooterClicked());
        rightFooter.setOnClickListener(v -> presenter.rightFooterClicked());
        centerFooter.setOnClickListener(v -> presenter.centerFooterClicked());
        presenter.loadButtonActivationTheme();
        presenter.init();
    }

    public LandingPagePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected ActivationPageContract.Presenter getActivationPresenter() {
        return presenter;
    }

    // ---- LandingPageContract.View

    @Override
    public void showActivationListPageFragment() {
        // The button leads to the list of activation pages.
        showFragment(new ActivationListPageFragment(), Constants.Tag.ACTIVATION_LIST_PAGE_FRAGMENT, true);
    }

    @Override
    public void createMailIntent(@NonNull ActivationInfo.Footer footer) {
        // ACTION_SENDTO with a mailto: URI opens a new mail addressed to footer.value; a value v
        // becomes mailto:v.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + footer.value)));
    }

    @Override
    public void createCustomTabsIntent(@NonNull ActivationInfo.Footer footer) {
        // Opens footer.value with a plain ACTION_VIEW intent, so the system picks the app that
        // handles that URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(footer.value)));
    }

    @Override
    public void showScanIcon() {
        scanIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideScanIcon() {
        scanIcon.setVisibility(View.GONE);
    }

    @Override
    public void themeUniversalAppImageBackgroundColor() {
        // Tints the universal image's background with the page's current tint colours from the
        // base page.
        universalAppImage.setBackgroundTintList(getTintColorStateList());
    }

    @Override
    public void showUniversalAppImage() {
        // The two images replace each other: either show call makes its image visible and hides
        // the other one, so exactly one stays visible.
        universalAppImage.setVisibility(View.VISIBLE);
        defaultAppImage.setVisibility(View.GONE);
    }

    @Override
    public void showUniversalAppLabel() {
        universalAppLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUniversalAppLabel(@NonNull String label) {
        universalAppLabel.setText(label);
    }

    @Override
    public void showDefaultAppImage() {
        defaultAppImage.setVisibility(View.VISIBLE);
        universalAppImage.setVisibility(View.GONE);
    }

    @Override
    public void hideUniversalAppLabel() {
        universalAppLabel.setVisibility(View.GONE);
    }

    @Override
    public void setLeftFooterLabel(@NonNull String label) {
        leftFooter.setText(label);
    }

    @Override
    public void setRightFooterLabel(@NonNull String label) {
        rightFooter.setText(label);
    }

    @Override
    public void showFossLibraryLabel() {
        // The center footer doubles as the FOSS library label: these two calls toggle its
        // visibility, and setCenterFooterLabel sets its text.
        centerFooter.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFossLibraryLabel() {
        centerFooter.setVisibility(View.GONE);
    }

    @Override
    public void setCenterFooterLabel(@NonNull String label) {
        centerFooter.setText(label);
    }

    @Override
    public void showActivationUniversalLoginFragment() {
        // The rebrand label asks for the brand's code in the rebranding dialog; a known brand
        // reloads this page as that brand's.
        SetBrandingDialog dialog = SetBrandingDialog.newInstance();
        dialog.show(getChildFragmentManager(), Constants.Tag.SET_BRANDING_DIALOG);
        // On a known brand, the listener turns off the universal mode shared through
        // ActivationPagePresenter's companion, then re-runs init, so init sees the mode already
        // off.
        dialog.registerBrandingViewListener(() -> {
            ActivationPagePresenter.Companion.setUniversalMode(false);
            presenter.init();
        });
    }

    @Override
    public void showActivationWithScanFragment() {
        // The scan icon opens the code screen in activation-code mode.
        showFragment(ActivationCodeFragment.newInstance(ActivationCodeFragment.MODE_ACTIVATION_CODE),
                ActivationCodeFragment.TAG, true);
    }
}
