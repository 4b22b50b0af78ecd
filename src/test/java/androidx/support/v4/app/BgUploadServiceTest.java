package androidx.support.v4.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.briberex.jalebi.PendingJobs;
import com.prilefen.utils.FileUtil;
import com.prilefen.utils.StatsAlarmReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import standins.Servers;

@RunWith(RobolectricTestRunner.class)
public class BgUploadServiceTest {
    /**
     * Two rows of one stats file. Both must reach a server intact for the upload to count.
     */
    private static final List<String> ROWS = Arrays.asList("d1,|g,1,k,p,c,f,ge,100,,,,582", "d1,|g,2,k,p,c,f,ge,160,,,,582");
    private final Application app = RuntimeEnvironment.getApplication();
    private final String dir = app.getFilesDir().getPath();

    @Before
    public void setUp() {
        Servers.startAll();
        Servers.stats.reset();
        Servers.statsFallback.reset();
        // A stats file and an unrelated file are written, so the test shows that only stats files
        // are uploaded and removed.
        FileUtil.putFileContent(dir + "/stats_1", ROWS.get(0) + "\n" + ROWS.get(1) + "\n", false);
        FileUtil.putFileContent(dir + "/other", "not stats", false);
    }

    @After
    public void tearDown() {
        // JobIntentService keeps the first test's JobScheduler for good; a device has only one
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    @Test
    public void alarmUploadsTheStatsFiles() throws Exception {
        List<JobInfo> jobs = alarm();
        // The alarm hands the upload to BgUploadService as a scheduled job rather than starting it
        // directly.
        assertEquals(BgUploadService.class.getName(), jobs.get(0).getService().getClassName());

        PendingJobs.run(app);
        assertTrue(Servers.stats.rows().containsAll(ROWS));
        assertFalse(FileUtil.ifFileExist(dir + "/stats_1"));
        assertTrue(FileUtil.ifFileExist(dir + "/other"));
    }

    @Test
    public void filesStayWhenBothServersAnswerAnError() throws Exception {
        Servers.stats.answer(500);
        Servers.statsFallback.answer(503);
        alarm();
        PendingJobs.run(app);
        // Even with both servers answering errors, the fallback was still sent the rows, and the
        // file is kept for a later try.
        assertTrue(Servers.statsFallback.rows().containsAll(ROWS));
        assertTrue(FileUtil.ifFileExist(dir + "/stats_1"));
    }

    /** Fires the stats alarm; the jobs then pending. */
    private List<JobInfo> alarm() {
        app.sendBroadcast(new Intent(app, StatsAlarmReceiver.class));
        // The receiver runs on the main looper. It is idled so the job is scheduled before the
        // pending jobs are read.
        shadowOf(Looper.getMainLooper()).idle();
        return app.getSystemService(JobScheduler.class).getAllPendingJobs();
    }
}
