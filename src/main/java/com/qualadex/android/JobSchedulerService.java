package com.qualadex.android;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * A scheduled service that is to process scheduled Intent actions.
 */
public class JobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Debug.v("jobId: %s", params.getJobId());

        // All work runs inside this call, so the job is finished when the method returns.
        TransitionHelper.processJobScheduler(getApplicationContext(), params.getExtras());

        // Return false, as we aren't offloading work to another thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Debug.v("params: %s", params);

        // Return false so if the JobSchedule stops, we don't reschedule the job.
        return false;
    }
}
