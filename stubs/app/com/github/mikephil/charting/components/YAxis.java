package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (a chart renderer, not served here): it keeps what it is given and draws nothing.
 */
public class YAxis extends AxisBase {
}
