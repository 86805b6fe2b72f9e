/*
 * Sends task-related requests for the signed-in user and turns the JSON replies into simple
 * results. Each public method first rewrites the shared url field with its endpoint and query,
 * then calls a get, post or postFrom helper inherited from RestDao. The getResourceUri override
 * hands back that same url. Write calls reduce the reply to whether its status equals 0, while
 * read calls build User or TaskFocusInfo lists or a map. A null reply, or JSON that fails to
 * parse, is printed and gives the method's fallback result instead of a JSONException.
 */
package com.welvilin.welvilin.http.dao;

import com.cm.iot.shareframe.framework.dao.RestDao;
import com.cm.iot.shareframe.framework.exception.DaoException;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.TaskFocusInfo;
import com.welvilin.welvilin.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDao extends RestDao<String> {
	/**
	 * Captured once when the DAO is built, so a user must already be current at that point.
	 * Methods that put mUser's id in the query read this captured reference, not whatever
	 * UserManager reports later.
	 */
	private User mUser = UserManager.getInstance().getUserService().getCurrentUser();
	/**
	 * Overwritten by every request method before it sends and read back through getResourceUri, so
	 * it holds the URL of the most recent call.
	 */
	private String url;

	@Override
	protected String getResourceUri() {
		return url;
	}

	/**
	 * Posts the file under the field name upload and returns the url value of the reply. The
	 * result is an empty string when the reply is null, fails to parse or has no url key, because
	 * optString falls back to "".
	 */
	public String upLoadFile(File file) throws DaoException {
		url = "http://img.app.example:9191/upload?userId=" + mUser.getUserId();
		String imageUrl="";
		String res = postFrom(url,null,null,"upload",file,String.class);
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				json.optString("state");
				imageUrl = json.optString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return imageUrl;
	}

	/**
	 * Creates a task, sending repeat under the key type. Returns true only when the reply's status
	 * is 0: {"status":0} gives true, {"status":3} gives false, and a reply with no status falls
	 * back to -1 and gives false.
	 */
	public Boolean addTask(int dreamId, long remindTime, long loopStartTime, long loopEndTime, String title, int repeat) throws DaoException {
		url = "http://www.app.example:3000/task/taskAdd?userId=" + mUser.getUserId();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("dreamId",dreamId);
		map.put("remindTime", remindTime);
		map.put("loopStartTime", loopStartTime);
		map.put("loopEndTime", loopEndTime);
		map.put("title", title);
		map.put("type", repeat);
		String res = post(url,map, null,String.class);
		int status = -1;
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				status = json.optInt("status", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status == 0;
	}
	/**
	 * Deletes the task with this id under the given dream, using the same status-0 rule as
	 * addTask.
	 */
	public Boolean delTask(int dreamId, int id) throws DaoException {
		url = "http://www.app.example:3000/task/taskDel?userId=" + mUser.getUserId();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("dreamId",dreamId);
		map.put("id", id);
		String res = post(url,map, null,String.class);
		int status = -1;
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				status = json.optInt("status", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status == 0;
	}

	/**
	 * Sends every field again, not just the changed ones. The status parameter is the task's own
	 * status sent in the body, while retStatus holds the reply's status so the two names do not
	 * clash.
	 */
	public Boolean modifyTask(int dreamId, int id, long remindTime, long loopStartTime, long loopEndTime, String title, int repeat, int status) throws DaoException {
		url = "http://www.app.example:3000/task/taskModify?userId=" + mUser.getUserId();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("dreamId",dreamId);
		map.put("id",id);
		map.put("remindTime", remindTime);
		map.put("loopStartTime", loopStartTime);
		map.put("loopEndTime", loopEndTime);
		map.put("title", title);
		map.put("type", repeat);
		map.put("status", status);
		String res = post(url,map, null,String.class);
		int retStatus = -1;
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				retStatus = json.optInt("status", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retStatus == 0;
	}

	/**
	 * Attaches a description and a list of image strings to the task; true only on reply status 0.
	 */
	public Boolean addTaskContent(int taskId, String desc, List<String> imageList) throws DaoException {
		url = "http://www.app.example:3000/task/taskContentAdd?userId=" + mUser.getUserId();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("taskId",taskId);
		map.put("description", desc);
		map.put("images", imageList);
		String res = post(url,map, null,String.class);
		int status = -1;
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				status = json.optInt("status", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status == 0;
	}

	/**
	 * Replaces the description and images of the content entry with this id under the given task;
	 * true only on reply status 0.
	 */
	public Boolean modifyTaskContent(int taskId, int id, String desc, List<String> imageList) throws DaoException {
		url = "http://www.app.example:3000/task/taskContentModify?userId=" + mUser.getUserId();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("taskId",taskId);
		map.put("id",id);
		map.put("description", desc);
		map.put("images", imageList);
		String res = post(url,map, null,String.class);
		int status = -1;
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				status = json.optInt("status", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status == 0;
	}

	/**
	 * Only the content id is sent in the body; true only on reply status 0.
	 */
	public Boolean delTaskContent(int id) throws DaoException {
		url = "http://www.app.example:3000/task/taskContentDel?userId=" + mUser.getUserId();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("id", id);
		String res = post(url,map, null,String.class);
		int status = -1;
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				status = json.optInt("status", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status == 0;
	}

	/**
	 * Sends an empty body, with the user, task and dream ids in the query. On status 0 it returns
	 * favourCount, which optInt turns into 0 when absent, so {"status":0,"favourCount":5} gives 5.
	 * Any other status, or no usable reply, gives -1.
	 */
	public int favourTask(int userId, int dreamId, int taskId) throws DaoException{
		url = "http://www.app.example:3000/task/taskFavour?userId=" + userId + "&taskId=" + taskId + "&dreamId=" + dreamId;
		Map<String,Object> map = new HashMap<String,Object>();
		String res = post(url,map, null,String.class);
		int status = -1,count = -1;
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				status = json.optInt("status", -1);
				count = json.optInt("favourCount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status == 0 ? count : -1;
	}

	/**
	 * Returns users from the userList array. The list is empty, never null, when the reply is
	 * missing, fails to parse or lacks that array.
	 */
	public List<User> getFocusUserList(int userId, int id) throws DaoException {
		url = "http://www.app.example:3000/task/focusUser?userId=" + userId + "&taskId=" + id;
		List<User> userList = new ArrayList<>();
		String res = get(url,null, String.class);
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				JSONArray jsonArray = json.optJSONArray("userList");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						User user = new User(jsonArray.optJSONObject(i));
						userList.add(user);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userList;
	}

	public List<TaskFocusInfo> getFocusInfoList(int userId, int taskId, long flushTime, int page) throws DaoException {
		url = "http://www.app.example:3000/task/focusInfo?userId=" + userId + "&taskId=" + taskId;
		// flushTime is added only when it is positive, and the page size is fixed at 10. For
		// example, userId 3, taskId 7, flushTime 0 and page 1 give the query
		// userId=3&taskId=7&pageNo=1&pageSize=10.
		if (flushTime > 0) {
			url += "&flushTime=" + flushTime;
		}
		url += "&pageNo=" + page + "&pageSize=10";
		List<TaskFocusInfo> focusInfoList = new ArrayList<>();
		String res = get(url,null, String.class);
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				JSONArray jsonArray = json.optJSONArray("focusList");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						TaskFocusInfo info = new TaskFocusInfo(jsonArray.optJSONObject(i));
						focusInfoList.add(info);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return focusInfoList;
	}

	/**
	 * Maps each taskLists entry's id to its flushTime value, read with the optInt and optLong
	 * defaults of 0. A repeated id keeps the last entry's value, and the map is empty when there
	 * is no usable reply.
	 */
	public Map<Integer,Long> getMyTaskNewCommentsCount(int userId) throws DaoException {
		url = "http://www.app.example:3000/task/myTaskNewComments?userId=" + userId;
		Map<Integer,Long> map = new HashMap<>();
		String res = get(url,null, String.class);
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				JSONArray jsonArray = json.optJSONArray("taskLists");
				if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject data = jsonArray.optJSONObject(i);
						Integer key = data.optInt("id");
						Long value = data.optLong("flushTime");
						map.put(key,value);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * userId goes both in the query and in the body; true only on reply status 0.
	 */
	public boolean readTaskNewComments(int userId, int taskId) throws DaoException {
		url = "http://www.app.example:3000/task/readTaskNewComments?userId=" + userId;
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("userId", userId);
		map.put("taskId", taskId);
		String res = post(url,map, null,String.class);
		int status = -1;
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				status = json.optInt("status", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status == 0;
	}
}
