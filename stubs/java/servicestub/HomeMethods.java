/** Part of the stand-in for the app's server (which can't be had): the home screen (ads, newest forum posts, app version). */
package servicestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

final class HomeMethods {

	private static final int[] COLOURS = {0x3F8FD2, 0xE8734A, 0x5CB85C};

	static void register(ServiceStub s) {
		// {"status":1,"msg":"","list":[{"id":1,"imageurl":"...","url":"..."}]}: the ads of that type
		// (1 home, 2 life service, 3 community), each a picture and its page.
		s.on("AdGetList", new Method() {
			@Override
			public JsonObject call(Call c) throws IOException {
				JsonArray list = new JsonArray();
				for (JsonObject ad : c.store.findAll("ad", "type", c.p("type"))) {
					int id = ad.get("id").getAsInt();
					JsonObject e = new JsonObject();
					e.addProperty("id", id);
					e.addProperty("imageurl", image(c, "ad/" + id + ".png", -1L, COLOURS[id % COLOURS.length]));
					e.addProperty("url", c.base + "/pages/" + ad.get("page").getAsString() + ".html");
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		// {"status":1,"msg":"","list":[{"id":1,"title":"...","tm":"03-05","commentNum":"0","imageList":[{"imageUrl":"..."}]}]}:
		// the five newest forum posts not deleted.
		s.on("BarGetListIndex", new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonArray list = new JsonArray();
				for (JsonObject bar : c.store.page(c.store.findAll("bar", "isDelete", "0"), "0", "5")) {
					JsonObject e = new JsonObject();
					e.add("id", bar.get("id"));
					e.add("title", bar.get("content"));
					e.addProperty("tm", bar.get("createTime").getAsString().substring(5, 10));
					e.addProperty("commentNum", bar.get("commentCount").getAsString());
					e.add("imageList", images(c, bar.get("images").getAsString()));
					list.add(e);
				}
				return c.ok("", "list", list);
			}
		});
		// {"status":1,"msg":"","model":{"version":"1.0","url":"..."}}: the current version (table "appVersion") and its download page.
		s.on("UserGetAPPVersion", new Method() {
			@Override
			public JsonObject call(Call c) {
				List<JsonObject> versions = c.store.table("appVersion");
				JsonObject v = versions.get(versions.size() - 1);
				String url = v.get("url").getAsString();
				JsonObject model = new JsonObject();
				model.add("version", v.get("version"));
				model.addProperty("url", url.startsWith("/") ? c.base + url : url);
				return c.ok("", "model", model);
			}
		});
	}

	/** An uploaded file's URL: keys are served under /files/; "" and full URLs stay as they are. */
	static String url(Call c, String key) {
		return key.isEmpty() || key.startsWith("http") ? key : c.base + "/files/" + key;
	}

	/** [{"imageUrl":...}] for comma-separated image keys. */
	static JsonArray images(Call c, String keys) {
		JsonArray list = new JsonArray();
		for (String key : keys.split(",")) {
			if (!key.trim().isEmpty()) {
				JsonObject e = new JsonObject();
				e.addProperty("imageUrl", url(c, key.trim()));
				list.add(e);
			}
		}
		return list;
	}

	/**
	 * A picture the stand-in makes itself (an ad's placeholder, a pass's code): a 6x6 grid of 20-pixel cells, cell i in
	 * the colour where bit i of bits is set, white elsewhere; written once as PNG among the uploaded files, under key.
	 */
	static String image(Call c, String key, long bits, int rgb) throws IOException {
		File f = new File(System.getProperty("louyu.oss.dir", System.getProperty("java.io.tmpdir") + "/louyu-oss"), key);
		if (!f.isFile()) {
			BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 120; x++) {
				for (int y = 0; y < 120; y++) {
					img.setRGB(x, y, (bits >> (y / 20 * 6 + x / 20) & 1) == 1 ? rgb : 0xFFFFFF);
				}
			}
			f.getParentFile().mkdirs();
			ImageIO.write(img, "png", f);
		}
		return url(c, key);
	}
}
