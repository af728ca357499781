/*
 * String-keyed ArrayMap with typed getters over its values, which can come from another map, from
 * key/value arguments or from a Bundle. The getters cast stored values to the requested type and
 * fall back to a default only when the key is missing or maps to null. toString renders the whole
 * map as JSON through JsonUtils.
 */
package flipboard.model;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import flipboard.json.JsonUtils;

import java.util.List;
import java.util.Map;

/**
 * FLObject is a map with convenience methods for reading
 * flipboard data types.
 */
public class FLObject extends ArrayMap<String, Object> {
    public FLObject(ArrayMap<String, Object> map) {
        super(map);
    }

    public FLObject(Map map) {
        this();
        putAll(map);
    }

    public FLObject() {
    }

    public FLObject(Object... keyValuePairs) {
        // Arguments alternate key and value, so their count must be even, e.g. ("id", 7, "name",
        // "x") gives two entries; every key must be a String.
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            set((String) keyValuePairs[i], keyValuePairs[i + 1]);
        }
    }

    public FLObject(Bundle bundle) {
        // Skip null keys and null values.
        for (String k: bundle.keySet()) {
            if (k == null) {
                continue;
            }

            Object v = bundle.get(k);
            if (v != null) {
                set(k, v);
            }
        }
    }

    public String getString(String string) {
        return getString(string, null);
    }

    public String getString(String string, String defaultValue) {
        Object object = get(string);
        String s = defaultValue;
        // Strings are returned as stored, and any other non-null value becomes its JSON text, so
        // the default applies only to absent or null values.
        if (object != null) {
            if (object instanceof String) {
                s = (String)object;
            } else {
                s = JsonUtils.toJson(object);
            }
        }
        return s;
    }

    public boolean has(String key) {
        return containsKey(key);
    }

    public FLObject getObject(String key) {
        // Unchecked cast: a value of another type throws ClassCastException.
        return (FLObject) get(key);
    }

    public boolean getBoolean(String k, boolean defaultValue) {
        if (has(k) && get(k) != null) {
            // The stored value must be a Boolean; a string such as "true" throws
            // ClassCastException.
            return (Boolean) get(k);
        } else {
            return defaultValue;
        }
    }

    public boolean getBoolean(String k) {
        return getBoolean(k, false);
    }

    public void set(String key, Object object) {
        put(key, object);
    }

    public void set(String key, FLObject object) {
        put(key, object);
    }

    public void set(String key, String object) {
        put(key, object);
    }

    @SuppressWarnings("unchecked")
    public List<Map> getList(String key) {
        return (List<Map>) get(key);
    }

    public int getInt(String key) { return getInt(key, 0); }
    public int getInt(String key, int defaultValue) {
        // Any Number works and is narrowed by intValue, e.g. a Double 3.9 gives 3.
        Number n = (Number) get(key);
        if (n != null) {
            defaultValue = n.intValue();
        }
        return defaultValue;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    @Override
    public Object clone() {
        return new FLObject(this);
    }
}
