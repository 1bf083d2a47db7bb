/*
 * Data source for a value list: selects a value id and reads, sets, counts, lists and deletes
 * values stored under it.
 */
package com.jalleza.tcpplotter;

interface ValueDataDelegate
{
    int getValueId();
    void setValueId(int valueId);
    ValueTypeCache getValueTypeCache();
    String getStringValue(int valueId);
    void setStringValue(int valueId, String value);
    String getValueAtIndex(int valueId, int index);
    boolean deleteValueAtIndex(int valueId, int index);
    int getNumberOfValues(int valueId);
    boolean valueAtIndexCanBeDeleted(int valueId);
}
