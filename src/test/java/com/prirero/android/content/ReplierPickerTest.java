/*
 * Parses an interactive session whose comment settings hold a repliers nav doc over the persons
 * view, titled "{{fname}} {{lname}}". A CommentFragment for that session is committed into the
 * activity. The test taps the replier field, picks the first entry of the "replier_picker" dialog,
 * and expects the field to show that person's name.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.CommentFragment;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comment box of a session with repliers: the replier field opens the picker of the event's people (by last name). */
@RunWith(RobolectricTestRunner.class)
public class ReplierPickerTest {

    @Test
    public void pickedReplierIsShownInTheCommentBox() throws Exception {
        SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        CommentFragment box = new CommentFragment();
        box.setInteractiveSession(ObjectMapperFactory.getObjectMapper().readValue(
                "{\"_id\":\"is-1\",\"comments\":{\"method\":\"db\",\"repliers\":{\"_id\":\"repliers\","
                        + "\"title\":\"Ask whom?\",\"ds\":{\"view\":\"content/persons\"},"
                        + "\"templates\":{\"title\":\"{{fname}} {{lname}}\"}}}}", InteractiveSession.class));
        // commitNow runs the transaction at once, so getView on the next line is not null.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_container, box).commitNow();
        TextView replierField = box.getView().findViewById(R.id.replier_field);

        // The field may gain its click listener only after the commit, and performClick does
        // nothing without one.
        SampleEventFixture.waitFor(replierField::hasOnClickListeners);
        replierField.performClick();
        // Running the posted tasks lets the picker's show transaction complete before its fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker belongs to the comment box's child fragment manager, not to the activity's.
        AlertDialog picker = (AlertDialog) ((DialogFragment) box.getChildFragmentManager().findFragmentByTag("replier_picker")).getDialog();
        ListView list = picker.getListView();
        // Builds the row view for position 0 and dispatches an item click for position 0, id 0, to
        // the list's item listener.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Carol Duarte", replierField.getText().toString());
    }
}
