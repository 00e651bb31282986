package cn.com.dravavia.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Conversions between org.json and React Native maps and arrays.
 */
public class JsonConvert {

    public static WritableMap jsonToReact(JSONObject json) {
        WritableMap map = Arguments.createMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) map.putMap(key, jsonToReact((JSONObject) value));
            else if (value instanceof JSONArray) map.putArray(key, jsonToReact((JSONArray) value));
            else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) map.putInt(key, (Integer) value);
            else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof String) map.putString(key, (String) value);
            else map.putNull(key);
        }
        return map;
    }

    public static WritableArray jsonToReact(JSONArray json) {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.opt(i);
            if (value instanceof JSONObject) array.pushMap(jsonToReact((JSONObject) value));
            else if (value instanceof JSONArray) array.pushArray(jsonToReact((JSONArray) value));
            else if (value instanceof Boolean) array.pushBoolean((Boolean) value);
            else if (value instanceof Integer) array.pushInt((Integer) value);
            else if (value instanceof Number) array.pushDouble(((Number) value).doubleValue());
            else if (value instanceof String) array.pushString((String) value);
            else array.pushNull();
        }
        return array;
    }

    public static JSONObject reactToJSON(ReadableMap map) throws JSONException {
        JSONObject json = new JSONObject();
        ReadableMapKeySetIterator it = map.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (map.getType(key)) {
                case Map: json.put(key, reactToJSON(map.getMap(key))); break;
                case Array: json.put(key, reactToJSON(map.getArray(key))); break;
                case Boolean: json.put(key, map.getBoolean(key)); break;
                case Number: json.put(key, map.getDouble(key)); break;
                case String: json.put(key, map.getString(key)); break;
                default: json.put(key, JSONObject.NULL);
            }
        }
        return json;
    }

    public static JSONArray reactToJSON(ReadableArray array) throws JSONException {
        JSONArray json = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                case Map: json.put(reactToJSON(array.getMap(i))); break;
                case Array: json.put(reactToJSON(array.getArray(i))); break;
                case Boolean: json.put(array.getBoolean(i)); break;
                case Number: json.put(array.getDouble(i)); break;
                case String: json.put(array.getString(i)); break;
                default: json.put(JSONObject.NULL);
            }
        }
        return json;
    }
}
