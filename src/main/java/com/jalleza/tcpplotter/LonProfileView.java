/*
 * Draws one or more named point series on an Android View, mapping data values to pixels through a
 * bottom-left view origin (vblhc) and one scale factor per axis. Each Plot reads its points from a
 * CoordinateCacheDelegate and converts them as they are read: durations become seconds since the
 * first point, and distances go into the shared unit. When the limits flag is set, onDraw
 * recalculates the view, either fitting all data with a margin or recentring on the last point of
 * the limits plot. It then draws symbols, an optional name label on each last point, and the axes
 * and title of the limits plot. The touch handler pans with one finger and zooms each axis with
 * two, changing the origin and scale that the next draw uses. Plots live in a HashMap, so the
 * order they are drawn and scanned in is not defined.
 */
package com.jalleza.tcpplotter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// Longitudinal profile plotter.

class LonProfileView extends View {

    // The types of motions supported
    enum MotionMode {NONE, CLICK, DRAG, ZOOM}

    // Motion mode
    private MotionMode motionMode = MotionMode.NONE;

    // Used by Paint and/or Canvas:
    private Paint paint = null;

    // The collection of plots:
    private Map<String, Plot> plots;

    // =====================================================================
    // Convenience class for each plot:
    // =====================================================================
    class Plot {
        String name = null;                     // Name
        // The data values for the plot:
        private CoordinateCacheDelegate delegate = null;

        // Symbol to be used:
        GUIUtils.Symbol symbolType;
        int symbolSize; // (in pixels = diameter)
        int colour;     // Used for symbol, label, axes

        // Names and types of the axes of plot:
        private String xName = null;
        /**
         * The default type makes getX convert every x value through the view's distance unit,
         * until setPlotXYAxes changes it.
         */
        private GUIUtils.DataType xType = GUIUtils.DataType.DISTANCE_M;
        private String yName = null;
        private GUIUtils.DataType yType = GUIUtils.DataType.NUMERIC;

        /**
         * Created the first time a DURATION_SEC value is converted, then reused by this plot for
         * later conversions.
         */
        private SimpleDateFormat dateTimeFormat = null;

        /**
         * Uses default styling: a 16-pixel green cross.
         */
        Plot(String name, CoordinateCacheDelegate c) {
            this.name = name;
            symbolType = GUIUtils.Symbol.CROSS;
            symbolSize = 16;
            colour = Color.GREEN;
            delegate = c;
        }

        Plot(String name, GUIUtils.Symbol symbolType, int symbolSize, int colour, CoordinateCacheDelegate c) {
            this.name = name;
            this.symbolType = symbolType;
            this.symbolSize = symbolSize;
            this.colour = colour;
            delegate = c;
        }

        // Allow for durations being parsed:
        double getPointValue(double val, double first_point, GUIUtils.DataType type) {
            // val2 starts as the raw value, so NUMERIC values, and any duration whose parse fails,
            // come back unchanged.
            double val2 = val;
            if (type == GUIUtils.DataType.DURATION_SEC) {
                if (dateTimeFormat == null) {
                    dateTimeFormat = new SimpleDateFormat();
                    dateTimeFormat.applyPattern("yyyyMMddHHmmss");
                }
                try {
                    // The number is written out as digits and read back against the yyyyMMddHHmmss
                    // pattern; parse stops once the pattern is used up, so the trailing ".00" is
                    // ignored.
                    String val_str = String.format("%14.2f", val);
                    String first_point_str = String.format("%14.2f", first_point);
                    Date d = dateTimeFormat.parse(val_str);
                    Date dfirst = dateTimeFormat.parse(first_point_str);
                    // Gives the seconds between this point and the reference point, truncated by
                    // toSeconds; for example, a gap of 90500 ms gives 90. If either parse throws,
                    // the catch leaves val2 as the raw value.
                    val2 = TimeUnit.MILLISECONDS.toSeconds(d.getTime() - dfirst.getTime());

                } catch (Exception ignored) {}
            } else if (type == GUIUtils.DataType.DISTANCE_M){
                val2 = Units.distanceMetresToUnit(distanceUnit, true, val);
            }
            return(val2);
        }

