/*
 * Stand-in for the tenant app's backend server: moving out. The user's contracts
 * (seed "contracts", the contract list's) and move-out requests (seed "unsubscribes"). A request is filed
 * at status 0 (待审批); the landlord's side moves it to 9 (审批不通过) or, with its fees, to 10
 * (待确认费用); the tenant's confirmation moves 10 to 20 (待财务退款); 30 is 已退款.
 */
package tenantserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

import static tenantserver.TenantServer.BAD;
import static tenantserver.TenantServer.NOT_FOUND;
import static tenantserver.TenantServer.fail;
import static tenantserver.TenantServer.ok;
import static tenantserver.TenantServer.pick;

class MoveOut {

    private static final String CONTRACTS = "contracts", REQUESTS = "unsubscribes";
    private static final Map<Integer, String> STATUS = Map.of(0, "待审批", 9, "审批不通过", 10, "待确认费用",
            20, "待财务退款", 30, "已退款");
    /** A request's status as the contract list codes it (ContractReq): 12 待初审, 10 待承租人确认, 11 承租人已确认, 20 审定稿. */
    private static final Map<Integer, Integer> LIST_STATUS = Map.of(0, 12, 10, 10, 20, 11, 30, 20);

    private final TenantServer s;

    private MoveOut(TenantServer s) {
        this.s = s;
    }

    static void register(TenantServer s) {
        MoveOut m = new MoveOut(s);
        s.get("/api/unsubscribe/get_count", m::count);
        s.get("/api/unsubscribe/create_get", r -> contractOut(m.contract(r, r.integer("contract_id", 0))));
        s.post("/api/unsubscribe/create", m::create);
        s.get("/api/unsubscribe/detail", r -> m.detail(r, m.request(r)));
        s.post("/api/unsubscribe/confirm", m::confirm);
        s.get("/api/unsubscribe/lists", m::lists);
        s.get("/api/unsubscribe/fee_list", m::fees);
    }

    private JSONObject contract(Req r, int id) {
        try {
            return s.find(CONTRACTS, id, r.userId());
        } catch (TenantServer.Fail f) {
            throw fail(NOT_FOUND, "合同不存在");
        }
    }

    /** The request named by id or contract_unsubscribe_id, the user's own. */
    private JSONObject request(Req r) {
        int id = r.integer("id", r.integer("contract_unsubscribe_id", 0));
        try {
            return s.find(REQUESTS, id, r.userId());
        } catch (TenantServer.Fail f) {
            throw fail(NOT_FOUND, "退租申请不存在");
        }
    }

