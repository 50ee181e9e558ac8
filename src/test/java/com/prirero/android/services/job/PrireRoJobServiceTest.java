/*
 * Robolectric tests that call PrireRoJobService.onStartJob directly, on JobParameters built by
 * reflection. One set of extras comes from a notification that NotificationDispatcher.schedule put
 * in the JobScheduler, the other matches no known kind. onStartJob must return false in both
 * cases, and only the scheduled notification may post anything.
 */
package com.prirero.android.services.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;

import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.notification.NotificationDispatcher;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A notification scheduled as a job is shown when the system runs the job through PrireRoJobService. */
@RunWith(RobolectricTestRunner.class)
public class PrireRoJobServiceTest {

    @Test
    public void aScheduledNotificationJobShowsItsNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The message is built as a map and converted by the app's shared ObjectMapper, so its
        // keys follow MessageInfo's JSON names.
        Map<String, Object> message = new HashMap<>();
        message.put("title", "Keynote");
        message.put("body", "Starts in 10 minutes");
        AppScriptInfo script = new AppScriptInfo();
        script.setJsPath("agenda/open");
        // The test does not wait for the job to be due: it takes the pending job from the
        // scheduler and runs it at once.
        NotificationDispatcher.schedule(app, "keynote-reminder",
                ObjectMapperFactory.getObjectMapper().convertValue(message, MessageInfo.class), script, 600_000);
        // get(0) relies on this schedule call having left exactly one pending job; its extras
        // carry all the service reads.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);

        // false from onStartJob means no work goes on after the call, so the notification must
        // already be posted.
        assertFalse(runJob(job.getExtras()));

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Keynote", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aJobOfNoKnownKindDoesNothing() throws Exception {
        PersistableBundle extras = new PersistableBundle();
        // A title alone matches no kind the service handles, so nothing is posted.
        extras.putString("title", "Keynote");
        assertFalse(runJob(extras));
        assertTrue(notifications().isEmpty());
    }

    private static boolean runJob(PersistableBundle extras) throws Exception {
        // create() attaches the service to the test application before onStartJob runs.
        PrireRoJobService service = Robolectric.buildService(PrireRoJobService.class).create().get();
        return service.onStartJob(jobParameters(extras));
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** JobParameters has no public constructor: the system's one, with the extras and defaults. */
    private static JobParameters jobParameters(PersistableBundle extras) throws Exception {
        // Takes the declared constructor with the most parameters, the one expected to accept the
        // extras.
        Constructor<?> widest = null;
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || constructor.getParameterCount() > widest.getParameterCount()) {
                widest = constructor;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        // Only PersistableBundle, int, boolean and long parameters get values (the extras, 0,
        // false, 0L); a parameter of any other type stays null.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PersistableBundle.class) {
                args[i] = extras;
            } else if (types[i] == int.class) {
                args[i] = 0;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            }
        }
        // setAccessible is needed because the constructor is not public.
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }
}
