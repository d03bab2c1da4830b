package com.altavel.adsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

/** The SDK's download records (what an ad downloads and where it reports), in "altavel.db". */
public class DatabaseUtils {
    private static final String TABLE = "downloads";
    private static final String[] COLUMNS = {"url", "pkg", "filepath", "cname", "iaction", "downsucc", "installsucc",
            "appactive", "appname", "appicon", "apkmd5"};
    private static SQLiteOpenHelper helper;

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "altavel.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
                    for (String column : COLUMNS) {
                        sql.append(", ").append(column).append(" TEXT");
                    }
                    db.execSQL(sql + ", sin INTEGER, rpt INTEGER, dayofyear INTEGER, deltimes INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** Stores the record; its new id. */
    public static long insertRecord(Context context, Record r) {
        ContentValues v = new ContentValues();
        String[] values = {r.url, r.pkgName, r.filePath, r.cname, r.iaction, r.downsucc, r.installsucc, r.appactive,
                r.appname, r.appicon, r.apkmd5};
        for (int i = 0; i < COLUMNS.length; i++) {
            v.put(COLUMNS[i], values[i]);
        }
        v.put("sin", r.sin);
        v.put("rpt", r.rpt);
        v.put("dayofyear", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        v.put("deltimes", r.delTimes);
        return db(context).insert(TABLE, null, v);
    }

    /** The record, or null. */
    public static Record getRecord(Context context, long id) {
        try (Cursor c = db(context).query(TABLE, null, "id=?", new String[]{String.valueOf(id)}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            Record r = new Record();
            r.id = id;
            r.url = c.getString(c.getColumnIndex("url"));
            r.pkgName = c.getString(c.getColumnIndex("pkg"));
            r.filePath = c.getString(c.getColumnIndex("filepath"));
            r.cname = c.getString(c.getColumnIndex("cname"));
            r.iaction = c.getString(c.getColumnIndex("iaction"));
            r.downsucc = c.getString(c.getColumnIndex("downsucc"));
            r.installsucc = c.getString(c.getColumnIndex("installsucc"));
            r.appactive = c.getString(c.getColumnIndex("appactive"));
            r.appname = c.getString(c.getColumnIndex("appname"));
            r.appicon = c.getString(c.getColumnIndex("appicon"));
            r.apkmd5 = c.getString(c.getColumnIndex("apkmd5"));
            r.sin = c.getInt(c.getColumnIndex("sin"));
            r.rpt = c.getInt(c.getColumnIndex("rpt"));
            r.dayofyear = c.getInt(c.getColumnIndex("dayofyear"));
            r.delTimes = c.getInt(c.getColumnIndex("deltimes"));
            return r;
        }
    }

    public static void saveFilePath(Context context, long id, String filePath) {
        ContentValues v = new ContentValues();
        v.put("filepath", filePath);
        db(context).update(TABLE, v, "id=?", new String[]{String.valueOf(id)});
    }
}
