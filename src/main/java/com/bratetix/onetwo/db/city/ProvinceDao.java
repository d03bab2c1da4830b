/*
 * Room DAO for province rows: an insert and an update that replace a conflicting row (strategy 1),
 * and a read of every province.
 */
package com.bratetix.onetwo.db.city;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface ProvinceDao {
    @Insert(onConflict = 1)
    long insert(ProvinceTable provinceTable);

    @Update(onConflict = 1)
    void updateProvince(ProvinceTable provinceTable);

    @Query(value = "SELECT * FROM table_province")
    List<ProvinceTable> findAllProvinces();
}
