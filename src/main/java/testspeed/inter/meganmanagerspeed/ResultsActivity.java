/*
 * Shows stored speed-test results as a list inside a tabbed parent activity and offers per-row
 * actions through a context menu. Each time the screen resumes, a LoadResultsTask shows a progress
 * dialog and posts work to the UI thread. That work opens TestDatabase, can delete one row, and
 * refills the static results list. Its post-execute step then builds a ResultAdapter over that
 * list and wires the ListView. Menu actions look up row data in the adapter by position, and the
 * delete action runs the same task again with the row's id. Back presses pop entries from the
 * shared Main.tabHistory list.
 */
package testspeed.inter.meganmanagerspeed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Raw types are used because LoadResultsTask extends AsyncTask without type arguments.
 */
@SuppressWarnings("rawtypes")
public class ResultsActivity extends Activity {
	
	/**
	 * Opened and closed inside each load run; onPause and onDestroy close it again if a connection
	 * was ever created.
	 */
	private TestDatabase database;
	private ResultAdapter adapter;
	/**
	 * Static, so it is shared by every instance of this activity; each load clears and refills it,
	 * and the adapter is given this same list.
	 */
	private static ArrayList<SpeedResult> results = new ArrayList<SpeedResult>();
	ListView scoresList;
	/**
	 * Replaced by each LoadResultsTask in onPreExecute and set to null in onPause, so a later
	 * showResults skips the dismiss.
	 */
	Dialog progressDialog;
	
