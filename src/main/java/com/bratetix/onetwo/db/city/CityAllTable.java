/*
 * A Room entity for table_city_all: a flat list of city rows with a name, a code, pinyin and a
 * cityid string. An id of 0 lets SQLite assign the key on insert.
 */
package com.bratetix.onetwo.db.city;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "table_city_all")
public class CityAllTable implements Serializable {
    /**
     * 一定要有id，用于作为Entity的primary ID
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo
    public String name;
    @ColumnInfo
    public String code;
    @ColumnInfo
    public String pinyin;
    @ColumnInfo
    public String cityid;

}
