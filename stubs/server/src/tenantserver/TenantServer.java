/*
 * Stand-in for the tenant app's backend server: an HTTP server on 127.0.0.1 with its state in
 * memory, seeded from stubs/server/seed.json. This file holds the server itself: routing, the
 * {code, message, data} envelope, the generic collection handlers (list, detail, create, delete),
 * captcha and SMS state, uploads and the files it serves. The paths live in one class per area
 * (Account.java: the account paths), each with a static register(TenantServer) called from the constructor;
 * a new area adds its class and one line there.
 */
package tenantserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TenantServer {

    /** Answers data for a request; return {@link #ok(String, Object)} to set the message. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A failure answered as {code, message, data:null} with HTTP 200 (the app reads the code). */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A handler's answer: enveloped unless raw JSON or file bytes are given. */
    public static class Answer {
        String message;
        Object data;
        Object rawJson;
        byte[] bytes;
        String contentType;
        int status = 200;
    }

    public static Answer ok(String message, Object data) {
        Answer a = new Answer();
        a.message = message;
        a.data = data;
        return a;
    }

    public static Answer raw(Object json) {
        Answer a = new Answer();
        a.rawJson = json;
        return a;
    }

    public static Answer bytes(byte[] body, String contentType) {
        Answer a = new Answer();
        a.bytes = body;
        a.contentType = contentType;
        return a;
    }

    public static Fail fail(int code, String message) {
        return new Fail(code, message);
    }

    /** Codes used in failures. */
    public static final int BAD = 422, UNAUTHORIZED = 401, NOT_FOUND = 404;

    private static class Route {
        final Set<String> methods;
        final Pattern pattern;
        final List<String> vars = new ArrayList<>();
        final Handler handler;

        Route(String methods, String path, Handler handler) {
            this.methods = Set.of(methods.split(","));
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuilder re = new StringBuilder();
            int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                vars.add(m.group(1));
                last = m.end();
            }
            re.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(re.toString());
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    /** Seeded state: named collections (arrays of objects) and single objects, by seed key. */
    final JSONObject db;
    /** access token -> user id */
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Integer> captchas = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    private String lastCaptchaKey;
    final Random random = new SecureRandom();

    private TenantServer(JSONObject seed) {
        this.db = seed;
        JSONObject images = seed.getJSONObject("images");
        if (images != null) {
            for (String name : images.keySet()) {
                putFile(name, png(200, 120, Color.decode(images.getString(name)), null), "image/png");
            }
        }
        Account.register(this);   // one line per area class
        Shops.register(this);
        MoveOut.register(this);
        Homes.register(this);
        Parking.register(this);
        Services.register(this);
        Invoices.register(this);
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts a server on 127.0.0.1:port (0 = any free port), seeded from the seed file. */
    public static TenantServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        String seedPath = System.getProperty("tenant.seed", "stubs/server/seed.json");
        JSONObject seed;
        try {
            seed = JSON.parseObject(Files.readString(Paths.get(seedPath), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("tenant server: cannot read seed " + Path.of(seedPath).toAbsolutePath(), e);
        }
        TenantServer s = new TenantServer(seed);
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("tenant server: cannot listen on port " + port, e);
        }
        s.http.createContext("/", s::exchange);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        TenantServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Tenant server on http://127.0.0.1:" + s.port());
    }

    // ---------------------------------------------------------------- accessors for tests

    /** The answer of the captcha with this key (what a person reads off the image), or null. */
    public synchronized String captchaAnswer(String key) {
        Integer a = captchas.get(key);
        return a == null ? null : String.valueOf(a);
    }

    /** The key of the captcha made last. */
    public synchronized String lastCaptchaKey() {
        return lastCaptchaKey;
    }

    /** The answer of the captcha made last. */
    public synchronized String lastCaptchaAnswer() {
        return captchaAnswer(lastCaptchaKey);
    }

    /** The last SMS code sent to this mobile (what a person reads on the phone), or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    // ---------------------------------------------------------------- registration

    /**
     * Registers a path; methods as "GET,POST". Path parts like {id} become parameters. The first
     * registered route that matches the path and takes the method wins: where one path is both
     * read and written (list GET, create POST), register the write first.
     */
    public void route(String methods, String path, Handler h) {
        routes.add(new Route(methods, path, h));
    }

    /** A read: GET, or POST with a JSON body (the app reads with both). */
    public void get(String path, Handler h) {
        route("GET,POST", path, h);
    }

    /** A write: POST or PUT. */
    public void post(String path, Handler h) {
        route("POST,PUT", path, h);
    }

    public void delete(String path, Handler h) {
        route("DELETE", path, h);
    }

    /**
     * Generic list over a seed collection: filters by every sent parameter that names a field of
     * the items, pages by page/size; perUser keeps the user's items (user_id, 0 = everyone);
     * paginator answers {current_page,last_page,per_page,total,data}, else the page's items.
     */
    public void list(String path, String collection, boolean perUser, boolean paginator) {
        get(path, r -> {
            JSONArray items = filter(coll(collection), r, perUser ? r.userId() : null);
            return paginator ? paginate(items, r) : page(items, r);
        });
    }

    /** Generic detail by {id} in the path (or an id parameter). */
    public void detail(String path, String collection, boolean perUser) {
        get(path, r -> find(collection, r.integer("id", 0), perUser ? r.userId() : null));
    }

    /** Generic create: stores the sent fields (the required ones must be non-blank). */
    public void create(String path, String collection, boolean perUser, String... required) {
        post(path, r -> {
            Integer uid = perUser ? r.userId() : null;
            for (String f : required) {
                if (r.str(f).isEmpty()) {
                    throw fail(BAD, "请填写" + f);
                }
            }
            JSONObject item = new JSONObject(true);
            item.put("id", nextId(collection));
            item.putAll(r.params());
            item.remove("page");
            if (uid != null) {
                item.put("user_id", uid);
            }
            item.put("created_at", now());
            coll(collection).add(item);
            return ok("提交成功", item);
        });
    }

    /** Generic delete by {id}. */
    public void remove(String path, String collection, boolean perUser) {
        route("DELETE,POST", path, r -> {
            JSONObject item = find(collection, r.integer("id", 0), perUser ? r.userId() : null);
            coll(collection).remove(item);
            return ok("删除成功", null);
        });
    }

    // ---------------------------------------------------------------- state helpers

    public JSONArray coll(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    public JSONObject one(String name) {
        JSONObject o = db.getJSONObject(name);
        if (o == null) {
            o = new JSONObject(true);
            db.put(name, o);
        }
        return o;
    }

    /** One id space for every order and bill that /api/pay takes: services' orders, paid services' bills, group buys. */
    public int nextOrderId() {
        return Math.max(Math.max(nextId("orders"), nextId("incr_bills")), nextId("combo_orders"));
    }

    public int nextId(String collection) {
        int max = 0;
        for (Object o : coll(collection)) {
            max = Math.max(max, ((JSONObject) o).getIntValue("id"));
        }
        return max + 1;
    }

    public JSONObject find(String collection, int id, Integer userId) {
        for (Object o : coll(collection)) {
            JSONObject item = (JSONObject) o;
            if (item.getIntValue("id") == id && mine(item, userId)) {
                return item;
            }
        }
        throw fail(NOT_FOUND, "记录不存在");
    }

    private static boolean mine(JSONObject item, Integer userId) {
        return userId == null || !item.containsKey("user_id")
                || item.getIntValue("user_id") == 0 || item.getIntValue("user_id") == userId;
    }

    /** Items matching every non-empty sent parameter that names one of their fields, newest first. */
    public JSONArray filter(JSONArray items, Req r, Integer userId) {
        JSONArray out = new JSONArray();
        Map<String, Object> params = r.params();
        for (int i = items.size() - 1; i >= 0; i--) {
            JSONObject item = items.getJSONObject(i);
            if (!mine(item, userId)) {
                continue;
            }
            boolean keep = true;
            for (Map.Entry<String, Object> p : params.entrySet()) {
                String v = p.getValue() == null ? "" : String.valueOf(p.getValue());
                if (!v.isEmpty() && !"page".equals(p.getKey()) && !"size".equals(p.getKey())
                        && item.containsKey(p.getKey()) && !v.equals(String.valueOf(item.get(p.getKey())))) {
                    keep = false;
                    break;
                }
            }
            if (keep) {
                out.add(item);
            }
        }
        return out;
    }

    private static int[] pageOf(JSONArray items, Req r) {
        int size = Math.max(1, r.integer("size", r.integer("per_page", 10)));
        int page = Math.max(1, r.integer("page", 1));
        int from = Math.min(items.size(), (page - 1) * size);
        return new int[]{page, size, from, Math.min(items.size(), from + size)};
    }

    /** The requested page of items (page/size, default 1/10). */
    public JSONArray page(JSONArray items, Req r) {
        int[] p = pageOf(items, r);
        return new JSONArray(new ArrayList<>(items.subList(p[2], p[3])));
    }

    /** A Laravel-style paginator over items. */
    public JSONObject paginate(JSONArray items, Req r) {
        int[] p = pageOf(items, r);
        JSONObject o = new JSONObject(true);
        o.put("current_page", p[0]);
        o.put("last_page", Math.max(1, (items.size() + p[1] - 1) / p[1]));
        o.put("per_page", p[1]);
        o.put("total", items.size());
        o.put("data", page(items, r));
        return o;
    }

    public static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /** Stores an upload; answers its path relative to the server root (what the app joins to IMG_URL). */
    public String putUpload(Req.Part part) {
        String name = part.filename == null ? "" : part.filename;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) {
            ext = "";
        }
        String path = "uploads/" + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + ext;
        putFile(path, part.bytes, part.contentType);
        return path;
    }

    void putFile(String path, byte[] body, String type) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        files.put(path, body);
        fileTypes.put(path, type != null && !type.isEmpty() ? type : ext.equals("png") ? "image/png"
                : ext.matches("jpe?g") ? "image/jpeg" : ext.equals("gif") ? "image/gif" : "application/octet-stream");
    }

    // ---------------------------------------------------------------- captcha image

    private static final String[] GLYPHS = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11111000100010000010000011000101110",
            "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100",
            "00000001000010011111001000010000000", "00000000001111100000111110000000000",
            "01110100010000100010001000000000100"};
    private static final String GLYPH_CHARS = "0123456789+=?";

    /** A PNG: a filled box, with text (digits, + = ?) drawn in a 5x7 pixel font when given. */
    byte[] png(int w, int h, Color bg, String text) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, bg.getRGB());
            }
        }
        if (text != null) {
            int scale = 4, x0 = 6;
            for (int i = 0; i < 160; i++) {
                img.setRGB(random.nextInt(w), random.nextInt(h), new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)).getRGB());
            }
            for (char c : text.toCharArray()) {
                String g = GLYPHS[GLYPH_CHARS.indexOf(c)];
                int ink = new Color(random.nextInt(120), random.nextInt(120), 60 + random.nextInt(120)).getRGB();
                int y0 = 4 + random.nextInt(Math.max(1, h - 8 - 7 * scale));
                for (int gy = 0; gy < 7; gy++) {
                    for (int gx = 0; gx < 5; gx++) {
                        if (g.charAt(gy * 5 + gx) == '1') {
                            for (int dy = 0; dy < scale; dy++) {
                                for (int dx = 0; dx < scale; dx++) {
                                    img.setRGB(x0 + gx * scale + dx, y0 + gy * scale + dy, ink);
                                }
                            }
                        }
                    }
                }
                x0 += 6 * scale;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Makes a captcha "a+b=?"; remembers key -> answer; answers the key and a data-URI PNG. */
    synchronized JSONObject newCaptcha() {
        int a = 1 + random.nextInt(9), b = 1 + random.nextInt(9);
        String key = UUID.randomUUID().toString().replace("-", "");
        captchas.put(key, a + b);
        lastCaptchaKey = key;
        String text = a + "+" + b + "=?";
        byte[] img = png(12 + text.length() * 24, 40, new Color(236, 242, 250), text);
        JSONObject o = new JSONObject(true);
        o.put("sensitive", false);
        o.put("key", key);
        o.put("img", "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(img));
        return o;
    }

    // ---------------------------------------------------------------- dispatch

    private void exchange(HttpExchange ex) throws IOException {
        Answer a;
        try {
            Req r = new Req(this, ex);
            a = dispatch(r);
        } catch (Fail f) {
            a = envelope(f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            a = envelope(500, "服务器错误：" + e, null);
        }
        byte[] body;
        String type;
        if (a.bytes != null) {
            body = a.bytes;
            type = a.contentType == null ? "application/octet-stream" : a.contentType;
        } else {
            body = JSON.toJSONString(a.rawJson, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(a.status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Answer envelope(int code, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message);
        o.put("data", data);
        return raw(o);
    }

    /** A handler's answer for "not mine": the next route for the path takes the request. */
    public static final Object PASS = new Object();

    private Answer dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.methods.contains(r.method)) {
                continue;
            }
            for (int i = 0; i < route.vars.size(); i++) {
                r.vars.put(route.vars.get(i), m.group(i + 1));
            }
            Object result;
            synchronized (this) {
                result = route.handler.handle(r);
            }
            if (result == PASS) {
                continue;
            }
            if (result instanceof Answer) {
                Answer a = (Answer) result;
                return a.rawJson != null || a.bytes != null ? a : envelope(0, a.message, a.data);
            }
            return envelope(0, "成功", result);
        }
        if (pathKnown) {
            throw fail(405, "请求方式不允许");
        }
        String file = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        synchronized (this) {
            if ("GET".equals(r.method) && files.containsKey(file)) {
                return bytes(files.get(file), fileTypes.getOrDefault(file, "application/octet-stream"));
            }
        }
        if (file.startsWith("uploads/") || file.startsWith("static/")) {
            Answer a = envelope(NOT_FOUND, "文件不存在", null);
            a.status = 404;
            return a;
        }
        throw fail(NOT_FOUND, "接口不存在");
    }

    /** Copies the fields of src listed in keys (missing ones as null), in that order. */
    public static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        for (String k : keys) {
            o.put(k, src == null ? null : src.get(k));
        }
        return o;
    }
}
