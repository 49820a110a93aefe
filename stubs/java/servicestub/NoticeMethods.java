/** Part of the stand-in for the app's server (which can't be had): the user's notices, and the push client id. */
package servicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class NoticeMethods {

	/**
	 * Writes a notice for a user. Types, as NotificationActivity opens them: 1 neighbour help (aboutId = help id),
	 * 2 property notice (aboutUrl), 3 fee, 4 a message shown as a toast (content), 5 system (aboutUrl), 6 points,
	 * 7 visitor pass, 8 repair (aboutId = repair id). aboutUrl: a full URL, or a path on the stand-in ("/pages/x.html").
	 */
	static JsonObject add(Store store, String uid, int type, String title, String content, String aboutId, String aboutUrl) {
		JsonObject n = new JsonObject();
		n.addProperty("uid", Store.toInt(uid, 0));
		n.addProperty("type", type);
		n.addProperty("title", title);
		n.addProperty("content", content);
		n.addProperty("aboutId", aboutId == null ? "" : aboutId);
		n.addProperty("aboutUrl", aboutUrl == null ? "" : aboutUrl);
		n.addProperty("isShow", 0);
		n.addProperty("createTime", Store.now());
		return store.insert("notice", n);
	}

	static void register(ServiceStub s) {
		// {"status":1,"msg":"","list":[{"id","title","summary","tm","type","isShow","aboutDetail","aboutid","aboutUrl"}]}:
		// the user's notices of type ("" or "0": all), newest first; isShow 1 = read.
		s.on("NoticeGetList", new Method() {
			@Override
			public JsonObject call(Call c) {
				String uid = c.user().get("id").getAsString();
				int type = Store.toInt(c.p("type"), 0);
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject n : c.store.findAll("notice", "uid", uid)) {
					if (type == 0 || n.get("type").getAsInt() == type) {
						rows.add(n);
					}
				}
				JsonArray list = new JsonArray();
				for (JsonObject n : c.store.page(rows, c.p("lastId"), c.p("pageSize"))) {
					String url = n.get("aboutUrl").getAsString();
					JsonObject e = new JsonObject();
					e.add("id", n.get("id"));
					e.add("title", n.get("title"));
					e.add("summary", n.get("content"));
					e.add("tm", n.get("createTime"));
					e.add("type", n.get("type"));
					e.add("isShow", n.get("isShow"));
					e.add("aboutDetail", n.get("content"));
					e.add("aboutid", n.get("aboutId"));
					e.addProperty("aboutUrl", url.startsWith("/") ? c.base + url : url);
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		s.on("NoticeRead", new Method() {
			@Override
			public JsonObject call(Call c) {
				own(c, c.p("notice_id")).addProperty("isShow", 1);
				return c.ok("");
			}
		});
		// notice_ids: "4,9".
		s.on("NoticeDelete", new Method() {
			@Override
			public JsonObject call(Call c) {
				if (c.p("notice_ids").trim().isEmpty()) {
					return c.fail("请选择要删除的通知");
				}
				List<JsonObject> gone = new ArrayList<JsonObject>();
				for (String id : c.p("notice_ids").split(",")) {
					gone.add(own(c, id.trim()));
				}
				c.store.table("notice").removeAll(gone);
				return c.ok("删除成功");
			}
		});
		s.on("UserUpdateClientId", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject u = c.user();
				u.addProperty("clientId", c.p("clientid"));
				u.addProperty("mobileVersion", c.p("mobileVersion"));
				return c.ok("");
			}
		});
	}

	/** The caller's notice of that id; another's or a missing one refuses the call. */
	private static JsonObject own(Call c, String id) {
		JsonObject n = c.store.byId("notice", id);
		if (n == null || !n.get("uid").getAsString().equals(c.user().get("id").getAsString())) {
			throw new Call.Refusal("通知不存在");
		}
		return n;
	}
}
