// Stand-in for the monitoring web service (SOAP 1.1 at /MonitorWS/WebService/CDMService), written
// for this project. It serves loopback only, keeps its state in memory from stubs/server/data.json
// (or the file named by the system property monitor.server.data), and answers each method with
// the JSON the app's models parse.
package monitorserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Plain HTTP/1.1 on a ServerSocket, one connection per request: the JDK's HttpServer writes
 * "Set-cookie", and the app only keeps a header named exactly "Set-Cookie".
 * Result codes: 0 ok, 1 logged in but must change the password, -1 bad request or unknown user,
 * -2 session timed out (unknown or logged-out token), -3 device not found or offline,
 * -4 wrong or expired verification code, -5 not supported by the device, -6 wrong user name or
 * password, -7 logged in elsewhere (a later login replaced the token), -8 locked out.
 */
public class MonitorServer {
	static final String PATH = "/MonitorWS/WebService/CDMService";
	static final DateTimeFormatter TF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Pattern TIME = Pattern.compile(
			"(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");
	static final List<String> PTZ = Arrays.asList("upLeft", "up", "upright", "left", "right",
			"downLeft", "down", "downright", "stop");
	static final SecureRandom RND = new SecureRandom();

	private static ServerSocket socket;
	private static Thread acceptor;
	private static JSONObject state;
	private static final Map<String, String> tokens = new HashMap<>(); // token -> user
	private static final Map<String, String> current = new HashMap<>(); // user -> live token

	// ---- API for the tests and the start command ----

	/** Starts on 127.0.0.1 at a free port with fresh data; stops any earlier one. */
	public static String start() {
		return start(0);
	}

