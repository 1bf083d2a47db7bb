/*
 * Exercises ValueScreen, the editor for one setting, on top of a running DataScreen. Four string
 * settings are saved before and restored after each test because both tests write to the shared
 * DataModelMgr; open() picks the setting through the model's value id before building the screen.
 * Helpers fetch the prompt, field and history list by child index and confirm through the
 * keyboard's done action or Up, and assertRefused requires an invalid-value toast, an unchanged
 * setting and a screen that stays open.
 */
package com.jalleza.tcpplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ValueScreenTest {

    // Port, simulator speed, maximum points and send address: changed here, restored after
    private static final int[] IDS = {DataModelMgr.E_DT_TCP_LISTEN_PORT, DataModelMgr.E_DT_SIM_SPEED,
            DataModelMgr.E_DT_MAX_COORD, DataModelMgr.E_DT_TCP_SEND_ADDR};
    /**
     * Indexed like IDS: saved[i] holds the value of IDS[i] read in setUp.
     */
    private final String[] saved = new String[IDS.length];
    private DataScreen dataScreen;
    private DataModelMgr dm;

    @Before
    public void setUp() {
        dataScreen = Robolectric.buildActivity(DataScreen.class).setup().get();
        dm = DataModelMgr.getInstance();
        for (int i = 0; i < IDS.length; i++) saved[i] = dm.getStringValue(IDS[i]);
    }

    @After
    public void tearDown() {
        for (int i = 0; i < IDS.length; i++) dm.setStringValue(IDS[i], saved[i]);
        // Back at the data screen, as its onResume would make it, then leave through Exit
        AndroidUtils.getInstance().setActivity(dataScreen);
        Shadows.shadowOf(dataScreen).clickMenuItem(R.id.exit);
    }

    private ValueScreen open(int id) {
        // ValueScreen reads the setting to edit from the value id, so the id must be set before
        // the screen is built.
        dm.setValueId(id);
        return Robolectric.buildActivity(ValueScreen.class).setup().get();
    }

    private LinearLayout layout(ValueScreen vs) {
        return (LinearLayout) ((ViewGroup) vs.findViewById(android.R.id.content)).getChildAt(0);
    }

    private EditText field(ValueScreen vs) {
        // Child 0 of the content layout is the prompt, child 1 the edit field and child 3 the list
        // of earlier values.
        return (EditText) layout(vs).getChildAt(1);
    }

    // Confirms value with the keyboard's done action, or the Up arrow when up is set
    private void enter(ValueScreen vs, String value, boolean up) {
        field(vs).setText(value);
        if (up) Shadows.shadowOf(vs).clickMenuItem(android.R.id.home);
        else field(vs).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void assertRefused(ValueScreen vs, int id, String value, boolean up) {
        String before = dm.getStringValue(id);
        // Resetting the toasts makes the latest toast come from this entry only.
        ShadowToast.reset();
        enter(vs, value, up);
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        assertEquals(before, dm.getStringValue(id));
        assertFalse(vs.isFinishing());
    }

    @Test
    public void valuesAreCheckedBeforeStored() {
        ValueScreen vs = open(DataModelMgr.E_DT_TCP_LISTEN_PORT);
        assertEquals("Enter TCP port", ((TextView) layout(vs).getChildAt(0)).getText().toString());
        assertEquals(dm.getStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT), field(vs).getText().toString());
        // 70000 is above the largest TCP port, 65535.
        assertRefused(vs, DataModelMgr.E_DT_TCP_LISTEN_PORT, "70000", false);
        assertRefused(vs, DataModelMgr.E_DT_TCP_LISTEN_PORT, "abc", true);
        // A valid entry is stored as typed and closes the screen.
        enter(vs, "18094", false);
        assertEquals("18094", dm.getStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT));
        assertTrue(vs.isFinishing());

        vs = open(DataModelMgr.E_DT_SIM_SPEED);
        assertRefused(vs, DataModelMgr.E_DT_SIM_SPEED, "2000", false);
        // A decimal comma is accepted and reads back as 2.5 through Maths.s2d.
        enter(vs, "2,5", true);
        assertEquals(2.5, Maths.s2d(dm.getStringValue(DataModelMgr.E_DT_SIM_SPEED), false), 0.0);
        assertTrue(vs.isFinishing());

        vs = open(DataModelMgr.E_DT_TCP_SEND_ADDR);
        // An address with three parts is refused.
        assertRefused(vs, DataModelMgr.E_DT_TCP_SEND_ADDR, "1.2.3", false);
        enter(vs, "127.0.0.1", false);
        assertEquals("127.0.0.1", dm.getStringValue(DataModelMgr.E_DT_TCP_SEND_ADDR));
        assertTrue(vs.isFinishing());
    }

    @Test
    public void earlierValuesArePickedAndDeleted() {
        dm.setStringValue(DataModelMgr.E_DT_MAX_COORD, "300");
        dm.saveValues();
        dm.setStringValue(DataModelMgr.E_DT_MAX_COORD, "400");
        // Each save adds the current value to the history, newest at index 0, so 400 sits at 0 and
        // 300 at 1.
        dm.saveValues();
        ValueScreen vs = open(DataModelMgr.E_DT_MAX_COORD);
        ListView list = (ListView) layout(vs).getChildAt(3);
        // Running the pending main-thread work lets the list create its row views before
        // getChildAt.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Row 1 holds the value before the current one
        assertEquals("300", dm.getValueAtIndex(DataModelMgr.E_DT_MAX_COORD, 1));
        list.getChildAt(1).performClick();
        assertEquals("300", field(vs).getText().toString());

        // Delete mode shows each row's delete button, which removes that value
        int count = dm.getNumberOfValues(DataModelMgr.E_DT_MAX_COORD);
        Menu menu = Shadows.shadowOf(vs).getOptionsMenu();
        // The first options menu item switches the list into delete mode.
        Shadows.shadowOf(vs).clickMenuItem(menu.getItem(0).getItemId());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Row 1's delete button is found by the id row * 3 + 1, which is 4.
        list.getChildAt(1).findViewById(1 * 3 + 1).performClick();
        assertEquals(count - 1, dm.getNumberOfValues(DataModelMgr.E_DT_MAX_COORD));
        assertEquals("400", dm.getValueAtIndex(DataModelMgr.E_DT_MAX_COORD, 0));
        assertNotEquals("300", dm.getValueAtIndex(DataModelMgr.E_DT_MAX_COORD, 1));

        // Received tags are listed for a tag setting and cannot be deleted
        dm.setDataTags(new String[]{"Name", "Time", "Altitude"});
        vs = open(DataModelMgr.E_DT_X_TIME_TAG);
        // The screen for a tag setting has no options menu items at all, so it offers no delete
        // mode.
        assertEquals(0, Shadows.shadowOf(vs).getOptionsMenu().size());
    }
}
