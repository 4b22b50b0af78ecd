package com.briberex.jalebi;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The job that uploads the game's stats while the app is in the background.
 */
public class StatsUploaderJobScheduler extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
