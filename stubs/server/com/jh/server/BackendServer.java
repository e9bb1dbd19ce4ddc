/*
 * Replacement of the app's back-end (the real servers cannot be had): one HTTP server on
 * 127.0.0.1:18089, where every address in assets/ipfile.xml points. It routes by the operation
 * name at the end of the service path, keeps its state in memory, seeded from stubs/server/seed.json,
 * and computes each answer from that state and the request. It also serves the APK of the newest
 * version, the app-centre apps' icons, screenshots and APKs, uploaded files and generated avatars
 * under /files/, and the web market page. For the news app it also answers the columns, parts and
 * news of the home screen, article HTML, comments, favourites, praise, authors, search, the user's
 * profile and disclosures, the start image and the store calls, and serves generated news images.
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {
	public static final int PORT = 18089;
	public static final String APK = "files/news.apk";
	/** The GUID of no news / no ad in a hot spot. */
	public static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";
	/** A deleted article's body as GetNews gives it. */
	public static final String DELETED_BODY = "文章已删除 ";
	private static final Pattern WCF_DATE = Pattern.compile("/Date\\((-?\\d+)");
	private static HttpServer server;
	private static State state;
	/** Address of the served files, following the port the server listens on. */
	private static String files = "http://127.0.0.1:" + PORT + "/files/";
	private static String alipayKey;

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
		/** App-centre apps in seed order; each holds its Comments (newest first), PraiseCount and DownLoadCount. */
		public List<JsonObject> apps;
		/** Names by user id, for the comments posted to the app centre. */
		public Map<String, String> userNames;
		/** Package ids of the downloads counted, as received. */
		public final List<String> downloadCounts = Collections.synchronizedList(new ArrayList<String>());

		// ---- news app ----
		/** Publishing time of the newest seeded news (ms); older ones follow an hour apart. */
		public long newsTime;
		/** CheckApp's answer: false once the app is stopped. */
		public boolean appEnabled = true;
		/**
		 * First-level columns in Order: {PartId, PartName, OrderStatus (0 list, 2 card, 3 atlas), Order,
		 * Parts:[{PartId, PartName, Order}]}; the seed's Titles/More of a part become news.
		 */
		public List<JsonObject> columns;
		/**
		 * News in the ReturnNewsDTO shape (NewsId, Title, Content, NewsPhotoURL, Status, PublishMethod, OnTop,
		 * CreatedDate, Photos{PhotoAdress}, ViewCount, PraisesCount, PicCount, PartName, PaperName) plus
		 * PartId, WriterId and Tags, which answers leave out. Listed per part on top first, then newest first.
		 */
		public final List<JsonObject> news = Collections.synchronizedList(new ArrayList<JsonObject>());
		/** Ids of the news whose article is deleted: GetNews gives DELETED_BODY, favourites and praise refuse. */
		public final Set<String> deletedNews = Collections.synchronizedSet(new HashSet<String>());
		/** News ids each user has favourited, newest first. */
		public final Map<String, List<String>> favorites = Collections.synchronizedMap(new HashMap<String, List<String>>());
		/** News ids each user has praised. */
		public final Map<String, Set<String>> praises = Collections.synchronizedMap(new HashMap<String, Set<String>>());
		/**
		 * Comments in the ReturnCommentDTO shape (CommentId, NewsId, NewsTitle, UserId, UserName, UserPhoto,
		 * Content, CommentTime, GeographicInformation, Location) plus ParentId and ToUserId; newest first.
		 */
		public final List<JsonObject> newsComments = Collections.synchronizedList(new ArrayList<JsonObject>());
		/** Disclosures in the DisclosedInfoDTO shape (Id, UserId, Content, CreateDate, ReplyContent, ReplyDate) plus AppId. */
		public final List<JsonObject> revelations = Collections.synchronizedList(new ArrayList<JsonObject>());
		/** Profiles by user id: {UserId, UserName, Photo, Sex ("0" male, "1" female), Personalized}. */
		public final Map<String, JsonObject> profiles = Collections.synchronizedMap(new HashMap<String, JsonObject>());
		/** News reports received, as sent. */
		public final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<JsonObject>());
		/** Long addresses by the short code GenShortUrl gave them. */
		public final Map<String, String> shortUrls = Collections.synchronizedMap(new HashMap<String, String>());
		/** The organisation owning the app: {OrgId, OrgName, Description}; authors belong to it. */
		public JsonObject org;
		/** Start page: both null means none ("[]"); the image is served under /files/start/. */
		public Integer faceStyle;
		public String startPageUrl;
		/** The store's Alipay account {AliPayPartnerId, AliPaySeller, AliPayPrivateKey (PKCS8, Base64)}. */
		public JsonObject alipay;
		/** The store owner {Name, OwnerId}. */
		public JsonObject storeOwner;
		/** Order ids NotifyOrderStatus reports paid (1); any other order is unpaid (2). */
		public final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());
		/** Users who have done the first interest setup (CheckFirst answers false for them). */
		public final Set<String> interestDone = Collections.synchronizedSet(new HashSet<String>());
		/** Users who may publish content (HasFeatureNew). */
		public final Set<String> publishers = Collections.synchronizedSet(new HashSet<String>());
	}

	/** Starts the server once per JVM and gives its state. */
	public static synchronized State start() {
		return start(PORT);
	}

	/** Starts a copy on another port (for trying it by hand): java com.jh.server.BackendServer [port]. */
	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
	}

	private static synchronized State start(int port) {
		if (server == null) {
			try {
				files = "http://127.0.0.1:" + port + "/files/";
				state = seed();
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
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
			JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
			State s = new Gson().fromJson(seed, State.class);
			for (JsonObject app : s.apps) {
				JsonArray comments = new JsonArray();
				int count = app.has("CommentSeed") ? app.get("CommentSeed").getAsInt() : 0;
				for (int i = 1; i <= count; i++) {
					comments.add(comment("用户" + i, "user" + i, "评论" + i, app.get("UpdateTime").getAsLong() + (count - i + 1) * 3600000L));
				}
				app.add("Comments", comments);
			}
			seedNews(s, seed);
			return s;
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
		case "getapppackagedetail":
			answer = detail(app(s, request(body, "appPackageId")));
			break;
		case "getapppackagecomment":
			JsonObject app = app(s, request(body, "appPackageId"));
			List<JsonObject> comments = new ArrayList<>();
			if (app != null) {
				synchronized (app) {
					for (JsonElement comment : app.getAsJsonArray("Comments")) {
						comments.add(comment.getAsJsonObject());
					}
				}
			}
			answer = page(comments, body);
			break;
		case "commentapppackage":
			JsonObject dto = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("commentDTO");
			app = app(s, text(dto, "appPackageId"));
			if (app != null) {
				String userId = text(dto, "userId");
				String commenter = s.userNames == null ? null : s.userNames.get(userId);
				synchronized (app) {
					JsonArray old = app.getAsJsonArray("Comments");
					JsonArray now = new JsonArray();
					now.add(comment(commenter == null ? "匿名" : commenter, userId, text(dto, "description"), System.currentTimeMillis()));
					now.addAll(old);
					app.add("Comments", now);
				}
			}
			answer = "{\"IsSuccess\":" + (app != null) + "}";
			break;
		case "praiseapp":
			app = app(s, request(body, "appId"));
			if (app == null) {
				reply(exchange, 404, new byte[0]);
				return;
			}
			answer = String.valueOf(increment(app, "PraiseCount"));
			break;
		case "getrecommendappsbyhosttype":
			answer = page(beans(s.apps), body);
			break;
		case "getapprankbyhosttype":
			List<JsonObject> rank = beans(s.apps);
			Collections.sort(rank, (a, b) -> Long.compare(b.get("DownLoadCount").getAsLong(), a.get("DownLoadCount").getAsLong()));
			answer = page(rank, body);
			break;
		case "getappcategorycount":
			Map<String, JsonObject> categories = new LinkedHashMap<>();
			for (JsonObject each : s.apps) {
				JsonObject category = categories.computeIfAbsent(each.get("Category").getAsString(), k -> new JsonObject());
				category.addProperty("CategoryName", each.get("Category").getAsString());
				category.addProperty("AppCount", category.has("AppCount") ? category.get("AppCount").getAsInt() + 1 : 1);
			}
			answer = page(new ArrayList<>(categories.values()), body);
			break;
		case "searchapp":
		case "searchcategoryapp":
			String named = request(body, "appPackageName");
			String category = operation.equals("searchcategoryapp") ? request(body, "categoryName") : null;
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject each : s.apps) {
				if ((named == null || each.get("AppName").getAsString().contains(named))
						&& (category == null || each.get("Category").getAsString().equals(category))) {
					found.add(each);
				}
			}
			answer = page(beans(found), body);
			break;
		case "adddownloadappcount":
			String packageId = request(body, "appPackageId");
			s.downloadCounts.add(packageId);
			app = app(s, packageId);
			if (app != null) {
				increment(app, "DownLoadCount");
			}
			answer = "{\"IsSuccess\":" + (app != null) + "}";
			break;
		case "getimagethumbnail":
			reply(exchange, 200, png(String.valueOf(query(exchange, "imgURL")).hashCode()));
			return;
		case "uploadfile":
			String name = query(exchange, "guid") + "_" + query(exchange, "fileName");
			s.uploads.put(name, raw);
			answer = base + "files/upload/" + name;
			break;
		default:
			answer = news(s, operation, body, exchange);
			if (answer == null) {
				reply(exchange, 404, new byte[0]);
				return;
			}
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
		if (path.startsWith("/files/app/") && path.endsWith(".apk")) {
			for (JsonObject app : s.apps) {
				if (app.get("AppUrl").getAsString().endsWith(path)) {
					return apk(app);
				}
			}
		}
		if ((path.startsWith("/files/head/") || path.startsWith("/files/app/")) && path.endsWith(".png")) {
			return png(path.hashCode());
		}
		// news pictures (any name, also the GetImageThumbnail addresses built from them) and start images
		if (path.startsWith("/files/news/") || path.startsWith("/files/start/") && (path.endsWith(".png") || path.endsWith(".jpg"))) {
			return png(path.hashCode());
		}
		return null;
	}

	/** A string member of a JSON object body, null when absent, JSON null or empty. */
	private static String request(String body, String key) {
		return text(JsonParser.parseString(body).getAsJsonObject(), key);
	}

	private static String text(JsonObject object, String key) {
		JsonElement value = object == null ? null : object.get(key);
		return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
	}

	/** The app with that package id, or null. */
	private static JsonObject app(State s, String packageId) {
		for (JsonObject app : s.apps) {
			if (app.get("AppPackageId").getAsString().equals(packageId)) {
				return app;
			}
		}
		return null;
	}

	/** Raises a count of the app by one and gives the new count; DownLoadCount stays text. */
	private static long increment(JsonObject app, String key) {
		synchronized (app) {
			long count = app.get(key).getAsLong() + 1;
			if (app.get(key).getAsJsonPrimitive().isString()) {
				app.addProperty(key, String.valueOf(count));
			} else {
				app.addProperty(key, count);
			}
			return count;
		}
	}

	private static JsonObject comment(String name, String commenter, String description, long time) {
		JsonObject comment = new JsonObject();
		comment.addProperty("SubName", name);
		comment.addProperty("SubTime", date(time));
		comment.addProperty("Description", description);
		comment.addProperty("Commenter", commenter);
		return comment;
	}

	private static String date(long time) {
		return "/Date(" + time + "+0800)/";
	}

	/** The page asked for by pageNumber (from 1) and pageSize (10 when absent); "[]" past the end. */
	private static String page(List<JsonObject> items, String body) {
		JsonObject request = JsonParser.parseString(body).getAsJsonObject();
		int size = request.has("pageSize") ? request.get("pageSize").getAsInt() : 10;
		int from = (Math.max(request.has("pageNumber") ? request.get("pageNumber").getAsInt() : 1, 1) - 1) * size;
		JsonArray page = new JsonArray();
		for (int i = from; i < Math.min(from + size, items.size()); i++) {
			page.add(items.get(i));
		}
		return page.size() == 0 ? "[]" : page.toString();
	}

	/** The apps in the AppsBean shape, every value text. */
	private static List<JsonObject> beans(List<JsonObject> apps) {
		List<JsonObject> beans = new ArrayList<>();
		for (JsonObject app : apps) {
			JsonObject bean = new JsonObject();
			synchronized (app) {
				for (String key : new String[] { "AppName", "AppPackageId", "AppPackageName", "ApplicationId", "DownLoadCount",
						"VersionCode", "Icon", "AppUrl", "AppPackageCode", "PublicVersion" }) {
					bean.addProperty(key, app.get(key).getAsString());
				}
			}
			bean.addProperty("TotalBytes", String.valueOf(apk(app).length));
			bean.addProperty("id", app.get("AppPackageId").getAsString());
			beans.add(bean);
		}
		return beans;
	}

	/** GetAppPackageDetail's answer: every key, or only IsSuccess false for an unknown package. */
	private static String detail(JsonObject app) {
		JsonObject detail = new JsonObject();
		detail.addProperty("IsSuccess", app != null);
		if (app != null) {
			synchronized (app) {
				detail.addProperty("AppPackageName", app.get("AppPackageName").getAsString());
				detail.addProperty("SubTime", date(app.get("UpdateTime").getAsLong()));
				detail.addProperty("AppUrl", app.get("AppUrl").getAsString());
				detail.addProperty("CommentCount", app.getAsJsonArray("Comments").size());
				detail.addProperty("Description", app.get("Description").getAsString());
				detail.addProperty("Developer", app.get("Developer").getAsString());
				detail.addProperty("Icon", app.get("Icon").getAsString());
				detail.add("Images", app.get("Images").deepCopy());
				detail.addProperty("PacketSize", apk(app).length);
				detail.addProperty("PraiseCount", app.get("PraiseCount").getAsLong());
				detail.addProperty("Version", app.get("Version").getAsString());
			}
		}
		return detail.toString();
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
		return apk("com.jh.news", state.newVersion, state.versionCode, 16 * 1024);
	}

	/** An app-centre app's APK, distinct per package code and version. */
	private static byte[] apk(JsonObject app) {
		String code = app.get("AppPackageCode").getAsString();
		return apk(code, app.get("PublicVersion").getAsString(), (code + app.get("VersionCode").getAsString()).hashCode(),
				8 * 1024 + Math.floorMod(code.hashCode(), 8 * 1024));
	}

	private static byte[] apk(String packageName, String version, long seed, int size) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"" + packageName + "\" versionName=\"" + version + "\"/>").getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("classes.dex"));
			byte[] code = new byte[size];
			new Random(seed).nextBytes(code);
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
		String lower = path.toLowerCase();
		boolean image = lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith("getimagethumbnail") || lower.startsWith("/files/news/");
		exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") || lower.endsWith("/getnews") ? "text/html; charset=utf-8"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : image ? "image/png" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
