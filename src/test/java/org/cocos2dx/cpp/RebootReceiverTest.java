package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RebootReceiverTest {

    @Test
    public void bootReschedulesStoredRewardsStillInTheFuture() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long chestTime = now + 3_600_000, lastSlotTime = now + 7_200_000;
        SharedPreferences.Editor prefs = app.getSharedPreferences("SquidsInkPrefsFile", 0).edit();
        prefs.putLong("DailyRewardTime80", chestTime)
                .putString("DailyRewardTitle80", "Chest")
                .putString("DailyRewardDisc80", "Open it")
                .putLong("DailyRewardTime128", lastSlotTime)
                .putLong("DailyRewardTime100", now - 60_000)
                .putLong("DailyRewardTime129", chestTime)
                .commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Map<Integer, ScheduledAlarm> bySlot = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            bySlot.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        assertEquals(2, bySlot.size());
        assertAlarm(bySlot.get(80), chestTime, "Chest", "Open it");
        assertAlarm(bySlot.get(128), lastSlotTime, "Daily reward", "Your daily reward is ready to collect.");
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
