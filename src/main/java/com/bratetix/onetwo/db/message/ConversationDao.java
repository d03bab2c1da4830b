/*
 * Room data-access interface that reads, lists, inserts, updates and deletes table_conversation
 * rows as Conversation objects.
 */
package com.bratetix.onetwo.db.message;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface ConversationDao {
    /**
     * Yields at most one row, or null when no row has this remoteid.
     */
    @Query("SELECT * FROM table_conversation WHERE remoteid = :remoteid LIMIT 1")
    Conversation getByRemoteId(String remoteid);

    /**
     * Returns how many rows were removed, zero when none matched.
     */
    @Delete
    int delete(Conversation conversation);

    @Update(onConflict = 1)
    void update(Conversation conversation);

    /**
     * Strategy 1 is Room's REPLACE, so a row with a clashing key is overwritten; returns the
     * inserted row id.
     */
    @Insert(onConflict = 1)
    long insert(Conversation conversation);

    @Query("SELECT * FROM table_conversation")
    List<Conversation> getAll();
}
