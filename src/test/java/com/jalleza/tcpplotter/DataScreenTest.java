package com.jalleza.tcpplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DataScreenTest {

    private DataScreen screen;

    @Before
    public void start() {
        screen = Robolectric.buildActivity(DataScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void exit() {
        if (!screen.isFinishing()) shadowOf(screen).clickMenuItem(R.id.exit);
    }

    static boolean listening(int port) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) { return true; }
            catch (Exception e) { Thread.sleep(50); }
        }
        return false;
    }

    @Test
    public void startShowsPlotMenuAndListens() throws Exception {
        assertNotNull(screen.lonProfileView);
        assertNotNull(screen.getSupportActionBar());
        assertEquals(4, shadowOf(screen).getOptionsMenu().size());
        assertTrue(listening(8093));
    }

    @Test
    public void screenshotSavesPngAndNamesIt() throws Exception {
        shadowOf(screen).clickMenuItem(R.id.screenshot);
        File[] files = screen.getExternalFilesDir("data").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        assertEquals("PNG", new String(Files.readAllBytes(files[0].toPath()), 1, 3));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(files[0].getAbsolutePath()));
    }

    @Test
    public void exitClosesScreenAndFreesPort() throws Exception {
        assertTrue(listening(8093));
        shadowOf(screen).clickMenuItem(R.id.exit);
        assertTrue(screen.isFinishing());
        new ServerSocket(8093).close();
    }
}
