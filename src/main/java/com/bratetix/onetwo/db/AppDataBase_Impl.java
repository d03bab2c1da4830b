/*
 * Written by hand in the shape of Room's generated code (there is no annotation processor): the
 * schema of the four region tables, the invalidation tracker over them and the lazily made DAOs.
 * The identity hash is the MD5 of the CREATE statements below; change both together.
 */
package com.bratetix.onetwo.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.os.Build;

import com.bratetix.onetwo.db.city.CityAllDao;
import com.bratetix.onetwo.db.city.CityAllDao_Impl;
import com.bratetix.onetwo.db.city.CityDao;
import com.bratetix.onetwo.db.city.CityDao_Impl;
import com.bratetix.onetwo.db.city.DistrictDao;
import com.bratetix.onetwo.db.city.DistrictDao_Impl;
import com.bratetix.onetwo.db.city.ProvinceDao;
import com.bratetix.onetwo.db.city.ProvinceDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDataBase_Impl extends AppDataBase {
    // The DAO constructors only keep this database and build statement holders, so they are made
    // up front instead of lazily.
    private final CityAllDao _cityAllDao = new CityAllDao_Impl(this);
    private final ProvinceDao _provinceDao = new ProvinceDao_Impl(this);
    private final CityDao _cityDao = new CityDao_Impl(this);
    private final DistrictDao _districtDao = new DistrictDao_Impl(this);

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column order follows the DAO Impl SQL; province → city → district cascade on delete.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_city_all` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `code` TEXT, `pinyin` TEXT, `cityid` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_province` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `code` TEXT, `pinyin` TEXT, `provinceid` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_city` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `province_id` INTEGER NOT NULL, `province_name` TEXT, `name` TEXT, `code` TEXT, `cityid` TEXT, FOREIGN KEY(`province_id`) REFERENCES `table_province`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE  INDEX `index_table_city_province_id` ON `table_city` (`province_id`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `table_district` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `city_id` INTEGER NOT NULL, `city_name` TEXT, `name` TEXT, `code` TEXT, `districtid` TEXT, FOREIGN KEY(`city_id`) REFERENCES `table_city`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE  INDEX `index_table_district_city_id` ON `table_district` (`city_id`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"78609b2bbd5c2f4dc749018897950922\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `table_city_all`");
                _db.execSQL("DROP TABLE IF EXISTS `table_province`");
                _db.execSQL("DROP TABLE IF EXISTS `table_city`");
                _db.execSQL("DROP TABLE IF EXISTS `table_district`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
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
                validateTable(_db, "table_city_all", null, null, "name", "code", "pinyin", "cityid");
                validateTable(_db, "table_province", null, null, "name", "code", "pinyin", "provinceid");
                validateTable(_db, "table_city", "table_province", "province_id", "province_name", "name", "code", "cityid");
                validateTable(_db, "table_district", "table_city", "city_id", "city_name", "name", "code", "districtid");
            }
        }, "78609b2bbd5c2f4dc749018897950922");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Compares a table in the file with the expected one: the INTEGER key id, an optional NOT NULL
     * parentKey column (indexed, CASCADE foreign key to parent.id) and nullable TEXT columns.
     */
    private static void validateTable(SupportSQLiteDatabase _db, String table, String parent, String parentKey, String... textColumns) {
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>();
        final HashSet<TableInfo.ForeignKey> _foreignKeys = new HashSet<TableInfo.ForeignKey>();
        final HashSet<TableInfo.Index> _indices = new HashSet<TableInfo.Index>();
        _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        if (parent != null) {
            _columns.put(parentKey, new TableInfo.Column(parentKey, "INTEGER", true, 0));
            _foreignKeys.add(new TableInfo.ForeignKey(parent, "CASCADE", "NO ACTION", Arrays.asList(parentKey), Arrays.asList("id")));
            _indices.add(new TableInfo.Index("index_" + table + "_" + parentKey, false, Arrays.asList(parentKey)));
        }
        for (String _name : textColumns) {
            _columns.put(_name, new TableInfo.Column(_name, "TEXT", false, 0));
        }
        final TableInfo _info = new TableInfo(table, _columns, _foreignKeys, _indices);
        final TableInfo _existing = TableInfo.read(_db, table);
        if (!_info.equals(_existing)) {
            throw new IllegalStateException("Migration didn't properly handle " + table + ".\n"
                    + " Expected:\n" + _info + "\n"
                    + " Found:\n" + _existing);
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "table_city_all", "table_province", "table_city", "table_district");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= 21;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            _db.execSQL("DELETE FROM `table_city_all`");
            _db.execSQL("DELETE FROM `table_province`");
            _db.execSQL("DELETE FROM `table_city`");
            _db.execSQL("DELETE FROM `table_district`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public CityAllDao getCityAllDao() {
        return _cityAllDao;
    }

    @Override
    public ProvinceDao getProvinceDao() {
        return _provinceDao;
    }

    @Override
    public CityDao getCityDao() {
        return _cityDao;
    }

    @Override
    public DistrictDao getDistrictDao() {
        return _districtDao;
    }
}
