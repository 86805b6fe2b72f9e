/*
 * Contract for a fetched result: a list of IDataObject records with a movable pointer (next,
 * moveTo, fixPointer, isPointerAtBegin) that the typed field readers work against. It also carries
 * paging state (page, page size, total, load-more flags), field alias and action maps, a global
 * map, and JS context and converter settings. It can build a DataLayerBase from the current record
 * or from a given index.
 */
package com.cm.iot.shareframe.datalayer.interfaces;

import com.cm.iot.shareframe.datalayer.DataLayerBase;

import java.util.List;
import java.util.Map;

public interface IDataResult {
	
	List<IDataObject> allItems();

	void addResult(List<IDataObject> result);
	
	String stringForField(String field, String def);
	
	int intForField(String field, int def);
	
	long longForField(String field, long def);
	
	String i18nStringForField(String field, String def);
	
	Object objectForField(String field);
	
	String nameForField(String field);
	
	IActionInterface actionForField(String field, Object ds);
	
	int count();
	
	int total();

	void setTotal(int total);
	
	void setCanLoadMoreInCurrentDs(boolean flag);

	boolean canLoadMoreInCurrentDs();

	<T> T getPojo(Class<T> dataClass);
	
	IDataObject itemAtIndex(int i);
	
	boolean next();

	
	void fixPointer();
	
	boolean isPointerAtBegin();
	
	void moveTo(int i);
	
	boolean canLoadMore();


	 	/**
	 	 * getGlobal and setGlobal exchange a whole map rather than single entries.
	 	 */
	 	Map<String, Object> getGlobal();

		void setGlobal(Map<String, Object> global);
	
	
	int getPage();
	
	void setPage(int page);
	
	
	boolean hasNextSource() ;
	
	
	void addItem(IDataObject item);
	
	void setAlias(Map<String, String> alias);
	
	Map<String, String> alias();
	
	void setActionField(Map<String, String> actionField) ;
	
	Map<String, String> actionField();
	
	void setHasNextSource(boolean hasNext);
	
	void setJsContext(Object jsContext);
	
	
	void setPageSize(int pageSize);
	
	void setJsConvertFile(String jsFile);
	
	String rawData();
	
	public Map<String, Object> resultDictionary() ;
	
	public DataLayerBase makeDataLayerWithCurrentRecord(String name);
	
	DataLayerBase makeDataLayerWithIndex(String name, int index) ;
}
