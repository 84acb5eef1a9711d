package standin.server;

// Part of the stand-in backend (see StandInServer): one request as the app's HttpUtil sends it.
// GET carries its parameters in the query, POST and PUT in a UTF-8 form body; every request
// carries token = {"clienttype":"android","clienttoken":...}, clienttype and usertoken, and a
// POST deviceid.

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

	private final StandInServer server;
	private final HttpExchange exchange;
	private final String path;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	Request(StandInServer server, HttpExchange exchange) throws IOException {
		this.server = server;
		this.exchange = exchange;
		this.path = exchange.getRequestURI().getPath().substring(1);
		read(exchange.getRequestURI().getRawQuery());
		if (!"GET".equals(exchange.getRequestMethod())) {
			read(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** name=value&... pairs, URL-encoded in UTF-8; the first value of a name counts. */
	private void read(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.putIfAbsent(name, value);
		}
	}

	/** GET, POST or PUT. */
	public String method() {
		return exchange.getRequestMethod();
	}

	/** The path relative to the host, e.g. "parameters/0". */
	public String path() {
		return path;
	}

	/** A parameter's value, or "" when it was not sent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public Map<String, String> params() {
		return params;
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/**
	 * The session token: clienttoken of the token JSON (set while logged in), else usertoken, else
	 * the clienttoken header; a token that is not JSON is taken as the token itself.
	 */
	public String clienttoken() {
		String token = param("token");
		if (token.startsWith("{")) {
			JsonObject t = JsonParser.parseString(token).getAsJsonObject();
			token = t.has("clienttoken") ? t.get("clienttoken").getAsString() : "";
		}
		if (token.isEmpty()) {
			token = param("usertoken");
		}
		if (token.isEmpty() && header("clienttoken") != null) {
			token = header("clienttoken");
		}
		return token;
	}

	/** The logged-in user (a stored object of list "users"), or null. */
	public JsonObject user() {
		return server.userByToken(clienttoken());
	}
}
