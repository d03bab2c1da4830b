/*
 * Implements the province DAO over a RoomDatabase in the same shape as the district one. Two
 * adapters built in the constructor hold the write SQL and bind ProvinceTable fields by parameter
 * number. Writes run inside a transaction, and the single read maps every cursor row to a new
 * ProvinceTable. The cursor is closed and the pooled query released in finally on every path.
 */
package com.bratetix.onetwo.db.city;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ProvinceDao_Impl implements ProvinceDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public ProvinceDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ProvinceTable>(database) {
            @Override
            public String createQuery() {
                // nullif makes an id of 0 bind as NULL, so the database assigns a new key; any
                // other id names the row that OR REPLACE overwrites.
                return "INSERT OR REPLACE INTO `table_province`(`id`,`name`,`code`,`pinyin`,`provinceid`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ProvinceTable entity) {
                // The binding order must match the five columns listed in createQuery.
                statement.bindLong(1, entity.id);
                // Null string fields go through bindNull, storing SQL NULL for absent values.
                if (entity.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.name);
                }
                if (entity.code == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.code);
                }
                if (entity.pinyin == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.pinyin);
                }
                if (entity.provinceid == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.provinceid);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ProvinceTable>(database) {
            @Override
            public String createQuery() {
                // Six parameters: five SET values plus the WHERE id, which is bound from the same
                // entity.id, so the key never changes.
                return "UPDATE OR REPLACE `table_province` SET `id` = ?,`name` = ?,`code` = ?,`pinyin` = ?,`provinceid` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ProvinceTable entity) {
                statement.bindLong(1, entity.id);
                if (entity.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.name);
                }
                if (entity.code == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.code);
                }
                if (entity.pinyin == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.pinyin);
                }
                if (entity.provinceid == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.provinceid);
                }
                // If no row carries this id, the update matches nothing and nothing fails.
                statement.bindLong(6, entity.id);
            }
        };
    }

    @Override
    public long insert(ProvinceTable provinceTable) {
        // Commits only once setTransactionSuccessful runs; an exception skips that call, and
        // endTransaction rolls the write back.
        this.database.beginTransaction();
        try {
            // Yields the SQLite row id of the written row, which is the generated key when id was
            // 0.
            long _result = this.insertionAdapter.insertAndReturnId(provinceTable);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateProvince(ProvinceTable provinceTable) {
        this.database.beginTransaction();
        try {
            // The updated-row count from handle is discarded.
            this.updateAdapter.handle(provinceTable);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<ProvinceTable> findAllProvinces() {
        // Takes no arguments, so there are zero parameter slots; with no ORDER BY, the query does
        // not fix the row order.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM table_province", 0);
        Cursor _cursor = this.database.query(_statement);
        try {
            // Indexes are looked up by name once; a missing column throws instead of being
            // misread.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            int _cursorIndexOfPinyin = _cursor.getColumnIndexOrThrow("pinyin");
            int _cursorIndexOfProvinceid = _cursor.getColumnIndexOrThrow("provinceid");
            // An empty table gives an empty list, not null.
            List<ProvinceTable> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                ProvinceTable _item = new ProvinceTable();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.code = _cursor.getString(_cursorIndexOfCode);
                _item.pinyin = _cursor.getString(_cursorIndexOfPinyin);
                _item.provinceid = _cursor.getString(_cursorIndexOfProvinceid);
                _result.add(_item);
            }
            List<ProvinceTable> list = _result;
            return list;
        } finally {
            _cursor.close();
            // Release returns the query to the pool, after the cursor has been closed.
            _statement.release();
        }
    }
}
