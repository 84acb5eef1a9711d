package standin.server;

// Stands in for the backend's ticket-search endpoints, computed from the stored cities, stations
// and schedules: hot departure cities (schedule/topdepartcitys/0), arrival stations reached from
// a city (schedule/reachstations/0 and reachstations2/0), the schedules of a day with the sale
// hours of their departure stations (schedule/searchscheduler/0), a schedule's route
// (schedule/routestations), the check before an order (applyorder/checkschedule), what the order
// form needs (order/findpreparedata, from the schedule and the seed's "stationrules"), the
// station lookup (businfo/searchBusInfos2/0) and, for the map SDK stand-in's GeoCoder, Baidu's
// geocoding of a station's name (geocoder/v2/, from the stations' lat and lng).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TicketEndpoints {

	/** When the station data was loaded: the stations' update time. */
	private static final long LOADED = System.currentTimeMillis();

	static void register(final StandInServer s) {
		s.on("schedule/topdepartcitys/0", r -> hotCities(s, r));
		s.on("schedule/reachstations/0", r -> reachStations(s, r.param("word"), r.param("cityid"),
				StandInServer.number(r.param("page"), 1), StandInServer.number(r.param("size"), 10)));
		s.on("schedule/reachstations2/0", r -> names(reachStations(s, r.param("word"), r.param("cityid"), 1, 100)));
		s.on("schedule/searchscheduler/0", r -> searchSchedules(s, r));
		s.on("schedule/routestations", r -> routeStations(s, r));
		s.on("applyorder/checkschedule", r -> checkSchedule(s, r));
		s.on("order/findpreparedata", r -> prepareData(s, r));
		s.on("businfo/searchBusInfos2/0", r -> searchStations(s, r));
		s.on("geocoder/v2/", r -> geocode(s, r));
	}

	/** Cities with schedules leaving them, the most departures first: {findname, id, netname, netaddress}. */
	private static JsonArray hotCities(StandInServer s, Request r) {
		Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (JsonElement e : s.list("cities")) {
			count.put(e.getAsJsonObject().get("id").getAsString(), 0);
		}
		for (JsonElement e : s.list("schedules")) {
			String id = e.getAsJsonObject().get("departcityid").getAsString();
			count.put(id, count.get(id) + 1);
		}
		List<JsonObject> hot = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("cities")) {
			JsonObject c = e.getAsJsonObject();
			if (count.get(c.get("id").getAsString()) > 0) {
				JsonObject o = new JsonObject();
				for (String f : new String[] { "findname", "id", "netname", "netaddress" }) {
					o.add(f, c.get(f));
				}
				hot.add(o);
			}
		}
		hot.sort((a, b) -> count.get(b.get("id").getAsString()) - count.get(a.get("id").getAsString()));
		return StandInServer.page(hot, StandInServer.number(r.param("page"), 1), StandInServer.number(r.param("rowCount"), 10));
	}

	/**
	 * Stations that schedules leaving the city reach, whose name or city name holds the word or
	 * whose pinyin starts with it: {name, cityname, qp, jp, sf}.
	 */
	private static JsonArray reachStations(StandInServer s, String word, String cityid, int page, int size) {
		String w = word.toLowerCase();
		List<JsonObject> hits = new ArrayList<JsonObject>();
		List<String> seen = new ArrayList<String>();
		for (JsonElement e : s.list("schedules")) {
			JsonObject sc = e.getAsJsonObject();
			String name = sc.get("stationname").getAsString();
			if (!sc.get("departcityid").getAsString().equals(cityid) || seen.contains(name)) {
				continue;
			}
			JsonObject station = s.find("stations", "name", name);
			JsonObject city = s.find("cities", "id", station.get("cityid").getAsString());
			String cityname = city.get("findname").getAsString();
			if (name.contains(word) || cityname.contains(word) || station.get("qp").getAsString().startsWith(w)
					|| station.get("jp").getAsString().startsWith(w)) {
				seen.add(name);
				JsonObject o = new JsonObject();
				o.addProperty("name", name);
				o.addProperty("cityname", cityname);
				o.add("qp", station.get("qp"));
				o.add("jp", station.get("jp"));
				o.add("sf", city.get("province"));
				hits.add(o);
			}
		}
		return StandInServer.page(hits, page, size);
	}

	/** Only the names: [{name}]. */
	private static JsonArray names(JsonArray stations) {
		JsonArray out = new JsonArray();
		for (JsonElement e : stations) {
			JsonObject o = new JsonObject();
			o.add("name", e.getAsJsonObject().get("name"));
			out.add(o);
		}
		return out;
	}

	/**
	 * The schedules of the date leaving the city for the station (or city) named, by departure
	 * time, and the sale hours of their departure stations keyed by stationorgid.
	 */
	private static JsonObject searchSchedules(StandInServer s, Request r) {
		String reach = r.param("reachstationname");
		List<JsonObject> found = new ArrayList<JsonObject>();
		JsonObject times = new JsonObject();
		for (JsonElement e : s.list("schedules")) {
			JsonObject sc = e.getAsJsonObject();
			if (!sc.get("departdate").getAsString().equals(r.param("departdate"))
					|| !sc.get("departcityid").getAsString().equals(r.param("departcityid"))
					|| !(sc.get("stationname").getAsString().contains(reach) || sc.get("reachcityname").getAsString().contains(reach))) {
				continue;
			}
			JsonObject o = new JsonObject();
			for (String f : new String[] { "id", "stationorgid", "isaddschedule", "islineschedule", "schedulecode", "seattype",
					"busshortname", "stationname", "scheduletype", "departtime", "vehicletypeval", "runtime", "rundistance",
					"discountprice", "fullprice", "residualnumber" }) {
				o.add(f, sc.get(f));
			}
			o.addProperty("iscansell", saleState(sc));
			found.add(o);
			JsonObject station = s.find("stations", "stationorgid", sc.get("stationorgid").getAsString());
			JsonObject t = new JsonObject();
			t.add("sellstarttime", station.get("sellstarttime"));
			t.add("sellendtime", station.get("sellendtime"));
			t.add("busname", station.get("busname"));
			t.add("address", station.get("address"));
			t.add("busshortname", station.get("name"));
			t.add("stationorgid", station.get("stationorgid"));
			times.add(station.get("stationorgid").getAsString(), t);
		}
		found.sort((a, b) -> a.get("departtime").getAsString().compareTo(b.get("departtime").getAsString()));
		JsonObject out = new JsonObject();
		out.add("schedules", StandInServer.page(found, 1, found.size()));
		out.add("sellenabletimes", times);
		return out;
	}

	/** "3" once today's bus has left, "5" when no seat is left, else the stored state. */
	private static String saleState(JsonObject schedule) {
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		if (schedule.get("departdate").getAsString().equals(StandInServer.date(0))
				&& schedule.get("departtime").getAsString().compareTo(now) <= 0) {
			return "3";
		}
		if (schedule.get("residualnumber").getAsInt() <= 0) {
			return "5";
		}
		return schedule.get("iscansell").getAsString();
	}

	/** The stops of the schedule: its station, those of "via" and its end, each with its price. */
	private static JsonArray routeStations(StandInServer s, Request r) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.list("schedules")) {
			JsonObject sc = e.getAsJsonObject();
			if (sc.get("schedulecode").getAsString().equals(r.param("schedulecode"))
					&& sc.get("departdate").getAsString().equals(r.param("departdate"))
					&& sc.get("stationorgid").getAsString().equals(r.param("stationorgid"))) {
				out.add(stop(sc.get("busshortname").getAsString(), 0));
				if (sc.has("via")) {
					out.addAll(sc.getAsJsonArray("via"));
				}
				out.add(stop(sc.get("stationname").getAsString(), sc.get("fullprice").getAsDouble()));
			}
		}
		return out;
	}

	private static JsonObject stop(String name, double price) {
		JsonObject o = new JsonObject();
		o.addProperty("stationname", name);
		o.addProperty("fullprice", price);
		return o;
	}

	/**
	 * The check before buying: {success} "0" when the user may order the schedule; "1" with the
	 * orderno of the user's unpaid order; else a code with its message (2 no such schedule, 4 not
	 * on sale, 5 no seats, 9 unknown user).
	 */
	private static JsonObject checkSchedule(StandInServer s, Request r) {
		JsonObject schedule = s.find("schedules", "id", r.param("scheduleid"));
		JsonObject out = new JsonObject();
		if (s.find("users", "id", r.param("userid")) == null) {
			return answer(out, "9", "请先登录");
		}
		for (JsonElement e : s.list("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("userid") && o.get("userid").getAsString().equals(r.param("userid")) && "0".equals(o.get("status").getAsString())) {
				out.addProperty("success", "1");
				out.add("orderno", o.get("orderno"));
				return out;
			}
		}
		if (schedule == null) {
			return answer(out, "2", "班次不存在");
		}
		String state = saleState(schedule);
		if ("5".equals(state)) {
			return answer(out, "5", "该班次余票不足");
		}
		if (!"1".equals(state)) {
			return answer(out, "4", "该班次暂不能网上购票");
		}
		out.addProperty("success", "0");
		return out;
	}

	private static JsonObject answer(JsonObject out, String success, String message) {
		out.addProperty("success", success);
		out.addProperty("message", message);
		return out;
	}

	/**
	 * What the order form needs: the seed's "stationrules" (the departure station's own entry
	 * over "default"), the insurance premium of the schedule (polylist empty when it has none).
	 */
	private static JsonObject prepareData(StandInServer s, Request r) {
		JsonObject schedule = s.find("schedules", "id", r.param("scheduleid"));
		JsonObject rules = s.data.getAsJsonObject("stationrules");
		JsonObject rule = rules.getAsJsonObject("default").deepCopy();
		String station = schedule.get("stationorgid").getAsString();
		if (rules.has(station)) {
			for (Map.Entry<String, JsonElement> e : rules.getAsJsonObject(station).entrySet()) {
				rule.add(e.getKey(), e.getValue());
			}
		}
		double premium = schedule.has("premium") ? schedule.get("premium").getAsDouble() : 0;
		JsonObject out = new JsonObject();
		for (String f : new String[] { "specialcertsupport", "supportTicketName", "maxpassener", "mustbuyinsur" }) {
			out.add(f, rule.get(f));
		}
		JsonArray poly = new JsonArray();
		if (premium > 0) {
			JsonObject p = new JsonObject();
			p.addProperty("premium", String.format("%.2f", premium));
			poly.add(p);
		}
		out.add("polylist", poly);
		JsonObject businfo = new JsonObject();
		for (String f : new String[] { "isrefund", "ischanging", "takewaysval", "takeposition", "gettickettime", "takeways" }) {
			businfo.add(f, rule.get(f));
		}
		businfo.addProperty("isinsure", premium > 0 ? "1" : "0");
		out.add("businfo", businfo);
		return out;
	}

	/**
	 * Stations whose names (or city, or pinyin) hold the word, of the city named by findname when
	 * given; one page: {data:[{id, busname, busshortname, address, stationhotline, runbegintime,
	 * runendtime, busroute, iscansell, selldaynum, updateTime}]}.
	 */
	private static JsonObject searchStations(StandInServer s, Request r) {
		String word = r.param("word");
		String w = word.toLowerCase();
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("stations")) {
			JsonObject st = e.getAsJsonObject();
			String cityname = s.find("cities", "id", st.get("cityid").getAsString()).get("findname").getAsString();
			if (!r.param("findname").isEmpty() && !cityname.contains(r.param("findname"))) {
				continue;
			}
			if (!(st.get("name").getAsString().contains(word) || st.get("busname").getAsString().contains(word)
					|| cityname.contains(word) || st.get("qp").getAsString().startsWith(w) || st.get("jp").getAsString().startsWith(w))) {
				continue;
			}
			List<String> reached = new ArrayList<String>();
			for (JsonElement p : s.list("scheduleplans")) {
				JsonObject plan = p.getAsJsonObject();
				if (plan.get("from").getAsString().equals(st.get("stationorgid").getAsString())) {
					String to = s.find("stations", "stationorgid", plan.get("to").getAsString()).get("name").getAsString();
					if (!reached.contains(to)) {
						reached.add(to);
					}
				}
			}
			JsonObject o = new JsonObject();
			o.add("id", st.get("stationorgid"));
			o.add("busname", st.get("busname"));
			o.add("busshortname", st.get("name"));
			o.add("address", st.get("address"));
			o.add("stationhotline", st.get("hotline"));
			o.addProperty("runbegintime", st.get("sellstarttime").getAsString().substring(0, 5));
			o.addProperty("runendtime", st.get("sellendtime").getAsString().substring(0, 5));
			o.addProperty("busroute", String.join("、", reached));
			o.addProperty("iscansell", reached.isEmpty() ? "0" : "1");
			o.add("selldaynum", s.find("parameters", "code", "008").get("paramvalue"));
			o.addProperty("updateTime", String.valueOf(LOADED));
			hits.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("data", StandInServer.page(hits, StandInServer.number(r.param("page"), 1), StandInServer.number(r.param("rowCount"), 10)));
		return out;
	}

	/**
	 * Baidu's geocoding of an address: the stored station of that name (or short name):
	 * {status:0, result:{location:{lng, lat}}}; status 1 when there is none.
	 */
	private static JsonObject geocode(StandInServer s, Request r) {
		// Baidu's geocoder resolves free address text to coordinates and requires an ak key; here
		// the ak is never read, and only an address equal, character for character, to a stored
		// station's busname or name gives a result. The location holds just lng and lat, without
		// the precise, confidence and level fields that Baidu's result carries.
		String address = r.param("address");
		JsonObject out = new JsonObject();
		for (JsonElement e : s.list("stations")) {
			JsonObject st = e.getAsJsonObject();
			if (st.get("busname").getAsString().equals(address) || st.get("name").getAsString().equals(address)) {
				JsonObject location = new JsonObject();
				location.add("lng", st.get("lng"));
				location.add("lat", st.get("lat"));
				JsonObject result = new JsonObject();
				result.add("location", location);
				out.addProperty("status", 0);
				out.add("result", result);
				return out;
			}
		}
		out.addProperty("status", 1);
		out.addProperty("msg", "无相关结果");
		return out;
	}
}
