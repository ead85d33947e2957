/*
 * Settings screen that shows options stored in the "myPrefs" file and pushes every change into
 * Main's static fields. onCreate fills the server list from Main.servers, with an "Auto" entry
 * valued "-1" in front, and loadUi copies the stored values into the widgets. When the screen's
 * own preference store reports a change, saveUi writes all widget values back to "myPrefs" and the
 * handler reloads each Main field from there. A switch to Auto also flags the servers for
 * reloading. The change listener is registered in onCreate and onResume and removed in onPause.
 */
package testspeed.inter.meganmanagerspeed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.d;

@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static and reassigned on each onCreate; loadUi, saveUi and the change handler all go through
     * it rather than through the preference screen's own store.
     */
    private static SharedPreferences prefs;
    ListPreference serverList;
    ListPreference unitList;
    ListPreference ordList;
    ListPreference sortList;
    CheckBoxPreference statisticsCheckBox;
    CheckBoxPreference animationCheckBox;
    CheckBoxPreference hintsCheckBox;
    ListPreference testMethodList;
    ListPreference measurementMethodList;
    Preference privacyPolicyPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        setContentView(R.layout.preferences_layout);
        getListView().setCacheColorHint(0);
        getListView().setSelector(R.drawable.list_selector);
        getListView().setDivider(null);

        prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);

        serverList = (ListPreference) findPreference("tests_server");

        // When Main.servers is null, the list keeps whatever entries the XML resource gives it,
        // and loadUi matches against those.
        if (serverList != null && Main.servers != null) {
            // Each array has one slot more than there are servers, because index 0 is reserved for
            // Auto.
            String entries[] = new String[Main.servers.size() + 1];
            String entryValues[] = new String[Main.servers.size() + 1];
            // Auto
            entries[0] = "Auto";
            entryValues[0] = "-1";

            for (int i = 0; i < Main.servers.size(); i++) {
                entries[i + 1] = Main.servers.get(i).getName();
                // Ids are stored as strings because a ListPreference value is a string; loadUi and
                // Main.testServer compare against these.
                entryValues[i + 1] = Integer.valueOf(Main.servers.get(i).getId()).toString();
            }
            serverList.setEntries(entries);
            serverList.setEntryValues(entryValues);
        }

        unitList = (ListPreference) findPreference("unit");
        ordList = (ListPreference) findPreference("ord");
        sortList = (ListPreference) findPreference("sort");
        statisticsCheckBox = (CheckBoxPreference) findPreference("sentStatisticsCbx");
        animationCheckBox = (CheckBoxPreference) findPreference("animationCbx");
        hintsCheckBox = (CheckBoxPreference) findPreference("wyswietlajWskazowkiCbx");
        testMethodList = (ListPreference) findPreference("test_method");
        measurementMethodList = (ListPreference) findPreference("measurement_method");

        privacyPolicyPref = findPreference("privacy_policy");
        // Returns false, so the click is not reported as consumed; if no app can handle the view
        // intent, the ActivityNotFoundException is caught and nothing happens.
        privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    if (privacyPolicyPref.getKey().equals("privacy_policy")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-maker.example/privacy-policy"));
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                }

                return false;
            }
        });

        loadUi();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Gets the app tracker from NetTestApp, which creates it on the first request, and passes
        // it the "preferences" label, a newly built object and then null.
        Tracker tracker = ((NetTestApp) getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER);
        tracker.a("preferences");
        tracker.a(new d.a_2().a());
        tracker.a((String) null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUi();
        // Pairs with the removal in onPause, so changes are handled only while the screen is in
        // the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Read before saveUi rewrites myPrefs, so the Auto check below can tell whether the server
        // actually changed.
        String oldServerId = Main.testServer;
        // The key argument is ignored: on any change, every widget value is saved and every Main
        // field is reloaded.
        saveUi();
        Main.testServer = new String(prefs.getString("tests_server", "-1"));
        // Long.valueOf throws NumberFormatException if the stored unit is not a whole number; the
        // default is "1".
        Main.measurementUnit = Long.valueOf(prefs.getString("unit", "1"));
        Main.order = new String(prefs.getString("ord", "time"));
        Main.sortOrder = new String(prefs.getString("sort", "DESC"));
        Main.sendStatistics = prefs.getBoolean("sentStatisticsCbx", true);
        Main.tweenAnimations = prefs.getBoolean("animationCbx", true);
        Main.showHints = prefs.getBoolean("wyswietlajWskazowkiCbx", true);
        Main.testMethod = new String(prefs.getString("test_method", "0"));
        Main.measurementMethod = new String(prefs.getString("measurement_method", "0"));
        // Flags a server reload only on a switch into Auto; for example, "5" to "-1" sets it,
        // while "-1" to "-1" or "-1" to "5" does not.
        if (!Main.testServer.equals(oldServerId) && Main.testServer.equals("-1")) {
            AppPreferences.setReloadServers(getApplicationContext(), true);
        }
    }

    private void loadUi() {
        // The default is the first entry value. Each entry that does not match sets "-1", so an id
        // missing from the list ends as Auto. With the values "-1", "5", "9" and a stored "9", the
        // loop sets "-1" twice, then sets "9" and stops.
        String serverString = prefs.getString("tests_server", serverList.getEntryValues()[0].toString());
        for (int i = 0; i < serverList.getEntryValues().length; i++) {
            if (serverList.getEntryValues()[i].equals(serverString)) {
                serverList.setValue(serverString);
                break;
            } else {
                serverList.setValue("-1");
            }
        }

        // The fallback defaults use fixed indexes (1, 2, 1, 0, 0), so each XML entry-values array
        // must be at least that long, or getEntryValues()[n] throws.
        unitList.setValue(prefs.getString("unit", unitList.getEntryValues()[1].toString()));
        ordList.setValue(prefs.getString("ord", ordList.getEntryValues()[2].toString()));
        sortList.setValue(prefs.getString("sort", sortList.getEntryValues()[1].toString()));
        statisticsCheckBox.setChecked(prefs.getBoolean("sentStatisticsCbx", true));
        animationCheckBox.setChecked(prefs.getBoolean("animationCbx", true));
        hintsCheckBox.setChecked(prefs.getBoolean("wyswietlajWskazowkiCbx", true));
        testMethodList.setValue(prefs.getString("test_method", testMethodList.getEntryValues()[0].toString()));
        measurementMethodList.setValue(prefs.getString("measurement_method", measurementMethodList.getEntryValues()[0].toString()));

    }

    private void saveUi() {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("tests_server", serverList.getValue());
        ed.putString("unit", unitList.getValue());
        ed.putString("ord", ordList.getValue());
        ed.putString("sort", sortList.getValue());
        ed.putBoolean("sentStatisticsCbx", statisticsCheckBox.isChecked());
        ed.putBoolean("animationCbx", animationCheckBox.isChecked());
        ed.putBoolean("wyswietlajWskazowkiCbx", hintsCheckBox.isChecked());
        ed.putString("test_method", testMethodList.getValue());
        ed.putString("measurement_method", measurementMethodList.getValue());
        // commit writes synchronously, so the reads that follow in onSharedPreferenceChanged see
        // the new values.
        ed.commit();
    }

    @Override
    protected void onDestroy() {
        Main.unloadActivityDrawables(this);
        super.onDestroy();
    }

    /**
     * Change main activity tab to the given tab
     *
     * @param tabIndex Tab index
     */
    public void selectTab(int tabIndex) {
        ((Main) getParent()).selectTab(tabIndex);
    }

    /**
     * Pressed back button
     */
    @Override
    public void onBackPressed() {
        // With fewer than two history entries the press is ignored, and super.onBackPressed is not
        // called, so this handler does not finish the activity.
        if (Main.tabHistory != null && Main.tabHistory.size() > 1) {
            // the last is current tab
            Main.tabHistory.remove(Main.tabHistory.size() - 1);
            // the last is previous tab
            final int tab = Main.tabHistory.get(Main.tabHistory.size() - 1);
            // remove previous tab
            Main.tabHistory.remove(Main.tabHistory.size() - 1);
            // change tab
            selectTab(tab);
        }
    }
}
