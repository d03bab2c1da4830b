/*
 * A Room entity for table_district, whose rows each belong to a CityTable row through city_id. It
 * also keeps a copy of the city name and its own districtid string.
 */
package com.bratetix.onetwo.db.city;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

/**
 * Deleting a city row cascades to its districts when foreign keys are enabled, which in turn lets
 * a province delete reach districts through the cities. city_id is indexed for that cascade and
 * for lookups.
 */
@Entity(tableName = "table_district",
        foreignKeys = {@ForeignKey(entity = CityTable.class, parentColumns = "id", childColumns = "city_id",
        onDelete = ForeignKey.CASCADE)}, indices = {@Index(value = "city_id")})
public class DistrictTable implements Serializable {
    /**
     * 一定要有id，用于作为Entity的primary ID
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo
    public long city_id;
    @ColumnInfo
    public String city_name;
    @ColumnInfo
    public String name;
    @ColumnInfo
    public String code;
    @ColumnInfo
    public String districtid;

}
