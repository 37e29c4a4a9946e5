// Stand-in for MPAndroidChart 2.x LineData: x values plus line data sets.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    public LineData() {
        super();
    }

    public LineData(List<String> xVals, LineDataSet dataSet) {
        super(xVals);
        addDataSet(dataSet);
    }
}
