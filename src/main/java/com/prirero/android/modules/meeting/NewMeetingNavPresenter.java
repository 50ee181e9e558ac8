/*
 * Holds the new-meeting form's state and turns screen events into changes of it. init fills the
 * state from the meeting being edited, if any, and setupViews then shows it, so init runs first.
 * Each field handler updates the state and then updateCreateButton, which enables creating only
 * when isMeetingComplete holds. buttonClicked and deleteMeetingClicked build a document and hand
 * it to save, which writes it to the active event's database off the main thread and leaves the
 * screen on success. Participant search loads the screen's data source and matches each person by
 * name or e-mail.
 */
package com.prirero.android.modules.meeting;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TimeZoneHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.Recipient;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.modules.meeting.data.MeetingNavDoc;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.PrireRoLog;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The new-meeting screen's logic: a title, at least one participant (found among the persons of
 * the screen's data source), a date and time to come and a duration make a meeting; creating it
 * saves a "meeting" document of the active person in the event's database. A screen opened on a
 * meeting document edits it (saved as a new revision) or deletes it.
 */
public class NewMeetingNavPresenter extends NavFragmentView<MeetingNavDoc, NewMeetingNavUi> {

    private static final String TAG = "NewMeetingNavPresenter";

    /**
     * Written as the "type" of every saved meeting document.
     */
    public static final String MEETING_TYPE = "meeting";
    /** A meeting needs this many participants besides its owner. */
    public static final int MIN_PARTICIPANTS = 1;

    /**
     * Refilled with the matches of each participant search.
     */
    private final ArrayAdapter<Recipient> recipientAdapter;
    /**
     * Filled by init with one suggestion per offered duration; durationText reads its labels back.
     */
    private final ArrayAdapter<NewMeetingNavUi.SuggestionItem> durationsAdapter;
    private final NavFragmentViewHolder viewHolder;

    /**
     * A set, so adding a person twice does nothing, as Recipient's equals decides; insertion order
     * is the order of the rows and of the saved participants.
     */
    private final Set<Recipient> recipients = new LinkedHashSet<>();
    private String title = "";
    private String location = "";
    private String notes = "";
    /**
     * The day chosen in the date picker, at midnight; start is only set once a time on it is
     * picked.
     */
    private DateTime pickedDay;
    private DateTime start;
    /**
     * Zero means no duration chosen, which keeps the meeting incomplete.
     */
    private int durationMinutes;
    /**
     * Null on a new meeting; otherwise the document being edited, whose "_id" and "_rev" are
     * needed to save or delete it.
     */
    private Map<String, Object> meeting;

    public NewMeetingNavPresenter(NewMeetingNavUi fragment, MeetingNavDoc navDoc, View view,
                                  ArrayAdapter<Recipient> recipientAdapter,
                                  ArrayAdapter<NewMeetingNavUi.SuggestionItem> durationsAdapter) {
        super(fragment, navDoc, view);
        this.recipientAdapter = recipientAdapter;
        this.durationsAdapter = durationsAdapter;
        this.viewHolder = new NavFragmentViewHolder(view) {
        };
    }

    /** Takes the meeting edited, if any, and offers the screen's durations. */
    public void init() {
        // Cleared first so a second init does not offer each duration twice.
        durationsAdapter.clear();
        for (Integer minutes : navDoc.getDurationMinutes()) {
            // The minutes go under "duration", the key durationText looks up to match a stored
            // duration with its label.
            Map<String, Object> original = new LinkedHashMap<>();
            original.put("duration", minutes);
            durationsAdapter.add(new NewMeetingNavUi.SuggestionItem(original, navDoc.getDurationFormat()));
        }
        meeting = navDoc.getMeeting();
        if (meeting != null) {
            title = CouchTyper.toString(meeting.get("title"), "");
            location = CouchTyper.toString(meeting.get("location"), "");
            notes = CouchTyper.toString(meeting.get("notes"), "");
            Long startMillis = CouchTyper.toLong(meeting.get("start"));
            // A meeting without "start" leaves start null, so the form stays incomplete until a
            // time is picked.
            start = startMillis == null ? null : new DateTime(startMillis, TimeZoneHelper.getDeviceTimeZone());
            Integer minutes = CouchTyper.toInt(meeting.get("duration_minutes"));
            durationMinutes = minutes == null ? 0 : minutes;
            // Participants without an "id" are skipped; a missing name falls back to the id, so
            // {"id": "p1"} becomes a recipient shown as "p1".
            for (Object participant : CouchTyper.toList(meeting.get("participants"))) {
                Map<?, ?> person = CouchTyper.toMap(participant);
                if (person != null && person.get("id") != null) {
                    recipients.add(new Recipient(String.valueOf(person.get("id")),
                            CouchTyper.toString(person.get("name"), String.valueOf(person.get("id")))));
                }
            }
        }
    }

