/*
 * Schedules the reminder alarm on each broadcast it receives; ELAPSED_REALTIME_WAKEUP counts time
 * since boot and wakes the device. Each call builds the same PendingIntent (request code 0, same
 * target), so AlarmManager replaces any earlier alarm for it rather than adding another.
 */
package testspeed.inter.meganmanagerspeed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Registers a repeating wakeup alarm that fires TesterNotificationServiceAlarmReceiver
 * immediately, then every AppPreferences.getReminderIntervalMinutes(context) minutes. The interval
 * is computed in int milliseconds.
 */
public class BootCompletedIntentReceiver extends BroadcastReceiver {
	private static int secondMillis = 1000;
    private static int minuteMillis = 60 * secondMillis;
    private static int hourMillis = 60 * minuteMillis;
    private static int dayMillis = 24 * hourMillis;
    private static int minutesPerHour = 60;

    @Override
    public void onReceive(Context context, Intent intent) {  
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, TesterNotificationServiceAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        
        // In int milliseconds, intervals up to 35791 minutes fit (2147483647 / 60000); 30 minutes
        // gives 1800000 ms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
		        AppPreferences.getReminderIntervalMinutes(context) * minuteMillis,   
		        pi);
    }
}
