/*
 * Checks that remove-ads fails while billing is unavailable and that ownership changes only
 * through the store's purchases-updated broadcast. After a speed test, the start tab opens the
 * share screen, and tapping remove ads sends a result back. The start tab then shows the
 * billing-unavailable toast and leaves the SKU unowned. Once the SKU is marked owned and the
 * broadcast is sent, the next share screen is started with user_can_remove_ads false.
 */
package testspeed.inter.meganmanagerspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    /**
     * Ownership set through the test hook would otherwise carry into later tests, so it is cleared
     * after each one.
     */
    @After
    public void notOwned() {
        InAppBillingService.setOwnedForTest(MainActivity.REMOVE_ADS_SKU, false);
    }

    @Test
    public void removeAdsIsRefusedAndOwnershipComesFromTheStoreBroadcast() throws Exception {
        Intent after = Flows.speedTest("0");
        MainActivity start = Flows.startTab();
        shadowOf(start).receiveResult(after, Activity.RESULT_OK, null);
        Intent share = Flows.awaitStarted(ShareResultsActivity.class);
        ShareResultsActivity screen = Robolectric.buildActivity(ShareResultsActivity.class, share).setup().get();
        screen.findViewById(R.id.remove_ads_btn_img).performClick();

        // The share screen's result code is handed back to the start tab as its activity result.
        shadowOf(start).receiveResult(share, shadowOf(screen).getResultCode(), null);
        assertEquals("Billing is unavailable: remove_ads was not bought.", ShadowToast.getTextOfLatestToast());
        assertFalse(InAppBillingService.isOwned(MainActivity.REMOVE_ADS_SKU));

        InAppBillingService.setOwnedForTest(MainActivity.REMOVE_ADS_SKU, true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(InAppBillingService.ACTION_PURCHASES_UPDATED));
        Flows.idle();
        // Replaying the same after-test result builds a fresh share intent that reflects the new
        // ownership.
        shadowOf(start).receiveResult(after, Activity.RESULT_OK, null);
        assertFalse(Flows.awaitStarted(ShareResultsActivity.class).getBooleanExtra("user_can_remove_ads", true));
    }
}
