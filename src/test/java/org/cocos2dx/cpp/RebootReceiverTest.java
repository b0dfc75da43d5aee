/*
 * Checks, under Robolectric, that a boot broadcast turns reward times stored in shared preferences
 * into wake-up alarms, and that firing those alarms posts the reward notifications. Both tests
 * start with reboot, which writes four slots and idles the main looper so the boot receiver has
 * run before alarms are read. The second test then sends each alarm's PendingIntent and idles
 * again, so NotificationReceiver posts before the notification manager is queried.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RebootReceiverTest {
    private static final String DEFAULT_TITLE = "Daily reward";
    private static final String DEFAULT_TEXT = "Your daily reward is ready to collect.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance, so the stored times and the expected times share one base.
     */
    private final long now = System.currentTimeMillis();
    /**
     * One and two hours ahead, so both slots are still in the future when the boot broadcast is
     * handled.
     */
    private final long chestTime = now + 3_600_000, lastSlotTime = now + 7_200_000;

    // Stores slot 80 with its own title and text, slot 128 without them, slot 100 in the past
    // and slot 129 outside the range, then delivers BOOT_COMPLETED as the device does.
    private ShadowAlarmManager reboot() {
        app.getSharedPreferences("SquidsInkPrefsFile", Context.MODE_PRIVATE).edit()
                .putLong("DailyRewardTime80", chestTime)
                .putString("DailyRewardTitle80", "Chest")
                .putString("DailyRewardDisc80", "Open it")
                .putLong("DailyRewardTime128", lastSlotTime)
                .putLong("DailyRewardTime100", now - 60_000)
                .putLong("DailyRewardTime129", chestTime)
                .commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the queued boot receiver; without it no alarm would be scheduled yet.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void bootReschedulesStoredRewardsStillInTheFuture() {
        Map<Integer, ScheduledAlarm> bySlot = new HashMap<>();
        for (ScheduledAlarm alarm : reboot().getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // Alarms are keyed by request code, expected to equal the slot number; two alarms with
            // one code would collapse into one entry.
            bySlot.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        // Only slots 80 and 128 qualify: slot 100 is in the past and slot 129 is out of range.
        assertEquals(2, bySlot.size());
        assertAlarm(bySlot.get(80), chestTime, "Chest", "Open it");
        // Slot 128 stored no title or text, so the defaults are expected.
        assertAlarm(bySlot.get(128), lastSlotTime, DEFAULT_TITLE, DEFAULT_TEXT);
    }

    @Test
    public void firedAlarmsShowTheRewardNotifications() throws Exception {
        ShadowAlarmManager alarms = reboot();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Sending the PendingIntent delivers the same broadcast the alarm would when it goes
            // off.
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // The two title and text pairs differ, so their hash-based ids differ and neither
        // notification replaces the other.
        assertEquals(2, shown.size());
        // Keyed by title because the order of the shown notifications is not checked.
        Map<String, String> textByTitle = new HashMap<>();
        for (Notification notification : shown) {
            textByTitle.put(notification.extras.getString(Notification.EXTRA_TITLE),
                    notification.extras.getString(Notification.EXTRA_TEXT));
        }
        assertEquals("Open it", textByTitle.get("Chest"));
        assertEquals(DEFAULT_TEXT, textByTitle.get(DEFAULT_TITLE));
    }

    private static void assertAlarm(ScheduledAlarm alarm, long storedTime, String title, String text) {
        // The receiver keeps whole seconds of the gap, so the alarm may be up to a second early.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - storedTime) < 2000);
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("android.media.action.DISPLAY_NOTIFICATION", sent.getAction());
        assertEquals(title, sent.getStringExtra("Title"));
        assertEquals(text, sent.getStringExtra("Text"));
    }
}
