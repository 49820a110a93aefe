/** Part of the stand-in for the app's server (which can't be had): one SOAP call, its parameters and reply helpers. */
package servicestub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class Call {

	/** Thrown by a handler (or user()) to answer {"status":0,"msg":message}. */
	public static class Refusal extends RuntimeException {
		public Refusal(String msg) {
			super(msg);
		}
	}

	public final Store store;
	/** "http://127.0.0.1:<port>", for the URLs of /pages and /files. */
	public final String base;
	private final Map<String, String> params;

	Call(Store store, String base, Map<String, String> params) {
		this.store = store;
		this.base = base;
		this.params = params;
	}

	/** The parameter as sent, "" when absent. */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	/** The user named by "uid"; an unknown one refuses the call. */
	public JsonObject user() {
		JsonObject u = store.user(p("uid"));
		if (u == null) {
			throw new Refusal("用户不存在");
		}
		return u;
	}

	public JsonObject ok(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.addProperty("msg", msg);
		return o;
	}

	/** {"status":1,"msg":msg,key:value}, key being "model" or "list". */
	public JsonObject ok(String msg, String key, JsonElement value) {
		JsonObject o = ok(msg);
		o.add(key, value);
		return o;
	}

	public JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		o.addProperty("msg", msg);
		return o;
	}
}
