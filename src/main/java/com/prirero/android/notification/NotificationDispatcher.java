package com.prirero.android.notification;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.services.job.JobDispatcherImpl;
import com.prirero.android.services.job.JobKindType;
import com.prirero.android.services.job.PrireRoJobService;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Local notifications shown at a later time: {@link #schedule} stores the notification in a job's extras
 * (kind NOTIFICATION), and when the system runs the job {@link #dispatch} shows it.
 */
public class NotificationDispatcher {

    private static final String TAG = "NotificationDispatcher";

    static final String EXTRA_NOTIFICATION_ID = "notification_group_id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_BODY = "body";
    /** The app script as JSON. */
    static final String EXTRA_APP_SCRIPT = "app_script";

    private static final NotificationDispatcher INSTANCE = new NotificationDispatcher();

    public static NotificationDispatcher getInstance() {
        return INSTANCE;
    }

    private NotificationDispatcher() {
    }

    /**
     * Shows the notification the job carries; a job without a title and body shows nothing.
     */
    public void dispatch(@NonNull JobParameters jobParameters) {
        final PersistableBundle extras = jobParameters.getExtras();
        final Map<String, Object> message = new HashMap<>();
        message.put("title", extras.getString(EXTRA_TITLE));
        message.put("body", extras.getString(EXTRA_BODY));
        if (message.get("title") == null && message.get("body") == null) {
            PrireRoLog.w(TAG, "Scheduled notification without a message: job " + jobParameters.getJobId());
            return;
        }
        AppScriptInfo appScriptInfo = null;
        final String scriptJson = extras.getString(EXTRA_APP_SCRIPT);
        if (scriptJson != null) {
            try {
                appScriptInfo = ObjectMapperFactory.getObjectMapper().readValue(scriptJson, AppScriptInfo.class);
            } catch (IOException e) {
                PrireRoLog.e(TAG, "Unreadable app script of scheduled notification: " + scriptJson, e);
            }
        }
        NotificationHelper.getInstance().displayNotification(extras.getString(EXTRA_NOTIFICATION_ID),
                ObjectMapperFactory.getObjectMapper().convertValue(message, MessageInfo.class), appScriptInfo);
    }

    /**
     * Shows the message (with its tap script, may be null) after the delay, through PrireRoJobService.
     * The job id is the notification's id, so scheduling the same group again replaces the pending one.
     *
     * @return the job id
     */
    public static int schedule(Context context, @NonNull String notificationId, @NonNull MessageInfo message,
                               @Nullable AppScriptInfo appScriptInfo, long delayMillis) throws IOException {
        final PersistableBundle extras = new PersistableBundle();
        extras.putInt(JobDispatcherImpl.JOB_KIND, JobKindType.NOTIFICATION.getValue());
        extras.putString(EXTRA_NOTIFICATION_ID, notificationId);
        extras.putString(EXTRA_TITLE, message.getTitle());
        extras.putString(EXTRA_BODY, message.getBody());
        if (appScriptInfo != null) {
            extras.putString(EXTRA_APP_SCRIPT, ObjectMapperFactory.getObjectMapper().writeValueAsString(appScriptInfo));
        }
        final int jobId = notificationId.hashCode();
        final JobInfo job = new JobInfo.Builder(jobId, new ComponentName(context, PrireRoJobService.class))
                .setMinimumLatency(delayMillis)
                .setOverrideDeadline(delayMillis)
                .setExtras(extras)
                .build();
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler.schedule(job) != JobScheduler.RESULT_SUCCESS) {
            throw new IOException("The system refused the notification job " + notificationId);
        }
        return jobId;
    }
}
