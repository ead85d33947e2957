/*
 * Runs a speed test for the start tab on one background thread. The test loads the server list
 * when needed, measures latency to the chosen hosts, downloads from the host with the lowest
 * result, then runs parallel upload tasks. Afterwards it stores the result, optionally submits it,
 * and opens the after-test screen. Progress reaches the wheel only through show, which posts to
 * the UI thread. The result fields and testId are written by the test thread and read again in
 * onActivityResult. That method chains the after-test screen to the share screen, then either
 * starts another test or buys ad removal.
 */
package testspeed.inter.meganmanagerspeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import testspeed.inter.meganmanagerspeed.inappbilling.util.IabBroadcastReceiver;
import testspeed.inter.meganmanagerspeed.inappbilling.util.IabException;

/**
 * The start tab: runs a speed test (latency, download, upload) off the main thread, showing each
 * phase on the progress wheel, stores the result, then shows AfterTestActivity and
 * ShareResultsActivity.
 */
public class MainActivity extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell which screen returned.
	 */
	static final int REQUEST_AFTER_TEST = 1;
	static final int REQUEST_SHARE = 2;
	static final String REMOVE_ADS_SKU = "remove_ads";
	/**
	 * Latency samples per host, passed to LatencyTester.
	 */
	private static final int LATENCY_SAMPLES = 20;

	private ProgressWheel wheel;
	private Thread testThread;
	private IabBroadcastReceiver purchasesReceiver;
	/**
	 * Checked when the share screen is opened; refreshed by purchase broadcasts and after a
	 * purchase.
	 */
	private boolean removeAdsOwned;
	/**
	 * Set by the test thread just before the after-test screen is started, and reused for the
	 * share screen.
	 */
	private int resultDownload, resultUpload, resultLatency;
	private String testId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTest();
			}
		});
		// Ownership is read once here. Afterwards, broadcasts update it only while the activity is
		// resumed, because the receiver is registered in onResume and unregistered in onPause.
		removeAdsOwned = InAppBillingService.isOwned(REMOVE_ADS_SKU);
		purchasesReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.Listener() {
			@Override
			public void onReceived() {
				removeAdsOwned = InAppBillingService.isOwned(REMOVE_ADS_SKU);
			}
		});
		// A begin_test extra starts a test as soon as the activity is created.
		if (getIntent().getBooleanExtra("begin_test", false)) {
			startTest();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(purchasesReceiver, new IntentFilter(InAppBillingService.ACTION_PURCHASES_UPDATED));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(purchasesReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The test thread is not interrupted here. These static flags are what tell the latency
		// and upload tasks to stop.
		LatencyTester.PingStats.setCancelled(true);
		UploadTask.SpeedStats.setStopped(true);
		Main.unloadActivityDrawables(this);
		super.onDestroy();
	}

	/** Starts a test unless one is running. */
	void startTest() {
		// A second start while the thread is alive is ignored, so this activity never runs two
		// tests at once.
		if (testThread != null && testThread.isAlive()) return;
		testThread = new Thread(new Runnable() {
			@Override
			public void run() {
				runTest();
			}
		});
		testThread.start();
	}

	private void runTest() {
		try {
			// The list is fetched for the first test, or when reload_servers is set. The flag is
			// then cleared, so later tests reuse Main.servers.
			if (Main.servers == null || AppPreferences.getReloadServers(this)) {
				Main.servers = SpeedApi.getServers(this);
				AppPreferences.setReloadServers(this, false);
			}
			// Auto ("-1") tests every server, another id only that server.
			ArrayList<ServerEndpoint> hosts = new ArrayList<ServerEndpoint>();
			for (ServerEndpoint server : Main.servers) {
				if (Main.testServer.equals("-1") || Main.testServer.equals(String.valueOf(server.getId()))) hosts.add(server);
			}
			// An id that matches no server ends the test through the catch below, which shows "!"
			// on the wheel.
			if (hosts.isEmpty()) throw new IOException("No test server " + Main.testServer);
			// Test method "0" selects socket mode for both the latency and the upload tasks.
			boolean socketMode = Main.testMethod.equals("0");

			Thread latency = new Thread(new LatencyTester(socketMode, hosts, LATENCY_SAMPLES, this));
			latency.start();
			// Polling with join(100) redraws the latency progress about ten times a second until
			// the latency thread ends.
			while (latency.isAlive()) {
				show(LatencyTester.PingStats.getProgress(), "", getString(R.string.msTxt));
				latency.join(100);
			}
			// The server with the lowest median is used for the rest; minPing sorts the medians.
			ArrayList<Integer> medians = new ArrayList<Integer>(LatencyTester.results);
			// Takes the host at the index of the smallest value in LatencyTester.results, or the
			// first host when there are none. With results [40, 25, 31], the second host is used.
			ServerEndpoint server = medians.isEmpty() ? hosts.get(0) : hosts.get(medians.indexOf(Collections.min(medians)));
			long ping = LatencyTester.PingStats.minPing();
			show(100, String.valueOf(ping), getString(R.string.msTxt));

			long downloadStart = System.currentTimeMillis();
			URLConnection connection = new URL(server.getUrl()).openConnection();
			InputStream in = connection.getInputStream();
			long length = connection.getContentLength(), bytes = 0;
			byte[] buffer = new byte[16384];
			// Reads until end of stream. The percentage uses Content-Length only when the server
			// sent one; otherwise progress stays at 0.
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes += n;
				// Speed in kbps is bits per second divided by 1024. For example, 1310720 bytes in
				// 2000 ms gives 1310720*8*1000/2000/1024 = 5120. Math.max(1, ...) avoids dividing
				// by zero in the first millisecond.
				showSpeed(length > 0 ? bytes * 100.0 / length : 0, bytes * 8 * 1000 / Math.max(1, System.currentTimeMillis() - downloadStart) / 1024);
			}
			in.close();
			long downloadMs = Math.max(1, System.currentTimeMillis() - downloadStart);
			int download = (int) (bytes * 8 * 1000 / downloadMs / 1024);

			NetTestApp.clearPackets();
			NetTestApp.buildPackets();
			NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// The type is 0 for none, 1 for wifi, 2 for fast mobile and 3 for other mobile. It
			// sets the upload duration and is stored and submitted with the result.
			int networkType = networkType(info);
			boolean trafficStats = Main.measurementMethod.equals("1");
			long uploadStart = System.currentTimeMillis();
			ArrayList<Thread> uploads = new ArrayList<Thread>();
			uploads.add(new Thread(new UploadTask(socketMode, server, 0, networkType, this, 0, trafficStats)));
			uploads.get(0).start();
			// Thread 0 starts the shared clock; the others join once it has.
			while (UploadTask.startTime < uploadStart && uploads.get(0).isAlive()) Thread.sleep(5);
			// The count is read only after thread 0 has started, and is at least 1. For example, a
			// count of 4 starts threads 1 to 3 here.
			int threadCount = Math.max(1, UploadTask.SpeedStats.getThreadCount());
			for (int i = 1; i < threadCount; i++) {
				uploads.add(new Thread(new UploadTask(socketMode, server, i, networkType, this, 0, trafficStats)));
				uploads.get(i).start();
			}
			long uploadMs = AppPreferences.getUploadTimeMs(networkType, this);
			// Threads are awaited in order. Progress is elapsed time as a percentage of the
			// configured upload time, so 5000 ms of 10000 shows 50.
			for (Thread upload : uploads) {
				while (upload.isAlive()) {
					showSpeed(UploadTask.SpeedStats.getElapsedTime() * 100.0 / uploadMs, (long) UploadTask.SpeedStats.getSpeed());
					upload.join(100);
				}
			}
			// The final upload speed is read from the shared stats after every thread has ended.
			int upload = (int) UploadTask.SpeedStats.getSpeed();
			showSpeed(100, upload);

			// With statistics sending off, rank is 0, which leaves testId empty below.
			int rank = Main.sendStatistics ? SpeedApi.submitResult(this, download, upload, ping, networkType, server.getId()) : 0;
			String ip = ipAddress();
			long time = System.currentTimeMillis();
			TestDatabase database = new TestDatabase(this);
			database.open();
			// Durations are stored in whole seconds, so a 2500 ms download is stored as 2.
			database.insertTest(new SpeedResult(0, rank, download, upload, ping, (int) (downloadMs / 1000), 1,
					(int) (UploadTask.SpeedStats.getElapsedTime() / 1000), uploads.size(), (int) ping,
					DateFormat.getDateTimeInstance().format(new Date(time)), networkType, server.getName(), ip, "", 91, 181), time);
			database.close();

			resultDownload = download;
			resultUpload = upload;
			resultLatency = (int) ping;
			// The share screen receives this id; a rank of 0 or less gives an empty string.
			testId = rank > 0 ? String.valueOf(rank) : "";
			final Intent afterTest = results(new Intent(this, AfterTestActivity.class))
					.putExtra("technology", info == null ? "" : info.getTypeName())
					.putExtra("ip_address", ip)
					.putExtra("isp_name", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
			// The intent is built on the test thread, but the activity is started on the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startActivityForResult(afterTest, REQUEST_AFTER_TEST);
				}
			});
		} catch (Exception e) {
			// Any failure, such as a network error or a malformed server list, shows "!" with no
			// unit, and nothing is stored.
			Log.e("speed test", "speed test failed", e);
			show(0, "!", "");
		}
	}

	/**
	 * Adds the three result extras that both the after-test and share screens read.
	 */
	private Intent results(Intent intent) {
		return intent.putExtra("result_download", resultDownload)
				.putExtra("result_upload", resultUpload)
				.putExtra("result_latency", resultLatency);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the after-test screen opens the share screen. From the share screen,
		// RESULT_OK runs another test and result code 2 starts the ad-removal purchase. Any other
		// result does nothing.
		if (requestCode == REQUEST_AFTER_TEST && resultCode == RESULT_OK) {
			startActivityForResult(results(new Intent(this, ShareResultsActivity.class))
					.putExtra("test_id", testId)
					.putExtra("user_can_remove_ads", !removeAdsOwned), REQUEST_SHARE);
		} else if (requestCode == REQUEST_SHARE && resultCode == RESULT_OK) {
			startTest();
		} else if (requestCode == REQUEST_SHARE && resultCode == 2) {
			purchaseRemoveAds();
		}
	}

	private void purchaseRemoveAds() {
		try {
			// A nonzero response code becomes an IabException whose message is shown as a toast.
			// On success, ownership is read again rather than assumed.
			Bundle answer = InAppBillingService.purchase(REMOVE_ADS_SKU);
			int response = answer.getInt(InAppBillingService.RESPONSE_CODE);
			if (response != 0) {
				throw new IabException(response, answer.getString(InAppBillingService.DEBUG_MESSAGE));
			}
			removeAdsOwned = InAppBillingService.isOwned(REMOVE_ADS_SKU);
		} catch (IabException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/** Shows a speed in kbps in the unit that Main.measurementUnit chooses. */
	private void showSpeed(double progress, long kbps) {
		// Unit 1 shows Mbps with one decimal, so 5120 kbps appears as "5.0"; any other unit shows
		// whole kbps.
		if (Main.measurementUnit == 1) {
			show(progress, String.format(Locale.US, "%.1f", kbps / 1024.0), getString(R.string.mbpsTxt));
		} else {
			show(progress, String.valueOf(kbps), getString(R.string.kbpsTxt));
		}
	}

	private void show(final double progress, final String value, final String unit) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Progress is truncated to an int, so 49.9 shows as 49.
				wheel.setProgress((int) progress);
				wheel.setText(value);
				wheel.setTextUnit(unit);
			}
		});
	}

	/** 0 none, 1 wifi (or another non-mobile network), 2 fast mobile, 3 mobile. */
	private static int networkType(NetworkInfo info) {
		if (info == null || !info.isConnected()) return 0;
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) return 1;
		// The five listed subtypes count as slow mobile (3); every other mobile subtype, unknown
		// ones included, counts as 2.
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 3;
			default:
				return 2;
		}
	}

	/** The device's first IPv4 address outside loopback, or "" when there is none. */
	private static String ipAddress() throws IOException {
		// Interfaces and addresses are checked in the order the system lists them, so with several
		// networks the first match wins.
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
				if (!address.isLoopbackAddress() && address instanceof Inet4Address) return address.getHostAddress();
			}
		}
		return "";
	}
}
