/*
 * Client for the dream service's HTTP endpoints for dreams, classic dreams, tasks, comments and
 * favours. Each method builds its request address into the url field, calls the inherited get or
 * post, and parses the returned text with org.json. List calls wrap array elements in model
 * objects, detail calls return one object or null, and most write calls return true only for a
 * status of 0. Most addresses carry the user captured in mUser when the dao was built; the others
 * take a user id argument.
 */
package com.welvilin.welvilin.http.dao;

import android.net.Uri;

import com.cm.iot.shareframe.framework.dao.RestDao;
import com.cm.iot.shareframe.framework.exception.DaoException;
import com.welvilin.welvilin.Constants;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.Comment;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title:DreamDao
 * </p>
 * <p>
 * Description:梦想相关的操作数据类
 * </p>
 * 
 */

public class DreamDao extends RestDao<String> {

	/**
	 * Read once from the user service when the dao is constructed. Every method that appends
	 * mUser.getUserId() dereferences it, so it must be non-null then, and a later change of
	 * current user is not seen by an existing instance.
	 */
	private User mUser = UserManager.getInstance().getUserService().getCurrentUser();
	/**
	 * Holds the address of the request being made. Each method assigns it before calling get or
	 * post, and getResourceUri hands the same value to the base class.
	 */
	private String url;

	@Override
	protected String getResourceUri() {
		return url;
	}

	/**
	 * 获取梦想显示列表
	 * 
	 * @param keyword
	 *            搜索关键字
	 * @param pageIndex
	 *            请求分页的页数
	 * @return 梦想显示列表
	 */
	public List<Dream> getDreamShowList(String keyword, int pageIndex) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/alldreams?pageNo=" + pageIndex + "&pageSize=5" + "&userId=" + mUser.getUserId();
		// A null or empty keyword sends no title filter; otherwise Uri.encode percent-encodes the
		// keyword, so spaces and non-ASCII text stay one query value.
		if (null != keyword && !keyword.isEmpty()) {
			url += "&title=" + Uri.encode(keyword);
		}
		// The list is created before the request, so a null reply, invalid JSON or a missing
		// dreamList array all give an empty list rather than null.
		List<Dream> dreamList = new ArrayList<Dream>();
		// A DaoException from get propagates to the caller; only JSON parsing errors are caught
		// below.
		String jsonData = get(url, null, String.class);
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				JSONArray jsonArray = json.optJSONArray("dreamList");
				if (null != jsonArray) {
					// Each array element becomes one Dream, kept in the order the server sent; the
					// address asks for five per page.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject data = jsonArray.optJSONObject(i);
						Dream dream = new Dream(data);
						dreamList.add(dream);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dreamList;
	}

