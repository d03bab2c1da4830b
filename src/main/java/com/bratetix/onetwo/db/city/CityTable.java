/*
 * A Room entity for table_city, whose rows each belong to a ProvinceTable row through province_id.
 * It also copies the province name so that it can be read without a join.
 */
package com.bratetix.onetwo.db.city;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

/**
 * The CASCADE rule deletes a province's cities when that province row is deleted, but only while
 * foreign keys are enabled on the connection. The index on province_id serves both that cascade
 * and lookups by province.
 */
@Entity(tableName = "table_city",
        foreignKeys = {@ForeignKey(entity = ProvinceTable.class, parentColumns = "id", childColumns = "province_id",
        onDelete = ForeignKey.CASCADE)}, indices = {@Index(value = "province_id")})
public class CityTable implements Serializable {
    /**
     * 一定要有id，用于作为Entity的primary ID
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo
    public long province_id;
    @ColumnInfo
    public String province_name;
    @ColumnInfo
    public String name;
    @ColumnInfo
    public String code;
    @ColumnInfo
    public String cityid;

}
