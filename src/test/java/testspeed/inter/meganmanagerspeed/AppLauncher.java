package testspeed.inter.meganmanagerspeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, and prints what the visible screen shows:
 * mvn -B -q test -Dtest=AppLauncher [-Dbegin_test=true]
 * With begin_test, Main starts a test at once (the stub server must run), and the screen that
 * the test opens is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (Boolean.getBoolean("begin_test")) launch.putExtra("begin_test", true);
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        idle();
        print(main, main.getWindow().getDecorView());
        if (Boolean.getBoolean("begin_test")) {
            long end = System.currentTimeMillis() + 60000;
            Intent started = null;
            while (started == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                idle();
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (started != null) {
                Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                        .loadClass(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                idle();
                print(screen, screen.getWindow().getDecorView());
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    private static void print(Activity activity, View root) {
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity instanceof Main ? ", tab " + ((Main) activity).getTabHost().getCurrentTab() + " of "
                + ((Main) activity).getTabHost().getTabWidget().getTabCount() + ": "
                + ((Main) activity).getLocalActivityManager().getCurrentActivity().getClass().getSimpleName() : ""));
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