	/**
	 * 获取梦想详情
	 * 
	 * @param dreamId
	 *            梦想ID
	 * @return 梦想详情
	 */
	public Dream getDreamDetail(int dreamId) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/specificDream?id=" + dreamId + "&userId=" + mUser.getUserId();
		String jsonData = get(url, null, String.class);
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				// The whole reply object is parsed as the dream, and setId then stamps the
				// requested id on it. A null reply or invalid JSON ends with null instead.
				Dream dream = new Dream(json);
				dream.setId(dreamId);
				return dream;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取所有评论
	 * 
	 * @param dreamId
	 *            梦想ID
	 * @param pageIndex
	 *            请求分页的页数
	 * @return 评论列表
	 */
	public List<Comment> getAllComments(int dreamId, int pageIndex) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/getAllComments?dreamId=" + dreamId + "&pageNo=" + pageIndex + "&pageSize=50"
				+ "&userId=" + mUser.getUserId();
		List<Comment> commentList = new ArrayList<Comment>();
		String jsonData = get(url, null, String.class);
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				// Comments are read from the dreamComments array, and the address asks for pages
				// of up to 50.
				JSONArray jsonArray = json.optJSONArray("dreamComments");
				if (null != jsonArray) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject data = jsonArray.optJSONObject(i);
						Comment comment = new Comment(data);
						commentList.add(comment);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return commentList;
	}

	/**
	 * 获取任务所有评论
	 * 
	 * @param taskId
	 *            任务ID
	 * @param pageIndex
	 *            请求分页的页数
	 * @return 评论列表
	 */
	public List<Comment> getTaskComments(int taskId, int pageIndex) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/task/getAllComments?taskId=" + taskId + "&pageNo=" + pageIndex + "&pageSize=50"
				+ "&userId=" + mUser.getUserId();
		List<Comment> commentList = new ArrayList<Comment>();
		String jsonData = get(url, null, String.class);
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				// The task comment endpoint is parsed with the same dreamComments key as dream
				// comments, so both lists expect one reply shape.
				JSONArray jsonArray = json.optJSONArray("dreamComments");
				if (null != jsonArray) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject data = jsonArray.optJSONObject(i);
						Comment comment = new Comment(data);
						commentList.add(comment);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return commentList;
	}

	/**
	 * 添加评论
	 * 
	 * @param dreamId
	 *            梦想ID
	 * @param taskId
	 *            任务ID
	 * @param parentId
	 *            父级留言ID
	 * @param replyId
	 *            回复留言ID
	 * @param content
	 *            留言内容
	 * @return 操作结果
	 */
	public boolean saveComment(int dreamId, int taskId, int parentId, int replyId, String content) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/saveComment?userId=" + mUser.getUserId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dreamId", dreamId);
		map.put("taskId", taskId);
		map.put("parentId", parentId);
		// replyId is sent under the key replyCommentId, while the other arguments keep their own
		// names as keys.
		map.put("replyCommentId", replyId);
		map.put("content", content);
		String jsonData = post(url, map, null, String.class);
		// As in the other boolean write calls here, status starts at -1 and becomes 0 only from a
		// parsed reply whose status field is 0. A null reply, invalid JSON or a missing field all
		// return false.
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
	 * 删除评论
	 * 
	 * @param taskId
	 *            任务ID
	 * @param commentId
	 *            留言ID
	 * @return 操作结果
	 */
	public boolean delComment(int taskId, int commentId) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/delComment?userId=" + mUser.getUserId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskId", taskId);
		// The comment id goes under the generic key id, alongside the task id.
		map.put("id", commentId);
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

	/**
	 * 获取紧急任务列表
	 * 
	 * @param userId
	 *            用户id
	 * @return 任务列表
	 */
	public List<Task> getEmergencyTaskList(int userId) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/task/getEmergencyTasks?userId=" + userId;
		// This call puts the userId argument in the address instead of mUser and reads the
		// emergencyTasks array into Task objects; it returns an empty list on a null reply or
		// parse failure.
		List<Task> taskList = new ArrayList<Task>();
		String jsonData = get(url, null, String.class);
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				JSONArray jsonArray = json.optJSONArray("emergencyTasks");
				if (null != jsonArray) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject data = jsonArray.optJSONObject(i);
						Task task = new Task(data);
						taskList.add(task);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return taskList;
	}

	/**
	 * 获取紧急任务详情
	 * 
	 * @param taskId
	 *            任务ID
	 * @return 任务详情
	 */
	public Task getEmergencyTaskDetail(int taskId) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/task/getEmergencyTaskDetail?id=" + taskId + "&userId=" + mUser.getUserId();
		String jsonData = get(url, null, String.class);
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				Task task = new Task(json);
				// Like the dream detail, the parsed task gets the requested id, and null means
				// there was no reply or the text could not be parsed.
				task.setId(taskId);
				return task;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 添加梦想
	 * 
	 * @param title
	 *            梦想标题
	 * @param slogan
	 *            梦想口号
	 * @param publishType
	 *            发布类型
	 * @return 操作结果
	 */
	public boolean addDream(String title, String slogan, int publishType) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/dreamAdd?userId=" + mUser.getUserId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		// The slogan is posted as dreamSlogan here but as slogan by modifyDream, so the two calls
		// use different keys for the same value.
		map.put("dreamSlogan", slogan);
		map.put("publishType", publishType);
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

	/**
	 * 修改梦想
	 * 
	 * @param dreamId
	 *            梦想ID
	 * @param cover
	 *            梦想图片路径
	 * @param title
	 *            梦想标题
	 * @param slogan
	 *            梦想口号
	 * @param publishType
	 *            发布类型
	 * @return 操作结果
	 */
	public boolean modifyDream(int dreamId, String cover, String title, String slogan, int publishType)
			throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/dreamModify?userId=" + mUser.getUserId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", dreamId);
		// The cover path is sent under imagePath, alongside the dream id.
		map.put("imagePath", cover);
		map.put("title", title);
		map.put("slogan", slogan);
		map.put("publishType", publishType);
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

	/**
	 * 删除梦想
	 * 
	 * @param dreamId
	 *            梦想ID
	 * @return 操作结果
	 */
	public boolean delDream(int dreamId) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/dreamDel?userId=" + mUser.getUserId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", dreamId);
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

	/**
	 * 获取我的梦想列表
	 * 
	 * @param keyword
	 *            搜索关键词
	 * @param userId
	 *            用户ID
	 * @return 梦想列表
	 */
	public List<Dream> getMyDreamList(String keyword, int userId) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/mydreams?userId=" + userId + "&pageNo=0&pageSize=30";
		// This call always asks for page 0 with 30 entries, so dreams beyond the first 30 are not
		// fetched by it.
		if (null != keyword && !keyword.isEmpty()) {
			url += "&title=" + Uri.encode(keyword);
		}
		List<Dream> dreamList = new ArrayList<Dream>();
		String jsonData = get(url, null, String.class);
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				JSONArray jsonArray = json.optJSONArray("dreamList");
				if (null != jsonArray) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject data = jsonArray.optJSONObject(i);
						Dream dream = new Dream(data);
						dreamList.add(dream);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dreamList;
	}

	/**
	 * 获取我的梦想新评论统计信息
	 * 
	 * @param userId
	 *            用户ID
	 * @return 有新评论的梦想ID映射
	 */
	public Map<Integer, Integer> getMyDreamNewCommentsCount(int userId) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/myDreamNewComments?userId=" + userId;
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		String jsonData = get(url, null, String.class);
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				JSONArray jsonArray = json.optJSONArray("dreamLists");
				if (null != jsonArray) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject data = jsonArray.optJSONObject(i);
						// Each dream with new comments is stored as its id mapped to 1, so the map
						// works as a set. A repeated id collapses to one entry, and a missing id
						// field becomes key 0.
						Integer key = data.optInt("id");
						Integer value = 1;
						map.put(key, value);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 清除我的梦想新评论
	 * 
	 * @param userId
	 *            用户ID
	 * @param dreamId
	 *            梦想ID
	 * @return 操作结果
	 */
	public boolean readDreamNewComments(int userId, int dreamId) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/readDreamNewComments?userId=" + userId;
		Map<String, Object> map = new HashMap<String, Object>();
		// The user id is sent twice, in the address and in the posted map, together with the dream
		// whose new comments are cleared.
		map.put("userId", userId);
		map.put("dreamId", dreamId);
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

	/**
	 * 获取好友梦想列表
	 * 
	 * @param keyword
	 *            搜索关键词
	 * @param userId
	 *            用户ID
	 * @return 梦想列表
	 */
	public List<Dream> getFriendDreamList(String keyword, int userId) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/friendDreamLists?userId=" + userId;
		// The friend list sends no page parameters, only the user id and an optional encoded
		// title.
		if (null != keyword && !keyword.isEmpty()) {
			url += "&title=" + Uri.encode(keyword);
		}
		List<Dream> dreamList = new ArrayList<Dream>();
		String jsonData = get(url, null, String.class);
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				JSONArray jsonArray = json.optJSONArray("dreamList");
				if (null != jsonArray) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject data = jsonArray.optJSONObject(i);
						Dream dream = new Dream(data);
						dreamList.add(dream);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dreamList;
	}

	/**
	 * 点梦想的赞
	 * 
	 * @param dreamId
	 *            梦想ID
	 * @return 点赞后的总数，失败时为-1
	 */
	public int favourDream(int dreamId) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/favour?userId=" + mUser.getUserId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", dreamId);
		String jsonData = post(url, map, null, String.class);
		// Both values start at -1. favourCount is read with optInt, which gives 0 when the field
		// is absent, and any status other than 0 replaces the count with -1.
		int status = -1;
		int count = -1;
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				status = json.optInt("status", -1);
				count = json.optInt("favourCount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Example: a reply with status 0 and favourCount 12 returns 12, while status 1 with the
		// same count returns -1, as does a null or invalid reply.
		if (status != 0) {
			count = -1;
		}
		return count;
	}

	/**
	 * 获取梦想经典列表
	 * 
	 * @return 梦想经典列表
	 */
	public List<Dream> getClassicDreamList() throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/classicDreams?userId=" + mUser.getUserId();
		List<Dream> dreamList = new ArrayList<Dream>();
		String jsonData = get(url, null, String.class);
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				// Classic dreams arrive in a dreamList array like the other list calls and are
				// wrapped the same way.
				JSONArray jsonArray = json.optJSONArray("dreamList");
				if (null != jsonArray) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject data = jsonArray.optJSONObject(i);
						Dream dream = new Dream(data);
						dreamList.add(dream);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dreamList;
	}

	/**
	 * 获取经典梦想任务预览
	 * 
	 * @param dreamId
	 *            梦想ID
	 * @return 经典梦想任务详情
	 */
	public Dream getClassicDreamDetail(int dreamId) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/classicTasks?id=" + dreamId + "&userId=" + mUser.getUserId();
		String jsonData = get(url, null, String.class);
		// 处理JSONObject
		if (jsonData != null) {
			try {
				JSONObject json = new JSONObject(jsonData);
				// The classic task preview is parsed into a Dream rather than a Task, with the
				// requested id stamped on it.
				Dream dream = new Dream(json);
				dream.setId(dreamId);
				return dream;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 关注经典梦想任务
	 * 
	 * @param dreamId
	 *            梦想ID
	 * @param taskId
	 *            任务Id
	 * @return 关注结果
	 */
	public boolean watchClassicTask(int dreamId, int taskId) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/watchTask?userId=" + mUser.getUserId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dreamId", dreamId);
		// The task id is posted as id and the dream id as dreamId.
		map.put("id", taskId);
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

	/**
	 * 推荐梦想
	 * 
	 * @param dreamId
	 *            梦想id
	 * @param referContent
	 *            推荐内容
	 * @param referTime
	 *            推荐时间
	 * @return 操作结果
	 */
	public boolean referDream(int dreamId, int referContent, long referTime) throws DaoException {
		// 设置请求地址
		url = Constants.BASE_URL + "/dream/referDream?userId=" + mUser.getUserId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", dreamId);
		// referContent is an int and referTime a long, and both go into the map as given.
		map.put("referContent", referContent);
		map.put("referTime", referTime);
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
