/*
 * Shows a blocking agreement dialog built from fragment arguments: a title, a message, and two
 * button labels. The message is rendered either as HTML or as plain text with clickable web links.
 * The positive button returns the cpt argument to the listener, and the negative button reports
 * refusal. The instance is retained across configuration changes, and onDestroyView clears the
 * dismiss message so the retained dialog is not dismissed when its view is torn down.
 */
package com.prirero.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.prirero.android.R;

import org.apache.commons.lang3.StringEscapeUtils;

public class BlockerDialog extends DialogFragment {
    public static final String TITLE_ARG = "title";
    public static final String MESSAGE_ARG = "message";
    public static final String CANCEL_BUTTON_TEXT_ARG = "cancel_button_text";
    public static final String NEXT_BUTTON_TEXT_ARG = "next_button_text";
    /**
     * Read with getInt, so a missing value gives 0.
     */
    public static final String CPT_ARG = "cpt";

    /**
     * Not stored in the arguments; it survives configuration changes only because the instance is
     * retained.
     */
    private BlockerDialogListener blockerDialogListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);

        // The arguments must be present, and the message must be non-null because contains is
        // called on it.
        final String title = getArguments().getString(TITLE_ARG);
        final String message = getArguments().getString(MESSAGE_ARG);
        final String cancel = getArguments().getString(CANCEL_BUTTON_TEXT_ARG);
        final String next = getArguments().getString(NEXT_BUTTON_TEXT_ARG);
        final int cpt = getArguments().getInt(CPT_ARG);

        final Spanned htmlMessage;
        final SpannableString textMessage;

        // The message is treated as HTML markup only if it contains both '<' and '>'
        boolean hasTags = message.contains("<");
        boolean hasClosedTags = message.contains(">");
        // Example: "a < b" has no '>', so it takes the plain-text path.
        if(hasTags && hasClosedTags) {
            htmlMessage = Html.fromHtml(message);
            textMessage = null;
        } else {
            htmlMessage = null;
            // unescapeJava turns escape sequences into real characters, so a literal backslash-n
            // in the argument becomes a line break.
            textMessage = SpannableString.valueOf(StringEscapeUtils.unescapeJava(message));
        }

        TextView msgView = new TextView(getContext());
        msgView.setPadding(
                (int) getResources().getDimension(R.dimen.blocker_padding),
                (int) getResources().getDimension(R.dimen.blocker_padding),
                (int) getResources().getDimension(R.dimen.blocker_padding),
                (int) getResources().getDimension(R.dimen.blocker_padding));
        if (htmlMessage != null) {
            msgView.setText(htmlMessage);
        } else {
            // Only the plain-text path is linkified; in the HTML path, links come from anchor
            // tags.
            Linkify.addLinks(textMessage, Linkify.WEB_URLS);
            msgView.setText(textMessage);
        }
        // Needed in both paths so that taps on links open them.
        msgView.setMovementMethod(LinkMovementMethod.getInstance());
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setView(msgView)
                .setNegativeButton(cancel, (dialog, which) -> {
                    if (blockerDialogListener != null) {
                        blockerDialogListener.onBlockerNotAgreed();
                    } else {
                        // A missing listener is treated as a programming error and crashes instead
                        // of being ignored.
                        throw new RuntimeException("BlockerDialogListener is NULL!");
                    }
                })
                .setPositiveButton(next, (dialog, which) -> {
                    if (blockerDialogListener != null) {
                        blockerDialogListener.onBlockerAgreed(cpt);
                    } else {
                        throw new RuntimeException("BlockerDialogListener is NULL!");
                    }
                }).create();
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog from being
        // dismissed when the view is destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void setListener(BlockerDialogListener blockerDialogListener) {
        this.blockerDialogListener = blockerDialogListener;
    }

    public interface BlockerDialogListener {
        void onBlockerAgreed(int cpt);

        void onBlockerNotAgreed();
    }
}
