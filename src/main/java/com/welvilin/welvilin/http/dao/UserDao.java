/*
 * Handles account calls against the REST server: version check, mobile, third-party and token
 * login, registration, verification codes, profile reads and edits, and friend lists and requests.
 * Login methods keep the result in the static currentUser, which every instance shares. They store
 * the account name and token in shared preferences through saveLoginInfo and pass the token to
 * ClientResource.setStaticToken. Other methods read currentUser for the userId query value, and
 * getUserInfo merges fresh profile fields into it. Each method rewrites url before calling an
 * inherited get or post, and reply parsing failures are printed and give null, false or an empty
 * list.
 */
package com.welvilin.welvilin.http.dao;

import com.cm.iot.shareframe.commons.util.helper.Tools;
import com.cm.iot.shareframe.commons.util.security.MD5;
import com.cm.iot.shareframe.core.restful.ClientResource;
import com.cm.iot.shareframe.framework.dao.RestDao;
import com.cm.iot.shareframe.framework.exception.DaoException;
import com.cm.iot.shareframe.framework.util.AppContextUtils;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.model.Version;
import com.welvilin.welvilin.utils.pref.PrefenrenceKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDao extends RestDao<String> {
	/**
	 * Static and public, so there is one value across all UserDao instances. It is null until a
	 * login succeeds, and within this class only the three login methods assign it.
	 */
	public static User currentUser;
	private String url;

	@Override
	protected String getResourceUri() {
		return url;
	}

	/**
	 * Returns null when the reply is null or not a JSON object; otherwise it returns whatever
	 * Version builds from the whole reply.
	 */
	public Version checkVersion() throws DaoException {
		Version version = null;
		url = "http://img.app.example:9191/ipusher/anUpdate";
		String res = get(url,null,String.class);
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				version = new Version(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	public static User getCurrentUser() {
		return currentUser;
	}

	/**
	 * A null user, or one with userId 0, clears the account, password and token. A real user
	 * stores its name and token. The password entry is written empty in both branches.
	 */
	private void saveLoginInfo(User user) {
		if (user == null || user.getUserId() == 0) {
			Tools.getSharedPreferencesUtil(AppContextUtils.getContext()).putString(PrefenrenceKeys.ACCOUNT,"");
			Tools.getSharedPreferencesUtil(AppContextUtils.getContext()).putString(PrefenrenceKeys.PASSWORD,"");
			Tools.getSharedPreferencesUtil(AppContextUtils.getContext()).putString(PrefenrenceKeys.TOKEN,"");
		} else {
			Tools.getSharedPreferencesUtil(AppContextUtils.getContext()).putString(PrefenrenceKeys.ACCOUNT,user.getName());
			Tools.getSharedPreferencesUtil(AppContextUtils.getContext()).putString(PrefenrenceKeys.PASSWORD,"");
			Tools.getSharedPreferencesUtil(AppContextUtils.getContext()).putString(PrefenrenceKeys.TOKEN,user.getToken());
		}
	}

	/**
	 * The password is sent as its MD5 hash. On status 0 the parsed user gets mobile as its name
	 * and the password argument as given. It then becomes currentUser, is saved, and has its token
	 * passed to ClientResource, in that order. The caller receives a second User built from the
	 * same JSON, so that object lacks the name and password. A non-zero status, a null reply or
	 * bad JSON all clear the saved login and return null.
	 */
	public User login(String mobile, String password) throws DaoException {
		url = "http://www.app.example:3000/user/login";
		String pwdMd5 = MD5.getMD5(password);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("mobile",mobile);
		map.put("password",pwdMd5);
		String res = post(url,map, null,String.class);
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				int status = json.optInt("status", -1);
				if (status != 0) {
					saveLoginInfo(null);
					return null;
				}
				User user = new User(json);
				user.setName(mobile);
				user.setPassword(password);
				currentUser = user;
				saveLoginInfo(currentUser);
				ClientResource.setStaticToken(user.getToken());
				return new User(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		saveLoginInfo(null);
		return null;
	}

	/**
	 * Same flow as login, keyed by openId, which becomes the saved account name; no password is
	 * hashed or set.
	 */
	public User thirdLogin(String openId,String avatar,String nickName) throws DaoException {
		url = "http://www.app.example:3000/user/thirdLogin";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("openId",openId);
		map.put("avatar",avatar);
		map.put("nickName", nickName);
		String res = post(url,map, null,String.class);
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				int status = json.optInt("status", -1);
				if (status != 0) {
					saveLoginInfo(null);
					return null;
				}
				User user = new User(json);
				user.setName(openId);
				currentUser = user;
				saveLoginInfo(currentUser);
				ClientResource.setStaticToken(user.getToken());
				return new User(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		saveLoginInfo(null);

		return null;
	}
	/**
	 * Signs in with the token alone. Success replaces currentUser and saves it again; any failure
	 * clears the saved account, password and token.
	 */
	public User autoLogin(String token) throws DaoException {
		url = "http://www.app.example:3000/user/autoLogin";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("token",token);
		String res = post(url,map, null,String.class);
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				int status = json.optInt("status", -1);
				if (status != 0) {
					saveLoginInfo(null);
					return null;
				}
				User user = new User(json);
				currentUser = user;

				saveLoginInfo(currentUser);
				ClientResource.setStaticToken(user.getToken());
				return new User(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		saveLoginInfo(null);
		return null;
	}

	/**
	 * Sends the mobile number as userName along with the MD5 of the password; true only when the
	 * reply's status is 0.
	 */
	public boolean register(String mobile, String password, String verifycode, String nickname) throws DaoException {
		url = "http://www.app.example:3000/user/register";
		String pwdMd5 = MD5.getMD5(password);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("userName",mobile);
		map.put("password",pwdMd5);
		map.put("verifycode", verifycode);
		map.put("nickname", nickname);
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

	public boolean getVerifycode(int type, String mobile) throws DaoException {
		// The query userId falls back to 0 when currentUser is null, so this request can be sent
		// before any login.
		url = "http://www.app.example:3000/user/verifycode?userId=" + (currentUser == null ? 0 : currentUser.getUserId());
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("verifycodeType",type);
		map.put("mobilePhone", mobile);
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
	 * Uses the same MD5 hashing as register and the same 0-userId fallback as getVerifycode; true
	 * only on reply status 0.
	 */
	public boolean resetPassword(String mobile, String password, String verifycode) throws DaoException {
		url = "http://www.app.example:3000/user/password?userId=" + (currentUser == null ? 0 : currentUser.getUserId());
		String pwdMd5 = MD5.getMD5(password);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("userName",mobile);
		map.put("password",pwdMd5);
		map.put("verifycode", verifycode);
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
	 * currentUser must be non-null here. When the id is the current user's, only pushNo, nickName,
	 * avatar and signature are copied into currentUser, and that same object is returned, so other
	 * holders of it see the update. Any other id returns the freshly parsed User. The result is
	 * null on a null reply or bad JSON.
	 */
	public User getUserInfo(int userId) throws DaoException {
		url = "http://www.app.example:3000/user/userInfo?userId=" + userId;
		String res = get(url,null,String.class);
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				User user = new User(json);
				if (currentUser.getUserId() == userId) {
					currentUser.setPushNo(user.getPushNo());
					currentUser.setNickName(user.getNickName());
					currentUser.setAvatar(user.getAvatar());
					currentUser.setSignature(user.getSignature());
					user = currentUser;
				}
				return user;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The query carries currentUser's id, so currentUser must be set, while the body carries the
	 * userId argument; true only on reply status 0.
	 */
	public boolean modifyUserInfo(int userId, String signature, String nickname, String avatar) throws DaoException {
		url = "http://www.app.example:3000/user/userinfoMod?userId=" + currentUser.getUserId();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("userId",userId);
		map.put("signature",signature);
		map.put("nickname", nickname);
		map.put("avatar",avatar);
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
	 * Returns the friendList array as Users. The list is empty, not null, when the reply is
	 * missing or fails to parse.
	 */
	public List<User> getFriendList(int userId) throws DaoException {
		url = "http://www.app.example:3000/user/userFriendList?userId=" + userId;
		List<User> friendList = new ArrayList<>();
		String res = get(url,null,String.class);
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				JSONArray jsonArray = json.optJSONArray("friendList");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						User friend = new User(jsonArray.optJSONObject(i));
						friendList.add(friend);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return friendList;
	}

	/**
	 * Reads the friendList key from the userNotify reply, building Users the same way as
	 * getFriendList.
	 */
	public List<User> getFriendAddRequstList(int userId) throws DaoException {
		url = "http://www.app.example:3000/user/userNotify?userId=" + userId;
		List<User> friendList = new ArrayList<>();
		String res = get(url,null,String.class);
		if (res != null) {
			try {
				JSONObject json = new JSONObject(res);
				JSONArray jsonArray = json.optJSONArray("friendList");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						User friend = new User(jsonArray.optJSONObject(i));
						friendList.add(friend);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return friendList;
	}

	/**
	 * userId goes both in the query and in the body, next to friendUserId; true only on status 0.
	 */
	public boolean addFriend(int userId, int friendUserId) throws DaoException {
		url = "http://www.app.example:3000/user/userAdd?userId=" + userId;
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("userId",userId);
		map.put("friendUserId",friendUserId);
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
	 * Same request shape as addFriend, sent to the userConfirm endpoint; true only on status 0.
	 */
	public boolean confirmFriendAddRequst(int userId, int friendUserId) throws DaoException {
		url = "http://www.app.example:3000/user/userConfirm?userId=" + userId;
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("userId",userId);
		map.put("friendUserId",friendUserId);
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
