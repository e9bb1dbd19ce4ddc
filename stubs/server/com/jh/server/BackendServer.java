/*
 * Replacement of the app's back-end (the real servers cannot be had): one HTTP server on
 * 127.0.0.1:18089, where every address in assets/ipfile.xml points. It routes by the operation
 * name at the end of the service path, keeps its state in memory, seeded from stubs/server/seed.json,
 * and computes each answer from that state and the request. It also serves the APK of the newest
 * version, uploaded files and generated avatars under /files/, and the web market page.
 */
package com.jh.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {
	public static final int PORT = 18089;
	public static final String APK = "files/news.apk";
	private static HttpServer server;
	private static State state;

	/** The server's state; tests read it and change it like an operator would. */
	public static class State {
		public JsonObject frequency;
		public int versionCode;
		public String newVersion;
		public String description;
		public boolean forceUpdate;
		public boolean valid;
		public String shareContent;
		public final List<JsonObject> loginSessions = Collections.synchronizedList(new ArrayList<JsonObject>());
		public final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
		public final List<JsonObject> feedbacks = Collections.synchronizedList(new ArrayList<JsonObject>());
		public final Set<String> expiredSessions = Collections.synchronizedSet(new HashSet<String>());
		/** Operations (or "files") that answer 503 while listed. */
		public final Set<String> unavailable = Collections.synchronizedSet(new HashSet<String>());
		public volatile int frequencyRequests;
		public List<JsonObject> users;
		public List<String> online;
		/** Chat messages received, as sent. */
		public final List<JsonObject> messages = Collections.synchronizedList(new ArrayList<JsonObject>());
		/** Uploaded files by name (guid_fileName). */
		public final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<String, byte[]>());
	}

	/** Starts the server once per JVM and gives its state. */
	public static synchronized State start() {
		if (server == null) {
			try {
				state = seed();
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
				server.createContext("/", new HttpHandler() {
					@Override
					public void handle(HttpExchange exchange) throws IOException {
						try {
							route(exchange);
						} catch (RuntimeException e) {
							e.printStackTrace();
							reply(exchange, 500, e.toString().getBytes("UTF-8"));
						}
					}
				});
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return state;
	}

	/** Puts the state back to the seed; what was received is forgotten. */
	public static synchronized void reset() {
		start();
		state = seed();
	}

	private static State seed() {
		try (Reader reader = new FileReader("stubs/server/seed.json")) {
			return new Gson().fromJson(reader, State.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void route(HttpExchange exchange) throws IOException {
		State s = state;
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		String operation = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		if (path.startsWith("/files/")) {
			byte[] file = s.unavailable.contains("files") ? null : file(s, path);
			if (file == null) {
				reply(exchange, s.unavailable.contains("files") ? 503 : 404, new byte[0]);
			} else {
				reply(exchange, 200, file);
			}
			return;
		}
		for (String name : s.unavailable) {
			if (name.equalsIgnoreCase(operation)) {
				reply(exchange, 503, new byte[0]);
				return;
			}
		}
		String session = exchange.getRequestHeaders().getFirst("SessionId");
		if (session != null && s.expiredSessions.contains(session)) {
			reply(exchange, 401, new byte[0]);
			return;
		}
		byte[] raw = read(exchange.getRequestBody());
		String body = new String(raw, "UTF-8");
		String answer;
		switch (operation) {
		case "index.html":
			answer = "<html><head><meta charset=\"utf-8\"><title>应用市场</title><script>"
					+ "function backPage(){if(history.length>1){history.back();}else{backAndroid.clickOnAndroid();}}"
					+ "window.onload=function(){backAndroid.backDealed();};</script></head><body><h1>应用市场</h1>"
					+ "<a href=\"" + base + APK + "\">新闻客户端 " + s.newVersion + "</a></body></html>";
			break;
		case "getbehaviourfrequencynew":
			s.frequencyRequests++;
			answer = s.frequency.toString();
			break;
		case "uploaddataforlogin":
			for (JsonElement record : JsonParser.parseString(body).getAsJsonArray()) {
				s.loginSessions.add(record.getAsJsonObject());
			}
			answer = "{\"IsSuccess\":true}";
			break;
		case "uploaderrorinfo":
			for (JsonElement error : JsonParser.parseString(body).getAsJsonArray()) {
				s.errors.add(error.getAsString());
			}
			answer = "{\"IsSuccess\":true}";
			break;
		case "getappnewversion":
			answer = version(s, JsonParser.parseString(body).getAsJsonObject(), base).toString();
			break;
		case "getappsharecontent":
			answer = s.shareContent + " " + base + APK;
			break;
		case "submitappfeekback":
			s.feedbacks.add(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("Feedback"));
			answer = "{\"IsSuccess\":true}";
			break;
		case "getappuserinfos":
			answer = users(s, JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("userIds")).toString();
			break;
		case "getonlineusers":
			JsonArray ids = new JsonArray();
			for (String id : s.online) {
				JsonObject user = new JsonObject();
				user.addProperty("userid", id);
				ids.add(user);
			}
			JsonObject onlineUsers = new JsonObject();
			onlineUsers.add("userids", ids);
			answer = onlineUsers.toString();
			break;
		case "sendmessage":
			s.messages.add(JsonParser.parseString(body).getAsJsonObject());
			answer = "{\"IsSuccess\":true}";
			break;
		case "uploadfile":
			String name = query(exchange, "guid") + "_" + query(exchange, "fileName");
			s.uploads.put(name, raw);
			answer = base + "files/upload/" + name;
			break;
		default:
			reply(exchange, 404, new byte[0]);
			return;
		}
		reply(exchange, 200, answer.getBytes("UTF-8"));
	}

	/** UpdateStatus: 0 newest, 1 app stopped, 2 newer version, 3 newer version that must be installed. */
	private static JsonObject version(State s, JsonObject request, String base) {
		JsonObject answer = new JsonObject();
		int current = Integer.parseInt(request.get("VersionCode").getAsString());
		int status = !s.valid ? 1 : current >= s.versionCode ? 0 : s.forceUpdate ? 3 : 2;
		answer.addProperty("IsSuccess", true);
		answer.addProperty("UpdateStatus", status);
		answer.addProperty("Description", s.description);
		answer.addProperty("NewVersion", s.newVersion);
		answer.addProperty("PackageSize", apk().length);
		answer.addProperty("DownLoadUrl", base + APK);
		return answer;
	}

	/** The seeded users with the requested ids, in request order. */
	private static JsonArray users(State s, JsonArray ids) {
		JsonArray answer = new JsonArray();
		for (JsonElement id : ids) {
			for (JsonObject user : s.users) {
				if (user.get("userid").getAsString().equals(id.getAsString())) {
					answer.add(user);
				}
			}
		}
		return answer;
	}

	/** The APK, an uploaded file or a generated avatar; null if there is none at that path. */
	private static byte[] file(State s, String path) {
		if (path.equals("/" + APK)) {
			return apk();
		}
		if (path.startsWith("/files/upload/")) {
			return s.uploads.get(path.substring("/files/upload/".length()));
		}
		if (path.startsWith("/files/head/") && path.endsWith(".png")) {
			return png(path.hashCode());
		}
		return null;
	}

	/** A 32x32 PNG of one colour. */
	private static byte[] png(int rgb) {
		try {
			BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 32; x++) {
				for (int y = 0; y < 32; y++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, "png", bytes);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A decoded query parameter, or null. */
	private static String query(HttpExchange exchange, String key) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(key)) {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	/** A small APK-shaped zip whose content follows from the newest version number. */
	private static byte[] apk() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"com.jh.news\" versionName=\"" + state.newVersion + "\"/>").getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("classes.dex"));
			byte[] code = new byte[16 * 1024];
			new Random(state.versionCode).nextBytes(code);
			zip.write(code);
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		String path = exchange.getRequestURI().getPath();
		exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
