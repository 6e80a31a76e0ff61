package com.tortavia.stubserver;

import com.tortavia.stubserver.StubServer.Call;
import com.tortavia.stubserver.StubServer.Failure;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The file paths of the server stand-in: picture upload (api/direct on the picture port, with the
 * crops it asks for), the startup photos, the newest app release, crash reports, and downloads of
 * what was stored (files/NAME). The startup photos are the operator's content of their own, not the
 * users' uploads: list("startup.photos") ({file}, the picture saved with saveFile), which nothing in
 * the app writes.
 */
class FileRoutes implements StubServer.Routes {
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.on("api/direct", this::upload);
        server.on("sys/crashreport", c -> {
            // crash reports are kept as files, one per report
            String name = "crash_" + c.store.nextId() + ".txt";
            c.store.saveFile(name, String.valueOf(c.params.get("report")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            Map<String, Object> data = new HashMap<>();
            data.put("url", url(name));
            return data;
        });
        // the newest app release kept in list("app") ({version "<name>_<code>", desc, file}; the apk
        // itself saved with saveFile), or no data while none is kept
        server.on("file/app", c -> {
            Map<String, Object> newest = null;
            for (Map<String, Object> release : c.store.list("app")) {
                if (newest == null || versionCode(release) > versionCode(newest)) newest = release;
            }
            if (newest == null) return null;
            String file = String.valueOf(newest.get("file"));
            byte[] apk = c.store.file(file);
            Map<String, Object> data = new HashMap<>(newest);
            data.put("url", url(file));
            data.put("size", apk == null ? 0 : apk.length);
            return data;
        });
        server.on("file/show/photos", c -> {
            List<Object> photos = new ArrayList<>();
            for (Map<String, Object> photo : c.store.list("startup.photos")) photos.add(url(String.valueOf(photo.get("file"))));
            Map<String, Object> data = new HashMap<>();
            data.put("photos", photos);
            data.put("totalcount", photos.size());
            return data;
        });
    }

    private static long versionCode(Map<String, Object> release) {
        String v = String.valueOf(release.get("version"));
        return Long.parseLong(v.substring(v.lastIndexOf('_') + 1));
    }

    private String url(String name) {
        return server.baseUrl() + "files/" + name;
    }

    @SuppressWarnings("unchecked")
    private Object upload(Call c) throws Failure {
        byte[] picture = c.parts.get("ufile");
        if (picture == null || picture.length == 0) throw new Failure("6030", "no file");
        String name = c.store.nextId() + "_" + c.fileNames.getOrDefault("ufile", "picture.jpg").replaceAll("[^A-Za-z0-9._]", "_");
        c.store.saveFile(name, picture);
        Map<String, Object> item = new HashMap<>();
        item.put("url", url(name));
        item.put("category", c.params.get("category"));
        item.put("userid", c.params.get("userid"));
        List<Object> crops = new ArrayList<>();
        Object asked = c.params.get("crop");
        if (asked instanceof List) {
            for (Object o : (List<Object>) asked) {
                Map<String, Object> crop = new HashMap<>((Map<String, Object>) o);
                int w = ((Number) crop.get("width")).intValue();
                int h = ((Number) crop.get("height")).intValue();
                String cropName = w + "x" + h + "_" + name.replaceAll("\\.[a-z]+$", "") + ".png";
                c.store.saveFile(cropName, centerSquare(picture, w, h));
                crop.put("url", url(cropName));
                crops.add(crop);
            }
        }
        item.put("crops", crops);
        c.store.list("pictures").add(item);
        List<Object> data = new ArrayList<>();
        data.add(item);
        return data;
    }

    /** The largest centred square of the picture, scaled to w x h, as PNG. */
    private static byte[] centerSquare(byte[] picture, int w, int h) throws Failure {
        try {
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(picture));
            if (in == null) throw new Failure("6031", "not a picture");
            int side = Math.min(in.getWidth(), in.getHeight());
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            int x = (in.getWidth() - side) / 2, y = (in.getHeight() - side) / 2;
            g.drawImage(in, 0, 0, w, h, x, y, x + side, y + side, null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "png", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new Failure("6031", "not a picture");
        }
    }
}
