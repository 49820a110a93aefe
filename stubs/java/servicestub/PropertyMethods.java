/** Part of the stand-in for the app's server (which can't be had): the property office (phones, rules, complaints, scores) and fees. */
package servicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class PropertyMethods {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(ServiceStub s) {
		// {"status":1,"msg":"","model":{"propertyPhone","securityPhone","policePhone"}}: the bound community's office.
		s.on("PropertyGetPhone", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject community = CommunityMethods.community(c, c.user());
				JsonObject p = c.store.find("property", "communityId", community.get("id").getAsString());
				if (p == null) {
					return c.fail("暂无物业信息");
				}
				JsonObject model = new JsonObject();
				model.add("propertyPhone", p.get("propertyPhone"));
				model.add("securityPhone", p.get("securityPhone"));
				model.add("policePhone", p.get("policePhone"));
				return c.ok("", "model", model);
			}
		});
		// {"status":1,"msg":"","url":...}
		s.on("PropertyGetRegulation", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject o = c.ok("");
				o.addProperty("url", c.base + "/pages/regulation.html");
				return o;
			}
		});
		s.on("PropertyComplain", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				if (c.p("content").trim().isEmpty()) {
					return c.fail("未输入任何内容");
				}
				JsonObject row = new JsonObject();
				row.add("uid", u.get("id"));
				row.addProperty("content", c.p("content"));
				row.addProperty("createTime", Store.now());
				c.store.insert("complain", row);
				return c.ok("提交成功");
			}
		});
		// The four ratings come as float text ("4.0"), each 1 to 5.
		s.on("PropertyScore", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				JsonObject row = new JsonObject();
				row.add("uid", u.get("id"));
				for (String name : new String[] {"sanitation", "security", "facility", "attitude"}) {
					float v;
					try {
						v = Float.parseFloat(c.p(name));
					} catch (NumberFormatException e) {
						v = 0;
					}
					if (v <= 0 || v > 5) {
						return c.fail("有评分未选择，请检查");
					}
					row.addProperty(name, v);
				}
				row.addProperty("content", c.p("content"));
				row.addProperty("createTime", Store.now());
				c.store.insert("propertyScore", row);
				return c.ok("评分成功");
			}
		});
		// {"status":1,"msg":"","model":{"isPayed":"0","notPay":{id,order_no,begindate,enddate,property_fee,garage_fee,
		// orther_fee,fee,room}}}, or with nothing unpaid {"isPayed":"1","okPay":{"nextday","order_no","subject"}} of the last paid fee.
		s.on("FeeGetThisInfo", new Method() {
			@Override
			public JsonObject call(Call c) {
				List<JsonObject> fees = roomFees(c);
				if (fees.isEmpty()) {
					return c.fail("暂无物业费信息");
				}
				JsonObject model = new JsonObject();
				for (JsonObject f : c.store.page(fees, "0", "" + fees.size())) {
					if (f.get("isPayed").getAsInt() == 0) {
						JsonObject notPay = detail(f);
						notPay.addProperty("room", roomName(c.store, f.get("roomId").getAsString()));
						model.addProperty("isPayed", "0");
						model.add("notPay", notPay);
						return c.ok("", "model", model);
					}
				}
				JsonObject last = c.store.page(fees, "0", "1").get(0);
				JsonObject okPay = new JsonObject();
				okPay.addProperty("nextday", Math.max(0, days(last.get("enddate").getAsString())));
				okPay.add("order_no", last.get("order_no"));
				okPay.add("subject", last.get("subject"));
				model.addProperty("isPayed", "1");
				model.add("okPay", okPay);
				return c.ok("", "model", model);
			}
		});
		// {"status":1,"msg":"","list":[{"id","subject","fee","order_no","status":"已缴费"}]}: the room's paid fees, newest first.
		s.on("FeeGetList", new Method() {
			@Override
			public JsonObject call(Call c) {
				List<JsonObject> paid = new ArrayList<JsonObject>();
				for (JsonObject f : roomFees(c)) {
					if (f.get("isPayed").getAsInt() == 1) {
						paid.add(f);
					}
				}
				JsonArray list = new JsonArray();
				for (JsonObject f : c.store.page(paid, c.p("lastId"), c.p("pageSize"))) {
					JsonObject e = new JsonObject();
					e.add("id", f.get("id"));
					e.add("subject", f.get("subject"));
					e.add("fee", f.get("fee"));
					e.add("order_no", f.get("order_no"));
					e.addProperty("status", "已缴费");
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		// {"status":1,"msg":"","model":{id,order_no,begindate,enddate,property_fee,garage_fee,orther_fee,fee}}
		s.on("FeeGetInfo", new Method() {
			@Override
			public JsonObject call(Call c) {
				return c.ok("", "model", detail(fee(c)));
			}
		});
		// {"status":1,"msg":"","charge":{"id","order_no","amount" (fen),"channel","credential"}}: a charge for the unpaid fee;
		// it stays unpaid (nothing here takes money).
		s.on("PingppGetCharge", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject f = fee(c);
				if (f.get("isPayed").getAsInt() == 1) {
					return c.fail("该订单已缴费");
				}
				if (!c.p("type").equals("wx") && !c.p("type").equals("alipay")) {
					return c.fail("不支持的支付方式");
				}
				String id = String.format("ch_%024x", new java.math.BigInteger(96, RANDOM));
				JsonObject charge = new JsonObject();
				charge.addProperty("id", id);
				charge.add("order_no", f.get("order_no"));
				charge.addProperty("amount", Math.round(Double.parseDouble(f.get("fee").getAsString()) * 100));
				charge.addProperty("channel", c.p("type"));
				charge.addProperty("credential", "{\"" + c.p("type") + "\":{\"charge\":\"" + id + "\"}}");
				JsonObject row = charge.deepCopy();
				row.addProperty("chargeId", id);
				row.remove("id");
				row.addProperty("paid", false);
				row.addProperty("createTime", Store.now());
				c.store.insert("charge", row);
				JsonObject o = c.ok("");
				o.add("charge", charge);
				return o;
			}
		});
	}

	/** "阳光花园 1号楼 101室". */
	static String roomName(Store store, String roomId) {
		JsonObject room = store.byId("room", roomId);
		JsonObject building = store.byId("building", room.get("buildingId").getAsString());
		JsonObject community = store.byId("community", building.get("communityId").getAsString());
		return community.get("name").getAsString() + " " + building.get("name").getAsString() + " " + room.get("name").getAsString();
	}

	/** The fees of the caller's room; an unbound user refuses the call. */
	private static List<JsonObject> roomFees(Call c) {
		JsonObject u = c.user();
		CommunityMethods.community(c, u);
		return c.store.findAll("fee", "roomId", u.get("roomId").getAsString());
	}

	/** The fee "order_no" of the caller's room; another room's or a missing one refuses the call. */
	private static JsonObject fee(Call c) {
		for (JsonObject f : roomFees(c)) {
			if (f.get("order_no").getAsString().equals(c.p("order_no"))) {
				return f;
			}
		}
		throw new Call.Refusal("订单不存在");
	}

	private static JsonObject detail(JsonObject f) {
		JsonObject d = new JsonObject();
		for (String k : new String[] {"id", "order_no", "begindate", "enddate", "property_fee", "garage_fee", "orther_fee", "fee"}) {
			d.add(k, f.get(k));
		}
		return d;
	}

	/** Days from today to a "yyyy-MM-dd" date (negative once past). */
	private static long days(String date) {
		try {
			long end = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
			long today = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getTime();
			return (end - today) / 86400000L;
		} catch (java.text.ParseException e) {
			return 0;
		}
	}
}
