/*
 * Robolectric tests of DataScreen at start, screenshot, toasts and exit. Each test starts with a
 * screen already set up and the main looper run dry, and ends through the Exit menu item unless
 * the test has already finished the screen. Plotting input comes in through PlotTest.send, and
 * whether the screen listens for TCP is checked by connecting to port 8093 on the loopback
 * address.
 */
package com.jalleza.tcpplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DataScreenTest {

    private ActivityController<DataScreen> controller;
    private DataScreen screen;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume before any test runs.
        controller = Robolectric.buildActivity(DataScreen.class).setup();
        screen = controller.get();
        // Runs the work queued on the main thread during start-up, so the tests see the finished
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void exit() {
        // A second Exit on a screen that is already finishing is skipped.
        if (!screen.isFinishing()) shadowOf(screen).clickMenuItem(R.id.exit);
    }

    /**
     * Tries to connect up to 100 times, 50 ms apart, so a server has about 5 seconds to start
     * listening; true at the first connection, false if none succeeds.
     */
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
        // Four items are expected in the options menu that start-up builds.
        assertEquals(4, shadowOf(screen).getOptionsMenu().size());
        assertTrue(listening(8093));
    }

    @Test
    public void screenshotSavesPngAndNamesIt() throws Exception {
        // Plot S with all data visible and its axes, set as from Settings.
        DataModelMgr model = DataModelMgr.getInstance();
        model.setStringValue(DataModelMgr.E_DT_DATA_NAME, "S");
        for (int id : new int[] {DataModelMgr.E_DT_X_TIME, DataModelMgr.E_DT_ALL_VISIBLE,
                DataModelMgr.E_DT_SHOW_X_AXIS, DataModelMgr.E_DT_SHOW_Y_AXIS}) model.setBooleanValue(id, true);
        // Stops and restarts the screen, so it resumes with the settings just changed on the
        // model.
        controller.pause().stop().restart().start().resume();
        PlotTest.send("<Fix><Name>S</Name><Time>20261217100000</Time><Altitude>100</Altitude></Fix>");
        PlotTest.send("<Fix><Name>S</Name><Time>20261217100100</Time><Altitude>160</Altitude></Fix>");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(R.id.screenshot);
        // The screenshot is expected to be the only file in the app's external "data" directory,
        // so an earlier file there would fail the count.
        File[] files = screen.getExternalFilesDir("data").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        byte[] bytes = Files.readAllBytes(files[0].toPath());
        // Bytes 1 to 3 of every PNG file read "PNG", after its first signature byte.
        assertEquals("PNG", new String(bytes, 1, 3));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(files[0].getAbsolutePath()));
        // The X axis line crosses the view one margin and one text height above its bottom.
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        LonProfileView view = screen.lonProfileView;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float inset = screen.getResources().getDimensionPixelSize(R.dimen.axis_margin)
                + screen.getResources().getDimension(R.dimen.axis_text_size);
        int axisRow = -1;
        // Scans the rows of the window image that the view covers and keeps the last row whose
        // middle pixel is not black and whose colour fills over 90% of the width between the two
        // insets.
        for (int y = at[1]; y < Math.min(png.getHeight(), at[1] + view.getHeight()); y++) {
            int same = 0, colour = png.getPixel(at[0] + view.getWidth() / 2, y);
            for (int x = at[0] + (int) inset + 2; x < at[0] + view.getWidth() - (int) inset; x++)
                if (png.getPixel(x, y) == colour) same++;
            if (colour != Color.BLACK && same > 0.9 * (view.getWidth() - 2 * inset)) axisRow = y;
        }
        // Allows 1.5 pixels of rounding, since the inset comes from a float text size.
        assertEquals(at[1] + view.getHeight() - inset, axisRow, 1.5);
        // Empties S, which a later test's new screen would reload without its axis types.
        shadowOf(screen).clickMenuItem(R.id.clear);
    }

    @Test
    public void toastsPostedFromAnotherThreadKeepTheirTexts() throws Exception {
        // Posts both alerts from a thread other than the main one, then waits for it to end before
        // the main looper runs the posted work.
        Thread server = new Thread(() -> {
            AndroidUtils.getInstance().displayAlertMsg("Opened TCP socket", true);
            AndroidUtils.getInstance().displayAlertMsg("Closed TCP socket", true);
        });
        server.start();
        server.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Opened TCP socket"));
        assertTrue(ShadowToast.showedToast("Closed TCP socket"));
    }

    @Test
    public void exitClosesScreenAndFreesPort() throws Exception {
        assertTrue(listening(8093));
        shadowOf(screen).clickMenuItem(R.id.exit);
        assertTrue(screen.isFinishing());
        // Binding the port fails with an exception while anything still listens on it, so this
        // line passes only if Exit closed the server.
        new ServerSocket(8093).close();
    }
}
