/*
 * Job service entry point that forwards every started job to the shared dispatcher.
 */
package com.prirero.android.services.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class PrireRoJobService extends JobService {


    private JobDispatcherImpl jobDispatcher;

    public PrireRoJobService() {

        jobDispatcher = JobDispatcherImpl.getInstance();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        if (jobParameters == null) {
            throw new RuntimeException("JobParameters are NULL!");
        }

        jobDispatcher.dispatch(jobParameters);

        // Returning false tells the system the job finished within this call; the false from
        // onStopJob asks for no reschedule.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }


}
