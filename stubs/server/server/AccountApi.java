/*
 * Maps the account, sign-in, SMS and tenant paths of the BackendServer onto handlers of one
 * AccountApi instance. Each handler reads parameters and headers from the Call, finds or creates
 * users in the server's Store and tenants in its Data, and answers through c.ok, c.fail or c.file.
 * Handlers that need a signed-in user go through current, which has already answered 401 when it
 * returns null, so they return at once in that case. Tenant lookup through tenantOf falls back to
 * the default tenant, so the tenant-scoped routes still reply for an unknown or malformed tenant
 * id.
 */
package server;

// Stand-in for the app's backend (the UrlManager hosts): sign-in, account and tenant endpoints.
// Sign-in is a plain stand-in: it accepts the input (no password or SMS code is checked) and
// builds the user from it; users, tokens and bindings are kept in memory.

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class AccountApi {

    /**
     * All routes share the one AccountApi made here, and through it s's Data and Store, so what
     * one route writes (tokens, phone and WeChat bindings, a user's tenantId) is what the other
     * routes read.
     */
    public static void register(BackendServer s) {
        AccountApi api = new AccountApi(s);
        s.route("/api/front/anyTenant/login", api::login);
        s.route("/api/front/anyTenant/register", api::registerUser);
        s.route("/api/front/anyTenant/bind/login", api::bindLogin);
        s.route("/api/front/tenant/config", api::tenantConfig);
        s.route("/api/front/tenant/bind", api::bindTenant);
        s.route("/api/front/tenant/permission", api::permission);
        s.route("/api/front/user/profile", api::profile);
        s.route("/api/front/sms/anyTenant/send", api::sendSms);
        s.route("/api/front/sms/anyTenant/check", api::checkSms);
        s.route("/api/front/user/phone/update", api::uploadPhone);
        s.route("/api/front/user/merge/account", api::mergeAccount);
        s.route("/api/front/email/anyTenant/send", api::sendEmail);
        s.route("/api/front/captcha/anyTenant/send", api::captcha);
        // These two routes return the named sub-object of the request's tenant as it stands; a
        // tenant without that key gives ok(null), since fastjson's getJSONObject returns null for
        // a missing key.
        s.route("/api/front/system/read/config", c -> c.ok(api.tenantOf(c).getJSONObject("readConfig")));
        s.route("/api/front/system/privacy/config", c -> c.ok(api.tenantOf(c).getJSONObject("privacyConfig")));
    }

    private final BackendServer s;
    private final Data data;
    private final Store store;

    private AccountApi(BackendServer s) {
        this.s = s;
        this.data = s.data;
        this.store = s.store;
    }

    /**
     * The signed-in user of the request (header Token), or null after replying 401.
     */
    static JSONObject current(BackendServer s, Call c) throws Exception {
        // The Token header wins over the token parameter; the parameter is read only when the
        // header is absent, not when it is present but empty.
        String token = c.header("Token");
        JSONObject user = s.store.byToken(token != null ? token : c.param("token"));
        // The 401 has already been sent when this gives null, so every caller must return without
        // answering again.
        if (user == null) {
            c.fail(401, "请先登录");
        }
        return user;
    }

    // 请求的机构：参数 tenantId，其次请求头 TenantId，都没有时为默认机构
    private JSONObject tenantOf(Call c) {
        // The tenantId and tId parameters are tried first; only when neither is given is the
        // TenantId header read.
        String id = c.param("tenantId", "tId");
        if (id == null) id = c.header("TenantId");
        JSONObject tenant = null;
        // A non-numeric id such as "abc" is swallowed here and, like an id that names no tenant,
        // falls back to the default tenant; trim lets " 12 " parse as 12.
        try {
            tenant = id == null ? null : data.tenant(Long.parseLong(id.trim()));
        } catch (NumberFormatException ignored) {
        }
        return tenant != null ? tenant : data.defaultTenant();
    }

    private static JSONObject tenantView(JSONObject tenant) {
        // The copy keeps the tenant's key order while leaving out code, the value tenantByCode
        // matches on, and the permissions list, which the permission route turns into switches
        // instead.
        JSONObject view = new JSONObject(true);
        view.putAll(tenant);
        view.remove("code");
        view.remove("permissions");
        return view;
    }

    private static JSONObject fields(Object... pairs) {
        JSONObject o = new JSONObject(true);
        // Walks name/value pairs and skips any pair whose value is null, so optional fields are
        // left out rather than stored as null; with an odd count the last name is ignored.
        // Example: fields("a", 1, "b", null) gives {"a":1}.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    /**
     * login types: 1 password (name, password), 2 default/tourist, 4 WeChat (wxAppId, code),
     * 5 app SDK (uId, uName, tId), 6 CARSI (carsi, tenantId).
     */
    private void login(Call c) throws Exception {
        // Whether a name was sent picks the default type: with a name it is 1 (password), without
        // it 2 (tourist), unless type or loginType is given.
        String name = c.param("name", "username", "account", "phone");
        int type = (int) c.longParam(name != null ? 1 : 2, "type", "loginType");
        JSONObject tenant = tenantOf(c);
        long tenantId = tenant.getLongValue("tenantId");
        JSONObject user;
        switch (type) {
            case 1:
                if (name == null) {
                    c.fail(400, "请输入账号");
                    return;
                }
                // An unknown account name that is a bound phone signs in as that phone's owner;
                // only when it is neither is a new acc: account made from the name.
                user = store.findAccount("acc:" + name);
                if (user == null && store.phoneOwner(name) != null) {
                    user = store.user(store.phoneOwner(name));
                }
                if (user == null) {
                    user = store.account("acc:" + name, fields("tenantId", tenantId, "nickName", name, "username", name, "role", "reader"));
                }
                break;
            case 2: {
                String device = c.header("imei");
                // The tourist account key is tourist: plus the imei header, or tourist:default
                // when the header is missing or empty; permission builds the same key to find
                // touristId.
                String key = device != null && !device.isEmpty() ? device : "default";
                user = store.account("tourist:" + key, fields("tenantId", tenantId, "nickName", "游客", "base", true, "role", "tourist"));
                break;
            }
            case 4: {
                String code = c.param("code", "b");
                if (code == null) {
                    c.fail(400, "微信授权失败");
                    return;
                }
                // The WeChat code becomes the authId (code abc gives wx_abc); an authId bound to
                // no user answers status 1 with that authId instead of signing in, and
                // registerUser binds it later under a WECHAT grant type.
                String authId = "wx_" + code;
                user = store.wechatUser(authId);
                if (user == null) {
                    // 需要验证手机号：status 1 带 authId
                    c.ok(fields("id", 0, "tenantId", tenantId, "status", 1, "authId", authId, "base", false));
                    return;
                }
                break;
            }
            case 5: {
                String uId = c.param("uId", "a", "borrowAccount");
                if (uId == null) {
                    c.fail(400, "缺少用户标识");
                    return;
                }
                // SDK and CARSI account keys include the tenant, so the same uId u under tenants 3
                // and 4 gives sdk:3:u and sdk:4:u, two separate accounts.
                user = store.account("sdk:" + tenantId + ":" + uId,
                        fields("tenantId", tenantId, "borrowAccount", uId, "nickName", c.param("uName", "nickName"), "role", "reader"));
                break;
            }
            case 6: {
                String carsi = c.param("carsi", "a");
                if (carsi == null) {
                    c.fail(400, "CARSI 认证失败");
                    return;
                }
                user = store.account("carsi:" + tenantId + ":" + carsi, fields("tenantId", tenantId, "nickName", carsi, "role", "reader"));
                break;
            }
            default:
                c.fail(400, "不支持的登录方式");
                return;
        }
        // Only cases that break out of the switch reach here with user set; every failing case has
        // already answered and returned.
        c.ok(store.signIn(user, data));
    }

    /**
     * A register-limited tenant whose limit differs from the client's answers status 3 with the
     * tenant's limit; an existing account is refused; otherwise the account is made and signed in.
     */
    private void registerUser(Call c) throws Exception {
        JSONObject tenant = tenantOf(c);
        long tenantId = tenant.getLongValue("tenantId");
        int limit = tenant.getIntValue("registerLimit");
        // A client that sends no registerLimit counts as 0, so with a tenant limit of 2 the reply
        // is status 3 carrying 2; a tenant limit of 0 skips the check.
        if (limit != 0 && c.longParam(0, "registerLimit") != limit) {
            c.ok(fields("id", 0, "tenantId", tenantId, "status", 3, "registerLimit", limit, "base", false));
            return;
        }
        String grantType = c.param("grantType");
        String phone = c.param("phone");
        String username = c.param("username");
        JSONObject user;
        if ("FRONT_WECHAT_REGISTER".equals(grantType) || "FRONT_CODE_WECHAT_REGISTER".equals(grantType)) {
            String authId = c.param("authId");
            if (authId == null || (phone == null && username == null)) {
                c.fail(400, "缺少微信授权或手机号");
                return;
            }
            // A phone that already has an owner reuses that user, so the authId is bound to the
            // existing account; otherwise a phone account, or failing a phone a username account,
            // is made first.
            Long owner = phone == null ? null : store.phoneOwner(phone);
            if (owner != null) {
                user = store.user(owner);
            } else if (phone != null) {
                user = store.account("phone:" + phone, fields("tenantId", tenantId, "nickName", phone, "phone", phone, "role", "reader"));
            } else {
                user = store.account("acc:" + username, fields("tenantId", tenantId, "nickName", username, "username", username, "role", "reader"));
            }
            store.bindWechat(user, authId);
        } else if ("FRONT_CARSI_REGISTER".equals(grantType)) {
            String carsi = c.param("carsi");
            if (carsi == null) {
                c.fail(400, "CARSI 认证失败");
                return;
            }
            user = store.account("carsi:" + tenantId + ":" + carsi, fields("tenantId", tenantId, "nickName", carsi, "role", "reader"));
        } else {
            if (username == null && phone == null) {
                c.fail(400, "请输入账号或手机号");
                return;
            }
            // The username takes priority for the key, and the duplicate check also refuses a
            // phone already bound to any account even when registering by username.
            String key = username != null ? "acc:" + username : "phone:" + phone;
            if (store.findAccount(key) != null || (phone != null && store.phoneOwner(phone) != null)) {
                c.fail(4001001, "账号已存在");
                return;
            }
            // fields drops whichever of username and phone is null, so the new account stores only
            // what was given.
            user = store.account(key, fields("tenantId", tenantId, "nickName", username != null ? username : phone,
                    "username", username, "phone", phone, "role", "reader"));
        }
        c.ok(store.signIn(user, data));
    }

    // 绑定机构登录：userId 与机构码
    private void bindLogin(Call c) throws Exception {
        // A missing userId becomes -1 for the lookup; no match answers 4004.
        JSONObject user = store.user(c.longParam(-1, "userId"));
        if (user == null) {
            c.fail(4004, "用户不存在");
            return;
        }
        String code = c.param("code");
        // Without a code the user signs in under its current tenant; with one, the tenantId is
        // switched first, and an unknown code fails before the user is changed.
        if (code != null) {
            JSONObject tenant = data.tenantByCode(code);
            if (tenant == null) {
                c.fail(4004, "机构码无效");
                return;
            }
            user.put("tenantId", tenant.getLongValue("tenantId"));
        }
        c.ok(store.signIn(user, data));
    }

    private void tenantConfig(Call c) throws Exception {
        // Only when neither tenantId nor id is given does the tenant come from tenantOf (its tId
        // parameter, the TenantId header or the default); an explicit id that names no tenant
        // answers 4004 instead.
        String id = c.param("tenantId", "id");
        JSONObject tenant = id == null ? tenantOf(c) : data.tenant(c.longParam(-1, "tenantId", "id"));
        if (tenant == null) {
            c.fail(4004, "机构不存在");
            return;
        }
        c.ok(tenantView(tenant));
    }

    // 扫码或定位绑定机构：当前用户改到该机构
    private void bindTenant(Call c) throws Exception {
        JSONObject user = current(s, c);
        if (user == null) return;
        String code = c.param("code");
        // A code takes priority over tenantId/id, and the user's tenantId is changed only after
        // the tenant is found.
        JSONObject tenant = code != null ? data.tenantByCode(code) : data.tenant(c.longParam(-1, "tenantId", "id"));
        if (tenant == null) {
            c.fail(4004, "机构不存在");
            return;
        }
        user.put("tenantId", tenant.getLongValue("tenantId"));
        c.ok(tenantView(tenant));
    }

    /**
     * The switches of the user (userId) in the tenant (tenantId): {"functions":{key:0|1},
     * "touristId":id, "identity":type}. A switch is on when the tenant's entry may both show and
     * run; touristId is this device's tourist account, when it has one; identity is 1 for a
     * reader and 0 for a tourist.
     */
    private void permission(Call c) throws Exception {
        JSONObject functions = new JSONObject(true);
        com.alibaba.fastjson.JSONArray list = tenantOf(c).getJSONArray("permissions");
        // A switch is 1 only when both show and run are true; a missing flag reads as false, so
        // {"key":"x","show":true} gives x=0, and a tenant without a permissions list gives empty
        // functions.
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject p = list.getJSONObject(i);
            functions.put(p.getString("key"), p.getBooleanValue("show") && p.getBooleanValue("run") ? 1 : 0);
        }
        String device = c.header("imei");
        JSONObject tourist = store.findAccount("tourist:" + (device != null && !device.isEmpty() ? device : "default"));
        // identity comes from the userId parameter, not the Token, so it is 0 for an unknown
        // userId as well as for a tourist.
        JSONObject user = store.user(c.longParam(-1, "userId"));
        // fields leaves touristId out entirely when this device has no tourist account.
        c.ok(fields("functions", functions, "touristId", tourist == null ? null : tourist.getLong("id"),
                "identity", user != null && "reader".equals(user.getString("role")) ? 1 : 0));
    }

    /**
     * The "mine" profile of the signed-in user. Counts the stand-in does not keep are 0; VIP is
     * never granted; an account flagged "deleted" answers without userInfo.
     */
    private void profile(Call c) throws Exception {
        JSONObject user = current(s, c);
        if (user == null) return;
        JSONObject tenant = data.tenant(user.getLongValue("tenantId"));
        JSONObject bean = new JSONObject(true);
        // 被管理员删除的账号(标记 deleted)没有用户信息
        bean.put("userInfo", user.getBooleanValue("deleted") ? null : store.view(user, c.header("Token"), data));
        bean.put("tenant", tenant == null ? null : tenantView(tenant));
        for (String count : new String[]{"readingRanking", "unMessageCount", "noteCount", "readHistoryCount",
                "readingProgressCount", "readingFinishCount", "reviewCount", "bookReviewCount", "totalReadingTime",
                "totalLikedCount", "followingCount"}) {
            bean.put(count, 0);
        }
        // The loop above sets readingProgressCount to 0 like the others; this line overwrites it
        // with the number of books on the user's shelf.
        bean.put("readingProgressCount", store.shelf(user.getLongValue("id")).books.size());
        // These fields read 0 when the user's tenantId names no known tenant, and otherwise take
        // the tenant's own values.
        bean.put("tenantNum", tenant == null ? 0 : 1);
        bean.put("userGroupEnabled", tenant == null ? 0 : tenant.getIntValue("userGroupEnabled"));
        bean.put("userGroupBind", false);
        bean.put("unReceiveCert", false);
        bean.put("allowBindTenantMaxNum", tenant == null ? 0 : tenant.getIntValue("allowBindTenantMaxNum"));
        bean.put("vip", false);
        bean.put("vipDays", 0);
        if (user.getString("authId") != null) {
            bean.put("authInfo", fields("authId", user.getString("authId"), "nickName", user.getString("nickName")));
        }
        c.ok(bean);
    }

    /**
     * Sends no SMS. Binding or registering a phone that another account holds answers 4001075
     * (the app's "phone bound to another account").
     */
    private void sendSms(Call c) throws Exception {
        String phone = c.param("phone");
        if (phone == null) {
            c.fail(400, "请输入手机号码");
            return;
        }
        String bizType = c.param("bizType");
        // Only these business types check phone ownership; any other bizType, or none, answers ok
        // for any phone.
        if ("UPDATE_PHONE".equals(bizType) || "WECHAT_MOBILE".equals(bizType) || "REGISTER".equals(bizType)) {
            Long owner = store.phoneOwner(phone);
            JSONObject user = store.byToken(c.header("Token"));
            // A signed-in user asking for its own phone passes; without a valid Token any phone
            // that has an owner is refused.
            if (owner != null && (user == null || owner != user.getLongValue("id"))) {
                c.fail(4001075, "当前手机号已绑定其他账号");
                return;
            }
        }
        c.ok(null);
    }

    // 验证码校验：任何非空验证码都通过，返回校验令牌
    private void checkSms(Call c) throws Exception {
        if (c.param("phone") == null || c.param("code") == null) {
            c.fail(400, "请输入验证码");
            return;
        }
        // The reply is a random UUID with its dashes removed (32 hex characters); it is not stored
        // here.
        c.ok(UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * Binds the phone to the signed-in user; a phone that another account holds answers 4001089
     * (the app then offers to merge).
     */
    private void uploadPhone(Call c) throws Exception {
        JSONObject user = current(s, c);
        if (user == null) return;
        String phone = c.param("phone");
        if (phone == null) {
            c.fail(400, "请输入手机号");
            return;
        }
        Long owner = store.phoneOwner(phone);
        // Rebinding the user's own phone passes, since owner is unboxed and compared with the
        // user's id.
        if (owner != null && owner != user.getLongValue("id")) {
            c.fail(4001089, "该手机号已注册过账号");
            return;
        }
        store.bindPhone(user, phone);
        c.ok(true);
    }

    private void mergeAccount(Call c) throws Exception {
        JSONObject user = current(s, c);
        if (user == null) return;
        String phone = c.param("phone");
        if (phone == null) {
            c.fail(400, "请输入手机号");
            return;
        }
        Long owner = store.phoneOwner(phone);
        // After uploadPhone answers 4001089, this path takes a phone owned by another account and
        // merges that account with the signed-in one; otherwise the phone is simply bound.
        if (owner != null && owner != user.getLongValue("id")) {
            store.merge(user, store.user(owner));
        } else {
            store.bindPhone(user, phone);
        }
        c.ok(true);
    }

    // 邮箱验证码：不发送邮件
    private void sendEmail(Call c) throws Exception {
        String email = c.param("email");
        // Only the presence of "@" is checked, so "a@" passes.
        if (email == null || !email.contains("@")) {
            c.fail(400, "请输入正确的邮箱");
            return;
        }
        c.ok(null);
    }

    // 图形验证码：数据目录中的图片
    private void captcha(Call c) throws Exception {
        // Every request gets the same captcha.png from the data directory; no code is generated or
        // stored for it.
        c.file(data.file("captcha.png"));
    }
}
