/*
 * Stand-in for the app's backend: every http://….example host the app calls is this one server,
 * which can't be had. A small working replacement: real state in memory seeded from
 * stubs/backend/seed.json, every endpoint the app calls with the JSON shape its caller parses,
 * plain HTML pages whose links call the activities' JavaScript interfaces, blank PNG images.
 * The payment page is a billing stand-in: orders stay unpaid unless a test calls pay().
 * start() listens on a free loopback port and points the JVM's HTTP proxy at it, so the app's
 * own URLs reach it unchanged; the original host and path come from the absolute request URI.
 */
package zennoza.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Backend implements HttpHandler {

	/** The key of the app's AES class (com.cn.zennoza.utils.AES). */
	static final String AES_KEY = "ZennoZa@2015#key";
	static final String AES_TEXT = "ZennoZa AES test";
	static final int PAGE = 5;

	public final JsonObject db;
	public final List<String> requests = new ArrayList<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer server;

	public Backend() throws IOException {
		db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (String t : new String[] { "orders", "collects" }) {
			db.add(t, new JsonArray());
		}
	}

	public static Backend start() throws IOException {
		Backend b = new Backend();
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		b.server.createContext("/", b);
		b.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(b.server.getAddress().getPort()));
		return b;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The only way an order is paid: a test's own call. Credits the account and records it. */
	public synchronized void pay(String order) {
		for (JsonObject o : all("orders")) {
			if (s(o, "id").equals(order) && s(o, "paid").equals("0")) {
				o.addProperty("paid", "1");
				JsonObject u = user(s(o, "uid"));
				u.addProperty("money", String.valueOf(Integer.parseInt(s(u, "money")) + Integer.parseInt(s(o, "money"))));
				add("records", obj("uid", s(o, "uid"), "type", "0", "title", "充值", "money", s(o, "money"),
						"ctime", now(), "author", ""));
			}
		}
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
		Map<String, String> q = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), q);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9), q);
		} else {
			form(new String(body, StandardCharsets.UTF_8), q);
		}
		String[] seg = path.split("/");
		String last = seg[seg.length - 1];
		Object out;
		try {
			out = route(path, last, q);
		} catch (RuntimeException e) {
			out = fail("请求参数错误！");
		}
		byte[] bytes;
		String ctype;
		if (out instanceof byte[]) {
			bytes = (byte[]) out;
			ctype = path.endsWith(".png") ? "image/png" : "application/octet-stream";
		} else if (out instanceof String) {
			bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
			ctype = ((String) out).startsWith("<") ? "text/html; charset=utf-8" : "text/plain";
		} else if (out != null) {
			bytes = out.toString().getBytes(StandardCharsets.UTF_8);
			ctype = "application/json; charset=utf-8";
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", ctype);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private Object route(String path, String last, Map<String, String> q) throws IOException {
		String uid = q.containsKey("uid") ? q.get("uid") : "0";
		int page = Math.max(1, q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1);
		if (path.endsWith(".png")) {
			return files.containsKey(path) ? files.get(path) : png();
		}
		if (path.endsWith(".apk")) {
			return "PK not a ZennoZa package".getBytes(StandardCharsets.UTF_8);
		}
		if (path.equals("/aes")) {
			Cipher c = cipher();
			try {
				return Base64.getEncoder().encodeToString(c.doFinal(AES_TEXT.getBytes(StandardCharsets.UTF_8)));
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		if (path.equals("/api/app/version")) {
			return ok("", obj("version", s(db, "version"), "resource", s(db, "apk")));
		}
		if (path.equals("/api/app/indexImg")) {
			return ok("", db.get("indexImg"));
		}
		if (path.startsWith("/api/user/")) {
			return user(path, last, q, uid, page);
		}
		if (path.startsWith("/api/chat/")) {
			return chat(last, q, uid);
		}
		if (path.startsWith("/api/fiction/") || path.equals("/appbook/index.htm")) {
			return fiction(path, last, q, uid, page);
		}
		if (path.startsWith("/api/pay/")) {
			return pay(path, last, q, uid);
		}
		if (path.startsWith("/api/article/")) {
			return article(path, last, q, uid, page);
		}
		if (path.startsWith("/api/bbs/")) {
			return bbs(path, last, q, uid, page);
		}
		for (JsonObject r : all("storyRecommend")) {
			if (!s(r, "url").equals("") && s(r, "url").endsWith(path)) {
				return html(new StringBuilder("<h1>" + esc(s(r, "title")) + "</h1>"));
			}
		}
		return null;
	}

	private Object user(String path, String last, Map<String, String> q, String uid, int page) {
		if (last.equals("register") || last.endsWith("_login_reg")) {
			String email = q.get("email");
			if (email.equals("") || q.get("password").equals("") || q.get("nickname").equals("")) {
				return fail("邮箱与密码不能为空！");
			}
			for (JsonObject u : all("users")) {
				if (s(u, "email").equals(email)) {
					return fail("该邮箱已被注册！");
				}
			}
			if (!q.get("password").equals(q.get("password2"))) {
				return fail("两次输入的密码不一致！");
			}
			String id = String.valueOf(all("users").size() + 1);
			JsonObject u = obj("uid", id, "email", email, "password", q.get("password"), "nickname", q.get("nickname"),
					"avatar", "static/uploads/avatar/" + id + "/", "money", "0");
			if (!last.equals("register")) {
				u.addProperty(last.replace("_login_reg", "_openid"), q.get("openid"));
			}
			add("users", u);
			return ok("注册成功！", pub(u));
		}
		if (last.equals("login")) {
			for (JsonObject u : all("users")) {
				if (s(u, "email").equals(q.get("email")) && s(u, "password").equals(q.get("password"))) {
					return ok("登录成功！", pub(u));
				}
			}
			return fail("邮箱或密码错误！");
		}
		JsonObject me = user(uid);
		if (me == null) {
			return fail("请先登录！");
		}
		if (last.equals("upLoadAvatar")) {
			files.put("/" + s(me, "avatar") + "normal.png", q.get("avatar").getBytes(StandardCharsets.ISO_8859_1));
			return ok("上传成功！", new JsonPrimitive(s(me, "avatar")));
		}
		if (last.equals("reviseData")) {
			if (!q.get("new_password").equals("")) {
				if (!q.get("old_password").equals(s(me, "password"))) {
					return fail("原密码错误！");
				}
				me.addProperty("password", q.get("new_password"));
			}
			me.addProperty("nickname", q.get("nickname"));
			return ok("修改成功！", null);
		}
		if (last.equals("getUsers")) {
			String key = q.containsKey("keyword") ? q.get("keyword") : "";
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject u : all("users")) {
				if (!s(u, "uid").equals(uid) && s(u, "nickname").contains(key)) {
					JsonObject m = obj("uid", s(u, "uid"), "nickname", s(u, "nickname"), "avatar", s(u, "avatar"),
							"is_follow", following(uid, s(u, "uid")) >= 0 ? "1" : "0");
					list.add(m);
				}
			}
			return paged(list, page, null);
		}
		JsonArray follows = db.getAsJsonArray("follows");
		int i = following(uid, q.get("follow_uid"));
		if (last.equals("followAdd")) {
			if (i < 0) {
				JsonArray f = new JsonArray();
				f.add(uid);
				f.add(q.get("follow_uid"));
				follows.add(f);
			}
			return ok("关注成功！", null);
		}
		if (last.equals("followCancel")) {
			if (i >= 0) {
				follows.remove(i);
			}
			return ok("已取消关注！", null);
		}
		return null;
	}

	private int following(String uid, String other) {
		JsonArray follows = db.getAsJsonArray("follows");
		for (int i = 0; i < follows.size(); i++) {
			JsonArray f = follows.get(i).getAsJsonArray();
			if (f.get(0).getAsString().equals(uid) && f.get(1).getAsString().equals(other)) {
				return i;
			}
		}
		return -1;
	}

	private Object chat(String last, Map<String, String> q, String uid) {
		String other = q.get("receiver_uid");
		if (user(uid) == null) {
			return fail("请先登录！");
		}
		if (last.equals("postMsg")) {
			if (q.get("content").equals("")) {
				return fail("内容不能为空！");
			}
			String id = String.valueOf(all("messages").size() + 1);
			add("messages", obj("id", id, "sender_uid", uid, "receiver_uid", other, "content", q.get("content")));
			return ok("发送成功！", new JsonPrimitive(id));
		}
		int after = q.get("last_id").equals("") ? 0 : Integer.parseInt(q.get("last_id"));
		JsonArray list = new JsonArray();
		for (JsonObject m : all("messages")) {
			String from = s(m, "sender_uid"), to = s(m, "receiver_uid");
			if (Integer.parseInt(s(m, "id")) > after
					&& (from.equals(uid) && to.equals(other) || from.equals(other) && to.equals(uid))) {
				JsonObject sender = user(from);
				list.add(obj("id", s(m, "id"), "sender_uid", from, "sender_avatar", s(sender, "avatar"),
						"sender_nickname", s(sender, "nickname"), "content", s(m, "content")));
			}
		}
		JsonObject data = new JsonObject();
		data.add("message_list", list);
		return ok("", data);
	}

	private Object fiction(String path, String last, Map<String, String> q, String uid, int page) {
		if (path.startsWith("/api/fiction/fictionHtml")) {
			StringBuilder sb = new StringBuilder("<h1>悬疑世界·阅读</h1>");
			for (JsonObject n : all("novels")) {
				if (last.equals("fictionHtml") || n.getAsJsonArray("lists").contains(new JsonPrimitive(last))) {
					sb.append(link("novelhome.getSid('" + s(n, "id") + "')", s(n, "title")));
				}
			}
			for (JsonObject r : all("storyRecommend")) {
				sb.append(link("novelhome.getType('0','" + s(r, "sound_id") + "','" + s(r, "url") + "')", s(r, "title")));
			}
			return html(sb);
		}
		if (path.equals("/appbook/index.htm")) {
			JsonObject chapters = new JsonObject();
			for (JsonObject n : all("novels")) {
				for (JsonElement c : n.getAsJsonArray("chapters")) {
					JsonObject ch = c.getAsJsonObject();
					chapters.add(s(n, "id") + "/" + s(ch, "id"), obj("title", s(ch, "title"), "price", s(ch, "price"),
							"content", s(ch, "content")));
				}
			}
			return "<html><body><div id='c'></div>" + link("demo.chapter()", "目录") + link("demo.url()", "刷新")
					+ link("demo.exit()", "退出") + "<script>var C=" + chapters
					+ ";var k=location.hash.split('/').slice(2,4);var c=C[k.join('/')];"
					+ "if(c.price!='0'){demo.hint(k[0],k[1],c.price);}"
					+ "document.getElementById('c').innerHTML='<h2>'+c.title+'</h2><p>'+c.content+'</p>';</script></body></html>";
		}
		if (last.equals("getIndex") || path.startsWith("/api/fiction/getSearch/")) {
			String[] titles = { "长篇排行", "短篇排行", "连载排行", "专题小说" };
			JsonArray classify = new JsonArray();
			JsonArray recommend = new JsonArray();
			for (int i = 1; i <= titles.length; i++) {
				JsonArray found = new JsonArray();
				for (JsonObject n : all("novels")) {
					if (last.equals("getIndex") ? n.getAsJsonArray("lists").contains(new JsonPrimitive(String.valueOf(i)))
							: i == 1 && s(n, "title").contains(last)) {
						found.add(obj("id", s(n, "id"), "title", s(n, "title"), "author", s(n, "author")));
					}
				}
				JsonObject c = obj("title", titles[i - 1]);
				c.addProperty("num", found.size());
				c.add("data", last.equals("getIndex") && found.size() > 0 ? found.get(0) : found);
				classify.add(c);
			}
			for (JsonObject n : all("novels").subList(0, 3)) {
				recommend.add(obj("original_url", "http://www.novel-api.example/static/uploads/rec/n" + s(n, "id") + ".png",
						"title", s(n, "title"), "url", "", "fiction_id", s(n, "id")));
			}
			JsonObject data = new JsonObject();
			data.add("classify", classify);
			data.add("recommend", recommend);
			return ok("", data);
		}
		JsonObject novel = null;
		for (JsonObject n : all("novels")) {
			if (s(n, "id").equals(last) || s(n, "id").equals(q.get("aid"))) {
				novel = n;
			}
		}
		if (path.startsWith("/api/fiction/getFictions/") || path.startsWith("/api/fiction/getClassify/")) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject n : all(path.contains("Classify") ? "albums" : "novels")) {
				if (path.contains("Classify") || n.getAsJsonArray("lists").contains(new JsonPrimitive(last))) {
					list.add(obj("id", s(n, "id"), "title", s(n, "title"), "author", s(n, "author"), "description",
							s(n, "description"), "thumb_small", s(n, "thumb_small"), "ctime", s(n, "ctime")));
				}
			}
			return paged(list, path.contains("Classify") ? 1 : page, null);
		}
		if (novel == null) {
			return fail("暂无数据");
		}
		JsonArray chapters = novel.getAsJsonArray("chapters");
		if (path.startsWith("/api/fiction/fictionShowHtml/")) {
			StringBuilder sb = new StringBuilder("<h1>" + esc(s(novel, "title")) + "</h1><p>"
					+ esc(s(novel, "description")) + "</p>");
			sb.append(link("novelintroduce.setNovelInfo()", "开始阅读")).append(link("novelintroduce.recharg()", "购买"));
			for (JsonObject c : all("fictionComments")) {
				if (s(c, "aid").equals(s(novel, "id"))) {
					sb.append("<p>" + esc(s(user(s(c, "uid")), "nickname")) + "：" + esc(s(c, "content")) + "</p>")
							.append(link("novelintroduce.getPid('" + s(c, "id") + "')", "回复"));
				}
			}
			return html(sb);
		}
		if (path.startsWith("/api/fiction/getFiction/")) {
			JsonObject f = obj("id", s(novel, "id"), "title", s(novel, "title"), "author", s(novel, "author"),
					"thumb_small", s(novel, "thumb_small"), "thumb_medium", s(novel, "thumb_medium"), "ctime",
					s(novel, "ctime"), "description", s(novel, "description"), "share_url", s(novel, "share_url"),
					"chapter_one", s(chapters.get(0).getAsJsonObject(), "id"));
			JsonObject data = new JsonObject();
			data.add("fiction", f);
			JsonObject r = ok("", data);
			r.addProperty("have_bookmark", "false");
			for (JsonObject b : all("bookmarks")) {
				if (s(b, "uid").equals(uid) && s(b, "fid").equals(s(novel, "id"))) {
					r.addProperty("have_bookmark", "true");
					r.add("bookmark", obj("fid", s(b, "fid"), "cid", s(b, "cid")));
				}
			}
			return r;
		}
		if (last.equals("getComment")) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject c : all("fictionComments")) {
				if (s(c, "aid").equals(s(novel, "id"))) {
					JsonObject u = user(s(c, "uid"));
					list.add(0, obj("id", s(c, "id"), "avatar", s(u, "avatar"), "nickname", s(u, "nickname"), "pid_name",
							replied("fictionComments", s(c, "pid")), "content", s(c, "content"), "ctime", s(c, "ctime")));
				}
			}
			return paged(list, page, null);
		}
		if (last.equals("comment")) {
			return comment("fictionComments", "aid", s(novel, "id"), q, uid);
		}
		if (path.startsWith("/api/fiction/getChapters/")) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement c : chapters) {
				JsonObject ch = c.getAsJsonObject();
				list.add(obj("id", s(ch, "id"), "pid", s(novel, "id"), "title", s(ch, "title"), "cn_part", s(ch, "cn_part"),
						"cn_sort", s(ch, "cn_sort"), "ctime", s(ch, "ctime")));
			}
			return paged(list, page, null);
		}
		return null;
	}

	private Object pay(String path, String last, Map<String, String> q, String uid) {
		JsonObject me = user(uid);
		if (me == null) {
			return fail("请先登录！");
		}
		if (last.equals("balance")) {
			return ok("", obj("money", s(me, "money")));
		}
		if (last.equals("consumeRecord")) {
			JsonArray list = new JsonArray();
			for (JsonObject r : all("records")) {
				if (s(r, "uid").equals(uid)) {
					list.add(r);
				}
			}
			return ok("", list);
		}
		if (last.equals("payJb")) {
			for (JsonObject n : all("novels")) {
				for (JsonElement c : n.getAsJsonArray("chapters")) {
					JsonObject ch = c.getAsJsonObject();
					if (s(ch, "id").equals(q.get("cid"))) {
						int money = Integer.parseInt(s(me, "money")), price = Integer.parseInt(s(ch, "price"));
						if (money < price) {
							return fail("金币不足，请先充值！");
						}
						me.addProperty("money", String.valueOf(money - price));
						add("records", obj("uid", uid, "type", "1", "title", s(ch, "title"), "money", s(ch, "price"),
								"ctime", now(), "author", s(n, "author")));
						return ok("购买成功！", null);
					}
				}
			}
			return fail("暂无数据");
		}
		if (path.startsWith("/api/pay/payFiction/")) {
			String money = q.containsKey("money") ? q.get("money") : "5";
			String id = String.valueOf(all("orders").size() + 1);
			add("orders", obj("id", id, "uid", uid, "sid", last, "money", money, "paid", "0"));
			return html(new StringBuilder("<h1>支付订单 " + id + "</h1><p>金额：" + esc(money) + "元</p><p>状态：未支付</p>"
					+ link("recharge.exit('" + esc(money) + "')", "返回")));
		}
		return null;
	}

	private Object article(String path, String last, Map<String, String> q, String uid, int page) {
		if (path.startsWith("/api/article/getClassifyByType/")) {
			return ok("", db.get("categories"));
		}
		if (path.startsWith("/api/article/getByType/")) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject a : all("articles")) {
				if (last.equals("1") ? s(a, "type").equals("1") : s(a, "pid").equals(q.get("pid"))) {
					list.add(obj("id", s(a, "id"), "title", s(a, "title"), "description", s(a, "description"),
							"thumb_small", s(a, "thumb_small")));
				}
			}
			return paged(list, page, null);
		}
		if (last.equals("soundIndex") || path.startsWith("/api/article/soundSearch/")) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject st : all("stories")) {
				if (last.equals("soundIndex") || s(st, "title").contains(last)) {
					list.add(obj("id", s(st, "id"), "title", s(st, "title"), "description", s(st, "description")));
				}
			}
			JsonObject r = paged(list, last.equals("soundIndex") ? page : 1, "list", last.equals("soundIndex") ? PAGE : list.size());
			r.getAsJsonObject("data").add("recommend", db.get("storyRecommend"));
			return r;
		}
		if (last.equals("comment")) {
			return comment("articleComments", "aid", q.get("aid"), q, uid);
		}
		for (String table : new String[] { "articles", "stories" }) {
			for (JsonObject a : all(table)) {
				if (s(a, "id").equals(last)) {
					StringBuilder sb = new StringBuilder("<h1>" + esc(s(a, "title")) + "</h1><p>" + esc(s(a, "content"))
							+ "</p>");
					return html(comments(sb, "articleComments", "aid", last, "info.comment"));
				}
			}
		}
		return null;
	}

	private Object bbs(String path, String last, Map<String, String> q, String uid, int page) {
		if (path.startsWith("/api/bbs/getTopics/") || last.equals("collect")) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject t : all("topics")) {
				if (!last.equals("collect") || collected(uid, s(t, "topic_id")) >= 0) {
					list.add(0, obj("topic_id", s(t, "topic_id"), "title", s(t, "title"), "description",
							s(t, "description"), "img", s(t, "img"), "username", s(user(s(t, "uid")), "nickname")));
				}
			}
			if (last.equals("collect")) {
				JsonArray a = new JsonArray();
				for (JsonObject t : list) {
					a.add(t);
				}
				return ok("", a);
			}
			return paged(list, page, "topic_list");
		}
		if (path.startsWith("/api/bbs/topicShowHtml/")) {
			for (JsonObject t : all("topics")) {
				if (s(t, "topic_id").equals(last)) {
					StringBuilder sb = new StringBuilder("<h1>" + esc(s(t, "title")) + "</h1><p>" + esc(s(t, "content"))
							+ "</p>");
					return html(comments(sb, "topicComments", "topic_id", last, "comment.comment"));
				}
			}
			return null;
		}
		if (user(uid) == null) {
			return fail("请先登录！");
		}
		if (last.equals("postTopic")) {
			if (q.get("title").equals("") || q.get("content").equals("")) {
				return fail("发帖内容和标题不能为空！");
			}
			String id = String.valueOf(all("topics").size() + 1);
			String c = q.get("content");
			add("topics", obj("topic_id", id, "uid", uid, "title", q.get("title"), "description",
					c.length() > 50 ? c.substring(0, 50) : c, "img", "/static/uploads/topic/" + id + ".png", "content", c,
					"addtime", now()));
			return ok("发帖成功！", null);
		}
		if (last.equals("postComment")) {
			return comment("topicComments", "topic_id", q.get("topic_id"), q, uid);
		}
		int i = collected(uid, q.get("topic_id"));
		if (last.equals("collectAdd")) {
			if (i < 0) {
				add("collects", obj("uid", uid, "topic_id", q.get("topic_id")));
			}
			return ok("收藏成功！", null);
		}
		if (last.equals("collectDel")) {
			if (i >= 0) {
				db.getAsJsonArray("collects").remove(i);
			}
			return ok("已取消收藏！", null);
		}
		return null;
	}

	private int collected(String uid, String topic) {
		List<JsonObject> c = all("collects");
		for (int i = 0; i < c.size(); i++) {
			if (s(c.get(i), "uid").equals(uid) && s(c.get(i), "topic_id").equals(topic)) {
				return i;
			}
		}
		return -1;
	}

	private JsonObject comment(String table, String key, String target, Map<String, String> q, String uid) {
		if (user(uid) == null) {
			return fail("请先登录！");
		}
		if (q.get("content").equals("")) {
			return fail("评论内容不能为空！");
		}
		JsonObject c = obj("id", String.valueOf(all(table).size() + 1), key, target, "uid", uid, "pid",
				q.containsKey("pid") ? q.get("pid") : "0", "content", q.get("content"), "ctime", now());
		if (q.containsKey("score")) {
			c.addProperty("score", q.get("score"));
		}
		add(table, c);
		return ok("评论成功！", null);
	}

	private StringBuilder comments(StringBuilder sb, String table, String key, String target, String js) {
		for (JsonObject c : all(table)) {
			if (s(c, key).equals(target)) {
				String to = replied(table, s(c, "pid"));
				sb.append("<p>" + esc(s(user(s(c, "uid")), "nickname")) + (to.equals("") ? "" : " 回复 " + esc(to)) + "："
						+ esc(s(c, "content")) + "</p>").append(link(js + "(" + s(c, "id") + ")", "回复"));
			}
		}
		return sb;
	}

	private String replied(String table, String pid) {
		for (JsonObject c : all(table)) {
			if (s(c, "id").equals(pid)) {
				return s(user(s(c, "uid")), "nickname");
			}
		}
		return "";
	}

	private JsonObject paged(List<JsonObject> list, int page, String wrap) {
		return paged(list, page, wrap, PAGE);
	}

	private JsonObject paged(List<JsonObject> list, int page, String wrap, int size) {
		JsonArray a = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			a.add(list.get(i));
		}
		JsonObject r;
		if (wrap == null) {
			r = ok("", a);
		} else {
			JsonObject data = new JsonObject();
			data.add(wrap, a);
			r = ok("", data);
		}
		r.addProperty("totals", list.size());
		return r;
	}

	private JsonObject user(String uid) {
		for (JsonObject u : all("users")) {
			if (s(u, "uid").equals(uid)) {
				return u;
			}
		}
		return null;
	}

	private static JsonObject pub(JsonObject u) {
		return obj("uid", s(u, "uid"), "email", s(u, "email"), "nickname", s(u, "nickname"), "avatar", s(u, "avatar"));
	}

	private List<JsonObject> all(String table) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : db.getAsJsonArray(table)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private void add(String table, JsonObject o) {
		db.getAsJsonArray(table).add(o);
	}

	private static String s(JsonObject o, String key) {
		return o == null || !o.has(key) ? "" : o.get(key).getAsString();
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JsonObject ok(String msg, JsonElement data) {
		JsonObject o = obj("status", "1", "msg", msg);
		o.add("data", data == null ? new JsonPrimitive("") : data);
		return o;
	}

	private static JsonObject fail(String msg) {
		return obj("status", "0", "msg", msg);
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static String link(String js, String text) {
		return "<p><a href=\"javascript:" + js + "\">" + esc(text) + "</a></p>";
	}

	private static String html(StringBuilder body) {
		return "<html><head><meta charset='utf-8'></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}

	private static Cipher cipher() throws IOException {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			return c;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** A blank 8x8 grey PNG: the placeholder for every image. */
	static byte[] png() throws IOException {
		byte[] raw = new byte[8 * 25];
		for (int i = 0; i < raw.length; i++) {
			raw[i] = (byte) (i % 25 == 0 ? 0 : 200);
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] z = new byte[512];
		int n = d.deflate(z);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", java.util.Arrays.copyOf(z, n));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8),
				(byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long v = crc.getValue();
		out.write(new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v });
	}

	private static void form(String s, Map<String, String> q) throws IOException {
		if (s == null || s.equals("")) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** multipart/form-data: each part's value kept as ISO-8859-1 text, so file bytes survive. */
	private static void multipart(byte[] body, String boundary, Map<String, String> q) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, part.length() - 2);
			boolean file = part.substring(0, head).contains("filename=");
			q.put(key, file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}
}
