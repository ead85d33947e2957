/*
 * Robolectric tests of the after-test and share screens. They cover how results read in kbps and
 * Mbps and for missing or extreme values, and the result codes set by the continue, test-again and
 * remove-ads buttons. They also cover the social share intents, the server picker and the feedback
 * dialog. Most tests take their data from Flows.speedTest, the intent AfterTestActivity was
 * started with, and pass it back to the start tab so it launches the share screen. Main's static
 * measurementUnit, servers and testServer are set where a screen reads them.
 */
package testspeed.inter.meganmanagerspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the next started intent off the queue, so calls must follow the order in
     * which activities were started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void afterTestShowsTheResultAndContinueOpensTheShareScreen() throws Exception {
        Intent after = Flows.speedTest("0");
        // Unit 0 shows results in kbps, as the asserts below expect.
        Main.measurementUnit = 0;
        AfterTestActivity screen = Robolectric.buildActivity(AfterTestActivity.class, after).setup().get();
        assertEquals(after.getIntExtra("result_download", -1) + " kbps", text(screen, R.id.after_test_download_txt));
        assertEquals(after.getIntExtra("result_upload", -1) + " kbps", text(screen, R.id.after_test_upload_txt));
        assertEquals(after.getIntExtra("result_latency", -1) + " ms", text(screen, R.id.after_test_ping_txt));
        assertEquals(after.getStringExtra("ip_address"), text(screen, R.id.after_test_ip_txt));

        screen.findViewById(R.id.after_test_continue_btn_img).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // Stands for AfterTestActivity returning OK. The start tab reacts by starting the share
        // screen.
        shadowOf(Flows.startTab()).receiveResult(after, Activity.RESULT_OK, null);
        Intent share = Flows.awaitStarted(ShareResultsActivity.class);
        // The share intent carries a numeric test id and the same upload value. Remove-ads is
        // offered while the SKU is unowned.
        assertTrue(SpeedApi.isNumeric(share.getStringExtra("test_id")));
        assertEquals(after.getIntExtra("result_upload", -1), share.getIntExtra("result_upload", -1));
        assertTrue(share.getBooleanExtra("user_can_remove_ads", false));
    }

    @Test
    public void shareScreenSharesTestsAgainAndAsksToRemoveAds() throws Exception {
        Intent after = Flows.speedTest("1");
        shadowOf(Flows.startTab()).receiveResult(after, Activity.RESULT_OK, null);
        Intent share = Flows.awaitStarted(ShareResultsActivity.class);
        ShareResultsActivity screen = Robolectric.buildActivity(ShareResultsActivity.class, share).setup().get();
        assertTrue(screen.findViewById(R.id.share_results_facebook_img).isEnabled());

        // The Facebook intent targets that app's package, and its text ends with the test's
        // /fbmobile/ link.
        screen.findViewById(R.id.share_results_facebook_img).performClick();
        Intent facebook = nextStarted();
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).endsWith("/fbmobile/" + share.getStringExtra("test_id")));
        screen.findViewById(R.id.share_results_twitter_img).performClick();
        assertTrue(nextStarted().getDataString().startsWith("https://twitter.com/intent/tweet?text=My+connection"));
        screen.findViewById(R.id.share_results_google_plus_img).performClick();
        // Google+ is started for a result, so its intent is read from the screen's shadow rather
        // than from the application.
        Intent googlePlus = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, googlePlus.getAction());
        assertTrue(googlePlus.getStringExtra(Intent.EXTRA_TEXT).contains(" | PING: " + share.getIntExtra("result_latency", -1) + " ms"));

        screen.findViewById(R.id.remove_ads_btn_img).performClick();
        // Remove ads finishes the screen with result code 2, the code RemoveAdsTest passes to the
        // start tab.
        assertEquals(2, shadowOf(screen).getResultCode());

        // Rebuilt from the same intent so the test-again click starts from a new screen.
        screen = Robolectric.buildActivity(ShareResultsActivity.class, share).setup().get();
        screen.findViewById(R.id.share_results_test_again_btn_img).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // An OK result from the share screen makes the start tab run another test, which ends in
        // AfterTestActivity.
        shadowOf(Flows.startTab()).receiveResult(share, Activity.RESULT_OK, null);
        Flows.awaitStarted(AfterTestActivity.class);

        // With an empty test id, the Facebook button is disabled.
        share.putExtra("test_id", "");
        screen = Robolectric.buildActivity(ShareResultsActivity.class, share).setup().get();
        assertFalse(screen.findViewById(R.id.share_results_facebook_img).isEnabled());
    }

    @Test
    public void changeServerListsServersAndReloadsOnAuto() {
        // A single server with "-1" as the current choice. The dialog lists an automatic entry at
        // position 0 and then the server names.
        Main.servers = new ArrayList<ServerEndpoint>();
        Main.servers.add(new ServerEndpoint(7, "Seven", "http://localhost/", 5001));
        Main.testServer = "-1";
        ShareResultsActivity screen = Robolectric.buildActivity(ShareResultsActivity.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();

        screen.findViewById(R.id.share_results_change_server_btn_img).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Seven", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog.getListView()).performItemClick(1);
        // Choosing a server stores its id as text and turns server reloading off. Choosing entry 0
        // sets "-1" and turns reloading on.
        assertEquals("7", AppPreferences.getTestsServer(app));
        assertFalse(AppPreferences.getReloadServers(app));

        screen.findViewById(R.id.share_results_change_server_btn_img).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("-1", Main.testServer);
        assertTrue(AppPreferences.getReloadServers(app));
    }

    @Test
    public void feedbackDialogVotesBuysOrWaits() {
        Context app = RuntimeEnvironment.getApplication();
        // With smart_ads_remove at 1, the remove-ads area shows the feedback text and opens a
        // dialog instead of finishing.
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("smart_ads_remove", 1).commit();
        Intent share = new Intent(app, ShareResultsActivity.class).putExtra("user_can_remove_ads", true);
        ShareResultsActivity screen = Robolectric.buildActivity(ShareResultsActivity.class, share).setup().get();
        assertEquals(screen.getString(R.string.feedbackTxt), text(screen, R.id.remove_ads_txt));

        screen.findViewById(R.id.remove_ads_btn_img).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        // "No" only closes the dialog and leaves the screen open.
        feedback.findViewById(R.id.no_feedback_dialog_btn).performClick();
        assertFalse(feedback.isShowing());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.remove_ads_btn_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_feedback_dialog_btn).performClick();
        // "Yes" opens the store page, sets vote_and_remove_clicked and sets tests_counter to -1.
        assertEquals("market://details?id=testspeed.inter.meganmanagerspeed", nextStarted().getDataString());
        assertTrue(app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getBoolean("vote_and_remove_clicked", false));
        assertEquals(-1, app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("tests_counter", 0));

        screen.findViewById(R.id.remove_ads_btn_img).performClick();
        // Purchase ends the screen with code 2, the same as the plain remove-ads button.
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_feedback_dialog_btn).performClick();
        assertEquals(2, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resultsAreFormattedByTheirRules() {
        Context app = RuntimeEnvironment.getApplication();
        // Unit 1 shows Mbps.
        Main.measurementUnit = 1;
        Intent intent = new Intent(app, AfterTestActivity.class)
                .putExtra("result_download", 0).putExtra("result_upload", 5).putExtra("result_latency", 3001);
        AfterTestActivity after = Robolectric.buildActivity(AfterTestActivity.class, intent).setup().get();
        // A download of 0 reads "0" with no unit. 5 kbps is under 0.01 Mbps and reads "< 0.01
        // Mbps". 3001, the timeout value, reads "> 3000 ms".
        assertEquals("0", text(after, R.id.after_test_download_txt));
        assertEquals("< 0.01 Mbps", text(after, R.id.after_test_upload_txt));
        assertEquals("> 3000 ms", text(after, R.id.after_test_ping_txt));
        after = Robolectric.buildActivity(AfterTestActivity.class).setup().get();
        // Without result extras, the fields show "!".
        assertEquals("!", text(after, R.id.after_test_download_txt));
        assertEquals("!", text(after, R.id.after_test_ping_txt));

        intent.setClass(app, ShareResultsActivity.class).putExtra("result_download", 5120);
        ShareResultsActivity share = Robolectric.buildActivity(ShareResultsActivity.class, intent).setup().get();
        // 5120 kbps / 1024 = 5.00 Mbps.
        assertEquals(" DOWNLOAD: 5.00 Mbps | UPLOAD: < 0.01 Mbps | PING: > 3000 ms", share.buildResultText());
        Main.measurementUnit = 0;
        // buildResultText reads measurementUnit when called, so switching to 0 changes the text
        // without rebuilding the screen.
        assertEquals(" DOWNLOAD: 5120 kbps | UPLOAD: 5 kbps | PING: > 3000 ms", share.buildResultText());
    }
}
