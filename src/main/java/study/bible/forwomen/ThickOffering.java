/*
 * Handles two kinds of broadcast in one receiver. Without an "ExtraData" extra, it reads today's
 * verse from BibleDatabase and, when there is one, posts it as a notification. Tapping that
 * notification sends a broadcast back here with "ExtraData" set to "Daily". With the extra
 * present, it stores the value in preferences and starts HomeActivity in a new task, leaving the
 * home screen to act on it.
 */
package study.bible.forwomen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

/**
 * The daily verse alarm: posts notification 3010 with the day's verse; a tap on it opens that
 * verse's image screen through the home screen. A tap comes back here with "ExtraData".
 */
public class ThickOffering extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String extra = intent.getStringExtra("ExtraData");
        // Checked first, so a tap on the notification never posts another notification.
        if (extra != null) {
            AppHelper.INSTANCE.getPreferences(context).edit().putString("ExtraData", extra).apply();
            context.startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // The database is closed before any notification work; only the values copied into the
        // list are used afterwards.
        BibleDatabase db = new BibleDatabase(context);
        db.open();
        ArrayList<String> verse = db.getTodayVerse();
        db.close();
        // An empty list means no verse for today, and then nothing is posted.
        if (verse.isEmpty()) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating channel "daily" again on later
        // alarms keeps the same channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("daily", context.getString(R.string.daily_verse), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, ThickOffering.class).putExtra("ExtraData", "Daily");
        // Request code 3010 with FLAG_UPDATE_CURRENT reuses one PendingIntent from day to day,
        // updating its extras instead of adding new ones.
        PendingIntent pending = PendingIntent.getBroadcast(context, 3010, open, PendingIntent.FLAG_UPDATE_CURRENT);
        // Indexes 3, 2 and 0 build the title as "<3> <2>:<0>" and index 4 is the text, so a
        // non-empty list from getTodayVerse needs at least five elements.
        manager.notify(3010, new NotificationCompat.Builder(context, "daily")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(verse.get(3) + " " + verse.get(2) + ":" + verse.get(0))
                .setContentText(verse.get(4))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
