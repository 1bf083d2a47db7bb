/*
 * Drives LonProfileView end to end and checks where it draws. SpyCanvas records every drawLine and
 * the last position of each drawn string, and send pushes a text message into the DataScreenCache
 * singleton as if it came over TCP; ViewJobsTest reuses both. The main test sets the shared
 * DataModelMgr switches, starts DataScreen, feeds fixes in each X mode, draws, and maps each name
 * label's pixel X back to a data value through vblhc and x2pixsf. The other tests check the margin
 * and minimum span of fitted limits, tick placement on Axis, and which side of a point a name
 * label goes.
 */
package com.jalleza.tcpplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlotTest {

    // Records the text and lines drawn on an 800 x 600 bitmap.
    static class SpyCanvas extends Canvas {
        /**
         * Keyed by the string, so when the same text is drawn twice only its last position is
         * kept.
         */
        final Map<String, float[]> texts = new HashMap<>();
        final List<float[]> lines = new ArrayList<>();
        SpyCanvas() { super(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)); }
        @Override public void drawText(String text, float x, float y, Paint paint) {
            texts.put(text, new float[] {x, y});
            super.drawText(text, x, y, paint);
        }
        @Override public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            lines.add(new float[] {x0, y0, x1, y1});
            super.drawLine(x0, y0, x1, y1, paint);
        }
    }

    /**
     * Passes the whole UTF-8 array as one received chunk, with its full length as the byte count.
     */
    static void send(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        DataScreenCache.getInstance().onTCPDataReceived("127.0.0.1", 0, bytes, bytes.length);
    }

    /**
     * Turns the chosen X mode on and every id from E_DT_X_TIME to E_DT_X_DIST off, which relies on
     * the X mode ids forming that contiguous range.
     */
    private static void xMode(int id) {
        for (int i = DataModelMgr.E_DT_X_TIME; i <= DataModelMgr.E_DT_X_DIST; i++)
            DataModelMgr.getInstance().setBooleanValue(i, i == id);
    }

    @Test
    public void messagesArePlottedPerNameInEachXMode() {
        // Settings an earlier test may have changed are set before the screen starts: fit all
        // data, show names, metres, plain altitude. Changing the X mode also empties the caches.
        ActivityController<DataScreen> controller = Robolectric.buildActivity(DataScreen.class).create();
        DataModelMgr model = DataModelMgr.getInstance();
        for (int id : new int[] {DataModelMgr.E_DT_ALL_VISIBLE, DataModelMgr.E_DT_SHOW_NAME,
                DataModelMgr.E_DT_METRIC_UNITS}) model.setBooleanValue(id, true);
        for (int id : new int[] {DataModelMgr.E_DT_Y_DIST, DataModelMgr.E_DT_FOLLOW_PLOT,
                DataModelMgr.E_DT_STATIC}) model.setBooleanValue(id, false);
        xMode(DataModelMgr.E_DT_X_TIME);
        // The settings are written between create and start because onStart is where the view
        // takes its configuration from them, which ViewJobsTest also relies on.
        DataScreen screen = controller.start().postCreate(null).resume().visible().get();

        // Time: seconds from each plot's first fix (01:30 later is 90 s).
        send("<Fix><Name>T</Name><Time>20261217100000</Time><Altitude>100</Altitude></Fix>");
        send("<Fix><Name>T</Name><Time>20261217100130</Time><Altitude>110</Altitude></Fix>");
        send("{\"name\":\"T2\",\"time\":\"20261217100005\",\"altitude\":\"101\"}");
        // Lon/lat: UTM metres from the first fix (published points, both in zone 32).
        xMode(DataModelMgr.E_DT_X_GEOG);
        send("<Fix><Name>G</Name><Latitude>59.805241567229885</Latitude>"
                + "<Longitude>11.40618711509996</Longitude><Altitude>102</Altitude></Fix>");
        send("<Fix><Name>G</Name><Latitude>63.50614385818526</Latitude>"
                + "<Longitude>9.200909996819014</Longitude><Altitude>103</Altitude></Fix>");
        // Straight-line distance between the two expected UTM positions, which is where G's last
        // point should sit on the X axis.
        double gRange = Math.hypot(634980.0000762338 - 510000.0, 6632172.011406599 - 7042000.012790729);
        // East/north: metres from the first fix, also for the simulator's own XML.
        xMode(DataModelMgr.E_DT_X_GRID);
        send("<Fix><Name>E</Name><Easting>500000</Easting><Northing>4000000</Northing><Altitude>104</Altitude></Fix>");
        send("<Fix><Name>E</Name><Easting>500300</Easting><Northing>4000400</Northing><Altitude>105</Altitude></Fix>");
        // These two simulator fixes reuse G's positions, so the Simulator plot is expected to end
        // at gRange too, even though they arrive in east/north mode.
        DataScreenCache.getInstance().onPositionChangedNotification(new Date(), 59.805241567229885,
                11.40618711509996, 106, 5, 1, 90, 8);
        DataScreenCache.getInstance().onPositionChangedNotification(new Date(), 63.50614385818526,
                9.200909996819014, 107, 5, 1, 90, 8);
        // Distance: the field itself.
        xMode(DataModelMgr.E_DT_X_DIST);
        send("{\"name\":\"D\",\"leg\":{\"distance\":12.5,\"altitude\":108}}");
        send("{\"name\":\"D\",\"leg\":{\"distance\":40,\"altitude\":109}}");

        // Each plot's name label stands at its last point, over a cross 16 px wide.
        LonProfileView view = screen.lonProfileView;
        view.layout(0, 0, 800, 600);
        SpyCanvas canvas = new SpyCanvas();
        view.draw(canvas);
        // E ends at hypot(300, 400) = 500 m from its first fix; T2 has a single fix, so it stays
        // at 0 s.
        Object[][] expected = {{"T", 90.0}, {"T2", 0.0}, {"G", gRange}, {"E", 500.0},
                               {"Simulator", gRange}, {"D", 40.0}};
        for (Object[] e : expected) {
            float[] label = canvas.texts.get((String) e[0]);
            assertNotNull("no plot " + e[0], label);
            // Converts the label's pixel X back to data units: the view's left-edge value plus
            // pixels divided by pixels per unit, to within half a unit.
            assertEquals((String) e[0], (Double) e[1], view.vblhc.x + label[0] / view.x2pixsf, 0.5);
            boolean cross = false;
            for (float[] l : canvas.lines)
                cross |= l[1] == l[3] && Math.abs((l[0] + l[2]) / 2 - label[0]) < 0.01 && l[2] - l[0] == 16;
            assertTrue("no cross for " + e[0], cross);
        }
        Shadows.shadowOf(screen).clickMenuItem(R.id.exit);
    }

    private static void assertLimits(double t0, double a0, double t1, double a1,
                                     double xmin, double ymin, double xspan, double yspan) {
        // A time plot drawn alone on an 800 x 600 view with minBound 10.
        LonProfileView view = new LonProfileView(RuntimeEnvironment.getApplication(), 10, false);
        CoordinateCache cache = new CoordinateCache(2);
        cache.addCoordinate(t0, a0, 0);
        cache.addCoordinate(t1, a1, 0);
        view.addPlot("L", GUIUtils.Symbol.DOT, 16, Color.GREEN, cache);
        view.setPlotXYAxes("L", "Time", GUIUtils.DataType.DURATION_SEC, "Altitude", GUIUtils.DataType.NUMERIC);
        new LonProfileView(RuntimeEnvironment.getApplication(), 10, false); // leaves view its own plots
        view.layout(0, 0, 800, 600);
        view.draw(new SpyCanvas());
        assertEquals(xmin, view.vblhc.x, 1e-6);
        assertEquals(ymin, view.vblhc.y, 1e-6);
        // x2pixsf is pixels per data unit, so a 5400 s span on 800 px gives about 0.148.
        assertEquals(800 / xspan, view.x2pixsf, 1e-9);
        assertEquals(600 / yspan, view.y2pixsf, 1e-9);
    }

    @Test
    public void limitsKeepEachAxisOwnMargin() {
        double t0 = 20261217100000.0, t1 = 20261217110000.0;     // 0 and 3600 s
        // The spans are 3600 s and 20 m; a quarter of each added on both sides gives -900 to 4500
        // s and 95 to 125 m.
        assertLimits(t0, 100, t1, 120, -900, 95, 5400, 30);     // 25 % of each span
        // A zero span becomes twice minBound centred on the value: 100 gives 90 to 110.
        assertLimits(t0, 100, t1, 100, -900, 90, 5400, 20);     // Flat: minBound on Y
        // Both fixes at one instant put X at 0 s, so X runs from -10 to 10 while Y keeps its 25 %
        // margin.
        assertLimits(t0, 100, t0, 120, -10, 95, 20, 30);        // One instant: minBound on X
    }

    @Test
    public void axisTicksStandAtTheirLabelledValues() {
        // 45 units a quarter of the width (33.75 of the height), so ticks every 40 (30).
        Axis.setDims(12, 8);
        // At 40/9 px per unit, 200 px (a quarter of 800) is 45 units and 150 px (a quarter of 600)
        // is 33.75.
        double pos = 7, scale = 40 / 9.0;
        for (GUIUtils.DataType type : new GUIUtils.DataType[] {GUIUtils.DataType.NUMERIC,
                GUIUtils.DataType.DURATION_SEC}) {
            for (boolean horizontal : new boolean[] {true, false}) {
                SpyCanvas canvas = new SpyCanvas();
                Axis.drawAxis(canvas, new Paint(), horizontal, pos, scale, type,
                        Units.DistanceUnit.METRIC, Color.WHITE, 800, 600);
                assertTrue(canvas.texts.size() >= 3);
                for (Map.Entry<String, float[]> t : canvas.texts.entrySet()) {
                    // Strips everything but digits and points from the label, then turns its value
                    // into a pixel offset from pos; a label of 47 lands at (47 - 7) * 40/9 ≈ 177.8
                    // px.
                    double offset = (Double.parseDouble(t.getKey().replaceAll("[^0-9.]", "")) - pos) * scale;
                    // Vertical axes count from the bottom, so the expected Y is the height minus
                    // the offset.
                    if (horizontal) assertEquals(t.getKey(), offset, t.getValue()[0], 0.01);
                    else assertEquals(t.getKey(), 600 - offset, t.getValue()[1], 0.01);
                }
            }
        }
    }

    @Test
    public void nameLabelStaysOnScreenBehindThePlot() {
        // Heading right: label to the left (ends at the point), unless near the left edge.
        assertEquals(Paint.Align.RIGHT, GUIUtils.getLabelAlignment(400, 5, 800));
        assertEquals(Paint.Align.LEFT, GUIUtils.getLabelAlignment(400, -5, 800));
        // Near an edge the label swaps sides to stay on screen: at x 20 heading right it goes to
        // the right of the point.
        assertEquals(Paint.Align.LEFT, GUIUtils.getLabelAlignment(20, 5, 800));
        assertEquals(Paint.Align.RIGHT, GUIUtils.getLabelAlignment(780, -5, 800));
        // Heading down: label above (baseline raised); heading up: below; near an edge: inside.
        assertTrue(GUIUtils.getLabelYOffset(300, 5, 16, 600) < 0);
        assertTrue(GUIUtils.getLabelYOffset(300, -5, 16, 600) > 16);
        assertTrue(GUIUtils.getLabelYOffset(10, 5, 16, 600) > 16);
        assertTrue(GUIUtils.getLabelYOffset(590, -5, 16, 600) < 0);
    }
}
