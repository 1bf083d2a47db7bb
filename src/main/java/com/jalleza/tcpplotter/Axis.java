/*
 * Draws an axis line with ticks and labels onto a plot canvas, for distances in a chosen unit,
 * durations in seconds or plain numbers. setDims must first supply a positive text size and
 * margin, or drawAxis draws nothing. The tick interval starts from the data span covered by a
 * quarter of the view and is rounded by the Units helpers, which also format the labels so they
 * match the unit chosen.
 */
package com.jalleza.tcpplotter;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalleza.tcpplotter.GUIUtils.DataType;
import com.jalleza.tcpplotter.Units.DistanceUnit;
import com.jalleza.tcpplotter.Units.DurationUnit;

import static com.jalleza.tcpplotter.GUIUtils.drawLabel;
import static com.jalleza.tcpplotter.Maths.doubleIsGreaterThanZero;
import static com.jalleza.tcpplotter.Units.distanceBaseUnit;
import static com.jalleza.tcpplotter.Units.distanceMetresToUnit;
import static com.jalleza.tcpplotter.Units.distanceUnitToMetres;
import static com.jalleza.tcpplotter.Units.distanceUnitsToString;
import static com.jalleza.tcpplotter.Units.durationBaseUnit;
import static com.jalleza.tcpplotter.Units.durationUnitsToString;
import static com.jalleza.tcpplotter.Units.getDurationScale;
import static com.jalleza.tcpplotter.Units.getWholeUnitScale;

public class Axis {

    /**
     * Shared by every axis drawn, since both dimensions are static and set once through setDims.
     */
    private static int margin = 0;
    private static float textSize = 0;

    static void setDims (float textSize, int margin) {
        Axis.textSize = textSize;
        Axis.margin = margin;
    }

    // Draw an axis.  If horizontal is set, draw axis horizontally, otherwise draw it vertically.
    // 'pos' is the data value at the start of the axis.
    // 'scale' is canvas pixels per unit of the given data type
    // 'dataType' indicates whether axis is 'duration' (seconds), 'distance' (the base unit of
    // 'distanceUnits': metres, feet or yards, as plotted) or a plain value
    // 'distanceUnits' is used if 'dataType' is 'distance'
    // 'canvasWidth' and 'canvasHeight' are the size of the view drawn, which may be smaller than
    // the canvas (a whole window drawn into one bitmap)

