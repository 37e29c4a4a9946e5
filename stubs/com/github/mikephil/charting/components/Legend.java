// Stand-in for MPAndroidChart 2.x Legend: form, position and custom colour/label entries of a chart legend.
package com.github.mikephil.charting.components;

import java.util.List;

/**
 * The stub chart never draws the legend, so these settings are only stored.
 */
public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    public enum LegendPosition {
        RIGHT_OF_CHART, RIGHT_OF_CHART_CENTER, RIGHT_OF_CHART_INSIDE,
        LEFT_OF_CHART, LEFT_OF_CHART_CENTER, LEFT_OF_CHART_INSIDE,
        BELOW_CHART_LEFT, BELOW_CHART_RIGHT, BELOW_CHART_CENTER,
        ABOVE_CHART_LEFT, ABOVE_CHART_RIGHT, ABOVE_CHART_CENTER,
        PIECHART_CENTER
    }

    private LegendForm mForm = LegendForm.SQUARE;
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private float mFormSize = 8f;
    private float mXEntrySpace = 6f;
    private int[] mColors = new int[0];
    private String[] mLabels = new String[0];

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    /** Replaces the legend's entries with these colours and labels, paired by index. */
    public void setCustom(List<Integer> colors, List<String> labels) {
        // Colour and label lists of unequal length are kept as given, whereas MPAndroidChart
        // rejects them.
        mColors = new int[colors.size()];
        for (int i = 0; i < mColors.length; i++) {
            mColors[i] = colors.get(i);
        }
        mLabels = labels.toArray(new String[labels.size()]);
    }

    public int[] getColors() {
        return mColors;
    }

    public String[] getLabels() {
        return mLabels;
    }
}