        void clear() {
            if (delegate != null) {delegate.clear();}
        }

        // Access to data points:
        int getNumPoints() {
            int n = 0;
            if (delegate != null) {n = delegate.getNumCoordinates();}
            return n;
        }
        double getX(int n) {
            double x = 0.0d;
            // Passing delegate.getX(0) as the reference makes durations relative to the plot's
            // first point.
            if (delegate != null) {x = getPointValue(delegate.getX(n), delegate.getX(0), xType);}
            return x;
        }
        double getY(int n) {
            double y = 0.0d;
            if (delegate != null) {y = getPointValue(delegate.getY(n), delegate.getY(0), yType);}
            return y;
        }
        double getZ(int n) {
            double z = 0.0d;
            if (delegate != null) {z = delegate.getZ(n);}
            return z;
        }
        double getMinimumX() {
            double x = 0.0d;
            // Minimum and maximum go through the same conversion as the points, so the limits are
            // in the same units as the drawn values.
            if (delegate != null) {x = getPointValue(delegate.getMinimumX(), delegate.getX(0), xType);}
            return x;
        }
        double getMaximumX() {
            double x = 0.0d;
            if (delegate != null) {x = getPointValue(delegate.getMaximumX(), delegate.getX(0), xType);}
            return x;
        }
        double getMinimumY() {
            double y = 0.0d;
            if (delegate != null) {y = getPointValue(delegate.getMinimumY(), delegate.getY(0), yType);}
            return y;
        }
        double getMaximumY() {
            double y = 0.0d;
            if (delegate != null) {y = getPointValue(delegate.getMaximumY(), delegate.getY(0), yType);}
            return y;
        }
    }

    // Corners defining the data area and the view origin of the plot:
    private Coordinate dblhc = null;
    /**
     * dblhc and dtrhc hold the bottom-left and top-right of the combined data extent, as set by
     * calcDataLimits.
     */
    private Coordinate dtrhc = null;
    /**
     * The data coordinate shown at the bottom-left pixel. It stays null until limits are first
     * set, and the touch handler ignores events until then.
     */
    Coordinate vblhc = null;

    // Touch handler related objects:
    private double motionX = 0.0d, motionY = 0.0d;  // Pointer separation for zoom
    /**
     * Updated after every touch event, so each ACTION_MOVE pans by the change since the previous
     * event.
     */
    private Coordinate touch = null;     // Touch Coordinate in pixels

    // Controls limits display:
    enum LimitsType {NONE, ALL_VISIBLE, FOLLOW_PLOT}
    /**
     * Together with limitsPlotName and the limits flag, this selects which branch calcLimits
     * takes.
     */
    private LimitsType limitsType = LimitsType.ALL_VISIBLE;
    private String limitsPlotName = null;
    private boolean limits = false;     // Indicates whether limits need to be recalculated after zoom/pan

    /**
     * Drawing options, all off until the matching show method turns them on.
     */
    private boolean dataName = false, xAxis = false, yAxis = false, title = false;
    /**
     * In data units. It is used as the x margin on each side when the x range is zero, and as the
     * y margin when the y range is zero.
     */
    private double minBound = 0;    // Minimum display bounds

    // Plot scaling factors:
    double x2pixsf = 0.0d, y2pixsf = 0.0d;

    // Size of view
    private double vwp = 0.0d, vhp = 0.0d;

    // Distance unit type, the same across all plots:
    private Units.DistanceUnit distanceUnit = Units.DistanceUnit.METRIC;

    // Text for alerts etc:
    private String changingScale = null,  noData = null;

    // Dimensions for text etc:
    int titleSize = 0;

    /**
     * When handleTouch is set, the listener is installed here; otherwise the view only displays.
     */
    LonProfileView(Context context, double minBound, boolean handleTouch) {
        super(context);

        dblhc = new Coordinate();
        dtrhc = new Coordinate();
        touch = new Coordinate();

        paint = new Paint();
        limits = true;      // Force initial limits calculation
        this.minBound = minBound;
        plots = new HashMap<>();

        if (handleTouch) {addTouchHandler();}
    }

