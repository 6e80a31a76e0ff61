/*
 * Registers handlers for the social, chat, group and check-in calls, each reading its parameters
 * from the call and keeping its records as plain maps in the Store's named lists, so one handler's
 * writes show up in later answers. Stored records hold raw fields and id lists, while views such
 * as postView, brief, groupView and missionView copy a record and add counts, relationships and
 * profile fields computed afresh on each call. Most list answers pass through page, which slices
 * by pageindex and pagesize and reports the full totalcount. register must run before any handler,
 * since it sets the store field they all read.
 */
package com.tortavia.stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Server stand-in, social area: posts, comments, praises and favourites; follows, friend requests
 * and chat; groups; check-in missions; plus-you and featured users; user home pages. Every answer is
 * computed from what the users sent (kept in the Store's lists "social.*"). Sports events and blog
 * articles are the operator's content: the server keeps them in "social.supers" and "social.blogs",
 * which only the operator (or a test) fills. So are the check-in tags ("social.tags") and the check-in
 * page's banner of featured missions (check/mission/slider: "social.sliders", each a missionid, a
 * picture url and a title): nothing in the app writes them.
 */
public class SocialRoutes implements StubServer.Routes {
    private Store s;

    @Override
    public void register(StubServer server) {
        s = server.store;
        // posts, comments, praises, favourites
        server.on("social/content/submit", this::submit);
        server.on("check/mission/in", this::submit);
        server.on("social/submit", c -> has(c, "content") ? submit(c) : praise(c, "praises"));
        server.on("social/content/praise", c -> praise(c, "praises"));
        server.on("blog/article/praise", c -> praise(c, "praises"));
        server.on("social/content/collection", c -> praise(c, "collections"));
        server.on("social/content/all", c -> feed(c, p -> contentType(p, (int) c.number("type", 0))));
        server.on("social/friend/content/list", c -> {
            long me = c.user();
            return feed(c, p -> lng(p, "userid") == me || follows(me, lng(p, "userid")));
        });
        server.on("social/content/list", this::contentList);
        server.on("social/content/get", this::contentGet);
        server.on("social/content/delete", this::contentDelete);
        server.on("social/content/collection/list", c -> {
            long me = c.user();
            return feed(c, p -> ids(p, "collections").contains(me));
        });
        server.on("social/praise/message", c -> messages(c, "praise"));
        server.on("social/comment/message", c -> messages(c, "comment"));
        server.on("social/delete/praise/message", c -> deleteMessage(c, "praise"));
        server.on("social/delete/comment/message", c -> deleteMessage(c, "comment"));
        // operator content: sports events and blogs
        server.on("act/super/get", this::supers);
        server.on("act/super/detail", this::superDetail);
        server.on("blog/article/list", c -> page(c, s.list("social.blogs"), "contents"));
        server.on("blog/article/detail", this::blogDetail);
        // follows, friends, search
        // following someone asks them to be friends, unless a request between the two stands
        server.on("follow/add", c -> {
            long me = c.user(), u = target(c);
            if (s.list("social.friendrequests").stream().noneMatch(r -> lng(r, "userid") == me && lng(r, "friendid") == u
                    || lng(r, "userid") == u && lng(r, "friendid") == me) && u != me) friendAdd(c);
            return follow(c, true);
        });
        server.on("follow/cancel", c -> follow(c, false));
        server.on("follow/list", c -> {
            long t = target(c);
            return users(c, "follows", u -> follows(t, u));
        });
        server.on("follow/fans", c -> {
            long t = target(c);
            return users(c, "fans", u -> follows(u, t));
        });
        server.on("follow/both", c -> {
            long me = c.user();
            return users(c, "follows", u -> follows(me, u) && follows(u, me));
        });
        server.on("follow/privacy", this::privacy);
        server.on("follow/rank", c -> {
            long me = c.user();
            List<Long> who = new ArrayList<>();
            who.add(me);
            for (long u : s.userIds()) if (u != me && follows(me, u)) who.add(u);
            return rank(c, me, who, c.string("datatype"), c.string("ordertype"));
        });
        server.on("user/friend/add", this::friendAdd);
        server.on("user/friend/pass", c -> friendAnswer(c, 1));
        server.on("user/friend/deny", c -> friendAnswer(c, 2));
        server.on("user/friend/delete", this::friendDelete);
        server.on("user/friend/needpass", c -> requests(c, false));
        server.on("friend/request", c -> requests(c, true));
        server.on("friend/page", c -> {
            long me = c.user();
            return users(c, "data", u -> friends(me, u));
        });
        server.on("friend/search", this::friendSearch);
        server.on("user/search", this::userSearch);
        server.on("user/friend/detail", c -> user(c.user(), target(c)));
        server.on("member/info", c -> user(c.user(), target(c)));
        server.on("user/extinfo/get", c -> user(c.user(), target(c)));
        server.on("user/page/home", c -> user(c.user(), target(c)));
        server.on("member/remind", this::remind);
        // chat
        server.on("msg/send", this::send);
        server.on("msg/dialog", this::dialog);
        server.on("user/friend/message/newcount", this::newCount);
        // groups
        server.on("group/add", this::groupCreate);
        server.on("group/my", this::groupList);
        server.on("group/info", c -> groupView(group(c), c.user()));
        server.on("group/first", c -> {
            Map<String, Object> m = groupView(group(c), c.user());
            List<Long> who = ids(group(c), "members");
            m.put("step", rank(c, c.user(), who, "step", "day").get("ranks"));
            for (String p : new String[]{"day", "week", "month"}) m.put("step_" + p, rank(c, c.user(), who, "step", p).get("ranks"));
            m.put("sync", syncs(c, c.user(), who).get("data"));
            return m;
        });
        server.on("group/edit", this::groupEdit);
        server.on("group/quit", this::groupQuit);
        server.on("group/members", this::groupMembers);
        server.on("group/memberdelete", this::groupMemberDelete);
        server.on("group/delete", this::groupQuit);
        server.on("group/article", c -> {
            long g = lng(group(c), "id");
            return feed(c, p -> lng(p, "groupid") == g);
        });
        server.on("group/invite", this::groupInvite);
        // a user's health record as posts: one per day total the user's band sent, newest first
        server.on("social/statistic/list", c -> {
            long me = c.user(), u = num(c, "frienduserid") > 0 ? target(c) : me;
            List<Map<String, Object>> items = new ArrayList<>();
            Map<String, Object> today = null;
            for (Map<String, Object> d : s.list("data.days")) {
                if (lng(d, "userid") != u) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", lng(d, "beginTime") / 86400);
                item.put("time", lng(d, "beginTime"));
                item.put("statistic", d);
                items.add(item);
                if (lng(d, "beginTime") >= today()) today = d;
            }
            items.sort((a, b) -> Long.compare(lng(b, "time"), lng(a, "time")));
            Map<String, Object> out = page(c, items, "contents");
            out.put("author", brief(me, u));
            if (today != null) out.put("todaytotal", today);
            return out;
        });
        server.on("group/sync", c -> syncs(c, c.user(), ids(group(c), "members")));
        server.on("group/rank", c -> {
            String[] periods = {"day", "week", "month", "year"};
            Map<String, Object> out = rank(c, c.user(), ids(group(c), "members"), c.number("category", 1) == 2 ? "sleep" : "step",
                    periods[(int) Math.max(0, Math.min(3, c.number("type", 0)))]);
            out.put("data", out.remove("ranks"));
            return out;
        });
        server.on("group/activity", c -> {
            long me = c.user();
            Map<String, Object> g = group(c);
            List<Long> members = ids(g, "members");
            Map<String, Object> m = groupView(g, me);
            long steps = 0, sleep = 0;
            for (long u : members) {
                Map<String, Object> t = totals(me, u);
                steps += lng(t, "daytotal");
                sleep += lng(t, "daysleep");
            }
            m.put("step", (int) (steps / Math.max(1, members.size())));
            m.put("sleep", (int) (sleep / Math.max(1, members.size())));
            m.put("rank_step", rank(c, me, members, "step", "day").getOrDefault("my_rank", 0));
            m.put("rank_sleep", rank(c, me, members, "sleep", "day").getOrDefault("my_rank", 0));
            m.put("sync", syncs(c, me, members));
            m.put("step_chart", chart(members, "stepTotal", 5000, 10000, 17000));
            m.put("sleep_chart", chart(members, "sleepTotal", 4 * 3600, 6 * 3600, 8 * 3600)); // seconds
            m.put("cal_chart", chart(members, "caloriesTotal", 1200, 1800, 2300));
            return m;
        });
        // check-in missions
        server.on("check/tags", this::checkTags);
        server.on("check/mission/add", this::missionCreate);
        server.on("check/mission/article", c -> {
            long m = num(c, "missionid", "id");
            Map<String, Object> out = feed(c, p -> lng(p, "missionid") == m);
            out.put("mission", missionView(find("social.missions", m), c.user()));
            return out;
        });
        server.on("check/mission/list", c -> missions(c, m -> c.number("tagid", 0) <= 0
                || ids(m, "tags").contains(c.number("tagid", 0))));
        server.on("check/mission/search", c -> missions(c, m -> str(m, "title").toLowerCase()
                .contains(String.valueOf(c.string("search")).toLowerCase())));
        server.on("check/mission/my", c -> {   // the missions of the user asked for, as that user stands in them
            long u = c.number("userid", 0) > 0 ? c.number("userid", 0) : target(c);
            c.user();
            return missions(c, u, m -> ids(m, "members").contains(u));
        });
        server.on("check/mission/slider", c -> Collections.singletonMap("slider", s.list("social.sliders")));
        server.on("check/mission/first", c -> {
            s.profile(c.user()).put("checkmission", 1);
            return Collections.singletonMap("check_mission", 1);
        });
        server.on("check/mission/detail", this::missionDetail);
        server.on("check/mission/join", c -> missionJoin(c, c.user(), true));
        server.on("check/mission/quit", c -> missionJoin(c, c.user(), false));
        server.on("check/mission/batchjoin", this::missionBatchJoin);
        server.on("check/mission/member", this::missionMembers);
        // plus-you, nearby, featured
        server.on("user/location", this::location);
        server.on("user/plusyou", this::plusyou);
        server.on("user/plus", this::plusyou);
        server.on("user/featureme", this::featureme);
        server.on("user/featureme/get", c -> {
            long me = c.user();
            return users(c, "data", u -> Boolean.TRUE.equals(s.profile(u).get("featureme")) && u != me).get("data");
        });
        // sport info sync: the band (its screen MAC and serial) is registered for the user's
        // messenger account; the answer is the device code the user scans there
        server.on("user/wechat/device", c -> {
            long me = c.user();
            String mac = c.string("screen"), clingId = c.string("clingid");
            if (mac == null || clingId == null) throw new StubServer.Failure("6001", "screen and clingid are needed");
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("userid", me);
            String id = mac.replace(":", "").toUpperCase(); // the messenger names a device by its bare MAC
            device.put("mac", id);
            device.put("qrcode", "device:" + clingId + ":" + id + ":" + me);
            s.list("social.wechatdevices").removeIf(d -> id.equals(d.get("mac")));
            s.list("social.wechatdevices").add(device);
            return device;
        });
    }

