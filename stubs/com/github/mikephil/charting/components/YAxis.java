// Stand-in for MPAndroidChart 2.x YAxis: range, label count and label formatter of a vertical axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    private YAxisValueFormatter mValueFormatter;
    /** NaN until set: the range then follows the data. */
    private float mAxisMinValue = Float.NaN;
    private float mAxisMaxValue = Float.NaN;
    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private float mSpaceTop = 10f;
    private float mSpaceBottom = 10f;
    private boolean mStartAtZero = true;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    /**
     * This returns NaN until a minimum is set, whereas MPAndroidChart returns the minimum it
     * computes from the data.
     */
    public float getAxisMinValue() {
        return mAxisMinValue;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    public float getAxisMaxValue() {
        return mAxisMaxValue;
    }

    public void setLabelCount(int count, boolean force) {
        // Any count is kept as given, whereas MPAndroidChart clamps it to between 2 and 25.
        mLabelCount = count;
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public void setSpaceBottom(float percent) {
        mSpaceBottom = percent;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }
}
