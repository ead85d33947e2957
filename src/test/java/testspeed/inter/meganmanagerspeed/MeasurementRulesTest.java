/*
 * Checks the numbers behind the speed test and the results tab. It covers LatencyTester's median
 * and its ping sampling against loopback servers, UploadTask's speed, thread-count and
 * elapsed-time rules, and the ordering and bounds of TestDatabase reads. LatencyTester.results,
 * PingStats and the UploadTask fields are static, so each test sets the fields it relies on before
 * asserting. Every server is a local ServerSocket on a port the system picks, so no outside
 * network is used.
 */
package testspeed.inter.meganmanagerspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules that the speed test and the results tab rest on. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementRulesTest {

    /**
     * median is called through reflection with an ArrayList argument, matching its declared
     * parameter type exactly.
     */
    private static int median(Integer... values) {
        return ReflectionHelpers.callStaticMethod(LatencyTester.class, "median",
                ClassParameter.from(ArrayList.class, new ArrayList<Integer>(Arrays.asList(values))));
    }

    @Test
    public void latencyMedianFloorsTheMiddlePairAndIsZeroWhenEmpty() {
        // Sorted, 40, 10, 25, 20 becomes 10, 20, 25, 40. The middle pair 20 and 25 averages 22.5,
        // which is floored to 22. An odd count takes the middle value 20, and an empty list gives
        // 0.
        assertEquals(22, median(40, 10, 25, 20));
        assertEquals(20, median(40, 10, 20));
        assertEquals(0, median());
    }

    /**
     * Starts a loopback server that takes one connection and answers every line it reads with
     * reply, and returns it as a one-host list.
     */
    private static ArrayList<ServerEndpoint> serverAnswering(final String reply) throws Exception {
        // Port 0 lets the system choose a free port, and the backlog is 1.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    OutputStream out = socket.getOutputStream();
                    // Answers each line until the client closes its side, then closes the listener
                    // so the thread ends. Errors are dropped because only the tester's samples are
                    // checked.
                    while (in.readLine() != null) {
                        out.write(reply.getBytes("UTF-8"));
                    }
                    server.close();
                } catch (Exception ignored) {
                }
            }
        }).start();
        return new ArrayList<ServerEndpoint>(Arrays.asList(new ServerEndpoint(1, "test", "http://localhost/", server.getLocalPort())));
    }

    @Test
    public void aProbeWithoutAnAnswerCountsAsTheTimeoutValue() throws Exception {
        // The reply "NO" is expected to count as no answer, so the single sample and minPing are
        // both 3001, the timeout value.
        new LatencyTester(true, serverAnswering("NO\n"), 10, RuntimeEnvironment.getApplication()).run();
        assertEquals(Arrays.asList(3001), LatencyTester.results);
        assertEquals(3001, LatencyTester.PingStats.minPing());
    }

    @Test
    public void aHostThatRefusesOrStaysSilentEndsOnlyItsOwnSamplesInBothModes() throws Exception {
        // A short socket timeout lets the silent host give up well within the 10 s join below.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                .putFloat("socket_timeout", 0.1f).commit();
        // Binding and then closing leaves a port where connections are refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // This socket accepts connections into its backlog but never reads or replies, so probes
        // to it can only time out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ArrayList<ServerEndpoint> hosts = serverAnswering("A\n");
            // Hosts are probed in the order refusing, silent, answering. Each failure must record
            // 3001 without stopping the later hosts.
            hosts.add(0, new ServerEndpoint(2, "refuses", "http://localhost/", closed.getLocalPort()));
            hosts.add(1, new ServerEndpoint(3, "silent", "http://localhost/", silent.getLocalPort()));
            Thread socketTest = new Thread(new LatencyTester(true, hosts, 10, RuntimeEnvironment.getApplication()));
            socketTest.start();
            // The bounded join turns a hang into a failed assertion instead of a blocked run.
            socketTest.join(10000);
            assertFalse("a silent server must time out", socketTest.isAlive());
            assertEquals(Arrays.asList(3001, 3001), LatencyTester.results.subList(0, 2));
            assertTrue(LatencyTester.results.get(2) < 3001);
        }

        // HTTP mode connects to port 80: nothing listens there on 127.0.0.2, the stub server does on localhost.
        Flows.startServer();
        new LatencyTester(false, new ArrayList<ServerEndpoint>(Arrays.asList(
                new ServerEndpoint(2, "refuses", "http://127.0.0.2/", 80),
                new ServerEndpoint(1, "test", "http://localhost/speedtest/", 80))), 10, RuntimeEnvironment.getApplication()).run();
        // The unreachable host records the timeout value, and the stub server answers below it.
        assertEquals(3001, (int) LatencyTester.results.get(0));
        assertTrue(LatencyTester.results.get(1) < 3001);
    }

    @Test
    public void anEmptyHostListEndsWithoutAPing() {
        // A null host list ends the run at once: running is false and minPing reports 0.
        LatencyTester tester = new LatencyTester(true, null, 20, RuntimeEnvironment.getApplication());
        tester.run();
        assertFalse(tester.running);
        assertEquals(0, LatencyTester.PingStats.minPing());
    }

    @Test
    public void aCancelledTestTakesNoSamplesAndReportsNoPing() throws Exception {
        LatencyTester tester = new LatencyTester(true, serverAnswering("A\n"), 10, RuntimeEnvironment.getApplication());
        // The cancel flag is set before run, so no sample is taken. Even a sample added by hand
        // afterwards leaves minPing and jitteredPing at 0.
        LatencyTester.PingStats.setCancelled(true);
        tester.run();
        assertTrue(LatencyTester.results.isEmpty());
        LatencyTester.results.add(15);
        assertEquals(0, LatencyTester.PingStats.minPing());
        assertEquals(0, LatencyTester.PingStats.jitteredPing());
    }

    @Test
    public void uploadSpeedSumsTheThreadsAndKeepsTheLastSpeed() {
        new UploadTask.SpeedStats();
        UploadTask.stopped = false;
        // With traffic stats off, the speed comes only from packetBytes and packetTimes.
        UploadTask.trafficStatsEnabled = false;
        UploadTask.packetBytes[0] = 128 * 1024;
        UploadTask.packetTimes[0] = 1000000000L;
        UploadTask.packetBytes[1] = 128 * 1024;
        UploadTask.packetTimes[1] = 500000000L;
        // 128 KiB in 1 s plus 128 KiB in 0.5 s sums to 384 KiB/s. Times eight that is 3072, which
        // is 3 * 1024, and the expected value scales it by 1.02595.
        assertEquals(3 * 1024 * 1.02595, UploadTask.SpeedStats.getSpeed(), 1e-6);
        // reset keeps the last computed speed, and only setStopped(true) brings the reported speed
        // to 0.
        UploadTask.SpeedStats.reset();
        assertEquals(3 * 1024 * 1.02595, UploadTask.SpeedStats.getSpeed(), 1e-6);
        UploadTask.SpeedStats.setStopped(true);
        assertEquals(0, UploadTask.SpeedStats.getSpeed(), 0);
    }

    @Test
    public void uploadThreadCountFollowsModeAndSpeed() {
        UploadTask.useSocket = true;
        UploadTask.currentSpeed = 0;
        // Socket mode uses 4 threads below speedThreshold and 8 from the threshold up. HTTP mode
        // reports 0.
        assertEquals(4, UploadTask.SpeedStats.getThreadCount());
        UploadTask.currentSpeed = UploadTask.speedThreshold;
        assertEquals(8, UploadTask.SpeedStats.getThreadCount());
        UploadTask.useSocket = false;
        assertEquals(0, UploadTask.SpeedStats.getThreadCount());
    }

    @Test
    public void uploadElapsedTimeLeavesOutTheAverageSetupTime() {
        // 800 ms of setup over 4 instances is 200 ms each, so 5000 ms elapsed gives about 4800.
        // The 4900 bound allows for clock time passing during the call.
        UploadTask.instanceCount = 4;
        UploadTask.overheadTime = 800;
        UploadTask.startTime = System.currentTimeMillis() - 5000;
        long elapsed = UploadTask.SpeedStats.getElapsedTime();
        assertTrue(String.valueOf(elapsed), elapsed >= 4800 && elapsed < 4900);
        // A start time of 0 is expected to give 1.
        UploadTask.startTime = 0;
        assertEquals(1, UploadTask.SpeedStats.getElapsedTime());
    }

    /**
     * Builds a stored result in which only the download speed varies between calls.
     */
    private static SpeedResult result(double download) {
        return new SpeedResult(0, 0, download, 1, 10, 1, 1, 1, 1, 10, "now", 1, "s", "ip", "", 91, 181);
    }

    /**
     * Reads every row of the query in cursor order, returns the download speeds and closes the
     * cursor.
     */
    private static double[] downloads(TestDatabase database, String order, String sort) {
        Cursor cursor = database.queryTests(order, sort);
        double[] downloads = new double[cursor.getCount()];
        for (int i = 0; i < downloads.length; i++) {
            downloads[i] = database.readRecord(cursor, i).getDownloadSpeed();
        }
        cursor.close();
        return downloads;
    }

    @Test
    public void storedTestsComeInTheChosenOrderAndOutOfRangeReadsNothing() {
        TestDatabase database = new TestDatabase(RuntimeEnvironment.getApplication());
        database.open();
        // Inserted at times 1000, 3000 and 2000. Download ascending gives 100, 200, 300, and time
        // descending gives 100 (3000), 300 (2000), 200 (1000).
        database.insertTest(result(200), 1000);
        database.insertTest(result(100), 3000);
        database.insertTest(result(300), 2000);
        assertTrue(Arrays.equals(new double[]{100, 200, 300}, downloads(database, "download", "ASC")));
        assertTrue(Arrays.equals(new double[]{100, 300, 200}, downloads(database, "time", "DESC")));

        Cursor cursor = database.queryTests("time", "DESC");
        // The row built by result() reads back its latitude text as "-".
        assertEquals("-", database.readRecord(cursor, 0).getLatitudeText());
        // Positions 3 and -1 fall outside the three rows, so readRecord returns null.
        assertNull(database.readRecord(cursor, 3));
        assertNull(database.readRecord(cursor, -1));
        cursor.close();
        database.close();
    }
}