    // ---------------------------------------------------------------- helpers

    static long lng(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : Long.parseLong(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    static boolean has(StubServer.Call c, String key) {
        return c.params.get(key) != null || c.query.get(key) != null;
    }

    /** The first of the keys sent, from the JSON body or the query string. */
    static long num(StubServer.Call c, String... keys) {
        for (String k : keys) {
            long v = c.number(k, Long.MIN_VALUE);
            if (v == Long.MIN_VALUE && c.query.get(k) != null) {
                try {
                    v = Long.parseLong(c.query.get(k));
                } catch (NumberFormatException e) {
                    v = Long.MIN_VALUE;
                }
            }
            if (v != Long.MIN_VALUE) return v;
        }
        return 0;
    }

    /** A list of ids kept in a record (members, praises...). */
    @SuppressWarnings("unchecked")
    static List<Long> ids(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<Long>();
            m.put(key, v);
        }
        return (List<Long>) v;
    }

    static List<Long> idList(Object v) {
        List<Long> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                if (o instanceof Map) o = ((Map<?, ?>) o).get("userid");
                if (o instanceof Number) out.add(((Number) o).longValue());
                else if (o != null && o.toString().matches("\\d+")) out.add(Long.parseLong(o.toString()));
            }
        } else if (v != null) {
            for (String p : v.toString().split(",")) if (p.trim().matches("\\d+")) out.add(Long.parseLong(p.trim()));
        }
        return out;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long today() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /** The user a call is about: the target id sent, else the caller. */
    long target(StubServer.Call c) throws StubServer.Failure {
        long t = num(c, "targetid", "target_userid", "frienduserid", "friendid", "recevierid", "memberid", "follow_userid");
        if (t <= 0) t = c.user();
        if (s.profile(t) == null) throw new StubServer.Failure("6002", "no such user");
        return t;
    }

