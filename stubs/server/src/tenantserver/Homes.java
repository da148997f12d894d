/*
 * Stand-in for the tenant app's backend server: the home and houses tabs, finding and booking a
 * home: the home feed (banner, notice, weather, hot houses, newest buildings, stores,
 * activities, customer service items), buildings and rooms with their filters, the map, search,
 * favourites, viewings (bespeak), room reservations with the PDFs they sign, and housing demands.
 * Buildings are "apartments", rooms "houses" (each in a unit of a building, a store's building).
 */
package tenantserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import java.util.function.Predicate;

import static tenantserver.TenantServer.BAD;
import static tenantserver.TenantServer.NOT_FOUND;
import static tenantserver.TenantServer.fail;
import static tenantserver.TenantServer.ok;
import static tenantserver.TenantServer.pick;

class Homes {

    private final TenantServer s;

    private Homes(TenantServer s) {
        this.s = s;
    }

    static void register(TenantServer s) {
        Homes h = new Homes(s);
        // the home tab
        s.get("/api/index/notice", r -> {
            JSONArray notices = s.coll("notices");
            return notices.isEmpty() ? null : notices.get(notices.size() - 1);
        });
        s.get("/api/weather", r -> s.one("weather"));
        s.get("/api/house/hot", r -> h.each(h.where("houses", o -> o.getBooleanValue("hot")), h::room));
        s.get("/api/index/apartment", r -> h.each(h.newest("apartments", 5), a -> {
            JSONObject o = pick(a, "id", "name", "address", "brand");
            o.put("image", a.get("thumb"));
            o.put("category", first(a.getJSONArray("categories")));
            return o;
        }));
        s.get("/api/index/store", r -> s.coll("stores"));
        s.get("/api/index/shop", r -> h.each(s.coll("shops"), o -> {
            JSONObject shop = pick(o, "id", "name");
            shop.put("image", o.get("thumb"));
            shop.put("category", new JSONObject(java.util.Map.of("name", o.getString("category"))));
            return shop;
        }));
        s.list("/api/index/support", "supports", false, false);

        // buildings
        s.get("/api/apartment/tags", r -> s.one("apartment_tags"));
        s.get("/api/apartment/map", r -> h.each(h.where("apartments", a -> h.matches(a, r)), a -> h.floor(a, r)));
        s.get("/api/apartment/condition", r -> s.one("apartment_condition"));
        s.post("/api/apartment/favorite", r -> h.favorite(r, 2, "apartments"));
        s.post("/api/apartment/checkin", h::demand);
        s.get("/api/apartment/layout/{id}", r -> h.each(h.where("houses", o -> o.getIntValue("apartment_id") == r.integer("id", 0)),
                o -> title(o.getIntValue("id"), o.getString("name") + " " + o.getString("layout"))));
        s.get("/api/apartment/{id}", h::apartment);
        s.get("/api/apartment", r -> h.paged(h.each(h.where("apartments", a -> h.matches(a, r)), a -> h.floor(a, r)), r, 4));

        // rooms
        s.get("/api/house/tags", r -> s.one("house_tags"));
        s.post("/api/house/favorite", r -> h.favorite(r, 1, "houses"));
        s.post("/api/house/bespeak", h::bespeak);
        s.get("/api/house/store", r -> h.each(s.coll("stores"), o -> pick(o, "id", "name")));
        s.get("/api/house/apart", r -> h.each(h.where("apartments", a -> a.getIntValue("store_id") == r.integer("store_id", -1)),
                a -> pick(a, "id", "name")));
        s.get("/api/house/unit", r -> h.each(h.where("units", u -> u.getIntValue("apartment_id") == r.integer("apart_id", -1)),
                u -> pick(u, "id", "name")));
        s.post("/api/house/house_name", h::houseName);
        s.post("/api/house/reserve", h::reserve);
        s.get("/api/house/{id}", h::house);
        s.get("/api/house", r -> h.paged(h.each(h.where("houses", o -> h.roomMatches(o, r)), h::room), r, 4));

        // the user's records
        s.get("/api/user/favorite", h::favorites);
        s.get("/api/user/bespeak", r -> h.paged(h.each(h.mine("bespeaks", r.userId()), h::bespoken), r, 10));
        s.get("/api/user/reserve", r -> h.paged(h.each(h.mine("reserves", r.userId()), h::reserved), r, 10));
        s.get("/api/reserve_file", h::reserveFile);
        s.get("/api/search", h::search);
        // the VR pages the details answer (shown in the app's WebView)
        s.route("GET", "/vr/{kind}/{id}", r -> {
            JSONObject item = s.find("apartment".equals(r.str("kind")) ? "apartments" : "houses", r.integer("id", 0), null);
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>VR看房</title></head><body><h2>"
                    + item.getString("name") + " VR全景</h2></body></html>";
            return TenantServer.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
    }

    // ---------------------------------------------------------------- collections

    private JSONArray where(String collection, Predicate<JSONObject> keep) {
        JSONArray out = new JSONArray();
        for (Object o : s.coll(collection)) {
            if (keep.test((JSONObject) o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The user's items, newest first. */
    private JSONArray mine(String collection, int userId) {
        JSONArray out = new JSONArray();
        JSONArray all = s.coll(collection);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getIntValue("user_id") == userId) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    private JSONArray newest(String collection, int n) {
        JSONArray all = s.coll(collection);
        JSONArray out = new JSONArray();
        for (int i = all.size() - 1; i >= 0 && out.size() < n; i--) {
            out.add(all.get(i));
        }
        return out;
    }

    private JSONArray each(JSONArray items, Function<JSONObject, JSONObject> f) {
        JSONArray out = new JSONArray();
        for (Object o : items) {
            JSONObject v = f.apply((JSONObject) o);
            if (v != null) {
                out.add(v);
            }
        }
        return out;
    }

    /** A paginator of the items, perPage a page unless the request says otherwise. */
    private JSONObject paged(JSONArray items, Req r, int perPage) {
        r.query.putIfAbsent("per_page", String.valueOf(perPage));
        return s.paginate(items, r);
    }

    private JSONObject opt(String collection, int id) {
        for (Object o : s.coll(collection)) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static Object first(JSONArray a) {
        return a == null || a.isEmpty() ? null : a.get(0);
    }

    private static JSONObject title(int id, String title) {
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("title", title);
        return o;
    }

    // ---------------------------------------------------------------- buildings and rooms

    /** A filter sent as 0 or not at all lets every value through. */
    private static boolean is(Req r, String key, int value) {
        int v = r.integer(key, 0);
        return v == 0 || v == value;
    }

    private boolean matches(JSONObject a, Req r) {
        int env = r.integer("env", 0);
        String q = r.str("search");
        return is(r, "type", a.getIntValue("type")) && is(r, "district", a.getIntValue("district"))
                && is(r, "street", a.getIntValue("street")) && is(r, "store_id", a.getIntValue("store_id"))
                && (env == 0 || a.getJSONArray("env").contains(env))
                && (q.isEmpty() || (a.getString("name") + a.getString("alias") + a.getString("address")).contains(q));
    }

    private boolean roomMatches(JSONObject h, Req r) {
        JSONObject price = null;
        for (Object o : s.one("house_tags").getJSONArray("price")) {
            price = ((JSONObject) o).getIntValue("id") == r.integer("search_price", 0) ? (JSONObject) o : price;
        }
        double p = h.getDoubleValue("price");
        return is(r, "type", h.getIntValue("type")) && is(r, "rent_type", h.getIntValue("rent_type"))
                && is(r, "layout", h.getIntValue("layout_id"))
                && (price == null || p >= price.getDoubleValue("min_price") && p <= price.getDoubleValue("max_price"));
    }

    private JSONObject store(JSONObject a) {
        return pick(opt("stores", a.getIntValue("store_id")), "id", "name");
    }

    /** The building's features as {id, title}. */
    private JSONArray envs(JSONObject a) {
        JSONArray out = new JSONArray();
        for (Object tag : s.one("apartment_tags").getJSONArray("env")) {
            JSONObject t = (JSONObject) tag;
            if (a.getJSONArray("env").contains(t.getIntValue("id"))) {
                out.add(title(t.getIntValue("id"), t.getString("name")));
            }
        }
        return out;
    }

    private static Object phone(JSONObject a) {
        Object phone = a.get("phone");
        return phone instanceof JSONArray ? first((JSONArray) phone) : phone;
    }

    /** Kilometres from the point the app sent (lng, lat), "--" when it sent none. */
    private static String distance(Req r, JSONObject a) {
        double lat1 = Double.parseDouble(r.str("lat").isEmpty() ? "0" : r.str("lat"));
        double lng1 = Double.parseDouble(r.str("lng").isEmpty() ? "0" : r.str("lng"));
        if (lat1 == 0 && lng1 == 0) {
            return "--";
        }
        double dLat = Math.toRadians(a.getDoubleValue("lat") - lat1), dLng = Math.toRadians(a.getDoubleValue("lng") - lng1);
        double x = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(a.getDoubleValue("lat"))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return String.format("%.1f", 2 * 6371 * Math.asin(Math.sqrt(x)));
    }

    /** A building in a list (FloorReq). */
    private JSONObject floor(JSONObject a, Req r) {
        JSONObject o = pick(a, "id", "name", "thumb", "address", "price", "display", "type", "lng", "lat", "brand");
        o.put("store", store(a));
        o.put("category", first(a.getJSONArray("categories")));
        o.put("tags", envs(a));
        o.put("house_count", where("houses", h -> h.getIntValue("apartment_id") == a.getIntValue("id")).size());
        o.put("distance", distance(r, a));
        return o;
    }

    /** A building's details (FloorDetailsReq): its rooms, layouts, features, videos and VR page. */
    private Object apartment(Req r) {
        JSONObject a = s.find("apartments", r.integer("id", 0), null);
        JSONObject o = pick(a, "id", "name", "alias", "image", "assort", "address", "lng", "lat", "type", "brand");
        o.put("store", store(a));
        o.put("category", a.get("categories"));
        o.put("phone", phone(a));
        o.put("env", envs(a));
        JSONArray rooms = new JSONArray(), layouts = new JSONArray(), videos = new JSONArray();
        for (Object x : where("houses", h -> h.getIntValue("apartment_id") == a.getIntValue("id"))) {
            JSONObject h = (JSONObject) x;
            JSONObject room = pick(h, "id", "name", "thumb", "area", "price", "apartment_id", "layout", "video", "type", "virtual_area");
            room.put("vr", r.baseUrl() + "/vr/house/" + h.getIntValue("id"));
            rooms.add(room);
            JSONObject layout = title(h.getIntValue("layout_id"), h.getString("layout"));
            if (!layouts.contains(layout)) {
                layouts.add(layout);
            }
            if (h.getString("video") != null) {
                videos.add(h.getString("video"));
            }
        }
        o.put("house", rooms);
        o.put("layout", layouts);
        o.put("video", videos);
        o.put("video_count", videos.size());
        o.put("vr", r.baseUrl() + "/vr/apartment/" + a.getIntValue("id"));
        o.put("is_favor", favored(r, 2, a.getIntValue("id")));
        return o;
    }

    private JSONArray devices(JSONObject h) {
        return where("devices", d -> h.getJSONArray("devices").contains(d.getIntValue("id")));
    }

    /** A room in a list (RoomReq), with its building. */
    private JSONObject room(JSONObject h) {
        JSONObject o = pick(h, "id", "name", "thumb", "area", "price", "apartment_id", "type", "floor", "layout", "room_type", "virtual_area");
        JSONObject a = s.find("apartments", h.getIntValue("apartment_id"), null);
        JSONObject ap = pick(a, "id", "name", "type", "store_id", "brand");
        ap.put("brand_id", a.getJSONObject("brand").getIntValue("id"));
        ap.put("store", store(a));
        o.put("apartment", ap);
        o.put("tags", devices(h));
        return o;
    }

    /** A room's details (RoomDetailsReq): its devices, unit, building, VR page. */
    private Object house(Req r) {
        JSONObject h = s.find("houses", r.integer("id", 0), null);
        JSONObject o = pick(h, "id", "name", "num", "image", "price", "area", "orientation", "description", "attention",
                "layout", "around", "layout_image", "virtual_area");
        JSONObject a = s.find("apartments", h.getIntValue("apartment_id"), null);
        JSONObject ap = pick(a, "id", "name", "thumb", "alias", "address", "lng", "lat", "type", "brand");
        ap.put("store", store(a));
        ap.put("tags", envs(a));
        o.put("apartment", ap);
        o.put("unit", pick(opt("units", h.getIntValue("unit_id")), "id", "name"));
        o.put("tags", devices(h));
        o.put("phone", phone(a));
        o.put("vr", r.baseUrl() + "/vr/house/" + h.getIntValue("id"));
        o.put("is_favor", favored(r, 1, h.getIntValue("id")));
        return o;
    }

    private Object search(Req r) {
        String q = r.str("search");
        if (q.isEmpty()) {
            throw fail(BAD, "请输入搜索内容");
        }
        JSONObject o = new JSONObject(true);
        o.put("apartments", each(where("apartments", a -> (a.getString("name") + a.getString("alias") + a.getString("address")).contains(q)),
                a -> floor(a, r)));
        o.put("houses", each(where("houses", h -> (h.getString("name") + h.getString("layout")
                + s.find("apartments", h.getIntValue("apartment_id"), null).getString("name")).contains(q)), this::room));
        o.put("news", each(where("news", n -> String.valueOf(n.getString("title")).contains(q)),
                n -> pick(n, "id", "title", "intro", "image", "created_at")));
        return o;
    }

    // ---------------------------------------------------------------- favourites (1 room, 2 building, 3 shop)

    private JSONObject fav(int userId, int type, int id) {
        for (Object o : s.coll("favorites")) {
            JSONObject f = (JSONObject) o;
            if (f.getIntValue("user_id") == userId && f.getIntValue("type") == type && f.getIntValue("target_id") == id) {
                return f;
            }
        }
        return null;
    }

    /** Whether the logged-in user (if any) marked it. */
    private boolean favored(Req r, int type, int id) {
        Integer uid = s.tokens.get(r.token());
        return uid != null && fav(uid, type, id) != null;
    }

    /** The same call marks and unmarks. */
    private Object favorite(Req r, int type, String collection) {
        int uid = r.userId();
        int id = r.integer("id", 0);
        s.find(collection, id, null);
        JSONObject f = fav(uid, type, id);
        if (f != null) {
            s.coll("favorites").remove(f);
            return ok("已取消收藏", null);
        }
        f = new JSONObject(true);
        f.put("id", s.nextId("favorites"));
        f.put("user_id", uid);
        f.put("type", type);
        f.put("target_id", id);
        f.put("created_at", TenantServer.now());
        s.coll("favorites").add(f);
        return ok("收藏成功", null);
    }

    private Object favorites(Req r) {
        int type = r.integer("type", 0);
        JSONArray items = new JSONArray();
        for (Object x : mine("favorites", r.userId())) {
            JSONObject f = (JSONObject) x;
            int id = f.getIntValue("target_id");
            JSONObject target = f.getIntValue("type") != type ? null : opt(type == 1 ? "houses" : type == 2 ? "apartments" : "shops", id);
            if (target == null) {
                continue;
            }
            if (type == 3) {
                items.add(pick(target, "id", "name", "address", "thumb", "started_at", "ended_at"));
                continue;
            }
            JSONObject a = type == 2 ? target : s.find("apartments", target.getIntValue("apartment_id"), null);
            JSONObject o = type == 2 ? pick(target, "id", "thumb", "address", "type", "display", "price")
                    : pick(target, "id", "thumb", "name", "layout", "virtual_area", "floor", "price");
            o.put("store_name", a.getJSONObject("brand").getString("name") + "·" + store(a).getString("name"));
            o.put("type", a.getIntValue("type"));
            if (type == 2) {
                o.put("tags", envs(a));
                o.put("distance", distance(r, a));
            }
            items.add(o);
        }
        return paged(items, r, 10);
    }

    // ---------------------------------------------------------------- viewings, reservations, demands

    private static String mobile(Req r) {
        String m = r.str("mobile");
        if (m.isEmpty()) {
            throw fail(BAD, "请输入手机号码");
        }
        if (!m.matches("1\\d{10}")) {
            throw fail(BAD, "请输入正确的手机号码");
        }
        return m;
    }

    /** Book a viewing of a building's room (layout_id, or house_id from a room's page). */
    private Object bespeak(Req r) {
        int uid = r.userId();
        JSONObject a = opt("apartments", r.integer("apartment_id", 0));
        if (a == null) {
            throw fail(NOT_FOUND, "公寓不存在");
        }
        if (r.str("name").isEmpty()) {
            throw fail(BAD, "请输入您的姓名");
        }
        mobile(r);
        if (r.str("time").isEmpty()) {
            throw fail(BAD, "请选择看房时间");
        }
        int houseId = r.integer("layout_id", 0) > 0 ? r.integer("layout_id", 0) : r.integer("house_id", 0);
        JSONObject h = opt("houses", houseId);
        if (h == null || h.getIntValue("apartment_id") != a.getIntValue("id")) {
            throw fail(BAD, "请选择看房户型");
        }
        JSONObject b = pick(r.body, "name", "mobile", "sex", "time", "note");
        b.put("id", s.nextId("bespeaks"));
        b.put("user_id", uid);
        b.put("apartment_id", a.getIntValue("id"));
        b.put("house_id", houseId);
        b.put("status", "待确认");
        b.put("staff", null);
        b.put("created_at", TenantServer.now());
        s.coll("bespeaks").add(b);
        return ok("预约成功，管家将尽快与您联系", null);
    }

    /** A viewing as the user's list shows it (UserBespeakReq). */
    private JSONObject bespoken(JSONObject b) {
        JSONObject o = pick(b, "id", "name", "mobile", "status", "note", "time", "staff");
        JSONObject h = s.find("houses", b.getIntValue("house_id"), null);
        o.put("layout", h.getString("layout"));
        JSONObject house = pick(h, "id");
        house.put("num", h.getString("name"));
        house.put("apartment", pick(s.find("apartments", h.getIntValue("apartment_id"), null), "address"));
        o.put("house", house);
        return o;
    }

    /** The room of a unit by its number, if it can be reserved. */
    private Object houseName(Req r) {
        if (r.integer("unit_id", 0) == 0) {
            throw fail(BAD, "请选择单元");
        }
        String num = r.str("name");
        if (num.isEmpty()) {
            throw fail(BAD, "请输入房间号");
        }
        JSONArray found = where("houses", h -> h.getIntValue("unit_id") == r.integer("unit_id", 0)
                && (num.equals(h.getString("num")) || num.equals(h.getString("name"))));
        if (found.isEmpty()) {
            throw fail(NOT_FOUND, "该单元没有这个房间");
        }
        JSONObject h = found.getJSONObject(0);
        if (h.getIntValue("status") != 0) {
            throw fail(BAD, h.getIntValue("status") == 1 ? "该房间已出租" : "该房间已被预定");
        }
        return ok("房间可预定", pick(h, "id"));
    }

    /** Reserve a free room: date, contact and the SMS code sent to that mobile (type book). */
    private Object reserve(Req r) {
        int uid = r.userId();
        JSONObject h = opt("houses", r.integer("house_id", 0));
        if (h == null) {
            throw fail(NOT_FOUND, "房间不存在");
        }
        if (h.getIntValue("status") != 0) {
            throw fail(BAD, "该房间已被预定");
        }
        if (r.str("time").isEmpty()) {
            throw fail(BAD, "请选择入住日期");
        }
        if (r.str("name").isEmpty()) {
            throw fail(BAD, "请输入您的姓名");
        }
        String mobile = mobile(r);
        if (r.str("code").isEmpty()) {
            throw fail(BAD, "请输入短信验证码");
        }
        if (!r.str("code").equals(s.smsCodes.get(mobile))) {
            throw fail(BAD, "短信验证码错误");
        }
        s.smsCodes.remove(mobile);
        JSONObject o = pick(r.body, "name", "mobile", "time", "note");
        o.put("id", s.nextId("reserves"));
        o.put("user_id", uid);
        o.put("house_id", h.getIntValue("id"));
        o.put("status", "待签约");
        o.put("created_at", TenantServer.now());
        s.coll("reserves").add(o);
        h.put("status", 2);
        return ok("预定成功", null);
    }

    /** A reservation as the user's list shows it (UserReserveReq). */
    private JSONObject reserved(JSONObject o) {
        JSONObject out = pick(o, "id", "name", "mobile", "status", "note", "time");
        JSONObject h = s.find("houses", o.getIntValue("house_id"), null);
        JSONObject house = new JSONObject(true);
        house.put("num", h.getString("name"));
        house.put("house_num", h.getString("num"));
        out.put("house", house);
        out.put("apartment", pick(s.find("apartments", h.getIntValue("apartment_id"), null), "address"));
        return out;
    }

    /** The entrustment and the letter of intent of the user's latest reservation, as PDFs it serves. */
    private Object reserveFile(Req r) {
        JSONArray mine = mine("reserves", r.userId());
        if (mine.isEmpty()) {
            throw fail(NOT_FOUND, "暂无预定记录");
        }
        JSONObject o = mine.getJSONObject(0);
        JSONObject h = s.find("houses", o.getIntValue("house_id"), null);
        String[] facts = {"Reservation No. " + o.getIntValue("id"), "House " + h.getIntValue("id") + ", room " + h.getString("num"),
                "Check-in date: " + o.getString("time"), "Tenant mobile: " + o.getString("mobile")};
        JSONObject data = new JSONObject(true);
        for (String kind : new String[]{"entrust", "intent"}) {
            String path = "files/reserve-" + o.getIntValue("id") + "-" + kind + ".pdf";
            s.putFile(path, pdf(kind.equals("entrust") ? "Letter of Entrustment" : "Letter of Intent to Rent", facts), "application/pdf");
            data.put(kind, r.baseUrl() + "/" + path);
        }
        return data;
    }

    /** A one-page PDF: a title and lines of plain (ASCII) text in Helvetica. */
    static byte[] pdf(String title, String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 60 780 Td 26 TL (" + title + ") Tj /F1 12 Tf");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Register a housing demand: area, rent type, prices, size, rooms, date and contact. */
    private Object demand(Req r) {
        if (r.integer("area_id", 0) == 0) {
            throw fail(BAD, "请选择意向区域");
        }
        if (r.integer("tag_id", 0) == 0) {
            throw fail(BAD, "请选择承租方式");
        }
        if (r.str("name").isEmpty()) {
            throw fail(BAD, "请输入联系人");
        }
        mobile(r);
        if (!r.str("min_price").isEmpty() && !r.str("max_price").isEmpty()
                && r.integer("min_price", 0) > r.integer("max_price", 0)) {
            throw fail(BAD, "最低租金不能高于最高租金");
        }
        JSONObject d = new JSONObject(true);
        d.put("id", s.nextId("demands"));
        d.putAll(r.body);
        Integer uid = s.tokens.get(r.token());
        d.put("user_id", uid == null ? 0 : uid);
        d.put("created_at", TenantServer.now());
        s.coll("demands").add(d);
        return ok("提交成功，我们会尽快为您匹配房源", null);
    }
}
