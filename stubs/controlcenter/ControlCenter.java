// A stand-in for the home control center: one JSON CMD a line over TCP on 127.0.0.1, the home read from a data file.
package controlcenter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlCenter {
	public final JsonObject home;
	private final int port;
	private ServerSocket server;
	private Thread acceptor;
	private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	private final Map<String, JsonObject> last = new ConcurrentHashMap<String, JsonObject>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

	public ControlCenter(int port, File dataFile) throws IOException {
		this.port = port;
		Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
		try {
			home = JsonParser.parseReader(r).getAsJsonObject();
		} finally {
			r.close();
		}
	}

	public void start() throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = new Thread() {
			public void run() {
				try {
					while (true) {
						Conn c = new Conn(server.accept());
						conns.add(c);
						c.start();
					}
				} catch (IOException e) {
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() {
		try {
			server.close();
			acceptor.join();
		} catch (Exception e) {
		}
		for (Conn c : conns) c.close();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The element of list (areas, devices, timers, alarms, ...) with that id, or null. */
	public synchronized JsonObject get(String list, int id) {
		for (JsonElement e : home.getAsJsonArray(list))
			if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
		return null;
	}

	/** The last CMD received with that url, with the answer it got. */
	public JsonObject last(String url) {
		return last.get(url);
	}

	public Map<String, byte[]> getUploads() {
		return uploads;
	}

	/** Adds an unconfirmed record of level 1 to 3 in the first area and tells every logged-in client. */
	public int raiseAlarm(int level, String name) {
		int id;
		synchronized (this) {
			id = nextId("alarms");
			JsonObject a = new JsonObject();
			a.addProperty("id", id);
			a.addProperty("eventId", level + "|" + home.getAsJsonArray("areas").get(0).getAsJsonObject().get("name").getAsString() + "|" + name + "|无|000|" + name);
			a.addProperty("name", name);
			a.addProperty("beginTime", String.valueOf(System.currentTimeMillis()));
			home.getAsJsonArray("alarms").add(a);
		}
		push("UPDATE_ALERTS", String.valueOf(id));
		return id;
	}

	class Conn extends Thread {
		final Socket s;
		final PrintWriter out;
		volatile String user;

		Conn(Socket s) throws IOException {
			this.s = s;
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII), true);
			setDaemon(true);
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				for (String l; (l = in.readLine()) != null;) {
					JsonObject cmd;
					try {
						cmd = JsonParser.parseString(l).getAsJsonObject();
					} catch (RuntimeException e) {
						continue;
					}
					if (cmd.has("url")) handle(this, cmd);
				}
			} catch (IOException e) {
			}
			close();
		}

		void send(JsonObject cmd) {
			// non-ASCII as \\u escapes, so the client reads it whatever its charset
			StringBuilder b = new StringBuilder();
			for (char ch : cmd.toString().toCharArray()) b.append(ch < 128 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
			out.println(b);
		}

		void close() {
			conns.remove(this);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private void handle(Conn c, JsonObject cmd) {
		String url = cmd.get("url").getAsString(), r;
		JsonObject q = cmd.has("request") && cmd.get("request").isJsonObject() ? cmd.getAsJsonObject("request") : new JsonObject();
		Set<Integer> changed = new LinkedHashSet<Integer>();
		int type = 0;
		try {
			if (c.user == null && !url.equals("login")) {
				type = 2;
				r = "未登录";
			} else if (url.equals("uploadMp3")) {
				r = upload(c, q);
			} else {
				synchronized (this) {
					r = answer(c, cmd.get("id").getAsInt(), url, q, changed);
				}
			}
		} catch (Exception e) {
			type = 1;
			r = e.getMessage() == null ? "请求有误" : e.getMessage();
		}
		cmd.addProperty("response", r);
		cmd.addProperty("type", type);
		last.put(url, cmd);
		c.send(cmd);
		for (Integer id : changed) push("UPDATE_VARS", String.valueOf(id));
	}

	private void push(String url, String response) {
		JsonObject p = new JsonObject();
		p.addProperty("id", -9999);
		p.addProperty("url", url);
		p.addProperty("response", response);
		p.addProperty("type", 0);
		for (Conn c : conns) if (c.user != null) c.send(p);
	}

	private String answer(Conn c, int id, String url, JsonObject q, Set<Integer> changed) throws Exception {
		JsonObject user = home.getAsJsonObject("user");
		if (url.equals("login")) {
			if (!user.get("name").getAsString().equals(s(q, "name"))
					|| !String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest((user.get("pwd").getAsString() + id).getBytes(StandardCharsets.UTF_8)))).equals(s(q, "pwd")))
				throw new IllegalArgumentException("用户名或密码错误");
			c.user = s(q, "name");
			return "登录成功";
		}
		if (url.equals("getCDKEY")) return home.get("cdkey").getAsString();
		if (url.equals("getDDNSURL")) return home.get("ddns").getAsString() + ":" + getPort();
		if (url.equals("queryVendorInfo")) {
			JsonObject v = home.getAsJsonObject("vendor");
			return v.get("name").getAsString() + "|" + v.get("image").getAsString();
		}
		if (url.equals("getAreaByUser")) return home.get("areas").toString();
		if (url.equals("getDevClassByUser")) return home.get("classes").toString();
		if (url.equals("getCameraList")) return home.get("cameras").toString();
		if (url.equals("getDeviceByUser")) return strip("devices", "online", "vals", "ins");
		if (url.equals("getScenes")) return strip("scenes", "actions");
		if (url.equals("getAreaState")) return need("areas", s(q, "id"), "区域").get("isDef").getAsString();
		if (url.equals("setAreaState")) {
			need("areas", s(q, "id"), "区域").addProperty("isDef", "0".equals(s(q, "isDef")) ? "0" : "1");
			return "操作成功";
		}
		if (url.equals("setAllAreaState")) {
			for (JsonElement e : home.getAsJsonArray("areas")) e.getAsJsonObject().addProperty("isDef", "0");
			return "操作成功";
		}
		if (url.equals("queryActiveScenes")) return home.get("active").toString();
		if (url.equals("getOperateDisplayData")) {
			StringBuilder b = new StringBuilder();
			for (JsonElement e : home.getAsJsonArray("devices")) {
				JsonObject d = e.getAsJsonObject();
				if (d.get("areaid").getAsString().equals(s(q, "areaId"))) b.append(d.get("name").getAsString()).append(':').append(text(d)).append("  ");
			}
			return b.toString().trim();
		}
		if (url.equals("JMEvent")) {
			if (!"3".equals(s(q, "type"))) return "";
			JsonObject sc = need("scenes", s(q, "opid"), "场景");
			for (JsonElement e : sc.getAsJsonArray("actions")) {
				JsonObject a = e.getAsJsonObject();
				run(need("devices", a.get("dev").getAsString(), "设备"), a.get("con").getAsString(), a.get("ins").getAsString(), a, changed);
			}
			home.getAsJsonObject("active").addProperty(sc.get("areaid").getAsString(), sc.get("id").getAsInt());
			return "场景[" + sc.get("name").getAsString() + "]已激活";
		}
		if (url.equals("requestVar")) return text(need("devices", s(q, "undeviceId"), "设备"));
		if (url.equals("initWeb")) return need("devices", s(q, "undeviceId"), "设备").get("vals").toString();
		if (url.equals("getDeviceOnlineState")) return need("devices", s(q, "undeviceId"), "设备").get("online").getAsBoolean() ? "在线" : "离线";
		if (url.startsWith("sendIns_")) return run(need("devices", s(q, "undeviceId"), "设备"), s(q, "conNumber"), s(q, "insNumber"), q, changed);
		if (url.equals("sendDisplayCommand")) {
			JsonObject d = need("devices", s(q, "undeviceId"), "设备");
			return run(d, null, d.get("displayIns" + s(q, "number")).getAsString(), q, changed);
		}
		JsonArray alarms = home.getAsJsonArray("alarms");
		if (url.equals("getAlertLevelNum") || url.equals("getAlertNum")) {
			int[] n = new int[4];
			for (JsonElement e : alarms)
				if (!e.getAsJsonObject().has("confirmUser")) n[Integer.parseInt(e.getAsJsonObject().get("eventId").getAsString().split("\\|")[0])]++;
			return url.equals("getAlertNum") ? String.valueOf(n[1] + n[2] + n[3]) : n[3] + "/" + n[2] + "/" + n[1];
		}
		if (url.equals("getAlertRocord2")) {
			long from = s(q, "startTime") == null ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s(q, "startTime")).getTime();
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonElement e : alarms) if (e.getAsJsonObject().get("beginTime").getAsLong() >= from) l.add(e.getAsJsonObject());
			Collections.sort(l, (a, b) -> Long.compare(b.get("beginTime").getAsLong(), a.get("beginTime").getAsLong()));
			return new Gson().toJson(l);
		}
		if (url.equals("getAlertDetails2")) return need("alarms", s(q, "id"), "报警记录").toString();
		if (url.equals("getAlertDetails")) {
			JsonObject a = need("alarms", s(q, "id"), "报警记录");
			return a.get("name").getAsString() + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(a.get("beginTime").getAsLong()));
		}
		if (url.equals("SureEventRecord2")) {
			JsonObject a = need("alarms", s(q, "id"), "报警记录");
			a.addProperty("confirmUser", s(q, "confirmuser"));
			a.addProperty("confirmTime", String.valueOf(System.currentTimeMillis()));
			return "已确认";
		}
		if (url.equals("getMsgList")) return strip("forms", "fields", "records");
		if (url.equals("getTableField")) return need("forms", s(q, "id"), "报表").get("fields").getAsString();
		if (url.equals("getFormVarVal2")) {
			JsonObject f = need("forms", s(q, "id"), "报表");
			String b = minute(s(q, "begintime")), e = minute(s(q, "endtime"));
			JsonArray l = new JsonArray();
			for (JsonElement x : f.getAsJsonArray("records")) {
				JsonObject r = x.getAsJsonObject().deepCopy();
				String d = minute(r.get("date").getAsString());
				if (d.compareTo(b) >= 0 && d.compareTo(e) <= 0) {
					r.addProperty("formid", f.get("id").getAsString() + "|" + f.get("name").getAsString());
					l.add(r);
				}
			}
			return l.toString();
		}
		JsonArray timers = home.getAsJsonArray("timers");
		if (url.equals("getCombinIns")) return home.get("combinIns").toString();
		if (url.equals("getDSs")) return timers.toString();
		if (url.equals("addDS")) {
			JsonObject t = new JsonObject(), cond = new JsonObject();
			t.addProperty("id", nextId("timers"));
			t.addProperty("name", s(q, "name"));
			t.addProperty("param1", need("combinIns", s(q, "insId"), "命令").get("name").getAsString());
			t.addProperty("state", 0);
			cond.addProperty("type", 3);
			cond.addProperty("hour", Integer.parseInt(s(q, "hour")));
			cond.addProperty("min", Integer.parseInt(s(q, "min")));
			t.add("condtions", new JsonArray());
			t.getAsJsonArray("condtions").add(cond);
			timers.add(t);
			return "添加成功";
		}
		if (url.equals("stopDS")) {
			for (JsonElement e : timers) {
				JsonObject t = e.getAsJsonObject();
				if (t.get("id").getAsString().equals(s(q, "id")) || t.get("name").getAsString().equals(s(q, "name"))) {
					t.addProperty("state", "1".equals(s(q, "enable")) ? 1 : 0);
					return "1".equals(s(q, "enable")) ? "定时已停用" : "定时已启用";
				}
			}
			throw new IllegalArgumentException("定时不存在");
		}
		if (url.equals("getDsStatelNum")) {
			int on = 0;
			for (JsonElement e : timers) if (e.getAsJsonObject().get("state").getAsInt() == 0) on++;
			return on + "/" + (timers.size() - on);
		}
		if (url.equals("changePwd")) {
			if (!user.get("pwd").getAsString().equals(s(q, "pwd1"))) throw new IllegalArgumentException("原密码错误");
			user.addProperty("pwd", s(q, "pwd2"));
			return "密码修改成功";
		}
		if (url.equals("getMp3List")) {
			JsonArray a = home.getAsJsonArray("mp3s").deepCopy();
			for (String n : uploads.keySet()) a.add(n);
			return a.toString();
		}
		if (url.equals("getRadioList")) return home.get("radios").toString();
		throw new IllegalArgumentException("不支持的命令" + url);
	}

	/** Fetches the file the client serves at http://its address + url (":port/file") and keeps it under its name. */
	private String upload(Conn c, JsonObject q) {
		try {
			InputStream in = new URL("http://" + c.s.getInetAddress().getHostAddress() + s(q, "url")).openStream();
			try {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
				uploads.put(s(q, "name"), b.toByteArray());
			} finally {
				in.close();
			}
			return "上传成功";
		} catch (IOException e) {
			throw new IllegalStateException("上传失败");
		}
	}

	/** Runs instruction con/ins (any con when null) of device d: its values take the instruction's, "$n" from paramn. */
	private String run(JsonObject d, String con, String ins, JsonObject q, Set<Integer> changed) {
		for (JsonElement e : d.getAsJsonArray("ins")) {
			JsonObject i = e.getAsJsonObject();
			if ((con == null || i.get("con").getAsString().equals(con)) && i.get("ins").getAsString().equals(ins)) {
				for (Map.Entry<String, JsonElement> v : i.getAsJsonObject("set").entrySet()) {
					String val = v.getValue().getAsString();
					if (val.startsWith("$")) val = s(q, "param" + val.substring(1));
					if (val != null) d.getAsJsonObject("vals").addProperty(v.getKey(), val);
				}
				changed.add(d.get("id").getAsInt());
				return "指令[" + i.get("name").getAsString() + "]已执行";
			}
		}
		throw new IllegalArgumentException("指令不存在");
	}

	private JsonObject need(String list, String id, String what) {
		for (JsonElement e : home.getAsJsonArray(list))
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		throw new IllegalArgumentException(what + "不存在");
	}

	private int nextId(String list) {
		int max = 0;
		for (JsonElement e : home.getAsJsonArray(list)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
		return max + 1;
	}

	private String strip(String list, String... keys) {
		JsonArray a = home.getAsJsonArray(list).deepCopy();
		for (JsonElement e : a) for (String k : keys) e.getAsJsonObject().remove(k);
		return a.toString();
	}

	private static String text(JsonObject d) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, JsonElement> v : d.getAsJsonObject("vals").entrySet()) b.append(b.length() > 0 ? " " : "").append(v.getValue().getAsString());
		return b.toString();
	}

	private static String minute(String time) {
		return time.length() > 16 ? time.substring(0, 16) : time;
	}

	private static String s(JsonObject q, String key) {
		return q.has(key) && !q.get(key).isJsonNull() ? q.get(key).getAsString() : null;
	}

	/** Port and optional data file; each line on standard input ("LEVEL NAME") raises an alarm. */
	public static void main(String[] a) throws Exception {
		ControlCenter cc = new ControlCenter(Integer.parseInt(a[0]), new File(a.length > 1 ? a[1] : "stubs/controlcenter/home.json"));
		cc.start();
		System.out.println("control center listening on 127.0.0.1:" + cc.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String l; (l = in.readLine()) != null;) {
			String[] p = l.trim().split("\\s+", 2);
			boolean lv = p[0].matches("[1-3]");
			System.out.println("alarm " + cc.raiseAlarm(lv ? Integer.parseInt(p[0]) : 3, lv ? (p.length > 1 ? p[1] : "报警") : l.trim()));
		}
		cc.acceptor.join();
	}
}
