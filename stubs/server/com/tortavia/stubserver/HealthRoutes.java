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
 * being entered (1) at it and not entered (0) above it; days: the run of latest days whose index,
 * scored as below, is at least 60 + 10 * level, lasttime the last of them; index and history: the
 * mean index of the last 90 days and of all days, 0 for levels above the chosen one); the last
 * five days' statistics (data/health/fiveday: totals, averages and extremes of the day totals kept
 * by data/chart/set in "data.days", today and the four days before); a day's health index
 * (health/index/detail: steps, sleep and calories of that day's total, each scored as a percent
 * of the user's goal from user/goal/set, at most 100, its resting heart rate and average skin
 * temperature scored as scores() tells, that average sent as TD2's AVGT, and the index is their
 * mean); the week's five-item average (data/health/five: those details of the last seven days,
 * averaged).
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
            List<Map<String, Object>> days = indexes(c, 0, Long.MAX_VALUE);
            long from90 = System.currentTimeMillis() / 1000 - 90 * 86400L;
            for (int i = 0; i < names.length; i++) {
                // a day reaches level i with an index of at least 60 + 10 * i
                long run = 0, last = 0, sum = 0, sum90 = 0, count90 = 0;
                for (Map<String, Object> d : days) {
                    long index = num(d, "index");
                    run = index >= 60 + 10 * i ? run + 1 : 0;
                    if (run > 0) last = num(d, "time");
                    sum += index;
                    if (num(d, "time") >= from90) { sum90 += index; count90++; }
                }
                boolean entered = i <= level;
                Map<String, Object> item = new HashMap<>();
                item.put("level", i < level ? 2 : i == level ? 1 : 0);
                item.put("days", run);
                item.put("index", entered && count90 > 0 ? (double) sum90 / count90 : 0);
                item.put("history", entered && !days.isEmpty() ? (double) sum / days.size() : 0);
                item.put("lasttime", last);
                data.put(names[i], item);
            }
            return data;
        });
        server.on("data/health/fiveday", HealthRoutes::fiveDays);
        server.on("health/index/detail", HealthRoutes::dayIndex);
        server.on("data/health/five", HealthRoutes::fiveAverage);
        server.on("health/index/calendar", c -> indexes(c, c.number("starttime", 0), c.number("endtime", 0)));
        server.on("health/index/pager", c -> {
            long size = c.number("pagesize", 15), to = c.number("time", 0) - size * 86400 * (c.number("pageindex", 1) - 1);
            return indexes(c, to - size * 86400 + 1, to);
        });
        server.on("health/challenge/chart", c -> {
            Map<String, Object> data = new HashMap<>();
            data.put("chart", indexes(c, c.number("starttime", 0), c.number("endtime", 0)));
            return data;
        });
        server.on("health/research/set", c -> {
            Map<String, Object> profile = c.store.profile(c.user());
            profile.put("research_score", c.number("score", -1));
            profile.put("research_time", System.currentTimeMillis() / 1000);
            return new HashMap<String, Object>();
        });
    }

    private static Object fiveDays(Call c) throws Failure {
        long user = c.user();
        java.util.Calendar day = java.util.Calendar.getInstance();
        long now = day.getTimeInMillis() / 1000;
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.add(java.util.Calendar.DAY_OF_MONTH, -4);
        long from = day.getTimeInMillis() / 1000;
        List<Map<String, Object>> days = new ArrayList<>();
        for (Map<String, Object> r : c.store.list("data.days")) {
            long t = num(r, "beginTime");
            if (num(r, "userid") == user && t >= from && t <= now) days.add(r);
        }
        Map<String, Object> activity = new HashMap<>();
        java.text.SimpleDateFormat md = new java.text.SimpleDateFormat("MM/dd", java.util.Locale.US);
        activity.put("timeTitle", md.format(new java.util.Date(from * 1000)) + " - " + md.format(new java.util.Date(now * 1000)));
        activity.put("sleepBestTime", stats(days, "sleepTotal", "sleep", activity));
        activity.put("stepBestTime", stats(days, "stepTotal", "step", activity));
        stats(days, "distanceTotal", "dist", activity);
        stats(days, "caloriesTotal", "cal", activity);
        stats(days, "heartRate", "hr", activity);
        stats(days, "skinTemperature", "temp", activity);
        Map<String, Object> item = new HashMap<>();
        item.put("time", now);
        item.put("activity", activity);
        List<Map<String, Object>> data = new ArrayList<>();
        data.add(item);
        return data;
    }

    private static Object dayIndex(Call c) throws Failure {
        long user = c.user();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(c.number("time", 0) * 1000);
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis() / 1000;
        Map<String, Object> total = new HashMap<>();
        for (Map<String, Object> r : c.store.list("data.days")) {
            long t = num(r, "beginTime");
            if (num(r, "userid") == user && t >= start && t < start + 86400) total = r;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("userid", user);
        data.put("detail", detail(c, user, total, start));
        return data;
    }

    /**
     * The week's five-item average (data/health/five): the health index detail of each day total
     * kept for today and the six days before, averaged key by key (zeros when there is none).
     */
    private static Object fiveAverage(Call c) throws Failure {
        long user = c.user();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.add(java.util.Calendar.DAY_OF_MONTH, -6);
        long from = day.getTimeInMillis() / 1000;
        List<Map<String, Object>> details = new ArrayList<>();
        for (Map<String, Object> r : c.store.list("data.days")) {
            long t = num(r, "beginTime");
            if (num(r, "userid") == user && t >= from) details.add(detail(c, user, r, t));
        }
        if (details.isEmpty()) details.add(detail(c, user, new HashMap<>(), from));
        Map<String, Object> detail = average(details);
        detail.put("Time", from);
        detail.put("Level", level(c.store.profile(user)));
        return map("userid", user, "detail", detail);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> average(List<Map<String, Object>> maps) {
        Map<String, Object> out = new HashMap<>();
        for (String key : maps.get(0).keySet()) {
            if (maps.get(0).get(key) instanceof Map) {
                List<Map<String, Object>> parts = new ArrayList<>();
                for (Map<String, Object> m : maps) parts.add((Map<String, Object>) m.get(key));
                out.put(key, average(parts));
            } else {
                long sum = 0;
                for (Map<String, Object> m : maps) sum += num(m, key);
                out.put(key, sum / maps.size());
            }
        }
        return out;
    }

    /** The health index detail of one day total (start: the day's first second). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> detail(Call c, long user, Map<String, Object> total, long start) throws Failure {
        Map<String, Object> profile = c.store.profile(user);
        Map<String, Object> goal = profile.get("goal") instanceof Map ? (Map<String, Object>) profile.get("goal") : new HashMap<>();
        long steps = num(total, "stepTotal"), sleep = num(total, "sleepTotal"), calories = num(total, "caloriesTotal");
        long stepGoal = num(goal, "step"), sleepGoal = num(goal, "sleep"), calorieGoal = num(goal, "calories");
        int[] scores = scores(total, goal);
        Map<String, Object> detail = new HashMap<>();
        detail.put("Time", start);
        detail.put("Level", level(profile));
        detail.put("Index", scores[3]);
        detail.put("Step", scores[0]);
        detail.put("Sleep", scores[1]);
        detail.put("Cal", scores[2]);
        detail.put("SPD", map("SP", steps, "SPG", stepGoal));
        detail.put("SLD", map("SLT", sleep / 60, "SLG", sleepGoal / 60));
        detail.put("CAD", map("CAB", calories, "CAG", calorieGoal));
        detail.put("HRD", map("RHR", num(total, "heartRate")));
        detail.put("Heart", scores[4]);
        detail.put("Temp2", scores[5]);
        detail.put("TD2", map("AVGT", Math.round(dbl(total, "skinTemperature") * 10) / 10.0));
        return detail;
    }

    /**
     * Steps, sleep and calories scored against their goals; (at 4) the resting heart rate by the
     * app's rule: 100 at or under the resting goal (70, the app's when none is set), else goal / rate
     * in percent; (at 5) the day's average skin temperature by the rule of home's tile
     * (ClingCommonUtil.getSkinTempValue): 100 from 31 to 35 C, 20 less per degree outside; and (at 3)
     * the mean of those with a goal or a reading.
     */
    private static int[] scores(Map<String, Object> total, Map<String, Object> goal) {
        long[] goals = {num(goal, "step"), num(goal, "sleep"), num(goal, "calories")};
        long[] values = {num(total, "stepTotal"), num(total, "sleepTotal"), num(total, "caloriesTotal")};
        int[] out = new int[6];
        int sum = 0, counted = 0;
        for (int i = 0; i < 3; i++) {
            out[i] = score(values[i], goals[i]);
            sum += out[i];
            if (goals[i] > 0) counted++;
        }
        long heartRate = num(total, "heartRate");
        double skin = dbl(total, "skinTemperature");
        out[4] = heartRate <= 0 ? 0 : (int) Math.min(100, 70 * 100 / heartRate);
        out[5] = skin <= 0 ? 0 : (int) Math.max(0, 100 - 20 * (skin < 31 ? 31 - skin : Math.max(0, skin - 35)));
        if (heartRate > 0) { sum += out[4]; counted++; }
        if (skin > 0) { sum += out[5]; counted++; }
        out[3] = counted == 0 ? 0 : sum / counted;
        return out;
    }

    private static Object level(Map<String, Object> profile) {
        Object health = profile.get("health");
        Object level = health instanceof Map ? ((Map<?, ?>) health).get("clevel") : null;
        return level == null ? 0 : level;
    }

    /**
     * The health index of each day total kept in [from, to], oldest first: {time, level, index}, the
     * time with the day total's offset from UTC+8 (its "tz"), which the app takes off again.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> indexes(Call c, long from, long to) throws Failure {
        long user = c.user();
        Map<String, Object> profile = c.store.profile(user);
        Map<String, Object> goal = profile.get("goal") instanceof Map ? (Map<String, Object>) profile.get("goal") : new HashMap<>();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : c.store.list("data.days")) {
            long t = num(r, "beginTime");
            if (num(r, "userid") != user || t < from || t > to) continue;
            long tz = r.containsKey("tz") ? num(r, "tz")
                    : java.util.TimeZone.getDefault().getOffset(t * 1000) / 1000 - 8 * 3600;
            out.add(map("time", t + tz, "level", level(profile), "index", scores(r, goal)[3]));
        }
        out.sort((a, b) -> Long.compare(num(a, "time"), num(b, "time")));
        return out;
    }

    private static int score(long value, long goal) {
        return goal <= 0 ? 0 : (int) Math.min(100, value * 100 / goal);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    /** Puts prefix+total/average/max/min of the days that have the value; returns the best day's start. */
    private static long stats(List<Map<String, Object>> days, String key, String prefix, Map<String, Object> out) {
        double total = 0, max = 0, min = 0;
        long best = 0;
        int count = 0;
        for (Map<String, Object> d : days) {
            double v = d.get(key) instanceof Number ? ((Number) d.get(key)).doubleValue() : 0;
            if (v <= 0) continue;
            if (count == 0 || v > max) { max = v; best = num(d, "beginTime"); }
            if (count == 0 || v < min) min = v;
            total += v;
            count++;
        }
        boolean whole = !prefix.equals("dist") && !prefix.equals("temp");
        double average = count == 0 ? 0 : total / count;
        // whole numbers, or one decimal (distance and skin temperature)
        out.put(prefix + "total", whole ? (Object) Math.round(total) : Math.round(total * 10) / 10.0);
        out.put(prefix + "average", whole ? (Object) Math.round(average) : Math.round(average * 10) / 10.0);
        out.put(prefix + "max", whole ? (Object) Math.round(max) : max);
        out.put(prefix + "min", whole ? (Object) Math.round(min) : min);
        return best;
    }

    private static long num(Map<String, Object> r, String key) {
        Object v = r.get(key);
        return v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : (long) Double.parseDouble(v.toString());
    }

    private static double dbl(Map<String, Object> r, String key) {
        Object v = r.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0 : Double.parseDouble(v.toString());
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
