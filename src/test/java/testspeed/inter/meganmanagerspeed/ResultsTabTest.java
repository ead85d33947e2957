/*
 * One long scenario on the results tab. Two speed tests are stored, the second with no rank
 * because statistics are off. The list is then checked for order, for the max_items limit and for
 * each context-menu action: details, copy report, copy IP, share and delete. The scenario ends
 * with back navigation. The tab fills its list in the background, so listOf polls for the expected
 * row count, and pick works the tap-opened menu by item title. Flows holds the Main activity and
 * the start tab used throughout.
 */
package testspeed.inter.meganmanagerspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultsTabTest {

    /** The list once the tab's background load shows this many rows (or 5 s have passed). */
    private static ListView listOf(ResultsActivity tab, int rows) throws InterruptedException {
        ListView list = (ListView) tab.findViewById(R.id.scoresList);
        // Idles and sleeps up to 500 times 10 ms. The list is returned even when the count never
        // matches, so the caller's assert reports the difference.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() != rows); i++) {
            Flows.idle();
            Thread.sleep(10);
        }
        return list;
    }

    /** Opens the row's context menu as a tap does and picks the item with this title. */
    private static void pick(ListView list, int row, int title) {
        // The position and id passed are both the row index.
        list.performItemClick(list.getChildAt(row), row, row);
        Flows.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        String wanted = RuntimeEnvironment.getApplication().getString(title);
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by the text of the string resource. A missing item ends in an
            // AssertionError, which the share check below relies on.
            if (items.getAdapter().getItem(i).toString().equals(wanted)) {
                shadowOf(items).performItemClick(i);
                Flows.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + wanted);
    }

    @Test
    public void listsStoredTestsAndActsOnThem() throws Exception {
        Intent first = Flows.speedTest("0");
        Main.sendStatistics = false; // the second test gets no rank
        // The second test starts from the start tab directly.
        Flows.startTab().startTest();
        Intent second = Flows.awaitStarted(AfterTestActivity.class);
        Main.measurementUnit = 0;

        ResultsActivity tab = (ResultsActivity) Flows.selectTab(R.id.wynikiMainMenuBtn);
        ListView list = listOf(tab, 2);
        assertEquals(2, list.getAdapter().getCount());
        // newest first (time DESC), in kbps
        SpeedResult newest = (SpeedResult) list.getAdapter().getItem(0);
        assertEquals(second.getIntExtra("result_download", -1), (int) newest.getDownloadSpeed());
        assertEquals(0, newest.getRank());
        assertEquals(first.getIntExtra("result_download", -1), (int) ((SpeedResult) list.getAdapter().getItem(1)).getDownloadSpeed());
        TextView bottom = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bottomtext);
        assertTrue(bottom.getText().toString().contains(" kbps"));

        // the tab shows at most max items rows; it reloads when it is shown again
        tab.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("max_items", 1).commit();
        // Leaving and reopening the tab makes it reload with the changed max_items.
        Flows.selectTab(R.id.ustawieniaMainMenuBtn);
        Flows.selectTab(R.id.wynikiMainMenuBtn);
        assertEquals(1, listOf(tab, 1).getAdapter().getCount());
        tab.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("max_items", 50).commit();
        Flows.selectTab(R.id.ustawieniaMainMenuBtn);
        Flows.selectTab(R.id.wynikiMainMenuBtn);
        list = listOf(tab, 2);

        // Newest first, so row 1 is the first test, the one with a rank.
        pick(list, 1, R.string.szczegoloweInformacjeTxt);
        Dialog details = ShadowDialog.getLatestDialog();
        String text = ((TextView) details.findViewById(R.id.testResultsTxt)).getText().toString();
        assertTrue(text, text.contains("Ping: " + first.getIntExtra("result_latency", -1) + " ms"));
        // The stored test has no location, so latitude reads "-".
        assertTrue(text, text.contains("Latitude: -"));

        ClipboardManager clipboard = (ClipboardManager) tab.getSystemService(Context.CLIPBOARD_SERVICE);
        pick(list, 1, R.string.kopiujWynikiTxt);
        // Copy report puts text starting "Download: " on the clipboard and shows the custom toast.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Download: "));
        assertEquals(tab.getString(R.string.raportSkopiowanyTxt),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());
        pick(list, 1, R.string.kopiujIpTxt);
        assertEquals(first.getStringExtra("ip_address"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pick(list, 1, R.string.udostepnijTxt);
        // Sharing goes through a chooser that wraps the send intent in EXTRA_INTENT, and the link
        // ends with the row's rank.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        int rank = ((SpeedResult) list.getAdapter().getItem(1)).getRank();
        assertTrue(rank > 0);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/fbmobile/" + rank));
        // Row 0 has rank 0, so its menu has no share item and pick throws AssertionError. An
        // IllegalStateException is thrown otherwise, so that the catch below cannot swallow the
        // failure. The catch closes the menu that is still open.
        try {
            pick(list, 0, R.string.udostepnijTxt);
            throw new IllegalStateException("a row without rank offers sharing");
        } catch (AssertionError expected) {
            ShadowDialog.getLatestDialog().dismiss();
        }

        // Deleting row 0 leaves only the ranked first test.
        pick(list, 0, R.string.usunTxt);
        list = listOf(tab, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(rank, ((SpeedResult) list.getAdapter().getItem(0)).getRank());

        // Back returns to the tab shown before results, which is settings.
        tab.onBackPressed();
        Flows.idle();
        assertTrue(Flows.main.getLocalActivityManager().getCurrentActivity() instanceof PreferencesActivity);
    }
}
