/*
 * Shows dialog fragments over a fresh PrireRoActivity and reads back their AlertDialogs. Each show
 * and click is followed by idling the main looper so it takes effect. Three cases are covered. A
 * yes/no question routes each button to its own listener, and the form with one listener still
 * handles yes. A blocker turns an escaped line break into a real one, links its URL, and reports
 * its counter on agreement. The two storage messages show fixed texts, cannot be cancelled, and
 * stay up after back. findTextView finds a text view breadth-first by its content.
 */
package com.prirero.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prirero.android.PrireRoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs shown over the app: a script's yes/no question, a node's blocker, the storage
 * messages.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Rebuilt before each test by setUp, so dialogs from one test never reach another.
     */
    private PrireRoActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
    }

    @Test
    public void yesNoAnswersGoToTheirOwnListeners() {
        List<String> answers = new ArrayList<>();
        YesNoDialog question = new YesNoDialog();
        // The listeners are yes then no, each adding its own word to the shared list.
        question.showSelf("Beacons", "Scan for beacons?", (d, w) -> answers.add("yes"), (d, w) -> answers.add("no"));
        idle();
        alert(question).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        YesNoDialog again = new YesNoDialog();
        // The overload with only a yes listener; only its positive button is pressed.
        again.showSelf("Beacons", "Scan for beacons?", (d, w) -> answers.add("yes"));
        idle();
        alert(again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The list's order proves that the first dialog's negative click reached the no listener
        // and the second's positive click reached yes.
        assertEquals("[no, yes]", answers.toString());
    }

    @Test
    public void blockerShowsPlainTextWithLinksAndAgreementCarriesItsCounter() {
        List<String> answers = new ArrayList<>();
        BlockerDialog blocker = new BlockerDialog();
        Bundle args = new Bundle();
        args.putString(BlockerDialog.TITLE_ARG, "Terms");
        // The Java escape puts a backslash and an n into the string, not a newline. The assertion
        // below expects a real line break, so the dialog converts the pair.
        args.putString(BlockerDialog.MESSAGE_ARG, "Read https://example.org/terms\\nthen agree");
        args.putString(BlockerDialog.CANCEL_BUTTON_TEXT_ARG, "No");
        args.putString(BlockerDialog.NEXT_BUTTON_TEXT_ARG, "Agree");
        // The counter 2 must come back through onBlockerAgreed.
        args.putInt(BlockerDialog.CPT_ARG, 2);
        blocker.setArguments(args);
        blocker.setListener(new BlockerDialog.BlockerDialogListener() {
            @Override
            public void onBlockerAgreed(int cpt) {
                answers.add("agreed " + cpt);
            }

            @Override
            public void onBlockerNotAgreed() {
                answers.add("not agreed");
            }
        });
        blocker.show(activity.getSupportFragmentManager(), "blocker");
        idle();

        // Found by its content, with no assumption about which view id holds the message.
        TextView message = findTextView(alert(blocker), "then agree");
        assertEquals("Read https://example.org/terms\nthen agree", message.getText().toString());
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        // Only the first span is checked; it must carry the URL exactly as written.
        assertEquals("https://example.org/terms", links[0].getURL());
        alert(blocker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[agreed 2]", answers.toString());
    }

    @Test
    public void storageMessagesCannotBeClosedByTheUser() {
        InsufficientSpaceDialog insufficient = new InsufficientSpaceDialog();
        insufficient.show(activity.getSupportFragmentManager(), "insufficient_storage");
        NoStorageDialog noStorage = new NoStorageDialog();
        noStorage.show(activity.getSupportFragmentManager(), "no_sd_card");
        idle();

        assertEquals("Free some space on your device and try again.", message(insufficient));
        assertEquals("Insert an SD card to store the event's files.", message(noStorage));
        // Neither dialog may be cancelable.
        assertFalse(insufficient.isCancelable() || noStorage.isCancelable());
        // Back on a non-cancelable dialog must not dismiss it, which the final assertion confirms.
        alert(insufficient).onBackPressed();
        alert(noStorage).onBackPressed();
        idle();
        assertTrue(alert(insufficient).isShowing() && alert(noStorage).isShowing());
    }

    private static AlertDialog alert(DialogFragment fragment) {
        return (AlertDialog) fragment.getDialog();
    }

    private static String message(DialogFragment fragment) {
        // android.R.id.message is the standard message view of an AlertDialog.
        return ((TextView) alert(fragment).findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Breadth-first, using the list as a queue: remove(0) takes the oldest view and its children
     * go to the end.
     */
    private static TextView findTextView(AlertDialog dialog, String containing) {
        List<android.view.View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View view = views.remove(0);
            if (view instanceof TextView && ((TextView) view).getText().toString().contains(containing)) {
                return (TextView) view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        // Failing here gives a clear message instead of a null pointer later in the test.
        throw new AssertionError("No text with " + containing);
    }

    private static void idle() {
        // Runs every task pending on the main looper, including fragment transactions and click
        // handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
