package com.tortavia.stubserver;

import com.tortavia.stubserver.StubServer.Call;
import com.tortavia.stubserver.StubServer.Failure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The health consultant paths of the server stand-in: the user's emergency (SOS) contacts, slots
 * 1 to 4, kept in the store's list "sos.contacts" (one record per user and slot); the health
 * evaluation's score (health/research/get|set, kept in the user's profile as "research_score" and
 * "research_time", -1 before the first evaluation); the health challenge's levels (health/challenge/get:
 * entry, basic, active and expert, each entered (2) below the user's chosen level "health.clevel",
 * being entered (1) at it and not entered (0) above it; no health index is kept, so days and index
 * are 0).
 */
class HealthRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
        server.on("sos/emergency/get", c -> {
            Map<String, Object> data = new HashMap<>();
            data.put("contact", mine(c));
            return data;
        });
        server.on("sos/emergency/set", c -> {
            Object sent = c.params.get("contact");
            if (!(sent instanceof List) || ((List<?>) sent).isEmpty()) throw new Failure("6040", "no contact");
            for (Object o : (List<?>) sent) {
                Map<String, Object> record = new HashMap<>((Map<String, Object>) o);
                long slot = ((Number) record.get("id")).longValue();
                if (slot < 1 || slot > 4) throw new Failure("6040", "contact slot out of range: " + slot);
                remove(c, slot);
                record.put("user", c.user());
                c.store.list("sos.contacts").add(record);
            }
            return mine(c);
        });
        server.on("sos/emergency/remove", c -> {
            if (!remove(c, c.number("contactid", 0))) throw new Failure("6040", "no such contact");
            return mine(c);
        });
        server.on("health/research/get", c -> {
            Map<String, Object> profile = c.store.profile(c.user());
            Map<String, Object> data = new HashMap<>();
            data.put("score", profile.getOrDefault("research_score", -1L));
            data.put("lastupdate", profile.getOrDefault("research_time", 0L));
            return data;
        });
        server.on("health/challenge/get", c -> {
            Object health = c.store.profile(c.user()).get("health");
            Object chosen = health instanceof Map ? ((Map<?, ?>) health).get("clevel") : null;
            int level = chosen instanceof Number ? ((Number) chosen).intValue() : 0;
            Map<String, Object> data = new HashMap<>();
            String[] names = {"entry", "basic", "active", "expert"};
            for (int i = 0; i < names.length; i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("level", i < level ? 2 : i == level ? 1 : 0);
                item.put("days", 0);
                item.put("index", 0);
                item.put("lasttime", 0);
                data.put(names[i], item);
            }
            return data;
        });
        server.on("health/research/set", c -> {
            Map<String, Object> profile = c.store.profile(c.user());
            profile.put("research_score", c.number("score", -1));
            profile.put("research_time", System.currentTimeMillis() / 1000);
            return new HashMap<String, Object>();
        });
    }

    private static List<Map<String, Object>> mine(Call c) throws Failure {
        long user = c.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : c.store.list("sos.contacts")) {
            if (((Number) r.get("user")).longValue() == user) out.add(r);
        }
        return out;
    }

    private static boolean remove(Call c, long slot) throws Failure {
        List<Map<String, Object>> gone = new ArrayList<>();
        for (Map<String, Object> r : mine(c)) {
            if (((Number) r.get("id")).longValue() == slot) gone.add(r);
        }
        return c.store.list("sos.contacts").removeAll(gone) && !gone.isEmpty();
    }
}
