/*
 * Stand-in for com.github.mikephil.charting.charts.BarChart of the MPAndroidChart library (not served by any
 * registry here): draws each BarDataSet's entries as plain bars, stacked entries (BarEntry yVals) as segments
 * (positive values stacked up from 0, negative down), segment k in the set's colour k, the values' texts from
 * the set's ValueFormatter (getBarStackedLabel per segment, getBarLabel for plain bars) over all bars, and the
 * highlighted segment shaded. A tap on a bar of a highlight-enabled set highlights the stack segment under it (the
 * nearest non-empty one when the tap is above or below the stack).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    /**
     * The highlight shade is fixed here, while the library's renderer takes the highlight colour
     * and alpha from the data set (getHighLightColor, getHighLightAlpha).
     */
    private static final int HIGHLIGHT_COLOR = Color.argb(70, 0, 0, 0);

    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mHighlightFullBar = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }
    public boolean isDrawBarShadowEnabled() { return mDrawBarShadow; }
    public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }
    public boolean isDrawValueAboveBarEnabled() { return mDrawValueAboveBar; }
    /** true: a tap highlights the whole bar (stack index -1) instead of one segment. */
    public void setHighlightFullBarEnabled(boolean enabled) { mHighlightFullBar = enabled; }
    public boolean isHighlightFullBarEnabled() { return mHighlightFullBar; }

    @Override
    protected float getXPadding(BarData data) {
        return data == null ? 0f : data.getBarWidth() / 2f;
    }

    /** Segment k of an entry as {from, to}: stacked values pile up from 0 (negatives downwards). */
    static float[][] segments(BarEntry e) {
        float[] vals = e.getYVals();
        if (vals == null) return new float[][]{{0f, e.getY()}};
        float[][] out = new float[vals.length][];
        float pos = 0f, neg = 0f;
        for (int k = 0; k < vals.length; k++) {
            float v = vals[k];
            if (v >= 0) {
                out[k] = new float[]{pos, pos + v};
                pos += v;
            } else {
                out[k] = new float[]{neg, neg + v};
                neg += v;
            }
        }
        return out;
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        float half = data.getBarWidth() / 2f;
        Highlight h = mHighlight;
        List<IBarDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            // Sets whose isVisible() is false are still drawn here, while the library's renderer
            // skips them.
            IBarDataSet set = sets.get(i);
            YAxis axis = getAxis(set.getAxisDependency());
            for (BarEntry e : set.getValues()) {
                float left = xToPx(e.getX() - half), right = xToPx(e.getX() + half);
                if (right < mContent.left || left > mContent.right) continue;
                if (mDrawBarShadow) {
                    mPaint.setStyle(Paint.Style.FILL);
                    // The shadow colour is fixed and the set's getBarShadowColor() is ignored,
                    // unlike the library, which paints bar shadows in that colour.
                    mPaint.setColor(Color.argb(30, 0, 0, 0));
                    canvas.drawRect(left, mContent.top, right, mContent.bottom, mPaint);
                }
                float[][] seg = segments(e);
                boolean lit = h != null && h.getDataSetIndex() == i && h.getX() == e.getX();
                for (int k = 0; k < seg.length; k++) {
                    float top = yToPx(Math.max(seg[k][0], seg[k][1]), axis);
                    float bottom = yToPx(Math.min(seg[k][0], seg[k][1]), axis);
                    if (seg[k][0] == seg[k][1]) continue;
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getColor(k));
                    canvas.drawRect(left, top, right, bottom, mPaint);
                    if (set.getBarBorderWidth() > 0f) {
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setStrokeWidth(dp(set.getBarBorderWidth()));
                        mPaint.setColor(set.getBarBorderColor());
                        canvas.drawRect(left, top, right, bottom, mPaint);
                    }
                    if (lit && (h.getStackIndex() < 0 || h.getStackIndex() == k)) {
                        mPaint.setStyle(Paint.Style.FILL);
                        mPaint.setColor(HIGHLIGHT_COLOR);
                        canvas.drawRect(left, top, right, bottom, mPaint);
                    }
                }
            }
        }
        // value texts go over all bars
        for (IBarDataSet set : sets) {
            if (set.isDrawValuesEnabled()) drawValues(canvas, set, getAxis(set.getAxisDependency()));
        }
    }

    private void drawValues(Canvas canvas, IBarDataSet set, YAxis axis) {
        ValueFormatter f = set.getValueFormatter();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        float th = dp(set.getValueTextSize());
        for (BarEntry e : set.getValues()) {
            float x = xToPx(e.getX());
            if (x < mContent.left || x > mContent.right) continue;
            float[] vals = e.getYVals();
            float[][] seg = segments(e);
            if (vals == null) {
                String s = f.getBarLabel(e);
                if (s == null || s.isEmpty()) continue;
                float top = yToPx(Math.max(0f, e.getY()), axis);
                float y = mDrawValueAboveBar ? top - dp(3) : (top + yToPx(Math.min(0f, e.getY()), axis)) / 2f + th / 3f;
                canvas.drawText(s, x, y, mTextPaint);
            } else {
                for (int k = 0; k < vals.length; k++) {
                    String s = f.getBarStackedLabel(vals[k], e);
                    if (s == null || s.isEmpty()) continue;
                    float y = (yToPx(seg[k][0], axis) + yToPx(seg[k][1], axis)) / 2f + th / 3f;
                    canvas.drawText(s, x, y, mTextPaint);
                }
            }
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        BarData data = mData;
        if (data == null || mContent.isEmpty() || !mContent.contains(x, y)) return null;
        float half = data.getBarWidth() / 2f;
        float xValue = pxToX(x);
        List<IBarDataSet> sets = data.getDataSets();
        for (int i = sets.size() - 1; i >= 0; i--) {
            IBarDataSet set = sets.get(i);
            if (!set.isHighlightEnabled()) continue;
            for (BarEntry e : set.getValues()) {
                if (Math.abs(e.getX() - xValue) > half) continue;
                float[] vals = e.getYVals();
                if (vals == null || vals.length == 0 || mHighlightFullBar) {
                    return new Highlight(e.getX(), e.getY(), i, -1);
                }
                float yValue = pxToY(y, getAxis(set.getAxisDependency()));
                int k = stackIndexAt(segments(e), yValue);
                return new Highlight(e.getX(), vals[k], i, k);
            }
        }
        return null;
    }

    /** The non-empty segment containing yValue, else the nearest non-empty one, else 0. */
    private static int stackIndexAt(float[][] seg, float yValue) {
        int best = -1;
        float bestDist = Float.MAX_VALUE;
        for (int k = 0; k < seg.length; k++) {
            float lo = Math.min(seg[k][0], seg[k][1]), hi = Math.max(seg[k][0], seg[k][1]);
            if (lo == hi) continue;
            if (yValue >= lo && yValue <= hi) return k;
            float d = yValue < lo ? lo - yValue : yValue - hi;
            if (d < bestDist) {
                bestDist = d;
                best = k;
            }
        }
        return best < 0 ? 0 : best;
    }

    /** The marker points at the top of the highlighted segment (or bar), kept inside the chart area. */
    @Override
    protected MPPointF getMarkerPosition(Highlight h, Entry e) {
        BarData data = mData;
        IBarDataSet set = data == null ? null : data.getDataSetByIndex(h.getDataSetIndex());
        YAxis axis = set == null ? mAxisLeft : getAxis(set.getAxisDependency());
        float top;
        if (e instanceof BarEntry && ((BarEntry) e).getYVals() != null
                && h.getStackIndex() >= 0 && h.getStackIndex() < ((BarEntry) e).getYVals().length) {
            float[] s = segments((BarEntry) e)[h.getStackIndex()];
            top = Math.max(s[0], s[1]);
        } else {
            top = Math.max(0f, e.getY());
        }
        float py = yToPx(top, axis);
        py = Math.max(mContent.top, Math.min(mContent.bottom, py));
        return new MPPointF(xToPx(e.getX()), py);
    }
}
