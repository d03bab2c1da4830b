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
 * Implementation of ConversationDao over table_conversation. Each write runs in its own
 * transaction. Each read closes its cursor and returns its pooled query.
 */
public class ConversationDao_Impl implements ConversationDao {

    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfConversation;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfConversation;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfConversation;

    public ConversationDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfConversation = new EntityInsertionAdapter<Conversation>(roomDatabase) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so SQLite assigns the key. A clash on id or
                // another unique column replaces the old row instead of failing.
                return "INSERT OR REPLACE INTO `table_conversation`(`id`,`remoteid`,`remotename`,`remoteavatar`,`unreadcount`,`time`,`type`,`text`,`file`,`latlng`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Conversation conversation) {
                // Positions follow the column list above, from id at 1 to latlng at 10. Nullable
                // strings go through bindNull because bindString does not take null.
                statement.bindLong(1, conversation.id);
                if (conversation.remoteid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, conversation.remoteid);
                }
                if (conversation.remotename == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, conversation.remotename);
                }
                if (conversation.remoteavatar == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, conversation.remoteavatar);
                }
                statement.bindLong(5, (long) conversation.unreadcount);
                statement.bindLong(6, conversation.time);
                statement.bindLong(7, (long) conversation.type);
                if (conversation.text == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, conversation.text);
                }
                if (conversation.file == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, conversation.file);
                }
                if (conversation.latlng == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, conversation.latlng);
                }
            }
        };
        this.__deletionAdapterOfConversation = new EntityDeletionOrUpdateAdapter<Conversation>(roomDatabase) {
            @Override
            public String createQuery() {
                // Only the id is used to find the row. The other fields of the passed conversation
                // play no part.
                return "DELETE FROM `table_conversation` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Conversation conversation) {
                statement.bindLong(1, conversation.id);
            }
        };
        this.__updateAdapterOfConversation = new EntityDeletionOrUpdateAdapter<Conversation>(roomDatabase) {
            @Override
            public String createQuery() {
                // The row is located by the id bound at 11, the same value as SET id at 1, so the
                // key never changes. OR REPLACE drops any other row that would clash on a unique
                // column.
                return "UPDATE OR REPLACE `table_conversation` SET `id` = ?,`remoteid` = ?,`remotename` = ?,`remoteavatar` = ?,`unreadcount` = ?,`time` = ?,`type` = ?,`text` = ?,`file` = ?,`latlng` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Conversation conversation) {
                statement.bindLong(1, conversation.id);
                if (conversation.remoteid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, conversation.remoteid);
                }
                if (conversation.remotename == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, conversation.remotename);
                }
                if (conversation.remoteavatar == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, conversation.remoteavatar);
                }
                statement.bindLong(5, (long) conversation.unreadcount);
                statement.bindLong(6, conversation.time);
                statement.bindLong(7, (long) conversation.type);
                if (conversation.text == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, conversation.text);
                }
                if (conversation.file == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, conversation.file);
                }
                if (conversation.latlng == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, conversation.latlng);
                }
                statement.bindLong(11, conversation.id);
            }
        };
    }

    @Override
    public long insert(Conversation conversation) {
        // setTransactionSuccessful must run before endTransaction for the insert to commit. An
        // exception skips it and the insert rolls back.
        this.__db.beginTransaction();
        try {
            long rowId = this.__insertionAdapterOfConversation.insertAndReturnId(conversation);
            this.__db.setTransactionSuccessful();
            return rowId;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(Conversation conversation) {
        this.__db.beginTransaction();
        try {
            // handle returns the number of rows with this id that were deleted, 0 when none
            // exists.
            int count = this.__deletionAdapterOfConversation.handle(conversation) + 0;
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void update(Conversation conversation) {
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfConversation.handle(conversation);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Conversation getByRemoteId(String remoteid) {
        // A null remoteid compares as remoteid = NULL, which matches nothing, so the result is
        // null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM table_conversation WHERE remoteid = ? LIMIT 1", 1);
        if (remoteid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, remoteid);
        }
        Cursor cursor = this.__db.query(query);
        try {
            int indexOfId = cursor.getColumnIndexOrThrow("id");
            int indexOfRemoteid = cursor.getColumnIndexOrThrow("remoteid");
            int indexOfRemotename = cursor.getColumnIndexOrThrow("remotename");
            int indexOfRemoteavatar = cursor.getColumnIndexOrThrow("remoteavatar");
            int indexOfUnreadcount = cursor.getColumnIndexOrThrow("unreadcount");
            int indexOfTime = cursor.getColumnIndexOrThrow("time");
            int indexOfType = cursor.getColumnIndexOrThrow("type");
            int indexOfText = cursor.getColumnIndexOrThrow("text");
            int indexOfFile = cursor.getColumnIndexOrThrow("file");
            int indexOfLatlng = cursor.getColumnIndexOrThrow("latlng");
            Conversation conversation = null;
            // An empty result leaves the return value null. LIMIT 1 maps at most one conversation.
            if (cursor.moveToFirst()) {
                Conversation row = new Conversation();
                row.id = cursor.getLong(indexOfId);
                row.remoteid = cursor.getString(indexOfRemoteid);
                row.remotename = cursor.getString(indexOfRemotename);
                row.remoteavatar = cursor.getString(indexOfRemoteavatar);
                row.unreadcount = cursor.getInt(indexOfUnreadcount);
                row.time = cursor.getLong(indexOfTime);
                row.type = cursor.getInt(indexOfType);
                row.text = cursor.getString(indexOfText);
                row.file = cursor.getString(indexOfFile);
                row.latlng = cursor.getString(indexOfLatlng);
                conversation = row;
            }
            return conversation;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<Conversation> getAll() {
        // There are no parameters and no ORDER BY, so row order is whatever SQLite yields. Callers
        // that need recency order sort by time themselves.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM table_conversation", 0);
        Cursor cursor = this.__db.query(query);
        try {
            int indexOfId = cursor.getColumnIndexOrThrow("id");
            int indexOfRemoteid = cursor.getColumnIndexOrThrow("remoteid");
            int indexOfRemotename = cursor.getColumnIndexOrThrow("remotename");
            int indexOfRemoteavatar = cursor.getColumnIndexOrThrow("remoteavatar");
            int indexOfUnreadcount = cursor.getColumnIndexOrThrow("unreadcount");
            int indexOfTime = cursor.getColumnIndexOrThrow("time");
            int indexOfType = cursor.getColumnIndexOrThrow("type");
            int indexOfText = cursor.getColumnIndexOrThrow("text");
            int indexOfFile = cursor.getColumnIndexOrThrow("file");
            int indexOfLatlng = cursor.getColumnIndexOrThrow("latlng");
            // The list is sized to the row count. An empty table gives an empty list, not null.
            List<Conversation> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                conversation.id = cursor.getLong(indexOfId);
                conversation.remoteid = cursor.getString(indexOfRemoteid);
                conversation.remotename = cursor.getString(indexOfRemotename);
                conversation.remoteavatar = cursor.getString(indexOfRemoteavatar);
                conversation.unreadcount = cursor.getInt(indexOfUnreadcount);
                conversation.time = cursor.getLong(indexOfTime);
                conversation.type = cursor.getInt(indexOfType);
                conversation.text = cursor.getString(indexOfText);
                conversation.file = cursor.getString(indexOfFile);
                conversation.latlng = cursor.getString(indexOfLatlng);
                arrayList.add(conversation);
            }
            return arrayList;
        } finally {
            // Close and release run in finally, so the pooled query returns to the pool even if
            // mapping a row throws.
            cursor.close();
            query.release();
        }
    }
}
