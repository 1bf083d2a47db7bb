/*
 * Builds the app's settings screen as an expandable list. onCreate fills a SettingsView's adapter
 * with seven groups of switch and text rows, each tied to a DataModelMgr value id, and links each
 * switch to the rows it enables and to the switches it excludes. DataModelMgr serves as the
 * adapter's data delegate, and its saveValues is called on every onStop. onStart re-expands the
 * group that SettingsAdapter's static lastExpandedGroup remembers and refreshes the rows. onCreate
 * must run before onStart, since settingsView is only built there.
 */
package com.jalleza.tcpplotter;

import android.os.Bundle;

public class SettingsScreen extends Screen {

    /**
     * Null until createScreen runs in onCreate; onStart dereferences it, which relies on Android
     * calling onCreate before onStart.
     */
    private SettingsView settingsView = null;


    /**
     * The whole list is rebuilt from DataModelMgr ids on every creation; savedInstanceState is
     * only handed to the superclass, not used to restore rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        createScreen();

        // enable Up navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Runs each time the screen becomes visible again, for example after an editor screen it
     * opened closes. SettingsView.onStart expands SettingsAdapter.lastExpandedGroup when it is 0
     * or more, then calls notifyDataSetChanged so the rows redraw with current values.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // update data views of any group for which data can have changed
        settingsView.onStart();
    }


    /**
     * saveValues is called before super.onStop on every stop, not once per change, so edits made
     * here or in editor screens opened from here are handed over when the screen stops.
     */
    @Override
    protected void onStop() {
        DataModelMgr.getInstance().saveValues();
        super.onStop();
    }


