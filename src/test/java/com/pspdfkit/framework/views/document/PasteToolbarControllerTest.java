/*
 * Installs a PasteManager in a PdfFragment that always allows pasting and records the page and
 * point of each paste. With the fragment attached, the test opens the paste toolbar for page 0 at
 * (30, 40) and clicks its paste item. It then expects exactly one recorded paste at that page and
 * point, and the popup closed.
 */
package com.pspdfkit.framework.views.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.R;
import com.pspdfkit.framework.PasteManager;
import com.pspdfkit.ui.PdfFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;

/** The paste menu: shown where the user asked to paste, it pastes there and closes. */
@RunWith(RobolectricTestRunner.class)
public class PasteToolbarControllerTest {

    @Test
    public void pasteMenuPastesAtThePointItWasOpenedFor() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        List<String> pasted = new ArrayList<>();
        PdfFragment fragment = new PdfFragment();
        fragment.setPasteManager(new PasteManager() {
            @Override
            public boolean canPaste() {
                // Always true, so the paste item is available whenever the toolbar is shown.
                return true;
            }

            @NonNull
            @Override
            public Completable paste(int pageIndex, @NonNull PointF position) {
                // Completable.fromAction runs only when subscribed, so an entry in pasted proves
                // the controller both called paste and subscribed to the result.
                return Completable.fromAction(() -> pasted.add(pageIndex + " " + position.x + "," + position.y));
            }
        });
        // commitNow attaches the fragment synchronously before the controller anchors its popup to
        // it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        new PasteToolbarController(fragment).showPasteToolbar(0, 30f, 40f);
        // Robolectric's application shadow keeps the popup window shown most recently, which is
        // the paste menu just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.pspdf__text_selection_toolbar_item_paste_annotation).performClick();

        // Float coordinates are concatenated as 30.0 and 40.0, giving the single string "0
        // 30.0,40.0".
        assertEquals(List.of("0 30.0,40.0"), pasted);
        // After the paste, the menu must have closed itself.
        assertFalse(menu.isShowing());
    }
}
