/*
 * Stores and loads Intruder rows in the intruders table through Room's SQLite layer, implementing
 * IntruderDao. The constructor builds one insertion adapter, two delete-or-update adapters and
 * five shared statements, all tied to one RoomDatabase. The write methods borrow one of these,
 * bind values and run it inside a transaction that commits only when setTransactionSuccessful() is
 * reached. The read methods build a new RoomSQLiteQuery per call, open a cursor, map columns by
 * name to Intruder fields, and close the cursor and release the query in finally. Booleans are
 * stored as 1 and 0, and strings as text or SQL NULL.
 */
package app.intruder.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * All nine fields are final and set once in the constructor, so every call on one instance reuses
 * the same adapters and shared statements rather than building new ones.
 */
public final class IntruderDaoImpl implements IntruderDao {
    /**
     * The database that every adapter and statement below is bound to, and whose
     * beginTransaction(), setTransactionSuccessful() and endTransaction() frame each write.
     */
    public final RoomDatabase database;

    /**
     * Holds the fifteen-column INSERT and its binder; insertAll is its only user here.
     */
    public final EntityInsertionAdapter<Intruder> insertionAdapter;

    /**
     * Selects the row to delete by uid alone, so the other fields of the passed Intruder play no
     * part in which row goes.
     */
    public final EntityDeletionOrUpdateAdapter<Intruder> deletionAdapter;

    /**
     * Rewrites all fifteen columns of the row whose uid matches the passed object's uid; updateAll
     * is its only user.
     */
    public final EntityDeletionOrUpdateAdapter<Intruder> updateAdapter;