    static void drawAxis (Canvas canvas, Paint paint, boolean horizontal, double pos, double scale,
                          DataType dataType, DistanceUnit distanceUnits, int color,
                          double canvasWidth, double canvasHeight) {

        // Any null drawing object, non-positive scale or unset dimension skips drawing altogether.
        if (canvas != null && paint != null && scale > 0 && textSize > 0 && margin > 0) {

            DurationUnit durationUnits = DurationUnit.SECONDS;

            // Distances are worked in metres below.
            if (dataType == DataType.DISTANCE_M) {
                // Converts the start value and the scale into metres, so that scale becomes pixels
                // per metre and the tick spacing below is worked in metres.
                pos = distanceUnitToMetres(distanceUnits, true, pos);
                scale /= distanceUnitToMetres(distanceUnits, true, 1);
            }

            // Calculate distance between axis ticks.

            double canvasSize = horizontal? canvasWidth : canvasHeight;

            // Data covered by a quarter of the view: an 800-pixel axis at 2 pixels per unit gives
            // a span of 100 units, from which the tick interval is rounded.
            double dataSpan = canvasSize / 4 / scale;

            double tickInt;
            double scaledTickInt;
            boolean baseUnit = true;

            if (dataType == DataType.DISTANCE_M) {
                // The interval is first rounded in the base unit; if distanceBaseUnit rejects
                // that, it is rounded again in the other unit (baseUnit false), and the pixel step
                // is converted back through metres.
                double wholeUnitScale = getWholeUnitScale(distanceMetresToUnit(distanceUnits, true, dataSpan));
                baseUnit = distanceBaseUnit(distanceUnits, wholeUnitScale);
                if (!baseUnit) {
                    wholeUnitScale = getWholeUnitScale(distanceMetresToUnit(distanceUnits, baseUnit, dataSpan));
                }
                tickInt = wholeUnitScale;
                scaledTickInt = distanceUnitToMetres(distanceUnits, baseUnit, wholeUnitScale) * scale;
            }
            else if (dataType == DataType.DURATION_SEC) {
                // Chooses a duration unit from the span, then a rounded interval in seconds for
                // that unit.
                durationUnits = durationBaseUnit(dataSpan);
                tickInt = getDurationScale(dataSpan, durationUnits);
                scaledTickInt = tickInt * scale;
            }
            else {
                tickInt = getWholeUnitScale(dataSpan);
                scaledTickInt = tickInt * scale;
            }

            // Draw axis line and ticks.

            double zeroval = (dataType == DataType.DISTANCE_M)? distanceMetresToUnit(distanceUnits, baseUnit, pos) : pos;
            double val;
            float posval;

            paint.setStrokeWidth(1);
            paint.setColor(color);

            // Draw axis.

            float maxxval = (float) canvasWidth - margin;
            // The horizontal axis sits one margin plus one text height above the bottom edge, and
            // the vertical axis sits the same distance in from the left edge, leaving room for
            // labels.
            float maxyval = (float) canvasHeight - margin - textSize;
            float minxval = margin + textSize;
            float minyval = margin;
            if (horizontal) {
                canvas.drawLine(minxval, maxyval, maxxval, maxyval, paint);
                // After the line is drawn, the min and max values are reused as the tick extent:
                // horizontal ticks run one margin down from the line, and vertical ticks run one
                // margin left of it.
                minyval = maxyval;
                maxyval += margin;
            }
            else {
                canvas.drawLine(minxval, minyval, minxval, maxyval, paint);
                maxxval = minxval;
                minxval -= margin;
            }

            // Draw axis ticks.

            if (doubleIsGreaterThanZero(tickInt)) {
                // Starts at the multiple of tickInt at or below the start value when that value is
                // zero or more: zeroval 23 and tickInt 10 give 23 - (33 % 10) = 20. A first tick
                // lying before the visible axis is then skipped by the range test.
                val = zeroval - ((zeroval + tickInt) % tickInt);
                if (horizontal) {
                    double x = val - zeroval;
                    // Pixel positions count from the canvas's left edge, which stands for the
                    // start value pos, so any ticks left of minxval are not drawn.
                    posval = (float) (dataType == DataType.DISTANCE_M?
                        distanceUnitToMetres(distanceUnits, baseUnit, x) * scale : x * scale);
                    while (posval < maxxval) {
                        if (posval > minxval) {
                            String text;
                            canvas.drawLine(posval, minyval, posval, maxyval, paint);
                            if (dataType == DataType.DISTANCE_M) {
                                text = distanceUnitsToString(distanceUnits, baseUnit, val, false);
                            }
                            else if (dataType == DataType.DURATION_SEC) {
                                text = durationUnitsToString(durationUnits, val);
                            }
                            else {
                                text = Double.toString(val);
                            }
                            drawLabel(canvas, paint, posval, maxyval, Paint.Align.CENTER,
                                    textSize, text, color, (int) textSize);
                        }
                        posval += scaledTickInt;
                        val += tickInt;
                    }
                }
                else {
                    double offset = dataType == DataType.DISTANCE_M?
                            distanceUnitToMetres(distanceUnits, baseUnit, val - zeroval) * scale :
                            (val - zeroval) * scale;
                    // Values grow upwards: pos maps to the bottom edge (canvasHeight), and each
                    // tick moves scaledTickInt pixels higher.
                    posval = (float) (canvasHeight - offset);
                    while (posval > minyval) {
                        if (posval < maxyval) {
                            canvas.drawLine(maxxval, posval, minxval, posval, paint);
                            String text;
                            if (dataType == DataType.DISTANCE_M) {
                                text = distanceUnitsToString(distanceUnits, baseUnit, val, false);
                            }
                            else {
                                text = Double.toString(val);
                            }
                            // The canvas is rotated about the label point so the text runs along
                            // the vertical axis, then turned back so later drawing is unaffected.
                            canvas.rotate(-90, minxval, posval);
                            drawLabel(canvas, paint, minxval, posval, Paint.Align.CENTER, 0,
                                    text, color, (int) textSize);
                            canvas.rotate(90, minxval, posval);
                        }
                        posval -= scaledTickInt;
                        val += tickInt;
                    }
                }
            }
        }
    }
}
