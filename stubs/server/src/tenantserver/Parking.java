/*
 * Stand-in for the tenant app's backend server: parking, shared spaces, paid cleaning, their
 * bills and tenancy rules. A parking rental (pay id "PK<n>") makes one bill per month,
 * a shared-space booking ("SP<n>") one bill for its hours, and a paid cleaning (a type-2 request
 * of /api/repair, pay id = its id) one bill at the apartment's cleaning fee, made when its bills
 * are first read. Bills stay unpaid here: /api/pay answers what the payment packages need.
 */
package tenantserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static tenantserver.TenantServer.BAD;
import static tenantserver.TenantServer.NOT_FOUND;
import static tenantserver.TenantServer.fail;
import static tenantserver.TenantServer.ok;

class Parking {

    static final int TO_PAY = 30;
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final TenantServer s;

    private Parking(TenantServer s) {
        this.s = s;
    }

    static void register(TenantServer s) {
        Parking p = new Parking(s);
        // parking lots: a paginator (read from data), searched by name or address
        s.get("/api/incr/parking", r -> {
            JSONArray out = new JSONArray();
            String key = r.str("key");
            for (Object o : s.coll("parking_lots")) {
                JSONObject lot = (JSONObject) o;
                if (key.isEmpty() || lot.getString("name").contains(key) || lot.getString("address").contains(key)) {
                    out.add(lot);
                }
            }
            return s.paginate(out, r);
        });
        s.post("/api/incr/park_place", p::parkPlace);
        s.get("/api/incr/spaces", r -> {
            JSONArray out = new JSONArray();
            for (Object o : s.coll("incr_spaces")) {
                JSONObject space = (JSONObject) o;
                if (r.str("store_id").isEmpty() || r.str("store_id").equals(space.getString("store_id"))) {
                    out.add(TenantServer.pick(space, "id", "name", "price"));
                }
            }
            return out;
        });
        s.get("/api/incr/space_price", r -> {
            JSONObject data = new JSONObject(true);
            data.put("total_price", p.spaceQuote(r).get("total"));
            return data;
        });
        s.post("/api/incr/space", p::space);
        s.get("/api/incr/clean_price", r -> {
            JSONObject price = p.cleanPrice(r.integer("apartment_id", 0));
            return TenantServer.pick(price, "apartment_id", "clean_fee");
        });
        // service requests (type 1 repair, 2 cleaning, 11/12 complaint/suggestion): stored as sent
        s.post("/api/repair", p::repair);
        s.get("/api/incr/pay_list", p::payList);
        s.post("/api/pay", p::pay);

        s.get("/api/faq/category", r -> s.coll("store_categories"));
        s.get("/api/pacts", r -> {
            JSONArray out = new JSONArray();
            for (Object o : s.coll("pacts")) {
                JSONObject pact = (JSONObject) o;
                if (r.str("store_id").equals(pact.getString("store_id"))) {
                    out.add(TenantServer.pick(pact, "id", "title", "title_image", "images"));
                }
            }
            return out;
        });
    }

    // ---------------------------------------------------------------- checks

    private static String required(Req r, String field, String message) {
        String v = r.str(field);
        if (v.isEmpty()) {
            throw fail(BAD, message);
        }
        return v;
    }

    private static void mobile(String m) {
        if (!m.matches("1\\d{10}")) {
            throw fail(BAD, "请输入正确的手机号码");
        }
    }

