package com.jalleza.tcpplotter;

/**
 * Supplies and takes the values that SettingsAdapter shows and changes.
 */
interface SettingsDataDelegate {

    boolean getBooleanValue(int valueId);
    void setBooleanValue(int valueId, boolean value);
    String getStringValue(int valueId);
    void setValueId(int valueId);
}
