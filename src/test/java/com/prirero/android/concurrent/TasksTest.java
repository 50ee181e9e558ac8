/*
 * Checks that the concurrency helpers run their work off the main thread and then deliver the
 * outcome (a result, an error, or plain success) on the main looper's thread. Each test records
 * into delivered and callbackThreads from inside its callback, then calls awaitCallback, which
 * drives the main looper until something arrives and asserts the delivery count and thread. JUnit
 * makes a new instance for each test method, so both lists start empty in every test.
 */
package com.prirero.android.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Background work, then the result or the error on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /**
     * Filled only by the callbacks under test; awaitCallback polls its size and the tests read its
     * first element.
     */
    private final List<Object> delivered = new ArrayList<>();
    /**
     * The thread each recording callback ran on; awaitCallback compares its first entry with the
     * main looper's thread.
     */
    private final List<Thread> callbackThreads = new ArrayList<>();

    /** Runs main-thread messages until a callback arrived (the work runs on another thread). */
    private void awaitCallback() throws InterruptedException {
        // At most 500 rounds of 10 ms sleep, so about five seconds, and it stops as soon as
        // anything is delivered; on timeout the size assertion below fails.
        for (int i = 0; i < 500 && delivered.isEmpty(); i++) {
            // Runs whatever the worker has posted to the main looper so far; without this the
            // callback would not run while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one delivery, so a task that called both its success and error callbacks fails
        // here if both arrived in time.
        assertEquals(1, delivered.size());
        assertSame(Looper.getMainLooper().getThread(), callbackThreads.get(0));
    }

    @Test
    public void asyncTaskResultArrivesOnMainThread() throws Exception {
        new AsyncTask<Integer, Void, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                // Proves the work is not on the main looper's thread.
                assertTrue(Looper.myLooper() != Looper.getMainLooper());
                // With execute(2, 3), params is {2, 3}, so the result is 5.
                return params[0] + params[1];
            }

            @Override
            protected void onSuccess(Integer result) {
                callbackThreads.add(Thread.currentThread());
                delivered.add(result);
            }
        }.execute(2, 3);

        awaitCallback();
        assertEquals(5, delivered.get(0));
    }

    @Test
    public void asyncTaskExceptionArrivesInOnErrorOnMainThread() throws Exception {
        // Kept so the test can check that onError receives this same object, not a wrapper or
        // copy.
        final IllegalStateException failure = new IllegalStateException("no db");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                throw failure;
            }

            @Override
            protected void onSuccess(String result) {
                // Records no thread, so if this path ran instead of onError, the first delivery
                // would be "success" and the identity check fails.
                delivered.add("success");
            }

            @Override
            protected void onError(Throwable throwable) {
                callbackThreads.add(Thread.currentThread());
                delivered.add(throwable);
            }
        }.executeForCbl();

        awaitCallback();
        assertSame(failure, delivered.get(0));
    }

    @Test
    public void simpleTaskRunsPreExecuteFirstAndErrorOnMainThread() throws Exception {
        final List<String> steps = new ArrayList<>();
        new SimpleTask() {
            @Override
            protected void onPreExecute() {
                steps.add("pre");
            }

            @Override
            protected void doInBackground() throws Exception {
                steps.add("work");
                throw new Exception("failed");
            }

            @Override
            protected void onError(Throwable throwable) {
                callbackThreads.add(Thread.currentThread());
                delivered.add(throwable.getMessage());
            }
        }.executeSerial();

        // Checked before any waiting, so it needs onPreExecute to have run by the time
        // executeSerial returns.
        assertEquals("pre", steps.get(0));
        awaitCallback();
        assertEquals("failed", delivered.get(0));
        // Only "pre" and "work": the background step ran exactly once and no other hook added a
        // step.
        assertEquals(2, steps.size());
    }

    @Test
    public void simpleTaskSuccessOnMainThread() throws Exception {
        new SimpleTask() {
            @Override
            protected void doInBackground() {
            }

            @Override
            protected void onSuccess() {
                callbackThreads.add(Thread.currentThread());
                delivered.add("done");
            }
        }.execute();

        // Passes once onSuccess has delivered once, on the main thread.
        awaitCallback();
    }
}
