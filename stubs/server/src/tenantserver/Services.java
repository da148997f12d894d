/*
 * Stand-in for the tenant app's backend server: the services tab and the tenant services:
 * the tab's banner, the door password, repairs, cleaning requests and complaints (one /api/repair
 * collection, by type), their comments and ratings, lift cards, lockers, meters and top-ups,
 * bills and payment, contracts and their signing pages, the room's goods and devices, roommates,
 * my activities, FAQ, the store picker, support topics and the record lists' news.
 *
 * Orders (bills, lift cards, lockers, top-ups) are one "orders" collection: status 30 waits for
 * payment, 40 is paid, 1 deleted, 0 cancelled. /api/pay answers what the WeChat or Alipay package
 * needs; nothing here ever marks an order paid, as no payment provider calls back.
 */
package tenantserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static tenantserver.TenantServer.BAD;
import static tenantserver.TenantServer.NOT_FOUND;
import static tenantserver.TenantServer.fail;
import static tenantserver.TenantServer.ok;
import static tenantserver.TenantServer.pick;

class Services {

    static final int WAIT = 30, PAID = 40, CANCELLED = 0;
    /** Repair statuses: 10 filed, 20 accepted, 30 done, 31 refused, 32 cancelled, 40 closed; 1 asks for all. */
    static final int FILED = 10, DONE = 30, WITHDRAWN = 32, ALL = 1;
    /** /api/contract/sign answers this when the user has not passed the real-name check. */
    static final int NEEDS_IDENTITY = 10002;

    private final TenantServer s;
    /** signing-page ticket -> {contract id, "sign" or "handle"} */
    private final Map<String, Object[]> pageTickets = new HashMap<>();

    private Services(TenantServer s) {
        this.s = s;
    }

    static void register(TenantServer s) {
        Services v = new Services(s);
        JSONObject images = s.one("service_images");
        for (String name : images.keySet()) {
            s.putFile(name, s.png(200, 120, Color.decode(images.getString(name)), null), "image/png");
        }
        // the services tab's banner (type 7); the home tab's banner is the same list without a type
        s.list("/api/banner", "banners", false, false);
        s.get("/api/index/password", v::password);

        // repairs (type 1), cleaning (2), complaints and suggestions (3)
        s.post("/api/repair", v::fileRepair);
        s.get("/api/repair", r -> s.paginate(v.mine(r, "repairs", "type", r.integer("type", 1)), r));
        s.delete("/api/repair/{id}", v::cancelRepair);
        s.get("/api/repair/comments", v::comments);
        s.post("/api/repair/star", v::star);

        s.post("/api/ladderCard", v::applyLadderCard);
        s.get("/api/ladderCard", r -> s.paginate(v.withOrders(v.mine(r, "ladder_cards", null, 0), r), r));
        s.delete("/api/ladderCard/{id}", v::cancelLadderCard);

        s.get("/api/locker/locker", r -> s.filter(s.coll("lockers"), r, null));
        s.post("/api/locker", v::rentLockers);
        s.get("/api/locker", r -> s.paginate(v.withOrders(v.mine(r, "locker_rents", null, 0), r), r));
        s.delete("/api/locker/{id}", v::cancelLocker);

        s.get("/api/user/electric", r -> v.mine(r, "meters", null, 0));
        s.post("/api/user/electric/order", v::topUp);
        s.get("/api/order/iot", v::topUps);
        s.get("/api/order", r -> s.paginate(v.bills(r), r));
        s.post("/api/pay", v::pay);

        s.post("/api/contract/view", r -> v.contractPage(r, "view"));
        s.post("/api/contract/sign", r -> v.contractPage(r, "sign"));
        s.post("/api/contract/handle_sign", r -> v.contractPage(r, "handle"));
        s.route("GET", "/contract/page", v::contractPageShown);
        s.route("GET", "/api/contract/{id}", r -> v.contract(r, v.own(r, "contracts", r.integer("id", 0))));
        s.get("/api/contract", r -> {
            JSONArray out = new JSONArray();
            for (Object o : v.mine(r, "contracts", null, 0)) {
                out.add(v.contract(r, (JSONObject) o));
            }
            return s.paginate(out, r);
        });

        s.get("/api/equipment", v::goods);
        s.get("/api/equipment/{id}", v::device);
        s.get("/api/user/roommate", v::roommates);
        s.get("/api/faq/category", r -> s.coll("store_categories"));
        s.list("/api/faq", "faqs", false, true);
        s.detail("/api/faq/{id}", "faqs", false);
        s.detail("/api/index/supportview/{id}", "supports", false);
    }

