/** Part of the stand-in for the app's server (which can't be had): the user's community, its residents, visitor passes. */
package servicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

final class CommunityMethods {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(ServiceStub s) {
		// {"status":1,"msg":"","model":{"id","address","rate","area","property_name","property_phone","school","usernum","traffic"}}
		s.on("CommuityGetInfo", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject community = community(c, c.user());
				JsonObject property = c.store.find("property", "communityId", community.get("id").getAsString());
				JsonObject model = new JsonObject();
				model.add("id", community.get("id"));
				model.add("address", community.get("address"));
				model.add("rate", community.get("rate"));
				model.add("area", community.get("area"));
				model.add("school", community.get("school"));
				model.add("traffic", community.get("traffic"));
				model.addProperty("property_name", property == null ? "" : property.get("name").getAsString());
				model.addProperty("property_phone", property == null ? "" : property.get("propertyPhone").getAsString());
				model.addProperty("usernum", String.valueOf(residents(c, community).size()));
				return c.ok("", "model", model);
			}
		});
		// {"status":1,"msg":"","list":[{"id":2,"headImage":"...","name":"...","room":"1号楼102室","signature":"..."}]}:
		// the other residents of the user's community, paged by user id.
		s.on("CommuityGetUserList", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject me = c.user();
				List<JsonObject> others = residents(c, community(c, me));
				others.remove(me);
				JsonArray list = new JsonArray();
				for (JsonObject u : c.store.page(others, c.p("lastId"), c.p("pageSize"))) {
					JsonObject room = c.store.byId("room", u.get("roomId").getAsString());
					JsonObject e = new JsonObject();
					e.add("id", u.get("id"));
					e.addProperty("headImage", HomeMethods.url(c, u.get("headImage").getAsString()));
					e.add("name", u.get("nickName"));
					e.addProperty("room", c.store.byId("building", room.get("buildingId").getAsString()).get("name").getAsString()
							+ room.get("name").getAsString());
					e.addProperty("signature", u.has("signature") ? u.get("signature").getAsString() : "");
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		// {"status":1,"msg":"","list":[{"id":1,"room":"阳光花园","begintime":"...","endtime":"...","name":"..."}]}: the user's passes.
		s.on("CommuityGetVisitList", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				JsonArray list = new JsonArray();
				for (JsonObject v : c.store.page(c.store.findAll("visit", "uid", u.get("id").getAsString()), c.p("lastId"), c.p("pageSize"))) {
					JsonObject e = new JsonObject();
					e.add("id", v.get("id"));
					e.add("room", v.get("community"));
					e.add("begintime", v.get("createTime"));
					e.add("endtime", v.get("endtime"));
					e.add("name", v.get("name"));
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		// A pass into the user's community, with a 6-digit code; the user gets a notice (type 7).
		s.on("CommuityCreateVisit", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				JsonObject community = community(c, u);
				if (c.p("name").trim().isEmpty() || c.p("endtime").trim().isEmpty() || c.p("peoplenum").trim().isEmpty()
						|| c.p("reason").trim().isEmpty()) {
					return c.fail("有选项未输入，请检查");
				}
				JsonObject v = new JsonObject();
				v.add("uid", u.get("id"));
				v.addProperty("community", community.get("name").getAsString());
				v.addProperty("name", c.p("name"));
				v.addProperty("endtime", c.p("endtime"));
				v.addProperty("peoplenum", c.p("peoplenum"));
				v.addProperty("reason", c.p("reason"));
				v.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
				v.addProperty("createTime", Store.now());
				c.store.insert("visit", v);
				NoticeMethods.add(c.store, u.get("id").getAsString(), 7, "访客通行证已创建",
						"访客" + c.p("name") + "的通行证已生成，有效期至" + c.p("endtime") + "，通行码" + v.get("code").getAsString(),
						v.get("id").getAsString(), "");
				return c.ok("创建成功");
			}
		});
		// {"status":1,"msg":"","model":{"name","commuity","visitnum","visitreason","url","endtime"}}: url is the pass's code picture.
		s.on("CommuityGetVisitInfo", new Method() {
			@Override
			public JsonObject call(Call c) throws IOException {
				JsonObject v = ownVisit(c);
				String code = v.get("code").getAsString();
				JsonObject model = new JsonObject();
				model.add("name", v.get("name"));
				model.add("commuity", v.get("community"));
				model.add("visitnum", v.get("peoplenum"));
				model.add("visitreason", v.get("reason"));
				model.add("endtime", v.get("endtime"));
				model.addProperty("url", HomeMethods.image(c, "visit/" + code + ".png", Long.parseLong(code) * 2654435761L | 0x21L, 0x000000));
				return c.ok("", "model", model);
			}
		});
		s.on("CommuityDeleteVisit", new Method() {
			@Override
			public JsonObject call(Call c) {
				c.store.table("visit").remove(ownVisit(c));
				return c.ok("删除成功");
			}
		});
	}

	/** The community of the user's room; an unbound user refuses the call. */
	static JsonObject community(Call c, JsonObject user) {
		JsonObject room = c.store.byId("room", user.get("roomId").getAsString());
		if (room == null) {
			throw new Call.Refusal("您未绑定小区，请先至“我的”里面绑定小区");
		}
		return c.store.byId("community", c.store.byId("building", room.get("buildingId").getAsString()).get("communityId").getAsString());
	}

	/** The users bound to a room of the community. */
	private static List<JsonObject> residents(Call c, JsonObject community) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject u : c.store.table("user")) {
			JsonObject room = c.store.byId("room", u.get("roomId").getAsString());
			if (room != null && c.store.byId("building", room.get("buildingId").getAsString()).get("communityId").getAsString()
					.equals(community.get("id").getAsString())) {
				found.add(u);
			}
		}
		return found;
	}

	/** The caller's pass "visitId"; another's or a missing one refuses the call. */
	private static JsonObject ownVisit(Call c) {
		JsonObject v = c.store.byId("visit", c.p("visitId"));
		if (v == null || !v.get("uid").getAsString().equals(c.user().get("id").getAsString())) {
			throw new Call.Refusal("通行证不存在");
		}
		return v;
	}
}
