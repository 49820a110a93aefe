/** Part of the stand-in for the app's server (which can't be had): profiles, follows, favourites, points, settings, about. */
package servicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class UserMethods {

	/** Collect types, as MyFavoritesListActivity sends them to UserDeleteCollect: a post, a followed neighbour, a service. */
	static final String BAR = "1", NEIGHBOR = "2", SERVICE = "3";
	/** Points needed for levels 1 to 8. */
	private static final int[] LEVELS = { 10, 30, 60, 100, 200, 400, 700, 1000 };

	/** "阳光花园 1号楼 101室" for a user bound to a room, "" for one who isn't. */
	static String room(Store store, JsonObject user) {
		JsonObject room = store.byId("room", user.get("roomId").getAsString());
		if (room == null) {
			return "";
		}
		JsonObject building = store.byId("building", room.get("buildingId").getAsString());
		JsonObject community = store.byId("community", building.get("communityId").getAsString());
		return community.get("name").getAsString() + " " + building.get("name").getAsString() + " " + room.get("name").getAsString();
	}

	/** The community id of the user's room, "" if unbound. */
	static String community(Store store, JsonObject user) {
		JsonObject room = store.byId("room", user.get("roomId").getAsString());
		return room == null ? "" : store.byId("building", room.get("buildingId").getAsString()).get("communityId").getAsString();
	}

	static String str(JsonObject row, String field) {
		return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
	}

	/** The collect row of the caller for that type and target, null if none. */
	static JsonObject collect(Store store, String uid, String type, String targetId) {
		for (JsonObject row : store.findAll("collect", "uid", uid)) {
			if (str(row, "type").equals(type) && str(row, "targetId").equals(targetId)) {
				return row;
			}
		}
		return null;
	}

	static JsonObject addCollect(Store store, String uid, String type, String targetId) {
		JsonObject row = new JsonObject();
		row.addProperty("uid", Store.toInt(uid, 0));
		row.addProperty("type", type);
		row.addProperty("targetId", Store.toInt(targetId, 0));
		row.addProperty("createTime", Store.now());
		return store.insert("collect", row);
	}

	static int points(Store store, String uid) {
		int total = 0;
		for (JsonObject v : store.findAll("vantages", "uid", uid)) {
			total += v.get("score").getAsInt();
		}
		return total;
	}

	static int level(int points) {
		int level = 0;
		while (level < LEVELS.length && points >= LEVELS[level]) {
			level++;
		}
		return level;
	}

	/** The target ids the caller collected of one type, each as a row {"id": targetId}, for Store.page. */
	private static List<JsonObject> collected(Call c, String type) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : c.store.findAll("collect", "uid", c.user().get("id").getAsString())) {
			if (str(row, "type").equals(type)) {
				JsonObject e = new JsonObject();
				e.add("id", row.get("targetId"));
				rows.add(e);
			}
		}
		return rows;
	}

	static void register(ServiceStub s) {
		// {"status":1,"msg":"","userModel":{"nickName","registerPhone","signature","expressAddress","sex":"男"/"女"/"",
		// "work","hobbies","headImage":url,"title":room,"isFollow":0/1,"level":"2"}}
		s.on("GetUserInfo", new Method() {
			@Override
			public JsonObject call(Call c) {
				String me = c.user().get("id").getAsString();
				JsonObject u = c.store.user(c.p("userId"));
				if (u == null) {
					return c.fail("用户不存在");
				}
				String uid = u.get("id").getAsString();
				JsonObject m = new JsonObject();
				m.add("nickName", u.get("nickName"));
				m.add("registerPhone", u.get("phone"));
				for (String f : new String[] { "signature", "expressAddress", "sex", "work", "hobbies" }) {
					m.addProperty(f, str(u, f));
				}
				m.addProperty("headImage", HomeMethods.url(c, str(u, "headImage")));
				String room = room(c.store, u);
				m.addProperty("title", room.isEmpty() ? "未绑定小区" : room);
				m.addProperty("isFollow", collect(c.store, me, NEIGHBOR, uid) == null ? 0 : 1);
				m.addProperty("level", String.valueOf(level(points(c.store, uid))));
				return c.ok("", "userModel", m);
			}
		});
		// Changes only what is sent (an empty headImage: none picked). sex "0" = 女, "1" = 男. A new phone
		// needs the SMS code sent to it (PersonalChangeUserIdConfirmActivity sends the phone alone).
		s.on("EditUserInfo", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				if (c.has("nickName") && c.p("nickName").trim().isEmpty()) {
					return c.fail("昵称不能为空");
				}
				String phone = c.p("phone");
				if (c.has("phone") && !phone.equals(str(u, "phone"))) {
					if (!phone.matches("1\\d{10}")) {
						return c.fail("手机号码有误");
					}
					if (c.store.find("user", "phone", phone) != null) {
						return c.fail("该手机号已注册");
					}
					JsonObject sms = c.store.find("sms", "phone", phone);
					if (sms == null) {
						return c.fail("请先获取验证码");
					}
					c.store.table("sms").remove(sms);
					u.addProperty("phone", phone);
				}
				if (!c.p("headImage").isEmpty()) {
					u.addProperty("headImage", c.p("headImage"));
				}
				for (String f : new String[] { "nickName", "signature", "expressAddress", "work", "hobbies" }) {
					if (c.has(f)) {
						u.addProperty(f, c.p(f));
					}
				}
				if (c.has("sex")) {
					u.addProperty("sex", "0".equals(c.p("sex")) ? "女" : "男");
				}
				return c.ok("修改成功");
			}
		});
		s.on("Follow", new Method() {
			@Override
			public JsonObject call(Call c) {
				String me = c.user().get("id").getAsString();
				if (c.store.user(c.p("userId")) == null) {
					return c.fail("用户不存在");
				}
				if (me.equals(c.p("userId"))) {
					return c.fail("不能关注自己");
				}
				if (collect(c.store, me, NEIGHBOR, c.p("userId")) != null) {
					return c.fail("已关注");
				}
				addCollect(c.store, me, NEIGHBOR, c.p("userId"));
				return c.ok("关注成功");
			}
		});
		// type: BAR, NEIGHBOR or SERVICE; collectids: target ids, comma-separated.
		s.on("UserDeleteCollect", new Method() {
			@Override
			public JsonObject call(Call c) {
				String me = c.user().get("id").getAsString();
				int deleted = 0;
				for (String id : c.p("collectids").split(",")) {
					JsonObject row = collect(c.store, me, c.p("type"), id.trim());
					if (row != null) {
						c.store.table("collect").remove(row);
						deleted++;
					}
				}
				return deleted == 0 ? c.fail("没有找到要删除的收藏") : c.ok("删除成功");
			}
		});
		// {"status":1,"msg":"","list":[{"id":barId,"barTitle":"...","isDelete":0}]}: by bar id, newest first.
		s.on("UserGetCollect4BarList", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonArray list = new JsonArray();
				for (JsonObject e : c.store.page(collected(c, BAR), c.p("lastId"), c.p("pageSize"))) {
					JsonObject bar = c.store.byId("bar", e.get("id").getAsString());
					boolean gone = bar == null || "1".equals(str(bar, "isDelete"));
					e.addProperty("barTitle", bar == null ? "该帖子已删除" : str(bar, "content"));
					e.addProperty("isDelete", gone ? 1 : 0);
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		// {"status":1,"msg":"","list":[{"id":userId,"name","headImage","room","signature"}]}
		s.on("UserGetCollect4NeighborList", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonArray list = new JsonArray();
				for (JsonObject e : c.store.page(collected(c, NEIGHBOR), c.p("lastId"), c.p("pageSize"))) {
					JsonObject u = c.store.user(e.get("id").getAsString());
					if (u != null) {
						e.add("name", u.get("nickName"));
						e.addProperty("headImage", HomeMethods.url(c, str(u, "headImage")));
						e.addProperty("room", room(c.store, u));
						e.addProperty("signature", str(u, "signature"));
						list.add(e);
					}
				}
				return c.ok("", "list", list);
			}
		});
		// {"status":1,"msg":"","list":[{"id":serviceId,"name","logoImage","score","location"}]}
		s.on("UserGetCollect4ServiceList", new Method() {
			@Override
			public JsonObject call(Call c) throws IOException {
				JsonArray list = new JsonArray();
				for (JsonObject e : c.store.page(collected(c, SERVICE), c.p("lastId"), c.p("pageSize"))) {
					JsonObject service = c.store.byId("service", e.get("id").getAsString());
					if (service != null) {
						e.add("name", service.get("name"));
						e.addProperty("logoImage", HomeMethods.image(c, str(service, "logoImage"), -1L, 0x43A047));
						e.add("score", service.get("score"));
						e.add("location", service.get("location"));
						list.add(e);
					}
				}
				return c.ok("", "list", list);
			}
		});
		// {"status":1,"msg":"","model":{"score":"12","level":"1","nextlevel":"18"}}
		s.on("UserGetMyVantages", new Method() {
			@Override
			public JsonObject call(Call c) {
				int points = points(c.store, c.user().get("id").getAsString());
				int level = level(points);
				JsonObject m = new JsonObject();
				m.addProperty("score", String.valueOf(points));
				m.addProperty("level", String.valueOf(level));
				m.addProperty("nextlevel", String.valueOf(level < LEVELS.length ? LEVELS[level] - points : 0));
				return c.ok("", "model", m);
			}
		});
		// {"status":1,"msg":"","list":[{"id":7,"content":"每日登录","score":"2","tm":"..."}]}
		s.on("UserGetVantagesList", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonArray list = new JsonArray();
				for (JsonObject v : c.store.page(c.store.findAll("vantages", "uid", c.user().get("id").getAsString()), c.p("lastId"),
						c.p("pageSize"))) {
					JsonObject e = new JsonObject();
					e.add("id", v.get("id"));
					e.add("content", v.get("content"));
					e.addProperty("score", v.get("score").getAsString());
					e.add("tm", v.get("tm"));
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		s.onPage("URLGetVantagesRule", "vantagesRule");
		// {"status":1,"msg":"","list":[{"id":1,"rank":1,"name","headImage","room","score":"12"}]}: the residents of the
		// caller's community by points (most first); a page starts after the resident lastId.
		s.on("UserGetRankList", new Method() {
			@Override
			public JsonObject call(Call c) {
				String community = community(c.store, c.user());
				if (community.isEmpty()) {
					return c.fail("请先绑定小区");
				}
				final List<JsonObject> ranked = new ArrayList<JsonObject>();
				for (JsonObject u : c.store.table("user")) {
					if (community.equals(community(c.store, u))) {
						JsonObject e = new JsonObject();
						e.add("id", u.get("id"));
						e.add("name", u.get("nickName"));
						e.addProperty("headImage", HomeMethods.url(c, str(u, "headImage")));
						e.addProperty("room", room(c.store, u));
						e.addProperty("points", points(c.store, u.get("id").getAsString()));
						ranked.add(e);
					}
				}
				Collections.sort(ranked, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						int d = b.get("points").getAsInt() - a.get("points").getAsInt();
						return d != 0 ? d : a.get("id").getAsInt() - b.get("id").getAsInt();
					}
				});
				int from = 0;
				for (int i = 0; i < ranked.size(); i++) {
					if (ranked.get(i).get("id").getAsString().equals(c.p("lastId"))) {
						from = i + 1;
					}
				}
				JsonArray list = new JsonArray();
				for (int i = from; i < ranked.size() && list.size() < Store.toInt(c.p("pageSize"), 10); i++) {
					JsonObject e = ranked.get(i);
					e.addProperty("rank", i + 1);
					e.addProperty("score", e.remove("points").getAsString());
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		// {"status":1,"msg":"","isPush":"1"}
		s.on("UserIsPush", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject reply = c.ok("");
				String isPush = str(c.user(), "isPush");
				reply.addProperty("isPush", isPush.isEmpty() ? "1" : isPush);
				return reply;
			}
		});
		s.on("UserSetPush", new Method() {
			@Override
			public JsonObject call(Call c) {
				if (!c.p("isPush").equals("0") && !c.p("isPush").equals("1")) {
					return c.fail("参数错误");
				}
				c.user().addProperty("isPush", c.p("isPush"));
				return c.ok("设置成功");
			}
		});
		// Forgets the push client id, so no pushes go to the device any more.
		s.on("UserLoginOut", new Method() {
			@Override
			public JsonObject call(Call c) {
				c.user().remove("clientId");
				return c.ok("退出成功");
			}
		});
		s.on("UserFeedback", new Method() {
			@Override
			public JsonObject call(Call c) {
				return keep(c, "feedback") == null ? c.fail("请输入反馈内容") : c.ok("提交成功");
			}
		});
		// An application to be the building's head: bound users, one pending application at a time.
		s.on("UserApplyMaster", new Method() {
			@Override
			public JsonObject call(Call c) {
				if (community(c.store, c.user()).isEmpty()) {
					return c.fail("请先绑定小区");
				}
				for (JsonObject a : c.store.findAll("masterApply", "uid", c.p("uid"))) {
					if ("0".equals(str(a, "state"))) {
						return c.fail("您的申请正在审核中");
					}
				}
				JsonObject a = keep(c, "masterApply");
				if (a == null) {
					return c.fail("请输入申请内容");
				}
				a.addProperty("state", "0");
				return c.ok("申请已提交");
			}
		});
		// {"status":1,"msg":"","model":{"sinaweibo","wxpublic","website","service":privacy page URL,"slogan"}}
		s.on("UserGetAboutInfo", new Method() {
			@Override
			public JsonObject call(Call c) {
				c.user();
				JsonObject m = c.store.table("aboutInfo").get(0).deepCopy();
				m.remove("id");
				m.addProperty("service", c.base + "/pages/privacy.html");
				return c.ok("", "model", m);
			}
		});
		s.onPage("URLGetDown", "download"); // the app's download page (sent with no uid)
	}

	/** Stores the caller's "content" in the table; null if it is empty. */
	private static JsonObject keep(Call c, String table) {
		if (c.p("content").trim().isEmpty()) {
			c.user();
			return null;
		}
		JsonObject row = new JsonObject();
		row.addProperty("uid", c.user().get("id").getAsInt());
		row.addProperty("content", c.p("content"));
		row.addProperty("createTime", Store.now());
		return c.store.insert(table, row);
	}
}
