/**
 * Part of the stand-in for the app's server (which can't be had): the in-memory store, named tables of
 * JsonObject rows with an auto-increment "id" per table, seeded from one JSON file
 * ({"tables":{name:[rows]},"pages":{name:html}}).
 */
package servicestub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	private final String seedPath;
	private Map<String, List<JsonObject>> tables;
	private Map<String, Integer> lastIds;
	private JsonObject pages;

	public Store(String seedPath) {
		this.seedPath = seedPath;
		reset();
	}

	/** Back to the seed data. */
	public void reset() {
		JsonObject seed;
		try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(seedPath)), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read seed " + seedPath, e);
		}
		tables = new HashMap<String, List<JsonObject>>();
		lastIds = new HashMap<String, Integer>();
		for (Map.Entry<String, JsonElement> t : seed.getAsJsonObject("tables").entrySet()) {
			for (JsonElement row : t.getValue().getAsJsonArray()) {
				JsonObject o = row.getAsJsonObject();
				table(t.getKey()).add(o);
				Integer last = lastIds.get(t.getKey());
				lastIds.put(t.getKey(), Math.max(last == null ? 0 : last, o.get("id").getAsInt()));
			}
		}
		pages = seed.getAsJsonObject("pages");
	}

	/** The rows of a table (created empty on first use), oldest first. */
	public List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Adds the row with the table's next id and returns it. */
	public JsonObject insert(String name, JsonObject row) {
		Integer last = lastIds.get(name);
		int id = (last == null ? 0 : last) + 1;
		lastIds.put(name, id);
		row.addProperty("id", id);
		table(name).add(row);
		return row;
	}

	/** The first row whose field, as a string, equals value; null if none. */
	public JsonObject find(String name, String field, String value) {
		List<JsonObject> rows = findAll(name, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public List<JsonObject> findAll(String name, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject row : table(name)) {
			if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
				found.add(row);
			}
		}
		return found;
	}

	public JsonObject byId(String name, String id) {
		return find(name, "id", id);
	}

	public JsonObject user(String uid) {
		return byId("user", uid);
	}

	/**
	 * One page, newest (highest id) first: the rows with an id below lastId ("" or "0": from the newest),
	 * at most pageSize of them (10 if not a number).
	 */
	public List<JsonObject> page(List<JsonObject> rows, String lastId, String pageSize) {
		int last = toInt(lastId, 0);
		int size = toInt(pageSize, 10);
		List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
		Collections.sort(sorted, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get("id").getAsInt() - a.get("id").getAsInt();
			}
		});
		List<JsonObject> page = new ArrayList<JsonObject>();
		for (JsonObject row : sorted) {
			if (page.size() < size && (last <= 0 || row.get("id").getAsInt() < last)) {
				page.add(row);
			}
		}
		return page;
	}

	/** A page's HTML from the seed, null if none. */
	public String page(String name) {
		return pages.has(name) ? pages.get(name).getAsString() : null;
	}

	/**
	 * Points for what a user did (rule: "register", "login" ...), as table "vantagesRule" gives them
	 * ({"rule","score","content","perDay": at most that many a day, 0: no limit}): one "vantages" row per award.
	 */
	public void award(String uid, String rule) {
		JsonObject r = find("vantagesRule", "rule", rule);
		if (r == null) {
			return;
		}
		String today = now().substring(0, 10);
		int times = 0;
		for (JsonObject v : findAll("vantages", "uid", uid)) {
			if (v.get("rule").getAsString().equals(rule) && v.get("tm").getAsString().startsWith(today)) {
				times++;
			}
		}
		if (r.get("perDay").getAsInt() > 0 && times >= r.get("perDay").getAsInt()) {
			return;
		}
		JsonObject v = new JsonObject();
		v.addProperty("uid", toInt(uid, 0));
		v.addProperty("rule", rule);
		v.add("content", r.get("content"));
		v.add("score", r.get("score"));
		v.addProperty("tm", now());
		insert("vantages", v);
	}

	/** The time as the app shows it. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}
}
