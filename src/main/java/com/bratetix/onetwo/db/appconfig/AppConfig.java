/*
 * A Room entity holding application settings, one column per public field. Construction fills
 * several columns with defaults, so a freshly created object already carries usable values. It
 * implements Serializable, so it can be written with standard Java serialization.
 */
package com.bratetix.onetwo.db.appconfig;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

/**
 * With no tableName given, Room names the table after the class.
 */
@Entity
public class AppConfig implements Serializable {
    /**
     * 一定要有id，用于作为Entity的primary ID
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    /**
     * A double, defaulting to 10 until overwritten.
     */
    @ColumnInfo
    public double chongzhi_bili = 10;
    @ColumnInfo
    public String balance_name = "金币";
    @ColumnInfo
    public String point_name = "积分";
    @ColumnInfo
    public String kefu_phone_number = "10000";
    /**
     * The three prices are stored as TEXT strings, so callers must parse them before doing
     * arithmetic. The default here is "100".
     */
    @ColumnInfo
    public String quanfu_hongbao_price = "100";
    @ColumnInfo
    public String flymsg_price = "10";
    @ColumnInfo
    public String announce_price = "100";
    /**
     * The fields from here on have no default, so they stay null, and are stored as NULL, until
     * assigned.
     */
    @ColumnInfo
    public String need_person_verify;
    @ColumnInfo
    public String upload_file_type;
    @ColumnInfo
    public String upload_file_api_address;
    @ColumnInfo
    public String upload_file_aliyun_access_id;
    @ColumnInfo
    public String upload_file_aliyun_access_key;
    @ColumnInfo
    public String upload_file_aliyun_oss_name;
    @ColumnInfo
    public String upload_file_aliyun_oss_domain;
    @ColumnInfo
    public String default_kaibo_title;
}
