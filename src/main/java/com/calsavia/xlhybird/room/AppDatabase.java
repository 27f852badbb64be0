/*
 * Room database at schema version 1 holding only the EquipType table, reached through its DAO.
 */
package com.calsavia.xlhybird.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {EquipType.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract EquipTypeDao equipTypeDao();
}
