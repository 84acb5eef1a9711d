package standin.server;

// Stands in for the app's backend: the hosts named in cn.ralledor.phone.config.ApiConfig
// (defaultHost and the hosts built from it, qtripHost). One small HTTP server on 127.0.0.1 and a
// free port, its state in memory, seeded from stubs/data/seed.json. Endpoints are grouped per area
// in classes <Area>Endpoints, each with static void register(StandInServer s).

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class StandInServer {

	/** One endpoint: answers a request from the request and the stored state. */
	public interface Endpoint {
		/** A Reply is written as it is, a String as text, anything else as JSON. */
		Object answer(Request r) throws Exception;
	}

	private static StandInServer running;

	public final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	/** The stored state: the seed's top-level keys, changed by the endpoints. */
	public final JsonObject data;
	private final HttpServer http;
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();

	/** Starts the server once per JVM, seeded from the given file; later calls return it. */
	public static synchronized StandInServer start(Path seed) throws IOException {
		if (running == null) {
			running = new StandInServer(seed);
		}
		return running;
	}

	/** The running server, or null before start. */
	public static synchronized StandInServer get() {
		return running;
	}

	private StandInServer(Path seed) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
		// {base} and {host} in the seed stand for this server's address.
		text = text.replace("{base}", url()).replace("{host}", "127.0.0.1:" + port());
		data = JsonParser.parseString(text).getAsJsonObject();
		expandSchedules();
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::serve);

		HomeEndpoints.register(this);
		StartEndpoints.register(this);

		// ticket and help
		TicketEndpoints.register(this);
		HelpEndpoints.register(this);

		// order and pay
		OrderEndpoints.register(this);
		PayEndpoints.register(this);

		// user, festivity and share
		UserEndpoints.register(this);
		FestivityEndpoints.register(this);

		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL, e.g. http://127.0.0.1:PORT/ (the value of coach.api.host). */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/**
	 * Registers an endpoint for a path relative to the host, e.g. "parameters/0", or for every
	 * path of a folder that has none of its own, e.g. "public/www/notice/*".
	 */
	public void on(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	/** The stored list under a key of the state, made empty when absent. */
	public JsonArray list(String key) {
		if (!data.has(key)) {
			data.add(key, new JsonArray());
		}
		return data.getAsJsonArray(key);
	}

	/** The first object of a stored list whose field has the value, or null. */
	public JsonObject find(String key, String field, String value) {
		for (JsonElement e : list(key)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The stored user (list "users") holding this clienttoken, or null. */
	public JsonObject userByToken(String clienttoken) {
		if (clienttoken == null || clienttoken.isEmpty()) {
			return null;
		}
		return find("users", "clienttoken", clienttoken);
	}

	/** Gives a stored user a new clienttoken (its session) and returns it. */
	public String issueToken(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		user.addProperty("clienttoken", token);
		return token;
	}

	/** The date yyyy-MM-dd so many days after today. */
	public static String date(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** One page (from 1) of so many rows of a list. */
	public static JsonArray page(List<JsonObject> all, int page, int rows) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(0, (page - 1) * rows); i < all.size() && i < page * rows; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	/** A number sent as text, or the default when it is none. */
	public static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/**
	 * Each seed plan ("scheduleplans": a bus from one station to another at a time) runs every day
	 * from today over the days of parameter 008: the stored "schedules", one per plan and day, with
	 * the names of its stations and cities and its seats left.
	 */
	private void expandSchedules() {
		JsonObject days = find("parameters", "code", "008");
		int n = days == null ? 7 : days.get("paramvalue").getAsInt();
		JsonArray schedules = list("schedules");
		for (int d = 0; d < n; d++) {
			for (JsonElement e : list("scheduleplans")) {
				JsonObject plan = e.getAsJsonObject();
				JsonObject from = find("stations", "stationorgid", plan.get("from").getAsString());
				JsonObject to = find("stations", "stationorgid", plan.get("to").getAsString());
				JsonObject s = plan.deepCopy();
				s.addProperty("id", plan.get("schedulecode").getAsString() + "-" + date(d).replace("-", ""));
				s.addProperty("departdate", date(d));
				s.add("stationorgid", from.get("stationorgid"));
				s.add("busshortname", from.get("name"));
				s.add("departcityid", from.get("cityid"));
				s.add("departcityname", find("cities", "id", from.get("cityid").getAsString()).get("findname"));
				s.add("stationname", to.get("name"));
				s.add("reachcityid", to.get("cityid"));
				s.add("reachcityname", find("cities", "id", to.get("cityid").getAsString()).get("findname"));
				s.add("residualnumber", plan.get("seats"));
				schedules.add(s);
			}
		}
	}

	private void serve(HttpExchange x) throws IOException {
		Request r = new Request(this, x);
		Reply reply;
		try {
			Endpoint e = routes.get(r.path());
			if (e == null) {
				e = routes.get(r.path().substring(0, r.path().lastIndexOf('/') + 1) + "*");
			}
			if (e == null) {
				reply = Reply.json(404, "[{\"key\":\"path\",\"message\":\"没有这个接口: " + r.path() + "\"}]");
			} else {
				Object answer;
				synchronized (this) {
					answer = e.answer(r);
				}
				if (answer instanceof Reply) {
					reply = (Reply) answer;
				} else if (answer instanceof String) {
					reply = Reply.json(200, (String) answer);
				} else {
					reply = Reply.json(200, gson.toJson(answer));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			reply = Reply.json(500, "[{\"key\":\"error\",\"message\":\"服务器错误\"}]");
		}
		byte[] body = reply.body;
		String accept = x.getRequestHeaders().getFirst("Accept-Encoding");
		if (reply.compressible && accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
				z.write(body);
			}
			body = zipped.toByteArray();
			x.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		x.getResponseHeaders().putAll(reply.headers);
		x.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		http.stop(0);
	}
}
