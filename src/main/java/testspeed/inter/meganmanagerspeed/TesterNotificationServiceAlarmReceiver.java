package testspeed.inter.meganmanagerspeed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Starts TesterNotificationsService on every alarm broadcast, holding a wake lock until the service
 * has posted its notification. Nothing from the received intent is passed on.
 */
public class TesterNotificationServiceAlarmReceiver extends WakefulBroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		Intent notificationIntent = new Intent(context, TesterNotificationsService.class);
        startWakefulService(context, notificationIntent);
    }
}