    /**
     * Order matters here. The adapter and its data delegate are set before any row is added.
     * Children follow the addGroup call they belong under. A child must be added before its
     * returned int can be used in addSwitchEnableSibling or addSwitchRadioSibling.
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
        // getDimension gives the text size as a float in pixels, while the margins use
        // getDimensionPixelSize, which rounds to a whole pixel count.
        settingsView.listAdapter.setChildTextDims(getResources().getDimension(R.dimen.ss_list_child_text_size),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_x_margin),
                getResources().getDimensionPixelSize(R.dimen.ss_list_child_y_margin));
        // The caret takes only a text size and an x margin, with no y margin.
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
        // The two trailing numbers match how many enable and radio siblings this switch is given
        // below: the address and port rows, and the simulator switch. SettingsSwitchChild throws
        // IndexOutOfBoundsException once more siblings are added than its maximum counts allow, so
        // keep these numbers in step when changing links.
        int readViaTCPSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.read_via_tcp),
                DataModelMgr.E_DT_TCP, 2, 1);
        // The listen address is added as not editable and with no editor class, unlike the other
        // text rows, which pass true and ValueScreen.
        int readViaTCPAddrTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.tcp_addr),
                DataModelMgr.E_DT_TCP_LISTEN_ADDR, false, null);
        int readViaTCPPortTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.tcp_port),
                DataModelMgr.E_DT_TCP_LISTEN_PORT, true, ValueScreen.class);
        // In SettingsSwitchChild, adding an enable sibling copies the switch's current state into
        // the row's enabled flag, so linked rows start out matching their switch.
        settingsView.listAdapter.addSwitchEnableSibling(readViaTCPSwitchChild, readViaTCPAddrTextChild);
        settingsView.listAdapter.addSwitchEnableSibling(readViaTCPSwitchChild, readViaTCPPortTextChild);
        int simulatorSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.simulator),
                DataModelMgr.E_DT_SIM, 1, 1);
        int simSpeedTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.sim_speed),
                DataModelMgr.E_DT_SIM_SPEED, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(simulatorSwitchChild, simSpeedTextChild);
        // Radio links are added one direction per call, so TCP lists the simulator and the
        // simulator lists TCP. This gives each of the two exactly one radio sibling, as their last
        // number 1 states.
        settingsView.listAdapter.addSwitchRadioSibling(readViaTCPSwitchChild, simulatorSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(simulatorSwitchChild, readViaTCPSwitchChild);

        // data
        settingsView.listAdapter.addGroup(getResources().getString(R.string.data), 13);
        // Thirteen rows follow for this group: the name tag, four x-axis switches with their tag
        // rows (1, 2, 2 and 1 tags), and the y-distance switch with its tag.
        settingsView.listAdapter.addTextChild(getResources().getString(R.string.data_name_tag),
                DataModelMgr.E_DT_DATA_NAME_TAG, true, ValueScreen.class);
        // Each x-axis switch declares 3 radio siblings because each of the four x-axis choices
        // lists the other three in the block of twelve addSwitchRadioSibling calls below.
        int xTimeSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.x_time),
                DataModelMgr.E_DT_X_TIME, 1, 3);
        int timeTagTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.time_tag),
                DataModelMgr.E_DT_X_TIME_TAG, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(xTimeSwitchChild, timeTagTextChild);
        int xGeogSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.x_geog),
                DataModelMgr.E_DT_X_GEOG, 2, 3);
        int latTagTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.lat_tag),
                DataModelMgr.E_DT_X_LAT_TAG, true, ValueScreen.class);
        int lonTagTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.lon_tag),
                DataModelMgr.E_DT_X_LON_TAG, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(xGeogSwitchChild, latTagTextChild);
        settingsView.listAdapter.addSwitchEnableSibling(xGeogSwitchChild, lonTagTextChild);
        int xGridSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.x_grid),
                DataModelMgr.E_DT_X_GRID, 2, 3);
        int eTagTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.e_tag),
                DataModelMgr.E_DT_X_E_TAG, true, ValueScreen.class);
        int nTagTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.n_tag),
                DataModelMgr.E_DT_X_N_TAG, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(xGridSwitchChild, eTagTextChild);
        settingsView.listAdapter.addSwitchEnableSibling(xGridSwitchChild, nTagTextChild);
        int xDistSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.x_dist),
                DataModelMgr.E_DT_X_DIST, 1, 3);
        int distTagTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.dist_tag),
                DataModelMgr.E_DT_X_DIST_TAG, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(xDistSwitchChild, distTagTextChild);
        // The y-distance switch has no enable or radio siblings (0, 0), so unlike the x-axis tags,
        // the tag row after it is not linked to it.
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.y_dist),
                DataModelMgr.E_DT_Y_DIST, 0, 0);
        settingsView.listAdapter.addTextChild(getResources().getString(R.string.y_tag),
                DataModelMgr.E_DT_Y_TAG, true, ValueScreen.class);
        // Four switches linked pairwise in both orders take 4 × 3 = 12 calls. Adding a fifth
        // choice means three calls from the new switch, one from each existing switch, and raising
        // every radio count from 3 to 4.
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
        // The display switches stand alone with no enable or radio siblings (0, 0), so each can be
        // set independently of the others.
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.show_title),
                DataModelMgr.E_DT_SHOW_TITLE, 0, 0);
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.show_x_axis),
                DataModelMgr.E_DT_SHOW_X_AXIS, 0, 0);
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.show_y_axis),
                DataModelMgr.E_DT_SHOW_Y_AXIS, 0, 0);
        settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.show_name),
                DataModelMgr.E_DT_SHOW_NAME, 0, 0);
        settingsView.listAdapter.addTextChild(getResources().getString(R.string.max_points),
                DataModelMgr.E_DT_MAX_COORD, true, ValueScreen.class);

        // symbols
        settingsView.listAdapter.addGroup(getResources().getString(R.string.symbols), 2);
        // Cross and dot form a two-way radio pair, so each declares 0 enable siblings and 1 radio
        // sibling.
        int crossSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.cross),
                DataModelMgr.E_DT_TRK_SYM_CROSS, 0, 1);
        int dotSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.dot),
                DataModelMgr.E_DT_TRK_SYM_DOT, 0, 1);
        settingsView.listAdapter.addSwitchRadioSibling(crossSwitchChild, dotSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(dotSwitchChild, crossSwitchChild);

        // visibility
        settingsView.listAdapter.addGroup(getResources().getString(R.string.visibility), 6);
        // All visible, follow plot and follow none form a three-way radio set, so each declares 2
        // radio siblings. Only follow plot has an enable sibling, the data-name row, hence its 1.
        int allVisibleSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.all_visible),
                DataModelMgr.E_DT_ALL_VISIBLE, 0, 2);
        int followPlotSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.follow_plot),
                DataModelMgr.E_DT_FOLLOW_PLOT, 1, 2);
        int followPlotDataNameTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.data_name),
                DataModelMgr.E_DT_DATA_NAME, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(followPlotSwitchChild, followPlotDataNameTextChild);
        int followNoneSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.follow_none),
                DataModelMgr.E_DT_STATIC, 0, 2);
        // Six calls give each of the three visibility switches both of the others as radio
        // siblings.
        settingsView.listAdapter.addSwitchRadioSibling(allVisibleSwitchChild, followPlotSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(allVisibleSwitchChild, followNoneSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(followPlotSwitchChild, allVisibleSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(followPlotSwitchChild, followNoneSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(followNoneSwitchChild, allVisibleSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(followNoneSwitchChild, followPlotSwitchChild);

        // units
        settingsView.listAdapter.addGroup(getResources().getString(R.string.units), 3);
        // The three unit systems exclude one another; each switch lists the other two in the six
        // calls below, matching its radio count of 2.
        int metricSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.metric_units),
                DataModelMgr.E_DT_METRIC_UNITS, 0, 2);
        int usSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.us_units),
                DataModelMgr.E_DT_US_UNITS, 0, 2);
        int ukSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.uk_units),
                DataModelMgr.E_DT_UK_UNITS, 0, 2);
        settingsView.listAdapter.addSwitchRadioSibling(metricSwitchChild, usSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(metricSwitchChild, ukSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(usSwitchChild, metricSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(usSwitchChild, ukSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(ukSwitchChild, metricSwitchChild);
        settingsView.listAdapter.addSwitchRadioSibling(ukSwitchChild, usSwitchChild);

        // output
        settingsView.listAdapter.addGroup(getResources().getString(R.string.output), 3);
        // The send switch has two enable siblings, its address and port rows, and no radio
        // siblings, so it has no radio link to the input switches.
        int sendViaTCPSwitchChild = settingsView.listAdapter.addSwitchChild(getResources().getString(R.string.send_data_via_tcp),
                DataModelMgr.E_DT_SEND_DATA, 2, 0);
        // Unlike the listen address in the input group, the send address is editable through
        // ValueScreen.
        int sendViaTCPAddrTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.tcp_addr),
                DataModelMgr.E_DT_TCP_SEND_ADDR, true, ValueScreen.class);
        int sendViaTCPPortTextChild = settingsView.listAdapter.addTextChild(getResources().getString(R.string.tcp_port),
                DataModelMgr.E_DT_TCP_SEND_PORT, true, ValueScreen.class);
        settingsView.listAdapter.addSwitchEnableSibling(sendViaTCPSwitchChild, sendViaTCPAddrTextChild);
        settingsView.listAdapter.addSwitchEnableSibling(sendViaTCPSwitchChild, sendViaTCPPortTextChild);

        // add the view container to the screen
        setContentView(settingsView);
    }

}
