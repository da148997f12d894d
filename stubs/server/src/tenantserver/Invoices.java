/*
 * Stand-in for the tenant app's backend server: invoices. The user's paid orders that
 * can be invoiced (status 0), the fee types, invoice requests (which mark their orders 1, being
 * invoiced, and show in the history) and the user's invoice headers. Seeded orders and invoices
 * give their age in days ("days_ago"); their dates are set from today when the server starts, so
 * the date filters keep their meaning.
 */
package tenantserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashSet;
import java.util.Set;

import static tenantserver.TenantServer.BAD;
import static tenantserver.TenantServer.fail;
import static tenantserver.TenantServer.ok;
import static tenantserver.TenantServer.pick;

class Invoices {

    static final String[] ORDER = {"order_no", "started_at", "ended_at", "fee_type", "fee_type_text", "total", "status", "status_text"};
    static final String[] HEADER = {"id", "user_id", "invoice_type", "header", "tax_num", "mobile", "address",
            "bank_account", "bank_name", "is_default", "created_at", "updated_at"};
    static final String[] HISTORY = {"id", "created_at", "invoice_main", "header", "invoice_no", "goods_name",
            "total_amount", "img_url", "pdf_url"};

    private final TenantServer s;

    private Invoices(TenantServer s) {
        this.s = s;
    }

    static void register(TenantServer s) {
        Invoices v = new Invoices(s);
        v.dateSeed();
        s.get("/api/invoice/fee_type", r -> s.coll("invoice_fee_types"));
        s.get("/api/invoice/orders", v::orders);
        s.post("/api/invoice/create", v::create);
        s.get("/api/invoice/history", v::history);
        // headers: create before the list (same path), then update and delete by id
        s.route("POST", "/api/invoice/headers", r -> v.saveHeader(r, null));
        s.get("/api/invoice/headers", r -> {
            JSONArray mine = new JSONArray();
            for (Object o : s.filter(s.coll("invoice_headers"), r, r.userId())) {
                mine.add(pick((JSONObject) o, HEADER));
            }
            return s.paginate(mine, r);
        });
        s.route("PUT", "/api/invoice/headers/{id}", r -> v.saveHeader(r, s.find("invoice_headers", r.integer("id", 0), r.userId())));
        s.remove("/api/invoice/headers/{id}", "invoice_headers", true);
    }

    private void dateSeed() {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (Object o : s.coll("invoice_orders")) {
            JSONObject order = (JSONObject) o;
            if (order.containsKey("days_ago")) {
                LocalDateTime paid = now.minusDays(order.getIntValue("days_ago"));
                LocalDate month = paid.toLocalDate().withDayOfMonth(1);
                order.put("paid_at", paid.toString().replace('T', ' '));
                order.put("started_at", month.toString());
                order.put("ended_at", month.plusMonths(1).minusDays(1).toString());
                order.remove("days_ago");
            }
        }
        for (Object o : s.coll("invoice_history")) {
            JSONObject invoice = (JSONObject) o;
            if (invoice.containsKey("days_ago")) {
                invoice.put("created_at", now.minusDays(invoice.getIntValue("days_ago")).toString().replace('T', ' '));
                invoice.remove("days_ago");
            }
        }
    }

    /** The user's orders, by fee type, paid between start_time and end_time, order number containing order_no. */
    private Object orders(Req r) {
        int uid = r.userId();
        JSONArray out = new JSONArray();
        String type = r.str("fee_type"), from = r.str("start_time"), to = r.str("end_time"), no = r.str("order_no");
        for (Object o : s.coll("invoice_orders")) {
            JSONObject order = (JSONObject) o;
            String paid = order.getString("paid_at").substring(0, 10);
            if (order.getIntValue("user_id") == uid && (type.isEmpty() || type.equals(order.getString("fee_type")))
                    && (from.isEmpty() || paid.compareTo(from) >= 0) && (to.isEmpty() || paid.compareTo(to) <= 0)
                    && order.getString("order_no").contains(no)) {
                out.add(0, pick(order, ORDER));
            }
        }
        return s.page(out, r);
    }

    /** The user's invoices, by fee type (key) and made in the last period months. */
    private Object history(Req r) {
        int uid = r.userId();
        JSONArray out = new JSONArray();
        String key = r.str("key");
        int period = r.integer("period", 0);
        String since = period > 0 ? LocalDate.now().minusMonths(period).toString() : "";
        for (Object o : s.coll("invoice_history")) {
            JSONObject invoice = (JSONObject) o;
            if (invoice.getIntValue("user_id") == uid
                    && (key.isEmpty() || invoice.getJSONArray("fee_types").contains(key))
                    && invoice.getString("created_at").compareTo(since) >= 0) {
                out.add(0, pick(invoice, HISTORY));
            }
        }
        return s.paginate(out, r);
    }

