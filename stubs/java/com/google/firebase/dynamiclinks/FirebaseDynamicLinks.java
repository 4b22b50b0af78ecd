/*
 * Stand-in for Firebase Dynamic Links, which no registry serves. No link is resolved over the
 * network: getDynamicLink reads the intent itself. If the intent carries a data Uri (the link the
 * app was opened with), the task succeeds with that link, stamped with the time it was read;
 * otherwise it succeeds with null, as the real SDK does when there is no link. Listeners are told
 * later, on the main looper. Reading the intent cannot fail, so failure listeners are never called.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri link = intent == null ? null : intent.getData();
        PendingDynamicLinkData data = link == null
                ? null : new PendingDynamicLinkData(link, System.currentTimeMillis());
        return Tasks.forResult(data);
    }
}
