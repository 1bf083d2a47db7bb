package com.jalleza.tcpplotter;

// SKELETON: to be written (issue 3)
class SettingsChild {
    String name = null;
    int id = 0;
    boolean enabled = true;
    SettingsChild(String name, int id) { this.name = name; this.id = id; }
}
