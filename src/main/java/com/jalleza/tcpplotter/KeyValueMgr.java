package com.jalleza.tcpplotter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Keeps, for each key, the most recent values set for it, most recent first, in the app's
 * SharedPreferences named after the app. A key's list is stored as a count under key + "#n" and
 * one string per value under key + "#" + index, so a value may hold any characters. Lists are read
 * from and written to the preferences on each call, so another KeyValueMgr of the same name sees
 * the same values. A null key has no values and stores nothing.
 */
class KeyValueMgr {

    private String appName = null;
    private int maxValuesPerKey = 0;

    KeyValueMgr(String appName, int maxValuesPerKey) {
        this.appName = appName;
        this.maxValuesPerKey = maxValuesPerKey;
    }

    String getMostRecentValueForKey(String key) {
        return this.getValueForKeyAtIndex(key, 0);
    }

    /*
     * Makes value the most recent for key. An existing value is moved to the front, otherwise the
     * oldest values are dropped past maxValuesPerKey.
     * @param int n: 0 when a default is stored, 1 when a changed value is stored. Both are stored
     *               the same way.
     * @param boolean exists: true when key already holds value (see valueExists).
     */
    void setValueForKey(String key, String value, int n, boolean exists) {
        if (key != null) {
            ArrayList<String> values = this.getValues(key);
            if (exists) {values.remove(value);}
            values.add(0, value);
            while (values.size() > this.maxValuesPerKey) {values.remove(values.size() - 1);}
            this.putValues(key, values);
        }
    }

    boolean valueExists(String key, String value) {
        return this.getValues(key).contains(value);
    }

    int getNumberOfValues(String key) {
        return this.getValues(key).size();
    }

    // Index 0 is the most recent value. Returns null when there is no value at index.
    String getValueForKeyAtIndex(String key, int index) {
        ArrayList<String> values = this.getValues(key);
        return (index >= 0 && index < values.size()) ? values.get(index) : null;
    }

    boolean delValueForKeyAtIndex(String key, int index) {
        boolean deleted = false;
        ArrayList<String> values = this.getValues(key);
        if (index >= 0 && index < values.size()) {
            values.remove(index);
            this.putValues(key, values);
            deleted = true;
        }
        return deleted;
    }

    // The preferences are opened through the current activity, so one must be set in AndroidUtils
    private SharedPreferences getPreferences() {
        return AndroidUtils.getInstance().getActivity().getSharedPreferences(this.appName, Context.MODE_PRIVATE);
    }

    private ArrayList<String> getValues(String key) {
        ArrayList<String> values = new ArrayList<String>();
        if (key != null) {
            SharedPreferences preferences = this.getPreferences();
            int count = preferences.getInt(key + "#n", 0);
            for (int i = 0; i < count; i++) {
                values.add(preferences.getString(key + "#" + i, ""));
            }
        }
        return values;
    }

    // Replaces the stored list of key with values, removing entries past its new end
    private void putValues(String key, ArrayList<String> values) {
        SharedPreferences preferences = this.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        int oldCount = preferences.getInt(key + "#n", 0);
        for (int i = values.size(); i < oldCount; i++) {
            editor.remove(key + "#" + i);
        }
        for (int i = 0; i < values.size(); i++) {
            editor.putString(key + "#" + i, values.get(i));
        }
        editor.putInt(key + "#n", values.size());
        editor.apply();
    }
}
