package com.valvitro.snoopdetector.RoomDB;

import a.q.i_2;
import a.q.k;
import a.s.a.c_2;

import android.content.Context;
import android.database.Cursor;

import app.intruder.db.IntruderDao;
import app.intruder.db.IntruderDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class IntruderRoomDatabase_Impl extends IntruderRoomDatabase {
  public volatile IntruderDao _intruderDao;

  @Override
  public c_2 e(a.q.c_2 configuration) {
    final k _openCallback = new k(configuration, new k.a_2(3) {
      @Override
      public k.b_2 a(a.s.a.b_2 _db) {
        final HashMap<String, a.q.p.c_2.a_2> _columnsIntruder = new HashMap<String, a.q.p.c_2.a_2>(15);
        _columnsIntruder.put("uid", new a.q.p.c_2.a_2("uid", "INTEGER", true, 1, null, 1));
        _columnsIntruder.put("email_failed", new a.q.p.c_2.a_2("email_failed", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("formatted_date", new a.q.p.c_2.a_2("formatted_date", "TEXT", false, 0, null, 1));
        _columnsIntruder.put("time_stamp", new a.q.p.c_2.a_2("time_stamp", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("face_found", new a.q.p.c_2.a_2("face_found", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("latitude", new a.q.p.c_2.a_2("latitude", "REAL", true, 0, null, 1));
        _columnsIntruder.put("longitude", new a.q.p.c_2.a_2("longitude", "REAL", true, 0, null, 1));
        _columnsIntruder.put("address", new a.q.p.c_2.a_2("address", "TEXT", false, 0, null, 1));
        _columnsIntruder.put("attempts", new a.q.p.c_2.a_2("attempts", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("email_sent", new a.q.p.c_2.a_2("email_sent", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("cam_error", new a.q.p.c_2.a_2("cam_error", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("cam_error_msg", new a.q.p.c_2.a_2("cam_error_msg", "TEXT", false, 0, null, 1));
        _columnsIntruder.put("end_time_stamp", new a.q.p.c_2.a_2("end_time_stamp", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("app_usage_info", new a.q.p.c_2.a_2("app_usage_info", "TEXT", false, 0, null, 1));
        _columnsIntruder.put("app_usage_count", new a.q.p.c_2.a_2("app_usage_count", "INTEGER", true, 0, null, 1));
        final HashSet<a.q.p.c_2.b_2> _foreignKeysIntruder = new HashSet<a.q.p.c_2.b_2>(0);
        final HashSet<a.q.p.c_2.d_2> _indicesIntruder = new HashSet<a.q.p.c_2.d_2>(0);
        final a.q.p.c_2 _infoIntruder = new a.q.p.c_2("intruders", _columnsIntruder, _foreignKeysIntruder, _indicesIntruder);

        // columns of the existing table
        final HashMap<String, a.q.p.c_2.a_2> _existingColumns = new HashMap<String, a.q.p.c_2.a_2>();
        final Cursor _columnsCursor = _db.b0("PRAGMA table_info(`intruders`)");
        try {
          if (_columnsCursor.getColumnCount() > 0) {
            final int _nameIndex = _columnsCursor.getColumnIndex("name");
            final int _typeIndex = _columnsCursor.getColumnIndex("type");
            final int _notNullIndex = _columnsCursor.getColumnIndex("notnull");
            final int _pkIndex = _columnsCursor.getColumnIndex("pk");
            final int _defaultValueIndex = _columnsCursor.getColumnIndex("dflt_value");
            while (_columnsCursor.moveToNext()) {
              final String _name = _columnsCursor.getString(_nameIndex);
              final String _type = _columnsCursor.getString(_typeIndex);
              final boolean _notNull = _columnsCursor.getInt(_notNullIndex) != 0;
              final int _primaryKeyPosition = _columnsCursor.getInt(_pkIndex);
              final String _defaultValue = _columnsCursor.getString(_defaultValueIndex);
              _existingColumns.put(_name, new a.q.p.c_2.a_2(_name, _type, _notNull, _primaryKeyPosition, _defaultValue, 2));
            }
          }
        } finally {
          _columnsCursor.close();
        }

        // foreign keys of the existing table
        final HashSet<a.q.p.c_2.b_2> _existingForeignKeys = new HashSet<a.q.p.c_2.b_2>();
        final Cursor _foreignKeysCursor = _db.b0("PRAGMA foreign_key_list(`intruders`)");
        try {
          final int _idIndex = _foreignKeysCursor.getColumnIndex("id");
          final int _seqIndex = _foreignKeysCursor.getColumnIndex("seq");
          final int _tableIndex = _foreignKeysCursor.getColumnIndex("table");
          final int _onDeleteIndex = _foreignKeysCursor.getColumnIndex("on_delete");
          final int _onUpdateIndex = _foreignKeysCursor.getColumnIndex("on_update");
          final List<a.q.p.c_2.c_3> _references = a.q.p.c_2.a(_foreignKeysCursor);
          final int _count = _foreignKeysCursor.getCount();
          for (int _i = 0; _i < _count; _i++) {
            _foreignKeysCursor.moveToPosition(_i);
            if (_foreignKeysCursor.getInt(_seqIndex) == 0) {
              final int _id = _foreignKeysCursor.getInt(_idIndex);
              final ArrayList<String> _fromColumns = new ArrayList<String>();
              final ArrayList<String> _toColumns = new ArrayList<String>();
              for (a.q.p.c_2.c_3 _reference : _references) {
                if (_reference.b == _id) {
                  _fromColumns.add(_reference.d);
                  _toColumns.add(_reference.e);
                }
              }
              _existingForeignKeys.add(new a.q.p.c_2.b_2(_foreignKeysCursor.getString(_tableIndex),
                      _foreignKeysCursor.getString(_onDeleteIndex), _foreignKeysCursor.getString(_onUpdateIndex),
                      _fromColumns, _toColumns));
            }
          }
        } finally {
          _foreignKeysCursor.close();
        }

        // indices of the existing table; null when they cannot be read
        HashSet<a.q.p.c_2.d_2> _existingIndices = null;
        final Cursor _indicesCursor = _db.b0("PRAGMA index_list(`intruders`)");
        try {
          final int _nameIndex = _indicesCursor.getColumnIndex("name");
          final int _originIndex = _indicesCursor.getColumnIndex("origin");
          final int _uniqueIndex = _indicesCursor.getColumnIndex("unique");
          if (_nameIndex != -1 && _originIndex != -1 && _uniqueIndex != -1) {
            _existingIndices = new HashSet<a.q.p.c_2.d_2>();
            while (_indicesCursor.moveToNext()) {
              if (!"c".equals(_indicesCursor.getString(_originIndex))) {
                continue;
              }
              final a.q.p.c_2.d_2 _index = a.q.p.c_2.b(_db, _indicesCursor.getString(_nameIndex),
                      _indicesCursor.getInt(_uniqueIndex) == 1);
              if (_index == null) {
                _existingIndices = null;
                break;
              }
              _existingIndices.add(_index);
            }
          }
        } finally {
          _indicesCursor.close();
        }

        final a.q.p.c_2 _existingIntruder = new a.q.p.c_2("intruders", _existingColumns, _existingForeignKeys, _existingIndices);
        if (! _infoIntruder.equals(_existingIntruder)) {
          return new k.b_2(false, "intruders(com.valvitro.snoopdetector.RoomDB.Intruder).\n"
                  + " Expected:\n" + _infoIntruder + "\n"
                  + " Found:\n" + _existingIntruder);
        }
        return new k.b_2(true, null);
      }
    }, "7901bf57d837391ed0531c11255f5941", "f9c6b2c27743f82909a295425925ba7d");
    final Context _context = configuration.b;
    final String _databaseName = configuration.c;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final a.s.a.g.c_2 _factory = (a.s.a.g.c_2) configuration.a;
    return new a.s.a.g.b_2(_context, _databaseName, _openCallback, false);
  }

  @Override
  public i_2 d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new i_2(this, _shadowTablesMap, _viewTables, "intruders");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> g() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(IntruderDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public IntruderDao intruderDao() {
    if (_intruderDao != null) {
      return _intruderDao;
    } else {
      synchronized(this) {
        if(_intruderDao == null) {
          _intruderDao = new IntruderDaoImpl(this);
        }
        return _intruderDao;
      }
    }
  }
}