    LonProfileView(Context context, boolean handleTouch) {
        super(context);

        dblhc = new Coordinate();
        dtrhc = new Coordinate();
        touch = new Coordinate();

        paint = new Paint();
        limits = true;      // Force initial limits calculation
        // This constructor fixes the minimum bound at 10 data units.
        minBound = 10;
        plots = new HashMap<>();

        if (handleTouch) {addTouchHandler();}
    }

    // Sets distance unit type:
    void setDistanceUnitType(Units.DistanceUnit distanceType) {
        distanceUnit = distanceType;
    }

    // Transforms data X, Y on the screen and vice versa:
    private Coordinate point2Pixels(double x, double y) {
        // Screen y grows downward, so y is measured up from the bottom. For example, with vblhc
        // (0,0), both scales at 2 and vhp 100, the point (10,20) maps to pixel (20,60).
        double x_pix = (x - vblhc.x) * x2pixsf;
        double y_pix = vhp - (y - vblhc.y) * y2pixsf;
        return new Coordinate(x_pix, y_pix, 0.0d);
    }

    private Coordinate pixels2point(double x_pix, double y_pix) {
        double x = vblhc.x + x_pix / x2pixsf;
        // The exact inverse of point2Pixels, using the same origin and scales.
        double y = vblhc.y + (vhp - y_pix) / y2pixsf;
        return new Coordinate(x, y, 0.0d);
    }

    // Returns true if x, y is within limits of screen - to draw.
    private boolean pointVisible(double x, double y) {
        Coordinate p = point2Pixels(x, y);
        // Edges are inclusive, so a point on the border counts as visible.
        return (p.x >= 0.0d && p.x <= vwp && p.y >= 0.0d && p.y <= vhp);
    }

    // Draws symbol and labels at x,y - prev_x, prev_y is the previous point so label direction can be computed:
    private void drawPoint(Canvas canvas, Plot plot, double x, double y, double z,
                           double prev_x, double prev_y, int n, int numPoints) {
        Coordinate p = point2Pixels(x, y);
        if (p.x >= 0.0d && p.x <= vwp && p.y >= 0.0d && p.y <= vhp) {
            // Only the last point of a plot can carry the name label.
            boolean last = (n == numPoints - 1);     // Last point in plot
            if (plot.symbolType == GUIUtils.Symbol.CROSS) {
                GUIUtils.drawCross(canvas, paint, (float) p.x, (float) p.y, plot.colour, plot.symbolSize);
            } else if (plot.symbolType == GUIUtils.Symbol.DOT) {
                // Any other symbol type draws no symbol, but the label below can still be drawn.
                GUIUtils.drawDot(canvas, paint,(float) p.x, (float) p.y, plot.colour, plot.symbolSize);
            }

            StringBuffer lab = new StringBuffer();
            // The label holds only the plot name, and only on the last point while dataName is on.
            if ((dataName && last) && plot.name != null) {lab.append(plot.name);}

            if (lab.length() > 0) {
                // The step from the previous point picks the label's alignment and vertical
                // offset. For n = 0 the caller passes the same point, so both deltas are 0.
                Coordinate pprev = point2Pixels(prev_x, prev_y);
                double dx = p.x - pprev.x;
                Paint.Align align = GUIUtils.getLabelAlignment(p.x, dx, vwp);
                double dy = p.y - pprev.y;
                int y_offset = GUIUtils.getLabelYOffset(p.y, dy, plot.symbolSize, vhp);
                GUIUtils.drawLabel(canvas, paint, (float) p.x, (float) p.y, align, y_offset,
                        lab.toString(), plot.colour,(plot.symbolSize * 2));
            }
        }
    }

    // Sets symbol type - null plotName means set for all plots....
    void setSymbolType(String plotName, GUIUtils.Symbol symbolType) {
        // A null name applies the symbol to every plot, and an unknown name is ignored. No redraw
        // is requested.
        Plot p;
        if (plotName == null) {
            if(plots.size() > 0) {
                for (Map.Entry<String, Plot> m: plots.entrySet()) {
                    p = m.getValue();
                    p.symbolType = symbolType;
                }
            }
        } else {
            p = getPlot(plotName);
            if (p != null) {
                p.symbolType = symbolType;
            }
        }
    }

