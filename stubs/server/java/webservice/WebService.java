/*
 * Stand-in for the centre's web service (api-main.example), for tests and the start command.
 * It listens on port 80 and answers the paths the app calls from data/service.json and
 * pictures/*.png under -Dwebservice.dir (default stubs/server). Posted stats and searches are
 * kept in memory.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebService {

	private static final Set<String> STATS = Set.of("sendStats", "setUserInfos", "sendPromotionStats", "sendShopStats");
	private static final Map<String, List<JsonObject>> posts = new HashMap<>();
	private static final Map<String, Integer> pictures = new HashMap<>();
	private static HttpServer server;

	/** Starts the server on port 80, once per JVM; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(80), 0);
			server.createContext("/", WebService::handle);
			server.start();
		}
	}

	/** The JSON bodies posted to one path (e.g. "sendStats"), oldest first. */
	public static synchronized List<JsonObject> received(String path) {
		return new ArrayList<>(posts.getOrDefault(path, List.of()));
	}

	/** How many times a picture (e.g. "shop1.png") was asked for, found or not. */
	public static synchronized int requests(String picture) {
		return pictures.getOrDefault(picture, 0);
	}

	private static synchronized void keep(String path, JsonObject post) {
		posts.computeIfAbsent(path, k -> new ArrayList<>()).add(post);
	}

	public static synchronized void clear() {
		posts.clear();
		pictures.clear();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("web service stand-in on port 80");
	}

	private static void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		String name = p.length == 0 ? "" : p[p.length - 1];
		boolean service = p.length > 2 && p[1].equals("phoneService");
		boolean post = ex.getRequestMethod().equals("POST") && service && p.length == 3;
		boolean get = ex.getRequestMethod().equals("GET");
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		Charset cs = ct.contains("charset=utf-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
		String body = new String(ex.getRequestBody().readAllBytes(), cs);
		if (get && name.endsWith(".png")) {
			synchronized (WebService.class) {
				pictures.merge(name, 1, Integer::sum);
			}
		}
		try {
			if (post && name.equals("searchJsonByGroup")) {
				JsonObject o = JsonParser.parseString(body).getAsJsonObject();
				keep(name, o);
				reply(ex, 200, "application/json", search(o).toString());
			} else if (post && STATS.contains(name)) {
				JsonObject o = JsonParser.parseString(body).getAsJsonObject();
				keep(name, o);
				int code = has(o, "UniqueId") && has(o, "CenterId") ? 200 : 400;
				reply(ex, code, "application/json", "{\"Status\":" + code + "}");
			} else if (get && service && p.length == 5 && p[2].matches("get(Featured|Shops|News|Floors)")) {
				JsonArray out = list(p[2].substring(3), p[3], p[4]);
				for (JsonElement e : out) {
					e.getAsJsonObject().remove("Keywords");
				}
				reply(ex, 200, "application/json", out.toString());
			} else if (get && name.matches("[\\w-]+\\.png") && Files.isRegularFile(dir().resolve("pictures").resolve(name))) {
				reply(ex, 200, "image/png", Files.readAllBytes(dir().resolve("pictures").resolve(name)));
			} else {
				reply(ex, 404, "text/plain", "404");
			}
		} catch (RuntimeException e) {
			reply(ex, 400, "text/plain", "400");
		}
	}

	/** Shops of the centre with the keywords that contain the keyword, case-insensitive. */
	private static JsonArray search(JsonObject q) throws IOException {
		String keyword = text(q, "Keyword").toLowerCase();
		String lang = text(q, "Lang");
		JsonArray out = new JsonArray();
		for (JsonElement s : list("Shops", lang, text(q, "CenterId"))) {
			JsonArray words = new JsonArray();
			JsonArray keywords = s.getAsJsonObject().getAsJsonArray("Keywords");
			for (JsonElement w : forLang(keywords == null ? new JsonArray() : keywords, lang)) {
				if (!keyword.isEmpty() && text(w.getAsJsonObject(), "Word").toLowerCase().contains(keyword)) {
					words.add(w);
				}
			}
			if (words.size() > 0) {
				JsonObject r = new JsonObject();
				r.add("ShopId", s.getAsJsonObject().get("ShopId"));
				r.add("Words", words);
				out.add(r);
			}
		}
		return out;
	}

	/** A copy of one of the centre's lists, in that language; an unknown centre gives []. */
	private static JsonArray list(String key, String lang, String centerId) throws IOException {
		JsonObject data = JsonParser.parseString(Files.readString(dir().resolve("data/service.json"))).getAsJsonObject();
		for (JsonElement c : data.getAsJsonArray("Centers")) {
			JsonObject center = c.getAsJsonObject();
			if (text(center, "CenterId").equals(centerId) && center.has(key)) {
				return forLang(center.getAsJsonArray(key).deepCopy(), lang);
			}
		}
		return new JsonArray();
	}

	/** Items with no Lang, or with this one. */
	private static JsonArray forLang(JsonArray items, String lang) {
		JsonArray out = new JsonArray();
		for (JsonElement e : items) {
			if (!has(e.getAsJsonObject(), "Lang") || text(e.getAsJsonObject(), "Lang").equalsIgnoreCase(lang)) {
				out.add(e);
			}
		}
		return out;
	}

	private static boolean has(JsonObject o, String name) {
		return !text(o, name).isEmpty();
	}

	private static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static Path dir() {
		return Path.of(System.getProperty("webservice.dir", "stubs/server"));
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		reply(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
