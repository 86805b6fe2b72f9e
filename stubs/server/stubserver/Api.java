// Part of the replacement for the app's backend (see StubServer): the port-3000 calls and their in-memory state.
package stubserver;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * The calls of port 3000 (www.app.example and api.dream.example) of the stub server, on one
 * in-memory state. Parameter and JSON key names follow the app's DAOs and models. The caller is
 * the "userId" of the query string; a write that is refused answers {"status":1}, a read of
 * something unknown or hidden answers HTTP 404.
 */
final class Api {
	/** A refused call: code 200 gives {"status":1}, any other code is the HTTP status. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final class User {
		int id, domainStatus, domainType, subType;
		String mobile = "", pwd = "", openId = "", nickname = "", avatar = "", signature = "", pushNo = "";
		long startTime;
	}

	static final class Dream {
		int id, owner, publishType;
		String title = "", slogan = "", imagePath = "";
		long updateTime;
		final Set<Integer> favours = new HashSet<Integer>();
		/** Users who quoted (watched) one of its tasks or referred it. */
		final Set<Integer> followers = new HashSet<Integer>();
	}

	static final class Task {
		/** source: the task this one was copied from by watchTask (0 for an original). */
		int id, dreamId, owner, type, status, source;
		String title = "";
		long remindTime, loopStartTime, loopEndTime, createTime, updateTime, doneDay;
		final Set<Integer> favours = new HashSet<Integer>();
	}

	static final class Content {
		int id, taskId;
		String description = "";
		List<String> images = new ArrayList<String>();
		long updateTime;
	}

	static final class Comment {
		int id, dreamId, taskId, userId, parentId, replyId;
		String content = "";
		long time;
	}

	static final class Code {
		String code;
		long time;
		boolean used;
	}

	private static final long CODE_LIFE = 10 * 60 * 1000L;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** mobile + "/" + type -> the last code issued. */
	private final Map<String, Code> codes = new HashMap<String, Code>();
	/** Pending friend requests "from/to", and friendships "low/high". */
	private final Set<String> requests = new HashSet<String>();
	private final Set<String> friends = new HashSet<String>();
	private final Map<Integer, Dream> dreams = new LinkedHashMap<Integer, Dream>();
	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private final Map<Integer, Content> contents = new LinkedHashMap<Integer, Content>();
	private final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	/** New comments: "d/user/dreamId" or "t/user/taskId" -> time of the latest one. */
	private final Map<String, Long> unread = new HashMap<String, Long>();
	private final Random random = new SecureRandom();
	private int seq;

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("status", 0);
		m.putAll(obj(kv));
		return m;
	}

	private static Fail no(String why) {
		return new Fail(200, why);
	}

	synchronized Map<String, Object> call(String path, StubServer.Req r) {
		try {
			return dispatch(path, r, r.i("userId"), System.currentTimeMillis());
		} catch (Fail f) {
			if (f.code != 200) throw f;
			return obj("status", 1, "message", f.getMessage());
		}
	}

	private Map<String, Object> dispatch(String path, StubServer.Req r, int uid, long now) {
		switch (path) {
		// ---- users (UserDao) ----
		case "/user/login": {
			User u = byMobile(r.s("mobile"));
			if (u == null || u.pwd.isEmpty() || !u.pwd.equalsIgnoreCase(r.s("password"))) {
				return obj("status", 1, "userId", 0);
			}
			return session(u, newToken(u));
		}
		case "/user/thirdLogin": {
			String openId = r.s("openId");
			if (openId.isEmpty()) return obj("status", 1, "userId", 0);
			User u = null;
			for (User x : users.values()) {
				if (openId.equals(x.openId)) u = x;
			}
			if (u == null) {
				u = newUser(r.s("nickName").isEmpty() ? openId : r.s("nickName"));
				u.openId = openId;
				u.avatar = r.s("avatar");
			}
			return session(u, newToken(u));
		}
		case "/user/autoLogin": {
			Integer id = tokens.get(r.s("token"));
			if (id == null || !users.containsKey(id)) throw new Fail(401, "invalid token");
			return session(users.get(id), r.s("token"));
		}
		case "/user/verifycode": {
			String mobile = r.s("mobilePhone");
			int type = r.i("verifycodeType");
			if (mobile.isEmpty() || (type != 1 && type != 2)) {
				throw no("mobilePhone and verifycodeType 1 or 2 needed");
			}
			if ((byMobile(mobile) != null) != (type == 2)) {
				throw no(type == 1 ? "mobile already registered" : "mobile not registered");
			}
			Code c = new Code();
			c.code = String.format("%04d", random.nextInt(10000));
			c.time = now;
			codes.put(mobile + "/" + type, c);
			StubServer.codeIssued(mobile, type, c.code);
			return ok();
		}
		case "/user/register": {
			String mobile = r.s("userName");
			if (mobile.isEmpty() || r.s("password").isEmpty() || byMobile(mobile) != null) {
				throw no("userName and password needed, mobile not yet registered");
			}
			useCode(mobile, 1, r.s("verifycode"), now);
			User u = newUser(r.s("nickname").isEmpty() ? mobile : r.s("nickname"));
			u.mobile = mobile;
			u.pwd = r.s("password");
			return ok();
		}
		case "/user/password": {
			User u = byMobile(r.s("userName"));
			if (u == null || r.s("password").isEmpty()) throw no("unknown mobile or empty password");
			useCode(u.mobile, 2, r.s("verifycode"), now);
			u.pwd = r.s("password");
			return ok();
		}
		case "/user/userInfo": {
			User u = users.get(uid);
			if (u == null) throw new Fail(404, "no such user");
			Map<String, Object> m = ok();
			m.putAll(userJson(u, true));
			return m;
		}
		case "/user/userinfoMod": {
			User u = me(r);
			if (r.has("signature")) u.signature = r.s("signature");
			if (!r.s("nickname").isEmpty()) u.nickname = r.s("nickname");
			if (r.has("avatar")) u.avatar = r.s("avatar");
			return ok();
		}
		case "/user/userFriendList": {
			List<Object> l = new ArrayList<Object>();
			for (User u : users.values()) {
				if (friends.contains(pair(uid, u.id))) l.add(userJson(u, false));
			}
			return ok("friendList", l);
		}
		case "/user/userNotify": {
			List<Object> l = new ArrayList<Object>();
			for (User u : users.values()) {
				if (requests.contains(u.id + "/" + uid)) l.add(userJson(u, false));
			}
			return ok("friendList", l);
		}
		case "/user/userAdd": {
			int to = r.i("friendUserId");
			me(r);
			if (to == uid || !users.containsKey(to) || friends.contains(pair(uid, to)) || !requests.add(uid + "/" + to)) {
				throw no("no such user, yourself, already a friend or already asked");
			}
			return ok();
		}
		case "/user/userConfirm": {
			int from = r.i("friendUserId");
			if (!requests.remove(from + "/" + uid)) throw no("no request from that user");
			requests.remove(uid + "/" + from);
			friends.add(pair(uid, from));
			return ok();
		}
		// ---- baby profile (DomainDao) ----
		case "/mamababy/addTask":
		case "/mamababy/modTask": {
			User u = me(r);
			u.domainType = r.i("type");
			u.subType = r.i("subType");
			u.startTime = r.l("startTime");
			u.domainStatus = 1;
			if (firstDream(u.id) == null) {
				// The profile opens the user's first dream: the three tabs have no other way to make one.
				Dream d = new Dream();
				d.id = ++seq;
				d.owner = u.id;
				d.title = u.domainType == 1007 ? "宝宝成长" : "我的梦想";
				d.publishType = 3;
				d.updateTime = now;
				dreams.put(d.id, d);
			}
			return ok();
		}
		// ---- dreams (DreamDao) ----
		case "/dream/alldreams":
		case "/dream/mydreams":
		case "/dream/friendDreamLists":
		case "/dream/classicDreams":
			return ok("dreamList", dreamList(path, r, uid));
		case "/dream/specificDream":
		case "/dream/classicTasks":
			return dreamJson(visibleDream(r.i("id"), uid), true, uid);
		case "/dream/getAllComments": {
			Dream d = visibleDream(r.i("dreamId"), uid);
			List<Object> l = new ArrayList<Object>();
			for (Comment c : comments.values()) {
				if (c.dreamId == d.id) l.add(commentJson(c));
			}
			return ok("dreamComments", page(l, r));
		}
		case "/task/getAllComments": {
			Task t = visibleTask(r.i("taskId"), uid);
			return ok("dreamComments", page(taskComments(t), r));
		}
		case "/dream/saveComment": {
			User u = me(r);
			Task t = null;
			Dream d;
			if (r.i("taskId") != 0) {
				t = tasks.get(r.i("taskId"));
				if (t == null || !canSee(t, uid)) throw no("no such task");
				d = dreams.get(t.dreamId); // the dream is taken from the task
			} else {
				d = dreams.get(r.i("dreamId"));
				if (d == null || !canSee(d, uid)) throw no("no such dream");
			}
			if (r.s("content").trim().isEmpty()) throw no("empty comment");
			Comment c = new Comment();
			c.id = ++seq;
			c.dreamId = d.id;
			c.taskId = t == null ? 0 : t.id;
			c.userId = u.id;
			c.parentId = r.i("parentId");
			c.replyId = r.i("replyCommentId");
			c.content = r.s("content");
			c.time = now;
			comments.put(c.id, c);
			if (d.owner != u.id) unread.put("d/" + d.owner + "/" + d.id, now);
			if (t != null && t.owner != u.id) unread.put("t/" + t.owner + "/" + t.id, now);
			return ok();
		}
		case "/dream/delComment": {
			Comment c = comments.get(r.has("content") ? r.i("content") : r.i("id"));
			if (c == null || (c.userId != uid && dreams.get(c.dreamId).owner != uid)) {
				throw no("no such comment of yours or on your dream");
			}
			for (Iterator<Comment> it = comments.values().iterator(); it.hasNext();) {
				Comment x = it.next();
				if (x == c || x.parentId == c.id) it.remove();
			}
			return ok();
		}
		case "/dream/favour": {
			Dream d = dreams.get(r.i("id"));
			if (d == null || !canSee(d, uid)) throw no("no such dream");
			d.favours.add(me(r).id);
			return ok("favourCount", d.favours.size());
		}
		case "/dream/dreamAdd": {
			me(r);
			if (r.s("title").trim().isEmpty()) throw no("empty title");
			Dream d = new Dream();
			d.id = ++seq;
			d.owner = uid;
			d.title = r.s("title");
			d.slogan = r.s("dreamSlogan");
			d.publishType = r.i("publishType");
			d.updateTime = now;
			dreams.put(d.id, d);
			return ok();
		}
		case "/dream/dreamModify": {
			Dream d = ownDream(r.i("id"), uid);
			if (!r.s("title").trim().isEmpty()) d.title = r.s("title");
			if (r.has("slogan")) d.slogan = r.s("slogan");
			if (r.has("imagePath")) d.imagePath = r.s("imagePath");
			if (r.has("publishType")) d.publishType = r.i("publishType");
			d.updateTime = now;
			return ok();
		}
		case "/dream/dreamDel": {
			Dream d = ownDream(r.i("id"), uid);
			for (Task t : new ArrayList<Task>(tasks.values())) {
				if (t.dreamId == d.id) deleteTask(t);
			}
			for (Iterator<Comment> it = comments.values().iterator(); it.hasNext();) {
				if (it.next().dreamId == d.id) it.remove();
			}
			forget("d/", d.id);
			dreams.remove(d.id);
			return ok();
		}
		case "/dream/watchTask": {
			Task src = tasks.get(r.i("id"));
			if (src == null || src.dreamId != r.i("dreamId") || !canSee(dreams.get(src.dreamId), uid)) {
				throw no("no such task in that dream");
			}
			Dream target = firstDream(me(r).id);
			if (target == null || src.owner == uid) {
				throw no(target == null ? "you have no dream to file it under" : "your own task");
			}
			int root = root(src);
			for (Task t : tasks.values()) {
				if (t.owner == uid && root(t) == root) {
					return ok(); // already watched
				}
			}
			Task t = new Task();
			t.id = ++seq;
			t.dreamId = target.id;
			t.owner = uid;
			t.source = root;
			t.title = src.title;
			t.type = src.type;
			t.remindTime = src.remindTime;
			t.loopStartTime = src.loopStartTime;
			t.loopEndTime = src.loopEndTime;
			t.createTime = t.updateTime = now;
			tasks.put(t.id, t);
			target.updateTime = now;
			dreams.get(src.dreamId).followers.add(uid);
			return ok();
		}
		case "/dream/referDream": {
			Dream d = dreams.get(r.i("id"));
			if (d == null || !canSee(d, uid) || d.owner == me(r).id) throw no("no such dream of another user");
			d.followers.add(uid);
			return ok();
		}
		case "/dream/myDreamNewComments":
			return ok("dreamLists", newComments("d/", uid));
		case "/dream/readDreamNewComments":
			unread.remove("d/" + uid + "/" + r.i("dreamId"));
			return ok();
		// ---- tasks (DreamDao: today's tasks, TaskDao) ----
		case "/task/getEmergencyTasks": {
			LocalDate today = LocalDate.now();
			List<Task> due = new ArrayList<Task>();
			for (Task t : tasks.values()) {
				if (t.owner == uid && dueOn(t, today)) due.add(t);
			}
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Task t : due) {
				Map<String, Object> m = taskJson(t);
				// today's occurrence: the date of today at the task's time of day
				m.put("remindTime", t.remindTime == 0 ? 0L : atToday(t.remindTime));
				l.add(m);
			}
			Collections.sort(l, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Long.compare((Long) a.get("remindTime"), (Long) b.get("remindTime"));
				}
			});
			return ok("emergencyTasks", l);
		}
		case "/task/getEmergencyTaskDetail":
			// This reply is the Task itself, so its "status" is the task's done flag.
			return taskJson(visibleTask(r.i("id"), uid));
		case "/task/taskAdd": {
			me(r);
			Dream d = dreams.get(r.i("dreamId"));
			if (d == null || d.owner != uid) {
				d = firstDream(uid); // new tasks are filed under the first of the user's dreams
			}
			if (d == null || r.s("title").trim().isEmpty()) throw no(d == null ? "you have no dream" : "empty title");
			Task t = new Task();
			t.id = ++seq;
			t.dreamId = d.id;
			t.owner = uid;
			t.createTime = now;
			setTask(t, r, now);
			tasks.put(t.id, t);
			return ok();
		}
		case "/task/taskModify": {
			Task t = ownTask(r.i("id"), uid);
			setTask(t, r, now);
			if (r.has("status")) {
				t.status = r.i("status");
				t.doneDay = LocalDate.now().toEpochDay();
			}
			return ok();
		}
		case "/task/taskDel":
			deleteTask(ownTask(r.i("id"), uid));
			return ok();
		case "/task/taskContentAdd":
		case "/task/taskContentModify": {
			Task t = ownTask(r.i("taskId"), uid);
			Content c;
			if (path.endsWith("Add")) {
				c = new Content();
				c.id = ++seq;
				c.taskId = t.id;
				contents.put(c.id, c);
			} else {
				c = contents.get(r.i("id"));
				if (c == null || c.taskId != t.id) throw no("no such content of that task");
			}
			c.description = r.s("description");
			c.images = r.list("images");
			c.updateTime = now;
			touch(t, now);
			return ok();
		}
		case "/task/taskContentDel": {
			Content c = contents.get(r.i("id"));
			if (c == null) throw no("no such content");
			touch(ownTask(c.taskId, uid), now);
			contents.remove(c.id);
			return ok();
		}
		case "/task/taskFavour": {
			Task t = tasks.get(r.i("taskId"));
			if (t == null || !canSee(t, uid)) throw no("no such task");
			t.favours.add(me(r).id);
			return ok("favourCount", t.favours.size());
		}
		case "/task/focusUser": {
			List<Object> l = new ArrayList<Object>();
			Set<Integer> seen = new HashSet<Integer>();
			for (Task t : group(visibleTask(r.i("taskId"), uid))) {
				if (seen.add(t.owner)) l.add(userJson(users.get(t.owner), false));
			}
			return ok("userList", l);
		}
		case "/task/focusInfo": {
			List<Task> g = group(visibleTask(r.i("taskId"), uid));
			final Map<Task, Content> last = new HashMap<Task, Content>();
			for (Task t : g) last.put(t, lastContent(t));
			Collections.sort(g, new Comparator<Task>() {
				@Override
				public int compare(Task a, Task b) {
					return Long.compare(activity(b, last.get(b)), activity(a, last.get(a)));
				}
			});
			List<Object> l = new ArrayList<Object>();
			for (Task t : page(g, r)) {
				User o = users.get(t.owner);
				Content c = last.get(t);
				l.add(obj("userId", o.id, "nickname", o.nickname, "avatar", o.avatar, "dreamId", t.dreamId,
						"taskId", t.id, "type", t.type, "remindTime", t.remindTime, "favourCount", t.favours.size(),
						"description", c == null ? "" : c.description,
						"imageList", c == null ? new ArrayList<String>() : c.images,
						"updateTime", c == null ? 0L : c.updateTime, "commentList", taskComments(t)));
			}
			return ok("focusList", l);
		}
		case "/task/myTaskNewComments":
			return ok("taskLists", newComments("t/", uid));
		case "/task/readTaskNewComments":
			unread.remove("t/" + uid + "/" + r.i("taskId"));
			return ok();
		default:
			throw new Fail(404, "no such call: " + path);
		}
	}

	// ---- users ----

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (!mobile.isEmpty() && mobile.equals(u.mobile)) return u;
		}
		return null;
	}

	private User me(StubServer.Req r) {
		User u = users.get(r.i("userId"));
		if (u == null) throw no("unknown userId");
		return u;
	}

	private User newUser(String nickname) {
		User u = new User();
		u.id = ++seq;
		u.nickname = nickname;
		u.pushNo = String.valueOf(100000 + u.id);
		users.put(u.id, u);
		return u;
	}

	private String newToken(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		return token;
	}

	private Map<String, Object> session(User u, String token) {
		Map<String, Object> m = ok();
		m.putAll(userJson(u, true));
		m.put("token", token);
		return m;
	}

	private void useCode(String mobile, int type, String given, long now) {
		Code c = codes.get(mobile + "/" + type);
		if (c == null || c.used || now - c.time > CODE_LIFE || !c.code.equals(given.trim())) {
			throw no("wrong or expired verify code");
		}
		c.used = true;
	}

	private static String pair(int a, int b) {
		return Math.min(a, b) + "/" + Math.max(a, b);
	}

	/** The user's own view adds mobile and the profile (domainStatus, startTime). */
	private static Map<String, Object> userJson(User u, boolean self) {
		Map<String, Object> m = obj("userId", u.id, "nickname", u.nickname, "avatar", u.avatar,
				"signature", u.signature, "pushNo", u.pushNo);
		if (self) {
			m.put("mobile", u.mobile);
			m.put("domainStatus", u.domainStatus);
			m.put("startTime", u.startTime);
		}
		return m;
	}

	// ---- dreams ----

	private boolean canSee(Dream d, int uid) {
		return d.owner == uid || d.publishType == 3 || (d.publishType == 2 && friends.contains(pair(uid, d.owner)));
	}

	/** A task is seen with its dream, and by the users who hold a copy of it. */
	private boolean canSee(Task t, int uid) {
		if (canSee(dreams.get(t.dreamId), uid)) return true;
		for (Task x : group(t)) {
			if (x.owner == uid) return true;
		}
		return false;
	}

	private Dream visibleDream(int id, int uid) {
		Dream d = dreams.get(id);
		if (d == null || !canSee(d, uid)) throw new Fail(404, "no such dream");
		return d;
	}

	private Dream ownDream(int id, int uid) {
		Dream d = dreams.get(id);
		if (d == null || d.owner != uid) throw no("no such dream of yours");
		return d;
	}

	private Dream firstDream(int uid) {
		for (Dream d : dreams.values()) {
			if (d.owner == uid) return d;
		}
		return null;
	}

	private List<Object> dreamList(String path, StubServer.Req r, final int uid) {
		String kw = r.s("title").toLowerCase(Locale.ROOT);
		List<Dream> l = new ArrayList<Dream>();
		for (Dream d : dreams.values()) {
			boolean in;
			if (path.endsWith("mydreams")) {
				in = d.owner == uid; // oldest first, so the first dream stays the default target
			} else if (path.endsWith("alldreams")) {
				in = d.publishType == 3;
			} else if (path.endsWith("friendDreamLists")) {
				in = (d.publishType == 2 || d.publishType == 3) && friends.contains(pair(uid, d.owner));
			} else { // classic: public dreams of others that have tasks to quote
				in = d.publishType == 3 && d.owner != uid && !tasksOf(d).isEmpty();
			}
			if (in && d.title.toLowerCase(Locale.ROOT).contains(kw)) l.add(d);
		}
		if (path.endsWith("classicDreams")) {
			Collections.sort(l, new Comparator<Dream>() {
				@Override
				public int compare(Dream a, Dream b) {
					int pa = a.favours.size() + a.followers.size(), pb = b.favours.size() + b.followers.size();
					return pa != pb ? pb - pa : Long.compare(b.updateTime, a.updateTime);
				}
			});
		} else if (!path.endsWith("mydreams")) {
			Collections.sort(l, new Comparator<Dream>() {
				@Override
				public int compare(Dream a, Dream b) {
					return Long.compare(b.updateTime, a.updateTime);
				}
			});
		}
		List<Object> out = new ArrayList<Object>();
		for (Dream d : page(l, r)) out.add(dreamJson(d, false, uid));
		return out;
	}

	private Map<String, Object> dreamJson(Dream d, boolean withTasks, int uid) {
		User o = users.get(d.owner);
		Map<String, Object> m = obj("id", d.id, "title", d.title, "slogan", d.slogan, "imagePath", d.imagePath,
				"followerCount", d.followers.size(), "favourCount", d.favours.size(), "publishType", d.publishType,
				"updateTime", d.updateTime, "userId", o.id, "nickname", o.nickname, "avatar", o.avatar);
		if (withTasks) {
			List<Object> l = new ArrayList<Object>();
			for (Task t : tasksOf(d)) l.add(taskJson(t));
			m.put("taskList", l);
		}
		return m;
	}

	private List<Task> tasksOf(Dream d) {
		List<Task> l = new ArrayList<Task>();
		for (Task t : tasks.values()) {
			if (t.dreamId == d.id) l.add(t);
		}
		return l;
	}

	private List<Object> newComments(String kind, int uid) {
		List<Object> l = new ArrayList<Object>();
		String prefix = kind + uid + "/";
		for (Map.Entry<String, Long> e : unread.entrySet()) {
			if (e.getKey().startsWith(prefix)) {
				int id = Integer.parseInt(e.getKey().substring(prefix.length()));
				l.add(kind.equals("t/") ? obj("id", id, "flushTime", e.getValue()) : obj("id", id));
			}
		}
		return l;
	}

	private void forget(String kind, int id) {
		for (Iterator<String> it = unread.keySet().iterator(); it.hasNext();) {
			String k = it.next();
			if (k.startsWith(kind) && k.endsWith("/" + id)) it.remove();
		}
	}

	private Map<String, Object> commentJson(Comment c) {
		User u = users.get(c.userId);
		return obj("id", c.id, "dreamId", c.dreamId, "taskId", c.taskId, "parentId", c.parentId,
				"replyCommentId", c.replyId, "content", c.content, "time", c.time,
				"userId", u.id, "nickname", u.nickname, "avatar", u.avatar);
	}

	// ---- tasks ----

	private Task visibleTask(int id, int uid) {
		Task t = tasks.get(id);
		if (t == null || !canSee(t, uid)) throw new Fail(404, "no such task");
		return t;
	}

	private Task ownTask(int id, int uid) {
		Task t = tasks.get(id);
		if (t == null || t.owner != uid) throw no("no such task of yours");
		return t;
	}

	private void setTask(Task t, StubServer.Req r, long now) {
		if (!r.s("title").trim().isEmpty()) t.title = r.s("title");
		t.type = r.i("type");
		t.remindTime = r.l("remindTime");
		t.loopStartTime = r.l("loopStartTime");
		t.loopEndTime = r.l("loopEndTime");
		touch(t, now);
	}

	private void touch(Task t, long now) {
		t.updateTime = now;
		dreams.get(t.dreamId).updateTime = now;
	}

	private void deleteTask(Task t) {
		tasks.remove(t.id);
		for (Iterator<Content> it = contents.values().iterator(); it.hasNext();) {
			if (it.next().taskId == t.id) it.remove();
		}
		for (Iterator<Comment> it = comments.values().iterator(); it.hasNext();) {
			if (it.next().taskId == t.id) it.remove();
		}
		forget("t/", t.id);
	}

	private static int root(Task t) {
		return t.source != 0 ? t.source : t.id;
	}

	/** The task's focus group: the original and every copy of it. */
	private List<Task> group(Task t) {
		List<Task> l = new ArrayList<Task>();
		for (Task x : tasks.values()) {
			if (root(x) == root(t)) l.add(x);
		}
		return l;
	}

	/** "Done" (status) of a repeating task holds for the day it was set on. */
	private static int status(Task t) {
		boolean repeating = t.type >= 1 && t.type <= 4;
		return !repeating || t.doneDay == LocalDate.now().toEpochDay() ? t.status : 0;
	}

	private static LocalDate day(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static long atToday(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).with(LocalDate.now())
				.toInstant().toEpochMilli();
	}

	/**
	 * Repeat types as the app offers them: 0 once on the start date, 1 daily, 2 weekly, 3 monthly,
	 * 4 yearly (all within the start and end dates, end 0 = open), 5 no reminder (listed until
	 * done). The start date is loopStartTime; the app keeps the time of day in remindTime.
	 */
	private static boolean dueOn(Task t, LocalDate today) {
		LocalDate start = day(t.loopStartTime != 0 ? t.loopStartTime : t.remindTime != 0 ? t.remindTime : t.createTime);
		if (t.type == 5) return t.status != 1 || t.doneDay == today.toEpochDay();
		if (t.type < 1 || t.type > 4) return start.equals(today);
		if (today.isBefore(start) || (t.loopEndTime != 0 && today.isAfter(day(t.loopEndTime)))) return false;
		switch (t.type) {
		case 2:
			return today.getDayOfWeek() == start.getDayOfWeek();
		case 3:
			return today.getDayOfMonth() == start.getDayOfMonth();
		case 4:
			return today.getMonth() == start.getMonth() && today.getDayOfMonth() == start.getDayOfMonth();
		default:
			return true;
		}
	}

	private Map<String, Object> taskJson(Task t) {
		int referred = 0;
		for (Task x : tasks.values()) {
			if (x.source != 0 && x.source == root(t)) referred++;
		}
		List<Object> cl = new ArrayList<Object>();
		for (Content c : contents.values()) {
			if (c.taskId == t.id) {
				cl.add(obj("id", c.id, "description", c.description, "images", c.images, "updateTime", c.updateTime));
			}
		}
		return obj("id", t.id, "dreamId", t.dreamId, "dreamTitle", dreams.get(t.dreamId).title, "title", t.title,
				"status", status(t), "type", t.type, "remindTime", t.remindTime, "loopStartTime", t.loopStartTime,
				"loopEndTime", t.loopEndTime, "createTime", t.createTime, "updateTime", t.updateTime,
				"referredCount", referred, "favourCount", t.favours.size(), "contents", cl);
	}

	private List<Object> taskComments(Task t) {
		List<Object> l = new ArrayList<Object>();
		for (Comment c : comments.values()) {
			if (c.taskId == t.id) l.add(commentJson(c));
		}
		return l;
	}

	private Content lastContent(Task t) {
		Content last = null;
		for (Content c : contents.values()) {
			if (c.taskId == t.id && (last == null || c.updateTime >= last.updateTime)) last = c;
		}
		return last;
	}

	private static long activity(Task t, Content c) {
		return c == null ? t.updateTime : Math.max(t.updateTime, c.updateTime);
	}

	/** Page pageNo (from 0) of pageSize items; no pageSize gives everything. */
	private static <T> List<T> page(List<T> l, StubServer.Req r) {
		int size = r.i("pageSize");
		if (size <= 0) return l;
		int from = Math.max(0, r.i("pageNo")) * size;
		return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + size));
	}
}
