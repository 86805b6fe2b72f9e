/*
 * Holds a list of IDataObject rows and walks them with a pointer that starts at -1, before the
 * first row. The rows come from an Android Cursor, a list of raw maps or a ready list. next,
 * moveTo and fixPointer move the pointer. The field readers first translate a field name through
 * the alias map, then read that key from the current row. Paging state feeds canLoadMore: page,
 * page size, the next-source flag and the current-dataset flag. The current row, or a row at a
 * given index, can be wrapped in a one-row ListMapDataSource or DataLayerBase that carries the JS
 * convert file and context set here, or turned into a map or a POJO.
 */
package com.cm.iot.shareframe.datalayer;

import android.database.Cursor;

import com.cm.iot.shareframe.commons.util.database.DbHelper;
import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.interfaces.IActionInterface;
import com.cm.iot.shareframe.datalayer.interfaces.IDataObject;
import com.cm.iot.shareframe.datalayer.interfaces.IDataResult;
import com.cm.iot.shareframe.datalayer.tools.PojoConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据获取结果类
 */
public class ListMapResult implements IDataResult {
    /**
     * Class name that getPojo compares against; when String is requested, the row comes back as
     * JSON text instead of a mapped POJO.
     */
    private static final String STRING_TYPE = "java.lang.String";

    /**
     * -1 means no page has been set yet; canLoadMore then allows loading unless the page size is
     * 0.
     */
    protected int mPage = -1;
    protected int mPageSize = 20;
    protected int mTotal = 0;
    protected boolean mHasNextSource = false;
    // 当前datase 是否可以继续翻页
    private boolean mCanLoadMoreInCurrentDs = false;
    protected Map<String, String> mAlias = null;
    protected Map<String, String> mActionField = null;
    /**
     * Index of the current row; -1 means before the first row, so the first next() moves to 0.
     */
    protected int mPointer = -1;
    protected String mJsConvertFile = null;
    protected Object mJsContext = null;
    protected List<IDataObject> mAllItems;
    protected Map<Integer, IDataObject> mAllItemIndex;
    protected Map<String, Object> mGlobal;

    public ListMapResult() {
        mAllItems = new ArrayList<IDataObject>();
    }

    /**
     * Reads every remaining row of the cursor from its current position and wraps each as a
     * MapObject; the cursor ends after the last row and is not closed here.
     */
    public ListMapResult(Cursor cursor) {
        mAllItems = new ArrayList<IDataObject>();
        while (cursor.moveToNext()) {
            Map<String, Object> row = DbHelper.getResultDictionary(cursor);
            mAllItems.add(new MapObject(row));
        }
        mPointer = -1;
    }

    /**
     * Keeps the given list itself as the backing store, so later addItem and addResult calls
     * change the caller's list too.
     */
    public ListMapResult(List<IDataObject> list) {
        mAllItems = list;
        mPointer = -1;
    }

    /**
     * isRawMap only keeps this overload apart from the List<IDataObject> one, since both erase to
     * List; each map is wrapped in a MapObject as is.
     */
    public ListMapResult(List<Map<String, Object>> list, boolean isRawMap) {
        mAllItems = new ArrayList<IDataObject>();
        for (Map<String, Object> theMap : list) {
            MapObject theObj = new MapObject(theMap);
            mAllItems.add(theObj);
        }
        mPointer = -1;
    }

    @Override
    public final void setPage(int page) {
        mPage = page;
    }

    @Override
    public final int getPage() {
        return mPage;
    }

    @Override
    public final void setPageSize(int pagesize) {
        mPageSize = pagesize;
    }

    @Override
    public void setTotal(int total) {
        mTotal = total;
    }

    @Override
    public int total() {
        return mTotal;
    }

    @Override
    public void setAlias(Map<String, String> alias) {
        mAlias = alias;
    }

    @Override
    public Map<String, String> alias() {
        return mAlias;
    }

