package com.jalleza.tcpplotter;

import android.graphics.drawable.Drawable;

// SKELETON: to be written (issue 4)
public class ValueScreen extends Screen {
    static void setDims(float valueTextSize, int xMargin, int yMargin, int listHeight) { }
    static void setText(String edit, String exit, String invalidValue) { }
    static void setIcons(Drawable edit, Drawable done, Drawable delete) { }
}
