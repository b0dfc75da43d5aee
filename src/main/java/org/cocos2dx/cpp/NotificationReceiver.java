package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pantzgames.squidinc.R;

// Receives the DISPLAY_NOTIFICATION broadcast of each reward alarm that RebootReceiver sets
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String title = intent.getStringExtra("Title");
        String discription = intent.getStringExtra("Text");
        Log.d("debug", "NotificationReceiver Started : "+title);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(discription)
                .build();

        // The same title and text replace their earlier notification; others stand beside it.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((title + discription).hashCode(), notification);
    }

}
