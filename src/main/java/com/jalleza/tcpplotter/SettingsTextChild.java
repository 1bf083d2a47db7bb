package com.jalleza.tcpplotter;

// Sub-class for editable text child settings
class SettingsTextChild extends SettingsChild {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // SettingsTextChild
    //
    // Sub-class of SettingsChild. Adds support for editing the setting in a separate screen.
    //
    // Attributes:
    //   editable       - whether or not this setting can be edited.
    //   editorActivity - the activity class that provides the editing screen.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    boolean editable = true;
    Class<?> editorActivity = null;


    //////////////////////////////////////////////////////////////////////////////////////////////////
    // SettingsTextChild()
    //
    // Constructor takes:
    //     name           - name
    //     id             - id
    //     editable       - whether this is editable or not
    //     editorActivity - Activity subclass class provides editing capability if editable
    //////////////////////////////////////////////////////////////////////////////////////////////////

    SettingsTextChild(String name, int id, boolean editable, Class<?> editorActivity) {

        super(name, id);
        // make sure the name ends with ":"
        if (!this.name.endsWith(":")) {
            this.name = this.name + ":";
        }
        this.editable = editable;
        // May be null, as for the non-editable TCP address row.
        this.editorActivity = editorActivity;
    }

}
