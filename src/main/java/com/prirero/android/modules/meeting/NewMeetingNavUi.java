/*
 * Runs the screen for creating or editing a meeting. onCreateView inflates the layout, looks up
 * the form widgets and builds the recipient and duration adapters. onActivityCreated then builds a
 * NewMeetingNavPresenter from this fragment, the nav doc, the root view and both adapters. Between
 * onStart and onStop, edits and clicks on the title, location, notes, participant and button
 * widgets are forwarded to that presenter. Public show, hide and enable methods let the fragment's
 * holders update the form. Chosen participants become removable rows that keep their Recipient as
 * the row's view tag, and date, time, duration and delete choices come back through dialogs to the
 * presenter.
 */
package com.prirero.android.modules.meeting;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.widget.RxAutoCompleteTextView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.prirero.android.R;
import com.prirero.android.dialogs.DurationSelectDialog;
import com.prirero.android.dialogs.NoInternetDialog;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.TimeZoneHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.Recipient;
import com.prirero.android.modules.meeting.data.MeetingNavDoc;
import com.prirero.android.utils.RenderValues;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

public class NewMeetingNavUi extends NavFragment<MeetingNavDoc, NewMeetingNavPresenter> implements DurationSelectDialog.DurationSelectDialogListener {

    private TextInputLayout titleTextInput;
    private TextInputLayout participantsContainerView;
    private TextInputLayout locationTextInput;
    private TextInputLayout dateTextInput;
    private TextInputLayout durationTextInput;
    private TextInputLayout notesTextInput;
    private Button createButton;
    private Button selectDateButton;
    private Button selectDurationButton;
    private Button deleteMeeting;
    private ProgressBar createProgressBar;
    private ProgressBar participantsSearchProgress;

