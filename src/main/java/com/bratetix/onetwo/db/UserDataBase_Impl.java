/*
 * Implements a Room database over two tables, conversations and their chat rows, on top of a
 * SupportSQLiteOpenHelper. createOpenHelper wraps a RoomOpenHelper delegate that creates the
 * schema on first open, turns on foreign keys on every open, and checks the table shapes after a
 * migration. The lazily created ConversationDao_Impl and ChatDao_Impl instances share this
 * database object. clearAllTables empties both tables inside one transaction and then compacts the
 * file. The InvalidationTracker watches the same two table names, so observers learn of writes
 * made through either DAO.
 */
package com.bratetix.onetwo.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.os.Build;

import com.bratetix.onetwo.db.message.ChatDao;
import com.bratetix.onetwo.db.message.ChatDao_Impl;
import com.bratetix.onetwo.db.message.ConversationDao;
import com.bratetix.onetwo.db.message.ConversationDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class UserDataBase_Impl extends UserDataBase {
    /**
     * Created on first use by getConversationDao. It is volatile so that the unlocked first check
     * in that getter only ever sees a fully built instance.
     */
    private volatile ConversationDao _conversationDao;

    /**
     * Created on first use by getChatDao, using the same volatile double-checked pattern as
     * _conversationDao.
     */
    private volatile ChatDao _chatDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1. The first hash passed after the delegate must
        // equal the one written into room_master_table by createAllTables, because RoomOpenHelper
        // compares it with the stored value when it opens the file.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The id column uses AUTOINCREMENT, so SQLite never reuses an id after its row is
                // deleted. unreadcount, time and type are NOT NULL, so they always hold a number.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_conversation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remoteid` TEXT, `remotename` TEXT, `remoteavatar` TEXT, `unreadcount` INTEGER NOT NULL, `time` INTEGER NOT NULL, `type` INTEGER NOT NULL, `text` TEXT, `file` TEXT, `latlng` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_chat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `conversation_id` INTEGER NOT NULL, `remoteid` TEXT, `remotename` TEXT, `remoteavatar` TEXT, `time` INTEGER NOT NULL, `type` INTEGER NOT NULL, `text` TEXT, `file` TEXT, `latlng` TEXT, `issend` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `success` INTEGER NOT NULL, FOREIGN KEY(`conversation_id`) REFERENCES `table_conversation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Indexes conversation_id so that per-conversation lookups and cascade deletes
                // avoid a full scan. validateMigration expects an index with exactly this name and
                // column.
                _db.execSQL("CREATE  INDEX `index_table_chat_conversation_id` ON `table_chat` (`conversation_id`)");
                // The master table stores the schema identity hash. The literal here and the first
                // hash argument to RoomOpenHelper must change together.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"00bf42b2a1b91718b6b831ccf778ccd4\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `table_conversation`");
                _db.execSQL("DROP TABLE IF EXISTS `table_chat`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered, so it is checked before
                // the loop.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before the tracker is initialised and before callbacks
                // run, so that both work against this open connection.
                mDatabase = _db;
                _db.execSQL("PRAGMA foreign_keys = ON");
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // TableInfo.Column takes the name, the type, a notNull flag and a primary-key
                // position. For example, id gets position 1 as the only key column and every other
                // column gets 0. Only the flags need to match the CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsTableConversation = new HashMap<String, TableInfo.Column>(10);
                _columnsTableConversation.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsTableConversation.put("remoteid", new TableInfo.Column("remoteid", "TEXT", false, 0));
                _columnsTableConversation.put("remotename", new TableInfo.Column("remotename", "TEXT", false, 0));
                _columnsTableConversation.put("remoteavatar", new TableInfo.Column("remoteavatar", "TEXT", false, 0));
                _columnsTableConversation.put("unreadcount", new TableInfo.Column("unreadcount", "INTEGER", true, 0));
                _columnsTableConversation.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
                _columnsTableConversation.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsTableConversation.put("text", new TableInfo.Column("text", "TEXT", false, 0));
                _columnsTableConversation.put("file", new TableInfo.Column("file", "TEXT", false, 0));
                _columnsTableConversation.put("latlng", new TableInfo.Column("latlng", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTableConversation = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTableConversation = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTableConversation = new TableInfo("table_conversation", _columnsTableConversation, _foreignKeysTableConversation, _indicesTableConversation);
                final TableInfo _existingTableConversation = TableInfo.read(_db, "table_conversation");
                // The expected TableInfo is compared with what TableInfo.read finds in the file.
                // Any difference in a column, foreign key or index throws, so opening fails rather
                // than running on a mismatched schema.
                if (!_infoTableConversation.equals(_existingTableConversation)) {
                    throw new IllegalStateException("Migration didn't properly handle table_conversation(com.bratetix.onetwo.db.message.Conversation).\n"
                            + " Expected:\n" + _infoTableConversation + "\n"
                            + " Found:\n" + _existingTableConversation);
                }
                // Thirteen columns are expected, matching the CREATE TABLE for table_chat one for
                // one.
                final HashMap<String, TableInfo.Column> _columnsTableChat = new HashMap<String, TableInfo.Column>(13);
                _columnsTableChat.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsTableChat.put("conversation_id", new TableInfo.Column("conversation_id", "INTEGER", true, 0));
                _columnsTableChat.put("remoteid", new TableInfo.Column("remoteid", "TEXT", false, 0));
                _columnsTableChat.put("remotename", new TableInfo.Column("remotename", "TEXT", false, 0));
                _columnsTableChat.put("remoteavatar", new TableInfo.Column("remoteavatar", "TEXT", false, 0));
                _columnsTableChat.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
                _columnsTableChat.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsTableChat.put("text", new TableInfo.Column("text", "TEXT", false, 0));
                _columnsTableChat.put("file", new TableInfo.Column("file", "TEXT", false, 0));
                _columnsTableChat.put("latlng", new TableInfo.Column("latlng", "TEXT", false, 0));
                _columnsTableChat.put("issend", new TableInfo.Column("issend", "INTEGER", true, 0));
                _columnsTableChat.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0));
                _columnsTableChat.put("success", new TableInfo.Column("success", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTableChat = new HashSet<TableInfo.ForeignKey>(1);
                // The arguments are the parent table, the ON DELETE action, the ON UPDATE action,
                // the child columns and the parent columns. They mirror the FOREIGN KEY clause in
                // createAllTables.
                _foreignKeysTableChat.add(new TableInfo.ForeignKey("table_conversation", "CASCADE", "NO ACTION", Arrays.asList("conversation_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesTableChat = new HashSet<TableInfo.Index>(1);
                // The false marks the index as non-unique, so many chat rows may share one
                // conversation_id.
                _indicesTableChat.add(new TableInfo.Index("index_table_chat_conversation_id", false, Arrays.asList("conversation_id")));
                final TableInfo _infoTableChat = new TableInfo("table_chat", _columnsTableChat, _foreignKeysTableChat, _indicesTableChat);
                final TableInfo _existingTableChat = TableInfo.read(_db, "table_chat");
                if (!_infoTableChat.equals(_existingTableChat)) {
                    throw new IllegalStateException("Migration didn't properly handle table_chat(com.bratetix.onetwo.db.message.ChatTable).\n"
                            + " Expected:\n" + _infoTableChat + "\n"
                            + " Found:\n" + _existingTableChat);
                }
            }
        }, "00bf42b2a1b91718b6b831ccf778ccd4", "222a6ca45d9280bc58d4e9f1b7600727");
        // The RoomOpenHelper is installed as the SQLite callback, so the create, upgrade and open
        // events of the file named configuration.name all reach the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
        // The factory carried in the configuration decides which SupportSQLiteOpenHelper
        // implementation is returned.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only these two table names are tracked. A table added to the schema must also be listed
        // here, or its observers would not be notified.
        return new InvalidationTracker(this, "table_conversation","table_chat");
    }

    @Override
    public void clearAllTables() {
        // Fails fast when called on the main thread, since the method below deletes rows,
        // checkpoints and vacuums.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= 21;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                // With checks deferred until commit, the two DELETEs can run in either order
                // without a constraint failure partway through. Both tables are empty by the time
                // of commit.
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            _db.execSQL("DELETE FROM `table_conversation`");
            _db.execSQL("DELETE FROM `table_chat`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back. Foreign keys are turned back on in the same finally block, so an
            // exception cannot leave them off on pre-21 devices.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // A full WAL checkpoint moves the logged pages back into the main file before VACUUM
            // rebuilds the file to release the freed space.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped when an outer transaction is
            // still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ConversationDao getConversationDao() {
        // Once the DAO exists, callers return here without taking the lock. The second null check
        // under synchronized(this) stops two racing threads from each creating one.
        if (_conversationDao != null) {
            return _conversationDao;
        } else {
            synchronized(this) {
                if(_conversationDao == null) {
                    _conversationDao = new ConversationDao_Impl(this);
                }
                return _conversationDao;
            }
        }
    }

    @Override
    public ChatDao getChatDao() {
        // The same double-checked locking as getConversationDao, with the same database instance
        // as the lock.
        if (_chatDao != null) {
            return _chatDao;
        } else {
            synchronized(this) {
                if(_chatDao == null) {
                    _chatDao = new ChatDao_Impl(this);
                }
                return _chatDao;
            }
        }
    }
}
