/*
 * On each broadcast it gets, scans shared preferences for reward notifications stored under key
 * suffixes 80 to 128. For each slot whose saved wall-clock time is still ahead, it sets an exact
 * wake-up alarm that broadcasts a DISPLAY_NOTIFICATION intent carrying the slot's stored title and
 * text.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.pantzgames.squidinc.R;

import java.util.Calendar;

public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("debug", "RebootReceiver Started");
        // Wall-clock milliseconds, the unit of the stored DailyRewardTime values.
        long nowMillis = Calendar.getInstance().getTime().getTime();
        Log.d("debug", "Alarm cTime : "+nowMillis);

        String i_id;
        // Re-schedules the stored reward notifications that are still in the future
        for(int i=80;i<129;i++) {
            i_id = String.valueOf(i);
            SharedPreferences settings = context.getSharedPreferences ("SquidsInkPrefsFile", Context.MODE_PRIVATE);
            long alarmTime = settings.getLong("DailyRewardTime"+i_id, 0);
            Log.d("debug","DailyRewardTime"+i_id);
            Log.d("debug","Alarm tiem "+i_id+" : "+alarmTime);

                // Missing keys read as 0 and are skipped, as are times already past.
                if (alarmTime > 0) {
                    if ((alarmTime - nowMillis) > 0) {
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
                        notificationIntent.addCategory("android.intent.category.DEFAULT");

                        // Slots without a stored title or text fall back to the default string
                        // resources.
                        String title = settings.getString("DailyRewardTitle"+i_id, context.getString(R.string.pushDefaultTitle));
                        String discription = settings.getString("DailyRewardDisc"+i_id, context.getString(R.string.pushDefaultDiscription));

                        notificationIntent.putExtra("Title", title);
                        notificationIntent.putExtra("Text", discription);

                        // A distinct request code per slot keeps the alarms apart, and
                        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent
                        // rather than adding another.
                        PendingIntent broadcast = PendingIntent.getBroadcast(context, i, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Integer division drops the sub-second part: 90,500 ms ahead becomes 90
                        // seconds, so the alarm fires about half a second early.
                        int alarmAfterNsec = (int) ((alarmTime - nowMillis) / 1000);
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.SECOND, alarmAfterNsec);
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
                        Log.d("debug", "Alarm Settled : " + i_id);
                        Log.d("debug", "Alarm Settled Time: "+alarmAfterNsec);
                    }
                }


            }



    }

}
