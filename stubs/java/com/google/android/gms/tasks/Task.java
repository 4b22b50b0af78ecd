/*
 * Stand-in for Google Play services Tasks, which no registry serves: the two listener-adding
 * methods the project calls. Whoever makes a Task decides how and when listeners are told.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(Activity activity,
            OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(Activity activity,
            OnFailureListener listener);
}
