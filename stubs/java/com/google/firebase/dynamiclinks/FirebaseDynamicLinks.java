/*
 * Stand-in for Firebase Dynamic Links, which no registry serves. No link is resolved over the
 * network: getDynamicLink reads the intent itself. If the intent carries a data Uri (the link the
 * app was opened with), the task succeeds with that link, stamped with the time it was read;
 * otherwise it succeeds with null, as the real SDK does when there is no link. Listeners are told
 * later, on the main looper. Reading the intent cannot fail, so failure listeners are never called.
 */
package com.google.firebase.dynamiclinks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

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
        return new LinkTask(data);
    }

    private static final class LinkTask extends Task<PendingDynamicLinkData> {
        private final PendingDynamicLinkData result;

        LinkTask(PendingDynamicLinkData result) {
            this.result = result;
        }

        @Override
        public Task<PendingDynamicLinkData> addOnSuccessListener(Activity activity,
                OnSuccessListener<? super PendingDynamicLinkData> listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
            return this;
        }

        @Override
        public Task<PendingDynamicLinkData> addOnFailureListener(Activity activity,
                OnFailureListener listener) {
            return this;
        }
    }
}
