/*
 * Stand-in for the tenant app's backend server: one request as the handlers see it. Parameters
 * come from the path ({id}), the JSON (or form) body and the query string, in that order; a
 * multipart body gives its fields as parameters and its files as parts. user() reads the
 * Authorization header ("Bearer <token>" or the bare token).
 */
package tenantserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {

    /** A file in a multipart body. */
    public static class Part {
        public String name, filename, contentType;
        public byte[] bytes;
    }

    final TenantServer server;
    public final String method, path;
    public final Map<String, String> vars = new HashMap<>();
    public final Map<String, String> query = new LinkedHashMap<>();
    public final JSONObject body = new JSONObject(true);
    public final List<Part> files = new ArrayList<>();
    private final String authorization, host;

    Req(TenantServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getPath();
        this.authorization = ex.getRequestHeaders().getFirst("Authorization");
        String h = ex.getRequestHeaders().getFirst("Host");
        this.host = h == null ? "127.0.0.1:" + server.port() : h;
        parseForm(ex.getRequestURI().getRawQuery(), query);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(raw, type);
        } else {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    body.putAll(JSON.parseObject(text));
                } catch (RuntimeException e) {
                    throw TenantServer.fail(400, "请求数据格式错误");
                }
            } else if (!text.isEmpty() && text.contains("=")) {
                Map<String, String> form = new LinkedHashMap<>();
                parseForm(text, form);
                body.putAll(form);
            }
        }
    }

    /** All parameters: query, overlaid by the body, overlaid by path parts. */
    public Map<String, Object> params() {
        Map<String, Object> all = new LinkedHashMap<>(query);
        all.putAll(body);
        all.putAll(vars);
        return all;
    }

    /** A parameter as trimmed text, "" when absent. */
    public String str(String key) {
        Object v = vars.containsKey(key) ? vars.get(key) : body.containsKey(key) ? body.get(key) : query.get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }

    public int integer(String key, int def) {
        try {
            String s = str(key);
            return s.isEmpty() ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A list parameter (a JSON array in the body), never null. */
    public JSONArray array(String key) {
        Object v = body.get(key);
        if (v instanceof JSONArray) {
            return (JSONArray) v;
        }
        JSONArray a = new JSONArray();
        if (v != null && !String.valueOf(v).isEmpty()) {
            a.add(v);
        }
        return a;
    }

    /** "http://host:port" as the app addressed this server. */
    public String baseUrl() {
        return "http://" + host;
    }

    /** The token sent in Authorization, with or without "Bearer ", or "" . */
    public String token() {
        String t = authorization == null ? "" : authorization.trim();
        return t.regionMatches(true, 0, "Bearer ", 0, 7) ? t.substring(7).trim() : t;
    }

    /** The logged-in user's id; fails with 401 "请先登录" without a valid token. */
    public int userId() {
        Integer id = server.tokens.get(token());
        if (id == null) {
            throw TenantServer.fail(TenantServer.UNAUTHORIZED, "请先登录");
        }
        return id;
    }

    /** The logged-in user's record (stored state; changes to it persist). */
    public JSONObject user() {
        return server.find("users", userId(), null);
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] raw, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            throw TenantServer.fail(400, "上传格式错误");
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(raw, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the next boundary
            byte[] content = java.util.Arrays.copyOfRange(raw, headEnd + 4, Math.max(headEnd + 4, end));
            Part p = new Part();
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    p.name = attr(line, "name");
                    p.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring(13).trim();
                }
            }
            if (p.filename != null) {
                p.bytes = content;
                files.add(p);
            } else if (p.name != null) {
                body.put(p.name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String line, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