    Map<String, Object> find(String list, long id) throws StubServer.Failure {
        for (Map<String, Object> r : s.list(list)) if (lng(r, "id") == id) return r;
        throw new StubServer.Failure("6002", "no such record");
    }

    /** A page of records (pageindex from 1, pagesize 15) as {"totalcount": n, key: [...]}. */
    static Map<String, Object> page(StubServer.Call c, List<?> all, String key) {
        int size = (int) c.number("pagesize", 15);
        int index = (int) Math.max(1, c.number("pageindex", 1));
        if (size <= 0) size = 15;
        int from = Math.min(all.size(), (index - 1) * size);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("totalcount", all.size());
        out.put(key, new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        return out;
    }

    boolean follows(long a, long b) {
        for (Map<String, Object> f : s.list("social.follows"))
            if (lng(f, "userid") == a && lng(f, "follow_userid") == b) return true;
        return false;
    }

    boolean friends(long a, long b) {
        for (Map<String, Object> r : s.list("social.friendrequests"))
            if (lng(r, "status") == 1 && (lng(r, "userid") == a && lng(r, "friendid") == b
                    || lng(r, "userid") == b && lng(r, "friendid") == a)) return true;
        return false;
    }

    /** 0 the viewer, 1 both follow, 2 follows the viewer, 3 followed by the viewer, 4 neither. */
    int relationship(long viewer, long u) {
        if (viewer == u) return 0;
        boolean a = follows(viewer, u), b = follows(u, viewer);
        return a && b ? 1 : b ? 2 : a ? 3 : 4;
    }

    /** A user as the screens list one: profile fields plus counts and the relationship. */
    Map<String, Object> brief(long viewer, long u) {
        Map<String, Object> p = s.profile(u);
        Map<String, Object> m = new LinkedHashMap<>(p == null ? Collections.emptyMap() : p);
        m.put("userid", u);
        m.putIfAbsent("signature", "");
        m.put("relationship", relationship(viewer, u));
        int follow = 0, fans = 0, articles = 0;
        for (Map<String, Object> f : s.list("social.follows")) {
            if (lng(f, "userid") == u) follow++;
            if (lng(f, "follow_userid") == u) fans++;
        }
        for (Map<String, Object> post : s.list("social.posts")) if (lng(post, "userid") == u) articles++;
        m.put("follow_count", follow);
        m.put("fan_count", fans);
        m.put("article_count", articles);
        m.put("myprivacy", privacyOf(viewer, u) ? 1 : 0);
        m.put("friendprivacy", privacyOf(u, viewer) ? 1 : 0);
        return m;
    }

    /** A user's page: brief fields plus the missions they joined and their step and distance totals. */
    Map<String, Object> user(long viewer, long u) {
        Map<String, Object> m = brief(viewer, u);
        List<Map<String, Object>> missions = new ArrayList<>();
        for (Map<String, Object> mission : s.list("social.missions"))
            if (ids(mission, "members").contains(u)) missions.add(missionView(mission, u));
        m.put("missions", missions);
        long steps = 0, meters = 0; // all the day totals the user's band sent
        for (Map<String, Object> d : s.list("data.days"))
            if (lng(d, "userid") == u) {
                steps += lng(d, "stepTotal");
                meters += lng(d, "distanceTotal");
            }
        m.put("totalsteps", steps);
        m.put("totaldistance", meters);
        return m;
    }

    Map<String, Object> users(StubServer.Call c, String key, Predicate<Long> which) throws StubServer.Failure {
        long me = c.user();
        String search = c.string("search");
        List<Map<String, Object>> out = new ArrayList<>();
        for (long u : s.userIds()) {
            Map<String, Object> p = s.profile(u);
            if (!which.test(u)) continue;
            if (search != null && !search.isEmpty() && !str(p, "nickname").toLowerCase().contains(search.toLowerCase()))
                continue;
            out.add(brief(me, u));
        }
        return page(c, out, key);
    }

    // ---------------------------------------------------------------- posts

    /** A new post, or a comment on the post replytoid / blogid; a missionid also checks in. */
    Map<String, Object> submit(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        long replyTo = num(c, "replytoid", "blogid");
        Map<String, Object> out = new LinkedHashMap<>();
        if (replyTo > 0) {
            Map<String, Object> post = post(replyTo);
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("id", s.nextId());
            comment.put("userid", me);
            comment.put("content", c.string("content"));
            comment.put("comment", c.string("content"));
            comment.put("replyuserid", num(c, "replyuserid"));
            comment.put("time", now());
            commentsOf(post).add(comment);
            out.put("id", comment.get("id"));
            return out;
        }
        long mission = num(c, "missionid");
        Map<String, Object> m = mission > 0 ? find("social.missions", mission) : null;
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("id", s.nextId());
        post.put("userid", me);
        post.put("content", c.string("content"));
        post.put("type", num(c, "type"));
        post.put("superid", num(c, "superid"));
        post.put("missionid", num(c, "missionid"));
        post.put("groupid", num(c, "groupid"));
        post.put("time", now());
        List<String> imgs = new ArrayList<>();
        if (c.string("moreimgurl") != null)
            for (String u : c.string("moreimgurl").split(",")) if (!u.isEmpty()) imgs.add(u);
        post.put("imgurls", imgs);
        if (c.params.get("trail") != null) post.put("trail", c.params.get("trail"));
        if (c.params.get("bubble") != null) post.put("bubble", c.params.get("bubble"));
        s.list("social.posts").add(0, post);
        if (m != null) {
            if (!ids(m, "members").contains(me)) ids(m, "members").add(me);
            Map<String, Object> check = new LinkedHashMap<>();
            check.put("missionid", mission);
            check.put("userid", me);
            check.put("time", now());
            s.list("social.checkins").add(check);
        }
        out.put("id", post.get("id"));
        return out;
    }

    static List<Map<String, Object>> commentsOf(Map<String, Object> post) {
        return records(post, "comments");
    }

    /** A list of records kept in a record (comments, praise times...). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> records(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<Map<String, Object>>();
            m.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    Map<String, Object> post(long id) throws StubServer.Failure {
        for (Map<String, Object> p : s.list("social.posts")) if (lng(p, "id") == id) return p;
        for (Map<String, Object> p : s.list("social.blogs")) if (lng(p, "id") == id) return p;
        throw new StubServer.Failure("6002", "no such post");
    }

    /** Praise (or favourite) toggles for the caller; answers the new counts. */
    Map<String, Object> praise(StubServer.Call c, String key) throws StubServer.Failure {
        long me = c.user();
        Map<String, Object> post = post(num(c, "aid", "id", "blogid"));
        List<Long> who = ids(post, key);
        if (!who.remove(me)) {
            who.add(me);
            if (key.equals("praises")) {
                Map<String, Object> at = new LinkedHashMap<>();
                at.put("userid", me);
                at.put("time", now());
                at.put("id", s.nextId());
                records(post, "praisetimes").add(at);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", post.get("id"));
        out.put("praise_count", ids(post, "praises").size());
        out.put("praise", ids(post, "praises").contains(me) ? 1 : 0);
        out.put("collection", ids(post, "collections").contains(me) ? 1 : 0);
        return out;
    }

    /** A post as the viewer sees it, with its author and counts. */
    Map<String, Object> postView(Map<String, Object> p, long viewer) {
        Map<String, Object> m = new LinkedHashMap<>(p);
        long author = lng(p, "userid");
        Map<String, Object> u = s.profile(author);
        if (u != null) {
            for (String k : new String[]{"nickname", "avatar", "gender", "province", "city", "level"})
                m.put(k, u.get(k));
        }
        m.put("aid", p.get("id"));
        m.put("isown", author == viewer ? 1 : 0);
        m.put("relationship", relationship(viewer, author));
        m.put("comment_count", commentsOf(p).size());
        m.put("praise_count", ids(p, "praises").size());
        m.put("praise", ids(p, "praises").contains(viewer) ? 1 : 0);
        m.put("collection_count", ids(p, "collections").size());
        m.put("collection", ids(p, "collections").contains(viewer) ? 1 : 0);
        List<Map<String, Object>> praisers = new ArrayList<>();
        for (long id : ids(p, "praises")) praisers.add(brief(viewer, id));
        m.put("praises", praisers);
        m.remove("comments");
        m.remove("collections");
        m.remove("praisetimes");
        long superId = lng(p, "superid");
        for (Map<String, Object> sup : s.list("social.supers"))
            if (lng(sup, "id") == superId) {
                m.put("super_title", sup.get("title"));
                m.put("super_type", sup.get("super_type"));
            }
        long missionId = lng(p, "missionid");
        for (Map<String, Object> mi : s.list("social.missions"))
            if (lng(mi, "id") == missionId) {
                m.put("mission_title", mi.get("title"));
                m.put("mission_official", 0);
                m.put("mission_checkdays", checkDays(missionId, author));
            }
        return m;
    }

    Map<String, Object> commentView(Map<String, Object> cm, long viewer) {
        Map<String, Object> m = new LinkedHashMap<>(cm);
        Map<String, Object> u = s.profile(lng(cm, "userid"));
        if (u != null) for (String k : new String[]{"nickname", "avatar", "gender", "province"}) m.put(k, u.get(k));
        return m;
    }

    /** type 1: event posts, 2: topic posts, 3: check-ins, else all. */
    boolean contentType(Map<String, Object> p, int type) {
        long superId = lng(p, "superid");
        long superType = -1;
        for (Map<String, Object> sup : s.list("social.supers")) if (lng(sup, "id") == superId) superType = lng(sup, "super_type");
        switch (type) {
            case 1: return superId > 0 && superType != 1;
            case 2: return superId > 0 && superType == 1;
            case 3: return lng(p, "missionid") > 0;
            default: return lng(p, "groupid") <= 0;
        }
    }

    Map<String, Object> feed(StubServer.Call c, Predicate<Map<String, Object>> which) throws StubServer.Failure {
        long me = c.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : s.list("social.posts")) if (which.test(p)) out.add(postView(p, me));
        return page(c, out, "contents");
    }

    /** A user's posts, or a group's or mission's (groupid / missionid). */
    Map<String, Object> contentList(StubServer.Call c) throws StubServer.Failure {
        long group = num(c, "groupid"), mission = num(c, "missionid");
        Map<String, Object> out;
        if (group > 0) out = feed(c, p -> lng(p, "groupid") == group);
        else if (mission > 0) out = feed(c, p -> lng(p, "missionid") == mission);
        else {
            long u = target(c);
            out = feed(c, p -> lng(p, "userid") == u);
            out.put("userprofile", user(c.user(), u));
        }
        return out;
    }

    Map<String, Object> contentGet(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        Map<String, Object> p = post(num(c, "id", "aid", "blogid", "contentid", "tipid"));
        List<Map<String, Object>> comments = new ArrayList<>();
        List<Map<String, Object>> all = commentsOf(p);
        for (int i = all.size() - 1; i >= 0; i--) comments.add(commentView(all.get(i), me));
        Map<String, Object> out = page(c, comments, "comments");
        Map<String, Object> view = postView(p, me);
        out.put("article", view);
        out.put("praises", view.get("praises"));
        return out;
    }

    Map<String, Object> contentDelete(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        List<Long> which = idList(c.params.get("ids") != null ? c.params.get("ids") : c.params.get("id"));
        s.list("social.posts").removeIf(p -> lng(p, "userid") == me && which.contains(lng(p, "id")));
        return new LinkedHashMap<>();
    }

    /** Praises or comments others left on the caller's posts, newest first. */
    Map<String, Object> messages(StubServer.Call c, String kind) throws StubServer.Failure {
        return page(c, messageList(c.user(), kind), "contents");
    }

    List<Map<String, Object>> messageList(long me, String kind) {
        List<Long> deleted = new ArrayList<>();
        for (Map<String, Object> d : s.list("social.deletedmessages")) if (lng(d, "userid") == me) deleted.add(lng(d, "id"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : s.list("social.posts")) {
            if (lng(p, "userid") != me) continue;
            List<Map<String, Object>> events = records(p, kind.equals("praise") ? "praisetimes" : "comments");
            for (Map<String, Object> e : events) {
                if (lng(e, "userid") == me || deleted.contains(lng(e, "id"))) continue;
                if (kind.equals("praise") && !ids(p, "praises").contains(lng(e, "userid"))) continue;
                Map<String, Object> m = commentView(e, me);
                m.put("messageid", e.get("id"));
                m.put("aid", p.get("id"));
                m.put("type", kind.equals("praise") ? 1 : 2);
                m.put("article", p.get("content"));
                out.add(m);
            }
        }
        out.sort((a, b) -> Long.compare(lng(b, "time"), lng(a, "time")));
        return out;
    }

    /** Deletes one message (msgid), or all of the kind with command "all". */
    Map<String, Object> deleteMessage(StubServer.Call c, String kind) throws StubServer.Failure {
        long me = c.user();
        List<Object> which = new ArrayList<>();
        if ("all".equals(c.string("command"))) for (Map<String, Object> m : messageList(me, kind)) which.add(m.get("messageid"));
        else which.add(num(c, "msgid", "messageid", "id"));
        for (Object id : which) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("userid", me);
            d.put("id", id);
            s.list("social.deletedmessages").add(d);
        }
        return new LinkedHashMap<>();
    }

    // ---------------------------------------------------------------- events and blogs

    /** Events of a super_type (all when absent), "top" by joiners, else newest first; "size" caps. */
    Object supers(StubServer.Call c) throws StubServer.Failure {
        c.user();
        int size = (int) num(c, "size", "pagesize");
        long type = num(c, "super_type");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> sup : s.list("social.supers"))
            if (type <= 0 || lng(sup, "super_type") == type) out.add(superView(sup));
        if ("top".equals(c.string("type"))) out.sort((a, b) -> Long.compare(lng(b, "join_count"), lng(a, "join_count")));
        else out.sort((a, b) -> Long.compare(lng(b, "begintime"), lng(a, "begintime")));
        return size > 0 && out.size() > size ? new ArrayList<>(out.subList(0, size)) : out;
    }

    Map<String, Object> superView(Map<String, Object> sup) {
        Map<String, Object> m = new LinkedHashMap<>(sup);
        long id = lng(sup, "id");
        List<Long> joined = new ArrayList<>();
        int articles = 0;
        for (Map<String, Object> p : s.list("social.posts"))
            if (lng(p, "superid") == id) {
                articles++;
                if (!joined.contains(lng(p, "userid"))) joined.add(lng(p, "userid"));
            }
        m.put("article_count", articles);
        m.put("join_count", joined.size());
        long t = now();
        m.put("status", t < lng(sup, "begintime") ? 0 : t <= lng(sup, "endtime") ? 1 : 2);
        m.put("endttime", sup.get("endtime"));
        return m;
    }

    Map<String, Object> superDetail(StubServer.Call c) throws StubServer.Failure {
        long id = num(c, "superid", "id");
        Map<String, Object> sup = find("social.supers", id);
        Map<String, Object> out = feed(c, p -> lng(p, "superid") == id);
        out.put("articles", out.remove("contents"));
        out.put("article_count", out.get("totalcount"));
        out.put("super", superView(sup));
        out.put("reward", sup.get("reward"));
        return out;
    }

    /** A blog article: its content, its author (the operator's name when no user wrote it), praises, comments. */
    Map<String, Object> blogDetail(StubServer.Call c) throws StubServer.Failure {
        Map<String, Object> out = contentGet(c);
        out.put("content", out.remove("article"));
        Map<String, Object> p = post(num(c, "id", "aid", "blogid", "contentid", "tipid"));
        long u = lng(p, "userid");
        Map<String, Object> author = new LinkedHashMap<>();
        author.put("nickname", p.getOrDefault("author", ""));
        out.put("author", u > 0 && s.profile(u) != null ? brief(c.user(), u) : author);
        return out;
    }

    // ---------------------------------------------------------------- follows and friends

    Map<String, Object> follow(StubServer.Call c, boolean add) throws StubServer.Failure {
        long me = c.user(), u = target(c);
        s.list("social.follows").removeIf(f -> lng(f, "userid") == me && lng(f, "follow_userid") == u);
        if (add && u != me) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("userid", me);
            f.put("follow_userid", u);
            s.list("social.follows").add(f);
        }
        return Collections.singletonMap("relationship", relationship(me, u));
    }

