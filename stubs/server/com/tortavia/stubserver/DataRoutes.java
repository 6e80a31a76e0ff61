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
 * range (data/activity/minute/get, data/activitystats2), their count (data/activity/minute/itemcount),
 * the day totals of a range (data/chart/get) and the user's goal for each day of a period
 * (data/getgoal). Weighings (data/addweight, kept in "data.weights") are read by time range
 * (data/getweight) or a page at a time, newest first (data/pagerweight).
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
        server.on("data/getgoal", DataRoutes::goals);
        // weighings from the scale: kept in "data.weights", one per user and time
        server.on("data/addweight", c -> keep(c, java.util.Collections.singletonList(c.params.get("data")),
                "data.weights", "time"));
        server.on("data/getweight", c -> {
            Map<String, Object> data = new HashMap<>();
            data.put("weight", range(c, "data.weights", "time", num(c, "starttime"), num(c, "endtime")));
            return data;
        });
        server.on("data/pagerweight", c -> {
            List<Map<String, Object>> all = range(c, "data.weights", "time", 0, Long.MAX_VALUE);
            if (!"asc".equals(c.string("order"))) java.util.Collections.reverse(all);
            return SocialRoutes.page(c, all, "weight");
        });
    }

    /**
     * The user's daily goal (set by user/goal/set, kept in the profile as "goal") for each day of
     * the period that starts at time: one day, a week or the month.
     */
    @SuppressWarnings("unchecked")
    private static Object goals(Call c) throws Failure {
        Map<String, Object> profile = c.store.profile(owner(c));
        Object goal = profile == null ? null : profile.get("goal");
        String type = String.valueOf(c.params.get("type"));
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(num(c, "time") * 1000);
        int days = type.startsWith("week") ? 7 : type.startsWith("month") ? day.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) : 1;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            Map<String, Object> entry = goal instanceof Map ? new HashMap<>((Map<String, Object>) goal) : new HashMap<>();
            entry.put("time", day.getTimeInMillis() / 1000);
            out.add(entry);
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return out;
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
