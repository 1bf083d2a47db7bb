package com.jalleza.tcpplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class KeyValueMgrTest {

    private DataScreen dataScreen;
    private DataModelMgr dm;
    private String savedMaxPoints;
    private boolean savedMetric;

    @Before
    public void setUp() {
        dataScreen = Robolectric.buildActivity(DataScreen.class).setup().get();
        dm = DataModelMgr.getInstance();
        savedMaxPoints = dm.getStringValue(DataModelMgr.E_DT_MAX_COORD);
        savedMetric = dm.getBooleanValue(DataModelMgr.E_DT_METRIC_UNITS);
    }

    @After
    public void tearDown() {
        // The data model outlives the test: put back what was changed, then leave through Exit
        dm.setStringValue(DataModelMgr.E_DT_MAX_COORD, savedMaxPoints);
        dm.setBooleanValue(DataModelMgr.E_DT_METRIC_UNITS, savedMetric);
        dm.setBooleanValue(DataModelMgr.E_DT_US_UNITS, false);
        AndroidUtils.getInstance().setActivity(dataScreen);
        Shadows.shadowOf(dataScreen).clickMenuItem(R.id.exit);
    }

    // Exit saves the changed settings where a new KeyValueMgr of the app's name finds them, as a
    // new DataModelMgr would when the app starts again
    @Test
    public void changedSettingsAreKeptForNextStart() {
        dm.setStringValue(DataModelMgr.E_DT_MAX_COORD, "123");
        dm.saveValues();
        assertEquals("123", new KeyValueMgr("TCPPlotter", 10).getMostRecentValueForKey("MAXC"));

        dm.setBooleanValue(DataModelMgr.E_DT_METRIC_UNITS, false);
        dm.setBooleanValue(DataModelMgr.E_DT_US_UNITS, true);
        Shadows.shadowOf(dataScreen).clickMenuItem(R.id.exit);
        KeyValueMgr kvm = new KeyValueMgr("TCPPlotter", 10);
        assertEquals("YES", kvm.getMostRecentValueForKey("USUN"));
        assertEquals("NO", kvm.getMostRecentValueForKey("MEUN"));
        assertEquals("123", kvm.getMostRecentValueForKey("MAXC"));
    }

    @Test
    public void historyKeepsTenMostRecentOnce() {
        int id = DataModelMgr.E_DT_MAX_COORD;
        for (int i = 1; i <= 11; i++) {
            dm.setStringValue(id, Integer.toString(100 + i));
            dm.saveValues();
        }
        assertEquals(10, dm.getNumberOfValues(id));
        assertEquals("111", dm.getValueAtIndex(id, 0));
        assertEquals("102", dm.getValueAtIndex(id, 9));

        // An earlier value saved again moves to the front and does not stand twice
        dm.setStringValue(id, "105");
        dm.saveValues();
        assertEquals(10, dm.getNumberOfValues(id));
        assertEquals("105", dm.getValueAtIndex(id, 0));
        assertEquals("111", dm.getValueAtIndex(id, 1));
        assertEquals("102", dm.getValueAtIndex(id, 9));

        // Deleting by index removes that entry, also for the next start
        assertTrue(dm.deleteValueAtIndex(id, 1));
        assertFalse(dm.deleteValueAtIndex(id, 9));
        KeyValueMgr kvm = new KeyValueMgr("TCPPlotter", 10);
        assertEquals(9, kvm.getNumberOfValues("MAXC"));
        assertEquals("110", kvm.getValueForKeyAtIndex("MAXC", 1));
        assertFalse(kvm.valueExists("MAXC", "111"));
    }
}