    boolean privacyOf(long owner, long u) {
        for (Map<String, Object> f : s.list("social.privacy"))
            if (lng(f, "userid") == owner && lng(f, "target_userid") == u) return lng(f, "open") > 0;
        return false;
    }

    /** The caller opens (1) or closes (0) their health data to a user. */
    Map<String, Object> privacy(StubServer.Call c) throws StubServer.Failure {
        long me = c.user(), u = target(c);
        long open = num(c, "myprivacy", "privacy", "open");
        s.list("social.privacy").removeIf(f -> lng(f, "userid") == me && lng(f, "target_userid") == u);
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("userid", me);
        f.put("target_userid", u);
        f.put("open", open);
        s.list("social.privacy").add(f);
        return Collections.singletonMap("myprivacy", open);
    }

    Map<String, Object> friendAdd(StubServer.Call c) throws StubServer.Failure {
        long me = c.user(), u = target(c);
        if (u == me) throw new StubServer.Failure("6003", "cannot befriend oneself");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", s.nextId());
        r.put("userid", me);
        r.put("friendid", u);
        r.put("message", c.string("message"));
        r.put("status", friends(me, u) ? 1 : 0);
        r.put("time", now());
        s.list("social.friendrequests").add(r);
        return Collections.singletonMap("id", r.get("id"));
    }

