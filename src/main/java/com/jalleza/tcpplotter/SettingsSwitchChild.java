package com.jalleza.tcpplotter;

// Sub-class for switch child settings
class SettingsSwitchChild extends SettingsChild {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // SettingsSwitchChild
    //
    // Sub-class of SettingsChild. Adds a switch control to the basic child. The switch sets the
    // enable state of up to a specified number of sibling child settings and is linked to up to
    // a specified number of 'radio switch' siblings.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    boolean state = false; // state of the switch
    /**
     * Only the first numEnableSiblings slots are filled; the remaining slots stay null.
     */
    SettingsChild enableSiblings[] = null; // child settings to be enabled/disabled with a change in
    int numEnableSiblings = 0;             // the state of the switch
    int maxNumEnableSiblings = 0;
    /**
     * Only the first numRadioSiblings slots are filled.
     */
    SettingsChild radioSiblings[] = null;  // switches that act as radio buttons together with
    int numRadioSiblings = 0;              // this switch
    int maxNumRadioSiblings = 0;


    //////////////////////////////////////////////////////////////////////////////////////////////////
    // SettingsSwitchChild()
    //
    // Constructor takes:
    //     name          - name
    //     id            - id
    //     state         - state of the switch
    //     maxNumEnableS - maximum number of sibling settings to be enabled/disabled with this
    //                     switch's state
    //     maxNumRadioS  - maximum number of radio sibling switches
    //////////////////////////////////////////////////////////////////////////////////////////////////

    SettingsSwitchChild(String name, int id, boolean state, int maxNumEnableS, int maxNumRadioS) {

        // state is set before any sibling can be added, so siblings copy the initial switch state.
        super(name, id);
        this.state = state;

        // instantiate the array of sibling settings whose enable state follows this switch's state
        if (maxNumEnableS > 0) {
            // With a maximum of 0 the array stays null and its max stays 0, so any add call throws
            // IndexOutOfBoundsException rather than NullPointerException.
            enableSiblings = new SettingsChild[maxNumEnableS];
            maxNumEnableSiblings = maxNumEnableS;
        }

        // instantiate the array of radio sibling switches
        if (maxNumRadioS > 0) {
            radioSiblings = new SettingsChild[maxNumRadioS];
            maxNumRadioSiblings = maxNumRadioS;
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    // addEnableSibling()
    //
    // Add the passed SettingsChild to the array of enable siblings.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    void addEnableSibling(SettingsChild child) {
        // The sibling takes this switch's state only at the moment it is added.
        if (numEnableSiblings < maxNumEnableSiblings) {
            enableSiblings[numEnableSiblings] = child;
            numEnableSiblings++;
            // set the enable state to match that of this switch so siblings are initially set to
            // the same state
            child.enabled = state;
        }
        else {
            throw new IndexOutOfBoundsException("enableSiblings array not large enough.");
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    // addRadioSibling()
    //
    // Add the passed SettingsChild to the array of radio switch siblings.
    //////////////////////////////////////////////////////////////////////////////////////////////////

    void addRadioSibling(SettingsChild child) {
        // The link is one-way: the sibling does not get this switch added back. Duplicates are not
        // filtered, so adding the same child twice uses two slots.
        if (numRadioSiblings < maxNumRadioSiblings) {
            radioSiblings[numRadioSiblings] = child;
            numRadioSiblings++;
        }
        else {
            throw new IndexOutOfBoundsException("radioSiblings array not large enough.");
        }
    }

}
