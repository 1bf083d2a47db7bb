/*
 * Drives SettingsScreen's expandable list on top of a running DataScreen. Before each test the
 * shared DataModelMgr is put in TCP input and time X mode; row() then lays the list out and
 * fetches a row view by group and child, and the helpers read its label, value and switch by child
 * index. The tests check that turning on one switch of an exclusive pair turns its partner off and
 * swaps which rows are greyed, and that a click opens ValueScreen for an enabled, editable row but
 * not for a greyed or non-editable one.
 */
package com.jalleza.tcpplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private DataScreen dataScreen;
    private SettingsScreen settingsScreen;
    private SettingsView settingsView;
    private DataModelMgr dataModel;

    // Start as the app does, put the input and x axis switches in their default states and open
    // the settings screen.
    @Before
    public void openSettings() {
        dataScreen = Robolectric.buildActivity(DataScreen.class).setup().get();
        dataModel = DataModelMgr.getInstance();
        dataModel.setBooleanValue(DataModelMgr.E_DT_SIM, false);
        dataModel.setBooleanValue(DataModelMgr.E_DT_TCP, true);
        dataModel.setBooleanValue(DataModelMgr.E_DT_X_GEOG, false);
        dataModel.setBooleanValue(DataModelMgr.E_DT_X_TIME, true);
        settingsScreen = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        // The activity's content frame holds SettingsView as its first child.
        settingsView = (SettingsView) ((ViewGroup) settingsScreen.findViewById(android.R.id.content)).getChildAt(0);
    }

    // Menu Exit stops the simulator and frees the TCP port.
    @After
    public void exit() {
        Shadows.shadowOf(dataScreen).clickMenuItem(R.id.exit);
    }

    // Lays the list out and returns the row shown for the passed group and child (-1: group row).
    private ViewGroup row(int group, int child) {
        // An exact 3000 px height lets the expanded rows fit, since a list only creates views for
        // rows within its height; otherwise getChildAt could return null.
        settingsView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        settingsView.layout(0, 0, 800, 3000);
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        // getChildAt counts only the attached views, so the flat list position is shifted by the
        // first visible position.
        return (ViewGroup) settingsView.getChildAt(settingsView.getFlatListPosition(packed)
                - settingsView.getFirstVisiblePosition());
    }

    private static String text(ViewGroup row, int i) { return ((TextView) row.getChildAt(i)).getText().toString(); }
    /**
     * A row counts as greyed when its label's text colour is exactly Color.GRAY.
     */
    private static boolean greyed(ViewGroup row) { return ((TextView) row.getChildAt(0)).getCurrentTextColor() == Color.GRAY; }
    /**
     * Row layouts put the label at child 0 and the value or switch at child 1.
     */
    private static Switch switchOf(ViewGroup row) { return (Switch) row.getChildAt(1); }

    @Test
    public void simulatorOnTurnsTcpOffAndSwapsEnabledRows() {
        assertEquals(7, settingsView.listAdapter.getGroupCount());
        assertEquals(4, settingsView.listAdapter.getChildrenCount(4)); // Visibility, declared with 6
        settingsView.expandGroup(0);
        // In group 0, child 0 is the TCP switch, on from setup, and child 4 the simulator speed,
        // greyed while the simulator is off.
        assertTrue(switchOf(row(0, 0)).isChecked());
        assertEquals("TCP port:", text(row(0, 2), 0));
        assertEquals(dataModel.getStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT), text(row(0, 2), 1));
        assertFalse(greyed(row(0, 2)));
        assertTrue(greyed(row(0, 4)));

        // The click updates both shared values and the redrawn rows: TCP's switch unchecks and the
        // greyed rows swap.
        switchOf(row(0, 3)).performClick(); // Simulator on
        assertTrue(dataModel.getBooleanValue(DataModelMgr.E_DT_SIM));
        assertFalse(dataModel.getBooleanValue(DataModelMgr.E_DT_TCP));
        assertTrue(switchOf(row(0, 3)).isChecked());
        assertFalse(switchOf(row(0, 0)).isChecked());
        assertTrue(greyed(row(0, 2)));
        assertFalse(greyed(row(0, 4)));

        Shadows.shadowOf(settingsScreen).clickMenuItem(android.R.id.home); // Up, back to the plot
        assertTrue(settingsScreen.isFinishing());
    }

    @Test
    public void lonLatTurnsTimeOff() {
        settingsView.expandGroup(1);
        assertNotEquals(text(row(0, -1), 1), text(row(1, -1), 1)); // caret: closed, open
        assertTrue(switchOf(row(1, 1)).isChecked());
        assertTrue(greyed(row(1, 4)));

        // In group 1, child 1 is the time switch and child 3 the lon/lat switch; each mode greys
        // the tag row that belongs to the other.
        switchOf(row(1, 3)).performClick(); // X lon/lat on
        assertTrue(dataModel.getBooleanValue(DataModelMgr.E_DT_X_GEOG));
        assertFalse(dataModel.getBooleanValue(DataModelMgr.E_DT_X_TIME));
        assertFalse(switchOf(row(1, 1)).isChecked());
        assertTrue(greyed(row(1, 2)));  // time tag
        assertFalse(greyed(row(1, 4))); // lat tag
    }

    @Test
    public void enabledEditableRowStartsEditorOthersNothing() {
        settingsView.expandGroup(0);
        // Launch intents already queued by DataScreen are dropped so the next one read comes from
        // the row click.
        Shadows.shadowOf(settingsScreen).clearNextStartedActivities(); // DataScreen's permission requests
        row(0, 2).performClick(); // TCP port
        assertEquals(new ComponentName(settingsScreen, ValueScreen.class),
                Shadows.shadowOf(settingsScreen).getNextStartedActivity().getComponent());
        // The click also stores the edited setting's id as the model's value id, which ValueScreen
        // reads when it opens.
        assertEquals(DataModelMgr.E_DT_TCP_LISTEN_PORT, dataModel.getValueId());

        row(0, 4).performClick(); // simulator speed, greyed
        row(0, 1).performClick(); // TCP address, not editable
        assertNull(Shadows.shadowOf(settingsScreen).getNextStartedActivity());
        // Neither ignored click starts an activity or overwrites the value id left by the port
        // row.
        assertEquals(DataModelMgr.E_DT_TCP_LISTEN_PORT, dataModel.getValueId());
    }
}
