/*
 * One end-to-end test of the periodic reminder. A boot broadcast with an interval in preferences
 * schedules a repeating wakeup alarm. Firing it takes a wake lock and starts
 * TesterNotificationsService, which posts the reminder, releases the lock and stops itself.
 * Tapping the notification opens Main, which runs a speed test against the stub server until
 * AfterTestActivity starts. Each step uses the intent or object the step before produced.
 */
package testspeed.inter.meganmanagerspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    @Test
    public void bootAlarmPostsANotificationThatStartsATest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A value of 30 is expected to come back as a 30 * 60 * 1000 ms alarm interval.
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("bhv_gps", 30).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Flows.idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        // Sending the alarm's PendingIntent stands for the alarm going off.
        alarm.operation.send();
        Flows.idle();
        assertTrue("the alarm keeps the device awake", ShadowPowerManager.getLatestWakeLock().isHeld());

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TesterNotificationsService.class.getName(), service.getComponent().getClassName());
        // Runs the start command synchronously. Afterwards the service must have stopped itself
        // and the wake lock taken by the alarm must be released.
        ServiceController<TesterNotificationsService> controller = Robolectric.buildService(TesterNotificationsService.class, service).create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(TesterNotificationsService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.powiadomienieTxt), shadowOf(notification).getContentText());

        // The notification's content intent is what a tap would send, and it starts Main.
        notification.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
        Flows.startServer();
        // The stub server and Flows setup come before Main is built, since awaitStarted then waits
        // for the test it runs to reach AfterTestActivity.
        Flows.setUp("0");
        Robolectric.buildActivity(Main.class, open).setup();
        Flows.awaitStarted(AfterTestActivity.class);
    }
}