    /** An invoice request for orders that can still be invoiced; they are then being invoiced. */
    private Object create(Req r) {
        int uid = r.userId();
        JSONArray nos = r.array("order_nos");
        if (nos.isEmpty()) {
            throw fail(BAD, "请选择要开票的订单");
        }
        int main = r.integer("invoice_main", 0);
        if (main != 1 && main != 2) {
            throw fail(BAD, "请选择抬头类型");
        }
        String header = r.str("header");
        if (header.isEmpty()) {
            throw fail(BAD, "请填写发票抬头");
        }
        if (main == 2 && !r.str("tax_num").matches("[0-9A-Za-z]{15,20}")) {
            throw fail(BAD, "税号格式不正确");
        }
        if (!r.str("email").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            throw fail(BAD, "请输入正确的邮箱地址");
        }
        JSONArray orders = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        Set<String> keys = new LinkedHashSet<>(), names = new LinkedHashSet<>();
        for (Object no : nos) {
            JSONObject order = null;
            for (Object o : s.coll("invoice_orders")) {
                JSONObject item = (JSONObject) o;
                if (item.getIntValue("user_id") == uid && String.valueOf(no).equals(item.getString("order_no"))) {
                    order = item;
                }
            }
            if (order == null) {
                throw fail(BAD, "订单" + no + "不存在");
            }
            if (order.getIntValue("status") != 0 || orders.contains(order)) {
                throw fail(BAD, "订单" + no + "已申请开票");
            }
            orders.add(order);
            total = total.add(order.getBigDecimal("total"));
            keys.add(order.getString("fee_type"));
            names.add(order.getString("fee_type_text"));
        }
        for (Object o : orders) {
            ((JSONObject) o).put("status", 1);
            ((JSONObject) o).put("status_text", "开票中");
        }
        JSONObject invoice = new JSONObject(true);
        invoice.put("id", s.nextId("invoice_history"));
        invoice.put("user_id", uid);
        invoice.put("created_at", TenantServer.now());
        invoice.put("invoice_main", main);
        invoice.put("invoice_category", r.integer("invoice_category", 2));
        invoice.put("header", header);
        invoice.put("tax_num", r.str("tax_num"));
        invoice.put("email", r.str("email"));
        for (String k : new String[]{"buyer", "mobile", "address", "remark", "bank_name", "bank_account"}) {
            invoice.put(k, r.str(k));
        }
        invoice.put("invoice_no", "");
        invoice.put("goods_name", String.join("、", names));
        invoice.put("total_amount", total.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        invoice.put("fee_types", new JSONArray(new java.util.ArrayList<>(keys)));
        invoice.put("order_nos", nos);
        invoice.put("img_url", "");
        invoice.put("pdf_url", "");
        s.coll("invoice_history").add(invoice);
        return ok("申请成功", null);
    }

    /** Creates (header null) or updates a header; one default per user, header names unique per user. */
    private Object saveHeader(Req r, JSONObject header) {
        int uid = r.userId();
        int type = r.integer("invoice_type", 0);
        if (type != 1 && type != 2) {
            throw fail(BAD, "请选择发票类型");
        }
        String name = r.str("header");
        if (name.isEmpty()) {
            throw fail(BAD, "请填写发票抬头");
        }
        String tax = r.str("tax_num");
        if (!tax.matches("[0-9A-Za-z]{15,20}")) {
            throw fail(BAD, "税号格式不正确");
        }
        for (Object o : s.coll("invoice_headers")) {
            JSONObject other = (JSONObject) o;
            if (other != header && other.getIntValue("user_id") == uid && name.equals(other.getString("header"))) {
                throw fail(BAD, "该发票抬头已存在");
            }
        }
        if (header == null) {
            header = new JSONObject(true);
            header.put("id", s.nextId("invoice_headers"));
            header.put("user_id", uid);
            header.put("created_at", TenantServer.now());
            s.coll("invoice_headers").add(header);
        }
        header.put("invoice_type", type);
        header.put("header", name);
        header.put("tax_num", tax);
        for (String k : new String[]{"mobile", "address", "bank_name", "bank_account"}) {
            header.put(k, r.str(k));
        }
        header.put("is_default", r.integer("is_default", 0) == 1 ? 1 : 0);
        header.put("updated_at", TenantServer.now());
        if (header.getIntValue("is_default") == 1) {
            for (Object o : s.coll("invoice_headers")) {
                JSONObject other = (JSONObject) o;
                if (other != header && other.getIntValue("user_id") == uid) {
                    other.put("is_default", 0);
                }
            }
        }
        return ok("保存成功", pick(header, HEADER));
    }
}
