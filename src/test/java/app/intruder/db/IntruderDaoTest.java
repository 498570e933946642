/*
 * Checks the Room DAO on the database built by AppHelpers.createDatabase. The checks cover a full
 * round trip of every column, the order of the list queries and null results for lookups that
 * miss. They also cover updates of a single column, the three ways to delete, and Room's schema
 * check after the file is edited directly. Each check starts from an empty table, so autoincrement
 * uids follow insertion order from 1, and the expected uids are set by hand.
 */
package app.intruder.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.camera.AppHelpers;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntruderDaoTest {

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new database object, so calling it again shows what survived a reopen.
     */
    IntruderDao dao() {
        return AppHelpers.createDatabase(context).intruderDao();
    }

    /** Every field set; n = 1 or 2 gives each field another value. */
    static Intruder intruder(int n, long timeStamp, boolean emailSent) {
        Intruder i = new Intruder();
        i.emailFailed = true;
        i.formattedDate = "date" + n;
        i.timeStamp = timeStamp;
        i.faceFound = n == 2;
        i.latitude = 10.5 + n;
        i.longitude = 20.25 + n;
        i.address = "street " + n;
        i.attempts = 3 + n;
        i.emailSent = emailSent;
        i.camError = n == 1;
        i.camErrorMsg = "error " + n;
        i.endTimeStamp = timeStamp + 50;
        i.appUsageInfo = "[{\"app\":" + n + "}]";
        i.appUsageCount = 7 + n;
        return i;
    }

    /**
     * Compares uid as well. Doubles are compared with zero tolerance, so they must come back
     * exactly.
     */
    static void assertFields(Intruder e, Intruder a) {
        assertEquals(e.uid, a.uid);
        assertEquals(e.emailFailed, a.emailFailed);
        assertEquals(e.formattedDate, a.formattedDate);
        assertEquals(e.timeStamp, a.timeStamp);
        assertEquals(e.faceFound, a.faceFound);
        assertEquals(e.latitude, a.latitude, 0);
        assertEquals(e.longitude, a.longitude, 0);
        assertEquals(e.address, a.address);
        assertEquals(e.attempts, a.attempts);
        assertEquals(e.emailSent, a.emailSent);
        assertEquals(e.camError, a.camError);
        assertEquals(e.camErrorMsg, a.camErrorMsg);
        assertEquals(e.endTimeStamp, a.endTimeStamp);
        assertEquals(e.appUsageInfo, a.appUsageInfo);
        assertEquals(e.appUsageCount, a.appUsageCount);
    }

    @Test
    public void recordsGoInAndComeBackNewestFirstAcrossReopen() {
        Intruder older = intruder(1, 1000, true), newer = intruder(2, 2000, false);
        // The uids are set afterwards to the values autoincrement is expected to assign.
        dao().insertAll(older, newer);
        older.uid = 1;
        newer.uid = 2;

        IntruderDao reopened = dao();
        List<Intruder> all = reopened.getAll();
        assertEquals(2, all.size());
        // getAll returns the newer row first: timeStamp 2000, uid 2.
        assertFields(newer, all.get(0));
        assertFields(older, all.get(1));
        assertFields(newer, reopened.getLatest());
        assertEquals(2, reopened.getCount());
    }

    @Test
    public void unsentOldestFirstAndLookups() {
        IntruderDao dao = dao();
        // The rows get uids 1, 2 and 3 with timestamps 300, 100 and 200. Only uids 1 and 3 are
        // unsent, and they come back by timeStamp, 200 then 300, not in insertion order.
        dao.insertAll(intruder(1, 300, false), intruder(2, 100, true), intruder(1, 200, false));
        List<Intruder> unsent = dao.getUnsentIntruders();
        assertEquals(2, unsent.size());
        assertEquals(200, unsent.get(0).timeStamp);
        assertEquals(300, unsent.get(1).timeStamp);
        assertEquals(3, dao.getByTimeStamp(200L).uid);
        // A null timestamp gives null instead of an error, as does the absent uid 4.
        assertNull(dao.getByTimeStamp(null));
        assertNull(dao.getByUid(4));
    }

    @Test
    public void updatesChangeOnlyTheirColumnOfTheirRow() {
        IntruderDao dao = dao();
        Intruder a = intruder(1, 1000, false), b = intruder(2, 2000, false);
        dao.insertAll(a, b);
        a.uid = 1;
        b.uid = 2;
        // Each update touches one column of uid 1. Comparing row 2 afterwards shows that no other
        // row changed.
        dao.updateEndTimeStamp(5555, 1);
        dao.updateAppUsageInfo("[]", 1);
        dao.updateAppUsageCount(42, 1);
        a.endTimeStamp = 5555;
        a.appUsageInfo = "[]";
        a.appUsageCount = 42;
        assertFields(a, dao.getByUid(1));
        assertFields(b, dao.getByUid(2));

        b.address = null;
        b.emailSent = true;
        // updateAll rewrites the whole row, so the null address is stored too.
        dao.updateAll(b);
        assertFields(b, dao.getByUid(2));
        assertFields(a, dao.getByUid(1));
    }

    @Test
    public void deletes() {
        IntruderDao dao = dao();
        dao.insertAll(intruder(1, 100, false), intruder(2, 200, false), intruder(1, 300, false));
        // delete needs only the primary key to be set on the entity.
        Intruder byUid = new Intruder();
        byUid.uid = 2;
        dao.delete(byUid);
        dao.deleteByUid(3);
        assertEquals(1, dao.getCount());
        // After uids 2 and 3 are gone, uid 1 is the only row, and so the latest.
        assertEquals(1, dao.getLatest().uid);
        dao.deleteAll();
        assertEquals(0, dao.getCount());
        assertNull(dao.getLatest());
    }

    /**
     * Opens the SQLite file behind Room directly, by the name Room uses, to change the schema
     * outside Room.
     */
    void exec(String... sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("intruder_db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String statement : sql) db.execSQL(statement);
        db.close();
    }

    @Test
    public void validationAcceptsItsOwnTableAndRefusesAnother() {
        dao().insertAll(intruder(1, 100, false));
        // Without the identity hash Room validates the table that createAllTables made.
        exec("DROP TABLE room_master_table");
        assertEquals(1, dao().getCount());

        // Swaps in an intruders table that lacks most columns. Room's validation must then refuse
        // to open the database.
        exec("DROP TABLE room_master_table", "DROP TABLE intruders",
                "CREATE TABLE intruders (uid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, time_stamp INTEGER NOT NULL)");
        try {
            dao().getCount();
            fail("opened a database of another schema");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("invalid schema"));
        }
    }
}
