/*
 * Stand-in for Google Play services Tasks, which no registry serves: tasks that are already
 * complete. Listeners are told later, on the main looper, as the real tasks do.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Complete<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Complete<>(null, e);
    }

    private static final class Complete<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        Complete(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
            if (exception == null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
            }
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
            if (exception != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
            }
            return this;
        }
    }
}
