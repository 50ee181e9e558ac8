/*
 * Drives the question box of an interactive session. setupViews fills its texts from the
 * "votecomment_nav" translations and enables sending only when the session has an id. themeViews
 * styles it from the parent nav doc's theme or, when none is set, from the theme for that
 * category. An optional replier field opens a ReplierPickerDialog over an adapter supplied from
 * outside, and the chosen row's title and "_id" are kept until clearReplier. showProgressBar and
 * hideProgressBar also disable and enable the send button, so a second send cannot start while the
 * bar is shown.
 */
package com.prirero.android.ui.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;
import com.prirero.android.R;
import com.prirero.android.adapters.listviews.ModelAdapter;
import com.prirero.android.dialogs.ReplierPickerDialog;
import com.prirero.android.fragments.CommentFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

/**
 * The comment (question) box of an interactive session: the question field, the anonymous
 * switch, an optional replier picker, the send button and a progress bar. Texts come from the
 * "votecomment_nav" translations, the theme from the parent vote/comment screen.
 */
public class CommentFragmentView extends CoreFragmentView {

    /**
     * Used both as the translation category and as the theme key when there is no parent nav doc.
     */
    private static final String TR_CATEGORY = "votecomment_nav";
    /**
     * Tag of the picker dialog in the fragment's child fragment manager.
     */
    private static final String REPLIER_PICKER_TAG = "replier_picker";

    private final InteractiveSession interactiveSession;
    private final CommentViewHolder holder;
    @Nullable
    private VoteCommentNavDoc parentNavDoc;
    @Nullable
    private RowNavDoc replierNavDoc;
    @Nullable
    private String replierLabel;
    @Nullable
    private String replierPid;

    public CommentFragmentView(CommentFragment fragment, InteractiveSession interactiveSession, View view) {
        super(fragment, view);
        this.interactiveSession = interactiveSession;
        this.holder = new CommentViewHolder(view);
    }

    public void setParentNavDoc(@Nullable VoteCommentNavDoc parentNavDoc) {
        this.parentNavDoc = parentNavDoc;
    }

    @Override
    public void setupViews() {
        holder.questionEdit.setHint(translate("question_hint"));
        holder.anonymousCheck.setText(translate("anonymous"));
        holder.sendButton.setText(translate("send"));
        // Without a session id the button starts disabled.
        holder.sendButton.setEnabled(interactiveSession.getId() != null);
    }

    @Override
    public void themeViews() {
        super.themeViews();
        final JsonNode directives = parentNavDoc != null
                ? ThemeHelper.getInstance().getEventTheme().getNav(parentNavDoc)
                : ThemeHelper.getInstance().getEventTheme().getNav(TR_CATEGORY);
        Themer.themeBackgroundView("content_view", getView(), directives);
        Themer.themeTextView("text_field", holder.questionEdit, directives);
        Themer.themeButton("button", holder.sendButton, directives);
        Themer.themeEndlessProgressWheel("navigation_bar", holder.progressBar, directives);
    }

    public void setSendQuestionClickListener(View.OnClickListener listener) {
        holder.sendButton.setOnClickListener(listener);
    }

    public boolean hasQuestion() {
        // The text is trimmed, so a question of only spaces counts as no question.
        return !TextUtils.isEmpty(getQuestion());
    }

    public String getQuestion() {
        return holder.questionEdit.getText().toString().trim();
    }

    public boolean getAnonymousStatus() {
        return holder.anonymousCheck.isChecked();
    }

    public void clearComment() {
        holder.questionEdit.setText("");
        holder.anonymousCheck.setChecked(false);
    }

    // Replier

    public void showReplier() {
        holder.replierField.setVisibility(View.VISIBLE);
        holder.replierField.setText(translate("choose_replier"));
    }

    /** The repliers' document: its title heads the picker. */
    public void setReplierRenderingTemplate(RowNavDoc replierNavDoc) {
        this.replierNavDoc = replierNavDoc;
    }

    /** Tapping the replier field opens the picker of the loaded repliers. */
    public void setupReplierPicker(ModelAdapter repliersAdapter) {
        holder.replierField.setOnClickListener(v -> {
            final FragmentActivity activity = getFragment().getActivity();
            // The click can arrive after the fragment has left its activity, and then no dialog is
            // opened.
            if (activity == null) {
                return;
            }
            final ReplierPickerDialog dialog = new ReplierPickerDialog();
            final Bundle args = new Bundle();
            args.putString(ReplierPickerDialog.TITLE_ARG, replierNavDoc != null && replierNavDoc.getTitle() != null
                    ? trHelper.find(replierNavDoc.getTitle()) : translate("choose_replier"));
            dialog.setArguments(args);
            dialog.setModelAdapter(repliersAdapter);
            dialog.setListener(this::onReplierChosen);
            dialog.show(getFragment().getChildFragmentManager(), REPLIER_PICKER_TAG);
        });
    }

    void onReplierChosen(BaseRowInfo replier) {
        replierLabel = replier.title;
        // Taken from the row's raw "_id". A row with null rawData shows its title but leaves the
        // pid null, so isReplierChosen stays false.
        replierPid = replier.rawData == null ? null : CouchTyper.toString(replier.rawData.get("_id"));
        holder.replierField.setText(replierLabel);
    }

    public boolean isReplierChosen() {
        return replierPid != null;
    }

    public String getReplierLabel() {
        return replierLabel;
    }

    public String getReplierPid() {
        return replierPid;
    }

    public void clearReplier() {
        replierLabel = null;
        replierPid = null;
        // The prompt text is restored only when showReplier has made the field visible.
        if (holder.replierField.getVisibility() == View.VISIBLE) {
            holder.replierField.setText(translate("choose_replier"));
        }
    }

    @Override
    public void showProgressBar() {
        holder.progressBar.setVisibility(View.VISIBLE);
        // Disabled while the bar shows, so the same question cannot be sent again in the meantime.
        holder.sendButton.setEnabled(false);
    }

    @Override
    public void hideProgressBar() {
        holder.progressBar.setVisibility(View.GONE);
        // Turns the button back on whatever its state was in setupViews.
        holder.sendButton.setEnabled(true);
    }

    /** A snackbar with the "votecomment_nav" translation of the key; duration as Snackbar's. */
    public void displaySnackbar(String key, int duration) {
        // Anchored on the fragment's root view.
        Snackbar.make(getView(), translate(key), duration).show();
    }

    private String translate(String key) {
        // Every text in this view comes from the same "votecomment_nav" category.
        return trHelper.findNative(key, TR_CATEGORY);
    }

    /**
     * Returns the same holder as getViewHolder.
     */
    public CommentViewHolder getHolder() {
        return holder;
    }

    @Override
    public CommentViewHolder getViewHolder() {
        return holder;
    }

    public static class CommentViewHolder extends FragmentViewHolder {

        public final EditText questionEdit;
        final CheckBox anonymousCheck;
        final TextView replierField;
        final Button sendButton;
        final ProgressBar progressBar;

        CommentViewHolder(View view) {
            super(view);
            questionEdit = view.findViewById(R.id.question_edit);
            anonymousCheck = view.findViewById(R.id.anonymous_check);
            replierField = view.findViewById(R.id.replier_field);
            sendButton = view.findViewById(R.id.send_question);
            progressBar = view.findViewById(R.id.comment_progress);
        }
    }
}
