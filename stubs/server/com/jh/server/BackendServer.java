/*
 * Replacement of the app's back-end (the real servers cannot be had): one HTTP server on
 * 127.0.0.1:18089, where every address in assets/ipfile.xml points. It routes by the operation
 * name at the end of the service path, keeps its state in memory, seeded from stubs/server/seed.json,
 * and computes each answer from that state and the request. It also serves the APK of the newest
 * version under /files/.
 */
package com.jh.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
			if (s.unavailable.contains("files") || !path.equals("/" + APK)) {
				reply(exchange, s.unavailable.contains("files") ? 503 : 404, new byte[0]);
			} else {
				reply(exchange, 200, apk());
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
		String body = read(exchange.getRequestBody());
		String answer;
		switch (operation) {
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

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
