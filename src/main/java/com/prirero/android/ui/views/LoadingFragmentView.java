/*
 * Shows download progress for a loading fragment: an endless spinner when the size is unknown, or
 * a determinate bar with a "downloaded X of Y MB" line, plus a cancel button. The translated label
 * parts and a one-decimal number format are prepared once in the constructor. The holder is built
 * before themeViews, because theming reads its views. setupViews picks the indicator mode from the
 * fragment, and setProgress and setTextProgress update the bar and the text as counts change.
 */
package com.prirero.android.ui.views;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.button.MaterialButton;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.NavDoc;

import java.text.NumberFormat;

public class LoadingFragmentView extends NavFragmentView<NavDoc, LoadingFragment> {

    private static final PrireRoApplication app = PrireRoApplication.getInstance();

    final LoadingFragmentHolder loadingFragmentHolder;
    private final NumberFormat numberFormat;
    private TrHelper trHelper;
    private String navDownloadedText;
    private String navOfText;

    public LoadingFragmentView(LoadingFragment navFragment, NavDoc navDoc, ViewGroup containingView) {
        super(navFragment, navDoc, containingView);

        trHelper = TrHelper.getInstance();
        navDownloadedText = trHelper.find("downloading_nav.downloaded");
        navOfText = trHelper.find("downloading_nav.of");
        numberFormat = NumberFormat.getInstance();
        // Minimum and maximum are both 1, so every figure has exactly one decimal, e.g. 2 becomes
        // "2.0"; the decimal separator follows the default locale.
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);

        loadingFragmentHolder = new LoadingFragmentHolder(containingView);
        // Called only after the holder exists, since it styles the holder's views.
        themeViews();
    }

    private void hideDefiniteBar() {
        loadingFragmentHolder.definiteBar.setVisibility(View.GONE);
    }

    /**
     * Exactly one indicator is visible: the spinner when the size is unknown, otherwise the
     * determinate bar.
     */
    private void setIndeterminate(boolean indeterminateSituation) {
        if (indeterminateSituation) {
            showProgressBar();
            hideDefiniteBar();
        } else {
            showDefiniteBar();
            hideProgressBar();
        }
    }

    private void showDefiniteBar() {
        loadingFragmentHolder.definiteBar.setVisibility(View.VISIBLE);
    }

    public void setProgress(int progress) {
        // Only sets the bar value; visibility is handled by setIndeterminate.
        loadingFragmentHolder.definiteBar.setProgress(progress);
    }

    @SuppressLint("SetTextI18n")
    public void setTextProgress(int downloadedBytes, int totalBytes) {

        // For example, 1572864 bytes / 1024 / 1024 = 1.5 and 10485760 bytes = 10.0, giving
        // "<downloaded> 1.5 <of> 10.0 MB"; int byte counts top out at about 2048 MB.
        float downloadedMB = downloadedBytes / 1024f / 1024f;
        float totalMB = totalBytes / 1024f / 1024f;

        loadingFragmentHolder.progressText.setText(this.navDownloadedText
                + " " + numberFormat.format(downloadedMB)
                + " " + navOfText
                + " " + numberFormat.format(totalMB) + " MB");
    }

    @Override
    public void setupViews() {
        setIndeterminate(getNavFragment().isIndeterminate());
        loadingFragmentHolder.loadingTitle.setText(getNavFragment().getLoadingTitle());
        loadingFragmentHolder.cancelButton.setText(TrHelper.getInstance().find("general.cancel"));
        // Cancellation is requested before the fragment removes itself.
        loadingFragmentHolder.cancelButton.setOnClickListener(v -> {
            getNavFragment().requestDownloadingCancellation();
            getNavFragment().removeSelf();
        });
    }

    @Override
    protected void themeViews() {
        final JsonNode navThemeDirectives = getNavThemeDirectives();

        Themer.themeBackgroundView("content_view", loadingFragmentHolder.getView(), navThemeDirectives);
        Themer.themeTextView("title", loadingFragmentHolder.loadingTitle, navThemeDirectives);
        Themer.themeTextView("subtitle", loadingFragmentHolder.progressText, navThemeDirectives);

        Themer.themeMaterialButton("button", loadingFragmentHolder.cancelButton, navThemeDirectives);

        // The spinner is styled only in indeterminate mode, using the default event theme instead
        // of the nav directives.
        if (getNavFragment().isIndeterminate()) {
            JsonNode theme = ThemeHelper.getInstance().getEventTheme().getDefault();

            Themer.themeEndlessProgressWheel("navigation_bar", loadingFragmentHolder.loadingProgressBar, theme);
        }
    }

    @Override
    public LoadingFragmentHolder getViewHolder() {
        return loadingFragmentHolder;
    }

    public class LoadingFragmentHolder extends NavFragmentViewHolder {

        protected final ProgressBar definiteBar;
        private final TextView loadingTitle;
        private final TextView progressText;
        private final MaterialButton cancelButton;

        public LoadingFragmentHolder(ViewGroup containingView) {
            super(containingView);

            definiteBar = containingView.findViewById(R.id.definite_circle_bar);
            // The bar starts empty until the first setProgress call.
            definiteBar.setProgress(0);
            loadingTitle = containingView.findViewById(R.id.loading_title);
            progressText = containingView.findViewById(R.id.progress_text);
            cancelButton = containingView.findViewById(R.id.cancel_button);
        }
    }
}
