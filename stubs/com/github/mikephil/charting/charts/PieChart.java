// Stand-in for MPAndroidChart's PieChart: a view that draws its PieData as slices proportional to
// the entries' values in the data set's colours, with an optional hole and centre text. Legend,
// description, label, touch and animation settings are stored as given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;
    /**
     * Stored only: this stub draws no entry labels or slice values, so percent mode and the label
     * text size have no effect, unlike in MPAndroidChart.
     */
    private boolean usePercentValues;
    /**
     * Hole and centre text start off here, while MPAndroidChart's PieChart draws both by default.
     */
    private boolean drawHoleEnabled;
    private float holeRadius = 50f;
    private float entryLabelTextSize;
    private boolean drawCenterText;
    private CharSequence centerText;
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    /**
     * Rotation and tap highlighting are kept, but this view handles no touches, whereas
     * MPAndroidChart rotates and highlights slices on touch.
     */
    private boolean rotationEnabled;
    private boolean highlightPerTapEnabled;
    private int animationDuration;
    private Easing.EasingFunction animationEasing;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    /** Extra space in dp left around the pie. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    /** Centre text size in sp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** Redraws the chart; the slices are drawn whole, without stepping through the animation. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        animationDuration = durationMillis;
        animationEasing = easing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The description and legend are never drawn here, unlike in MPAndroidChart, where both
        // show when enabled.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + extraLeft * density;
        float top = getPaddingTop() + extraTop * density;
        float right = getWidth() - getPaddingRight() - extraRight * density;
        float bottom = getHeight() - getPaddingBottom() - extraBottom * density;
        float radius = Math.min(right - left, bottom - top) / 2;
        if (radius <= 0) {
            return;
        }
        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        List<PieEntry> entries = data.getDataSet().getEntries();
        List<Integer> colors = data.getDataSet().getColors();
        float total = 0;
        for (PieEntry entry : entries) {
            total += Math.abs(entry.getValue());
        }
        if (total > 0) {
            // The first slice starts at the top and the slices follow clockwise.
            float angle = 270f;
            for (int i = 0; i < entries.size(); i++) {
                float sweep = 360f * Math.abs(entries.get(i).getValue()) / total;
                slicePaint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
                canvas.drawArc(oval, angle, sweep, true, slicePaint);
                angle += sweep;
            }
        }
        if (drawHoleEnabled) {
            slicePaint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, radius * holeRadius / 100f, slicePaint);
        }
        if (drawCenterText && centerText != null) {
            centerTextPaint.setColor(centerTextColor);
            centerTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    centerTextSize, getResources().getDisplayMetrics()));
            String[] lines = centerText.toString().split("\n");
            float lineHeight = centerTextPaint.getFontSpacing();
            float baseline = centerY - lineHeight * lines.length / 2 - centerTextPaint.ascent();
            for (String line : lines) {
                canvas.drawText(line, centerX, baseline, centerTextPaint);
                baseline += lineHeight;
            }
        }
    }
}
