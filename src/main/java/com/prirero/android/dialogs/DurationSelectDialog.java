/*
 * Lets the user pick a meeting duration from an adapter supplied by the caller. Picking an item
 * reads "duration" and "title" from its values map, converts them with CouchTyper, passes them to
 * the listener, and dismisses. The adapter and listener must both be set before the dialog is
 * created. They survive configuration changes only because the instance is retained; otherwise
 * onDestroyView clears them.
 */
package com.prirero.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.modules.meeting.NewMeetingNavUi;

import java.util.Map;

public class DurationSelectDialog extends DialogFragment {
    private final static TrHelper trHelper = TrHelper.getInstance();

    private ArrayAdapter<NewMeetingNavUi.SuggestionItem> durationsAdapter;
    private DurationSelectDialogListener durationSelectDialogListener;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        setRetainInstance(true);

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(trHelper.find("newmeeting_nav.select_duration"))
                .setCancelable(true)
                .setAdapter(durationsAdapter, (dialog, which) -> {
                    // A null item skips the listener, but the dialog is still dismissed.
                    NewMeetingNavUi.SuggestionItem sItem = durationsAdapter.getItem(which);
                    if (sItem != null) {
                        final Map<String, Object> props = sItem.getValues();
                        // The listener is not null-checked, so it must be set before any item can
                        // be picked.
                        durationSelectDialogListener.onDurationSelected(
                                CouchTyper.toInt(props.get("duration")),
                                CouchTyper.toString(props.get("title")));
                    }
                    dismiss();
                }).create();
    }

    @Override
    public void onDestroyView() {
        // Both references are dropped with the view, unless the view is only being recreated for a
        // configuration change. Set them again before showing this fragment anew.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            durationsAdapter = null;
            durationSelectDialogListener = null;
        }

        super.onDestroyView();
    }

    public void setDurationSelectDialogListener(final DurationSelectDialogListener durationSelectDialogListener) {
        this.durationSelectDialogListener = durationSelectDialogListener;
    }

    public void setDurationsAdapter(final ArrayAdapter<NewMeetingNavUi.SuggestionItem> itemAdapter) {
        durationsAdapter = itemAdapter;
    }

    public interface DurationSelectDialogListener {
        void onDurationSelected(int duration, String localizedDuration);
    }

}
