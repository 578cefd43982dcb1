/*
 * Stand-in for the app's backend server (the "service manager" and the URL endpoints named by the
 * app's string resources), written from the client code (CoreRequestSender, NetSyncClient,
 * RequestBodyBuilder, SchemeParser, DownloadMetadata, RefundMetadata, CommonSystemConfigClient).
 * It is not the real service: it keeps its state in memory and computes every answer from it.
 *
 * Start:  java stubs/server/StubServer.java <port> <mediaDir>      (JDK 17, listens on 127.0.0.1)
 *
 * Paths:
 *   GET  /home[?user=<id>]  page with download, play and refund links for the files in mediaDir
 *                           (sub-folders are categories; a same-name .smi file is the subtitle)
 *   GET  /media/<path>      the files themselves (Range supported)
 *   GET  /privacy           privacy page
 *   POST any other path     every request mode of the app, recognised by its body:
 *        "data=<payload>" or a bare payload: JSON (AES/CBC + Base64 with the enterprise key, or
 *        Base64, or plain), dispatched on "mode" ("version check", "Buyer Check", "Validity Check",
 *        "File Certificate", "LMS", "refund", "Device Register", "Device Release",
 *        "Download Complete", "system configuration"), or on "serial" (serial authentication)
 *        or "device_token" (push token). The reply is coded the way the request was.
 *        Form fields (the older protocol): validity, LMS, download done, refund, device register
 *        and release, answered with tag text, e.g. <result><login_status>Y</login_status>...</result>.
 *
 * Server-side settings (java -D<name>=<value> before the file name):
 *   stub.adminPassword   password of the "system configuration" check         (default admin1234)
 *   stub.key / stub.iv   enterprise AES key and IV  (default YOUR_APP_KEY_0123456789abcdefghi / YOUR_APP_SECRET_)
 *   stub.enterprise      enterprise code used when a request carries no site_id (default smartnetsync)
 *   stub.user            user id put into the home page links                  (default user1)
 *   stub.maxDevices      devices one user may register (and per serial)       (default 3)
 *   stub.buyers          buyer accounts for the buyer check, id:password,...  (default buyer1:pass1)
 *   stub.serials         issued serials (4 groups of 4, no dashes), comma separated (default AAAA1111BBBB2222,CCCC3333DDDD4444)
 *   stub.serviceManager  URL answered to the version check and put into links; empty selects the
 *                        older protocol (form fields and tag replies)
 *                        (default http://<host of the request>/service_manager)
 *   stub.schemeDownload / stub.schemePlay / stub.schemeRefund   link schemes (default
 *                        snsdownload / snsplay / snsrefund, as the app's string resources)
 *   stub.packageName     package name in refund links              (default com.obdafen.smartnetsync.middle)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

	static final String ADMIN_PASSWORD = System.getProperty("stub.adminPassword", "admin1234");
	static final String KEY = System.getProperty("stub.key", "YOUR_APP_KEY_0123456789abcdefghi");
	static final String IV = System.getProperty("stub.iv", "YOUR_APP_SECRET_");
	static final String ENTERPRISE = System.getProperty("stub.enterprise", "smartnetsync");
	static final String DEFAULT_USER = System.getProperty("stub.user", "user1");
	static final int MAX_DEVICES = Integer.getInteger("stub.maxDevices", 3);
	static final String SCHEME_DOWNLOAD = System.getProperty("stub.schemeDownload", "snsdownload");
	static final String SCHEME_PLAY = System.getProperty("stub.schemePlay", "snsplay");
	static final String SCHEME_REFUND = System.getProperty("stub.schemeRefund", "snsrefund");
	static final String PACKAGE_NAME = System.getProperty("stub.packageName", "com.obdafen.smartnetsync.middle");

	enum Coding { AES, BASE64, PLAIN }

	// ---- state (all access under "this" of the server instance) ----
	final File mediaDir;
	/** "enterprise|user" -> registered device ids */
	final Map<String, Set<String>> devices = new HashMap<>();
	/** "enterprise|user" -> released device ids */
	final Map<String, Set<String>> released = new HashMap<>();
	/** buyer id -> password */
	final Map<String, String> buyers = new LinkedHashMap<>();
	/** serial -> bound content id ("" while unused) */
	final Map<String, String> serials = new LinkedHashMap<>();
	/** serial -> devices that authenticated it */
	final Map<String, Set<String>> serialDevices = new HashMap<>();
	/** refund id -> refund offered by a link */
	final Map<String, Refund> refunds = new LinkedHashMap<>();
	/** order id -> media file it stands for */
	final Map<String, String[]> orders = new HashMap<>();
	/** "user|orderId" -> last LMS record */
	final Map<String, Map<String, String>> lms = new HashMap<>();
	/** "user|device" -> push token */
	final Map<String, String> pushTokens = new HashMap<>();
	/** completed downloads: user, device, order id, date */
	final List<String[]> downloads = new ArrayList<>();

	static class Refund {
		String id, user, category, type;
		boolean done;
	}

	StubServer(File mediaDir) {
		this.mediaDir = mediaDir;
		for (String pair : System.getProperty("stub.buyers", "buyer1:pass1").split(",")) {
			String[] p = pair.split(":", 2);
			if (p.length == 2) buyers.put(p[0].trim(), p[1].trim());
		}
		for (String s : System.getProperty("stub.serials", "AAAA1111BBBB2222,CCCC3333DDDD4444").split(",")) {
			if (!s.trim().isEmpty()) serials.put(s.trim(), "");
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File dir = new File(args.length > 1 ? args[1] : "media");
		StubServer server = new StubServer(dir);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newFixedThreadPool(8));
		http.start();
		System.out.println("StubServer listening on http://127.0.0.1:" + port + "/ media " + dir.getAbsolutePath());
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (method.equals("GET") || method.equals("HEAD")) {
				if (path.equals("/home")) {
					send(ex, 200, "text/html; charset=utf-8", homePage(ex).getBytes(StandardCharsets.UTF_8));
				} else if (path.equals("/privacy")) {
					send(ex, 200, "text/html; charset=utf-8", PRIVACY.getBytes(StandardCharsets.UTF_8));
				} else if (path.startsWith("/media/")) {
					serveFile(ex, path.substring("/media/".length()));
				} else {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			} else if (method.equals("POST")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
				String reply = answer(body, "http://" + ex.getRequestHeaders().getFirst("Host"));
				System.out.println("POST " + path + " -> " + (reply.length() > 200 ? reply.substring(0, 200) + "..." : reply));
				send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 405, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : (data.length == 0 ? -1 : data.length));
		if (!head && data.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(data);
			}
		}
	}

	void serveFile(HttpExchange ex, String rel) throws IOException {
		File file = new File(mediaDir, URLDecoder.decode(rel, StandardCharsets.UTF_8));
		if (!file.getCanonicalPath().startsWith(mediaDir.getCanonicalPath()) || !file.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long size = file.length();
		long start = 0, end = size - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null) {
			// Only one range of the form bytes=a-b, bytes=a- or bytes=-n is honoured; any other
			// Range value, such as a list of ranges, fails the match and the whole file goes out
			// with status 200. For a 1000-byte file, bytes=-100 gives 900-999, bytes=500-2000 is
			// cut to 500-999, and bytes=1000- gives 416.
			Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
			if (m.matches()) {
				if (m.group(1).isEmpty()) {
					start = Math.max(0, size - Long.parseLong(m.group(2)));
				} else {
					start = Long.parseLong(m.group(1));
					if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
				}
				if (start >= size || start > end) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
					send(ex, 416, "text/plain", new byte[0]);
					return;
				}
				status = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
			}
		}
		long length = end - start + 1;
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : (length == 0 ? -1 : length));
		if (head || length == 0) return;
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream os = ex.getResponseBody()) {
			in.seek(start);
			byte[] buf = new byte[64 * 1024];
			while (length > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, length));
				if (n < 0) break;
				os.write(buf, 0, n);
				length -= n;
			}
		}
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".mp4")) return "video/mp4";
		if (n.endsWith(".mp3")) return "audio/mpeg";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".smi")) return "text/plain; charset=utf-8";
		return "application/octet-stream";
	}

	// ---------------------------------------------------------------- codings

	static String aesEncrypt(String text) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	static String aesDecrypt(String b64) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		return new String(c.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
	}

	static String encode(String text, Coding coding) throws Exception {
		switch (coding) {
			case AES: return aesEncrypt(text);
			case BASE64: return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
			default: return text;
		}
	}

	/** Decodes a JSON payload; returns {coding, json text} or null when it is no JSON payload. */
	static Object[] decodePayload(String s) {
		s = s.trim();
		try {
			String text = aesDecrypt(s).trim();
			if (text.startsWith("{")) return new Object[] { Coding.AES, text };
		} catch (Exception ignored) {
		}
		try {
			String text = new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) return new Object[] { Coding.BASE64, text };
		} catch (Exception ignored) {
		}
		if (s.startsWith("{")) return new Object[] { Coding.PLAIN, s };
		return null;
	}

	/** A form value of the older protocol, AES-encrypted when the client has a key. */
	static String plainValue(String v, boolean[] encrypted) {
		try {
			String d = aesDecrypt(v);
			encrypted[0] = true;
			return d;
		} catch (Exception e) {
			return v;
		}
	}

	// ---------------------------------------------------------------- dispatch

	String answer(String body, String base) throws Exception {
		Object[] payload = null;
		if (body.startsWith("data=")) {
			String value = body.substring(5);
			// URL-encoded bodies carry %xx for '+', '/' and '='; raw ones keep '+' as it is.
			if (value.contains("%")) value = URLDecoder.decode(value, StandardCharsets.UTF_8);
			payload = decodePayload(value);
		} else {
			payload = decodePayload(body);
		}
		if (payload != null) {
			Map<String, Object> request = Json.parseObject((String) payload[1]);
			Map<String, Object> reply = dispatch(request, base);
			return encode(Json.write(reply), (Coding) payload[0]);
		}
		return answerForm(parseForm(body));
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String part : body.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return form;
	}

	static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : String.valueOf(v).trim();
	}

	static String enterprise(Map<String, Object> m) {
		String site = str(m, "site_id");
		return site.isEmpty() ? ENTERPRISE : site;
	}

	static Map<String, Object> reply(boolean ok, String message) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("response", ok ? "Y" : "N");
		r.put("message", message);
		return r;
	}

	synchronized Map<String, Object> dispatch(Map<String, Object> q, String base) {
		String mode = str(q, "mode");
		String user = str(q, "user_id");
		String device = str(q, "device_id");
		String account = enterprise(q) + "|" + user;
		switch (mode) {
			case "version check": {
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("service_manager", serviceManager(base));
				return r;
			}
			case "system configuration": {
				boolean ok = ADMIN_PASSWORD.equals(str(q, "input"));
				return reply(ok, ok ? "system configuration unlocked" : "wrong administrator password");
			}
			case "Buyer Check": {
				String pass = buyers.get(user);
				boolean ok = pass != null && pass.equals(str(q, "password"));
				Map<String, Object> r = reply(ok, ok ? "buyer " + user + " confirmed" : (pass == null ? "unknown buyer " + user : "wrong password"));
				r.put("message_two", ok ? "" : (pass == null ? "UNKNOWN_BUYER" : "WRONG_PASSWORD"));
				r.put("user_id", ok ? user : "");
				r.put("play_type", ok ? "0" : "");
				r.put("service_manager", ok ? serviceManager(base) : "");
				r.put("log_type", ok ? "0" : "");
				return r;
			}
			case "Device Register": {
				Set<String> set = devices.computeIfAbsent(account, k -> new LinkedHashSet<>());
				Map<String, Object> r;
				if (set.contains(device)) {
					r = reply(true, "device already registered for " + user + " (" + set.size() + "/" + MAX_DEVICES + ")");
					r.put("message_two", "");
				} else if (set.size() >= MAX_DEVICES) {
					r = reply(false, "device limit reached for " + user + " (" + set.size() + "/" + MAX_DEVICES + ")");
					r.put("message_two", "DEVICE_LIMIT_EXCEEDED");
				} else {
					set.add(device);
					boolean again = released.getOrDefault(account, new LinkedHashSet<>()).remove(device);
					r = reply(true, "device " + (again ? "registered again after its release" : "registered") + " for " + user
							+ " (" + set.size() + "/" + MAX_DEVICES + ")");
					r.put("message_two", "");
				}
				return r;
			}
			case "Device Release": {
				Set<String> set = devices.getOrDefault(account, new LinkedHashSet<>());
				if (!set.remove(device)) return reply(false, "device is not registered for " + user);
				released.computeIfAbsent(account, k -> new LinkedHashSet<>()).add(device);
				return reply(true, "device released for " + user + " (" + set.size() + "/" + MAX_DEVICES + " left)");
			}
			case "Validity Check": {
				String code = validity(account, user, device, str(q, "category_name"), str(q, "info_orderID"));
				Map<String, Object> r = new LinkedHashMap<>();
				r.put("response", code);
				r.put("message", VALIDITY_TEXT[Integer.parseInt(code)]);
				return r;
			}
			case "File Certificate": {
				String[] order = null;
				for (String[] o : catalogue(user).values()) {
					if (new File(o[1]).getName().equals(str(q, "file_name"))) order = o;
				}
				if (order == null) {
					Map<String, Object> r = new LinkedHashMap<>();
					r.put("validity", "N");
					r.put("message", "no such file: " + str(q, "file_name"));
					return r;
				}
				Map<String, Object> r = downloadInfo(user, base, order[0], List.<String[]>of(order));
				r.put("validity", "Y");
				r.put("message", "file certificate issued for " + str(q, "file_name"));
				return r;
			}
			case "LMS": {
				Map<String, String> rec = new LinkedHashMap<>();
				for (String k : new String[] { "date", "last_play_time", "lms_percent", "lms_sections", "lms_raw_sections" }) rec.put(k, str(q, k));
				Map<String, String> old = lms.put(user + "|" + str(q, "info_orderID"), rec);
				return reply(true, "progress " + rec.get("lms_percent") + "% saved" + (old == null ? "" : " (was " + old.get("lms_percent") + "%)"));
			}
			case "refund": {
				Refund refund = refunds.get(str(q, "refund_info"));
				if (refund == null || !refund.user.equals(user)) return reply(false, "unknown refund " + str(q, "refund_info"));
				if (refund.done) return reply(false, "refund " + refund.id + " was already processed");
				refund.done = true;
				return reply(true, (refund.type.equals("0") ? "refunded: " : "suspended: ") + refund.category
						+ " (" + str(q, "deleted_categories_count") + " deleted on the device)");
			}
			case "Download Complete": {
				downloads.add(new String[] { user, device, str(q, "info_orderID"), str(q, "date") });
				return reply(true, "download recorded (" + countDownloads(user, str(q, "info_orderID")) + " for this item)");
			}
			case "": {
				if (q.containsKey("serial")) return serialAuth(str(q, "serial"), str(q, "cid"), device);
				if (q.containsKey("device_token")) {
					String old = pushTokens.put(user + "|" + device, str(q, "device_token"));
					return reply(true, old == null ? "push token registered" : (old.equals(str(q, "device_token")) ? "push token unchanged" : "push token updated"));
				}
			}
		}
		return reply(false, "unknown request mode '" + mode + "'");
	}

	/** The new-protocol URL; an empty one makes the app use the older protocol. */
	static String serviceManager(String base) {
		return System.getProperty("stub.serviceManager", base + "/service_manager");
	}

	int countDownloads(String user, String order) {
		int n = 0;
		for (String[] d : downloads) if (d[0].equals(user) && d[2].equals(order)) n++;
		return n;
	}

	/** 0 play, 1 suspended (no class), 2 refunded category, 3 limited play (device not registered). */
	String validity(String account, String user, String device, String category, String orderId) {
		if (category.isEmpty() && orders.containsKey(orderId)) category = orders.get(orderId)[0];
		for (Refund r : refunds.values()) {
			if (r.done && r.user.equals(user) && r.category.equals(category)) return r.type.equals("0") ? "2" : "1";
		}
		if (!devices.getOrDefault(account, Set.of()).contains(device)) return "3";
		return "0";
	}

	static final String[] VALIDITY_TEXT = { "", "this class is suspended", "this category was refunded",
			"this device is not registered: limited play", "this content was refunded", "" };

	Map<String, Object> serialAuth(String serial, String cid, String device) {
		Map<String, Object> r = new LinkedHashMap<>();
		String code;
		String message;
		if (!serials.containsKey(serial)) {
			code = "1";
			message = "unknown serial " + serial;
		} else if (!serials.get(serial).isEmpty() && !serials.get(serial).equals(cid)) {
			code = "2";
			message = "serial is bound to another content";
		} else {
			Set<String> set = serialDevices.computeIfAbsent(serial, k -> new LinkedHashSet<>());
			if (!set.contains(device) && set.size() >= MAX_DEVICES) {
				code = "3";
				message = "serial device limit reached";
			} else {
				set.add(device);
				serials.put(serial, cid);
				code = "0";
				message = "serial accepted (" + set.size() + "/" + MAX_DEVICES + " devices)";
			}
		}
		r.put("response", code);
		r.put("message", message);
		r.put("cid", code.equals("0") ? cid : "");
		r.put("serial", code.equals("0") ? serial : "");
		r.put("log_type", "0");
		return r;
	}

	// ---------------------------------------------------------------- older protocol (form fields)

	synchronized String answerForm(Map<String, String> f) throws Exception {
		boolean[] enc = { false };
		String user = f.containsKey("userID") ? plainValue(f.get("userID"), enc) : plainValue(f.getOrDefault("user_id", ""), enc);
		String device = f.containsKey("deviceID") ? plainValue(f.get("deviceID"), enc) : plainValue(f.getOrDefault("device_id", ""), enc);
		String account = ENTERPRISE + "|" + user;
		String reply;
		if (f.containsKey("userID")) {
			Map<String, Object> r = dispatch(Map.<String, Object>of("mode", "Device Release", "user_id", user, "device_id", device), "");
			reply = "<result><delete_result>" + r.get("response") + "</delete_result><msg>" + r.get("message") + "</msg></result>";
		} else if (f.containsKey("user_pass") || f.containsKey("invalid_telephony_id")) {
			Map<String, Object> r = dispatch(Map.<String, Object>of("mode", "Device Register", "user_id", user, "device_id", device), "");
			reply = "<result><login_status>" + r.get("response") + "</login_status><msg>" + r.get("message")
					+ "</msg><reason>" + r.get("message_two") + "</reason></result>";
		} else if (f.containsKey("refund_status")) {
			int n = 0;
			for (Refund r : refunds.values()) {
				if (!r.done && r.user.equals(user) && r.type.equals(f.getOrDefault("refund_type", "0"))) {
					r.done = true;
					n++;
				}
			}
			return "<result><response>" + (n > 0 ? "Y" : "N") + "</response><message>"
					+ (n > 0 ? n + " refund(s) processed" : "no pending refund for " + user) + "</message></result>";
		} else if (f.containsKey("prawsections")) {
			Map<String, String> rec = new LinkedHashMap<>();
			rec.put("date", f.get("pdate"));
			rec.put("lms_percent", f.get("ppercent"));
			rec.put("lms_sections", f.get("psections"));
			rec.put("lms_raw_sections", f.get("prawsections"));
			lms.put(user + "|" + f.get("bgoods_id"), rec);
			return "<result><lms_result>Y</lms_result><msg>progress " + f.get("ppercent") + "% saved</msg></result>";
		} else if (f.containsKey("pdate")) {
			downloads.add(new String[] { user, device, f.get("bgoods_id"), f.get("pdate") });
			return "<result><response>Y</response><msg>download recorded (" + countDownloads(user, f.get("bgoods_id")) + " for this item)</msg></result>";
		} else if (f.containsKey("bgoods_id")) {
			String code = validity(account, user, device, "", f.get("bgoods_id"));
			return "<result><validity_status>" + (code.equals("0") ? "Y" : "N") + "</validity_status><msg>"
					+ VALIDITY_TEXT[Integer.parseInt(code)] + "</msg></result>";
		} else {
			return "<result><response>N</response><msg>unknown request</msg></result>";
		}
		return enc[0] ? aesEncrypt(reply) : reply;
	}

	// ---------------------------------------------------------------- catalogue, links, pages

	/** order id -> {category, absolute path} for the media files, in a stable order. */
	synchronized Map<String, String[]> catalogue(String user) {
		Map<String, String[]> result = new LinkedHashMap<>();
		List<File> dirs = new ArrayList<>();
		dirs.add(mediaDir);
		File[] subs = mediaDir.listFiles(File::isDirectory);
		if (subs != null) {
			Arrays.sort(subs);
			dirs.addAll(Arrays.asList(subs));
		}
		for (File dir : dirs) {
			File[] files = dir.listFiles(f -> f.isFile() && !f.getName().startsWith(".")
					&& !f.getName().toLowerCase().endsWith(".smi") && !f.getName().equals("icon.png"));
			if (files == null) continue;
			Arrays.sort(files);
			String category = dir.equals(mediaDir) ? mediaDir.getName() : dir.getName();
			for (File f : files) {
				String order = orderId(user, f);
				String[] entry = { category, f.getAbsolutePath() };
				result.put(order, entry);
				orders.put(order, entry);
			}
		}
		return result;
	}

	/** The order id of a media file for a user: stable across restarts. */
	String orderId(String user, File f) {
		return "ORD-" + Integer.toHexString((user + "/" + relPath(f)).hashCode());
	}

	String relPath(File f) {
		return mediaDir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
	}

	String mediaUrl(String base, File f) {
		StringBuilder sb = new StringBuilder(base).append("/media");
		for (String part : relPath(f).split("/")) sb.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
		return sb.toString();
	}

	/** Download/play metadata in the keys DownloadMetadata reads. */
	Map<String, Object> downloadInfo(String user, String base, String category, List<String[]> items) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("user_id", user);
		File icon = new File(mediaDir, "icon.png");
		m.put("enterprise_icon_url", icon.isFile() ? mediaUrl(base, icon) : "");
		m.put("play_type", "0");
		m.put("log_type", "0");
		m.put("title_name", enc(category));
		m.put("title_description", enc("Files of " + category));
		m.put("service_manager", serviceManager(base));
		m.put("category_name", enc(category));
		m.put("category_person", enc("StubServer"));
		m.put("category_image", "");
		m.put("category_assortment", "");
		m.put("qna_url", "");
		List<Object> contents = new ArrayList<>();
		for (String[] item : items) {
			File f = new File(item[1]);
			String order = orderId(user, f);
			Map<String, String> progress = lms.getOrDefault(user + "|" + order, Map.of());
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("content_file", mediaUrl(base, f));
			String name = f.getName();
			File smi = new File(f.getParentFile(), (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + ".smi");
			c.put("subtitle_file", smi.isFile() ? mediaUrl(base, smi) : "");
			c.put("content_name", enc(name));
			c.put("lms_percent", progress.getOrDefault("lms_percent", "0").isEmpty() ? "0" : progress.getOrDefault("lms_percent", "0"));
			c.put("lms_sections", progress.getOrDefault("lms_sections", ""));
			long last = 0;
			try {
				last = Long.parseLong(progress.getOrDefault("last_play_time", "0")) / 1000;
			} catch (NumberFormatException ignored) {
			}
			c.put("last_play_time", String.valueOf(last));
			c.put("info_orderID", order);
			c.put("info_one", "1");
			c.put("info_two", category);
			c.put("info_three", category);
			c.put("info_four", relPath(f));
			c.put("content_image", "");
			contents.add(c);
		}
		m.put("contents", contents);
		return m;
	}

	String link(String scheme, Map<String, Object> json) throws Exception {
		return scheme + "://info=" + aesEncrypt(Json.write(json));
	}

	synchronized String homePage(HttpExchange ex) throws Exception {
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		String query = ex.getRequestURI().getRawQuery();
		String user = DEFAULT_USER;
		if (query != null) {
			for (String p : query.split("&")) if (p.startsWith("user=")) user = URLDecoder.decode(p.substring(5), StandardCharsets.UTF_8);
		}
		Map<String, List<String[]>> byCategory = new TreeMap<>();
		for (String[] e : catalogue(user).values()) byCategory.computeIfAbsent(e[0], k -> new ArrayList<>()).add(e);

		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Media library</title></head><body>\n");
		html.append("<h1>Media library</h1><p>User: ").append(esc(user)).append("</p>\n");
		if (byCategory.isEmpty()) html.append("<p>No media files.</p>\n");
		for (Map.Entry<String, List<String[]>> cat : byCategory.entrySet()) {
			String category = cat.getKey();
			html.append("<h2>").append(esc(category)).append("</h2>\n<ul>\n");
			html.append("<li><a href=\"").append(link(SCHEME_DOWNLOAD, downloadInfo(user, base, category, cat.getValue())))
					.append("\">Download all of ").append(esc(category)).append("</a></li>\n");
			for (String[] item : cat.getValue()) {
				String name = new File(item[1]).getName();
				String order = orderId(user, new File(item[1]));
				Map<String, String> progress = lms.getOrDefault(user + "|" + order, Map.of());
				html.append("<li>").append(esc(name)).append(" (downloads done: ").append(countDownloads(user, order))
						.append(", progress: ").append(progress.getOrDefault("lms_percent", "0")).append("%): <a href=\"")
						.append(link(SCHEME_DOWNLOAD, downloadInfo(user, base, category, List.of(new String[][] { item }))))
						.append("\">Download ").append(esc(name)).append("</a> <a href=\"")
						.append(link(SCHEME_PLAY, downloadInfo(user, base, category, List.of(new String[][] { item }))))
						.append("\">Play ").append(esc(name)).append("</a></li>\n");
			}
			for (String type : new String[] { "0", "1" }) {
				Refund refund = null;
				for (Refund r : refunds.values()) {
					if (!r.done && r.user.equals(user) && r.category.equals(category) && r.type.equals(type)) refund = r;
				}
				if (refund == null) {
					refund = new Refund();
					refund.id = "RF-" + (refunds.size() + 1);
					refund.user = user;
					refund.category = category;
					refund.type = type;
					refunds.put(refund.id, refund);
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("user_id", user);
				m.put("service_manager", serviceManager(base));
				m.put("refund_url", base + "/refund_url");
				m.put("package_name", enc(PACKAGE_NAME));
				m.put("refund_type", type);
				m.put("refund_info", refund.id);
				Map<String, Object> c = new LinkedHashMap<>();
				c.put("category_name", enc(category));
				c.put("category_person", enc("StubServer"));
				m.put("refund_category", List.of(c));
				html.append("<li><a href=\"").append(link(SCHEME_REFUND, m)).append("\">")
						.append(type.equals("0") ? "Refund " : "Suspend ").append(esc(category)).append("</a></li>\n");
			}
			html.append("</ul>\n");
		}
		html.append("<p><a href=\"").append(base).append("/privacy\">Privacy</a></p></body></html>\n");
		return html.toString();
	}

	/** Names in links are URL-encoded: the app decodes them (FileUtils.decodeText). */
	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static final String PRIVACY = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Privacy</title></head><body>"
			+ "<h1>Privacy policy</h1><p>This test server keeps the user ids, device ids, push tokens, progress records"
			+ " and download records that the app sends, in memory only, until it stops. Nothing is passed on.</p></body></html>\n";

	// ---------------------------------------------------------------- minimal JSON

	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		@SuppressWarnings("unchecked")
		static Map<String, Object> parseObject(String text) {
			// Unlike a full JSON parser, this one does not check for text after the first value,
			// so anything that follows the closing brace of the object is ignored.
			Object v = new Json(text).value();
			if (!(v instanceof Map)) throw new IllegalArgumentException("not a JSON object");
			return (Map<String, Object>) v;
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (s.charAt(i) == '}') { i++; return m; }
				while (true) {
					ws();
					String k = (String) value();
					ws();
					// The character after a key is skipped without checking that it is a colon,
					// and below any character other than the closing brace is taken as the comma
					// between members; the list branch treats any character other than the closing
					// bracket the same way.
					i++; // ':'
					m.put(k, value());
					ws();
					if (s.charAt(i++) == '}') return m;
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == ']') { i++; return l; }
				while (true) {
					l.add(value());
					ws();
					if (s.charAt(i++) == ']') return l;
				}
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (s.charAt(i) != '"') {
					char ch = s.charAt(i++);
					if (ch == '\\') {
						char e = s.charAt(i++);
						switch (e) {
							case 'n': sb.append('\n'); break;
							case 't': sb.append('\t'); break;
							case 'r': sb.append('\r'); break;
							case 'b': sb.append('\b'); break;
							case 'f': sb.append('\f'); break;
							case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
							default: sb.append(e);
						}
					} else {
						sb.append(ch);
					}
				}
				i++;
				return sb.toString();
			}
			// Numbers, true and false are not converted: a bare word comes back as its text, so 12
			// gives the string "12" and true gives "true"; only null becomes Java null.
			int start = i;
			while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
			String word = s.substring(start, i);
			return word.equals("null") ? null : word;
		}

		static String write(Object v) {
			StringBuilder sb = new StringBuilder();
			write(sb, v);
			return sb.toString();
		}

		static void write(StringBuilder sb, Object v) {
			if (v instanceof Map) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					if (!first) sb.append(',');
					first = false;
					write(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
				}
				sb.append('}');
			} else if (v instanceof List) {
				sb.append('[');
				boolean first = true;
				for (Object o : (List<?>) v) {
					if (!first) sb.append(',');
					first = false;
					write(sb, o);
				}
				sb.append(']');
			} else if (v == null) {
				sb.append("null");
			} else {
				// Every value that is not a map, list or null is written as a JSON string, so
				// numbers and booleans go out quoted (3 gives "3"), unlike the number and boolean
				// literals of JSON.
				String t = String.valueOf(v);
				sb.append('"');
				for (char c : t.toCharArray()) {
					if (c == '"' || c == '\\') sb.append('\\').append(c);
					else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
				}
				sb.append('"');
			}
		}
	}
}
