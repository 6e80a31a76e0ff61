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
 * (data/getgoal), the months of a year (data/chart/month/get) and the timeline's bubbles
 * (data/getbubble). Weighings (data/addweight, kept in "data.weights") are read by time range
 * (data/getweight) or a page at a time, newest first (data/pagerweight).
 */
class DataRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("data/activity/minute/set", c -> keep(c, c.params.get("minutes"), "data.minutes", "u"));
        server.on("data/chart/set", c -> keep(c, java.util.Collections.singletonList(c.params.get("data")),
                "data.days", "beginTime"));
        server.on("data/activity/minute/get", c -> minutes(c, num(c, "startutcminute"), num(c, "endutcminute")));
        server.on("data/activitystats2", c -> minutes(c, num(c, "starttime", "startutcminute"), num(c, "endtime", "endutcminute")));
        server.on("data/activity/minute/itemcount", c -> {
            Map<String, Object> data = new HashMap<>();
            data.put("itemcount", range(c, "data.minutes", "u", num(c, "starttime"), num(c, "endtime")).size());
            return data;
        });
        server.on("data/chart/get", c -> range(c, "data.days", "beginTime", num(c, "starttime"), num(c, "endtime") - 1));
        server.on("data/getgoal", DataRoutes::goals);
        server.on("data/chart/month/get", DataRoutes::months);
        server.on("data/getbubble", DataRoutes::bubbles);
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
     * the period that starts at time: one day or the month, or the week that ends at time.
     */
    @SuppressWarnings("unchecked")
    private static Object goals(Call c) throws Failure {
        Map<String, Object> profile = c.store.profile(owner(c));
        Object goal = profile == null ? null : profile.get("goal");
        String type = String.valueOf(c.params.get("type"));
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(num(c, "time") * 1000);
        int days = type.startsWith("week") ? 7 : type.startsWith("month") ? day.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) : 1;
        if (type.startsWith("week")) day.add(java.util.Calendar.DAY_OF_MONTH, -7);   // a week ends at time
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            Map<String, Object> entry = goal instanceof Map ? new HashMap<>((Map<String, Object>) goal) : new HashMap<>();
            entry.put("time", day.getTimeInMillis() / 1000);
            out.add(entry);
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    /**
     * The months of a year that have day totals (data/chart/month/get): each month's start, its
     * steps and calories summed and its heart rate, sleep and SpO2 ("o2") averaged over its days.
     */
    private static Object months(Call c) throws Failure {
        java.util.Calendar month = java.util.Calendar.getInstance();
        month.clear();
        month.set((int) num(c, "year"), 0, 1);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            long from = month.getTimeInMillis() / 1000;
            month.add(java.util.Calendar.MONTH, 1);
            List<Map<String, Object>> days = range(c, "data.days", "beginTime", from, month.getTimeInMillis() / 1000 - 1);
            if (days.isEmpty()) continue;
            Map<String, Object> item = new HashMap<>();
            item.put("beginTime", from);
            for (String key : new String[]{"stepTotal", "caloriesTotal", "heartRate", "sleepTotal", "o2"}) {
                long sum = 0;
                for (Map<String, Object> d : days) sum += lng(d, key);
                item.put(key, key.equals("stepTotal") || key.equals("caloriesTotal") ? sum : sum / days.size());
            }
            out.add(item);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("count", out.size());
        data.put("data", out);
        return data;
    }

    /**
     * The timeline's bubbles that start in [starttime, endtime] (data/getbubble), oldest first: the
     * sports kept by data/makesport, and the runs of kept minutes, 10 minutes or longer, of sleep
     * (acttype 0, sleep state above 0) and of steps (walk 1, or run 5 where run steps are more).
     */
    private static Object bubbles(Call c) throws Failure {
        long from = num(c, "starttime"), to = num(c, "endtime");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : c.store.list("map.sports")) {
            if (lng(s, "userid") == owner(c) && lng(s, "starttime") >= from && lng(s, "starttime") <= to) out.add(s);
        }
        Map<String, Object> run = null;
        for (Map<String, Object> m : range(c, "data.minutes", "u", from, to + 600)) {
            long walk = lng(m, "ws"), running = lng(m, "rs");
            int type = lng(m, "ps") > 0 ? 0 : walk + running > 0 ? (running > walk ? 5 : 1) : -1;
            if (run != null && (lng(run, "acttype") != type || lng(m, "u") > lng(run, "endtime") + 1)) {
                if (lng(run, "endtime") - lng(run, "starttime") >= 599) out.add(run);
                run = null;
            }
            if (type < 0) continue;
            if (run == null) {
                run = new HashMap<>();
                run.put("starttime", lng(m, "u"));
                run.put("acttype", type);
            }
            run.put("endtime", lng(m, "u") + 59);
            run.put("totalwsteps", lng(run, "totalwsteps") + walk);
            run.put("totalrsteps", lng(run, "totalrsteps") + running);
            run.put("totalsteps", lng(run, "totalsteps") + walk + running);
            run.put("totaldistance", lng(run, "totaldistance") + lng(m, "d"));
            run.put("totalcalories", lng(run, "totalcalories") + Math.round(((Number) m.getOrDefault("dc", 0)).doubleValue()));
            if (type == 0) run.put("totalsleeptime", lng(run, "totalsleeptime") + 60);
        }
        if (run != null && lng(run, "endtime") - lng(run, "starttime") >= 599) out.add(run);
        out.removeIf(b -> lng(b, "starttime") > to);
        out.sort((a, b) -> Long.compare(lng(a, "starttime"), lng(b, "starttime")));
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
