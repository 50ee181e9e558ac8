/*
 * Shows a loading screen with a progress bar while the PDF described by a DocumentNavDoc is
 * fetched, and lets the back button cancel that load. The document arrives through the fragment
 * arguments, and onCreate wraps it in a LoadPdfPresenter. onStart asks the presenter to load, and
 * the presenter then drives this view through showProgressBar, showToastMessage and dismiss. Back
 * presses reach this fragment from the hosting PrireRoActivity only while it is started.
 */
package com.prirero.android.pdf.loading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.models.navdoc.DocumentNavDoc;

public class LoadPdfFragment extends Fragment implements LoadPdfContract.View, PrireRoActivity.BackPressedListener {

    /**
     * Key under which newInstanceWithNavDoc stores the document and onCreate reads it back.
     */
    private static String NAV_DOC_ARG = "nav_doc_arg";

    private DocumentNavDoc navDocument;
    private LoadPdfContract.UserActionsListener userActionsListener;
    private ProgressBar progressBar;

    public LoadPdfFragment() {
    }

    /**
     * Puts the document in the arguments rather than a field, so the framework restores it when it
     * recreates the fragment.
     */
    public static LoadPdfFragment newInstanceWithNavDoc(@NonNull DocumentNavDoc navDocument) {
        if (navDocument == null) {
            throw new RuntimeException("NavDocument is NULL!");
        }

        Bundle args = new Bundle();
        args.putSerializable(NAV_DOC_ARG, navDocument);
        LoadPdfFragment loadPdfFragment = new LoadPdfFragment();
        loadPdfFragment.setArguments(args);
        return loadPdfFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes creation through newInstanceWithNavDoc: with no arguments set, getArguments
        // returns null and this line throws before the null check is reached.
        navDocument = (DocumentNavDoc) getArguments().getSerializable(NAV_DOC_ARG);
        if (navDocument == null) {
            throw new RuntimeException("NavDocument is NULL!");
        }

        // The presenter exists before onCreateView, but its view calls only touch progressBar
        // after onStart starts the load, when the layout is inflated.
        userActionsListener = new LoadPdfPresenter(this, navDocument);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_load_pdf, container, false);

        progressBar = rootView.findViewById(R.id.progressBar);

        return rootView;
    }

    @Override
    public void dismiss(@NonNull LoadPdfContract.ViewDismissedCallback viewDismissedCallback) {
        // The synchronous commit removes the fragment before the callback runs, and allowing state
        // loss lets dismissal succeed even after the state has been saved.
        getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();

        viewDismissedCallback.onDismissed();
    }

    @Override
    public void hideCancel() {
        //not implemented
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, so coming back from the background calls loadPdf again on the
        // same presenter.
        userActionsListener.loadPdf();
        // The back listener is only registered between onStart and onStop. The host must be a
        // PrireRoActivity or the cast fails.
        registerBackPressListener();
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterBackPressListener();
    }

    private void registerBackPressListener() {
        ((PrireRoActivity) getActivity()).registerBackPressedListener(this);
    }

    private void unregisterBackPressListener() {
        ((PrireRoActivity) getActivity()).removeBackPressedListener(this);
    }

    @Override
    public void showCancel() {
        //not implemented
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToastMessage(@NonNull String message) {
        // When the fragment is detached there is no context and the message is dropped.
        if (getContext() != null) Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onBackPressed() {
        userActionsListener.cancelPdfLoading();
        // Always reports the press as handled, so cancelling replaces the host's default back
        // behaviour.
        return true;
    }
}