	// displays custom toasts
	private void showToast(CharSequence text) {
		// The view found by toast_layout_root in the current layout, if any, is passed as the
		// parent when the toast layout is inflated.
		final View layout = getLayoutInflater().inflate(R.layout.custom_toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
		final TextView textView = (TextView) layout.findViewById(R.id.toastText);
		textView.setText(text);
		
		final Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	// public method to navigate back
	public void navigateBack(int position) {		
		// Requires this activity to be hosted by Main; getParent() returns null when the activity
		// runs on its own.
		Main parentTabs = (Main) getParent();
		parentTabs.selectTab(position);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The rank decides whether sharing is offered, because the shared link is built from it.
		final int rank = adapter.getRank(info.position);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_item_menu, menu);
		// A rank of 0 or less drops the share item, so unranked results cannot be shared.
		if (rank <= 0)
		    menu.removeItem(R.id.shareMenuBtn);
		
		menu.setHeaderTitle(getResources().getString(R.string.wybierzAkcjeTxt));
	}
	
	/*
	 * share with other applications
	 */
	public void shareResults(String subject, int rank) {
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The link ends with the rank, for example ".../12" for rank 12, and becomes ".../12/pl"
		// when the language resource equals "pl".
		String body = "https://www.results-share.example/fbmobile/" + rank;
		if (getResources().getString(R.string.language).equals("pl"))
			body += "/pl";
		
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.wybierzAkcjePublikacjiTxt)));		
	}
	
	/*
	 * handles long tap selections
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// The position comes from a long press, or from a plain tap through the item click
		// listener set in showResults.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId()) {
		    case R.id.moreMenuBtn:
		    	// google analytics event
				final NetTestApp mApp = (NetTestApp) getApplication();
				final com.google.android.gms.analytics.Tracker mTracker = mApp.getTracker(NetTestApp.TrackerType.APP_TRACKER);
				mTracker.a((new com.google.android.gms.analytics.d.b()).a("i_results_view").a());
				
			    final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.test_results_dialog);
				dialog.setCancelable(true);
			    // set dialog title
				TextView titleTxt = (TextView) dialog.findViewById(R.id.testResultsTitleTxt);
				titleTxt.setText(getResources().getString(R.string.szczegoloweInformacjeTxt));
				
				TextView resultsTxt = (TextView) dialog.findViewById(R.id.testResultsTxt);
				// set dialog results summary
				resultsTxt.setText(Html.fromHtml(adapter.getDetails(info.position)));
				ImageView netImage = (ImageView) dialog.findViewById(R.id.testResultsIcon);
				// set dialog icon
				netImage.setImageDrawable(adapter.getNetworkIcon(info.position));
				// set up close button
				Button closeBtn = (Button) dialog.findViewById(R.id.closeResultsDialogBtn);
				closeBtn.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View view) {
						 // dismiss dialog
						 dialog.dismiss();
					 }
				});
				
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
					
				// Skips showing the dialog when the activity is finishing, because its window is
				// about to go away.
				if (!ResultsActivity.this.isFinishing())
					dialog.show();
				break;
			case R.id.copyScoresMenuBtn:
				final ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setText(adapter.getSummary(info.position));
				showToast(getResources().getString(R.string.raportSkopiowanyTxt));
				break;
			case R.id.copyIpMenuBtn:
				ClipboardManager clipboardManager2 = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager2.setText(adapter.getIp(info.position));
				showToast(getResources().getString(R.string.ipSkopiowanyTxt));
				break;
			case R.id.deleteMenuBtn:
				// Deletion runs through the load task: the row's database id makes the task delete
				// that record before it reloads, so the list is rebuilt without it.
				new LoadResultsTask(adapter.getId(info.position), this).execute(new Void[0]);
				break;
			case R.id.shareMenuBtn:
				shareResults(getResources().getString(R.string.mojeWynikiTxt), adapter.getRank(info.position));
				break;
		}

		return true;
	}
	
	/*
	 * creates options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		
		return true;
	}
	
	/*
	 * sets up the results list and tracks the screen view
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listlayout);
		
		scoresList = (ListView) findViewById(R.id.scoresList);
		scoresList.setSelector(R.drawable.list_selector);
		scoresList.setDivider(null);
		
		final NetTestApp application = (NetTestApp) getApplication();
		final com.google.android.gms.analytics.Tracker tracker = application.getTracker(NetTestApp.TrackerType.APP_TRACKER);
		tracker.a("results");
		tracker.a(new com.google.android.gms.analytics.d.a_2().a());
		tracker.a((String) null);
	}
	
	/*
	 * used when the application is restored
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// An id of -1 means nothing is deleted, so the list reloads from the database on every
		// resume.
		new LoadResultsTask(-1, this).execute(new Void[0]);
	}
	
	/*
	 * used when the application is paused
	 */
	@Override
	protected void onPause() {
		
		// Closes the connection and drops the progress dialog so that neither stays attached while
		// the activity is not visible.
		if (database != null)
			database.close();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
		
		super.onPause();
	}
	
	/*
	 * used when the application is destroyed
	 */
	@Override
	protected void onDestroy() {
		
		Main.unloadActivityDrawables(this);
		if (database != null)
			database.close();
		
		super.onDestroy();
	}
	
	/*
	 * listener for back navigation action
	 */
	@Override
	public void onBackPressed() {
		// Needs at least two entries, the current tab and one to return to; otherwise the press
		// does nothing, and because super is not called, the activity is not finished.
		if (Main.tabHistory != null && Main.tabHistory.size() > 1) {
			Main.tabHistory.remove(Main.tabHistory.size() - 1);
			int previous = Main.tabHistory.get(Main.tabHistory.size() - 1);
			// The previous entry is also removed before selectTab is given it. For example, history
			// [0, 2, 1] navigates to tab 2 and leaves [0].
			Main.tabHistory.remove(Main.tabHistory.size() - 1);
			navigateBack(previous);
		}
	}
	
	@SuppressWarnings("unchecked")
	public class LoadResultsTask extends AsyncTask {

		private long resultId;
		private final WeakReference<ResultsActivity> activityRef;
		
		public LoadResultsTask(long resultId, ResultsActivity activity) {
			this.activityRef = new WeakReference<ResultsActivity>(activity);
			this.resultId = resultId;
		}
		
		@Override
		protected void onPreExecute() {
			// set up progress wheel
			progressDialog = new Dialog(ResultsActivity.this, R.style.Theme_Dialog_Translucent);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.progress_dialog);
			progressDialog.setCancelable(false);
			// set progress dialog title
		    TextView txt = (TextView) progressDialog.findViewById(R.id.progressDialogTxt);
		    txt.setText(getResources().getString(R.string.ladowanieTxt));
			
			if (!ResultsActivity.this.isFinishing())
				progressDialog.show();
		}
		
		@Override
		protected Object doInBackground(Object[] voids) {
			// The cast holds because the task is always started with new Void[0]; an array of
			// another type would throw ClassCastException here.
			return loadResults((Void[]) voids);
		}
		
		protected Void loadResults(Void... voids) {
			
			// The database work is posted to the UI thread, so the background thread only
			// schedules it and then returns null.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// open database connection
					database = new TestDatabase(getApplicationContext());
					database.open();
					// Any ids greater than -1 are deleted first, so the count below already
					// reflects the removal.
					if (resultId > -1)
						database.deleteTest(resultId);
					
					int resultsToShow = AppPreferences.getMaxItems(getApplicationContext());
					final int validCounter = database.countTests();
					// Clamps the number of rows to what is stored: with a maximum of 20 and 7
					// stored tests, 7 rows are read; with a maximum of 5, only the first 5 are
					// read in the current sort order.
					if (resultsToShow > validCounter)
						resultsToShow = validCounter;
					
					// Cleared in place because the current adapter may still hold this same list.
					ResultsActivity.results.clear();
					
					// query database
					final Cursor cursor = database.queryTests(Main.order, Main.sortOrder);
					for (int i=0; i<resultsToShow; i++) {
						// load results
						final SpeedResult tempSpeedResult = database.readRecord(cursor, i);
						// Null records are skipped, so the list can end up shorter than
						// resultsToShow.
						if (tempSpeedResult != null) {
							ResultsActivity.results.add(tempSpeedResult);
						}
					}
					// close cursor
					cursor.close();
					database.close();
				}
			});			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object o) {
			showResults((Void) o);
		}
		
		protected void showResults(Void v) {
			
			// The dialog is null here if onPause ran while the task was in progress.
			if (progressDialog != null)
				progressDialog.dismiss();
			
			if (results.size() >= 0) {
				// A new adapter is created on each load; it wraps the static results list and uses
				// the current Main.measurementUnit.
				adapter = new ResultAdapter(ResultsActivity.this, R.layout.list_item, results, Main.measurementUnit);
				scoresList.setAdapter(adapter);
				// Lets long presses open the menu built in onCreateContextMenu.
				registerForContextMenu(scoresList);
				
				// show the context menu on item click
				scoresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			@Override
	    			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
	    				// A plain tap opens the same context menu as a long press.
	    				scoresList.showContextMenuForChild(v);
	    			}
	            });
			}
		}
	}
}
