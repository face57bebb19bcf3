// Stand-in for the app's web API server (not served by any registry): answers the api_v4 calls from users, content, votes and reviews held in memory.
package funbook.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call is a form POST to /api_v4/NAME; the reply body is Base64 of {"code":int,"payload":string}:
 * code 0 with JSON text as payload, code 1 for a done set call or upload, code 2 for an error message.
 */
public class FunBookServer implements HttpHandler {

	/** Category ids the app marks as adult; reviewers get them only with adultContentAllowed=yes. */
	private static final Set<Integer> ADULT_CATEGORIES = new HashSet<Integer>(
			java.util.Arrays.asList(4, 44, 45, 46, 47, 48, 49, 50, 166, 171, 172, 180));
	private static final int PAGE = 20;
	private static final int TOP_USERS = 10;

	static class User {
		int ui, age, gender, points, reviews;
		String un, email, password, place;
	}

	static class Content {
		int i, cat, lang, ui, l, d, v, rs, rc;
		int quality = -1; // -1 unreviewed, 0 poor, 1 good, 2 excellent
		String c, ct;
	}

	private static class ApiError extends Exception {
		ApiError(String message) {
			super(message);
		}
	}

	private final HttpServer http;
	private final List<User> users = new ArrayList<User>();
	private final List<Content> contents = new ArrayList<Content>();
	private int nextUserId = 2; // user 1 stands for the site itself: the app shows no uploader for it
	private int nextContentId = 1;
	// Jokes are numbered from 36983 on: the app takes a read joke id below that for an old one and shifts it.
	private int nextJokeId = 36983;

