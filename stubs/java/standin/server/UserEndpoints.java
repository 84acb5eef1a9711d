package standin.server;

// Stands in for the backend's user endpoints: accounts in the stored list "users" (register stores
// one, SMS codes activate it, login checks its password), the codes "sent by SMS" in "smscodes"
// (phonenum, code: a test reads them there), the image captchas in "captchas", suggestions in
// "suggestions". Passwords come RSA-encrypted with the key pair this server hands out at
// user/getRSAData/ (raw RSA, as the app's BouncyCastle "RSA" cipher does): login sends the cipher
// in Base64, register in hex. Also the sign-in services the app calls directly, reached through
// the settings weixin.api.host and weibo.api.host: WeChat's sns/oauth2/access_token and sns/userinfo
// and Weibo's 2/users/show.json, plain stand-ins that answer what the app reads.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class UserEndpoints {

	/** Failed logins of an account after which the image captcha is asked for. */
	static final int CAPTCHA_AFTER = 3;

	private static final SecureRandom random = new SecureRandom();
	private static RSAPublicKey publicKey;
	private static RSAPrivateKey privateKey;

	static void register(final StandInServer s) {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024, random);
			java.security.KeyPair pair = g.generateKeyPair();
			publicKey = (RSAPublicKey) pair.getPublic();
			privateKey = (RSAPrivateKey) pair.getPrivate();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		s.on("user/getRSAData/", r -> rsaData());
		s.on("imagevalidate/createValidateImageToAndroid", r -> captcha(s, r));
		s.on("user/register", r -> register(s, r));
		s.on("user/sendverifycodetophone", r -> sendCode(s, r.param("phonenum"), "校验码已发送"));
		s.on("user/activephoneuser", r -> activate(s, r));
		s.on("user/login", r -> login(s, r, false));
		s.on("user/senddynamicpassword", r -> sendDynamicPassword(s, r));
		s.on("user/dynamiclogin", r -> login(s, r, true));
		s.on("user/qqAndroidLogin/", r -> openLogin(s, r, "qqopenid"));
		s.on("user/sinaAndroidLogin/", r -> openLogin(s, r, "sinaopenid"));
		s.on("user/sendcheckcodebyusername/0", r -> sendResetCode(s, r));
		s.on("user/checkusername_phone/0", r -> checkResetCode(s, r));
		s.on("user/modifypassword", r -> resetPassword(s, r));
		s.on("user/updateuser", r -> updateUser(s, r));
		s.on("user/updatepassword", r -> changePassword(s, r));
		s.on("user/checkphoneverifycode", r -> changePhone(s, r));
		s.on("advice0", r -> advice(s, r));
		s.on("sns/oauth2/access_token", r -> wxAccessToken(r));
		s.on("sns/userinfo", r -> wxUserInfo(r));
		s.on("2/users/show.json", r -> weiboUser(r));
	}

	/** [{key, message}]: the app's error answer. */
	static String error(String key, String message) {
		return "[{\"key\":\"" + key + "\",\"message\":\"" + message + "\"}]";
	}

	private static JsonObject ok(String message) {
		JsonObject out = new JsonObject();
		out.addProperty("message", message);
		out.addProperty("success", true);
		return out;
	}

	private static String text(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The account a login name names: its username, phone or e-mail. */
	static JsonObject account(StandInServer s, String name) {
		if (name.isEmpty()) {
			return null;
		}
		for (String field : new String[] { "username", "phonenum", "email" }) {
			JsonObject u = s.find("users", field, name);
			if (u != null) {
				return u;
			}
		}
		return null;
	}

	/** The fields of an account that the app reads after a login. */
	private static JsonObject userReply(JsonObject u) {
		JsonObject out = new JsonObject();
		for (String f : new String[] { "id", "username", "email", "phonenum", "sex", "usernickname", "cardtype",
				"realname", "idnum", "clienttoken" }) {
			out.addProperty(f, text(u, f));
		}
		return out;
	}

	private static JsonObject rsaData() {
		JsonObject out = new JsonObject();
		out.addProperty("module", publicKey.getModulus().toString(16));
		out.addProperty("empoent", publicKey.getPublicExponent().toString(16));
		return out;
	}

	/** Raw RSA: each block of the cipher (the modulus' length) is c^d mod n, its bytes the text. */
	static String decrypt(byte[] cipher) {
		int block = (privateKey.getModulus().bitLength() + 7) / 8;
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int i = 0; i + block <= cipher.length; i += block) {
			byte[] part = java.util.Arrays.copyOfRange(cipher, i, i + block);
			byte[] m = new BigInteger(1, part).modPow(privateKey.getPrivateExponent(), privateKey.getModulus())
					.toByteArray();
			int from = m.length > 0 && m[0] == 0 ? 1 : 0;
			plain.write(m, from, m.length - from);
		}
		return new String(plain.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Login's cipher: Base64, URL-encoded once more by the app before it is sent. */
	private static String decryptBase64(String sent) {
		try {
			return decrypt(Base64.getDecoder().decode(URLDecoder.decode(sent, StandardCharsets.UTF_8)));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Register's cipher: hex. */
	private static String decryptHex(String sent) {
		if (sent.isEmpty() || !sent.matches("([0-9a-fA-F]{2})+")) {
			return null;
		}
		byte[] cipher = new byte[sent.length() / 2];
		for (int i = 0; i < cipher.length; i++) {
			cipher[i] = (byte) Integer.parseInt(sent.substring(2 * i, 2 * i + 2), 16);
		}
		return decrypt(cipher);
	}

	/** An account id one above the highest numeric one stored. */
	private static String nextId(StandInServer s) {
		long max = 0;
		for (JsonElement e : s.list("users")) {
			String id = text(e.getAsJsonObject(), "id");
			if (id.matches("\\d{1,18}")) {
				max = Math.max(max, Long.parseLong(id));
			}
		}
		return String.valueOf(max + 1);
	}

	private static String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(random.nextInt(10));
		}
		return b.toString();
	}

	/** A new code "sent by SMS" to the phone (the last one counts). */
	static String newSmsCode(StandInServer s, String phone) {
		JsonObject sms = s.find("smscodes", "phonenum", phone);
		if (sms == null) {
			sms = new JsonObject();
			sms.addProperty("phonenum", phone);
			s.list("smscodes").add(sms);
		}
		String code = digits(6);
		sms.addProperty("code", code);
		return code;
	}

	/** Whether the code is the last one sent to the phone; a matched code is used up. */
	static boolean useSmsCode(StandInServer s, String phone, String code) {
		JsonObject sms = s.find("smscodes", "phonenum", phone);
		if (sms == null || code.isEmpty() || !code.equals(text(sms, "code"))) {
			return false;
		}
		s.list("smscodes").remove(sms);
		return true;
	}

	private static Object sendCode(StandInServer s, String phone, String message) {
		if (!phone.matches("1\\d{10}")) {
			return error("phonenum", "手机号码不正确");
		}
		newSmsCode(s, phone);
		return ok(message);
	}

	private static Object register(StandInServer s, Request r) {
		String phone = r.param("user.username");
		String password = decryptHex(r.param("user.password"));
		if (password == null || !r.param("user.password").equals(r.param("user.confirmpassword"))) {
			return error("password", "密码格式不正确");
		}
		if (!phone.matches("1\\d{10}")) {
			return error("username", "手机号码不正确");
		}
		if (account(s, phone) != null) {
			return error("username", "该手机号已注册");
		}
		if (!r.param("user.email").isEmpty() && account(s, r.param("user.email")) != null) {
			return error("email", "该邮箱已注册");
		}
		JsonObject u = new JsonObject();
		u.addProperty("id", nextId(s));
		u.addProperty("username", phone);
		u.addProperty("password", password);
		u.addProperty("phonenum", r.param("user.phonenum"));
		u.addProperty("email", r.param("user.email"));
		u.addProperty("realname", r.param("user.realname"));
		u.addProperty("idnum", r.param("user.idnum"));
		u.addProperty("sex", "-1");
		u.addProperty("usernickname", "");
		u.addProperty("cardtype", "1");
		u.addProperty("active", false);
		u.addProperty("loginerrors", 0);
		s.list("users").add(u);
		JsonObject out = new JsonObject();
		for (String f : new String[] { "id", "username", "email", "phonenum" }) {
			out.addProperty(f, text(u, f));
		}
		return out;
	}

	private static Object activate(StandInServer s, Request r) {
		JsonObject u = s.find("users", "id", r.param("userid"));
		if (u == null || !text(u, "phonenum").equals(r.param("username"))) {
			return error("userid", "用户不存在");
		}
		if (!useSmsCode(s, r.param("username"), r.param("verifycode"))) {
			return error("verifycode", "校验码错误");
		}
		u.addProperty("active", true);
		return ok("激活成功");
	}

	/**
	 * Password login (or, dynamic, the code of user/senddynamicpassword): an unknown name, a wrong
	 * password, an inactive account (with its id, for the activation), and after CAPTCHA_AFTER
	 * failures the image captcha of the device (user.uuid) is asked for.
	 */
	private static Object login(StandInServer s, Request r, boolean dynamic) {
		JsonObject u = account(s, r.param("user.username"));
		if (u == null) {
			return error("username", "用户不存在");
		}
		int errors = u.get("loginerrors").getAsInt();
		if (errors >= CAPTCHA_AFTER) {
			JsonObject c = s.find("captchas", "uuid", r.param("user.uuid"));
			s.list("captchas").remove(c);
			if (c == null || !text(c, "code").equalsIgnoreCase(r.param("user.verifycode"))) {
				return error("loginerrorcount", "图片验证码错误");
			}
		}
		String secret = decryptBase64(r.param(dynamic ? "user.dynamiccode" : "user.password"));
		boolean right = dynamic ? secret != null && useSmsCode(s, text(u, "phonenum"), secret)
				: text(u, "password").equals(secret);
		if (!right) {
			u.addProperty("loginerrors", ++errors);
			return errors >= CAPTCHA_AFTER ? error("loginerrorcount", "用户名或密码错误，请输入图片验证码")
					: error("password", dynamic ? "动态密码错误" : "用户名或密码错误");
		}
		u.addProperty("loginerrors", 0);
		if (!u.get("active").getAsBoolean()) {
			return "{\"error\":[{\"key\":\"active\",\"message\":\"用户没有激活\"}],\"user\":{\"id\":\"" + text(u, "id")
					+ "\",\"username\":\"" + text(u, "username") + "\"}}";
		}
		s.issueToken(u);
		return userReply(u);
	}

	private static Object sendDynamicPassword(StandInServer s, Request r) {
		JsonObject u = s.find("users", "phonenum", r.param("username"));
		if (u == null) {
			return error("username", "该手机号未注册");
		}
		newSmsCode(s, r.param("username"));
		return ok("动态密码已发送");
	}

	/** QQ, WeChat (both to qqAndroidLogin) or Weibo: the account of that openid, made at its first login. */
	private static Object openLogin(StandInServer s, Request r, String field) {
		String openid = r.param("openid");
		if (openid.isEmpty()) {
			return error("openid", "授权失败");
		}
		JsonObject u = s.find("users", field, openid);
		if (u == null) {
			u = new JsonObject();
			u.addProperty("id", nextId(s));
			u.addProperty(field, openid);
			u.addProperty("username", r.param("nickname"));
			u.addProperty("usernickname", r.param("nickname"));
			u.addProperty("sex", r.param("sex"));
			u.addProperty("password", "");
			u.addProperty("phonenum", "");
			u.addProperty("email", "");
			u.addProperty("realname", "");
			u.addProperty("idnum", "");
			u.addProperty("cardtype", "1");
			u.addProperty("active", true);
			u.addProperty("loginerrors", 0);
			s.list("users").add(u);
		}
		s.issueToken(u);
		return userReply(u);
	}

	/** Forgot password, step 1: a code to the account's phone; {id, active, phoneNum}. */
	private static Object sendResetCode(StandInServer s, Request r) {
		JsonObject u = account(s, r.param("username"));
		if (u == null) {
			return error("username", "用户不存在");
		}
		if (u.get("active").getAsBoolean()) {
			newSmsCode(s, text(u, "phonenum"));
		}
		JsonObject out = new JsonObject();
		out.addProperty("id", text(u, "id"));
		out.addProperty("active", u.get("active").getAsBoolean());
		out.addProperty("phoneNum", text(u, "phonenum"));
		return out;
	}

	/** Step 2: the code checked; the account may then set a new password (step 3). */
	private static Object checkResetCode(StandInServer s, Request r) {
		JsonObject u = account(s, r.param("username"));
		if (u == null || !useSmsCode(s, text(u, "phonenum"), r.param("checkcode"))) {
			return error("checkcode", "校验码错误");
		}
		u.addProperty("resetallowed", true);
		JsonObject out = new JsonObject();
		out.addProperty("success", "true");
		out.addProperty("message", "校验成功");
		out.addProperty("id", text(u, "id"));
		return out;
	}

	private static Object resetPassword(StandInServer s, Request r) {
		JsonObject u = s.find("users", "id", r.param("user.id"));
		if (u == null || u != account(s, r.param("user.username")) || !u.has("resetallowed")) {
			return error("user", "请先验证校验码");
		}
		String password = r.param("user.newpassword");
		if (password.length() < 6 || password.length() > 20 || !password.equals(r.param("user.confirmpassword"))) {
			return error("password", "密码格式不正确");
		}
		u.remove("resetallowed");
		u.addProperty("password", password);
		u.addProperty("loginerrors", 0);
		return ok("密码重置成功");
	}

	/** The logged-in account, when it is the one the request names (user.id or userid). */
	private static JsonObject self(Request r, String idParam) {
		JsonObject u = r.user();
		return u != null && text(u, "id").equals(r.param(idParam)) ? u : null;
	}

	private static Object updateUser(StandInServer s, Request r) {
		JsonObject u = self(r, "user.id");
		if (u == null) {
			return error("token", "请先登录");
		}
		for (String f : new String[] { "realname", "idnum", "sex", "usernickname" }) {
			u.addProperty(f, r.param("user." + f));
		}
		return ok("保存成功");
	}

	private static Object changePassword(StandInServer s, Request r) {
		JsonObject u = self(r, "user.id");
		if (u == null) {
			return error("token", "请先登录");
		}
		if (!text(u, "password").equals(r.param("user.password"))) {
			return error("password", "原密码错误");
		}
		String password = r.param("user.newpassword");
		if (password.length() < 6 || password.length() > 20 || !password.equals(r.param("user.confirmpassword"))) {
			return error("newpassword", "新密码格式不正确");
		}
		u.addProperty("password", password);
		JsonObject out = ok("密码修改成功");
		out.addProperty("clienttoken", s.issueToken(u));
		return out;
	}

	/** The new phone of the logged-in account, with the code sent to it. */
	private static Object changePhone(StandInServer s, Request r) {
		JsonObject u = self(r, "userid");
		String phone = r.param("phonenum");
		if (u == null) {
			return error("token", "请先登录");
		}
		JsonObject other = s.find("users", "phonenum", phone);
		if (other != null && other != u) {
			return error("phonenum", "该手机号已被绑定");
		}
		if (!useSmsCode(s, phone, r.param("verifycode"))) {
			return error("verifycode", "校验码错误");
		}
		u.addProperty("phonenum", phone);
		JsonObject out = ok("手机号修改成功");
		// the phone-binding campaign (festivity): off unless the state holds one
		JsonObject campaign = s.data.has("phonebindcampaign") ? s.data.getAsJsonObject("phonebindcampaign") : new JsonObject();
		out.addProperty("isopen", campaign.has("isopen") && campaign.get("isopen").getAsBoolean());
		out.addProperty("lottery", campaign.has("lottery") && campaign.get("lottery").getAsBoolean());
		out.addProperty("gotcoupon", campaign.has("gotcoupon") && campaign.get("gotcoupon").getAsBoolean());
		return out;
	}

	private static Object advice(StandInServer s, Request r) {
		if (r.param("content").trim().isEmpty()) {
			return error("content", "请填写意见内容");
		}
		JsonObject a = new JsonObject();
		a.addProperty("content", r.param("content"));
		a.addProperty("phone", r.param("phone"));
		s.list("suggestions").add(a);
		return ok("提交成功");
	}

	/** The captcha of a device (uuid: its MAC; stored under the UUID the app's login sends). */
	private static Reply captcha(StandInServer s, Request r) throws IOException {
		String uuid = UUID.nameUUIDFromBytes(r.param("uuid").getBytes(StandardCharsets.UTF_8)).toString();
		JsonObject c = s.find("captchas", "uuid", uuid);
		if (c == null) {
			c = new JsonObject();
			c.addProperty("uuid", uuid);
			s.list("captchas").add(c);
		}
		String code = digits(4);
		c.addProperty("code", code);
		Reply image = new Reply(200, "image/png", png(code));
		image.compressible = false;
		return image;
	}

	/** 3x5 dot digits, row by row. */
	private static final String[] FONT = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111" };

	/** The code drawn as dark digits (4x scale) on a light ground, an RGB PNG. */
	static byte[] png(String code) throws IOException {
		int scale = 4, w = 4 + code.length() * 16, h = 28;
		ByteArrayOutputStream rows = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			rows.write(0);
			for (int x = 0; x < w; x++) {
				int d = (x - 4) / 16, dx = (x - 4) % 16 / scale, dy = (y - 4) / scale;
				boolean ink = x >= 4 && dx < 3 && y >= 4 && dy < 5
						&& FONT[code.charAt(d) - '0'].charAt(dy * 3 + dx) == '1';
				int v = ink ? 0x30 : 0xEE;
				rows.write(v);
				rows.write(v);
				rows.write(ink ? 0x90 : 0xEE);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(z)) {
			rows.writeTo(out);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h);
		head.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(png, "IHDR", head.array());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		png.write(t);
		png.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- sign-in services (WeChat, Weibo): plain stand-ins ----

	/** WeChat: the code of the app's authorisation gives a token and the account's openid. */
	private static Object wxAccessToken(Request r) {
		// WeChat's sns/oauth2/access_token also takes appid and secret and answers with
		// expires_in, refresh_token and scope as well. Here appid and secret are ignored, and only
		// access_token and openid are returned. Both are built from the code itself, so sending
		// the same code again gives the same openid every time. WeChat accepts a code only once
		// and only for a short time.
		if (r.param("code").isEmpty() || !"authorization_code".equals(r.param("grant_type"))) {
			return "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
		}
		JsonObject out = new JsonObject();
		out.addProperty("access_token", "wxtoken-" + r.param("code"));
		out.addProperty("openid", "wx-" + r.param("code"));
		return out;
	}

	/** WeChat: the profile of the token's account (sex 1 man, 2 woman). */
	private static Object wxUserInfo(Request r) {
		// WeChat's sns/userinfo returns the signed-in account's own profile, with its nickname,
		// sex, headimgurl, province, city, country and privilege. Here every valid openid gets the
		// same fixed nickname and sex "1" and no other fields. The token is accepted whenever its
		// text after "wxtoken-" matches the openid after "wx-", and it never expires.
		String token = r.param("access_token");
		if (!token.startsWith("wxtoken-") || !r.param("openid").equals("wx-" + token.substring(8))) {
			return "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}";
		}
		JsonObject out = new JsonObject();
		out.addProperty("openid", r.param("openid"));
		out.addProperty("nickname", "微信用户");
		out.addProperty("sex", "1");
		return out;
	}

	/** Weibo: the profile of an account (gender m, f or n). */
	private static Object weiboUser(Request r) {
		// Weibo's 2/users/show.json accepts uid or screen_name and returns a long profile. Here
		// only uid is read, and the screen_name is made from it. Gender is always "m". A missing
		// or non-numeric uid makes Long.parseLong throw, which StandInServer.serve turns into its
		// 500 answer.
		if (r.param("access_token").isEmpty()) {
			return Reply.json(403, "{\"error\":\"invalid_access_token\"}");
		}
		JsonObject out = new JsonObject();
		out.addProperty("id", Long.parseLong(r.param("uid")));
		out.addProperty("screen_name", "微博用户" + r.param("uid"));
		out.addProperty("gender", "m");
		return out;
	}
}
