// Stand-in for Google Play services tasks (com.google.android.gms:play-services-tasks; Play services cannot run here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
