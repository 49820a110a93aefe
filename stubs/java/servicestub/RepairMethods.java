/**
 * Part of the stand-in for the app's server (which can't be had): repair requests. state: 0 submitted, 1 being handled,
 * 2 finished (the office moves it on; the seed holds a finished one); isEvaluate 1 once the user rated it.
 */
package servicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class RepairMethods {

	private static final String[] STATES = {"待处理", "处理中", "已完成"};

	static void register(ServiceStub s) {
		s.on("RepairPublish", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				CommunityMethods.community(c, u);
				if (c.p("content").trim().isEmpty()) {
					return c.fail("请描述一下");
				}
				JsonObject r = new JsonObject();
				r.add("uid", u.get("id"));
				r.add("roomId", u.get("roomId"));
				r.addProperty("content", c.p("content"));
				r.addProperty("images", c.p("images"));
				r.addProperty("state", 0);
				r.addProperty("dealStr", "");
				r.addProperty("dealTime", "");
				r.addProperty("finishTime", "");
				r.addProperty("score", "0");
				r.addProperty("evaluation", "");
				r.addProperty("isEvaluate", 0);
				r.addProperty("createTime", Store.now());
				String id = c.store.insert("repair", r).get("id").getAsString();
				NoticeMethods.add(c.store, u.get("id").getAsString(), 8, "报修已受理", "您的报修已受理，维修师傅将尽快上门。", id, null);
				return c.ok("提交成功");
			}
		});
		// {"status":1,"msg":"","list":[{"id","nickName","headImage","room","tm","content","state":"已完成","imageNum":1,
		// "imageList":[{"imageUrl"}]}]}: the caller's repairs, newest first.
		s.on("RepairGetList", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				JsonArray list = new JsonArray();
				for (JsonObject r : c.store.page(c.store.findAll("repair", "uid", u.get("id").getAsString()), c.p("lastId"),
						c.p("pageSize"))) {
					JsonObject e = common(c, u, r);
					e.addProperty("state", STATES[r.get("state").getAsInt()]);
					e.addProperty("imageNum", e.getAsJsonArray("imageList").size());
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		// {"status":1,"msg":"","model":{"id","nickName","headImage","room","tm","content","state":"2","statedec":"已完成",
		// "imageNum":"1","imageList":[...],"dealStr","dealTime","finishTime","score":"4.0","isEvaluate":"0"}}
		s.on("RepairGetInfo", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject r = own(c);
				JsonObject m = common(c, c.user(), r);
				m.addProperty("state", r.get("state").getAsString());
				m.addProperty("statedec", STATES[r.get("state").getAsInt()]);
				m.addProperty("imageNum", "" + m.getAsJsonArray("imageList").size());
				m.add("dealStr", r.get("dealStr"));
				m.add("dealTime", r.get("dealTime"));
				m.add("finishTime", r.get("finishTime"));
				m.add("score", r.get("score"));
				m.addProperty("isEvaluate", r.get("isEvaluate").getAsString());
				return c.ok("", "model", m);
			}
		});
		// score: float text ("3.5"), above 0.
		s.on("RepairEvaluate", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject r = own(c);
				if (r.get("state").getAsInt() != 2) {
					return c.fail("维修完成后才能评价");
				}
				if (r.get("isEvaluate").getAsInt() == 1) {
					return c.fail("您已评价过了");
				}
				float score;
				try {
					score = Float.parseFloat(c.p("score"));
				} catch (NumberFormatException e) {
					score = 0;
				}
				if (score <= 0 || score > 5) {
					return c.fail("评分需大于0");
				}
				r.addProperty("score", "" + score);
				r.addProperty("evaluation", c.p("content"));
				r.addProperty("isEvaluate", 1);
				return c.ok("评价成功");
			}
		});
	}

	/** The fields the list and the details share. */
	private static JsonObject common(Call c, JsonObject u, JsonObject r) {
		JsonObject e = new JsonObject();
		e.add("id", r.get("id"));
		e.add("nickName", u.get("nickName"));
		e.addProperty("headImage", HomeMethods.url(c, u.get("headImage").getAsString()));
		e.addProperty("room", PropertyMethods.roomName(c.store, r.get("roomId").getAsString()));
		e.add("tm", r.get("createTime"));
		e.add("content", r.get("content"));
		e.add("imageList", HomeMethods.images(c, r.get("images").getAsString()));
		return e;
	}

	/** The caller's repair "repairId"; another's or a missing one refuses the call. */
	private static JsonObject own(Call c) {
		JsonObject r = c.store.byId("repair", c.p("repairId"));
		if (r == null || !r.get("uid").getAsString().equals(c.user().get("id").getAsString())) {
			throw new Call.Refusal("报修不存在");
		}
		return r;
	}
}
