package com.briberex.jalebi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.support.v4.app.BgUploadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StatsUploaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);

    @After
    public void tearDown() {
        StatsUploaderNetworkChangeReceiver.setAppInBackground(false);
        // JobIntentService keeps the first test's JobScheduler for good; a device has only one
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    @Test
    public void networkChangeInTheBackgroundAndTheJobStartTheUpload() {
        assertEquals("", uploadsAfterNetworkChange());
        StatsUploaderNetworkChangeReceiver.setAppInBackground(true);
        assertEquals(BgUploadService.class.getName(), uploadsAfterNetworkChange());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("", uploadsAfterNetworkChange());

        Robolectric.buildService(StatsUploaderJobScheduler.class).create().get().onStartJob(null);
        assertEquals(BgUploadService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
    }

    /** The service of the job the network change enqueued, or "". */
    private String uploadsAfterNetworkChange() {
        app.sendBroadcast(new Intent(app, StatsUploaderNetworkChangeReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        String service = jobs.getAllPendingJobs().isEmpty() ? "" : jobs.getAllPendingJobs().get(0).getService().getClassName();
        jobs.cancelAll();
        return service;
    }
}
