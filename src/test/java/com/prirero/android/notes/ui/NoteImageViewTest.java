package com.prirero.android.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A note image view holds its image, overlay and progress bar from its own layout; overlay and progress start hidden. */
@RunWith(RobolectricTestRunner.class)
public class NoteImageViewTest {

    @Test
    public void imageOverlayAndProgressAreInflatedIntoTheView() {
        NoteImageView view = new NoteImageView(Robolectric.setupActivity(Activity.class));

        assertSame(view, view.getImage().getParent());
        assertSame(view, view.getOverlay().getParent());
        assertSame(view, view.getProgressBar().getParent());
        assertEquals(View.GONE, view.getOverlay().getVisibility());
        assertEquals(View.GONE, view.getProgressBar().getVisibility());
    }
}
