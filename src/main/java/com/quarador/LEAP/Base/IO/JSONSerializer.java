/*
 * Converts between JSON text and LEAP values through one shared Gson-backed instance. Serialize
 * builds a JSON tree with the recursive toJson, which turns EntityBean keys, arrays, collections
 * and maps into JSON and leaves other objects to Gson. DeSerialize parses text for an EntityBean
 * target with the recursive fromJson and hands every other target class straight to Gson. Parse
 * and conversion errors are swallowed, so callers see null instead of an exception.
 */
package com.quarador.LEAP.Base.IO;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.ResultSetMetaData;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;

/**
 * JSON text to and from LEAP objects. A JSON object becomes an {@link EntityBean}, an array of
 * objects an EntityBean[], an array of strings a String[], an integer an Integer. byte[] is
 * written as a Base64 string. Bad or empty input deserialises to null.
 */
public class JSONSerializer {

    private static final JSONSerializer INSTANCE = new JSONSerializer();
    private final Gson gson = new Gson();

    public static JSONSerializer getInstance() {
        return INSTANCE;
    }

    public String Serialize(Object value) {
        return toJson(value).toString();
    }

    public Object DeSerialize(String json, Class<?> cls) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            // Only the EntityBean target uses the custom tree walk. A top-level array or primitive
            // still parses, but gives null here because it is not a bean.
            if (cls == EntityBean.class) {
                Object value = fromJson(JsonParser.parseString(json));
                return value instanceof EntityBean ? value : null;
            }
            return gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof EntityBean) {
            EntityBean bean = (EntityBean) value;
            JsonObject object = new JsonObject();
            // Keys come from toResultSet in the bean's insertion order, so the JSON object keeps
            // that order; each value is converted recursively.
            for (ResultSetMetaData key : bean.toResultSet().getMetaData()) {
                object.add(key.getName(), toJson(bean.get(key.getName())));
            }
            return object;
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Character) {
            return new JsonPrimitive(String.valueOf(value));
        }
        // This is checked before the general array case; otherwise a byte[] would be written as an
        // array of numbers instead of one Base64 string.
        if (value instanceof byte[]) {
            return new JsonPrimitive(Base64.getEncoder().encodeToString((byte[]) value));
        }
        if (value.getClass().isArray()) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.add(toJson(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) {
                array.add(toJson(item));
            }
            return array;
        }
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.add(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        // Anything else, such as a plain Java object, goes through Gson's own reflection.
        return gson.toJsonTree(value);
    }

    private Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            EntityBean bean = new EntityBean();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                bean.set(entry.getKey(), fromJson(entry.getValue()));
            }
            return bean;
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            Object[] items = new Object[array.size()];
            // Both flags start true, so an empty array counts as all beans and becomes
            // EntityBean[0]. A mix such as [{}, "a"], or any null element, falls back to Object[].
            boolean allBeans = true, allStrings = true;
            for (int i = 0; i < items.length; i++) {
                items[i] = fromJson(array.get(i));
                allBeans &= items[i] instanceof EntityBean;
                allStrings &= items[i] instanceof String;
            }
            Class<?> type = allBeans ? EntityBean.class : allStrings ? String.class : Object.class;
            Object typed = Array.newInstance(type, items.length);
            // The copy into the typed array succeeds because the flags guarantee every element
            // fits the chosen component type.
            System.arraycopy(items, 0, typed, 0, items.length);
            return typed;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // Numbers narrow to the smallest type that fits: 42 gives Integer, 3000000000 gives
            // Long, and 1.5 or 1e30 gives Double, since intValueExact and longValueExact throw on
            // a fraction or on overflow.
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.intValueExact();
            } catch (ArithmeticException notInt) {
                try {
                    return number.longValueExact();
                } catch (ArithmeticException notLong) {
                    return number.doubleValue();
                }
            }
        }
        // Remaining primitives are JSON strings, returned as their text.
        return primitive.getAsString();
    }
}
