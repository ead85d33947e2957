/*
 * Runs a full speed test through Flows for each test method, socket with "0" and HTTP with "1".
 * Each run checks the intent the test finishes with against the newest stored database row.
 */
package testspeed.inter.meganmanagerspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    /**
     * Extras default to -1, so a missing result fails the range checks; ping must lie between 1
     * and 3000.
     */
    private void assertMeasuredAndStored(String testMethod) throws Exception {
        Intent after = Flows.speedTest(testMethod);
        int ping = after.getIntExtra("result_latency", -1);
        int download = after.getIntExtra("result_download", -1);
        int upload = after.getIntExtra("result_upload", -1);
        assertTrue("ping " + ping, ping > 0 && ping < 3001);
        assertTrue("download " + download, download > 0);
        assertTrue("upload " + upload, upload > 0);
        assertTrue(after.hasExtra("technology") && after.hasExtra("ip_address") && after.hasExtra("isp_name"));

        TestDatabase database = new TestDatabase(RuntimeEnvironment.getApplication());
        database.open();
        // Ordering by time, newest first, puts the test that just ran at position 0.
        Cursor cursor = database.queryTests("time", "DESC");
        SpeedResult stored = database.readRecord(cursor, 0);
        cursor.close();
        database.close();
        // The cast to int lets each stored speed be compared with the int extra shown to the user.
        assertEquals(download, (int) stored.getDownloadSpeed());
        assertEquals(upload, (int) stored.getUploadSpeed());
        // A positive rank means the stored row holds a rank that came back from the API.
        assertTrue("rank from the API", stored.getRank() > 0);
    }

    @Test
    public void socketModeMeasuresStoresAndShowsTheResult() throws Exception {
        assertMeasuredAndStored("0");
    }

    @Test
    public void httpModeMeasuresStoresAndShowsTheResult() throws Exception {
        assertMeasuredAndStored("1");
    }
}
