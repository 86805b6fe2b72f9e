/*
 * Stores plugin-scoped string values in the SQLite table keymap, one namespace per entity id. Each
 * instance fixes its entity id in the constructor: reads and deletes filter on it through a
 * prebuilt where fragment, and set writes it as a column. Every call fetches the database from
 * DbManager anew. Each operation catches any exception, logs a warning and falls back to false, an
 * empty string or no effect, and defaultInstance lazily creates one shared instance for entity 0.
 */
package com.cm.iot.shareframe.datalayer.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cm.iot.shareframe.commons.util.logger.Logger;

public class KeyValueMap {
	private final String 	TABLE			= "keymap";
	/**
	 * Volatile so that threads which skip the lock see the fully built instance.
	 */
	private static volatile	KeyValueMap 	mDefaultInstance = null;

	private int 				mEntityId 		= 0;
	/**
	 * Spliced into the SQL as text, so entity 7 gives the where clause "where  entity_id=7 and
	 * plugin=? and key=?".
	 */
	private String 				mEntityWc 		= "";

	/**
	 * Shared instance for entity 0.
	 */
	public static KeyValueMap defaultInstance() {
		if (mDefaultInstance == null) {
			synchronized (KeyValueMap.class) {
				if (mDefaultInstance == null) {
					mDefaultInstance = new KeyValueMap(0);
				}
			}
		}
		return mDefaultInstance;
	}
	
	public KeyValueMap(int entity_id) {
		mEntityId 		= entity_id;
		mEntityWc 		= " entity_id=" + entity_id;
	}
	
	private SQLiteDatabase getDb() {
		return DbManager.instance().getDb();
	}
	
	public boolean exist(String key, String plugin) {
		boolean isExist = false;
		
		try {
			// The bind arguments go plugin then key, which is the reverse of the method's
			// parameter order.
			Cursor res = this.getDb().rawQuery("SELECT COUNT(*) FROM " + TABLE + " where " + mEntityWc + " and plugin=? and key=?", new String[] { plugin, key });
			
			// only a cursor holding a zero count means "not existing"
			if (res != null && res.moveToFirst() && res.getInt(0) == 0) {
				res.close();
			} else {
				if(res != null) {
					res.close();
				}
				isExist = true;
			}
		} catch (Exception e) {
			Logger.w(this.getClass(), "" + e.getMessage());
		}
		
		return isExist;
	}
	
	public String get(String key, String plugin) {
		String value = "";
		try {
			Cursor res = this.getDb().rawQuery("SELECT value FROM " + TABLE + " where " + mEntityWc + " and plugin=? and key=?", new String[] { plugin, key });
			
			if (res != null && res.moveToFirst()) {
				value = res.getString(0);
				res.close();
			} else if(res != null) {
				res.close();
			}
		} catch (Exception e) {
			Logger.w(this.getClass(), "" + e.getMessage());
		}
		return value;
	}
	
	/**
	 * SQLite REPLACE drops any row that conflicts on a unique constraint before inserting, so
	 * repeated calls overwrite the value when such a constraint covers these columns.
	 */
	public void set(String value, String key, String plugin) {
		try {
			String sql 	= " replace into " + TABLE + " (entity_id, plugin, key, value) values (?,?,?,?) ";
			Object[] paras 	= new Object[] {
					this.mEntityId,
					plugin,
					key,
					value
			};
			
			this.getDb().execSQL(sql, paras);
		} catch (Exception e) {
			Logger.w(this.getClass(), "" + e.getMessage());
		}
	}
	
	public void del(String key, String plugin) {
		try {
			String sql = "delete from " + TABLE + " where " + mEntityWc + " and plugin=? and key=?";
			this.getDb().execSQL(sql, new Object[] { plugin, key });
		} catch (Exception e) {
			Logger.w(this.getClass(), "" + e.getMessage());
		}
	}
	
}
