/*
 * A started service that posts one notification inviting a test. Tapping it opens Main with
 * begin_test set. The service then passes its intent to
 * TesterNotificationServiceAlarmReceiver.completeWakefulIntent and stops itself.
 */
package testspeed.inter.meganmanagerspeed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Posts one notification inviting the user to run a test; tapping it opens Main, which starts the
 * test at once. Then the service stops.
 */
public class TesterNotificationsService extends Service {
    /**
     * A fixed id means a new reminder replaces one still shown instead of adding another.
     */
    static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // FLAG_UPDATE_CURRENT, below, makes an existing pending intent for Main carry this
        // begin_test extra.
        Intent testIntent = new Intent(this, Main.class).putExtra("begin_test", true);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.main_tab)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.powiadomienieTxt))
                .setContentIntent(PendingIntent.getActivity(this, 0, testIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        TesterNotificationServiceAlarmReceiver.completeWakefulIntent(intent);
        stopSelf();
        // If the process is killed, the system does not restart the service to deliver a null
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only when started.
        return null;
    }
}
