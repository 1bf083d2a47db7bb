package com.jalleza.tcpplotter;

// SKELETON: to be written (issue 5)
class KeyValueMgr {
    KeyValueMgr(String appName, int maxValuesPerKey) { }
    String getMostRecentValueForKey(String key) { return null; }
    void setValueForKey(String key, String value, int n, boolean exists) { }
    boolean valueExists(String key, String value) { return false; }
    int getNumberOfValues(String key) { return 0; }
    String getValueForKeyAtIndex(String key, int index) { return null; }
    boolean delValueForKeyAtIndex(String key, int index) { return false; }
}
