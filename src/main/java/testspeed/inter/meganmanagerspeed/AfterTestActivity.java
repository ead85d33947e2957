/*
 * Shows the outcome of one speed test: download, upload and latency figures plus network
 * technology, IP address and ISP, all read from the launching intent's extras. onCreate does
 * everything in one pass. It sizes the header, continue button, three result rows and net-info
 * header as fractions of the screen height, and builds the result strings according to the shared
 * Main.measurementUnit setting. It then applies the bundled Arial fonts, fills the text views and
 * reports a view hit. Tapping the continue button reports a click, returns RESULT_OK with an empty
 * intent and closes the screen.
 */
package testspeed.inter.meganmanagerspeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class AfterTestActivity extends Activity {
	/**
	 * A result of -1 means no value was supplied and is shown as "!".
	 */
	private int resultDownload;
	private int resultUpload;
	private int resultLatency;
	/**
	 * These start as empty strings in onCreate and are replaced only when the intent carries
	 * extras.
	 */
	private String technology;
	private String ipAddress;
	private String ispName;
	
	/**
	 * Multiplies by the display density, so 40 dp at density 3.0 gives 120.0 px; onCreate uses it
	 * to take a fixed margin off each result row's width.
	 */
	public static float dpToPx(Context context, float dp) {
	    float density = context.getResources().getDisplayMetrics().density;
	    return dp * density;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_after_test);
		
		ImageView headerImg = (ImageView)findViewById(R.id.after_test_header_img);
		if(headerImg != null) {
			try {
				// On IOException the stack trace is printed and the view keeps whatever image the
				// layout gave it.
				headerImg.setImageDrawable(DrawableLoader.loadDrawable(getApplicationContext(), "after_test_header.png", true));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		// Copying the existing params keeps the layout's other attributes; only the height
		// changes, to 730/2560 of the screen height, so a 1920 px tall screen gives 547.
		LayoutParams headerImgLayoutParams = new LayoutParams(headerImg.getLayoutParams());
		headerImgLayoutParams.height = Main.getScreenHeight(this) * 730 / 2560;
		headerImgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headerImg.setLayoutParams(headerImgLayoutParams);
		
		ImageView continueBtnImg = (ImageView)findViewById(R.id.after_test_continue_btn_img);
		
		LayoutParams continueBtnImgLayoutParams = new LayoutParams(continueBtnImg.getLayoutParams());
		// The height is 260/2560 of the screen and the width keeps a 512:112 aspect, so 1920 px
		// gives 195 high and 891 wide (integer division truncates both).
		continueBtnImgLayoutParams.height = Main.getScreenHeight(this) * 260 / 2560;
		continueBtnImgLayoutParams.width = continueBtnImgLayoutParams.height * 512 / 112;
		continueBtnImgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);			
		continueBtnImg.setLayoutParams(continueBtnImgLayoutParams);						
		
        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // every state, so the pressed and focused entries must be added before the default or the
        // hover image would never show.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{
            android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.after_test_button_hover_bg));
        sld.addState(new int[]{
            android.R.attr.state_focused}, getResources().getDrawable(R.drawable.after_test_button_hover_bg));
        sld.addState(new int[]{}, getResources().getDrawable(R.drawable.after_test_button_bg));
        continueBtnImg.setImageDrawable(sld);		
        
        continueBtnImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((NetTestApp)getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
						.send(new com.google.android.gms.analytics.d.b().a("a_continue").a());
				
				// The caller receives RESULT_OK with an intent that carries no data.
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				finish();
			}
		});
        
        AutoResizeTextView continueBtnTxt = (AutoResizeTextView)findViewById(R.id.after_test_continue_btn_txt);
        LayoutParams continueBtnTxtLayoutParams = new LayoutParams(continueBtnTxt.getLayoutParams());
        // Right padding of one fifth of the button width (891 gives 178) narrows the text area on
        // the right, moving the centred label toward the left part of the button.
        continueBtnTxt.setPadding(0, 0, continueBtnImgLayoutParams.width / 5, 0);
        continueBtnTxtLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        continueBtnTxt.setLayoutParams(continueBtnTxtLayoutParams);       
        
        ImageView pingImg = (ImageView)findViewById(R.id.after_test_ping_img);
        LayoutParams pingImgLayoutParams = new LayoutParams(pingImg.getLayoutParams());
        // Each of the three result rows is 217/2560 of the screen height (1920 gives 162) and the
        // full screen width; the 10/10 factor leaves the width unchanged.
        pingImgLayoutParams.height = Main.getScreenHeight(this) * 217 / 2560;
        pingImgLayoutParams.width = Main.getScreenWidth(this) * 10 / 10;
        pingImgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);			
        pingImg.setLayoutParams(pingImgLayoutParams);

        ImageView downloadImg = (ImageView)findViewById(R.id.after_test_download_img);
        LayoutParams downloadImgLayoutParams = new LayoutParams(downloadImg.getLayoutParams());
        downloadImgLayoutParams.height = Main.getScreenHeight(this) * 217 / 2560;
        downloadImgLayoutParams.width = Main.getScreenWidth(this) * 10 / 10;
        downloadImgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);			
        downloadImg.setLayoutParams(downloadImgLayoutParams);

        ImageView uploadImg = (ImageView)findViewById(R.id.after_test_upload_img);
        LayoutParams uploadImgLayoutParams = new LayoutParams(uploadImg.getLayoutParams());
        uploadImgLayoutParams.height = Main.getScreenHeight(this) * 217 / 2560;
        uploadImgLayoutParams.width = Main.getScreenWidth(this) * 10 / 10;
        uploadImgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);			
        uploadImg.setLayoutParams(uploadImgLayoutParams);        
      
        TextView pingTxt = (TextView)findViewById(R.id.after_test_ping_txt); 
        LayoutParams pingTxtLayoutParams = new LayoutParams(pingTxt.getLayoutParams());
        pingTxtLayoutParams.height = pingImgLayoutParams.height;
        // The text takes 200/504 of the row width after a 40 dp margin is removed; a 1080 px row
        // at density 3.0 gives (1080 - 120) * 200 / 504 = 380. The download and upload texts below
        // use the same formula.
        pingTxtLayoutParams.width = (pingImgLayoutParams.width - Float.valueOf(dpToPx(this, 40)).intValue()) * 200 / 504;
        pingTxtLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pingTxtLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);			
        pingTxt.setLayoutParams(pingTxtLayoutParams);
        
        TextView downloadTxt = (TextView)findViewById(R.id.after_test_download_txt); 
        LayoutParams downloadTxtLayoutParams = new LayoutParams(downloadTxt.getLayoutParams());
        downloadTxtLayoutParams.height = downloadImgLayoutParams.height;
        downloadTxtLayoutParams.width = (downloadImgLayoutParams.width - Float.valueOf(dpToPx(this, 40)).intValue()) * 200 / 504;
        downloadTxtLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        downloadTxtLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);			
        downloadTxt.setLayoutParams(downloadTxtLayoutParams);        
        
        TextView uploadTxt = (TextView)findViewById(R.id.after_test_upload_txt); 
        LayoutParams uploadTxtLayoutParams = new LayoutParams(uploadTxt.getLayoutParams());
        uploadTxtLayoutParams.height = uploadImgLayoutParams.height;
        uploadTxtLayoutParams.width = (uploadImgLayoutParams.width - Float.valueOf(dpToPx(this, 40)).intValue()) * 200 / 504;
        uploadTxtLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        uploadTxtLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);			
        uploadTxt.setLayoutParams(uploadTxtLayoutParams);        
		
		ImageView netInfoHeaderImg = (ImageView)findViewById(R.id.after_test_netinfo_header_img);
		LayoutParams netInfoHeaderImgLayoutParams = new LayoutParams(netInfoHeaderImg.getLayoutParams());
		// Height is 215/2560 of the screen, so 1920 px gives 161; the width from the layout is
		// kept.
		netInfoHeaderImgLayoutParams.height = Main.getScreenHeight(this) * 215 / 2560;
		netInfoHeaderImg.setLayoutParams(netInfoHeaderImgLayoutParams);	        
        
        // Resetting before reading extras means an intent without extras shows "!" for all three
        // results and blank network info.
        resultDownload = -1;
        resultUpload = -1;
        resultLatency = -1;
        
        technology = "";
        ipAddress = "";
        ispName = "";

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // Bundle.getInt returns 0 for a missing key, so a bundle lacking a result key shows
            // "0" rather than "!".
            resultDownload = extras.getInt("result_download");
            resultUpload = extras.getInt("result_upload");
            resultLatency = extras.getInt("result_latency");
            technology = extras.getString("technology");
            ipAddress = extras.getString("ip_address");
            ispName = extras.getString("isp_name");
        }
        
        // "#.##" together with a minimum of two fraction digits always prints two decimals, and
        // the separator is forced to '.' whatever the locale; 5120 kbps becomes 5120 / 1024 =
        // 5.00.
        DecimalFormat df = new DecimalFormat("#.##");
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');  
        df.setDecimalFormatSymbols(decimalFormatSymbols);
        df.setMinimumFractionDigits(2);

        // Whole numbers only; 2048 is printed as "2048".
        DecimalFormat df2 = new DecimalFormat("#");
        
        String displayResultsDownload = "!";
        String displayResultsUpload = "!";
        String displayResultsPing = "!";
		
        // In unit 0 values are shown as integer kbps; a zero result prints a bare "0" with no unit
        // label.
        if(Main.measurementUnit == 0) { // kbps
        	if(resultDownload == -1) {
            	displayResultsDownload = "!";
            } else if(resultDownload == 0) {
            	displayResultsDownload = "0";
            } else {
            	displayResultsDownload = df2.format(resultDownload) + " " 
    					+ getResources().getString(R.string.kbpsTxt);
            }
            
            if(resultUpload == -1) {
            	displayResultsUpload = "!";
            } else if(resultUpload == 0) {
            	displayResultsUpload = "0";
            } else {
            	displayResultsUpload = df2.format(resultUpload) + " " 
    					+ getResources().getString(R.string.kbpsTxt);
            }
        } else if(Main.measurementUnit == 1) {	// mbps
        	if(resultDownload == -1) {
            	displayResultsDownload = "!";
            } else if(resultDownload == 0) {
            	displayResultsDownload = "0";
            } else {
            	// Mbps values are kbps divided by 1024; 10 kbps gives about 0.0098, which would
            	// print as "0.00", so anything below 0.01 is shown as "< 0.01" with the unit
            	// instead.
            	if(resultDownload / 1024d < 0.01d) {
            		displayResultsDownload = "< 0.01 " + getResources().getString(R.string.mbpsTxt);
            	} else {
            		displayResultsDownload = df.format((resultDownload / 1024d)) + " " 
            				+ getResources().getString(R.string.mbpsTxt);
            	}
            }
            
            if(resultUpload == -1) {
            	displayResultsUpload = "!";
            } else if(resultUpload == 0) {
            	displayResultsUpload = "0";
            } else {
            	if(resultUpload / 1024d < 0.01d) {
            		displayResultsUpload = "< 0.01 " + getResources().getString(R.string.mbpsTxt);
            	} else {
            		displayResultsUpload = df.format((resultUpload / 1024d)) + " " 
            				+ getResources().getString(R.string.mbpsTxt);
            	}
            }
        } else {
        	// Any unit value other than 0 or 1 shows "!" for both download and upload.
        	displayResultsUpload = "!";
        	displayResultsDownload = "!";
        }
        
        // Latency ignores the unit setting. The value 3001 is shown as above 3000 ms, and any
        // other value prints as is, so 45 gives "45" followed by the ms label.
        if(resultLatency == -1) {
        	displayResultsPing = "!";
        } else if(resultLatency == 3001) {
        	displayResultsPing = "> 3000 " + getResources().getString(R.string.msTxt);
        } else {
        	displayResultsPing = (new Integer(resultLatency)).toString()
					+ " " + getResources().getString(R.string.msTxt);
        }
		
        TextView netInfoTxtTitle = (TextView)findViewById(R.id.after_test_netinfo_title_txt);
        TextView netInfoTxtTitle1 = (TextView)findViewById(R.id.after_test_tech_title_txt);
        TextView netInfoTxt1 = (TextView)findViewById(R.id.after_test_tech_txt);         
        TextView netInfoTxtTitle2 = (TextView)findViewById(R.id.after_test_ip_title_txt);
        TextView netInfoTxt2 = (TextView)findViewById(R.id.after_test_ip_txt);
        TextView netInfoTxtTitle3 = (TextView)findViewById(R.id.after_test_isp_title_txt);
        TextView netInfoTxt3 = (TextView)findViewById(R.id.after_test_isp_txt);
        
        Typeface fontRegular = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/arial-bold.ttf");
                		
        // Typefaces are applied only when both fonts loaded, and each view is null-checked
        // separately.
        if(fontRegular != null && fontBold != null) {
	        if(continueBtnTxt != null) {
	        	continueBtnTxt.setTypeface(fontBold);
	        }
	        if(pingTxt != null) {
	        	pingTxt.setTypeface(fontBold);
	        }
        	if(downloadTxt != null) {
        		downloadTxt.setTypeface(fontBold);
        	}
			if(uploadTxt != null) {
				uploadTxt.setTypeface(fontBold);
			}			
	        if(netInfoTxtTitle != null) {	
		    	netInfoTxtTitle.setTypeface(fontRegular);
		    }
	        if(netInfoTxtTitle1 != null) {
		        netInfoTxtTitle1.setTypeface(fontBold);
	        }
	        if(netInfoTxt1 != null) {
		    	netInfoTxt1.setTypeface(fontRegular);
		    } 	        	        
	        if(netInfoTxtTitle2 != null) {
		        netInfoTxtTitle2.setTypeface(fontBold);
	        }
	        if(netInfoTxt2 != null) {
		    	netInfoTxt2.setTypeface(fontRegular);
		    }
	        if(netInfoTxtTitle3 != null) {
		        netInfoTxtTitle3.setTypeface(fontBold);
	        }
	        if(netInfoTxt3 != null) {
		    	netInfoTxt3.setTypeface(fontRegular);
		    }
	    }
	    
		// Texts are set after the typefaces; each view that findViewById did not return is
		// skipped.
		if(pingTxt != null) {
			pingTxt.setText(displayResultsPing);
		}
		if(downloadTxt != null) {
			downloadTxt.setText(displayResultsDownload);
		}		
		if(uploadTxt != null) {
			uploadTxt.setText(displayResultsUpload);
		}
		
		if(netInfoTxt1 != null) {
			netInfoTxt1.setText(technology);
		}
		
		if(netInfoTxt2 != null) {
			netInfoTxt2.setText(ipAddress);
		}
		
		if(netInfoTxt3 != null) {
			netInfoTxt3.setText(ispName);
		}        
        
		((NetTestApp)getApplication()).getTracker(NetTestApp.TrackerType.APP_TRACKER)
				.send(new com.google.android.gms.analytics.d.b().a("a_results").a());
	}	
	
}
