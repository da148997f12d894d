/*
 * Stand-in for the tenant app's backend server: shops, group buys and community:
 * shops and their tags, favourites and comments (replies and likes), combos (packages), combo
 * orders and their rating, community activities and sign-ups, news and policies, shared spaces
 * and interest groups.
 */
package tenantserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;

import static tenantserver.TenantServer.BAD;
import static tenantserver.TenantServer.fail;
import static tenantserver.TenantServer.ok;
import static tenantserver.TenantServer.pick;

/**
 * Serves the shop, group-buy and community endpoints of the tenant server from the in-memory JSON
 * collections the server keeps. register builds one Shops bound to the server, stores a generated
 * PNG for each name in the shop_images map (its values are colour strings), and maps each path to
 * a handler, with fixed paths such as /api/shop/tags ahead of /api/shop/{id}. Handlers look up
 * records with find and answer with copies or field picks. Comments, likes, favourites, combo
 * orders and activity sign-ups are added to or removed from the collections in place. Rating a
 * combo order whose status is 40 sets that order's status to 1, and a sign-up removes the SMS code
 * it used from smsCodes.
 */
class Shops {

    private static final String[] COMBO = {"id", "shop_id", "name", "price", "discount", "period", "reserve", "image"};
    /** Comments per page of /api/shop/comments and /api/combo/comments (the shop page shows the first). */
    private static final int COMMENTS_PER_PAGE = 5;

    private final TenantServer s;

    private Shops(TenantServer s) {
        this.s = s;
    }

    static void register(TenantServer s) {
        Shops a = new Shops(s);
        JSONObject images = s.db.getJSONObject("shop_images");
        if (images != null) {
            for (String name : images.keySet()) {
                s.putFile(name, s.png(200, 120, Color.decode(images.getString(name)), null), "image/png");
            }
        }
        // shops (the more specific paths first: /api/shop/{id} would take them)
        s.get("/api/shop/tags", r -> s.one("shop_tags"));
        s.post("/api/shop/favorite", a::favorite);
        s.post("/api/shop/comment", r -> a.comment(r, "shop"));
        s.get("/api/shop/comments/{id}", r -> a.comments(r, "shop"));
        s.get("/api/shop", r -> a.shops(r, false));
        s.get("/api/shop/{id}", a::shop);
        s.post("/api/comment/favor", a::like);
        // combos and their orders
        s.post("/api/combo/order", a::order);
        s.post("/api/combo/comment", r -> a.comment(r, "combo"));
        s.get("/api/combo/comments/{id}", r -> a.comments(r, "combo"));
        s.get("/api/combo", r -> a.shops(r, true));
        s.get("/api/combo/{id}", a::combo);
        s.get("/api/order/combo", a::orders);
        // community activities: a sign-up, by type, the user's own (no type), one
        s.post("/api/activity", a::signUp);
        s.get("/api/activity", a::activities);
        s.get("/api/activity/{id}", r -> a.activity(s.find("activities", r.integer("id", 0), null)));
        s.get("/api/index/activity", r -> {
            JSONArray out = new JSONArray();
            for (Object o : s.filter(s.coll("activities"), r, null)) {
                JSONObject item = a.activity((JSONObject) o);
                item.put("status_name", item.getIntValue("status") == 0 ? "已结束" : "报名中");
                out.add(item);
            }
            return out;
        });
        // news and policies (category_id), shared spaces and interest groups (type)
        s.list("/api/news", "news", false, true);
        s.detail("/api/news/{id}", "news", false);
        s.list("/api/index/sharespace", "share_spaces", false, true);
        s.detail("/api/index/sharespace/{id}", "share_spaces", false);
    }

    // ---------------------------------------------------------------- helpers

    /** The user of the token sent, or null when none is logged in. */
    private Integer optionalUser(Req r) {
        return s.tokens.get(r.token());
    }

    private static JSONObject paged(JSONArray items, int page, int size) {
        page = Math.max(1, page);
        int from = Math.min(items.size(), (page - 1) * size);
        JSONObject o = new JSONObject(true);
        o.put("current_page", page);
        o.put("last_page", Math.max(1, (items.size() + size - 1) / size));
        o.put("per_page", size);
        o.put("total", items.size());
        o.put("data", new JSONArray(items.subList(from, Math.min(items.size(), from + size))));
        return o;
    }

    /** Kilometres from the sent lng/lat to the shop, "" when no location is sent. */
    private static String distance(Req r, JSONObject shop) {
        double lng = parse(r.str("lng")), lat = parse(r.str("lat"));
        if (lng == 0 && lat == 0) {
            return "";
        }
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(shop.getDoubleValue("lat"));
        double dp = p2 - p1, dl = Math.toRadians(shop.getDoubleValue("lng") - lng);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return BigDecimal.valueOf(2 * 6371 * Math.asin(Math.sqrt(h))).setScale(1, RoundingMode.HALF_UP).toString();
    }

