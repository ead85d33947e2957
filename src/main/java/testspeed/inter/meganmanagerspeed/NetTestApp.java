/*
 * Holds process-wide state for the app: a static application context, a logging switch, ten string
 * buffers used as upload payloads, and a cache of analytics trackers. buildPackets fills the
 * buffers so that index i holds 1024 × 2^i characters plus a newline, getBufferSize reports that
 * same length for an index, and clearPackets empties them again. The sizes only line up when
 * buildPackets starts from empty buffers. Trackers are created on first request and reused
 * afterwards.
 */
package testspeed.inter.meganmanagerspeed;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.elnezo.cuebiqsdk.ElnezoSDK;

import java.util.HashMap;

public class NetTestApp extends Application {
    /**
     * When true, buildPackets and clearPackets each log one line at error level; otherwise they
     * run silently.
     */
    public static boolean loggingEnabled = false;
    public static int uploadCount = 0;
    /**
     * Null until onCreate runs, so getAppContext returns null if called earlier.
     */
    private static Context appContext;
    public enum TrackerType {
        APP_TRACKER, GLOBAL_TRACKER
    }

    /**
     * After buildPackets, index i holds 1024 × 2^i payload characters plus a trailing newline; for
     * example, index 3 is 8192 + 1 = 8193 characters.
     */
    public static String[] packetBuffers = new String[10];
    HashMap<TrackerType, com.google.android.gms.analytics.Tracker> trackers = new HashMap<TrackerType, com.google.android.gms.analytics.Tracker>();

    /**
     * Every slot must start as an empty string because buildPackets appends with +=; appending to
     * null would put the text "null" in front.
     */
    public NetTestApp() {
        for (int i = 0; i < 10; i++) {
            packetBuffers[i] = "";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        ElnezoSDK.initialize(getApplicationContext(), "YOUR_ELNEZO_APP_KEY");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex support while the base context is attached, before onCreate runs.
        android.support.multidex.MultiDex.install(this);
    }


    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Synchronized so that two threads asking for the same type cannot both create and store a
     * tracker; the first call per type builds it and later calls return the cached one.
     */
    synchronized com.google.android.gms.analytics.Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {

            com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
            com.google.android.gms.analytics.Tracker t = null;

            if (trackerId == TrackerType.APP_TRACKER) {
                t = analytics.newTracker("UA-00000000-0");
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                // Any other value, including a null key, gets the same XML-configured tracker as
                // GLOBAL_TRACKER.
                t = analytics.newTracker(R.xml.global_tracker);
            }



            trackers.put(trackerId, t);


        }
        return trackers.get(trackerId);
    }

    /**
     * Builds a 1024-character block ("MOBILEUP" is 8 characters, plus 1016 ones), then makes each
     * buffer two copies of the previous one, so buffer 9 holds 512 blocks. Newlines are added only
     * after all the doubling; otherwise each buffer would also copy the newlines of the smaller
     * ones. Calling it again without clearPackets appends to the existing text.
     */
    public static void buildPackets() {
        String buffOnce = "MOBILEUP";
        for (int i = 0; i < 1016; i++) {
            buffOnce += "1";
        }
        for (int i = 0; i < 1; i++) {
            packetBuffers[0] += buffOnce;
        }
        for (int i = 0; i < 2; i++) { packetBuffers[1] += packetBuffers[0]; }
        // 2
        for (int i = 0; i < 2; i++) { packetBuffers[2] += packetBuffers[1]; }
        // 4
        for (int i = 0; i < 2; i++) { packetBuffers[3] += packetBuffers[2]; }
        // 8
        for (int i = 0; i < 2; i++) { packetBuffers[4] += packetBuffers[3]; }
        // 16
        for (int i = 0; i < 2; i++) { packetBuffers[5] += packetBuffers[4]; }
        // 32
        for (int i = 0; i < 2; i++) { packetBuffers[6] += packetBuffers[5]; }
        // 64
        for (int i = 0; i < 2; i++) { packetBuffers[7] += packetBuffers[6]; }
        // 128
        for (int i = 0; i < 2; i++) { packetBuffers[8] += packetBuffers[7]; }
        // 256
        for (int i = 0; i < 2; i++) { packetBuffers[9] += packetBuffers[8]; }
        // 512
        packetBuffers[0] += "\n";
        packetBuffers[1] += "\n";
        packetBuffers[2] += "\n";
        packetBuffers[3] += "\n";
        packetBuffers[4] += "\n";
        packetBuffers[5] += "\n";
        packetBuffers[6] += "\n";
        packetBuffers[7] += "\n";
        packetBuffers[8] += "\n";
        packetBuffers[9] += "\n";

        if (loggingEnabled) {
            Log.e("socket upload", "socket upload packets created");
        }
    }

    public static void clearPackets() {
        packetBuffers[0] = "";
        packetBuffers[1] = "";
        packetBuffers[2] = "";
        packetBuffers[3] = "";
        packetBuffers[4] = "";
        packetBuffers[5] = "";
        packetBuffers[6] = "";
        packetBuffers[7] = "";
        packetBuffers[8] = "";
        packetBuffers[9] = "";

        if (loggingEnabled) {
            Log.e("socket upload", "socket upload packets clear");
        }
    }

    /**
     * Returns the length buildPackets gives to that buffer, 1024 × 2^iteration + 1 for the
     * newline; for example, 4 gives 16385. Any index outside 0–9 returns 0.
     */
    public static int getBufferSize(int iteration) {
        switch(iteration) {
            case 0: return 1024+1;
            case 1: return (1024*2)+1;
            case 2: return (1024*4)+1;
            case 3: return (1024*8)+1;
            case 4: return (1024*16)+1;
            case 5: return (1024*32)+1;
            case 6: return (1024*64)+1;
            case 7: return (1024*128)+1;
            case 8: return (1024*256)+1;
            case 9: return (1024*512)+1;
        }
        return 0;
    }
}
