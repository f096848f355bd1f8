// Stand-in for MPAndroidChart's PieDataSet: the slices' entries and their colours, with the value
// text and value line settings stored as given.
package com.github.mikephil.charting.data;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    public enum ValuePosition {
        OUTSIDE_SLICE
    }

    private final List<PieEntry> entries;
    private final String label;
    /**
     * Starts empty, so PieChart paints gray; MPAndroidChart's data sets start with one default
     * colour.
     */
    private final List<Integer> colors = new ArrayList<>();
    /**
     * Stored only: PieChart here draws no value text or lines, unlike MPAndroidChart.
     */
    private float valueLinePart1OffsetPercentage;
    private float valueLinePart1Length;
    private float valueLinePart2Length;
    private ValuePosition yValuePosition;
    private int valueTextColor;
    private float valueTextSize;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public List<Integer> getColors() {
        return colors;
    }

    /** Sets the slice colours from colour resource ids. */
    public void setColors(int[] colorIds, Context context) {
        colors.clear();
        for (int colorId : colorIds) {
            colors.add(ContextCompat.getColor(context, colorId));
        }
    }

    public void setValueLinePart1OffsetPercentage(float percentage) {
        valueLinePart1OffsetPercentage = percentage;
    }

    public void setValueLinePart1Length(float length) {
        valueLinePart1Length = length;
    }

    public void setValueLinePart2Length(float length) {
        valueLinePart2Length = length;
    }

    public void setYValuePosition(ValuePosition position) {
        yValuePosition = position;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
