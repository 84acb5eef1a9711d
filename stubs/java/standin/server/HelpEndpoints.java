package standin.server;

// Stands in for the backend's notice and help endpoints: the notice list page by page
// (app/noticepage/0) and the small web pages the help, notice and banner screens open, built from
// the stored help texts ("helps": page, default "help", anchor tag, title, content), notices and
// banner entries (phone parameter 102); and the partner host's login step
// (thirdPartDrainageLogin), which sends a known user's session on to the asked page.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HelpEndpoints {

	static void register(final StandInServer s) {
		s.on("app/noticepage/0", r -> noticePage(s, r));
		for (JsonElement e : s.list("helps")) {
			final String page = pageOf(e.getAsJsonObject());
			s.on("public/www/" + page + ".html", r -> helpPage(s, page));
		}
		s.on("public/www/notice/*", r -> noticeHtml(s, s.url() + r.path()));
		JsonObject banners = s.find("phoneparams", "code", "102");
		for (JsonElement e : banners.getAsJsonArray("description")) {
			final JsonObject banner = e.getAsJsonObject();
			s.on("public/www/" + banner.get("url").getAsString() + ".html", r -> html(banner.get("title").getAsString(),
					"<p>" + text(banner, "des") + "</p>"));
		}
		s.on("thirdPartDrainageLogin", r -> partnerLogin(s, r));
	}

	private static String pageOf(JsonObject help) {
		return help.has("page") ? help.get("page").getAsString() : "help";
	}

	/** All notices newest first, one page: {totalpage, notice:[{id,title,url,overview,updatetime}]}. */
	private static JsonObject noticePage(StandInServer s, Request r) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("notices")) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			o.remove("home");
			all.add(o);
		}
		all.sort((a, b) -> b.get("updatetime").getAsString().compareTo(a.get("updatetime").getAsString()));
		int size = Math.max(1, StandInServer.number(r.param("pagesize"), 10));
		JsonObject out = new JsonObject();
		out.addProperty("totalpage", (all.size() + size - 1) / size);
		out.add("notice", StandInServer.page(all, StandInServer.number(r.param("pagenum"), 1), size));
		return out;
	}

	/** One help page: a section per stored help text of the page, its anchor the help's tag. */
	private static Reply helpPage(StandInServer s, String page) {
		StringBuilder body = new StringBuilder();
		for (JsonElement e : s.list("helps")) {
			JsonObject help = e.getAsJsonObject();
			if (pageOf(help).equals(page)) {
				body.append("<div id=\"").append(text(help, "tag")).append("\"><h3>").append(text(help, "title"))
						.append("</h3><p>").append(text(help, "content")).append("</p></div>\n");
			}
		}
		return html("帮助中心", body.toString());
	}

	/** The page of the stored notice at this address, looked up when it is asked for. */
	private static Reply noticeHtml(StandInServer s, String url) {
		JsonObject notice = s.find("notices", "url", url);
		if (notice == null) {
			return new Reply(404, "text/html;charset=UTF-8", "<html><title>404</title></html>".getBytes(StandardCharsets.UTF_8));
		}
		return html(text(notice, "title"), "<p>" + text(notice, "updatetime") + "</p><p>" + text(notice, "overview") + "</p>");
	}

	/**
	 * The partner's single sign-on: the session (thirdusername or token) of a stored user goes on
	 * to the page "path" of this host; any other gets the error page.
	 */
	private static Reply partnerLogin(StandInServer s, Request r) {
		String token = r.param("thirdusername").isEmpty() ? r.param("token") : r.param("thirdusername");
		if (s.userByToken(token) == null) {
			return html("error", "<p>登录已失效，请重新登录</p>");
		}
		Reply go = new Reply(302, "text/html;charset=UTF-8", new byte[0]);
		go.headers.set("Location", s.url() + r.param("path").replaceFirst("^/", ""));
		go.compressible = false;
		return go;
	}

	private static Reply html(String title, String body) {
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title)
				+ "</title></head><body>\n<div id=\"header\">" + escape(title) + "</div>\n" + body + "</body></html>\n";
		return new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** A stored field as HTML text ("" when absent). */
	private static String text(JsonObject o, String field) {
		return o.has(field) ? escape(o.get(field).getAsString()) : "";
	}

	private static String escape(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
