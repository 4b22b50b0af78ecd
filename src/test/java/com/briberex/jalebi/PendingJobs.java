package com.briberex.jalebi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Android's job scheduler for the start and the tests (robolectric.properties): Robolectric's keeps
 * the jobs and drops the work enqueued with them (JobIntentService's); this one keeps the work, and
 * {@link #run} runs the pending jobs as the system does, through each service's job binder.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class PendingJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * Work is kept per job id, since the parent drops it.
     */
    private final Map<Integer, Queue<JobWorkItem>> work = new ConcurrentHashMap<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.computeIfAbsent(job.getId(), id -> new ConcurrentLinkedQueue<>()).add(item);
        // The parent still records the job, so getAllPendingJobs lists it.
        return super.enqueue(job, item);
    }

    /**
     * Starts each pending job's service, hands it the job's work and waits until it asks for more
     * or is done; jobs scheduled meanwhile run too.
     */
    public static void run(Context context) throws Exception {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        PendingJobs jobs = Shadow.extract(scheduler);
        List<JobInfo> pending;
        while (!(pending = scheduler.getAllPendingJobs()).isEmpty()) {
            JobInfo job = pending.get(0);
            // Cancelling before the run means a job scheduled again while running shows up as
            // pending anew. The loop ends only when none is pending.
            scheduler.cancel(job.getId());
            // A job with no work gets an empty queue, so its first dequeueWork finishes it.
            Queue<JobWorkItem> items = jobs.work.getOrDefault(job.getId(), new ConcurrentLinkedQueue<>());
            jobs.work.remove(job.getId());
            CountDownLatch done = new CountDownLatch(1);
            IJobCallback callback = (IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                    new Class<?>[] {IJobCallback.class}, (proxy, method, args) -> {
                        if (!method.getName().equals("dequeueWork")) {
                            // a plain job service is done when it says its job no longer runs
                            if (method.getName().equals("jobFinished")
                                    || method.getName().equals("acknowledgeStartMessage") && !(Boolean) args[1]) {
                                done.countDown();
                            }
                            // Any other callback gets true, or null where it returns nothing.
                            return method.getReturnType() == boolean.class ? true : null;
                        }
                        // Work is handed out one item per dequeueWork. Null means none is left,
                        // and the job is done.
                        JobWorkItem next = items.poll();
                        if (next == null) {
                            done.countDown();
                        }
                        return next;
                    });
            Binder binder = new Binder();
            binder.attachInterface(callback, IJobCallback.class.getName());
            Service service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class))
                    .create().get();
            // The service's onBind returns its job binder, and the job starts through that binder.
            IJobService.Stub.asInterface(service.onBind(new Intent())).startJob(new JobParameters(binder, null, job.getId(), job.getExtras(), null, null,
                    0, false, false, false, null, null, null));
            // The wait is at most 3000 rounds of 10 ms, about 30 s. After that the next job runs
            // even if this one never finished.
            for (int waited = 0; !done.await(10, TimeUnit.MILLISECONDS) && waited < 3000; waited++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Work the service posted last is handled before the next job.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
