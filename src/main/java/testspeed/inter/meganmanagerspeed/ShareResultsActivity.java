/*
 * Shows a finished speed test's results with buttons to share them, run another test, pick a test
 * server or act on ads, and reports the user's choice back to the launching activity through its
 * result code. onCreate first sizes every view as a fraction of the screen size, then reads the
 * test id and the three results from the launching intent's extras into fields that the click
 * handlers read later. Twitter and Google+ shares send the text from buildResultText, while the
 * Facebook share sends a link built from the test id. The server picker and the feedback dialog
 * are kept in fields so that onPause can close them, and the server picker is rebuilt on the next
 * click after a pause.
 */
package testspeed.inter.meganmanagerspeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class ShareResultsActivity extends Activity {
	
	/**
	 * Built on the first change-server click and reused on later clicks. onPause closes it and
	 * sets it back to null, so after a pause the list is rebuilt from the current Main.servers.
	 */
	AlertDialog serverDialog;
	/**
	 * Replaced by each showFeedbackDialog call; onPause dismisses it and clears the field.
	 */
	Dialog feedbackDialog;
	
	/**
	 * Link attached to Twitter and Google+ shares. It is sent URL-encoded to Twitter and parsed as
	 * a Uri for Google+.
	 */
	public static String storeUrl = "https://play.google.com/store/apps/details?id=testspeed.inter.meganmanagerspeed";
	/**
	 * Comes from the "test_id" extra and forms the end of the Facebook share link. The Facebook
	 * button stays enabled only when this is a non-empty numeric string.
	 */
	private String testId;
	private boolean userCanRemoveAds;
	
	/**
	 * Download and upload speeds from the intent extras, where -1 means no result. buildResultText
	 * prints the integer as kbps, or divides it by 1024 to print Mbps.
	 */
	private int downloadResult;
	private int uploadResult;
	/**
	 * Ping in milliseconds. -1 means no result, and 3001 is printed as above 3000 ms.
	 */
	private int latencyResult;
	
	/**
	 * Form-encodes text in UTF-8 with URLEncoder, so spaces become '+' and '&' becomes %26. This
	 * keeps the tweet text from splitting the query string it is placed in. If encoding throws,
	 * the empty string assigned first is returned.
	 */
	public static String encodeUrl(String url){
		String encodedURL = "";
	    try {
	    	encodedURL = URLEncoder.encode(url, "UTF-8");
	    }
	    catch( UnsupportedEncodingException uee ){}
	    return encodedURL;
	}
	
	/**
	 * Builds the text shared on Twitter and Google+. A result of -1 means no result and prints
	 * "!". A result of 0 prints "0" with no unit. If Main.measurementUnit is neither 0 nor 1, both
	 * speeds stay "!".
	 */
	public String buildResultText(){
		String downloadResultShare = "!"; 
		String uploadResultShare = "!"; 
		// The pattern "#.##" with two minimum fraction digits always prints exactly two decimals.
		// The separator is forced to '.' whatever the device locale, so 1536 / 1024 prints "1.50"
		// and 5120 / 1024 prints "5.00".
		final DecimalFormat df = new DecimalFormat("#.##");
		final DecimalFormatSymbols separator = new DecimalFormatSymbols();
		separator.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(separator);
		df.setMinimumFractionDigits(2);
		// Used for kbps values. The pattern has no grouping, so 12345 prints as "12345" with no
		// thousands separator.
		final DecimalFormat dfInt = new DecimalFormat("#");
		
		// 0 => results shown in kbps, 1 => in Mbps
		if(Main.measurementUnit == 0){
			// In kbps mode the raw integer is printed, followed by a space and the kbpsTxt string.
			if(downloadResult == -1) downloadResultShare = "!";
			else if(downloadResult == 0) downloadResultShare = "0";
			else downloadResultShare = dfInt.format(downloadResult) + " " + getResources().getString(R.string.kbpsTxt);
			
			if(uploadResult == -1) uploadResultShare = "!";
			else if(uploadResult == 0) uploadResultShare = "0";
			else uploadResultShare = dfInt.format(uploadResult) + " " + getResources().getString(R.string.kbpsTxt);
		}else if(Main.measurementUnit == 1){
			// In Mbps mode, results from 1 to 10 fall below the 0.01 threshold (10 / 1024 is about
			// 0.0098, 11 / 1024 about 0.0107). Those print "< 0.01" instead of being rounded to
			// "0.01" by the two-decimal format. Zero is caught before this test and prints just
			// "0".
			if(downloadResult == -1) downloadResultShare = "!";
			else if(downloadResult == 0) downloadResultShare = "0";
			else if((double)downloadResult / 1024 < 0.01) downloadResultShare = "< 0.01 " + getResources().getString(R.string.mbpsTxt);
			else downloadResultShare = df.format((double)downloadResult / 1024) + " " + getResources().getString(R.string.mbpsTxt);
			
			if(uploadResult == -1) uploadResultShare = "!";
			else if(uploadResult == 0) uploadResultShare = "0";
			else if((double)uploadResult / 1024 < 0.01) uploadResultShare = "< 0.01 " + getResources().getString(R.string.mbpsTxt);
			else uploadResultShare = df.format((double)uploadResult / 1024) + " " + getResources().getString(R.string.mbpsTxt);
		}
		
		String latencyResultShare = "!"; 
		// 3001 is treated as the marker for a ping above 3000 ms. Any other value, including 0, is
		// printed as-is with " ms" appended.
		if(latencyResult == -1) latencyResultShare = "!";
		else if(latencyResult == 3001) latencyResultShare = "> 3000 ms";
		else latencyResultShare = ((Integer)latencyResult).toString() + " ms";
		
		// Starts with a space because the share methods append it to the shareResultsTxt string.
		// With Mbps, 5120, 1536 and 23 it reads " DOWNLOAD: 5.00 … | UPLOAD: 1.50 … | PING: 23
		// ms", and each speed is followed by the mbpsTxt string.
		String shareText = " DOWNLOAD: " + downloadResultShare 
				+ " | UPLOAD: " + uploadResultShare 
				+ " | PING: " + latencyResultShare;
		
		return shareText;
	}
	
	/**
	 * Shares a link rather than the result text. The link is a results-page path ending in the
	 * test id, with "/pl" added when the language string resource is "pl". It is first sent as
	 * plain text to the Facebook app's package. If that throws, for example when no installed
	 * activity matches, the mobile sharer page opens in a browser instead, with the link as its u
	 * parameter.
	 */
	public void shareOnFacebook(String test_id){
		String mainApp = "https://www.results-share.example/fbmobile/"  + test_id ;
		if(getResources().getString(R.string.language).equals("pl")) mainApp = "https://www.results-share.example/fbmobile/"  + test_id + "/pl" ;
		String url = "https://m.facebook.com/sharer.php?u="+mainApp;
		try{
			final Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setPackage("com.facebook.katana");
	        intent.setType("text/plain");
	        intent.putExtra(Intent.EXTRA_TEXT, mainApp);
	        startActivity(intent);
		}
		catch(Exception e){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}
	
	/**
	 * Builds a tweet intent URL from the encoded share prefix plus result text and the encoded
	 * store link. Each activity that can view that URL is checked, and any whose package name
	 * starts with the prefix tested below becomes the target; when several match, the last one
	 * wins. With no match the intent stays unbound and the system chooses a handler, such as a
	 * browser.
	 */
	public void shareOnTwitter(String result_txt){
		String link = storeUrl;
		String text = getResources().getString(R.string.shareResultsTxt) + result_txt;
	    String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
	    		encodeUrl(text), encodeUrl(link));
	    final Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
	    final PackageManager pm = getPackageManager();
	    final List<ResolveInfo> lwi = pm.queryIntentActivities(shareIntent, 0);
	    for (final ResolveInfo info : lwi) {
	        if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
	        	shareIntent.setPackage(info.activityInfo.packageName);
	        }
	    }
	    startActivity(shareIntent);
	}
	
	/**
	 * Starts a Google+ share of the share prefix, the result text and the store link, for a result
	 * with request code 0. If building or starting that intent throws, the Google+ site opens in a
	 * browser instead.
	 */
	public void shareOnGooglePlus(String result_txt){
		
		String uri = storeUrl;
		
		try {
			Intent shareIntent = new com.google.android.gms.plus.b.a_2(this)
		        .a("text/plain")
		        .a((CharSequence) (getResources().getString(R.string.shareResultsTxt) + result_txt))
		        .a(Uri.parse(uri))
		        .a();
			startActivityForResult(shareIntent, 0);

		} catch(Exception e) {
			Intent shareIntent = new Intent(Intent.ACTION_VIEW);
			shareIntent.setData(Uri.parse("https://plus.google.com"));
			startActivity(shareIntent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_results);
		
		// Heights here are fractions of a 2560-pixel reference height, and margins are fractions
		// of a 1440-pixel reference width. Multiplying before dividing keeps integer precision: on
		// a 1920-pixel-tall screen the background is 1160 * 1920 / 2560 = 870 pixels.
		ImageView bg = (ImageView) findViewById(R.id.share_results_bg);
		// getLayoutParams is typed as the base LayoutParams, so this copy keeps only width and
		// height. Layout rules and margins from the XML are dropped, which is why later blocks add
		// their rules and margins again before applying the params.
		RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(bg.getLayoutParams());
		bgParams.height = 1160 * Main.getScreenHeight(ShareResultsActivity.this) / 2560;
		bg.setLayoutParams(bgParams);
		
		ImageView headerImg = (ImageView) findViewById(R.id.share_results_header_img);
		if(headerImg != null) {
			try {
				// Loads the header from a named image file. An IOException is only logged, and the
				// view then keeps whatever image the XML gave it.
				Drawable headerImgDrawable = DrawableLoader.loadDrawable(getApplicationContext(), "after_test_second_header.png", true);
				headerImg.setImageDrawable(headerImgDrawable);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		RelativeLayout.LayoutParams headerImgParams = new RelativeLayout.LayoutParams(headerImg.getLayoutParams());
		headerImgParams.height = 723 * Main.getScreenHeight(this) / 2560;
		headerImg.setLayoutParams(headerImgParams);
		
		ImageView removeAdsBg = (ImageView) findViewById(R.id.remove_ads_bg);
		RelativeLayout.LayoutParams removeAdsBgParams = new RelativeLayout.LayoutParams(removeAdsBg.getLayoutParams());
		removeAdsBgParams.height = 800 * Main.getScreenHeight(this) / 2560;
		removeAdsBg.setLayoutParams(removeAdsBgParams);
		
		// The BELOW rule must be added again after the params are copied, or the panel loses its
		// place under the header. Side margins of 100 / 1440 of the width come to 75 pixels on a
		// 1080-wide screen.
		LinearLayout sharePanel = (LinearLayout) findViewById(R.id.share_results_share_panel);
		RelativeLayout.LayoutParams sharePanelParams = new RelativeLayout.LayoutParams (sharePanel.getLayoutParams());
		sharePanelParams.height = 340 * Main.getScreenHeight(this) / 2560;
		sharePanelParams.addRule(RelativeLayout.BELOW, R.id.share_results_header_img);
		sharePanelParams.leftMargin = 100 * Main.getScreenWidth(ShareResultsActivity.this) / 1440;
		sharePanelParams.rightMargin = 100 * Main.getScreenWidth(ShareResultsActivity.this) / 1440;
		sharePanel.setLayoutParams(sharePanelParams);
		
		LinearLayout buttons = (LinearLayout) findViewById(R.id.share_results_buttons_panel);
		RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams (buttons.getLayoutParams());
		buttonsParams.height = 450 * Main.getScreenHeight(this) / 2560;
		// The width is 2.5 times the height, and the height is halved in integer arithmetic first.
		// On a 1920-tall screen the height is 450 * 1920 / 2560 = 337 and the width is 168 * 5 =
		// 840.
		buttonsParams.width = (buttonsParams.height / 2) * 5;
		buttonsParams.addRule(RelativeLayout.BELOW, R.id.share_results_share_panel);
		buttonsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonsParams.leftMargin = 50 * Main.getScreenWidth(ShareResultsActivity.this) / 1440;
		buttonsParams.rightMargin = 50 * Main.getScreenWidth(ShareResultsActivity.this) / 1440;
		buttonsParams.topMargin = 50 * Main.getScreenHeight(ShareResultsActivity.this) / 2560;
		buttons.setLayoutParams(buttonsParams);
		
		ImageView shareResultsTestAgainBtnImg = (ImageView) findViewById(R.id.share_results_test_again_btn_img);
		RelativeLayout.LayoutParams shareResultsTestAgainBtnImgParams = new RelativeLayout.LayoutParams(shareResultsTestAgainBtnImg.getLayoutParams());
		// Shared by both long buttons, with the width kept at a 512:99 ratio to the height. A
		// height of 165 gives 165 * 512 / 99 = 853 pixels wide.
		int longBtnHeight = 220 * Main.getScreenHeight(ShareResultsActivity.this) / 2560;
		shareResultsTestAgainBtnImgParams.height = longBtnHeight;
		shareResultsTestAgainBtnImgParams.width = longBtnHeight * 512/99;
		shareResultsTestAgainBtnImg.setLayoutParams(shareResultsTestAgainBtnImgParams);
		
		AutoResizeTextView shareResultsTestAgainBtnTxt = (AutoResizeTextView) findViewById(R.id.share_results_test_again_btn_txt);
		RelativeLayout.LayoutParams shareResultsTestAgainBtnTxtParams = new RelativeLayout.LayoutParams(shareResultsTestAgainBtnTxt.getLayoutParams());
		// Right padding is one fifth of the image width, which is 170 pixels for an 853-wide
		// image.
		shareResultsTestAgainBtnTxt.setPadding(0, 0, shareResultsTestAgainBtnImgParams.width / 5, 0);
		shareResultsTestAgainBtnTxtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		shareResultsTestAgainBtnTxt.setLayoutParams(shareResultsTestAgainBtnTxtParams);
		
		// A StateListDrawable uses the first state set that matches, and the empty set matches
		// every state. The default image must therefore be added last, or the hover image would
		// never show. Pressed and focused share the hover image.
		StateListDrawable shareResultsTestAgainBtnStates = new StateListDrawable();
		shareResultsTestAgainBtnStates.addState(new int[] {
			android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.after_test_test_again_btn_hover_bg));
		shareResultsTestAgainBtnStates.addState(new int[] { 
			android.R.attr.state_focused}, getResources().getDrawable(R.drawable.after_test_test_again_btn_hover_bg));
		shareResultsTestAgainBtnStates.addState(new int[] { }, getResources().getDrawable(R.drawable.after_test_test_again_btn_bg));
		
		shareResultsTestAgainBtnImg.setImageDrawable(shareResultsTestAgainBtnStates);

		shareResultsTestAgainBtnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** APP TRACKER */
				((NetTestApp) getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
						.a(new com.google.android.gms.analytics.d.b()
						.a("a_restart")
		                .a());
				// Ends the activity with RESULT_OK and an empty intent. The remove-ads and
				// purchase paths instead end it with result code 2.
				Intent resultData = new Intent();
				setResult(Activity.RESULT_OK,resultData);
				finish();
			}
		});
		
		ImageView shareResultsChangeServerBtnImg = (ImageView) findViewById(R.id.share_results_change_server_btn_img);
		RelativeLayout.LayoutParams shareResultsChangeServerBtnImgParams = new RelativeLayout.LayoutParams(shareResultsChangeServerBtnImg.getLayoutParams());
		shareResultsChangeServerBtnImgParams.height = longBtnHeight;
		shareResultsChangeServerBtnImgParams.width = longBtnHeight * 512/99;
		shareResultsChangeServerBtnImg.setLayoutParams(shareResultsChangeServerBtnImgParams);
		
		AutoResizeTextView shareResultsChangeServerBtnTxt = (AutoResizeTextView) findViewById(R.id.share_results_change_server_btn_txt);
		RelativeLayout.LayoutParams shareResultsChangeServerBtnTxtParams = new RelativeLayout.LayoutParams(shareResultsChangeServerBtnTxt.getLayoutParams());
		shareResultsChangeServerBtnTxt.setPadding(0, 0, shareResultsChangeServerBtnImgParams.width / 5, 0);
		shareResultsChangeServerBtnTxtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		shareResultsChangeServerBtnTxt.setLayoutParams(shareResultsChangeServerBtnTxtParams);
		
		StateListDrawable shareResultsChangeServerBtnStates = new StateListDrawable();
		shareResultsChangeServerBtnStates.addState(new int[] {
			android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.after_test_change_server_btn_hover_bg));
		shareResultsChangeServerBtnStates.addState(new int[] { 
			android.R.attr.state_focused}, getResources().getDrawable(R.drawable.after_test_change_server_btn_hover_bg));
		shareResultsChangeServerBtnStates.addState(new int[] { }, getResources().getDrawable(R.drawable.after_test_change_server_btn_bg));
		
		shareResultsChangeServerBtnImg.setImageDrawable(shareResultsChangeServerBtnStates);

		shareResultsChangeServerBtnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/** APP TRACKER */
				((NetTestApp) getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
						.a(new com.google.android.gms.analytics.d.b()
						.a("a_changeserver")
		                .a());
				
				// When Main.servers is null, the click only records the tracker event and no
				// dialog is built.
				if(serverDialog == null){
					if(Main.servers != null){
						String testsServer = AppPreferences.getTestsServer(getApplicationContext());
						
						
						// Both arrays are one longer than Main.servers because index 0 holds the
						// "Auto" entry with id "-1", so server i sits at index i + 1. A saved id
						// matching the third server (i = 2) preselects row 3. With no match, or
						// when the saved id is "-1", row 0 (Auto) stays checked. If ids repeat,
						// the last match is checked.
						String[] servers = new String[Main.servers.size()+1];
						String[] ids = new String[Main.servers.size()+1];
						
						servers[0] = "Auto";
						ids[0] = "-1";
						
						int checked = 0;
						
						for (int i = 0; i < Main.servers.size(); i++) {
							servers[i+1] = Main.servers.get(i).getName();
							ids[i+1] = ((Integer)Main.servers.get(i).getId()).toString();
							
							if(testsServer.equals(((Integer)Main.servers.get(i).getId()).toString()))
								checked = i + 1;
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ShareResultsActivity.this);
						builder.setTitle(getResources().getString(R.string.wybierzSerwerTxt));
				        
				        // A final reference, so the anonymous listener can read the ids. The row
				        // index passed to onClick maps straight onto this array.
				        final CharSequence[] idChoices = ids;
				        
				        builder.setSingleChoiceItems(servers, checked, new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int item) {
				                String last = Main.testServer;
				                
				                // The choice is saved to preferences and to Main.testServer
				                // before the reload check, and "last" holds the previous value for
				                // that comparison.
				                AppPreferences.setTestsServer(getApplicationContext(), idChoices[item].toString());
								Main.testServer = idChoices[item].toString();
								
								// switching to "Auto" forces the server list to be reloaded
								if(!Main.testServer.equals(last) && Main.testServer.equals("-1")) 
									AppPreferences.setReloadServers(getApplicationContext(), true);
								
								// Picking a row saves it and closes the dialog at once, with no
								// confirm step.
								dialog.dismiss();
				            }
				        });
						
						serverDialog = builder.create();
						
						// Not shown once the activity is finishing, because its window may already
						// be going away.
						if (!isFinishing()) serverDialog.show();
					}
				}else{
					if (!isFinishing()) serverDialog.show();
				}
			}
		});
		
		ImageView googlePlusBtnImg = (ImageView) findViewById(R.id.share_results_google_plus_img);	
		
		StateListDrawable googlePlusBtnStates = new StateListDrawable();
		// If any image load throws, the states added before the failure stay and the rest are
		// missing; the exception is only logged.
		try {
			googlePlusBtnStates.addState(new int[] {
				android.R.attr.state_pressed}, DrawableLoader.loadDrawable(getApplicationContext(),"google_plus_share_btn_hover_bg.png", false));
			googlePlusBtnStates.addState(new int[] { 
				android.R.attr.state_focused}, DrawableLoader.loadDrawable(getApplicationContext(),"google_plus_share_btn_hover_bg.png", false));
			googlePlusBtnStates.addState(new int[] { }, DrawableLoader.loadDrawable(getApplicationContext(),"google_plus_share_btn_bg.png", false));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		googlePlusBtnImg.setImageDrawable(googlePlusBtnStates);
		

		googlePlusBtnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/** APP TRACKER */
				((NetTestApp) getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
						.a(new com.google.android.gms.analytics.d.b()
						.a("a_sharing_gp")
		                .a());
				
				// The text is built at click time from the result fields that onCreate filled.
				String shareText = buildResultText();
				shareOnGooglePlus(shareText);
			}
		});
		
		ImageView facebookBtnImg = (ImageView) findViewById(R.id.share_results_facebook_img);	

		StateListDrawable facebookBtnStates = new StateListDrawable();
		try {
			facebookBtnStates.addState(new int[] {
				android.R.attr.state_pressed}, DrawableLoader.loadDrawable(getApplicationContext(),"facebook_share_btn_hover_bg.png", false));
			facebookBtnStates.addState(new int[] { 
				android.R.attr.state_focused}, DrawableLoader.loadDrawable(getApplicationContext(),"facebook_share_btn_hover_bg.png", false));
			facebookBtnStates.addState(new int[] { }, DrawableLoader.loadDrawable(getApplicationContext(),"facebook_share_btn_bg.png", false));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		facebookBtnImg.setImageDrawable(facebookBtnStates);

		facebookBtnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/** APP TRACKER */
				((NetTestApp) getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
						.a(new com.google.android.gms.analytics.d.b()
						.a("a_sharing_fb")
		                .a());
				
				// Sends the test id, not the result text. The button is disabled further down when
				// the id is empty or not numeric.
				shareOnFacebook(testId);
			}
		});
		
		ImageView twitterBtnImg = (ImageView) findViewById(R.id.share_results_twitter_img);	
		
		StateListDrawable twitterBtnStates = new StateListDrawable();
		try {
			twitterBtnStates.addState(new int[] {
				android.R.attr.state_pressed}, DrawableLoader.loadDrawable(getApplicationContext(),"twitter_share_btn_hover_bg.png", false));
			twitterBtnStates.addState(new int[] { 
				android.R.attr.state_focused}, DrawableLoader.loadDrawable(getApplicationContext(),"twitter_share_btn_hover_bg.png", false));
			twitterBtnStates.addState(new int[] { }, DrawableLoader.loadDrawable(getApplicationContext(),"twitter_share_btn_bg.png", false));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		twitterBtnImg.setImageDrawable(twitterBtnStates);
		
		twitterBtnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/** APP TRACKER */
				((NetTestApp) getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
						.a(new com.google.android.gms.analytics.d.b()
						.a("a_sharing_tw")
		                .a());
				
				String shareText = buildResultText();
				shareOnTwitter(shareText);
			}
		});
		
		ImageView removeAdsBtnImg = (ImageView) findViewById(R.id.remove_ads_btn_img);
		RelativeLayout.LayoutParams removeAdsBtnImgParams = new RelativeLayout.LayoutParams(removeAdsBtnImg.getLayoutParams());
		// The remove-ads button keeps a 512:112 ratio. On a 1920-tall screen it is 240 * 1920 /
		// 2560 = 180 tall and 180 * 512 / 112 = 822 wide.
		int removeAdsBtnHeight = 240 * Main.getScreenHeight(ShareResultsActivity.this) / 2560;
		removeAdsBtnImgParams.height = removeAdsBtnHeight;
		removeAdsBtnImgParams.width = removeAdsBtnHeight * 512/112;
		removeAdsBtnImg.setLayoutParams(removeAdsBtnImgParams);
		
		AutoResizeTextView removeAdsBtnTxt = (AutoResizeTextView) findViewById(R.id.remove_ads_btn_txt);
		RelativeLayout.LayoutParams removeAdsBtnTxtParams = new RelativeLayout.LayoutParams(removeAdsBtnTxt.getLayoutParams());
		// The label takes exactly the image's size, so when centred it lies over the image.
		removeAdsBtnTxtParams.height = removeAdsBtnHeight;
		removeAdsBtnTxtParams.width = removeAdsBtnImgParams.width;
		removeAdsBtnTxt.setPadding(0, 0, removeAdsBtnImgParams.width / 5, 0);
		removeAdsBtnTxtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		removeAdsBtnTxt.setLayoutParams(removeAdsBtnTxtParams);
		
		StateListDrawable removeAdsBtnStates = new StateListDrawable();
		removeAdsBtnStates.addState(new int[] {
			android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.after_test_button_hover_bg));
		removeAdsBtnStates.addState(new int[] { 
			android.R.attr.state_focused}, getResources().getDrawable(R.drawable.after_test_button_hover_bg));
		removeAdsBtnStates.addState(new int[] { }, getResources().getDrawable(R.drawable.after_test_button_bg));
		
		removeAdsBtnImg.setImageDrawable(removeAdsBtnStates);

		removeAdsBtnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When getSmartAdsRemove returns 1, the button opens the feedback dialog.
				// Otherwise it ends the activity with result code 2, the same result as the
				// dialog's purchase button.
				if(AppPreferences.getSmartAdsRemove(ShareResultsActivity.this) == 1){
					showFeedbackDialog();
				}else{
					Intent resultData = new Intent();
					setResult(2,resultData);
					finish();
				}
			}
		});
		
		TextView removeAdsTitle = (TextView) findViewById(R.id.remove_ads_title_txt);
		RelativeLayout.LayoutParams removeAdsTitleParams = new RelativeLayout.LayoutParams(removeAdsTitle.getLayoutParams());
		removeAdsTitleParams.width = Main.getScreenWidth(ShareResultsActivity.this);
		removeAdsTitleParams.height = 190 * Main.getScreenHeight(ShareResultsActivity.this) / 2560;
		
		removeAdsTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		removeAdsTitle.setLayoutParams(removeAdsTitleParams);
		
		TextView removeAdsTxt = (TextView) findViewById(R.id.remove_ads_txt);
		RelativeLayout.LayoutParams removeAdsTxtParams = new RelativeLayout.LayoutParams(removeAdsTxt.getLayoutParams());
		removeAdsTxtParams.width = Main.getScreenWidth(ShareResultsActivity.this);
		removeAdsTxtParams.height = 320 * Main.getScreenHeight(ShareResultsActivity.this) / 2560;
		
		// Side margins are each one twentieth of the screen width, 54 pixels on a 1080-wide
		// screen.
		removeAdsTxtParams.leftMargin = removeAdsTxtParams.width / 20;
		removeAdsTxtParams.rightMargin = removeAdsTxtParams.width / 20;
		
		// Lets the fixed-height description scroll when its text is taller than 320 / 2560 of the
		// screen.
		removeAdsTxt.setMovementMethod(new ScrollingMovementMethod());
		
		removeAdsTxtParams.addRule(RelativeLayout.BELOW, R.id.remove_ads_title_txt);
		removeAdsTxtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		removeAdsTxt.setLayoutParams(removeAdsTxtParams);
		
		// The fonts are applied only when both typefaces were created, and each view is
		// null-checked on its own.
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
		Typeface myTypefaceBold = Typeface.createFromAsset(getAssets(), "fonts/arial-bold.ttf");
		if (myTypeface != null && myTypefaceBold != null){
			if(shareResultsTestAgainBtnTxt != null) shareResultsTestAgainBtnTxt.setTypeface(myTypefaceBold);
			if(shareResultsChangeServerBtnTxt != null) shareResultsChangeServerBtnTxt.setTypeface(myTypefaceBold);
			if(removeAdsTitle != null) removeAdsTitle.setTypeface(myTypeface);
			if(removeAdsTxt != null) removeAdsTxt.setTypeface(myTypeface);
			if(removeAdsBtnTxt != null) removeAdsBtnTxt.setTypeface(myTypefaceBold);
			
		}

		// Defaults are set before the extras are read, so with no extras every result reads as -1
		// and the id as empty. When extras exist but a key is absent, getInt gives 0 and getString
		// gives null, and the id check further down handles that null.
		testId = "";
		userCanRemoveAds = false;
		
		downloadResult = -1;
		uploadResult = -1;
		latencyResult = -1;
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			testId = extras.getString("test_id");
			userCanRemoveAds = extras.getBoolean("user_can_remove_ads");
			downloadResult = extras.getInt("result_download");
			uploadResult = extras.getInt("result_upload");
			latencyResult = extras.getInt("result_latency");
		}
		
		// There are three modes. Without ad removal, a thank-you text shows and the button is
		// hidden. With ad removal, getSmartAdsRemove == 1 shows the feedback text, and any other
		// value shows the remove-ads description.
		if(!userCanRemoveAds){
			if(removeAdsTitle != null) removeAdsTitle.setText(getResources().getString(R.string.dziekujemyTitleTxt));
			if(removeAdsTxt != null) removeAdsTxt.setText(getResources().getString(R.string.dziekujemyTxt));
			
			RelativeLayout removeAdsBtn = (RelativeLayout) findViewById(R.id.remove_ads_btn);
			if (removeAdsBtn != null) removeAdsBtn.setVisibility(View.GONE);
			
		}else{
			if(AppPreferences.getSmartAdsRemove(ShareResultsActivity.this) == 1){
				if(removeAdsTitle != null) removeAdsTitle.setText(getResources().getString(R.string.usunReklamyTitleTxt));
				if(removeAdsTxt != null) removeAdsTxt.setText(getResources().getString(R.string.feedbackTxt));
			}else{
				if(removeAdsTitle != null) removeAdsTitle.setText(getResources().getString(R.string.usunReklamyTitleTxt));
				if(removeAdsTxt != null) removeAdsTxt.setText(getResources().getString(R.string.usunReklamyDescriptionTxt));
			}
			
			RelativeLayout removeAdsBtn = (RelativeLayout) findViewById(R.id.remove_ads_btn);
			if (removeAdsBtn != null) removeAdsBtn.setVisibility(View.VISIBLE);
		}
		
		// Facebook sharing needs a numeric id to build its link, so the button is disabled
		// otherwise. isNumeric runs only after the null and empty checks have passed.
		if(testId == null || testId.length() <= 0 || !SpeedApi.isNumeric(testId)){
			if(facebookBtnImg != null) facebookBtnImg.setEnabled(false);
		}else{
			if(facebookBtnImg != null) facebookBtnImg.setEnabled(true);
		}
		
		/** APP TRACKER */
		((NetTestApp) getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
				.a(new com.google.android.gms.analytics.d.b()
				.a("a_share")
                .a());
	}
	
	@Override
	protected void onPause() {
		// Both dialogs are closed before the activity pauses and both fields are cleared. The
		// server picker is therefore rebuilt on the next click.
		if(serverDialog != null && serverDialog.isShowing()) serverDialog.dismiss();
		serverDialog = null;
		
		if(feedbackDialog != null && feedbackDialog.isShowing()) feedbackDialog.dismiss();
		feedbackDialog = null;
		
		super.onPause();
	}
	
	private void showFeedbackDialog(){
		// The dialog is not cancelable, so back and outside taps do nothing; only the three
		// buttons close it. Its buttons are looked up in the dialog's own content, not in the
		// activity.
		feedbackDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		feedbackDialog.setContentView(R.layout.feedback_dialog);
		feedbackDialog.setCancelable(false);

		Button yesButton = (Button) feedbackDialog.findViewById(R.id.yes_feedback_dialog_btn);
		Button purchaseButton = (Button) feedbackDialog.findViewById(R.id.purchase_feedback_dialog_btn);
		Button noButton = (Button) feedbackDialog.findViewById(R.id.no_feedback_dialog_btn);

		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** APP TRACKER */
				((NetTestApp) getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
						.a(new com.google.android.gms.analytics.d.b()
						.a("a_vote_later_after_test")
		                .a());
				
				feedbackDialog.dismiss();
			}
		});
		
		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** APP TRACKER */
				((NetTestApp) getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
						.a(new com.google.android.gms.analytics.d.b()
						.a("a_vote_purchase_after_test")
		                .a());
				
				// Returns result code 2, the same as the remove-ads button outside this dialog.
				Intent resultData = new Intent();
				setResult(2,resultData);
				finish();
				
				feedbackDialog.dismiss();
			}
		});

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** APP TRACKER */
				((NetTestApp) getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
						.a(new com.google.android.gms.analytics.d.b()
						.a("a_vote_do_after_test")
		                .a());
				
				// The vote flag is set only in the getSmartAdsRemove == 1 mode. The tests counter
				// is set to -1 on every yes click.
				if(AppPreferences.getSmartAdsRemove(ShareResultsActivity.this) == 1)
					AppPreferences.setVoteAndRemoveClicked(ShareResultsActivity.this, true);
				
				AppPreferences.setTestsCounter(ShareResultsActivity.this, -1);
				
				// Tries the store app's page first, then the store's web page. If neither can be
				// opened, nothing starts and the dialog still closes.
				try { 
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=testspeed.inter.meganmanagerspeed"))); 
			    } catch (android.content.ActivityNotFoundException anfe) {
			        try { 
			        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=testspeed.inter.meganmanagerspeed"))); 
			        }catch(android.content.ActivityNotFoundException anfex) {};
			    }
				
				feedbackDialog.dismiss();
			}
		});
		// The vote event is recorded only when the dialog is actually shown, and it is not shown
		// once the activity is finishing.
		if(!isFinishing()){
			/** APP TRACKER */
			((NetTestApp) getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
					.a(new com.google.android.gms.analytics.d.b()
					.a("a_vote_sr")
	                .a());

			feedbackDialog.show();
		}
	}

}
