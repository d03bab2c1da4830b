/*
 * Implements CityDao on the shared RoomDatabase. The insert and update adapters are built once in
 * the constructor, and each write runs inside its own transaction. The three queries each take a
 * pooled RoomSQLiteQuery, read a cursor, then close the cursor and release the query in a finally
 * block. The two list queries map rows to CityTable the same way.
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
public class CityDao_Impl implements CityDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfCityTable;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfCityTable;

    public CityDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter builds and binds the INSERT statement for each entity passed to
        // insertAndReturnId.
        this.__insertionAdapterOfCityTable = new EntityInsertionAdapter<CityTable>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) makes an id of 0 become NULL, so SQLite picks a new key. For
                // example, with ids 1 to 4 in use, a new city with id 0 is stored as 5, and insert
                // returns 5. A nonzero id replaces the row already holding it.
                return "INSERT OR REPLACE INTO `table_city`(`id`,`province_id`,`province_name`,`name`,`code`,`cityid`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CityTable value) {
                stmt.bindLong(1, value.id);
                // province_id is a long and is always bound, so a value of 0 is stored as 0, not
                // NULL.
                stmt.bindLong(2, value.province_id);
                // Null strings must go through bindNull, so each nullable text column is bound
                // through this check.
                if (value.province_name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.province_name);
                }
                if (value.name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.name);
                }
                if (value.code == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.code);
                }
                if (value.cityid == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.cityid);
                }
            }
        };
        this.__updateAdapterOfCityTable = new EntityDeletionOrUpdateAdapter<CityTable>(__db) {
            @Override
            public String createQuery() {
                // The WHERE id uses the object's id, so only that row is rewritten. An id that
                // matches no row makes the update do nothing.
                return "UPDATE OR REPLACE `table_city` SET `id` = ?,`province_id` = ?,`province_name` = ?,`name` = ?,`code` = ?,`cityid` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CityTable value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.province_id);
                if (value.province_name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.province_name);
                }
                if (value.name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.name);
                }
                if (value.code == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.code);
                }
                if (value.cityid == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.cityid);
                }
                // Parameter 7 is the WHERE id, so it is the same value as parameter 1.
                stmt.bindLong(7, value.id);
            }
        };
    }

    @Override
    public long insert(CityTable table) {
        // If the adapter throws, setTransactionSuccessful is skipped, and endTransaction in the
        // finally block rolls the insert back.
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfCityTable.insertAndReturnId(table);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(CityTable table) {
        __db.beginTransaction();
        try {
            // handle binds the entity and runs the UPDATE inside the transaction opened just
            // above.
            __updateAdapterOfCityTable.handle(table);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int countTables() {
        // Checks that table_city exists in the file without touching its rows.
        final String _sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type='table' AND name='table_city'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // COUNT(*) always yields one row, so the 0 branch is only a guard for a cursor with no
            // rows.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CityTable> getCitiesByProvinceId(long provinceid) {
        final String _sql = "SELECT * FROM table_city WHERE province_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // Room numbers arguments from 1, so the single province id binds to the one placeholder.
        int _argIndex = 1;
        _statement.bindLong(_argIndex, provinceid);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are resolved once, before the loop. A missing column throws rather
            // than being read silently.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfProvinceId = _cursor.getColumnIndexOrThrow("province_id");
            final int _cursorIndexOfProvinceName = _cursor.getColumnIndexOrThrow("province_name");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            final int _cursorIndexOfCityid = _cursor.getColumnIndexOrThrow("cityid");
            // The list is sized from the row count. An unknown province gives an empty list, not
            // null.
            final List<CityTable> _result = new ArrayList<CityTable>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CityTable _item;
                _item = new CityTable();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpProvince_id;
                // province_id is read as a long, matching the NOT NULL integer binding used on
                // insert.
                _tmpProvince_id = _cursor.getLong(_cursorIndexOfProvinceId);
                _item.province_id = _tmpProvince_id;
                final String _tmpProvince_name;
                _tmpProvince_name = _cursor.getString(_cursorIndexOfProvinceName);
                _item.province_name = _tmpProvince_name;
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.name = _tmpName;
                final String _tmpCode;
                _tmpCode = _cursor.getString(_cursorIndexOfCode);
                _item.code = _tmpCode;
                final String _tmpCityid;
                _tmpCityid = _cursor.getString(_cursorIndexOfCityid);
                _item.cityid = _tmpCityid;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query object is released back to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CityTable> getAll() {
        // Reads every city with no filter, mapping rows exactly as getCitiesByProvinceId does.
        final String _sql = "SELECT * FROM table_city";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfProvinceId = _cursor.getColumnIndexOrThrow("province_id");
            final int _cursorIndexOfProvinceName = _cursor.getColumnIndexOrThrow("province_name");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            final int _cursorIndexOfCityid = _cursor.getColumnIndexOrThrow("cityid");
            // An empty table gives an empty list, never null.
            final List<CityTable> _result = new ArrayList<CityTable>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CityTable _item;
                _item = new CityTable();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpProvince_id;
                _tmpProvince_id = _cursor.getLong(_cursorIndexOfProvinceId);
                _item.province_id = _tmpProvince_id;
                final String _tmpProvince_name;
                _tmpProvince_name = _cursor.getString(_cursorIndexOfProvinceName);
                _item.province_name = _tmpProvince_name;
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.name = _tmpName;
                final String _tmpCode;
                _tmpCode = _cursor.getString(_cursorIndexOfCode);
                _item.code = _tmpCode;
                final String _tmpCityid;
                _tmpCityid = _cursor.getString(_cursorIndexOfCityid);
                _item.cityid = _tmpCityid;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
