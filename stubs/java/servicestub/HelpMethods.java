/** Part of the stand-in for the app's server (which can't be had): neighbour help (requests, offers, the chosen helper, comments). */
package servicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class HelpMethods {

	/** Times to the second: HelpGetAbout pages by time. */
	private static String tm() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A request that exists and isn't deleted; refuses the call otherwise. */
	private static JsonObject help(Call c) {
		JsonObject h = c.store.byId("help", c.p("helpId"));
		if (h == null || "1".equals(UserMethods.str(h, "isDelete"))) {
			throw new Call.Refusal("该需求不存在或已删除");
		}
		return h;
	}

	private static String statedec(JsonObject h) {
		return "0".equals(h.get("state").getAsString()) ? "求助中" : "已找到帮手";
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Metres from the caller's lat/lng to the row's, -1 when either is unknown (0). */
	static double meters(Call c, JsonObject row, String lngField) {
		double lat1 = num(c.p("lat")), lng1 = num(c.p("lng"));
		double lat2 = row.get("lat").getAsDouble(), lng2 = row.get(lngField).getAsDouble();
		if (lat1 == 0 || lng1 == 0 || lat2 == 0 || lng2 == 0) {
			return -1;
		}
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	/** "350m" / "1.2km", "" when unknown. */
	static String distance(double m) {
		return m < 0 ? "" : m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}

	/** {"status":1,"msg":"","list":[{"id","nickName","headImage","room","tm","type","content","price","status","distance","isMine"}]} */
	private static JsonObject list(Call c, List<JsonObject> rows) {
		String me = c.user().get("id").getAsString();
		List<JsonObject> open = new ArrayList<JsonObject>();
		for (JsonObject h : rows) {
			if (!"1".equals(UserMethods.str(h, "isDelete"))) {
				open.add(h);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject h : c.store.page(open, c.p("lastId"), c.p("pageSize"))) {
			JsonObject e = entry(c, h);
			e.add("id", h.get("id"));
			e.addProperty("status", statedec(h));
			e.addProperty("distance", distance(meters(c, h, "lng")));
			e.addProperty("isMine", me.equals(h.get("uid").getAsString()) ? "1" : "0");
			list.add(e);
		}
		return c.ok("", "list", list);
	}

	/** The fields the list and the details share. */
	private static JsonObject entry(Call c, JsonObject h) {
		JsonObject u = c.store.user(h.get("uid").getAsString());
		JsonObject e = new JsonObject();
		e.add("nickName", u.get("nickName"));
		e.addProperty("headImage", HomeMethods.url(c, UserMethods.str(u, "headImage")));
		e.addProperty("room", UserMethods.room(c.store, u));
		for (String f : new String[] { "tm", "type", "content", "price" }) {
			e.add(f, h.get(f));
		}
		return e;
	}

	private static String name(Store store, String uid) {
		JsonObject u = store.user(uid);
		return u == null ? "" : u.get("nickName").getAsString();
	}

	/** One row of HelpGetAbout. */
	private static JsonObject about(Call c, JsonObject h, String actor, String tm, String content, int type) {
		JsonObject u = c.store.user(actor);
		JsonObject e = new JsonObject();
		e.addProperty("helpid", h.get("id").getAsString());
		e.addProperty("userid", actor);
		e.add("userName", u.get("nickName"));
		e.addProperty("userHeadImg", HomeMethods.url(c, UserMethods.str(u, "headImage")));
		e.addProperty("tm", tm);
		e.addProperty("content", content);
		e.addProperty("type", String.valueOf(type));
		e.addProperty("helpUserName", name(c.store, h.get("uid").getAsString()));
		String summary = h.get("content").getAsString();
		e.addProperty("summary", summary.length() > 20 ? summary.substring(0, 20) + "…" : summary);
		e.addProperty("isDelete", "1".equals(UserMethods.str(h, "isDelete")) ? "1" : "0");
		return e;
	}

	static void register(ServiceStub s) {
		s.on("HelpGetList", new Method() {
			@Override
			public JsonObject call(Call c) {
				return list(c, c.store.table("help"));
			}
		});
		s.on("HelpGetMyList", new Method() {
			@Override
			public JsonObject call(Call c) {
				return list(c, c.store.findAll("help", "uid", c.user().get("id").getAsString()));
			}
		});
		// type: the tag's name (Consts.NeighborHelpTags); price: the reward in yuan.
		s.on("HelpPublish", new Method() {
			@Override
			public JsonObject call(Call c) {
				String uid = c.user().get("id").getAsString();
				if (c.p("type").isEmpty() || c.p("content").trim().isEmpty()) {
					return c.fail("请选择标签并填写需求内容");
				}
				JsonObject h = new JsonObject();
				h.addProperty("uid", Integer.parseInt(uid));
				h.addProperty("type", c.p("type"));
				h.addProperty("content", c.p("content"));
				String price = c.p("price").trim().isEmpty() ? "0" : c.p("price").trim();
				if (!price.matches("\\d+(\\.\\d{1,2})?")) {
					return c.fail("悬赏金额有误");
				}
				h.addProperty("price", price);
				h.addProperty("lat", num(c.p("lat")));
				h.addProperty("lng", num(c.p("lng")));
				h.addProperty("state", "0");
				h.addProperty("tm", tm());
				c.store.insert("help", h);
				c.store.award(uid, "publishHelp");
				return c.ok("发布成功");
			}
		});
		// {"status":1,"msg":"","model":{"nickName","headImage","room","tm","type","content","price","state":"0"/"1","statedec","isMine"}}
		s.on("HelpGetInfo", new Method() {
			@Override
			public JsonObject call(Call c) {
				String me = c.user().get("id").getAsString();
				JsonObject h = help(c);
				JsonObject m = entry(c, h);
				m.add("state", h.get("state"));
				m.addProperty("statedec", statedec(h));
				m.addProperty("isMine", me.equals(h.get("uid").getAsString()) ? "1" : "0");
				return c.ok("", "model", m);
			}
		});
		// An offer to help; the asker gets a notice.
		s.on("HelpEnroll", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				String me = u.get("id").getAsString();
				JsonObject h = help(c);
				if (me.equals(h.get("uid").getAsString())) {
					return c.fail("不能报名自己的需求");
				}
				if (!"0".equals(h.get("state").getAsString())) {
					return c.fail("该需求已找到帮手");
				}
				if (c.p("phone").trim().isEmpty()) {
					return c.fail("请输入联系电话");
				}
				for (JsonObject e : c.store.findAll("helpEnroll", "helpId", c.p("helpId"))) {
					if (me.equals(e.get("uid").getAsString())) {
						return c.fail("您已报名");
					}
				}
				JsonObject e = new JsonObject();
				e.addProperty("helpId", h.get("id").getAsInt());
				e.addProperty("uid", Integer.parseInt(me));
				e.addProperty("content", c.p("content"));
				e.addProperty("phone", c.p("phone"));
				e.addProperty("tm", tm());
				c.store.insert("helpEnroll", e);
				NoticeMethods.add(c.store, h.get("uid").getAsString(), 1, "邻里帮", u.get("nickName").getAsString() + "报名了您的需求",
						h.get("id").getAsString(), "");
				return c.ok("报名成功");
			}
		});
		// {"status":1,"msg":"","list":[{"id","userid","nickname","headImg","room","content","phone"}]}: for the asker only.
		s.on("HelpGetEnrollList", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject h = help(c);
				if (!c.user().get("id").getAsString().equals(h.get("uid").getAsString())) {
					return c.fail("只有发布者可以查看报名人员");
				}
				JsonArray list = new JsonArray();
				for (JsonObject e : c.store.page(c.store.findAll("helpEnroll", "helpId", c.p("helpId")), c.p("lastId"),
						c.p("pageSize"))) {
					JsonObject u = c.store.user(e.get("uid").getAsString());
					JsonObject r = new JsonObject();
					r.addProperty("id", e.get("id").getAsString());
					r.addProperty("userid", e.get("uid").getAsString());
					r.add("nickname", u.get("nickName"));
					r.addProperty("headImg", HomeMethods.url(c, UserMethods.str(u, "headImage")));
					r.addProperty("room", UserMethods.room(c.store, u));
					r.add("content", e.get("content"));
					r.add("phone", e.get("phone"));
					list.add(r);
				}
				return c.ok("", "list", list);
			}
		});
		// The asker picks one of the helpers who enrolled; the helper gets a notice.
		s.on("HelpChoice", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				JsonObject h = help(c);
				if (!u.get("id").getAsString().equals(h.get("uid").getAsString())) {
					return c.fail("只有发布者可以选择帮手");
				}
				if (!"0".equals(h.get("state").getAsString())) {
					return c.fail("已经选择过帮手");
				}
				for (JsonObject e : c.store.findAll("helpEnroll", "helpId", c.p("helpId"))) {
					if (e.get("uid").getAsString().equals(c.p("userid"))) {
						e.addProperty("chosenTm", tm());
						h.addProperty("state", "1");
						h.addProperty("helperId", e.get("uid").getAsInt());
						NoticeMethods.add(c.store, c.p("userid"), 1, "邻里帮", u.get("nickName").getAsString() + "选择了您的帮忙",
								h.get("id").getAsString(), "");
						return c.ok("选择成功");
					}
				}
				return c.fail("该用户没有报名");
			}
		});
		// {"status":1,"msg":"","list":[{"id":1,"userid":2,"nickname","headImg","toUserName" (replies only),"content","tm"}]}: newest first.
		s.on("HelpGetCommentList", new Method() {
			@Override
			public JsonObject call(Call c) {
				c.user();
				help(c);
				JsonArray list = new JsonArray();
				for (JsonObject m : c.store.page(c.store.findAll("helpComment", "helpId", c.p("helpId")), c.p("lastId"),
						c.p("pageSize"))) {
					JsonObject u = c.store.user(m.get("uid").getAsString());
					JsonObject e = new JsonObject();
					e.add("id", m.get("id"));
					e.add("userid", m.get("uid"));
					e.add("nickname", u.get("nickName"));
					e.addProperty("headImg", HomeMethods.url(c, UserMethods.str(u, "headImage")));
					if (m.get("toUserId").getAsInt() != 0) {
						e.addProperty("toUserName", name(c.store, m.get("toUserId").getAsString()));
					}
					e.add("content", m.get("content"));
					e.add("tm", m.get("tm"));
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		// A comment (toUserID and commentId "0") or a reply to the comment commentId by toUserID. The asker and the
		// replied-to user get a notice.
		s.on("HelpPublishComment", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				String me = u.get("id").getAsString();
				JsonObject h = help(c);
				if (c.p("content").trim().isEmpty()) {
					return c.fail("请输入评论内容");
				}
				int toUser = Store.toInt(c.p("toUserID"), 0);
				int replyTo = Store.toInt(c.p("commentId").replaceFirst("\\.0$", ""), 0);
				if (toUser != 0 && c.store.user(String.valueOf(toUser)) == null) {
					return c.fail("用户不存在");
				}
				JsonObject m = new JsonObject();
				m.addProperty("helpId", h.get("id").getAsInt());
				m.addProperty("uid", Integer.parseInt(me));
				m.addProperty("content", c.p("content").trim());
				m.addProperty("toUserId", toUser);
				m.addProperty("commentId", replyTo);
				m.addProperty("tm", tm());
				c.store.insert("helpComment", m);
				String owner = h.get("uid").getAsString();
				String nick = u.get("nickName").getAsString();
				if (!owner.equals(me)) {
					NoticeMethods.add(c.store, owner, 1, "邻里帮", nick + "评论了您的需求：" + c.p("content").trim(), h.get("id").getAsString(), "");
				}
				if (toUser != 0 && !String.valueOf(toUser).equals(me) && !String.valueOf(toUser).equals(owner)) {
					NoticeMethods.add(c.store, String.valueOf(toUser), 1, "邻里帮", nick + "回复了您的评论：" + c.p("content").trim(),
							h.get("id").getAsString(), "");
				}
				c.store.award(me, "publishComment");
				return c.ok("评论成功");
			}
		});
		s.on("HelpDel", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject h = help(c);
				if (!c.user().get("id").getAsString().equals(h.get("uid").getAsString())) {
					return c.fail("只能删除自己的需求");
				}
				h.addProperty("isDelete", "1");
				return c.ok("删除成功");
			}
		});
		// {"status":1,"msg":"","list":[{"helpid","userid","userName","userHeadImg","tm","content","type","auserName","buserName",
		// "lastContent","helpUserName","summary","commentId","isDelete"}]}, newest first, those older than lasttm.
		// type 0: a comment on the caller's request; 1: a reply to the caller's comment (a/buserName, lastContent: the
		// comment replied to); 2: an offer on the caller's request; 3: the caller was chosen as helper.
		s.on("HelpGetAbout", new Method() {
			@Override
			public JsonObject call(Call c) {
				Store st = c.store;
				String me = c.user().get("id").getAsString();
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject m : st.table("helpComment")) {
					JsonObject h = st.byId("help", m.get("helpId").getAsString());
					String by = m.get("uid").getAsString();
					JsonObject replied = st.byId("helpComment", m.get("commentId").getAsString());
					if (by.equals(me)) {
						continue;
					}
					JsonObject e = null;
					if (String.valueOf(m.get("toUserId").getAsInt()).equals(me) && replied != null) {
						e = about(c, h, by, m.get("tm").getAsString(), m.get("content").getAsString(), 1);
						e.addProperty("auserName", name(st, replied.get("uid").getAsString()));
						if (replied.get("toUserId").getAsInt() != 0) {
							e.addProperty("buserName", name(st, replied.get("toUserId").getAsString()));
						}
						e.add("lastContent", replied.get("content"));
					} else if (m.get("toUserId").getAsInt() == 0 && h.get("uid").getAsString().equals(me)) {
						e = about(c, h, by, m.get("tm").getAsString(), m.get("content").getAsString(), 0);
					}
					if (e != null) {
						e.addProperty("commentId", m.get("id").getAsString());
						rows.add(e);
					}
				}
				for (JsonObject en : st.table("helpEnroll")) {
					JsonObject h = st.byId("help", en.get("helpId").getAsString());
					if (h.get("uid").getAsString().equals(me)) {
						rows.add(about(c, h, en.get("uid").getAsString(), en.get("tm").getAsString(), en.get("content").getAsString(), 2));
					}
					if (en.get("uid").getAsString().equals(me) && en.has("chosenTm")) {
						rows.add(about(c, h, h.get("uid").getAsString(), en.get("chosenTm").getAsString(), "", 3));
					}
				}
				Collections.sort(rows, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return b.get("tm").getAsString().compareTo(a.get("tm").getAsString());
					}
				});
				String last = c.p("lasttm").trim();
				JsonArray list = new JsonArray();
				for (JsonObject e : rows) {
					if (list.size() < Store.toInt(c.p("pageSize"), 10) && (last.isEmpty() || last.equals("0") || e.get("tm").getAsString().compareTo(last) < 0)) {
						list.add(e);
					}
				}
				return c.ok("", "list", list);
			}
		});
	}
}
