/*
 * Stand-in API server (see ApiServer), its routes for sign-in: captcha, password and third-party
 * sign-in, register, set/reset password, binding, the user's profile, linked (family) accounts and
 * switching between them.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static apiserver.ApiServer.ApiError;
import static apiserver.ApiServer.Req;
import static apiserver.ApiServer.Res;
import static apiserver.ApiServer.flag;
import static apiserver.ApiServer.obj;
import static apiserver.Db.b;
import static apiserver.Db.s;

final class AuthRoutes {

    /** Most accounts one user may link (family accounts). */
    static final int MAX_LINKS = 5;

    private AuthRoutes() {
    }

    static void register(ApiServer s) {
        Db db = s.db;

        // send a captcha to a mobile: {mobile, type: login|register|reset|bind}
        ApiServer.Handler captcha = req -> {
            String mobile = mobile(req.require("mobile"));
            String type = req.param("type") == null ? "login" : req.param("type");
            if ("reset".equals(type) && db.userByMobile(mobile) == null) {
                throw new ApiError("20001", "该手机号尚未注册");
            }
            String code = db.captchaFor(mobile);
            System.out.println("[apiserver] captcha for " + mobile + ": " + code);
            return obj("mobile", mobile, "expire", 300);
        };
        s.open("POST", "/v1/captcha", captcha);
        s.open("GET", "/v1/captcha", captcha);
        s.open("POST", "/v1/users/captcha", captcha);

        // captcha sign-in; registers the mobile when it is new (LoginBean)
        s.open("POST", "/v3/users", req -> {
            String mobile = mobile(req.require("mobile"));
            checkCaptcha(db, mobile, req.require("captcha"));
            JsonObject u = db.userByMobile(mobile);
            boolean created = false;
            if (u == null) {
                u = db.newUser(mobile);
                created = true;
            }
            return signedIn(db, u, created ? "注册成功" : "");
        });

        // password / captcha / third-party sign-in, and binding a third-party account
        ApiServer.Handler auth = req -> {
            String platform = req.str("platform");
            if (platform != null) {
                return thirdParty(db, req, platform);
            }
            String mobile = mobile(req.require("mobile"));
            JsonObject u = db.userByMobile(mobile);
            if (req.str("captcha") != null) {
                checkCaptcha(db, mobile, req.str("captcha"));
                if (u == null) {
                    u = db.newUser(mobile);
                }
                return signedIn(db, u, "");
            }
            String password = req.require("password");
            if (u == null) {
                throw new ApiError("20001", "该手机号尚未注册");
            }
            if (s(u, "password", "").isEmpty() || !s(u, "password").equals(password)) {
                throw new ApiError("20002", "手机号或密码错误");
            }
            return signedIn(db, u, "");
        };
        s.open("PUT", "/v2/users/auth", auth);
        s.open("PUT", "/v1/users/auth", auth);
        s.open("POST", "/v2/users/auth", auth);

        // sign out
        s.user("DELETE", "/v2/users/auth", req -> {
            db.closeSession(req.token);
            return obj("userId", req.userId());
        });

        // set (first time) or reset (after a captcha sign-in) the password: {password}
        ApiServer.Handler setPassword = req -> {
            String password = req.require("password");
            if (password.length() < 6) {
                throw new ApiError("20003", "密码至少6位");
            }
            JsonObject u = req.user;
            String mobile = req.param("mobile");
            if (mobile != null && !mobile.equals(s(u, "mobile"))) {
                throw new ApiError("20004", "只能修改当前账号的密码");
            }
            u.addProperty("password", password);
            u.addProperty("firstLogin", false);
            JsonObject r = loginResult(db, u, req.token, "密码设置成功");
            return Res.ok(r);
        };
        s.user("PUT", "/v1/users/password", setPassword);
        s.user("POST", "/v1/users/password", setPassword);

        // after the session failed: is the account signed in on another device?
        s.open("GET", "/v1/users/other/login", req -> {
            JsonObject u = db.userByMobile(req.q("cu"));
            String toast;
            if (u == null) {
                toast = "账号不存在，请重新登录";
            } else if (s(u, "lastToken") != null && db.sessions.containsKey(s(u, "lastToken"))) {
                toast = "您的账号已在其他设备登录，请重新登录";
            } else {
                toast = "登录已失效，请重新登录";
            }
            return obj("toast", toast);
        });

        // which third-party accounts are bound to a mobile (ThridStatusBean)
        s.user("GET", "/v2/users/third/status/{mobile}", req -> {
            JsonObject u = db.userByMobile(req.var("mobile"));
            if (u == null) {
                throw new ApiError("20001", "该手机号尚未注册");
            }
            JsonObject third = Db.objOf(u, "third");
            return obj("weixin", third.has("weixin"), "qq", third.has("qq"));
        });

        // profile (UserInfoBean)
        s.user("GET", "/v1/users", req -> profile(db, req.user));

        // profile change: {nickname, trueName, birthday (epoch seconds), avatarId, location (area code), gender (male|female)}
        s.user("PUT", "/v1/users/{userId}", req -> {
            if (!req.var("userId").equals(req.userId())) {
                throw new ApiError("20005", "只能修改自己的资料");
            }
            JsonObject u = req.user;
            String nickname = req.str("nickname");
            if (nickname != null && !nickname.isEmpty()) {
                if (nickname.length() > 12) {
                    throw new ApiError("20006", "昵称不能超过12个字");
                }
                u.addProperty("nickname", nickname);
            }
            for (String key : new String[]{"trueName", "birthday", "location", "gender"}) {
                String v = req.str(key);
                if (v != null && !v.isEmpty()) {
                    u.addProperty(key, v);
                }
            }
            String avatarId = req.str("avatarId");
            if (avatarId != null && !avatarId.isEmpty()) {
                if (!db.uploads.containsKey(avatarId)) {
                    throw new ApiError("20007", "头像文件不存在");
                }
                u.addProperty("avatar", s.baseUrl() + "/files/" + avatarId);
            }
            return profile(db, u);
        });

        // ---- linked accounts (family accounts) and account switching ----

        // may the user link one more account? {canJump, toast}
        s.user("GET", "/v1/users/link/add", req -> {
            int n = Db.arrayOf(req.user, "links").size();
            boolean can = n < MAX_LINKS;
            JsonObject r = obj("toast", can ? "" : "最多只能关联" + MAX_LINKS + "个账号", "count", n);
            flag(r, "canJump", can);
            return r;
        });

        // the linked accounts, the user first (AccountSwitchBean: result = [RV{avatar, remarkName, mobile}])
        s.user("GET", "/v1/users/link", req -> linkList(db, req.user));

        // link an account: {mobile, password | captcha, remarkName}
        s.user("POST", "/v1/users/link", req -> {
            JsonObject me = req.user;
            String mobile = mobile(req.require("mobile"));
            JsonObject other = db.userByMobile(mobile);
            if (other == null) {
                throw new ApiError("20001", "该手机号尚未注册");
            }
            if (other == me) {
                throw new ApiError("20008", "不能关联当前账号");
            }
            if (req.str("captcha") != null) {
                checkCaptcha(db, mobile, req.str("captcha"));
            } else if (!s(other, "password", "").equals(req.require("password")) || s(other, "password", "").isEmpty()) {
                throw new ApiError("20002", "手机号或密码错误");
            }
            JsonArray links = Db.arrayOf(me, "links");
            if (links.size() >= MAX_LINKS) {
                throw new ApiError("20009", "最多只能关联" + MAX_LINKS + "个账号");
            }
            for (JsonElement e : links) {
                if (s(e.getAsJsonObject(), "userId").equals(s(other, "userId"))) {
                    throw new ApiError("20010", "该账号已关联");
                }
            }
            String remark = req.str("remarkName");
            links.add(obj("userId", s(other, "userId"), "remarkName", remark == null || remark.isEmpty() ? s(other, "nickname") : remark));
            JsonArray back = Db.arrayOf(other, "links");
            back.add(obj("userId", s(me, "userId"), "remarkName", s(me, "nickname")));
            return linkList(db, me);
        });

        // unlink an account (by user id or mobile)
        s.user("DELETE", "/v1/users/link/{who}", req -> {
            JsonObject me = req.user;
            JsonObject other = db.user(req.var("who"));
            if (other == null) {
                other = db.userByMobile(req.var("who"));
            }
            if (other == null || !unlink(me, s(other, "userId"))) {
                throw new ApiError("20011", "该账号未关联");
            }
            unlink(other, s(me, "userId"));
            return linkList(db, me);
        });

        // switch to a linked account: {mobile | userId}; new session (LoginBean)
        s.user("POST", "/v1/users/link/switch", req -> {
            JsonObject me = req.user;
            String who = req.param("userId");
            JsonObject other = who != null ? db.user(who) : db.userByMobile(req.require("mobile"));
            if (other == null || !linked(me, s(other, "userId"))) {
                throw new ApiError("20011", "该账号未关联");
            }
            db.closeSession(req.token);
            return signedIn(db, other, "已切换到" + s(other, "nickname"));
        });
    }

    // ---- helpers ---------------------------------------------------------------------------

    static String mobile(String m) {
        String v = m.trim();
        if (!v.matches("1\\d{10}")) {
            throw new ApiError("20000", "手机号码格式错误");
        }
        return v;
    }

    static void checkCaptcha(Db db, String mobile, String code) {
        String sent = db.captchas.get(mobile);
        if (sent == null) {
            throw new ApiError("20012", "请先获取验证码");
        }
        if (!sent.equals(code == null ? null : code.trim())) {
            throw new ApiError("20013", "验证码错误");
        }
        db.captchas.remove(mobile);
    }

    private static Object thirdParty(Db db, Req req, String platform) {
        if (!"weixin".equals(platform) && !"qq".equals(platform)) {
            throw new ApiError("20014", "不支持的登录方式");
        }
        JsonObject authObj = req.body.has("auth") && req.body.get("auth").isJsonObject()
                ? req.body.getAsJsonObject("auth") : new JsonObject();
        String openid = s(authObj, "unionid");
        if (openid == null || openid.isEmpty()) {
            openid = s(authObj, "openid");
        }
        if (openid == null || openid.isEmpty()) {
            throw new ApiError("20015", "第三方授权信息不完整");
        }
        JsonObject bound = null;
        for (JsonObject u : db.all("users")) {
            JsonObject third = Db.objOf(u, "third");
            if (openid.equals(s(third, platform))) {
                bound = u;
                break;
            }
        }
        String mobile = req.str("mobile");
        if (mobile == null || mobile.isEmpty()) {
            if (bound == null) {
                throw new ApiError("20100", "该第三方账号尚未绑定手机号");
            }
            return signedIn(db, bound, "");
        }
        // binding: the signed-in user binds the platform to their own mobile (the app sends no
        // cookie of its own to this path, so a session open for that mobile also counts)
        JsonObject me = req.user;
        if (me == null) {
            JsonObject owner = db.userByMobile(mobile);
            if (owner != null && db.sessions.containsValue(s(owner, "userId"))) {
                me = owner;
            }
        }
        if (me == null) {
            throw new ApiError("20100", "请先登录");
        }
        if (!mobile.equals(s(me, "mobile"))) {
            throw new ApiError("20016", "只能绑定到当前账号");
        }
        if (bound != null && bound != me) {
            throw new ApiError("20017", "该第三方账号已绑定其他手机号");
        }
        Db.objOf(me, "third").addProperty(platform, openid);
        if (s(me, "nickname", "").isEmpty() && req.str("nickName") != null) {
            me.addProperty("nickname", req.str("nickName"));
        }
        return Res.ok(loginResult(db, me, req.token, "绑定成功"));
    }

    /** Opens a session for the user and answers the LoginBean, with the session cookie. */
    static Res signedIn(Db db, JsonObject u, String toast) {
        String token = db.openSession(u);
        JsonObject r = loginResult(db, u, token, toast);
        u.addProperty("firstLogin", false);
        return Res.ok(r).session(token);
    }

    /** LoginBean.result: userId, token, teacher, mobile, toast, firstLogin, userInfo{password, ...}. */
    static JsonObject loginResult(Db db, JsonObject u, String token, String toast) {
        JsonObject info = obj("nickname", s(u, "nickname", ""), "trueName", s(u, "trueName", ""),
                "avatar", db.url(s(u, "avatar", "")), "gender", s(u, "gender", ""),
                "birthday", s(u, "birthday", ""), "location", Db.i(u, "location"));
        flag(info, "password", !s(u, "password", "").isEmpty());
        JsonObject r = obj("userId", s(u, "userId"), "token", token, "mobile", s(u, "mobile"),
                "toast", toast == null ? "" : toast, "userInfo", info);
        flag(r, "teacher", b(u, "isTeacher"));
        flag(r, "firstLogin", u.has("firstLogin") && b(u, "firstLogin"));
        return r;
    }

    /** UserInfoBean.result: gender "male"/"female", birthday in epoch seconds, location an area code (0: none). */
    static JsonObject profile(Db db, JsonObject u) {
        JsonObject g = db.groupOf(u);
        JsonObject r = obj("userId", s(u, "userId"), "mobile", s(u, "mobile"),
                "nickname", s(u, "nickname", ""), "trueName", s(u, "trueName", ""),
                "avatar", db.url(s(u, "avatar", "")), "gender", s(u, "gender", ""),
                "birthday", Db.i(u, "birthday"), "location", Db.i(u, "location"),
                "level", Db.level(u), "coin", Db.i(u, "coin"), "exp", Db.i(u, "exp"),
                "frame", db.url(s(u, "frame", "")),
                "className", g == null ? "" : s(g, "groupName"),
                "schoolName", g == null ? "" : s(g, "orgName"));
        flag(r, "teacher", b(u, "isTeacher"));
        return r;
    }

    private static JsonArray linkList(Db db, JsonObject me) {
        List<JsonElement> rv = new ArrayList<>();
        rv.add(linkItem(db, me, s(me, "nickname")));
        for (JsonElement e : Db.arrayOf(me, "links")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject u = db.user(s(l, "userId"));
            if (u != null) {
                rv.add(linkItem(db, u, s(l, "remarkName", s(u, "nickname"))));
            }
        }
        return ApiServer.arr(rv);
    }

    private static JsonObject linkItem(Db db, JsonObject u, String remark) {
        return obj("userId", s(u, "userId"), "mobile", s(u, "mobile"), "remarkName", remark,
                "nickname", s(u, "nickname", ""), "avatar", db.url(s(u, "avatar", "")));
    }

    private static boolean linked(JsonObject me, String userId) {
        for (JsonElement e : Db.arrayOf(me, "links")) {
            if (userId.equals(s(e.getAsJsonObject(), "userId"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean unlink(JsonObject me, String userId) {
        JsonArray links = Db.arrayOf(me, "links");
        for (int k = links.size() - 1; k >= 0; k--) {
            if (userId.equals(s(links.get(k).getAsJsonObject(), "userId"))) {
                links.remove(k);
                return true;
            }
        }
        return false;
    }
}
