// Stand-in for MPAndroidChart's Legend: the legend settings of a chart, stored as given.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        SQUARE
    }

    public enum LegendHorizontalAlignment {
        CENTER
    }

    /**
     * PieChart here never draws these, unlike MPAndroidChart, which renders the legend.
     */
    private boolean enabled = true;
    private LegendForm form;
    private LegendHorizontalAlignment horizontalAlignment;
    private float formSize;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setFormSize(float size) {
        formSize = size;
    }
}
