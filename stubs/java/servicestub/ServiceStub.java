/**
 * Stand-in for the app's server (which can't be had): a SOAP 1.1 service on 127.0.0.1 answering each
 * method's JSON from an in-memory store seeded from stubs/seed.json, plus the uploaded files (/files/) and
 * its own pages (/pages/). Each area's methods register themselves from one class (AccountMethods ...).
 */
package servicestub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServiceStub {

	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final HttpServer server;
	private final Store store;

	private ServiceStub(int port) throws IOException {
		store = new Store(System.getProperty("louyu.seed", "stubs/seed.json"));
		AccountMethods.register(this);
		BindMethods.register(this);
		HomeMethods.register(this);
		CommunityMethods.register(this);
		NoticeMethods.register(this);
		PropertyMethods.register(this);
		RepairMethods.register(this);
		BarMethods.register(this);
		HelpMethods.register(this);
		LifeServiceMethods.register(this);
		UserMethods.register(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/service.asmx", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				soap(ex);
			}
		});
		server.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				File dir = new File(System.getProperty("louyu.oss.dir", System.getProperty("java.io.tmpdir") + "/louyu-oss"));
				File f = new File(dir, ex.getRequestURI().getPath().substring("/files/".length()));
				if (!f.isFile() || !f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String type = URLConnection.guessContentTypeFromName(f.getName());
				send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
			}
		});
		server.createContext("/pages/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String name = ex.getRequestURI().getPath().substring("/pages/".length()).replaceFirst("\\.html$", "");
				String html = store.page(name);
				if (html == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		server.start();
	}

	/** Starts a stand-in with a fresh store on 127.0.0.1 (port 0: a free one). */
	public static ServiceStub start(int port) {
		try {
			return new ServiceStub(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		ServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Service stand-in at " + stub.endPoint());
	}

	/** Registers the handler of a SOAP method. */
	public void on(String methodName, Method m) {
		methods.put(methodName, m);
	}

	/** Registers a method answering {"status":1,"msg":"","model":{"url":...}}, the url of one of the stand-in's pages. */
	void onPage(String methodName, final String page) {
		on(methodName, new Method() {
			@Override
			public JsonObject call(Call c) {
				JsonObject m = new JsonObject();
				m.addProperty("url", c.base + "/pages/" + page + ".html");
				return c.ok("", "model", m);
			}
		});
	}

	public String endPoint() {
		return base() + "/service.asmx?wsdl";
	}

	public void reset() {
		store.reset();
	}

	/** The store, for tests that set up or look at what the service keeps. */
	public Store store() {
		return store;
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Lowercase hex MD5 of the UTF-8 bytes, as the app makes its token and password hashes. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void soap(HttpExchange ex) throws IOException {
		String name;
		Map<String, String> params = new HashMap<String, String>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element env = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element call = firstChild(firstChild(env, "Body"), null);
			name = call.getLocalName();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					params.put(n.getLocalName(), n.getTextContent());
				}
			}
		} catch (Exception e) {
			fault(ex, "bad request: " + e);
			return;
		}
		Method m = methods.get(name);
		if (m == null) {
			fault(ex, "unknown method " + name);
			return;
		}
		Call c = new Call(store, base(), params);
		JsonObject reply;
		try {
			if (c.has("token") && c.has("timeStamp") && !c.p("token").equals(md5("com.dramero.louyu" + c.p("timeStamp")))) {
				reply = c.fail("token错误");
			} else {
				reply = m.call(c);
			}
		} catch (Call.Refusal r) {
			reply = c.fail(r.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply = c.fail("服务器错误");
		}
		String xml = "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + escape(reply.toString())
				+ "</" + name + "Result></" + name + "Response>";
		send(ex, 200, "text/xml; charset=utf-8", envelope(xml));
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no element " + localName + " in " + parent.getLocalName());
	}

	private static void fault(HttpExchange ex, String why) throws IOException {
		send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
				+ escape(why) + "</faultstring></soap:Fault>"));
	}

	private static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
