// Stand-in for MPAndroidChart 2.x LineDataSet: line entries with fill, circle and cubic settings.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The stub chart draws only a straight polyline, so the fill, circle and cubic settings have no
 * effect.
 */
public class LineDataSet extends DataSet<Entry> {

    private int mFillColor = 0xFF8CEAFF;
    private boolean mDrawFilled = false;
    private boolean mDrawCircles = true;
    private int mCircleColor = 0xFF8CEAFF;
    private int mCircleColorHole = 0xFFFFFFFF;
    private boolean mDrawCubic = false;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setCircleColorHole(int color) {
        mCircleColorHole = color;
    }

    public void setDrawCubic(boolean enabled) {
        mDrawCubic = enabled;
    }
}
