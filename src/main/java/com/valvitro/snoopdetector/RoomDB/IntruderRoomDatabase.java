package com.valvitro.snoopdetector.RoomDB;

import a.q.j;

import app.intruder.db.IntruderDao;

public abstract class IntruderRoomDatabase extends j {
    public abstract IntruderDao intruderDao();
}
