/*
 * Stand-in for Google Play services Tasks, which no registry serves: called with a task's result.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
