/*
 * Gives page JavaScript a reason to stay quiet. It returns "music" when other audio plays,
 * "silent" for silent or vibrate ringer modes, an empty string when sound is fine, and "unknown"
 * when state can't be read.
 */
package kr.ai.jdo.mines;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * 소리를 낼지 판단할 기기 상태를 web에 알려줌.
 */
public class SoundBridge {

    private static final String TAG = "SoundBridge";
    private final Context ctx;

    public SoundBridge(Context c) {
        // Keeping the application context stops the bridge from holding an activity.
        this.ctx = c.getApplicationContext();
    }

    @JavascriptInterface
    public String quietReason() {
        try {
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if (am == null) { // 시스템서비스 비정상
                Log.w(TAG, "AudioManager 없음 - 평소대로");
                return "unknown"; // 평소대로
            }

            // This check runs first, so music during silent mode reports "music".
            if (am.isMusicActive()) {
                return "music";
            }

            // 무음·진동 모드
            if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                return "silent";
            }

            return ""; // 음 낸다

        } catch (RuntimeException e) {
            Log.w(TAG, "소리 상태를 못 읽음 - 평소대로", e);
            return "unknown"; // 평소대로
        }
    }
}
