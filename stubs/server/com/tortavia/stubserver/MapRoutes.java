package com.tortavia.stubserver;

import com.tortavia.stubserver.StubServer.Call;
import com.tortavia.stubserver.StubServer.Failure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.tortavia.stubserver.SocialRoutes.lng;
import static com.tortavia.stubserver.SocialRoutes.num;
import static com.tortavia.stubserver.SocialRoutes.page;

/**
 * Server stand-in, sports and trails area: GPS tracks (data/gps/set, data/gps/get), trail records
 * (data/addtrail, data/trail) and sport summaries (data/makesport). Tracks are kept in the Store's
 * list "map.gps", trails in "map.trails" (one per user and start time) and summaries in
 * "map.sports"; every answer is computed from them.
 */
class MapRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("data/gps/set", this::setGps);
        server.on("data/gps/get", this::getGps);
        server.on("data/addtrail", c -> addRecords(c, "trails", "map.trails"));
        server.on("data/makesport", c -> addRecords(c, "sports", "map.sports"));
        server.on("data/trail", this::trails);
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
}
