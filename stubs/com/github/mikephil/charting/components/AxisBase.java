// Stand-in for MPAndroidChart 2.x AxisBase: grid and axis-line settings shared by XAxis and YAxis.
package com.github.mikephil.charting.components;

/**
 * These settings are only stored, because the stub chart draws no grid lines or axis lines.
 */
public abstract class AxisBase extends ComponentBase {

    protected boolean mDrawGridLines = true;
    protected int mGridColor = 0xFF808080;
    protected float mGridLineWidth = 1f;
    protected boolean mDrawAxisLine = true;
    protected int mAxisLineColor = 0xFF808080;
    protected float mAxisLineWidth = 1f;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }
}
