/*
 * The school server replacement: a small working stand-in for the school server (and for the
 * app's main domain, which answers the update check and the school-host lookup), for the tests and
 * the start. An HTTP server on the JDK's com.sun.net.httpserver, reached on the loopback address,
 * port 80 (the app's URLs carry no port); the hosts file stubs/hosts points the app's host names
 * at it. Port 80 is a small front that folds the leading slashes of each request's target into one,
 * as a web server serves //101yc.html as /101yc.html (the JDK server finds no context for a target
 * starting with "//"), and hands the connection on to the JDK server on a free loopback port; every
 * reply closes its connection, so each connection carries one request. It answers every URL the
 * app calls from an in-memory store seeded by seed.json beside this file (see Store), and serves
 * the pages and images the screens load (see Pages, Png).
 *
 * SchoolServer.start() starts it with a fresh store (restarting one already running in this JVM),
 * SchoolServer.stop() stops it, SchoolServer.store() reads its state; main() runs it by hand.
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolServer {

	/** Key in the system properties under which the running server is kept, so that any class loader of this JVM finds it. */
	private static final String RUNNING = "schoolserver.running";
	private static final int PORT = 80;

	/** Closes the front and stops the JDK server started by this class loader. */
	private static Closeable running;
	private static ExecutorService pool;
	private static Store store;

	private SchoolServer() {
	}

	/** Starts the server with a fresh store seeded from seed.json; a server already running in this JVM is stopped first. */
	public static synchronized void start() throws IOException {
		stop();
		try {
			store = new Store(readSeed());
		} catch (JSONException e) {
			throw new IOException("seed.json: " + e.getMessage(), e);
		}
		ServerSocket f = bind();
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "schoolserver");
			t.setDaemon(true);
			return t;
		});
		s.setExecutor(pool);
		s.createContext("/", SchoolServer::handle);
		s.start();
		int port = s.getAddress().getPort();
		ExecutorService relays = pool;
		relays.execute(() -> {
			while (!f.isClosed()) {
				try {
					Socket c = f.accept();
					relays.execute(() -> relay(c, port, relays));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		running = () -> {
			f.close();
			s.stop(0);
		};
		System.getProperties().put(RUNNING, running);
	}

	/** Passes one connection on to the JDK server, the request line's target with its leading slashes folded into one. */
	private static void relay(Socket client, int port, ExecutorService relays) {
		try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), port)) {
			InputStream in = c.getInputStream();
			OutputStream out = back.getOutputStream();
			StringBuilder line = new StringBuilder();
			for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
				line.append((char) b);
			}
			out.write((line.toString().replaceFirst(" //+", " /") + "\n").getBytes(StandardCharsets.ISO_8859_1));
			relays.execute(() -> {
				try {
					in.transferTo(out);
				} catch (IOException e) {
					// the connection is closed once the reply is through
				}
			});
			back.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Stops the server running in this JVM, if any. */
	public static synchronized void stop() {
		Object shared = System.getProperties().remove(RUNNING);
		try {
			if (shared instanceof Closeable) {
				((Closeable) shared).close();
			}
			if (running != null && running != shared) {
				running.close();
			}
		} catch (IOException e) {
			// already closed
		}
		running = null;
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
	}

	/** The store of the running server (read access for tests). */
	public static synchronized Store store() {
		return store;
	}

	/** Runs the server until the process is ended. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("school server replacement listening on port " + PORT);
		Thread.currentThread().join();
	}

	private static ServerSocket bind() throws IOException {
		String given = System.getProperty("schoolserver.address", "");
		InetSocketAddress address = new InetSocketAddress(given.isEmpty() ? InetAddress.getLoopbackAddress() : InetAddress.getByName(given), PORT);
		for (int i = 0;; i++) {
			try {
				ServerSocket f = new ServerSocket();
				f.setReuseAddress(true);
				f.bind(address);
				return f;
			} catch (BindException e) {
				if (i == 50) {
					throw e;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}

	/** seed.json: -Dschoolserver.seed, else stubs/schoolserver/seed.json under the working directory, else the class path. */
	private static String readSeed() throws IOException {
		String given = System.getProperty("schoolserver.seed");
		File f = new File(given != null ? given : "stubs/schoolserver/seed.json");
		if (f.isFile()) {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		}
		try (InputStream in = SchoolServer.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IOException("seed.json not found: " + f.getAbsolutePath());
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath().replaceAll("/{2,}", "/");
			Map<String, String> q = form(uri.getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> headers = new HashMap<>();
			for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
				headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
			}
			String host = headers.containsKey("host") ? headers.get("host") : "www.regional-platform.example";
			r = route(ex.getRequestMethod(), path, q, headers, body, "http://" + host + "/");
		} catch (Exception e) {
			e.printStackTrace();
			r = text(500, "text/plain; charset=utf-8", String.valueOf(e));
		}
		if (r == null) {
			r = text(404, "text/plain; charset=utf-8", "not found");
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body);
		}
		ex.close();
	}

	private static Reply route(String method, String path, Map<String, String> q, Map<String, String> h, byte[] body,
			String base) throws JSONException {
		Store s = store;
		if (path.equals("/version.php")) {
			return json(s.version(base));
		}
		if (path.equals("/index.php")) {
			String r = q.containsKey("r") ? q.get("r") : "";
			if ("select".equals(q.get("act"))) {
				return json(s.hostList(q.get("mobile"), q.containsKey("flag") ? q.get("flag") : ""));
			}
			if (r.startsWith("webInterface/")) {
				return api(s, r.substring("webInterface/".length()), q, h, body, base);
			}
			if (r.equals("web/devicetype")) {
				return json(s.devicetype(q.get("imei")));
			}
			if (r.equals("web/monitor")) {
				return json(s.monitor(q.get("schoolid")));
			}
			if (r.equals("circle/index")) {
				Map<String, String> f = "POST".equals(method) ? form(new String(body, StandardCharsets.UTF_8)) : q;
				if (f.containsKey("content") && !f.get("content").trim().isEmpty() && s.classById(q.get("classid")) != null) {
					s.addPost(q.get("classid"), f.get("author"), f.get("content"));
				}
				return html(Pages.forum(s, q.get("classid")));
			}
			return null;
		}
		if (path.equals("/101yc.html")) {
			return html(Pages.page(s, "101yc"));
		}
		String[] part = path.substring(1).split("/", 2);
		if (part.length < 2) {
			return null;
		}
		String name = part[1];
		String stem = name.endsWith(".html") ? name.substring(0, name.length() - 5) : null;
		switch (part[0]) {
		case "images":
			return bytes(s.image(name), "image/png");
		case "101":
			return bytes(s.app(name), "application/vnd.android.package-archive");
		case "upload":
			String ext = name.substring(name.lastIndexOf('.') + 1);
			return bytes(s.upload("upload/" + name), ext.equals("jpg") ? "image/jpeg" : ext.equals("png") ? "image/png"
					: ext.equals("aac") ? "audio/mp4" : "application/octet-stream");
		case "site":
			return stem == null ? null : html(Pages.site(s, stem));
		case "page":
			return stem == null ? null : html(Pages.page(s, stem));
		case "video":
			return stem == null ? null : html(Pages.video(s, stem));
		default:
			return null;
		}
	}

	/** index.php?r=webInterface/<action> */
	private static Reply api(Store s, String action, Map<String, String> q, Map<String, String> h, byte[] body, String base)
			throws JSONException {
		switch (action) {
		case "login": return json(s.login(q, base));
		case "register": return json(s.register(q));
		case "getcode": return json(s.getcode(q));
		case "modifypass": return json(s.modifypass(q));
		case "changepass": return json(s.changepass(q));
		case "regtoken": return json(s.regtoken(q));
		case "bind": return json(s.bind(post(body)));
		case "bindlist": return json(s.bindlist(q.get("userid")));
		case "classlist": return json(s.classlist(q.get("userid")));
		case "getcourse": return json(s.getcourse());
		case "students": return json(s.students(q.get("classid"), base));
		case "getclassfreinds": return json(s.classFriends(post(body)));
		case "homework": return json(s.homeworkList(q, base));
		case "noticetest":
		case "notice": return json(s.noticeList(q, base));
		case "comment": return json(s.commentList(q));
		case "publish": return json(s.publish(post(body)));
		case "multimedia": return json(s.multimedia(h, body, base));
		case "schedule": return json(s.schedule(q));
		case "score": return json(s.score(q));
		case "Commentmodel": return json(s.templates());
		case "cookbook": return json(s.cookbook(q.get("schoolid")));
		case "attence": return json(s.attence(q));
		case "attencesign": return json(s.attencesign(post(body)));
		case "newattence": return json(s.newattence(q.get("mobile")));
		case "remind": return json(s.remind(q.get("parentid")));
		case "homeworknew": return json(s.newSince(true, q.get("userid"), q.get("time")));
		case "noticenew": return json(s.newSince(false, q.get("userid"), q.get("time")));
		case "now": return text(200, "text/plain; charset=utf-8", s.now());
		case "sendmsg": return json(s.sendmsg(post(body)));
		case "schoolcheck": return json(s.schoolcheck(q.get("schoolid")));
		case "getdevice": return json(s.getdevice(q.get("imei")));
		case "device": return text(200, "application/json; charset=utf-8", s.device(post(body)));
		case "nowpos": return json(s.nowpos(q.get("imei")));
		case "points": return json(s.points(q.get("imei"), q.get("start"), q.get("end")));
		case "getacademic": return json(s.getacademic(q.get("studentid"), base));
		case "setacademic": return json(s.setacademic(post(body)));
		case "setheadimg": return json(s.setheadimg(h, body, base));
		case "childphoto": return json(s.childphoto(q.get("classid"), base));
		case "albumsadd": return json(s.albumsadd(post(body)));
		case "deletephoto": return json(s.deletephoto(post(body)));
		case "getarea": return json(s.getarea(q));
		case "getschool": return json(s.getschool(q));
		case "videolist": return json(s.videolist(base));
		case "store":
		case "babyback":
		case "easychildcare": return json(s.pageUrl(action, base));
		default: return null;
		}
	}

	private static JSONObject post(byte[] body) throws JSONException {
		return new JSONObject(new String(body, StandardCharsets.UTF_8));
	}

	/** Parses a query string or a form body; a name given twice keeps its first value. */
	private static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) {
			return m;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!m.containsKey(k)) {
				m.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/** JSON with every non-ASCII character escaped, so the reply reads the same whatever charset the client decodes with. */
	private static Reply json(Object o) {
		String s = o.toString();
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x80) {
				b.append(c);
			} else {
				b.append(String.format("\\u%04x", (int) c));
			}
		}
		return text(200, "application/json; charset=utf-8", b.toString());
	}

	/** An HTML page with every non-ASCII character as a character reference, or null when there is none. */
	private static Reply html(String page) {
		if (page == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(page.length());
		page.codePoints().forEach(c -> {
			if (c < 0x80) {
				b.append((char) c);
			} else {
				b.append("&#").append(c).append(';');
			}
		});
		return text(200, "text/html; charset=utf-8", b.toString());
	}

	private static Reply bytes(byte[] data, String type) {
		return data == null ? null : new Reply(200, type, data);
	}

	private static Reply text(int status, String type, String s) {
		return new Reply(status, type, s.getBytes(StandardCharsets.UTF_8));
	}
}