    // Display point in view, initially setting limits:
    void showPoint(double x, double y) {
        // Limits are only marked for recalculation when none are pending and the point is off
        // screen. In NONE mode this happens only while the limits plot has fewer than two points,
        // so the user's own pan and zoom are kept after that. invalidate runs in every case.
        if (!limits && !pointVisible(x, y)) {       // -> Limits need changing
            if (limitsType == LimitsType.ALL_VISIBLE && changingScale != null) {
                AndroidUtils.getInstance().displayAlertMsg(changingScale, true);
            }
            if (limitsType == LimitsType.NONE) {
                Plot p = getPlot(limitsPlotName);
                if (p != null) {
                    if (p.getNumPoints() < 2) {
                        limits = true;
                    }
                }
            } else {
                limits = true;
            }
        }
        invalidate();
    }

    /**
     * Uses the last point of the limits plot. Nothing happens if that plot is missing or empty.
     */
    void showLastPoint() {
        Plot pe = getPlot(limitsPlotName);
        if (pe != null) {
            int n = pe.getNumPoints();
            if (n > 0) {
                --n;    // Base zero
                showPoint(pe.getX(n), pe.getY(n));
            }
        }
    }

    // Calculates minimum display bounds to contain plot data in all plots:
    private void calcDataLimits() {
        // Takes the union of all plots' extents. A plot without a delegate reports 0.0 for every
        // bound, which stretches the union to include 0.
        double xmin = 0.0d, xmax = 0.0d, ymin = 0.0d, ymax = 0.0d;
        boolean first = true;
        Plot p;

        if (plots.size() > 0) {
            for (Map.Entry<String, Plot> m : plots.entrySet()) {
                p = m.getValue();
                if (first) {
                    xmin = p.getMinimumX();
                    ymin = p.getMinimumY();
                    xmax = p.getMaximumX();
                    ymax = p.getMaximumY();
                    first = false;
                } else {
                    if (xmin > p.getMinimumX()) {xmin = p.getMinimumX();}
                    if (ymin > p.getMinimumY()) {ymin = p.getMinimumY();}
                    if (xmax < p.getMaximumX()) {xmax = p.getMaximumX();}
                    if (ymax < p.getMaximumY()) {ymax = p.getMaximumY();}
                }
            }
            // With no plots the previous extent is left in place.
            dblhc.x = xmin;
            dblhc.y = ymin;
            dtrhc.x = xmax;
            dtrhc.y = ymax;
        }
    }

    private void calcLimitsAllVisible() {
        double xmin, xmax, ymin, ymax, xdiff, ydiff;
        if (plots.size() > 0) {
            xmin = dblhc.x;
            ymin = dblhc.y;
            xmax = dtrhc.x;
            ymax = dtrhc.y;

            // Example: x from 100 to 200 gives a margin of 25, so the view spans 75 to 225. If
            // every x is the same, for example 50, the view spans 40 to 60 with minBound 10.
            xdiff = (xmax - xmin) * 0.25d;       // 25% of range in X-direction
            ydiff = (ymax - ymin) * 0.25d;       // 25% of range in Y-direction

            if (Maths.doubleIsZero(xdiff)) {
                xmin -= minBound;
                xmax += minBound;
            } else {
                xmin -= xdiff;       // X expanded by its own margin
                xmax += xdiff;
            }
            // A flat y range is given minBound as its margin on each side.
            if (Maths.doubleIsZero(ydiff)) {
                ydiff = minBound;
            }
            ymin -= ydiff;           // Y expanded by its own margin
            ymax += ydiff;
            // The widened ranges become the pixel scales. For example, a width of 150 on a
            // 600-pixel view gives 4 pixels per unit.
            xdiff = xmax - xmin;
            ydiff = ymax - ymin;

            // Scale factors:
            x2pixsf = vwp / xdiff;
            y2pixsf = vhp / ydiff;
            // The origin object is created on first use and then updated in place.
            if (vblhc == null) {vblhc = new Coordinate();}
            vblhc.x = xmin;
            vblhc.y = ymin;
            // Clearing the flag stops onDraw from recalculating until something sets it again.
            limits = false;
        }
    }