    // ---------------------------------------------------------------- helpers

    /** The user's check-in (handle.info), or a failure when there is none. */
    private static JSONObject checkIn(Req r) {
        JSONObject handle = r.user().getJSONObject("handle");
        JSONObject info = handle == null ? null : handle.getJSONObject("info");
        if (info == null) {
            throw fail(BAD, "您暂未办理入住");
        }
        return info;
    }

    /** The user's items of a collection, newest first, optionally of one type and the sent status (1 = all). */
    private JSONArray mine(Req r, String collection, String typeKey, int type) {
        int uid = r.userId();
        int status = r.integer("status", ALL);
        JSONArray out = new JSONArray();
        JSONArray items = s.coll(collection);
        for (int i = items.size() - 1; i >= 0; i--) {
            JSONObject item = items.getJSONObject(i);
            if (item.getIntValue("user_id") == uid
                    && (typeKey == null || item.getIntValue(typeKey) == type)
                    && (typeKey == null || status == ALL || item.getIntValue("status") == status)) {
                out.add(item);
            }
        }
        return out;
    }

    /** The user's item by id, or 404. */
    private JSONObject own(Req r, String collection, int id) {
        return s.find(collection, id, r.userId());
    }

    private JSONObject order(int id) {
        return s.find("orders", id, null);
    }