    @Override
    public void setActionField(Map<String, String> actionField) {
        mActionField = actionField;
    }

    @Override
    public Map<String, String> actionField() {
        return mActionField;
    }

    @Override
    public IDataObject itemAtIndex(int index) {
        List<IDataObject> items = allItems();
        // Out-of-range indexes, including the -1 start pointer, give null instead of throwing.
        return (index >= 0 && index < items.size()) ? items.get(index) : null;
    }

    @Override
    public void addItem(IDataObject object) {
        mAllItems.add(object);
    }

    @Override
    public void addResult(List<IDataObject> result) {
        mAllItems.addAll(result);
    }

    @Override
    public List<IDataObject> allItems() {
        return mAllItems;
    }

    @Override
    public int count() {
        return mAllItems.size();
    }

    @Override
    public boolean next() {
        boolean moved = false;
        // Advances only while a next row exists: with 3 rows the pointer goes -1, 0, 1, 2, and the
        // fourth call returns false and leaves it at 2.
        if (mPointer + 1 < mAllItems.size()) {
            mPointer++;
            moved = true;
        }
        return moved;
    }

    @Override
    public boolean isPointerAtBegin() {
        return mPointer == -1;
    }

    @Override
    public void fixPointer() {
        // Lets model and getPojo treat the first row as current when next() was never called.
        if (mPointer == -1) {
            mPointer = 0;
        }
    }

    @Override
    public void moveTo(int index) {
        // Clamps into 0..count-1: with 5 rows, moveTo(9) lands on 4 and moveTo(-2) on 0; with no
        // rows the index becomes -1 and then 0.
        if (index >= count()) {
            index = count() - 1;
        }

        if (index < 0) {
            index = 0;
        }

        mPointer = index;
    }

    @Override
    public String rawData() {
        return "";
    }

    @Override
    public Map<String, Object> resultDictionary() {
        Map<String, Object> map = null;
        // Hands back the current row's own map, or null when the list is empty, the pointer is
        // past the end or the row is null.
        if (mPointer < mAllItems.size() && !mAllItems.isEmpty()) {
            IDataObject data = mAllItems.get(mPointer);
            if (data != null) {
                map = data.resultMap();
            }
        }
        return map;
    }

    @Override
    public String nameForField(String field) {
        return "";
    }

    @Override
    public Object objectForField(String field) {
        // The alias map turns the caller's field name into the key stored in the row; names
        // without an alias pass through unchanged.
        String alias = getField(field);
        // Null when the pointer is past the end or the key is absent; otherwise the current row's
        // stored value.
        return mPointer >= mAllItems.size() ? null : mAllItems.get(mPointer).get(alias) == null ? null : mAllItems
                .get(mPointer).get(alias);
    }

    @Override
    public String stringForField(String field, String defaultValue) {
        Object val = objectForField(field);
        String res;

        if (val == null) {
            res = defaultValue;
        } else {
            res = val.toString();
        }

        return res;
    }

    @Override
    public String i18nStringForField(String field, String defaultValue) {
        return stringForField(field, defaultValue);
    }

    @Override
    public int intForField(String field, int defaultValue) {
        Object val = objectForField(field);
        // An empty string falls back to the default, just as null does; any other value is parsed
        // from its toString, so "12" gives 12, while non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        return val == null || val.equals("") ? defaultValue : Integer.valueOf(val.toString()).intValue();
    }

    @Override
    public long longForField(String field, long defaultValue) {
        Object val = objectForField(field);
        // Same rules as intForField, parsed as a long.
        return val == null || val.equals("") ? defaultValue : Long.valueOf(val.toString()).longValue();
    }

    @Override
    public IActionInterface actionForField(String field, Object controller) {
        return null;
    }

