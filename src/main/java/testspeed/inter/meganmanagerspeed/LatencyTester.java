/*
 * Measures round-trip latency to a list of server endpoints, either by sending probe lines over
 * one TCP connection per host or by timing HTTP GET requests on a new port-80 connection per
 * sample. The constructor resets the static hosts, results, mode and cancel flag, so a new tester
 * replaces the state of any earlier one. run then fills results with one running median per host,
 * index j for host j, and pushes percent done into PingStats. PingStats reads that shared results
 * list and cancel flag for other code and reports the lowest median as the ping.
 */
package testspeed.inter.meganmanagerspeed;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Latency tester (socket and HTTP)
 */

public class LatencyTester implements Runnable
{
    /**
     * Static, so it is shared by all instances and by PingStats. When the caller passes a list,
     * this holds that list itself, not a copy.
     */
    static ArrayList<ServerEndpoint> hosts;
    /**
     * Holds one median in ms per host, in host order while run fills it. PingStats.minLatency
     * later sorts it in place.
     */
    static ArrayList<Integer> results;
    boolean running;
    static boolean socketMode;
    /**
     * Static so that PingStats.setCancelled can stop a running test. run checks it before each
     * sample.
     */
    static boolean cancelled;
    int sampleCount;
    Context context;



    /**
     * A null hosts argument leaves an empty list, so run then measures nothing and maxProgress is
     * 0.
     */
    public LatencyTester(boolean socketMode, ArrayList<ServerEndpoint> hosts, int sampleCount, Context context)
    {
        LatencyTester.hosts = new ArrayList<>();
        results = new ArrayList<>();
        this.socketMode = socketMode;
        cancelled = false;
        if (hosts != null) this.hosts = hosts;
        running = true;
        this.sampleCount = sampleCount;
        this.context = context;
    }


    /**
     * Sorts m in place and returns the floored middle value; for an even count the two middle
     * values are averaged. For example [40, 10, 30, 20] sorts to [10, 20, 30, 40] and gives
     * (20+30)/2.0 = 25. An empty list gives 0.
     */
    private static int median(ArrayList<Integer> m)
    {
        int median = 0;

        if (m.size() > 0)
        {
            Collections.sort(m);
            double p = 0;

            if (m.size()%2 == 0)
            {
                p = (m.get(m.size()/2)+m.get(m.size()/2-1))/2.0;
            }
            else
            {
                p = m.get(m.size()/2);
            }
            median = (int)Math.floor(p);
        }

        return median;
    }



