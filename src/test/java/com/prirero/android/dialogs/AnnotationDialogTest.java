/*
 * Tests NewAnnotationDialog on a plain FragmentActivity: its editor starts with the text argument,
 * and OK passes the edited text to onOkButton. It also checks that FastRenderingEditText, given a
 * long text, keeps only a first page. That page ends on a newline and is a prefix of the input.
 * findEditor searches the dialog's view tree depth-first.
 */
package com.prirero.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.prirero.android.ui.views.FastRenderingEditText.FastRenderingEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The annotation editor shows the note's text, pages a long one, and hands back what the user typed. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationDialogTest {

    @Test
    public void okHandsBackTheEditedText() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewAnnotationDialog dialog = new NewAnnotationDialog();
        Bundle args = new Bundle();
        args.putString(NewAnnotationDialog.ANNOTATION_TITLE_ARG, "Note");
        args.putString(NewAnnotationDialog.ANNOTATION_TEXT_ARG, "First draft");
        dialog.setArguments(args);
        // A one-element array lets the anonymous listener store what it receives.
        final String[] ok = new String[1];
        dialog.setNewAnnotationListener(new NewAnnotationDialog.NewAnnotationDialogListener() {
            @Override public void onDialogDismissed() { }
            @Override public void onCancelButton() { }
            @Override public void onOkButton(String text) { ok[0] = text; }
            @Override public void onTextChanged(String text) { }
        });
        dialog.show(activity.getSupportFragmentManager(), "note");
        // Idling runs the show transaction, so getDialog is no longer null.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog shown = (AlertDialog) dialog.getDialog();
        FastRenderingEditText editor = findEditor(shown.getWindow().getDecorView());
        assertEquals("First draft", editor.getText().toString());
        editor.setText("Second draft");
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Second draft", ok[0]);
    }

    @Test
    public void longTextShowsOnlyItsFirstPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StringBuilder text = new StringBuilder();
        // Each line is "line " plus the number plus a newline. That adds 10×1 + 90×2 + 900×3 +
        // 2000×4 = 10890 digits to 3000×6 = 18000 other characters, 28890 in all.
        for (int i = 0; i < 3000; i++) {
            text.append("line ").append(i).append('\n');
        }
        // A null attribute set builds the editor in code, outside any dialog.
        FastRenderingEditText editor = new FastRenderingEditText(activity, null);

        editor.setText(text.toString());

        int shown = editor.getText().length();
        // A length strictly between zero and the input's length shows that the text was cut.
        assertTrue(shown > 0 && shown < text.length());
        // A page ends after a whole line.
        assertEquals('\n', editor.getText().charAt(shown - 1));
        // The page must be the input's own beginning, not some other slice of it.
        assertTrue(text.toString().startsWith(editor.getText().toString()));
    }

    /**
     * Pre-order, depth-first search that returns the first editor met, or null.
     */
    private static FastRenderingEditText findEditor(android.view.View view) {
        if (view instanceof FastRenderingEditText) {
            return (FastRenderingEditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                FastRenderingEditText found = findEditor(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
