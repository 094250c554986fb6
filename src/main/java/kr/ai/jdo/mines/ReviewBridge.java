/*
 * Lets page JavaScript ask Play for an in-app review. request() posts start() to the main thread.
 * start() requests a review flow and, on success, launches it. The busy flag blocks overlapping
 * flows until a path ends.
 */
package kr.ai.jdo.mines;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Play in-app review 요청→런치 bridge.
 * 실패는 try/catch로 소비.
 */
public class ReviewBridge {
    private final Activity act;
    private final Handler ui = new Handler(Looper.getMainLooper());
    /**
     * Set before the request and cleared on every end path: failed request, finishing activity,
     * launch completion or thrown exception.
     */
    private boolean busy = false;

    public ReviewBridge(Activity a) {
        act = a;
    }

    @JavascriptInterface
    public void request() { // JS thread -> UI hop
        ui.post(this::start);
    }

    private void start() {
        if (busy || act.isFinishing()) {
            return;
        }

        busy = true;
        try {
            ReviewManager m = ReviewManagerFactory.create(act);
            m.requestReviewFlow().addOnCompleteListener(t -> {
                // Checked again because the activity can finish while the request is in flight.
                if (!t.isSuccessful() || act.isFinishing()) {
                    busy = false;
                    return;
                }

                m.launchReviewFlow(act, t.getResult())
                        .addOnCompleteListener(done -> busy = false);
            });
        } catch (RuntimeException e) {
            busy = false;
        } // 타진이라 치명 안 함
    }
}