    private static double parse(String v) {
        try {
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static BigDecimal discounted(JSONObject combo) {
        return new BigDecimal(combo.getString("price")).multiply(new BigDecimal(combo.getString("discount")))
                .setScale(2, RoundingMode.HALF_UP);
    }

    private JSONArray combosOf(int shopId) {
        JSONArray out = new JSONArray();
        for (Object o : s.coll("combos")) {
            if (((JSONObject) o).getIntValue("shop_id") == shopId) {
                out.add(pick((JSONObject) o, COMBO));
            }
        }
        return out;
    }

    /** The name a comment shows: nickname, else the masked mobile; "匿名用户" when hidden. */
    private JSONObject author(int userId, boolean hidden) {
        JSONObject u = s.find("users", userId, null);
        JSONObject o = new JSONObject(true);
        o.put("id", hidden ? 0 : userId);
        String name = u.getString("nickname");
        if (name == null || name.isEmpty()) {
            String m = u.getString("mobile");
            name = m.substring(0, 3) + "****" + m.substring(7);
        }
        o.put("nickname", hidden ? "匿名用户" : name);
        o.put("avatar", hidden ? "" : u.getString("avatar"));
        return o;
    }

    // ---------------------------------------------------------------- shops and combos

    /**
     * StoreReq rows (/api/shop) or GroupBuyReq rows, shops that have combos (/api/combo):
     * filtered by category_id and district_id, sorted by sort (1 nearest, 2 best rated), paged.
     */
    private Object shops(Req r, boolean withCombos) {
        int category = r.integer("category_id", 0), district = r.integer("district_id", 0), sort = r.integer("sort", 0);
        JSONArray out = new JSONArray();
        for (Object o : s.coll("shops")) {
            JSONObject shop = (JSONObject) o;
            JSONArray combos = combosOf(shop.getIntValue("id"));
            if ((category > 0 && shop.getIntValue("category_id") != category)
                    || (district > 0 && shop.getIntValue("district_id") != district)
                    || (withCombos && combos.isEmpty())) {
                continue;
            }
            JSONObject item = pick(shop, "id", "name", "thumb", "category", "address", "distance", "star", "started_at", "ended_at");
            item.put("distance", distance(r, shop));
            if (withCombos) {
                item.put("combos", combos);
            }
            out.add(item);
        }
        if (sort == 1) {
            out.sort(Comparator.comparingDouble(o -> ((JSONObject) o).getString("distance").isEmpty()
                    ? Double.MAX_VALUE : Double.parseDouble(((JSONObject) o).getString("distance"))));
        } else if (sort == 2) {
            out.sort(Comparator.comparingInt(o -> -((JSONObject) o).getIntValue("star")));
        }
        return s.paginate(out, r);
    }

    /** StoreDetailsReq: the shop, its combos and whether the user keeps it as a favourite. */
    private Object shop(Req r) {
        JSONObject shop = s.find("shops", r.integer("id", 0), null);
        JSONObject o = pick(shop, "id", "name", "image", "started_at", "ended_at", "address", "note", "star", "lng", "lat");
        o.put("combos", combosOf(shop.getIntValue("id")));
        Integer uid = optionalUser(r);
        o.put("is_favor", uid != null && favoriteOf(uid, shop.getIntValue("id")) != null);
        return o;
    }

    private JSONObject favoriteOf(int uid, int shopId) {
        for (Object o : s.coll("favorites")) {
            JSONObject f = (JSONObject) o;
            if (f.getIntValue("user_id") == uid && f.getIntValue("type") == 3 && f.getIntValue("target_id") == shopId) {
                return f;
            }
        }
        return null;
    }

    /** Toggles the shop among the user's favourites. */
    private Object favorite(Req r) {
        int uid = r.userId();
        JSONObject shop = s.find("shops", r.integer("id", 0), null);
        JSONObject f = favoriteOf(uid, shop.getIntValue("id"));
        if (f != null) {
            s.coll("favorites").remove(f);
            return ok("已取消收藏", null);
        }
        f = new JSONObject(true);
        f.put("id", s.nextId("favorites"));
        f.put("user_id", uid);
        f.put("type", 3);
        f.put("target_id", shop.getIntValue("id"));
        f.put("created_at", TenantServer.now());
        s.coll("favorites").add(f);
        return ok("收藏成功", null);
    }

    /** GroupBuyPackageReq: a combo with its shop and items. */
    private Object combo(Req r) {
        JSONObject combo = s.find("combos", r.integer("id", 0), null);
        JSONObject o = (JSONObject) combo.clone();
        JSONObject shop = s.find("shops", combo.getIntValue("shop_id"), null);
        JSONObject sh = pick(shop, "id", "name", "address", "thumb", "star");
        JSONObject category = new JSONObject(true);
        category.put("id", shop.getIntValue("category_id"));
        category.put("name", shop.getString("category"));
        sh.put("category", category);
        sh.put("distance", distance(r, shop));
        o.put("shop", sh);
        return o;
    }

    // ---------------------------------------------------------------- comments

    /** CommentDataReq: the top-level comments on a shop or a combo, newest first, with their replies. */
    private Object comments(Req r, String type) {
        int id = r.integer("id", 0);
        s.find(type.equals("shop") ? "shops" : "combos", id, null);
        JSONArray all = s.coll("comments"), out = new JSONArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject c = all.getJSONObject(i);
            if (!type.equals(c.getString("commentable_type")) || c.getIntValue("commentable_id") != id || c.getIntValue("pid") != 0) {
                continue;
            }
            JSONObject o = pick(c, "id", "commentable_id", "user_id", "manner", "quality", "content");
            JSONArray favors = c.getJSONArray("favors");
            o.put("favors_count", favors == null ? 0 : favors.size());
            o.put("user", author(c.getIntValue("user_id"), c.getIntValue("is_hide") == 1));
            JSONArray items = new JSONArray();
            for (Object ro : all) {
                JSONObject reply = (JSONObject) ro;
                if (reply.getIntValue("pid") == c.getIntValue("id")) {
                    JSONObject item = pick(reply, "id", "pid", "content");
                    item.put("user", author(reply.getIntValue("user_id"), reply.getIntValue("is_hide") == 1));
                    items.add(item);
                }
            }
            o.put("items", items);
            out.add(o);
        }
        return paged(out, r.integer("page", 1), COMMENTS_PER_PAGE);
    }

    /**
     * A comment on a shop or a combo ({id, pid, is_hide, manner, quality, content}): with pid a
     * reply to that comment; with order_id (combos) the rating of the user's order, which must
     * await rating and then counts as done.
     */
    private Object comment(Req r, String type) {
        int uid = r.userId();
        int id = r.integer("id", 0), pid = r.integer("pid", 0), orderId = r.integer("order_id", 0);
        s.find(type.equals("shop") ? "shops" : "combos", id, null);
        JSONObject order = null;
        if (pid > 0) {
            JSONObject parent = s.find("comments", pid, null);
            if (!type.equals(parent.getString("commentable_type")) || parent.getIntValue("commentable_id") != id) {
                throw fail(BAD, "评论不存在");
            }
            if (r.str("content").isEmpty()) {
                throw fail(BAD, "请输入回复内容");
            }
        } else if (type.equals("combo") && orderId > 0) {
            order = s.find("combo_orders", orderId, uid);
            if (order.getIntValue("combo_id") != id || order.getIntValue("status") != 40) {
                throw fail(BAD, "该订单暂不能评价");
            }
            for (String k : new String[]{"manner", "quality"}) {
                if (r.integer(k, 0) < 1 || r.integer(k, 0) > 5) {
                    throw fail(BAD, "请为服务态度和服务质量打分");
                }
            }
        } else if (r.str("content").isEmpty()) {
            throw fail(BAD, "请输入评论内容");
        }
        JSONObject c = new JSONObject(true);
        c.put("id", s.nextId("comments"));
        c.put("commentable_type", type);
        c.put("commentable_id", id);
        c.put("pid", pid);
        c.put("user_id", uid);
        c.put("order_id", orderId);
        c.put("manner", pid > 0 ? 0 : r.integer("manner", 0));
        c.put("quality", pid > 0 ? 0 : r.integer("quality", 0));
        c.put("is_hide", r.integer("is_hide", 0) == 1 ? 1 : 0);
        c.put("content", r.str("content"));
        c.put("favors", new JSONArray());
        c.put("created_at", TenantServer.now());
        s.coll("comments").add(c);
        if (order != null) {
            order.put("status", 1);
            order.put("orders_status", "已完成");
            return ok("评价成功", null);
        }
        return ok(pid > 0 ? "回复成功" : "评论成功", null);
    }

    /** Likes a comment, or takes the like back. */
    private Object like(Req r) {
        int uid = r.userId();
        JSONObject c = s.find("comments", r.integer("id", 0), null);
        JSONArray favors = c.getJSONArray("favors");
        if (favors == null) {
            favors = new JSONArray();
            c.put("favors", favors);
        }
        if (favors.contains(uid)) {
            favors.remove(Integer.valueOf(uid));
            return ok("取消点赞", null);
        }
        favors.add(uid);
        return ok("点赞成功", null);
    }

    // ---------------------------------------------------------------- combo orders

    /** Orders a combo: {id, price (the discounted unit price), num 1-99}; the order awaits payment. */
    private Object order(Req r) {
        int uid = r.userId();
        JSONObject combo = s.find("combos", r.integer("id", 0), null);
        int num = r.integer("num", 0);
        if (num < 1 || num > 99) {
            throw fail(BAD, "购买数量为1-99份");
        }
        BigDecimal price = discounted(combo);
        if (parse(r.str("price")) != price.doubleValue()) {
            throw fail(BAD, "套餐价格已变动，请重新下单");
        }
        JSONObject o = new JSONObject(true);
        int id = s.nextOrderId();
        o.put("id", id);
        o.put("user_id", uid);
        o.put("combo_id", combo.getIntValue("id"));
        o.put("order_no", "TG" + TenantServer.now().replaceAll("\\D", "") + String.format("%04d", id));
        o.put("price", price.toString());
        o.put("num", num);
        o.put("total", price.multiply(BigDecimal.valueOf(num)).toString());
        o.put("status", 30);
        o.put("orders_status", "待付款");
        o.put("created_at", TenantServer.now());
        s.coll("combo_orders").add(o);
        return ok("下单成功", pick(o, "id", "order_no", "total"));
    }

    /** UserGroupDataReq: the user's combo orders, newest first; status 0 = all (30 unpaid, 40 to rate, 1 done). */
    private Object orders(Req r) {
        int uid = r.userId(), status = r.integer("status", 0);
        JSONArray all = s.coll("combo_orders"), out = new JSONArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject o = all.getJSONObject(i);
            if (o.getIntValue("user_id") != uid || (status != 0 && o.getIntValue("status") != status)) {
                continue;
            }
            JSONObject item = pick(o, "id", "combo_id", "order_no", "total", "orders_status", "status");
            JSONObject combo = s.find("combos", o.getIntValue("combo_id"), null);
            JSONObject c = pick(combo, "id", "shop_id", "name", "period", "image");
            c.put("shop", pick(s.find("shops", combo.getIntValue("shop_id"), null), "id", "name"));
            item.put("combo", c);
            out.add(item);
        }
        return s.paginate(out, r);
    }

