package androidx.support.v4.app;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.prilefen.StatsController;
import com.prilefen.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Uploads the stats files the game leaves in the directory named by the "path" extra: each file
 * named stats* holds rows as StatsController builds them, one a line. A file is posted whole to
 * the stats server (or its fallback) and deleted once one of them takes it; otherwise it stays for
 * the next upload.
 */
public class BgUploadService extends JobIntentService {
    /**
     * Every enqueue uses this one id, as JobIntentService expects a single job id for each service
     * class.
     */
    private static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, BgUploadService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // listFiles gives null when the path is not a readable directory, and then nothing is
        // uploaded.
        File[] files = new File(intent.getStringExtra("path")).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().startsWith("stats")) {
                continue;
            }
            StringBuilder rows = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String row;
                while ((row = reader.readLine()) != null) {
                    rows.append(row).append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A file that cannot be read through is skipped and kept, so a partial read is
                // never sent and then deleted.
                continue;
            }
            // The file is deleted only after a successful send; a failed send leaves it for the
            // next run.
            if (StatsController.send("", rows.toString())) {
                FileUtil.fileDelete(file.getPath());
            }
        }
    }
}
