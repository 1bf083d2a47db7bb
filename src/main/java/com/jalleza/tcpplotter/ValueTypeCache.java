package com.jalleza.tcpplotter;

/**
 * Describes each value the user can enter on the ValueScreen: its prompt, the text over the list
 * of values to choose from, its kind, its range and its flag. The flag is set only for the send
 * address, whose value must be an IPv4 or IPv6 address.
 */
class ValueTypeCache {

    enum Kind {
        INTEGER,
        DOUBLE,
        STRING
    }

    private static class ValueType {
        int id;
        String description;
        String chooseText;
        Kind kind;
        boolean flag;
        double min;
        double max;
    }

    private ValueType[] valueTypes = null;
    private int numValueTypes = 0; // How many value types in valueTypes[] currently

    /*
     * @param int capacity: The number of value types this cache can hold.
     */
    ValueTypeCache(int capacity) {
        this.valueTypes = new ValueType[capacity];
    }

    void addIntegerValueType(int id, String description, String chooseText, boolean flag, int min, int max) {
        this.addValueType(id, description, chooseText, Kind.INTEGER, flag, min, max);
    }
    void addDoubleValueType(int id, String description, String chooseText, boolean flag, double min, double max) {
        this.addValueType(id, description, chooseText, Kind.DOUBLE, flag, min, max);
    }
    // A string value has no range
    void addStringValueType(int id, String description, String chooseText, boolean flag) {
        this.addValueType(id, description, chooseText, Kind.STRING, flag, 0.0, 0.0);
    }

    // Getters for the value type with the given id, which must have been added
    String getDescription(int id) {return this.find(id).description;}
    String getChooseText(int id) {return this.find(id).chooseText;}
    Kind getKind(int id) {return this.find(id).kind;}
    boolean getFlag(int id) {return this.find(id).flag;}
    double getMin(int id) {return this.find(id).min;}
    double getMax(int id) {return this.find(id).max;}

    private void addValueType(int id, String description, String chooseText, Kind kind, boolean flag, double min, double max) {
        ValueType valueType = new ValueType();
        valueType.id = id;
        valueType.description = description;
        valueType.chooseText = chooseText;
        valueType.kind = kind;
        valueType.flag = flag;
        valueType.min = min;
        valueType.max = max;
        this.valueTypes[this.numValueTypes++] = valueType;
    }

    // Returns null when no value type has the id
    private ValueType find(int id) {
        ValueType found = null;
        for (int i = 0; i < this.numValueTypes && found == null; i++) {
            if (this.valueTypes[i].id == id) {found = this.valueTypes[i];}
        }
        return found;
    }
}
