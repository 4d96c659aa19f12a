package com.quarador.LEAP.Base.Objects;

import com.quarador.LEAP.Base.IO.JSONSerializer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The key/value record that every screen and request uses. A JSON object maps to an EntityBean,
 * an array of objects to EntityBean[], an array of strings to String[], an integer to Integer.
 */
public class EntityBean {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public EntityBean() {
    }

    public synchronized void set(String key, Object value) {
        values.put(key, value);
    }

    public void put(String key, Object value) {
        set(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized Object get(String key, Object def) {
        return values.containsKey(key) ? values.get(key) : def;
    }

    /**
     * The value as text, or null when absent. Numbers and booleans give their decimal form,
     * nested records and arrays their JSON.
     */
    public String getString(String key) {
        Object value = get(key);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return JSONSerializer.getInstance().Serialize(value);
    }

    public String getString(String key, String def) {
        String value = getString(key);
        return value == null ? def : value;
    }

    /** An absent value reads 0: callers read counts before they check restate. */
    public int getInt(String key) {
        Object value = get(key);
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(String.valueOf(value).trim());
    }

    /** The nested record itself (not a copy), or null. */
    public EntityBean getBean(String key) {
        Object value = get(key);
        return value instanceof EntityBean ? (EntityBean) value : null;
    }

    public EntityBean[] getBeans(String key) {
        Object value = get(key);
        if (value instanceof EntityBean[]) {
            return (EntityBean[]) value;
        }
        if (value instanceof Object[] && ((Object[]) value).length == 0) {
            return new EntityBean[0];
        }
        return null;
    }

    public synchronized ResultSet toResultSet() {
        ResultSetMetaData[] metaData = new ResultSetMetaData[values.size()];
        int i = 0;
        for (String key : values.keySet()) {
            metaData[i++] = new ResultSetMetaData(key);
        }
        return new ResultSet(metaData);
    }

    @Override
    public String toString() {
        return JSONSerializer.getInstance().Serialize(this);
    }
}
