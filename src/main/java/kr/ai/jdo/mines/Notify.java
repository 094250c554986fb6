/*
 * Runs a once-a-day reminder from one private preferences file. schedule() arms a single wake-up
 * alarm for the next 20:00 local time, which broadcasts to NotifyReceiver. When it fires,
 * shouldNotify() lets post() go ahead only if reminders are on and lastPlayed is not on the same
 * calendar day, and post() takes its text from line(). markPlayed() stamps the play time, so a
 * later alarm that day posts nothing.
 */
package kr.ai.jdo.mines;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;

/**
 * 하루 한 번 알림의 전부: 스케줄 + 상태 + 발송, 한 곳에.
 */
public final class Notify {
    /**
     * Every key below lives in this one file, and prefs() is the one place that opens it.
     */
    static final String PREFS = "mines.notify";
    static final String K_LAST_PLAYED = "lastPlayed";
    static final String K_ON = "on";
    static final String K_NEXT_TITLE = "nextTitle";
    static final String K_NEXT_NO = "nextNo";
    static final String K_OPENS = "opens";
    static final int HOUR = 20; // 오후 8시
    /**
     * schedule and cancel must build the same intent with this request code, or cancel would miss
     * the armed alarm.
     */
    static final int REQ = 4211; // PendingIntent 번호

    private static final String CHANNEL = "daily";
    /**
     * The fixed id makes each post replace the previous notification instead of stacking another.
     */
    private static final int ID = 1;
    private static final int NOTIFY_COLOR = 0xFF6C8EB0;

    private Notify() {
    }

    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static boolean enabled(Context c) {
        // Reminders count as on until the key is written.
        return prefs(c).getBoolean(K_ON, true);
    }

    static void schedule(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }

        // The intent is built before the enabled check so that the disabled path can cancel the
        // same alarm.
        PendingIntent pi = pending(c);
        if (!enabled(c)) {
            am.cancel(pi);
            return;
        }

        // set() replaces any earlier alarm for a matching PendingIntent and fires once, so
        // repeated calls keep a single pending alarm.
        am.set(AlarmManager.RTC_WAKEUP, nextAt(System.currentTimeMillis()), pi);
    }

    static void cancel(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(pending(c));
        }
    }

    private static PendingIntent pending(Context c) {
        // The action lets NotifyReceiver tell this alarm apart from boot broadcasts.
        Intent i = new Intent(c, NotifyReceiver.class).setAction(NotifyReceiver.ACTION_FIRE);
        return PendingIntent.getBroadcast(c, REQ, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Example: now 19:30 gives 20:00 today, while now 20:00 or 21:15 gives 20:00 tomorrow. The <=
     * keeps an alarm firing exactly at 20:00 from re-arming for the same instant.
     */
    static long nextAt(long now) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.set(Calendar.HOUR_OF_DAY, HOUR);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (cal.getTimeInMillis() <= now) {
            // Adding to DAY_OF_YEAR rolls over month and year ends.
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        return cal.getTimeInMillis();
    }

    static boolean sameDay(long a, long b) {
        // A non-positive time counts as never, so the default lastPlayed of 0 always means not
        // played today.
        if (a <= 0 || b <= 0) {
            return false;
        }
        Calendar ca = Calendar.getInstance(), cb = Calendar.getInstance();
        ca.setTimeInMillis(a);
        cb.setTimeInMillis(b);
        // The year must match too, because DAY_OF_YEAR repeats every year. Both times are read in
        // the device's default time zone.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) &&
                ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    static boolean shouldNotify(Context c, long now) {
        return enabled(c) && !sameDay(prefs(c).getLong(K_LAST_PLAYED, 0), now);
    }

    static void markPlayed(Context c) {
        SharedPreferences p = prefs(c);
        int n = p.getInt(K_OPENS, 0);
        // The count stops at 1000: 999 becomes 1000, and 1000 stays 1000.
        p.edit().putLong(K_LAST_PLAYED, System.currentTimeMillis())
                .putInt(K_OPENS, n < 1000 ? n + 1 : n).apply();
    }

    static String line(Context c) {
        SharedPreferences p = prefs(c);
        String title = p.getString(K_NEXT_TITLE, "");
        int no = p.getInt(K_NEXT_NO, 0);

        // The generic line is used when no next title is stored.
        if (title == null || title.isEmpty()) {
            return "오늘의 지뢰찾기가 나왔습니다";
        }
        // A positive number adds an ordinal prefix before the title; zero or less shows the title
        // alone.
        return no > 0 ? no + "번째 판 · " + title : title;
    }

    static void ensureChannel(Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager mgr = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr == null) {
            return;
        }

        // Creating a channel whose id already exists is allowed, which is why post() can call this
        // on every post.
        NotificationChannel ch = new NotificationChannel(CHANNEL, "하루 한 번 알림", NotificationManager.IMPORTANCE_LOW);
        ch.setDescription("이어서 풀 판을 하루에 한 번 알려줍니다");
        ch.setShowBadge(false);
        mgr.createNotificationChannel(ch);
    }

    static void post(Context c) {
        NotificationManager mgr = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr == null) {
            return;
        }
        ensureChannel(c);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // NEW_TASK is needed because c may be a receiver context rather than an activity.
        // CLEAR_TOP reuses a running MainActivity rather than stacking another.
        PendingIntent openApp = PendingIntent.getActivity(c, 0, new Intent(c, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                flags);

        // The channel-aware constructor exists only from Android O.
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(c, CHANNEL)
                : new Notification.Builder(c);

        b.setSmallIcon(R.drawable.ic_stat_notify)
                .setColor(NOTIFY_COLOR)
                .setContentTitle(c.getString(R.string.app_name))
                .setContentText(line(c))
                .setAutoCancel(true)
                .setContentIntent(openApp);

        try {
            mgr.notify(ID, b.build());
        } catch (SecurityException ignored) {
        } // 알림 권한이 없으면 조용히 넘어감
    }
}
