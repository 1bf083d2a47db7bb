package com.jalleza.tcpplotter;

import android.os.Bundle;

public class SettingsScreen extends Screen {

    private SettingsView settingsView = null;


    /**
     * createScreen must run here, before onStart, because onStart calls settingsView.onStart and
     * settingsView is only assigned inside createScreen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        createScreen();

        // enable Up navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * onStart runs on first display and again on return from a ValueScreen editor, so this is
     * where values edited there become visible in the list.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // update data views of any group for which data can have changed
        settingsView.onStart();
    }


    /**
     * Values are saved each time this screen stops, which includes opening a ValueScreen editor as
     * well as leaving settings, so saving does not wait for the screen to be destroyed.
     */
    @Override
    protected void onStop() {
        DataModelMgr.getInstance().saveValues();
        super.onStop();
    }


    /**
     * Builds the whole settings list. For each switch, the two arguments after the id equal the
     * number of addSwitchEnableSibling and addSwitchRadioSibling calls made for it below. For
     * example, read-via-TCP takes 2 and 1 for its address and port rows and the simulator switch.
     * SettingsSwitchChild sizes its sibling arrays from such counts and throws
     * IndexOutOfBoundsException when one is exceeded, so a new sibling link needs its count raised
     * too.
     */
    private void createScreen() {

        // make a view container
        settingsView = new SettingsView(this, 7);

        // set the data delegate
        settingsView.listAdapter.dataDelegate = DataModelMgr.getInstance();

        // set group and child text and switch properties
        settingsView.listAdapter.setGroupTextDims(getResources().getDimension(R.dimen.ss_list_group_text_size),
                getResources().getDimensionPixelSize(R.dimen.ss_list_group_x_margin),
                getResources().getDimensionPixelSize(R.dimen.ss_list_group_y_margin));
        settingsView.listAdapter.setChildTextDims(getResources().getDimension(R.dimen.ss_list_child_text_size),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_x_margin),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_y_margin));
        settingsView.listAdapter.setCaretTextDims(getResources().getDimension(R.dimen.ss_list_caret_text_size),
                getResources().getDimensionPixelSize(R.dimen.ss_list_caret_x_margin));
        settingsView.listAdapter.setSwitchDims(getResources().getDimensionPixelSize(R.dimen.ss_list_child_swl_y_margin),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_x_margin),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_sw_y_margin));

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Build the view
        //   Define groups with the number of children they hold and add the children under each
        //   group, each with a unique id.
        //////////////////////////////////////////////////////////////////////////////////////////////

        // input
        settingsView.listAdapter.addGroup(getResources().getString(R.string.input), 5);
        int readViaTCPSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.read_via_tcp),
                1, 2, 1);
        int readViaTCPAddrTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.tcp_addr),
                3, false, null);
        int readViaTCPPortTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.tcp_port),
                4, true, ValueScreen.class);
        // The enable links make the address and port rows take the switch's state when they are
        // added.
        settingsView.listAdapter.addSwitchEnableSibling(readViaTCPSwitchChild, readViaTCPAddrTextChild);
        settingsView.listAdapter.addSwitchEnableSibling(readViaTCPSwitchChild, readViaTCPPortTextChild);
        int simulatorSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.simulator),
                2, 1, 1);
        int simSpeedTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.sim_speed),
                5, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(simulatorSwitchChild, simSpeedTextChild);
        // Radio links are one-way, because addRadioSibling only fills the calling switch's own
        // array. Each pair is therefore added in both directions.
        settingsView.listAdapter.addSwitchRadioSibling(readViaTCPSwitchChild, simulatorSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(simulatorSwitchChild, readViaTCPSwitchChild);

        // data
        settingsView.listAdapter.addGroup(getResources().getString(R.string.data), 13);
        // Ids need not follow the order in which children are added. Each must stay unique across
        // all groups, not only within its group.
        settingsView.listAdapter.addTextChild(getResources().getString(R.string.data_name_tag),
                7, true, ValueScreen.class);
        int xTimeSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.x_time),
                8, 1, 3);
        int timeTagTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.time_tag),
                12, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(xTimeSwitchChild, timeTagTextChild);
        int xGeogSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.x_geog),
                9, 2, 3);
        int latTagTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.lat_tag),
                13, true, ValueScreen.class);
        int lonTagTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.lon_tag),
                14, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(xGeogSwitchChild, latTagTextChild);
        settingsView.listAdapter.addSwitchEnableSibling(xGeogSwitchChild, lonTagTextChild);
        int xGridSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.x_grid),
                10, 2, 3);
        int eTagTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.e_tag),
                15, true, ValueScreen.class);
        int nTagTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.n_tag),
                16, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(xGridSwitchChild, eTagTextChild);
        settingsView.listAdapter.addSwitchEnableSibling(xGridSwitchChild, nTagTextChild);
        int xDistSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.x_dist),
                11, 1, 3);
        int distTagTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.dist_tag),
                17, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(xDistSwitchChild, distTagTextChild);
        // This switch has no enable or radio siblings, so its counts are 0 and 0.
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.y_dist),
                18, 0, 0);
        settingsView.listAdapter.addTextChild(getResources().getString(R.string.y_tag),
                19, true, ValueScreen.class);
        // Each of the four x-axis switches lists the other three, hence twelve calls and a radio
        // count of 3 for each of them.
        settingsView.listAdapter.addSwitchRadioSibling(xTimeSwitchChild, xGeogSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(xTimeSwitchChild, xGridSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(xTimeSwitchChild, xDistSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(xGeogSwitchChild, xTimeSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(xGeogSwitchChild, xGridSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(xGeogSwitchChild, xDistSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(xGridSwitchChild, xTimeSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(xGridSwitchChild, xGeogSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(xGridSwitchChild, xDistSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(xDistSwitchChild, xTimeSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(xDistSwitchChild, xGeogSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(xDistSwitchChild, xGridSwitchChild);

        // display
        settingsView.listAdapter.addGroup(getResources().getString(R.string.display), 5);
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.show_title),
                34, 0, 0);
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.show_x_axis),
                32, 0, 0);
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.show_y_axis),
                33, 0, 0);
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.show_name),
                31, 0, 0);
        settingsView.listAdapter.addTextChild(getResources().getString(R.string.max_points),
                30, true, ValueScreen.class);

        // symbols
        settingsView.listAdapter.addGroup(getResources().getString(R.string.symbols), 2);
        int crossSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.cross),
                20, 0, 1);
        int dotSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.dot),
                21, 0, 1);
        settingsView.listAdapter.addSwitchRadioSibling(crossSwitchChild, dotSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(dotSwitchChild, crossSwitchChild);

        // visibility
        settingsView.listAdapter.addGroup(getResources().getString(R.string.visibility), 6);
        int allVisibleSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.all_visible),
                26, 0, 2);
        int followDatasetSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.follow_plot),
                27, 1, 2);
        int followPlotDataNameTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.data_name),
                29, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(followDatasetSwitchChild, followPlotDataNameTextChild);
        int followNoneSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.follow_none),
                28, 0, 2);
        // Three-way choice: each switch lists the other two, matching the radio count of 2 given
        // to each. Only follow-plot gates a row, the data name.
        settingsView.listAdapter.addSwitchRadioSibling(allVisibleSwitchChild, followDatasetSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(allVisibleSwitchChild, followNoneSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(followDatasetSwitchChild, allVisibleSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(followDatasetSwitchChild, followNoneSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(followNoneSwitchChild, allVisibleSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(followNoneSwitchChild, followDatasetSwitchChild);

        // units
        settingsView.listAdapter.addGroup(getResources().getString(R.string.units), 3);
        int metricSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.metric_units),
                35, 0, 2);
        int usSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.us_units),
                36, 0, 2);
        int ukSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.uk_units),
                37, 0, 2);
        // Same three-way pattern as visibility. No units switch gates any row.
        settingsView.listAdapter.addSwitchRadioSibling(metricSwitchChild, usSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(metricSwitchChild, ukSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(usSwitchChild, metricSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(usSwitchChild, ukSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(ukSwitchChild, metricSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(ukSwitchChild, usSwitchChild);

        // output
        settingsView.listAdapter.addGroup(getResources().getString(R.string.output), 3);
        // Two enable siblings and no radio siblings: this switch only gates its address and port
        // rows and is not grouped with any other switch.
        int sendViaUDPSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.send_data_via_tcp),
                38, 2, 0);
        int sendViaUDPAddrTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.tcp_addr),
                39, true, ValueScreen.class);
        int sendViaUDPPortTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.tcp_port),
                40, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(sendViaUDPSwitchChild, sendViaUDPAddrTextChild);
        settingsView.listAdapter.addSwitchEnableSibling(sendViaUDPSwitchChild, sendViaUDPPortTextChild);

        // add the view container to the screen
        setContentView(settingsView);
    }

};
