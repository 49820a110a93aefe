/** Part of the stand-in for the app's server (which can't be had): life services (lists by category, details, collects, photos). */
package servicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class LifeServiceMethods {

	private static JsonObject service(Call c) {
		JsonObject service = c.store.byId("service", c.p("serviceId"));
		if (service == null) {
			throw new Call.Refusal("该服务不存在");
		}
		return service;
	}

	static void register(ServiceStub s) {
		// {"status":1,"msg":"","list":[{"id":1,"name","logoImage","score","location","distance"}]}: the services of category
		// type, nearest first; a page starts after the service lastId.
		s.on("ServiceGetList", new Method() {
			@Override
			public JsonObject call(final Call c) throws IOException {
				c.user();
				final List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject service : c.store.findAll("service", "type", c.p("type"))) {
					JsonObject e = new JsonObject();
					e.add("id", service.get("id"));
					e.add("name", service.get("name"));
					e.addProperty("logoImage", HomeMethods.image(c, service.get("logoImage").getAsString(), -1L, 0x43A047));
					e.add("score", service.get("score"));
					e.add("location", service.get("location"));
					double m = HelpMethods.meters(c, service, "lon");
					e.addProperty("distance", HelpMethods.distance(m));
					e.addProperty("meters", m < 0 ? Double.MAX_VALUE : m);
					rows.add(e);
				}
				Collections.sort(rows, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return Double.compare(a.get("meters").getAsDouble(), b.get("meters").getAsDouble());
					}
				});
				int from = 0;
				for (int i = 0; i < rows.size(); i++) {
					if (rows.get(i).get("id").getAsString().equals(c.p("lastId"))) {
						from = i + 1;
					}
				}
				JsonArray list = new JsonArray();
				for (int i = from; i < rows.size() && list.size() < Store.toInt(c.p("pageSize"), 10); i++) {
					rows.get(i).remove("meters");
					list.add(rows.get(i));
				}
				return c.ok("", "list", list);
			}
		});
		// {"status":1,"msg":"","model":{"name","location","lat","lon","phone","score","begintime","endtime","minprice",
		// "distributionprice","distributioninfo","pay","detailUrl","isCollect":"0"/"1","imageList":[{"imageUrl"}],
		// "productList":[{"id","name","price","unit"}]}}
		s.on("ServiceGetInfo", new Method() {
			@Override
			public JsonObject call(Call c) throws IOException {
				String me = c.user().get("id").getAsString();
				JsonObject service = service(c);
				JsonObject m = new JsonObject();
				for (String f : new String[] { "name", "location", "lat", "lon", "phone", "score", "begintime", "endtime", "minprice",
						"distributionprice", "distributioninfo", "pay" }) {
					m.addProperty(f, service.get(f).getAsString());
				}
				m.addProperty("detailUrl", c.base + "/pages/" + service.get("page").getAsString() + ".html");
				m.addProperty("isCollect", UserMethods.collect(c.store, me, UserMethods.SERVICE, service.get("id").getAsString()) == null ? "0" : "1");
				JsonArray images = new JsonArray();
				for (String key : service.get("images").getAsString().split(",")) {
					if (!key.isEmpty()) {
						JsonObject e = new JsonObject();
						e.addProperty("imageUrl", HomeMethods.image(c, key, -1L, 0xFF8C00));
						images.add(e);
					}
				}
				m.add("imageList", images);
				m.add("productList", service.get("products"));
				return c.ok("", "model", m);
			}
		});
		s.on("ServiceCollect", new Method() {
			@Override
			public JsonObject call(Call c) {
				String me = c.user().get("id").getAsString();
				String id = service(c).get("id").getAsString();
				if (UserMethods.collect(c.store, me, UserMethods.SERVICE, id) != null) {
					return c.fail("已收藏");
				}
				UserMethods.addCollect(c.store, me, UserMethods.SERVICE, id);
				return c.ok("收藏成功");
			}
		});
		s.on("ServiceUnCollect", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject row = UserMethods.collect(c.store, c.user().get("id").getAsString(), UserMethods.SERVICE, c.p("serviceId"));
				if (row == null) {
					return c.fail("未收藏该服务");
				}
				c.store.table("collect").remove(row);
				return c.ok("取消成功");
			}
		});
		// {"status":1,"msg":"","list":[{"id":1,"name","imageUrl"}]}: a service's photos (table "servicePhoto"), newest first.
		s.on("ServiceGetFoodList", new Method() {
			@Override
			public JsonObject call(Call c) throws IOException {
				c.user();
				service(c);
				JsonArray list = new JsonArray();
				for (JsonObject p : c.store.page(c.store.findAll("servicePhoto", "serviceId", c.p("serviceId")), c.p("lastId"),
						c.p("pageSize"))) {
					JsonObject e = new JsonObject();
					e.add("id", p.get("id"));
					e.add("name", p.get("name"));
					e.addProperty("imageUrl", HomeMethods.image(c, p.get("image").getAsString(), -1L, 0xFF8C00));
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
	}
}
