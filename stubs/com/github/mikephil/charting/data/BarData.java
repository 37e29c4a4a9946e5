// Stand-in for MPAndroidChart 2.x BarData: x values plus bar data sets.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    public BarData() {
        super();
    }
}
