/*
 * Parses a push message where only "body" is required: if it is missing or not an object,
 * JSONException is thrown and UmengBaseIntentService drops the message; other absent fields become
 * null, 0 or false, except the play_ switches, which default to true.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for Umeng push (not served): a push message read from its JSON form, the top level
 * (msg_id, display_type, alias, random_min, extra) with the fields of its "body" object.
 */
public class UMessage {
    public String msg_id;
    public String display_type;
    public String alias;
    public int random_min;
    public Map<String, String> extra;

    public String ticker;
    public String title;
    public String text;
    public boolean play_vibrate;
    public boolean play_lights;
    public boolean play_sound;
    public boolean screen_on;
    public String after_open;
    public String custom;
    public int builder_id;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id", null);
        display_type = json.optString("display_type", null);
        alias = json.optString("alias", null);
        random_min = json.optInt("random_min");
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            extra = new HashMap<String, String>();
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, extras.getString(key));
            }
        }
        JSONObject body = json.getJSONObject("body");
        ticker = body.optString("ticker", null);
        title = body.optString("title", null);
        text = body.optString("text", null);
        play_vibrate = body.optBoolean("play_vibrate", true);
        play_lights = body.optBoolean("play_lights", true);
        play_sound = body.optBoolean("play_sound", true);
        screen_on = body.optBoolean("screen_on");
        after_open = body.optString("after_open", null);
        custom = body.optString("custom", null);
        builder_id = body.optInt("builder_id");
    }

    @Override
    public String toString() {
        return "UMessage{msg_id=" + msg_id + ", title=" + title + ", text=" + text + ", custom=" + custom + "}";
    }
}
