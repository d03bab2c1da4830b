/*
 * Implements the district DAO by hand over a RoomDatabase. The constructor builds one insertion
 * adapter and one update adapter, each pairing a fixed SQL statement with a bind method that
 * copies a DistrictTable's fields into numbered parameters. The write methods run those adapters
 * inside a transaction. The read methods acquire a pooled RoomSQLiteQuery, bind any argument and
 * turn each cursor row into a new DistrictTable, then close the cursor and release the query in
 * finally.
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

public class DistrictDao_Impl implements DistrictDao {
    /**
     * Shared by both adapters and every query; all statements and transactions go through it.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public DistrictDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DistrictTable>(database) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so an entity that was never saved gets a key
                // chosen by the database, while a nonzero id targets that row and OR REPLACE
                // overwrites it. Example: id 0 inserts a new row, and id 7 replaces row 7 if it
                // exists.
                return "INSERT OR REPLACE INTO `table_district`(`id`,`city_id`,`city_name`,`name`,`code`,`districtid`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DistrictTable entity) {
                // Parameter numbers follow the column list in createQuery; changing one without
                // the other shifts values into the wrong columns.
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.city_id);
                // Null strings go to bindNull rather than bindString, so absent text fields are
                // stored as SQL NULL.
                if (entity.city_name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.city_name);
                }
                if (entity.name == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.name);
                }
                if (entity.code == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.code);
                }
                if (entity.districtid == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.districtid);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DistrictTable>(database) {
            @Override
            public String createQuery() {
                // The same id is bound for SET and for WHERE, so an update never moves a row to
                // another key; OR REPLACE settles a uniqueness clash by removing the conflicting
                // row.
                return "UPDATE OR REPLACE `table_district` SET `id` = ?,`city_id` = ?,`city_name` = ?,`name` = ?,`code` = ?,`districtid` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DistrictTable entity) {
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.city_id);
                if (entity.city_name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.city_name);
                }
                if (entity.name == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.name);
                }
                if (entity.code == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.code);
                }
                if (entity.districtid == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.districtid);
                }
                // Parameter 7 is the WHERE id; if no row has this id, the update changes nothing
                // and raises no error.
                statement.bindLong(7, entity.id);
            }
        };
    }

    @Override
    public long insertDistrict(DistrictTable districtTable) {
        // The single write commits only if setTransactionSuccessful is reached; an exception from
        // the adapter skips that call, and endTransaction in finally rolls the write back.
        this.database.beginTransaction();
        try {
            // Returns the SQLite row id of the written row, which for an entity with id 0 is the
            // newly generated key.
            long _result = this.insertionAdapter.insertAndReturnId(districtTable);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateDistrict(DistrictTable districtTable) {
        this.database.beginTransaction();
        try {
            // The updated-row count from handle is dropped, so callers cannot tell whether any row
            // matched.
            this.updateAdapter.handle(districtTable);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int countDistricts() {
        // Asks sqlite_master instead of table_district, so it works even when the table is absent;
        // the result counts tables, 0 or 1, not districts.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) AS c FROM sqlite_master WHERE type='table' AND name='table_district'", 0);
        Cursor _cursor = this.database.query(_statement);
        try {
            int _result = 0;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            int i = _result;
            return i;
        } finally {
            _cursor.close();
            // Release comes after close and returns the query object to the pool; being in
            // finally, it also runs when reading throws.
            _statement.release();
        }
    }

    @Override
    public List<DistrictTable> findDistrictsByCityId(long cityid) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM table_district WHERE city_id = ?", 1);
        _statement.bindLong(1, cityid);
        Cursor _cursor = this.database.query(_statement);
        try {
            // Column positions are resolved by name once, before the loop; a missing column throws
            // instead of filling the wrong field.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfCityId = _cursor.getColumnIndexOrThrow("city_id");
            int _cursorIndexOfCityName = _cursor.getColumnIndexOrThrow("city_name");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            int _cursorIndexOfDistrictid = _cursor.getColumnIndexOrThrow("districtid");
            // Sized from the row count; when nothing matches, the method returns an empty list,
            // never null.
            List<DistrictTable> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                DistrictTable _item = new DistrictTable();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.city_id = _cursor.getLong(_cursorIndexOfCityId);
                _item.city_name = _cursor.getString(_cursorIndexOfCityName);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.code = _cursor.getString(_cursorIndexOfCode);
                _item.districtid = _cursor.getString(_cursorIndexOfDistrictid);
                _result.add(_item);
            }
            List<DistrictTable> list = _result;
            return list;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DistrictTable> findAllDistricts() {
        // Uses the same mapping as findDistrictsByCityId without the filter; with no ORDER BY, the
        // query does not fix the row order.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM table_district", 0);
        Cursor _cursor = this.database.query(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfCityId = _cursor.getColumnIndexOrThrow("city_id");
            int _cursorIndexOfCityName = _cursor.getColumnIndexOrThrow("city_name");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            int _cursorIndexOfDistrictid = _cursor.getColumnIndexOrThrow("districtid");
            List<DistrictTable> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                DistrictTable _item = new DistrictTable();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.city_id = _cursor.getLong(_cursorIndexOfCityId);
                _item.city_name = _cursor.getString(_cursorIndexOfCityName);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.code = _cursor.getString(_cursorIndexOfCode);
                _item.districtid = _cursor.getString(_cursorIndexOfDistrictid);
                _result.add(_item);
            }
            List<DistrictTable> list = _result;
            return list;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
