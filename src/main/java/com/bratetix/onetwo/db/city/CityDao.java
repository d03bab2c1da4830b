/*
 * The Room DAO contract for table_city: insert or replace, update by id, a check that the table
 * exists, and reads of all cities or of one province's cities.
 */
package com.bratetix.onetwo.db.city;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface CityDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(CityTable table);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(CityTable table);

    /**
     * Counts entries in sqlite_master rather than rows, so the result is 1 when table_city exists
     * and 0 when it doesn't.
     */
    @Query("SELECT COUNT(*) AS c FROM sqlite_master WHERE type='table' AND name='table_city'")
    int countTables();

    /**
     * :provinceid is bound to the province_id column, which the entity indexes.
     */
    @Query("SELECT * FROM table_city WHERE province_id = :provinceid")
    List<CityTable> getCitiesByProvinceId(long provinceid);

    @Query("SELECT * FROM table_city")
    List<CityTable> getAll();
}
