/*
 * Runs view jobs on DataScreen built as the app starts it. Before each test the shared
 * DataModelMgr gets a fixed set of display switches and the activity is cycled through stop and
 * start so onStart applies them; send adds an XML fix for a plot at a given minute and second, and
 * draw lays LonProfileView out at 800 x 600 onto a DotCanvas. The tests check menu Clear, the
 * symbol, name, title and unit options, the three limit modes, touch pan and pinch zoom, and that
 * Exit stores the view's origin and scales.
 */
package com.jalleza.tcpplotter;

import static com.jalleza.tcpplotter.DataModelMgr.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/**
 * Clear, the display options and pan and zoom, on DataScreen as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {

    static class DotCanvas extends PlotTest.SpyCanvas {
        /**
         * Counts circles as well, since dot symbols are drawn with drawCircle while crosses come
         * out as lines.
         */
        int dots = 0;
        @Override public void drawCircle(float x, float y, float r, Paint paint) {
            dots++;
            super.drawCircle(x, y, r, paint);
        }
    }

    private ActivityController<DataScreen> controller;
    private DataModelMgr model;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(DataScreen.class).setup();
        model = DataModelMgr.getInstance();
        // Plot P sets the limits. Time on X, crosses, all visible, names, axes, title, metric:
        // whatever earlier tests left.
        model.setStringValue(DataModelMgr.E_DT_DATA_NAME, "P");
        set(new int[] {E_DT_X_TIME, E_DT_TRK_SYM_CROSS, E_DT_ALL_VISIBLE, E_DT_SHOW_NAME, E_DT_SHOW_X_AXIS,
                        E_DT_SHOW_Y_AXIS, E_DT_SHOW_TITLE, E_DT_METRIC_UNITS},
            new int[] {E_DT_X_GEOG, E_DT_X_GRID, E_DT_X_DIST, E_DT_Y_DIST, E_DT_TRK_SYM_DOT, E_DT_FOLLOW_PLOT,
                        E_DT_STATIC, E_DT_US_UNITS, E_DT_UK_UNITS});
    }

    @After
    public void exit() {
        // panAndZoomAreKeptBetweenRuns exits on its own, so Exit is only clicked while the screen
        // is still open.
        if (!controller.get().isFinishing()) shadowOf(controller.get()).clickMenuItem(R.id.exit);
    }

    private void set(int[] on, int[] off) {
        for (int id : on) model.setBooleanValue(id, true);
        for (int id : off) model.setBooleanValue(id, false);
        // Back from Settings: onStart configures the view from the settings.
        controller.pause().stop().restart().start().resume();
    }

    private static void send(String name, String time, int altitude) {
        // The time argument is minutes and seconds appended to a fixed hour, so 0010 is 10 s after
        // 0000 and 1000 is 600 s.
        PlotTest.send("<Fix><Name>" + name + "</Name><Time>2026121710" + time + "</Time><Altitude>"
                + altitude + "</Altitude></Fix>");
    }

    private DotCanvas draw() {
        LonProfileView view = controller.get().lonProfileView;
        view.layout(0, 0, 800, 600);
        DotCanvas canvas = new DotCanvas();
        view.draw(canvas);
        return canvas;
    }

    private static boolean textEndsWith(DotCanvas canvas, String end) {
        // Matches on the end of any drawn text, since axis labels and the title carry a number or
        // a name in front.
        for (String text : canvas.texts.keySet()) if (text.endsWith(end)) return true;
        return false;
    }

    // Each Y axis label in the unit stands at the height where the view draws its value.
    private void assertLabelsReadTheirHeight(DotCanvas canvas, String unit) {
        LonProfileView view = controller.get().lonProfileView;
        assertTrue(textEndsWith(canvas, unit));
        for (Map.Entry<String, float[]> t : canvas.texts.entrySet()) {
            if (t.getKey().endsWith(unit))
                assertEquals(t.getKey(), Double.parseDouble(t.getKey().replace(unit, "")),
                        view.vblhc.y + (600 - t.getValue()[1]) / view.y2pixsf, 0.5);
        }
    }

    @Test
    public void clearEmptiesThePlots() {
        send("P", "0000", 100);
        send("P", "0010", 110);
        // Drawing a name label is the sign that plot P exists.
        assertTrue(draw().texts.containsKey("P"));
        shadowOf(controller.get()).clickMenuItem(R.id.clear);
        assertNull(DataScreenCache.getInstance().getLastCoordinate());
        assertFalse(draw().texts.containsKey("P"));
    }

    @Test
    public void displayOptionsShowInTheView() {
        // Dots, no names, no title, US units on a distance Y axis.
        set(new int[] {E_DT_TRK_SYM_DOT, E_DT_US_UNITS, E_DT_Y_DIST},
            new int[] {E_DT_TRK_SYM_CROSS, E_DT_SHOW_NAME, E_DT_SHOW_TITLE, E_DT_METRIC_UNITS});
        send("P", "0000", 100);
        send("P", "0010", 300);
        DotCanvas canvas = draw();
        // Dots draw at least one circle, and with names and title off neither P nor the Altitude /
        // Time title is drawn.
        assertTrue(canvas.dots > 0);
        assertFalse(canvas.texts.containsKey("P"));
        assertFalse(textEndsWith(canvas, " / Time"));
        // US units on a distance Y axis label the altitudes in feet.
        assertLabelsReadTheirHeight(canvas, " feet");
        // Crosses, names, title, UK units; without the Y axis no units show.
        set(new int[] {E_DT_TRK_SYM_CROSS, E_DT_SHOW_NAME, E_DT_SHOW_TITLE, E_DT_UK_UNITS},
            new int[] {E_DT_TRK_SYM_DOT, E_DT_US_UNITS});
        // The plot from before the restart is drawn again without new fixes, so a settings change
        // keeps the data.
        canvas = draw();
        assertEquals(0, canvas.dots);
        assertTrue(canvas.texts.containsKey("P"));
        assertTrue(textEndsWith(canvas, "Altitude / Time"));
        assertLabelsReadTheirHeight(canvas, " yards");
        set(new int[0], new int[] {E_DT_SHOW_Y_AXIS});
        assertFalse(textEndsWith(draw(), " yards"));
    }

    @Test
    public void limitsFollowAPlotOrStayFixed() {
        LonProfileView view = controller.get().lonProfileView;
        send("P", "0000", 100);
        send("P", "0010", 110);
        draw();
        // Records the fitted origin and scale after two fixes 10 s apart.
        double x = view.vblhc.x, scale = view.x2pixsf;
        // Fixed: a point far off the view leaves it where it is.
        set(new int[] {E_DT_STATIC}, new int[] {E_DT_ALL_VISIBLE, E_DT_FOLLOW_PLOT});
        send("P", "1000", 120);
        draw();
        // With static limits a fix 600 s out leaves the origin unchanged.
        assertEquals(x, view.vblhc.x, 1e-9);
        // Follow a plot: the view moves to the point at the same scale.
        set(new int[] {E_DT_FOLLOW_PLOT}, new int[] {E_DT_ALL_VISIBLE, E_DT_STATIC});
        send("P", "2000", 120);
        draw();
        assertEquals(scale, view.x2pixsf, 1e-9);
        // The newest fix, at 1200 s, sits at the view's centre: the left-edge value plus 400 px
        // over the unchanged scale.
        assertEquals(1200.0, view.vblhc.x + 400 / view.x2pixsf, 1e-6);
        // All visible: the scale changes to fit every point.
        set(new int[] {E_DT_ALL_VISIBLE}, new int[] {E_DT_FOLLOW_PLOT, E_DT_STATIC});
        send("P", "2010", 120);
        draw();
        // Fitting every point from 0 to 1210 s needs a new scale.
        assertNotEquals(scale, view.x2pixsf, 1e-9);
    }

    /**
     * Builds one pointer per x, y pair, with pointer ids 0, 1 and so on in that order.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void panAndZoomAreKeptBetweenRuns() {
        LonProfileView view = controller.get().lonProfileView;
        send("P", "0000", 100);
        send("P", "0010", 110);
        draw();
        double x = view.vblhc.x, y = view.vblhc.y, xScale = view.x2pixsf, yScale = view.y2pixsf;
        // Drag right and down: the data follows the finger.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 300));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 440, 330));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 440, 330));
        // Moving 40 px right shifts the left edge 40 / xScale units lower, so the data follows the
        // finger.
        assertEquals(x - 40 / xScale, view.vblhc.x, 1e-9);
        // Screen Y grows downward, so 30 px down raises the bottom value by 30 / yScale.
        assertEquals(y + 30 / yScale, view.vblhc.y, 1e-9);
        // Pinch out to twice the finger spread: twice the scale.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 200));
        // Second finger down, with its pointer index 1 packed into the action.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 200, 400, 300));
        // The spread grows from hypot(100, 100) ≈ 141 px to hypot(200, 200) ≈ 283 px, a factor of
        // 2.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 150, 450, 350));
        assertEquals(2 * xScale, view.x2pixsf, 1e-9);
        assertEquals(2 * yScale, view.y2pixsf, 1e-9);
        // Exit saves the view, and the next run reads it back.
        shadowOf(controller.get()).clickMenuItem(R.id.exit);
        // Reads the stored values under the keys the view saves; Maths.d2s gives the same text
        // that each saved value must match exactly.
        KeyValueMgr saved = new KeyValueMgr("TCPPlotter", 10);
        assertEquals(Maths.d2s(view.vblhc.x), saved.getMostRecentValueForKey("BLHX"));
        assertEquals(Maths.d2s(view.x2pixsf), saved.getMostRecentValueForKey("XSCF"));
        assertEquals(Maths.d2s(view.y2pixsf), saved.getMostRecentValueForKey("YSCF"));
    }
}