    @Override
    public void setupViews() {
        // Only an edited meeting fills the fields and can be deleted.
        if (meeting != null) {
            navFragment.showTitleText(title);
            navFragment.showLocationText(location);
            navFragment.showNotesText(notes);
            if (start != null) {
                navFragment.showDateAndTime(start.getMillis());
            }
            if (durationMinutes > 0) {
                navFragment.showDurationText(durationText(durationMinutes));
            }
            for (Recipient recipient : recipients) {
                navFragment.addRecipientRowView(recipient);
            }
            navFragment.showDeleteButton();
        } else {
            navFragment.hideDeleteButton();
        }
        navFragment.hideCreateProgressBar();
        navFragment.hideLoadingParticipantsProgressBar();
        // An edited meeting with every field set has its create button enabled at once.
        updateCreateButton();
    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        return viewHolder;
    }

    // ---- form

    public void onTitleTextChanged(String title) {
        // Null becomes empty so title.trim() in isMeetingComplete cannot fail; only the title
        // counts toward completeness, so location and notes do not update the button.
        this.title = title == null ? "" : title;
        updateCreateButton();
    }

    public void onLocationTextChanged(String location) {
        this.location = location == null ? "" : location;
    }

    public void onNotesTextChanged(String notes) {
        this.notes = notes == null ? "" : notes;
    }

    /** The persons of the screen's source whose name or e-mail contains the text, but the user. */
    public void searchParticipant(String query) {
        // Without a data source there is nothing to search, and no progress bar is shown.
        if (navDoc.getDataSource() == null) {
            return;
        }
        navFragment.showLoadingParticipantsProgressBar();
        navDoc.getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> persons) {
                navFragment.hideLoadingParticipantsProgressBar();
                List<Recipient> found = matchingRecipients(persons, query, ownPersonId());
                recipientAdapter.clear();
                recipientAdapter.addAll(found);
                // The field's own filtering of the adapter kept the list it had; the persons found
                // are all shown (an empty constraint filters nothing out).
                recipientAdapter.getFilter().filter(null, count -> {
                    // The answer can arrive after the screen has gone, so the drop-down opens only
                    // on an active fragment with results.
                    if (count > 0 && navFragment.isActive()) {
                        navFragment.showDropDown();
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the list keeps its previous matches.
                navFragment.hideLoadingParticipantsProgressBar();
                PrireRoLog.e(TAG, "Participants not loaded", throwable);
            }
        });
    }

    @VisibleForTesting
    static List<Recipient> matchingRecipients(List<Map<String, Object>> persons, String query, String ownPersonId) {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Recipient> found = new ArrayList<>();
        for (Map<String, Object> person : persons) {
            // Persons without "_id" cannot be recipients; the user's own person is left out.
            String id = CouchTyper.toString(person.get("_id"), null);
            if (id == null || id.equals(ownPersonId)) {
                continue;
            }
            // "fname" and "lname" joined by a space and trimmed, so a person with only "Anna" is
            // "Anna"; with neither, the id is shown.
            String name = (CouchTyper.toString(person.get("fname"), "") + " "
                    + CouchTyper.toString(person.get("lname"), "")).trim();
            String email = CouchTyper.toString(person.get("email"), "");
            if (needle.isEmpty() || name.toLowerCase(Locale.ROOT).contains(needle)
                    || email.toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(new Recipient(id, name.isEmpty() ? id : name));
            }
        }
        return found;
    }

    public void addRecipient(Recipient recipient) {
        // A person already chosen gets no second row.
        if (recipient != null && recipients.add(recipient)) {
            navFragment.addRecipientRowView(recipient);
        }
        updateCreateButton();
    }

    public void removeRecipientClicked(Recipient recipient) {
        recipients.remove(recipient);
        updateCreateButton();
    }

    public void dateClicked() {
        navFragment.showDatePickerDialog();
    }

    /** The day is kept; its time comes next. */
    public void onDatePicked(DateTime now, int year, int month, int day) {
        // Joda months run from 1 to 12, so the picker's month must arrive in that range.
        pickedDay = new DateTime(year, month, day, 0, 0, TimeZoneHelper.getDeviceTimeZone());
        // The time picker opens at the current time, in the device's 12- or 24-hour format.
        navFragment.showTimePickerDialog(now.getHourOfDay(), now.getMinuteOfHour(),
                DateFormat.is24HourFormat(PrireRoApplication.getInstance()));
    }

    /** A meeting starts later than now: a time already past is refused. */
    public void onTimePicked(int hour, int minute) {
        // A time with no day picked first is ignored.
        if (pickedDay == null) {
            return;
        }
        DateTime picked = pickedDay.withHourOfDay(hour).withMinuteOfHour(minute);
        // A time equal to now or earlier is refused and start keeps its previous value: picking
        // 10:00 today at 10:05 shows "past_date".
        if (!picked.isAfter(DateTime.now(TimeZoneHelper.getDeviceTimeZone()))) {
            navFragment.showToastMessage(translate("past_date"));
            updateCreateButton();
            return;
        }
        start = picked;
        navFragment.showDateAndTime(start.getMillis());
        updateCreateButton();
    }

