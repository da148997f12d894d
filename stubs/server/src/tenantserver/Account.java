/*
 * Stand-in for the tenant app's backend server: the account and profile paths:
 * captcha, SMS, register, login, logout, password reset, the user's profile and its writes,
 * uploads, the "my" tab (handle, cost, butler), about, privates and the user's messages.
 */
package tenantserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static tenantserver.TenantServer.BAD;
import static tenantserver.TenantServer.NOT_FOUND;
import static tenantserver.TenantServer.fail;
import static tenantserver.TenantServer.ok;
import static tenantserver.TenantServer.pick;

/**
 * Each handler is registered on the shared TenantServer, which holds the users, SMS codes,
 * captchas and tokens that the handlers read and change. sms stores a code per mobile, and that
 * code must then be sent as verify or code to register, reset the password or verify. register and
 * reset remove the code, and register also drops the captcha. Login maps a random token to the
 * user id, and logout removes it. Face verification issues a one-use ticket kept only in this
 * object, and opening its page marks that user as verified.
 */
class Account {

    /** The fields of UserInfoReq that /api/user/info answers. */
    static final String[] INFO = {"id", "type", "name", "nickname", "avatar", "sex", "mobile", "email",
            "identity", "identity_type", "photo", "emergency_contact", "emergency_mobile", "is_identify"};
    private static final Set<String> RESET_TYPES = Set.of("forget", "password", "reset", "find", "change");

    private final TenantServer s;
    /** face-verification ticket -> user id */
    private final Map<String, Integer> faceTickets = new HashMap<>();

    private Account(TenantServer s) {
        this.s = s;
    }

    static void register(TenantServer s) {
        Account a = new Account(s);
        // not enveloped: {key, img}
        s.route("GET,POST", "/captcha/api/math", r -> TenantServer.raw(s.newCaptcha()));
        s.post("/api/sms", a::sms);
        s.post("/api/register", a::register);
        s.post("/api/login", a::login);
        s.post("/api/logout", r -> {
            r.userId();
            s.tokens.remove(r.token());
            return ok("退出成功", null);
        });
        s.post("/api/user/password", a::resetPassword);
        s.get("/api/user/verify", a::verify);
        s.route("GET", "/face/verify", a::faceDone);

        s.get("/api/user/info", r -> pick(r.user(), INFO));
        s.post("/api/user/nick", a::nick);
        s.post("/api/user/email", a::email);
        s.post("/api/user/emergency", a::emergency);
        s.post("/api/user/identity", a::identity);
        s.post("/api/user/avatar", r -> {
            JSONObject u = r.user();
            u.put("avatar", s.putUpload(firstFile(r)));
            return ok("上传成功", u.getString("avatar"));
        });
        s.post("/api/upload", r -> {
            JSONArray paths = new JSONArray();
            firstFile(r);
            for (Req.Part p : r.files) {
                paths.add(s.putUpload(p));
            }
            return ok("上传成功", paths);
        });

        s.get("/api/user/handle", a::handle);
        s.get("/api/index/cost", a::cost);
        s.get("/api/index/butler", a::butler);
        s.get("/api/about", r -> {
            JSONObject about = pick(s.one("about"), "head_img", "foot_img", "content", "phone", "email", "address");
            for (String k : new String[]{"head_img", "foot_img"}) {
                String v = about.getString(k);
                if (v != null && !v.startsWith("http")) {
                    about.put(k, r.baseUrl() + "/" + v);
                }
            }
            return about;
        });
        s.get("/api/privates", r -> {
            String path = r.user().getString("privates");
            if (path == null || path.isEmpty()) {
                throw fail(NOT_FOUND, "暂无租住证明");
            }
            return path;
        });
        // the user's messages (user_id 0 = to everyone), newest first, a plain page of items
        s.list("/api/user/message", "messages", true, false);
    }

    // ---------------------------------------------------------------- checks

