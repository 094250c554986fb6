package com.google.android.play.core.review;

/** Stand-in (대역) for Play In-App Review's ReviewInfo: leave to show one review flow. */
public final class ReviewInfo {
    ReviewInfo() {}
}
