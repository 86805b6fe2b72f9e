package com.cm.iot.shareframe.commons.util.database;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public final class DbHelper {
	private DbHelper() {
	}

	/**
	 * The cursor's current row as column name to value (Long, Double, String, byte[] or null). The
	 * cursor is neither moved nor closed.
	 */
	public static Map<String, Object> getResultDictionary(Cursor cursor) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Object value;
			switch (cursor.getType(i)) {
				case Cursor.FIELD_TYPE_INTEGER:
					value = cursor.getLong(i);
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					value = cursor.getDouble(i);
					break;
				case Cursor.FIELD_TYPE_BLOB:
					value = cursor.getBlob(i);
					break;
				case Cursor.FIELD_TYPE_STRING:
					value = cursor.getString(i);
					break;
				default:
					value = null;
					break;
			}
			row.put(cursor.getColumnName(i), value);
		}
		return row;
	}
}
