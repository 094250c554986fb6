package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in (대역) for Play services' Task, as the review stand-in hands it out: already done with
 * its result; listeners are told on the main looper after the call returns.
 */
public final class Task<T> {
    private final T result;

    public Task(T result) { this.result = result; }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> l) {
        new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this));
        return this;
    }

    /**
     * Always true here, while a real Task may fail or be canceled.
     */
    public boolean isSuccessful() { return true; }

    public T getResult() { return result; }
}
