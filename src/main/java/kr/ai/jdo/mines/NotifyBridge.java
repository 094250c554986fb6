package kr.ai.jdo.mines;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * 하루 한 번 알림의 설정을 web에서 읽고 바꾼다.
 */
public class NotifyBridge {

    private final Context ctx;

    public NotifyBridge(Context c) {
        // Application context, so the bridge doesn't keep an Activity alive.
        this.ctx = c.getApplicationContext();
    }

    @JavascriptInterface
    public boolean alerts() {
        return Notify.enabled(ctx);
    }

    /**
     * Off cancels the armed alarm, on arms it again.
     */
    @JavascriptInterface
    public void setAlerts(boolean on) {
        Notify.prefs(ctx).edit().putBoolean(Notify.K_ON, on).apply();
        Notify.schedule(ctx);
    }

    /**
     * The next board's number and title, which the reminder's text shows.
     */
    @JavascriptInterface
    public void setNext(int no, String title) {
        Notify.prefs(ctx).edit().putInt(Notify.K_NEXT_NO, no).putString(Notify.K_NEXT_TITLE, title).apply();
    }
}
