/*
 * StubServer: a small working REPLACEMENT for the Welvilin app's backend, not the real service
 * (that one is not part of this project and can't be had). It is written from the app's DAOs
 * (com.welvilin.welvilin.http.dao.*), service impls and models, and keeps all state in memory for
 * the life of the process.
 *
 *   127.0.0.1:3000  www.app.example (/user/*, /task/*) and api.dream.example (/dream/*, /task/*,
 *                   /mamababy/*), one state for both names (see Api.java)
 *   127.0.0.1:9191  img.app.example: /ipusher/anUpdate, /upload, the uploaded files (+ ".small"
 *                   thumbnails) and the apk named in stubs/server/update.properties
 *
 * Verify codes stand in for the SMS gateway: they are printed on the console and kept for
 * StubServer.lastCode(mobile). The app JVM maps the names with -Djdk.net.hosts.file=stubs/hosts.
 * Run: java -cp target/test-classes stubserver.StubServer   (tests call StubServer.start())
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {
	/** Base of every file URL handed out (uploads, apk); the hosts file maps the name here. */
	static final String IMG_BASE = "http://img.app.example:9191";
	/** Folder of update.properties and the apk; the default fits a run from the project root. */
	static final File DIR = new File(System.getProperty("stubserver.dir", "stubs/server"));
	private static final String CODE_KEY = "stubserver.code.";
	private static final Api API = new Api();
	private static final Map<String, Part> FILES = new ConcurrentHashMap<String, Part>();
	private static final Map<String, byte[]> THUMBS = new ConcurrentHashMap<String, byte[]>();
	private static final AtomicInteger FILE_SEQ = new AtomicInteger();
	private static final List<HttpServer> SERVERS = new ArrayList<HttpServer>();
	private static final Properties UPDATE = new Properties();
	private static boolean started;

	private StubServer() {
	}

	/**
	 * Starts both ports on daemon threads. Calling it again in the same JVM does nothing, and a
	 * port already bound (by this or another instance) is skipped quietly.
	 */
	public static synchronized void start() {
		if (started) return;
		started = true;
		File props = new File(DIR, "update.properties");
		try (InputStream in = new FileInputStream(props)) {
			UPDATE.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			System.out.println("StubServer: no " + props + ", the update check offers nothing");
		}
		// The HTTP dispatcher threads inherit daemon status from the thread that starts them.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				bind(3000, new HttpHandler() {
					@Override
					public void handle(HttpExchange ex) throws IOException {
						serveApi(ex);
					}
				});
				bind(9191, new HttpHandler() {
					@Override
					public void handle(HttpExchange ex) throws IOException {
						serveImg(ex);
					}
				});
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The last verify code issued for a mobile (any type), or null. It is kept in a system property
	 * so that a test sees it even when another class loader holds the running instance.
	 */
	public static String lastCode(String mobile) {
		return System.getProperty(CODE_KEY + mobile);
	}

	static void codeIssued(String mobile, int type, String code) {
		System.setProperty(CODE_KEY + mobile, code);
		System.out.println("verify code for " + mobile + " (type " + type + "): " + code);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		if (SERVERS.isEmpty()) {
			System.out.println("StubServer: ports 3000 and 9191 are already in use, nothing started");
			return;
		}
		System.out.println("StubServer (a stand-in for the app's backend) on 127.0.0.1:3000 and :9191");
		Thread.currentThread().join();
	}

	private static void bind(int port, HttpHandler handler) {
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
			s.createContext("/", handler);
			s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread th = new Thread(r, "stubserver");
					th.setDaemon(true);
					return th;
				}
			}));
			s.start();
			SERVERS.add(s);
		} catch (BindException e) {
			// already served by another instance
		} catch (IOException e) {
			System.out.println("StubServer: port " + port + ": " + e);
		}
	}

	// ---- port 3000 -------------------------------------------------------------------------

	private static void serveApi(HttpExchange ex) throws IOException {
		int code = 200;
		Object reply;
		try {
			reply = API.call(ex.getRequestURI().getPath(), new Req(ex));
		} catch (Api.Fail f) {
			code = f.code;
			reply = Api.obj("code", f.code, "message", f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			reply = Api.obj("code", 500, "message", String.valueOf(e));
		}
		if (code != 200) {
			System.out.println("StubServer: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
		}
		json(ex, code, reply);
	}

	// ---- port 9191 -------------------------------------------------------------------------

	private static void serveImg(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/ipusher/anUpdate")) {
			String apk = UPDATE.getProperty("apk", "").trim();
			File f = new File(DIR, apk);
			json(ex, 200, Api.obj("version", UPDATE.getProperty("versionName", "").trim(),
					"filename", apk.isEmpty() ? "" : IMG_BASE + "/" + apk, "isForce", 0,
					"size", apk.isEmpty() ? 0 : f.length(), "note", UPDATE.getProperty("description", "")));
		} else if (path.equals("/upload") && ex.getRequestMethod().equals("POST")) {
			Req r = new Req(ex);
			Part p = r.files.get("upload");
			if (p == null && !r.files.isEmpty()) p = r.files.values().iterator().next();
			if (p == null || p.data.length == 0) {
				json(ex, 400, Api.obj("state", "ERROR", "url", ""));
				return;
			}
			String ext = "";
			Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(p.filename);
			if (m.find()) ext = "." + m.group(1).toLowerCase(Locale.ROOT);
			String name = "/files/" + FILE_SEQ.incrementAndGet() + ext;
			String type = p.type != null ? p.type : mime(name);
			FILES.put(name, new Part(name, type, p.data));
			json(ex, 200, Api.obj("state", "SUCCESS", "url", IMG_BASE + name));
		} else if (FILES.containsKey(path)) {
			Part f = FILES.get(path);
			send(ex, 200, f.type, f.data);
		} else if (path.endsWith(".small") && FILES.containsKey(path.substring(0, path.length() - 6))) {
			Part f = FILES.get(path.substring(0, path.length() - 6));
			byte[] small = THUMBS.get(f.filename);
			if (small == null) {
				small = thumbnail(f);
				THUMBS.put(f.filename, small);
			}
			send(ex, 200, f.type, small);
		} else if (!UPDATE.getProperty("apk", "").trim().isEmpty()
				&& path.equals("/" + UPDATE.getProperty("apk").trim())
				&& new File(DIR, path.substring(1)).isFile()) {
			send(ex, 200, "application/vnd.android.package-archive",
					Files.readAllBytes(new File(DIR, path.substring(1)).toPath()));
		} else {
			send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** At most 200 px on the longer side, in the file's own format; other files come back as they are. */
	private static byte[] thumbnail(Part f) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(f.data));
			if (src == null || Math.max(src.getWidth(), src.getHeight()) <= 200) return f.data;
			double k = 200.0 / Math.max(src.getWidth(), src.getHeight());
			int w = Math.max(1, (int) (src.getWidth() * k));
			int h = Math.max(1, (int) (src.getHeight() * k));
			boolean png = f.type.contains("png");
			BufferedImage dst = new BufferedImage(w, h, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			return ImageIO.write(dst, png ? "png" : "jpg", out) ? out.toByteArray() : f.data;
		} catch (IOException | RuntimeException e) {
			return f.data;
		}
	}

	private static String mime(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		} else if (n.endsWith(".bmp")) {
			return "image/bmp";
		}
		return "application/octet-stream";
	}

	// ---- HTTP plumbing ---------------------------------------------------------------------

	static void json(HttpExchange ex, int code, Object reply) throws IOException {
		send(ex, code, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** An uploaded file part, and a stored file. */
	static final class Part {
		final String filename;
		final String type;
		final byte[] data;

		Part(String filename, String type, byte[] data) {
			this.filename = filename;
			this.type = type;
			this.data = data;
		}
	}

	/**
	 * One request's parameters: the query string merged with the body, which may be
	 * form-urlencoded, JSON (a flat object) or multipart (text parts are parameters).
	 */
	static final class Req {
		final Map<String, List<String>> params = new HashMap<String, List<String>>();
		final Map<String, Part> files = new LinkedHashMap<String, Part>();

		Req(HttpExchange ex) throws IOException {
			form(ex.getRequestURI().getRawQuery());
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			InputStream in = ex.getRequestBody();
			for (int n; (n = in.read(chunk)) > 0;) buf.write(chunk, 0, n);
			byte[] body = buf.toByteArray();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String lower = ct.toLowerCase(Locale.ROOT);
			if (body.length == 0) {
				return;
			} else if (lower.startsWith("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
				if (m.find()) multipart(body, m.group(1));
			} else if (lower.contains("json")) {
				Object o = Json.read(new String(body, StandardCharsets.UTF_8));
				if (o instanceof Map) {
					for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
						Object v = e.getValue();
						for (Object item : v instanceof List ? (List<?>) v : Collections.singletonList(v)) {
							if (item != null) {
								add((String) e.getKey(), item instanceof Map || item instanceof List
										? Json.write(item) : String.valueOf(item));
							}
						}
					}
				}
			} else {
				form(new String(body, StandardCharsets.ISO_8859_1));
			}
		}

		private void add(String k, String v) {
			List<String> l = params.get(k);
			if (l == null) params.put(k, l = new ArrayList<String>());
			l.add(v);
		}

		private void form(String raw) {
			if (raw == null) return;
			for (String pair : raw.split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}

		/** Percent/plus decoding to UTF-8; raw bytes (read as ISO-8859-1 chars) pass through. */
		private static String decode(String s) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
					b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
				} else if (c == '+') {
					b.write(' ');
				} else if (c < 256) {
					b.write(c);
				} else {
					byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
					b.write(u, 0, u.length);
				}
			}
			return new String(b.toByteArray(), StandardCharsets.UTF_8);
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				start += 2;
				int next = indexOf(body, delim, start);
				int headEnd = indexOf(body, blank, start);
				if (next < 0 || headEnd < 0 || headEnd > next) break;
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				String name = attr(head, "(?i)content-disposition:.*?;\\s*name=\"([^\"]*)\"");
				String filename = attr(head, "(?i);\\s*filename=\"([^\"]*)\"");
				if (name != null && filename != null) {
					files.put(name, new Part(filename, attr(head, "(?i)content-type:\\s*([^\\r\\n;]+)"), data));
				} else if (name != null) {
					add(name, new String(data, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static String attr(String head, String regex) {
			Matcher m = Pattern.compile(regex).matcher(head);
			return m.find() ? m.group(1).trim() : null;
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer:
			for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) continue outer;
				}
				return i;
			}
			return -1;
		}

		boolean has(String k) {
			return params.containsKey(k);
		}

		/** The first value ("" when absent or "null"). */
		String s(String k) {
			List<String> l = params.get(k);
			String v = l == null || l.isEmpty() ? "" : l.get(0);
			return v.equals("null") ? "" : v;
		}

		long l(String k) {
			String v = s(k).trim();
			try {
				return v.isEmpty() ? 0 : Long.parseLong(v);
			} catch (NumberFormatException e) {
				try {
					return (long) Double.parseDouble(v);
				} catch (NumberFormatException e2) {
					return 0;
				}
			}
		}

		int i(String k) {
			return (int) l(k);
		}

		/**
		 * A list parameter: repeated keys (k or k[]), a JSON array, or List.toString() form
		 * "[a, b]". Empty entries are dropped.
		 */
		List<String> list(String k) {
			List<String> out = new ArrayList<String>();
			List<String> raw = new ArrayList<String>();
			for (String key : new String[] { k, k + "[]" }) {
				if (params.containsKey(key)) raw.addAll(params.get(key));
			}
			for (String v : raw) {
				v = v.trim();
				List<String> items = new ArrayList<String>();
				if (v.startsWith("[") && v.endsWith("]")) {
					try {
						for (Object o : (List<?>) Json.read(v)) items.add(String.valueOf(o));
					} catch (RuntimeException e) {
						for (String part : v.substring(1, v.length() - 1).split(",")) items.add(part);
					}
				} else {
					items.add(v);
				}
				for (String item : items) {
					item = item.trim();
					if (!item.isEmpty() && !item.equals("null")) out.add(item);
				}
			}
			return out;
		}
	}
}