	public static synchronized String start(int port) {
		stop();
		try {
			load();
			socket = new ServerSocket();
			socket.setReuseAddress(true); // a restart takes the same port at once
			socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		} catch (IOException e) {
			throw new IllegalStateException("monitor server: " + e.getMessage(), e);
		}
		final ServerSocket ss = socket;
		acceptor = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Socket c = ss.accept();
					Thread t = new Thread(() -> serve(c), "monitorserver-call");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "monitorserver");
		acceptor.setDaemon(true);
		acceptor.start();
		String address = "127.0.0.1:" + ss.getLocalPort();
		log("listening on " + address);
		return address;
	}

	public static synchronized void stop() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
			try {
				acceptor.join(2000); // the port is free once its blocked accept has ended
			} catch (InterruptedException e) {
			}
		}
	}

	/** The last verification code sent to the user's phone, or null. */
	public static synchronized String lastCode(String user) {
		JSONObject u = user(user);
		return u == null ? null : u.getString("code");
	}

	/** A copy of the live state: users, cameras, alarmList, recordList, centres, ptzLog. */
	public static synchronized JSONObject state() {
		return JSON.parseObject(JSON.toJSONString(state));
	}

	// ---- data ----

	static void load() throws IOException {
		String file = System.getProperty("monitor.server.data", "stubs/server/data.json");
		state = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		tokens.clear();
		current.clear();
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
		JSONArray alarms = new JSONArray();
		for (Object o : state.getJSONArray("alarms")) {
			JSONObject spec = (JSONObject) o;
			for (LocalDateTime t : series(spec, now)) {
				JSONObject a = new JSONObject(true);
				a.put("alarmId", alarms.size() + 1);
				a.put("sipUid", spec.getString("camera"));
				a.put("alarmTime", TF.format(t));
				for (String k : new String[] { "typeCode", "typeName", "rankCode", "rankName" })
					a.put(k, spec.get(k));
				a.put("alarmMemo", spec.getString("memo"));
				a.put("pushed", spec.getBooleanValue("pushed") || !spec.containsKey("pushed"));
				alarms.add(a);
			}
		}
		state.put("alarmList", alarms);
		JSONArray records = new JSONArray();
		for (Object o : state.getJSONArray("recordings")) {
			JSONObject spec = (JSONObject) o;
			for (LocalDateTime t : series(spec, now)) {
				JSONObject r = new JSONObject(true);
				r.put("sipUid", spec.getString("camera"));
				r.put("storage", spec.getString("storage"));
				r.put("startTime", TF.format(t));
				r.put("endTime", TF.format(t.plusMinutes(spec.getIntValue("minutes"))));
				records.add(r);
			}
		}
		state.put("recordList", records);
		state.put("ptzLog", new JSONArray());
	}

	/** The times a spec describes: today + day at time (or minutesAgo), repeated every n minutes. */
	static List<LocalDateTime> series(JSONObject spec, LocalDateTime now) {
		LocalDateTime t = spec.containsKey("minutesAgo") ? now.minusMinutes(spec.getIntValue("minutesAgo"))
				: now.toLocalDate().plusDays(spec.getIntValue("day")).atTime(LocalTime.parse(spec.getString("time")));
		List<LocalDateTime> list = new ArrayList<>();
		int n = Math.max(1, spec.getIntValue("repeat"));
		for (int i = 0; i < n; i++)
			list.add(t.plusMinutes((long) i * spec.getIntValue("everyMinutes")));
		return list;
	}

	/** The live state, for Methods. */
	static JSONObject data() {
		return state;
	}

	static JSONObject user(String name) {
		return find(state == null ? null : state.getJSONArray("users"), "username", name);
	}

	static JSONObject find(JSONArray arr, String key, Object value) {
		if (arr == null || value == null)
			return null;
		for (Object o : arr)
			if (String.valueOf(value).equals(String.valueOf(((JSONObject) o).get(key))))
				return (JSONObject) o;
		return null;
	}

	static List<JSONObject> cameras(String user) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : state.getJSONArray("cameras"))
			if (user.equals(((JSONObject) o).getString("owner")))
				list.add((JSONObject) o);
		return list;
	}

	static JSONObject camera(String user, String sip) {
		JSONObject c = find(state.getJSONArray("cameras"), "sipUid", sip);
		return c != null && user.equals(c.getString("owner")) ? c : null;
	}

	/** The two characters before the last '_' of a sipUid, as the app's Frontend reads them. */
	static String channel(String sip) {
		int i = sip.lastIndexOf('_');
		return i > 2 ? sip.substring(i - 2, i) : null;
	}

	// ---- HTTP and SOAP ----

	static void serve(Socket c) {
		try (Socket s = c) {
			s.setSoTimeout(15000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				int i = h.indexOf(':');
				if (i > 0)
					headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
			}
			if (!"POST".equals(request[0]) || request.length < 2 || !request[1].startsWith(PATH)) {
				reply(out, "404 Not Found", "text/plain", "no such service\n", null);
				return;
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			Map<String, String> extra = new HashMap<>();
			String method = null;
			String xml;
			try {
				Element call = body(body);
				method = call.getLocalName().trim();
				Map<String, String> p = new HashMap<>();
				for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element)
						p.put(n.getLocalName(), isNull((Element) n) ? null : n.getTextContent());
				JSONObject result;
				synchronized (MonitorServer.class) {
					result = dispatch(method, p, extra);
				}
				if (result == null) {
					reply(out, "500 Internal Server Error", "text/xml;charset=utf-8",
							fault("No such operation '" + method + "'"), null);
					log(method + ": unknown method");
					return;
				}
				log(method + " " + p.get("in0") + " -> " + result.get("resultCode"));
				xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ns1:"
						+ method + "Response xmlns:ns1=\"" + esc(call.getNamespaceURI()) + "\"><ns1:out>"
						+ esc(result.toJSONString()) + "</ns1:out></ns1:" + method + "Response></soap:Body></soap:Envelope>";
			} catch (Exception e) {
				reply(out, "500 Internal Server Error", "text/xml;charset=utf-8", fault("Bad request: " + e), null);
				log((method == null ? "request" : method) + ": " + e);
				return;
			}
			reply(out, "200 OK", "text/xml;charset=utf-8", xml, extra);
		} catch (IOException e) {
			log("connection: " + e);
		}
	}

	/** The element inside soap:Body. */
	static Element body(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()); // report by exception, not on stderr
		Element env = b.parse(new ByteArrayInputStream(body)).getDocumentElement();
		for (Node n = env.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "Body".equals(n.getLocalName()))
				for (Node m = n.getFirstChild(); m != null; m = m.getNextSibling())
					if (m instanceof Element)
						return (Element) m;
		throw new IllegalArgumentException("no call in soap Body");
	}

	static boolean isNull(Element e) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			if (("null".equals(a.getLocalName()) || "nil".equals(a.getLocalName())) && "true".equals(a.getNodeValue()))
				return true;
		}
		return false;
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c == -1)
				throw new IOException("connection closed mid-request");
			if (c != '\r')
				b.write(c);
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	static void reply(OutputStream out, String status, String type, String text, Map<String, String> extra)
			throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append("\r\nContent-Type: ").append(type)
				.append("\r\nContent-Length: ").append(b.length).append("\r\nConnection: close\r\n");
		if (extra != null)
			for (Map.Entry<String, String> e : extra.entrySet())
				h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		out.write(h.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(b);
		out.flush();
	}

	static String fault(String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
				+ esc(message) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	static void log(String s) {
		System.out.println("[monitorserver] " + s);
	}

	// ---- the methods ----

	static final List<String> CALLS = Arrays.asList("userLoginAsJson", "userLogout", "resetPassword", "setPassword",
			"getUserPackageInfo", "checkAppVersion", "getFrontendChannelsAsJsonNew", "getRtspUrlBySip",
			"ptzControlMorePara", "getAlarms", "AlarmQueryProcessAsJson", "getCdmRecordsAsJson",
			"GetDeviceRecordAsJson", "GetAlarmRecordAsJson", "GetAlarmSdRecordAsJson", "wireSceneProcessAsJson",
			"IrLocateProcess", "SmartDeviceList", "DeviceStatusProcessAsJson", "DevCommandProcessMore");

	/**
	 * The reply JSON, or null for an unknown method. All but the first four need the user's live
	 * token: user and token are in0 and in1, except for the channel list (in2, in3) and the
	 * version check (in1, in2). Bad numbers or times give -1.
	 */
	static JSONObject dispatch(String method, Map<String, String> p, Map<String, String> headers) {
		int call = CALLS.indexOf(method);
		if (call < 0)
			return null;
		if (call >= 4) {
			int at = method.equals("getFrontendChannelsAsJsonNew") ? 2 : method.equals("checkAppVersion") ? 1 : 0;
			int s = session(p.get("in" + at), p.get("in" + (at + 1)));
			if (s != 0)
				return res(s);
		}
		try {
			switch (method) {
			case "userLoginAsJson": return Methods.login(p, headers);
			case "userLogout": return Methods.logout(p);
			case "resetPassword": return Methods.sendCode(p);
			case "setPassword": return Methods.setPassword(p);
			case "getUserPackageInfo": return Methods.packageInfo(p);
			case "checkAppVersion": return Methods.checkVersion(p);
			case "getFrontendChannelsAsJsonNew": return Methods.channels(p);
			case "getRtspUrlBySip": return Methods.rtsp(p);
			case "ptzControlMorePara": return Methods.ptz(p);
			case "getAlarms": return Methods.alarms(p);
			case "AlarmQueryProcessAsJson": return Methods.push(p);
			case "getCdmRecordsAsJson": return Methods.cloudRecords(p);
			case "GetDeviceRecordAsJson": return Methods.sdRecords(p);
			case "GetAlarmRecordAsJson": return Methods.alarmRecords(p, "cloud");
			case "GetAlarmSdRecordAsJson": return Methods.alarmRecords(p, "sd");
			case "wireSceneProcessAsJson": return Methods.scene(p);
			case "IrLocateProcess": return Methods.rooms(p);
			case "SmartDeviceList": return Methods.devices(p);
			case "DeviceStatusProcessAsJson": return Methods.deviceStatus(p);
			default: return Methods.deviceCommand(p);
			}
		} catch (IllegalArgumentException | java.time.DateTimeException e) {
			return res(-1, "bad parameter: " + e.getMessage());
		}
	}

	static JSONObject res(int code, String message) {
		JSONObject o = new JSONObject(true);
		o.put("resultCode", code);
		o.put("resultMessage", message);
		return o;
	}

	static final Map<Integer, String> MESSAGES = new HashMap<>();
	static {
		MESSAGES.put(0, "success");
		MESSAGES.put(-1, "bad request");
		MESSAGES.put(-2, "session timed out, please log in again");
		MESSAGES.put(-3, "device not found or offline");
		MESSAGES.put(-4, "wrong or expired verification code");
		MESSAGES.put(-5, "not supported by this device");
		MESSAGES.put(-6, "wrong user name or password");
		MESSAGES.put(-7, "logged in elsewhere");
		MESSAGES.put(-8, "too many failed logins, locked");
	}

	static JSONObject res(int code) {
		return res(code, MESSAGES.get(code));
	}

	/** 0 for the user's live token, -7 for one a later login replaced, -2 otherwise. */
	static int session(String user, String token) {
		String owner = token == null ? null : tokens.get(token);
		if (owner == null || !owner.equals(user))
			return -2;
		return token.equals(current.get(user)) ? 0 : -7;
	}

	static String newToken(String user) {
		String token = new java.math.BigInteger(128, RND).toString(16);
		tokens.put(token, user);
		current.put(user, token);
		return token;
	}

	static void logout(String user, String token) {
		tokens.remove(token);
		current.remove(user, token);
	}

	/** A request time "yyyy-MM-dd[ HH:mm[:ss]]"; hour 24 is the next midnight. Null gives dflt. */
	static LocalDateTime time(String s, LocalDateTime dflt) {
		if (s == null || s.trim().isEmpty())
			return dflt;
		Matcher m = TIME.matcher(s.trim());
		if (!m.matches())
			throw new IllegalArgumentException("time " + s);
		LocalDateTime t = LocalDate.of(num(m.group(1)), num(m.group(2)), num(m.group(3))).atStartOfDay();
		return t.plusHours(num(m.group(4))).plusMinutes(num(m.group(5))).plusSeconds(num(m.group(6)));
	}

	static int num(String s) {
		return s == null ? 0 : Integer.parseInt(s.trim());
	}

	static int num(String s, int dflt) {
		return s == null || s.trim().isEmpty() ? dflt : Integer.parseInt(s.trim());
	}

	static LocalDateTime at(JSONObject o, String key) {
		return LocalDateTime.parse(o.getString(key), TF);
	}

	/** The stream key encrypted with the app's Base64 X.509 RSA key, as Base64; null if the key is bad. */
	static String encrypt(String text, String publicKey) {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey))));
			return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	static final Comparator<JSONObject> BY_TIME = Comparator.comparing(o -> o.getString("alarmTime"));
}
