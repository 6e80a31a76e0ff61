package com.tortavia.stubserver;

import com.tortavia.stubserver.StubServer.Call;
import com.tortavia.stubserver.StubServer.Failure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The device and settings paths of the server stand-in: the clock face catalogue (list, the faces a
 * user put on the band, the face file to send to a slot), the firmware offer (for the device type
 * asked, none for a type with no image), quick device binding,
 * lost device reports and the daily goal. The catalogue of faces and the firmware are the server's
 * own data: made once when the routes are registered, as files the app downloads (files/NAME).
 */
class SettingRoutes implements StubServer.Routes {
    static final String FIRMWARE_VERSION = "2.0.0";
    /** The one device type an image is kept for: the app's band line, which the app names by its package. */
    static final String FIRMWARE_TYPE = "com.tortavia.cling";
    private static final Color[] FACE_COLORS = {
            new Color(0x1E88E5), new Color(0x43A047), new Color(0xF4511E), new Color(0x8E24AA), new Color(0xFDD835)};
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        makeCatalogue(server.store);
        server.on("file/watchface", this::watchFaces);
        server.on("file/getface", this::cloudFaces);
        server.on("file/setface", this::setFace);
        server.on("file/updatecling", c -> {
            for (Map<String, Object> offer : server.store.list("setting.firmware")) {
                if (!offer.get("type").equals(c.string("type"))) continue;
                Map<String, Object> data = new HashMap<>(offer);
                data.put("url", url((String) data.get("file")));
                return data;
            }
            return null;
        });
        server.on("user/quick/bind", c -> {
            Map<String, Object> profile = c.store.profile(c.user());
            // a heart-rate belt binds as "CHRM" beside the band; an empty band id unbinds the band
            boolean unbind = "".equals(c.string("cling_id"));
            if ("CHRM".equals(c.string("cling_id"))) {
                profile.put("heart_mac", c.string("mac"));
            } else {
                if (c.string("mac") != null) profile.put("mac", unbind ? null : c.string("mac"));
                profile.put("cling_id", unbind ? null : c.string("cling_id"));
            }
            Map<String, Object> data = new HashMap<>();
            data.put("mac", profile.get("mac"));
            data.put("cling_id", profile.get("cling_id"));
            return data;
        });
        server.on("lost/report", this::reportLost);
        server.on("lost/my", this::myLost);
        server.on("user/goal/set", c -> {
            Object goal = c.params.get("goal");
            if (!(goal instanceof Map)) throw new Failure("6040", "no goal");
            c.store.profile(c.user()).put("goal", goal);
            return goal;
        });
    }

    private String url(String name) {
        return server.baseUrl() + "files/" + name;
    }

    /** Five faces (a preview picture and the file sent to the band each) and one firmware image. */
    private static void makeCatalogue(Store store) {
        for (int i = 0; i < FACE_COLORS.length; i++) {
            int id = i + 1;
            store.saveFile("face" + id + ".png", picture(FACE_COLORS[i]));
            store.saveFile("face" + id + ".bin", ("CLOCKFACE " + id + " " + FACE_COLORS[i].getRGB())
                    .getBytes(StandardCharsets.UTF_8));
            Map<String, Object> face = new HashMap<>();
            face.put("faceid", id);
            face.put("count", 0);
            store.list("setting.faces").add(face);
        }
        byte[] firmware = new byte[4096];
        byte[] head = ("FIRMWARE " + FIRMWARE_VERSION).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, firmware, 0, head.length);
        for (int i = head.length; i < firmware.length - 2; i++) firmware[i] = (byte) i;
        // the last two bytes hold the CRC of the rest, low byte first, as the app checks it
        int crc = crc16(firmware, firmware.length - 2);
        firmware[firmware.length - 2] = (byte) crc;
        firmware[firmware.length - 1] = (byte) (crc >> 8);
        store.saveFile("firmware-" + FIRMWARE_VERSION + ".bin", firmware);
        Map<String, Object> offer = new HashMap<>();
        offer.put("type", FIRMWARE_TYPE);
        offer.put("version", FIRMWARE_VERSION);
        offer.put("file", "firmware-" + FIRMWARE_VERSION + ".bin");
        offer.put("size", firmware.length);
        offer.put("description", "Firmware " + FIRMWARE_VERSION);
        store.list("setting.firmware").add(offer);
    }

    /** CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) of the first length bytes. */
    static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    private static byte[] picture(Color color) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private Map<String, Object> face(Map<String, Object> stored) {
        Map<String, Object> face = new HashMap<>(stored);
        int id = ((Number) stored.get("faceid")).intValue();
        face.put("url", url("face" + id + ".png"));
        face.put("code", url("face" + id + ".bin"));
        return face;
    }

    private Map<String, Object> faceById(Store store, long id) {
        for (Map<String, Object> f : store.list("setting.faces")) {
            if (((Number) f.get("faceid")).longValue() == id) return f;
        }
        return null;
    }

    /** One page (pageindex from 1) of the catalogue, newest first. */
    private Map<String, Object> page(Call c) {
        List<Map<String, Object>> faces = c.store.list("setting.faces");
        int size = (int) Math.max(1, c.number("pagesize", 10));
        int from = (int) Math.max(0, (c.number("pageindex", 1) - 1) * size);
        List<Object> datas = new ArrayList<>();
        for (int i = faces.size() - 1 - from; i >= 0 && datas.size() < size; i--) datas.add(face(faces.get(i)));
        Map<String, Object> data = new HashMap<>();
        data.put("totalcount", faces.size());
        data.put("datas", datas);
        return data;
    }

    /** The faces a user put on the band, by slot. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> slots(Store store, long user) {
        return (Map<String, Object>) store.profile(user).computeIfAbsent("clockfaces", k -> new HashMap<String, Object>());
    }

    private Object watchFaces(Call c) throws Failure {
        Map<String, Object> data = page(c);
        Map<String, Object> type = new HashMap<>();
        Map<String, Object> face1 = faceById(c.store, c.number("face1id", 0));
        Map<String, Object> face2 = faceById(c.store, c.number("face2id", 0));
        if (face1 != null) type.put("face1", face(face1).get("url"));
        if (face2 != null) type.put("face2", face(face2).get("url"));
        data.put("type", type);
        return data;
    }

    private Object cloudFaces(Call c) throws Failure {
        Map<String, Object> data = page(c);
        Map<String, Object> slots = slots(c.store, c.user());
        List<Object> mine = new ArrayList<>();
        for (Object id : slots.values()) {
            Map<String, Object> f = faceById(c.store, ((Number) id).longValue());
            if (f != null) mine.add(face(f));
        }
        Map<String, Object> myFace = new HashMap<>();
        myFace.put("active_face", slots.getOrDefault("active", 0));
        myFace.put("faces", mine);
        data.put("myface", myFace);
        return data;
    }

    /** Records the face in the slot (facetype) and hands back the file to send to the band. */
    private Object setFace(Call c) throws Failure {
        long id = c.number("faceid", 0);
        Map<String, Object> stored = faceById(c.store, id);
        if (stored == null) throw new Failure("6041", "no such clock face");
        stored.put("count", ((Number) stored.get("count")).intValue() + 1);
        Long user = c.store.userOfToken(c.query.get("access_token"));
        if (user != null) {
            Map<String, Object> slots = slots(c.store, user);
            slots.put("slot" + c.number("facetype", 1), id);
            slots.put("active", id);
        }
        Map<String, Object> data = face(stored);
        data.put("facetype", c.number("facetype", 1));
        return data;
    }

    private Object reportLost(Call c) throws Failure {
        long user = c.user();
        if (c.string("phone") == null) throw new Failure("6042", "phone needed");
        Map<String, Object> profile = c.store.profile(user);
        Map<String, Object> lost = new HashMap<>();
        lost.put("lostid", c.store.nextId());
        lost.put("userid", user);
        lost.put("clingid", profile.get("mac") != null ? profile.get("mac") : profile.get("cling_id"));
        lost.put("phone", c.string("phone"));
        lost.put("lat", c.params.get("lat"));
        lost.put("lng", c.params.get("lng"));
        lost.put("address", c.string("address"));
        lost.put("losttime", System.currentTimeMillis() / 1000);
        lost.put("status", 0);
        lost.put("founds", new ArrayList<Object>());
        c.store.list("setting.lost").add(lost);
        Map<String, Object> data = new HashMap<>();
        data.put("lostid", lost.get("lostid"));
        return data;
    }

    /** The user's latest lost report with the sightings of it. */
    private Object myLost(Call c) throws Failure {
        long user = c.user();
        Map<String, Object> latest = null;
        for (Map<String, Object> lost : c.store.list("setting.lost")) {
            if (((Number) lost.get("userid")).longValue() == user) latest = lost;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("totalcount", latest == null ? 0 : ((List<?>) latest.get("founds")).size());
        if (latest != null) data.put("losts", latest);
        return data;
    }
}
