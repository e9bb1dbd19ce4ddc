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
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.ExecutorService;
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
		/** The news app's id, as its appId.xml gives it; its version and APK follow. */
		public String appId;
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
		/** Every request's path and query, in arrival order. */
		public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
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
				// the HttpServer listens on a free inner port; the front on the public port hands it every request
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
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
				ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
					Thread thread = new Thread(runnable, "backend");
					thread.setDaemon(true);
					return thread;
				});
				server.setExecutor(executor);
				server.start();
				front(port, server.getAddress().getPort(), executor);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return state;
	}

	/**
	 * The public port. The app joins addresses ending in "/" with paths starting with "/", and the JDK's
	 * HttpServer refuses any request whose target starts with "//" (400). So a front takes each connection,
	 * collapses the slashes of the request path (the query stays as sent), asks the inner server to close
	 * after answering, and passes the bytes through both ways.
	 */
	private static void front(int port, int inner, ExecutorService executor) throws IOException {
		ServerSocket front = new ServerSocket();
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress("127.0.0.1", port), 50);
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket client = front.accept();
					executor.execute(() -> relay(client, inner, executor));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "backend-front");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private static void relay(Socket client, int inner, ExecutorService executor) {
		try (Socket c = client; Socket back = new Socket("127.0.0.1", inner)) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int last4 = 0;
			int b;
			while (last4 != 0x0d0a0d0a && (b = in.read()) != -1) {
				head.write(b);
				last4 = (last4 << 8) | b;
				if (head.size() > 65536) {
					return;
				}
			}
			if (head.size() == 0) {
				return;
			}
			String[] lines = new String(head.toByteArray(), "ISO-8859-1").split("\r\n");
			StringBuilder request = new StringBuilder();
			String[] first = lines[0].split(" ", 3);
			if (first.length == 3) {
				String target = first[1];
				int q = target.indexOf('?');
				String path = q < 0 ? target : target.substring(0, q);
				if (path.startsWith("/")) {
					target = path.replaceAll("/+", "/") + (q < 0 ? "" : target.substring(q));
				}
				request.append(first[0]).append(' ').append(target).append(' ').append(first[2]).append("\r\n");
			} else {
				request.append(lines[0]).append("\r\n");
			}
			for (int i = 1; i < lines.length; i++) {
				if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:")) {
					request.append(lines[i]).append("\r\n");
				}
			}
			request.append("Connection: close\r\n\r\n");
			OutputStream toBack = back.getOutputStream();
			toBack.write(request.toString().getBytes("ISO-8859-1"));
			toBack.flush();
			executor.execute(() -> pump(in, toBack));
			pump(back.getInputStream(), c.getOutputStream());
		} catch (IOException e) {
			// the client or the inner server went away
		}
	}

	/** Copies until the end of the input or a failure on either side. */
	private static void pump(InputStream in, OutputStream out) {
		byte[] buffer = new byte[8192];
		try {
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				out.flush();
			}
		} catch (IOException e) {
			// closed
		}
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
		s.requests.add(exchange.getRequestURI().toString());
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
		case "service.html":
			answer = "<html><head><meta charset=\"utf-8\"><title>服务</title></head><body><h1>便民服务</h1></body></html>";
			break;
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

	// ------------------------------------------------------------------ news app

	/** Builds the news, comments, favourites, profiles and disclosures from the seed's few fields. */
	private static void seedNews(State s, JsonObject seed) {
		JsonArray texts = seed.getAsJsonArray("commentTexts");
		String deletedTitle = seed.has("deletedTitle") ? seed.get("deletedTitle").getAsString() : null;
		long time = s.newsTime;
		int n = 0;
		for (int c = 0; c < s.columns.size(); c++) {
			JsonObject column = s.columns.get(c);
			if (!column.has("Order")) {
				column.addProperty("Order", c);
			}
			JsonArray parts = column.getAsJsonArray("Parts");
			for (int p = 0; p < parts.size(); p++) {
				JsonObject part = parts.get(p).getAsJsonObject();
				if (!part.has("Order")) {
					part.addProperty("Order", p);
				}
				List<String> titles = new ArrayList<>();
				for (JsonElement title : part.getAsJsonArray("Titles")) {
					titles.add(title.getAsString());
				}
				int more = part.has("More") ? part.get("More").getAsInt() : 0;
				for (int i = 1; i <= more; i++) {
					titles.add(text(column, "PartName") + text(part, "PartName") + "新闻（" + i + "）");
				}
				part.remove("Titles");
				part.remove("More");
				for (int i = 0; i < titles.size(); i++) {
					String id = UUID.nameUUIDFromBytes(("news:" + text(part, "PartId") + ":" + i).getBytes(StandardCharsets.UTF_8)).toString();
					JsonObject item = newsItem(s, id, text(part, "PartId"), titles.get(i), null, time - (n++) * 3600000L);
					if (n == 1) {
						item.addProperty("OnTop", 1);
					}
					item.addProperty("ViewCount", 100 + n * 37 % 900);
					item.addProperty("PraisesCount", n % 5);
					item.addProperty("WriterId", s.users.get(n % s.users.size()).get("userid").getAsString());
					s.news.add(item);
					if (titles.get(i).equals(deletedTitle)) {
						s.deletedNews.add(id);
					}
					// the part's first news has a few comments, newest first
					int count = i == 0 && texts != null ? texts.size() : 0;
					for (int k = 0; k < count; k++) {
						JsonObject user = s.users.get((n + k) % s.users.size());
						JsonObject comment = newsComment(item, user.get("userid").getAsString(), user.get("name").getAsString(),
								texts.get(k).getAsString(), item.get("Time").getAsLong() + (count - k) * 600000L);
						s.newsComments.add(comment);
					}
				}
			}
		}
		if (seed.has("profiles")) {
			for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("profiles").entrySet()) {
				JsonObject profile = profile(s, entry.getKey());
				for (Map.Entry<String, JsonElement> field : entry.getValue().getAsJsonObject().entrySet()) {
					profile.add(field.getKey(), field.getValue());
				}
				s.profiles.put(entry.getKey(), profile);
			}
		}
		if (seed.has("favoriteTitles")) {
			for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("favoriteTitles").entrySet()) {
				List<String> ids = Collections.synchronizedList(new ArrayList<String>());
				for (JsonElement title : entry.getValue().getAsJsonArray()) {
					JsonObject item = newsByTitle(s, title.getAsString());
					if (item != null) {
						ids.add(text(item, "NewsId"));
					}
				}
				s.favorites.put(entry.getKey(), ids);
			}
		}
		if (seed.has("revelationSeed")) {
			int i = 0;
			for (JsonElement each : seed.getAsJsonArray("revelationSeed")) {
				JsonObject r = each.getAsJsonObject();
				JsonObject revelation = revelation(text(r, "UserId"), text(r, "AppId"), text(r, "Content"), r.get("Time").getAsLong());
				revelation.addProperty("Id", UUID.nameUUIDFromBytes(("revelation:" + i++).getBytes(StandardCharsets.UTF_8)).toString());
				if (r.has("ReplyContent")) {
					revelation.addProperty("ReplyContent", text(r, "ReplyContent"));
					revelation.addProperty("ReplyDate", date(r.get("ReplyTime").getAsLong()));
				}
				s.revelations.add(revelation);
			}
		}
		if (s.alipay == null) {
			s.alipay = new JsonObject();
		}
		if (!s.alipay.has("AliPayPrivateKey")) {
			s.alipay.addProperty("AliPayPrivateKey", alipayKey());
		}
	}

	/** Adds a news item to a part, published now and listed first; gives it (tests may change it further). */
	public static JsonObject addNews(String partId, String title, String content) {
		State s = start();
		JsonObject item = newsItem(s, UUID.randomUUID().toString(), partId, title, content, System.currentTimeMillis());
		item.addProperty("ViewCount", 0);
		item.addProperty("PraisesCount", 0);
		s.news.add(0, item);
		return item;
	}

	private static JsonObject newsItem(State s, String id, String partId, String title, String content, long time) {
		JsonObject column = columnOfPart(s, partId);
		JsonObject part = part(column, partId);
		boolean atlas = column != null && column.get("OrderStatus").getAsInt() == 3;
		String photo = files + "news/" + id + ".png?fileURL=" + id + ".jpg&widht=400&height=300";
		JsonObject item = new JsonObject();
		item.addProperty("NewsId", id);
		item.addProperty("Title", title);
		item.addProperty("Content", content != null ? content : "记者从有关方面获悉：" + title + "。详情请阅读全文。");
		item.addProperty("NewsPhotoURL", photo);
		item.addProperty("Status", 0);
		item.addProperty("PublishMethod", 0);
		item.addProperty("OnTop", 0);
		item.addProperty("CreatedDate", date(time));
		JsonObject photos = new JsonObject();
		photos.addProperty("PhotoAdress", photo);
		item.add("Photos", photos);
		item.addProperty("PicCount", atlas ? 3 : 1);
		item.addProperty("PartName", part == null ? "" : text(part, "PartName"));
		item.addProperty("PaperName", column == null ? "" : text(column, "PartName"));
		item.addProperty("PartId", partId);
		item.addProperty("Time", time);
		JsonArray tags = new JsonArray();
		if (column != null) {
			tags.add(text(column, "PartName"));
		}
		if (part != null) {
			tags.add(text(part, "PartName"));
		}
		item.add("Tags", tags);
		return item;
	}

	/** The answer for a news operation, or null when the operation is not one of them. */
	private static String news(State s, String operation, String body, HttpExchange exchange) throws IOException {
		JsonObject req = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
		String userId = arg(req, "UserId");
		String newsId = arg(req, "NewsId");
		JsonObject answer = new JsonObject();
		synchronized (s) {
			switch (operation) {
			case "checkapp":
				return String.valueOf(s.appEnabled);
			case "queryfirstpartsall": {
				JsonArray columns = new JsonArray();
				for (JsonObject column : sorted(s.columns)) {
					columns.add(partHead(column, text(column, "OrderStatus")));
				}
				return columns.toString();
			}
			case "queryfirstpage":
			case "queryfirstcarpage":
			case "querypartsnew":
			case "querypartscarnews":
			case "queryphotos": {
				boolean first = operation.startsWith("queryfirst");
				String paperId = arg(req, "PaperId");
				String partId = first ? null : arg(req, "PartId");
				JsonObject column = column(s, paperId);
				if (column == null && partId != null) {
					column = columnOfPart(s, partId);
				}
				if (column == null) {
					return "null";
				}
				return partList(s, column, paperId == null ? text(column, "PartId") : paperId, partId,
						first ? 1 : Math.max(1, num(req, "PageIndex", 1)), first ? 20 : num(req, "PageSize", 20));
			}
			case "getnews": {
				String id = query(exchange, "id");
				JsonObject item = newsById(s, id);
				if (item == null) {
					return null;
				}
				return s.deletedNews.contains(id) ? DELETED_BODY : html(s, item);
			}
			case "addappfavorite":
			case "removeappfavorite": {
				String refusal = refusal(s, userId, newsId);
				if (refusal != null) {
					return result(false, refusal);
				}
				List<String> favorites = s.favorites.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<String>()));
				favorites.remove(newsId);
				if (operation.equals("addappfavorite")) {
					favorites.add(0, newsId);
				}
				return result(true, "");
			}
			case "queryfavorite":
				answer.addProperty("IsSuccess", true);
				answer.addProperty("Data", userId != null && s.favorites.containsKey(userId) && s.favorites.get(userId).contains(newsId));
				return answer.toString();
			case "getappfavorites": {
				List<JsonObject> list = new ArrayList<>();
				for (String id : s.favorites.getOrDefault(userId, Collections.<String>emptyList())) {
					JsonObject item = newsById(s, id);
					if (item != null) {
						list.add(dto(item));
					}
				}
				return array(pageOf(list, req, 20));
			}
			case "updatenewspraises": {
				String refusal = refusal(s, userId, newsId);
				if (refusal != null) {
					return result(false, refusal);
				}
				Set<String> praised = s.praises.computeIfAbsent(userId, k -> Collections.synchronizedSet(new HashSet<String>()));
				boolean praise = !req.has("IsPraise") || req.get("IsPraise").getAsBoolean();
				JsonObject item = newsById(s, newsId);
				if (praise ? praised.add(newsId) : praised.remove(newsId)) {
					item.addProperty("PraisesCount", Math.max(0, number(item, "PraisesCount") + (praise ? 1 : -1)));
				}
				return result(true, "");
			}
			case "querynewspraise":
				answer.addProperty("IsSuccess", true);
				answer.addProperty("Data", userId != null && s.praises.containsKey(userId) && s.praises.get(userId).contains(newsId));
				return answer.toString();
			case "getauthorinfos": {
				JsonObject item = newsById(s, newsId);
				if (item == null || text(item, "WriterId") == null) {
					return result(false, "没有作者信息");
				}
				JsonObject data = new JsonObject();
				data.addProperty("OrgId", text(s.org, "OrgId"));
				data.addProperty("UserId", text(item, "WriterId"));
				answer.addProperty("IsSuccess", true);
				answer.add("Data", data);
				return answer.toString();
			}
			case "querynewsbywriter": {
				String writer = arg(req, "WriterId");
				List<JsonObject> list = new ArrayList<>();
				for (JsonObject item : listed(s, null)) {
					if (writer != null && writer.equals(text(item, "WriterId"))) {
						list.add(dto(item));
					}
				}
				return array(pageOf(list, req, 20));
			}
			case "searchnewsinfos":
			case "querynewsbytag": {
				String key = arg(req, operation.equals("querynewsbytag") ? "Tag" : "Key");
				List<JsonObject> list = new ArrayList<>();
				for (JsonObject item : listed(s, null)) {
					boolean match;
					if (key == null) {
						match = false;
					} else if (operation.equals("querynewsbytag")) {
						match = false;
						for (JsonElement tag : tags(item)) {
							match |= tag.getAsString().equals(key);
						}
					} else {
						match = String.valueOf(text(item, "Title")).contains(key) || String.valueOf(text(item, "Content")).contains(key);
					}
					if (match) {
						list.add(dto(item));
					}
				}
				return array(pageOf(list, req, 20));
			}
			case "queryrecommendbynewsid": {
				JsonObject item = newsById(s, newsId);
				JsonArray recommended = new JsonArray();
				if (item != null) {
					for (JsonObject other : listed(s, text(item, "PartId"))) {
						if (recommended.size() < 4 && !text(other, "NewsId").equals(newsId)) {
							recommended.add(dto(other));
						}
					}
				}
				JsonObject bean = new JsonObject();
				bean.add("NewsList", recommended);
				JsonArray data = new JsonArray();
				data.add(bean);
				answer.add("Data", data);
				return answer.toString();
			}
			case "queryappnewscommentsnew": {
				List<JsonObject> list = new ArrayList<>();
				for (JsonObject comment : s.newsComments) {
					if (newsId != null && newsId.equals(text(comment, "NewsId"))) {
						list.add(commentDto(comment));
					}
				}
				answer.addProperty("Result", newsById(s, newsId) != null);
				answer.addProperty("CommentCount", list.size());
				JsonArray page = new JsonArray();
				for (JsonObject comment : pageOf(list, req, 10)) {
					page.add(comment);
				}
				answer.add("NewsInfoDTOs", page);
				return answer.toString();
			}
			case "sendcomment": {
				JsonObject item = newsById(s, arg(req, "NewId"));
				String parent = arg(req, "CommentId");
				boolean gone = item == null || s.deletedNews.contains(text(item, "NewsId")) || parent != null && comment(s, parent) == null;
				String content = arg(req, "Content");
				answer.addProperty("HasDeleted", gone);
				if (gone || content == null) {
					answer.addProperty("Result", false);
					return answer.toString();
				}
				JsonObject profile = s.profiles.get(userId);
				String name = profile != null && text(profile, "UserName") != null ? text(profile, "UserName")
						: userId != null && s.userNames != null ? s.userNames.get(userId) : null;
				JsonObject comment = newsComment(item, userId, name, content, System.currentTimeMillis());
				comment.addProperty("Location", arg(req, "Location"));
				comment.addProperty("GeographicInformation", arg(req, "GeographicInfo"));
				comment.addProperty("ParentId", arg(req, "ParentId"));
				comment.addProperty("ToUserId", arg(req, "ToUserId"));
				if (parent != null) {
					comment.addProperty("ReplyCommentId", parent);
				}
				s.newsComments.add(0, comment);
				int count = 0;
				for (JsonObject each : s.newsComments) {
					count += text(item, "NewsId").equals(text(each, "NewsId")) ? 1 : 0;
				}
				JsonObject created = commentDto(comment);
				created.addProperty("CommentCount", count);
				answer.addProperty("Result", true);
				answer.add("Comment", created);
				return answer.toString();
			}
			case "queryappusercomments":
			case "queryusercomments": {
				List<JsonObject> list = new ArrayList<>();
				for (JsonObject comment : s.newsComments) {
					if (userId != null && userId.equals(text(comment, "UserId"))) {
						list.add(commentDto(comment));
					}
				}
				return array(pageOf(list, req, 20));
			}
			case "queryappreplyusercomments": {
				// replies others made to the user's comments
				List<JsonObject> list = new ArrayList<>();
				for (JsonObject comment : s.newsComments) {
					if (userId != null && userId.equals(text(comment, "ToUserId")) && !userId.equals(text(comment, "UserId"))
							&& text(comment, "ParentId") != null && !ZERO_GUID.equals(text(comment, "ParentId"))) {
						list.add(commentDto(comment));
					}
				}
				return array(pageOf(list, req, 20));
			}
			case "reportnews":
				s.reports.add(req);
				return result(true, "");
			case "genshorturl": {
				String longUrl = arg(req, "longUrl");
				String code = Integer.toHexString(String.valueOf(longUrl).hashCode());
				s.shortUrls.put(code, longUrl);
				answer.addProperty("Result", longUrl != null);
				answer.addProperty("ShortUrl", longUrl == null ? null : files.replace("/files/", "/s/") + code);
				return answer.toString();
			}
			case "getorginfo":
				answer.addProperty("IsSuccess", s.org != null);
				answer.add("Data", s.org == null ? null : s.org.deepCopy());
				return answer.toString();
			case "queryuserbyid":
				return userId == null ? "null" : (s.profiles.containsKey(userId) ? s.profiles.get(userId) : profile(s, userId)).toString();
			case "updateuserinfo": {
				if (userId == null) {
					return result(false, "用户不存在");
				}
				JsonObject profile = s.profiles.computeIfAbsent(userId, k -> profile(s, k));
				for (String key : new String[] { "Personalized", "UserName", "Sex" }) {
					if (req.has(key) && !req.get(key).isJsonNull()) {
						profile.addProperty(key, req.get(key).getAsString());
					}
				}
				return result(true, "");
			}
			case "queryrevelations": {
				String last = arg(req, "LastDate");
				long lastTime = last == null ? 0 : millis(last);
				int direction = num(req, "Direction", 0);
				List<JsonObject> list = new ArrayList<>();
				for (JsonObject r : s.revelations) {
					long t = millis(text(r, "CreateDate"));
					if (userId != null && userId.equals(text(r, "UserId"))
							&& (last == null || (direction == 1 ? t < lastTime : t > lastTime))) {
						list.add(r);
					}
				}
				list.sort((a, b) -> Long.compare(millis(text(b, "CreateDate")), millis(text(a, "CreateDate"))));
				JsonArray found = new JsonArray();
				for (JsonObject r : list.subList(0, Math.min(list.size(), Math.max(num(req, "Count", 20), 0)))) {
					JsonObject copy = r.deepCopy();
					copy.remove("AppId");
					found.add(copy);
				}
				return found.size() == 0 ? "[]" : found.toString();
			}
			case "sendrevelations": {
				String content = arg(req, "Content");
				if (userId == null || content == null) {
					return result(false, "爆料内容为空");
				}
				JsonObject revelation = revelation(userId, arg(req, "AppId"), content, System.currentTimeMillis());
				s.revelations.add(revelation);
				answer.addProperty("IsSuccess", true);
				answer.add("Data", revelation);
				return answer.toString();
			}
			case "deleterevelations":
			case "deleteallrevelations": {
				String id = arg(req, "Id");
				boolean all = operation.equals("deleteallrevelations");
				s.revelations.removeIf(r -> userId != null && userId.equals(text(r, "UserId")) && (all || id != null && id.equals(text(r, "Id"))));
				return result(true, "");
			}
			case "getapppackfacestartimg":
				if (s.faceStyle == null && s.startPageUrl == null) {
					return "[]";
				}
				answer.addProperty("FaceStyle", s.faceStyle == null ? 1 : s.faceStyle);
				answer.addProperty("StartPageUrl", s.startPageUrl);
				return answer.toString();
			case "getalipayinfo":
				return s.alipay == null ? "null" : s.alipay.toString();
			case "getstoreinfo":
				return s.storeOwner == null ? "null" : s.storeOwner.toString();
			case "notifyorderstatus":
				return s.paidOrders.contains(arg(req, "orderId")) ? "1" : "2";
			case "checkfirst":
				return String.valueOf(userId != null && !s.interestDone.contains(userId));
			case "hasfeaturenew":
				return String.valueOf(userId != null && s.publishers.contains(userId));
			default:
				return null;
			}
		}
	}

	/** Why favouriting or praising is refused, or null: no user, no such news, or the article deleted. */
	private static String refusal(State s, String userId, String newsId) {
		if (userId == null) {
			return "请先登录";
		}
		if (newsById(s, newsId) == null) {
			return "文章不存在";
		}
		return s.deletedNews.contains(newsId) ? "文章已删除" : null;
	}

	private static String result(boolean success, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("IsSuccess", success);
		answer.addProperty("Message", message);
		return answer.toString();
	}

	/**
	 * PartListDTO of a column: every part in Order; the asked part (the first when null) carries the page's
	 * DefaultNews and, on page 1 of a card column, its two hot spots.
	 */
	private static String partList(State s, JsonObject column, String paperId, String partId, int pageIndex, int pageSize) {
		List<JsonObject> parts = sorted(jsonObjects(column.getAsJsonArray("Parts")));
		if (partId == null && !parts.isEmpty()) {
			partId = text(parts.get(0), "PartId");
		}
		boolean card = column.get("OrderStatus").getAsInt() != 3;
		long modified = s.newsTime;
		JsonArray list = new JsonArray();
		for (JsonObject part : parts) {
			List<JsonObject> news = listed(s, text(part, "PartId"));
			for (JsonObject item : news) {
				modified = Math.max(modified, time(item));
			}
			JsonObject dto = partHead(part, text(column, "OrderStatus"));
			JsonArray hots = new JsonArray();
			JsonArray defaults = new JsonArray();
			if (text(part, "PartId").equals(partId)) {
				int from = (pageIndex - 1) * pageSize;
				for (int i = from; i < Math.min(from + pageSize, news.size()); i++) {
					defaults.add(dto(news.get(i)));
				}
				for (int i = 0; card && pageIndex == 1 && i < Math.min(2, news.size()); i++) {
					hots.add(hotSpot(news.get(i)));
				}
			}
			dto.add("HotSpot", hots);
			dto.add("DefaultNews", defaults);
			dto.add("NewsList", new JsonArray());
			list.add(dto);
		}
		for (JsonElement part : list) {
			part.getAsJsonObject().addProperty("ModifyTime", date(modified));
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("PaperId", paperId);
		answer.addProperty("ModifyTime", date(modified));
		answer.add("PartList", list);
		return answer.toString();
	}

	/** {PartId, PartName, OrderStatus, Order} of a column or part; a part takes its column's OrderStatus. */
	private static JsonObject partHead(JsonObject part, String orderStatus) {
		JsonObject head = new JsonObject();
		head.addProperty("PartId", text(part, "PartId"));
		head.addProperty("PartName", text(part, "PartName"));
		head.addProperty("OrderStatus", Integer.parseInt(orderStatus));
		head.addProperty("Order", part.get("Order").getAsInt());
		return head;
	}

	private static JsonObject hotSpot(JsonObject item) {
		JsonObject hot = new JsonObject();
		hot.addProperty("NewsId", text(item, "NewsId"));
		hot.addProperty("NewsTitle", text(item, "Title"));
		hot.addProperty("HotSpotPhoto", files + "news/hot/" + text(item, "NewsId") + ".png");
		hot.addProperty("Content", text(item, "Content"));
		hot.addProperty("ADId", ZERO_GUID);
		hot.add("ADPhoto", null);
		return hot;
	}

	/** The news of a part (all parts when null) in list order: on top first, then newest first. */
	private static List<JsonObject> listed(State s, String partId) {
		List<JsonObject> list = new ArrayList<>();
		synchronized (s.news) {
			for (JsonObject item : s.news) {
				if (partId == null || partId.equals(text(item, "PartId"))) {
					list.add(item);
				}
			}
		}
		list.sort((a, b) -> number(a, "OnTop") != number(b, "OnTop") ? number(b, "OnTop") - number(a, "OnTop")
				: Long.compare(time(b), time(a)));
		return list;
	}

	/** Publishing time of a news item: its Time, else its CreatedDate. */
	private static long time(JsonObject item) {
		return item.has("Time") ? item.get("Time").getAsLong() : millis(text(item, "CreatedDate"));
	}

	private static int number(JsonObject item, String key) {
		JsonElement value = item.get(key);
		return value == null || value.isJsonNull() ? 0 : value.getAsInt();
	}

	private static JsonArray tags(JsonObject item) {
		return item.has("Tags") && item.get("Tags").isJsonArray() ? item.getAsJsonArray("Tags") : new JsonArray();
	}

	/** A news item as ReturnNewsDTO, without the server's own keys. */
	private static JsonObject dto(JsonObject item) {
		JsonObject dto = item.deepCopy();
		dto.remove("PartId");
		dto.remove("WriterId");
		dto.remove("Tags");
		dto.remove("Time");
		return dto;
	}

	private static JsonObject newsComment(JsonObject item, String userId, String name, String content, long time) {
		JsonObject comment = new JsonObject();
		comment.addProperty("CommentId", UUID.nameUUIDFromBytes(("comment:" + text(item, "NewsId") + ":" + userId + ":" + time + ":" + content)
				.getBytes(StandardCharsets.UTF_8)).toString());
		comment.addProperty("NewsId", text(item, "NewsId"));
		comment.addProperty("NewsTitle", text(item, "Title"));
		comment.addProperty("UserId", userId);
		comment.addProperty("UserName", name);
		comment.addProperty("UserPhoto", userId == null ? null : files + "head/" + userId + ".png");
		comment.addProperty("Content", content);
		comment.addProperty("CommentTime", date(time));
		comment.addProperty("GeographicInformation", "");
		comment.addProperty("Location", "");
		comment.addProperty("ParentId", ZERO_GUID);
		comment.addProperty("ToUserId", userId);
		return comment;
	}

	private static JsonObject commentDto(JsonObject comment) {
		JsonObject dto = comment.deepCopy();
		dto.remove("ParentId");
		dto.remove("ToUserId");
		dto.remove("ReplyCommentId");
		return dto;
	}

	private static JsonObject comment(State s, String commentId) {
		synchronized (s.newsComments) {
			for (JsonObject comment : s.newsComments) {
				if (commentId.equals(text(comment, "CommentId"))) {
					return comment;
				}
			}
		}
		return null;
	}

	private static JsonObject revelation(String userId, String appId, String content, long time) {
		JsonObject revelation = new JsonObject();
		revelation.addProperty("Id", UUID.randomUUID().toString());
		revelation.addProperty("UserId", userId);
		revelation.addProperty("AppId", appId);
		revelation.addProperty("Content", content);
		revelation.addProperty("CreateDate", date(time));
		revelation.add("ReplyContent", null);
		revelation.add("ReplyDate", null);
		return revelation;
	}

	/** A profile made from what the server knows of a user (name, generated avatar); not stored. */
	private static JsonObject profile(State s, String userId) {
		JsonObject profile = new JsonObject();
		String name = s.userNames == null ? null : s.userNames.get(userId);
		profile.addProperty("UserId", userId);
		profile.addProperty("UserName", name == null ? "" : name);
		profile.addProperty("Photo", files + "head/" + userId + ".png");
		profile.addProperty("Sex", "");
		profile.addProperty("Personalized", "");
		return profile;
	}

	/** The article page: title, time, pictures, text in class "content", tags and author links. */
	private static String html(State s, JsonObject item) {
		String title = escape(text(item, "Title"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">")
				.append("<title>").append(title).append("</title><script>function Pause(){}</script></head><body>")
				.append("<h2 class=\"title\">").append(title).append("</h2><p class=\"info\">")
				.append(escape(text(item, "PaperName"))).append(" ").append(format.format(new Date(time(item)))).append("</p>");
		int pictures = Math.max(number(item, "PicCount"), 1);
		for (int i = 1; i <= pictures; i++) {
			html.append("<p><img src=\"").append(files).append("news/").append(text(item, "NewsId")).append("/").append(i)
					.append(".png\" alt=\"").append(title).append(" ").append(i).append("\"></p>");
		}
		html.append("<div class=\"content\"><p>").append(escape(String.valueOf(text(item, "Content")))).append("</p><p>")
				.append(title).append("一事引起广泛关注。相关部门表示，将继续做好后续工作，及时向社会公布进展。</p></div><p class=\"tags\">标签：");
		for (JsonElement tag : tags(item)) {
			String t = escape(tag.getAsString());
			html.append("<a href=\"javascript:window.tag.click('").append(t).append("')\">").append(t).append("</a> ");
		}
		html.append("</p>");
		String writer = text(item, "WriterId");
		if (writer != null) {
			String name = s.userNames == null ? null : s.userNames.get(writer);
			html.append("<p class=\"writer\">作者：<a href=\"javascript:window.imagelistener.getWriterInfo('").append(writer).append("','")
					.append(text(s.org, "OrgId")).append("')\">").append(escape(name == null ? "本报记者" : name)).append("</a></p>");
		}
		return html.append("</body></html>").toString();
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static JsonObject newsById(State s, String id) {
		if (id == null) {
			return null;
		}
		synchronized (s.news) {
			for (JsonObject item : s.news) {
				if (id.equals(text(item, "NewsId"))) {
					return item;
				}
			}
		}
		return null;
	}

	private static JsonObject newsByTitle(State s, String title) {
		synchronized (s.news) {
			for (JsonObject item : s.news) {
				if (title.equals(text(item, "Title"))) {
					return item;
				}
			}
		}
		return null;
	}

	private static JsonObject column(State s, String columnId) {
		for (JsonObject column : s.columns) {
			if (text(column, "PartId").equals(columnId)) {
				return column;
			}
		}
		return null;
	}

	private static JsonObject columnOfPart(State s, String partId) {
		for (JsonObject column : s.columns) {
			if (part(column, partId) != null) {
				return column;
			}
		}
		return null;
	}

	private static JsonObject part(JsonObject column, String partId) {
		if (column != null) {
			for (JsonElement part : column.getAsJsonArray("Parts")) {
				if (text(part.getAsJsonObject(), "PartId").equals(partId)) {
					return part.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static List<JsonObject> jsonObjects(JsonArray array) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement each : array) {
			list.add(each.getAsJsonObject());
		}
		return list;
	}

	private static List<JsonObject> sorted(List<JsonObject> items) {
		List<JsonObject> list = new ArrayList<>(items);
		list.sort((a, b) -> a.get("Order").getAsInt() - b.get("Order").getAsInt());
		return list;
	}

	/** The page asked for by PageIndex (from 1) and PageSize, keys in any case. */
	private static List<JsonObject> pageOf(List<JsonObject> items, JsonObject req, int size) {
		size = num(req, "PageSize", size);
		int from = (Math.max(num(req, "PageIndex", 1), 1) - 1) * size;
		return from >= items.size() ? new ArrayList<JsonObject>() : items.subList(from, Math.min(from + size, items.size()));
	}

	private static String array(List<JsonObject> items) {
		JsonArray array = new JsonArray();
		for (JsonObject item : items) {
			array.add(item);
		}
		return array.toString();
	}

	/** A request member as text, its key in any case; null when absent, JSON null or empty. */
	private static String arg(JsonObject req, String key) {
		for (Map.Entry<String, JsonElement> entry : req.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(key)) {
				JsonElement value = entry.getValue();
				return value.isJsonNull() || !value.isJsonPrimitive() || value.getAsString().isEmpty() ? null : value.getAsString();
			}
		}
		return null;
	}

	private static int num(JsonObject req, String key, int otherwise) {
		String value = arg(req, key);
		try {
			return value == null ? otherwise : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The milliseconds of a WCF date "/Date(ms+0800)/" (or plain ms); 0 when unreadable. */
	private static long millis(String date) {
		if (date == null) {
			return 0;
		}
		Matcher matcher = WCF_DATE.matcher(date);
		try {
			return matcher.find() ? Long.parseLong(matcher.group(1)) : Long.parseLong(date.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** An RSA private key (PKCS8, Base64) for the store's Alipay account, made once per JVM. */
	private static synchronized String alipayKey() {
		if (alipayKey == null) {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024);
				alipayKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
		return alipayKey;
	}

	/**
	 * The newest version of the app asked for: an app-centre app by its ApplicationId, with its own
	 * APK, or the news app. UpdateStatus: 0 newest, 1 app stopped, 2 newer version, 3 newer version
	 * that must be installed.
	 */
	private static JsonObject version(State s, JsonObject request, String base) {
		JsonObject answer = new JsonObject();
		int current = Integer.parseInt(request.get("VersionCode").getAsString());
		String appId = text(request, "AppId");
		for (JsonObject app : s.apps) {
			if (app.get("ApplicationId").getAsString().equals(appId)) {
				answer.addProperty("IsSuccess", true);
				answer.addProperty("UpdateStatus", current >= app.get("VersionCode").getAsInt() ? 0 : 2);
				answer.addProperty("NewVersion", app.get("PublicVersion").getAsString());
				answer.addProperty("PackageSize", apk(app).length);
				answer.addProperty("DownLoadUrl", app.get("AppUrl").getAsString());
				return answer;
			}
		}
		if (!s.appId.equals(appId)) {
			answer.addProperty("IsSuccess", false);
			return answer;
		}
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
