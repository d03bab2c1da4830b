package com.bratetix.onetwo.db.message;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of ChatDao over table_chat. Each write runs in its own transaction. Each read
 * closes its cursor and returns its pooled query before leaving.
 */
public class ChatDao_Impl implements ChatDao {

    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfChatTable;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfChatTable;

    public ChatDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfChatTable = new EntityInsertionAdapter<ChatTable>(roomDatabase) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so an entity with an unset id lets
                // SQLite assign the next integer key. With OR REPLACE, a row that clashes on id or
                // another unique column is deleted and replaced instead of failing the insert.
                return "INSERT OR REPLACE INTO `table_chat`(`id`,`conversation_id`,`remoteid`,`remotename`,`remoteavatar`,`time`,`type`,`text`,`file`,`latlng`,`issend`,`interval`,`success`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ChatTable chatTable) {
                // Bind indices follow the column order in the INSERT text above. Moving a column
                // there means renumbering every bind after it.
                statement.bindLong(1, chatTable.id);
                statement.bindLong(2, chatTable.conversation_id);
                // bindString does not accept null, so each nullable text column is bound as SQL
                // NULL explicitly.
                if (chatTable.remoteid == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, chatTable.remoteid);
                }
                if (chatTable.remotename == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, chatTable.remotename);
                }
                if (chatTable.remoteavatar == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, chatTable.remoteavatar);
                }
                statement.bindLong(6, chatTable.time);
                statement.bindLong(7, (long) chatTable.type);
                if (chatTable.text == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, chatTable.text);
                }
                if (chatTable.file == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, chatTable.file);
                }
                if (chatTable.latlng == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, chatTable.latlng);
                }
                // Booleans are stored as 1 or 0. The readers below map any nonzero value back to
                // true.
                statement.bindLong(11, chatTable.issend ? 1 : 0);
                statement.bindLong(12, chatTable.interval);
                statement.bindLong(13, chatTable.success ? 1 : 0);
            }
        };
        this.__updateAdapterOfChatTable = new EntityDeletionOrUpdateAdapter<ChatTable>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE means a SET that collides with another row's unique value removes
                // that other row instead of aborting. The target row is found by the id bound
                // last.
                return "UPDATE OR REPLACE `table_chat` SET `id` = ?,`conversation_id` = ?,`remoteid` = ?,`remotename` = ?,`remoteavatar` = ?,`time` = ?,`type` = ?,`text` = ?,`file` = ?,`latlng` = ?,`issend` = ?,`interval` = ?,`success` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ChatTable chatTable) {
                statement.bindLong(1, chatTable.id);
                statement.bindLong(2, chatTable.conversation_id);
                if (chatTable.remoteid == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, chatTable.remoteid);
                }
                if (chatTable.remotename == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, chatTable.remotename);
                }
                if (chatTable.remoteavatar == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, chatTable.remoteavatar);
                }
                statement.bindLong(6, chatTable.time);
                statement.bindLong(7, (long) chatTable.type);
                if (chatTable.text == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, chatTable.text);
                }
                if (chatTable.file == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, chatTable.file);
                }
                if (chatTable.latlng == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, chatTable.latlng);
                }
                statement.bindLong(11, chatTable.issend ? 1 : 0);
                statement.bindLong(12, chatTable.interval);
                statement.bindLong(13, chatTable.success ? 1 : 0);
                // The WHERE id repeats the id bound at position 1, so an update never changes a
                // row's key. An id that matches no row updates nothing and creates nothing.
                statement.bindLong(14, chatTable.id);
            }
        };
    }

    @Override
    public long insert(ChatTable chatTable) {
        // The write commits only if setTransactionSuccessful runs before endTransaction. An
        // exception from the adapter skips that call, so the insert is rolled back.
        this.__db.beginTransaction();
        try {
            // The returned value is SQLite's rowid of the inserted or replacing row.
            long rowId = this.__insertionAdapterOfChatTable.insertAndReturnId(chatTable);
            this.__db.setTransactionSuccessful();
            return rowId;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void update(ChatTable chatTable) {
        this.__db.beginTransaction();
        try {
            // handle returns the number of rows changed, which is discarded here. An entity whose
            // id matches no row changes nothing.
            this.__updateAdapterOfChatTable.handle(chatTable);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public ChatTable getByRemoteId(String remoteid) {
        // The query comes from a shared pool and goes back to it through release in the finally
        // block. It must not be touched after that.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM table_chat WHERE remoteid = ? LIMIT 1", 1);
        // With null bound, remoteid = NULL matches no row in SQL, so a null remoteid always yields
        // null.
        if (remoteid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, remoteid);
        }
        Cursor cursor = this.__db.query(query);
        try {
            // getColumnIndexOrThrow throws if the result lacks a column, so a table without one of
            // these columns fails here before any row is read.
            int indexOfId = cursor.getColumnIndexOrThrow("id");
            int indexOfConversationId = cursor.getColumnIndexOrThrow("conversation_id");
            int indexOfRemoteid = cursor.getColumnIndexOrThrow("remoteid");
            int indexOfRemotename = cursor.getColumnIndexOrThrow("remotename");
            int indexOfRemoteavatar = cursor.getColumnIndexOrThrow("remoteavatar");
            int indexOfTime = cursor.getColumnIndexOrThrow("time");
            int indexOfType = cursor.getColumnIndexOrThrow("type");
            int indexOfText = cursor.getColumnIndexOrThrow("text");
            int indexOfFile = cursor.getColumnIndexOrThrow("file");
            int indexOfLatlng = cursor.getColumnIndexOrThrow("latlng");
            int indexOfIssend = cursor.getColumnIndexOrThrow("issend");
            int indexOfInterval = cursor.getColumnIndexOrThrow("interval");
            int indexOfSuccess = cursor.getColumnIndexOrThrow("success");
            ChatTable chatTable = null;
            // moveToFirst is false on an empty result, leaving the return value null. LIMIT 1 maps
            // at most one row even if several chats share the remoteid.
            if (cursor.moveToFirst()) {
                ChatTable row = new ChatTable();
                row.id = cursor.getLong(indexOfId);
                row.conversation_id = cursor.getLong(indexOfConversationId);
                row.remoteid = cursor.getString(indexOfRemoteid);
                row.remotename = cursor.getString(indexOfRemotename);
                row.remoteavatar = cursor.getString(indexOfRemoteavatar);
                row.time = cursor.getLong(indexOfTime);
                row.type = cursor.getInt(indexOfType);
                row.text = cursor.getString(indexOfText);
                row.file = cursor.getString(indexOfFile);
                row.latlng = cursor.getString(indexOfLatlng);
                row.issend = cursor.getInt(indexOfIssend) != 0;
                row.interval = cursor.getLong(indexOfInterval);
                row.success = cursor.getInt(indexOfSuccess) != 0;
                chatTable = row;
            }
            return chatTable;
        } finally {
            // The cursor is closed before the query returns to the pool. Both calls run even when
            // mapping throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<ChatTable> getChatsBefore(String remoteid, long id, int limit) {
        // Pages backwards, newest first, strictly below the given id. Example: with ids 1 to 10,
        // id 8 and limit 3, the result is 7, 6, 5. In SQLite a negative LIMIT means no limit.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM table_chat WHERE remoteid = ? AND id < ? ORDER BY id DESC LIMIT ?", 3);
        if (remoteid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, remoteid);
        }
        query.bindLong(2, id);
        query.bindLong(3, (long) limit);
        Cursor cursor = this.__db.query(query);
        try {
            int indexOfId = cursor.getColumnIndexOrThrow("id");
            int indexOfConversationId = cursor.getColumnIndexOrThrow("conversation_id");
            int indexOfRemoteid = cursor.getColumnIndexOrThrow("remoteid");
            int indexOfRemotename = cursor.getColumnIndexOrThrow("remotename");
            int indexOfRemoteavatar = cursor.getColumnIndexOrThrow("remoteavatar");
            int indexOfTime = cursor.getColumnIndexOrThrow("time");
            int indexOfType = cursor.getColumnIndexOrThrow("type");
            int indexOfText = cursor.getColumnIndexOrThrow("text");
            int indexOfFile = cursor.getColumnIndexOrThrow("file");
            int indexOfLatlng = cursor.getColumnIndexOrThrow("latlng");
            int indexOfIssend = cursor.getColumnIndexOrThrow("issend");
            int indexOfInterval = cursor.getColumnIndexOrThrow("interval");
            int indexOfSuccess = cursor.getColumnIndexOrThrow("success");
            // getCount sizes the list to the result. A query with no matches returns an empty
            // list, not null.
            List<ChatTable> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ChatTable chatTable = new ChatTable();
                chatTable.id = cursor.getLong(indexOfId);
                chatTable.conversation_id = cursor.getLong(indexOfConversationId);
                chatTable.remoteid = cursor.getString(indexOfRemoteid);
                chatTable.remotename = cursor.getString(indexOfRemotename);
                chatTable.remoteavatar = cursor.getString(indexOfRemoteavatar);
                chatTable.time = cursor.getLong(indexOfTime);
                chatTable.type = cursor.getInt(indexOfType);
                chatTable.text = cursor.getString(indexOfText);
                chatTable.file = cursor.getString(indexOfFile);
                chatTable.latlng = cursor.getString(indexOfLatlng);
                // Any nonzero stored value reads as true, the same mapping used for success below.
                boolean issend = true;
                if (cursor.getInt(indexOfIssend) == 0) {
                    issend = false;
                }
                chatTable.issend = issend;
                chatTable.interval = cursor.getLong(indexOfInterval);
                chatTable.success = cursor.getInt(indexOfSuccess) != 0;
                arrayList.add(chatTable);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<ChatTable> getChatsAfter(String remoteid, long id) {
        // Unlike getChatsBefore, this is ascending and unbounded: every chat newer than id for
        // this remoteid, oldest first. Example: with ids 1 to 10 and id 8, the result is 9, 10.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM table_chat WHERE remoteid = ? AND id > ? ORDER BY id", 2);
        if (remoteid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, remoteid);
        }
        query.bindLong(2, id);
        Cursor cursor = this.__db.query(query);
        try {
            int indexOfId = cursor.getColumnIndexOrThrow("id");
            int indexOfConversationId = cursor.getColumnIndexOrThrow("conversation_id");
            int indexOfRemoteid = cursor.getColumnIndexOrThrow("remoteid");
            int indexOfRemotename = cursor.getColumnIndexOrThrow("remotename");
            int indexOfRemoteavatar = cursor.getColumnIndexOrThrow("remoteavatar");
            int indexOfTime = cursor.getColumnIndexOrThrow("time");
            int indexOfType = cursor.getColumnIndexOrThrow("type");
            int indexOfText = cursor.getColumnIndexOrThrow("text");
            int indexOfFile = cursor.getColumnIndexOrThrow("file");
            int indexOfLatlng = cursor.getColumnIndexOrThrow("latlng");
            int indexOfIssend = cursor.getColumnIndexOrThrow("issend");
            int indexOfInterval = cursor.getColumnIndexOrThrow("interval");
            int indexOfSuccess = cursor.getColumnIndexOrThrow("success");
            List<ChatTable> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ChatTable chatTable = new ChatTable();
                chatTable.id = cursor.getLong(indexOfId);
                chatTable.conversation_id = cursor.getLong(indexOfConversationId);
                chatTable.remoteid = cursor.getString(indexOfRemoteid);
                chatTable.remotename = cursor.getString(indexOfRemotename);
                chatTable.remoteavatar = cursor.getString(indexOfRemoteavatar);
                chatTable.time = cursor.getLong(indexOfTime);
                chatTable.type = cursor.getInt(indexOfType);
                chatTable.text = cursor.getString(indexOfText);
                chatTable.file = cursor.getString(indexOfFile);
                chatTable.latlng = cursor.getString(indexOfLatlng);
                boolean issend = true;
                if (cursor.getInt(indexOfIssend) == 0) {
                    issend = false;
                }
                chatTable.issend = issend;
                chatTable.interval = cursor.getLong(indexOfInterval);
                chatTable.success = cursor.getInt(indexOfSuccess) != 0;
                arrayList.add(chatTable);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
