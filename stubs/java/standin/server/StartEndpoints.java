package standin.server;

// Stands in for the backend's endpoints of the app's start that the home ones leave: the logged-in
// user's saved passengers (passenger/getPiList/0, from the stored list "passengers" with the card
// types "cardtypes") and the crash-log upload (checkerror/ and saveerror, stored in "errorlogs").

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class StartEndpoints {

	static void register(final StandInServer s) {
		s.on("passenger/getPiList/0", r -> passengers(s, r));
		s.on("checkerror/", r -> errorKnown(s, r));
		s.on("saveerror", r -> saveError(s, r));
	}

	/** One page of the user's passengers: {pagecount, pis:[...], cardtypelist:[...]}. */
	private static JsonObject passengers(StandInServer s, Request r) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("passengers")) {
			if (e.getAsJsonObject().get("userid").getAsString().equals(r.param("userId"))) {
				mine.add(e.getAsJsonObject());
			}
		}
		int size = StandInServer.number(r.param("size"), 10);
		JsonObject out = new JsonObject();
		out.addProperty("pagecount", (mine.size() + size - 1) / size);
		out.add("pis", StandInServer.page(mine, StandInServer.number(r.param("page"), 1), size));
		out.add("cardtypelist", s.list("cardtypes"));
		return out;
	}

	/** {"success": true} when an error of this name is already recorded. */
	private static JsonObject errorKnown(StandInServer s, Request r) {
		JsonObject out = new JsonObject();
		out.addProperty("success", s.find("errorlogs", "errorname", r.param("errorname")) != null);
		return out;
	}

	/** Records a crash log sent as errorLog.* fields. */
	private static JsonObject saveError(StandInServer s, Request r) {
		JsonObject log = new JsonObject();
		for (String f : new String[] { "errorname", "applicationname", "function", "errorcode", "content", "priority" }) {
			log.addProperty(f, r.param("errorLog." + f));
		}
		JsonObject out = new JsonObject();
		boolean ok = !log.get("errorname").getAsString().isEmpty();
		if (ok) {
			s.list("errorlogs").add(log);
		}
		out.addProperty("message", ok ? "保存成功" : "缺少错误名称");
		out.addProperty("success", ok);
		return out;
	}
}
