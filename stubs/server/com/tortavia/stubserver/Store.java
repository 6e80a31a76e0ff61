package com.tortavia.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the server stand-in keeps between requests: accounts and their profiles, tokens, captchas,
 * named record lists for the areas' paths (in memory) and uploaded files (under a temp dir).
 */
public class Store {
    private final Map<Long, Map<String, Object>> profiles = new LinkedHashMap<>();
    private final Map<String, Long> userNames = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<String, Long> requestTokens = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> lists = new HashMap<>();
    private final File dir;
    private long lastId = 0;

    public Store() {
        try {
            dir = Files.createTempDirectory("cling-stub-server").toFile();
            dir.deleteOnExit();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public long nextId() {
        return ++lastId;
    }

    public Long userOfName(String name) {
        return name == null ? null : userNames.get(name.toLowerCase());
    }

    /** A new account under the name (an email or phone number), with its first profile. */
    public long addUser(String name, String password, Map<String, Object> profile) {
        long id = nextId();
        userNames.put(name.toLowerCase(), id);
        passwords.put(id, password);
        profile.put("id", id);
        profile.put("userid", id);
        profile.put("signuptime", System.currentTimeMillis() / 1000);
        // the app's settings as the server starts them: the band streams its data to the app
        Map<String, Object> appcfg = new HashMap<>();
        appcfg.put("streamingen", 1);
        appcfg.put("tto", 300);
        profile.putIfAbsent("appcfg", appcfg);
        profile.putIfAbsent("location", ""); // no place chosen yet
        profile.putIfAbsent("province", "");
        profiles.put(id, profile);
        return id;
    }

    public void rename(long user, String oldName, String newName) {
        if (oldName != null) userNames.remove(oldName.toLowerCase());
        userNames.put(newName.toLowerCase(), user);
    }

    public List<Long> userIds() {
        return new ArrayList<>(profiles.keySet());
    }

    public Map<String, Object> profile(long user) {
        return profiles.get(user);
    }

    public boolean passwordMatches(long user, String password) {
        return password != null && password.equals(passwords.get(user));
    }

    public void setPassword(long user, String password) {
        passwords.put(user, password);
    }

    public String newRequestToken(long user) {
        String t = UUID.randomUUID().toString().replace("-", "");
        requestTokens.put(t, user);
        return t;
    }

    /** Trades a request token for an access token; null for an unknown one. */
    public String newAccessToken(String requestToken) {
        Long user = requestTokens.get(requestToken);
        if (user == null) return null;
        String t = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(t, user);
        return t;
    }

    public Long userOfToken(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    public void dropToken(String accessToken) {
        accessTokens.remove(accessToken);
    }

    /** A new 4-digit code for the key (a phone, an email or "safe:"+user), kept until used. */
    public String newCaptcha(String key) {
        String code = String.format("%04d", (int) (Math.random() * 10000));
        captchas.put(key, code);
        return code;
    }

    public boolean captchaIs(String key, String code) {
        return code != null && code.equals(captchas.get(key));
    }

    public boolean useCaptcha(String key, String code) {
        if (code == null || !code.equals(captchas.get(key))) return false;
        captchas.remove(key);
        return true;
    }

    /** A named list of records (posts, pills, trails...), created empty on first use. */
    public List<Map<String, Object>> list(String name) {
        return lists.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public void saveFile(String name, byte[] content) {
        try {
            Files.write(new File(dir, name).toPath(), content);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] file(String name) {
        File f = new File(dir, name);
        try {
            return name.contains("/") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
