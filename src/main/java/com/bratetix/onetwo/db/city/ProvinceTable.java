package com.bratetix.onetwo.db.city;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "table_province")
public class ProvinceTable implements Serializable {
    /**
     * 一定要有id，用于作为Entity的primary ID
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo
    public String provinceid;
    @ColumnInfo
    public String name;
    @ColumnInfo
    public String pinyin;
    @ColumnInfo
    public String code;

}
