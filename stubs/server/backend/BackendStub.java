/*
 * Serves the XML, HTML, image, download and speed-test replies the app expects from one in-memory
 * object. handle routes by path. xml checks appId, decrypts para into the query map and switches
 * on funName. Helpers such as bindTo, settle and refund then change the shared User, Coupon and
 * Task records. Request handling that reads or writes that state runs under the instance's
 * monitor, so calls on the pool's threads never interleave. The constructor reads the seed data
 * once and takes updateNeed and startupAd from its settings.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

/**
 * 后端替身 (backend stand-in).
 * <p>
 * Stands in for the app's backend, which can't be had here: the sign-in service (customer system),
 * the config service (manager system), the speed-up service that commands the provider's equipment
 * (FAST), the speed-test service (TEST), the activity/ad/task service (ACTIVITY_SYS, AD, task
 * endpoints, coupons, referral, broadband-service menu, mall and other web pages) and the gift check.
 * One HTTP server on 127.0.0.1 (default port 18090), JDK only. It decrypts {@code para} with the
 * app's own DES scheme (net/URLParam, core/util/DESUtil), dispatches on {@code funName} (or on the
 * path), keeps all state in memory and answers the XML tags the app reads from each call. SMS codes
 * are not sent anywhere: they show at {@code GET /sms?mobile=...} and on the console. It commands no
 * other machine and sends nothing anywhere.
 * <p>
 * Seed data: classpath resource /backend/seed.txt, else stubs/server/backend/seed.txt.
 * Run: {@code java stubs/server/backend/BackendStub.java [port]}; from tests:
 * {@code BackendStub.start(port)} ... {@code stop()}.
 */
public class BackendStub {

	/**
	 * ServerUpdate compares the client's serverVersion with this fixed SERVER_VERSION and answers
	 * update 1 for any other value, even a newer one.
	 */
	static final String APP_ID = "YOUR_APP_ID", KEY = "YOUR_KEY", IV = "wangding", SERVER_VERSION = "20160101001";
	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Map<Integer, BackendStub> RUNNING = new HashMap<>();

	static class District { String code, name, type; }
	static class Account { String district, lanId, secret, ip; int realRate, speedRate; }
	static class Coupon { String pwd; int minutes; boolean used; }
	static class Task { String adName, platform; int gift; }
	static class User {
		String uid, mobile = "", password = "", district = "", lanId = "", vipFlag = "0", mobileValidated = "1";
		int points, timeLeft, rate;
		String status = "RESET_OK", lastCheckin = "";
		long startMs, endMs;
		boolean gift, bonded;
		List<String> speedHis = new ArrayList<>(), testHis = new ArrayList<>();
		Map<String, Long> claims = new LinkedHashMap<>();
	}
	static class Code { String code; long time; }

	final int port;
	final String base;
	HttpServer server;
	ExecutorService pool;
	final Map<String, District> districts = new LinkedHashMap<>();
	final List<Account> accounts = new ArrayList<>();
	final Map<String, Coupon> coupons = new LinkedHashMap<>();
	final Map<String, Task> tasks = new LinkedHashMap<>();
	final Map<String, String> settings = new HashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Code> codes = new HashMap<>();
	final Map<String, Integer> adCounts = new HashMap<>();
	final Set<String> recommended = new HashSet<>();
	final List<String> opinions = new ArrayList<>();
	final Random random = new Random();
	int nextUid = 10001;
	volatile int updateNeed;
	volatile String startupAd;

	BackendStub(int port) {
		this.port = port;
		this.base = "http://127.0.0.1:" + port;
		loadSeed();
		updateNeed = Integer.parseInt(settings.getOrDefault("updateNeed", "0").trim());
		startupAd = settings.get("startupAd");
	}

	// ---------------------------------------------------------------- 对外接口 (tests / command line)

