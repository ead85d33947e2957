/*
 * A Robolectric test that serves as a launcher. launch builds Main from the app's own launch
 * intent, idles the main looper so views are laid out, and prints the screen. In begin_test mode
 * it then waits for Main to start AfterTestActivity. It builds that screen from the captured
 * intent, so the screen shows the real results, and prints it as well.
 */
package testspeed.inter.meganmanagerspeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
 * With begin_test, Main starts a test at once (the stub server must run), and the after-test
 * screen that it opens is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Boolean.getBoolean reads a JVM system property, so only -Dbegin_test=true turns this on;
        // an absent property counts as false.
        if (Boolean.getBoolean("begin_test")) launch.putExtra("begin_test", true);
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        Flows.idle();
        print(main);
        if (Boolean.getBoolean("begin_test")) {
            // Waits at most 60 s, idling the main looper between checks, and fails the test if the
            // screen never starts.
            Intent started = Flows.awaitStarted(AfterTestActivity.class);
            Activity screen = Robolectric.buildActivity(AfterTestActivity.class, started).setup().get();
            Flows.idle();
            print(screen);
        }
    }

    private static void print(Activity activity) {
        // For Main, the line also gives the current tab index, the tab count and the shown tab
        // activity's class.
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity instanceof Main ? ", tab " + ((Main) activity).getTabHost().getCurrentTab() + " of "
                + ((Main) activity).getTabHost().getTabWidget().getTabCount() + ": "
                + ((Main) activity).getLocalActivityManager().getCurrentActivity().getClass().getSimpleName() : ""));
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden view skips
        // its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
