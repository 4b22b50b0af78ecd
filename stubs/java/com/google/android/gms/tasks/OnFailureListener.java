/*
 * Stand-in for Google Play services Tasks, which no registry serves: called with the exception a
 * task failed with.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