    /**
     * Each of these five statements carries one fixed SQL text, and the method of the same purpose
     * acquires it, binds it, runs it and releases it on every call.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    public final SharedSQLiteStatement deleteByUidStatement;

    public final SharedSQLiteStatement updateEndTimeStampStatement;

    public final SharedSQLiteStatement updateAppUsageInfoStatement;

    public final SharedSQLiteStatement updateAppUsageCountStatement;

    /**
     * Only creates the adapters and statements and links them to the database; no SQL runs while
     * the constructor executes.
     */
    public IntruderDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Intruder>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a bound uid of 0 into NULL and leaves any other value as it
                // is: uid 0 is written as NULL, and uid 42 is written as 42. With OR ABORT, a
                // constraint violation makes this statement throw, which in insertAll skips
                // setTransactionSuccessful(), so endTransaction() rolls back the whole batch.
                return "INSERT OR ABORT INTO `intruders` (`uid`,`email_failed`,`formatted_date`,`time_stamp`,`face_found`,`latitude`,`longitude`,`address`,`attempts`,`email_sent`,`cam_error`,`cam_error_msg`,`end_time_stamp`,`app_usage_info`,`app_usage_count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Intruder value) {
                // Positions 2 to 15 follow the column list of the INSERT in the same order, so
                // adding or moving a column means changing the SQL text and these indexes
                // together.
                stmt.bindLong(1, value.uid);
                // A boolean is stored as 1 for true and 0 for false; every reader below turns any
                // nonzero value back into true.
                final int _tmp = value.emailFailed ? 1 : 0;
                stmt.bindLong(2, _tmp);
                // A null string takes the bindNull branch. On the read side Cursor.isNull maps SQL NULL
                // back to null.
                if (value.formattedDate == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.formattedDate);
                }
                // Stored as given, with no conversion. getAll, getUnsentIntruders and getLatest
                // sort on this column, and getByTimeStamp matches on it exactly.
                stmt.bindLong(4, value.timeStamp);
                final int _tmp_1 = value.faceFound ? 1 : 0;
                stmt.bindLong(5, _tmp_1);
                // Latitude and longitude are bound as doubles with no range check here, and the
                // readers get them back with getDouble.
                stmt.bindDouble(6, value.latitude);
                stmt.bindDouble(7, value.longitude);
                if (value.address == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.address);
                }
                stmt.bindLong(9, value.attempts);
                final int _tmp_2 = value.emailSent ? 1 : 0;
                stmt.bindLong(10, _tmp_2);
                final int _tmp_3 = value.camError ? 1 : 0;
                stmt.bindLong(11, _tmp_3);
                if (value.camErrorMsg == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.camErrorMsg);
                }
                // The same column that updateEndTimeStamp later rewrites on its own, without
                // touching the rest of the row.
                stmt.bindLong(13, value.endTimeStamp);
                if (value.appUsageInfo == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.appUsageInfo);
                }
                stmt.bindLong(15, value.appUsageCount);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Intruder>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `intruders` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Intruder value) {
                // Binds the only ? in the DELETE, so a row is removed when its uid equals
                // value.uid, and nothing is removed when no row has that uid.
                stmt.bindLong(1, value.uid);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Intruder>(database) {
            @Override
            public String createQuery() {
                // Position 1 sets uid and position 16 picks the row by uid, and both come from the
                // same field, so a row keeps its uid. An Intruder whose uid matches no row changes
                // nothing and is not treated as a failure.
                return "UPDATE OR ABORT `intruders` SET `uid` = ?,`email_failed` = ?,`formatted_date` = ?,`time_stamp` = ?,`face_found` = ?,`latitude` = ?,`longitude` = ?,`address` = ?,`attempts` = ?,`email_sent` = ?,`cam_error` = ?,`cam_error_msg` = ?,`end_time_stamp` = ?,`app_usage_info` = ?,`app_usage_count` = ? WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Intruder value) {
                // Unlike the INSERT, uid goes through with no nullif, so an object with uid 0 both
                // sets and looks for uid 0.
                stmt.bindLong(1, value.uid);
                final int _tmp = value.emailFailed ? 1 : 0;
                stmt.bindLong(2, _tmp);
                if (value.formattedDate == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.formattedDate);
                }
                stmt.bindLong(4, value.timeStamp);
                final int _tmp_1 = value.faceFound ? 1 : 0;
                stmt.bindLong(5, _tmp_1);
                stmt.bindDouble(6, value.latitude);
                stmt.bindDouble(7, value.longitude);
                if (value.address == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.address);
                }
                stmt.bindLong(9, value.attempts);
                final int _tmp_2 = value.emailSent ? 1 : 0;
                stmt.bindLong(10, _tmp_2);
                final int _tmp_3 = value.camError ? 1 : 0;
                stmt.bindLong(11, _tmp_3);
                if (value.camErrorMsg == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.camErrorMsg);
                }
                stmt.bindLong(13, value.endTimeStamp);
                if (value.appUsageInfo == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.appUsageInfo);
                }
                stmt.bindLong(15, value.appUsageCount);
                // Position 16 is the ? of WHERE `uid` = ?, filled from the same field as position
                // 1.
                stmt.bindLong(16, value.uid);
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so every row of the table is removed in one statement.
                final String _query = "DELETE FROM intruders";
                return _query;
            }
        };
        this.deleteByUidStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Has a single parameter, which deleteByUid binds at position 1.
                final String _query = "DELETE FROM intruders WHERE uid = ?";
                return _query;
            }
        };
        this.updateEndTimeStampStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Position 1 is the new end_time_stamp and position 2 is the uid in the WHERE
                // clause; updateEndTimeStamp binds them in that order.
                final String _query = "UPDATE intruders SET end_time_stamp=? WHERE uid = ?";
                return _query;
            }
        };
        this.updateAppUsageInfoStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Position 1 is the new app_usage_info text and position 2 is the uid.
                final String _query = "UPDATE intruders SET app_usage_info=? WHERE uid = ?";
                return _query;
            }
        };
        this.updateAppUsageCountStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Position 1 is the new app_usage_count and position 2 is the uid.
                final String _query = "UPDATE intruders SET app_usage_count=? WHERE uid = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final Intruder... intruders) {
        // Runs before any statement is acquired or transaction is begun, so a call from inside a
        // suspending transaction fails with nothing to undo. Every public method here starts with
        // this check.
        database.assertNotSuspendingTransaction();
        // beginTransaction() is matched by endTransaction() in the outer finally, so
        // endTransaction() runs even when a row throws.
        database.beginTransaction();
        try {
            // One statement serves every row. insert releases it whether binding or executing a
            // row succeeds or throws. An empty array still takes and releases the statement and
            // reaches setTransactionSuccessful(). A null array throws inside insert, after the
            // statement was taken, so it is released and endTransaction() still runs.
            insertionAdapter.insert(intruders);
            // Reached only after every row went through. A throw from any row skips
            // setTransactionSuccessful(), but endTransaction() still runs.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(final Intruder intruder) {
        database.assertNotSuspendingTransaction();
        // If the caller already holds a transaction on this database, this one nests inside it,
        // and the changes commit only with the outer one.
        database.beginTransaction();
        try {
            // handle takes the shared statement, binds and runs it, and releases it on the failure
            // path and on the success path alike.
            deletionAdapter.handle(intruder);
            // Skipped if binding or executeUpdateDelete() throws, while endTransaction() in
            // finally still runs.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateAll(final Intruder... intruders) {
        database.assertNotSuspendingTransaction();
        // All rows share one transaction, so a throw on the third of five rows rolls back the
        // first two as well.
        database.beginTransaction();
        try {
            // handleMultiple binds and executes each row in turn on the one statement and releases
            // it afterwards, also on a throw. Position 16 changes per row, so no binding carries
            // over from the previous row.
            updateAdapter.handleMultiple(intruders);
            // A row whose uid matches nothing does not throw, so it does not keep this line from
            // being reached.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByUid(final int uid) {
        // Unlike insertAll, delete and updateAll, which go through adapters, this method and the
        // ones below drive a SharedSQLiteStatement themselves.
        database.assertNotSuspendingTransaction();
        // The statement is taken and bound before beginTransaction() and outside the try. A throw
        // here leaves both beginTransaction() and endTransaction() uncalled, so the two stay
        // paired.
        final SupportSQLiteStatement _stmt = deleteByUidStatement.acquire();
        _stmt.bindLong(1, uid);
        database.beginTransaction();
        try {
            // A uid with no row deletes nothing, and the empty change still commits.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            // endTransaction() runs before the shared statement is released, on success and on
            // failure alike.
            database.endTransaction();
            // free the shared statement for reuse
            deleteByUidStatement.release(_stmt);
        }
    }

    @Override
    public void updateEndTimeStamp(final long endTimeStamp, final int uid) {
        database.assertNotSuspendingTransaction();
        // Bound before beginTransaction(), as in deleteByUid, so a failure while binding needs no
        // endTransaction().
        final SupportSQLiteStatement _stmt = updateEndTimeStampStatement.acquire();
        // The order of the two binds follows the ? marks in the SQL: first the new value for
        // end_time_stamp, then the uid.
        _stmt.bindLong(1, endTimeStamp);
        _stmt.bindLong(2, uid);
        database.beginTransaction();
        try {
            // Changes at most the row with this uid; every other column of that row stays as it
            // was.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            // The statement is released only after endTransaction(), whether
            // executeUpdateDelete() succeeded or threw.
            database.endTransaction();
            // free the shared statement for reuse
            updateEndTimeStampStatement.release(_stmt);
        }
    }

    @Override
    public void updateAppUsageInfo(final String appUsageInfo, final int uid) {
        database.assertNotSuspendingTransaction();
        // Same order as the other single-column updates: acquire, bind, then beginTransaction(),
        // executeUpdateDelete(), setTransactionSuccessful(), and endTransaction() with the release
        // in finally.
        final SupportSQLiteStatement _stmt = updateAppUsageInfoStatement.acquire();
        // The string goes straight to bindString. The entity binders have a bindNull branch, but
        // this method has none.
        _stmt.bindString(1, appUsageInfo);
        _stmt.bindLong(2, uid);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // free the shared statement for reuse
            updateAppUsageInfoStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // Acquired outside the try and before beginTransaction(). There is nothing to bind, so the
        // statement runs as it is.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // Removes every row, whatever its email_sent or any other column holds.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
            throw e;
        }
        // Reached only when the try finished normally, after setTransactionSuccessful(), so this
        // endTransaction() commits.
        database.endTransaction();
        // free the shared statement for reuse
        deleteAllStatement.release(_stmt);
    }

    @Override
    public void updateAppUsageCount(final int appUsageCount, final int uid) {
        database.assertNotSuspendingTransaction();
        // Follows the same order as updateEndTimeStamp: acquire, bind, begin, execute, mark
        // successful, then endTransaction() and release in finally. appUsageCount is stored as
        // given, whatever its sign.
        final SupportSQLiteStatement _stmt = updateAppUsageCountStatement.acquire();
        _stmt.bindLong(1, appUsageCount);
        _stmt.bindLong(2, uid);
        database.beginTransaction();
        try {
            // Only app_usage_count changes, and app_usage_info is left alone; the two are set by
            // separate calls.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // free the shared statement for reuse
            updateAppUsageCountStatement.release(_stmt);
        }
    }

    @Override
    public List<Intruder> getAll() {
        // Newest first: rows with time_stamp 300, 100 and 200 come back in the order 300, 200,
        // 100.
        final String _sql = "SELECT * FROM intruders ORDER BY time_stamp DESC";
        // The second argument to acquire matches the number of ? marks in the SQL: 0 here, 1 in
        // getByUid and getByTimeStamp.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Reads open no transaction of their own; each one runs a single SELECT.
        database.assertNotSuspendingTransaction();
        // false asks for no copied cursor, and null passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Each column index is looked up once by name, so the mapping does not depend on the
            // column order that SELECT * returns. A missing column throws here, before any row is
            // read.
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfEmailFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "email_failed");
            final int _cursorIndexOfFormattedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "formatted_date");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
            final int _cursorIndexOfFaceFound = CursorUtil.getColumnIndexOrThrow(_cursor, "face_found");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
            final int _cursorIndexOfEmailSent = CursorUtil.getColumnIndexOrThrow(_cursor, "email_sent");
            final int _cursorIndexOfCamError = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_error");
            final int _cursorIndexOfCamErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_error_msg");
            final int _cursorIndexOfEndTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_stamp");
            final int _cursorIndexOfAppUsageInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "app_usage_info");
            final int _cursorIndexOfAppUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "app_usage_count");
            // The initial capacity comes from the row count. An empty table gives an empty list,
            // not null.
            final List<Intruder> _result = new ArrayList<Intruder>(_cursor.getCount());
            // Builds one new Intruder per row, in the order set by ORDER BY, and fills every field
            // before adding it.
            while (_cursor.moveToNext()) {
                final Intruder _item;
                _item = new Intruder();
                _item.uid = _cursor.getInt(_cursorIndexOfUid);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEmailFailed);
                // Any nonzero value reads as true, so a stored 2 also gives true, and only 0 gives
                // false.
                _item.emailFailed = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfFormattedDate)) {
                    _item.formattedDate = null;
                } else {
                    _item.formattedDate = _cursor.getString(_cursorIndexOfFormattedDate);
                }
                // The numeric columns have no isNull check and are read straight into primitive
                // fields.
                _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFaceFound);
                _item.faceFound = _tmp_1 != 0;
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                if (_cursor.isNull(_cursorIndexOfAddress)) {
                    _item.address = null;
                } else {
                    _item.address = _cursor.getString(_cursorIndexOfAddress);
                }
                _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfEmailSent);
                _item.emailSent = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfCamError);
                _item.camError = _tmp_3 != 0;
                if (_cursor.isNull(_cursorIndexOfCamErrorMsg)) {
                    _item.camErrorMsg = null;
                } else {
                    _item.camErrorMsg = _cursor.getString(_cursorIndexOfCamErrorMsg);
                }
                _item.endTimeStamp = _cursor.getLong(_cursorIndexOfEndTimeStamp);
                if (_cursor.isNull(_cursorIndexOfAppUsageInfo)) {
                    _item.appUsageInfo = null;
                } else {
                    _item.appUsageInfo = _cursor.getString(_cursorIndexOfAppUsageInfo);
                }
                _item.appUsageCount = _cursor.getInt(_cursorIndexOfAppUsageCount);
                _result.add(_item);
            }
            // A new list is built on each call, so changing it or its Intruder objects does not
            // touch the table until updateAll or another write is called.
            return _result;
        } finally {
            // The cursor is closed and the query released even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Intruder> getUnsentIntruders() {
        // email_sent holds 1 or 0 as the binders write it, so this keeps rows whose emailSent is
        // false, oldest first, which is the reverse of getAll. Rows (300, sent 0), (100, sent 1)
        // and (200, sent 0) come back as 200, then 300.
        final String _sql = "SELECT * FROM intruders WHERE email_sent = 0 ORDER BY time_stamp ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // The cursor handling, the column lookup and the per-row mapping are the same as in
        // getAll.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfEmailFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "email_failed");
            final int _cursorIndexOfFormattedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "formatted_date");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
            final int _cursorIndexOfFaceFound = CursorUtil.getColumnIndexOrThrow(_cursor, "face_found");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
            final int _cursorIndexOfEmailSent = CursorUtil.getColumnIndexOrThrow(_cursor, "email_sent");
            final int _cursorIndexOfCamError = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_error");
            final int _cursorIndexOfCamErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_error_msg");
            final int _cursorIndexOfEndTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_stamp");
            final int _cursorIndexOfAppUsageInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "app_usage_info");
            final int _cursorIndexOfAppUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "app_usage_count");
            // Empty when the table is empty or when every row has email_sent other than 0.
            final List<Intruder> _result = new ArrayList<Intruder>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Intruder _item;
                _item = new Intruder();
                _item.uid = _cursor.getInt(_cursorIndexOfUid);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEmailFailed);
                _item.emailFailed = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfFormattedDate)) {
                    _item.formattedDate = null;
                } else {
                    _item.formattedDate = _cursor.getString(_cursorIndexOfFormattedDate);
                }
                _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFaceFound);
                _item.faceFound = _tmp_1 != 0;
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                if (_cursor.isNull(_cursorIndexOfAddress)) {
                    _item.address = null;
                } else {
                    _item.address = _cursor.getString(_cursorIndexOfAddress);
                }
                _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfEmailSent);
                // Each row returned here has emailSent false, because the WHERE clause kept only
                // rows with 0.
                _item.emailSent = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfCamError);
                _item.camError = _tmp_3 != 0;
                if (_cursor.isNull(_cursorIndexOfCamErrorMsg)) {
                    _item.camErrorMsg = null;
                } else {
                    _item.camErrorMsg = _cursor.getString(_cursorIndexOfCamErrorMsg);
                }
                _item.endTimeStamp = _cursor.getLong(_cursorIndexOfEndTimeStamp);
                if (_cursor.isNull(_cursorIndexOfAppUsageInfo)) {
                    _item.appUsageInfo = null;
                } else {
                    _item.appUsageInfo = _cursor.getString(_cursorIndexOfAppUsageInfo);
                }
                _item.appUsageCount = _cursor.getInt(_cursorIndexOfAppUsageCount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Intruder getByUid(final int uid) {
        final String _sql = "SELECT * FROM intruders WHERE uid = ?";
        // One ? in the SQL, so the count passed to acquire is 1 and uid is bound at position 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // Parameter positions start at 1, not 0.
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfEmailFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "email_failed");
            final int _cursorIndexOfFormattedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "formatted_date");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
            final int _cursorIndexOfFaceFound = CursorUtil.getColumnIndexOrThrow(_cursor, "face_found");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
            final int _cursorIndexOfEmailSent = CursorUtil.getColumnIndexOrThrow(_cursor, "email_sent");
            final int _cursorIndexOfCamError = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_error");
            final int _cursorIndexOfCamErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_error_msg");
            final int _cursorIndexOfEndTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_stamp");
            final int _cursorIndexOfAppUsageInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "app_usage_info");
            final int _cursorIndexOfAppUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "app_usage_count");
            final Intruder _result;
            // moveToFirst() is false when no row has this uid, which leaves the result null. Only
            // the first row is mapped, field by field as in getAll.
            if (_cursor.moveToFirst()) {
                _result = new Intruder();
                _result.uid = _cursor.getInt(_cursorIndexOfUid);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEmailFailed);
                _result.emailFailed = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfFormattedDate)) {
                    _result.formattedDate = null;
                } else {
                    _result.formattedDate = _cursor.getString(_cursorIndexOfFormattedDate);
                }
                _result.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFaceFound);
                _result.faceFound = _tmp_1 != 0;
                _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                if (_cursor.isNull(_cursorIndexOfAddress)) {
                    _result.address = null;
                } else {
                    _result.address = _cursor.getString(_cursorIndexOfAddress);
                }
                _result.attempts = _cursor.getInt(_cursorIndexOfAttempts);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfEmailSent);
                _result.emailSent = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfCamError);
                _result.camError = _tmp_3 != 0;
                if (_cursor.isNull(_cursorIndexOfCamErrorMsg)) {
                    _result.camErrorMsg = null;
                } else {
                    _result.camErrorMsg = _cursor.getString(_cursorIndexOfCamErrorMsg);
                }
                _result.endTimeStamp = _cursor.getLong(_cursorIndexOfEndTimeStamp);
                if (_cursor.isNull(_cursorIndexOfAppUsageInfo)) {
                    _result.appUsageInfo = null;
                } else {
                    _result.appUsageInfo = _cursor.getString(_cursorIndexOfAppUsageInfo);
                }
                _result.appUsageCount = _cursor.getInt(_cursorIndexOfAppUsageCount);
            } else {
                // Callers get null rather than an exception when the uid is not stored, so they
                // must check for null before using the result.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Intruder getByTimeStamp(final Long timeStamp) {
        // LIMIT 1 with no ORDER BY: when several rows share a time_stamp, one of them comes back,
        // and which one is left to SQLite.
        final String _sql = "SELECT * FROM intruders WHERE time_stamp = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null argument binds SQL NULL. Because time_stamp = NULL is never true in SQL,
        // getByTimeStamp(null) always finds no row and returns null.
        if (timeStamp == null) {
            _statement.bindNull(_argIndex);
        } else {
            // The Long is unboxed into bindLong and compared exactly: a stored 1000 is not found
            // by 999 or 1001.
            _statement.bindLong(_argIndex, timeStamp);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfEmailFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "email_failed");
            final int _cursorIndexOfFormattedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "formatted_date");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
            final int _cursorIndexOfFaceFound = CursorUtil.getColumnIndexOrThrow(_cursor, "face_found");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
            final int _cursorIndexOfEmailSent = CursorUtil.getColumnIndexOrThrow(_cursor, "email_sent");
            final int _cursorIndexOfCamError = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_error");
            final int _cursorIndexOfCamErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_error_msg");
            final int _cursorIndexOfEndTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_stamp");
            final int _cursorIndexOfAppUsageInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "app_usage_info");
            final int _cursorIndexOfAppUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "app_usage_count");
            final Intruder _result;
            // Null when no row has exactly this time_stamp; otherwise every field of the first row
            // found is filled.
            if (_cursor.moveToFirst()) {
                _result = new Intruder();
                _result.uid = _cursor.getInt(_cursorIndexOfUid);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEmailFailed);
                _result.emailFailed = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfFormattedDate)) {
                    _result.formattedDate = null;
                } else {
                    _result.formattedDate = _cursor.getString(_cursorIndexOfFormattedDate);
                }
                _result.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFaceFound);
                _result.faceFound = _tmp_1 != 0;
                _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                if (_cursor.isNull(_cursorIndexOfAddress)) {
                    _result.address = null;
                } else {
                    _result.address = _cursor.getString(_cursorIndexOfAddress);
                }
                _result.attempts = _cursor.getInt(_cursorIndexOfAttempts);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfEmailSent);
                _result.emailSent = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfCamError);
                _result.camError = _tmp_3 != 0;
                if (_cursor.isNull(_cursorIndexOfCamErrorMsg)) {
                    _result.camErrorMsg = null;
                } else {
                    _result.camErrorMsg = _cursor.getString(_cursorIndexOfCamErrorMsg);
                }
                _result.endTimeStamp = _cursor.getLong(_cursorIndexOfEndTimeStamp);
                if (_cursor.isNull(_cursorIndexOfAppUsageInfo)) {
                    _result.appUsageInfo = null;
                } else {
                    _result.appUsageInfo = _cursor.getString(_cursorIndexOfAppUsageInfo);
                }
                _result.appUsageCount = _cursor.getInt(_cursorIndexOfAppUsageCount);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getCount() {
        // COUNT(*) returns one row even on an empty table: three stored rows give 3, and none give
        // 0.
        final String _sql = "SELECT COUNT(*) FROM intruders";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            // The else branch covers a cursor with no row at all. With COUNT(*) the first branch
            // is the one taken.
            if (_cursor.moveToFirst()) {
                // Index 0 is the query's only column, the count itself.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Intruder getLatest() {
        // Sorts like getAll but keeps one row: time_stamps 100, 300 and 200 give the row with 300.
        // When two rows share the largest time_stamp, SQLite picks which one comes back.
        final String _sql = "SELECT * FROM intruders ORDER BY time_stamp DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfEmailFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "email_failed");
            final int _cursorIndexOfFormattedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "formatted_date");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
            final int _cursorIndexOfFaceFound = CursorUtil.getColumnIndexOrThrow(_cursor, "face_found");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
            final int _cursorIndexOfEmailSent = CursorUtil.getColumnIndexOrThrow(_cursor, "email_sent");
            final int _cursorIndexOfCamError = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_error");
            final int _cursorIndexOfCamErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_error_msg");
            final int _cursorIndexOfEndTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_stamp");
            final int _cursorIndexOfAppUsageInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "app_usage_info");
            final int _cursorIndexOfAppUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "app_usage_count");
            final Intruder _result;
            // An empty table makes moveToFirst() false and the result null.
            if (_cursor.moveToFirst()) {
                _result = new Intruder();
                _result.uid = _cursor.getInt(_cursorIndexOfUid);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEmailFailed);
                _result.emailFailed = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfFormattedDate)) {
                    _result.formattedDate = null;
                } else {
                    _result.formattedDate = _cursor.getString(_cursorIndexOfFormattedDate);
                }
                _result.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFaceFound);
                _result.faceFound = _tmp_1 != 0;
                _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                if (_cursor.isNull(_cursorIndexOfAddress)) {
                    _result.address = null;
                } else {
                    _result.address = _cursor.getString(_cursorIndexOfAddress);
                }
                _result.attempts = _cursor.getInt(_cursorIndexOfAttempts);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfEmailSent);
                _result.emailSent = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfCamError);
                _result.camError = _tmp_3 != 0;
                if (_cursor.isNull(_cursorIndexOfCamErrorMsg)) {
                    _result.camErrorMsg = null;
                } else {
                    _result.camErrorMsg = _cursor.getString(_cursorIndexOfCamErrorMsg);
                }
                _result.endTimeStamp = _cursor.getLong(_cursorIndexOfEndTimeStamp);
                if (_cursor.isNull(_cursorIndexOfAppUsageInfo)) {
                    _result.appUsageInfo = null;
                } else {
                    _result.appUsageInfo = _cursor.getString(_cursorIndexOfAppUsageInfo);
                }
                _result.appUsageCount = _cursor.getInt(_cursorIndexOfAppUsageCount);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // As in every reader here, the cursor is closed before the query is released, whether
            // mapping the row succeeded or threw.
            _cursor.close();
            _statement.release();
        }
    }
}
