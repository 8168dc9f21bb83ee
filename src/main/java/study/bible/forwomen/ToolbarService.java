/*
 * Runs as a sticky service that either posts the toolbar notification or acts on one of its
 * buttons. A start without an "ExtraData" extra builds the ongoing notification 3020 with one
 * action per shortcut. This includes a system restart, which delivers a null intent. Each action
 * is a PendingIntent back to this service that carries its shortcut name. A start with the extra
 * stores that name in preferences and starts HomeActivity in a new task. Destroying the service
 * cancels the notification.
 */
package study.bible.forwomen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * The ongoing toolbar notification. Each shortcut (Notes, Favorites, Daily, Random, Settings)
 * stores "ExtraData" and opens the home screen, which then opens that screen.
 */
public class ToolbarService extends Service {
    static final int NOTIFICATION_ID = 3020;
    /**
     * SHORTCUTS and TITLES are parallel arrays: index i gives both the extra and the label of one
     * action, so they must keep the same length and order.
     */
    private static final String[] SHORTCUTS = {"Notes", "Favorites", "Daily", "Random", "Settings"};
    private static final int[] TITLES = {R.string.toolbar_notes, R.string.toolbar_favorites, R.string.toolbar_daily, R.string.toolbar_random, R.string.toolbar_settings};

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent; that case falls
        // through and rebuilds the notification.
        String shortcut = intent == null ? null : intent.getStringExtra("ExtraData");
        if (shortcut != null) {
            AppHelper.INSTANCE.getPreferences(this).edit().putString("ExtraData", shortcut).apply();
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return START_STICKY;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("toolbar", getString(R.string.pref_toolbar), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "toolbar")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true);
        for (int i = 0; i < SHORTCUTS.length; i++) {
            Intent action = new Intent(this, ToolbarService.class).putExtra("ExtraData", SHORTCUTS[i]);
            // Request code i gives each shortcut its own PendingIntent; Intent equality ignores
            // extras, so with one shared code FLAG_UPDATE_CURRENT would leave every button
            // carrying the last extra, "Settings".
            PendingIntent pending = PendingIntent.getService(this, i, action, PendingIntent.FLAG_UPDATE_CURRENT);
            // Icon 0 gives the action no icon, only its label.
            builder.addAction(new NotificationCompat.Action.Builder(0, getString(TITLES[i]), pending).build());
        }
        manager.notify(NOTIFICATION_ID, builder.build());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The notification is ongoing and cannot be swiped away, so it is removed here when the
        // service ends.
        super.onDestroy();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is driven only by start commands.
        return null;
    }
}
