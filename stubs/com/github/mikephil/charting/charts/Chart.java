// Stand-in for MPAndroidChart 2.x Chart/BarLineChartBase: a view keeping its data, axes and legend, drawing a plain plot.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    private T mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mDescription = "";
    private boolean mDrawGridBackground = true;
    private int mGridBackgroundColor = 0xFFF0F0F0;
    private boolean mTouchEnabled = true;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * The description is only stored and never drawn, whereas MPAndroidChart draws it on the
     * chart.
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    /**
     * The flag is stored but nothing reads it, so there is no touch handling, unlike
     * MPAndroidChart, where it turns dragging, scaling and highlighting on or off.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** No animation: the chart is simply redrawn in its final state. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** Plain plot: bars for bar sets, a polyline for the others, all on one y range that includes 0. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // The stub fills the whole view, whereas MPAndroidChart fills only the plot area inside
        // the axes.
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(0, 0, width, height, mPaint);
        }
        if (mData == null || width <= 0 || height <= 0) {
            return;
        }
        int slots = mData.getXVals().size();
        float min = 0f;
        float max = 0f;
        // No axes, legend or labels are drawn, and the YAxis range settings and each set's axis
        // dependency are ignored, unlike MPAndroidChart, which scales left-axis and right-axis
        // sets separately.
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
                slots = Math.max(slots, e.getXIndex() + 1);
            }
        }
        if (slots == 0) {
            return;
        }
        if (max == min) {
            max = min + 1f;
        }
        float slot = width / slots;
        float scale = height / (max - min);
        float zeroY = height - (0f - min) * scale;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            List<? extends Entry> entries = set.getYVals();
            List<Integer> colors = set.getColors();
            if (set instanceof BarDataSet) {
                mPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < entries.size(); i++) {
                    Entry e = entries.get(i);
                    mPaint.setColor(colors.isEmpty() ? 0xFF000000 : colors.get(i % colors.size()));
                    float left = e.getXIndex() * slot + slot * 0.1f;
                    float y = height - (e.getVal() - min) * scale;
                    canvas.drawRect(left, Math.min(y, zeroY), left + slot * 0.8f, Math.max(y, zeroY), mPaint);
                }
            } else {
                Path path = new Path();
                for (int i = 0; i < entries.size(); i++) {
                    Entry e = entries.get(i);
                    float x = e.getXIndex() * slot + slot / 2f;
                    float y = height - (e.getVal() - min) * scale;
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
                mPaint.setColor(colors.isEmpty() ? 0xFF000000 : colors.get(0));
                canvas.drawPath(path, mPaint);
            }
        }
    }
}
