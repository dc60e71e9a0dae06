/*
 * Stand-in for com.github.mikephil.charting.components.MarkerView of the MPAndroidChart library (not served by
 * any registry here): a view inflated from the layout resource the app gives, refreshed for the highlighted
 * entry (refreshContent) and drawn by the chart at the highlighted point moved by getOffset().
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
    private View mChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** The chart this marker is drawn on (keeps the marker inside it). */
    public void setChartView(View chart) {
        mChart = chart;
    }

    public View getChartView() {
        return mChart;
    }

    /** Called for the highlighted entry; subclasses fill their texts, then call this to lay the view out. */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    /** Where the view's top left goes, relative to the highlighted point. */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }

    /** Draws the view at the point (posX, posY) of the chart, moved by getOffset() and kept inside the chart. */
    public void draw(Canvas canvas, float posX, float posY) {
        measureAndLayout();
        MPPointF offset = getOffset();
        float left = posX + offset.x;
        float top = posY + offset.y;
        if (mChart != null) {
            float maxLeft = mChart.getWidth() - getWidth();
            float maxTop = mChart.getHeight() - getHeight();
            if (left > maxLeft) left = maxLeft;
            if (top > maxTop) top = maxTop;
        }
        if (left < 0) left = 0;
        if (top < 0) top = 0;
        int save = canvas.save();
        canvas.translate(left, top);
        draw(canvas);
        canvas.restoreToCount(save);
    }

    private void measureAndLayout() {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