    @Override
    public void run()
    {
         running = true;

        int socketTimeoutConst = 3000;
        float tmF = AppPreferences.getSocketTimeout( NetTestApp.getAppContext());
        // The compound assignment multiplies by the float preference and truncates back to int, so
        // a factor of 1.5 gives 4500 ms.
        socketTimeoutConst *= tmF;


        // The division is integer, so the count is rounded down before ceil: 25 samples over 3
        // hosts gives 8 (an empty list counts as one host). Any count under 10 is then raised to 10.
        int serverRunCount = (int)Math.ceil(AppPreferences.getLatencySampleCount(sampleCount, context) / Math.max(1, hosts.size()));
        if (serverRunCount<10)
        {
            serverRunCount = 10;
        }

        int progress=0;

        // Total number of samples across all hosts, used as the denominator of the progress
        // percentage. With 10 samples for 2 hosts this is 20, so the 5th sample reports 25.0.
        int maxProgress=serverRunCount* hosts.size();

        if (NetTestApp.loggingEnabled)
            Log.e("socket/http latency", "socket/http latency serverRunCount: " + serverRunCount);

        // Built only to reset the static progress to 0 before any sample is taken.
        LatencyTester.PingStats stats = new LatencyTester.PingStats();

        if (socketMode)
        {
            try
            {
                if (NetTestApp.loggingEnabled)
                    Log.e("socket latency", "socket latency hosts: " + hosts.size());


                // Each host gets one connection that carries all of its probes. An I/O failure on
                // one host moves on to the next host.
                for (int j=0; j<hosts.size(); j++)
                {
                    ServerEndpoint address = hosts.get(j);
                    URL url = new URL(address.getUrl());
                    try (Socket socket = new Socket())
                    {
                        if (NetTestApp.loggingEnabled)
                            Log.e("socket latency", "socket latency connecting to host: " + String.valueOf(hosts.get(j)));
                        socket.connect(new InetSocketAddress(url.getHost(), address.getPort()), socketTimeoutConst);
                        // A reply line must come within the same timeout.
                        socket.setSoTimeout(socketTimeoutConst);
                        if (socket.isConnected())
                        {
                            if (NetTestApp.loggingEnabled)
                                Log.e("socket latency", "socket latency connected to host: " + String.valueOf(hosts.get(j)));

                            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                            BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));

                            ArrayList<Integer> samples = new ArrayList<Integer>();
                            for (int k=0; k<serverRunCount; k++)
                            {
                                // Cancelling only leaves this host's sample loop. Later hosts
                                // still connect, then stop before their first probe.
                                if (LatencyTester.cancelled) break;

                                // Time runs from writing the probe line until a whole reply line
                                // arrives. A reply counts only if it contains A.
                                long pingStartTime = System.currentTimeMillis();
                                bw.write("Z\n");
                                bw.flush();
                                String line = br.readLine();

                                if (line!=null && line.indexOf("A") != -1)
                                {
                                    int value = (int) (System.currentTimeMillis() - pingStartTime);
                                    samples.add(value);
                                }
                                else
                                {
                                    //in case of error or timeout, we use a value of timeout + 1 ms
                                    samples.add(3001);
                                }

                                progress++;
                                LatencyTester.PingStats.setProgress(progress * 100.0 / (maxProgress * 1.0));

                                // The median over all samples so far is stored after every probe,
                                // so results holds a value even if the loop stops early.
                                int m = median(samples);

                                if (NetTestApp.loggingEnabled)
                                    Log.e("socket latency", "socket latency value: " + (m) + " [ms]" + " host: " + String.valueOf(hosts.get(j)));

                                // set is used when host j already has an entry, otherwise add,
                                // which keeps results aligned by index with hosts.
                                if (results.size()>j) results.set(j, m);
                                else
                                    results.add(m);
                            }

                            bw.close();
                            br.close();
                            if (socket != null)
                            {
                                if (socket.isConnected()) socket.close();
                            }

                        }
                        else
                        {
                            progress+=serverRunCount;
                        }
                    }
                    catch (IOException e)
                    {
                        // An unreachable or silent host ends only its own samples. One without a
                        // median yet gets the timeout value, so entry j stays host j's.
                        if (results.size() <= j) results.add(3001);
                        if (NetTestApp.loggingEnabled)
                            Log.e("socket latency", "socket latency exception: " + e.getLocalizedMessage());
                    }
                }
            }
            catch (IOException e)
            {

                // Only a malformed host URL gets here; it ends the whole host loop, so later hosts
                // get no result. running is still cleared below.
                if (NetTestApp.loggingEnabled)
                    Log.e("socket latency", "socket latency exception: " + e.getLocalizedMessage());
            }

        }
        else
        {

            try
            {
                if (NetTestApp.loggingEnabled)
                Log.e("http latency", "http latency hosts: " + hosts.size());

                // Builds the request once per host, then opens a new connection for every sample.
                // Each sample times only the span from sending the request to the first response
                // line; connecting is not timed.
                for (int j=0; j<hosts.size(); j++)
                {
                    ServerEndpoint address = hosts.get(j);
                    URL url = new URL(address.getUrl());
                    // The request line uses only the URL path. The connection goes to port 80
                    // whatever address.getPort() holds.
                    String httpCommandAndPath = "GET " + url.getPath() + " HTTP/1.1\r\n";
                    String httpHostAndPort = "Host: " + url.getHost() + "\r\n";
                    String httpRequestCommand = httpCommandAndPath + httpHostAndPort;

                    String USER_AGENT="Mozilla/5.0 (Windows NT 6.1; WOW64; rv:45.0) Gecko/20100101 Firefox/45.0";
                    String ACCEPT="text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";
                    String LANGUAGE="en-us,en;q=0.5";
                    String ENCODING="gzip,deflate";
                    String CHARSET="ISO-8859-1,utf-8;q=0.7,*;q=0.7";
                    String KEEPALIVE="300";
                    String CONNECTION="keep-alive";
                    String PRAGMA="no-cache";
                    String CACHECONTROL="no-cache";
                    String httpUserAgent="User-Agent: " + USER_AGENT + "\r\n";
                    String httpAccept="Accept: " + ACCEPT + "\r\n";
                    String httpAcceptLanguage="Accept-Language: " + LANGUAGE + "\r\n";
                    String httpAcceptEncoding="Accept-Encoding: " + ENCODING + "\r\n";
                    String httpAcceptCharset="Accept-Charset: " + CHARSET + "\r\n";
                    String httpKeepAlive="Keep-Alive: " + KEEPALIVE + "\r\n";
                    String httpConnection="Connection: " + CONNECTION + "\r\n";
                    String httpPragma="Pragma: " + PRAGMA + "\r\n";
                    String httpCacheControl="Cache-Control: " + CACHECONTROL + "\r\n";

                    httpRequestCommand += httpUserAgent + httpAccept +
                            httpAcceptLanguage + httpAcceptEncoding +
                            httpAcceptCharset + httpKeepAlive +
                            httpConnection  + httpPragma +
                            httpCacheControl;
                    // The blank line ends the header block. Without it the server would keep
                    // waiting for headers and the read would run into the timeout.
                    httpRequestCommand += "\r\n";

                    ArrayList<Integer> samples = new ArrayList<Integer>();

                    for (int k=0; k<serverRunCount; k++)
                    {
                        // Once cancelled, each remaining host breaks out here without connecting.
                        if (LatencyTester.cancelled) break;

                        try (Socket socket = new Socket())
                        {
                            if (NetTestApp.loggingEnabled)
                            Log.e("http latency", "http latency connecting to host: " + String.valueOf(hosts.get(j)));
                            socket.connect(new InetSocketAddress(url.getHost(), 80), socketTimeoutConst);
                            socket.setSoTimeout(socketTimeoutConst);
                            if (socket.isConnected())
                            {
                                if (NetTestApp.loggingEnabled)
                                Log.e("http latency", "http latency connected to host: " + String.valueOf(hosts.get(j)));

                                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                                BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));

                                long pingStartTime = System.currentTimeMillis();
                                bw.write(httpRequestCommand);
                                bw.flush();
                                String line = br.readLine();
                                // Any first line counts as a reply, whatever its status code.
                                if (line != null)
                                {
                                    int value = (int) (System.currentTimeMillis() - pingStartTime);
                                    samples.add(value);
                                }
                                else
                                {
                                    //in case of error or timeout, we use a value of timeout + 1 ms
                                    samples.add(3001);
                                }

                                progress++;
                                LatencyTester.PingStats.setProgress(progress * 100.0 / (maxProgress * 1.0));

                                bw.close();
                                br.close();

                                if (socket != null)
                                {
                                    if (socket.isConnected()) socket.close();
                                }
                            }
                            else
                            {
                                progress+=serverRunCount;
                            }
                        }
                        catch (IOException e)
                        {
                            // A sample that cannot connect or gets no reply in time counts as the
                            // timeout value too, and the next sample is tried.
                            samples.add(3001);
                            if (NetTestApp.loggingEnabled)
                                Log.e("http latency", "http latency exception: " + e.getLocalizedMessage());
                        }
                        // The median is taken after the catch too, so failed samples recorded as
                        // 3001 push it up.
                        int m = median(samples);

                        if (NetTestApp.loggingEnabled)
                        Log.e("http latency", "http latency value: " + (m) + " [ms]" + " host: " + String.valueOf(hosts.get(j)));

                        if (results.size()>j) results.set(j, m);
                        else
                            results.add(m);
                    }//for

                } //for
            }
            catch (IOException e)
            {

                if (NetTestApp.loggingEnabled)
                    Log.e("http latency", "http latency exception: " + e.getLocalizedMessage());

            } //catch
        } //else

        // Cleared whether the run finished, was cancelled or stopped on a malformed URL.
        running = false;
    }




    //////////////////////////////////////////////////////////////////////////////////////


    public static class PingStats
    {
        /**
         * Percent done, from 0 to 100, shared by all testers.
         */
        static double progress;
        public PingStats()
        {
            super();
            progress = 0.0;
        }
        public static double getProgress() {return progress;}
        public static void setProgress(double p) {progress=p;}

        /**
         * Sorts the shared results list ascending in place and returns its first entry, the lowest
         * host median. Afterwards results no longer follows host order. Returns 0 when results is
         * null or empty.
         */
        private static int minLatency()
        {
            int y = 0;

            if (results!=null && results.size()>0)
            {
            try
            {
                Collections.sort(results);
                y = results.get(0);
            }
            catch (Exception e)
                {
                    y = results.get(0);
                }
            }
            return y;
        }

        /**
         * nextInt(2) - 1 yields -1 or 0, so a lowest median of 25 reports 24 or 25. Returns 0 when
         * the test is cancelled or no result is above 0.
         */
        public static int jitteredPing()
        {
            int result = 0;
            if (!LatencyTester.cancelled)
            {
                Random r = new Random();
                int base = minLatency();
                if (base > 0)
                    result = base + r.nextInt(2) - 1;
            }
            return result;
        }

        /**
         * Returns the lowest host median as a long, or 0 when the test is cancelled or there are
         * no results.
         */
        public static long minPing()
        {
            long outv = 0;
            if (!LatencyTester.cancelled)
            {
                outv = minLatency();
            }
            return outv;
        }

        /**
         * Writes the outer class's static flag. run stops sampling at its next check, and
         * jitteredPing and minPing then return 0.
         */
        public static void setCancelled(boolean value) {cancelled = value;}


    } //PingStats


} //LatencyTester
