package com.tortavia.stubserver;

import com.tortavia.stubserver.StubServer.Call;
import com.tortavia.stubserver.StubServer.Failure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The health consultant paths of the server stand-in: the user's emergency (SOS) contacts, slots
 * 1 to 4, kept in the store's list "sos.contacts" (one record per user and slot).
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
