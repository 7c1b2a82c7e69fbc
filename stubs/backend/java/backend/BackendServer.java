// Stand-in for the app's backend server: keeps stubs/backend/data.json in memory and answers every URLS path.
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

/** Tables of JSONObjects (one per data.json key); lists page by pager.pageNumber (1-based) and filter by their query fields. */
public class BackendServer {
	static final int PAGESIZE = 10;
	final Map<String, List<JSONObject>> db = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	int seq = 10000;

	public static HttpServer start(int port) throws IOException {
		BackendServer b = new BackendServer();
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), UTF_8));
			for (Iterator<String> it = data.keys(); it.hasNext();) {
				String k = it.next();
				JSONArray a = data.optJSONArray(k);
				for (int i = 0; a != null && i < a.length(); i++) b.t(k).add(a.getJSONObject(i));
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.createContext("/", b::handle);
		s.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in at http://localhost:" + s.getAddress().getPort());
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), q);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ct.startsWith("multipart/")) multipart(new String(body, ISO_8859_1), ct, q, files);
		else form(new String(body, UTF_8), q);
		Object r;
		try {
			r = route(ex.getRequestURI().getPath(), q, files, "POST".equals(ex.getRequestMethod()));
		} catch (Exception e) {
			r = o("status", 1, "msg", String.valueOf(e.getMessage()));
		}
		String type = "application/json; charset=utf-8";
		byte[] out;
		if (r instanceof byte[]) {
			out = (byte[]) r;
			type = out.length > 0 && out[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
		} else if (r instanceof String) {
			out = ((String) r).getBytes(UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			out = String.valueOf(r).replace("{host}", "http://" + ex.getRequestHeaders().getFirst("Host")).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(r == null ? 404 : 200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	Object route(String p, Map<String, String> q, Map<String, byte[]> files, boolean post) throws Exception {
		String id = q.get("id");
		if (uploads.containsKey(p)) return uploads.get(p);
		if (p.startsWith("/img/")) return png(p);
		if (q.containsKey("mode")) return page(byId(id)); // detail pages: ?mode=0&id=
		switch (p) {
		case "/update":
			return t("update").get(0);
		case "/api/welcome":
			return ok(t("welcome"));
		case "/api/news/head":
			return ok(t("news").subList(0, 4));
		case "/api/news/type":
			return ok(t("newstype"));
		case "/api/news/list":
			return list("news", q);
		case "/api/news/comment/list":
			return list("comments", q);
		case "/api/news/comment/add":
			JSONObject m = o("users", need(one("users", "id", q.get("memberId")), "请先登录!").getString("users"));
			add("comments", q).put("member", m);
			return counted(q.get("cid"));
		case "/api/gov/type":
			return ok(t("govtype"));
		case "/api/gov/list":
			return list("gov", q);
		case "/api/gov/comment/list":
			return list("govcomments", q);
		case "/api/gov/comment/add":
			add("govcomments", q);
			return counted(q.get("govId"));
		case "/api/around/comment/list":
			return list("aroundcomments", q);
		case "/api/around/comment/add":
			add("aroundcomments", q);
			return counted(q.get("aroundId"));
		case "/api/tour/comment/add":
			if (!post) return list("tourcomments", q);
			add("tourcomments", q);
			return o("status", 0, "msg", "评论成功!");
		case "/api/advice/add":
			if (!post) return list("advice", q);
			add("advice", q).put("memberId", id);
			return o("status", 0, "msg", "感谢您的反馈!");
		case "/api/vote/list":
		case "/api/gov/vote/list":
			return list("votes", q);
		case "/api/vote/detail":
			return ok(need(one("votes", "id", id), "投票不存在!"));
		case "/api/vote/add":
			vote(q.get("voteId"), q.containsKey("optionId") ? q.get("optionId") : q.get("optionIds"));
			return o("status", 0, "msg", "投票成功!");
		case "/api/gov/vote/addbatch":
			for (String s : q.get("batchIds").split(",")) {
				String[] v = s.split("-");
				vote(v[0], v[1].replace('@', ','));
			}
			return o("status", 0, "msg", "投票成功!");
		case "/api/collect/list":
			return list("collects", q);
		case "/api/collect/find":
			return fav(q) != null ? o("status", 0, "msg", "已收藏") : o("status", 1, "msg", "未收藏");
		case "/api/collect/add":
			if (fav(q) == null) add("collects", q);
			return o("status", 0, "msg", "收藏成功!");
		case "/api/collect/delete":
			t("collects").remove(need(fav(q), "未收藏!"));
			return o("status", 0, "msg", "取消收藏成功!");
		case "/api/member/login":
			JSONObject u = need(one("users", "users", q.get("userName")), "用户不存在!");
			return u.optString("password").equals(q.get("password")) ? ok(me(u)) : o("status", 2, "msg", "密码错误!");
		case "/api/member/register":
			if (one("users", "users", q.get("userName")) != null) return o("status", 1, "msg", "用户名已存在!");
			add("users", q).put("users", q.get("userName")).put("score", 0).put("userKey", key());
			return o("status", 0, "msg", "注册成功!");
		case "/api/member/findpwd1":
			List<JSONObject> f = rows("users", Map.of("users", q.get("userName"), "email", q.get("email"), "name", q.get("name"), "phone", q.get("phone")));
			return f.isEmpty() ? o("status", 1, "msg", "信息不匹配!") : ok(me(f.get(0)));
		case "/api/member/findpwd2":
			u = need(one("users", "id", id), "用户不存在!");
			if (!md5(u.optString("userKey") + id + q.get("password")).equals(q.get("ak"))) return o("status", 1, "msg", "校验失败!");
			u.put("password", q.get("password")).put("userKey", key());
			return ok(me(u)).put("msg", "密码修改成功!");
		case "/api/job/list":
			return list("jobs", q);
		case "/api/job/detail":
			return ok(need(one("jobs", "id", id), "信息不存在!"));
		case "/api/hotline/list":
			return ok(t("hotlines"));
		case "/api/service/list":
			return ok(t("services"));
		case "/api/activity/list":
			return list("activities", q);
		case "/api/post/category":
			return ok(t("postcategory"));
		case "/api/post/list":
			return list("posts", q);
		case "/api/post/detail":
			return ok(need(one("posts", "id", id), "帖子不存在!"));
		case "/api/post/add":
			JSONObject c = need(one("postcategory", "id", q.get("categoryId")), "请选择分类!");
			JSONObject h = add("posts", q).put("category", c).put("status", 0).put("replylist", new JSONArray());
			for (int i = 1; i <= 3; i++) {
				String path = "/upload/" + h.get("id") + "_" + i;
				if (files.containsKey("img" + i)) uploads.put(path, files.get("img" + i));
				h.put("img" + i, files.containsKey("img" + i) ? path : JSONObject.NULL);
			}
			return ok(h).put("msg", "提交成功!");
		case "/api/around/list":
			return list("around", q).put("categorylist", new JSONArray(t("aroundtype")));
		case "/api/around/detail":
			return ok(new JSONArray().put(need(one("around", "id", id), "商家不存在!")));
		}
		return null;
	}

	List<JSONObject> t(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** Rows whose fields equal every given field (pager.* and order left out). */
	List<JSONObject> rows(String table, Map<String, String> f) {
		List<JSONObject> l = new ArrayList<>();
		next: for (JSONObject r : t(table)) {
			for (Map.Entry<String, String> e : f.entrySet())
				if (!e.getKey().startsWith("pager.") && !e.getKey().equals("order") && !r.optString(e.getKey()).equals(e.getValue())) continue next;
			l.add(r);
		}
		return l;
	}

	JSONObject one(String table, String field, String value) {
		List<JSONObject> l = rows(table, Collections.singletonMap(field, value));
		return l.isEmpty() ? null : l.get(0);
	}

	JSONObject byId(String id) {
		for (List<JSONObject> l : db.values())
			for (JSONObject r : l)
				if (r.optString("id").equals(id)) return r;
		return null;
	}

	JSONObject list(String table, Map<String, String> q) {
		List<JSONObject> l = rows(table, q);
		String by = q.get("pager.orderBy"), pn = q.get("pager.pageNumber");
		if (by != null) {
			l.sort(Comparator.comparingDouble(r -> r.optDouble(by)));
			if ("desc".equals(q.get("order"))) Collections.reverse(l);
		}
		if (pn != null) {
			int n = Math.max(1, Integer.parseInt(pn));
			l = l.subList(Math.min(l.size(), (n - 1) * PAGESIZE), Math.min(l.size(), n * PAGESIZE));
		}
		return ok(l);
	}

	JSONObject add(String table, Map<String, String> q) throws Exception {
		JSONObject r = new JSONObject(q).put("id", ++seq).put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		t(table).add(0, r);
		return r;
	}

	JSONObject counted(String id) throws Exception {
		JSONObject r = byId(id);
		if (r != null && r.has("commentsCount")) r.put("commentsCount", r.optInt("commentsCount") + 1);
		return o("status", 0, "msg", "评论成功!");
	}

	void vote(String voteId, String options) throws Exception {
		JSONObject v = need(one("votes", "id", voteId), "投票不存在!");
		JSONArray l = v.getJSONArray("list");
		for (String opt : options.split(","))
			for (int i = 0; i < l.length(); i++)
				if (l.getJSONObject(i).optString("id").equals(opt)) l.getJSONObject(i).put("count", l.getJSONObject(i).optInt("count") + 1);
		v.put("countNum", v.optInt("countNum") + 1);
	}

	JSONObject fav(Map<String, String> q) {
		List<JSONObject> l = rows("collects", Map.of("memberId", q.get("memberId"), "cid", q.get("cid")));
		return l.isEmpty() ? null : l.get(0);
	}

	static JSONArray me(JSONObject u) throws Exception {
		JSONObject c = new JSONObject(u.toString());
		c.remove("password");
		return new JSONArray().put(c);
	}

	static <T> T need(T o, String msg) throws Exception {
		if (o == null) throw new Exception(msg);
		return o;
	}

	static JSONObject ok(Object content) {
		return o("status", 0, "msg", "成功", "content", content instanceof List ? new JSONArray((List<?>) content) : content);
	}

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return j;
	}

	/** Small HTML page of an item, with the resetFont(size) script the detail screens call. */
	static String page(JSONObject r) {
		if (r == null) return null;
		String t = r.optString("title", r.optString("name")), img = r.optString("listImg", r.optString("logoImg"));
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + t
				+ "</title><script>function resetFont(s){document.body.style.fontSize=s+'px';}</script></head><body style=\"font-size:16px\"><h3>" + t
				+ "</h3><p>" + r.optString("newsDate", r.optString("pubTime", r.optString("address"))) + "</p>"
				+ (img.isEmpty() ? "" : "<img src=\"" + img + "\" style=\"width:100%\">")
				+ "<p>" + r.optString("guideRead", r.optString("aboutus", r.optString("memo"))) + "</p>"
				+ (r.has("phone") ? "<p>电话：" + r.optString("phone") + "</p>" : "") + "</body></html>";
	}

	/** A solid-colour PNG, its colour taken from the path. */
	static byte[] png(String p) throws IOException {
		BufferedImage im = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) im.getRaster().getDataBuffer()).getData(), p.hashCode() & 0xFFFFFF);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, "png", b);
		return b.toByteArray();
	}

	static void form(String s, Map<String, String> q) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	/** multipart/form-data, the body read as ISO-8859-1 so file bytes survive. */
	static void multipart(String body, String ct, Map<String, String> q, Map<String, byte[]> files) {
		String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		for (String part : body.split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find()) continue;
			byte[] v = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
			if (part.substring(0, h).contains("filename=")) files.put(n.group(1), v);
			else q.put(n.group(1), new String(v, UTF_8));
		}
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
	}

	static String key() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