	/** Starts the stand-in on 127.0.0.1:port, or returns the one already running there. */
	public static synchronized BackendStub start(int port) {
		BackendStub running = RUNNING.get(port);
		if (running != null) return running;
		BackendStub b = new BackendStub(port);
		try {
			b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		} catch (IOException e) {
			throw new IllegalStateException("port " + port + ": " + e, e);
		}
		b.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		});
		b.server.setExecutor(b.pool);
		b.server.createContext("/", b::handle);
		b.server.start();
		RUNNING.put(port, b);
		System.out.println("[backend] listening on " + b.base);
		return b;
	}

	/** Stops this instance (a second call does nothing). */
	public void stop() {
		synchronized (BackendStub.class) {
			if (RUNNING.get(port) != this) return;
			RUNNING.remove(port);
		}
		server.stop(0);
		pool.shutdownNow();
	}

	public int port() { return port; }

	/** The last SMS code sent to the mobile, or null. */
	public synchronized String smsCode(String mobile) {
		Code c = codes.get(mobile);
		return c == null ? null : c.code;
	}

	/** Offer of client.update.method: 0 none, 1 optional, 2 forced. */
	public void setUpdateNeed(int need) { updateNeed = need; }

	/** Feedback received by SaveOpinion, each "uid: content". */
	public synchronized List<String> opinions() { return new ArrayList<>(opinions); }

	/** ANDROID_STARTUP_AD conf value ("PLATFORM,adId"); null leaves the conf out. */
	public void setStartupAd(String value) { startupAd = value; }

	/** Sets whether a gift waits for the user with this mobile at the gift check. */
	public synchronized void setGift(String mobile, boolean waiting) {
		User u = byMobile(mobile);
		if (u != null) u.gift = waiting;
	}

	/** How many times the app reported funName (displayCount or clickCount) for adName. */
	public synchronized int adCount(String funName, String adName) {
		return adCounts.getOrDefault(funName + ":" + adName, 0);
	}

	/** Adds a task ad of the platform (AD_MGR, MANGO, INMOBI) worth gift minutes, listed first. */
	public synchronized void addTask(String adName, String platform, int gift) {
		Task t = new Task();
		t.adName = adName; t.platform = platform; t.gift = gift;
		Map<String, Task> rest = new LinkedHashMap<>(tasks);
		tasks.clear();
		tasks.put(adName, t);
		tasks.putAll(rest);
	}

	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- 种子数据

	void loadSeed() {
		String text;
		try (InputStream in = BackendStub.class.getResourceAsStream("/backend/seed.txt")) {
			text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
					: new String(Files.readAllBytes(Paths.get("stubs/server/backend/seed.txt")), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("seed.txt not found: " + e, e);
		}
		for (String line : text.split("\n")) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.isEmpty() || line.startsWith("#") || eq < 0) continue;
			String key = line.substring(0, eq).trim();
			String[] f = (line.substring(eq + 1) + ",,,,,,").split(",", -1);
			for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
			switch (key) {
			case "district":
				District d = new District();
				d.code = f[0]; d.name = f[1]; d.type = f[2];
				districts.put(d.code, d);
				break;
			case "account":
				Account a = new Account();
				a.district = f[0]; a.lanId = f[1]; a.secret = f[2];
				a.realRate = Integer.parseInt(f[3]); a.speedRate = Integer.parseInt(f[4]); a.ip = f[5];
				accounts.add(a);
				break;
			case "coupon":
				Coupon c = new Coupon();
				c.pwd = f[1]; c.minutes = Integer.parseInt(f[2]);
				coupons.put(f[0], c);
				break;
			case "task":
				Task t = new Task();
				t.adName = f[0]; t.platform = f[1]; t.gift = Integer.parseInt(f[2]);
				tasks.put(t.adName, t);
				break;
			default:
				settings.put(key, line.substring(eq + 1).trim());
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery(), true);
			if (path.startsWith("/node/")) {
				node(ex);
			} else if (path.equals("/apk")) {
				byte[] apk = new byte[32 * 1024];
				// Seeded with 7, so every download is the same 32 KB of random bytes, not an
				// installable package.
				new Random(7).nextBytes(apk);
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", png(path));
			} else if (path.equals("/sms")) {
				String c = smsCode(q.getOrDefault("mobile", ""));
				send(ex, c == null ? 404 : 200, "text/plain; charset=utf-8", bytes(c == null ? "" : c));
			} else if (path.startsWith("/page/")) {
				String html;
				synchronized (this) {
					html = page(path.substring(6), q);
				}
				send(ex, 200, "text/html; charset=utf-8", bytes(html));
			} else {
				String xml;
				synchronized (this) {
					xml = xml(path, q, ex.getRemoteAddress().getAddress().getHostAddress());
				}
				send(ex, 200, "text/xml; charset=utf-8", bytes(xml));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", bytes(String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) ex.getResponseBody().write(body);
		} catch (IOException e) {
			// client went away
		}
	}

	static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

	static Map<String, String> parseQuery(String q, boolean decode) {
		Map<String, String> m = new LinkedHashMap<>();
		if (q == null) return m;
		for (String piece : q.split("&")) {
			if (piece.isEmpty()) continue;
			int eq = piece.indexOf('=');
			String k = eq < 0 ? piece : piece.substring(0, eq), v = eq < 0 ? "" : piece.substring(eq + 1);
			m.putIfAbsent(decode ? dec(k) : k, decode ? dec(v) : v);
		}
		return m;
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** para (already URL-decoded once) -> Base64 -> DES/CBC/PKCS5 -> URL-decode -> key/value pairs. */
	static Map<String, String> decrypt(String para) throws Exception {
		if (para == null || para.isEmpty()) return new HashMap<>();
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bytes(KEY))),
				new IvParameterSpec(bytes(IV)));
		String plain = new String(cipher.doFinal(Base64.getDecoder().decode(para.trim())), StandardCharsets.UTF_8);
		return parseQuery(dec(plain), false);
	}

	// ---------------------------------------------------------------- XML helpers

	static String esc(Object o) { return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	static String t(String tag, Object v) { return "<" + tag + ">" + esc(v) + "</" + tag + ">"; }

	static String ret(String... parts) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><returnMsg>" + String.join("", parts) + "</returnMsg>";
	}

	static String ok(String... parts) { return ret(t("successful", 1), t("errorMsg", ""), String.join("", parts)); }

	static String fail(String code, String... parts) { return ret(t("successful", 0), t("errorMsg", code), String.join("", parts)); }

	static String fmt(long ms) { return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(FMT); }

	static long parseTime(String s) { return LocalDateTime.parse(s.trim(), FMT).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	// ---------------------------------------------------------------- state helpers

	User byUid(String uid) { return uid == null ? null : users.get(uid.trim()); }

	User byMobile(String mobile) {
		for (User u : users.values()) {
			if (!u.mobile.isEmpty() && u.mobile.equals(mobile == null ? null : mobile.trim())) return u;
		}
		return null;
	}

	User byLanId(String lanId) {
		for (User u : users.values()) {
			if ("1".equals(u.vipFlag) && u.lanId.equals(lanId)) return u;
		}
		return null;
	}

	Account account(String lanId) {
		for (Account a : accounts) {
			if (a.lanId.equals(lanId)) return a;
		}
		return null;
	}

	User newUser(String mobile, String password) {
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.mobile = mobile;
		u.password = password;
		users.put(u.uid, u);
		return u;
	}

	String respURL(User u) { return base + "/gift?uid=" + u.uid; }

	static boolean phoneOk(String m) { return m != null && m.matches("1\\d{10}"); }

	/** null when the code fits (and is used up), else the error code. */
	String checkCode(String mobile, String code) {
		Code c = codes.get(mobile);
		if (c == null || System.currentTimeMillis() - c.time > 10 * 60 * 1000L) return "VCODE_INVALID";
		if (!c.code.equals(code == null ? "" : code.trim())) return "VCODE_NOT_MATCH";
		codes.remove(mobile);
		return null;
	}

	boolean active(User u) { return u.status.equals("APPLYING") || u.status.equals("APPLY_OK"); }

	int signedRate(User u) {
		Account a = "1".equals(u.vipFlag) ? account(u.lanId) : null;
		return a == null ? 0 : a.realRate;
	}

	void his(List<String> list, String line) { list.add(fmt(System.currentTimeMillis()) + " " + line); }

	/** Moves a speed-up to its next state; called on each heartbeat. */
	void settle(User u) {
		long now = System.currentTimeMillis();
		// Advances one step per heartbeat, with no equipment asked: a new request reads APPLYING
		// once and APPLY_OK from the next heartbeat on, and expiry is noticed only when a
		// heartbeat arrives after endMs.
		if (u.status.equals("APPLYING")) {
			u.status = "APPLY_OK";
		} else if (u.status.equals("RESETTING")) {
			u.status = "RESET_OK";
		} else if (u.status.equals("APPLY_OK") && u.endMs > 0 && now >= u.endMs) {
			u.status = "RESET_OK";
			u.startMs = u.endMs = 0;
			his(u.speedHis, "提速到期，已恢复签约带宽");
		}
	}

	int refund(User u) { return active(u) ? (int) Math.max(0, (u.endMs - System.currentTimeMillis()) / 60000) : 0; }

	// ---------------------------------------------------------------- XML calls

	String xml(String path, Map<String, String> q, String remoteIp) throws Exception {
		switch (path) {
		// These three paths answer without appId or para, ahead of the checks below.
		case "/gift": return gift(byUid(q.get("uid")));
		case "/taskrule":
			return ok("<rules>" + t("rule", "每个任务每位用户只能领取一次") + t("rule", "浏览广告页面即可获得提速时长")
					+ t("rule", "领取的时长可在提速页使用") + "</rules>");
		case "/ad": return adMaterials(q.getOrDefault("positionCode", ""));
		default:
		}
		if (!APP_ID.equals(q.get("appId"))) return fail("ERROR_PARAMETER");
		Map<String, String> p = new HashMap<>(q);
		try {
			p.putAll(decrypt(q.get("para")));
		} catch (Exception e) {
			return fail("ERROR_PARAMETER");
		}
		String fn = p.getOrDefault("funName", "");
		if (fn.isEmpty()) fn = path.substring(1);
		p.remove("para");
		System.out.println("[backend] " + path + " " + p);
		User u = byUid(p.containsKey("uid") ? p.get("uid") : p.get("userId"));
		long now = System.currentTimeMillis();
		switch (fn) {
		// ---- customer system
		case "UserAuthorize": return authorize(p);
		case "SendVcode": {
			String m = p.getOrDefault("mobile", "").trim();
			if (!phoneOk(m)) return fail("PHONE_NUM_ERROR");
			Code c = new Code();
			// Six digits, zero-padded (42 gives 000042); a new request replaces the old code, and
			// checkCode honours it for ten minutes and drops it only on a match.
			c.code = String.format("%06d", random.nextInt(1000000));
			c.time = now;
			codes.put(m, c);
			System.out.println("[sms] " + m + " 验证码 " + c.code);
			return ok();
		}
		case "Register": {
			String m = p.getOrDefault("mobile", "").trim();
			if (!phoneOk(m)) return fail("PHONE_NUM_ERROR");
			if (byMobile(m) != null) return fail("USERNAME_EXISTS");
			String err = checkCode(m, p.get("code"));
			if (err != null) return fail(err);
			return ok(t("uid", newUser(m, p.getOrDefault("passwd", "")).uid));
		}
		case "OldUserMobileAuthor": {
			String m = p.getOrDefault("mobile", "").trim();
			if (!phoneOk(m)) return fail("PHONE_NUM_ERROR");
			if (u == null) return fail("USER_NOT_EXIST");
			if (byMobile(m) != null && byMobile(m) != u) return fail("USERNAME_EXISTS");
			String err = checkCode(m, p.get("code"));
			if (err != null) return fail(err);
			u.mobile = m;
			u.mobileValidated = "1";
			return ok();
		}
		case "ResetPwd": {
			String m = p.getOrDefault("mobile", "").trim();
			if (!phoneOk(m)) return fail("PHONE_NUM_ERROR");
			User r = byMobile(m);
			if (r == null) return fail("USER_NOT_EXIST");
			String err = checkCode(m, p.get("code"));
			if (err != null) return fail(err);
			r.password = p.getOrDefault("newPwd", "");
			return ok();
		}
		case "EditPwd": {
			if (u == null) return fail("USER_NOT_EXIST");
			String old = dec(p.getOrDefault("passwd", "")), nw = dec(p.getOrDefault("newPasswd", ""));
			if (!u.password.equals(old)) return fail("OLD_PWD_ERROR");
			if (old.equals(nw)) return fail("PWD_CANNOT_SAME");
			u.password = nw;
			return ok();
		}
		case "GetAccountByIp": {
			String dist = p.getOrDefault("distCode", "DEF");
			for (Account a : accounts) {
				if (a.ip.equals(remoteIp) && (!districts.containsKey(dist) || a.district.equals(dist))) return ok(t("broadbandAccount", a.lanId));
			}
			return fail("IP_QUERY_ERROR", t("broadbandAccount", ""));
		}
		case "BindLan": return bind(u, p);
		case "GetSupportedDistricts": {
			StringBuilder sb = new StringBuilder();
			for (District d : districts.values()) {
				sb.append("<district>").append(t("code", d.code)).append(t("name", d.name)).append(t("lanAuthType", d.type)).append("</district>");
			}
			return ret(t("successful", 1), "<districts>" + sb + "</districts>");
		}
		case "QueryUser": {
			if (u == null) return fail("USER_NOT_EXIST");
			District d = districts.get(u.district);
			Account a = account(u.lanId);
			return ret(t("successful", 1), "<baseInfo>" + t("provider", d == null ? "" : d.name) + t("uid", u.uid) + t("username", u.mobile)
					+ t("vipFlag", u.vipFlag) + t("lanId", u.lanId) + t("districtCode", u.district) + "</baseInfo><broadbandUser>"
					+ t("account", u.lanId) + t("realRate", a == null ? "" : a.realRate) + "</broadbandUser>");
		}
		case "QueryMarkBal": return u == null ? fail("USER_NOT_EXIST") : ok(t("balance", u.points));
		// No session is kept, so logout changes nothing.
		case "logout": return ok();
		// ---- manager system
		case "ServerUpdate": return ok(t("version", SERVER_VERSION), t("update", SERVER_VERSION.equals(p.get("serverVersion")) ? 0 : 1));
		case "GetModules":
			return ok("<modules>" + module("FAST", "/fast", "提速", true) + module("TEST", "/test", "测速", false)
					+ module("ACTIVITY_SYS", "/activity", "活动", false) + module("AD", "/ad", "广告", false)
					+ module("MUSER", "/muser", "用户", true) + "</modules>");
		case "ClientUpdate": return ok("<client>" + t("updateNeed", updateNeed) + t("updateUrl", base + "/apk") + "</client>");
		case "GetConfig": return ok(confs(false, "ABOUT", "/page/about"));
		case "SaveOpinion":
			if (u == null) return fail("USER_NOT_EXIST");
			opinions.add(p.get("uid") + ": " + p.get("content"));
			System.out.println("[backend] 意见反馈 " + p.get("uid") + ": " + p.get("content"));
			return ok();
		// ---- ACTIVITY_SYS
		case "GetActivityConfig":
			return ok(confs(true, "APP_TASK_INTER_MAIN", "/task", "APP_TASK_INTER_RULE", "/taskrule", "ActCoupon", "/coupon",
					"RegisterRecommend", "/recommend", "BroadService", "/broad", "DUIBA_MALL", "/page/mall",
					"ActivityChannel", "/page/activity", "CheckIn", "/page/checkin", "APP_TASK_PAGE", "/page/task")
					.replace("</configs>", startupAd == null ? "</configs>"
							: "<conf>" + t("code", "ANDROID_STARTUP_AD") + t("url", startupAd) + "<char></char></conf></configs>"));
		// ---- FAST
		case "HeartBeat": {
			if (u == null) return fail("USER_NOT_EXIST");
			settle(u);
			boolean on = active(u);
			return ok(t("speedupStatus", u.status), t("speedupType", 1), t("rate", on ? u.rate : signedRate(u)), t("timeLeft", u.timeLeft),
					t("timeUsed", on ? (now - u.startMs) / 60000 : 0), t("serverTime", fmt(now)), t("reservedReset", on ? 1 : 0),
					t("reservedResetTime", on ? fmt(u.endMs) : ""), t("reservedSpeedup", 0), t("reservedSpeedupRate", 0),
					t("reservedSpeedupTime", ""));
		}
		case "InitializeSpeedup": {
			Account a = u == null || !"1".equals(u.vipFlag) ? null : account(u.lanId);
			if (a == null) return fail("宽带未绑定");
			return ret(t("successful", 1), t("lan", a.lanId), t("openDate", ""), t("allowed", 1), t("RealRate", a.realRate), t("RealUpRate", ""),
					t("errorMsg", ""), "<listTisuRate><tisuRate>" + t("usedTimes", 0) + t("effectiveTimes", u.timeLeft)
							+ t("tisuRateDesc", a.speedRate) + t("tisuUpRateDesc", a.speedRate / 8) + t("limited", "")
							+ t("productName", a.speedRate / 1024 + "M") + "</tisuRate></listTisuRate>");
		}
		case "SpeedupQuery": {
			User s = byLanId(p.getOrDefault("lanId", ""));
			Account a = account(p.getOrDefault("lanId", ""));
			if (s == null || a == null) return fail("宽带未绑定");
			if (s.timeLeft <= 0) return fail("提速时长不足");
			return num(p.get("fastSpeed"), 0) > a.speedRate ? fail("提速带宽不可用") : ok();
		}
		case "AddSpeedupRvdResetRequest":
		case "AddReservedResetRequest": {
			if (u == null || !"1".equals(u.vipFlag)) return fail("宽带未绑定");
			long end;
			try {
				end = parseTime(p.getOrDefault("effectiveTime", ""));
			} catch (Exception e) {
				return fail("ERROR_PARAMETER");
			}
			// minutes counts whole minutes to effectiveTime, and a running speed-up first gives
			// back its unused minutes. E.g. timeLeft 30, 20 minutes still running, new end 45
			// minutes away: back is 20, 45 is not over 51, and timeLeft becomes 30+20-45 = 5. The
			// +1 lets a request one minute over pass, and then the min trims it.
			int back = refund(u), minutes = (int) ((end - now) / 60000);
			if (minutes <= 0) return fail("ERROR_PARAMETER");
			if (minutes > u.timeLeft + back + 1) return fail("提速时长不足");
			minutes = Math.min(minutes, u.timeLeft + back);
			Account a = account(u.lanId);
			u.timeLeft = u.timeLeft + back - minutes;
			u.rate = num(p.get("fastSpeed"), a == null ? 0 : a.speedRate);
			if (!active(u)) u.startMs = now;
			u.endMs = end;
			u.status = "APPLYING";
			his(u.speedHis, (fn.equals("AddReservedResetRequest") ? "修改提速时间" : "开始提速") + " " + u.rate / 1024 + "M，预计结束 " + fmt(end)
					+ "，扣除 " + minutes + " 分钟" + (back > 0 ? "（退回 " + back + " 分钟）" : ""));
			return ok();
		}
		case "AddResetRequest": {
			if (u == null) return fail("USER_NOT_EXIST");
			int back = refund(u);
			if (active(u)) {
				u.timeLeft += back;
				his(u.speedHis, "停止提速，退回 " + back + " 分钟");
			}
			u.status = "RESETTING";
			u.startMs = u.endMs = 0;
			return ok();
		}
		case "getConfig":
			return ok(confs(false, "RSpeedup", "1", "fastSpeedupHis", "/page/speeduphis", "FAQList", "/page/faq", "showToast", "0",
					"AccountPeriodList", "/page/accountperiod"));
		// ---- TEST
		case "GetNodes": {
			Account a = account(p.getOrDefault("lanId", ""));
			// One fixed node on this same server; regionId is DEF when the lanId matches no seeded
			// account.
			return ret(t("successful", 1), t("passageId", "p1"), "<nodes><node>" + t("id", "n1") + t("regionId", a == null ? "DEF" : a.district)
					+ t("url", base + "/node/n1") + t("testSpeedTimes", 15) + "</node></nodes>");
		}
		case "SaveMeasureSpeed": {
			User s = byUid(p.get("uId"));
			if (s == null) return fail("USER_NOT_EXIST");
			his(s.testHis, "宽带 " + p.get("lanId") + " 平均 " + p.get("downRateAvg") + " KB/s，峰值 " + p.get("downRateTop") + " KB/s，下载 "
					+ p.get("downSize") + " 字节" + ("10".equals(p.get("speedUp")) ? "（提速中）" : ""));
			return ok();
		}
		case "GetMeasureSpeedConfig":
			return ret(t("successful", 1), confs(false, "testSpeedAbout", "/page/testabout", "testSpeedHis", "/page/testhis"));
		// ---- APP_TASK_INTER_MAIN
		case "getAdConfigList": {
			User s = byMobile(p.get("mobile"));
			StringBuilder sb = new StringBuilder();
			for (Task k : tasks.values()) {
				sb.append(info(k, s));
			}
			return ok(t("total", tasks.size()), t("pageCount", 1), "<infos>" + sb + "</infos>");
		}
		case "getAdConfigById": {
			Task k = tasks.get(p.getOrDefault("adName", ""));
			return k == null ? fail("ERROR_PARAMETER") : ok(t("total", 1), t("pageCount", 1), "<infos>" + info(k, byMobile(p.get("mobile"))) + "</infos>");
		}
		case "displayCount":
		case "clickCount":
			adCounts.merge(fn + ":" + p.get("adName"), 1, Integer::sum);
			return ok(t("count", adCounts.get(fn + ":" + p.get("adName"))));
		case "getTotalTime": {
			User s = byMobile(p.get("mobile"));
			int total = 0;
			String month = LocalDate.now().toString().substring(0, 7);
			if (s != null) {
				for (Map.Entry<String, Long> e : s.claims.entrySet()) {
					Task k = tasks.get(e.getKey());
					total += k != null && fmt(e.getValue()).startsWith(month) ? k.gift : 0;
				}
			}
			return ok(t("totalNum", total));
		}
		case "addGiftInTask": {
			Task k = tasks.get(p.getOrDefault("adName", ""));
			if (u == null || k == null) return fail("ERROR_PARAMETER");
			if (u.claims.containsKey(k.adName)) return fail("ERROR_HAVEGETED");
			u.claims.put(k.adName, now);
			u.timeLeft += k.gift;
			return ok(t("giftNum", k.gift));
		}
		// ---- other conf endpoints
		case "coupon": return coupon(u, p);
		case "recommend": {
			String m = p.getOrDefault("mobile", "");
			User inviter = byMobile(p.get("inviteTel"));
			if (inviter != null && !m.equals(inviter.mobile) && recommended.add(m)) {
				// An inviter who is a known user, and whose mobile differs from the new one, gets
				// 60 minutes once per invited mobile; nothing checks that the invited mobile ever
				// registered.
				inviter.timeLeft += 60;
			}
			System.out.println("[backend] 推荐 " + p.get("inviteTel") + " -> " + m + " " + p.get("regTime"));
			return ok();
		}
		case "getBroadInfos":
			return ok("<configs>" + act("宽带续费", "RENEW", "在线续费宽带套餐") + act("故障报修", "BREAKDOWN", "宽带故障在线报修")
					+ act("宽带查询", "QUERY", "查询宽带账单与套餐") + "</configs>");
		default:
			return fail("ERROR_PARAMETER");
		}
	}

	String authorize(Map<String, String> p) {
		String name = p.getOrDefault("name", "").trim(), pwd = p.getOrDefault("passwd", "");
		User u;
		if ("CNCP".equals(p.get("authType"))) {
			Account a = account(name);
			if (a == null || !a.secret.equals(pwd.trim())) return fail("UORP_INCORRECT");
			u = byLanId(a.lanId);
			// A first broadband login with no bound user creates one with an empty mobile, which
			// bindTo binds and credits with the first-bind gift.
			if (u == null) { // 老用户：只有宽带账号，还没有手机号
				u = newUser("", pwd.trim());
				u.mobileValidated = "0";
				bindTo(u, a);
			}
		} else {
			u = byMobile(name);
			if (u == null || !u.password.equals(pwd)) return fail("UORP_INCORRECT");
		}
		return ok(t("uid", u.uid), t("username", u.mobile), t("vipFlag", u.vipFlag), t("lanId", u.lanId), t("mobile", u.mobile),
				t("mobileValidated", u.mobileValidated), t("districtCode", u.district), t("respURL", respURL(u)));
	}

	String bind(User u, Map<String, String> p) {
		if (u == null) return fail("USER_NOT_EXIST", t("respURL", ""));
		String lanId = p.getOrDefault("lanId", "").trim(), pwd = p.getOrDefault("passwd", "").trim();
		Account a = account(lanId);
		District d = a == null ? null : districts.get(a.district);
		String dist = p.getOrDefault("distCode", "");
		if (a == null || d == null || (districts.containsKey(dist) && !dist.equals(a.district))
				|| ((d.type.equals("LALN") || d.type.equals("LALP")) && !a.secret.equals(pwd))) {
			return fail("BORP_INCORRECT", t("respURL", ""));
		}
		bindTo(u, a);
		return ok(t("respURL", respURL(u)));
	}

	void bindTo(User u, Account a) {
		u.lanId = a.lanId;
		u.district = a.district;
		u.vipFlag = "1";
		if (!u.bonded) { // 首次绑定送礼包
			u.bonded = true;
			u.gift = true;
			u.timeLeft += num(settings.getOrDefault("giftMinutes", "120"), 120);
		}
	}

	String gift(User u) {
		if (u == null) return fail("USER_NOT_EXIST", "<contentMsg>" + t("successful", 0) + t("errorMsg", "USER_NOT_EXIST") + "</contentMsg>");
		String inner;
		if (!"1".equals(u.vipFlag)) {
			inner = t("successful", 0) + t("errorMsg", "NOT_BINDVIP");
		} else if (u.gift) {
			u.gift = false;
			inner = t("successful", 1) + t("errorMsg", "");
		} else {
			inner = t("successful", 0) + t("errorMsg", "ALREADY_GET");
		}
		return ok("<contentMsg>" + inner + "</contentMsg>");
	}

	String coupon(User u, Map<String, String> p) {
		String num = p.getOrDefault("couponNum", "").trim(), pwd = p.getOrDefault("couponPwd", "").trim();
		if (num.isEmpty() || pwd.isEmpty()) return fail("COUPON_PARAMS_NULL", t("num", 0));
		if (u == null) return fail("ERROR_USER_NOT_EXIST", t("num", 0));
		if (!"1".equals(u.vipFlag)) return fail("COUPON_USER_BANDVIP", t("num", 0));
		Coupon c = coupons.get(num);
		if (c == null || !c.pwd.equals(pwd)) return fail("COUPON_NOT_EXISTS", t("num", 0));
		if (c.used) return fail("COUPON_USED", t("num", 0));
		c.used = true;
		u.timeLeft += c.minutes;
		return ok(t("num", c.minutes));
	}

	String module(String code, String path, String name, boolean withChar) {
		return "<module>" + t("code", code) + t("moduleUrl", base + path) + t("name", name) + t("enabled", 1)
				+ (withChar ? "<char>" + t("RSpeedup", 1) + t("bindType", 0) + "</char>" : "") + "</module>";
	}

	/** code,url pairs; a url starting with "/" points back at this server. */
	String confs(boolean withChar, String... pairs) {
		StringBuilder sb = new StringBuilder("<configs>");
		for (int i = 0; i < pairs.length; i += 2) {
			sb.append("<conf>").append(t("code", pairs[i])).append(t("url", pairs[i + 1].startsWith("/") ? base + pairs[i + 1] : pairs[i + 1]))
					.append(withChar ? "<char></char>" : "").append("</conf>");
		}
		return sb.append("</configs>").toString();
	}

	String info(Task k, User s) {
		String n = k.gift + "分钟";
		boolean sdk = k.platform.equals("MANGO") || k.platform.equals("INMOBI"); // the app fills these from the ad SDK's answer
		return "<info>" + t("adTitle", "任务 " + k.adName) + t("adName", k.adName) + t("platform", k.platform) + t("adType", 1)
				+ t("hasGet", s != null && s.claims.containsKey(k.adName) ? 1 : 0) + t("giftName", "提速时长") + t("giftNum", k.gift)
				+ t("giftDescBefore", "浏览页面可领取" + n) + t("giftDescAfter", "已领取" + n) + t("keyWordBefore", n) + t("keyWordAfter", n)
				+ t("positionId", "") + t("imgUrl", sdk ? "" : base + "/img/" + k.adName + ".png")
				+ t("jumpUrl", sdk ? "" : base + "/page/taskad?ad=" + k.adName) + "</info>";
	}

	String act(String name, String code, String detail) {
		return "<actInfo>" + t("actName", name) + t("actCode", code) + t("actDetail", detail) + t("accessUrl", base + "/page/" + code.toLowerCase())
				+ t("bannerImg4Andr", base + "/img/" + code.toLowerCase() + ".png") + t("postionId", "") + "</actInfo>";
	}

	String adMaterials(String position) {
		StringBuilder sb = new StringBuilder();
		if (position.equals("wjts_banner_and")) {
			for (int i = 1; i <= 2; i++) {
				sb.append(material(base + "/img/banner" + i + ".png", base + "/page/banner" + i, "活动" + i));
			}
		} else if (tasks.containsKey(position)) {
			sb.append(material(base + "/img/" + position + ".png", base + "/page/taskad?ad=" + position, "任务 " + position));
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + t("msg", sb.length() > 0 ? "SUCCESS" : "NO_DATA") + "<materials>" + sb
				+ "</materials></result>";
	}

	static String material(String img, String jump, String name) {
		return "<AdMaterialPhone>" + t("imgUrl", img) + t("jumpUrl", jump) + t("name", name) + "</AdMaterialPhone>";
	}

	// ---------------------------------------------------------------- web pages, images, nodes

	static final Map<String, String> TITLES = Map.ofEntries(Map.entry("speeduphis", "提速详单"), Map.entry("faq", "提速遇到问题"),
			Map.entry("testabout", "关于测速"), Map.entry("testhis", "测速记录"), Map.entry("about", "关于我们"), Map.entry("mall", "商城"),
			Map.entry("activity", "活动"), Map.entry("checkin", "签到"), Map.entry("task", "任务"), Map.entry("taskad", "任务广告"),
			Map.entry("renew", "宽带续费"), Map.entry("breakdown", "故障报修"), Map.entry("query", "宽带查询"),
			Map.entry("accountperiod", "账期"), Map.entry("banner1", "活动1"), Map.entry("banner2", "活动2"));

	String page(String name, Map<String, String> q) {
		Map<String, String> token;
		try {
			token = decrypt(q.get("para"));
		} catch (Exception e) {
			token = new HashMap<>();
		}
		User u = byUid(token.get("uid"));
		if (u == null) u = byMobile(token.get("mobile"));
		String title = TITLES.getOrDefault(name, name);
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h2>" + esc(title) + "</h2><p>用户：" + esc(u == null ? "未登录" : u.mobile.isEmpty() ? "uid " + u.uid : u.mobile)
				+ "</p><h4>请求参数</h4><ul>");
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (!e.getKey().equals("para")) {
				sb.append("<li>").append(esc(e.getKey() + " = " + e.getValue())).append("</li>");
			}
		}
		for (Map.Entry<String, String> e : token.entrySet()) {
			sb.append("<li>token ").append(esc(e.getKey() + " = " + e.getValue())).append("</li>");
		}
		sb.append("</ul>");
		List<String> rows = new ArrayList<>();
		if (u != null) {
			switch (name) {
			case "speeduphis":
				rows = u.speedHis;
				break;
			case "testhis":
				rows = u.testHis;
				break;
			case "checkin":
				if (!LocalDate.now().toString().equals(u.lastCheckin)) {
					u.lastCheckin = LocalDate.now().toString();
					u.points += 10;
					rows.add("今日签到成功，积分 +10");
				} else {
					rows.add("今日已签到");
				}
				rows.add("积分余额：" + u.points);
				break;
			case "mall":
				rows.add("积分余额：" + u.points);
				break;
			case "task":
				for (Task k : tasks.values()) {
					rows.add(k.adName + "：" + k.gift + " 分钟，" + (u.claims.containsKey(k.adName) ? "已领取" : "未领取"));
				}
				break;
			default:
			}
		}
		if (!rows.isEmpty() || name.endsWith("his")) {
			sb.append("<h4>记录</h4><ol>");
			for (String r : rows) {
				sb.append("<li>").append(esc(r)).append("</li>");
			}
			sb.append(rows.isEmpty() ? "<li>暂无记录</li>" : "").append("</ol>");
		}
		return sb.append("</body></html>").toString();
	}

	static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
		// One flat colour per path: the hue comes from the low 8 bits of its hash, with fixed
		// saturation and brightness.
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 120; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Speed-test node: streams bytes at the line's current rate until the client stops (at most 60 s). */
	void node(HttpExchange ex) throws IOException {
		// Used when the caller's address matches no seeded account.
		int kbit = 20480;
		String ip = ex.getRemoteAddress().getAddress().getHostAddress();
		synchronized (this) {
			for (Account a : accounts) {
				if (a.ip.equals(ip)) {
					User u = byLanId(a.lanId);
					kbit = u != null && active(u) ? u.rate : a.realRate;
					break;
				}
			}
		}
		// kbit to bytes is ×1024/8 = ×128, so 20480 kbit/s is 2,621,440 bytes/s. After each 8 KB
		// chunk the loop sleeps for as long as the sent count runs ahead of that pace. Math.max
		// keeps a rate of 0 from dividing by zero.
		long bytesPerSec = Math.max(1, kbit) * 128L, sent = 0, start = System.currentTimeMillis();
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, 0);
		byte[] chunk = new byte[8192];
		try (OutputStream out = ex.getResponseBody()) {
			while (System.currentTimeMillis() - start < 60000) {
				out.write(chunk);
				sent += chunk.length;
				long ahead = sent * 1000 / bytesPerSec - (System.currentTimeMillis() - start);
				if (ahead > 0) {
					Thread.sleep(ahead);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the client stopped reading
		}
	}
}
