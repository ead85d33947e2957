/*
 * Robolectric tests of the Main tab activity. The first walks the options menu through the
 * results, settings and start tabs, checking four things after each step: the embedded activity,
 * the fade-in animation, the analytics event and the static tab history. The second feeds a GSM
 * signal strength through the shadow telephony manager and reads back what Main's static signal
 * listener stored. Both tests idle the main looper before checking, because tab switches and
 * telephony callbacks run as posted work.
 */
package testspeed.inter.meganmanagerspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void optionsMenuSelectsEachTab() {
        // tabHistory is static, so entries left by other tests in the same run would otherwise
        // spoil the list compared at the end.
        Main.tabHistory.clear();
        Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Idling runs the posted tab setup before the current activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());

        Tracker tracker = ((NetTestApp) RuntimeEnvironment.getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER);
        int[] items = {R.id.wynikiMainMenuBtn, R.id.ustawieniaMainMenuBtn, R.id.startMainMenuBtn};
        Class<?>[] shown = {ResultsActivity.class, PreferencesActivity.class, MainActivity.class};
        String[] events = {"i_results_tab", "i_settings_tab", "i_start_tab"};
        // The three arrays are parallel: entry i gives the menu item, the activity expected after
        // it and the event action it should log.
        for (int i = 0; i < items.length; i++) {
            main.onOptionsItemSelected(new RoboMenuItem(items[i]));
            // Read right after the selection and before the looper runs, when the new tab's view
            // already carries its animation.
            assertNotNull("the new tab fades in", main.getTabHost().getCurrentView().getAnimation());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], main.getLocalActivityManager().getCurrentActivity().getClass());
            // "&ea" is the event action field of the most recent hit recorded by the tracker.
            assertEquals(events[i], tracker.hits.get(tracker.hits.size() - 1).get("&ea"));
        }
        // The start tab counts as 0 when Main opens, then one entry is added per selection:
        // results 1, settings 2, start 0.
        assertEquals(Arrays.asList(0, 1, 2, 0), Main.tabHistory);

        // With the static tweenAnimations flag off, a tab switch sets no animation on the new
        // view.
        Main.tweenAnimations = false;
        main.onOptionsItemSelected(new RoboMenuItem(R.id.wynikiMainMenuBtn));
        assertNull(main.getTabHost().getCurrentView().getAnimation());
    }

    @Test
    public void signalStrengthIsTracked() {
        Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is expected to map this reading to level 2 and to take the bit error rate 3
        // as the quality.
        CellSignalStrengthGsm gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(-101).setBer(3).build();
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(gsm)).build());
        // The signal callback is delivered through the main looper, so it must run before the
        // listener's fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Main.signalListener.signalLevel);
        assertEquals(3, Main.signalListener.signalQuality);
        assertEquals(TelephonyManager.PHONE_TYPE_GSM, Main.signalListener.signalType);
    }
}
