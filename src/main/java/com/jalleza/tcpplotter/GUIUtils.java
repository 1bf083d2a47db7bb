package com.jalleza.tcpplotter;

import android.graphics.Canvas;
import android.graphics.Paint;

// SKELETON: to be written (issue 6)
class GUIUtils {
    enum Symbol { CROSS, DOT }
    enum DataType { NUMERIC, DISTANCE_M, DURATION_SEC }
    static void drawCross(Canvas canvas, Paint paint, float x, float y, int colour, int size) { }
    static void drawDot(Canvas canvas, Paint paint, float x, float y, int colour, int size) { }
    static void drawLabel(Canvas canvas, Paint paint, float x, float y, Paint.Align align,
                          float yOffset, String text, int colour, int textSize) { }
    static Paint.Align getLabelAlignment(double x, double dx, double viewWidth) { return Paint.Align.LEFT; }
    static int getLabelYOffset(double y, double dy, int symbolSize, double viewHeight) { return 0; }
}
