/*
 * The Room DAO contract for table_city_all: insert or replace one row, update one row by id, and
 * read every row.
 */
package com.bratetix.onetwo.db.city;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface CityAllDao {
    /**
     * Returns the SQLite row id. On an id clash, REPLACE removes the old row and inserts this one
     * in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(CityAllTable table);

    /**
     * Matches the row by the object's id. A value that clashes with another row's constraint
     * replaces that row instead of failing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(CityAllTable table);

    @Query("SELECT * FROM table_city_all")
    List<CityAllTable> getAll();
}
