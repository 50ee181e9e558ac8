package com.prirero.android.services.job;

import android.app.job.JobParameters;

import androidx.annotation.NonNull;

/**
 * Does the work of a job that the system started.
 */
public interface JobDispatcher {

    void dispatch(@NonNull JobParameters jobParameters);
}
