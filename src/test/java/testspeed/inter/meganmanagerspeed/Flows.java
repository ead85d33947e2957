package testspeed.inter.meganmanagerspeed;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.BindException;

import server.TestServer;

/** Starts the app as its host does and drives a real speed test against the stub server. */
final class Flows {
    private Flows() {}

    static Main main;

    static void startServer() throws IOException {
        try {
            TestServer.start();
        } catch (BindException alreadyRunning) {
            // started by an earlier test class
        }
    }

    /** Short uploads, the given test method, and the first test of the session. */
    static void setUp(String testMethod) {
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                .putLong("upload_time_ms", 1000).putString("test_method", testMethod).commit();
        Main.servers = null;
        Main.tabHistory.clear();
    }

    static Main startMain(boolean beginTest) {
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), Main.class);
        if (beginTest) launch.putExtra("begin_test", true);
        main = Robolectric.buildActivity(Main.class, launch).setup().get();
        idle();
        return main;
    }

    static MainActivity startTab() {
        return (MainActivity) main.getLocalActivityManager().getActivity("analiza");
    }

    /** The shown tab's activity. Robolectric's ShadowActivity answers getParent() from its own
     * field, so the parent that the framework gives a tab's activity is handed to it here. */
    static Activity currentTab() {
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        shadowOf(tab).setParent(main);
        return tab;
    }

    /** Selects a tab through Main's options menu and returns the activity it shows. */
    static Activity selectTab(int menuItemId) {
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(menuItemId));
        idle();
        return currentTab();
    }

    /** Runs the main looper's due tasks and one frame, so views are laid out. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /** Idles the main looper until an activity of this class is started, for at most 60 s. */
    static Intent awaitStarted(Class<? extends Activity> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(type.getName())) {
                return started;
            }
            Thread.sleep(20);
        }
        assertNotNull("not started: " + type.getName(), null);
        return null;
    }

    /** A whole test from Main's begin_test up to the after-test screen's intent. */
    static Intent speedTest(String testMethod) throws Exception {
        startServer();
        setUp(testMethod);
        startMain(true);
        return awaitStarted(AfterTestActivity.class);
    }
}
