/*
 * Opens one shared SQLite database and brings its schema in line with a JSON definition on every
 * open, instead of through version upgrades. onOpen parses the table list, and makeTable creates
 * each missing table and index and adds missing columns to tables that already exist. The database
 * version stays 1, so onCreate and onUpgrade have nothing to do. getDb opens the database, and
 * that first open runs the schema pass.
 */
package com.cm.iot.shareframe.datalayer.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.manager.DbJsonConstant;
import com.cm.iot.shareframe.datalayer.manager.SdkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK database. Each open creates the tables and indexes of DbJsonConstant.SDKMANAGER_JSON_DB
 * that are missing and adds the columns a newer schema brings to an existing table.
 */
public class DbManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "shareframe_sdk.db";
    private static DbManager mInstance;

    private DbManager() {
        // The context comes from SdkManager's app, so that app must be set before the database is
        // first opened.
        super(SdkManager.sharedManager().getApp(), DB_NAME, null, 1);
    }

    public static synchronized DbManager instance() {
        if (mInstance == null) {
            mInstance = new DbManager();
        }
        return mInstance;
    }

    public SQLiteDatabase getDb() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        try {
            // One JSON error ends the whole loop, so tables listed after a malformed entry are not
            // created on this open.
            JSONArray tables = new JSONArray(DbJsonConstant.SDKMANAGER_JSON_DB);
            for (int i = 0; i < tables.length(); i++) {
                makeTable(db, tables.getJSONObject(i));
            }
        } catch (JSONException e) {
            Logger.e(getClass(), "db define error:" + e.getMessage());
        }
    }

    /**
     * Columns are [name, type, default]; type AUTOINCREMENT makes the integer primary key, and the
     * name "primary key" takes its column list from the type.
     */
    private void makeTable(SQLiteDatabase db, JSONObject table) throws JSONException {
        String name = table.getString("table_name");
        JSONArray columns = table.getJSONArray("columns");
        // An empty set means the table does not exist yet; then no alter statements run and the
        // create statement below builds the table with all its columns.
        Set<String> existing = columns(db, name);
        StringBuilder create = new StringBuilder();
        for (int i = 0; i < columns.length(); i++) {
            JSONArray col = columns.getJSONArray(i);
            String def;
            if ("primary key".equals(col.getString(0))) {
                def = "primary key (" + col.getString(1) + ")";
            } else if ("AUTOINCREMENT".equals(col.getString(1))) {
                def = col.getString(0) + " INTEGER PRIMARY KEY AUTOINCREMENT";
            } else {
                // Example: ["count", "INTEGER", "0"] gives "count INTEGER default 0"; an empty
                // third element drops the default clause.
                def = col.getString(0) + " " + col.getString(1) + (col.getString(2).isEmpty() ? "" : " default " + col.getString(2));
                // Only plain columns are added to an existing table; primary key and AUTOINCREMENT
                // entries are never altered in. A failing alter is logged and the loop goes on
                // with the next column.
                if (!existing.isEmpty() && !existing.contains(col.getString(0))) {
                    try {
                        db.execSQL("alter table " + name + " add column " + def);
                    } catch (Exception e) {
                        Logger.w(getClass(), "upgrade " + name + ":" + e.getMessage());
                    }
                }
            }
            create.append(i == 0 ? "" : ",").append(def);
        }
        // On an existing table this does nothing, so the definition built above only matters when
        // the table is new.
        db.execSQL("create table if not exists " + name + " (" + create + ")");
        JSONArray index = table.optJSONArray("index");
        for (int i = 0; index != null && i < index.length(); i++) {
            JSONObject idx = index.getJSONObject(i);
            db.execSQL("create index if not exists " + idx.getString("name") + " on " + name + " (" + idx.getString("columns") + ")");
        }
    }

    /**
     * Column names of a table, empty when it does not exist.
     */
    public static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<String>();
        Cursor cur = db.rawQuery("pragma table_info(" + table + ")", null);
        while (cur.moveToNext()) {
            names.add(cur.getString(cur.getColumnIndex("name")));
        }
        cur.close();
        return names;
    }
}
