package com.briberex.jalebi;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import androidx.support.v4.app.BgUploadService;

/**
 * The job that uploads the game's stats while the app is in the background: it hands the files
 * directory to BgUploadService.
 */
public class StatsUploaderJobScheduler extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        BgUploadService.enqueueWork(this, new Intent().putExtra("path", getFilesDir().getPath()));
        // false, because the work goes on in BgUploadService, so this job is finished at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false, because there is nothing to reschedule once the work has been handed on.
        return false;
    }
}
