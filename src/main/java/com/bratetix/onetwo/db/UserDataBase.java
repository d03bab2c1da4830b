package com.bratetix.onetwo.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.bratetix.onetwo.db.message.ChatDao;
import com.bratetix.onetwo.db.message.ChatTable;
import com.bratetix.onetwo.db.message.Conversation;
import com.bratetix.onetwo.db.message.ConversationDao;

/**
 * The signed-in user's chat store: conversations and their messages (UserDataBase_Impl).
 */
@Database(entities = {Conversation.class, ChatTable.class}, version = 1, exportSchema = false)
public abstract class UserDataBase extends RoomDatabase {
    public abstract ConversationDao getConversationDao();

    public abstract ChatDao getChatDao();
}
