package standin.server;

// Stands in for the backend's lottery and share endpoints, per user and paid order (list "orders"
// of OrderEndpoints, status "1"): the draw (lottery0: one per order, drawn from the stock of the
// seed's "lotteryprizes" against the weight "lotterynoprize"; kept in "draws", a prize also as a
// coupon of the user's in "coupons"), the winners (lotteryDynamic/0), the lottery page the wheel
// screen opens (public/www/dial.html: the order's draw, or a button that draws); the share of an
// order (findShare/0: one per user and order in "shares", on the seed's "sharecampaign") and its
// reward once shared (shareSuccess/0: the campaign's coupon, once per share); the user's coupons
// (myCoupons/0, expired past their validtime); the page the app
// shares (public/www/share.html) and the logo the share screens send (public/www/images/logo.png).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.imageio.ImageIO;

public class FestivityEndpoints {

	/** The strategy the app shows as "no prize". */
	static final int NO_PRIZE = 1;
	private static final Random random = new Random();

	static void register(final StandInServer s) {
		s.on("lottery0", r -> draw(s, r.param("orderno"), r.param("userid"), r.param("deviceid")));
		s.on("lotteryDynamic/0", r -> winners(s));
		s.on("public/www/dial.html", r -> dialPage(s, r));
		s.on("findShare/0", r -> findShare(s, r));
		s.on("shareSuccess/0", r -> shareReward(s, r.param("shareurl")));
		s.on("myCoupons/0", r -> coupons(s, r.param("userid")));
		s.on("public/www/images/logo.png", r -> logo());
		s.on("public/www/share.html", r -> sharePage(s));
	}

	/** The user's paid order of this number, or null. */
	private static JsonObject paidOrder(StandInServer s, String orderno, String userid) {
		JsonObject order = s.find("orders", "orderno", orderno);
		if (order == null || userid.isEmpty() || !userid.equals(order.get("userid").getAsString())
				|| !"1".equals(order.get("status").getAsString())) {
			return null;
		}
		return order;
	}

