/**
 * Part of the stand-in for the app's server (which can't be had): the forum. Tables: "bar" (uid, content, images,
 * createTime, likeCount, commentCount, isUp (pinned), isDelete), "barComment" (barId, uid, content, toUid, commentId:
 * 0 or the comment replied to), "barLike" (barId, uid, type: 0 like, 1 dislike, 2 report), "collect" (uid, type "1"
 * for posts, targetId). A post's page is written among the uploaded files and served under /files/.
 */
package servicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class BarMethods {

	static void register(ServiceStub s) {
		s.on("PublishBar", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				if (c.p("content").trim().isEmpty()) {
					return c.fail("未输入内容");
				}
				JsonObject b = new JsonObject();
				b.add("uid", u.get("id"));
				b.addProperty("content", c.p("content"));
				b.addProperty("images", c.p("images"));
				b.addProperty("createTime", Store.now());
				b.addProperty("likeCount", 0);
				b.addProperty("commentCount", 0);
				b.addProperty("isUp", 0);
				b.addProperty("isDelete", 0);
				c.store.insert("bar", b);
				c.store.award(u.get("id").getAsString(), "publishBar");
				return c.ok("发布成功");
			}
		});
		// {"status":1,"msg":"","list":[{"id","title","isUp","isLastUP","imageNum","nickName","tm":"03-05","commentNum":"2",
		// "isMine","imageList":[{"imageUrl"}]}]}: on the first page the pinned posts, then the others newest first.
		s.on("GetBarList", new Method() {
			@Override
			public JsonObject call(Call c) {
				String uid = c.user().get("id").getAsString();
				List<JsonObject> pinned = new ArrayList<JsonObject>();
				List<JsonObject> others = new ArrayList<JsonObject>();
				for (JsonObject b : c.store.findAll("bar", "isDelete", "0")) {
					(b.get("isUp").getAsInt() == 1 ? pinned : others).add(b);
				}
				JsonArray list = new JsonArray();
				if (Store.toInt(c.p("lastId"), 0) <= 0) {
					pinned = c.store.page(pinned, "0", "" + pinned.size());
					for (int i = 0; i < pinned.size(); i++) {
						JsonObject e = entry(c, pinned.get(i), uid);
						e.addProperty("isUp", 1);
						e.addProperty("isLastUP", i == pinned.size() - 1 ? 1 : 0);
						list.add(e);
					}
				}
				for (JsonObject b : c.store.page(others, c.p("lastId"), c.p("pageSize"))) {
					list.add(entry(c, b, uid));
				}
				return c.ok("", "list", list);
			}
		});
		// The caller's posts, newest first, in GetBarList's shape.
		s.on("GetMyBarList", new Method() {
			@Override
			public JsonObject call(Call c) {
				String uid = c.user().get("id").getAsString();
				List<JsonObject> mine = new ArrayList<JsonObject>();
				for (JsonObject b : c.store.findAll("bar", "uid", uid)) {
					if (b.get("isDelete").getAsInt() == 0) {
						mine.add(b);
					}
				}
				JsonArray list = new JsonArray();
				for (JsonObject b : c.store.page(mine, c.p("lastId"), c.p("pageSize"))) {
					list.add(entry(c, b, uid));
				}
				return c.ok("", "list", list);
			}
		});
		// {"status":1,"msg":"","model":{"id","title","url","durl","isLike","isunLike","isReport","isCollect","likeNum",
		// "unLikeNum"}}: url and durl are the post's page (author, text, pictures, counts).
		s.on("GetBarInfo", new Method() {
			@Override
			public JsonObject call(Call c) throws IOException {
				String uid = c.user().get("id").getAsString();
				JsonObject b = bar(c, c.p("barId"));
				String id = b.get("id").getAsString();
				String url = page(c, b);
				JsonObject m = new JsonObject();
				m.add("id", b.get("id"));
				m.add("title", b.get("content"));
				m.addProperty("url", url);
				m.addProperty("durl", url);
				m.addProperty("isLike", like(c, id, uid, "0") == null ? 0 : 1);
				m.addProperty("isunLike", like(c, id, uid, "1") == null ? 0 : 1);
				m.addProperty("isReport", like(c, id, uid, "2") == null ? 0 : 1);
				m.addProperty("isCollect", collect(c, id, uid) == null ? 0 : 1);
				m.add("likeNum", b.get("likeCount"));
				m.addProperty("unLikeNum", likes(c, id, "1").size());
				return c.ok("", "model", m);
			}
		});
		// {"status":1,"msg":"","list":[{"id","userid","nickname","headImg","toUserName" (absent for a plain comment),
		// "content","tm"}]}: the post's comments, newest first.
		s.on("GetBarCommentList", new Method() {
			@Override
			public JsonObject call(Call c) {
				c.user();
				JsonArray list = new JsonArray();
				for (JsonObject m : c.store.page(c.store.findAll("barComment", "barId", c.p("barId")), c.p("lastId"), c.p("pageSize"))) {
					JsonObject u = c.store.user(m.get("uid").getAsString());
					JsonObject e = new JsonObject();
					e.add("id", m.get("id"));
					e.add("userid", m.get("uid"));
					e.add("nickname", u.get("nickName"));
					e.addProperty("headImg", HomeMethods.url(c, u.get("headImage").getAsString()));
					if (m.get("toUid").getAsInt() > 0) {
						e.add("toUserName", c.store.user(m.get("toUid").getAsString()).get("nickName"));
					}
					e.add("content", m.get("content"));
					e.add("tm", m.get("createTime"));
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		// toUserID, commentId: "0" for a comment on the post, else the user and the comment replied to.
		// The post's author and the replied-to user get a notice (type 4).
		s.on("PublishBarComment", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				String uid = u.get("id").getAsString();
				JsonObject b = bar(c, c.p("barId"));
				if (c.p("content").trim().isEmpty()) {
					return c.fail("内容不能为空");
				}
				int toUid = Store.toInt(c.p("toUserID"), 0);
				int commentId = Store.toInt(c.p("commentId"), 0);
				if (toUid > 0 && c.store.user("" + toUid) == null) {
					return c.fail("用户不存在");
				}
				JsonObject replied = c.store.byId("barComment", "" + commentId);
				if (commentId > 0 && (replied == null || !replied.get("barId").equals(b.get("id")))) {
					return c.fail("评论不存在");
				}
				JsonObject m = new JsonObject();
				m.add("barId", b.get("id"));
				m.add("uid", u.get("id"));
				m.addProperty("content", c.p("content"));
				m.addProperty("toUid", toUid);
				m.addProperty("commentId", commentId);
				m.addProperty("createTime", Store.now());
				c.store.insert("barComment", m);
				b.addProperty("commentCount", b.get("commentCount").getAsInt() + 1);
				c.store.award(uid, "publishComment");
				String author = b.get("uid").getAsString();
				String nick = u.get("nickName").getAsString();
				if (!author.equals(uid)) {
					NoticeMethods.add(c.store, author, 4, nick + "评论了您的帖子", c.p("content"), b.get("id").getAsString(), null);
				}
				if (toUid > 0 && !("" + toUid).equals(uid) && !("" + toUid).equals(author)) {
					NoticeMethods.add(c.store, "" + toUid, 4, nick + "回复了您的评论", c.p("content"), b.get("id").getAsString(), null);
				}
				return c.ok("评论成功");
			}
		});
		// type: "0" like, "1" dislike, "2" report; each once per user and post.
		s.on("PublishBarLike", new Method() {
			@Override
			public JsonObject call(Call c) {
				String uid = c.user().get("id").getAsString();
				JsonObject b = bar(c, c.p("bar_id"));
				String type = c.p("type");
				if (!type.equals("0") && !type.equals("1") && !type.equals("2")) {
					return c.fail("参数错误");
				}
				if (like(c, b.get("id").getAsString(), uid, type) != null) {
					return c.fail(type.equals("0") ? "您已经赞过了" : type.equals("1") ? "您已经踩过了" : "您已经举报过了");
				}
				JsonObject l = new JsonObject();
				l.add("barId", b.get("id"));
				l.addProperty("uid", Store.toInt(uid, 0));
				l.addProperty("type", Store.toInt(type, 0));
				c.store.insert("barLike", l);
				if (type.equals("0")) {
					b.addProperty("likeCount", b.get("likeCount").getAsInt() + 1);
				}
				return c.ok("操作成功");
			}
		});
		s.on("BarCollect", new Method() {
			@Override
			public JsonObject call(Call c) {
				String uid = c.user().get("id").getAsString();
				JsonObject b = bar(c, c.p("bar_id"));
				if (collect(c, b.get("id").getAsString(), uid) != null) {
					return c.fail("您已收藏过该帖子");
				}
				JsonObject k = new JsonObject();
				k.addProperty("uid", Store.toInt(uid, 0));
				k.addProperty("type", UserMethods.BAR);
				k.add("targetId", b.get("id"));
				k.addProperty("createTime", Store.now());
				c.store.insert("collect", k);
				return c.ok("收藏成功");
			}
		});
		s.on("BarUnCollect", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject k = collect(c, c.p("bar_id"), c.user().get("id").getAsString());
				if (k == null) {
					return c.fail("您未收藏该帖子");
				}
				c.store.table("collect").remove(k);
				return c.ok("取消成功");
			}
		});
		// Own posts only; the post is marked deleted (its comments stay, GetBarAbout and favourites show isDelete 1).
		s.on("DelMyBar", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject b = bar(c, c.p("barId"));
				if (!b.get("uid").getAsString().equals(c.user().get("id").getAsString())) {
					return c.fail("只能删除自己的帖子");
				}
				b.addProperty("isDelete", 1);
				return c.ok("删除成功");
			}
		});
		// {"status":1,"msg":"","list":[{"id","barid","userid","userName","userHeadImg","tm","content","type",
		// "auserName","buserName","lastContent","barImgUrl","barUserName","summary","isDelete"}]}: others' comments on the
		// caller's posts and replies to the caller, newest first; type 1 (a reply) names the comment replied to
		// (auserName: its author, buserName: whom it replied to, lastContent: its text).
		s.on("GetBarAbout", new Method() {
			@Override
			public JsonObject call(Call c) {
				String uid = c.user().get("id").getAsString();
				List<JsonObject> about = new ArrayList<JsonObject>();
				for (JsonObject m : c.store.table("barComment")) {
					JsonObject b = c.store.byId("bar", m.get("barId").getAsString());
					if (!m.get("uid").getAsString().equals(uid)
							&& (b.get("uid").getAsString().equals(uid) || m.get("toUid").getAsString().equals(uid))) {
						about.add(m);
					}
				}
				JsonArray list = new JsonArray();
				for (JsonObject m : c.store.page(about, c.p("lastId"), c.p("pageSize"))) {
					JsonObject b = c.store.byId("bar", m.get("barId").getAsString());
					JsonObject u = c.store.user(m.get("uid").getAsString());
					JsonObject e = new JsonObject();
					e.add("id", m.get("id"));
					e.add("barid", b.get("id"));
					e.add("userid", m.get("uid"));
					e.add("userName", u.get("nickName"));
					e.addProperty("userHeadImg", HomeMethods.url(c, u.get("headImage").getAsString()));
					e.add("tm", m.get("createTime"));
					e.add("content", m.get("content"));
					JsonObject replied = c.store.byId("barComment", m.get("commentId").getAsString());
					e.addProperty("type", replied == null ? 0 : 1);
					if (replied != null) {
						e.add("auserName", c.store.user(replied.get("uid").getAsString()).get("nickName"));
						if (replied.get("toUid").getAsInt() > 0) {
							e.add("buserName", c.store.user(replied.get("toUid").getAsString()).get("nickName"));
						}
						e.add("lastContent", replied.get("content"));
					}
					JsonArray images = HomeMethods.images(c, b.get("images").getAsString());
					e.addProperty("barImgUrl", images.size() == 0 ? "" : images.get(0).getAsJsonObject().get("imageUrl").getAsString());
					e.add("barUserName", c.store.user(b.get("uid").getAsString()).get("nickName"));
					e.add("summary", b.get("content"));
					e.add("isDelete", b.get("isDelete"));
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
	}

	/** A post in the lists' shape. imageNum: 0, 1 or 3, as the list rows show none, one or three pictures. */
	private static JsonObject entry(Call c, JsonObject b, String uid) {
		JsonArray images = HomeMethods.images(c, b.get("images").getAsString());
		JsonObject e = new JsonObject();
		e.add("id", b.get("id"));
		e.add("title", b.get("content"));
		e.addProperty("isUp", 0);
		e.addProperty("isLastUP", 0);
		e.addProperty("imageNum", images.size() >= 3 ? 3 : Math.min(images.size(), 1));
		e.add("nickName", c.store.user(b.get("uid").getAsString()).get("nickName"));
		e.addProperty("tm", b.get("createTime").getAsString().substring(5, 10));
		e.addProperty("commentNum", b.get("commentCount").getAsString());
		e.addProperty("isMine", b.get("uid").getAsString().equals(uid) ? 1 : 0);
		e.add("imageList", images);
		return e;
	}

	/** The post of that id; a missing or deleted one refuses the call. */
	private static JsonObject bar(Call c, String id) {
		JsonObject b = c.store.byId("bar", id);
		if (b == null || b.get("isDelete").getAsInt() == 1) {
			throw new Call.Refusal("帖子不存在或已删除");
		}
		return b;
	}

	private static List<JsonObject> likes(Call c, String barId, String type) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject l : c.store.findAll("barLike", "barId", barId)) {
			if (l.get("type").getAsString().equals(type)) {
				found.add(l);
			}
		}
		return found;
	}

	private static JsonObject like(Call c, String barId, String uid, String type) {
		for (JsonObject l : likes(c, barId, type)) {
			if (l.get("uid").getAsString().equals(uid)) {
				return l;
			}
		}
		return null;
	}

	private static JsonObject collect(Call c, String barId, String uid) {
		for (JsonObject k : c.store.findAll("collect", "uid", uid)) {
			if (k.get("type").getAsString().equals(UserMethods.BAR) && k.get("targetId").getAsString().equals(barId)) {
				return k;
			}
		}
		return null;
	}

	/** Writes the post's page (author, time, text, pictures, counts) among the uploaded files; answers its URL. */
	private static String page(Call c, JsonObject b) throws IOException {
		JsonObject u = c.store.user(b.get("uid").getAsString());
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>贴吧详情</title></head><body><p><b>")
				.append(escape(u.get("nickName").getAsString())).append("</b> ").append(b.get("createTime").getAsString())
				.append("</p><p>").append(escape(b.get("content").getAsString())).append("</p>");
		for (JsonElement img : HomeMethods.images(c, b.get("images").getAsString())) {
			html.append("<p><img style=\"max-width:100%\" src=\"").append(img.getAsJsonObject().get("imageUrl").getAsString()).append("\"></p>");
		}
		html.append("<p>赞 ").append(b.get("likeCount").getAsString()).append(" · 评论 ").append(b.get("commentCount").getAsString())
				.append("</p></body></html>");
		String key = "barpage/" + b.get("id").getAsString() + ".html";
		File f = new File(System.getProperty("louyu.oss.dir", System.getProperty("java.io.tmpdir") + "/louyu-oss"), key);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
		return HomeMethods.url(c, key);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}
}
