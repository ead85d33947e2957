package testspeed.inter.meganmanagerspeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void optionsMenuSelectsEachTab() {
        Main.tabHistory.clear();
        Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());

        Tracker tracker = ((NetTestApp) RuntimeEnvironment.getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER);
        int[] items = {R.id.wynikiMainMenuBtn, R.id.ustawieniaMainMenuBtn, R.id.startMainMenuBtn};
        Class<?>[] shown = {ResultsActivity.class, PreferencesActivity.class, MainActivity.class};
        String[] events = {"i_results_tab", "i_settings_tab", "i_start_tab"};
        for (int i = 0; i < items.length; i++) {
            main.onOptionsItemSelected(new RoboMenuItem(items[i]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], main.getLocalActivityManager().getCurrentActivity().getClass());
            assertEquals(events[i], tracker.hits.get(tracker.hits.size() - 1).get("&ea"));
        }
        assertEquals(Arrays.asList(0, 1, 2, 0), Main.tabHistory);
    }
}