	/** {strategylottery}: the order's one draw. */
	private static Object draw(StandInServer s, String orderno, String userid, String deviceid) {
		JsonObject order = paidOrder(s, orderno, userid);
		if (order == null) {
			return OrderEndpoints.error("orderno", "该订单不能参加抽奖");
		}
		if (s.find("draws", "orderno", orderno) != null) {
			return OrderEndpoints.error("orderno", "该订单已经抽过奖了");
		}
		int total = s.data.get("lotterynoprize").getAsInt();
		for (JsonElement e : s.list("lotteryprizes")) {
			total += e.getAsJsonObject().get("stock").getAsInt();
		}
		JsonObject prize = null;
		int pick = total > 0 ? random.nextInt(total) : 0;
		for (JsonElement e : s.list("lotteryprizes")) {
			pick -= e.getAsJsonObject().get("stock").getAsInt();
			if (pick < 0) {
				prize = e.getAsJsonObject();
				break;
			}
		}
		JsonObject draw = new JsonObject();
		draw.addProperty("orderno", orderno);
		draw.addProperty("userid", userid);
		draw.addProperty("deviceid", deviceid);
		String phone = order.get("passengerphone").getAsString();
		draw.addProperty("username", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
		draw.addProperty("strategy", prize == null ? NO_PRIZE : prize.get("strategy").getAsInt());
		draw.addProperty("strategyname", prize == null ? "" : prize.get("name").getAsString());
		s.list("draws").add(draw);
		if (prize != null) {
			prize.addProperty("stock", prize.get("stock").getAsInt() - 1);
			coupon(s, userid, prize.get("amount").getAsInt(), "摇一摇抽奖");
		}
		JsonObject out = new JsonObject();
		out.addProperty("strategylottery", String.valueOf(draw.get("strategy").getAsInt()));
		return out;
	}

	/** A new usable coupon of the user's, valid 30 days. */
	private static void coupon(StandInServer s, String userid, int amount, String from) {
		JsonObject c = new JsonObject();
		c.addProperty("couponid", s.list("coupons").size() + 1);
		c.addProperty("userid", userid);
		c.addProperty("couponamount", amount);
		c.addProperty("awardmodel", from);
		c.addProperty("createtime", StandInServer.date(0));
		c.addProperty("validtime", StandInServer.date(30));
		c.addProperty("status", 0);
		s.list("coupons").add(c);
	}

	/** [{couponid, couponamount, awardmodel, createtime, validtime, isouttime, status}]: the user's coupons. */
	private static JsonArray coupons(StandInServer s, String userid) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.list("coupons")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			if (!userid.isEmpty() && userid.equals(c.remove("userid").getAsString())) {
				// expired once its last valid day is past
				c.addProperty("isouttime", c.has("validtime") && c.get("validtime").getAsString().compareTo(StandInServer.date(0)) < 0 ? 1 : 0);
				out.add(c);
			}
		}
		return out;
	}

	/** [{username, strategyname}]: the prizes drawn, newest first. */
	private static JsonArray winners(StandInServer s) {
		JsonArray out = new JsonArray();
		JsonArray draws = s.list("draws");
		for (int i = draws.size() - 1; i >= 0; i--) {
			JsonObject d = draws.get(i).getAsJsonObject();
			if (d.get("strategy").getAsInt() != NO_PRIZE) {
				JsonObject w = new JsonObject();
				w.add("username", d.get("username"));
				w.add("strategyname", d.get("strategyname"));
				out.add(w);
			}
		}
		return out;
	}

	/** The wheel page: the order's draw, or a button that draws and tells the result. */
	private static Reply dialPage(StandInServer s, Request r) {
		String orderno = r.param("sorderno");
		JsonObject done = s.find("draws", "orderno", orderno);
		StringBuilder body = new StringBuilder();
		if (paidOrder(s, orderno, r.param("suserid")) == null) {
			body.append("<p>该订单不能参加抽奖</p>");
		} else if (done != null) {
			body.append("<p>您已抽过奖：").append(done.get("strategy").getAsInt() == NO_PRIZE ? "未中奖" : done.get("strategyname")
					.getAsString()).append("</p>");
		} else {
			body.append("<p>订单").append(orderno).append("可以抽奖一次</p><button onclick=\"draw()\">抽奖</button>\n<script>\n")
					.append("function draw(){var x=new XMLHttpRequest();x.open('POST','../../lottery0');")
					.append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
					.append("x.onload=function(){var a=JSON.parse(x.responseText);")
					.append("alert(a.strategylottery==null?a[0].message:(a.strategylottery=='").append(NO_PRIZE)
					.append("'?'很遗憾，未中奖':'恭喜您中奖了，优惠券已放入您的账户'));};")
					.append("x.send('orderno=").append(orderno).append("&userid=").append(r.param("suserid"))
					.append("&deviceid=").append(r.param("sdeviceid")).append("');}\n</script>\n");
		}
		body.append("<p><a href=\"javascript:jscallwindow.gotoShare()\">分享</a> <a href=\"javascript:jscallwindow.gotoHome()\">首页</a>")
				.append(" <a href=\"javascript:jscallwindow.gotoMybus365()\">我的</a></p>");
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>抽奖</title></head><body>\n" + body
				+ "</body></html>\n";
		return new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** {status "0000", activename, shareurl, activedescription: "{title, content}"} of the order's share. */
	private static JsonObject findShare(StandInServer s, Request r) {
		String userid = r.param("userid");
		String orderno = r.param("orderno");
		JsonObject out = new JsonObject();
		if (paidOrder(s, orderno, userid) == null) {
			out.addProperty("status", "0001");
			out.addProperty("message", "该订单不能参加分享活动");
			return out;
		}
		JsonObject share = s.find("shares", "code", "s" + orderno);
		if (share == null) {
			share = new JsonObject();
			share.addProperty("code", "s" + orderno);
			share.addProperty("userid", userid);
			share.addProperty("orderno", orderno);
			share.addProperty("rewarded", false);
			s.list("shares").add(share);
		}
		JsonObject campaign = s.data.getAsJsonObject("sharecampaign");
		JsonObject description = new JsonObject();
		description.add("title", campaign.get("title"));
		description.add("content", campaign.get("content"));
		out.addProperty("status", "0000");
		out.add("activename", campaign.get("activename"));
		out.addProperty("shareurl", "share/" + share.get("code").getAsString());
		out.addProperty("activedescription", description.toString());
		return out;
	}

	/** {status "0000", couponamount}: the reward of a share, by the page name it was shared as. */
	private static JsonObject shareReward(StandInServer s, String shared) {
		int cut = shared.indexOf(".html");
		JsonObject share = s.find("shares", "code", cut < 0 ? shared : shared.substring(0, cut));
		JsonObject out = new JsonObject();
		if (share == null) {
			out.addProperty("status", "0001");
			out.addProperty("message", "没有找到该分享活动");
		} else if (share.get("rewarded").getAsBoolean()) {
			out.addProperty("status", "0002");
			out.addProperty("message", "该分享的红包已经领过了");
		} else {
			int amount = s.data.getAsJsonObject("sharecampaign").get("couponamount").getAsInt();
			share.addProperty("rewarded", true);
			share.addProperty("channel", cut < 0 ? "" : shared.substring(cut + 5));
			coupon(s, share.get("userid").getAsString(), amount, "分享红包");
			out.addProperty("status", "0000");
			out.addProperty("couponamount", amount);
		}
		return out;
	}

	/** The page the app shares (phone parameter 104): its text and the client to download. */
	private static Reply sharePage(StandInServer s) {
		JsonObject share = s.find("phoneparams", "code", "104").getAsJsonObject("description");
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + share.get("title").getAsString()
				+ "</title></head><body>\n<p>" + share.get("des").getAsString()
				+ "</p><p><a href=\"../phoneClient/BUS365.apk\">下载客户端</a></p></body></html>\n";
		return new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** The app's logo: one solid colour, 120 x 120 pixels. */
	private static Reply logo() throws IOException {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 120; y++) {
				image.setRGB(x, y, 0x1E88E5);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new Reply(200, "image/png", png.toByteArray());
	}
}