    // ---------------------------------------------------------------- community activities

    private JSONObject activity(JSONObject a) {
        JSONObject o = (JSONObject) a.clone();
        int count = 0;
        for (Object so : s.coll("activity_signups")) {
            if (((JSONObject) so).getIntValue("activity_id") == a.getIntValue("id")) {
                count++;
            }
        }
        o.put("users_count", count);
        return o;
    }

    /** With a type: the activities of that type; without: the ones the user signed up for. */
    private Object activities(Req r) {
        JSONArray out = new JSONArray();
        if (!r.str("type").isEmpty()) {
            for (Object o : s.filter(s.coll("activities"), r, null)) {
                out.add(activity((JSONObject) o));
            }
        } else {
            int uid = r.userId();
            JSONArray signups = s.coll("activity_signups");
            for (int i = signups.size() - 1; i >= 0; i--) {
                if (signups.getJSONObject(i).getIntValue("user_id") == uid) {
                    out.add(activity(s.find("activities", signups.getJSONObject(i).getIntValue("activity_id"), null)));
                }
            }
        }
        return s.paginate(out, r);
    }

    /** Signs the user up: {id, realname, mobile, sex, verify (the SMS code sent to mobile)}. */
    private Object signUp(Req r) {
        int uid = r.userId();
        JSONObject a = activity(s.find("activities", r.integer("id", 0), null));
        if (a.getIntValue("status") == 0) {
            throw fail(BAD, "报名已结束");
        }
        if (a.getIntValue("users_count") >= a.getIntValue("number")) {
            throw fail(BAD, "报名人数已满");
        }
        for (Object so : s.coll("activity_signups")) {
            JSONObject su = (JSONObject) so;
            if (su.getIntValue("activity_id") == a.getIntValue("id") && su.getIntValue("user_id") == uid) {
                throw fail(BAD, "您已报名该活动");
            }
        }
        if (r.str("realname").isEmpty()) {
            throw fail(BAD, "请输入姓名");
        }
        String mobile = r.str("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw fail(BAD, "请输入正确的手机号码");
        }
        if (r.str("verify").isEmpty()) {
            throw fail(BAD, "请输入短信验证码");
        }
        if (!r.str("verify").equals(s.smsCodes.get(mobile))) {
            throw fail(BAD, "短信验证码错误");
        }
        s.smsCodes.remove(mobile);
        JSONObject su = new JSONObject(true);
        su.put("id", s.nextId("activity_signups"));
        su.put("activity_id", a.getIntValue("id"));
        su.put("user_id", uid);
        su.put("realname", r.str("realname"));
        su.put("mobile", mobile);
        su.put("sex", r.integer("sex", 0));
        su.put("created_at", TenantServer.now());
        s.coll("activity_signups").add(su);
        return ok("报名成功", null);
    }
}
