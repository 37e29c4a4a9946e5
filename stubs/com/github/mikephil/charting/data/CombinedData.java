// Stand-in for MPAndroidChart 2.x CombinedData: x values shared by a line data and a bar data.
package com.github.mikephil.charting.data;

import java.util.List;

public class CombinedData extends ChartData<DataSet<? extends Entry>> {

    private LineData mLineData;
    private BarData mBarData;

    public CombinedData(List<String> xVals) {
        super(xVals);
    }

    /** Replaces the line part; the data sets are then the line sets followed by the bar sets. */
    public void setData(LineData data) {
        mLineData = data;
        rebuildDataSets();
    }

    /** Replaces the bar part; the data sets are then the line sets followed by the bar sets. */
    public void setData(BarData data) {
        mBarData = data;
        rebuildDataSets();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    private void rebuildDataSets() {
        mDataSets.clear();
        if (mLineData != null) {
            mDataSets.addAll(mLineData.getDataSets());
        }
        if (mBarData != null) {
            mDataSets.addAll(mBarData.getDataSets());
        }
    }
}
