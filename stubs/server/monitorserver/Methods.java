// Stand-in for the monitoring web service, written for this project: the web-service methods.
// Each takes the call's parameters in0..in7 and returns the JSON the app's model parses.
package monitorserver;

import static monitorserver.MonitorServer.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Methods {
	// ---- account ----

	/** in0 user, in1 MD5 password, in2 language, in3 client type, in4 OS, in5 app version. */
	static JSONObject login(Map<String, String> p, Map<String, String> headers) {
		JSONObject u = user(p.get("in0"));
		JSONObject rules = data().getJSONObject("login");
		int total = rules.getIntValue("failTotalTimes"), hours = rules.getIntValue("failTimeOutHours");
		if (u == null)
			return res(-6);
		long now = System.currentTimeMillis();
		if (u.getLongValue("lockedUntil") > now)
			return fails(res(-8), total, total, hours);
		if (u.getLongValue("lockedUntil") != 0) { // the lockout is over
			u.put("lockedUntil", 0);
			u.put("failTimes", 0);
		}
		if (!u.getString("password").equalsIgnoreCase(String.valueOf(p.get("in1")))) {
			int n = u.getIntValue("failTimes") + 1;
			u.put("failTimes", n);
			if (n >= total)
				u.put("lockedUntil", now + hours * 3600_000L);
			return fails(res(-6), n, total, hours);
		}
		u.put("failTimes", 0);
		String name = u.getString("username");
		JSONObject r = res(u.getBooleanValue("mustChangePassword") ? 1 : 0,
				u.getBooleanValue("mustChangePassword") ? "please change your password" : "success");
		r.put("validateToken", newToken(name));
		r.put("cocaId", u.get("cocaId"));
		r.put("centerDevice", u.get("centerDevice"));
		int last = 0;
		for (JSONObject a : alarmsOf(name, null))
			last = Math.max(last, a.getIntValue("alarmId"));
		r.put("alarmId", last);
		r.put("mainPhone", u.get("mainPhone"));
		r.put("servicePhone", data().get("servicePhone"));
		fails(r, 0, total, hours);
		JSONObject app = data().getJSONObject("app");
		r.put("needUpdate", newer(app.getString("version"), p.get("in5")));
		r.put("updateLink", app.getString("updateLink"));
		headers.put("Set-Cookie", "JSESSIONID=" + Long.toHexString(RND.nextLong()).toUpperCase());
		return r;
	}

	static JSONObject fails(JSONObject r, int times, int total, int hours) {
		r.put("loginFailTimes", times);
		r.put("loginFailTotalTimes", total);
		r.put("loginFailTimeOut", hours);
		return r;
	}

	/** True when version a is later than b ("1.10" after "1.9"); a missing b is older than all. */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\D+"), y = b == null ? new String[0] : b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : null, 0) - num(i < y.length ? y[i] : null, 0);
			if (d != 0)
				return d > 0;
		}
		return false;
	}

	/** in0 user, in1 token. */
	static JSONObject logout(Map<String, String> p) {
		int s = session(p.get("in0"), p.get("in1"));
		if (s == -2)
			return res(s);
		MonitorServer.logout(p.get("in0"), p.get("in1"));
		return res(0);
	}

	/** in0 user: a 6-digit code, valid 10 minutes, "sent" to the user's phone (the log). */
	static JSONObject sendCode(Map<String, String> p) {
		JSONObject u = user(p.get("in0"));
		if (u == null)
			return res(-1, "no such user");
		String code = String.format("%06d", RND.nextInt(1_000_000));
		u.put("code", code);
		u.put("codeExpires", System.currentTimeMillis() + 10 * 60_000L);
		u.put("smsSent", u.getIntValue("smsSent") + 1);
		log("SMS to " + u.getString("mainPhone") + ": verification code for " + u.getString("username") + " is "
				+ code + ", valid 10 minutes");
		return res(0);
	}

	/** in0 old MD5, in1 new MD5, in2 code, in3 user, in4 token, in5 flag (1 change, 2 reset by code). */
	static JSONObject setPassword(Map<String, String> p) {
		JSONObject u = user(p.get("in3"));
		String neu = p.get("in1");
		if (u == null || neu == null || !neu.matches("[0-9a-fA-F]{32}"))
			return res(-1);
		String flag = p.get("in5");
		if ("1".equals(flag)) {
			int s = session(p.get("in3"), p.get("in4"));
			if (s != 0)
				return res(s);
			if (!u.getString("password").equalsIgnoreCase(String.valueOf(p.get("in0"))))
				return res(-6, "wrong old password");
		} else if ("2".equals(flag)) {
			if (u.getString("code") == null || !u.getString("code").equals(p.get("in2"))
					|| u.getLongValue("codeExpires") < System.currentTimeMillis())
				return res(-4);
			u.put("codeExpires", 0); // used
			u.put("failTimes", 0);
			u.put("lockedUntil", 0);
		} else {
			return res(-1);
		}
		u.put("password", neu.toLowerCase());
		u.put("mustChangePassword", false);
		return res(0);
	}

	/** in0 user, in1 token. */
	static JSONObject packageInfo(Map<String, String> p) {
		JSONObject u = user(p.get("in0"));
		JSONObject pk = u.getJSONObject("packages");
		JSONObject set = new JSONObject(true);
		set.put("packageSetList", pk.get("packageSetList"));
		set.put("ProductPackageList", pk.get("productPackageList")); // capitalised, as the service sends it
		set.put("serviceList", pk.get("serviceList"));
		JSONObject st = new JSONObject(true);
		st.put("userName", u.getString("username"));
		st.put("date", Integer.parseInt(LocalDate.now().toString().substring(0, 7).replace("-", "")));
		st.put("smsUsedNumber", pk.getJSONObject("usage").getIntValue("smsUsedNumber") + u.getIntValue("smsSent"));
		st.put("alarmUsedNumber", alarmsOf(u.getString("username"), null).size());
		st.put("diskSpaceUsedNumber", pk.getJSONObject("usage").getIntValue("diskSpaceUsedNumber"));
		JSONArray stats = new JSONArray();
		stats.add(st);
		set.put("userStatisList", stats);
		JSONObject r = res(0);
		r.put("userSet", set);
		return r;
	}

	/** in0 app version, in1 user, in2 token. */
	static JSONObject checkVersion(Map<String, String> p) {
		JSONObject app = data().getJSONObject("app");
		JSONObject r = res(0);
		r.put("needUpdate", newer(app.getString("version"), p.get("in0")));
		r.put("version", app.getString("version"));
		r.put("updateLink", app.getString("updateLink"));
		return r;
	}

	// ---- cameras ----

	/** in0 0, in1 0, in2 user, in3 token. */
	static JSONObject channels(Map<String, String> p) {
		JSONArray arr = new JSONArray();
		for (JSONObject c : cameras(p.get("in2"))) {
			JSONObject f = new JSONObject(true);
			f.put("frontendId", c.get("frontendId"));
			f.put("frontendName", c.get("name"));
			f.put("frontendAuthname", c.get("authName"));
			f.put("frontendType", c.get("frontendType"));
			f.put("frontendTypeCode", c.get("frontendType"));
			f.put("onlineStatus", c.get("online"));
			f.put("frontendIndex", arr.size() + 1);
			f.put("sipUid", c.get("sipUid"));
			f.put("channelName", c.get("channelName"));
			f.put("channelId", c.get("channelId"));
			f.put("enablePtz", c.get("ptz"));
			arr.add(f);
		}
		JSONObject r = res(0);
		r.put("frontendChannelArr", arr);
		return r;
	}

	/** in0 user, in1 token, in2 sipUid, in3 the app's RSA public key (Base64 X.509). */
	static JSONObject rtsp(Map<String, String> p) {
		JSONObject c = camera(p.get("in0"), p.get("in2"));
		if (c == null || c.getIntValue("online") != 1)
			return res(-3);
		String key = p.get("in3") == null ? null : encrypt(c.getString("streamKey"), p.get("in3"));
		if (key == null)
			return res(-1, "bad public key");
		JSONObject r = res(0);
		r.put("rtspUrl", "rtsp://127.0.0.1:554/live/" + c.getString("sipUid"));
		r.put("EncryptString", key);
		return r;
	}

	/** in0 user, in1 token, in2 frontendAuthname, in3 command, in4 cocaModuleId, in5 channel number. */
	static JSONObject ptz(Map<String, String> p) {
		String user = p.get("in0");
		JSONObject cam = null;
		for (JSONObject c : cameras(user))
			if (c.getString("authName").equals(p.get("in2")) && channel(c.getString("sipUid")) != null
					&& num(channel(c.getString("sipUid"))) == num(p.get("in5"), -1))
				cam = c;
		if (cam == null || cam.getIntValue("online") != 1)
			return res(-3);
		if (cam.getIntValue("ptz") == 0)
			return res(-5, "this camera has no pan/tilt");
		if (!PTZ.contains(p.get("in3")) || (p.get("in4") != null
				&& !p.get("in4").equals(String.valueOf(user(user).get("cocaId")))))
			return res(-1);
		JSONObject e = new JSONObject(true);
		e.put("time", TF.format(LocalDateTime.now()));
		e.put("user", user);
		e.put("sipUid", cam.getString("sipUid"));
		e.put("command", p.get("in3"));
		data().getJSONArray("ptzLog").add(e);
		return res(0);
	}

	// ---- alarms and recordings ----

	/** The user's alarms, optionally on one camera, newest first. */
	static List<JSONObject> alarmsOf(String user, String sip) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : data().getJSONArray("alarmList")) {
			JSONObject a = (JSONObject) o;
			if (camera(user, a.getString("sipUid")) != null && (sip == null || sip.equals(a.getString("sipUid"))))
				list.add(a);
		}
		list.sort(BY_TIME.reversed());
		return list;
	}

	/** The user's recordings kept in storage, optionally on one camera, overlapping [from, to], oldest first. */
	static List<JSONObject> recordsOf(String user, String sip, String storage, LocalDateTime from, LocalDateTime to) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : data().getJSONArray("recordList")) {
			JSONObject r = (JSONObject) o;
			if (camera(user, r.getString("sipUid")) != null && (sip == null || sip.equals(r.getString("sipUid")))
					&& storage.equals(r.getString("storage")) && at(r, "startTime").isBefore(to)
					&& at(r, "endTime").isAfter(from))
				list.add(r);
		}
		list.sort(Comparator.comparing(r -> r.getString("startTime")));
		return list;
	}

	/** An alarm as the app reads it; its recordings are those within 5 minutes of it. */
	static JSONObject alarmOut(String user, JSONObject a) {
		JSONObject cam = camera(user, a.getString("sipUid"));
		LocalDateTime t = at(a, "alarmTime");
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "alarmId", "sipUid", "typeCode", "rankCode", "typeName", "rankName",
				"alarmMemo", "alarmTime" })
			o.put(k, a.get(k));
		o.put("nickname", cam.getString("name"));
		o.put("channelName", cam.getString("channelName"));
		o.put("hasRecord", near(user, a.getString("sipUid"), "cloud", t).isEmpty() ? 0 : 1);
		o.put("hasSdRecord", near(user, a.getString("sipUid"), "sd", t).isEmpty() ? 0 : 1);
		return o;
	}

	static List<JSONObject> near(String user, String sip, String storage, LocalDateTime t) {
		return recordsOf(user, sip, storage, t.minusMinutes(5), t.plusMinutes(5));
	}

	static String sip(String s) {
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}

	/** in0 user, in1 token, in2 page (from 1), in3 page size, in4 sipUid (none = all), in5 start, in6 end. */
	static JSONObject alarms(Map<String, String> p) {
		String user = p.get("in0");
		LocalDateTime from = time(p.get("in5"), LocalDateTime.MIN), to = time(p.get("in6"), LocalDateTime.MAX);
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject a : alarmsOf(user, sip(p.get("in4")))) {
			LocalDateTime t = at(a, "alarmTime");
			if (!t.isBefore(from) && !t.isAfter(to))
				all.add(a);
		}
		JSONArray page = new JSONArray();
		JSONObject r = paged(all, num(p.get("in2"), 1), num(p.get("in3"), 20), page);
		for (int i = 0; i < page.size(); i++)
			page.set(i, alarmOut(user, page.getJSONObject(i)));
		r.put("alarmInfoList", page);
		return r;
	}

	/** Fills page with one page of list; the result carries pageCount. */
	static JSONObject paged(List<JSONObject> list, int page, int size, JSONArray out) {
		if (size <= 0)
			size = 20;
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(list.size(), page * size); i++)
			out.add(list.get(i));
		JSONObject r = res(0);
		r.put("pageCount", (list.size() + size - 1) / size);
		return r;
	}

	/** in0 user, in1 token: the user's alarms not pushed yet, each delivered once, oldest first. */
	static JSONObject push(Map<String, String> p) {
		String user = p.get("in0");
		JSONArray out = new JSONArray();
		List<JSONObject> list = alarmsOf(user, null);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (!list.get(i).getBooleanValue("pushed")) {
				list.get(i).put("pushed", true);
				out.add(alarmOut(user, list.get(i)));
			}
		}
		JSONObject r = res(0);
		r.put("pageCount", 1);
		r.put("alarmInfoList", out);
		return r;
	}

	static JSONObject recordResult(JSONObject r, List<JSONObject> records) {
		JSONArray arr = new JSONArray();
		for (JSONObject rec : records) {
			JSONObject o = new JSONObject(true);
			o.put("startTime", rec.get("startTime"));
			o.put("endTime", rec.get("endTime"));
			arr.add(o);
		}
		if (!r.containsKey("pageCount"))
			r.put("pageCount", 1);
		r.put("recordArr", arr);
		return r;
	}

	/** in0 user, in1 token, in2 page, in3 page size, in4 sipUid, in5 start, in6 end: cloud recordings. */
	static JSONObject cloudRecords(Map<String, String> p) {
		String user = p.get("in0");
		List<JSONObject> all = recordsOf(user, sip(p.get("in4")), "cloud", time(p.get("in5"), LocalDateTime.MIN),
				time(p.get("in6"), LocalDateTime.MAX));
		JSONArray page = new JSONArray();
		JSONObject r = paged(all, num(p.get("in2"), 1), num(p.get("in3"), 20), page);
		return recordResult(r, page.toJavaList(JSONObject.class));
	}

	/** in0 user, in1 token, in2 sipUid, in3 start, in4 end, in5 record type (3 = SD card): read from the camera. */
	static JSONObject sdRecords(Map<String, String> p) {
		String user = p.get("in0");
		String sip = sip(p.get("in2"));
		JSONObject c = sip == null ? null : camera(user, sip);
		if (c == null || c.getIntValue("online") != 1)
			return res(-3);
		return recordResult(res(0), recordsOf(user, sip, "sd", time(p.get("in3"), LocalDateTime.MIN),
				time(p.get("in4"), LocalDateTime.MAX)));
	}

	/** in0 user, in1 token, in2 alarm time, in3 sipUid: the recordings around an alarm. */
	static JSONObject alarmRecords(Map<String, String> p, String storage) {
		String user = p.get("in0");
		JSONObject c = camera(user, p.get("in3"));
		if (c == null || ("sd".equals(storage) && c.getIntValue("online") != 1))
			return res(-3);
		LocalDateTime t = time(p.get("in2"), null);
		if (t == null)
			return res(-1);
		return recordResult(res(0), near(user, c.getString("sipUid"), storage, t));
	}

	// ---- the centre device: scene, rooms, smart devices ----

	static JSONObject centre(String user, String authName) {
		JSONObject c = find(data().getJSONArray("centres"), "authName", authName);
		return c != null && user.equals(c.getString("owner")) ? c : null;
	}

	/** in0 user, in1 token, in2 centre device, in3 GET or SET, in4 scene (0, 1 or 2). */
	static JSONObject scene(Map<String, String> p) {
		JSONObject c = centre(p.get("in0"), p.get("in2"));
		if (c == null)
			return res(-3);
		if ("SET".equals(p.get("in3"))) {
			int v = num(p.get("in4"), -1);
			if (v < 0 || v > 2)
				return res(-1);
			c.put("scene", v);
		} else if (!"GET".equals(p.get("in3"))) {
			return res(-1);
		}
		JSONObject r = res(0);
		r.put("defenceStatus", c.getIntValue("scene"));
		return r;
	}

	/** in0 user, in1 token, in2 centre device, in3 GET, in4 location, in5 0, in6 remark. */
	static JSONObject rooms(Map<String, String> p) {
		JSONObject c = centre(p.get("in0"), p.get("in2"));
		if (c == null)
			return res(-3);
		if (!"GET".equals(p.get("in3")))
			return res(-1);
		JSONObject r = res(0);
		r.put("locateList", c.getJSONArray("rooms"));
		return r;
	}

	/** in0 user, in1 token, in2 centre device, in3 0, in4 room relId (0 = all), in5 0. */
	static JSONObject devices(Map<String, String> p) {
		JSONObject c = centre(p.get("in0"), p.get("in2"));
		if (c == null)
			return res(-3);
		int room = num(p.get("in4"), 0);
		JSONArray arr = new JSONArray();
		for (Object o : c.getJSONArray("devices")) {
			JSONObject d = (JSONObject) o;
			if (room != 0 && d.getIntValue("locateId") != room)
				continue;
			JSONObject out = new JSONObject(true);
			for (String k : new String[] { "id", "type", "devAddr", "remark", "locateId", "existStatus", "slaveInfo" })
				out.put(k, d.get(k));
			arr.add(out);
		}
		JSONObject r = res(0);
		r.put("devList", arr);
		r.put("endFlag", "1");
		return r;
	}

	/** The user's (in0) centre (in2) device at address in3, if it is there and online. */
	static JSONObject device(Map<String, String> p) {
		JSONObject c = centre(p.get("in0"), p.get("in2"));
		JSONObject d = c == null ? null : find(c.getJSONArray("devices"), "devAddr", p.get("in3"));
		return d != null && d.getIntValue("existStatus") == 1 ? d : null;
	}

	/** in0 user, in1 token, in2 centre device, in3 device address, in4 command (4 = read state). */
	static JSONObject deviceStatus(Map<String, String> p) {
		JSONObject d = device(p);
		if (d == null)
			return res(-3);
		if (!"4".equals(p.get("in4")))
			return res(-1);
		return d.containsKey("state") || d.containsKey("curtains") ? status(d, res(0)) : res(-5);
	}

	/** A switch's ways as a decimal bit number, or the curtains' states ("open", "closed", "stopped"). */
	static JSONObject status(JSONObject d, JSONObject r) {
		JSONArray curtains = d.getJSONArray("curtains");
		if (d.containsKey("state")) {
			r.put("devStatus1", String.valueOf(d.getIntValue("state")));
		} else if (curtains != null) {
			r.put("devStatus1", curtains.getString(0));
			if (curtains.size() > 1)
				r.put("slaveStatus2", curtains.getString(1));
		}
		return r;
	}

	/**
	 * in0 user, in1 token, in2 centre device, in3 device address, in4 device type, in5 command,
	 * in6 p1, in7 p2. Commands: 5 switch states (p2 = the ways' bits as a decimal number);
	 * 13/14/15 open/close/stop a curtain (p2 = curtain 1 or 2); 7 infrared key p1, learned when
	 * p2 is 1 and sent when p2 is 2 (only a learned key can be sent).
	 */
	static JSONObject deviceCommand(Map<String, String> p) {
		JSONObject d = device(p);
		if (d == null)
			return res(-3);
		int type = d.getIntValue("type");
		if (num(p.get("in4"), -1) != type)
			return res(-1, "wrong device type");
		String cmd = String.valueOf(p.get("in5")), p1 = p.get("in6"), p2 = p.get("in7");
		JSONObject r = res(0);
		if ("5".equals(cmd)) {
			if (!d.containsKey("state"))
				return res(-5);
			int v = num(p2, -1);
			if (v < 0 || v >= (1 << num(d.getString("slaveInfo"), 1)))
				return res(-1);
			d.put("state", v);
		} else if ("13".equals(cmd) || "14".equals(cmd) || "15".equals(cmd)) {
			JSONArray curtains = d.getJSONArray("curtains");
			if (curtains == null)
				return res(-5);
			int i = num(p2, 0);
			if (i < 1 || i > curtains.size())
				return res(-1);
			curtains.set(i - 1, "13".equals(cmd) ? "open" : "14".equals(cmd) ? "closed" : "stopped");
		} else if ("7".equals(cmd)) {
			JSONArray keys = d.getJSONArray("learnedKeys");
			if (keys == null)
				return res(-5);
			if (p1 == null || p1.trim().isEmpty())
				return res(-1);
			if ("1".equals(p2)) {
				if (!keys.contains(p1))
					keys.add(p1);
			} else if ("2".equals(p2)) {
				if (!keys.contains(p1))
					return res(-5, "key " + p1 + " not learned");
				d.put("lastSent", p1);
			} else {
				return res(-1);
			}
		} else {
			return res(-1, "unknown command " + cmd);
		}
		return status(d, r);
	}
}
