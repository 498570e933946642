/*
 * Declares the Room database type whose only DAO accessor is intruderDao.
 */
package com.valvitro.snoopdetector.RoomDB;

import androidx.room.RoomDatabase;

import app.intruder.db.IntruderDao;

public abstract class IntruderRoomDatabase extends RoomDatabase {
    public abstract IntruderDao intruderDao();
}
