/*
 * Builds the event list rows itself as plain TextViews and forwards taps and long presses to an
 * EventListPresenter kept by ViewModelProvider. The presenter answers through LiveData of
 * EventListAction, and onAction dispatches each one to a View method here. onViewCreated builds
 * presenterBundle once from the arguments, lifting "new_account" out of the params map, and passes
 * it with every installed-events and invitations update. onStart and onStop report visibility to
 * the presenter. Opening an event marks it active, removes this fragment and asks the
 * PrireRoActivity for its home screen. The watermark is a tagged TextView added to or removed from
 * the activity's main_layout.
 */
package com.prirero.android.eventlist;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.activationpage.ActivationPageFragment;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.dialogs.RemoveInstalledEventDialog;
import com.prirero.android.eventlist.data.EventListAction;
import com.prirero.android.eventlist.data.EventRowInfo;
import com.prirero.android.eventlist.data.EventsData;
import com.prirero.android.eventlist.data.TPLError;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.legalrequirements.LegalRequirementsManager;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.prirero.android.metadata.Constants;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * The list of the installed events and of the invitations of the device's accounts. A tap on an
 * event opens it, on an invitation installs its event (after its policies); a long press on an
 * event or an account removes it. Shown over the screens by FragmentHelper.addEventListFragment,
 * with the parameters of what opened it ("new_account": the account just signed in).
 */
public class EventListFragment extends ActivationPageFragment implements EventListContract.View {

    private static final String TAG = "EventListFragment";
    /**
     * Lets showWatermark see that a watermark is already there, and lets hideWatermark find it.
     */
    static final String WATERMARK_TAG = "event_watermark";
    /**
     * Used both as a key inside the params map and as a key of presenterBundle.
     */
    static final String NEW_ACCOUNT = "new_account";

