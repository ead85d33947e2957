/*
 * Runs one upload thread of a network speed test and keeps the measurement state that all such
 * threads share in static fields. Each task sends buffers from NetTestApp.packetBuffers to a
 * server, either over one persistent socket or as a fresh HTTP POST per buffer. It adds each round
 * trip's bytes and nanoseconds to its own slot of packetBytes and packetTimes. SpeedStats turns
 * these slots, or the device's transmit counters when enabled, into a speed and a suggested thread
 * count. The task with threadId 0 creates SpeedStats, which resets the start time and counters for
 * every thread; loops end when getElapsedTime reaches the configured upload time or the shared
 * stop flag is set.
 */
package testspeed.inter.meganmanagerspeed;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class UploadTask implements Runnable {

    /**
     * Shared by every task: one start time and transmit baseline per measurement, set when
     * SpeedStats is constructed.
     */
    static long startTime;
    static long startTxBytes;
    /**
     * currentSpeed is the latest slot-based speed; lastSpeed keeps it across reset so getSpeed has
     * a value while the slots are empty.
     */
    static double lastSpeed, currentSpeed;
    static int connectionType;
    static boolean trafficStatsEnabled;

    /**
     * Number of constructed tasks not yet finalized; getElapsedTime divides overheadTime by it.
     */
    static int instanceCount;
    boolean running;
    int threadId;
    int packetIndex;
    ServerEndpoint target;
    Context context;
    /**
     * Every constructor writes these, so the most recently built task decides the mode and clears
     * the stop flag for all threads.
     */
    static boolean stopped, useSocket;

    /**
     * Multiplier applied to every computed speed.
     */
    private static double correctionFactor = 1.02595;
    /**
     * In the same units as getSpeed; at or above it getThreadCount suggests 8 threads instead of
     * 4.
     */
    public static double speedThreshold = 100.0 * 1024.0;

    /**
     * Indexed by threadId, so a task's threadId must be below 32; each slot sums that thread's
     * bytes and round-trip nanoseconds.
     */
    static long[] packetBytes = new long[32];
    static long[] packetTimes = new long[32];

    /**
     * Milliseconds of connection setup summed across threads, added under the class lock.
     */
    static long overheadTime;

    static {
        instanceCount = 0;
    }

    /**
     * Uses the mobile counter when connectionType is 2 or 3, otherwise total minus mobile. When
     * both counters report -1 the non-mobile count is -1, and any negative result is returned as
     * 0.
     */
    public static long getTxBytes() {

        long mobileBytes = TrafficStats.getMobileTxBytes();
        long totalBytes = TrafficStats.getTotalTxBytes();
        long wifiBytes = -1;
        if (mobileBytes == -1 && totalBytes == -1) {
            wifiBytes = -1;
        } else {
            wifiBytes = totalBytes - mobileBytes;
        }

        if (connectionType == 2 || connectionType == 3) {
            return mobileBytes > 0 ? mobileBytes : 0;
        } else {
            return wifiBytes > 0 ? wifiBytes : 0;
        }
    }


    /**
     * Constructing it starts a new measurement by resetting the shared start time, transmit
     * baseline, overhead and slots 0 to 15; its static methods read that shared state.
     */
    public static class SpeedStats {

        public SpeedStats() {
            startTime = System.currentTimeMillis();
            startTxBytes = getTxBytes();
            overheadTime = 0;

            for (int i = 0; i < 16; i++) {
                packetBytes[i] = 0;
                packetTimes[i] = 0;
            }

            lastSpeed = 0;
            currentSpeed = 0;
        }

        public static void reset() {
            lastSpeed = currentSpeed;

            for (int i = 0; i < 16; i++) {
                packetBytes[i] = 0;
                packetTimes[i] = 0;
            }
        }

        public static int getThreadCount() {
            if (useSocket) {
                // For example, currentSpeed 50,000 gives 4 and 150,000 gives 8; HTTP mode always
                // gives 0.
                return currentSpeed < speedThreshold ? 4 : 8;
            }
            else {
                return 0;
            }
        }

        public static double getSpeed() {
            if (stopped) return 0;

            double speed = 0;

            // Device-counter branch: bytes sent since startTxBytes over wall time since startTime,
            // e.g. 1,280,000 bytes in 2000 ms gives 8 × 1,280,000 / 2 / 1024 = 5000, times 1.02595
            // = 5129.75. This branch does not update currentSpeed.
            if (trafficStatsEnabled && getTxBytes() > 0) {
                long bytes = getTxBytes() - startTxBytes;
                long times = System.currentTimeMillis() - startTime;

                if (times > 0 && bytes > 0)
                    speed = 8.0 * bytes / (times / (double) 1000) / 1024 * correctionFactor;
                else
                    speed = 0;
            } else {

                // Otherwise adds up each thread's own rate, its bits over its accumulated seconds,
                // so parallel threads' rates sum; e.g. a slot with 1,024,000 bytes over
                // 1,000,000,000 ns adds 8000.
                for (int i = 0; i < 16; i++) {

                    if (packetBytes[i] > 0 && packetTimes[i] > 0) {
                        speed += 8.0 * packetBytes[i] / (packetTimes[i] / (double) 1000000000) / 1024.0;
                    }
                }

                if (speed > 0) {
                    currentSpeed = speed * correctionFactor;
                    speed = currentSpeed;
                } else {
                    // With all slots empty, such as right after reset, the saved lastSpeed is
                    // returned instead of 0.
                    speed = lastSpeed;
                }
            }

            return speed;
        }

        public static long getElapsedTime() {
            // Treating zero as one avoids dividing by zero when no task is counted.
            int instances = instanceCount;
            if (instances == 0)
                instances = 1;

            long elapsed = 1;
            // Wall time since start minus the average per-thread setup time; e.g. 10,000 ms since
            // start with overheadTime 800 over 4 instances gives 9800. With startTime 0 the result
            // stays 1.
            if (startTime > 0)
                elapsed = System.currentTimeMillis() - startTime - overheadTime / instances;

            // Clamped so the result is always at least 1 ms.
            if (elapsed <= 0) elapsed = 1;
            return elapsed;
        }

        public static void setStopped(boolean value) {
            stopped = value;
        }
    }

    public UploadTask(boolean socket, ServerEndpoint host, int thread, int networkType, Context context, int bufferIndex, boolean usetraffic) {

        useSocket = socket;
        running = true;
        stopped = false;
        threadId = thread;

        // A null host falls back to a default ServerEndpoint.
        if (host != null)
            target = host;
        else
            target = new ServerEndpoint();

        connectionType = networkType;
        trafficStatsEnabled = usetraffic;

        // Counted here and decremented only in finalize.
        ++instanceCount;

        this.context = context;
        this.packetIndex = bufferIndex;
    }

    public void upload() {

        long startTimeUp;

        try {
            float socketTimeout = AppPreferences.getSocketTimeout(NetTestApp.getAppContext());

            if (useSocket) {
                if (NetTestApp.loggingEnabled)
                    Log.e("socket upload", "socket upload host: " + target);

                // Only thread 0 starts a new measurement, resetting the start time and slots that
                // every thread uses.
                if (threadId == 0)
                    new SpeedStats();

                startTimeUp = System.currentTimeMillis();

                URL url = new URL(target.getUrl());
                try (Socket s = new Socket()) {
                    if (NetTestApp.loggingEnabled) Log.e("socket upload", "socket upload connecting...");
                    // Connect and read timeouts are both socketTimeout × 3000 ms, e.g. 2.5 gives
                    // 7500 ms.
                    s.connect(new InetSocketAddress(url.getHost(), target.getPort()), (int) (socketTimeout * 3000));
                    s.setSoTimeout((int) (socketTimeout * 3000));
                    if (s.isConnected()) {
                        if (NetTestApp.loggingEnabled) Log.e("socket upload", "socket upload connected");

                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
                        BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                        if (NetTestApp.loggingEnabled) Log.e("socket upload", "socket upload streams created");

                        synchronized (UploadTask.class) {
                            // Connect and stream setup count as overhead, so getElapsedTime
                            // excludes them; the lock is needed because several threads add to it
                            // at once.
                            overheadTime += (System.currentTimeMillis() - startTimeUp);
                        }

                        if (NetTestApp.loggingEnabled)
                            Log.e("socket upload", "socket upload time diff: " + SpeedStats.getElapsedTime());
                        if (NetTestApp.loggingEnabled)
                            Log.e("socket upload", "socket upload stop flag: " + stopped);

                        // The stop flag and time limit are checked only between packets, so a pending
                        // write or readLine finishes or times out first.
                        while ((SpeedStats.getElapsedTime() < AppPreferences.getUploadTimeMs(connectionType, context)) && !stopped) {
                            long startTimeSock = System.nanoTime();

                            if (NetTestApp.loggingEnabled)
                                Log.e("socket upload", "socket upload write length: " + NetTestApp.packetBuffers[packetIndex].getBytes("UTF-8").length);

                            // One round trip is the whole buffer followed by waiting for a single
                            // reply line.
                            writer.write(NetTestApp.packetBuffers[packetIndex]);

                            writer.flush();

                            if (NetTestApp.loggingEnabled) Log.e("socket upload", "socket upload read");
                            reader.readLine();

                            long timeElapsedSock = System.nanoTime() - startTimeSock;
                            // Each thread writes only its own slot.
                            packetTimes[threadId] += timeElapsedSock;
                            // Counts the configured buffer size, not the encoded byte length
                            // written.
                            packetBytes[threadId] += NetTestApp.getBufferSize(packetIndex);

                            // Moves to the next buffer only while a later one exists and the round
                            // trip took under 0.5 s; e.g. 0.3 s advances, 0.7 s resends the same
                            // buffer.
                            if ((packetIndex < NetTestApp.packetBuffers.length - 1) && (timeElapsedSock < 500000000))
                                packetIndex++;

                        }
                        writer.close();
                        reader.close();
                        if (s != null && s.isConnected())
                            s.close();
                        if (NetTestApp.loggingEnabled) Log.e("socket upload", "socket upload ended");
                    }
                }
            } else {
                if (NetTestApp.loggingEnabled) Log.e("http upload", "http upload host: " + target);

                if (threadId == 0)
                    new SpeedStats();

                startTimeUp = System.currentTimeMillis();

                URL url = new URL(target.getUrl());
                // The fixed request headers are built once; each POST appends Content-Length and
                // the body.
                String header = "POST " + url.getPath() + " HTTP/1.1\r\n";
                header += "Host: " + url.getHost() + "\r\n";
                header += "User-Agent: Mozilla/5.0 (Windows NT 6.1; WOW64; rv:45.0) Gecko/20100101 Firefox/45.0\r\n";
                header += "Accept: text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8\r\n";
                header += "Accept-Language: en-us,en;q=0.5\r\n";
                header += "Accept-Encoding: gzip,deflate\r\n";
                header += "Accept-Charset: ISO-8859-1,utf-8;q=0.7,*;q=0.7\r\n";
                header += "Keep-Alive: 300\r\n";
                header += "Connection: keep-alive\r\n";

                // In HTTP mode only header building counts as overhead; each request's connect
                // time falls inside its measured round trip.
                synchronized (UploadTask.class) {
                    overheadTime += (System.currentTimeMillis() - startTimeUp);
                }

                if (NetTestApp.loggingEnabled) Log.e("http upload", "http upload header created");

                while ((SpeedStats.getElapsedTime() < AppPreferences.getUploadTimeMs(connectionType, context)) && !stopped) {

                    long startTimeHttp = System.nanoTime();
                    // Opens a new connection for every request, always to port 80 whatever the
                    // endpoint's port.
                    try (Socket s = new Socket()) {

                        if (NetTestApp.loggingEnabled)
                            Log.e("http upload", "http upload connecting...");
                        s.connect(new InetSocketAddress(url.getHost(), 80), (int) (socketTimeout * 3000));
                        s.setSoTimeout((int) (socketTimeout * 3000));
                        if (s.isConnected()) {
                            if (NetTestApp.loggingEnabled) Log.e("http upload", "http upload connected");

                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
                            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                            if (NetTestApp.loggingEnabled) Log.e("http upload", "http upload streams created");

                            String contentHeader = header;
                            // The 11 is the length of the "uploadTest=" prefix in front of the
                            // buffer.
                            contentHeader += "Content-Length: " + (11 + NetTestApp.getBufferSize(packetIndex)) + "\r\n";
                            contentHeader += "\r\nuploadTest=" + NetTestApp.packetBuffers[packetIndex];

                            // Counts the whole request, headers included, so HTTP byte totals
                            // exceed the payload.
                            int byteCount = contentHeader.getBytes("UTF-8").length;

                            if (NetTestApp.loggingEnabled) Log.e("http upload", "http upload full header created");

                            if (NetTestApp.loggingEnabled) Log.e("http upload", "http upload write");
                            writer.write(contentHeader);
                            writer.flush();

                            if (NetTestApp.loggingEnabled) Log.e("http upload", "http upload read");
                            reader.readLine();

                            long timeElapsedHttp = System.nanoTime() - startTimeHttp;
                            packetTimes[threadId] += timeElapsedHttp;
                            packetBytes[threadId] += byteCount;

                            if (NetTestApp.loggingEnabled)
                                Log.e("http upload", "http upload packet time: " + timeElapsedHttp + " bytes: " + byteCount);
                            if ((packetIndex < NetTestApp.packetBuffers.length - 1) && (timeElapsedHttp < 500000000))
                                packetIndex++;
                            writer.close();
                            reader.close();
                            if (s != null && s.isConnected())
                                s.close();
                            if (NetTestApp.loggingEnabled) Log.e("http upload", "http upload packet ended");
                        }
                    }
                }
                if (NetTestApp.loggingEnabled) Log.e("http upload", "http upload ended");
            }
        } catch (ClientProtocolException e) {
            if (NetTestApp.loggingEnabled)
                Log.e("upload exception", "upload exception: " + e.getLocalizedMessage());
        } catch (IOException e) {
            if (NetTestApp.loggingEnabled)
                Log.e("upload exception", "upload exception: " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void finalize() {
        // Because instanceCount drops only here, it reaches zero only after tasks are finalized.
        --instanceCount;

        if (instanceCount == 0) {
            startTime = 0;
            startTxBytes = 0;
        }
    }


    @Override
    public void run() {
        if (NetTestApp.loggingEnabled) Log.e("upload", "upload start run thread: " + threadId);

        running = true;
        upload();

        // Clears the shared baseline only when no task is still counted, then marks this task as
        // no longer running.
        if (instanceCount == 0) {
            startTime = 0;
            startTxBytes = 0;
        }

        running = false;

        if (NetTestApp.loggingEnabled) Log.e("upload", "upload end run thread: " + threadId);
    }

}
