package com.tortavia.stubserver;

import com.tortavia.stubserver.StubServer.Call;
import com.tortavia.stubserver.StubServer.Failure;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The medicine paths of the server stand-in (pill/*): a user's pills, the pill reminders, today's
 * doses and their confirmations, the dose history, and the health-care contacts (guardians,
 * doctors, pharmacies with their pharmacists, and the user's own details). Each kind is a record
 * list of the store ("pill.pills", "pill.reminders", "pill.confirms", "pill.contacts",
 * "pill.doctors", "pill.pharmacies"), every record tagged with its user; an edit with id 0 adds a
 * record under a new id, else it replaces the fields of that record. Edits echo the id and the
 * request's "time" key, which the app matches its pending request with. A reminder gives a dose
 * on each day of its weekday mask from the day it was made; a newly kept confirmation of it takes
 * each of its pills' dose ("times") from that pill's "remainder".
 */
class HomeRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("pill/editpill", c -> edit(c, "pill.pills"));
        server.on("pill/allpill", c -> all(c, "pill.pills", "pills"));
        server.on("pill/detailpill", c -> {
            Map<String, Object> pill = new HashMap<>(find(c, "pill.pills", c.number("id", 0)));
            pill.put("remaincount", pill.get("remainder"));
            Map<String, Object> pharmacy = named(mine(c, "pill.pharmacies"), pill.get("phid"));
            pill.put("pharmacy", pharmacy.get("name"));
            Object pharmacists = pharmacy.get("pharinacis");
            if (pharmacists instanceof List) {
                pill.put("pharinacis", named((List<Map<String, Object>>) pharmacists, pill.get("phsid")).get("name"));
            }
            pill.put("doctor", named(mine(c, "pill.doctors"), pill.get("doctorid")).get("name"));
            Map<String, Object> data = new HashMap<>();
            data.put("pill", pill);
            return data;
        });
        server.on("pill/editreminder", c -> edit(c, "pill.reminders"));
        server.on("pill/allreminder", c -> all(c, "pill.reminders", "reminders"));
        server.on("pill/deletereminder", c -> delete(c, "pill.reminders"));
        server.on("pill/today", HomeRoutes::today);
        server.on("pill/confirm", HomeRoutes::confirm);
        server.on("pill/history", HomeRoutes::history);
        server.on("pill/editcontact", c -> c.number("isowner", 0) == 1 ? editOwner(c) : edit(c, "pill.contacts"));
        server.on("pill/allcontact", c -> all(c, "pill.contacts", "contacts"));
        server.on("pill/mycontact", c -> {
            Map<String, Object> data = new HashMap<>();
            for (Map<String, Object> r : mine(c, "pill.owner")) data.put("my", r);
            return data;
        });
        server.on("pill/deletecontact", c -> delete(c, "pill.contacts"));
        server.on("pill/editdoctor", c -> edit(c, "pill.doctors"));
        server.on("pill/alldoctor", c -> all(c, "pill.doctors", "doctors"));
        server.on("pill/deletedoctor", c -> delete(c, "pill.doctors"));
        server.on("pill/editpharmacy", c -> edit(c, "pill.pharmacies"));
        server.on("pill/allpharmacy", c -> all(c, "pill.pharmacies", "pharmacys"));
        server.on("pill/deletepharmacy", c -> delete(c, "pill.pharmacies"));
        server.on("pill/deletepharinacis", HomeRoutes::deletePharmacist);
    }

    private static List<Map<String, Object>> mine(Call c, String list) throws Failure {
        long user = c.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : c.store.list(list)) {
            if (Long.valueOf(user).equals(r.get("user"))) out.add(r);
        }
        return out;
    }

    private static Map<String, Object> find(Call c, String list, long id) throws Failure {
        for (Map<String, Object> r : mine(c, list)) {
            if (((Number) r.get("id")).longValue() == id) return r;
        }
        throw new Failure("6040", "no such record: " + id);
    }

    /** The record of the list with the given id (an empty one if none has it). */
    private static Map<String, Object> named(List<Map<String, Object>> records, Object id) {
        for (Map<String, Object> r : records) {
            if (id instanceof Number && r.get("id") instanceof Number
                    && ((Number) r.get("id")).longValue() == ((Number) id).longValue()) return r;
        }
        return new HashMap<>();
    }

    private static Map<String, Object> edit(Call c, String list) throws Failure {
        long id = c.number("id", 0);
        Map<String, Object> record = id > 0 ? find(c, list, id) : new HashMap<>();
        record.putAll(c.params);
        record.remove("time");
        record.remove("userid");
        // a pill without a photo is sent with "url": null; the answer writes no nulls, so it
        // keeps the text the app reads a JSON null as
        if (record.containsKey("url") && record.get("url") == null) record.put("url", "null");
        if (id <= 0) {
            id = c.store.nextId();
            record.put("user", c.user());
            record.put("created", System.currentTimeMillis() / 1000);
            c.store.list(list).add(record);
        }
        record.put("id", id);
        if (record.get("pharinacis") instanceof List) {
            for (Object p : (List<?>) record.get("pharinacis")) {
                // a pharmacist sent with id 0 is new: it gets its own id
                Object pid = p instanceof Map ? ((Map<?, ?>) p).get("id") : null;
                if (p instanceof Map && !(pid instanceof Number && ((Number) pid).longValue() > 0)) {
                    ((Map<String, Object>) p).put("id", c.store.nextId());
                }
            }
        }
        if (record.containsKey("rx_no")) record.put("rx", record.get("rx_no"));
        if (c.params.containsKey("totalnumber")) {
            record.put("remainder", record.get("totalnumber"));
        }
        if (record.containsKey("birthdate")) record.put("dob", record.get("birthdate"));
        return echo(c, id);
    }

    private static Map<String, Object> editOwner(Call c) throws Failure {
        List<Map<String, Object>> owner = mine(c, "pill.owner");
        c.store.list("pill.owner").removeAll(owner);
        Map<String, Object> record = new HashMap<>(c.params);
        long id = owner.isEmpty() ? c.store.nextId() : ((Number) owner.get(0).get("id")).longValue();
        record.put("id", id);
        record.put("user", c.user());
        record.put("dob", record.get("birthdate"));
        c.store.list("pill.owner").add(record);
        return echo(c, id);
    }

    private static Map<String, Object> echo(Call c, long id) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        data.put("time", c.number("time", 0));
        return data;
    }

    private static Map<String, Object> all(Call c, String list, String key) throws Failure {
        Map<String, Object> data = new HashMap<>();
        data.put(key, mine(c, list));
        return data;
    }

    private static Map<String, Object> delete(Call c, String list) throws Failure {
        Map<String, Object> record = find(c, list, c.number("id", 0));
        c.store.list(list).remove(record);
        return echo(c, c.number("id", 0));
    }

    private static Map<String, Object> deletePharmacist(Call c) throws Failure {
        long id = c.number("id", 0);
        for (Map<String, Object> pharmacy : mine(c, "pill.pharmacies")) {
            Object list = pharmacy.get("pharinacis");
            if (list instanceof List) {
                for (Iterator<?> it = ((List<?>) list).iterator(); it.hasNext(); ) {
                    Object p = it.next();
                    if (p instanceof Map && ((Map<?, ?>) p).get("id") instanceof Number
                            && ((Number) ((Map<?, ?>) p).get("id")).longValue() == id) it.remove();
                }
            }
        }
        return echo(c, id);
    }

    /** The dose time (seconds) of a reminder on the day that begins at dayStart. */
    private static long doseTime(Map<String, Object> reminder, long dayStart) {
        return dayStart + ((Number) reminder.get("hour")).longValue() * 3600
                + ((Number) reminder.get("minute")).longValue() * 60;
    }

    private static boolean confirmed(Call c, long reminderId, long time) throws Failure {
        for (Map<String, Object> r : mine(c, "pill.confirms")) {
            if (((Number) r.get("id")).longValue() == reminderId && ((Number) r.get("time")).longValue() == time) {
                return true;
            }
        }
        return false;
    }

    /** The doses of one day: each reminder whose weekday mask holds that day (bit DAY_OF_WEEK - 1). */
    private static List<Map<String, Object>> doses(Call c, Calendar day) throws Failure {
        long dayStart = day.getTimeInMillis() / 1000;
        int bit = 1 << (day.get(Calendar.DAY_OF_WEEK) - 1);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : mine(c, "pill.reminders")) {
            if ((((Number) r.get("weekday")).intValue() & bit) == 0) continue;
            if (((Number) r.get("created")).longValue() >= dayStart + 86400) continue;
            Map<String, Object> dose = new HashMap<>();
            long time = doseTime(r, dayStart);
            dose.put("id", r.get("id"));
            dose.put("localid", r.get("localid"));
            dose.put("time", time);
            dose.put("isconfirm", confirmed(c, ((Number) r.get("id")).longValue(), time) ? 1 : 0);
            dose.put("pills", pills(c, r));
            out.add(dose);
        }
        return out;
    }

    /** The stored pills of a reminder. */
    private static List<Map<String, Object>> pills(Call c, Map<String, Object> reminder) throws Failure {
        List<Map<String, Object>> pills = new ArrayList<>();
        for (String pid : String.valueOf(reminder.get("pillids")).split(",")) {
            try {
                pills.add(find(c, "pill.pills", Long.parseLong(pid.trim())));
            } catch (NumberFormatException | Failure e) {
                // a pill id that is no longer stored is left out
            }
        }
        return pills;
    }

    private static Calendar today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static Map<String, Object> today(Call c) throws Failure {
        List<Map<String, Object>> datas = doses(c, today());
        List<Map<String, Object>> pills = new ArrayList<>();
        for (Map<String, Object> dose : datas) {
            for (Object p : (List<?>) dose.get("pills")) {
                if (!pills.contains(p)) pills.add((Map<String, Object>) p);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("datas", datas);
        data.put("pills", pills);
        return data;
    }

    private static Map<String, Object> confirm(Call c) throws Failure {
        Object confirms = c.params.get("confirms");
        if (!(confirms instanceof List)) throw new Failure("6040", "no confirms");
        for (Object o : (List<?>) confirms) {
            Map<?, ?> m = (Map<?, ?>) o;
            long id = ((Number) m.get("id")).longValue();
            long time = ((Number) m.get("time")).longValue();
            if (confirmed(c, id, time)) continue;
            Map<String, Object> r = new HashMap<>();
            r.put("user", c.user());
            r.put("id", id);
            r.put("time", time);
            c.store.list("pill.confirms").add(r);
            // the dose taken: each pill of the reminder has its dose less left, not below 0
            for (Map<String, Object> pill : pills(c, named(mine(c, "pill.reminders"), id))) {
                double left = pill.get("remainder") instanceof Number ? ((Number) pill.get("remainder")).doubleValue() : 0;
                double dose = pill.get("times") instanceof Number ? ((Number) pill.get("times")).doubleValue() : 0;
                pill.put("remainder", Math.max(0, left - dose));
            }
        }
        return echo(c, 0);
    }

    /** The last 30 days, newest first: each day's doses up to now (of reminders made by then), a page at a time. */
    private static Map<String, Object> history(Call c) throws Failure {
        long pageIndex = Math.max(1, c.number("pageindex", 1));
        long pageSize = Math.max(1, c.number("pagesize", 7));
        long now = System.currentTimeMillis() / 1000;
        List<Map<String, Object>> days = new ArrayList<>();
        Calendar day = today();
        for (int i = 0; i < 30; i++) {
            List<Map<String, Object>> history = new ArrayList<>();
            for (Map<String, Object> dose : doses(c, day)) {
                if (((Number) dose.get("time")).longValue() <= now) history.add(dose);
            }
            if (!history.isEmpty()) {
                Map<String, Object> d = new HashMap<>();
                d.put("date", day.getTimeInMillis() / 1000);
                d.put("history", history);
                days.add(d);
            }
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        int from = (int) Math.min(days.size(), (pageIndex - 1) * pageSize);
        int to = (int) Math.min(days.size(), from + pageSize);
        Map<String, Object> data = new HashMap<>();
        data.put("totalcount", days.size());
        data.put("datas", new ArrayList<>(days.subList(from, to)));
        return data;
    }
}