    Map<String, Object> friendAnswer(StubServer.Call c, int status) throws StubServer.Failure {
        long me = c.user();
        Map<String, Object> r = find("social.friendrequests", num(c, "requestid", "id", "friendrequestid"));
        if (lng(r, "friendid") != me) throw new StubServer.Failure("6003", "not your request");
        r.put("status", status);
        return Collections.singletonMap("status", status);
    }

    Map<String, Object> friendDelete(StubServer.Call c) throws StubServer.Failure {
        long me = c.user(), u = target(c);
        s.list("social.friendrequests").removeIf(r -> lng(r, "userid") == me && lng(r, "friendid") == u
                || lng(r, "userid") == u && lng(r, "friendid") == me);
        return new LinkedHashMap<>();
    }

    /** Pending requests to the caller: a page under "data", or (needpass) the plain list. */
    Object requests(StubServer.Call c, boolean paged) throws StubServer.Failure {
        long me = c.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : s.list("social.friendrequests")) {
            if (lng(r, "friendid") != me || lng(r, "status") != 0) continue;
            Map<String, Object> m = brief(me, lng(r, "userid"));
            m.put("id", r.get("id"));
            m.put("friendrequestid", r.get("id"));
            m.put("message", r.get("message"));
            m.put("verify", r.get("message"));
            out.add(m);
        }
        return paged ? page(c, out, "data") : out;
    }

    /** One user by exact e-mail, phone, id or nickname; userid 0 when none matches. */
    Map<String, Object> friendSearch(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        String key = c.string("search") != null ? c.string("search") : c.string("keyword");
        if (key == null) key = c.query.get("search");
        for (long u : s.userIds()) {
            Map<String, Object> p = s.profile(u);
            for (String k : new String[]{"email", "phone", "nickname", "userid"})
                if (key != null && key.equalsIgnoreCase(str(p, k))) return user(me, u);
        }
        return Collections.singletonMap("userid", 0);
    }

    Object userSearch(StubServer.Call c) throws StubServer.Failure {
        Map<String, Object> page = users(c, "data", u -> true);
        return page.get("data");
    }

    /** Reminds a group member (or friend) by a chat message from the caller. */
    Map<String, Object> remind(StubServer.Call c) throws StubServer.Failure {
        long me = c.user(), u = target(c);
        addMessage(me, u, c.string("push_msg") != null ? c.string("push_msg") : "remind", null);
        return new LinkedHashMap<>();
    }

    // ---------------------------------------------------------------- chat

    Map<String, Object> addMessage(long from, long to, String content, String img) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.nextId());
        m.put("userid", from);
        m.put("request_userid", to);
        m.put("content", content);
        m.put("imgurl", img);
        m.put("senttime", now());
        m.put("sentstatus", 1);
        m.put("readstatus", false);
        s.list("social.messages").add(m);
        return m;
    }

    Map<String, Object> send(StubServer.Call c) throws StubServer.Failure {
        long me = c.user(), u = target(c);
        Map<String, Object> m = addMessage(me, u, c.string("content"), c.string("imgurl"));
        return Collections.singletonMap("id", m.get("id"));
    }

    /** With a friend: the dialog with them, newest first (marked read); without: one entry per conversation. */
    Object dialog(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        long u = num(c, "friendid", "targetid", "frienduserid");
        if (u > 0) {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> m : s.list("social.messages")) {
                boolean mine = lng(m, "userid") == me && lng(m, "request_userid") == u;
                boolean theirs = lng(m, "userid") == u && lng(m, "request_userid") == me;
                if (!mine && !theirs) continue;
                if (theirs) m.put("readstatus", true);
                Map<String, Object> v = new LinkedHashMap<>(m);
                Map<String, Object> p = s.profile(lng(m, "userid"));
                v.put("nickname", p == null ? null : p.get("nickname"));
                v.put("avatar", p == null ? null : p.get("avatar"));
                all.add(0, v);
            }
            Map<String, Object> out = page(c, all, "dialog");
            Map<String, Object> mp = s.profile(me), fp = s.profile(u);
            out.put("userid", me);
            out.put("nickname", mp.get("nickname"));
            out.put("avatar", mp.get("avatar"));
            out.put("friendid", u);
            out.put("friend_nickname", fp == null ? null : fp.get("nickname"));
            out.put("friend_avatar", fp == null ? null : fp.get("avatar"));
            return out;
        }
        Map<Long, Map<String, Object>> last = new LinkedHashMap<>();
        for (Map<String, Object> m : s.list("social.messages")) {
            long other = lng(m, "userid") == me ? lng(m, "request_userid")
                    : lng(m, "request_userid") == me ? lng(m, "userid") : -1;
            if (other > 0) last.put(other, m);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Object>> e : last.entrySet()) {
            Map<String, Object> v = brief(me, e.getKey());
            v.put("content", e.getValue().get("content"));
            v.put("senttime", e.getValue().get("senttime"));
            v.put("msgcount", unread(me, e.getKey()));
            out.add(0, v);
        }
        return page(c, out, "msgdlg");
    }

    int unread(long me, long from) {
        int n = 0;
        for (Map<String, Object> m : s.list("social.messages"))
            if (lng(m, "request_userid") == me && lng(m, "userid") == from && !Boolean.TRUE.equals(m.get("readstatus")))
                n++;
        return n;
    }

    /** One entry per user with unread messages to the caller. */
    Object newCount(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        List<Map<String, Object>> out = new ArrayList<>();
        List<Long> seen = new ArrayList<>();
        for (Map<String, Object> m : s.list("social.messages")) {
            long from = lng(m, "userid");
            if (lng(m, "request_userid") != me || seen.contains(from) || unread(me, from) == 0) continue;
            seen.add(from);
            Map<String, Object> v = brief(me, from);
            v.put("msgcount", unread(me, from));
            out.add(v);
        }
        return out;
    }

    // ---------------------------------------------------------------- groups

    Map<String, Object> group(StubServer.Call c) throws StubServer.Failure {
        return find("social.groups", num(c, "groupid", "id"));
    }

    Map<String, Object> groupView(Map<String, Object> g, long viewer) {
        Map<String, Object> m = new LinkedHashMap<>(g);
        m.put("groupid", g.get("id"));
        List<Map<String, Object>> members = new ArrayList<>();
        for (long u : ids(g, "members")) members.add(brief(viewer, u));
        m.put("members", members);
        m.put("joincount", members.size());
        m.put("admin", lng(g, "createuserid") == viewer ? 1 : 0);
        Map<String, Object> owner = s.profile(lng(g, "createuserid"));
        if (owner != null) {
            m.put("createnickname", owner.get("nickname"));
            m.put("createavatar", owner.get("avatar"));
        }
        return m;
    }

    Map<String, Object> groupCreate(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", s.nextId());
        for (String k : new String[]{"title", "notice", "cover", "level", "step_goal", "step_time", "step_open"})
            if (c.params.get(k) != null) g.put(k, c.params.get(k));
        g.put("createuserid", me);
        g.put("userid", me);
        g.put("time", now());
        List<Long> members = ids(g, "members");
        members.add(me);
        for (long u : idList(c.params.get("invite"))) if (!members.contains(u) && s.profile(u) != null) members.add(u);
        s.list("social.groups").add(g);
        return groupView(g, me);
    }

    Map<String, Object> groupList(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : s.list("social.groups")) {
            if (!ids(g, "members").contains(me)) continue;
            Map<String, Object> v = groupView(g, me);
            long who = lng(g, "createuserid"), last = -1; // the member who synced last
            for (Map<String, Object> d : s.list("data.days"))
                if (ids(g, "members").contains(lng(d, "userid")) && lng(d, "beginTime") > last) {
                    who = lng(d, "userid");
                    last = lng(d, "beginTime");
                }
            v.put("lastnickname", s.profile(who).get("nickname"));
            v.put("lastsynctime", last < 0 ? lng(g, "time") : last);
            out.add(v);
        }
        return page(c, out, "groups");
    }

    Map<String, Object> groupEdit(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        Map<String, Object> g = group(c);
        if (lng(g, "createuserid") != me) throw new StubServer.Failure("6003", "only the owner edits a group");
        for (String k : new String[]{"title", "notice", "cover", "level", "step_goal", "step_time", "step_open"})
            if (c.params.get(k) != null) g.put(k, c.params.get(k));
        return groupView(g, me);
    }

    /** A member leaves; when the owner leaves the group is dissolved. */
    Map<String, Object> groupQuit(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        Map<String, Object> g = group(c);
        if (lng(g, "createuserid") == me) s.list("social.groups").remove(g);
        else ids(g, "members").remove(me);
        return new LinkedHashMap<>();
    }

    Map<String, Object> groupMembers(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        Map<String, Object> g = group(c);
        String name = c.string("name");
        List<Map<String, Object>> out = new ArrayList<>();
        for (long u : ids(g, "members")) {
            Map<String, Object> m = brief(me, u);
            if (name != null && !name.isEmpty() && !str(m, "nickname").contains(name)) continue;
            m.put("admin", lng(g, "createuserid") == u ? 1 : 0);
            for (Map<String, Object> d : s.list("data.days")) // the member's last sync
                if (lng(d, "userid") == u) m.put("synctime", Math.max(lng(m, "synctime"), lng(d, "beginTime")));
            out.add(m);
        }
        return page(c, out, "members");
    }

    Map<String, Object> groupMemberDelete(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        Map<String, Object> g = group(c);
        if (lng(g, "createuserid") != me) throw new StubServer.Failure("6003", "only the owner removes members");
        List<Long> gone = idList(c.params.get("delete") != null ? c.params.get("delete") : c.params.get("members"));
        gone.remove(me);
        ids(g, "members").removeAll(gone);
        return groupView(g, me);
    }

    Map<String, Object> groupInvite(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        Map<String, Object> g = group(c);
        List<Long> members = ids(g, "members");
        for (long u : idList(c.params.get("invite") != null ? c.params.get("invite") : c.params.get("userids")))
            if (!members.contains(u) && s.profile(u) != null) members.add(u);
        return groupView(g, me);
    }

    // ---------------------------------------------------------------- ranks

    /** A user's step and sleep totals of today, the last 7, 30 and 365 days (the day totals a sync sent). */
    Map<String, Object> totals(long viewer, long u) {
        Map<String, Object> m = brief(viewer, u);
        String[] periods = {"day", "week", "month", "year"};
        long[] days = {1, 7, 30, 365};
        long end = today() + 86400;
        for (int i = 0; i < periods.length; i++) {
            long steps = 0, sleep = 0;
            for (Map<String, Object> d : s.list("data.days"))
                if (lng(d, "userid") == u && lng(d, "beginTime") >= end - days[i] * 86400 && lng(d, "beginTime") < end) {
                    steps += lng(d, "stepTotal");
                    sleep += lng(d, "sleepTotal");
                }
            m.put(periods[i] + "total", steps);
            m.put(periods[i] + "sleep", sleep);
        }
        return m;
    }

    /**
     * How many members' daily average of a day-total field falls in each band (line1 below the
     * first bound, line4 at or above the last; line0 members with no day total) over the last 1, 7,
     * 30 and 365 days.
     */
    Map<String, Object> chart(List<Long> who, String field, long... bounds) {
        Map<String, Object> out = new LinkedHashMap<>();
        String[] periods = {"day", "week", "month", "year"};
        long[] days = {1, 7, 30, 365};
        long end = today() + 86400;
        for (int i = 0; i < periods.length; i++) {
            int[] lines = new int[5];
            for (long u : who) {
                long sum = 0;
                int band = 0;
                for (Map<String, Object> d : s.list("data.days"))
                    if (lng(d, "userid") == u && lng(d, "beginTime") >= end - days[i] * 86400 && lng(d, "beginTime") < end) {
                        sum += lng(d, field);
                        band = 1;
                    }
                while (band > 0 && band <= bounds.length && sum / days[i] >= bounds[band - 1]) band++;
                lines[band]++;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            for (int l = 0; l < lines.length; l++) m.put("line" + l, lines[l]);
            out.put(periods[i], m);
        }
        return out;
    }

    /** The members by their last sync (the newest day total they sent), latest first. */
    Map<String, Object> syncs(StubServer.Call c, long me, List<Long> who) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (long u : who) {
            Map<String, Object> m = brief(me, u);
            long last = 0;
            for (Map<String, Object> d : s.list("data.days")) if (lng(d, "userid") == u) last = Math.max(last, lng(d, "beginTime"));
            m.put("synctime", last);
            out.add(m);
        }
        out.sort((a, b) -> Long.compare(lng(b, "synctime"), lng(a, "synctime")));
        return page(c, out, "data");
    }

    /** The users ranked by steps (or sleep) of a period, highest first, with the caller's own place. */
    Map<String, Object> rank(StubServer.Call c, long me, List<Long> who, String category, String period) {
        String key = (period == null || period.isEmpty() ? "day" : period) + ("sleep".equals(category) ? "sleep" : "total");
        List<Map<String, Object>> all = new ArrayList<>();
        for (long u : who) all.add(totals(me, u));
        for (Map<String, Object> m : all) m.put("param", lng(m, key));
        all.sort((a, b) -> Long.compare(lng(b, key), lng(a, key)));
        Map<String, Object> out = page(c, all, "ranks");
        for (int i = 0; i < all.size(); i++) {
            all.get(i).put("rank", i + 1);
            if (lng(all.get(i), "userid") == me) {
                out.put("my_rank", i + 1);
                out.put("self", all.get(i));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- check-in missions

    Map<String, Object> checkTags(StubServer.Call c) throws StubServer.Failure {
        c.user();
        return page(c, s.list("social.tags"), "tags");
    }

    int checkDays(long mission, long u) {
        List<Long> days = new ArrayList<>();
        for (Map<String, Object> ck : s.list("social.checkins"))
            if (lng(ck, "missionid") == mission && lng(ck, "userid") == u) {
                long day = lng(ck, "time") / 86400;
                if (!days.contains(day)) days.add(day);
            }
        return days.size();
    }

    Map<String, Object> missionView(Map<String, Object> m, long viewer) {
        Map<String, Object> v = new LinkedHashMap<>(m);
        long id = lng(m, "id");
        List<Long> members = ids(m, "members");
        int todayCount = 0;
        boolean mineToday = false;
        for (Map<String, Object> ck : s.list("social.checkins"))
            if (lng(ck, "missionid") == id && lng(ck, "time") >= today()) {
                todayCount++;
                if (lng(ck, "userid") == viewer) mineToday = true;
            }
        v.put("join_count", members.size());
        v.put("today_count", todayCount);
        v.put("isjoin", members.contains(viewer) ? 1 : 0);
        v.put("ischeck", mineToday ? 1 : 0);
        v.put("check_days", checkDays(id, viewer));
        v.put("official", 0);
        List<Map<String, Object>> tags = new ArrayList<>();
        for (long t : ids(m, "tags"))
            for (Map<String, Object> tag : s.list("social.tags")) if (lng(tag, "id") == t) tags.add(tag);
        v.put("tags", tags);
        List<Map<String, Object>> users = new ArrayList<>();
        for (long u : members) users.add(brief(viewer, u));
        v.remove("members");
        v.put("users", users);
        return v;
    }

    Map<String, Object> missionCreate(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.nextId());
        for (String k : new String[]{"title", "intro", "cover"}) m.put(k, c.string(k));
        m.put("userid", me);
        m.put("time", now());
        ids(m, "tags").addAll(idList(c.params.get("tags")));
        List<Long> members = ids(m, "members");
        members.add(me);
        for (long u : idList(c.params.get("invite"))) if (!members.contains(u) && s.profile(u) != null) members.add(u);
        s.list("social.missions").add(m);
        return missionView(m, me);
    }

    Map<String, Object> missions(StubServer.Call c, Predicate<Map<String, Object>> which) throws StubServer.Failure {
        return missions(c, c.user(), which);
    }

    /** The missions that pass, each as that viewer stands in it, a page of them. */
    Map<String, Object> missions(StubServer.Call c, long viewer, Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : s.list("social.missions")) if (which.test(m)) out.add(missionView(m, viewer));
        return page(c, out, "missions");
    }

    Map<String, Object> missionDetail(StubServer.Call c) throws StubServer.Failure {
        long id = num(c, "missionid", "id");
        Map<String, Object> m = find("social.missions", id);
        long me = c.user();
        Map<String, Object> out = feed(c, p -> lng(p, "missionid") == id);
        out.put("mission", missionView(m, me));
        // today's check-ins, first come first, and the caller's own standing
        List<Map<String, Object>> ranks = new ArrayList<>();
        for (Map<String, Object> ck : s.list("social.checkins"))
            if (lng(ck, "missionid") == id && lng(ck, "time") >= today()) {
                Map<String, Object> r = brief(me, lng(ck, "userid"));
                r.put("rank", ranks.size() + 1);
                r.put("param", checkDays(id, lng(ck, "userid")));
                ranks.add(r);
            }
        out.put("ranks", ranks);
        Map<String, Object> self = brief(me, me);
        self.put("param", checkDays(id, me));
        for (Map<String, Object> r : ranks) if (lng(r, "userid") == me) self.put("rank", r.get("rank"));
        out.put("self", self);
        return out;
    }

    Map<String, Object> missionJoin(StubServer.Call c, long u, boolean join) throws StubServer.Failure {
        Map<String, Object> m = find("social.missions", num(c, "missionid", "id"));
        List<Long> members = ids(m, "members");
        if (join && !members.contains(u)) members.add(u);
        if (!join) members.remove(u);
        return missionView(m, c.user());
    }

    Map<String, Object> missionBatchJoin(StubServer.Call c) throws StubServer.Failure {
        Map<String, Object> m = find("social.missions", num(c, "missionid", "id"));
        List<Long> members = ids(m, "members");
        for (long u : idList(c.params.get("invite") != null ? c.params.get("invite") : c.params.get("userids")))
            if (!members.contains(u) && s.profile(u) != null) members.add(u);
        return missionView(m, c.user());
    }

    Map<String, Object> missionMembers(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        Map<String, Object> m = find("social.missions", num(c, "missionid", "id"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (long u : ids(m, "members")) out.add(brief(me, u));
        return page(c, out, "members");
    }

    // ---------------------------------------------------------------- plus-you, nearby, featured

    /**
     * Keeps the caller's position (the app's 1000 is no fix) and answers the users kept within half
     * a degree of it, each with its distance in metres.
     */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> location(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        Map<String, Object> p = s.profile(me);
        if (Math.abs(c.number("lat", 1000)) <= 90) {
            p.put("lat", c.params.get("lat"));
            p.put("lng", c.params.get("lng"));
        }
        if (p.get("lat") == null) return new ArrayList<>();
        double lat = ((Number) p.get("lat")).doubleValue(), lng = ((Number) p.get("lng")).doubleValue();
        List<Map<String, Object>> near = (List<Map<String, Object>>) users(c, "users", u -> {
            Map<String, Object> o = s.profile(u);
            if (u == me || o.get("lat") == null) return false;
            double dLat = ((Number) o.get("lat")).doubleValue() - lat, dLng = ((Number) o.get("lng")).doubleValue() - lng;
            return Math.sqrt(dLat * dLat + dLng * dLng) < 0.5;
        }).get("users");
        for (Map<String, Object> o : near) {
            double la = Math.toRadians(((Number) o.get("lat")).doubleValue()), lb = Math.toRadians(lat);
            double h = Math.pow(Math.sin((la - lb) / 2), 2) + Math.cos(la) * Math.cos(lb)
                    * Math.pow(Math.sin(Math.toRadians(((Number) o.get("lng")).doubleValue() - lng) / 2), 2);
            o.put("distance", Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
        }
        return near;
    }

    /** Users to follow: featured ones (else everyone), the most followed, the most posting, the same city. */
    @SuppressWarnings("unchecked")
    Map<String, Object> plusyou(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        String city = str(s.profile(me), "city");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("feature", users(c, "users", u -> u != me && Boolean.TRUE.equals(s.profile(u).get("featureme"))).get("users"));
        // the app asks again while this section is empty, so with nobody featured every user is shown
        if (((List<?>) out.get("feature")).isEmpty()) out.put("feature", users(c, "users", u -> true).get("users"));
        List<Map<String, Object>> all = (List<Map<String, Object>>) users(c, "users", u -> u != me).get("users");
        List<Map<String, Object>> popular = new ArrayList<>(all), active = new ArrayList<>(all);
        popular.sort((a, b) -> Long.compare(lng(b, "fan_count"), lng(a, "fan_count")));
        active.sort((a, b) -> Long.compare(lng(b, "article_count"), lng(a, "article_count")));
        out.put("popular", popular);
        out.put("active", active);
        out.put("city", users(c, "users", u -> u != me && !city.isEmpty() && city.equals(str(s.profile(u), "city"))).get("users"));
        String type = c.string("type");
        if (type != null && out.get(type) != null) return page(c, (List<?>) out.get(type), "users");
        return out;
    }

    /** The caller asks to be featured (shown to others under "feature"). */
    Map<String, Object> featureme(StubServer.Call c) throws StubServer.Failure {
        long me = c.user();
        s.profile(me).put("featureme", true);
        return user(me, me);
    }
}
