package com.tortavia.stubserver;

import com.tortavia.stubserver.StubServer.Call;
import com.tortavia.stubserver.StubServer.Failure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account paths of the server stand-in: sign up, email and phone login, captchas, tokens,
 * logout, server address, profile, password and phone binding (member/info is SocialRoutes'), and a
 * user's health record (data/health/get) from the day totals that DataRoutes keeps. Errors are answered
 * where the app reads them: a refused login as an HTTP error (its failure path reads 6010/6011), a
 * wrong old password inside an ordinary reply, as 3003, one of the codes the password screens read.
 */
class AccountRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("auth/SignUp", this::signUp);
        server.on("auth/email/login", this::login);
        server.on("auth/token", this::token);
        server.on("auth/logout", c -> {
            c.store.dropToken(c.query.get("access_token"));
            return new HashMap<>();
        });
        server.on("auth/serveraddress", c -> {
            Map<String, Object> data = new HashMap<>();
            // every account lives on this one server
            data.put("server_id", 0);
            return data;
        });
        server.on("auth/phone", c -> captcha(c.store, c.string("phone"), "way", 0));
        server.on("auth/captcha", c -> captcha(c.store, c.string("phone"), null, null));
        server.on("auth/PasswordCaptcha", c -> captcha(c.store, c.string("param"), null, null));
        server.on("auth/validcaptcha", this::phoneLogin);
        server.on("user/profile/get", c -> c.store.profile(other(c)));
        server.on("data/health/get", AccountRoutes::health);
        server.on("user/profile/edit", this::editProfile);
        server.on("user/resetPassword", this::resetPassword);
        server.on("user/phone/bind", c -> setPhone(c, c.user()));
        server.on("user/phone", c -> {
            long user = c.user();
            if (!c.store.passwordMatches(user, c.string("password"))) throw new Failure("6011", "wrong password");
            return setPhone(c, user);
        });
        server.on("user/safe/check", c -> {
            long user = c.user();
            Object phone = c.store.profile(user).get("phone");
            if (phone == null) throw new Failure("6020", "no phone bound");
            return captcha(c.store, "safe:" + user, "phone", phone);
        });
        server.on("user/safe/valid", c -> {
            long user = c.user();
            if (!c.store.useCaptcha("safe:" + user, c.string("captcha"))) throw new Failure("6012", "wrong captcha");
            Map<String, Object> data = new HashMap<>();
            data.put("safe_code", c.store.newCaptcha("safecode:" + user));
            return data;
        });
        server.on("user/safe/change/phone", c -> {
            long user = c.user();
            checkSafeCode(c, user);
            return captcha(c.store, c.string("phone"), null, null);
        });
        server.on("user/safe/change/phone/valid", c -> {
            long user = c.user();
            checkSafeCode(c, user);
            if (!c.store.useCaptcha(c.string("phone"), c.string("captcha"))) throw new Failure("6012", "wrong captcha");
            c.store.useCaptcha("safecode:" + user, c.string("safe_code"));
            return setPhone(c, user);
        });
    }

    private Object signUp(Call c) throws Failure {
        String name = c.string("username");
        if (name == null || name.isEmpty() || c.string("password") == null) throw new Failure("6002", "username and password needed");
        if (c.store.userOfName(name) != null) throw new Failure("6003", "account exists");
        Map<String, Object> profile = new HashMap<>();
        boolean email = name.contains("@");
        profile.put(email ? "email" : "phone", name);
        if (!email) profile.put("bindphone", name);
        profile.put("isemail", email ? 1 : 0);
        profile.put("nickname", email ? name.substring(0, name.indexOf('@')) : name);
        profile.put("create_method", c.string("AccountCreateMethod"));
        long id = c.store.addUser(name, c.string("password"), profile);
        return tokens(c.store, id);
    }

    private Object login(Call c) throws Failure {
        Long id = c.store.userOfName(c.string("username"));
        if (id == null) throw new Failure("6010", "no such account", 400);
        if (!c.store.passwordMatches(id, c.string("password"))) throw new Failure("6011", "wrong password", 400);
        return tokens(c.store, id);
    }

    private Object phoneLogin(Call c) throws Failure {
        String phone = c.string("phone");
        if (!c.store.useCaptcha(phone, c.string("captcha"))) throw new Failure("6012", "wrong captcha");
        Long id = c.store.userOfName(phone);
        if (id == null) {
            Map<String, Object> profile = new HashMap<>();
            profile.put("phone", phone);
            profile.put("bindphone", phone);
            profile.put("nickname", phone);
            id = c.store.addUser(phone, null, profile);
        }
        return tokens(c.store, id);
    }

    private Object token(Call c) throws Failure {
        String access = c.store.newAccessToken(c.string("request_token"));
        if (access == null) throw new Failure("6015", "request token unknown");
        long user = c.store.userOfToken(access);
        Map<String, Object> profile = c.store.profile(user);
        Map<String, Object> data = new HashMap<>();
        data.put("access_token", access);
        data.put("userid", user);
        data.put("cling_id", profile.get("cling_id"));
        data.put("heart_mac", profile.get("heart_mac"));
        return data;
    }

    @SuppressWarnings("unchecked")
    private Object editProfile(Call c) throws Failure {
        Map<String, Object> profile = c.store.profile(c.user());
        for (Map.Entry<String, Object> e : c.params.entrySet()) {
            if (e.getKey().equals("userid") || e.getKey().equals("id")) continue;
            Object old = profile.get(e.getKey());
            // nested settings (device_cfg, health, ...) are merged, not replaced
            if (old instanceof Map && e.getValue() instanceof Map) {
                ((Map<String, Object>) old).putAll((Map<String, Object>) e.getValue());
            } else {
                profile.put(e.getKey(), e.getValue());
            }
        }
        return profile;
    }

    private Object resetPassword(Call c) throws Failure {
        long user;
        if (c.params.containsKey("oldpassword")) {
            user = c.user();
            if (!c.store.passwordMatches(user, c.string("oldpassword"))) throw new Failure("3003", "wrong password");
        } else {
            Long id = c.store.userOfName(c.string("param"));
            if (id == null) throw new Failure("6010", "no such account");
            if (!c.store.useCaptcha(c.string("param"), c.string("captcha"))) throw new Failure("6012", "wrong captcha");
            user = id;
        }
        c.store.setPassword(user, c.string("newpassword"));
        return new HashMap<>();
    }

    private Object setPhone(Call c, long user) throws Failure {
        String phone = c.string("phone");
        if (phone == null || phone.isEmpty()) throw new Failure("6002", "phone needed");
        Long owner = c.store.userOfName(phone);
        if (owner != null && owner != user) throw new Failure("6003", "phone bound to another account");
        Map<String, Object> profile = c.store.profile(user);
        c.store.rename(user, (String) profile.get("phone"), phone);
        profile.put("phone", phone);
        profile.put("bindphone", phone);
        return profile;
    }

    private static void checkSafeCode(Call c, long user) throws Failure {
        if (!c.store.captchaIs("safecode:" + user, c.string("safe_code"))) throw new Failure("6013", "wrong safe code");
    }

    /** The user asked about: frienduserid when sent, else the signed-in one. */
    /**
     * A user's (or friend's) health record: the day totals kept by data/chart/set whose beginTime
     * lies in [starttime, endtime], with the sign-up time and the steps and distance of all days.
     */
    private static Object health(Call c) throws Failure {
        long user = other(c);
        long from = c.number("starttime", 0), to = c.number("endtime", Long.MAX_VALUE);
        List<Map<String, Object>> days = new ArrayList<>();
        long steps = 0, distance = 0;
        for (Map<String, Object> day : c.store.list("data.days")) {
            if (SocialRoutes.lng(day, "userid") != user) continue;
            steps += SocialRoutes.lng(day, "stepTotal");
            distance += SocialRoutes.lng(day, "distanceTotal");
            long t = SocialRoutes.lng(day, "beginTime");
            if (t >= from && t <= to) days.add(day);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("signuptime", c.store.profile(user).get("signuptime"));
        data.put("total_step", steps);
        data.put("total_distance", distance);
        data.put("data", days);
        return data;
    }

    private static long other(Call c) throws Failure {
        long friend = c.number("frienduserid", -1);
        if (friend > 0 && c.store.profile(friend) != null) return friend;
        return c.user();
    }

    private static Map<String, Object> tokens(Store store, long user) {
        Map<String, Object> data = new HashMap<>();
        data.put("userid", user);
        data.put("request_token", store.newRequestToken(user));
        return data;
    }

    /**
     * Stands in for the SMS or mail: the code is kept and also handed back, as the app reads it, and
     * the message is put in list("outbox") ({to, captcha}), where the one it was sent to reads it.
     */
    private static Object captcha(Store store, String key, String extraKey, Object extra) throws Failure {
        if (key == null || key.isEmpty()) throw new Failure("6002", "phone needed");
        Map<String, Object> data = new HashMap<>();
        data.put("captcha", store.newCaptcha(key));
        Map<String, Object> message = new HashMap<>(data);
        message.put("to", key);
        store.list("outbox").add(message);
        if (extraKey != null) data.put(extraKey, extra);
        return data;
    }
}
