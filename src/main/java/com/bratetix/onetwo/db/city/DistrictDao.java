/*
 * Room DAO for district rows: a replacing insert and update, a check that table_district exists,
 * and lookups of every district or of one city's districts.
 */
package com.bratetix.onetwo.db.city;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface DistrictDao {
    /**
     * Conflict strategy 1 replaces a clashing row instead of failing, which is why the
     * implementation runs INSERT OR REPLACE.
     */
    @Insert(onConflict = 1)
    long insertDistrict(DistrictTable districtTable);

    @Update(onConflict = 1)
    void updateDistrict(DistrictTable districtTable);

    // Returns 1 if table_district exists, otherwise 0
    @Query(value = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type='table' AND name='table_district'")
    int countDistricts();

    @Query(value = "SELECT * FROM table_district WHERE city_id = :cityid")
    List<DistrictTable> findDistrictsByCityId(long cityid);

    @Query(value = "SELECT * FROM table_district")
    List<DistrictTable> findAllDistricts();
}
