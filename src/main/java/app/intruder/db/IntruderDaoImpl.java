package app.intruder.db;

import a.q.e_2;
import a.q.f_2;
import a.q.j;
import a.q.l;
import a.q.n;
import a.q.p.b_2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs each IntruderDao call as fixed SQL against the intruders table. The column lists in the
 * SQL, the parameter positions in each binder and the Intruder fields must all change together.
 */
public final class IntruderDaoImpl implements IntruderDao {
    public final j database;

    public final f_2<Intruder> insertionAdapter;

    public final e_2<Intruder> deletionAdapter;

    public final e_2<Intruder> updateAdapter;

    public final n deleteAllStatement;

    public final n deleteByUidStatement;

    public final n updateEndTimeStampStatement;

    public final n updateAppUsageInfoStatement;

    public final n updateAppUsageCountStatement;

    /**
     * The SQL text and binders are built once here, and every method below reuses them against the
     * same database.
     */
    public IntruderDaoImpl(final j database) {
        this.database = database;
        this.insertionAdapter = new f_2<Intruder>(database) {
            @Override
            public String c() {
                // nullif(?, 0) sends a uid of 0, the int default of a new Intruder, as NULL
                // instead of 0. OR ABORT makes a constraint conflict fail the statement instead of
                // replacing the stored row.
                return "INSERT OR ABORT INTO `intruders` (`uid`,`email_failed`,`formatted_date`,`time_stamp`,`face_found`,`latitude`,`longitude`,`address`,`attempts`,`email_sent`,`cam_error`,`cam_error_msg`,`end_time_stamp`,`app_usage_info`,`app_usage_count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void e(a.s.a.f_2 stmt, Intruder value) {
                // Positions 1 to 15 follow the column list above one for one. Swapping two
                // same-typed positions would write values into the wrong columns with no error.
                stmt.P(1, value.uid);
                // Booleans are stored as 1 or 0. The readers treat any nonzero value as true.
                final int _tmp = value.emailFailed ? 1 : 0;
                stmt.P(2, _tmp);
                // A null string takes the w branch. On the read side Cursor.isNull maps SQL NULL
                // back to null.
                if (value.formattedDate == null) {
                    stmt.w(3);
                } else {
                    stmt.n(3, value.formattedDate);
                }
                // Primitive fields cannot be null, so they are bound without a null branch.
                stmt.P(4, value.timeStamp);
                final int _tmp_1 = value.faceFound ? 1 : 0;
                stmt.P(5, _tmp_1);
                stmt.y(6, value.latitude);
                stmt.y(7, value.longitude);
                if (value.address == null) {
                    stmt.w(8);
                } else {
                    stmt.n(8, value.address);
                }
                stmt.P(9, value.attempts);
                final int _tmp_2 = value.emailSent ? 1 : 0;
                stmt.P(10, _tmp_2);
                final int _tmp_3 = value.camError ? 1 : 0;
                stmt.P(11, _tmp_3);
                if (value.camErrorMsg == null) {
                    stmt.w(12);
                } else {
                    stmt.n(12, value.camErrorMsg);
                }
                stmt.P(13, value.endTimeStamp);
                if (value.appUsageInfo == null) {
                    stmt.w(14);
                } else {
                    stmt.n(14, value.appUsageInfo);
                }
                stmt.P(15, value.appUsageCount);
            }
        };
        this.deletionAdapter = new e_2<Intruder>(database) {
            @Override
            public String c() {
                // Only uid is used, so the other fields of the passed Intruder have no effect. A
                // uid matching no row deletes nothing.
                return "DELETE FROM `intruders` WHERE `uid` = ?";
            }

            @Override
            public void e(a.s.a.f_2 stmt, Intruder value) {
                stmt.P(1, value.uid);
            }
        };
        this.updateAdapter = new e_2<Intruder>(database) {
            @Override
            public String c() {
                // SET `uid` and WHERE `uid` both receive value.uid, so an updated row keeps its
                // key. An Intruder whose uid is in no row updates nothing.
                return "UPDATE OR ABORT `intruders` SET `uid` = ?,`email_failed` = ?,`formatted_date` = ?,`time_stamp` = ?,`face_found` = ?,`latitude` = ?,`longitude` = ?,`address` = ?,`attempts` = ?,`email_sent` = ?,`cam_error` = ?,`cam_error_msg` = ?,`end_time_stamp` = ?,`app_usage_info` = ?,`app_usage_count` = ? WHERE `uid` = ?";
            }

            @Override
            public void e(a.s.a.f_2 stmt, Intruder value) {
                // Positions 1 to 15 repeat the insert binding, and position 16 is the WHERE key.
                stmt.P(1, value.uid);
                final int _tmp = value.emailFailed ? 1 : 0;
                stmt.P(2, _tmp);
                if (value.formattedDate == null) {
                    stmt.w(3);
                } else {
                    stmt.n(3, value.formattedDate);
                }
                stmt.P(4, value.timeStamp);
                final int _tmp_1 = value.faceFound ? 1 : 0;
                stmt.P(5, _tmp_1);
                stmt.y(6, value.latitude);
                stmt.y(7, value.longitude);
                if (value.address == null) {
                    stmt.w(8);
                } else {
                    stmt.n(8, value.address);
                }
                stmt.P(9, value.attempts);
                final int _tmp_2 = value.emailSent ? 1 : 0;
                stmt.P(10, _tmp_2);
                final int _tmp_3 = value.camError ? 1 : 0;
                stmt.P(11, _tmp_3);
                if (value.camErrorMsg == null) {
                    stmt.w(12);
                } else {
                    stmt.n(12, value.camErrorMsg);
                }
                stmt.P(13, value.endTimeStamp);
                if (value.appUsageInfo == null) {
                    stmt.w(14);
                } else {
                    stmt.n(14, value.appUsageInfo);
                }
                stmt.P(15, value.appUsageCount);
                // This must be the same uid as position 1, or the row would be moved to another
                // key.
                stmt.P(16, value.uid);
            }
        };
        this.deleteAllStatement = new n(database) {
            @Override
            public String c() {
                // No WHERE clause, so every row is removed.
                final String _query = "DELETE FROM intruders";
                return _query;
            }
        };
        this.deleteByUidStatement = new n(database) {
            @Override
            public String c() {
                final String _query = "DELETE FROM intruders WHERE uid = ?";
                return _query;
            }
        };
        this.updateEndTimeStampStatement = new n(database) {
            @Override
            public String c() {
                // Changes only end_time_stamp and leaves every other column untouched. A uid
                // matching no row changes nothing.
                final String _query = "UPDATE intruders SET end_time_stamp=? WHERE uid = ?";
                return _query;
            }
        };
        this.updateAppUsageInfoStatement = new n(database) {
            @Override
            public String c() {
                // Changes only app_usage_info for the given uid.
                final String _query = "UPDATE intruders SET app_usage_info=? WHERE uid = ?";
                return _query;
            }
        };
        this.updateAppUsageCountStatement = new n(database) {
            @Override
            public String c() {
                // Changes only app_usage_count for the given uid.
                final String _query = "UPDATE intruders SET app_usage_count=? WHERE uid = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final Intruder... intruders) {
        database.b();
        // c() is matched by f() in the outer finally, so f() runs even when a row throws.
        database.c();
        try {
            // One statement serves every row. d() in the inner finally runs whether binding or
            // executing a row succeeds or throws.
            final a.s.a.f_2 _stmt = insertionAdapter.a();
            try {
                // An empty array still takes and releases the statement and reaches m(). A null
                // array throws here, inside both finally blocks.
                for (Intruder intruder : intruders) {
                    insertionAdapter.e(_stmt, intruder);
                    _stmt.a0();
                }
            } finally {
                insertionAdapter.d(_stmt);
            }
            // Reached only after every row went through. A throw from any row skips m(), but f()
            // still runs.
            database.m();
        } finally {
            database.f();
        }
    }

    @Override
    public void delete(final Intruder intruder) {
        database.b();
        database.c();
        try {
            // Unlike insertAll, the statement is released differently on the failure path and the
            // success path.
            final a.s.a.f_2 _stmt = deletionAdapter.a();
            try {
                deletionAdapter.e(_stmt, intruder);
                _stmt.q();
            } catch (Throwable e) {
                deletionAdapter.d(_stmt);
                throw e;
            }
            // free the shared statement for reuse
            if (_stmt == deletionAdapter.c) {
                deletionAdapter.a.set(false);
            }
            // Skipped if binding or q() throws, while f() in finally still runs.
            database.m();
        } finally {
            database.f();
        }
    }

    @Override
    public void updateAll(final Intruder... intruders) {
        database.b();
        database.c();
        try {
            // Each row is bound and executed in turn on the one statement. Position 16 changes per
            // row, so no binding carries over from the previous row.
            final a.s.a.f_2 _stmt = updateAdapter.a();
            try {
                for (Intruder intruder : intruders) {
                    updateAdapter.e(_stmt, intruder);
                    _stmt.q();
                }
            } finally {
                updateAdapter.d(_stmt);
            }
            // Reached only when every row's update completed without throwing.
            database.m();
        } finally {
            database.f();
        }
    }

    @Override
    public void deleteByUid(final int uid) {
        database.b();
        // The statement is taken and bound before c() and outside the try. A throw here leaves
        // both c() and f() uncalled, so the two stay paired.
        final a.s.a.f_2 _stmt = deleteByUidStatement.a();
        _stmt.P(1, uid);
        database.c();
        try {
            _stmt.q();
            database.m();
        } finally {
            // f() runs before the shared statement is marked free, on success and on failure
            // alike.
            database.f();
            // free the shared statement for reuse
            if (_stmt == deleteByUidStatement.c) {
                deleteByUidStatement.a.set(false);
            }
        }
    }

    @Override
    public void updateEndTimeStamp(final long endTimeStamp, final int uid) {
        database.b();
        // Bound before c(), as in deleteByUid, so a failure while binding needs no f().
        final a.s.a.f_2 _stmt = updateEndTimeStampStatement.a();
        _stmt.P(1, endTimeStamp);
        _stmt.P(2, uid);
        database.c();
        try {
            _stmt.q();
            database.m();
        } finally {
            // The statement is freed only after f(), whether q() succeeded or threw.
            database.f();
            // free the shared statement for reuse
            if (_stmt == updateEndTimeStampStatement.c) {
                updateEndTimeStampStatement.a.set(false);
            }
        }
    }

    @Override
    public void updateAppUsageInfo(final String appUsageInfo, final int uid) {
        database.b();
        // Same order as the other single-column updates: take, bind, then c(), q(), m(), and f()
        // with the release in finally.
        final a.s.a.f_2 _stmt = updateAppUsageInfoStatement.a();
        _stmt.n(1, appUsageInfo);
        _stmt.P(2, uid);
        database.c();
        try {
            _stmt.q();
            database.m();
        } finally {
            database.f();
            // free the shared statement for reuse
            if (_stmt == updateAppUsageInfoStatement.c) {
                updateAppUsageInfoStatement.a.set(false);
            }
        }
    }

    @Override
    public void deleteAll() {
        database.b();
        // Nothing is bound, since the DELETE has no parameters.
        final a.s.a.f_2 _stmt = deleteAllStatement.a();
        database.c();
        try {
            _stmt.q();
            database.m();
        } catch (Throwable e) {
            database.f();
            deleteAllStatement.d(_stmt);
            throw e;
        }
        database.f();
        // free the shared statement for reuse
        if (_stmt == deleteAllStatement.c) {
            deleteAllStatement.a.set(false);
        }
    }

    @Override
    public void updateAppUsageCount(final int appUsageCount, final int uid) {
        database.b();
        // Position 1 is the new count and position 2 is the WHERE key, in the same order as the ?
        // marks in the SQL.
        final a.s.a.f_2 _stmt = updateAppUsageCountStatement.a();
        _stmt.P(1, appUsageCount);
        _stmt.P(2, uid);
        database.c();
        try {
            _stmt.q();
            database.m();
        } finally {
            database.f();
            // free the shared statement for reuse
            if (_stmt == updateAppUsageCountStatement.c) {
                updateAppUsageCountStatement.a.set(false);
            }
        }
    }

    @Override
    public List<Intruder> getAll() {
        // Newest time_stamp first. Rows that share a time_stamp come back in no fixed order.
        final String _sql = "SELECT * FROM intruders ORDER BY time_stamp DESC";
        // The second argument to A matches the number of ? marks in the SQL: 0 here, 1 in getByUid
        // and getByTimeStamp.
        final l _statement = l.A(_sql, 0);
        database.b();
        final Cursor _cursor = b_2.a(database, _statement, false, null);
        try {
            // Each index is looked up once from its column name before the loop, not once per row,
            // so the column order of SELECT * does not matter.
            final int _cursorIndexOfUid = a.h.b.e_2.v(_cursor, "uid");
            final int _cursorIndexOfEmailFailed = a.h.b.e_2.v(_cursor, "email_failed");
            final int _cursorIndexOfFormattedDate = a.h.b.e_2.v(_cursor, "formatted_date");
            final int _cursorIndexOfTimeStamp = a.h.b.e_2.v(_cursor, "time_stamp");
            final int _cursorIndexOfFaceFound = a.h.b.e_2.v(_cursor, "face_found");
            final int _cursorIndexOfLatitude = a.h.b.e_2.v(_cursor, "latitude");
            final int _cursorIndexOfLongitude = a.h.b.e_2.v(_cursor, "longitude");
            final int _cursorIndexOfAddress = a.h.b.e_2.v(_cursor, "address");
            final int _cursorIndexOfAttempts = a.h.b.e_2.v(_cursor, "attempts");
            final int _cursorIndexOfEmailSent = a.h.b.e_2.v(_cursor, "email_sent");
            final int _cursorIndexOfCamError = a.h.b.e_2.v(_cursor, "cam_error");
            final int _cursorIndexOfCamErrorMsg = a.h.b.e_2.v(_cursor, "cam_error_msg");
            final int _cursorIndexOfEndTimeStamp = a.h.b.e_2.v(_cursor, "end_time_stamp");
            final int _cursorIndexOfAppUsageInfo = a.h.b.e_2.v(_cursor, "app_usage_info");
            final int _cursorIndexOfAppUsageCount = a.h.b.e_2.v(_cursor, "app_usage_count");
            // Cursor.getCount presizes the list. An empty table yields an empty list, never null.
            final List<Intruder> _result = new ArrayList<Intruder>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Intruder _item;
                _item = new Intruder();
                _item.uid = _cursor.getInt(_cursorIndexOfUid);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEmailFailed);
                // Any nonzero stored value reads as true, matching the 1 or 0 written by the
                // binders.
                _item.emailFailed = _tmp != 0;
                // SQL NULL is kept as a null field instead of being read as a string.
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
            // The cursor is closed and E() called even if reading a row throws.
            _cursor.close();
            _statement.E();
        }
    }

    @Override
    public List<Intruder> getUnsentIntruders() {
        // email_sent = 0 selects exactly the rows that read back with emailSent false. The list is
        // oldest first, the reverse of getAll.
        final String _sql = "SELECT * FROM intruders WHERE email_sent = 0 ORDER BY time_stamp ASC";
        final l _statement = l.A(_sql, 0);
        database.b();
        final Cursor _cursor = b_2.a(database, _statement, false, null);
        try {
            final int _cursorIndexOfUid = a.h.b.e_2.v(_cursor, "uid");
            final int _cursorIndexOfEmailFailed = a.h.b.e_2.v(_cursor, "email_failed");
            final int _cursorIndexOfFormattedDate = a.h.b.e_2.v(_cursor, "formatted_date");
            final int _cursorIndexOfTimeStamp = a.h.b.e_2.v(_cursor, "time_stamp");
            final int _cursorIndexOfFaceFound = a.h.b.e_2.v(_cursor, "face_found");
            final int _cursorIndexOfLatitude = a.h.b.e_2.v(_cursor, "latitude");
            final int _cursorIndexOfLongitude = a.h.b.e_2.v(_cursor, "longitude");
            final int _cursorIndexOfAddress = a.h.b.e_2.v(_cursor, "address");
            final int _cursorIndexOfAttempts = a.h.b.e_2.v(_cursor, "attempts");
            final int _cursorIndexOfEmailSent = a.h.b.e_2.v(_cursor, "email_sent");
            final int _cursorIndexOfCamError = a.h.b.e_2.v(_cursor, "cam_error");
            final int _cursorIndexOfCamErrorMsg = a.h.b.e_2.v(_cursor, "cam_error_msg");
            final int _cursorIndexOfEndTimeStamp = a.h.b.e_2.v(_cursor, "end_time_stamp");
            final int _cursorIndexOfAppUsageInfo = a.h.b.e_2.v(_cursor, "app_usage_info");
            final int _cursorIndexOfAppUsageCount = a.h.b.e_2.v(_cursor, "app_usage_count");
            // An empty list, never null, when every row is marked as sent or the table is empty.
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
            _statement.E();
        }
    }

    @Override
    public Intruder getByUid(final int uid) {
        final String _sql = "SELECT * FROM intruders WHERE uid = ?";
        // One ? in the SQL, so the count passed to A is 1 and uid is bound at position 1.
        final l _statement = l.A(_sql, 1);
        int _argIndex = 1;
        _statement.P(_argIndex, uid);
        database.b();
        final Cursor _cursor = b_2.a(database, _statement, false, null);
        try {
            final int _cursorIndexOfUid = a.h.b.e_2.v(_cursor, "uid");
            final int _cursorIndexOfEmailFailed = a.h.b.e_2.v(_cursor, "email_failed");
            final int _cursorIndexOfFormattedDate = a.h.b.e_2.v(_cursor, "formatted_date");
            final int _cursorIndexOfTimeStamp = a.h.b.e_2.v(_cursor, "time_stamp");
            final int _cursorIndexOfFaceFound = a.h.b.e_2.v(_cursor, "face_found");
            final int _cursorIndexOfLatitude = a.h.b.e_2.v(_cursor, "latitude");
            final int _cursorIndexOfLongitude = a.h.b.e_2.v(_cursor, "longitude");
            final int _cursorIndexOfAddress = a.h.b.e_2.v(_cursor, "address");
            final int _cursorIndexOfAttempts = a.h.b.e_2.v(_cursor, "attempts");
            final int _cursorIndexOfEmailSent = a.h.b.e_2.v(_cursor, "email_sent");
            final int _cursorIndexOfCamError = a.h.b.e_2.v(_cursor, "cam_error");
            final int _cursorIndexOfCamErrorMsg = a.h.b.e_2.v(_cursor, "cam_error_msg");
            final int _cursorIndexOfEndTimeStamp = a.h.b.e_2.v(_cursor, "end_time_stamp");
            final int _cursorIndexOfAppUsageInfo = a.h.b.e_2.v(_cursor, "app_usage_info");
            final int _cursorIndexOfAppUsageCount = a.h.b.e_2.v(_cursor, "app_usage_count");
            final Intruder _result;
            // Only the first row is read. No matching row gives null instead of an empty Intruder.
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
            _statement.E();
        }
    }

    @Override
    public Intruder getByTimeStamp(final Long timeStamp) {
        // LIMIT 1 with no ORDER BY, so when several rows share a time_stamp, which one is returned
        // is not fixed.
        final String _sql = "SELECT * FROM intruders WHERE time_stamp = ? LIMIT 1";
        final l _statement = l.A(_sql, 1);
        int _argIndex = 1;
        // time_stamp = NULL is never true in SQL, so a null argument always makes this method
        // return null.
        if (timeStamp == null) {
            _statement.w(_argIndex);
        } else {
            _statement.P(_argIndex, timeStamp);
        }
        database.b();
        final Cursor _cursor = b_2.a(database, _statement, false, null);
        try {
            final int _cursorIndexOfUid = a.h.b.e_2.v(_cursor, "uid");
            final int _cursorIndexOfEmailFailed = a.h.b.e_2.v(_cursor, "email_failed");
            final int _cursorIndexOfFormattedDate = a.h.b.e_2.v(_cursor, "formatted_date");
            final int _cursorIndexOfTimeStamp = a.h.b.e_2.v(_cursor, "time_stamp");
            final int _cursorIndexOfFaceFound = a.h.b.e_2.v(_cursor, "face_found");
            final int _cursorIndexOfLatitude = a.h.b.e_2.v(_cursor, "latitude");
            final int _cursorIndexOfLongitude = a.h.b.e_2.v(_cursor, "longitude");
            final int _cursorIndexOfAddress = a.h.b.e_2.v(_cursor, "address");
            final int _cursorIndexOfAttempts = a.h.b.e_2.v(_cursor, "attempts");
            final int _cursorIndexOfEmailSent = a.h.b.e_2.v(_cursor, "email_sent");
            final int _cursorIndexOfCamError = a.h.b.e_2.v(_cursor, "cam_error");
            final int _cursorIndexOfCamErrorMsg = a.h.b.e_2.v(_cursor, "cam_error_msg");
            final int _cursorIndexOfEndTimeStamp = a.h.b.e_2.v(_cursor, "end_time_stamp");
            final int _cursorIndexOfAppUsageInfo = a.h.b.e_2.v(_cursor, "app_usage_info");
            final int _cursorIndexOfAppUsageCount = a.h.b.e_2.v(_cursor, "app_usage_count");
            final Intruder _result;
            // No row with that time_stamp gives null.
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
            _statement.E();
        }
    }

    @Override
    public int getCount() {
        // COUNT(*) with no GROUP BY always yields exactly one row, even on an empty table.
        final String _sql = "SELECT COUNT(*) FROM intruders";
        final l _statement = l.A(_sql, 0);
        database.b();
        final Cursor _cursor = b_2.a(database, _statement, false, null);
        try {
            final int _result;
            // The fallback of 0 is reached only if the cursor comes back with no row at all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.E();
        }
    }

    @Override
    public Intruder getLatest() {
        // Same ordering as getAll, cut to one row. Ties on time_stamp make the chosen row not
        // fixed.
        final String _sql = "SELECT * FROM intruders ORDER BY time_stamp DESC LIMIT 1";
        final l _statement = l.A(_sql, 0);
        database.b();
        final Cursor _cursor = b_2.a(database, _statement, false, null);
        try {
            final int _cursorIndexOfUid = a.h.b.e_2.v(_cursor, "uid");
            final int _cursorIndexOfEmailFailed = a.h.b.e_2.v(_cursor, "email_failed");
            final int _cursorIndexOfFormattedDate = a.h.b.e_2.v(_cursor, "formatted_date");
            final int _cursorIndexOfTimeStamp = a.h.b.e_2.v(_cursor, "time_stamp");
            final int _cursorIndexOfFaceFound = a.h.b.e_2.v(_cursor, "face_found");
            final int _cursorIndexOfLatitude = a.h.b.e_2.v(_cursor, "latitude");
            final int _cursorIndexOfLongitude = a.h.b.e_2.v(_cursor, "longitude");
            final int _cursorIndexOfAddress = a.h.b.e_2.v(_cursor, "address");
            final int _cursorIndexOfAttempts = a.h.b.e_2.v(_cursor, "attempts");
            final int _cursorIndexOfEmailSent = a.h.b.e_2.v(_cursor, "email_sent");
            final int _cursorIndexOfCamError = a.h.b.e_2.v(_cursor, "cam_error");
            final int _cursorIndexOfCamErrorMsg = a.h.b.e_2.v(_cursor, "cam_error_msg");
            final int _cursorIndexOfEndTimeStamp = a.h.b.e_2.v(_cursor, "end_time_stamp");
            final int _cursorIndexOfAppUsageInfo = a.h.b.e_2.v(_cursor, "app_usage_info");
            final int _cursorIndexOfAppUsageCount = a.h.b.e_2.v(_cursor, "app_usage_count");
            final Intruder _result;
            // An empty table gives null.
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
            _statement.E();
        }
    }
}
