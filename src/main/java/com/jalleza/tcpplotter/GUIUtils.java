package com.jalleza.tcpplotter;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Static drawing helpers for the plot view and the axes.
 */
class GUIUtils {

    // Plot symbols:
    enum Symbol { CROSS, DOT }

    // Axis data: a plain number, a distance in metres or a duration in seconds.
    enum DataType { NUMERIC, DISTANCE_M, DURATION_SEC }

    // Draws a cross 'size' pixels wide and high centred on x, y.
    static void drawCross(Canvas canvas, Paint paint, float x, float y, int colour, int size) {
        float half = size / 2.0f;
        paint.setColor(colour);
        canvas.drawLine(x - half, y, x + half, y, paint);
        canvas.drawLine(x, y - half, x, y + half, paint);
    }

    // Draws a filled circle 'size' pixels across centred on x, y.
    static void drawDot(Canvas canvas, Paint paint, float x, float y, int colour, int size) {
        paint.setColor(colour);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, size / 2.0f, paint);
    }

    // Draws text aligned on x, with its baseline at y + yOffset.
    static void drawLabel(Canvas canvas, Paint paint, float x, float y, Paint.Align align,
                          float yOffset, String text, int colour, int textSize) {
        paint.setColor(colour);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(align);
        paint.setTextSize(textSize);
        canvas.drawText(text, x, y + yOffset, paint);
    }

    // Puts a label behind a plot heading dx pixels across: heading right, the label ends at x
    // (RIGHT); otherwise it starts at x (LEFT). In the outer quarters of the view the label goes
    // towards the middle, so it stays on screen.
    static Paint.Align getLabelAlignment(double x, double dx, double viewWidth) {
        Paint.Align align = (dx > 0) ? Paint.Align.RIGHT : Paint.Align.LEFT;
        if (x < viewWidth / 4) {
            align = Paint.Align.LEFT;
        } else if (x > viewWidth * 3 / 4) {
            align = Paint.Align.RIGHT;
        }
        return align;
    }

    // Baseline offset that puts a label (twice the symbol size high) behind a plot heading dy
    // pixels down: above the symbol when heading down or across, below it when heading up, and
    // to the side that has room near the top or bottom edge.
    static int getLabelYOffset(double y, double dy, int symbolSize, double viewHeight) {
        boolean above = (dy >= 0);
        if (y < symbolSize * 3) {
            above = false;
        } else if (y > viewHeight - symbolSize * 3) {
            above = true;
        }
        return above ? -symbolSize : symbolSize * 3;
    }
}
