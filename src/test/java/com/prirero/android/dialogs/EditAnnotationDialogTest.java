/*
 * Checks that the negative button of the annotation edit dialog reaches the edit listener's cancel
 * callback rather than the new-annotation listener's cancel, and that the dialog then closes. The
 * test fills the dialog's arguments and registers both listeners, all writing into one list. It
 * then shows the dialog on a Robolectric activity, clicks the button and compares the recorded
 * calls and their order.
 */
package com.prirero.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The edit dialog of an annotation's text: Delete reports through the edit listener, not as the new-annotation cancel. */
@RunWith(RobolectricTestRunner.class)
public class EditAnnotationDialogTest {

    @Test
    public void deleteIsReportedAsTheEditCancelAndTheDialogCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EditAnnotationDialog dialog = new EditAnnotationDialog();
        Bundle args = new Bundle();
        // The edit dialog is given its starting text under the key defined on NewAnnotationDialog.
        args.putString(NewAnnotationDialog.ANNOTATION_TEXT_ARG, "Old note");
        dialog.setArguments(args);
        List<String> heard = new ArrayList<>();
        dialog.setEditAnnotationListener(new EditAnnotationDialog.EditAnnotationDialogListener() {
            @Override public void onEditOkButton(String text) { heard.add("ok " + text); }
            @Override public void onEditCancelButton() { heard.add("delete"); }
        });
        // Both listeners write to the same list, so a call routed the wrong way shows up in it as
        // "cancel" or "new ok".
        dialog.setNewAnnotationListener(new NewAnnotationDialog.NewAnnotationDialogListener() {
            @Override public void onDialogDismissed() { heard.add("dismissed"); }
            @Override public void onCancelButton() { heard.add("cancel"); }
            @Override public void onOkButton(String text) { heard.add("new ok"); }
            @Override public void onTextChanged(String text) { }
        });
        dialog.show(activity.getSupportFragmentManager(), "editAnnotation");
        // Idling the main looper lets the fragment transaction run, so getDialog returns the
        // created AlertDialog before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The edit cancel must come first and the dismissal after it, with no "cancel" entry
        // between them.
        assertEquals(List.of("delete", "dismissed"), heard);
    }
}