    private JSONObject newest(int userId, int status) {
        JSONArray all = s.coll(REQUESTS);
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject q = all.getJSONObject(i);
            if (q.getIntValue("user_id") == userId && q.getIntValue("status") == status) {
                return q;
            }
        }
        return null;
    }

    /** The contract's request that is not rejected, or null. */
    private static JSONObject open(TenantServer s, int contractId) {
        for (Object o : s.coll(REQUESTS)) {
            JSONObject q = (JSONObject) o;
            if (q.getIntValue("contract_id") == contractId && q.getIntValue("status") != 9) {
                return q;
            }
        }
        return null;
    }

    /** Puts the contract's move-out state as the contract list reads it: 1 (may file) or its open request's. */
    static void state(TenantServer s, JSONObject contract) {
        JSONObject q = open(s, contract.getIntValue("id"));
        contract.put("unsubscribe_status", q == null ? 1 : LIST_STATUS.get(q.getIntValue("status")));
        contract.put("unsubscribe_status_text", q == null ? "" : STATUS.get(q.getIntValue("status")));
        contract.put("refund", q == null ? null : pick(q, "id", "contract_id"));
    }

    /** IsRefundRentReq: the request waiting for the tenant's confirmation (id 0 when none) and a prompt. */
    private Object count(Req r) {
        int uid = r.userId();
        JSONObject waiting = newest(uid, 10);
        JSONObject o = new JSONObject(true);
        o.put("id", waiting == null ? 0 : waiting.getIntValue("id"));
        o.put("font", waiting != null ? "您的退租申请（" + waiting.getString("no") + "）已审批通过，请核对费用后确认退租"
                : newest(uid, 0) != null ? "您的退租申请正在审批中，审批通过后即可确认退租"
                : "暂无待确认的退租申请，请先在“我的合同”中提交退租申请");
        return o;
    }

    /** RefundRentDetailReq: the contract a request is filed for. */
    private static JSONObject contractOut(JSONObject c) {
        return pick(c, "no", "store_name", "num", "houses", "name", "identity", "started_at", "ended_at",
                "rent", "pledge", "service_fee", "pay_period", "staff", "signed_at");
    }

    /** Files a request (id 0) or changes the time of one still waiting for approval (id > 0). */
    private Object create(Req r) {
        int uid = r.userId();
        JSONObject c = contract(r, r.integer("contract_id", 0));
        String time = r.str("time");
        if (time.isEmpty()) {
            throw fail(BAD, "请选择退租时间");
        }
        if (!time.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?")) {
            throw fail(BAD, "退租时间格式不正确");
        }
        if (time.compareTo(c.getString("started_at")) < 0) {
            throw fail(BAD, "退租时间不能早于租约开始时间");
        }
        JSONObject q;
        if (r.integer("id", 0) > 0) {
            q = request(r);
            if (q.getIntValue("contract_id") != c.getIntValue("id") || q.getIntValue("status") != 0) {
                throw fail(BAD, "该退租申请当前不能修改");
            }
        } else {
            if (open(s, c.getIntValue("id")) != null) {
                throw fail(BAD, "该合同已提交过退租申请");
            }
            q = new JSONObject(true);
            q.put("id", s.nextId(REQUESTS));
            q.put("user_id", uid);
            q.put("no", "T" + TenantServer.now().replaceAll("\\D", "").substring(0, 8)
                    + String.format("%06d", s.nextId(REQUESTS)));
            q.put("contract_id", c.getIntValue("id"));
            q.put("status", 0);
            q.put("fees", new JSONArray());
            q.put("compensation_refund", "0.00");
            q.put("refund", "0.00");
            q.put("created_at", TenantServer.now());
            s.coll(REQUESTS).add(q);
        }
        q.put("time", time);
        // the type the tenant chose (1 normal, 0 abnormal); without one, leaving before the lease ends is abnormal
        q.put("type", r.integer("type", time.substring(0, 10).compareTo(c.getString("ended_at")) < 0 ? 0 : 1));
        return ok("退租申请已提交，请等待审批", pick(q, "id", "no"));
    }

    /** RefundRentContractDetailReq: the request, its contract and its refund totals. */
    private Object detail(Req r, JSONObject q) {
        JSONObject c = contract(r, q.getIntValue("contract_id"));
        JSONObject base = new JSONObject(true);
        base.put("contract_unsubscribe_id", q.getIntValue("id"));
        base.put("status", q.getIntValue("status"));
        base.put("status_text", STATUS.get(q.getIntValue("status")));
        base.put("type", q.getIntValue("type"));
        base.put("time", q.getString("time"));
        JSONObject info = pick(c, "no", "store_name", "num", "name", "identity", "started_at", "ended_at", "rent",
                "pledge", "service_fee", "pay_period", "staff", "signed_at", "enterprise");
        info.put("apartment", pick(s.find("apartments", c.getIntValue("apartment_id"), null), "id", "name"));
        info.put("housess", c.get("houses"));
        JSONObject o = new JSONObject(true);
        o.put("base_info", base);
        o.put("contract_info", info);
        o.put("total", pick(q, "compensation_refund", "refund"));
        return o;
    }

    private Object confirm(Req r) {
        JSONObject q = request(r);
        if (q.getIntValue("status") != 10) {
            throw fail(BAD, "该退租申请当前状态为" + STATUS.get(q.getIntValue("status")) + "，不能确认费用");
        }
        q.put("status", 20);
        q.put("confirmed_at", TenantServer.now());
        return ok("费用已确认，请等待财务退款", null);
    }

    /** RefundRentHistoryReq: the user's requests, newest first, a page at a time. */
    private Object lists(Req r) {
        JSONArray mine = new JSONArray();
        for (Object o : s.filter(s.coll(REQUESTS), r, r.userId())) {
            JSONObject q = (JSONObject) o;
            JSONObject c = s.find(CONTRACTS, q.getIntValue("contract_id"), null);
            JSONObject item = pick(q, "id", "no", "contract_id");
            item.put("apartment_id", c.getIntValue("apartment_id"));
            item.put("apartment_name", s.find("apartments", c.getIntValue("apartment_id"), null).getString("name"));
            JSONArray numbers = new JSONArray();
            for (Object h : c.getJSONArray("houses")) {
                numbers.add(((JSONObject) h).getString("num"));
            }
            item.put("house_numbers", numbers);
            mine.add(item);
        }
        return s.paginate(mine, r);
    }

    /** RefundRentFeeReq: one settlement of titled groups of label/value rows. */
    private Object fees(Req r) {
        JSONObject q = request(r);
        JSONObject c = contract(r, q.getIntValue("contract_id"));
        JSONArray groups = new JSONArray();
        groups.add(group("房屋信息", "公寓名称", s.find("apartments", c.getIntValue("apartment_id"), null).getString("name"),
                "房间号", c.getString("num"), "租金", c.getString("rent") + "元/月", "退租时间", q.getString("time")));
        JSONObject costs = group("费用明细");
        BigDecimal sum = BigDecimal.ZERO;
        for (Object f : q.getJSONArray("fees")) {
            costs.getJSONArray("list").add(pick((JSONObject) f, "label", "value"));
            sum = sum.add(new BigDecimal(((JSONObject) f).getString("value")));
        }
        costs.getJSONArray("list").add(row("合计", sum.setScale(2).toPlainString()));
        groups.add(costs);
        groups.add(group("退款合计", "退还押金", q.getString("compensation_refund"), "退还其他费用", q.getString("refund")));
        JSONObject settlement = new JSONObject(true);
        settlement.put("tab", "退租结算");
        settlement.put("list", groups);
        JSONArray data = new JSONArray();
        data.add(settlement);
        return data;
    }

    private static JSONObject group(String title, String... labelsAndValues) {
        JSONObject g = new JSONObject(true);
        g.put("title", title);
        JSONArray rows = new JSONArray();
        for (int i = 0; i + 1 < labelsAndValues.length; i += 2) {
            rows.add(row(labelsAndValues[i], labelsAndValues[i + 1]));
        }
        g.put("list", rows);
        return g;
    }

    private static JSONObject row(String label, String value) {
        JSONObject o = new JSONObject(true);
        o.put("label", label);
        o.put("value", value);
        return o;
    }
}
