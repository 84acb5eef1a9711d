package standin.server;

// Stands in for the backend's start and home-tab endpoints: system parameters (parameters/0),
// phone parameters (phoneparam0: version, banner, share text, popup), platform settings
// (platconf), departure cities (schedule/departcities/0), the qtrip host's hot lines, the home
// notices (app/homenotice0), the version file (public/phoneClient/version.xml), the files the
// update downloads and the banner images (public/www/images/<img>.png of phone parameter 102).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class HomeEndpoints {

	static void register(final StandInServer s) {
		s.on("parameters/0", r -> byCode(s.list("parameters"), r.param("code")));
		s.on("phoneparam0", r -> phoneParams(s, r.param("code")));
		s.on("platconf", r -> s.list("platconf"));
		s.on("schedule/departcities/0", r -> departCities(s, r));
		s.on("bus/interface/travel/app/getHotLines", r -> hotLines(s, r));
		s.on("app/homenotice0", r -> homeNotices(s));
		s.on("public/phoneClient/version.xml", r -> versionXml(s));
		for (String path : s.data.getAsJsonObject("downloads").keySet()) {
			s.on(path, r -> download(s, r));
		}
		int n = 0;
		for (JsonElement e : s.find("phoneparams", "code", "102").getAsJsonArray("description")) {
			final int colour = BANNER_COLOURS[n++ % BANNER_COLOURS.length];
			s.on("public/www/images/" + e.getAsJsonObject().get("img").getAsString() + ".png", r -> banner(colour));
		}
	}

	private static final int[] BANNER_COLOURS = { 0x1E88E5, 0x43A047, 0xFB8C00 };

	/** A banner image: one solid colour, 80 x 13 pixels (the banner's 720:114 shape). */
	private static Reply banner(int colour) throws IOException {
		BufferedImage image = new BufferedImage(80, 13, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 80; x++) {
			for (int y = 0; y < 13; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new Reply(200, "image/png", png.toByteArray());
	}

	/** The stored entries whose code is one of "a|b|c", in that order. */
	private static JsonArray byCode(JsonArray stored, String codes) {
		JsonArray out = new JsonArray();
		for (String code : codes.split("\\|")) {
			for (JsonElement e : stored) {
				if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
					out.add(e);
				}
			}
		}
		return out;
	}

	/** Phone parameters {code, paramvalue, description, updatetime}; description goes as JSON text. */
	private static JsonArray phoneParams(StandInServer s, String codes) {
		JsonArray out = new JsonArray();
		for (JsonElement e : byCode(s.list("phoneparams"), codes)) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			JsonElement d = p.get("description");
			if (!d.isJsonPrimitive()) {
				p.addProperty("description", s.gson.toJson(d));
			}
			out.add(p);
		}
		return out;
	}

	/**
	 * Cities with schedules leaving them whose name holds the word, or whose full or short pinyin
	 * starts with it; one page of rowCount.
	 */
	private static JsonArray departCities(StandInServer s, Request r) {
		String word = r.param("word").toLowerCase();
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("cities")) {
			JsonObject c = e.getAsJsonObject();
			String id = c.get("id").getAsString();
			if (s.find("schedules", "departcityid", id) != null
					&& (c.get("findname").getAsString().contains(word)
					|| c.get("find_quanpin").getAsString().startsWith(word)
					|| c.get("find_jianpin").getAsString().startsWith(word))) {
				JsonObject o = new JsonObject();
				for (String f : Arrays.asList("findname", "id", "netname", "netaddress", "find_quanpin", "find_jianpin", "province")) {
					o.add(f, c.get(f));
				}
				hits.add(o);
			}
		}
		return StandInServer.page(hits, StandInServer.number(r.param("page"), 1), StandInServer.number(r.param("rowCount"), 10));
	}

	/**
	 * Hot lines leaving the named city (all cities unless isonlycurrent is "1"), to the named
	 * city when one is given, on the asked date (today when none).
	 */
	private static JsonArray hotLines(StandInServer s, Request r) {
		String date = r.param("departdate").isEmpty() ? StandInServer.date(0) : r.param("departdate");
		JsonArray out = new JsonArray();
		for (JsonElement e : s.list("hotlines")) {
			JsonObject line = e.getAsJsonObject();
			if ("1".equals(r.param("isonlycurrent")) && !line.get("showstartname").getAsString().equals(r.param("departcityname"))) {
				continue;
			}
			if (!r.param("reachcityname").isEmpty() && !line.get("showendname").getAsString().equals(r.param("reachcityname"))) {
				continue;
			}
			JsonObject o = line.deepCopy();
			o.addProperty("departdate", date);
			out.add(o);
		}
		return out;
	}

	/** Notices marked for the home page, newest first: {id, title, url, overview, updatetime}. */
	private static JsonArray homeNotices(StandInServer s) {
		List<JsonObject> home = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("notices")) {
			JsonObject n = e.getAsJsonObject();
			if (n.has("home") && n.get("home").getAsBoolean()) {
				JsonObject o = n.deepCopy();
				o.remove("home");
				home.add(o);
			}
		}
		home.sort((a, b) -> b.get("updatetime").getAsString().compareTo(a.get("updatetime").getAsString()));
		return StandInServer.page(home, 1, home.size());
	}

	/** The version of phone parameter 101 as the XML that UpdateChecker reads. */
	private static Reply versionXml(StandInServer s) {
		JsonObject v = s.find("phoneparams", "code", "101").getAsJsonObject("description");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n");
		for (String tag : Arrays.asList("version", "url", "description", "name", "importanttip", "weibo")) {
			if (v.has(tag)) {
				String text = v.get(tag).getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				xml.append("<").append(tag).append(">").append(text).append("</").append(tag).append(">\n");
			}
		}
		return Reply.xml(xml.append("</info>\n").toString());
	}

	/** A file of the size the seed gives ("downloads"), from the offset of a "Range: bytes=N-". */
	private static Reply download(StandInServer s, Request r) {
		byte[] file = new byte[s.data.getAsJsonObject("downloads").get(r.path()).getAsInt()];
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) i;
		}
		String range = r.header("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		return Reply.file(file, from);
	}
}
