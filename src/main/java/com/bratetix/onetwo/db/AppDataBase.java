package com.bratetix.onetwo.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.bratetix.onetwo.db.city.CityAllDao;
import com.bratetix.onetwo.db.city.CityAllTable;
import com.bratetix.onetwo.db.city.CityDao;
import com.bratetix.onetwo.db.city.CityTable;
import com.bratetix.onetwo.db.city.DistrictDao;
import com.bratetix.onetwo.db.city.DistrictTable;
import com.bratetix.onetwo.db.city.ProvinceDao;
import com.bratetix.onetwo.db.city.ProvinceTable;

/**
 * The app-wide region cache: the pinyin city list and the province → city → district tree
 * (AppDataBase_Impl).
 */
@Database(entities = {CityAllTable.class, ProvinceTable.class, CityTable.class, DistrictTable.class}, version = 1, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {
    public abstract CityAllDao getCityAllDao();

    public abstract ProvinceDao getProvinceDao();

    public abstract CityDao getCityDao();

    public abstract DistrictDao getDistrictDao();
}
