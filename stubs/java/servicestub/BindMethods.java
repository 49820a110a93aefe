/** Part of the stand-in for the app's server (which can't be had): binding the user to a room (communities, buildings, rooms, the recorded phones). */
package servicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class BindMethods {

	static void register(ServiceStub s) {
		// {"status":1,"msg":"","list":[{"id":"1","name":"阳光花园"}]}: the communities of the city ("": all).
		s.on("getCommunityList", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonArray list = new JsonArray();
				for (JsonObject community : c.store.table("community")) {
					if (c.p("citycode").isEmpty() || c.p("citycode").equals(community.get("cityCode").getAsString())) {
						JsonObject e = new JsonObject();
						e.addProperty("id", community.get("id").getAsString());
						e.add("name", community.get("name"));
						list.add(e);
					}
				}
				return c.ok("", "list", list);
			}
		});
		// {"status":1,"msg":"","list":[{"id":1,"name":"1号楼"}]}
		s.on("getBuildingList", new Method() {
			@Override
			public JsonObject call(Call c) {
				if (c.store.byId("community", c.p("commuity_id")) == null) {
					return c.fail("小区不存在");
				}
				JsonArray list = new JsonArray();
				for (JsonObject building : c.store.findAll("building", "communityId", c.p("commuity_id"))) {
					JsonObject e = new JsonObject();
					e.add("id", building.get("id"));
					e.add("name", building.get("name"));
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		// {"status":1,"msg":"","list":[{"name":"101室","roomid":"1","unitid":"1"}]}
		s.on("getRoomList", new Method() {
			@Override
			public JsonObject call(Call c) {
				if (c.store.byId("building", c.p("building_id")) == null) {
					return c.fail("楼栋不存在");
				}
				JsonArray list = new JsonArray();
				for (JsonObject room : c.store.findAll("room", "buildingId", c.p("building_id"))) {
					JsonObject e = new JsonObject();
					e.add("name", room.get("name"));
					e.addProperty("roomid", room.get("id").getAsString());
					e.addProperty("unitid", room.get("unitId").getAsString());
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		// msg: the phone the property office recorded for the room, its middle four digits masked ("138****0001").
		s.on("getUserPhone", new Method() {
			@Override
			public JsonObject call(Call c) {
				c.user();
				String phone = recordedPhone(c);
				return c.ok(phone.substring(0, 3) + "****" + phone.substring(7));
			}
		});
		// The user typed the masked digits: the full number must be the recorded one; then the user gets the room.
		s.on("checkMobile", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				if (!recordedPhone(c).equals(c.p("mobile"))) {
					return c.fail("您填写的手机号码与预留手机号不符");
				}
				u.addProperty("roomId", Store.toInt(c.p("roomid"), 0));
				return c.ok("绑定成功");
			}
		});
		// A room the property office recorded for the user's own phone (as getUserRoomInfo lists them).
		s.on("bindRoom", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				if (!recordedPhone(c).equals(u.get("phone").getAsString())) {
					return c.fail("物业没有登记您手机号的该房屋");
				}
				u.addProperty("roomId", Store.toInt(c.p("roomid"), 0));
				return c.ok("绑定成功");
			}
		});
		// status 1: the user is bound to a room.
		s.on("CheckBinding", new Method() {
			@Override
			public JsonObject call(Call c) {
				return c.user().get("roomId").getAsInt() > 0 ? c.ok("已绑定") : c.fail("未绑定小区");
			}
		});
	}

	/** The phone recorded for the room "roomid"; a missing room or record refuses the call. */
	private static String recordedPhone(Call c) {
		if (c.store.byId("room", c.p("roomid")) == null) {
			throw new Call.Refusal("房屋不存在");
		}
		JsonObject rp = c.store.find("roomPhone", "roomId", c.p("roomid"));
		if (rp == null) {
			throw new Call.Refusal("物业没有登记该房屋的手机号，请联系物业");
		}
		return rp.get("phone").getAsString();
	}
}
