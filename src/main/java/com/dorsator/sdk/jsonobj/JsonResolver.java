package com.dorsator.sdk.jsonobj;

import com.dorsator.sdk.SDKUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the JsonNode fields of a class from JSON text: strings, booleans, ints, nested objects
 * and lists of them. A member that is absent or null leaves the field as initialised.
 */
public class JsonResolver {

    /**
     * Returns null when the text is null or cannot be read into the class.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            return fill(new JSONObject(json.trim()), cls);
        } catch (Exception e) {
            SDKUtil.log("json error: " + e);
            return null;
        }
    }

    private static <T> T fill(JSONObject obj, Class<T> cls) throws Exception {
        T target = cls.newInstance();
        for (Field field : cls.getFields()) {
            JsonNode node = field.getAnnotation(JsonNode.class);
            if (node == null || obj.isNull(node.key())) {
                continue;
            }
            field.set(target, value(obj.get(node.key()), field.getType(), field.getGenericType()));
        }
        return target;
    }

    private static Object value(Object raw, Class<?> type, Type genericType) throws Exception {
        if (type == String.class) {
            return raw.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            return raw instanceof Boolean ? raw : Boolean.valueOf(raw.toString());
        }
        if (type == int.class || type == Integer.class) {
            return raw instanceof Number ? ((Number) raw).intValue() : Integer.valueOf(raw.toString().trim());
        }
        if (List.class.isAssignableFrom(type)) {
            Type itemType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) raw;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.isNull(i) ? null : value(array.get(i), (Class<?>) itemType, itemType));
            }
            return list;
        }
        return fill((JSONObject) raw, type);
    }
}
