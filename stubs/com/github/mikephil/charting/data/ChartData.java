// Stand-in for MPAndroidChart 2.x ChartData: the x values of a chart and its data sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<String> mXVals;
    protected final List<T> mDataSets = new ArrayList<T>();

    public ChartData() {
        this(new ArrayList<String>());
    }

    public ChartData(List<String> xVals) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public void addDataSet(T dataSet) {
        // A null set is added too, whereas MPAndroidChart skips it and also updates its min and
        // max.
        mDataSets.add(dataSet);
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }
}
