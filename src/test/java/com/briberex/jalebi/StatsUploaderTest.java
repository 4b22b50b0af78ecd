package com.briberex.jalebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;

import androidx.core.app.JobIntentService;

import com.prilefen.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standins.Servers;

@RunWith(RobolectricTestRunner.class)
public class StatsUploaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);

    @After
    public void tearDown() {
        // JobIntentService keeps the first test's JobScheduler for good; a device has only one
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    @Test
    public void stoppedGameArmsTheUploadAndResumingCancelsIt() throws Exception {
        Game.start(null);
        // Trailing commas keep the empty fields of the row.
        String row = "d1,|g,1,k,p,c,f,ge,100,,,,582";
        String stats = app.getFilesDir().getPath() + "/stats_1";
        FileUtil.putFileContent(stats, row + "\n", false);
        // Stopping the game schedules the upload job, and reopening it cancels the job.
        Game.home();
        assertEquals(StatsUploaderJobScheduler.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        Game.reopen();
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        Game.home();
        // Clearing the server means only rows from this run are counted.
        Servers.stats.reset();
        PendingJobs.run(app);
        // A finished upload sends the row and deletes the stats file.
        assertTrue(Servers.stats.rows().contains(row));
        assertFalse(FileUtil.ifFileExist(stats));
    }
}
