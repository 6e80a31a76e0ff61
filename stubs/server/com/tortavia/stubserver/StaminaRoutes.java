package com.tortavia.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stamina paths of the server stand-in (runmoresdk ApiClient, a plain form POST): a user's
 * stamina workouts per sport (yy/usertype: the last one and the headers) and one workout's history
 * (yy/single), from the "stamina.workouts" records the store keeps. Those are the stamina engine's
 * workout headers (per user, sport type_id and checksum token) that its own service collects; nothing in
 * the app writes them (the engine can't start without its native library), so they are operator content
 * that only the operator (or a test) fills, and with none kept the answers are empty.
 */
class StaminaRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("yy/usertype", c -> {
            long user = c.number("userid", -1);
            String type = c.string("type");
            Map<String, Object> last = null;
            List<Object> headers = new ArrayList<>();
            for (Map<String, Object> w : c.store.list("stamina.workouts")) {
                if (user != ((Number) w.get("user_id")).longValue()) continue;
                headers.add(w);
                if (type != null && type.equals(String.valueOf(w.get("type_id")))) last = w;
            }
            Map<String, Object> data = new HashMap<>();
            data.put("last", last);
            data.put("yellowyam", headers);
            return data;
        });
        server.on("yy/single", c -> {
            List<Object> history = new ArrayList<>();
            String token = c.string("token");
            for (Map<String, Object> w : c.store.list("stamina.workouts")) {
                if (token != null && token.equals(String.valueOf(w.get("checksum")))) history.add(w);
            }
            return history;
        });
    }
}
