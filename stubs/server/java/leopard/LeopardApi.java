/*
 * Stands in for the app's backend logic (the "leopard" server, which can't be had): every endpoint
 * of shared/API.md, computed from an in-memory store (one JSONArray per table, loaded from
 * stubs/server/seed.json) and the request. LeopardServer does the HTTP; calls come in one at a time.
 */
package leopard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class LeopardApi {

	/** An answer with a non-2xx status. */
	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	private final File root;
	private final String baseUrl;
	private JSONObject db;
	private int seq;
	private Map<String, String> q;

	LeopardApi(File root, String baseUrl) {
		this.root = root;
		this.baseUrl = baseUrl;
	}

	void load(String seed) {
		db = JSON.parseObject(seed, Feature.OrderedField);
		seq = 1000;
		for (Map.Entry<String, Object> table : db.entrySet())
			if (table.getValue() instanceof JSONArray)
				table.setValue(new JSONArray(new CopyOnWriteArrayList<Object>((JSONArray) table.getValue())));
	}

	/** A table; its rows are a copy-on-write list, so a test may read it while a request changes it. */
	JSONArray table(String name) {
		JSONArray a = db.getJSONArray(name);
		if (a == null) {
			a = new JSONArray(new CopyOnWriteArrayList<Object>());
			db.put(name, a);
		}
		return a;
	}

	static JSONObject reply(Object list, String msg) {
		JSONObject r = obj("list", list);
		r.put("msg", msg);
		return r;
	}

	/** The reply of the named endpoint, or null when there is no such endpoint. */
	Object call(String name, Map<String, String> params, Map<String, LeopardServer.Part> files) throws IOException {
		q = params;
		switch (name) {
		// accounts
		case "login": {
			JSONObject u = one("users", "loginName", p("username"));
			if (u == null || !s(u, "password").equals(p("password")))
				return reply(obj("success", "false", "message", u == null ? "No such user" : "Wrong password"), "");
			u.put("lastLoginTime", now());
			return reply(obj("success", "true", "message", "Welcome, " + s(u, "realName"), "user", user(u)), "");
		}
		case "registeDepartment":
			return reply(table("schools"), "");
		case "registe": {
			String login = p("loginName");
			// the login name is also the new user's sign, which bbs-topic-add finds the author by
			String msg = login.isEmpty() ? "Enter a login name" : one("users", "loginName", login) != null
					|| one("users", "sign", login) != null ? "This login name is taken" : p("password").isEmpty() ? "Enter a password"
					: q.containsKey("") && !p("").equals(p("password")) ? "The passwords differ" : null;
			if (msg != null)
				return reply(obj("success", "false", "message", msg), "");
			JSONObject school = one("schools", "id", p("web"));
			JSONObject group = null;
			if (school != null)
				for (Object c : school.getJSONArray("children"))
					if (s((JSONObject) c, "id").equals(p("groupId")))
						group = (JSONObject) c;
			String real = URLDecoder.decode(p("realName"), "UTF-8"); // the app URL-encodes it once more (Util.toUTF)
			String id = id("u");
			JSONObject u = obj("userId", id, "loginName", login, "password", p("password"), "realName", real,
					"userName", real, "userType", p("userType").equals("0") ? "0" : "1", "schoolId", p("web"),
					"groupId", p("groupId"), "groupName", group == null ? "" : s(group, "name"), "sign", login,
					"email", p("email"));
			u.put("gender", "1");
			u.put("photo", "photo/default.png");
			u.put("fax", "im-token-" + id);
			u.put("lastLoginTime", now());
			table("users").add(u);
			return reply(obj("success", "true", "message", "Registered", "user", user(u)), "");
		}
		case "user-info": {
			JSONObject u = one("users", "userId", p("userId"));
			return u == null ? reply("", "No such user") : reply(user(u), "");
		}
		case "update-user-info2": {
			JSONObject u = one("users", "userId", p("userId"));
			if (u == null)
				return reply(obj("status", "fail", "msg", "No such user"), "");
			JSONObject holder = one("users", "sign", p("sign"));
			String msg = p("sign").isEmpty() ? "Enter a sign" : holder != null && holder != u ? "This sign is taken" : null;
			if (msg != null)
				return reply(obj("status", "fail", "msg", msg), "");
			u.put("sign", p("sign"));
			u.put("email", p("email"));
			u.put("gender", p("gender"));
			return reply(obj("status", "success", "msg", "Saved"), "");
		}
		case "user-pwd-update": {
			JSONObject u = one("users", "userId", p("userId"));
			String msg = u == null ? "No such user" : !s(u, "password").equals(p("oldPwd")) ? "The old password is wrong"
					: p("newPwd").isEmpty() ? "Enter a new password"
					: !p("newPwd").equals(p("confirmPwd")) ? "The new passwords differ" : null;
			if (msg == null)
				u.put("password", p("newPwd"));
			JSONObject r = obj("", msg == null ? "" : "false", "status", msg == null ? "success" : "fail",
					"msg", msg == null ? "Password changed" : msg);
			JSONObject out = reply(r, r.getString("msg"));
			out.put("", r);
			return out;
		}
		case "user-info-tj": {
			String uid = p("userId");
			return reply(obj("courseTotal", where("enrolments", "userId", uid).size(),
					"topicTotal", where("topics", "userId", uid).size(),
					"bbsTotal", where("replies", "userId", uid).size(),
					"resourceTotal", where("resources", "userId", uid).size() + where("materials", "userId", uid).size(),
					"friendList", people(friendsOf(uid))), "");
		}
		case "user-course-list": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject e : where("enrolments", "userId", p("userId"))) {
				JSONObject c = one("courses", "id", s(e, "courseId"));
				if (c != null)
					rows.add(course(c));
			}
			return reply(obj("list", rows), rows.isEmpty() ? "No courses yet" : "");
		}
		// home and news
		case "getIndexBanner":
			return reply(where("banners", "cid", p("cid")), "");
		case "getChannelCatalog":
			return reply(where("channels", "cid", p("cid")), "");
		case "tj-course-list": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : all("courses"))
				if (Boolean.TRUE.equals(c.getBoolean("tj")))
					rows.add(course(c));
			return reply(rows, "");
		}
		case "getChannelList": {
			List<JSONObject> rows = where("articles", "cid", p("cid"));
			return reply(rows, rows.isEmpty() ? "No articles" : "");
		}
		case "getChannelContent": {
			JSONObject a = one("articles", "id", p("cid"));
			if (a == null)
				a = one("articles", "cid", p("cid"));
			return a == null ? reply("", "No such article") : reply(a, "");
		}
		// courses
		case "course-category-list": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : where("categories", "parentId", p("id").isEmpty() ? "11" : p("id"))) {
				List<JSONObject> children = new ArrayList<JSONObject>();
				for (JSONObject k : where("categories", "parentId", s(c, "id")))
					children.add(obj("id", s(k, "id"), "name", s(k, "name")));
				rows.add(obj("id", s(c, "id"), "name", s(c, "name"), "children", children));
			}
			return reply(rows, "");
		}
		case "course-search-list": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String title = p("title").toLowerCase(), subject = p("subject");
			for (JSONObject c : all("courses")) {
				JSONObject cat = one("categories", "id", s(c, "subject"));
				if (!s(c, "title").toLowerCase().contains(title))
					continue;
				if (!subject.isEmpty() && !subject.equals(s(c, "subject"))
						&& (cat == null || !subject.equals(s(cat, "parentId"))))
					continue;
				rows.add(course(c));
			}
			sort(rows, p("sort"), p("sortType").equalsIgnoreCase("desc"));
			rows = page(rows, (num(p("pageNo"), 1) - 1) * num(p("limit"), 10), num(p("limit"), 10));
			return reply(rows, rows.isEmpty() ? "No more courses" : "");
		}
		case "course-detail": {
			JSONObject c = one("courses", "id", p("id"));
			if (c == null)
				return reply("", "No such course");
			c.put("hits", c.getIntValue("hits") + 1);
			List<JSONObject> tiles = new ArrayList<JSONObject>();
			for (JSONObject f : where("functions", "courseId", s(c, "id")))
				tiles.add(obj("id", s(f, "id"), "title", s(f, "title")));
			List<JSONObject> path = new ArrayList<JSONObject>();
			for (JSONObject cat = one("categories", "id", s(c, "subject")); cat != null; cat = one("categories", "id", s(cat, "parentId")))
				path.add(0, obj("id", s(cat, "id"), "title", s(cat, "name")));
			return reply(obj("course", course(c), "category", tiles, "channel", path), "");
		}
		case "course-expand-01":
			return reply(pick(where("expands", "courseId", p("courseId")), "title", "expandData"), "");
		case "course-expand-01-detail": {
			JSONObject f = one("functions", "id", p("id"));
			if (f != null && !s(f, "content").isEmpty())
				return reply(s(f, "content"), "");
			return reply("<p>No details for item " + p("id") + (f == null ? "" : " of this course") + " yet.</p>", "");
		}
		case "course-expand-02":
			return reply(pick(where("faqs", "courseId", p("courseId")), "id", "title"), "");
		case "course-expand-02-child":
			return reply(pick(where("faqAnswers", "parentId", p("parentId")), "title", "contents"), "");
		case "course-resource-list": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : where("materials", "courseId", p("courseId")))
				rows.add(withUserName(m));
			sort(rows, "createtime", true);
			int size = num(p("pageSize"), 10);
			rows = page(rows, (num(p("pageNo"), 1) - 1) * size, size);
			return reply(obj("list", rows), rows.isEmpty() ? "No materials" : "");
		}
		// study
		case "course-study-10": {
			List<JSONObject> rows = pick(where("announcements", "courseId", p("courseId")), "title", "createTime", "expandData");
			return reply(obj("courseExpandList", rows), rows.isEmpty() ? "No announcements" : "");
		}
		case "course-study-11":
			return reply(pick(where("sections", "courseId", p("courseId")), "id", "name"), "");
		case "course-study-11-cell": {
			List<JSONObject> parts = where("parts", "sectionId", p("parentId"));
			List<JSONObject> cells = new ArrayList<JSONObject>();
			for (JSONObject part : parts)
				for (JSONObject c : where("cells", "partId", s(part, "id")))
					cells.add(obj("id", s(c, "id"), "name", s(c, "name"), "parentId", s(part, "id"), "auType", s(c, "auType")));
			return reply(obj("part", pick(parts, "id", "name"), "cell", cells), "");
		}
		case "course-study-11-cell-content": {
			JSONObject c = one("cells", "id", p("auId"));
			if (c == null)
				return reply("", "No such unit");
			if (s(c, "auType").equals("4"))
				return reply(obj("auType", "4", "auData", s(c, "html"), "au", ""), "");
			JSONObject data = obj("url", s(c, "url"));
			return reply(obj("auType", s(c, "auType"), "auData", data.toJSONString(), "au", obj("auData", data)), "");
		}
		// tests
		case "course-study-12": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : where("tests", "courseId", p("courseId")))
				rows.add(test(t, null));
			return reply(rows, rows.isEmpty() ? "No tests" : "");
		}
		case "course-study-12-exercise-doing": {
			JSONObject t = one("tests", "id", p("id"));
			if (t == null)
				return reply("", "No such test");
			if (!p("userId").isEmpty())
				t.put("lastUserId", p("userId"));
			List<JSONObject> qs = where("questions", "testId", s(t, "id"));
			List<JSONObject> choices = new ArrayList<JSONObject>();
			for (JSONObject x : qs)
				if (s(x, "typeId").equals("single"))
					choices.addAll(pick(where("choices", "parentId", s(x, "id")), "id", "parentId", "sequenceId", "originalContent"));
			JSONObject ex = obj("title", s(t, "title"), "description", s(t, "description"), "quizNum", qs.size(),
					"score", total(qs), "exerciseTime", s(t, "exerciseTime"));
			return reply(obj("exercise", ex, "list", pick(qs, "id", "typeId", "originalContent", "sequenceId2"),
					"choiceList", choices), "");
		}
		case "course-study-12-exercise-submit": {
			JSONObject t = one("tests", "id", p("paperId"));
			if (t == null)
				return reply("", "No such test");
			JSONObject answers = p("json").isEmpty() ? new JSONObject() : JSON.parseObject(p("json"));
			List<JSONObject> qs = where("questions", "testId", s(t, "id"));
			int score = 0, right = 0;
			for (JSONObject x : qs) {
				JSONObject a = answers.getJSONObject(s(x, "id"));
				if (a != null && a.containsKey("value") && a.getString("value").equals(s(x, "answer"))) {
					score += x.getIntValue("score");
					right++;
				}
			}
			JSONObject r = obj("id", id("r"), "testId", s(t, "id"), "userId", s(t, "lastUserId"), "score", score,
					"rightNum", right, "quizNum", qs.size());
			r.put("createtime", System.currentTimeMillis());
			r.put("answers", answers);
			table("results").add(r);
			return reply(obj("id", s(r, "id"), "score", score, "rightNum", right, "quizNum", qs.size()),
					"Score " + score + " of " + total(qs));
		}
		case "course-study-12-one-list": {
			String testId = p("exId").isEmpty() ? p("courseId") : p("exId");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : where("results", "testId", testId))
				if (p("userID").isEmpty() || s(r, "userId").equals(p("userID"))) {
					JSONObject row = (JSONObject) r.clone();
					row.remove("answers");
					row.put("title", s(one("tests", "id", testId), "title"));
					row.put("exerciseNum", String.valueOf(rows.size() + 1)); // the attempt, counted from the first
					row.put("endTime", s(r, "createtime"));
					rows.add(row);
				}
			sort(rows, "createtime", true);
			JSONObject l = obj("list", rows);
			JSONObject out = reply(l, rows.isEmpty() ? "No records yet" : "");
			out.put("", l);
			return out;
		}
		case "course-study-12-all": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : all("tests"))
				if (one2("enrolments", "userId", p("userId"), "courseId", s(t, "courseId")) != null
						|| one2("results", "userId", p("userId"), "testId", s(t, "id")) != null)
					rows.add(test(t, p("userId")));
			int limit = num(p("limit"), 10);
			rows = page(rows, (long) num(p("start"), 0) * limit, limit);
			return reply(obj("list", rows), rows.isEmpty() ? "No tests" : "");
		}
		// homework
		case "course-study-13":
			return reply(pick(where("works", "courseId", p("courseId")), "id", "title"), "");
		case "course-study-13-one-list": {
			JSONObject w = one("works", "id", p("workId"));
			if (w == null)
				return reply("", "No such homework");
			JSONObject sub = one2("submissions", "workId", s(w, "id"), "userId", p("userId"));
			JSONObject from = sub != null && !s(sub, "filepath").isEmpty() ? sub : w;
			JSONObject item = obj("id", s(w, "id"), "title", s(w, "title"), "description", s(w, "description"),
					"workContent", sub != null && !s(sub, "workContent").isEmpty() ? s(sub, "workContent") : s(w, "content"));
			item.put("filepath", s(from, "filepath"));
			item.put("fileName", s(from, "fileName"));
			item.put("filesize", size(from.getLongValue("filesize")));
			item.put("createTime", s(from, "createTime"));
			item.put("score", sub == null ? "" : s(sub, "score"));
			return reply(obj("item", item), "");
		}
		case "course-study-13-all": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject sub : where("submissions", "userId", p("userId"))) {
				JSONObject w = one("works", "id", s(sub, "workId"));
				if (w != null)
					rows.add(obj("id", s(w, "id"), "courseId", s(w, "courseId"), "title", s(w, "title")));
			}
			int limit = num(p("limit"), 10);
			rows = page(rows, (long) num(p("start"), 0) * limit, limit);
			return reply(obj("list", rows), rows.isEmpty() ? "No homework handed in" : "");
		}
		case "course-study-13-work-submit": {
			if (one("works", "id", p("id")) == null)
				throw new Fail(404, "No such homework");
			if (one("users", "userId", p("userId")) == null)
				throw new Fail(404, "No such user");
			JSONObject sub = one2("submissions", "workId", p("id"), "userId", p("userId"));
			if (sub == null) {
				sub = obj("id", id("sub"), "workId", p("id"), "courseId", s(one("works", "id", p("id")), "courseId"),
						"userId", p("userId"), "score", "");
				table("submissions").add(sub);
			}
			if (q.containsKey("workContent"))
				sub.put("workContent", p("workContent"));
			LeopardServer.Part f = files.get("filedata");
			if (f != null) {
				String rel = "work/" + s(sub, "id") + "_" + safe(f.fileName);
				write("course_base/" + rel, f.data);
				sub.put("filepath", rel);
				sub.put("fileName", f.fileName);
				sub.put("filesize", f.data.length);
			}
			sub.put("createTime", System.currentTimeMillis());
			return reply(obj("status", "success", "msg", "Handed in", "id", s(sub, "id")), "Handed in");
		}
		case "course-study-13-work-others-done":
		case "course-study-13-work-others-todo": {
			boolean done = name.endsWith("done");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject sub : where("submissions", "workId", p("id"))) {
				if (s(sub, "userId").equals(p("userId")))
					continue;
				JSONObject rev = one2("reviews", "submissionId", s(sub, "id"), "userId", p("userId"));
				if ((rev != null) != done)
					continue;
				rows.add(obj("id", s(sub, "id"), "userName", s(one("users", "userId", s(sub, "userId")), "realName"),
						"createTime", s(sub, "createTime"), "score", rev != null ? s(rev, "score") : s(sub, "score")));
			}
			return reply(rows, rows.isEmpty() ? "Nothing to show" : "");
		}
		case "course-study-14": {
			List<JSONObject> users = new ArrayList<JSONObject>();
			for (JSONObject e : where("enrolments", "courseId", p("courseId"))) {
				JSONObject u = one("users", "userId", s(e, "userId"));
				if (u != null && s(u, "realName").toLowerCase().contains(p("sign").toLowerCase()))
					users.add(u);
			}
			return reply(obj("list", people(users)), users.isEmpty() ? "No classmates yet" : "");
		}
		case "course-study-15": {
			String uid = p("userId"), cid = p("courseId");
			if (one("courses", "id", cid) == null || one("users", "userId", uid) == null)
				return reply("", "No such course or user");
			JSONObject e = one2("enrolments", "userId", uid, "courseId", cid);
			long nowMs = System.currentTimeMillis();
			if (e == null) {
				e = obj("userId", uid, "courseId", cid, "attempts", 0, "createtime", nowMs);
				table("enrolments").add(e);
			}
			e.put("attempts", e.getIntValue("attempts") + 1);
			e.put("updatetime", nowMs);
			List<JSONObject> mates = new ArrayList<JSONObject>();
			for (JSONObject o : where("enrolments", "courseId", cid))
				if (!s(o, "userId").equals(uid) && one("users", "userId", s(o, "userId")) != null)
					mates.add(one("users", "userId", s(o, "userId")));
			List<JSONObject> cells = new ArrayList<JSONObject>();
			for (JSONObject sec : where("sections", "courseId", cid)) {
				int n = 0;
				for (JSONObject part : where("parts", "sectionId", s(sec, "id")))
					n += where("cells", "partId", s(part, "id")).size();
				cells.add(obj("cellName", s(sec, "name"), "cnt", n));
			}
			int bbs = 0, comments = 0;
			for (JSONObject t : where("topics", "courseId", cid)) {
				if (s(t, "userId").equals(uid))
					bbs++;
				comments += where2("replies", "topicId", s(t, "id"), "userId", uid).size();
			}
			JSONObject entity = obj("attempts", e.getIntValue("attempts"), "bbsnum", bbs, "commentnum", comments,
					"uploadresnum", where2("materials", "courseId", cid, "userId", uid).size());
			entity.put("createtime", e.getLongValue("createtime"));
			entity.put("updatetime", nowMs);
			JSONObject r = obj("studyDays", (nowMs - e.getLongValue("createtime")) / 86400000L + 1,
					"friends", friendsOf(uid).size(), "loves", where("requests", "friendId", uid).size(),
					"attempts", people(mates), "cells", cells);
			r.put("entity", entity);
			return reply(r, "");
		}
		// topics
		case "course-topic-list": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : all("topics"))
				if (p("courseId").isEmpty() || s(t, "courseId").equals(p("courseId")))
					rows.add(topic(t));
			sort(rows, p("orderBy").isEmpty() ? "createtime" : p("orderBy"), true);
			int size = num(p("pageSize"), 10);
			rows = page(rows, (num(p("pageNo"), 1) - 1) * size, size);
			return reply(obj("list", rows), rows.isEmpty() ? "No topics" : "");
		}
		case "bbs-topic-add": {
			JSONObject u = p("sign").isEmpty() ? null : one("users", "sign", p("sign"));
			String msg = u == null ? "No user with this sign" : p("topic_title").isEmpty() ? "Enter a title"
					: one("courses", "id", p("courseId")) == null ? "No such course" : null;
			if (msg != null)
				return reply(obj("status", "fail", "msg", msg), msg);
			JSONObject t = obj("id", id("tp"), "courseId", p("courseId"), "userId", s(u, "userId"), "title", p("topic_title"),
					"content", p("topic_content"), "views", 0, "support", 0, "opposition", 0);
			t.put("createtime", System.currentTimeMillis());
			table("topics").add(t);
			return reply(obj("status", "success", "msg", "Posted", "id", s(t, "id")), "Posted");
		}
		case "topic-delete": {
			JSONObject t = one("topics", "id", p(""));
			if (t == null)
				return reply(obj("success", "false", "msg", "No such topic"), "No such topic");
			table("topics").remove(t);
			table("replies").removeAll(where("replies", "topicId", p("")));
			return reply(obj("success", "true", "msg", "Deleted"), "Deleted");
		}
		case "bbs-course-reply-list": {
			JSONObject t = one("topics", "id", p("topicId"));
			if (t == null)
				return reply("", "No such topic");
			t.put("views", t.getIntValue("views") + 1);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : where("replies", "topicId", s(t, "id"))) {
				JSONObject row = withUserName(r);
				row.put("support", s(r, "support"));
				row.put("opposition", s(r, "opposition"));
				rows.add(row);
			}
			return reply(obj("list", rows), rows.isEmpty() ? "No replies yet" : "");
		}
		case "bbs-reply": {
			String msg = one("topics", "id", p("topicId")) == null ? "No such topic"
					: one("users", "userId", p("userId")) == null ? "No such user"
					: p("reply_course").trim().isEmpty() ? "Enter a reply" : null;
			if (msg != null)
				return reply(obj("status", "fail", "msg", msg), msg);
			JSONObject r = obj("id", id("rp"), "topicId", p("topicId"), "userId", p("userId"), "content", p("reply_course"),
					"support", 0, "opposition", 0);
			r.put("createtime", System.currentTimeMillis());
			table("replies").add(r);
			return reply(obj("status", "success", "msg", "Replied", "id", s(r, "id")), "Replied");
		}
		case "bbs-course-reply-del": {
			JSONObject r = one("replies", "id", p(""));
			if (r == null)
				return reply(obj("success", "false", "msg", "No such reply"), "No such reply");
			table("replies").remove(r);
			return reply(obj("success", "true", "msg", "Deleted"), "Deleted");
		}
		case "bbs-reply-support":
		case "bbs-reply-opposition": {
			String key = name.endsWith("support") ? "support" : "opposition";
			JSONObject t = one("topics", "id", p("id"));
			if (t == null)
				t = one("replies", "id", p("id"));
			if (t == null)
				return reply("", "No such topic");
			t.put(key, t.getIntValue(key) + 1);
			return reply(obj("id", s(t, "id"), key, s(t, key)), "");
		}
		// friends and groups
		case "chat-query-user": {
			List<JSONObject> users = new ArrayList<JSONObject>();
			String n = p("name").toLowerCase();
			for (JSONObject u : all("users"))
				if ((s(u, "loginName") + "\n" + s(u, "realName")).toLowerCase().contains(n))
					users.add(u);
			return reply(people(users), users.isEmpty() ? "Nobody found" : "");
		}
		case "chat-add-user": {
			String uid = p("userId"), fid = p("friendId");
			String msg = one("users", "userId", uid) == null || one("users", "userId", fid) == null ? "No such user"
					: uid.equals(fid) ? "You cannot follow yourself"
					: friendsOf(uid).contains(one("users", "userId", fid)) ? "You are friends already"
					: one2("requests", "userId", uid, "friendId", fid) != null ? "Request sent already" : null;
			if (msg == null) {
				table("requests").add(obj("userId", uid, "friendId", fid));
				msg = "Request sent";
			}
			return reply(obj("msg", msg), msg);
		}
		case "chat-query-friend":
			return reply(people(friendsOf(p("userId"))), "");
		case "user-me-want-list":
		case "user-want-me-list": {
			boolean mine = name.startsWith("user-me");
			List<JSONObject> users = new ArrayList<JSONObject>();
			for (JSONObject r : where("requests", mine ? "userId" : "friendId", p("userId"))) {
				JSONObject u = one("users", "userId", s(r, mine ? "friendId" : "userId"));
				if (u != null)
					users.add(u);
			}
			// nobody: no inner object, so the screen shows its "no records" view
			return reply(users.isEmpty() ? "" : obj("list", people(users)), users.isEmpty() ? "Nobody yet" : "");
		}
		case "user-friend-do": {
			JSONObject r = one2("requests", "userId", p("friendId"), "friendId", p("userId"));
			if (r == null || !(p("do").equals("1") || p("do").equals("2")))
				return reply(obj("status", "false", "msg", "No such request"), "No such request");
			table("requests").remove(r);
			if (p("do").equals("1"))
				table("friends").add(obj("userId", p("userId"), "friendId", p("friendId")));
			String msg = p("do").equals("1") ? "Accepted" : "Refused";
			return reply(obj("status", "true", "msg", msg), msg);
		}
		case "chat-query-group": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject g : all("groups"))
				rows.add(obj("id", s(g, "id"), "userId", s(g, "userId"), "groupName", s(g, "groupName"),
						"memberNum", g.getJSONArray("members").size()));
			return reply(rows, rows.isEmpty() ? "No groups" : "");
		}
		case "chat-add-group": {
			String msg = one("users", "userId", p("userId")) == null ? "No such user"
					: p("groupName").trim().isEmpty() ? "Enter a group name" : null;
			if (msg == null) {
				JSONArray members = new JSONArray();
				members.add(p("userId"));
				table("groups").add(obj("id", id("g"), "groupName", p("groupName").trim(), "userId", p("userId"), "members", members));
				msg = "Group created";
			}
			return reply(obj("msg", msg), msg);
		}
		case "chat-add-group-friend": {
			JSONObject g = one("groups", "id", p("groupId"));
			String msg = g == null ? "No such group" : one("users", "userId", p("friendId")) == null ? "No such user"
					: g.getJSONArray("members").contains(p("friendId")) ? "Already a member" : null;
			if (msg != null)
				return reply(obj("status", "false", "msg", msg), msg);
			g.getJSONArray("members").add(p("friendId"));
			return reply(obj("status", "true", "msg", "Joined " + s(g, "groupName")), "Joined");
		}
		case "chat-query-group-friend": {
			JSONObject g = one("groups", "id", p("groupId"));
			List<JSONObject> users = new ArrayList<JSONObject>();
			if (g != null)
				for (Object m : g.getJSONArray("members"))
					if (one("users", "userId", m.toString()) != null)
						users.add(one("users", "userId", m.toString()));
			return reply(people(users), g == null ? "No such group" : "");
		}
		case "chat-update-group": {
			JSONObject g = one("groups", "id", p("groupId"));
			String msg = g == null ? "No such group" : p("groupName").trim().isEmpty() ? "Enter a group name" : null;
			String status = "false";
			if (msg == null) {
				g.put("groupName", p("groupName").trim());
				msg = "Renamed";
				status = "true";
			}
			return reply(obj("status", status, "msg", msg, "groupName", g == null ? "" : s(g, "groupName")), msg);
		}
		case "chat-delete-group": {
			JSONObject g = one("groups", "id", p("groupId"));
			String msg = g == null ? "No such group" : !s(g, "userId").equals(p("userId")) ? "Only the owner can dissolve the group" : null;
			if (msg != null)
				return reply(obj("status", "false", "msg", msg), msg);
			table("groups").remove(g);
			return reply(obj("status", "true", "msg", "Dissolved"), "Dissolved");
		}
		// resources
		case "resource-store-list":
			return reply(all("stores"), all("stores").isEmpty() ? "No stores" : "");
		case "resource-type-list":
			return reply(all("resourceTypes"), all("resourceTypes").isEmpty() ? "No types" : "");
		case "resource-media-type-list":
			return reply(all("mediaTypes"), all("mediaTypes").isEmpty() ? "No media types" : "");
		case "resource-category-list": {
			List<JSONObject> rows = pick(where("resourceCategories", "storeId", p("id")), "id", "name");
			return reply(rows, rows.isEmpty() ? "No categories" : "");
		}
		case "resource-search-list": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String subject = p("subjectId"), type = p("resourceTypeId"), media = p("mediaTypeId");
			for (JSONObject r : all("resources"))
				if ((subject.isEmpty() || subject.equals(s(r, "storeId")) || subject.equals(s(r, "categoryId")))
						&& (type.isEmpty() || type.equals(s(r, "resourceTypeId")))
						&& (media.isEmpty() || media.equals(s(r, "mediaTypeId"))))
					rows.add(withUserName(r));
			sort(rows, "createtime", p("sortType").equalsIgnoreCase("desc"));
			int limit = num(p("limit"), 10);
			rows = page(rows, (num(p("pageNo"), 1) - 1) * limit, limit);
			return reply(rows, rows.isEmpty() ? "No resources found" : "");
		}
		case "resource": {
			JSONObject r = one("resources", "id", p("id"));
			if (r == null)
				return reply("", "No such resource");
			r.put("hits", r.getIntValue("hits") + 1);
			return reply(withUserName(r), "");
		}
		// uploads
		case "common-upload-file": {
			LeopardServer.Part f = files.get("Filedata");
			if (f == null)
				return obj("state", "fail", "msg", "No file part Filedata");
			String rel = "upload/" + id("f") + "_" + safe(f.fileName);
			write("file_base/" + rel, f.data);
			return obj("state", "success", "url", baseUrl + "/leopard/file_base/" + rel, "title", f.fileName);
		}
		case "upload-user-headThumb": {
			JSONObject u = one("users", "userId", p("userId"));
			LeopardServer.Part f = files.get("avatar");
			if (u == null || f == null)
				throw new Fail(400, u == null ? "No such user" : "No file part avatar");
			String rel = "avatar/" + s(u, "userId") + "_" + id("a") + "_" + safe(f.fileName);
			write("course_base/" + rel, f.data);
			u.put("photo", rel);
			return reply(obj("status", "success", "photo", rel), "Photo saved");
		}
		default:
			return null;
		}
	}

	// --- rows ---

	private JSONObject user(JSONObject u) {
		JSONObject r = (JSONObject) u.clone();
		r.remove("password");
		JSONObject school = one("schools", "id", s(u, "schoolId"));
		r.put("departmentname", school == null ? "" : s(school, "name"));
		return r;
	}

	private List<JSONObject> people(List<JSONObject> users) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject u : users)
			rows.add(obj("userId", s(u, "userId"), "realName", s(u, "realName"), "userName", s(u, "realName"),
					"groupName", s(u, "groupName"), "photo", s(u, "photo").isEmpty() ? "photo/default.png" : s(u, "photo")));
		return rows;
	}

	private List<JSONObject> friendsOf(String uid) {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject f : all("friends")) {
			String other = s(f, "userId").equals(uid) ? s(f, "friendId") : s(f, "friendId").equals(uid) ? s(f, "userId") : null;
			if (other != null && one("users", "userId", other) != null)
				users.add(one("users", "userId", other));
		}
		return users;
	}

	private JSONObject course(JSONObject c) {
		JSONObject r = (JSONObject) c.clone();
		r.put("userNumberChecked", String.valueOf(where("enrolments", "courseId", s(c, "id")).size()));
		return r;
	}

	private JSONObject test(JSONObject t, String userId) {
		List<JSONObject> qs = where("questions", "testId", s(t, "id"));
		JSONObject r = obj("id", s(t, "id"), "courseId", s(t, "courseId"), "title", s(t, "title"), "score", String.valueOf(total(qs)),
				"exerciseNum", String.valueOf(qs.size()), "endTime", s(t, "endTime"), "description", s(t, "description"));
		if (userId != null) {
			List<JSONObject> mine = where2("results", "testId", s(t, "id"), "userId", userId);
			r.put("doneNum", String.valueOf(mine.size()));
			r.put("myScore", mine.isEmpty() ? "" : s(mine.get(mine.size() - 1), "score"));
		}
		return r;
	}

	private JSONObject topic(JSONObject t) {
		JSONObject r = withUserName(t);
		r.put("replies", String.valueOf(where("replies", "topicId", s(t, "id")).size()));
		r.put("support", s(t, "support"));
		r.put("opposition", s(t, "opposition"));
		r.put("views", s(t, "views"));
		return r;
	}

	private JSONObject withUserName(JSONObject o) {
		JSONObject r = (JSONObject) o.clone();
		JSONObject u = one("users", "userId", s(o, "userId"));
		r.put("userName", u == null ? "" : s(u, "realName"));
		return r;
	}

	// --- store helpers ---

	private List<JSONObject> all(String table) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : table(table))
			rows.add((JSONObject) o);
		return rows;
	}

	private List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : all(table))
			if (s(o, key).equals(value))
				rows.add(o);
		return rows;
	}

	private List<JSONObject> where2(String table, String k1, String v1, String k2, String v2) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : where(table, k1, v1))
			if (s(o, k2).equals(v2))
				rows.add(o);
		return rows;
	}

	private JSONObject one(String table, String key, String value) {
		List<JSONObject> rows = where(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private JSONObject one2(String table, String k1, String v1, String k2, String v2) {
		List<JSONObject> rows = where2(table, k1, v1, k2, v2);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static List<JSONObject> pick(List<JSONObject> rows, String... keys) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : rows) {
			JSONObject r = new JSONObject(true);
			for (String k : keys)
				r.put(k, s(o, k));
			out.add(r);
		}
		return out;
	}

	private static void sort(List<JSONObject> rows, final String key, final boolean desc) {
		if (key.isEmpty())
			return;
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				String x = s(a, key), y = s(b, key);
				int c;
				try {
					c = Double.compare(Double.parseDouble(x), Double.parseDouble(y));
				} catch (NumberFormatException e) {
					c = x.compareTo(y);
				}
				return desc ? -c : c;
			}
		});
	}

	private static List<JSONObject> page(List<JSONObject> rows, long from, int size) {
		if (from < 0 || from >= rows.size())
			return new ArrayList<JSONObject>();
		return new ArrayList<JSONObject>(rows.subList((int) from, (int) Math.min(rows.size(), from + size)));
	}

	private static int total(List<JSONObject> questions) {
		int t = 0;
		for (JSONObject x : questions)
			t += x.getIntValue("score");
		return t;
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2)
			o.put(kv[i].toString(), kv[i + 1]);
		return o;
	}

	private static String s(JSONObject o, String key) {
		String v = o == null ? null : o.getString(key);
		return v == null ? "" : v;
	}

	private String p(String key) {
		String v = q.get(key);
		return v == null ? "" : v;
	}

	private static int num(String v, int dflt) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private String id(String prefix) {
		return prefix + (++seq);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String size(long bytes) {
		return bytes < 1024 ? bytes + " B" : bytes < 1048576 ? String.format("%.1f KB", bytes / 1024.0)
				: String.format("%.1f MB", bytes / 1048576.0);
	}

	private static String safe(String fileName) {
		String n = fileName == null ? "" : fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
		return n.isEmpty() ? "file" : n;
	}

	private void write(String rel, byte[] data) throws IOException {
		File f = new File(root, rel);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}
}
