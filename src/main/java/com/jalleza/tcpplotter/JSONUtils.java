package com.jalleza.tcpplotter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Static JSON helpers. Only members that hold a value are listed, in the order they appear, so the
 * tag and value lists of one message pair up one to one. Nested objects are walked into.
 */
class JSONUtils {

    // Names of the value members, e.g. [name, time, altitude]. Null if the text is not a JSON
    // object.
    static LinkedList<String> getTagStringList(String text) {
        return getStringList(text, true);
    }

    // Values of the value members as text; numbers and booleans as org.json writes them. Null if
    // the text is not a JSON object.
    static LinkedList<String> getValueStringList(String text) {
        return getStringList(text, false);
    }

    private static LinkedList<String> getStringList(String text, boolean tags) {
        LinkedList<String> list = new LinkedList<>();
        try {
            addValues(list, null, new JSONObject(text), tags);
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    // Adds the name or text of each value in 'value'. Each item of an array is listed under the
    // array's name.
    private static void addValues(LinkedList<String> list, String name, Object value, boolean tags)
            throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                addValues(list, key, object.get(key), tags);
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                addValues(list, name, array.get(i), tags);
            }
        } else {
            list.add(tags ? name : value.toString());
        }
    }
}
