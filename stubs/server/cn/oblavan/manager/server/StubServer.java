/*
 * Stand-in backend used by the tests and by the program's start (not part of the app). It serves, on
 * 127.0.0.1 only, every path of the app's API (multipart POST, reply {status, code, message, data, _nonce},
 * error_code inside data, cookie session, _sign checked as ReParam computes it), the update check
 * /system/last_version, the AMap geocode GET /v3/geocode/geo, the files under /files/ and, as the static
 * image host, GET /order/... from files/order/.
 * Data: data.json (see Store); changes are kept in memory.
 */
package cn.oblavan.manager.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static cn.oblavan.manager.server.Store.num;
import static cn.oblavan.manager.server.Store.str;

public class StubServer {
    /** Appended after the _nonce, as ReParam does. */
    private static final String SIGN_KEY = "&android_YOUR_SIGN_KEY";
    private static final long DAY = 86400;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Store db;
    /** session cookie value → user */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** the _nonce values handed out lately, newest first */
    private final LinkedList<String> nonces = new LinkedList<>();
    /** sessions ended because the same user logged in again elsewhere → their user */
    private final Map<String, JsonObject> replaced = new HashMap<>();
    /** username → "latitude,longitude" last reported through /driver/account/location */
    private final Map<String, String> positions = new HashMap<>();
    /** error reports received on /system/error_info */
    private final List<Map<String, String>> errorReports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        db = new Store(base);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    // ---------------------------------------------------------------- transport, session, signing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && !path.contains("..")) {
                file(ex, path.substring(1));
                return;
            }
            if (path.startsWith("/order/") && !path.contains("..") && "GET".equals(ex.getRequestMethod())) {
                // "!style" asks the image host for a styled copy (a thumbnail): the stored image is served
                file(ex, "files" + path.replaceFirst("!.*", ""));
                return;
            }
            Map<String, String> p = params(ex);
            String sid = sid(ex);
            String cookie = null;
            int code = 200;
            JsonObject reply;
            synchronized (this) {
                if (path.equals("/v3/geocode/geo")) {
                    send(ex, 200, geocode(p), null);
                    return;
                }
                if (path.equals("/system/error_info")) {
                    errorReports.add(p);
                    send(ex, 200, ok("已收到", obj("count", errorReports.size())), null);
                    return;
                }
                JsonObject user = sessions.get(sid);
                boolean open = path.equals("/login") || path.equals("/system/last_version");
                if (!open && user == null) {
                    reply = replaced.containsKey(sid) ? fail("账号已在其他设备登录", "device_mismatch") : fail("请先登录", "no_login");
                } else if (!open && !p.containsKey("_sign")) {
                    reply = fail("缺少签名", "empty_token");
                } else if (p.containsKey("_sign") && !signed(p)) {
                    reply = fail("签名错误", "invalid_token");
                } else if (path.equals("/login")) {
                    user = login(p);
                    if (user == null) {
                        reply = fail("账号或密码错误", "login_failed");
                    } else {
                        final JsonObject who = user;
                        sessions.entrySet().removeIf(e -> e.getValue() == who && replaced.put(e.getKey(), who) == null);
                        sid = token();
                        sessions.put(sid, user);
                        cookie = "sid=" + sid + "; Path=/; HttpOnly";
                        JsonObject view = user.deepCopy();
                        view.remove("password");
                        reply = ok("登录成功", view);
                    }
                } else if (path.equals("/logout") && text(p, "device_id").isEmpty()) {
                    reply = fail("缺少设备号", "empty_device_id");
                } else if (path.equals("/logout")) {
                    sessions.remove(sid);
                    cookie = "sid=; Path=/; Max-Age=0";
                    reply = ok("退出成功", new JsonObject());
                } else {
                    reply = route(path, p, user);
                }
                if (reply == null) {
                    code = 404;
                    reply = fail("接口不存在", "not_found");
                }
                String nonce = token();
                nonces.addFirst(nonce);
                if (nonces.size() > 50) {
                    nonces.removeLast();
                }
                reply.addProperty("_nonce", nonce);
            }
            send(ex, code, reply, cookie);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Multipart fields (file parts left out), a url-encoded body and the query string. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(p, ex.getRequestURI().getRawQuery());
        byte[] body = Store.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                String head = h < 0 ? "" : part.substring(0, h);
                Matcher m = NAME.matcher(head);
                if (m.find() && !head.contains("filename=")) {
                    String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                    p.put(m.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            form(p, new String(body, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void form(Map<String, String> p, String s) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static String sid(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String c : header.split(";")) {
                if (c.trim().startsWith("sid=")) {
                    return c.trim().substring(4);
                }
            }
        }
        return null;
    }

    /**
     * _sign = MD5(fields + _nonce + "&android_YOUR_SIGN_KEY") in upper-case hex (UTF-8), where fields are
     * all received text fields except _nonce, _sign and upfile, sorted by key, written as lower-cased
     * "key=value" pairs (values not URL-encoded) joined with "&"; a "&" after the last pair (as
     * TextUtil.formatUrlMap writes it) is accepted too. The _nonce must be one this server handed out lately.
     */
    private boolean signed(Map<String, String> p) {
        String nonce = p.get("_nonce");
        if (nonce == null || !nonces.contains(nonce)) {
            return false;
        }
        TreeMap<String, String> sorted = new TreeMap<>(p);
        sorted.remove("_nonce");
        sorted.remove("_sign");
        sorted.remove("upfile");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey().toLowerCase()).append('=').append(e.getValue());
        }
        return md5(sb + nonce + SIGN_KEY).equals(p.get("_sign"));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        return new BigInteger(64, random).toString(16);
    }

    private static void send(HttpExchange ex, int code, JsonObject reply, String cookie) throws IOException {
        byte[] b = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", cookie);
        }
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private static void file(HttpExchange ex, String name) throws IOException {
        byte[] b;
        try {
            b = Store.read(name);
        } catch (IOException e) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".pdf") ? "application/pdf" : "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject r = obj("status", true, "code", 0, "message", msg);
        r.add("data", data);
        return r;
    }

    private static JsonObject fail(String msg, String errorCode) {
        return obj("status", false, "code", 1, "message", msg, "data", obj("error_code", errorCode));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    // ---------------------------------------------------------------- small helpers

    private static long arg(Map<String, String> p, String key, long def) {
        return p.containsKey(key) ? toLong(p.get(key), def) : def;
    }

    private static long toLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static long toLong(String s) {
        return toLong(s, 0);
    }

    private static String text(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s.trim();
    }

    /** true when needle is empty or one of the texts contains it (case-insensitive). */
    private static boolean has(String needle, String... texts) {
        for (String t : texts) {
            if (t.toUpperCase().contains(needle.toUpperCase())) {
                return true;
            }
        }
        return needle.isEmpty();
    }

    private static boolean inScope(JsonObject o, Map<String, String> p) {
        long dep = arg(p, "dep_id", 0);
        long branch = arg(p, "branch_id", 0);
        return (dep == 0 || num(o, "dep_id") == dep) && (branch == 0 || num(o, "branch_id") == branch);
    }

    private static JsonObject page(List<JsonObject> rows, Map<String, String> p, long count) {
        int size = (int) Math.max(1, arg(p, "page_count", count));
        int from = (int) Math.min(rows.size(), (Math.max(1, arg(p, "page", 1)) - 1) * size);
        return obj("total", rows.size(), "rows", Store.array(rows.subList(from, Math.min(rows.size(), from + size))));
    }

    private static Comparator<JsonObject> newestFirst(String key) {
        return Comparator.comparingLong(o -> -num(o, key));
    }

    /** date is "yyyy-MM" or "yyyy-MM-dd"; returns its first second, or with end the first second after it. */
    private static long day(String date, boolean end, long none) {
        try {
            boolean month = date.length() <= 7;
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat(month ? "yyyy-MM" : "yyyy-MM-dd").parse(date));
            if (end) {
                c.add(month ? Calendar.MONTH : Calendar.DATE, 1);
            }
            return c.getTimeInMillis() / 1000;
        } catch (ParseException | RuntimeException e) {
            return none;
        }
    }

    private static boolean inDates(long time, String start, String end) {
        return time >= day(start, false, Long.MIN_VALUE) && time < day(end, true, Long.MAX_VALUE);
    }

    private static String date(long time, String format) {
        return new SimpleDateFormat(format).format(new Date(time * 1000));
    }

    private static Double toDouble(Map<String, String> p, String key) {
        try {
            return Double.valueOf(text(p, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The position the user last reported, as "latitude,longitude", or null. */
    public synchronized String position(String username) {
        return positions.get(username);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- routing

    private JsonObject route(String path, Map<String, String> p, JsonObject user) {
        switch (path) {
            // 首页、区域、系统
            case "/home":
                return home(p);
            case "/system/last_version":
                return lastVersion(p);
            case "/system/dep_list": {
                JsonArray a = new JsonArray();
                for (JsonObject d : db.list("deps")) {
                    a.add(obj("id", num(d, "id"), "region_name", str(d, "region_name"), "region", str(d, "region"),
                            "dep_name", str(d, "dep_name")));
                }
                return ok("获取成功", a);
            }
            case "/system/branch_list": {
                JsonObject d = db.find("deps", arg(p, "dep_id", 0));
                return ok("获取成功", d == null ? new JsonArray() : d.getAsJsonArray("branches"));
            }
            case "/system/upload_img":
                return ok("上传成功", obj("url", base + "/files/car.png"));
            case "/driver/account/location":
                if (toDouble(p, "latitude") == null || toDouble(p, "longitude") == null) {
                    return fail("位置不正确", "invalid_location");
                }
                positions.put(str(user, "username"), toDouble(p, "latitude") + "," + toDouble(p, "longitude"));
                return ok("上报成功", new JsonObject());
            // 车辆
            case "/car/lists":
            case "/car/query":
            case "/car/summary":
            case "/car/detail":
            case "/car/car_info":
            case "/car/identify":
            case "/car/bind/identify":
                return cars(path, p);
            // 司机
            case "/driver/lists":
            case "/driver/detail":
            case "/user/account/favorites":
            case "/driver/bind/car":
            case "/driver/unbind/car":
            case "/driver/car/change":
                return drivers(path, p);
            // 标局
            case "/biao/list":
            case "/biao/detail":
            case "/biao/biao_driver":
            case "/biao/arrange_driver":
                return biaos(path, p);
            // 托运单
            case "/order/list":
            case "/order/detail":
            case "/order/history":
            case "/order/location":
            case "/order/cancel_reason":
            case "/order/cancel":
            case "/order/change_driver_list":
            case "/order/change_driver":
                return orders(path, p, user);
            // 违章、保险、年审
            case "/violation/list":
            case "/driver/account/violation_detail":
                return violations(path, p);
            case "/car/insurance/list":
            case "/car/annual_verification/list":
            case "/car/last/insurance":
            case "/car/history/insurance":
            case "/car/history/annual_verification":
                return expiries(path, p);
            default:
                return null;
        }
    }

    private JsonObject home(Map<String, String> p) {
        long dep = arg(p, "dep_id", 0);
        int cars = 0;
        int drivers = 0;
        for (JsonObject c : db.list("cars")) {
            cars += dep == 0 || num(c, "dep_id") == dep ? 1 : 0;
        }
        for (JsonObject d : db.list("drivers")) {
            drivers += dep == 0 || num(d, "dep_id") == dep ? 1 : 0;
        }
        return ok("获取成功", obj("car_count", cars, "driver_count", drivers));
    }

    private JsonObject lastVersion(Map<String, String> p) {
        JsonObject v = db.root.getAsJsonObject("version");
        String[] latest = str(v, "ver").split("\\.");
        String[] current = text(p, "curr_ver").split("\\.");
        for (int i = 0; i < Math.max(latest.length, current.length); i++) {
            long a = i < latest.length ? toLong(latest[i]) : 0;
            long b = i < current.length ? toLong(current[i]) : 0;
            if (a != b) {
                return a > b ? ok("发现新版本", v) : fail("已是最新版本", "latest_version");
            }
        }
        return fail("已是最新版本", "latest_version");
    }

    /**
     * Unlike AMap's geocoding service, this needs no key. It answers only from the gazetteer in
     * data.json: the first entry whose district name (or city name, where the district is empty)
     * appears in the address, or begins with the address, and whose province, city and district
     * written together contain the requested city.
     */
    private JsonObject geocode(Map<String, String> p) {
        String city = "null".equals(text(p, "city")) ? "" : text(p, "city");
        String address = text(p, "address");
        JsonArray found = new JsonArray();
        for (JsonObject g : db.list("gazetteer")) {
            String name = str(g, "district").isEmpty() ? str(g, "city") : str(g, "district");
            String full = str(g, "province") + str(g, "city") + str(g, "district");
            if (!address.isEmpty() && (address.contains(name) || name.startsWith(address)) && has(city, full)) {
                JsonObject v = g.deepCopy();
                v.addProperty("formatted_address", full);
                v.addProperty("country", "中国");
                found.add(v);
                break;
            }
        }
        return obj("status", "1", "info", "OK", "infocode", "10000", "count", String.valueOf(found.size()), "geocodes", found);
    }

    // ---------------------------------------------------------------- cars

    private JsonObject carView(JsonObject c) {
        JsonObject type = db.find("car_types", num(c, "type_id"));
        JsonObject v = c.deepCopy();
        v.add("car_type", type);
        v.addProperty("car_type_text", str(type, "name"));
        v.add("dep", depOf(c));
        v.add("branch", db.branch(num(c, "branch_id")));
        JsonObject d = num(c, "driver_id") == 0 ? null : db.find("drivers", num(c, "driver_id"));
        v.add("driver", d == null ? null : obj("id", num(d, "id"), "realname", str(d, "realname"), "username", str(d, "tel"),
                "tel", str(d, "tel"), "avatar", str(d, "avatar"), "dep", depOf(d), "branch", db.branch(num(d, "branch_id"))));
        return v;
    }

    private JsonObject depOf(JsonObject o) {
        JsonObject d = db.find("deps", num(o, "dep_id"));
        return obj("id", num(d, "id"), "dep_name", str(d, "dep_name"));
    }

    private JsonObject carByNumber(String number) {
        for (JsonObject c : db.list("cars")) {
            if (str(c, "number").equalsIgnoreCase(number.trim())) {
                return c;
            }
        }
        return null;
    }

    private JsonObject cars(String path, Map<String, String> p) {
        switch (path) {
            case "/car/lists": {
                long bind = arg(p, "bind_status", -1); // none: all, 0: unbound, 1: bound (pop_car_detail_select's radio index)
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : db.list("cars")) {
                    JsonObject v = carView(c);
                    boolean bound = num(c, "driver_id") != 0;
                    if (inScope(c, p) && has(text(p, "number"), str(c, "number"))
                            && (text(p, "driver_name").isEmpty() || bound && has(text(p, "driver_name"), str(v.getAsJsonObject("driver"), "realname")))
                            && (bind < 0 || bind == 1 && bound || bind == 0 && !bound)) {
                        rows.add(v);
                    }
                }
                return ok("获取成功", page(rows, p, 10));
            }
            case "/car/query": {
                JsonArray a = new JsonArray();
                for (JsonObject c : db.list("cars")) {
                    if (has(text(p, "car_number"), str(c, "number")) && (arg(p, "type", 0) != 3 || num(c, "driver_id") == 0)) {
                        a.add(carView(c));
                    }
                }
                return ok("获取成功", a);
            }
            case "/car/summary": {
                int[] n = new int[10];
                for (JsonObject c : db.list("cars")) {
                    if (!inScope(c, p)) {
                        continue;
                    }
                    int bound = num(c, "driver_id") != 0 ? 1 : 2;
                    long kind = num(db.find("car_types", num(c, "type_id")), "kind");
                    n[0]++;
                    if (kind == 3) {
                        n[1]++;
                        n[1 + bound]++;
                    } else {
                        n[4]++;
                        n[4 + bound]++;
                    }
                    if (num(c, "is_tailboard") == 1) {
                        n[7]++;
                        n[7 + bound]++;
                    }
                }
                return ok("获取成功", obj("cnt", n[0], "cnt_cartype_3", n[1], "cnt_cartype_3_bound", n[2], "cnt_cartype_3_unbound", n[3],
                        "cnt_cartype_4", n[4], "cnt_cartype_4_bound", n[5], "cnt_cartype_4_unbound", n[6],
                        "cnt_cartype_is_tailboard", n[7], "cnt_is_tailboard_bound", n[8], "cnt_is_tailboard_unbound", n[9]));
            }
            case "/car/detail": {
                JsonObject c = db.find("cars", arg(p, "id", 0));
                if (c == null) {
                    return fail("车辆不存在", "not_found");
                }
                JsonObject v = carView(c);
                v.add("car_type_spec", v.getAsJsonObject("car_type").get("spec"));
                return ok("获取成功", v);
            }
            case "/car/car_info": {
                JsonObject c = carByNumber(text(p, "car_number"));
                if (c == null) {
                    return fail("未查询到该车辆", "not_found");
                }
                JsonObject v = carView(c);
                JsonObject d = db.find("drivers", num(c, "driver_id"));
                return ok("获取成功", obj("id", num(c, "id"), "car_number", str(c, "number"), "is_tailboard", num(c, "is_tailboard"),
                        "car_identify", str(c, "car_identify"), "car_type", obj("car_type_name", str(v, "car_type_text")),
                        "department", v.get("dep"),
                        "driver", d == null ? null : obj("driver_realname", str(d, "realname"), "driver_tel", str(d, "tel"))));
            }
            case "/car/identify": {
                for (JsonObject c : db.list("cars")) {
                    if (!text(p, "car_identify").isEmpty() && str(c, "car_identify").equals(text(p, "car_identify"))) {
                        return ok("获取成功", obj("id", num(c, "id"), "number", str(c, "number")));
                    }
                }
                return ok("该识别码未绑定车辆", new JsonObject());
            }
            default: { // /car/bind/identify
                JsonObject car = carByNumber(text(p, "car_number"));
                String code = text(p, "car_identifuy");
                if (car == null) {
                    return fail("未查询到该车辆", "not_found");
                }
                if (code.isEmpty()) {
                    return fail("识别码不能为空", "param_error");
                }
                for (JsonObject c : db.list("cars")) {
                    if (str(c, "car_identify").equals(code)) {
                        c.addProperty("car_identify", "");
                    }
                }
                car.addProperty("car_identify", code);
                return ok("绑定成功", new JsonObject());
            }
        }
    }

    // ---------------------------------------------------------------- drivers

    /** One view for the list rows, the grids (car and car.car_type never null) and the detail. */
    private JsonObject driverView(JsonObject d) {
        JsonObject car = db.carOf(d);
        JsonObject type = car == null ? null : db.find("car_types", num(car, "type_id"));
        JsonObject v = d.deepCopy();
        v.addProperty("id", str(d, "id"));
        v.addProperty("username", str(d, "tel"));
        v.addProperty("dep_name", str(depOf(d), "dep_name"));
        v.addProperty("branch_name", str(db.branch(num(d, "branch_id")), "name").replaceFirst("分部$", "")); // the app adds "分部"
        v.addProperty("gps_time_text", date(num(d, "gps_time"), "yyyy-MM-dd HH:mm"));
        v.addProperty("car_number", str(car, "number"));
        v.addProperty("car_type", str(type, "name"));
        v.addProperty("car_type_text", str(type, "name"));
        v.addProperty("car_type_logo", str(type, "img"));
        v.addProperty("kilometer", num(car, "kilometer"));
        v.addProperty("busy_status", car == null ? 2 : busy(d) ? 1 : 0);
        v.add("car", obj("id", num(car, "id"), "number", str(car, "number"), "car_type", obj("name", str(type, "name"))));
        v.add("driver_location", obj("distance_from_warehouse", num(d, "distance")));
        return v;
    }

    private boolean busy(JsonObject d) {
        for (JsonObject o : db.list("orders")) {
            long st = num(o, "status");
            if (num(o, "driver_id") == num(d, "id") && (st == 2 || st == 5 || st == 6)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject drivers(String path, Map<String, String> p) {
        if (path.equals("/driver/lists") || path.equals("/user/account/favorites")) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : db.list("drivers")) {
                JsonObject v = driverView(d);
                if (inScope(d, p) && has(text(p, "search"), str(d, "realname"), str(d, "tel"), str(v, "car_number"))) {
                    v.addProperty("nickname", str(d, "realname"));
                    v.addProperty("nearby_distance", String.valueOf(num(d, "distance")));
                    rows.add(v);
                }
            }
            if (path.equals("/user/account/favorites") && p.containsKey("latitude") && p.containsKey("longitude")) { // nearest first
                for (JsonObject v : rows) {
                    v.addProperty("nearby_distance", String.valueOf(Math.round(km(p, v) * 10) / 10.0));
                }
                rows.sort(Comparator.comparingDouble(v -> km(p, v)));
            }
            return ok("获取成功", page(rows, p, 10));
        }
        JsonObject d = db.find("drivers", arg(p, "driver_id", 0));
        if (d == null) {
            return fail("司机不存在", "not_found");
        }
        if (path.equals("/driver/detail")) {
            return ok("获取成功", driverView(d));
        }
        JsonObject old = db.carOf(d);
        JsonObject car = db.find("cars", arg(p, path.equals("/driver/car/change") ? "bind_car_id" : "car_id", 0));
        if (path.equals("/driver/unbind/car")) {
            if (old == null) {
                return fail("该司机未绑定车辆", "state_error");
            }
            bind(old, null, text(p, "kilometer"));
            return ok("解绑成功", new JsonObject());
        }
        if (car == null) {
            return fail("车辆不存在", "not_found");
        }
        if (num(car, "driver_id") != 0) {
            return fail("该车辆已被其他司机绑定", "state_error");
        }
        if (path.equals("/driver/bind/car")) {
            if (old != null) {
                return fail("该司机已绑定车辆，请先解绑", "state_error");
            }
            bind(car, d, text(p, "kilometer"));
            return ok("绑定成功", new JsonObject());
        }
        if (old == null) { // /driver/car/change
            return fail("该司机未绑定车辆", "state_error");
        }
        bind(old, null, text(p, "unbind_kilometer"));
        bind(car, d, text(p, "bind_kilometer"));
        return ok("更换成功", new JsonObject());
    }

    /** Great-circle distance in km from the request's latitude/longitude to the driver's last fix. */
    private static double km(Map<String, String> p, JsonObject d) {
        double la1 = Math.toRadians(Double.parseDouble(text(p, "latitude")));
        double la2 = Math.toRadians(Double.parseDouble(str(d, "cur_latitude")));
        double dLon = Math.toRadians(Double.parseDouble(str(d, "cur_longitude")) - Double.parseDouble(text(p, "longitude")));
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static void bind(JsonObject car, JsonObject driver, String kilometer) {
        car.addProperty("driver_id", driver == null ? 0 : num(driver, "id"));
        try {
            car.addProperty("kilometer", new BigDecimal(kilometer));
        } catch (NumberFormatException e) {
            // no or no valid mileage given: keep the last one
        }
    }

    // ---------------------------------------------------------------- biaos (tasks)

    private JsonObject biaos(String path, Map<String, String> p) {
        if (path.equals("/biao/list")) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : db.list("biaos")) {
                if (arg(p, "status", 0) == 0 || num(b, "status") == arg(p, "status", 0)) {
                    rows.add(b);
                }
            }
            return ok("获取成功", page(rows, p, 10));
        }
        JsonObject b = db.find("biaos", arg(p, "biao_id", 0));
        if (b == null) {
            return fail("标局不存在", "not_found");
        }
        if (path.equals("/biao/detail")) {
            // the older detail screen reads the first warehouse flat: warehouse{...}, warehouse_linker, warehouse_tel
            JsonObject v = b.deepCopy();
            for (JsonElement w : b.getAsJsonObject("enterprise").getAsJsonArray("warehouse")) {
                v.add("warehouse", w);
                v.addProperty("warehouse_linker", str(w.getAsJsonObject(), "linker"));
                v.addProperty("warehouse_tel", str(w.getAsJsonObject(), "tel"));
                break;
            }
            return ok("获取成功", v);
        }
        if (path.equals("/biao/biao_driver")) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement id : b.getAsJsonArray("driver_ids")) {
                rows.add(driverView(db.find("drivers", id.getAsLong())));
            }
            return ok("获取成功", obj("total", rows.size(), "rows", Store.array(rows)));
        }
        JsonArray ids = new JsonArray(); // /biao/arrange_driver
        for (String s : text(p, "driver_ids").split(",")) {
            if (!s.trim().isEmpty()) {
                JsonObject d = db.find("drivers", toLong(s));
                if (d == null) {
                    return fail("司机不存在", "not_found");
                }
                if (!ids.contains(d.get("id"))) {
                    ids.add(d.get("id"));
                }
            }
        }
        b.add("driver_ids", ids);
        if (ids.size() > 0 && num(b, "status") == 1) {
            b.addProperty("status", 2);
        }
        return ok("安排成功", new JsonObject());
    }

    // ---------------------------------------------------------------- orders

    private JsonObject orderView(JsonObject o) {
        JsonObject car = db.find("cars", num(o, "car_id"));
        JsonObject d = db.find("drivers", num(o, "driver_id"));
        JsonObject v = o.deepCopy();
        v.remove("history");
        v.remove("route");
        v.add("car", obj("id", num(car, "id"), "number", str(car, "number")));
        v.add("driver", obj("id", num(d, "id"), "realname", str(d, "realname"), "username", str(d, "tel"), "tel", str(d, "tel")));
        return v;
    }

    private static void log(JsonObject o, String text, JsonObject user) {
        JsonArray h = new JsonArray();
        h.add(obj("order_status", num(o, "status"), "log_description", text, "role", "admin",
                "operator", str(user, "nickname"), "log_time", now()));
        h.addAll(o.getAsJsonArray("history"));
        o.add("history", h);
    }

    private JsonObject orders(String path, Map<String, String> p, JsonObject user) {
        if (path.equals("/order/list")) {
            long status = arg(p, "status", 0);
            long dimension = arg(p, "dimension", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : db.list("orders")) {
                long st = num(o, "status");
                JsonObject v = orderView(o);
                if ((arg(p, "biao_id", 0) == 0 || num(o, "biao_id") == arg(p, "biao_id", 0))
                        && (status == 0 && !p.containsKey("status") || status == 1 && (st == 2 || st == 5 || st == 6) || status == 2 && st == 8 || (status == 3 || status == 0) && st == 0)
                        && (dimension != 1 && dimension != 2 || inDates(num(o, "order_time"), text(p, "date_start"), text(p, "date_end")))
                        && has(text(p, "search"), str(o, "SN"), str(o, "customer_sn"), str(v.getAsJsonObject("car"), "number"),
                        str(v.getAsJsonObject("driver"), "realname"))) {
                    rows.add(v);
                }
            }
            rows.sort(newestFirst("order_time"));
            return ok("获取成功", obj("order", page(rows, p, 10).get("rows"), "order_total", rows.size()));
        }
        if (path.equals("/order/cancel_reason")) {
            return ok("获取成功", db.root.get("cancel_reasons"));
        }
        JsonObject o = db.find("orders", arg(p, "order_id", 0));
        if (o == null) {
            return fail("订单不存在", "not_found");
        }
        long st = num(o, "status");
        switch (path) {
            case "/order/detail":
                return ok("获取成功", orderView(o));
            case "/order/history":
                return ok("获取成功", o.get("history"));
            case "/order/location": {
                JsonObject none = obj("cur_latitude", null, "cur_longitude", null, "cur_lasttime", 0);
                return ok("获取成功", o.has("route") ? o.get("route") : obj("order_track", new JsonArray(), "start_location", none,
                        "arrive_location", none, "finish_location", none, "waypoint_location", new JsonArray()));
            }
            case "/order/change_driver_list": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject d : db.list("drivers")) {
                    JsonObject v = driverView(d);
                    if (db.carOf(d) != null && num(d, "id") != num(o, "driver_id")
                            && has(text(p, "search"), str(d, "realname"), str(d, "tel"), str(v, "car_number"))) {
                        rows.add(v);
                    }
                }
                return ok("获取成功", page(rows, p, 10));
            }
            default:
                break;
        }
        if (st == 0 || st == 8) {
            return fail(st == 0 ? "订单已取消" : "订单已完成", "state_error");
        }
        if (path.equals("/order/cancel")) {
            JsonObject reason = db.find("cancel_reasons", arg(p, "reason_id", 0));
            if (reason == null) {
                return fail("请选择取消原因", "param_error");
            }
            o.addProperty("status", 0);
            log(o, "订单已取消，原因：" + (num(reason, "id") == 17 ? text(p, "remark") : str(reason, "reason")), user);
            return ok("取消成功", new JsonObject());
        }
        JsonObject d = db.find("drivers", arg(p, "driver_id", 0)); // /order/change_driver
        JsonObject car = d == null ? null : db.carOf(d);
        if (car == null) {
            return fail(d == null ? "司机不存在" : "该司机未绑定车辆", d == null ? "not_found" : "state_error");
        }
        if (num(d, "id") == num(o, "driver_id")) {
            return fail("请选择其他司机", "param_error");
        }
        o.addProperty("driver_id", num(d, "id"));
        o.addProperty("car_id", num(car, "id"));
        log(o, "变更司机为" + str(d, "realname") + (text(p, "reason").isEmpty() ? "" : "，原因：" + text(p, "reason")), user);
        return ok("变更成功", new JsonObject());
    }

    // ---------------------------------------------------------------- violations

    private JsonObject violationView(JsonObject v) {
        JsonObject r = v.deepCopy();
        r.addProperty("status_text", new String[]{"未处理", "已处理", "已上传"}[(int) num(v, "status")]);
        r.addProperty("violation_date", date(num(v, "violation_time"), "yyyyMM"));
        return r;
    }

    private JsonObject violations(String path, Map<String, String> p) {
        if (path.equals("/driver/account/violation_detail")) {
            JsonObject v = db.find("violations", arg(p, "id", 0));
            return v == null ? fail("违章记录不存在", "not_found") : ok("获取成功", violationView(v));
        }
        long status = arg(p, "status", -1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject v : db.list("violations")) {
            if ((status < 0 || num(v, "status") == status)
                    && inDates(num(v, "violation_time"), text(p, "start_date"), text(p, "end_date"))
                    && has(text(p, "search"), str(v, "car_number"), str(v, "SN"), str(v, "violation_location"), str(v, "content"))) {
                rows.add(violationView(v));
            }
        }
        rows.sort(newestFirst("violation_time"));
        return ok("获取成功", page(rows, p, 10));
    }

    // ---------------------------------------------------------------- insurance and annual inspection

    /** A car's insurance records of one type (or its annual records), newest first, with their state. */
    private List<JsonObject> records(boolean insurance, long carId, long type) {
        String key = insurance ? "end_time" : "next_review_time";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : db.list(insurance ? "insurances" : "annuals")) {
            if (num(r, "car_id") != carId || insurance && num(r, "type") != type) {
                continue;
            }
            long end = num(r, key);
            long days = Math.abs(end - now()) / DAY;
            int state = end < now() ? 3 : end < now() + 30 * DAY ? 2 : 1;
            JsonObject v = r.deepCopy();
            v.addProperty("status", state);
            v.addProperty("status_text", new String[]{"", insurance ? "在保" : "在审", "即将到期", insurance ? "脱保" : "脱审"}[state]);
            v.addProperty("des", state == 1 ? "" : state == 2 ? days + "天后到期" : (insurance ? "已脱保" : "已脱审") + days + "天");
            if (insurance) {
                v.addProperty("start_time", end - 365 * DAY);
                v.add("insurance_company", db.root.getAsJsonArray("companies").get((int) num(r, "company")));
                v.add("car_owner", obj("name", str(r, "owner")));
            } else {
                v.addProperty("end_date_text", date(end, "yyyy-MM-dd"));
            }
            out.add(v);
        }
        out.sort(newestFirst(key));
        return out;
    }

    private JsonObject expiries(String path, Map<String, String> p) {
        long car = arg(p, "car_id", 0);
        switch (path) {
            case "/car/last/insurance": {
                List<JsonObject> i1 = records(true, car, 1);
                List<JsonObject> i2 = records(true, car, 2);
                List<JsonObject> a = records(false, car, 0);
                return ok("获取成功", obj("insurance_1", i1.isEmpty() ? null : i1.get(0), "insurance_2", i2.isEmpty() ? null : i2.get(0),
                        "annual_verification", a.isEmpty() ? null : a.get(0)));
            }
            case "/car/history/insurance":
                return ok("获取成功", page(records(true, car, arg(p, "type", 1)), p, 100));
            case "/car/history/annual_verification":
                return ok("获取成功", page(records(false, car, 0), p, 100));
            default: {
                boolean insurance = path.equals("/car/insurance/list");
                long status = arg(p, "status", 0);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : db.list("cars")) {
                    List<JsonObject> r = records(insurance, num(c, "id"), arg(p, "type", 1));
                    if (!r.isEmpty() && (status == 0 || num(r.get(0), "status") == status) && has(text(p, "search"), str(c, "number"))) {
                        JsonObject v = carView(c);
                        v.add(insurance ? "last_insurance" : "last_annual_verification", r.get(0));
                        rows.add(v);
                    }
                }
                return ok("获取成功", page(rows, p, 5));
            }
        }
    }

    private JsonObject login(Map<String, String> p) {
        for (JsonObject u : db.list("users")) {
            if (str(u, "username").equals(text(p, "username")) && str(u, "password").equals(text(p, "password"))) {
                return u;
            }
        }
        return null;
    }
}