    private EventListPresenter presenter;
    /**
     * A field of the fragment instance, built only when null. A recreated view therefore reuses
     * the same bundle, including the presenter's changes to it.
     */
    private Bundle presenterBundle;
    private LinearLayout eventRows;
    private View progressBar;
    private TextView emptyTextView;
    private TextView currentEventTextView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_event_list, container, false);
        eventRows = root.findViewById(R.id.eventRows);
        progressBar = root.findViewById(R.id.progressBar);
        emptyTextView = root.findViewById(R.id.emptyTextView);
        currentEventTextView = root.findViewById(R.id.currentEventTextView);
        setTitleTextView(root.findViewById(R.id.titleTextView));
        // The same progress view is also handed to the base class, so hideProgressBar in
        // onEventInstalled and the methods here act on one view.
        setProgressBar(progressBar);
        return root;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ViewModelProvider scoped to this fragment returns the same presenter each time the view
        // is recreated.
        presenter = new ViewModelProvider(this).get(EventListPresenter.class);
        if (presenterBundle == null) {
            // The presenter reads "params" and the new account from one bundle, which it changes.
            presenterBundle = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
            Object params = presenterBundle.getSerializable(FragmentHelper.EVENT_LIST_PARAMS);
            // Traced: params {"new_account": 42} put "42" under "new_account" through
            // String.valueOf. A params value that is not a Map, or a map with no such entry, adds
            // nothing.
            if (params instanceof Map && ((Map<String, Object>) params).get(NEW_ACCOUNT) != null) {
                presenterBundle.putString(NEW_ACCOUNT, String.valueOf(((Map<String, Object>) params).get(NEW_ACCOUNT)));
            }
        }
        // Observed with the view's lifecycle owner, so delivery stops when the view is destroyed
        // while the presenter lives on.
        presenter.getEventListAction().observe(getViewLifecycleOwner(), this::onAction);
        presenter.getEventsDataError().observe(getViewLifecycleOwner(), presenter::eventsDataErrorReceived);
        // Shown before the data observers are attached; it is hidden only when the presenter sends
        // HIDE_REFRESHING_PROGRESS.
        showRefreshingProgress();
        presenter.getInstalledEvents().observe(getViewLifecycleOwner(),
                data -> presenter.installedEventsDataReceived(data, presenterBundle));
        presenter.getInvitationsEvents().observe(getViewLifecycleOwner(),
                data -> presenter.invitationEventsDataReceived(data, presenterBundle));
        showCurrentEvent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Visibility is reported in pairs: viewVisible here, and viewHidden in onStop before
        // super.onStop.
        presenter.viewVisible();
    }

    @Override
    public void onStop() {
        presenter.viewHidden();
        super.onStop();
    }

    /**
     * Null until onViewCreated has run.
     */
    public EventListPresenter getPresenter() {
        return presenter;
    }

    private void onAction(EventListAction action) {
        Object data = action.getData();
        switch (action.getType()) {
            case UPDATE_LAYOUT:
                // Boolean.TRUE.equals treats null or non-Boolean data as false, which hides the
                // empty text.
                updateLayout(Boolean.TRUE.equals(data));
                break;
            case REFRESH_LIST:
                // Each case casts the data to the type its action carries; a payload of another
                // type throws ClassCastException.
                refreshEventList((EventsData) data);
                break;
            case HIDE_REFRESHING_PROGRESS:
                hideRefreshingProgress();
                break;
            case SHOW_ERROR_DIALOG:
                showErrorDialog((TPLError) data);
                break;
            case INSTALL_INVITATION:
                installInvitationOrShowLegalRequirements((String) data);
                break;
            case REMOVE_EVENT_ROW:
                removeEventRow((PrireRoEvent) data);
                break;
            case CLEAR_TOOLBAR_NAVIGATION:
                clearToolbarNavigationIcon();
                break;
            case SHOW_CURRENT_EVENT:
                showCurrentEvent();
                break;
            case POP_FRAGMENT:
                popFragmentEventually();
                break;
            case SWITCH_EVENT:
                switchEvent((PrireRoEvent) data);
                break;
            case SHOW_WATERMARK:
                showWatermark();
                break;
            case HIDE_WATERMARK:
                hideWatermark();
                break;
            default:
                break;
        }
    }

    // ---- EventListContract.View

    @Override
    public void refreshEventList(@NonNull EventsData eventsData) {
        // The list is rebuilt from scratch on each call. Two passes put all headers first while
        // keeping order within each group: rows [E1, H, I1] become H, E1, I1.
        eventRows.removeAllViews();
        // Headers (accounts) first, then the events and invitations.
        for (EventRowInfo row : eventsData.getEventsRowInfo()) {
            if (row.getType() == EventRowInfo.Type.HEADER) {
                eventRows.addView(rowView(row));
            }
        }
        for (EventRowInfo row : eventsData.getEventsRowInfo()) {
            if (row.getType() != EventRowInfo.Type.HEADER) {
                eventRows.addView(rowView(row));
            }
        }
    }

    private View rowView(EventRowInfo row) {
        TextView text = new TextView(requireContext());
        text.setText(row.getTitle());
        // The tag lets removeEventRow find every row that belongs to an event.
        text.setTag(row);
        // setPadding takes pixels, so these paddings do not scale with screen density.
        text.setPadding(0, 24, 0, 24);
        if (row.getType() == EventRowInfo.Type.HEADER) {
            text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setOnLongClickListener(v -> {
                // The account is looked up in the cached MeDoc by the header's title, so that
                // title must equal the account's key.
                MeDoc.AccountType account = MeDoc.getCachedMeDocument().getAccounts().get(row.getTitle());
                if (account != null) {
                    presenter.removeAccountClicked(account);
                    eventRows.removeView(v);
                }
                // When no account matches, false leaves the long press unconsumed and the row
                // stays.
                return account != null;
            });
        } else if (row.getType() == EventRowInfo.Type.EVENT) {
            text.setOnLongClickListener(v -> {
                confirmRemoval(row.getEvent());
                return true;
            });
        }
        // Every row's tap, headers included, goes to the presenter, which decides what it means.
        text.setOnClickListener(v -> presenter.eventItemClicked(row));
        return text;
    }

    private void confirmRemoval(PrireRoEvent event) {
        RemoveInstalledEventDialog dialog = new RemoveInstalledEventDialog();
        dialog.setListener(new RemoveInstalledEventDialog.RemoveInstalledEventListener() {
            @Override
            public void onRemoveEventCancel() {
            }

            @Override
            public void onRemoveEventConfirm() {
                // The row is not removed here; it disappears when the presenter answers with
                // REMOVE_EVENT_ROW.
                presenter.removeEventClicked(event);
            }
        });
        dialog.show(getChildFragmentManager(), Constants.Tag.REMOVE_INSTALLED_EVENT_DIALOG);
    }

    @Override
    public void showRefreshingProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRefreshingProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void updateLayout(boolean isListEmpty) {
        emptyTextView.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showErrorDialog(@NonNull TPLError error) {
        ErrorUiNotifier.showDialogBundled(error.getCode(), error.getTrKey());
    }

    /** Opens the event instead of the list. */
    @Override
    public void switchEvent(@NonNull PrireRoEvent prireRoEvent) {
        // The event is set active before closing, so the home screen opened next shows it.
        PrireRoApplication.getInstance().setActiveEvent(prireRoEvent);
        closeAndOpenHome();
    }

    /** Back to the active event, when there is one. */
    @Override
    public void popFragmentEventually() {
        if (PrireRoApplication.getInstance().getActiveEvent() != null) {
            // With no active event there is nothing under the list to return to, so it stays.
            close();
        }
    }

    @Override
    public void installInvitationOrShowLegalRequirements(@NonNull String activationCode) {
        // Codes shorter than three characters skip the policy lookup. Otherwise the first three
        // characters are the short code: "ABC123" is looked up as "ABC".
        if (activationCode.length() < 3) {
            installEvent(activationCode);
            return;
        }
        BrandingManagerImpl branding = BrandingManagerImpl.getInstance();
        // The rebranding is used while a rebranding activation is in progress, and the app's
        // branding otherwise.
        String brand = branding.isRebrandingActivation() ? branding.getRebranding()
                : PrireRoApplication.getInstance().getAppBranding();
        LegalRequirementsManagerImpl.getLegalRequirementsForBrandAndShortCode(brand, activationCode.substring(0, 3),
                new LegalRequirementsManager.LoadLegalRequirementsCallback() {
                    @Override
                    public void onDownloadFailed(Throwable error) {
                        PrireRoLog.e(TAG, "Policies of " + activationCode + " not loaded", error);
                        // A failed policy download shows an error and does not install the event.
                        ErrorUiNotifier.showDialogBundled(1721, "general.operation_failed");
                    }

                    @Override
                    public void onDownloadMissing() {
                        // With no policies for this brand and code, the event is installed at
                        // once.
                        installEvent(activationCode);
                    }

                    @Override
                    public void onDownloadSuccess(ArrayList<LegalRequirement> legalRequirements) {
                        // When policies exist, the installation does not start here; the policy
                        // dialog is shown first.
                        showEventPolicyDialog(activationCode, legalRequirements);
                    }
                }, TAG);
    }

    /** An event installed from an invitation is marked so, then opened. */
    @Override
    protected void onEventInstalled(PrireRoEvent event) {
        hideProgressBar();
        // The event is marked as an invitation before anything else sees it. MeDoc.getAndSaveAsync
        // is started without waiting for it.
        event.setInvitation(true);
        MeDoc.getAndSaveAsync();
        closeAndOpenHome();
    }

    @Override
    public void removeEventRow(@NonNull PrireRoEvent eventToRemove) {
        // Walks backwards so that removeViewAt does not shift indices not yet visited. Every row
        // whose EventRowInfo's event equals the given one is removed, not just the first.
        for (int i = eventRows.getChildCount() - 1; i >= 0; i--) {
            Object row = eventRows.getChildAt(i).getTag();
            if (row instanceof EventRowInfo && eventToRemove.equals(((EventRowInfo) row).getEvent())) {
                eventRows.removeViewAt(i);
            }
        }
    }

    @Override
    public void hideCurrentEvent() {
        currentEventTextView.setVisibility(View.GONE);
    }

    /** The active event, above the list; hidden without one. */
    @Override
    public void showCurrentEvent() {
        PrireRoEvent active = PrireRoApplication.getInstance().getActiveEvent();
        if (active == null) {
            hideCurrentEvent();
        } else {
            // Shows the active event's id.
            currentEventTextView.setText(active.getEventId());
            currentEventTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearToolbarNavigationIcon() {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // Hides the up arrow in the action bar.
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    /** The active event's screens, under the list, carry a watermark of the event. */
    @Override
    public void showWatermark() {
        ViewGroup main = mainLayout();
        PrireRoEvent active = PrireRoApplication.getInstance().getActiveEvent();
        // Does nothing without a main layout or an active event. It also does nothing when a
        // watermark is already present, so repeated SHOW_WATERMARK actions still leave only one.
        if (main == null || active == null || main.findViewWithTag(WATERMARK_TAG) != null) {
            return;
        }
        TextView watermark = new TextView(main.getContext());
        watermark.setTag(WATERMARK_TAG);
        watermark.setText(active.getEventId());
        watermark.setAlpha(0.3f);
        watermark.setTextSize(32);
        // Not clickable, so taps reach the screens beneath.
        watermark.setClickable(false);
        watermark.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        main.addView(watermark);
    }

    @Override
    public void hideWatermark() {
        ViewGroup main = mainLayout();
        // With no main layout, nothing is looked up or removed.
        View watermark = main == null ? null : main.findViewWithTag(WATERMARK_TAG);
        if (watermark != null) {
            main.removeView(watermark);
        }
    }

    @Nullable
    private ViewGroup mainLayout() {
        Activity activity = getActivity();
        return activity == null ? null : activity.findViewById(R.id.main_layout);
    }

    private void close() {
        // The fragment is removed only while attached and before its state is saved; a commit
        // after state saving would throw IllegalStateException. Otherwise it stays.
        if (isAdded() && !getParentFragmentManager().isStateSaved()) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    private void closeAndOpenHome() {
        // The activity is taken before close, so it is still at hand for openHome.
        Activity activity = getActivity();
        close();
        if (activity instanceof PrireRoActivity) {
            ((PrireRoActivity) activity).openHome();
        }
    }
}