    /**
     * Keeps the current scale and only moves the origin. Nothing changes unless an origin already
     * exists and the plot has points, in which case the limits flag stays set and calcLimits falls
     * back to fitting all data.
     */
    private void calcLimitsFollowPlot(Plot plot) {
        if (plot != null) {
            if (vblhc != null) {
                int n = plot.getNumPoints();
                if (n > 0) {
                    --n;
                    double x = plot.getX(n);
                    double y = plot.getY(n);
                    if (!pointVisible(x, y)) {
                        // The visible size in data units. For example, 600 px at 4 px per unit is
                        // 150 units, so the origin moves 75 units left of the point and the point
                        // ends up centred.
                        double wx = vwp / x2pixsf;      // Width, height of view in data units
                        double wy = vhp / y2pixsf;
                        vblhc.x = x - wx / 2;
                        vblhc.y = y - wy / 2;
                    }
                    // Shows an alert if the point is still off the view after recentring.
                    if (!pointVisible(x, y)) {
                        AndroidUtils.getInstance().displayAlertMsg("Not visible", true);
                    }
                    limits = false;
                }
            }
        }
    }

    private void calcLimits() {
        if (plots.size() > 0) {
            // The data extent is refreshed on every recalculation, and dataVisible also relies on
            // it during panning.
            calcDataLimits();
            if (limitsType == LimitsType.ALL_VISIBLE) {
                calcLimitsAllVisible();
            } else if (limitsType == LimitsType.FOLLOW_PLOT) {
                calcLimitsFollowPlot(getPlot(limitsPlotName));  // Only apply to limitsPlotName
                if (limits) {               // No limits set for limitsPlotName, so set all points visible:
                    calcLimitsAllVisible();
                }
            } else if (limitsType == LimitsType.NONE && limits) {
                calcLimitsAllVisible();
            }
        }
    }

    // GUI display and interaction control:
    void showDataName(boolean flag) {
        if (dataName != flag) {
            dataName = flag;
            invalidate();
        }
    }

    void showXAxis(boolean flag) {
        if (xAxis != flag) {
            xAxis = flag;
            invalidate();
        }
    }

    void showYAxis(boolean flag) {
        if (yAxis != flag) {
            yAxis = flag;
            invalidate();
        }
    }

    void showTitle(boolean flag) {
        if (title != flag) {
            title = flag;
            invalidate();
        }
    }

    /**
     * Takes effect at the next limits recalculation; it neither redraws nor sets the limits flag.
     */
    void setLimitsType(LimitsType type) {
        limitsType = type;
    }

    String getLimitsPlotName() {
        return limitsPlotName;
    }

    // The limits plot is the one that is followed and whose axes and title are drawn:
    void setLimitsPlotName(String name) {
        // Null or empty names are ignored, so once set the limits plot can be changed but not
        // cleared.
        if (name != null && !name.isEmpty()) {
            limitsPlotName = name;
        }
    }

    // Sets the actual limits:
    void setLimits(double x, double y, double xscale, double yscale) {
        // Sets the origin and scales directly and clears the flag, so the next draw keeps them
        // instead of refitting.
        if (vblhc == null) {vblhc = new Coordinate();}
        vblhc.x = x;
        vblhc.y = y;
        x2pixsf = xscale;
        y2pixsf = yscale;
        limits = false;
    }

    // Pan and zoom methods:
    private boolean dataVisible() {     // Returns true if data partly visible in drawing canvas
        // Tests the four corners of the data extent against the view.
        boolean data_visible = pointVisible(dblhc.x, dblhc.y);  // Lower left...
        if (!data_visible) {data_visible = pointVisible(dtrhc.x, dblhc.y);} // Lower right...
        if (!data_visible) {data_visible = pointVisible(dtrhc.x, dtrhc.y);} // Top right...
        if (!data_visible) {data_visible = pointVisible(dblhc.x,  dtrhc.y);} // Top left...
        if (!data_visible) {    // If data not visible, see if partly visible (left or right):
            // Also counts as visible when the view origin lies strictly inside the data extent on
            // either axis.
            if ((vblhc.x > dblhc.x && vblhc.x < dtrhc.x) || (vblhc.y > dblhc.y && vblhc.y < dtrhc.y)) {
                data_visible = true;
            }
        }
        return (data_visible);
    }

