/*
 * Handles two kinds of broadcast. After a reboot it re-arms the daily alarm. When the alarm fires
 * it posts only if Notify.shouldNotify allows, then always re-arms, because each alarm fires once.
 */
package kr.ai.jdo.mines;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 스케줄러. 발화만 (내용은 Notify가 만듦). */
public class NotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which matches neither branch, so nothing runs.
        String action = intent == null ? null : intent.getAction();

        // reboot은 AlarmManager 예약 증발 -> 부팅마다 재예약
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                "android.intent.action.QUICKBOOT_POWERON".equals(action)) {
            Notify.schedule(context);
            return;
        }

        if (ACTION_FIRE.equals(action)) {
            if (Notify.shouldNotify(context, System.currentTimeMillis())) {
                Notify.post(context);
            }

            Notify.schedule(context); // 다음 날로 다시 겨냥
        }
    }

    /**
     * This must match the action set in Notify.pending().
     */
    static final String ACTION_FIRE = "kr.ai.jdo.mines.DAILY";
}
