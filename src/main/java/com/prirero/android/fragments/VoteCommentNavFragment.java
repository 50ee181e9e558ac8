package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.ui.views.CoreFragmentView;
import com.prirero.android.utils.PrireRoLog;

/**
 * The screen of an interactive session ("votecomment_nav"): its data source gives the session,
 * whose comment box ({@link CommentFragment}) it shows, as the box's parent nav document. The
 * session is loaded each time the view is made, since the box keeps it only in memory.
 */
public class VoteCommentNavFragment extends NavFragment<VoteCommentNavDoc, CoreFragmentView> {

    private static final String TAG = VoteCommentNavFragment.class.getSimpleName();
    private static final String COMMENT_TAG = "comment";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflateFragmentView(inflater, container, R.layout.fragment_votecomment_nav);
        trackDsLoadStart();
        try {
            getNavDoc().getSourceLoader().loadTypedSource(new TypeReference<InteractiveSession>() {
            }, new TypedSourceConsumer<InteractiveSession>() {
                @Override
                public void onTypedSourceLoaded(InteractiveSession session) {
                    onSessionLoaded(session);
                }
            });
        } catch (IllegalStateException e) {
            PrireRoLog.w(TAG, "No interactive session for " + getNavDoc(), e);
        }
        return root;
    }

    /** Shows the comment box of the session; nothing when there is none or the screen is gone. */
    void onSessionLoaded(@Nullable InteractiveSession session) {
        trackDsLoadFinished();
        if (session == null || !isActive() || getView() == null || isStateSaved()) {
            return;
        }
        final CommentFragment commentBox = new CommentFragment();
        commentBox.setInteractiveSession(session);
        commentBox.setParentNavDoc(getNavDoc());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.votecomment_comment_container, commentBox, COMMENT_TAG)
                .commit();
    }

    /** A reload sets up the comment box's views again. */
    @Override
    protected void onReloadTriggered() {
        final CommentFragment commentBox = (CommentFragment) getChildFragmentManager().findFragmentByTag(COMMENT_TAG);
        if (commentBox != null && commentBox.getView() != null) {
            commentBox.onReloadTriggered();
        }
    }
}
