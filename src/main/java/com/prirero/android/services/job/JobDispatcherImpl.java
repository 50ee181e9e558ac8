/*
 * Routes a scheduled job to its handler by the integer job kind stored under JOB_KIND in the job
 * extras. Only the notification kind has a handler; other kinds are ignored.
 */
package com.prirero.android.services.job;

import android.app.job.JobParameters;

import androidx.annotation.NonNull;

import com.prirero.android.notification.NotificationDispatcher;

public class JobDispatcherImpl implements JobDispatcher {

    public static final String JOB_KIND = "JOB_KIND";


    public static JobDispatcherImpl getInstance() {

        return SingletonHelper.INSTANCE;
    }

    @Override
    public void dispatch(@NonNull JobParameters jobParameters) {

        if (jobParameters == null) {
            throw new RuntimeException("JobParameters are NULL!");
        }

        // A missing JOB_KIND extra reads as 0, so fromInt decides what 0 maps to.
        JobKindType type = JobKindType.fromInt(jobParameters.getExtras().getInt(JOB_KIND));

        switch (type) {
            case NOTIFICATION:
                NotificationDispatcher.getInstance().dispatch(jobParameters);
                break;

            default:
                break;

        }

    }

    private JobDispatcherImpl() {

    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialisation makes that creation happen only once.
     */
    private static class SingletonHelper {

        private static final JobDispatcherImpl INSTANCE = new JobDispatcherImpl();

    }
}
