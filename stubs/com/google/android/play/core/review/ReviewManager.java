package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in (대역) for Play In-App Review, which no registry we reach serves: the store is not
 * asked, every request is granted and every launch completes at once. A test may read how many
 * flows were launched.
 */
public final class ReviewManager {
    /** Test only: how many review flows were launched. */
    public static int testLaunched = 0;

    ReviewManager() {}

    public Task<ReviewInfo> requestReviewFlow() { return new Task<>(new ReviewInfo()); }

    /**
     * The activity is ignored, while the real manager shows its review card over it.
     */
    public Task<Void> launchReviewFlow(Activity a, ReviewInfo info) {
        testLaunched++;
        return new Task<>(null);
    }
}