    /** A new order waiting for payment. */
    private JSONObject newOrder(Req r, String kind, String cost, double total) {
        JSONObject o = new JSONObject(true);
        int id = s.nextOrderId();
        o.put("id", id);
        o.put("user_id", r.userId());
        o.put("kind", kind);
        o.put("order_no", kind.toUpperCase() + LocalDate.now().toString().replace("-", "") + String.format("%04d", id));
        o.put("cost", cost);
        o.put("total", money(total));
        o.put("status", WAIT);
        o.put("orders_status", "待支付");
        o.put("created_at", TenantServer.now());
        s.coll("orders").add(o);
        return o;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    /** Copies with their order ({status, order_no, total, name, mobile}, when they have one) and check-in house joined. */
    private JSONArray withOrders(JSONArray items, Req r) {
        JSONObject info = r.user().getJSONObject("handle") == null ? null : r.user().getJSONObject("handle").getJSONObject("info");
        JSONArray out = new JSONArray();
        for (Object o : items) {
            JSONObject item = (JSONObject) ((JSONObject) o).clone();
            if (item.containsKey("order_id")) {
                item.put("order", pick(order(item.getIntValue("order_id")), "status", "order_no", "total", "name", "mobile"));
            }
            if (item.containsKey("locker_id")) {
                item.put("locker", pick(s.find("lockers", item.getIntValue("locker_id"), null), "no", "area_id", "apartment_id", "unit_id"));
            }
            if (info != null) {
                JSONObject house = new JSONObject(true);
                house.put("num", info.getString("no"));
                house.put("house_num", info.getString("num"));
                JSONObject handle = new JSONObject(true);
                handle.put("house", house);
                item.put("handle", handle);
            }
            out.add(item);
        }
        return out;
    }

    private static String title(JSONArray options, int id) {
        for (Object o : options == null ? new JSONArray() : options) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return ((JSONObject) o).getString("title");
            }
        }
        return null;
    }

    private static String mobile(Req r, String key) {
        String m = r.str(key);
        if (m.isEmpty()) {
            throw fail(BAD, "请输入联系电话");
        }
        if (!m.matches("1\\d{10}")) {
            throw fail(BAD, "请输入正确的手机号码");
        }
        return m;
    }

    private JSONObject userBrief(int id) {
        JSONObject u = s.find("users", id, null);
        JSONObject o = pick(u, "id", "nickname", "avatar");
        if (o.getString("nickname") == null || o.getString("nickname").isEmpty()) {
            o.put("nickname", "租客" + u.getString("mobile").substring(7));
        }
        return o;
    }

    // ---------------------------------------------------------------- handlers

    /** HomePwdReq: the room's door password. */
    private Object password(Req r) {
        JSONObject info = checkIn(r);
        JSONObject door = null;
        for (Object o : s.coll("doors")) {
            if (((JSONObject) o).getIntValue("user_id") == r.userId()) {
                door = (JSONObject) o;
            }
        }
        JSONObject apartment = s.find("apartments", info.getIntValue("apartment_id"), null);
        JSONObject o = new JSONObject(true);
        o.put("name", info.getString("brand"));
        o.put("apart", apartment.getString("apart"));
        o.put("num", info.getString("num"));
        boolean valid = door != null && door.getString("invalid_time") != null
                && door.getString("invalid_time").compareTo(TenantServer.now()) > 0;
        o.put("status", valid ? 2 : 1);
        JSONArray digits = new JSONArray();
        for (char c : (door == null ? "" : door.getString("password")).toCharArray()) {
            digits.add(String.valueOf(c));
        }
        o.put("password", digits);
        o.put("invalid_time", door == null ? null : door.getString("invalid_time"));
        o.put("msg", valid ? "" : "密码已失效，请联系管家重置");
        return o;
    }

    /** A repair (type 1), cleaning (2) or complaint/suggestion (3) for the user's room (id). */
    private Object fileRepair(Req r) {
        JSONObject info = checkIn(r);
        int type = r.integer("type", 0);
        if (type < 1 || type > 3) {
            throw fail(BAD, "服务类型错误");
        }
        if (r.integer("id", 0) != info.getIntValue("id")) {
            throw fail(BAD, "房间信息错误");
        }
        if (r.str("name").isEmpty()) {
            throw fail(BAD, "请输入联系人");
        }
        String mobile = mobile(r, "mobile");
        JSONObject options = s.one("handle_options");
        JSONObject item = new JSONObject(true);
        item.put("id", s.nextId("repairs"));
        item.put("user_id", r.userId());
        item.put("type", type);
        item.put("status", FILED);
        if (type == 1) {
            String equipment = null;
            for (Object o : r.user().getJSONObject("handle").getJSONArray("equipment")) {
                if (((JSONObject) o).getIntValue("tag_id") == r.integer("tag_id", 0)) {
                    equipment = ((JSONObject) o).getString("name");
                }
            }
            if (equipment == null) {
                throw fail(BAD, "请选择维修设备");
            }
            item.put("tag_id", r.integer("tag_id", 0));
            item.put("equipment", equipment);
        }
        String section = title(options.getJSONArray("section"), r.integer("section", 0));
        if (type == 2 && (r.str("time").isEmpty() || section == null)) {
            throw fail(BAD, "请选择保洁日期和时间段");
        }
        if (type != 2 && r.str("content").isEmpty()) {
            throw fail(BAD, type == 1 ? "请描述故障情况" : "请填写内容");
        }
        for (Object p : r.array("image")) {
            if (!s.files.containsKey(String.valueOf(p))) {
                throw fail(BAD, "图片不存在，请重新上传");
            }
        }
        JSONObject apartment = s.find("apartments", info.getIntValue("apartment_id"), null);
        item.put("name", r.str("name"));
        item.put("mobile", mobile);
        item.put("phone", apartment.getJSONArray("phone").getString(0));
        item.put("store", info.getString("brand"));
        item.put("num", info.getString("num"));
        item.put("time", r.str("time"));
        item.put("section", section == null ? "" : (r.str("time") + " " + section).trim());
        item.put("urgent", title(options.getJSONArray("urgent"), Math.max(1, r.integer("urgent", 1))));
        item.put("content", r.str("content"));
        item.put("image", r.array("image"));
        item.put("description", "<p>已提交，等待管家受理</p>");
        item.put("created_at", TenantServer.now());
        s.coll("repairs").add(item);
        return ok("提交成功", item);
    }

    private Object cancelRepair(Req r) {
        JSONObject item = own(r, "repairs", r.integer("id", 0));
        if (item.getIntValue("status") != FILED) {
            throw fail(BAD, "当前状态不可取消");
        }
        item.put("status", WITHDRAWN);
        item.put("description", "<p>已取消</p>");
        return ok("取消成功", null);
    }

    /** The ratings of repairs and cleanings with their replies, newest first. */
    private Object comments(Req r) {
        JSONArray out = new JSONArray();
        JSONArray all = s.coll("repair_comments");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject c = (JSONObject) all.getJSONObject(i).clone();
            c.put("user", c.getIntValue("is_hide") == 1 ? anonymous() : userBrief(c.getIntValue("user_id")));
            JSONArray items = new JSONArray();
            for (Object o : c.getJSONArray("items")) {
                JSONObject reply = (JSONObject) ((JSONObject) o).clone();
                reply.put("user", userBrief(reply.getIntValue("user_id")));
                items.add(reply);
            }
            c.put("items", items);
            out.add(c);
        }
        return s.paginate(out, r);
    }

    private static JSONObject anonymous() {
        JSONObject u = new JSONObject(true);
        u.put("id", 0);
        u.put("nickname", "匿名用户");
        u.put("avatar", "");
        return u;
    }

    /** With pid: a reply to comment pid. Without: the user's rating of a finished service (id). */
    private Object star(Req r) {
        int uid = r.userId();
        String content = r.str("content");
        if (r.integer("pid", 0) > 0) {
            JSONObject comment = s.find("repair_comments", r.integer("pid", 0), null);
            if (content.isEmpty()) {
                throw fail(BAD, "请输入回复内容");
            }
            JSONObject reply = new JSONObject(true);
            reply.put("id", comment.getJSONArray("items").size() + 1);
            reply.put("pid", comment.getIntValue("id"));
            reply.put("user_id", uid);
            reply.put("content", content);
            comment.getJSONArray("items").add(reply);
            return ok("回复成功", null);
        }
        JSONObject item = own(r, "repairs", r.integer("id", 0));
        if (item.getIntValue("status") != DONE) {
            throw fail(BAD, "服务完成后才能评价");
        }
        if (item.getBooleanValue("rated")) {
            throw fail(BAD, "您已评价过该服务");
        }
        int manner = r.integer("manner", 0), quality = r.integer("quality", 0);
        if (manner < 1 || manner > 5 || quality < 1 || quality > 5) {
            throw fail(BAD, "请为服务态度和服务质量打分");
        }
        JSONObject c = new JSONObject(true);
        c.put("id", s.nextId("repair_comments"));
        c.put("commentable_id", item.getIntValue("id"));
        c.put("user_id", uid);
        c.put("manner", manner);
        c.put("quality", quality);
        c.put("favors_count", 0);
        c.put("is_hide", r.integer("is_hide", 0));
        c.put("content", content.isEmpty() ? "默认好评" : content);
        c.put("items", new JSONArray());
        c.put("created_at", TenantServer.now());
        s.coll("repair_comments").add(c);
        item.put("rated", true);
        return ok("评价成功", null);
    }

    /** A replacement lift card: realname, mobile, num (cards), note; 50.00 a card. */
    private Object applyLadderCard(Req r) {
        checkIn(r);
        if (r.str("realname").isEmpty()) {
            throw fail(BAD, "请输入联系人姓名");
        }
        String mobile = mobile(r, "mobile");
        int num = r.str("num").matches("\\d{1,2}") ? Integer.parseInt(r.str("num")) : 0;
        if (num < 1 || num > 10) {
            throw fail(BAD, "申请数量为1-10张");
        }
        JSONObject order = newOrder(r, "tk", "梯控卡补办", 50.0 * num);
        order.put("name", r.str("realname"));
        order.put("mobile", mobile);
        JSONObject card = new JSONObject(true);
        card.put("id", s.nextId("ladder_cards"));
        card.put("user_id", r.userId());
        card.put("order_id", order.getIntValue("id"));
        card.put("realname", r.str("realname"));
        card.put("mobile", mobile);
        card.put("num", String.valueOf(num));
        card.put("note", r.str("note"));
        card.put("created_at", TenantServer.now());
        s.coll("ladder_cards").add(card);
        return ok("申请成功，请支付补办费用", null);
    }

    private Object cancelLadderCard(Req r) {
        JSONObject card = own(r, "ladder_cards", r.integer("id", 0));
        JSONObject order = order(card.getIntValue("order_id"));
        if (order.getIntValue("status") != WAIT) {
            throw fail(BAD, "已支付的申请不能取消");
        }
        order.put("status", CANCELLED);
        order.put("orders_status", "已取消");
        s.coll("ladder_cards").remove(card);
        return ok("取消成功", null);
    }

    /** Rents the lockers in locker_id ("3,7") from started_at for rent_month_num months. */
    private Object rentLockers(Req r) {
        JSONObject info = checkIn(r);
        if (r.str("locker_id").isEmpty()) {
            throw fail(BAD, "请选择储物柜规格");
        }
        LocalDate start;
        try {
            start = LocalDate.parse(r.str("started_at"));
        } catch (DateTimeParseException e) {
            throw fail(BAD, "请选择开始时间");
        }
        int months = r.str("rent_month_num").matches("\\d{1,2}") ? Integer.parseInt(r.str("rent_month_num")) : 0;
        if (months < 1) {
            throw fail(BAD, "请输入租赁月数");
        }
        JSONArray lockers = new JSONArray();
        for (String id : r.str("locker_id").split(",")) {
            JSONObject locker = s.find("lockers", id.trim().matches("\\d+") ? Integer.parseInt(id.trim()) : 0, null);
            if (locker.getIntValue("is_rent") != 0) {
                throw fail(BAD, "储物柜" + locker.getString("no") + "已被租用");
            }
            lockers.add(locker);
        }
        LocalDate end = start.plusMonths(months);
        long days = end.toEpochDay() - start.toEpochDay();
        JSONObject store = s.find("apartments", info.getIntValue("apartment_id"), null);
        for (Object o : lockers) {
            JSONObject locker = (JSONObject) o;
            JSONObject order = newOrder(r, "cg", "储物柜租金", Double.parseDouble(locker.getString("price")) * days);
            order.put("name", info.getString("name"));
            order.put("mobile", info.getString("mobile"));
            JSONObject rent = new JSONObject(true);
            rent.put("id", s.nextId("locker_rents"));
            rent.put("user_id", r.userId());
            rent.put("order_id", order.getIntValue("id"));
            rent.put("locker_id", locker.getIntValue("id"));
            rent.put("store_name", info.getString("brand"));
            rent.put("apartment_name", store.getString("name"));
            rent.put("unit_name", locker.getString("unit_name"));
            rent.put("area_name", locker.getString("area_name"));
            rent.put("started_at", start.toString());
            rent.put("ended_at", end.toString());
            rent.put("created_at", TenantServer.now());
            s.coll("locker_rents").add(rent);
            locker.put("is_rent", 1);
        }
        return ok("租赁成功，请支付租金", null);
    }

    private Object cancelLocker(Req r) {
        JSONObject rent = own(r, "locker_rents", r.integer("id", 0));
        JSONObject order = order(rent.getIntValue("order_id"));
        if (order.getIntValue("status") != WAIT) {
            throw fail(BAD, "已支付的租赁不能取消");
        }
        order.put("status", CANCELLED);
        order.put("orders_status", "已取消");
        s.find("lockers", rent.getIntValue("locker_id"), null).put("is_rent", 0);
        return ok("退租成功", null);
    }

    /** An electricity top-up of money yuan for the user's meter (contract id + fee_id); answers the order id. */
    private Object topUp(Req r) {
        JSONObject meter = null;
        for (Object o : mine(r, "meters", null, 0)) {
            JSONObject m = (JSONObject) o;
            if (m.getIntValue("contract_id") == r.integer("id", 0) && m.getIntValue("fee_id") == r.integer("fee_id", 0)) {
                meter = m;
            }
        }
        if (meter == null) {
            throw fail(NOT_FOUND, "电表不存在");
        }
        int money = r.str("money").matches("\\d{1,6}") ? Integer.parseInt(r.str("money")) : 0;
        if (money < 1 || money > 5000) {
            throw fail(BAD, "充值金额为1-5000元");
        }
        JSONObject order = newOrder(r, "dd", "电费充值", money);
        double price = meter.getDoubleValue("price");
        order.put("meter_id", meter.getIntValue("id"));
        order.put("house", meter.getString("store_name") + " " + meter.getJSONObject("house").getString("num"));
        order.put("price", money(price));
        order.put("amount", money(money / price));
        order.put("deduct", "0.00");
        order.put("way", "");
        order.put("payed_at", "");
        return ok("下单成功", order.getIntValue("id"));
    }

    /** The user's top-ups, newest first, by creation day between start and end (yyyy-MM-dd, both optional). */
    private Object topUps(Req r) {
        String start = r.str("start"), end = r.str("end");
        JSONArray out = new JSONArray();
        for (Object o : mineOrders(r, "dd")) {
            String day = ((JSONObject) o).getString("created_at").substring(0, 10);
            if ((start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                out.add(o);
            }
        }
        return s.paginate(out, r);
    }

    private JSONArray mineOrders(Req r, String kind) {
        int uid = r.userId();
        JSONArray out = new JSONArray();
        JSONArray all = s.coll("orders");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject o = all.getJSONObject(i);
            if (o.getIntValue("user_id") == uid && kind.equals(o.getString("kind"))) {
                out.add(o);
            }
        }
        return out;
    }

    /** The user's bills by status (empty = all). */
    private JSONArray bills(Req r) {
        JSONArray out = new JSONArray();
        for (Object o : mineOrders(r, "bill")) {
            if (r.str("status").isEmpty() || ((JSONObject) o).getIntValue("status") == r.integer("status", -1)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Starts paying an order: type 1 answers Alipay's order string, type 2 WeChat's signed PayReq fields. */
    private Object pay(Req r) {
        int id = r.integer("id", 0);
        // the user's group-buy order awaiting payment (Shops' combo orders) first, else a services order
        JSONObject order = s.coll("combo_orders").stream().map(o -> (JSONObject) o)
                .filter(o -> o.getIntValue("id") == id && o.getIntValue("user_id") == r.userId() && o.getIntValue("status") == WAIT)
                .findFirst().orElseGet(() -> own(r, "orders", id));
        if (order.getIntValue("status") != WAIT) {
            throw fail(BAD, order.getIntValue("status") == PAID ? "订单已支付" : "订单不可支付");
        }
        int type = r.integer("type", 0);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        order.put("pay_type", type);
        if (type == 1) {
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", order.getString("order_no"));
            biz.put("total_amount", order.getString("total"));
            biz.put("subject", order.getString("cost"));
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            // Alipay's order string carries an RSA2 signature computed over its parameters with
            // the merchant's private key, and Alipay verifies it. This stub puts a random nonce in
            // sign and uses a fixed app_id, so Alipay would not accept this string as a payable
            // order.
            String info = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2"
                    + "&timestamp=" + TenantServer.now().replace(" ", "+") + "&version=1.0&notify_url="
                    + r.baseUrl() + "/pay/notify&biz_content=" + biz.toJSONString() + "&sign=" + nonce;
            return ok("成功", info);
        }
        if (type == 2) {
            JSONObject data = new JSONObject(true);
            data.put("appid", "wx0000000000000000");
            data.put("partnerid", "1900000109");
            data.put("prepayid", "wx" + stamp + nonce.substring(0, 12));
            data.put("noncestr", nonce);
            data.put("timestamp", stamp);
            // WeChat Pay's PayReq sign is a hash of the other sorted fields keyed with the
            // merchant key, and WeChat checks it. This stub sends the upper-cased nonce with a
            // fixed appid and partnerid, so the WeChat client would reject the payment request.
            data.put("sign", nonce.toUpperCase());
            return ok("成功", data);
        }
        throw fail(BAD, "支付方式错误");
    }

    /** A contract as the list and ContractActivity read it, its pages on this server. */
    private JSONObject contract(Req r, JSONObject c) {
        JSONObject o = (JSONObject) c.clone();
        for (String k : new String[]{"fdd_view_url", "fdd_download_url"}) {
            o.put(k, r.baseUrl() + "/contract/page?act=" + (k.contains("view") ? "view" : "download")
                    + "&fdd_contract_id=" + c.getString("fdd_contract_id"));
        }
        o.put("fdd_status_text", c.getIntValue("fdd_status") == 0 ? "待签署" : "已签署");
        MoveOut.state(s, o);
        return o;
    }

    private JSONObject contractByFdd(Req r) {
        for (Object o : mine(r, "contracts", null, 0)) {
            if (((JSONObject) o).getString("fdd_contract_id").equals(r.str("fdd_contract_id"))) {
                return (JSONObject) o;
            }
        }
        throw fail(NOT_FOUND, "合同不存在");
    }

    /** {url}: the page that shows (view), signs (sign) or signs the renewal (handle) of a contract. */
    private Object contractPage(Req r, String act) {
        JSONObject c = contractByFdd(r);
        if ("sign".equals(act) && c.getIntValue("fdd_status") != 0) {
            throw fail(BAD, "合同已签署");
        }
        if ("sign".equals(act) && !r.user().getBooleanValue("is_identify")) {
            throw fail(NEEDS_IDENTITY, "请先完成实名认证");
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        pageTickets.put(ticket, new Object[]{c.getIntValue("id"), act});
        JSONObject data = new JSONObject(true);
        data.put("url", r.baseUrl() + "/contract/page?act=" + act + "&ticket=" + ticket);
        return ok("成功", data);
    }

    /** The contract pages the app's browser opens; a signing ticket signs once. */
    private Object contractPageShown(Req r) {
        String text;
        Object[] t = pageTickets.remove(r.str("ticket"));
        if (t != null && !"view".equals(t[1])) {
            JSONObject c = s.find("contracts", (Integer) t[0], null);
            if ("sign".equals(t[1])) {
                c.put("fdd_status", 1);
                text = "合同" + c.getString("no") + "签署成功";
            } else {
                c.put("fdd_handle_status", 1);
                c.put("handle_count", c.getIntValue("handle_count") + 1);
                text = "合同" + c.getString("no") + "续签协议签署成功";
            }
        } else if (t != null || !r.str("fdd_contract_id").isEmpty()) {
            text = "房屋租赁合同";
        } else {
            text = "链接已失效，请重新发起签署";
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>电子合同</title></head>"
                + "<body><h2>" + text + "</h2></body></html>";
        return TenantServer.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** The goods of the user's room: {spec, tag_id, tag:{title, path}}. */
    private Object goods(Req r) {
        JSONObject info = checkIn(r);
        JSONArray out = new JSONArray();
        for (Object o : s.coll("equipment")) {
            JSONObject e = (JSONObject) o;
            if (e.getIntValue("house_id") == info.getIntValue("house_id")) {
                JSONObject g = pick(e, "id", "spec", "tag_id");
                g.put("tag", pick(s.find("equipment_tags", e.getIntValue("tag_id"), null), "title", "path"));
                out.add(g);
            }
        }
        return s.paginate(out, r);
    }

    /** DeviceDetailsReq: one device of the user's room, with its house and tag. */
    private Object device(Req r) {
        JSONObject info = checkIn(r);
        JSONObject e = s.find("equipment", r.integer("id", 0), null);
        if (e.getIntValue("house_id") != info.getIntValue("house_id")) {
            throw fail(NOT_FOUND, "设备不存在");
        }
        JSONObject d = (JSONObject) e.clone();
        JSONObject house = new JSONObject(true);
        house.put("id", info.getIntValue("house_id"));
        house.put("name", info.getString("brand"));
        house.put("num", info.getString("num"));
        JSONObject apartment = new JSONObject(true);
        apartment.put("id", info.getIntValue("apartment_id"));
        apartment.put("address", info.getString("address"));
        house.put("apartment", apartment);
        d.put("house", house);
        d.put("tags", pick(s.find("equipment_tags", e.getIntValue("tag_id"), null), "id", "title"));
        return d;
    }

    /** The others living in the user's room. */
    private Object roommates(Req r) {
        JSONObject info = checkIn(r);
        JSONArray out = new JSONArray();
        for (Object o : s.coll("roommates")) {
            if (((JSONObject) o).getIntValue("house_id") == info.getIntValue("house_id")) {
                out.add(pick((JSONObject) o, "avatar", "realname", "sex"));
            }
        }
        return out;
    }
}
