package testspeed.inter.meganmanagerspeed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in "myPrefs", the file that Main and PreferencesActivity use.
 */
public class AppPreferences {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
    }

    /** The factor that scales the 3000 ms socket timeouts. */
    public static float getSocketTimeout(Context context) {
        return prefs(context).getFloat("socket_timeout", 1f);
    }

    public static int getLatencySampleCount(int defaultCount, Context context) {
        return prefs(context).getInt("latency_sample_count", defaultCount);
    }

    /** How long an upload runs; mobile connections (types 2 and 3) get longer. */
    public static long getUploadTimeMs(int connectionType, Context context) {
        return prefs(context).getLong("upload_time_ms", connectionType == 2 || connectionType == 3 ? 15000 : 10000);
    }

    public static String getTestsServer(Context context) {
        return prefs(context).getString("tests_server", "-1");
    }

    public static void setTestsServer(Context context, String serverId) {
        prefs(context).edit().putString("tests_server", serverId).commit();
    }

    public static boolean getReloadServers(Context context) {
        return prefs(context).getBoolean("reload_servers", false);
    }

    public static void setReloadServers(Context context, boolean reload) {
        prefs(context).edit().putBoolean("reload_servers", reload).commit();
    }

    public static int getSmartAdsRemove(Context context) {
        return prefs(context).getInt("smart_ads_remove", 0);
    }

    public static void setVoteAndRemoveClicked(Context context, boolean clicked) {
        prefs(context).edit().putBoolean("vote_and_remove_clicked", clicked).commit();
    }

    public static void setTestsCounter(Context context, int counter) {
        prefs(context).edit().putInt("tests_counter", counter).commit();
    }

    /** How many stored tests the results tab shows. */
    public static int getMaxItems(Context context) {
        return prefs(context).getInt("max_items", 50);
    }

    /** The reminder interval in minutes. */
    public static int getReminderIntervalMinutes(Context context) {
        return prefs(context).getInt("bhv_gps", 24 * 60);
    }
}
