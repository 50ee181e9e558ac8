/*
 * Tests TimeHelper's named timestamps: saveTimeLabel records the current time under a label, and
 * removeTimeLabel returns the elapsed milliseconds and forgets the label.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimeHelperTest {

    @Test
    public void removeTimeLabelGivesTheSpanOnceThenMinusOne() {
        // A label that was never saved gives -1.
        assertEquals(-1, TimeHelper.removeTimeLabel("never_saved"));

        TimeHelper.saveTimeLabel("background");
        // Under Robolectric, SystemClock.sleep advances the test clock, so the span is exactly 5
        // minutes with no real wait. A second removal gives -1 because the label is gone.
        SystemClock.sleep(TimeUnit.MINUTES.toMillis(5));

        assertEquals(TimeUnit.MINUTES.toMillis(5), TimeHelper.removeTimeLabel("background"));
        assertEquals(-1, TimeHelper.removeTimeLabel("background"));
    }
}
