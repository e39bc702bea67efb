// Stand-in for the app's cloud server (not the real one): HTTP API + JSON line socket, all state in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final int MAX_READINGS = 1000;
    static final Set<String> ROUTES = new HashSet<>(Arrays.asList(
            "equipment/list", "equipment/get", "equipment/first_bind", "equipment/bind", "equipment/rebind",
            "equipment/unbind", "equipment/recovery", "equipment/air_reset", "equipment/update", "equipment/power",
            "equipment/temps", "category/list", "category/update", "category/delete", "category/eq_list",
            "category/save_temp", "category/add", "category/add_eq", "user/send_code", "user/valid_code",
            "user/bind_phone", "scheduled/list_ca", "scheduled/list_eq", "scheduled/add", "scheduled/edit",
            "scheduled/delete", "scheduled/cancel", "scheduled/resume", "scheduled/log", "device/provision"));

    static class Device {
        String macAddr, eqName, eqPassword = "123456", firmwareVersion = "1.0.0", serialNumber, wifiMacSsid = "";
        String firstUserUuid;
        int eqType, onOff, sTemp, keyState, workMode, setHotTemp, setCoolTemp;
        int hotFanSpeed, coolFanSpeed, defrostFanSpeed, ventilateFanSpeed, lower, upper;
        boolean onlineFlag;
        double mTemp = 20, totalPower;
        final List<Map<String, Object>> readings = new ArrayList<>();
        final Map<String, Integer> bindings = new LinkedHashMap<>();
        final Set<String> everBound = new HashSet<>();

        Device(String mac, int eqType, String name) {
            this.macAddr = mac;
            this.eqType = eqType;
            this.eqName = name == null || name.isEmpty() ? mac : name;
            this.serialNumber = "SN" + mac;
            boolean heating = heating();
            lower = heating ? 5 : 16;
            upper = heating ? 85 : 30;
            sTemp = setHotTemp = heating ? 20 : 26;
            setCoolTemp = heating ? 20 : 24;
        }

        boolean heating() {
            return heating(eqType);
        }

        static boolean heating(int eqType) {
            return eqType == 0 || eqType == 1;
        }

        /** The fields that stay with the device whoever looks at it. */
        Map<String, Object> info(Map<String, Object> m) {
            m.put("firstUserUuid", firstUserUuid);
            m.put("firmwareVersion", firmwareVersion);
            m.put("wifiMacSsid", wifiMacSsid);
            m.put("serialNumber", serialNumber);
            return m;
        }

        Map<String, Object> status() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("macAddr", macAddr);
            m.put("eqType", eqType);
            m.put("eqName", eqName);
            m.put("onlineFlag", onlineFlag);
            m.put("onOff", onOff);
            m.put("sTemp", sTemp);
            m.put("mTemp", Math.round(mTemp * 10) / 10.0);
            m.put("keyState", keyState);
            m.put("workMode", workMode);
            m.put("setHotTemp", setHotTemp);
            m.put("setCoolTemp", setCoolTemp);
            m.put("hotFanSpeed", hotFanSpeed);
            m.put("coolFanSpeed", coolFanSpeed);
            m.put("defrostFanSpeed", defrostFanSpeed);
            m.put("ventilateFanSpeed", ventilateFanSpeed);
            m.put("lower", lower);
            m.put("upper", upper);
            return m;
        }
    }

    static class Group {
        int id, eqType, setTemp;
        String name;
        List<String> macs = new ArrayList<>();

        Group(int id, String name, int eqType) {
            this.id = id;
            this.name = name;
            this.eqType = eqType;
            this.setTemp = Device.heating(eqType) ? 20 : 26;
        }

        Group copy() {
            Group g = new Group(id, name, eqType);
            g.setTemp = setTemp;
            g.macs = new ArrayList<>(macs);
            return g;
        }
    }

    static class Task {
        int id, taskFlag = 1, scheduleType, onOff, executeStatus;
        Integer caId;
        String userUuid, macAddr, eqName, scheduleTime;
        long checkedUntil;
        final List<Map<String, Object>> log = new ArrayList<>();

        Map<String, Object> toMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("taskFlag", taskFlag);
            m.put("userUuid", userUuid);
            m.put("caId", caId);
            m.put("macAddr", macAddr);
            m.put("eqName", eqName);
            m.put("scheduleTime", scheduleTime);
            m.put("scheduleType", scheduleType);
            m.put("onOff", onOff);
            m.put("executeStatus", executeStatus);
            return m;
        }
    }

    static class User {
        String phone = "", userName, verifiedPhone;
        final Map<Integer, Group> groups = new LinkedHashMap<>();
    }

    static class Conn {
        final Socket socket;
        final Writer out;
        volatile String uuid;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }
    }

    static class ApiError extends RuntimeException {
        final int code;
        final Object data;

        ApiError(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    static ApiError err(int code, String message) {
        return new ApiError(code, message, null);
    }

    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<String> seeded = new ArrayList<>();
    final List<Group> seedGroups = new ArrayList<>();
    final Map<String, String> wifi = new LinkedHashMap<>();
    final Map<String, User> users = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<Integer, Task> tasks = new TreeMap<>();
    final List<Conn> conns = new CopyOnWriteArrayList<>();
    final SecureRandom random = new SecureRandom();
    int nextGroupId = 1, nextTaskId = 1, httpArg = 8090, socketArg = 8091;
    long tickSeconds = 30, lastTick = System.currentTimeMillis();
    HttpServer http;
    ServerSocket server;
    Thread accept;
    ExecutorService pool;
    Timer timer;

    // ---------------------------------------------------------------- start / stop / test API

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer();
        s.configure(args);
        s.listen(s.httpArg, s.socketArg);
    }

    /** Starts a server in this JVM; port 0 picks a free port. Other options as on the command line. */
    public static StandInServer start(int httpPort, int socketPort, String... args) throws IOException {
        StandInServer s = new StandInServer();
        s.configure(args);
        s.listen(httpPort, socketPort);
        return s;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return server.getLocalPort();
    }

    public void stop() {
        if (timer != null) timer.cancel();
        http.stop(0);
        pool.shutdownNow();
        try {
            server.close();
            // The port is let go only when the blocked accept returns, so the next start can bind it.
            accept.join(5000);
        } catch (IOException ignored) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Conn c : conns) close(c);
    }

    /** The last SMS code made for this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A copy of one device's state (status fields plus password, bindings, power, readings), or null. */
    public synchronized Map<String, Object> device(String mac) {
        Device d = devices.get(mac(mac));
        if (d == null) return null;
        Map<String, Object> m = d.info(d.status());
        m.put("eqPassword", d.eqPassword);
        m.put("totalPower", d.totalPower);
        m.put("bindings", new LinkedHashMap<>(d.bindings));
        m.put("readings", new ArrayList<>(d.readings));
        return m;
    }

    void configure(String[] args) {
        List<String> devs = new ArrayList<>(), pend = new ArrayList<>(), grps = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (i + 1 >= args.length) throw new IllegalArgumentException("missing value after " + a);
            String v = args[++i];
            switch (a) {
                case "--http": httpArg = Integer.parseInt(v); break;
                case "--socket": socketArg = Integer.parseInt(v); break;
                case "--tick": tickSeconds = Long.parseLong(v); break;
                case "--device": devs.add(v); break;
                case "--pending": pend.add(v); break;
                case "--group": grps.add(v); break;
                case "--wifi": {
                    int c = v.indexOf(':');
                    if (c < 0) wifi.put(v, "");
                    else wifi.put(v.substring(0, c), v.substring(c + 1));
                    break;
                }
                default: throw new IllegalArgumentException("unknown option " + a);
            }
        }
        if (devs.isEmpty()) {
            devs.addAll(Arrays.asList("a0b1c2d30001:0", "a0b1c2d30002:1", "a0b1c2d30003:2", "a0b1c2d30004:3"));
            if (pend.isEmpty()) pend.add("a0b1c2d30005:2");
        }
        for (String s : devs) {
            Device d = seedDevice(s);
            d.onlineFlag = true;
            addReading(d, lastTick);
            seeded.add(d.macAddr);
        }
        for (String s : pend) seedDevice(s);
        for (String s : grps) {
            String[] p = s.split(":", 3);
            if (p.length < 2) throw new IllegalArgumentException("bad --group " + s);
            Group g = new Group(seedGroups.size(), p[0], Integer.parseInt(p[1]));
            if (p.length > 2) {
                for (String m : p[2].split(",")) {
                    if (m.trim().isEmpty()) continue;
                    if (!devices.containsKey(mac(m))) throw new IllegalArgumentException("unknown device in --group " + s);
                    g.macs.add(mac(m));
                }
            }
            seedGroups.add(g);
        }
        // 分组 0 是系统分组，新建的分组从 1 起
        nextGroupId = Math.max(1, seedGroups.size());
    }

    Device seedDevice(String spec) {
        String[] p = spec.split(":", 3);
        String mac = mac(p[0]);
        if (p.length < 2 || !mac.matches("[0-9a-f]{12}")) throw new IllegalArgumentException("bad device " + spec);
        Device d = new Device(mac, Integer.parseInt(p[1]), p.length > 2 ? p[2] : null);
        devices.put(mac, d);
        return d;
    }

    void listen(int httpPort, int socketPort) throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", this::handleHttp);
        http.setExecutor(pool);
        server = new ServerSocket(socketPort);
        http.start();
        accept = new Thread(this::acceptLoop, "standin-accept");
        accept.setDaemon(true);
        accept.start();
        if (tickSeconds > 0) {
            timer = new Timer("standin-tick", true);
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        tick(System.currentTimeMillis());
                    } catch (RuntimeException e) {
                        log("tick failed: " + e);
                    }
                }
            }, tickSeconds * 1000, tickSeconds * 1000);
        }
        log("stand-in server: HTTP on port " + httpPort() + ", socket on port " + socketPort()
                + ", tick " + tickSeconds + " s");
        for (Device d : devices.values()) {
            log("  device " + d.macAddr + " eqType " + d.eqType + (d.onlineFlag ? " online" : " pending"));
        }
    }

    static void log(String s) {
        System.out.println("[standin] " + s);
    }

    // ---------------------------------------------------------------- shared helpers

    static String mac(String s) {
        return s == null ? null : s.trim().replace(":", "").replace("-", "").toLowerCase(Locale.ROOT);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Integer intOf(JsonObject o, String k) {
        String s = str(o, k);
        if (s == null || s.trim().isEmpty()) return null;
        try {
            return (int) Math.round(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int need(Integer v) {
        if (v == null) throw err(400, "参数错误");
        return v;
    }

    static String needText(String s, String message) {
        if (s == null || s.trim().isEmpty()) throw err(400, message);
        return s.trim();
    }

    static List<String> strings(JsonElement e) {
        List<String> list = new ArrayList<>();
        if (e == null || e.isJsonNull()) return list;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) list.add(x.getAsString());
        } else if (e.isJsonPrimitive()) {
            list.add(e.getAsString());
        }
        return list;
    }

    static String format(long millis) {
        return DATETIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    static void addReading(Device d, long now) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("datetime", format(now));
        r.put("mTemp", Math.round(d.mTemp * 10) / 10.0);
        d.readings.add(r);
        if (d.readings.size() > MAX_READINGS) d.readings.remove(0);
    }

    /** The user for this uuid; a new uuid gets the seeded devices and copies of the seeded groups. */
    User user(String uuid) {
        User u = users.get(uuid);
        if (u == null) {
            u = new User();
            users.put(uuid, u);
            for (String m : seeded) bind(devices.get(m), uuid);
            for (Group g : seedGroups) u.groups.put(g.id, g.copy());
            log("new user " + uuid);
        }
        return u;
    }

    static void bind(Device d, String uuid) {
        boolean first = d.firstUserUuid == null || d.firstUserUuid.equals(uuid) || !d.bindings.containsKey(d.firstUserUuid);
        if (first) d.firstUserUuid = uuid;
        d.bindings.put(uuid, first ? 1 : 2);
        d.everBound.add(uuid);
    }

    /** A device bound to this uuid (any bindFlag), else 404. */
    Device bound(String uuid, String mac) {
        Device d = devices.get(mac(mac));
        if (d == null || !d.bindings.containsKey(uuid)) throw err(404, "设备不存在");
        return d;
    }

    Map<String, Object> row(Device d, String uuid) {
        Map<String, Object> m = d.status();
        int flag = d.bindings.getOrDefault(uuid, 0);
        m.put("bindFlag", flag);
        // 密码改过后，旧用户看不到新密码
        m.put("eqPassword", flag == 0 ? "" : d.eqPassword);
        return m;
    }

    List<Device> members(Group g, String uuid) {
        List<Device> list = new ArrayList<>();
        for (String m : g.macs) {
            Device d = devices.get(m);
            if (d != null && d.bindings.containsKey(uuid)) list.add(d);
        }
        return list;
    }

    static Group group(User u, Integer id) {
        Group g = id == null ? null : u.groups.get(id);
        if (g == null) throw err(404, "分组不存在");
        return g;
    }

    static void editable(Group g) {
        if (g.id == 0) throw err(409, "系统分组不能修改");
    }

    static void uniqueName(User u, String name, Group self) {
        for (Group g : u.groups.values()) {
            if (g != self && g.name.equals(name)) throw err(409, "分组名称已存在");
        }
    }

    List<String> boundMacs(String uuid, JsonElement list) {
        List<String> macs = new ArrayList<>();
        for (String m : strings(list)) {
            String k = bound(uuid, m).macAddr;
            if (!macs.contains(k)) macs.add(k);
        }
        return macs;
    }

    Task task(String uuid, String id) {
        Task t = null;
        try {
            t = id == null ? null : tasks.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (t == null || !t.userUuid.equals(uuid)) throw err(404, "任务不存在");
        return t;
    }

    static String time(String s) {
        try {
            return TIME.format(LocalTime.parse(needText(s, "时间格式错误")));
        } catch (DateTimeParseException e) {
            throw err(400, "时间格式错误");
        }
    }

    static int flag01(Integer v) {
        if (v == null || (v != 0 && v != 1)) throw err(400, "参数错误");
        return v;
    }

    List<Map<String, Object>> taskList(String uuid, Integer caId, String mac) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (!t.userUuid.equals(uuid)) continue;
            if (caId != null ? caId.equals(t.caId) : t.caId == null && mac.equals(t.macAddr)) list.add(t.toMap());
        }
        return list;
    }

    // ---------------------------------------------------------------- HTTP

    void handleHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            String[] p = path.split("/", 3);
            String key = p.length >= 2 ? p[0] + "/" + p[1] : path;
            String arg = p.length == 3 ? p[2] : null;
            if (!ROUTES.contains(key)) {
                log(ex.getRequestMethod() + " /" + path + " -> HTTP 404");
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) query.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String uuid = ex.getRequestHeaders().getFirst("uuid");
            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                JsonObject body = new JsonObject();
                if (!text.trim().isEmpty()) {
                    JsonElement e;
                    try {
                        e = JsonParser.parseString(text);
                    } catch (RuntimeException bad) {
                        throw err(400, "请求格式错误");
                    }
                    if (!e.isJsonObject()) throw err(400, "请求格式错误");
                    body = e.getAsJsonObject();
                }
                if (uuid == null || uuid.isEmpty()) uuid = str(body, "uuid");
                JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : body;
                Object result;
                synchronized (this) {
                    result = route(key, arg, query, data, uuid);
                }
                reply.put("code", 200);
                reply.put("message", "ok");
                reply.put("data", result);
            } catch (ApiError e) {
                reply.put("code", e.code);
                reply.put("message", e.getMessage());
                reply.put("data", e.data);
            }
            String json = GSON.toJson(reply);
            log(ex.getRequestMethod() + " /" + path + " uuid=" + uuid + " -> " + reply.get("code"));
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (RuntimeException e) {
            log("HTTP handler failed: " + e);
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    Object route(String key, String arg, Map<String, String> q, JsonObject d, String uuid) {
        if (key.equals("device/provision")) return provision(d);
        if (uuid == null || uuid.trim().isEmpty()) throw err(401, "缺少用户标识");
        User u = user(uuid);
        switch (key) {
            case "equipment/list": {
                Integer t = parse(q.get("eqType"));
                int type = t == null ? -1 : t;
                List<Map<String, Object>> list = new ArrayList<>();
                for (Device dev : devices.values()) {
                    if (dev.bindings.containsKey(uuid) && (type == -1 || dev.eqType == type)) list.add(row(dev, uuid));
                }
                return list;
            }
            case "equipment/get": {
                Device dev = bound(uuid, arg);
                return dev.info(row(dev, uuid));
            }
            case "equipment/first_bind": {
                List<String> macs = strings(d.get("macAddr"));
                if (macs.isEmpty()) throw err(400, "参数错误");
                List<Map<String, Object>> list = new ArrayList<>();
                for (String m : macs) {
                    Device dev = devices.get(mac(m));
                    boolean ok = dev != null && dev.onlineFlag;
                    if (ok) bind(dev, uuid);
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("macAddr", m);
                    r.put("bindResultCode", ok ? 200 : 404);
                    list.add(r);
                }
                return list;
            }
            case "equipment/bind":
            case "equipment/rebind": {
                Device dev = devices.get(mac(needText(str(d, "macAddr"), "参数错误")));
                if (dev == null) throw err(404, "设备不存在");
                if (!dev.eqPassword.equals(str(d, "eqPassword"))) throw err(401, "设备密码错误");
                bind(dev, uuid);
                return null;
            }
            case "equipment/unbind": {
                Device dev = bound(uuid, str(d, "macAddr"));
                dev.bindings.remove(uuid);
                if (uuid.equals(dev.firstUserUuid)) dev.firstUserUuid = null;
                for (Group g : u.groups.values()) g.macs.remove(dev.macAddr);
                tasks.values().removeIf(t -> t.userUuid.equals(uuid) && t.caId == null && dev.macAddr.equals(t.macAddr));
                return null;
            }
            case "equipment/recovery": {
                String phone = needText(arg, "手机号不能为空");
                Set<String> owners = new HashSet<>();
                for (Map.Entry<String, User> e : users.entrySet()) {
                    if (phone.equals(e.getValue().phone)) owners.add(e.getKey());
                }
                if (owners.isEmpty()) throw err(404, "该手机号没有绑定记录");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Device dev : devices.values()) {
                    if (dev.bindings.containsKey(uuid) || Collections.disjoint(dev.everBound, owners)) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("eqName", dev.eqName);
                    m.put("eqMacAddr", dev.macAddr);
                    m.put("eqPassword", dev.eqPassword);
                    list.add(m);
                }
                return list;
            }
            case "equipment/air_reset": {
                Device dev = bound(uuid, q.get("macAddr"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("upper", dev.upper);
                m.put("lower", dev.lower);
                return m;
            }
            case "equipment/update": {
                Device dev = bound(uuid, str(d, "macAddr"));
                String name = str(d, "eqName"), old = str(d, "eqOldPassword"), pw = str(d, "eqNewPassword");
                boolean rename = name != null && !name.trim().isEmpty();
                boolean newPw = pw != null && !pw.isEmpty();
                if (!rename && !newPw) throw err(400, "参数错误");
                if (newPw) {
                    if (!dev.eqPassword.equals(old)) throw err(401, "原密码错误");
                    dev.eqPassword = pw;
                    for (Map.Entry<String, Integer> e : dev.bindings.entrySet()) {
                        if (!e.getKey().equals(uuid)) e.setValue(0);
                    }
                }
                if (rename) dev.eqName = name.trim();
                return null;
            }
            case "equipment/power": {
                Device dev = bound(uuid, arg);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("macAddr", dev.macAddr);
                m.put("totalPower", Math.round(dev.totalPower * 1000) / 1000.0);
                return m;
            }
            case "equipment/temps":
                return new ArrayList<>(bound(uuid, arg).readings);
            case "category/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Group g : u.groups.values()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", g.id);
                    m.put("categoryName", g.name);
                    m.put("eqType", g.eqType);
                    m.put("setTemp", g.setTemp);
                    m.put("eqCount", members(g, uuid).size());
                    list.add(m);
                }
                return list;
            }
            case "category/update": {
                Group g = group(u, intOf(d, "id"));
                editable(g);
                String name = needText(str(d, "categoryName"), "分组名称不能为空");
                uniqueName(u, name, g);
                g.name = name;
                return null;
            }
            case "category/delete": {
                Group g = group(u, parse(q.get("id")));
                editable(g);
                u.groups.remove(g.id);
                tasks.values().removeIf(t -> t.userUuid.equals(uuid) && Integer.valueOf(g.id).equals(t.caId));
                return null;
            }
            case "category/eq_list": {
                Group g = group(u, parse(q.get("id")));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Device dev : members(g, uuid)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("eqMacAddr", dev.macAddr);
                    m.put("categoryName", g.name);
                    m.putAll(row(dev, uuid));
                    m.remove("macAddr");
                    list.add(m);
                }
                return list;
            }
            case "category/save_temp": {
                Group g = group(u, intOf(d, "caId"));
                g.setTemp = need(intOf(d, "setTemp"));
                return null;
            }
            case "category/add": {
                String name = needText(str(d, "categoryName"), "分组名称不能为空");
                uniqueName(u, name, null);
                Group g = new Group(nextGroupId, name, need(intOf(d, "eqType")));
                g.macs = boundMacs(uuid, d.get("eqList"));
                nextGroupId++;
                u.groups.put(g.id, g);
                return null;
            }
            case "category/add_eq": {
                Group g = group(u, intOf(d, "caId"));
                editable(g);
                g.macs = boundMacs(uuid, d.get("eqList"));
                return null;
            }
            case "user/send_code": {
                String phone = needText(str(d, "phoneNumber"), "手机号格式错误");
                if (!phone.matches("\\+?\\d{6,15}")) throw err(400, "手机号格式错误");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return null;
            }
            case "user/valid_code": {
                String phone = needText(str(d, "phoneNumber"), "手机号格式错误");
                String code = smsCodes.get(phone);
                if (code == null || !code.equals(str(d, "smsCode"))) throw err(400, "验证码错误");
                u.verifiedPhone = phone;
                return null;
            }
            case "user/bind_phone": {
                String phone = needText(str(d, "phoneNumber"), "手机号格式错误");
                if (!phone.equals(u.verifiedPhone)) throw err(400, "请先验证手机号");
                u.phone = phone;
                u.userName = str(d, "userName");
                u.verifiedPhone = null;
                return null;
            }
            case "scheduled/list_ca":
                return taskList(uuid, group(u, parse(arg)).id, null);
            case "scheduled/list_eq":
                return taskList(uuid, null, bound(uuid, arg).macAddr);
            case "scheduled/add": {
                Task t = new Task();
                Integer caId = parse(str(d, "caId"));
                if (caId != null && caId < 0) caId = null;
                t.userUuid = uuid;
                if (caId != null) {
                    Group g = group(u, caId);
                    t.caId = g.id;
                    t.macAddr = str(d, "macAddr");
                    String n = str(d, "eqName");
                    t.eqName = n == null || n.isEmpty() ? g.name : n;
                } else {
                    Device dev = bound(uuid, str(d, "macAddr"));
                    t.macAddr = dev.macAddr;
                    String n = str(d, "eqName");
                    t.eqName = n == null || n.isEmpty() ? dev.eqName : n;
                }
                t.scheduleTime = time(str(d, "scheduleTime"));
                t.onOff = flag01(intOf(d, "onOff"));
                t.scheduleType = flag01(intOf(d, "scheduleType"));
                t.checkedUntil = System.currentTimeMillis();
                t.id = nextTaskId++;
                tasks.put(t.id, t);
                return null;
            }
            case "scheduled/edit": {
                Task t = task(uuid, str(d, "id"));
                String time = time(str(d, "scheduleTime"));
                int onOff = flag01(intOf(d, "onOff")), type = flag01(intOf(d, "scheduleType"));
                t.scheduleTime = time;
                t.onOff = onOff;
                t.scheduleType = type;
                t.executeStatus = 0;
                t.checkedUntil = System.currentTimeMillis();
                return null;
            }
            case "scheduled/delete":
                tasks.remove(task(uuid, arg).id);
                return null;
            case "scheduled/cancel":
                task(uuid, arg).taskFlag = 0;
                return null;
            case "scheduled/resume": {
                Task t = task(uuid, arg);
                t.taskFlag = 1;
                if (t.executeStatus == 2) t.executeStatus = 0;
                t.checkedUntil = System.currentTimeMillis();
                return null;
            }
            case "scheduled/log":
                return new ArrayList<>(task(uuid, arg).log);
            default:
                throw err(404, "接口不存在");
        }
    }

    static Integer parse(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw err(400, "参数错误");
        }
    }

    /** Plays the device side of SmartConfig / BluFi: the chosen devices join the Wi-Fi and go online. */
    Object provision(JsonObject d) {
        List<Object> none = new ArrayList<>();
        String ssid = str(d, "ssid"), pw = str(d, "password");
        if (ssid == null || ssid.isEmpty()) throw new ApiError(400, "缺少Wi-Fi名称", none);
        if (!wifi.isEmpty() && wifi.containsKey(ssid) && !wifi.get(ssid).equals(pw == null ? "" : pw)) {
            throw new ApiError(401, "Wi-Fi密码错误", none);
        }
        String name = str(d, "name");
        if (name == null || name.isEmpty()) name = str(d, "macAddr");
        List<Device> chosen = new ArrayList<>();
        if (name != null && !name.isEmpty()) {
            String key = mac(name);
            for (Device dev : devices.values()) {
                if (key.endsWith(dev.macAddr) && (chosen.isEmpty() || !dev.onlineFlag)) {
                    chosen.clear();
                    chosen.add(dev);
                }
            }
        } else {
            Integer count = intOf(d, "count");
            for (Device dev : devices.values()) {
                if (!dev.onlineFlag && (count == null || count <= 0 || chosen.size() < count)) chosen.add(dev);
            }
        }
        if (chosen.isEmpty()) throw new ApiError(404, "没有找到待配网的设备", none);
        List<Map<String, Object>> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Device dev : chosen) {
            if (!dev.onlineFlag) addReading(dev, now);
            dev.onlineFlag = true;
            dev.wifiMacSsid = ssid;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("macAddr", dev.macAddr);
            list.add(m);
            log("device " + dev.macAddr + " joined Wi-Fi " + ssid);
        }
        return list;
    }

    // ---------------------------------------------------------------- socket

    void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Conn c = new Conn(s);
                conns.add(c);
                Thread t = new Thread(() -> serve(c), "standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) log("accept failed: " + e);
            }
        }
    }

    void serve(Conn c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                JsonObject m;
                try {
                    m = JsonParser.parseString(line).getAsJsonObject();
                } catch (RuntimeException e) {
                    log("ignored malformed socket line: " + line);
                    continue;
                }
                List<Object[]> out;
                synchronized (this) {
                    out = command(c, m);
                }
                for (Object[] o : out) send((Conn) o[0], (String) o[1]);
            }
        } catch (IOException ignored) {
        } finally {
            close(c);
        }
    }

    void close(Conn c) {
        conns.remove(c);
        try {
            c.socket.close();
        } catch (IOException ignored) {
        }
    }

    void send(Conn c, String json) {
        synchronized (c) {
            try {
                c.out.write(json);
                c.out.write('\n');
                c.out.flush();
            } catch (IOException e) {
                close(c);
            }
        }
    }

    /** Type 180 pushes for the changed devices: one per connection whose uuid is bound to any of them. */
    List<Object[]> pushes(Collection<Device> changed) {
        List<Object[]> out = new ArrayList<>();
        if (changed.isEmpty()) return out;
        for (Conn c : conns) {
            if (c.uuid == null) continue;
            List<Map<String, Object>> data = new ArrayList<>();
            for (Device d : changed) if (d.bindings.containsKey(c.uuid)) data.add(d.status());
            if (data.isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", 180);
            m.put("data", data);
            out.add(new Object[]{c, GSON.toJson(m)});
        }
        return out;
    }

    /** Applies one app message; returns (connection, line) pairs to send: the reply first, then pushes. */
    List<Object[]> command(Conn c, JsonObject msg) {
        List<Object[]> out = new ArrayList<>();
        String id = str(msg, "uuid");
        if (c.uuid == null && id != null && !id.isEmpty()) c.uuid = id;
        if (c.uuid == null) {
            log("ignored socket message without uuid: " + msg);
            return out;
        }
        String uuid = c.uuid;
        user(uuid);
        Integer type = intOf(msg, "type");
        JsonElement content = msg.get("content");
        JsonObject co = content != null && content.isJsonObject() ? content.getAsJsonObject() : new JsonObject();
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("type", type);
        Set<Device> changed = new LinkedHashSet<>();
        try {
            if (type == null) throw err(400, "参数错误");
            if (type == 1) {
                List<Map<String, Object>> data = new ArrayList<>();
                for (String m : strings(content)) {
                    Device d = devices.get(mac(m));
                    if (d != null && d.bindings.containsKey(uuid)) data.add(d.status());
                }
                reply.put("code", 200);
                reply.put("data", data);
            } else if (type == 16) {
                int onOff = flag01(intOf(co, "onOff"));
                List<Map<String, Object>> data = new ArrayList<>();
                for (String m : strings(co.get("list"))) {
                    Device d = devices.get(mac(m));
                    if (d == null || d.bindings.getOrDefault(uuid, 0) == 0) continue;
                    d.onOff = onOff;
                    changed.add(d);
                    data.add(d.status());
                }
                if (data.isEmpty()) throw err(404, "设备不存在或未绑定");
                reply.put("code", 200);
                reply.put("data", data);
            } else {
                Device d = devices.get(mac(str(co, "macAddr")));
                if (d == null || !d.bindings.containsKey(uuid)) throw err(404, "设备不存在或未绑定");
                if (d.bindings.get(uuid) == 0) throw err(401, "设备密码已修改，请重新绑定");
                apply(d, type, co);
                if (type != 7) changed.add(d);
                reply.put("code", 200);
                reply.put("data", d.status());
            }
        } catch (ApiError e) {
            reply.put("code", e.code);
            reply.put("message", e.getMessage());
        }
        out.add(new Object[]{c, GSON.toJson(reply)});
        out.addAll(pushes(changed));
        return out;
    }

    static void apply(Device d, int type, JsonObject co) {
        switch (type) {
            case 2:
                d.sTemp = clamp(d, need(intOf(co, "setTemp")));
                break;
            case 3: {
                Integer cool = intOf(co, "setCoolTemp"), hot = intOf(co, "setHotTemp");
                if (cool != null && cool != 255) d.setCoolTemp = clamp(d, cool);
                if (hot != null && hot != 255) d.sTemp = d.setHotTemp = clamp(d, hot);
                break;
            }
            case 5:
                d.workMode = need(intOf(co, "workMode"));
                break;
            case 7:
                break;
            case 8:
            case 9:
                d.onOff = flag01(intOf(co, "onOff"));
                break;
            case 11:
                d.keyState = flag01(intOf(co, "keyState"));
                break;
            case 12:
                d.hotFanSpeed = speed(co, "hotFanSpeed", d.hotFanSpeed);
                d.coolFanSpeed = speed(co, "coolFanSpeed", d.coolFanSpeed);
                d.defrostFanSpeed = speed(co, "defrostFanSpeed", d.defrostFanSpeed);
                d.ventilateFanSpeed = speed(co, "ventilateFanSpeed", d.ventilateFanSpeed);
                break;
            default:
                throw err(400, "不支持的消息类型");
        }
    }

    static int clamp(Device d, int t) {
        return Math.max(d.lower, Math.min(d.upper, t));
    }

    static int speed(JsonObject co, String k, int old) {
        Integer v = intOf(co, k);
        return v == null || v == 255 ? old : v;
    }

    // ---------------------------------------------------------------- simulation

    /** One simulation step at this time: temperatures, readings, power, due scheduled tasks. */
    public void tick(long now) {
        List<Object[]> out;
        synchronized (this) {
            double hours = Math.max(0, now - lastTick) / 3600000.0;
            lastTick = now;
            for (Device d : devices.values()) {
                if (!d.onlineFlag) continue;
                double target = d.onOff == 1 ? d.sTemp : 20;
                double diff = target - d.mTemp;
                d.mTemp = Math.abs(diff) <= 0.5 ? target : d.mTemp + Math.signum(diff) * 0.5;
                if (d.onOff == 1) d.totalPower += (d.heating() ? 2.0 : 1.5) * hours;
                addReading(d, now);
            }
            Set<Device> changed = new LinkedHashSet<>();
            ZonedDateTime at = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault());
            for (Task t : tasks.values()) {
                if (t.taskFlag == 1) {
                    ZonedDateTime due = at.toLocalDate().atTime(LocalTime.parse(t.scheduleTime)).atZone(at.getZone());
                    if (due.isAfter(at)) due = due.minusDays(1);
                    long dueMillis = due.toInstant().toEpochMilli();
                    if (dueMillis > t.checkedUntil) run(t, now, changed);
                }
                t.checkedUntil = Math.max(t.checkedUntil, now);
            }
            out = pushes(changed);
        }
        for (Object[] o : out) send((Conn) o[0], (String) o[1]);
    }

    void run(Task t, long now, Set<Device> changed) {
        List<Device> targets = new ArrayList<>();
        if (t.caId != null) {
            Group g = users.get(t.userUuid).groups.get(t.caId);
            if (g != null) targets.addAll(members(g, t.userUuid));
        } else if (devices.containsKey(t.macAddr)) {
            targets.add(devices.get(t.macAddr));
        }
        for (Device d : targets) {
            int status = d.bindings.getOrDefault(t.userUuid, 0) == 0 ? 0 : d.onlineFlag ? 1 : 2;
            if (status == 1) {
                d.onOff = t.onOff;
                changed.add(d);
            }
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("executeDatetime", format(now));
            e.put("eqName", d.eqName);
            e.put("onOff", t.onOff);
            e.put("executeStatus", status);
            t.log.add(0, e);
        }
        if (t.scheduleType == 0) {
            t.executeStatus = 2;
            t.taskFlag = 0;
        } else {
            t.executeStatus = 1;
        }
        log("task " + t.id + " ran on " + targets.size() + " device(s)");
    }
}
