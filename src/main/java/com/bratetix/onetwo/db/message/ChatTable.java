/*
 * Room entity for one chat message, stored in table_chat and linked by conversation_id to a
 * table_conversation row. Foreign-key action 5 is CASCADE, so deleting a conversation deletes its
 * chats. The index on conversation_id serves that lookup.
 */
package com.bratetix.onetwo.db.message;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "table_chat", indices = {@Index(value = "conversation_id")}, foreignKeys = {@ForeignKey(entity = Conversation.class, parentColumns = {"id"}, childColumns = {"conversation_id"}, onDelete = 5)})
public class ChatTable implements Serializable {
    @ColumnInfo
    public long conversation_id;
    @ColumnInfo
    public String file;
    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo
    public long interval;
    @ColumnInfo
    public boolean issend;
    @ColumnInfo
    public String latlng;
    @ColumnInfo
    public String remoteavatar;
    @ColumnInfo
    public String remoteid;
    @ColumnInfo
    public String remotename;
    // Defaults to true on every newly constructed object.
    @ColumnInfo
    public boolean success = true;
    @ColumnInfo
    public String text;
    @ColumnInfo
    public long time;
    @ColumnInfo
    public int type;
}
