/*
 * A SQLite helper for the single tests table in tests.db. open must be called first, because
 * insertTest, countTests, deleteTest, queryTests and readRecord all use the db field it sets.
 * insertTest maps a SpeedResult onto the columns, and queryTests returns every row in the
 * requested order. readRecord maps the row at a cursor position back to a SpeedResult, finding
 * each column by name. The schema is created once, at version 1.
 */
package testspeed.inter.meganmanagerspeed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the speed tests. The "ord" setting's values are this table's column names.
 */
public class TestDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "tests";
    /**
     * Shared by every query method; it stays null until open is called.
     */
    private SQLiteDatabase db;

    public TestDatabase(Context context) {
        super(context, "tests.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because _id is AUTOINCREMENT, ids of deleted tests are not reused. download and upload
        // are REAL and come back as doubles in readRecord. time holds the long passed to
        // insertTest.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, rank INTEGER,"
                + " download REAL, upload REAL, ping INTEGER, download_time INTEGER,"
                + " download_connections INTEGER, upload_time INTEGER, upload_connections INTEGER,"
                + " latency INTEGER, time INTEGER, data_text TEXT, network_type INTEGER, sponsor TEXT,"
                + " ip TEXT, location TEXT, latitude REAL, longitude REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Stores a test taken at the given time; the result's own id is not used. Returns the new id.
     */
    public long insertTest(SpeedResult r, long time) {
        // Each key must match a column name in onCreate and in readRecord exactly.
        ContentValues values = new ContentValues();
        values.put("rank", r.getRank());
        values.put("download", r.getDownloadSpeed());
        values.put("upload", r.getUploadSpeed());
        values.put("ping", r.getPingMs());
        values.put("download_time", r.getDownloadTime());
        values.put("download_connections", r.getDownloadConnections());
        values.put("upload_time", r.getUploadTime());
        values.put("upload_connections", r.getUploadConnections());
        values.put("latency", r.getLatency());
        values.put("time", time);
        values.put("data_text", r.getDataText());
        values.put("network_type", r.getNetworkType());
        values.put("sponsor", r.getSponsor());
        values.put("ip", r.getIp());
        values.put("location", r.getLocation());
        values.put("latitude", r.getLatitude());
        values.put("longitude", r.getLongitude());
        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written.
        return db.insert(TABLE, null, values);
    }

    public int countTests() {
        // COUNT(*) always yields exactly one row, so moveToFirst always succeeds; an empty table
        // gives 0.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public void deleteTest(long id) {
        // The id is bound as an argument; an id with no matching row deletes nothing.
        db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Every test, ordered by the column order names in the sortOrder direction (ASC or DESC). */
    public Cursor queryTests(String order, String sortOrder) {
        // The ORDER BY text is order, a space, then sortOrder. For example, "download" and "DESC"
        // give "download DESC", which lists the fastest downloads first.
        return db.query(TABLE, null, null, null, null, null, order + " " + sortOrder);
    }

    /** The test at this cursor position, or null when the position is out of range. */
    public SpeedResult readRecord(Cursor c, int position) {
        // moveToPosition returns false for a negative position, or one at or past the row count,
        // such as 5 in a 5-row cursor.
        if (!c.moveToPosition(position)) {
            return null;
        }
        // getColumnIndexOrThrow throws if any column is absent, so the cursor must hold full rows,
        // as the one from queryTests does.
        return new SpeedResult(c.getInt(c.getColumnIndexOrThrow("_id")), c.getInt(c.getColumnIndexOrThrow("rank")),
                c.getDouble(c.getColumnIndexOrThrow("download")), c.getDouble(c.getColumnIndexOrThrow("upload")),
                c.getLong(c.getColumnIndexOrThrow("ping")),
                c.getInt(c.getColumnIndexOrThrow("download_time")), c.getInt(c.getColumnIndexOrThrow("download_connections")),
                c.getInt(c.getColumnIndexOrThrow("upload_time")), c.getInt(c.getColumnIndexOrThrow("upload_connections")),
                c.getInt(c.getColumnIndexOrThrow("latency")), c.getString(c.getColumnIndexOrThrow("data_text")),
                c.getInt(c.getColumnIndexOrThrow("network_type")), c.getString(c.getColumnIndexOrThrow("sponsor")),
                c.getString(c.getColumnIndexOrThrow("ip")), c.getString(c.getColumnIndexOrThrow("location")),
                c.getDouble(c.getColumnIndexOrThrow("latitude")), c.getDouble(c.getColumnIndexOrThrow("longitude")));
    }
}
