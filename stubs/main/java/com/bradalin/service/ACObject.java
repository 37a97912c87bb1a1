/* Stand-in for the cloud SDK's ACObject: a key/value object carried in service messages and profiles. */
package com.bradalin.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ACObject {
    private final Map<String, Object> data = new HashMap<String, Object>();

    public ACObject() {
    }

    public ACObject put(String key, Object value) {
        data.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) data.get(key);
    }

    /**
     * null when the key is absent; other values as text.
     */
    public String getString(String key) {
        Object v = data.get(key);
        if (v == null) {
            return null;
        }
        return String.valueOf(v);
    }

    /**
     * Any number is converted; an absent key gives 0.
     */
    public long getLong(String key) {
        Object v = data.get(key);
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return Long.parseLong(v.toString());
    }

    public int getInt(String key) {
        Object v = data.get(key);
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return Integer.parseInt(v.toString());
    }

    public float getFloat(String key) {
        Object v = data.get(key);
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return ((Number) v).floatValue();
        }
        return Float.parseFloat(v.toString());
    }

    @SuppressWarnings("unchecked")
    public List<ACObject> getList(String key) {
        return (List<ACObject>) data.get(key);
    }

    public ACObject getACObject(String key) {
        return (ACObject) data.get(key);
    }

    public Set<String> getKeys() {
        return data.keySet();
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
