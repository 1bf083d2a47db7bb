package com.jalleza.tcpplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class DataScreenTest {

    @Test
    public void startShowsPlotMenuAndListens() throws Exception {
        ActivityController<DataScreen> controller = Robolectric.buildActivity(DataScreen.class).setup();
        DataScreen screen = controller.get();
        assertNotNull(screen.lonProfileView);
        assertNotNull(screen.getSupportActionBar());
        ShadowActivity shadow = Shadows.shadowOf(screen);
        Menu menu = shadow.getOptionsMenu();
        assertEquals(4, menu.size());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Socket socket = null;
        for (int i = 0; i < 100 && socket == null; i++) {
            try { socket = new Socket("127.0.0.1", 8093); }
            catch (Exception e) { Thread.sleep(50); }
        }
        assertNotNull(socket);
        socket.close();
        shadow.clickMenuItem(R.id.exit);
        assertTrue(screen.isFinishing());
    }
}
