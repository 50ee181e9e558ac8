/*
 * Stands in for every future a killed executor hands back. It is one shared instance with zero
 * delay that reports itself done and cancelled, and both get methods yield null.
 */
package com.prirero.android.appscripts.rhino;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * What a killed executor returns for work it was given: already cancelled, no result.
 */
@SuppressWarnings("rawtypes")
public final class NullStateScheduledFuture implements ScheduledFuture {

    public static final NullStateScheduledFuture instance = new NullStateScheduledFuture();

    private NullStateScheduledFuture() {
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        // Compares as a zero delay against the other's delay in milliseconds: against a future 500
        // ms away it gives -1, so this one sorts first.
        return Long.compare(0, ((Delayed) o).getDelay(TimeUnit.MILLISECONDS));
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return true;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public Object get() {
        return null;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) {
        return null;
    }
}
