/*
 * Keeps received Umeng push messages in a lazily created singleton and persists them as a set of
 * JSON strings in ClingSharedPreferenceUtil under the key TAG. Each message is wrapped in a
 * PushItem whose CustomPayload is parsed from the message's custom JSON. The messages set is the
 * source; items is derived from it and rebuilt whenever messages are reloaded or removed.
 * addMessage and removeItems change both sets and rewrite storage, and hasActiveItem answers
 * queries from items.
 */
package com.tortavia.cling.push;

import com.google.gson.GsonBuilder;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.json.JsonUtil;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageStore {
    /**
     * Created on the first getInstance call, which is also when stored messages are read.
     */
    private static PushMessageStore instance;
    // log tag, also the key of the stored message set
    private static String TAG = "a";
    private Set<UMessage> messages;
    /**
     * Holds one PushItem per message, so payload lookups need no JSON parsing.
     */
    private Set<PushItem> items;

    private PushMessageStore() {
        LogUtil.registerTag(TAG);
        items = new HashSet<PushItem>();
        messages = new HashSet<UMessage>();
        // Both sets must be allocated before loading, since loading adds to messages and clears
        // items.
        loadFromStorage();
    }

    public static PushMessageStore getInstance() {
        if (instance == null) {
            instance = new PushMessageStore();
        }
        return instance;
    }

    /**
     * Returns null for a null map or when UMessage construction throws JSONException.
     */
    private UMessage messageFromMap(Map<String, Object> map) {
        UMessage result = null;
        if (map != null) {
            try {
                result = new UMessage(new JSONObject(map));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void addMessageFromJson(String json) {
        if (json != null) {
            Map<String, Object> map = jsonToMap(json);
            if (map != null) {
                UMessage msg = messageFromMap(map);
                messages.add(msg);
            }
        }
    }

    /**
     * Clears items first; only a non-null stored set is parsed string by string, after which items
     * is rebuilt.
     */
    private void loadMessages(Set<String> array) {
        items.clear();
        if (array != null) {
            for (String elem : array) {
                addMessageFromJson(elem);
            }
            rebuildItems();
        }
    }

    /**
     * Linear scan returning the first item whose payload type and id both match, or null when none
     * does; HashSet order decides which match is found first.
     */
    private PushItem findItem(int type, int id) {
        PushItem res = null;
        Iterator<PushItem> itr = items.iterator();
        while (itr.hasNext()) {
            PushItem ele = itr.next();
            if (ele.payload.id == id && ele.payload.type == type) {
                res = ele;
                break;
            }
        }
        return res;
    }

    /**
     * A null map yields null, which saveToStorage stores as a set element like any other string.
     */
    private String toJson(Map<String, Object> map) {
        if (map != null) {
            GsonBuilder gson = new GsonBuilder();
            gson.enableComplexMapKeySerialization();

            return gson.create().toJson(map);
        }
        return null;
    }

    /**
     * Lays out the message's fields as top-level msg_id, display_type, alias (empty string when
     * null), random_min and extra, plus a nested "body" map. The "body" map carries the display
     * fields and custom, so the saved string can go back through jsonToMap and messageFromMap at
     * load.
     */
    private Map<String, Object> messageToMap(UMessage message) {
        Map<String, Object> res = null;
        if (message != null) {
            res = new HashMap<String, Object>();
            res.put("msg_id", message.msg_id);
            res.put("display_type", message.display_type);
            res.put("alias", message.alias != null ? message.alias : "");
            res.put("random_min", message.random_min);
            res.put("extra", message.extra);

            Map<String, Object> msgval = new HashMap<String, Object>();
            msgval.put("ticker", message.ticker);
            msgval.put("title", message.title);
            msgval.put("text", message.text);
            msgval.put("play_vibrate", message.play_vibrate);
            msgval.put("play_lights", message.play_lights);
            msgval.put("play_sound", message.play_sound);
            msgval.put("screen_on", message.screen_on);
            msgval.put("after_open", message.after_open);
            msgval.put("custom", message.custom);
            msgval.put("builder_id", message.builder_id);

            res.put("body", msgval);
        }

        return res;
    }

    /**
     * Returns null for null input or when the line is not valid JSON; JsonUtil.fillMap copies the
     * parsed object into the new map.
     */
    private Map<String, Object> jsonToMap(String line) {
        Map<String, Object> map = null;
        if (line != null) {
            try {
                JSONObject jobj = new JSONObject(line);
                map = new HashMap<String, Object>();
                JsonUtil.fillMap(jobj, map, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Discards every item and creates a fresh PushItem per message, so payloads are parsed again
     * from custom.
     */
    private void rebuildItems() {
        items.clear();
        if (messages != null) {
            Iterator<UMessage> itr = messages.iterator();
            while (itr.hasNext()) {
                UMessage ele = itr.next();
                PushItem pitem = new PushItem(ele);
                items.add(pitem);
            }
        }
    }

    private void loadFromStorage() {
        loadMessages(ClingSharedPreferenceUtil.getInstance().getStringSet(TAG));
    }

    /**
     * Writes the whole set each time, replacing the previous value under TAG; identical JSON
     * strings collapse into one entry.
     */
    private void saveToStorage() {
        if (messages != null) {
            Set<String> array = new HashSet<String>();
            Iterator<UMessage> itr = messages.iterator();
            while (itr.hasNext()) {
                Object obj = itr.next();
                array.add(toJson(messageToMap((UMessage) obj)));
            }
            ClingSharedPreferenceUtil.getInstance().putStringSet(TAG, array);
        }
    }

    /**
     * Removes matching items and their messages until none match, then rebuilds and saves. For
     * example, two messages whose custom has type 1 and data.id 7 are both removed by
     * removeItems(1, 7).
     */
    public void removeItems(int type, int id) {
        PushItem item;
        while ((item = findItem(type, id)) != null) {
            items.remove(item);
            messages.remove(item.message);
        }
        rebuildItems();
        saveToStorage();
    }

    /**
     * A null message is ignored; otherwise the message and its item are added and the whole set is
     * saved at once.
     */
    public void addMessage(UMessage msg) {
        if (msg != null) {
            messages.add(msg);
            PushItem item = new PushItem(msg);
            items.add(item);
            saveToStorage();
        }
    }

    /**
     * True when any item's payload has type 1 and the given id; null items or payloads are
     * skipped.
     */
    public boolean hasActiveItem(int id) {
        Set<PushItem> pitems = items;
        if (pitems != null) {
            Iterator<PushItem> itr = pitems.iterator();
            while (itr.hasNext()) {
                PushItem item = itr.next();
                if (item != null && item.payload != null) {
                    if (item.payload.type == 1 && item.payload.id == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Parses custom JSON: the top-level "type" and, when "data" is present, its id, version and
     * extid. Fields keep 0 or null when custom is null, empty or not valid JSON.
     */
    private class CustomPayload {
        public int type;
        public int id;
        public String version;
        public int extId;

        public CustomPayload(String custom) {

            if (custom != null && custom.length() > 0) {
                try {
                    JSONObject jobj = new JSONObject(custom);
                    Map<String, Object> map = new HashMap<String, Object>();
                    JsonUtil.fillMap(jobj, map, null);
                    type = ClingCommonUtil.getInt(map, "type");
                    Object dataMap = map.get("data");
                    if (dataMap != null) {
                        map = (Map<String, Object>) dataMap;
                        id = ClingCommonUtil.getInt(map, "id");
                        version = ClingCommonUtil.getString(map, "version");
                        extId = ClingCommonUtil.getInt(map, "extid");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pairs a message with its parsed payload; the payload stays null when the message is null.
     */
    private class PushItem {

        public UMessage message;
        public CustomPayload payload;

        public PushItem(UMessage message) {
            this.message = message;
            if (message != null)
                payload = new CustomPayload(message.custom);
        }
    }
}
