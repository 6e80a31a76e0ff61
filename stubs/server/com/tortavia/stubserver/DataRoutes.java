package com.tortavia.stubserver;

import com.tortavia.stubserver.StubServer.Call;
import com.tortavia.stubserver.StubServer.Failure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.tortavia.stubserver.SocialRoutes.lng;
import static com.tortavia.stubserver.SocialRoutes.num;

/**
 * Server stand-in, the band's data a phone uploads: minutes (data/activity/minute/set, kept in the
 * Store's list "data.minutes", one per user and minute "u") and day totals (data/chart/set, kept in
 * "data.days", one per user and "beginTime"). The reads answer from them: the minutes of a time
 * range (data/activity/minute/get, data/activitystats2), their count (data/activity/minute/itemcount)
 * and the day totals of a range (data/chart/get).
 */
class DataRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("data/activity/minute/set", c -> keep(c, c.params.get("minutes"), "data.minutes", "u"));
        server.on("data/chart/set", c -> keep(c, java.util.Collections.singletonList(c.params.get("data")),
                "data.days", "beginTime"));
        server.on("data/activity/minute/get", c -> minutes(c, num(c, "startutcminute"), num(c, "endutcminute")));
        server.on("data/activitystats2", c -> minutes(c, num(c, "starttime"), num(c, "endtime")));
        server.on("data/activity/minute/itemcount", c -> {
            Map<String, Object> data = new HashMap<>();
            data.put("itemcount", range(c, "data.minutes", "u", num(c, "starttime"), num(c, "endtime")).size());
            return data;
        });
        server.on("data/chart/get", c -> range(c, "data.days", "beginTime", num(c, "starttime"), num(c, "endtime") - 1));
    }

    private static long owner(Call c) throws Failure {
        long user = num(c, "userid");
        return user > 0 ? user : c.user();
    }

    /** Keeps each record sent, replacing the user's record with the same time key. */
    @SuppressWarnings("unchecked")
    private static Object keep(Call c, Object sent, String list, String timeKey) throws Failure {
        long user = c.user();
        int count = 0;
        if (sent instanceof List) {
            List<Map<String, Object>> kept = c.store.list(list);
            for (Object o : (List<Object>) sent) {
                if (!(o instanceof Map)) continue;
                Map<String, Object> record = new HashMap<>((Map<String, Object>) o);
                record.put("userid", user);
                kept.removeIf(r -> lng(r, "userid") == user && lng(r, timeKey) == lng(record, timeKey));
                kept.add(record);
                count++;
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("count", count);
        return data;
    }

    /** The user's records whose time key lies in [from, to], oldest first. */
    private static List<Map<String, Object>> range(Call c, String list, String timeKey, long from, long to) throws Failure {
        long user = owner(c);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : c.store.list(list)) {
            long t = lng(r, timeKey);
            if (lng(r, "userid") == user && t >= from && t <= to) out.add(r);
        }
        out.sort((a, b) -> Long.compare(lng(a, timeKey), lng(b, timeKey)));
        return out;
    }

    private static Object minutes(Call c, long from, long to) throws Failure {
        Map<String, Object> data = new HashMap<>();
        data.put("activityminutedata", range(c, "data.minutes", "u", from, to));
        return data;
    }
}