	private FunBookServer(int port, String seedJson) throws IOException {
		if (seedJson != null) {
			try {
				seed(new JSONObject(seedJson));
			} catch (JSONException e) {
				throw new IOException("bad seed JSON: " + e.getMessage(), e);
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** Port 0 picks a free port; seedJson ({"users":[...],"content":[...]}) may be null. */
	public static FunBookServer start(int port, String seedJson) throws IOException {
		return new FunBookServer(port, seedJson);
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Arguments: PORT [seed.json]. */
	public static void main(String[] args) throws IOException {
		String seed = args.length > 1 ? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8) : null;
		FunBookServer server = start(Integer.parseInt(args[0]), seed);
		System.out.println("FunBook server listening at " + server.url() + "/api_v4/");
	}

	private void seed(JSONObject seed) throws JSONException {
		JSONArray us = seed.optJSONArray("users");
		for (int n = 0; us != null && n < us.length(); n++) {
			JSONObject o = us.getJSONObject(n);
			User u = new User();
			u.ui = o.getInt("ui");
			u.un = o.optString("un");
			u.email = o.optString("email").toLowerCase();
			u.password = o.optString("password");
			u.place = o.optString("place");
			u.age = o.optInt("age");
			u.gender = o.optInt("gender");
			u.points = o.optInt("points");
			users.add(u);
			nextUserId = Math.max(nextUserId, u.ui + 1);
		}
		JSONArray cs = seed.optJSONArray("content");
		for (int n = 0; cs != null && n < cs.length(); n++) {
			JSONObject o = cs.getJSONObject(n);
			Content c = new Content();
			c.i = o.getInt("i");
			c.c = o.optString("c");
			c.cat = o.optInt("cat");
			c.ct = o.optString("ct", "sms");
			c.lang = o.optInt("lang");
			c.ui = o.optInt("ui");
			c.l = o.optInt("l");
			c.d = o.optInt("d");
			c.v = o.optInt("v");
			c.rs = o.optInt("rs");
			c.rc = o.optInt("rc");
			contents.add(c);
			if (c.ct.equals("joke"))
				nextJokeId = Math.max(nextJokeId, c.i + 1);
			else
				nextContentId = Math.max(nextContentId, c.i + 1);
		}
		Collections.sort(contents, new Comparator<Content>() {
			public int compare(Content a, Content b) {
				return Integer.compare(a.i, b.i);
			}
		});
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		int code;
		String payload;
		synchronized (this) {
			try {
				Object result = call(name, form);
				code = result instanceof JSONObject ? 0 : 1;
				payload = result.toString();
			} catch (ApiError e) {
				code = 2;
				payload = e.getMessage();
			} catch (Exception e) {
				code = 2;
				payload = "Bad request: " + e;
			}
		}
		byte[] body;
		try {
			JSONObject reply = new JSONObject();
			reply.put("code", code);
			reply.put("payload", payload);
			body = Base64.getEncoder().encode(reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Form fields; a name sent more than once keeps its last value. */
	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	/** Returns a JSONObject for a data reply (code 0) or a String for a done reply (code 1). */
	private Object call(String name, Map<String, String> f) throws Exception {
		switch (name) {
			case "getContentForCategory": {
				int cat = num(f, "cat");
				Set<Integer> langs = ids(f.get("languages"));
				Set<Integer> onlyIn = ids(f.get("onlyIn"));
				Set<Integer> notIn = ids(f.get("notIn"));
				List<Content> list = new ArrayList<Content>();
				for (Content c : contents) {
					if (c.cat == cat && listed(c, langs) && (onlyIn == null || onlyIn.contains(c.i))
							&& (notIn == null || !notIn.contains(c.i)))
						list.add(c);
				}
				return page(list, f);
			}
			case "getContentForUser": {
				int ui = num(f, "userId");
				int type = f.containsKey("contentType") ? num(f, "contentType") : 0;
				Set<Integer> langs = ids(f.get("languages"));
				List<Content> list = new ArrayList<Content>();
				for (Content c : contents) {
					if (c.ui == ui && listed(c, langs) && (type == 0 || typeOf(type).equals(c.ct)))
						list.add(c);
				}
				return page(list, f);
			}
			case "setViews":
				content(num(f, "id")).v++;
				return "done";
			case "setLikes":
				content(num(f, "id")).l++;
				return "done";
			case "setDislikes":
				content(num(f, "id")).d++;
				return "done";
			case "setRating": {
				Content c = content(num(f, "id"));
				c.rs += num(f, "rating");
				c.rc++;
				return "done";
			}
			case "signup": {
				String email = str(f, "email").toLowerCase();
				User u = new User();
				u.un = str(f, "name");
				u.place = str(f, "place");
				u.password = str(f, "password");
				u.age = num(f, "age");
				u.gender = num(f, "gender");
				if (userByEmail(email) != null)
					throw new ApiError("This email id is already registered. Please login or use another email id.");
				u.email = email;
				u.ui = nextUserId++;
				users.add(u);
				return new JSONObject().put("ui", u.ui);
			}
			case "authenticate":
				return new JSONObject().put("ui", login(f).ui);
			case "getUserInfo":
				return userInfo(user(num(f, "userId")));
			case "submitContent": {
				User u = login(f);
				Content c = new Content();
				c.ct = typeOf(num(f, "contentType"));
				c.c = str(f, "content");
				c.cat = num(f, "category");
				c.lang = num(f, "language");
				c.ui = u.ui;
				c.i = c.ct.equals("joke") ? nextJokeId++ : nextContentId++;
				contents.add(c);
				return "Your content has been submitted for review.";
			}
			case "reviewContent":
				return review(f);
			case "getTopUsers": {
				List<User> sorted = new ArrayList<User>(users);
				Collections.sort(sorted, new Comparator<User>() {
					public int compare(User a, User b) {
						return a.points != b.points ? Integer.compare(b.points, a.points) : Integer.compare(a.ui, b.ui);
					}
				});
				JSONArray top = new JSONArray();
				for (User u : sorted.subList(0, Math.min(TOP_USERS, sorted.size())))
					top.put(new JSONObject().put("ui", u.ui).put("un", u.un));
				return new JSONObject().put("topUsers", top);
			}
			default:
				throw new ApiError("Unknown call: " + name);
		}
	}

	/** A poorly reviewed upload is no longer listed. */
	private static boolean listed(Content c, Set<Integer> langs) {
		return c.quality != 0 && (langs == null || langs.contains(c.lang));
	}

	private static String typeOf(int contentType) {
		return contentType == 2 ? "joke" : "sms";
	}

	private JSONObject page(List<Content> list, Map<String, String> f) throws Exception {
		String sortBy = f.containsKey("sortBy") ? f.get("sortBy") : "ctime";
		if (sortBy.equals("random")) {
			Collections.shuffle(list);
		} else {
			final String by = sortBy;
			Collections.sort(list, new Comparator<Content>() {
				public int compare(Content a, Content b) {
					int r = Double.compare(key(b, by), key(a, by));
					return r != 0 ? r : Integer.compare(b.i, a.i);
				}
			});
		}
		int start = Math.max(0, num(f, "start"));
		int count = f.containsKey("count") ? num(f, "count") : PAGE;
		JSONArray items = new JSONArray();
		for (int n = start; n < list.size() && n < start + count; n++)
			items.put(item(list.get(n)));
		return new JSONObject().put("tc", list.size()).put("content", items);
	}

	/** Sort key, larger first: ctime falls back to the id order alone. */
	private static double key(Content c, String sortBy) {
		switch (sortBy) {
			case "rating":
				return c.rc > 0 ? (double) c.rs / c.rc : 0;
			case "likes":
				return c.l;
			case "views":
				return c.v;
			default:
				return 0;
		}
	}

	private JSONObject item(Content c) throws JSONException {
		User u = findUser(c.ui);
		String title = c.c.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
		return new JSONObject().put("i", c.i).put("c", c.c).put("l", c.l).put("d", c.d)
				.put("r", c.rc > 0 ? c.rs / c.rc : 0).put("rc", c.rc).put("ui", c.ui)
				.put("un", u == null ? "" : u.un).put("ts", title.length() > 40 ? title.substring(0, 40) : title)
				.put("cat", c.cat).put("ct", c.ct);
	}

	private JSONObject userInfo(User u) throws JSONException {
		int uploads = 0, bad = 0, unreviewed = 0, shares = 0, likes = 0, dislikes = 0, ratingSum = 0, ratingCount = 0;
		for (Content c : contents) {
			if (c.ui != u.ui)
				continue;
			uploads++;
			if (c.quality == 0)
				bad++;
			if (c.quality < 0)
				unreviewed++;
			shares += c.v; // the app reports each send, share or post of an item as a view
			likes += c.l;
			dislikes += c.d;
			ratingSum += c.rs;
			ratingCount += c.rc;
		}
		int rank = 1;
		for (User other : users) {
			if (other.points > u.points)
				rank++;
		}
		return new JSONObject().put("myCollectionLink", url() + "/collection/" + u.ui).put("userName", u.un)
				.put("userPlace", u.place).put("userGender", Integer.toString(u.gender))
				.put("userAge", Integer.toString(u.age)).put("uploadsCount", uploads).put("badUploadsCount", bad)
				.put("unreviewedCount", unreviewed).put("sharesCount", shares).put("likesCount", likes)
				.put("dislikesCount", dislikes).put("ratingSum", ratingSum).put("ratingCount", ratingCount)
				.put("reviewsCount", u.reviews).put("points", u.points).put("rank", rank);
	}

	/** Takes the reviewer's verdict on contentId if given, then hands out the next unreviewed item. */
	private JSONObject review(Map<String, String> f) throws Exception {
		User reviewer = userByEmail(str(f, "email").toLowerCase());
		if (reviewer == null)
			throw new ApiError("No user is registered with this email id.");
		if (reviewer.points <= 100)
			throw new ApiError("You need more than 100 points to review content. You have " + reviewer.points + " points.");
		boolean reviewed = false;
		if (f.containsKey("contentId")) {
			Content c = content(num(f, "contentId"));
			int quality = num(f, "quality");
			if (c.quality < 0 && c.ui != reviewer.ui) {
				c.quality = quality;
				User uploader = findUser(c.ui);
				if (uploader != null)
					uploader.points += quality > 0 ? 10 : -100;
				reviewer.points += 10;
				reviewer.reviews++;
				reviewed = true;
			}
		}
		Set<Integer> langs = ids(f.get("languages"));
		boolean adult = "yes".equals(f.get("adultContentAllowed"));
		JSONArray next = new JSONArray();
		for (Content c : contents) {
			if (c.quality < 0 && c.ui != reviewer.ui && (langs == null || langs.contains(c.lang))
					&& (adult || !ADULT_CATEGORIES.contains(c.cat))) {
				next.put(new JSONObject().put("id", c.i).put("c", c.c).put("cat", c.cat).put("lang", c.lang));
				break;
			}
		}
		return new JSONObject().put("reviewed", reviewed).put("content", next);
	}

	private User login(Map<String, String> f) throws ApiError {
		User u = userByEmail(str(f, "email").toLowerCase());
		if (u == null || !u.password.equals(str(f, "password")))
			throw new ApiError("Invalid email id or password.");
		return u;
	}

	private User userByEmail(String email) {
		for (User u : users) {
			if (u.email.equals(email))
				return u;
		}
		return null;
	}

	private User findUser(int ui) {
		for (User u : users) {
			if (u.ui == ui)
				return u;
		}
		return null;
	}

	private User user(int ui) throws ApiError {
		User u = findUser(ui);
		if (u == null)
			throw new ApiError("No such user.");
		return u;
	}

	private Content content(int id) throws ApiError {
		for (Content c : contents) {
			if (c.i == id)
				return c;
		}
		throw new ApiError("No such content.");
	}

	private static String str(Map<String, String> f, String name) throws ApiError {
		String value = f.get(name);
		if (value == null || value.isEmpty())
			throw new ApiError("Missing field: " + name);
		return value;
	}

	private static int num(Map<String, String> f, String name) throws ApiError {
		return Integer.parseInt(str(f, name).trim());
	}

	/** "(1,2)" as a set; null when the field was not sent. */
	private static Set<Integer> ids(String list) {
		if (list == null)
			return null;
		Set<Integer> set = new HashSet<Integer>();
		for (String s : list.replace("(", "").replace(")", "").split(",")) {
			if (!s.trim().isEmpty())
				set.add(Integer.parseInt(s.trim()));
		}
		return set;
	}
}
