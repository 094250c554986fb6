package kr.ai.jdo.mines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the daily reminder rests on. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void nextAtIsTheNext20OClockStrictlyAfterNow() {
        long today8pm = at(2026, Calendar.DECEMBER, 16, 20, 0);
        long tomorrow8pm = at(2026, Calendar.DECEMBER, 17, 20, 0);
        assertEquals(today8pm, Notify.nextAt(at(2026, Calendar.DECEMBER, 16, 19, 59)));
        assertEquals(tomorrow8pm, Notify.nextAt(today8pm));
        assertEquals(tomorrow8pm, Notify.nextAt(at(2026, Calendar.DECEMBER, 16, 21, 30)));
        assertEquals(at(2027, Calendar.JANUARY, 1, 20, 0), Notify.nextAt(at(2026, Calendar.DECEMBER, 31, 21, 0)));
    }

    @Test
    public void sameDayComparesLocalDaysAndNeverMatchesAZeroStamp() {
        long morning = at(2026, Calendar.DECEMBER, 16, 0, 1);
        assertTrue(Notify.sameDay(morning, at(2026, Calendar.DECEMBER, 16, 23, 59)));
        assertFalse(Notify.sameDay(morning, at(2026, Calendar.DECEMBER, 15, 23, 59)));
        assertFalse(Notify.sameDay(0, 0));
        assertFalse(Notify.sameDay(0, morning));
    }

    @Test
    public void lineShowsTitleWithNumberOnlyWhenBothAreSet() {
        assertEquals("오늘의 지뢰찾기가 나왔습니다", Notify.line(ctx));
        Notify.prefs(ctx).edit().putInt(Notify.K_NEXT_NO, 3).apply();
        assertEquals("오늘의 지뢰찾기가 나왔습니다", Notify.line(ctx));
        Notify.prefs(ctx).edit().putString(Notify.K_NEXT_TITLE, "X").apply();
        assertEquals("3번째 판 · X", Notify.line(ctx));
        Notify.prefs(ctx).edit().putInt(Notify.K_NEXT_NO, 0).apply();
        assertEquals("X", Notify.line(ctx));
    }

    @Test
    public void fireSkipsPostWhenAlertsOffOrPlayedToday() {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent fire = new Intent(NotifyReceiver.ACTION_FIRE);

        Notify.markPlayed(ctx);
        new NotifyReceiver().onReceive(ctx, fire);
        assertEquals(0, shadowOf(nm).size());
        assertNotNull(shadowOf(am).peekNextScheduledAlarm()); // 보내지 않아도 다시 겨냥

        Notify.prefs(ctx).edit().remove(Notify.K_LAST_PLAYED).putBoolean(Notify.K_ON, false).apply();
        new NotifyReceiver().onReceive(ctx, fire);
        assertEquals(0, shadowOf(nm).size());
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }
}
