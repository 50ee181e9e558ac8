/*
 * Lets the user write and send a comment for an interactive session, optionally addressed to a
 * chosen replier. Settings come from the session's comments map in onCreate, so
 * setInteractiveSession must be called before then. askQuestion builds the message body in a
 * background task. It either posts the body through the API or stores it in the event's local
 * database and flushes upstream replication, and the confirm setting decides the progress and
 * snackbar feedback. When a repliers document is configured, its rows are loaded, turned into row
 * infos and placed in an adapter for the replier picker.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.listviews.ModelAdapter;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.tasks.precalculaterows.BaseRowsDataCalculator;
import com.prirero.android.ui.views.CommentFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommentFragment extends CoreFragment {
    public static final String REPLIER_NAV_NAME = "votecommentreplier_row";
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = CommentFragment.class.getSimpleName();
    /**
     * Settings read in onCreate from the session's comments map: how to post, the local record
     * type and how success is confirmed.
     */
    protected String mPostMethod;
    protected String mFpType;
    protected String mConfirmType;
    protected RowNavDoc mRepliersNavDoc;
    protected ModelAdapter mRepliersAdapter;
    protected VoteCommentNavDoc mParentNavDoc;
    /**
     * Must be set through setInteractiveSession before onCreate. Without it no settings are read
     * and onCreateView returns null.
     */
    private InteractiveSession interactiveSession;
    private CommentFragmentView view;

    private void hideKeyboard() {
        DeviceHelper.forceHideKeyboard(getActivity());
    }

    /**
     * view stays null when onCreateView returned early, and then no keyboard is shown.
     */
    private void showKeyboard() {
        if (view == null) {
            return;
        }
        DeviceHelper.showKeyboard(getActivity(), view.getHolder().questionEdit);
    }

    /**
     * Nothing is sent while the question field is empty.
     */
    protected void askQuestion() {
        if (!view.hasQuestion()) {
            return;
        }

        final SimpleTask askQuestionTask = new SimpleTask() {
            private Map<String, Object> getMessageBody() {
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("fp_owner", mApp.getActiveEvent().getActivatedPerson().getId());
                body.put("interactivesessionid", interactiveSession.getId());
                body.put("is_anonymous", view.getAnonymousStatus());
                body.put("comment", view.getQuestion());
                // Seconds since the epoch: milliseconds divided by 1000, truncated, then narrowed
                // to int.
                body.put("timestamp_created", (int) (System.currentTimeMillis() / 1000));

                // The replier entry is added only when one has been chosen in the picker.
                if (view.isReplierChosen()) {
                    Map<String, Object> repl = new LinkedHashMap<>();
                    repl.put("label", view.getReplierLabel());
                    repl.put("pid", view.getReplierPid());
                    body.put("replier", repl);
                }

                return body;
            }

            @Override
            protected void doInBackground() throws Exception {
                Map<String, Object> body = getMessageBody();

                PrireRoEvent event = mApp.getActiveEvent();

                // With method api the body goes to the server, and an unsuccessful response is
                // raised as an exception. Any other value, null included, stores the body locally
                // and flushes upstream replication.
                if ("api".equals(mPostMethod)) {
                    if (!PrireRoNode.askQuestion(event, body).isSuccessful()) {
                        throw new Exception("Failed to execute tag cloud entry.");
                    }
                } else {
                    // These three fields are added only to the local database record.
                    body.put("fp_type", mFpType);
                    body.put("fp_repl", "unsafe");
                    body.put("status", "sandbox");

                    PrireRoDatabase eventDb = event.getEventDatabase();
                    try {
                        eventDb.create(body);
                    } catch (Exception ex) {
                        PrireRoLog.e(TAG, "Unable to save comment to local db", ex);
                        ErrorUiNotifier.showDialog(1460, "general.operation_failed");
                    }

                    getServiceManager().flushReplication(ReplStreamType.UPSTREAM);
                }
            }

            @Override
            protected void onError(Throwable exception) {
                PrireRoLog.e(TAG, "Unable to send comment", exception);
                view.hideProgressBar();
            }

            @Override
            protected void onPreExecute() {
                // The progress bar appears only for server or info confirmation, compared ignoring
                // case.
                if ("server".equalsIgnoreCase(mConfirmType) || "info".equalsIgnoreCase(mConfirmType)) {
                    view.showProgressBar();
                }
            }

            @Override
            protected void onSuccess() {
                view.hideProgressBar();

                // This comparison is case-sensitive, so only the exact value info shows the
                // snackbar.
                if ("info".equals(mConfirmType)) {

                    view.displaySnackbar("comment_posted", 0);
                }

                // The comment text and chosen replier are cleared after success, ready for the
                // next comment.
                view.clearComment();
                view.clearReplier();
            }
        };

        askQuestionTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean isRecreating) {
        super.onCreate(savedInstanceState, false);
        setOwnToolbar(false);

        if (interactiveSession != null && interactiveSession.getComments() != null) {
            Map<String, Object> comments = interactiveSession.getComments();
            mConfirmType = (String) comments.get("confirm");
            mFpType = (String) comments.get("fp_type");
            // Defaults to qna_comment when fp_type is missing or empty.
            if (TextUtils.isEmpty(mFpType)) {
                mFpType = "qna_comment";
            }
            mPostMethod = (String) comments.get("method");

            // If the repliers entry cannot be converted, mRepliersNavDoc stays null and the
            // replier UI is never set up.
            try {
                mRepliersNavDoc = ObjectMapperFactory.getObjectMapper().convertValue(comments.get("repliers"), RowNavDoc.class);
            } catch (Exception ex) {
                PrireRoLog.w(TAG, "Unable to parse repliers feature information");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflateFragmentView(inflater, container, R.layout.fragment_comment);

        // Without a session the layout is still inflated, but no view object is built and null is
        // returned.
        if (interactiveSession == null) {
            return null;
        }

        view = new CommentFragmentView(this, interactiveSession, rootView);
        view.setParentNavDoc(mParentNavDoc);
        view.themeViews();
        view.setSendQuestionClickListener(view -> askQuestion());
        view.setupViews();

        // The replier picker is shown and its rows loaded only when a repliers document was parsed
        // in onCreate.
        if (mRepliersNavDoc != null) {
            view.showReplier();
            view.setReplierRenderingTemplate(mRepliersNavDoc);
            mRepliersAdapter = new ModelAdapter(getActivity(), mRepliersNavDoc);
            mRepliersNavDoc.getSourceLoader().loadSource(new RepliersLoadConsumer(this));
        }

        return view.getView();
    }

    protected void onReloadTriggered() {
        view.setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        showKeyboard();
    }

    @Override
    public void setTitle() {

    }

    public void setInteractiveSession(InteractiveSession interactiveSession) {
        this.interactiveSession = interactiveSession;
    }

    public void setParentNavDoc(VoteCommentNavDoc parentNavDoc) {
        mParentNavDoc = parentNavDoc;
    }

    public void onRepliersLoaded(List<Map<String, Object>> rawRepliers) {
        if (rawRepliers.isEmpty()) { // Don't show if no options
            return;
        }

        // Raw rows become row infos, which are then handled on the main thread. Clearing the
        // adapter before refilling it makes a repeated load replace the rows rather than append to
        // them. view is checked because it is null when onCreateView returned early.
        new BaseRowsDataCalculator(mRepliersNavDoc, rawRepliers)
                .getRowInfos()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rowInfoList -> {

                    mRepliersAdapter.clear();
                    mRepliersAdapter.addAll(rowInfoList);
                    mRepliersAdapter.notifyDataSetChanged();
                    if(view != null) {
                        view.setupReplierPicker(mRepliersAdapter);
                    }
                });
    }


}
