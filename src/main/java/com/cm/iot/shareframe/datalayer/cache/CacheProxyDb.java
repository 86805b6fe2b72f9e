/*
 * Keeps the response cache in the SQLite database from DbManager through one lazily made instance.
 * updateListCache writes a page in one transaction: it upserts the page row, rewrites or extends
 * its order rows, and upserts each item by key. Reads either join the order rows back to the item
 * table by list_order or query the item table directly with a caller's where clause. value and
 * items run the queries, logging errors and returning null or an empty list. Expiry is stored per
 * row and compared with now() by readers, while setExpireForApi and deleteExpiredTempCache act on
 * it in bulk.
 */
package com.cm.iot.shareframe.datalayer.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cm.iot.shareframe.commons.util.language.Json2Std;
import com.cm.iot.shareframe.commons.util.language.MapHelper;
import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.db.DbManager;
import com.cm.iot.shareframe.datalayer.tools.MemberWrapper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 缓存数据库。
 * <p>
 * A list request (the MD5 of its url) has one cp_list_request_mstr row per page with the page's
 * global vars, expiry and tick; cp_list_requestd_det keeps the order of the page's items. The items
 * live in one table per Api (tableNameForApi) with their key, member, full JSON in _data and every
 * plain field as a column, so where conditions can search them. A detail request is one
 * cp_detail_cache row. Rows are kept per member (MemberWrapper). Expiry is in epoch seconds; 0 never
 * expires.
 */
public class CacheProxyDb {
    public static String kNdCacheFieldTick = "tick";

    private static final String kListMstr = "cp_list_request_mstr";
    private static final String kListDet = "cp_list_requestd_det";
    private static final String kDetail = "cp_detail_cache";
    private static final String kInform = "cp_inform";

    private static CacheProxyDb mInstance;
    private final SQLiteDatabase mDb;

    private CacheProxyDb(SQLiteDatabase db) {
        mDb = db;
    }

    public static synchronized CacheProxyDb instance() {
        if (mInstance == null) {
            mInstance = new CacheProxyDb(DbManager.instance().getDb());
        }
        return mInstance;
    }

    /**
     * Scopes reads and writes of page, item and detail rows to the current member; the bulk
     * deletes, expiry updates, informs and condition queries without memberRestrict ignore it.
     */
    private static String member() {
        return MemberWrapper.instance().memberId();
    }