    private JSONObject userByMobile(String mobile) {
        for (Object o : s.coll("users")) {
            if (mobile.equals(((JSONObject) o).getString("mobile"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String mobile(Req r, String field) {
        String m = r.str(field);
        if (m.isEmpty()) {
            throw fail(BAD, "请输入手机号码");
        }
        if (!m.matches("1\\d{10}")) {
            throw fail(BAD, "请输入正确的手机号码");
        }
        return m;
    }

    private void checkCaptcha(Req r) {
        String answer = r.str("captcha");
        if (answer.isEmpty()) {
            throw fail(BAD, "请输入验证码");
        }
        if (!answer.equals(s.captchaAnswer(r.str("key")))) {
            throw fail(BAD, "验证码错误");
        }
    }

    private String checkSms(Req r, String mobile) {
        String code = r.str("verify").isEmpty() ? r.str("code") : r.str("verify");
        if (code.isEmpty()) {
            throw fail(BAD, "请输入短信验证码");
        }
        if (!code.equals(s.smsCodes.get(mobile))) {
            throw fail(BAD, "短信验证码错误");
        }
        return code;
    }

    private static String newPassword(Req r) {
        String p = r.str("password");
        if (p.length() < 6 || p.length() > 20) {
            throw fail(BAD, "密码长度为6-20位");
        }
        if (!p.equals(r.str("password_confirmation"))) {
            throw fail(BAD, "两次输入的密码不一致");
        }
        return p;
    }

    private static Req.Part firstFile(Req r) {
        if (r.files.isEmpty() || r.files.get(0).bytes.length == 0) {
            throw fail(BAD, "请选择要上传的文件");
        }
        return r.files.get(0);
    }

    // ---------------------------------------------------------------- handlers

    private Object sms(Req r) {
        String mobile = mobile(r, "mobile");
        checkCaptcha(r);
        String type = r.str("type");
        if ("register".equals(type) && userByMobile(mobile) != null) {
            throw fail(BAD, "该手机号已注册");
        }
        if (RESET_TYPES.contains(type) && userByMobile(mobile) == null) {
            throw fail(BAD, "该手机号未注册");
        }
        String code = String.valueOf(100000 + s.random.nextInt(900000));
        s.smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return ok("验证码已发送", null);
    }

    private Object register(Req r) {
        int type = r.integer("type", 0);
        if (type < 1 || type > 3) {
            throw fail(BAD, "注册类型错误");
        }
        if (type == 3 && r.str("realname").isEmpty()) {
            throw fail(BAD, "请输入企业名称");
        }
        if (type == 3 && r.str("nickname").isEmpty()) {
            throw fail(BAD, "请输入联系人");
        }
        String mobile = mobile(r, "mobile");
        if (userByMobile(mobile) != null) {
            throw fail(BAD, "该手机号已注册");
        }
        checkCaptcha(r);
        checkSms(r, mobile);
        String password = newPassword(r);
        JSONObject u = new JSONObject(true);
        u.put("id", s.nextId("users"));
        u.put("type", type);
        u.put("mobile", mobile);
        u.put("password", password);
        u.put("name", type == 3 ? r.str("realname") : "");
        u.put("nickname", type == 3 ? r.str("nickname") : "");
        u.put("avatar", "");
        u.put("sex", 0);
        u.put("email", "");
        u.put("identity", "");
        u.put("identity_type", 0);
        u.put("photo", new JSONArray());
        u.put("emergency_contact", "");
        u.put("emergency_mobile", "");
        u.put("is_identify", false);
        u.put("created_at", TenantServer.now());
        s.coll("users").add(u);
        s.smsCodes.remove(mobile);
        s.captchas.remove(r.str("key"));
        return ok("注册成功", null);
    }

    private Object login(Req r) {
        String mobile = r.str("mobile");
        if (mobile.isEmpty()) {
            throw fail(BAD, "请输入手机号码");
        }
        if (r.str("password").isEmpty()) {
            throw fail(BAD, "请输入密码");
        }
        JSONObject u = userByMobile(mobile);
        if (u == null || !r.str("password").equals(u.getString("password"))) {
            throw fail(BAD, "账号或密码错误");
        }
        String token = java.util.UUID.randomUUID().toString().replace("-", "")
                + Integer.toHexString(s.random.nextInt());
        s.tokens.put(token, u.getIntValue("id"));
        JSONObject data = new JSONObject(true);
        data.put("access_token", token);
        data.put("token_type", "Bearer");
        data.put("expires_in", 30 * 24 * 3600);
        return ok("登录成功", data);
    }

    /** Forgotten password: mobile + SMS code (verify) + new password twice; no token needed. */
    private Object resetPassword(Req r) {
        String mobile = mobile(r, "mobile");
        JSONObject u = userByMobile(mobile);
        if (u == null) {
            throw fail(BAD, "该手机号未注册");
        }
        if (!r.str("key").isEmpty()) {
            checkCaptcha(r);
        }
        checkSms(r, mobile);
        u.put("password", newPassword(r));
        s.smsCodes.remove(mobile);
        return ok("密码修改成功", null);
    }

    /**
     * Two uses. With a mobile (forgotten password, no token): checks the SMS code (verify) for it,
     * and the captcha when a key is sent. Without one (profile, with a token): answers {url}, the
     * face-verification page; opening it marks the user verified.
     */
    private Object verify(Req r) {
        if (!r.str("mobile").isEmpty()) {
            String mobile = mobile(r, "mobile");
            if (userByMobile(mobile) == null) {
                throw fail(BAD, "该手机号未注册");
            }
            if (!r.str("key").isEmpty()) {
                checkCaptcha(r);
            }
            checkSms(r, mobile);
            return ok("验证成功", null);
        }
        int uid = r.userId();
        String ticket = java.util.UUID.randomUUID().toString().replace("-", "");
        faceTickets.put(ticket, uid);
        JSONObject data = new JSONObject(true);
        data.put("url", r.baseUrl() + "/face/verify?ticket=" + ticket);
        return ok("成功", data);
    }

    /** The face-verification page (shown in the app's WebView): a valid ticket verifies its user. */
    private Object faceDone(Req r) {
        Integer uid = faceTickets.remove(r.str("ticket"));
        String text;
        if (uid == null) {
            text = "认证链接已失效，请重新发起认证";
        } else {
            s.find("users", uid, null).put("is_identify", true);
            text = "人脸识别认证成功";
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>实名认证</title></head>"
                + "<body><h2>" + text + "</h2></body></html>";
        return TenantServer.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private Object nick(Req r) {
        JSONObject u = r.user();
        String nickname = r.str("nickname");
        if (nickname.isEmpty()) {
            throw fail(BAD, "请输入昵称");
        }
        if (nickname.length() > 20) {
            throw fail(BAD, "昵称不能超过20个字");
        }
        u.put("nickname", nickname);
        return ok("修改成功", null);
    }

    private Object email(Req r) {
        JSONObject u = r.user();
        String email = r.str("email");
        if (email.isEmpty()) {
            throw fail(BAD, "请输入邮箱");
        }
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            throw fail(BAD, "请输入正确的邮箱地址");
        }
        u.put("email", email);
        return ok("绑定成功", null);
    }

    private Object emergency(Req r) {
        JSONObject u = r.user();
        if (r.str("emergency_contact").isEmpty() || r.str("emergency_mobile").isEmpty()) {
            throw fail(BAD, "姓名和电话不能为空");
        }
        u.put("emergency_mobile", mobile(r, "emergency_mobile"));
        u.put("emergency_contact", r.str("emergency_contact"));
        return ok("保存成功", null);
    }

    /** Real-name verification: realname, identity_type (1 ID card, 2-4 other), identity, photo_identity. */
    private Object identity(Req r) {
        JSONObject u = r.user();
        String name = r.str("realname");
        String number = r.str("identity");
        int type = r.integer("identity_type", 1);
        if (name.isEmpty()) {
            throw fail(BAD, "请输入真实姓名");
        }
        if (type < 1 || type > 4) {
            throw fail(BAD, "证件类型错误");
        }
        if (number.isEmpty()) {
            throw fail(BAD, "请输入证件号码");
        }
        if (type == 1 && !number.matches("\\d{17}[\\dXx]")) {
            throw fail(BAD, "身份证号码格式不正确");
        }
        JSONArray photos = r.array("photo_identity");
        if (photos.isEmpty()) {
            throw fail(BAD, "请上传证件照片");
        }
        for (Object p : photos) {
            if (!s.files.containsKey(String.valueOf(p))) {
                throw fail(BAD, "证件照片不存在，请重新上传");
            }
        }
        u.put("name", name);
        u.put("identity_type", type);
        u.put("identity", number);
        u.put("photo", photos);
        u.put("is_identify", true);
        return ok("认证成功", pick(u, INFO));
    }

    /** UserHandleReq: the user's check-in (info, equipment) and the choice lists (urgent, section, clean). */
    private Object handle(Req r) {
        JSONObject handle = r.user().getJSONObject("handle");
        JSONObject options = s.one("handle_options");
        JSONObject data = new JSONObject(true);
        data.put("equipment", handle == null || handle.get("equipment") == null ? new JSONArray() : handle.get("equipment"));
        for (String k : new String[]{"urgent", "section", "clean"}) {
            data.put(k, options.get(k) == null ? new JSONArray() : options.get(k));
        }
        data.put("info", handle == null ? null : handle.get("info"));
        return data;
    }

    /** HomeRoomPayReq: the user's check-in house and the total of the user's unpaid bills (none: no total). */
    private Object cost(Req r) {
        int uid = r.userId();
        BigDecimal total = null;
        for (Object o : s.coll("orders")) {
            JSONObject bill = (JSONObject) o;
            if (bill.getIntValue("user_id") == uid && "bill".equals(bill.getString("kind"))
                    && bill.getIntValue("status") == Services.WAIT) {
                total = bill.getBigDecimal("total").add(total == null ? BigDecimal.ZERO : total);
            }
        }
        JSONObject handle = r.user().getJSONObject("handle");
        JSONObject info = handle == null ? null : handle.getJSONObject("info");
        JSONObject data = new JSONObject(true);
        data.put("house", info == null ? null : info.getString("brand") + " " + info.getString("num"));
        data.put("total", total == null ? null : total.setScale(2).toPlainString());
        return data;
    }

    /** HomeButlerReq: the butler of the apartment the user lives in. */
    private Object butler(Req r) {
        JSONObject handle = r.user().getJSONObject("handle");
        JSONObject info = handle == null ? null : handle.getJSONObject("info");
        if (info == null) {
            throw fail(NOT_FOUND, "暂无管家信息");
        }
        JSONObject apartment = s.find("apartments", info.getIntValue("apartment_id"), null);
        return pick(apartment, "apart", "butler", "phone", "avatar");
    }
}
