/*
 * Queues HTTP requests in two SQLite tables so they can be replayed later, and lists or deletes
 * the queued requests per API. The master table holds one row per API namespace and name: its seq,
 * a needLogin flag and a related cache API. The detail table holds one row per stored request,
 * linked to its master through pendingType. sendRequest sends at once, or stores the request when
 * login is required and absent or when the send fails. Storing starts a background worker that
 * calls sendPendingJob, which resends every queued request, removes the ones that succeed and
 * expires their related cache entries.
 */
package com.cm.iot.shareframe.datalayer.pending;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.cm.iot.shareframe.commons.util.language.Json2Std;
import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.core.restful.IHttpClientInterface;
import com.cm.iot.shareframe.datalayer.cache.Api;
import com.cm.iot.shareframe.datalayer.cache.CacheProxyDb;
import com.cm.iot.shareframe.datalayer.db.DbManager;
import com.cm.iot.shareframe.datalayer.interfaces.ICallbackable;
import com.cm.iot.shareframe.datalayer.network.HttpWrapper;
import com.cm.iot.shareframe.datalayer.tools.ActionCallBack;
import com.cm.iot.shareframe.datalayer.tools.MemberWrapper;
import com.cm.iot.shareframe.datalayer.tools.WorkerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingRequest
{
	/**
	 * Detail rows carry key, ref, url, method, fields and a deleted flag; every per-API query
	 * below joins or filters detail rows by pendingType = master seq.
	 */
	private static final String kMasterTable = "pendingRequest_mstr";
	private static final String kDetailTable = "pendingRequest_det";
	private SQLiteDatabase mDb;
	private boolean mNeedLogin;
	private Api mPendingApi;
	private Api mRelateCacheApi;
	/**
	 * Defaults to true: a save with an already queued key inserts a second row, and only when this
	 * is false does it overwrite the existing row.
	 */
	private boolean mDuplicate = true;
	private String mReferenceType; 
	/**
	 * Volatile so the double-checked locking in daemonInstance sees a fully built instance; the
	 * shared instance is created with no API set.
	 */
	static volatile PendingRequest mDaemonInstance = null;
	
	public static PendingRequest daemonInstance()
	{
		if (mDaemonInstance == null) {
			synchronized (PendingRequest.class) {
				if (mDaemonInstance == null)
					mDaemonInstance = new PendingRequest();
			}

		}

		return mDaemonInstance;
	}

	public static PendingRequest initWithApi(Api api)
	{
		return initWithApi(api, true);
	}

    public static PendingRequest initWithApi(Api api, String referenceType)
    {
        return initWithApi(api, referenceType, true);
    }
	/**
	 * needLogin is always false and the related cache API null here, so callers must set them
	 * before the first save, because createPendingTypeIfNotExist copies both into the master row.
	 */
	public static PendingRequest initWithApi(Api api, boolean allowDuplicate)
	{
		PendingRequest pendingRequest = new PendingRequest();
		pendingRequest.setApi(api);
		pendingRequest.setReferenceType(null);
		pendingRequest.setNeedLogin(false);
		pendingRequest.setRelateCacheApi(null);
		pendingRequest.setAllowDuplicate(allowDuplicate);

		return pendingRequest;
	}

	public static PendingRequest initWithApi(Api api, String referenceType, boolean allowDuplicate)
	{
		PendingRequest pendingRequest = new PendingRequest();
		pendingRequest.setApi(api);
		pendingRequest.setReferenceType(referenceType);
		pendingRequest.setNeedLogin(false);
		pendingRequest.setRelateCacheApi(null);
		pendingRequest.setAllowDuplicate(allowDuplicate);

		return pendingRequest;
	}

	/**
	 * Opens the database handle lazily from DbManager and reuses it for every later call on this
	 * instance.
	 */
	private SQLiteDatabase getDb()
	{
		if (mDb == null)
			mDb = DbManager.instance().getDb();

		return mDb;
	}
	
	/**
	 * Returns false when this API has no master row (getPendingType gives 0), when no detail row
	 * has the key, or when the query throws.
	 */
	public boolean existPendingRequestKey(String key)
	{
		boolean result = false;
		int seq = getPendingType();
		if(seq > 0){
            StringBuffer sb = new StringBuffer();
            sb.append("select count(*) from " + kDetailTable + " where pendingType = " + seq + " and key=?");

            try
            {
                SQLiteDatabase db = getDb();
                Cursor cur = db.rawQuery(sb.toString(), new String[] { String.valueOf(key) });
                if (cur != null)
                {
                    if (cur.moveToFirst() && cur.getInt(0) > 0)
                    {
                        result = true;
                    }

                    cur.close();
                }
            }
            catch (Exception ex)
            {
                Logger.w(getClass(), "" + ex.getMessage());
            }
		}
		return result;
	}
	
	/**
	 * Looks up this API's master seq by namespace and name; it returns 0 when no row matches or
	 * the query fails, and the callers read 0 as "no pending type".
	 */
	private int getPendingType()
	{
		int result = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("select seq from " + kMasterTable + " where api_ns=? and api_name=?");
		try
		{
			SQLiteDatabase db = getDb();
			Cursor cur = db.rawQuery(sb.toString(), new String[] { String.valueOf(mPendingApi.ns), String.valueOf(mPendingApi.name) });
			if (cur != null)
			{
				if (cur.moveToFirst())
				{
					result = cur.getInt(0);
				}

				cur.close();
			}
		}
		catch (Exception ex)
		{
			Logger.w(getClass(), "" + ex.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Creates or refreshes this API's master row and returns its seq. An existing row gets the
	 * current needLogin flag and related cache API written over it; a new row is inserted and its
	 * seq is read back as the table's max(seq). It returns 0 if any step throws, because the error
	 * is only logged.
	 */
	private int createPendingTypeIfNotExist(IHttpClientInterface client)
	{
		int mstSeq = 0;
		int needLogin = 0;
		if (isNeedLogin())
			needLogin = 1;

		if (client != null)
			client.getFinalUrl();
		
		Api cpApi = getRelateCacheApi();
		// A blank Api stands in when no related cache API is set, so the cp_api columns are still
		// written.
		if (cpApi == null)
			cpApi = new Api();

		String sql = "select seq from " + kMasterTable + " where api_ns=? and api_name=?";
		try
		{
			SQLiteDatabase db = getDb();
			Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(mPendingApi.ns), String.valueOf(mPendingApi.name) });
			if (cur != null && cur.moveToFirst()){
				mstSeq = cur.getInt(0);
				cur.close();
				sql = "update " + kMasterTable + " set needLogin=" + needLogin + ",cp_api_ns=?,cp_api_name=? where seq=" + mstSeq;
				db.execSQL(sql, new Object[] { String.valueOf(cpApi.ns), String.valueOf(cpApi.name) });
			}
			else{
				if (cur != null)
					cur.close();
				sql = "insert into " + kMasterTable + "(api_ns,api_name,cp_api_ns,cp_api_name,needLogin) values (?,?,?,?,"+ needLogin + ")";
				db.execSQL(sql, new Object[] { String.valueOf(mPendingApi.ns), String.valueOf(mPendingApi.name), String.valueOf(cpApi.ns), String.valueOf(cpApi.name) });

				sql = "select max(seq) from " + kMasterTable;
				try
				{
					cur = db.rawQuery(sql, null);
					if (cur != null)
					{
						if (cur.moveToFirst())
						{
							mstSeq = cur.getInt(0);
						}

						cur.close();
					}
				}
				catch (Exception ex)
				{
					Logger.w(getClass(), "" + ex.getMessage());
				}
			}
		}
		catch (Exception ex)
		{
			Logger.w(getClass(), "" + ex.getMessage());
		}
		return mstSeq;
	}
	
	public boolean sendRequest(IHttpClientInterface client, String key)
	{
		return sendRequest(client, key, getReferenceType());
	}
	
	/**
	 * Returns true only when the request is sent without error. When login is required and the
	 * member is logged out, the request is stored without being sent, and a failed send is stored
	 * as well; both cases return false. The client must not be null when sending, since
	 * sendRequest is called on it directly.
	 */
	public boolean sendRequest(IHttpClientInterface client, String key, String reference)
	{
		boolean result = false;
		if (isNeedLogin() && !MemberWrapper.instance().isLogin()){
			savePendingRequest(client, key, reference);
		}
		else
		{
			client.sendRequest();
            if (client.isError())
            {
                savePendingRequest(client, key, reference);
            }
			else{
				// A successful write marks the related API's cached responses expired, so the next
				// read fetches fresh data.
				setCacheProxyExpire();
				result = true;
			}
		}
		return result;
	}

	public void setCacheProxyExpire()
	{
		setCacheProxyExpire(getRelateCacheApi());
	}

	public void setCacheProxyExpire(Api relateCacheApi)
	{
		CacheProxyDb.instance().setExpireForApi(relateCacheApi);
	}

	/**
	 * The master row is ensured first, so mstSeq is valid before the key lookup, which reads the
	 * same row. Example: with allowDuplicate false and key "a" already queued, the row's fields,
	 * ref, method and url are overwritten; otherwise a new row is inserted. Errors from the final
	 * execSQL are not caught and reach the caller.
	 */
	public void savePendingRequest(IHttpClientInterface client, String key, String reference)
	{
		int mstSeq = createPendingTypeIfNotExist(client);
		boolean existKey = existPendingRequestKey(key);
		
		String method = client.getMethodString();
		String postField = client.getPostFields();	
		String url = client.getFinalUrl();
		
		String sql;
		Object[] args;
		if (existKey && !allowDuplicate())
		{
			sql = "update " + kDetailTable + " set fields=?,ref=?,method=?,url=? where pendingType=" + mstSeq + " and key=?";
			args = new Object[] { String.valueOf(postField), String.valueOf(reference), String.valueOf(method), String.valueOf(url), String.valueOf(key) };
		}
		else
		{
			sql = "insert into " + kDetailTable + "(pendingType,key,ref,url,method,fields) values (" + mstSeq + ",?,?,?,?,?)";
			args = new Object[] { String.valueOf(key), String.valueOf(reference), String.valueOf(url), String.valueOf(method), String.valueOf(postField) };
		}
		getDb().execSQL(sql, args);
		
		// Each save starts a replay worker, so a stored request is retried without any further
		// call from the caller.
		notifyJob();
	}
	
	/**
	 * Deletes by the detail row's own seq, whichever API the row belongs to.
	 */
	public void deletePendingByInnerSeq(int seq)
	{
		String sql = "delete from " + kDetailTable + " where seq=" + seq;		
		getDb().execSQL(sql);
	}

	public void deletePendingByKey(String key)
	{
		int mstSeq = getPendingType();
		String sql = "delete from " + kDetailTable + " where pendingType=" + mstSeq + " and key=?";
		getDb().execSQL(sql, new Object[] { String.valueOf(key) });
	}
	
	public void deletePendingByReference(String ref)
	{
		int mstSeq = getPendingType();
		String sql = "delete from " + kDetailTable + " where pendingType=" + mstSeq + " and ref=?";
		getDb().execSQL(sql, new Object[] { String.valueOf(ref) });
	}
	
	/**
	 * Detail rows go first and the master row second, which leaves no detail rows pointing at a
	 * missing master seq.
	 */
	public void deleteAllPendingJob()
	{
		int mstSeq = getPendingType();
		String sql = "delete from " + kDetailTable + " where pendingType=" + mstSeq;		
		getDb().execSQL(sql);
		
		sql = "delete from " + kMasterTable + " where seq=" + mstSeq;		
		getDb().execSQL(sql);
	}
	
	public List<Map<String, Object>> allPendingJob()
	{
		return listPendingJob(getReferenceType(), 0, 0);
	}
	
	public List<Map<String, Object>> allPendingJob(String refernceType)
	{
		return listPendingJob(refernceType, 0, 0);
	}
	
	public List<Map<String, Object>> listPendingJobPage(int page, int pageSize)
	{
		return listPendingJob(getReferenceType(), page, pageSize);
	}
	
	/**
	 * A non-null reference also replaces mReferenceType, which changes later total() counts. An
	 * empty reference adds no ref filter. page is zero-based and pageSize 0 means no limit: page 2
	 * with size 10 gives "limit 10 offset 20". Rows come newest first by detail seq. Each row's
	 * stored fields JSON is parsed into one map, and the other columns are not returned. On a
	 * query error the rows read so far are returned.
	 */
	private List<Map<String, Object>> listPendingJob(String reference, int page, int pageSize)
	{
		if(reference != null)
		{			
			setReferenceType(reference);
		}
		
		String limit = "", referenceCond = "";		
		String[] args = new String[] { String.valueOf(mPendingApi.ns), String.valueOf(mPendingApi.name) };
		if(!StringUtils.isEmpty(reference))
		{
			referenceCond = " and ref=? ";
			args = new String[] { String.valueOf(mPendingApi.ns), String.valueOf(mPendingApi.name), reference };
		}

        if(pageSize > 0)
            limit = " limit " + pageSize + " offset  " + (page * pageSize);
			
		List<Map<String, Object>> jobList = new ArrayList<Map<String, Object>>();		
		String sql = "select * from " + kMasterTable + "," + kDetailTable + " where pendingType=" + kMasterTable + ".seq and api_ns=? and api_name=? " + referenceCond + " order by " + kDetailTable + ".seq desc " + limit;
		Cursor cur = null;
		try
		{
			SQLiteDatabase db = getDb();
			cur = db.rawQuery(sql, args);
			if (cur != null)
			{
				if (cur.moveToFirst()){
					do{
						Json2Std req = new Json2Std(cur.getString(cur.getColumnIndex("fields")));
						jobList.add(req.getResultMap());
					}while(cur.moveToNext());
				}
			}
		}
		catch (Exception ex)
		{
			Logger.w(getClass(), "" + ex.getMessage());
		}
		finally
		{
			if (cur != null)
				cur.close();
		}
		
		return jobList;
	}
	
	/**
	 * Counts this API's detail rows, filtered by the current reference type when it is non-empty.
	 * Rows flagged deleted but not yet purged are counted too, and a query error gives 0.
	 */
	public int total()
	{
		int total = 0;
		String referenceCond = "";		
		String[] args = new String[] { String.valueOf(mPendingApi.ns), String.valueOf(mPendingApi.name) };
		if(getReferenceType() != null && !getReferenceType().equals(""))
		{
			referenceCond = " and ref=? ";
			args = new String[] { String.valueOf(mPendingApi.ns), String.valueOf(mPendingApi.name), getReferenceType() };
		}

		String sql = "select count(*) from " + kMasterTable + "," + kDetailTable + " where pendingType=" + kMasterTable + ".seq and api_ns=? and api_name=? " + referenceCond;
		try
		{
			SQLiteDatabase db = getDb();
			Cursor cur = db.rawQuery(sql, args);
			if (cur != null)
			{
				if (cur.moveToFirst())
				{
					total = cur.getInt(0);
				}

				cur.close();
			}
		}
		catch (Exception ex)
		{
			Logger.w(getClass(), "" + ex.getMessage());
		}
		
		return total;
	}
	
	/**
	 * Each call starts a new worker named "sendPendingJob". It needs network, quits when finished,
	 * and hands its empty default param map to sendPendingJob as messageWork.obj.
	 */
	public void notifyJob()
	{		
		Map<String, Object> param = new HashMap<String, Object>();
		WorkerThread workerThread = WorkerThread.workerWithName("sendPendingJob");
		ICallbackable actionThread = new ICallbackable()
		{
			@Override
			public Object handleCallBack(Message actionConfig, Message messageWork)
			{
				@SuppressWarnings("unchecked")
				Map<String, Object> param = (Map<String, Object>) messageWork.obj;
				sendPendingJob(param);
				
				return null;
			}
		};
		workerThread.setJobEntry(new ActionCallBack(actionThread, null));
		workerThread.setNeedNetwork(true);
		workerThread.setQuitOnFinished(true);
		workerThread.setTimeInterval(60*60);
		workerThread.setDefaultParam(param);
		workerThread.startThread();
	}
	
	/**
	 * A logged-out member replays only masters with needLogin 0, and a logged-in member replays
	 * masters with 0 or 1. Each detail row is resent with its stored url, method and fields. A
	 * success flags the row deleted and expires that master's related cache API; a failure leaves
	 * the row for the next run. A master with no detail rows is deleted. Flagged rows are purged
	 * at the end, and the return value is true when the count of flagged rows afterwards is zero.
	 */
	public boolean sendPendingJob(Map<String, Object> param)
	{
		String logStatus = "0";
		if (MemberWrapper.instance().isLogin())
			logStatus = "0,1";
		
		Logger.i(getClass(), "b0");
        String sql = "select * from " + kMasterTable + " where needLogin in (" + logStatus + ") ";
        try
        {
            SQLiteDatabase db = getDb();
            Logger.i(getClass(), "bb0:" + sql);
            Cursor cur = db.rawQuery(sql, null);
            if (cur != null){
            	String conPost;
            	int mstSeq;            	
	    		// A single Api object is reused, and its ns and name are overwritten for each
	    		// master row before its detail rows are sent.
	    		Api theCpApi = new Api();
	    		
                if (cur.moveToFirst())
                {
                    do{
                    	cur.getString(cur.getColumnIndex("api_name"));
                    	mstSeq = cur.getInt(cur.getColumnIndex("seq"));
                    	theCpApi.ns = cur.getString(cur.getColumnIndex("cp_api_ns"));
                    	theCpApi.name = cur.getString(cur.getColumnIndex("cp_api_name"));
                    	                    	
                        sql = "select * from " + kDetailTable + " where pendingType=" + mstSeq;
                    	try
        	            {
            	            SQLiteDatabase db1 = getDb();
            	            Cursor cur1 = db1.rawQuery(sql.toString(), null);
            	            if (cur1 != null){
            	            	if (cur1.moveToFirst())
            	            	{
                	            	do{
                	            		int detailSeq = cur1.getInt(cur1.getColumnIndex("seq"));
				    					conPost = cur1.getString(cur1.getColumnIndex("fields"));
				    					String method = cur1.getString(cur1.getColumnIndex("method"));
				    					String url = cur1.getString(cur1.getColumnIndex("url"));
				    					
										HttpWrapper httpClient = new HttpWrapper(url);
										httpClient.setMethod(method);
										httpClient.addPostJsonMap(conPost);
										httpClient.sendRequest();
										if (!httpClient.isError())
										{
											 // Rows are only flagged while cur1 is still iterating
											 // the table; the purge after both loops removes them.
											 String str = "update " + kDetailTable + " set deleted=1 where seq=" + detailSeq;
											 db1.execSQL(str);
											 setCacheProxyExpire(theCpApi);
										}
    	            				 }while(cur1.moveToNext());
            	            	}
            	            	else
            	            	{
            	            		 // A master row whose detail rows have all been purged in
            	            		 // earlier runs is removed here.
            	            		 String str = "delete from " + kMasterTable + " where seq=" + mstSeq;
            	            		 db1.execSQL(str);
            	            	}

            	            	cur1.close();
            	            }
        	            }
        	            catch (Exception ex)
        	            {
        	                Logger.w(getClass(), "" + ex.getMessage());
        	            }
                    }while(cur.moveToNext());
                }
                cur.close();
            }
        }
        catch (Exception ex)
        {
            Logger.w(getClass(), "" + ex.getMessage());
        }

        // This purge is outside any try, so a database error here reaches the worker's callback
        // instead of being logged.
        String str = "delete from " + kDetailTable + " where deleted=1";
        getDb().execSQL(str);
        str = "select count(*) from " + kDetailTable + " where deleted=1";
        try
        {
            SQLiteDatabase db = getDb();
            Cursor cur = db.rawQuery(str, null);
            if (cur != null)
            {
                if (cur.moveToFirst() && cur.getInt(0)==0)
                {
                    cur.close();
                    return true;
                }

                cur.close();
            }
        }
        catch (Exception ex)
        {
            Logger.w(getClass(), "" + ex.getMessage());
        }
        
        return false;
	}
	
	/**
	 * Callback type that receives the HttpWrapper once a request completes.
	 */
	public interface HttpComplete
	{		
		public void completion(HttpWrapper http);
	}
	public Api getApi()
	{
		return mPendingApi;
	}

	public void setApi(Api api)
	{
		this.mPendingApi = api;
	}
	
	public String getReferenceType()
	{
		return mReferenceType;
	}

	public void setReferenceType(String referenceType)
	{
		this.mReferenceType = referenceType;
	}

	public void setRelateCacheApi(Api relateCacheApi)
	{
		this.mRelateCacheApi = relateCacheApi;
	}

	public Api getRelateCacheApi()
	{
		return mRelateCacheApi;
	}

	public boolean isNeedLogin()
	{
		return mNeedLogin;
	}

	public void setNeedLogin(boolean needLogin)
	{
		this.mNeedLogin = needLogin;
	}
	
	public void setAllowDuplicate(boolean allowDuplicate)
	{
		this.mDuplicate = allowDuplicate;
	}
	
	/**
	 * Read by savePendingRequest to choose between updating a row and inserting one.
	 */
	private boolean allowDuplicate()
	{
		return mDuplicate;
	}
}