    static long now() {
        // Returns epoch seconds, truncated, so 12,999 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * First column of the first row, null when there is none or the query fails.
     */
    private String value(String sql, String... args) {
        Cursor cur = null;
        try {
            cur = mDb.rawQuery(sql, args);
            // Callers such as cacheResult take a null here as nothing cached.
            return cur.moveToFirst() ? cur.getString(0) : null;
        } catch (Exception e) {
            Logger.w(getClass(), "" + e.getMessage());
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Rows selected as (_key, _data), each turned back into its item map.
     */
    private List<Map<String, Object>> items(String sql, String... args) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Cursor cur = null;
        try {
            cur = mDb.rawQuery(sql, args);
            while (cur.moveToNext()) {
                // Column 1 holds the item's stored JSON, and the parsed map is wrapped so that
                // _key can be added from its own column.
                Map<String, Object> item = new HashMap<String, Object>(new Json2Std(cur.getString(1)).getResultMap());
                item.put("_key", cur.getString(0));
                MapHelper.mapValueLongToString(item);
                list.add(item);
            }
        } catch (Exception e) {
            // A read error ends the loop, and the rows read so far are returned.
            Logger.w(getClass(), "" + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    public String tableNameForApi(Api api) {
        // Every non-word character becomes an underscore, so ns user.v2 and name list-all give
        // cp_list_user_v2_list_all.
        return ("cp_list_" + api.ns + "_" + api.name).replaceAll("\\W", "_");
    }

    private String listTable(Api api) {
        String table = tableNameForApi(api);
        // Runs on every call, so an Api's item table exists before any read or write;
        // updateListCache adds the columns for item fields later.
        mDb.execSQL("create table if not exists " + table
                + " (_seq INTEGER PRIMARY KEY AUTOINCREMENT, _key varchar default '', _member_id varchar default '0', _data text default '')");
        return table;
    }

    // ---------------- list cache ----------------

    /**
     * Stores one page of a list request. A normal request replaces the page's items; an
     * increment request adds to them. Items with the same key are one row per member.
     */
    public synchronized void updateListCache(String request, Api api, String lastSeq, int page, List<Map<String, Object>> items,
                                             Map<String, Object> global, String keyField, long expire, long tick, boolean increment) {
        // The existing columns are loaded once here and extended as new item fields appear.
        String table = listTable(api);
        Set<String> columns = DbManager.columns(mDb, table);
        String member = member();
        // Everything below is one transaction, and endTransaction without setTransactionSuccessful
        // rolls it all back if any step throws.
        mDb.beginTransaction();
        try {
            // There is one page row per request, page and member; a found row is updated in place,
            // so its req id stays the link to the order rows.
            String req = value("select req from " + kListMstr + " where request=? and page=? and _member_id=?", request, String.valueOf(page), member);
            ContentValues mstr = new ContentValues();
            mstr.put("api_ns", api.ns);
            mstr.put("api_name", api.name);
            mstr.put("last_seq", lastSeq);
            mstr.put("global", new JSONObject(global).toString());
            mstr.put("expire", expire);
            mstr.put("tick", tick);
            if (req == null) {
                mstr.put("request", request);
                mstr.put("page", page);
                mstr.put("_member_id", member);
                // The new row id becomes req, the key that the order rows point to.
                req = String.valueOf(mDb.insert(kListMstr, null, mstr));
            } else {
                mDb.update(kListMstr, mstr, "req=?", new String[]{req});
            }
            int order = 0;
            if (increment) {
                // Increment mode appends: with 20 order rows already stored, new items get orders
                // 20, 21 and so on.
                order = Integer.parseInt(value("select count(*) from " + kListDet + " where request_seq=?", req));
            } else {
                // items without a key belong to this page only
                mDb.execSQL("delete from " + table + " where _key='' and _seq in (select cache_seq from " + kListDet + " where request_seq=?)", new Object[]{req});
                mDb.execSQL("delete from " + kListDet + " where request_seq=?", new Object[]{req});
            }
            for (Map<String, Object> item : items) {
                ContentValues row = new ContentValues();
                for (Map.Entry<String, Object> e : item.entrySet()) {
                    String col = e.getKey();
                    Object val = e.getValue();
                    // Nested maps and lists, names starting with an underscore and names
                    // containing a double quote stay only in _data and get no column.
                    if (val instanceof Map || val instanceof List || col.startsWith("_") || col.contains("\"")) {
                        continue;
                    }
                    if (!columns.contains(col)) {
                        // An unseen field becomes a new untyped column, and it is added to the set
                        // so it is not added twice.
                        mDb.execSQL("alter table " + table + " add column \"" + col + "\"");
                        columns.add(col);
                    }
                    // Quoting lets field names with spaces or SQL keywords work as columns.
                    col = "\"" + col + "\"";
                    if (val == null) {
                        row.putNull(col);
                    } else if (val instanceof Integer || val instanceof Long) {
                        row.put(col, ((Number) val).longValue());
                    } else if (val instanceof Number) {
                        row.put(col, ((Number) val).doubleValue());
                    } else if (val instanceof Boolean) {
                        row.put(col, (Boolean) val);
                    } else {
                        row.put(col, val.toString());
                    }
                }
                // With no key field, or no value for it, the key is empty, and each such item is
                // inserted as a new row.
                String key = keyField == null ? "" : MapHelper.getStringValueByKey(item, keyField, "");
                row.put("_key", key);
                row.put("_member_id", member);
                row.put("_data", new JSONObject(item).toString());
                // A keyed item already stored for this member is updated in place and keeps its
                // _seq, so every page listing it sees the new data.
                String seq = key.isEmpty() ? null : value("select _seq from " + table + " where _key=? and _member_id=?", key, member);
                if (seq == null) {
                    seq = String.valueOf(mDb.insert(table, null, row));
                } else {
                    mDb.update(table, row, "_seq=?", new String[]{seq});
                }
                // Links the item to this page at its position, and replace drops any row it
                // conflicts with under the table's constraints.
                mDb.execSQL("replace into " + kListDet + " (request_seq, cache_seq, list_order) values (?,?,?)", new Object[]{req, seq, order++});
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * A field of the page row of a list request, null when the page is not cached.
     */
    public String listRequestField(String field, String request, int page) {
        // field is pasted into the SQL, so it must be a column name such as expire, last_seq,
        // global or tick.
        return value("select " + field + " from " + kListMstr + " where request=? and page=? and _member_id=?", request, String.valueOf(page), member());
    }

    public List<Map<String, Object>> arrayOfListRequest(String request, Api api, String lastSeq, int page, int pageSize) {
        String table = listTable(api);
        // Items come back in list_order, and if the page has no row for this member the subquery
        // is null and the list is empty.
        return items("select t._key, t._data from " + kListDet + " d join " + table + " t on d.cache_seq=t._seq where d.request_seq=(select req from "
                + kListMstr + " where request=? and page=? and _member_id=?) order by d.list_order", request, String.valueOf(page), member());
    }

    /**
     * _page, _total and _last_seq of the cached page.
     */
    public Map<String, Object> globalVarForListRequest(String request, String lastSeq, int page) {
        Map<String, Object> global = new HashMap<String, Object>(new Json2Std(listRequestField("global", request, page)).getResultMap());
        MapHelper.mapValueLongToString(global);
        return global;
    }

    public Map<String, Object> dataForListRequest(String key, Api api) {
        // Returns null when the item is not cached for this member.
        List<Map<String, Object>> list = items("select _key, _data from " + listTable(api) + " where _key=? and _member_id=?", key, member());
        return list.isEmpty() ? null : list.get(0);
    }

    private String where(String wc, boolean memberRestrict) {
        // 1=1 lets each condition start with and, and wc is wrapped in parentheses so an or inside
        // it stays grouped ahead of the member test: a=1 or b=2 gives where 1=1 and (a=1 or b=2)
        // and _member_id=?.
        return " where 1=1" + (wc == null || wc.isEmpty() ? "" : " and (" + wc + ")") + (memberRestrict ? " and _member_id=?" : "");
    }

    private String[] memberArgs(boolean memberRestrict) {
        // Supplies the one placeholder value that where adds, or none.
        return memberRestrict ? new String[]{member()} : new String[0];
    }

    public List<Map<String, Object>> listResultWithCondition(String wc, Api api, boolean memberRestrict, int page, int pageSize) {
        // page is zero-based, so size 20 and page 2 give limit 20 offset 40, and a size of 0 or
        // less returns every match.
        String limit = pageSize > 0 ? " limit " + pageSize + " offset " + page * pageSize : "";
        // Rows are ordered by _seq, the order items were first inserted, since updates keep _seq.
        return items("select _key, _data from " + listTable(api) + where(wc, memberRestrict) + " order by _seq" + limit, memberArgs(memberRestrict));
    }

    public int listResultCountWithCondition(String wc, Api api, boolean memberRestrict) {
        String count = listResultFieldWithCondition("count(*)", wc, api, memberRestrict);
        // A missing count, as from a failed query, reads as 0.
        return count == null ? 0 : Integer.parseInt(count);
    }

    public String listResultFieldWithCondition(String field, String wc, Api api, boolean memberRestrict) {
        return value("select " + field + " from " + listTable(api) + where(wc, memberRestrict) + " limit 1", memberArgs(memberRestrict));
    }

    public String tickForListRequest(String request) {
        // The tick of page 0 stands for the whole request.
        return listRequestField(kNdCacheFieldTick, request, 0);
    }

    public synchronized void deleteListCache(Api api) {
        // The order rows go first because they are found through the page rows deleted next.
        mDb.execSQL("delete from " + kListDet + " where request_seq in (select req from " + kListMstr + " where api_ns=? and api_name=?)", new Object[]{api.ns, api.name});
        mDb.execSQL("delete from " + kListMstr + " where api_ns=? and api_name=?", new Object[]{api.ns, api.name});
        // The item table is emptied for all members, not just the current one.
        mDb.execSQL("delete from " + listTable(api));
    }

    // ---------------- detail cache ----------------

    public String detailCache(String key, Api api) {
        return value("select data from " + kDetail + " where api_ns=? and api_name=? and key=? and member_id=?", api.ns, api.name, key, member());
    }

    public String detailCacheForRequest(String request) {
        return detailCacheField("data", request);
    }

    public List<String> detailCacheList(Api api, List<String> keys) {
        List<String> list = new ArrayList<String>();
        for (String key : keys) {
            // Gives one entry per key in the same order, with null for a key not cached.
            list.add(detailCache(key, api));
        }
        return list;
    }

    public String detailCacheField(String field, String request) {
        return value("select " + field + " from " + kDetail + " where request=? and member_id=?", request, member());
    }

    public void updateDetailCache(String request, Api api, String key, String data, long expire, long tick) {
        ContentValues row = new ContentValues();
        row.put("request", request);
        row.put("member_id", member());
        row.put("api_ns", api.ns);
        row.put("api_name", api.name);
        row.put("key", key);
        row.put("data", data);
        row.put("expire", expire);
        row.put("tick", tick);
        // replace inserts the row and drops any row it conflicts with under the table's
        // constraints.
        mDb.replace(kDetail, null, row);
    }

    public void deleteDetailCache(Api api) {
        mDb.execSQL("delete from " + kDetail + " where api_ns=? and api_name=?", new Object[]{api.ns, api.name});
    }

    // ---------------- expiry and informs ----------------

    /**
     * Marks every cached list and detail of the Api expired, so the next read asks the server.
     */
    public void setExpireForApi(Api api) {
        if (api == null) {
            return;
        }
        Object[] args = {api.ns, api.name};
        // 1 lies in the past and is above 0, so cacheResult reports these rows as needing refresh
        // and deleteExpiredTempCache removes them; 0 would mean never expire.
        mDb.execSQL("update " + kListMstr + " set expire=1 where api_ns=? and api_name=?", args);
        mDb.execSQL("update " + kDetail + " set expire=1 where api_ns=? and api_name=?", args);
    }

    public synchronized void deleteExpiredTempCache() {
        Object[] now = {now()};
        // The order rows go first, while the expired page rows that find them still exist; item
        // rows in the Api tables are kept.
        mDb.execSQL("delete from " + kListDet + " where request_seq in (select req from " + kListMstr + " where expire>0 and expire<=?)", now);
        mDb.execSQL("delete from " + kListMstr + " where expire>0 and expire<=?", now);
        mDb.execSQL("delete from " + kDetail + " where expire>0 and expire<=?", now);
    }

    public void addInformWithApiNs(Api api, String param) {
        // Stored with entity_id 0, with param kept as text that informList parses back.
        mDb.execSQL("replace into " + kInform + " (entity_id, api_ns, api_name, param) values (0,?,?,?)", new Object[]{api.ns, api.name, param});
    }

    public void deleteInformWithApiNs(Api api) {
        mDb.execSQL("delete from " + kInform + " where api_ns=? and api_name=?", new Object[]{api.ns, api.name});
    }

    /**
     * Each inform as ApiNs, ApiName and Param (its JSON text parsed into a map).
     */
    public List<Map<String, Object>> informList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Cursor cur = mDb.rawQuery("select api_ns, api_name, param from " + kInform, null);
        while (cur.moveToNext()) {
            Map<String, Object> inform = new HashMap<String, Object>();
            inform.put("ApiNs", cur.getString(0));
            inform.put("ApiName", cur.getString(1));
            inform.put("Param", new Json2Std(cur.getString(2)).getResultMap());
            list.add(inform);
        }
        cur.close();
        return list;
    }
}