    @Override
    public boolean canLoadMore() {
        // With another source still to come, more can always be loaded. Otherwise, a page size of
        // 0 disables paging, an unset page (-1) still allows a first load, and after that the
        // current dataset's flag decides. Example: page 2, size 20, no next source and the flag
        // false gives false.
        boolean result = true;
        if (!hasNextSource()) {
            if (mPageSize == 0) {
                result = false;
            } else {
                if (mPage == -1) {
                    result = true;
                } else {
                    result = canLoadMoreInCurrentDs();
                }
            }
        }
        return result;
    }

    @Override
    public boolean hasNextSource() {
        return mHasNextSource;
    }

    @Override
    public void setHasNextSource(boolean flag) {
        mHasNextSource = flag;
    }

    @Override
    public void setCanLoadMoreInCurrentDs(boolean flag) {
        mCanLoadMoreInCurrentDs = flag;
    }

    @Override
    public boolean canLoadMoreInCurrentDs() {
        return mCanLoadMoreInCurrentDs;
    }

    protected String getField(String field) {
        // Falls back to the original name when there is no alias map or no entry for this field.
        if (mAlias != null) {
            String alias = mAlias.get(field);
            if (alias != null) {
                field = alias;
            }
        }
        return field;
    }

    protected ListMapDataSource makeDataSourceWithCurrentRecord() {
        return makeDataSourceWithIndex(mPointer);
    }

    /**
     * Puts one row into a new ListMapDataSource that shares this result's JS convert file and
     * context, then calls nextPageWithCompletion(null) on it before returning it. An invalid index
     * logs an error and gives null.
     */
    protected ListMapDataSource makeDataSourceWithIndex(int index) {
        ListMapDataSource source;
        IDataObject record = itemAtIndex(index);
        if (record != null) {
            List<IDataObject> res = new ArrayList<IDataObject>();
            res.add(record);
            source = new ListMapDataSource(res);
            source.setJsConvertorFile(mJsConvertFile);
            if (mJsContext != null) {
                source.setJsContext(mJsContext);
            }
            source.nextPageWithCompletion(null);
        } else {
            Logger.e(getClass(), "No valid record to make datasource");
            source = null;
        }
        return source;
    }

    @Override
    public DataLayerBase makeDataLayerWithCurrentRecord(String name) {
        return makeDataLayerWithIndex(name, mPointer);
    }

    @Override
    public DataLayerBase makeDataLayerWithIndex(String name, int index) {
        // An invalid index still yields a DataLayerBase, with the null source added under the
        // given name.
        ListMapDataSource ds = makeDataSourceWithIndex(index);
        DataLayerBase dl = new DataLayerBase();
        dl.addDataSource(name, ds);
        return dl;
    }

    @Override
    public void setJsConvertFile(String jsfile) {
        mJsConvertFile = jsfile;
    }

    @Override
    public void setJsContext(Object context) {
        mJsContext = context;
    }

    public Map<String, Object> model() {

        // Moves an unset pointer to 0 first, so calling model before next() returns the first
        // row's map; an empty result gives null.
        fixPointer();

        IDataObject item = itemAtIndex(mPointer);
        return item == null ? null : item.resultMap();
    }

    @Override
    public <T> T getPojo(Class<T> pojoClass) {

        T obj = null;
        fixPointer();

        IDataObject item = itemAtIndex(mPointer);
        if (null == item) {
            return obj;
        }

        Map<String, Object> mapResult = item.resultMap();

        // A String target turns the row map into a JSON object string; any other class, null
        // included, goes to PojoConverter.map2pojo.
        if ((null != pojoClass) && (pojoClass.getName().equals(STRING_TYPE))) {

            JSONObject jsonRet = new JSONObject(mapResult);
            obj = (T) jsonRet.toString();
        } else {
            obj = PojoConverter.map2pojo(mapResult, pojoClass);
        }

        return obj;
    }

    @Override
    public void setGlobal(Map<String, Object> global) {
        mGlobal = global;
    }

    @Override
    public Map<String, Object> getGlobal() {
        return mGlobal;
    }
}
