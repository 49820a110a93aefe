/** Part of the stand-in for the app's server (which can't be had): accounts (SMS code, register, login, password, rooms, terms). */
package servicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

final class AccountMethods {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(ServiceStub s) {
		// {"status":1,"msg":"<6-digit code>"}: the app compares what the user types with msg.
		s.on("smsSend", new Method() {
			@Override
			public JsonObject call(Call c) {
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				JsonObject sms = c.store.find("sms", "phone", c.p("mob"));
				if (sms == null) {
					sms = new JsonObject();
					sms.addProperty("phone", c.p("mob"));
					c.store.insert("sms", sms);
				}
				sms.addProperty("code", code);
				sms.addProperty("time", Store.now());
				return c.ok(code);
			}
		});
		// msg: the new uid.
		s.on("register", new Method() {
			@Override
			public JsonObject call(Call c) {
				if (c.p("phone").isEmpty() || c.p("nickname").isEmpty() || c.p("password").isEmpty()) {
					return c.fail("信息不完整");
				}
				if (c.store.find("user", "phone", c.p("phone")) != null) {
					return c.fail("该手机号已注册，请直接登录");
				}
				JsonObject u = new JsonObject();
				u.addProperty("phone", c.p("phone"));
				u.addProperty("nickName", c.p("nickname"));
				u.addProperty("password", c.p("password"));
				u.addProperty("headImage", "");
				u.addProperty("roomId", 0);
				u.addProperty("createTime", Store.now());
				String uid = c.store.insert("user", u).get("id").getAsString();
				c.store.award(uid, "register");
				return c.ok(uid);
			}
		});
		// msg: the uid.
		s.on("login", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.store.find("user", "phone", c.p("phone"));
				if (u == null || !u.get("password").getAsString().equals(c.p("password"))) {
					return c.fail("手机号或密码错误");
				}
				String uid = u.get("id").getAsString();
				c.store.award(uid, "login");
				return c.ok(uid);
			}
		});
		// By uid with the old hash, or (forgotten password) by a phone that was just sent an SMS code.
		s.on("UpdatePassword", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u;
				if (c.has("uid")) {
					u = c.user();
					if (!u.get("password").getAsString().equals(c.p("oldPwd"))) {
						return c.fail("原密码错误");
					}
				} else {
					u = c.store.find("user", "phone", c.p("phone"));
					if (u == null) {
						return c.fail("该手机号未注册");
					}
					JsonObject sms = c.store.find("sms", "phone", c.p("phone"));
					if (sms == null) {
						return c.fail("请先获取验证码");
					}
					c.store.table("sms").remove(sms);
				}
				if (c.p("newPwd").isEmpty()) {
					return c.fail("新密码不能为空");
				}
				u.addProperty("password", c.p("newPwd"));
				return c.ok("修改成功");
			}
		});
		// {"status":1,"msg":"","list":[{"roomid","room","city"}]}: the rooms the property office recorded
		// for the user's phone, in the city of citycode ("": any city).
		s.on("getUserRoomInfo", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				JsonArray list = new JsonArray();
				for (JsonObject rp : c.store.findAll("roomPhone", "phone", u.get("phone").getAsString())) {
					JsonObject room = c.store.byId("room", rp.get("roomId").getAsString());
					JsonObject building = c.store.byId("building", room.get("buildingId").getAsString());
					JsonObject community = c.store.byId("community", building.get("communityId").getAsString());
					String cityCode = community.get("cityCode").getAsString();
					if (!c.p("citycode").isEmpty() && !c.p("citycode").equals(cityCode)) {
						continue;
					}
					JsonObject e = new JsonObject();
					e.addProperty("roomid", room.get("id").getAsString());
					e.addProperty("room", community.get("name").getAsString() + " " + building.get("name").getAsString() + " "
							+ room.get("name").getAsString());
					e.addProperty("city", c.store.find("city", "code", cityCode).get("name").getAsString());
					list.add(e);
				}
				if (list.size() == 0) {
					return c.fail("物业没有登记您手机号的房屋");
				}
				return c.ok("", "list", list);
			}
		});
		s.onPage("URLGetTerms", "terms");
	}
}
