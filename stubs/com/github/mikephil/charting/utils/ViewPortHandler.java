// Stand-in for MPAndroidChart 2.x ViewPortHandler: the chart's drawing area, handed to x-axis formatters.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    /**
     * Empty here; MPAndroidChart's holds the chart's content area and transforms.
     */
    public ViewPortHandler() {
    }
}