    private AppCompatAutoCompleteTextView participantsAutoComplete;
    /**
     * Null until onActivityCreated; the listeners attached in onStart and every click handler call
     * it, so they rely on the presenter being built first.
     */
    private NewMeetingNavPresenter presenter;
    /**
     * Created in onCreateView and shared with the presenter; the autocomplete reads selected items
     * back out of it as Recipient objects.
     */
    private ArrayAdapter<Recipient> recipientAdapter;
    /**
     * Holds SuggestionItem rows; it is handed to the presenter and to the duration dialog, which
     * label each row through SuggestionItem.toString.
     */
    private ArrayAdapter<SuggestionItem> durationsAdapter;
    private LinearLayout participantsContainerList;
    /**
     * Cleared, not disposed, in onStop, so the same container can take fresh subscriptions on the
     * next onStart.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Joda pattern: short day-of-week name, two-digit day of month, full month name, then 24-hour
     * hour and minute.
     */
    public static final String DAYINWEEK_DAYINMONTH_MONTH_HOUR_MINUTE = "EEE dd MMMM HH:mm";
    /**
     * One second: a participant search fires only after typing has paused this long.
     */
    public static final long SEARCH_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1);


    /**
     * Called from every onStart. Because onStop clears the disposables, each start subscribes once
     * without stacking duplicate streams. setOnClickListener replaces any earlier listener, so the
     * button handlers do not stack either.
     */
    @SuppressLint("CheckResult")
    private void initListeners() {
        // skipInitialValue stops the text already in the field at subscription time from being
        // reported to the presenter as a user edit.
        disposables.add(RxTextView
                .afterTextChangeEvents(titleTextInput.getEditText())
                .skipInitialValue()
                .map(textViewAfterTextChangeEvent -> textViewAfterTextChangeEvent.editable().toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(title -> {
                    presenter.onTitleTextChanged(title);
                }));

        // The clicked entry is fetched from the dropdown by position and cast to Recipient, which
        // holds because the autocomplete's adapter is recipientAdapter. Errors in the stream are
        // logged through Timber.
        disposables.add(RxAutoCompleteTextView
                .itemClickEvents(participantsAutoComplete)
                .map(autoCompleteTextViewItemClickEvent -> (Recipient) autoCompleteTextViewItemClickEvent.view().getItemAtPosition(autoCompleteTextViewItemClickEvent.position()))
                .subscribe(selectedRecipient -> {
                    presenter.addRecipient(selectedRecipient);
                }, Timber::e));

        disposables.add(RxTextView
                .afterTextChangeEvents(locationTextInput.getEditText())
                .skipInitialValue()
                .map(textViewAfterTextChangeEvent -> textViewAfterTextChangeEvent.editable().toString())
                .subscribe(locationText -> presenter.onLocationTextChanged(locationText)));

        disposables.add(RxTextView
                .afterTextChangeEvents(notesTextInput.getEditText())
                .skipInitialValue()
                .map(textViewAfterTextChangeEvent -> textViewAfterTextChangeEvent.editable().toString())
                .subscribe(notesText -> presenter.onNotesTextChanged(notesText)));

        // Participant search. Empty text is filtered out, so clearing the field after a pick sends
        // no query. The initial empty value is dropped the same way. Typing "ann" quickly produces
        // one query, "ann", one second after the last key.
        disposables.add(RxTextView
                .textChanges(participantsContainerView.getEditText())
                .filter(charSequence -> !TextUtils.isEmpty(charSequence))
                .debounce(SEARCH_DELAY_MILLIS, TimeUnit.MILLISECONDS)
                .filter(searchQuery -> isActive())
                .observeOn(AndroidSchedulers.mainThread())
                .map(CharSequence::toString)
                .subscribe(presenter::searchParticipant));

        // Delete does not act directly; it first opens a confirmation dialog, and only its
        // positive button reaches the presenter.
        deleteMeeting.setOnClickListener(view -> showDeleteAlertDialog());
        createButton.setOnClickListener(view -> presenter.buttonClicked());
        selectDateButton.setOnClickListener(view -> presenter.dateClicked());
        selectDurationButton.setOnClickListener(view -> presenter.durationClicked());
    }

    private void setAutoCompleteFieldMinNumOfCharToType() {
        participantsAutoComplete.setThreshold(1); // will start working from first character
    }

    private void setFormHints(TrHelper trHelper) {
        titleTextInput.setHint(trHelper.findBundled("newmeeting_nav.title_placeholder"));
        participantsContainerView.setHint(trHelper.findBundled("newmeeting_nav.participants_placeholder"));
        locationTextInput.setHint(trHelper.findBundled("newmeeting_nav.location_placeholder"));
        dateTextInput.setHint(trHelper.findBundled("newmeeting_nav.date"));
        durationTextInput.setHint(trHelper.findBundled("newmeeting_nav.duration"));
        notesTextInput.setHint(trHelper.findBundled("newmeeting_nav.notes_placeholder"));
    }

    /**
     * Sets the create and delete button labels from bundled translation keys, alongside the hints
     * set in setFormHints.
     */
    private void setFormTexts(TrHelper trHelper) {
        createButton.setText(trHelper.findBundled("newmeeting_nav.create_meeting"));
        deleteMeeting.setText(trHelper.findBundled("newmeeting_nav.delete"));
    }



    @Override
    protected void addParamsToNavigationAction(String action, Map<String, Object> pathParams) {
        super.addParamsToNavigationAction(action, pathParams);

        //When opening edit meeting, pass current payload to help edit/create meeting correctly
        if ("edit_meeting".equals(action)) {
            // super runs first, so any entry from the payload whose key matches an existing path
            // parameter replaces it.
            pathParams.putAll(presenter.createMeetingPayload());
        }
    }

    /**
     * Order matters: the row is built with its Recipient tag, its remove handler is wired, and
     * only then is it inserted into the list and the search text cleared.
     */
    public void addRecipientRowView(Recipient selectedRecipient) {
        final ViewGroup viewGroup = createRecipientRowView(selectedRecipient);
        addRecipientRowViewListeners(viewGroup);
        updateAutocompleteField(viewGroup);
    }

    /*
     * Attaches click listeners needed for the view associated
     * with the newly (selected) recipient
     */
    public void addRecipientRowViewListeners(ViewGroup rowView) {
        final View removeIcon = rowView.findViewById(R.id.icon);
        // The recipient is read from the tag when the click happens, and the presenter is told
        // before the row leaves the list.
        removeIcon.setOnClickListener(view -> {
            final Recipient recipient = (Recipient) rowView.getTag(); // we saved the recipient as tag on the view
            presenter.removeRecipientClicked(recipient);
            participantsContainerList.removeView(rowView);
        });
    }

    /**
     * Creates a view representing the newly (selected) recipient
     */
    public ViewGroup createRecipientRowView(Recipient recipient) {
        // The layout is inflated with attachToRoot false, so the row is not added here;
        // updateAutocompleteField adds it to participantsContainerList.
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.selected_participant_row, participantsContainerView, false);

        TextView textView = viewGroup.findViewById(R.id.text);
        // The row shows the recipient's token.
        textView.setText(recipient.getToken());
        viewGroup.setTag(recipient);

        return viewGroup;
    }

    public void disableCreateMeetingButton() {
        createButton.setEnabled(false);
    }

    /**
     * Only re-enables the button; it does not check the participant count itself.
     */
    public void enableCreateMeetingButton(int minNumParticipants) {
        createButton.setEnabled(true);
    }

    public NewMeetingNavPresenter getPresenter() {
        return presenter;
    }

    @Deprecated
    @Override
    protected NewMeetingNavPresenter getNavView() {
        return super.getNavView();
    }

    @Deprecated
    @Nullable
    @Override
    public View getView() {
        return super.getView();
    }

    public void hideCreateButton() {
        createButton.setVisibility(View.GONE);
    }

    public void hideCreateProgressBar() {
        createProgressBar.setVisibility(View.GONE);
    }

    public void hideDeleteButton() {
        deleteMeeting.setVisibility(View.GONE);
    }

    public void hideLoadingParticipantsProgressBar() {
        participantsSearchProgress.setVisibility(View.GONE);
    }


    /**
     * Consulted by the participant search stream to discard queries that arrive after the fragment
     * stops being active.
     */
    @Override
    public boolean isActive() {
        return super.isActive();
    }

    /**
     * Reload requests do nothing on this screen.
     */
    @Override
    protected void onReloadTriggered() {
    }

    /**
     * Runs after onCreateView, so every view field and both adapters already exist when the
     * presenter is built. setupViews is called last, after hints, button labels and the
     * autocomplete threshold are in place.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new NewMeetingNavPresenter(
                this,
                getNavDoc(),
                getView(),
                recipientAdapter,
                durationsAdapter
        );
        presenter.init();
        setFormHints(getTrHelper());
        setFormTexts(getTrHelper());
        setAutoCompleteFieldMinNumOfCharToType();
        presenter.setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflateFragmentView(inflater, container, R.layout.fragment_newmeeting_nav);

        // ArrayAdapter renders each item through toString. Recipients go into R.id.text of the
        // autocomplete_row layout, and durations use the platform single-line row.
        recipientAdapter = new ArrayAdapter<>(getPrireRoActivity(), R.layout.autocomplete_row, R.id.text);
        durationsAdapter = new ArrayAdapter<>(getPrireRoActivity(), android.R.layout.simple_list_item_1);

        titleTextInput = rootView.findViewById(R.id.titleTextInputLayout);

        participantsContainerView = rootView.findViewById(R.id.participantsAutoCompleteContainerLayout);

        participantsAutoComplete = rootView.findViewById(R.id.participantsAutoCompleteContainerEdit);
        // The adapter must exist before this call, which is why both adapters are created ahead of
        // the view lookups.
        participantsAutoComplete.setAdapter(recipientAdapter);

        locationTextInput = rootView.findViewById(R.id.locationTextInputLayout);

        dateTextInput = rootView.findViewById(R.id.dateTextInputLayout);

        durationTextInput = rootView.findViewById(R.id.durationTextInputLayout);

        notesTextInput = rootView.findViewById(R.id.notesTextInputLayout);

        createButton = rootView.findViewById(R.id.createButton);
        createProgressBar = rootView.findViewById(R.id.createProgressBar);

        deleteMeeting = rootView.findViewById(R.id.deleteButton);

        selectDateButton = rootView.findViewById(R.id.selectDateButton);

        selectDurationButton = rootView.findViewById(R.id.selectDurationButton);

        participantsContainerList = rootView.findViewById(R.id.participantsContainerList);

        participantsSearchProgress = rootView.findViewById(R.id.participantsSearchProgress);

        return rootView;
    }

    @Override
    public void onDurationSelected(int minutes, String durationText) {
        // The dialog's duration label is translated before it is shown. The numeric minutes go to
        // the presenter separately.
        durationTextInput.getEditText().setText(getTrHelper().find(durationText));
        presenter.durationSelected(minutes);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing here pairs with the clear in onStop, so events are only forwarded while the
        // fragment is started.
        initListeners();
        // A duration dialog kept over a configuration change reports to this new screen.
        final FragmentManager fragmentManager = getFragmentManager();
        final Fragment durationPicker = fragmentManager == null ? null : fragmentManager.findFragmentByTag("duration_picker");
        if (durationPicker instanceof DurationSelectDialog) {
            ((DurationSelectDialog) durationPicker).setDurationSelectDialogListener(this);
        }
    }

    @Override
    public void onStop() {
        // The keyboard is hidden while the view still exists, before the streams are cleared and
        // the base class stops.
        DeviceHelper.hideKeyboard(getActivity(), getView());
        disposables.clear();
        super.onStop();
    }

    @Override
    public void setNavMenu() {
        super.setNavMenu();
    }

    public void showCreateButton() {
        createButton.setVisibility(View.VISIBLE);
    }

    public void showCreateProgressBar() {
        createProgressBar.setVisibility(View.VISIBLE);
    }

    public void showDateAndTime(long epochTimestamp) {
        // The epoch millisecond value is shown in the device time zone, not UTC.
        DateTime dateTime = new DateTime(epochTimestamp, TimeZoneHelper.getDeviceTimeZone());
        String formattedToShowDate = DateTimeFormat.forPattern(DAYINWEEK_DAYINMONTH_MONTH_HOUR_MINUTE).print(dateTime);
        dateTextInput.getEditText().setText(formattedToShowDate);
    }

    public void showDatePickerDialog() {
        // Both the calendar start and the opening month are set to now, and
        // DateValidatorPointForward.now() disables days before today.
        CalendarConstraints.Builder calendarConstraints = new CalendarConstraints.Builder();
        calendarConstraints.setStart(DateTime.now().getMillis());
        calendarConstraints.setOpenAt(DateTime.now().getMillis());
        calendarConstraints.setValidator(DateValidatorPointForward.now());

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setCalendarConstraints(calendarConstraints.build());
        MaterialDatePicker<Long> picker = builder.build();
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                // MaterialDatePicker reports the chosen day as midnight UTC. Reading it in UTC
                // keeps the picked day. Read in a zone five hours behind UTC, that midnight
                // becomes 19:00 on the previous day.
                DateTime dateTime = new DateTime(selection, DateTimeZone.UTC);
                int selectedYear = dateTime.getYear();
                int selectedMonth = dateTime.getMonthOfYear();
                int selectedDay = dateTime.getDayOfMonth();
                // Only the calendar date is passed on, with the current time, so the presenter
                // handles the time of day separately, for example through showTimePickerDialog.
                presenter.onDatePicked(DateTime.now(), selectedYear, selectedMonth, selectedDay);
            }
        });

        FragmentManager fragmentManager = getFragmentManager();
        // Without a FragmentManager the picker is simply not shown, and no selection ever reaches
        // the presenter.
        if(fragmentManager != null) {
            picker.show(fragmentManager, picker.toString());
        }
    }

    /**
     * The dismiss button has no listener, so it only closes the dialog.
     */
    public void showDeleteAlertDialog() {
        new MaterialAlertDialogBuilder(getPrireRoActivity())
                .setMessage(getTrHelper().findBundled("newmeeting_nav.delete_alert.message"))
                .setNegativeButton(getTrHelper().findBundled("general.dismiss"), null)
                .setPositiveButton(getTrHelper().findBundled("newmeeting_nav.delete_button"), (dialog, which) -> presenter.deleteMeetingClicked())
                .show();
    }

    public void showDeleteButton() {
        deleteMeeting.setVisibility(View.VISIBLE);
    }

    public void showDropDown() {
        participantsAutoComplete.showDropDown();
    }

    public void showDurationDialog(ArrayAdapter<SuggestionItem> durationsAdapter) {
        DurationSelectDialog durationSelectDialog = new DurationSelectDialog();
        durationSelectDialog.setDurationSelectDialogListener(this);
        durationSelectDialog.setDurationsAdapter(durationsAdapter);
        // The "duration_picker" tag is the one onStart looks up to reattach this fragment as
        // listener after a configuration change.
        durationSelectDialog.show(getFragmentManager(), "duration_picker");
    }

    public void showDurationText(String duration) {
        durationTextInput.getEditText().setText(getTrHelper().find(duration));
    }

    public void showLoadingParticipantsProgressBar() {
        participantsSearchProgress.setVisibility(View.VISIBLE);
    }

    public void showLocationText(String selection) {
        locationTextInput.getEditText().setText(selection);
    }

    public void showNoInternetConnectionDialog() {
        NoInternetDialog dialog = new NoInternetDialog();
        // Shown through the activity's fragment manager, unlike the pickers, which use
        // getFragmentManager.
        dialog.show(getActivityFragmentManager(), "no_internet_dialog");
    }

    public void showNotesText(String selection) {
        notesTextInput.getEditText().setText(selection);
    }

    public void showTimePickerDialog(int hour, int minute, boolean isSystem24HourFormat) {
        // The picker opens at the given hour and minute in 12- or 24-hour style as requested. The
        // chosen values go straight to presenter.onTimePicked.
        new TimePickerDialog(getPrireRoActivity(), (timePicker, selectedHour, selectedMinute) -> presenter.onTimePicked(selectedHour, selectedMinute), hour, minute, isSystem24HourFormat).show();
    }


    public void showTitleText(String title) {
        titleTextInput.getEditText().setText(title);
    }

    public void showToastMessage(String message) {
        // The static CoreFragment.mApp is used as the toast's context instead of this fragment's
        // context.
        Toast.makeText(CoreFragment.mApp, message, Toast.LENGTH_SHORT).show();
    }

    public void updateAutocompleteField(ViewGroup viewGroup) {
        // Index 0 puts the newest participant at the top of the list.
        participantsContainerList.addView(viewGroup, 0);
        participantsAutoComplete.setText("");
    }


    /**
     * A display row for the duration list. It keeps the raw source map and a map of rendered
     * strings keyed like the format map.
     */
    public static class SuggestionItem {
        protected final Map<String, Object> values = new HashMap<>();
        protected Map<String, Object> original;

        public SuggestionItem(Map<String, Object> original, Map<String, Object> suggestionFormat) {
            this.original = original;
            RenderValues values = new RenderValues(this.original);
            // For each format key, the template, which must be a String or the cast fails, is
            // rendered with MustacheHelper against the original values. The result is passed
            // through translation lookup and stored under the same key.
            for (String key : suggestionFormat.keySet()) {
                String format = (String) suggestionFormat.get(key);
                String formatted = MustacheHelper.execute(format, values);
                formatted = mTrHelper.find(formatted);
                this.values.put(key, formatted);
            }
        }

        public Map<String, Object> getValues() {
            return values;
        }

        @Override
        public String toString() {
            if (values.containsKey("title"))
                return (String) values.get("title");
            else
                return "";
        }
    }
}
