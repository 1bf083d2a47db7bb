package com.jalleza.tcpplotter;

// SKELETON: to be written (issue 4)
class ValueTypeCache {
    ValueTypeCache(int capacity) { }
    void addIntegerValueType(int id, String description, String chooseText, boolean flag, int min, int max) { }
    void addDoubleValueType(int id, String description, String chooseText, boolean flag, double min, double max) { }
    void addStringValueType(int id, String description, String chooseText, boolean flag) { }
}
