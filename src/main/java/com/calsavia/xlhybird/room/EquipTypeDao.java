package com.calsavia.xlhybird.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface EquipTypeDao {
    /**
     * Returns the new row id.
     */
    @Insert
    Long insert(EquipType equipType);

    /**
     * Returns the number of rows removed.
     */
    @Delete
    int delete(EquipType equipType);

    @Delete
    int delete(List<EquipType> equipTypes);

    /**
     * The files (type 1) stored under path.
     */
    @Query("SELECT * FROM EquipType WHERE type = 1 AND path = :path")
    List<EquipType> getTypeOneAll(String path);

    /**
     * The folders (type 2) stored under path.
     */
    @Query("SELECT * FROM EquipType WHERE type = 2 AND path = :path")
    List<EquipType> getTypeTwoAll(String path);
}