    // Pans the view by pixel offsets dx, dy:
    private void pan(double dx, double dy, boolean keepDataVisible) {
        // A copy of the origin, so the pan can be undone.
        Coordinate bl = new Coordinate(vblhc);      // Current
        // Pixel offsets become data units. For example, 40 px at 4 px per unit moves the origin 10
        // units.
        vblhc.x += dx / x2pixsf;
        vblhc.y += dy / y2pixsf;
        if (keepDataVisible) {      // Must make data always at least partially visible during pan:
            if (!dataVisible()) {
                vblhc.x = bl.x;
                vblhc.y = bl.y;
            }
            // If even the restored position shows no data, a full recalculation is requested for
            // the next draw.
            if (!dataVisible()) {
                limits = true;
            }
        }
    }

    private void addTouchHandler() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (vblhc != null) {
                    double x_touch = event.getX();
                    double y_touch = event.getY();
                    int action = event.getAction();
                    // Masking strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
                    // whichever finger caused them.
                    action &= MotionEvent.ACTION_MASK;

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:{
                            motionMode = MotionMode.CLICK;
                            break;
                        }
                        // Lifting any finger ends the gesture. Moves by the fingers still down do
                        // nothing until a new ACTION_DOWN.
                        case MotionEvent.ACTION_POINTER_UP:
                        case MotionEvent.ACTION_UP:{
                            motionMode = MotionMode.NONE;
                            break;
                        }
                        case MotionEvent.ACTION_POINTER_DOWN:{
                            // The starting finger separation on each axis, used as the base for
                            // the zoom ratio.
                            motionX = Math.abs(event.getX(0) - event.getX(1));
                            motionY = Math.abs(event.getY(0) - event.getY(1));
                            motionMode = MotionMode.ZOOM;
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:{
                            boolean invalidate = false;
                            if (event.getPointerCount() > 1 && motionMode == MotionMode.ZOOM) {
                                double x_pan = Math.abs(event.getX(0) - event.getX(1));
                                double y_pan = Math.abs(event.getY(0) - event.getY(1));
                                // Check range>0 to guard against /0
                                if (Maths.doubleIsNotZero(x_pan) && Maths.doubleIsNotZero(motionX)) { // Zoom X
                                    // The scale is multiplied by the ratio of the new separation
                                    // to the old; spreading from 100 to 150 px multiplies it by
                                    // 1.5. The origin stays at pixel 0, so zoom is anchored at the
                                    // left edge, and at the bottom edge for y.
                                    x2pixsf *= (x_pan / motionX);
                                    motionX = x_pan;
                                    invalidate = true;
                                }
                                if (Maths.doubleIsNotZero(y_pan) && Maths.doubleIsNotZero(motionY)) {   // ..in Y direction
                                    y2pixsf *= (y_pan/ motionY);
                                    motionY = y_pan;
                                    invalidate = true;
                                }

                                if (invalidate) {invalidate();}     // Show zoomed view

                            } else if (motionMode == MotionMode.CLICK || motionMode == MotionMode.DRAG) {

                                // The offset is the previous position minus the current one in x,
                                // and reversed in y because screen y points down. Either way the
                                // data follows the finger.
                                double dx = (touch.x - x_touch);
                                double dy = (y_touch - touch.y);
                                pan(dx, dy, true);
                                invalidate();
                                // The first move after ACTION_DOWN pans from the position recorded
                                // at the down event.
                                motionMode = MotionMode.DRAG;
                            }
                        }
                    }
                    touch.x = x_touch;
                    touch.y = y_touch;
                }
                // Every event is consumed, including those ignored while the origin is null.
                return (true);  // Processed here
            }
        });
    }

    /**
     * Empties each plot's data but keeps the current origin and scale.
     */
    void clear() {
        if (plots.size() > 0) {
            for (Map.Entry<String, Plot> m : plots.entrySet()) {
                m.getValue().clear();
            }
        }
        invalidate();
    }

    private void plot(Canvas canvas) {
        int n = 0, num_points = 0;
        // The view size is read on each draw, but the scales only follow a size change when limits
        // are recalculated.
        vwp = getWidth();
        vhp = getHeight();

        if (plots.size() > 0) {
            Plot p;
            for (Map.Entry<String, Plot> m : plots.entrySet()) {
                p = m.getValue();
                num_points = p.getNumPoints();
                // plot symbols and labels
                if (num_points > 0) {
                    // Limits are worked out during the first plot that has points, and later plots
                    // in the loop reuse them.
                    if (limits) {calcLimits();}
                    for (n = 0; n < num_points; ++n) {
                        // The first point passes itself as its previous point.
                        drawPoint(canvas, p, p.getX(n), p.getY(n), p.getZ(n), p.getX(n > 0 ? n - 1 : n), (p.getY(n > 0 ? n - 1 : n)), n, num_points);
                    }
                }
            }

            // Axes and title come only from the limits plot, in its colour and axis types.
            Plot limits_plot = getPlot(limitsPlotName);
            if (limits_plot != null) {
                // Draw axes with limits_plot dims
                if (xAxis && limits_plot.getNumPoints() > 0) {
                    Axis.drawAxis(canvas, paint, true, vblhc.x, x2pixsf,
                            limits_plot.xType, distanceUnit, limits_plot.colour, vwp, vhp);
                }
                if (yAxis && limits_plot.getNumPoints() > 0) {
                    Axis.drawAxis(canvas, paint, false, vblhc.y, y2pixsf,
                            limits_plot.yType, distanceUnit, limits_plot.colour, vwp, vhp);
                }
                // Plot title from the axis names of the limits plot
                if (title && limits_plot.xName != null && limits_plot.yName != null &&
                        !limits_plot.xName.isEmpty() && !limits_plot.yName.isEmpty()) {
                    // The title reads as the y name, then " / ", then the x name.
                    StringBuffer lab =  new StringBuffer(limits_plot.yName);
                    lab.append(" / ").append(limits_plot.xName);
                    GUIUtils.drawLabel(canvas, paint, (float) (vwp / 2), 0,
                            Paint.Align.CENTER, (titleSize * 2), lab.toString(),
                            limits_plot.colour,titleSize);
                }
            }
        } else if (noData != null) {
            // Shown on each draw while no plot has been added.
            AndroidUtils.getInstance().displayAlertMsg(noData, true);
        }
    }

    private Plot getPlot(String plotName) {
        Plot p = null;
        // A null or unknown name gives null.
        if (plotName != null && plots.containsKey(plotName)) {
            p = plots.get(plotName);
        }
        return(p);
    }

    // Method to add new plots to list of plots and also determine displayed name:
    void addPlot(String name, GUIUtils.Symbol symbolType, int symbolSize, int colour, CoordinateCacheDelegate c) {
        Plot p;
        String plot_name;
        // A null name falls back to "Default".
        if (name != null) {
            plot_name = name;
        } else {
            plot_name = "Default";
        }

        // A duplicate name is ignored, and the existing plot keeps its style and delegate.
        if (! plots.containsKey(plot_name)) {
            p = new Plot(plot_name, symbolType, symbolSize, colour, c);
            plots.put(plot_name, p);
        }
        // The first plot added with a non-empty name becomes the limits plot, and later additions
        // leave it unchanged.
        if (limitsPlotName == null) {setLimitsPlotName(name);}
    }

    /**
     * An unknown plot name is ignored, and no redraw is requested.
     */
    void setPlotXYAxes(String plotName, String xName, GUIUtils.DataType xType, String yName, GUIUtils.DataType yType) {
        Plot plot = getPlot(plotName);
        if (plot != null) {
            plot.xName = xName;
            plot.xType = xType;
            plot.yName = yName;
            plot.yType = yType;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        plot(canvas);
    }

    // Text alerts:
    void setText(String changingScale, String noData) {
        // A null message turns off the matching alert.
        this.changingScale = changingScale;
        this.noData = noData;
    }

    // Dims for text etc:
    void setDims(int titleSize) {
        // Used as the title's text size, and twice this value as its vertical offset.
        this.titleSize = titleSize;
    }
}
