/*
 * Replacement for the publisher SDK's GameStorage: a save, values by key and the time it was
 * last changed.
 */
package com.fineboost.storage.m;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GameStorage {

    private final Map<String, Object> values = new HashMap<>();
    private long time;

    public GameStorage() {
    }

    /** A copy of another save, stamped with the given time. */
    public GameStorage(GameStorage from, long time) {
        values.putAll(from.values);
        this.time = time;
    }

    /** A save read back from toJson's text. */
    public GameStorage(String json) throws JSONException {
        JSONObject save = new JSONObject(json);
        JSONObject saved = save.getJSONObject("values");
        for (Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, saved.get(key));
        }
        time = save.getLong("time");
    }

    public String toJson() throws JSONException {
        return new JSONObject().put("time", time).put("values", new JSONObject(values)).toString();
    }

    public void set(String key, Object value) {
        values.put(key, value);
        time = System.currentTimeMillis();
    }

    public long getTime() {
        return time;
    }

    public String getStringValue(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean sameValues(GameStorage other) {
        return values.equals(other.values);
    }
}
