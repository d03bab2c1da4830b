/*
 * Room DAO for chat rows: a replacing insert and update, plus reads by remoteid that page through
 * messages relative to a known id.
 */
package com.bratetix.onetwo.db.message;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface ChatDao {

    @Insert(onConflict = 1)
    long insert(ChatTable chatTable);

    @Update(onConflict = 1)
    void update(ChatTable chatTable);

    /**
     * There is no ORDER BY, so which matching row LIMIT 1 returns is not fixed; returns null when
     * no row matches.
     */
    @Query(value = "SELECT * FROM table_chat WHERE remoteid = :remoteid LIMIT 1")
    ChatTable getByRemoteId(String remoteid);

    @Query(value = "SELECT * FROM table_chat WHERE remoteid = :remoteid AND id > :startid ORDER BY id")
    List<ChatTable> getChatsAfter(String remoteid, long startid);

    /**
     * Returns rows below startid with the highest ids first, at most size of them.
     */
    @Query(value = "SELECT * FROM table_chat WHERE remoteid = :remoteid AND id < :startid ORDER BY id DESC LIMIT :size")
    List<ChatTable> getChatsBefore(String remoteid, long startid, int size);
}
