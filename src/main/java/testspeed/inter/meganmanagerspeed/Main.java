/*
 * Hosts three tabs backed by MainActivity, ResultsActivity and PreferencesActivity and keeps
 * app-wide state in static fields that other screens read directly, such as the unit
 * AfterTestActivity formats results with. onCreate registers a signal-strength listener, loads
 * saved settings into those statics, installs a crash reporter and then builds the tabs. selectTab
 * switches tabs, records each switch in tabHistory and reports it. Static helpers give screen
 * sizes in pixels and release view drawables and background bitmaps when screens are torn down.
 */
package testspeed.inter.meganmanagerspeed;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class Main extends TabActivity  {
	/**
	 * These static lists live as long as the process, so they persist across recreations of this
	 * activity; onCreate adds 0 to tabHistory every time it runs.
	 */
	public static ArrayList<StatusInfo> resultItems = new ArrayList<StatusInfo>();
    public static List<Integer> tabHistory = new ArrayList<Integer>();
    private SharedPreferences prefs;
	
	public static String testServer;
	public static boolean tweenAnimations;
	public static boolean showHints;
	/**
	 * Read from the string preference "unit" (default "1"); AfterTestActivity treats 0 as kbps and
	 * 1 as Mbps.
	 */
	public static long measurementUnit;
	public static String order;
	public static String sortOrder;
	public static boolean sendStatistics;
	public static String testMethod;
	public static String measurementMethod;
	public static ArrayList<ServerEndpoint> servers;

	/**
	 * Assigned in onCreate; it stays null until this activity has been created once.
	 */
	public static SignalStrengthListener signalListener;
	
	/**
	 * Fills a new DisplayMetrics from the default display on each call and returns raw pixels.
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
    
	/**
	 * Indices follow the order tabs are added in onCreate: 0 MainActivity, 1 ResultsActivity, 2
	 * PreferencesActivity. Every call is appended to tabHistory, but only these three indices send
	 * a hit.
	 */
	public void selectTab(int tabId) {
		TabHost tabHost = getTabHost();
	    tabHost.setCurrentTab(tabId);
	    tabHistory.add(tabId);
	    
	    if(tabId == 0) {
	    	((NetTestApp)getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
	    			.send(new com.google.android.gms.analytics.d.b().a("i_start_tab").a());
	    } else if(tabId == 1) {
	    	((NetTestApp)getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
	    			.send(new com.google.android.gms.analytics.d.b().a("i_results_tab").a());
	    } else if(tabId == 2) {
	    	((NetTestApp)getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
	    			.send(new com.google.android.gms.analytics.d.b().a("i_settings_tab").a());
	    }
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main_menu, menu);
		return true;
	}
	
	/**
	 * Returns true for every item, including ones that match no case.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.startMainMenuBtn:
			{
				selectTab(0);
				
				break;
			}
			case R.id.wynikiMainMenuBtn:
			{
				selectTab(1);
				
				break;
			}		
			case R.id.ustawieniaMainMenuBtn:
			{
				selectTab(2);
				
				break;
			}			
		}
		return true;
	}	
	
	/**
	 * Holds the latest signal readings in public fields for other code to read; the starting
	 * values 0, 99 and 99 remain until the first callback arrives.
	 */
	public static class SignalStrengthListener extends PhoneStateListener {
		public int signalLevel;
		public int signalQuality;
		public int signalType;
		
		public SignalStrengthListener() {
			super();
			
			this.signalLevel = 0;
			this.signalQuality = 99;
			this.signalType = 99;
		}
		
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			
			this.signalLevel = DeviceInfo.getSignalLevel(signalStrength);
			this.signalQuality = DeviceInfo.getSignalQuality(signalStrength);
			this.signalType = DeviceInfo.getSignalType(signalStrength);
		}
	}
	
	@Override
	protected void onPause() {	
		// The ad is paused before the superclass call, and in onResume it is resumed in the same
		// way.
		AdView av = (AdView) findViewById(R.id.main_ad);	
		if (av != null) {			  
			av.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The listener is stored in the static field before registration, so it can be read from
		// the first callback onward.
		signalListener = new SignalStrengthListener();
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		
        tabHistory.add(0);
        
		prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		testServer = prefs.getString("tests_server", "-1");
        tweenAnimations = prefs.getBoolean("animationCbx", true);
        showHints = prefs.getBoolean("wyswietlajWskazowkiCbx", true);
        // The unit is stored as a string and parsed to a long here; the default "1" selects the
        // Mbps branch in AfterTestActivity.
        measurementUnit = Long.valueOf(prefs.getString("unit", "1"));
        order = new String(prefs.getString("ord", "time"));
        sortOrder = new String(prefs.getString("sort", "DESC"));
        sendStatistics = prefs.getBoolean("sentStatisticsCbx", true);
        testMethod = new String(prefs.getString("test_method", "0"));
        measurementMethod = new String(prefs.getString("measurement_method", "0"));
        
		Bundle extras = getIntent().getExtras();
		// Defaults to false when there are no extras; the flag is passed on to the first tab's
		// intent.
		boolean beginTest = extras != null ? extras.getBoolean("begin_test", false) : false;
		
		Tracker tracker = ((NetTestApp)getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER);
		// The reporter is given the previous default handler, so crashes are reported through the
		// app tracker and then passed on to that handler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(
				tracker,
				Thread.getDefaultUncaughtExceptionHandler(),
				getApplicationContext()));
		
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.SpeedTestTheme);
		setContentView(R.layout.main);
		
		// With readAgain false, defaults from R.xml.preferences are written to the default shared
		// preferences only the first time.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		
        FrameLayout fl = (FrameLayout)findViewById(android.R.id.tabcontent);
        fl.setVerticalScrollBarEnabled(false);
        fl.setHorizontalScrollBarEnabled(false);
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();	// The activity TabHost
        TabHost.TabSpec spec;
        Intent intentStartFragment;
        
        tabHost.setup();
        intentStartFragment = new Intent().setClass(this, MainActivity.class);
        intentStartFragment.putExtra("begin_test", beginTest);
        spec = tabHost.newTabSpec("analiza").setIndicator("", res.getDrawable(R.drawable.main_tab)).setContent(intentStartFragment);
        tabHost.addTab(spec);
 
        // Do the same for the other tabs
        Intent intentResultsActivity = new Intent().setClass(this, ResultsActivity.class);
        spec = tabHost.newTabSpec("wyniki").setIndicator("", res.getDrawable(R.drawable.summary_tab)).setContent(intentResultsActivity);
        tabHost.addTab(spec);
 
        Intent intentPreferencesActivity = new Intent().setClass(this, PreferencesActivity.class);
        spec = tabHost.newTabSpec("ustawienia")
        .setIndicator("", res.getDrawable(R.drawable.settings_tab))
        .setContent(intentPreferencesActivity);
        tabHost.addTab(spec);
        // Tab changes go through TabAnimator, while selectTab also records history and sends hits.
        tabHost.setOnTabChangedListener(new TabAnimator(getApplicationContext(), getTabHost()));
	}

	@Override
	public void onResume() {
		AdView av = (AdView) findViewById(R.id.main_ad);
		if (av != null) {
			av.resume();
		}
		super.onResume();
	}
	
	/**
	 * Works depth-first: each view's background callback is cleared and children are visited
	 * before their parent's views are removed. AdapterView is skipped because its removeAllViews
	 * throws UnsupportedOperationException, and any other exception is ignored.
	 */
	public static void unloadDrawables(View view) {
		if(view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if(view instanceof ViewGroup) {
			for(int i=0; i<((ViewGroup)view).getChildCount(); i++) {
				Main.unloadDrawables(((ViewGroup)view).getChildAt(i));
			}
			try {
				if(!(view instanceof AdapterView<?>))
					((ViewGroup)view).removeAllViews();
			} catch(Exception e) {
			}
		}
	}
	
	public static void recycleBackgroundBitmaps(View view) {
		try {
			// Only views without a background are descended into
			View container = null;
			if(view.getBackground() != null) {
				// A background that is not a BitmapDrawable throws ClassCastException here, which
				// ends in the catch below; a bitmap that is already recycled only has its callback
				// cleared.
				if(!((BitmapDrawable)view.getBackground()).getBitmap().isRecycled()) {
					((BitmapDrawable)view.getBackground()).getBitmap().recycle();
					view.getBackground().setCallback(null);
				} else {
					view.getBackground().setCallback(null);
				}
			} else {
				container = view;
			}
			if(container instanceof ViewGroup) {
				for(int i=0; i<((ViewGroup)container).getChildCount(); i++) {
					Main.recycleBackgroundBitmaps(((ViewGroup)container).getChildAt(i));
				}
				((ViewGroup)container).removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works on the first child of the activity's content frame; if the lookup fails, v stays null
	 * and nothing is released.
	 */
	public static void unloadActivityDrawables(Activity activity) {
		View v = null;
		try {
			ViewGroup vg = (ViewGroup)activity.findViewById(android.R.id.content);
			v = vg.getChildAt(0);
		} catch(Exception e) {}
		finally {
			if(v != null) {
				Main.unloadDrawables(v);
				Main.recycleBackgroundBitmaps(v);
			}
		}	
	}
	
	@Override
	protected void onDestroy() {        
	    AdView av = (AdView) findViewById(R.id.main_ad);
		if (av != null) {
			av.destroy();   
		}   
	    
	    // Releases the whole tab host tree; System.gc afterward is only a request to the runtime.
	    Main.unloadDrawables(findViewById(android.R.id.tabhost));
	    System.gc();
	    
	    super.onDestroy();
	}
}
