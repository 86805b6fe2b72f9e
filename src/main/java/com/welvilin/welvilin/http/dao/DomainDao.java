/*
 * Sends task add and modify requests to the dream service and reports whether the reply's status
 * was 0. Each method first writes the request address into the url field, which getResourceUri
 * returns to the inherited RestDao. It then posts the type, subType and startTime parameters.
 */
package com.welvilin.welvilin.http.dao;

import com.cm.iot.shareframe.framework.dao.RestDao;
import com.cm.iot.shareframe.framework.exception.DaoException;
import com.welvilin.welvilin.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title:DomainDao
 * </p>
 * <p>
 * Description:任务相关的操作数据类
 * </p>
 * 
 */

public class DomainDao extends RestDao<String> {
	private String url;

	@Override
	protected String getResourceUri() {
		return url;
	}

	/**
	 * 添加任务到任务列表
	 * 
	 * @param userId
	 *            用户ID
	 */
	public boolean addTask(int userId,int type,int subType,long startTime) throws DaoException {
		// userId travels in the query string, and the task fields go in the posted map.
		url = Constants.BASE_URL+"/mamababy/addTask?userId="+userId;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("subType", subType);
		map.put("startTime", startTime);

		String jsonData = post(url, map, null , String.class);

		// status stays -1 when the reply is null, is not valid JSON or lacks a status field, so
		// only an explicit status of 0 counts as success.
		int status = -1;
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				status = json.optInt("status", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status == 0;
	}

	/**
	 * 修改任务列表中的任务
	 * 
	 * @param userId
	 *            用户ID
	 *
	 */
	public boolean modifyTask(int userId,int type,int subType,long startTime) throws DaoException {
		url = Constants.BASE_URL + "/mamababy/modTask?userId="+userId;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("subType", subType);
		map.put("startTime", startTime);
		String jsonData = post(url, map, null, String.class);

		int status = -1;
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				status = json.optInt("status", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status == 0;
	}

}
