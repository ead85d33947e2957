/*
 * Drives the settings tab through Flows against a server list holding only id 7, then checks where
 * PreferencesActivity stores its choices and how the app reads them back. One test sets each list
 * and checkbox preference and checks the myPrefs file. It also checks the privacy link's view
 * intent and the back press to MainActivity, then restarts Main and checks that each static field
 * was loaded from storage. The other test checks that the AppPreferences server-reload flag is
 * raised by choosing Auto and not by other changes.
 */
package testspeed.inter.meganmanagerspeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * Main.servers is replaced before startMain so the server preference is built from one known
     * entry; the tab is opened last, after that list exists.
     */
    private static PreferencesActivity openSettings() {
        Flows.setUp("0");
        Main.servers = new ArrayList<ServerEndpoint>();
        Main.servers.add(new ServerEndpoint(7, "Seven", "http://localhost/", 5001));
        Flows.startMain(false);
        return (PreferencesActivity) Flows.selectTab(R.id.ustawieniaMainMenuBtn);
    }

    @Test
    public void settingsAreSavedForTheOtherScreensAndReadBackByMain() {
        PreferencesActivity settings = openSettings();
        ListPreference server = (ListPreference) settings.findPreference("tests_server");
        // Auto comes first, followed by each server under its ServerEndpoint name.
        assertArrayEquals(new CharSequence[]{"Auto", "Seven"}, server.getEntries());

        // A list entry is chosen by its value string; a server's value is its id, 7 here.
        server.setValue("7");
        ((ListPreference) settings.findPreference("unit")).setValue("0");
        ((ListPreference) settings.findPreference("ord")).setValue("download");
        ((ListPreference) settings.findPreference("sort")).setValue("ASC");
        ((CheckBoxPreference) settings.findPreference("sentStatisticsCbx")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("animationCbx")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("wyswietlajWskazowkiCbx")).setChecked(false);
        ((ListPreference) settings.findPreference("test_method")).setValue("1");
        ((ListPreference) settings.findPreference("measurement_method")).setValue("1");
        // The values are checked in the myPrefs file first, apart from Main's reload below.
        SharedPreferences myPrefs = settings.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        assertEquals("7", myPrefs.getString("tests_server", null));
        assertFalse(myPrefs.getBoolean("animationCbx", true));

        Preference privacy = settings.findPreference("privacy_policy");
        // The listener is called directly instead of simulating a click; Robolectric records the
        // activity it starts, which must be a view intent.
        privacy.getOnPreferenceClickListener().onPreferenceClick(privacy);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());

        settings.onBackPressed();
        // Runs pending main-looper work so the switch back from the tab has finished before the
        // current activity is checked.
        Flows.idle();
        assertTrue(Flows.main.getLocalActivityManager().getCurrentActivity() instanceof MainActivity);

        // These two fields are reset to values unlike the saved ones, so the assertions below
        // prove that startMain read them from storage.
        Main.testServer = null;
        Main.tweenAnimations = true;
        Flows.startMain(false);
        assertEquals("7", Main.testServer);
        // The unit value "0" is read back as the int 0.
        assertEquals(0, Main.measurementUnit);
        assertEquals("download", Main.order);
        assertEquals("ASC", Main.sortOrder);
        assertFalse(Main.sendStatistics);
        assertFalse(Main.tweenAnimations);
        assertFalse(Main.showHints);
        assertEquals("1", Main.testMethod);
        assertEquals("1", Main.measurementMethod);
    }

    @Test
    public void onlyAMoveToAutoAsksForAServerReload() {
        PreferencesActivity settings = openSettings();
        Context app = RuntimeEnvironment.getApplication();
        ListPreference server = (ListPreference) settings.findPreference("tests_server");
        // Choosing a concrete server leaves the flag down.
        server.setValue("7");
        assertFalse(AppPreferences.getReloadServers(app));
        // -1 is the value of the Auto entry, and choosing it raises the flag.
        server.setValue("-1");
        assertTrue(AppPreferences.getReloadServers(app));
        // The flag is lowered by hand, so the next check shows that an unrelated preference does
        // not raise it again.
        AppPreferences.setReloadServers(app, false);
        ((ListPreference) settings.findPreference("unit")).setValue("0");
        assertFalse(AppPreferences.getReloadServers(app));
    }
}
