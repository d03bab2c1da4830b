/*
 * Implements CityAllDao with two statement adapters, built once in the constructor, and a
 * hand-written cursor read. insert and update each run their adapter inside a transaction on the
 * shared RoomDatabase. getAll turns each cursor row into a new CityAllTable.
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

@SuppressWarnings("unchecked")
public class CityAllDao_Impl implements CityAllDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfCityAllTable;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfCityAllTable;

    public CityAllDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter builds and binds the INSERT statement for each entity passed to
        // insertAndReturnId.
        this.__insertionAdapterOfCityAllTable = new EntityInsertionAdapter<CityAllTable>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next
                // AUTOINCREMENT value. For example, a new object with id 0 might be stored as id
                // 7, and insert then returns 7. A nonzero id is kept and replaces any row that
                // already has it.
                return "INSERT OR REPLACE INTO `table_city_all`(`id`,`name`,`code`,`pinyin`,`cityid`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CityAllTable value) {
                stmt.bindLong(1, value.id);
                // Null strings must go through bindNull, so each nullable column is bound through
                // this check.
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.code == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.code);
                }
                if (value.pinyin == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.pinyin);
                }
                if (value.cityid == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.cityid);
                }
            }
        };
        this.__updateAdapterOfCityAllTable = new EntityDeletionOrUpdateAdapter<CityAllTable>(__db) {
            @Override
            public String createQuery() {
                // The id is bound twice: once to set it and once in the WHERE clause. Only the row
                // whose id equals the object's id is rewritten, and if no row has that id, nothing
                // changes.
                return "UPDATE OR REPLACE `table_city_all` SET `id` = ?,`name` = ?,`code` = ?,`pinyin` = ?,`cityid` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CityAllTable value) {
                stmt.bindLong(1, value.id);
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.code == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.code);
                }
                if (value.pinyin == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.pinyin);
                }
                if (value.cityid == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.cityid);
                }
                // Parameter 6 is the WHERE id, so it is the same value as parameter 1.
                stmt.bindLong(6, value.id);
            }
        };
    }

    @Override
    public long insert(CityAllTable table) {
        // If the adapter throws, setTransactionSuccessful is never reached, and endTransaction in
        // the finally block rolls the insert back.
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfCityAllTable.insertAndReturnId(table);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(CityAllTable table) {
        __db.beginTransaction();
        try {
            __updateAdapterOfCityAllTable.handle(table);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<CityAllTable> getAll() {
        final String _sql = "SELECT * FROM table_city_all";
        // The query object comes from a shared pool and is released in the finally block after the
        // cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once, before the loop. getColumnIndexOrThrow throws
            // if a column is missing, rather than reading the wrong data.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            final int _cursorIndexOfPinyin = _cursor.getColumnIndexOrThrow("pinyin");
            final int _cursorIndexOfCityid = _cursor.getColumnIndexOrThrow("cityid");
            // The list is sized from the row count. An empty table gives an empty list, never
            // null.
            final List<CityAllTable> _result = new ArrayList<CityAllTable>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CityAllTable _item;
                _item = new CityAllTable();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.name = _tmpName;
                final String _tmpCode;
                _tmpCode = _cursor.getString(_cursorIndexOfCode);
                _item.code = _tmpCode;
                final String _tmpPinyin;
                _tmpPinyin = _cursor.getString(_cursorIndexOfPinyin);
                _item.pinyin = _tmpPinyin;
                final String _tmpCityid;
                _tmpCityid = _cursor.getString(_cursorIndexOfCityid);
                _item.cityid = _tmpCityid;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
