/*
 * Text-entry dialog for an annotation. onCreateDialog reads the title, hint and initial text from
 * the arguments, builds the edit field, and passes it to getDialogBuilder, which subclasses
 * override to change the buttons. The listener receives every text change, the text on OK, cancel,
 * and a dismissal notice; each call is skipped when no listener is set. The instance is retained
 * across configuration changes.
 */
package com.prirero.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.ui.views.FastRenderingEditText.FastRenderingEditText;

public class NewAnnotationDialog extends DialogFragment {
    public static final String ANNOTATION_TITLE_ARG = "ANNOTATION_TITLE_ARG";
    public static final String ANNOTATION_HINT_ARG = "ANNOTATION_HINT_ARG";
    public static final String ANNOTATION_TEXT_ARG = "ANNOTATION_TEXT_ARG";
    /**
     * Filled in onCreateDialog before getDialogBuilder runs, which reads the title from this
     * field.
     */
    private String annotationTitleArg;
    private String annotationHintArg;
    private String annotationTextArg;

    private NewAnnotationDialogListener annotationDialogListener;

    /**
     * Wraps the field in a full-size ScrollView so long text scrolls inside the dialog. It returns
     * the builder rather than the dialog so a subclass can add or replace buttons.
     */
    protected MaterialAlertDialogBuilder getDialogBuilder(final FastRenderingEditText annotationContentView) {
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        scrollView.addView(annotationContentView);

        // The watcher is attached after onCreateDialog has set the initial text, so that text
        // produces no onTextChanged call; only later edits do.
        annotationContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (annotationDialogListener != null) {
                    // Sends the whole current text on each edit, not just the changed part.
                    annotationDialogListener.onTextChanged(s.toString());
                }
            }
        });

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(annotationTitleArg)
                .setView(scrollView)
                .setPositiveButton(TrHelper.getInstance().find("general.ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (annotationDialogListener != null) {
                            annotationDialogListener.onOkButton(annotationContentView.getText().toString());
                        }
                    }
                })
                .setNeutralButton(TrHelper.getInstance().find("general.cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (annotationDialogListener != null) {
                            annotationDialogListener.onCancelButton();
                        }
                    }
                });
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        setRetainInstance(true);
        annotationTitleArg = getArguments().getString(ANNOTATION_TITLE_ARG);
        annotationHintArg = getArguments().getString(ANNOTATION_HINT_ARG);
        annotationTextArg = getArguments().getString(ANNOTATION_TEXT_ARG);

        final FastRenderingEditText annotationContentView = new FastRenderingEditText(getActivity(), null);
        annotationContentView.setHint(annotationHintArg);
        // Runs before getDialogBuilder attaches the watcher, so the initial text is not reported
        // to the listener.
        annotationContentView.setText(annotationTextArg);

        return getDialogBuilder(annotationContentView).create();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (annotationDialogListener != null) {
            annotationDialogListener.onDialogDismissed();
        }

        super.onDismiss(dialog);
    }

    public void setNewAnnotationListener(final NewAnnotationDialogListener listener) {
        this.annotationDialogListener = listener;
    }

    public interface NewAnnotationDialogListener {
        void onDialogDismissed();

        void onCancelButton();

        void onOkButton(String text);

        void onTextChanged(String text);
    }
}