    private static LocalDate date(String text, String message) {
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (DateTimeParseException e) {
            throw fail(BAD, message);
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    private JSONObject apartment(int id) {
        for (Object o : s.coll("apartments")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return new JSONObject();
    }

    // ---------------------------------------------------------------- parking

    /** A monthly parking rental: one bill per month from started_at, at the lot's monthly price. */
    private Object parkPlace(Req r) {
        int uid = r.userId();
        JSONObject lot = null;
        for (Object o : s.coll("parking_lots")) {
            if (((JSONObject) o).getIntValue("parking_id") == r.integer("parking_id", 0)) {
                lot = (JSONObject) o;
            }
        }
        if (lot == null) {
            throw fail(BAD, "请选择停车场");
        }
        if (lot.getIntValue("remain") <= 0) {
            throw fail(BAD, "该停车场已无空余车位");
        }
        String plate = required(r, "vehicle_num", "请输入车牌号").toUpperCase();
        if (!plate.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) {
            throw fail(BAD, "车牌号格式不正确");
        }
        required(r, "contacts", "请输入联系人");
        mobile(required(r, "contacts_num", "请输入联系电话"));
        int months = r.integer("rent_month_num", 0);
        if (months < 1 || months > 24) {
            throw fail(BAD, "租赁月数为1-24个月");
        }
        LocalDate start = date(required(r, "started_at", "请选择开始时间"), "开始时间格式不正确");
        if (start.isBefore(LocalDate.now())) {
            throw fail(BAD, "开始时间不能早于今天");
        }
        int id = s.nextId("park_rentals");
        JSONObject rental = new JSONObject(true);
        rental.put("id", id);
        rental.put("pay_id", "PK" + id);
        rental.put("user_id", uid);
        rental.put("parking_id", lot.getIntValue("parking_id"));
        rental.put("customer_type", r.integer("customer_type", 2));
        rental.put("vehicle_num", plate);
        rental.put("contacts", r.str("contacts"));
        rental.put("contacts_num", r.str("contacts_num"));
        rental.put("rent_month_num", months);
        rental.put("started_at", start.toString());
        rental.put("created_at", TenantServer.now());
        s.coll("park_rentals").add(rental);
        lot.put("remain", lot.getIntValue("remain") - 1);
        for (int i = 0; i < months; i++) {
            JSONObject bill = bill(uid, "PK" + id, "停车费", lot.getBigDecimal("total_price"));
            bill.put("month", start.plusMonths(i).toString().substring(0, 7));
            bill.put("started_at", start.plusMonths(i) + " 00:00");
            bill.put("parking_name", lot.getString("name"));
        }
        JSONObject data = new JSONObject(true);
        data.put("id", "PK" + id);
        return ok("提交成功", data);
    }

    private JSONObject bill(int uid, String payId, String type, BigDecimal price) {
        JSONObject bill = new JSONObject(true);
        int id = s.nextOrderId();
        bill.put("id", id);
        bill.put("order_id", id);
        bill.put("pay_id", payId);
        bill.put("user_id", uid);
        bill.put("order_no", "ZD" + LocalDate.now().toString().replace("-", "") + String.format("%04d", id));
        bill.put("order_type_text", type);
        bill.put("order_status", TO_PAY);
        bill.put("total_price", money(price));
        bill.put("created_at", TenantServer.now());
        s.coll("incr_bills").add(bill);
        return bill;
    }

    // ---------------------------------------------------------------- shared spaces

    /** The space, the two hours and the price for them; fails on a bad or taken range. */
    private JSONObject spaceQuote(Req r) {
        JSONObject space = s.find("incr_spaces", r.integer("space_id", 0), null);
        LocalDateTime from, to;
        try {
            from = LocalDateTime.parse(required(r, "started_at", "请选择开始时间"), HOUR);
            to = LocalDateTime.parse(required(r, "ended_at", "请选择结束时间"), HOUR);
        } catch (DateTimeParseException e) {
            throw fail(BAD, "时间格式不正确");
        }
        if (!to.isAfter(from)) {
            throw fail(BAD, "结束时间必须晚于开始时间");
        }
        if (from.isBefore(LocalDateTime.now().withMinute(0).withSecond(0).withNano(0))) {
            throw fail(BAD, "开始时间不能早于当前时间");
        }
        for (Object o : s.coll("space_bookings")) {
            JSONObject b = (JSONObject) o;
            if (b.getIntValue("space_id") == space.getIntValue("id")
                    && from.isBefore(LocalDateTime.parse(b.getString("ended_at"), HOUR))
                    && to.isAfter(LocalDateTime.parse(b.getString("started_at"), HOUR))) {
                throw fail(BAD, "该时段已被预订，请选择其他时间");
            }
        }
        long hours = java.time.Duration.between(from, to).toHours();
        JSONObject q = new JSONObject(true);
        q.put("space", space);
        q.put("total", space.getBigDecimal("hour_price").multiply(BigDecimal.valueOf(hours)).doubleValue());
        return q;
    }

    private Object space(Req r) {
        int uid = r.userId();
        required(r, "contacts", "请输入联系人");
        mobile(required(r, "contacts_num", "请输入联系电话"));
        JSONObject q = spaceQuote(r);
        JSONObject space = q.getJSONObject("space");
        if (!r.str("store_id").isEmpty() && !r.str("store_id").equals(space.getString("store_id"))) {
            throw fail(BAD, "该共享空间不属于所选门店");
        }
        int id = s.nextId("space_bookings");
        JSONObject booking = new JSONObject(true);
        booking.put("id", id);
        booking.put("pay_id", "SP" + id);
        booking.put("user_id", uid);
        booking.put("store_id", space.getIntValue("store_id"));
        booking.put("space_id", space.getIntValue("id"));
        booking.put("contacts", r.str("contacts"));
        booking.put("contacts_num", r.str("contacts_num"));
        booking.put("remark", r.str("remark"));
        booking.put("started_at", r.str("started_at"));
        booking.put("ended_at", r.str("ended_at"));
        booking.put("created_at", TenantServer.now());
        s.coll("space_bookings").add(booking);
        JSONObject bill = bill(uid, "SP" + id, "共享空间", q.getBigDecimal("total"));
        bill.put("apartment_name", apartment(space.getIntValue("apartment_id")).getString("name"));
        bill.put("space_name", space.getString("name"));
        bill.put("started_at", r.str("started_at").substring(0, 16));
        JSONObject data = new JSONObject(true);
        data.put("id", "SP" + id);
        return ok("预订成功", data);
    }

    // ---------------------------------------------------------------- cleaning and requests

    private JSONObject cleanPrice(int apartmentId) {
        for (Object o : s.coll("clean_prices")) {
            if (((JSONObject) o).getIntValue("apartment_id") == apartmentId) {
                return (JSONObject) o;
            }
        }
        throw fail(NOT_FOUND, "该公寓暂未开通有偿保洁");
    }

    /** A service request; a cleaning (type 2) needs a day from today on and one of the time slots. */
    private Object repair(Req r) {
        if (r.str("num").isEmpty()) {
            return TenantServer.PASS;   // not a paid cleaning order: a repair, cleaning or complaint request
        }
        int uid = r.userId();
        int type = r.integer("type", 0);
        if (type == 2) {
            cleanPrice(r.integer("apartment_id", 0));
            required(r, "name", "请输入联系人");
            mobile(required(r, "mobile", "请输入联系电话"));
            LocalDate day = date(required(r, "time", "请选择保洁日期"), "保洁日期格式不正确");
            if (day.isBefore(LocalDate.now())) {
                throw fail(BAD, "保洁日期不能早于今天");
            }
            if (slot(r.integer("section", 0)) == null) {
                throw fail(BAD, "请选择时间段");
            }
        } else if (r.str("content").isEmpty()) {
            throw fail(BAD, "请填写内容");
        }
        JSONObject item = new JSONObject(true);
        item.putAll(r.params());
        item.put("id", s.nextId("repairs"));
        item.put("user_id", uid);
        item.put("type", type);
        item.put("status", 10);
        item.put("created_at", TenantServer.now());
        s.coll("repairs").add(item);
        JSONObject data = new JSONObject(true);
        data.put("id", String.valueOf(item.getIntValue("id")));
        return ok("提交成功", data);
    }

    private JSONObject slot(int id) {
        JSONArray slots = s.one("handle_options").getJSONArray("clean");
        for (int i = 0; slots != null && i < slots.size(); i++) {
            if (slots.getJSONObject(i).getIntValue("id") == id) {
                return slots.getJSONObject(i);
            }
        }
        return null;
    }

    /** The bill of a paid cleaning, made on its first read. */
    private void cleanBill(int uid, String payId) {
        if (!payId.matches("\\d+")) {
            return;
        }
        for (Object o : s.coll("repairs")) {
            JSONObject req = (JSONObject) o;
            if (req.getIntValue("id") == Integer.parseInt(payId) && req.getIntValue("user_id") == uid
                    && req.getIntValue("type") == 2) {
                JSONObject bill = bill(uid, payId, "有偿保洁", cleanPrice(req.getIntValue("apartment_id")).getBigDecimal("clean_fee"));
                bill.put("apartment_name", apartment(req.getIntValue("apartment_id")).getString("name"));
                bill.put("num", req.getString("num"));
                JSONObject slot = slot(req.getIntValue("section"));
                Matcher m = Pattern.compile("\\d{2}:\\d{2}").matcher(slot == null ? "" : slot.getString("title"));
                bill.put("started_at", req.getString("time").substring(0, 10) + " " + (m.find() ? m.group() : "00:00"));
            }
        }
    }

    // ---------------------------------------------------------------- bills and payment

    private Object payList(Req r) {
        int uid = r.userId();
        String payId = required(r, "id", "缺少账单编号");
        JSONArray out = bills(uid, payId);
        if (out.isEmpty()) {
            cleanBill(uid, payId);
            out = bills(uid, payId);
        }
        return out;
    }

    private JSONArray bills(int uid, String payId) {
        JSONArray out = new JSONArray();
        for (Object o : s.coll("incr_bills")) {
            JSONObject b = (JSONObject) o;
            if ((payId == null || payId.equals(b.getString("pay_id"))) && b.getIntValue("user_id") == uid) {
                out.add(b);
            }
        }
        return out;
    }

    /** type 1 Alipay: the signed order string; type 2 WeChat: the fields of its pay request. */
    private Object pay(Req r) {
        if (bills(r.userId(), null).stream().noneMatch(b -> ((JSONObject) b).getIntValue("id") == r.integer("id", 0))) {
            return TenantServer.PASS;   // a bill of the bill list (orders)
        }
        JSONObject bill = s.find("incr_bills", r.integer("id", 0), r.userId());
        if (bill.getIntValue("order_status") != TO_PAY) {
            throw fail(BAD, bill.getIntValue("order_status") == 40 ? "该账单已支付" : "该账单不可支付");
        }
        String nonce = Long.toHexString(s.random.nextLong());
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        int type = r.integer("type", 0);
        if (type == 1) {
            String biz = "{\"out_trade_no\":\"" + bill.getString("order_no") + "\",\"total_amount\":\""
                    + bill.getString("total_price") + "\",\"subject\":\"" + bill.getString("order_type_text") + "\"}";
            // The sign here is random hex, not an RSA2 signature over the other parameters made
            // with a merchant's private key, and the app_id is fixed, so Alipay would refuse this
            // order string; it only has the shape of one.
            return ok("成功", "app_id=2021000000000000&biz_content=" + java.net.URLEncoder.encode(biz, java.nio.charset.StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + stamp + "&version=1.0&sign=" + nonce);
        }
        if (type == 2) {
            // The prepayid is built locally rather than obtained from WeChat Pay's order API, and
            // the sign is random hex rather than a signature over the other fields, so WeChat Pay
            // would not accept this request for a real payment.
            JSONObject data = new JSONObject(true);
            data.put("appid", "wx0000000000000000");
            data.put("partnerid", "1900000109");
            data.put("prepayid", "wx" + stamp + Objects.hash(bill.getString("order_no")));
            data.put("noncestr", nonce);
            data.put("timestamp", stamp);
            data.put("sign", Long.toHexString(s.random.nextLong()).toUpperCase());
            return ok("成功", data);
        }
        throw fail(BAD, "请选择支付方式");
    }
}
