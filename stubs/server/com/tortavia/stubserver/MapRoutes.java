package com.tortavia.stubserver;

import com.tortavia.stubserver.StubServer.Call;
import com.tortavia.stubserver.StubServer.Failure;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.tortavia.stubserver.SocialRoutes.lng;
import static com.tortavia.stubserver.SocialRoutes.num;
import static com.tortavia.stubserver.SocialRoutes.page;

/**
 * Server stand-in, sports and trails area: GPS tracks (data/gps/set, data/gps/get), trail records
 * (data/addtrail, data/trail), the trail report of a week, month or year (data/stats/trail) and
 * sport summaries (data/makesport), and all trails' totals (data/extend). Tracks are kept in the Store's
 * list "map.gps", trails in "map.trails" (one per user and start time) and summaries in
 * "map.sports"; every answer is computed from them. The report's coins (points the real server
 * awards for a trail) are kept by nothing here, so the report leaves them out.
 */
class MapRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("data/gps/set", this::setGps);
        server.on("data/gps/get", this::getGps);
        server.on("data/addtrail", c -> addRecords(c, "trails", "map.trails"));
        server.on("data/makesport", c -> addRecords(c, "sports", "map.sports"));
        server.on("data/trail", this::trails);
        server.on("data/stats/trail", this::report);
        server.on("data/extend", this::extend);
    }

    /** The caller's totals of all kept trails (data/extend): distance, time and count, as home's trail tile reads them. */
    private Object extend(Call c) throws Failure {
        long user = c.user();
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.setTimeInMillis(0);
        to.setTimeInMillis(Long.MAX_VALUE);
        List<Map<String, Object>> mine = trailsOf(c, user, from, to);
        long time = 0;
        for (Map<String, Object> t : mine) time += duration(t);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rank", 1);
        data.put("userid", user);
        data.put("map_totaldistance", sum(mine, "totaldistance"));
        data.put("map_totaltime", time);
        data.put("map_totalcount", mine.size());
        return data;
    }

    /** Keeps a track; answers its new id with its time range. */
    private Object setGps(Call c) throws Failure {
        long user = c.user();
        Map<String, Object> track = new HashMap<>();
        track.put("id", c.store.nextId());
        track.put("userid", user);
        track.put("starttime", num(c, "starttime"));
        track.put("endtime", num(c, "endtime"));
        Object gps = c.params.get("gps");
        track.put("gps", gps instanceof List ? gps : new ArrayList<>());
        c.store.list("map.gps").add(track);
        Map<String, Object> data = new HashMap<>();
        data.put("id", track.get("id"));
        data.put("starttime", track.get("starttime"));
        data.put("endtime", track.get("endtime"));
        return data;
    }

    /** A track by its id, with its points and the heart rate, steps and minutes they add up to. */
    @SuppressWarnings("unchecked")
    private Object getGps(Call c) throws Failure {
        c.user();
        long id = num(c, "id", "gpsid");
        for (Map<String, Object> track : c.store.list("map.gps")) {
            if (lng(track, "id") != id) continue;
            List<Map<String, Object>> points = new ArrayList<>();
            long hrSum = 0, hrCount = 0, steps = 0;
            for (Map<String, Object> p : (List<Map<String, Object>>) track.get("gps")) {
                Map<String, Object> point = new HashMap<>(p);
                point.put("dis", p.get("ds"));
                points.add(point);
                if (lng(p, "hr") > 0) {
                    hrSum += lng(p, "hr");
                    hrCount++;
                }
                steps += lng(p, "st");
            }
            Map<String, Object> data = new HashMap<>();
            data.put("id", id);
            data.put("gps", points);
            data.put("avghr", hrCount > 0 ? hrSum / hrCount : 0);
            data.put("totalstep", steps);
            data.put("activeminutes", (lng(track, "endtime") - lng(track, "starttime")) / 60);
            return data;
        }
        throw new Failure("6002", "no such track");
    }

    /** Keeps each record sent in the list key; one per user and start time. */
    @SuppressWarnings("unchecked")
    private Object addRecords(Call c, String key, String list) throws Failure {
        long user = c.user();
        Object sent = c.params.get(key);
        int count = 0;
        if (sent instanceof List) {
            List<Map<String, Object>> kept = c.store.list(list);
            for (Object o : (List<Object>) sent) {
                Map<String, Object> record = new HashMap<>((Map<String, Object>) o);
                record.put("userid", user);
                kept.removeIf(r -> lng(r, "userid") == user && lng(r, "starttime") == lng(record, "starttime"));
                kept.add(record);
                count++;
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("count", count);
        return data;
    }

    /** A user's trails, newest first, within starttime..endtime when sent, a page at a time. */
    private Object trails(Call c) throws Failure {
        long user = num(c, "userid");
        if (user <= 0) user = c.user();
        long from = num(c, "starttime");
        long to = num(c, "endtime");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> t : c.store.list("map.trails")) {
            long start = lng(t, "starttime");
            if (lng(t, "userid") == user && (to <= 0 || start >= from && start <= to)) mine.add(t);
        }
        mine.sort((a, b) -> Long.compare(lng(b, "starttime"), lng(a, "starttime")));
        return page(c, mine, "trail");
    }

    /**
     * The report of the week (type 1), month (2) or year (3) that starttime begins: totals, the
     * same totals of the period before, one bucket per day (month for a year), totals per trail type
     * and each type's best trails. Trails with speed types (10-16, 1001) count as cycling, other
     * trails with a distance as runs, the rest as fitness.
     */
    private Object report(Call c) throws Failure {
        long user = num(c, "userid");
        if (user <= 0) user = c.user();
        int type = (int) num(c, "type");
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(num(c, "starttime") * 1000);
        int unit = type == 3 ? Calendar.YEAR : type == 2 ? Calendar.MONTH : Calendar.WEEK_OF_YEAR;
        Calendar to = (Calendar) from.clone();
        to.add(unit, 1);
        Calendar before = (Calendar) from.clone();
        before.add(unit, -1);
        List<Map<String, Object>> now = trailsOf(c, user, from, to);
        List<Map<String, Object>> last = trailsOf(c, user, before, from);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("start", from.getTimeInMillis() / 1000);
        data.put("end", to.getTimeInMillis() / 1000 - 1);
        data.put("times", now.size());
        java.util.Set<Long> days = new java.util.HashSet<>();
        Map<Integer, Map<String, Object>> every = new java.util.TreeMap<>();
        int buckets = type == 3 ? 12 : type == 2 ? from.getActualMaximum(Calendar.DAY_OF_MONTH) : 7;
        for (int n = 1; n <= buckets; n++) every.put(n, bucket(n));
        for (Map<String, Object> t : now) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(lng(t, "starttime") * 1000);
            days.add(lng(t, "starttime") / 86400);
            int n = type == 3 ? day.get(Calendar.MONTH) + 1
                    : type == 2 ? day.get(Calendar.DAY_OF_MONTH)
                    : (int) ((lng(t, "starttime") - from.getTimeInMillis() / 1000) / 86400) + 1;
            add(every.computeIfAbsent(n, MapRoutes::bucket), t);
        }
        data.put("days", days.size());
        data.put("calories", sum(now, "totalcalories"));
        data.put("distance", sum(now, "totaldistance"));
        data.put("compare_distance", compare(sum(now, "totaldistance"), sum(last, "totaldistance")));
        data.put("compare_calories", compare(sum(now, "totalcalories"), sum(last, "totalcalories")));
        data.put("every", new ArrayList<>(every.values()));

        Map<Long, List<Map<String, Object>>> byType = new java.util.TreeMap<>();
        for (Map<String, Object> t : now) byType.computeIfAbsent(lng(t, "trailtype"), k -> new ArrayList<>()).add(t);
        List<Map<String, Object>> totals = new ArrayList<>();
        List<Map<String, Object>> run = new ArrayList<>(), cycling = new ArrayList<>(), fitness = new ArrayList<>();
        for (Map.Entry<Long, List<Map<String, Object>>> e : byType.entrySet()) {
            List<Map<String, Object>> ts = e.getValue();
            long duration = 0;
            for (Map<String, Object> t : ts) duration += duration(t);
            Map<String, Object> total = new LinkedHashMap<>();
            total.put("type", e.getKey());
            total.put("count", ts.size());
            total.put("percent", 100.0 * ts.size() / now.size());
            total.put("calories", sum(ts, "totalcalories"));
            total.put("distance", sum(ts, "totaldistance"));
            total.put("duration", duration);
            totals.add(total);

            Map<String, Object> best = new LinkedHashMap<>();
            best.put("type", e.getKey());
            best.put("best_duration", detail(max(ts, t -> duration(t))));
            long k = e.getKey();
            if (sum(ts, "totaldistance") <= 0) {
                best.put("best_calories", detail(max(ts, t -> lng(t, "totalcalories"))));
                fitness.add(best);
            } else {
                best.put("best_distance", detail(max(ts, t -> lng(t, "totaldistance"))));
                if (k >= 10 && k <= 16 || k == 1001) {
                    cycling.add(best);
                } else {
                    best.put("best_pace", detail(max(ts, t -> lng(t, "totaldistance") > 0 ? -pace(t) : Long.MIN_VALUE)));
                    best.put("km_5", record(ts, 5000));
                    best.put("km_10", record(ts, 10000));
                    best.put("km_21", record(ts, 21097));
                    best.put("km_42", record(ts, 42195));
                    run.add(best);
                }
            }
        }
        data.put("type_total", totals);
        Map<String, Object> typeBest = new LinkedHashMap<>();
        typeBest.put("run", run);
        typeBest.put("cycling", cycling);
        typeBest.put("fitness", fitness);
        data.put("type_best", typeBest);
        return data;
    }

    private List<Map<String, Object>> trailsOf(Call c, long user, Calendar from, Calendar to) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : c.store.list("map.trails")) {
            long start = lng(t, "starttime") * 1000;
            if (lng(t, "userid") == user && start >= from.getTimeInMillis() && start < to.getTimeInMillis()) out.add(t);
        }
        return out;
    }

    private static Map<String, Object> bucket(int n) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("num", n);
        b.put("times", 0L);
        b.put("calories", 0L);
        b.put("distance", 0L);
        return b;
    }

    private static void add(Map<String, Object> b, Map<String, Object> t) {
        b.put("times", lng(b, "times") + 1);
        b.put("calories", lng(b, "calories") + lng(t, "totalcalories"));
        b.put("distance", lng(b, "distance") + lng(t, "totaldistance"));
    }

    private static long sum(List<Map<String, Object>> ts, String key) {
        long s = 0;
        for (Map<String, Object> t : ts) s += lng(t, key);
        return s;
    }

    private static Map<String, Object> compare(long now, long last) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("this_data", now);
        m.put("last_data", last);
        return m;
    }

    /** Seconds of running time, else of the whole trail. */
    private static long duration(Map<String, Object> t) {
        long run = lng(t, "runtime");
        return run > 0 ? run : lng(t, "endtime") - lng(t, "starttime");
    }

    /** Seconds per km. */
    private static long pace(Map<String, Object> t) {
        return duration(t) * 1000 / Math.max(1, lng(t, "totaldistance"));
    }

    private static Map<String, Object> max(List<Map<String, Object>> ts, java.util.function.ToLongFunction<Map<String, Object>> f) {
        Map<String, Object> best = ts.get(0);
        for (Map<String, Object> t : ts) if (f.applyAsLong(t) > f.applyAsLong(best)) best = t;
        return best;
    }

    /** The fastest of the trails at least this many metres long, and how many there are (count 0: none). */
    private static Map<String, Object> record(List<Map<String, Object>> ts, long metres) {
        List<Map<String, Object>> longer = new ArrayList<>();
        for (Map<String, Object> t : ts) if (lng(t, "totaldistance") >= metres) longer.add(t);
        Map<String, Object> d = longer.isEmpty() ? new LinkedHashMap<>() : detail(max(longer, t -> -pace(t)));
        d.put("count", longer.size());
        return d;
    }

    private static Map<String, Object> detail(Map<String, Object> t) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("time", lng(t, "starttime"));
        d.put("distance", lng(t, "totaldistance"));
        d.put("duration", duration(t));
        d.put("calories", lng(t, "totalcalories"));
        d.put("pace", pace(t));
        d.put("count", 1);
        return d;
    }
}
