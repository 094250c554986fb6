package com.google.android.gms.tasks;

/** Stand-in (대역) for Play services' OnCompleteListener. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
