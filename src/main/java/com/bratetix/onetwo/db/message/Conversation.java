/*
 * Room entity for table_conversation, the parent row that ChatTable entries reference by id;
 * besides the remote id, name and avatar, it holds its own text, time, type and unreadcount.
 */
package com.bratetix.onetwo.db.message;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "table_conversation")
public class Conversation implements Serializable {
    @ColumnInfo
    public String file;
    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo
    public String latlng;
    @ColumnInfo
    public String remoteavatar;
    @ColumnInfo
    public String remoteid;
    @ColumnInfo
    public String remotename;
    @ColumnInfo
    public String text;
    @ColumnInfo
    public long time;
    @ColumnInfo
    public int type;
    @ColumnInfo
    public int unreadcount;
}