    public void durationClicked() {
        navFragment.showDurationDialog(durationsAdapter);
    }

    public void durationSelected(int minutes) {
        durationMinutes = minutes;
        updateCreateButton();
    }

    @VisibleForTesting
    boolean isMeetingComplete() {
        // Complete means a non-blank title, at least MIN_PARTICIPANTS recipients, a start and a
        // positive duration.
        return !TextUtils.isEmpty(title.trim()) && recipients.size() >= MIN_PARTICIPANTS && start != null
                && durationMinutes > 0;
    }

    private void updateCreateButton() {
        if (isMeetingComplete()) {
            navFragment.enableCreateMeetingButton(MIN_PARTICIPANTS);
        } else {
            navFragment.disableCreateMeetingButton();
        }
    }

    // ---- saving

    /** The meeting as the form holds it (also what an "edit_meeting" action carries). */
    public Map<String, Object> createMeetingPayload() {
        // "start" is null until a time is picked; "meeting_id" is only set when editing a saved
        // meeting.
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("title", title.trim());
        payload.put("location", location);
        payload.put("notes", notes);
        payload.put("start", start == null ? null : start.getMillis());
        payload.put("duration_minutes", durationMinutes);
        List<Map<String, Object>> participants = new ArrayList<>();
        for (Recipient recipient : recipients) {
            Map<String, Object> participant = new LinkedHashMap<>();
            participant.put("id", recipient.getId());
            participant.put("name", recipient.getToken());
            participants.add(participant);
        }
        payload.put("participants", participants);
        if (meeting != null && meeting.get("_id") != null) {
            payload.put("meeting_id", meeting.get("_id"));
        }
        return payload;
    }

    public void buttonClicked() {
        // Guards calls made while the form is incomplete.
        if (!isMeetingComplete()) {
            return;
        }
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        if (event == null) {
            return;
        }
        Map<String, Object> document = createMeetingPayload();
        // The stored document names itself by "_id", so "meeting_id" is dropped and the owner and
        // event are added.
        document.remove("meeting_id");
        document.put("type", MEETING_TYPE);
        document.put("owner", event.getPersonId());
        document.put("eid", event.getEventId());
        // Carrying the edited document's "_id" and "_rev" is what saves it as a new revision of
        // that document.
        if (meeting != null) {
            document.put("_id", meeting.get("_id"));
            document.put("_rev", meeting.get("_rev"));
        }
        // The button is hidden so it cannot be pressed again while saving.
        navFragment.hideCreateButton();
        navFragment.showCreateProgressBar();
        save(event, document);
    }

    public void deleteMeetingClicked() {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        if (meeting == null || event == null) {
            return;
        }
        // A deletion is a document holding only "_id", "_rev" and "_deleted"; it shares save's
        // success and failure handling.
        Map<String, Object> deletion = new LinkedHashMap<>();
        deletion.put("_id", meeting.get("_id"));
        deletion.put("_rev", meeting.get("_rev"));
        deletion.put("_deleted", true);
        save(event, deletion);
    }

    private void save(PrireRoEvent event, Map<String, Object> document) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) throws Exception {
                // A missing database throws here, which reaches onError rather than failing
                // silently.
                PrireRoDatabase database = event.getEventDatabase();
                if (database == null) {
                    throw new IllegalStateException("No database for " + event);
                }
                return database.create(document);
            }

            @Override
            protected void onSuccess(String id) {
                navFragment.hideCreateProgressBar();
                navFragment.showCreateButton();
                // Leaves the screen only when the fragment is active, has something to pop and its
                // state is not yet saved, since popping after the state is saved throws.
                FragmentManager fragmentManager = navFragment.isActive() ? navFragment.getParentFragmentManager() : null;
                if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0
                        && !fragmentManager.isStateSaved()) {
                    fragmentManager.popBackStack();
                }
            }

            @Override
            protected void onError(Throwable throwable) {
                PrireRoLog.e(TAG, "Meeting not saved", throwable);
                navFragment.hideCreateProgressBar();
                navFragment.showCreateButton();
                navFragment.showToastMessage(trHelper.findBundled("general.operation_failed"));
            }
        }.execute();
    }

    /**
     * Looks for the offered duration with the same minutes and uses its label; a duration not
     * offered, such as 45, shows as "45".
     */
    private String durationText(int minutes) {
        for (int i = 0; i < durationsAdapter.getCount(); i++) {
            NewMeetingNavUi.SuggestionItem item = durationsAdapter.getItem(i);
            if (item != null && Integer.valueOf(minutes).equals(CouchTyper.toInt(item.getValues().get("duration")))) {
                return item.toString();
            }
        }
        return String.valueOf(minutes);
    }

    /**
     * Null without an active event, in which case no person is left out of the search.
     */
    private String ownPersonId() {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        return event == null ? null : event.getPersonId();
    }
}
