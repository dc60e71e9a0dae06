/*
 * Stand-in for com.github.mikephil.charting.charts.BarLineChartBase (and Chart) of the MPAndroidChart library
 * (not served by any registry here): a View keeping the data, the x axis, the left and right y axes, legend,
 * description, highlight, marker and selection listener it is given. onDraw draws plain grid lines, axis lines,
 * axis labels (texts from the axes' ValueFormatters), the data (subclasses), the legend and the marker at the
 * highlighted entry. A tap (ACTION_UP without a drag) asks the subclass for the Highlight under it, keeps it,
 * refreshes the marker (refreshContent) and calls the OnChartValueSelectedListener. zoom/moveViewToX narrow the
 * visible x window; a drag pans it when zoomed in.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    /**
     * The x zoom is capped at 50 here, whereas the library's viewport allows any x scale by
     * default.
     */
    private static final float MAX_ZOOM = 50f;

    protected volatile T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Legend mLegend = new Legend();
    protected final Description mDescription = new Description();
    protected OnChartValueSelectedListener mSelectionListener;
    protected MarkerView mMarker;
    protected volatile Highlight mHighlight;
    protected volatile Entry mHighlightEntry;

    protected boolean mTouchEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mPinchZoom = false;
    protected boolean mDoubleTapToZoom = true;
    protected boolean mDrawGridBackground = false;

    /** Visible x window: the axis range divided by mZoomX, starting at mViewMinX (NaN: the axis minimum). */
    protected volatile float mZoomX = 1f;
    protected volatile float mViewMinX = Float.NaN;

    protected final RectF mContent = new RectF();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float mDensity;
    private float mDownX, mDownY, mLastX;
    private boolean mMoved;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        // Axis label text starts dark grey in this stub; the library's axes default to black text.
        mXAxis.setTextColor(Color.DKGRAY);
        mAxisLeft.setTextColor(Color.DKGRAY);
        mAxisRight.setTextColor(Color.DKGRAY);
    }

    // ---- what the app sets and reads ----

    public T getData() { return mData; }

    /** Keeps the data; the old highlight (an entry of the old data) is dropped. */
    public void setData(T data) {
        mData = data;
        mHighlight = null;
        mHighlightEntry = null;
    }

    /** Drops the data sets and the highlight, and redraws. */
    public void clearValues() {
        T data = mData;
        if (data != null) data.clearValues();
        mHighlight = null;
        mHighlightEntry = null;
        postInvalidate();
    }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }

    public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    public Legend getLegend() { return mLegend; }
    public Description getDescription() { return mDescription; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
        // Binding the marker with setChartView here goes beyond the library, whose setMarker only
        // stores the marker and leaves setChartView to the app.
        if (marker != null) marker.setChartView(this);
    }

    public MarkerView getMarker() { return mMarker; }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public boolean isTouchEnabled() { return mTouchEnabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public boolean isDragEnabled() { return mDragEnabled; }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    /**
     * The x-scale, y-scale, pinch-zoom and double-tap flags are only stored in this stub.
     * onTouchEvent handles no pinch or double tap, unlike the library, which zooms on these
     * gestures when they are enabled.
     */
    public void setScaleXEnabled(boolean enabled) { mScaleXEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    /** The highlighted values (none or one). */
    public Highlight[] getHighlighted() {
        // With nothing highlighted this stub returns an empty array, where the library returns
        // null.
        Highlight h = mHighlight;
        return h == null ? new Highlight[0] : new Highlight[]{h};
    }

    /**
     * Highlights the entry h names (data set index and x) and refreshes the marker for it, or clears the
     * highlight when h is null or names no entry; the listener is not called.
     */
    public void highlightValue(Highlight h) {
        Entry e = h == null ? null : entryFor(h);
        setHighlight(e == null ? null : h, e);
        postInvalidate();
    }

    /** Multiplies the x zoom by scaleX around the centre of the visible window (a zoom below 1 is 1). */
    public void zoomToCenter(float scaleX, float scaleY) {
        // scaleY is ignored, so only the x window changes, whereas the library zooms the y axis as
        // well.
        float min = viewMinX();
        float width = visibleRange();
        zoomAround(scaleX, min + width / 2f);
    }

    /** Multiplies the x zoom by scaleX, keeping the value at pixel x where it is. */
    public void zoom(float scaleX, float scaleY, float x, float y, YAxis.AxisDependency axis) {
        // scaleY, y and axis are ignored here. Only x zooms, around the value under pixel x, while
        // the library also zooms the y axis around y.
        float value = mContent.width() > 0 ? pxToX(x) : viewMinX();
        zoomAround(scaleX, value);
    }

    /** Moves the visible x window so that it starts at xValue (as far as the axis range allows). */
    public void moveViewToX(float xValue) {
        mViewMinX = xValue;
        postInvalidate();
    }

    public float getScaleXFactor() { return mZoomX; }
    public float getLowestVisibleX() { return viewMinX(); }
    public float getHighestVisibleX() { return viewMinX() + visibleRange(); }

    // ---- subclasses ----

    /** Half a bar width for bar charts, so the outer bars fit. */
    protected float getXPadding(T data) { return 0f; }

    protected abstract void drawData(Canvas canvas, T data);

    /** The highlight for a tap at (x, y) in pixels, or null. */
    protected Highlight getHighlightByTouchPoint(float x, float y) { return null; }

    /** Where the marker points for the current highlight, in pixels. */
    protected MPPointF getMarkerPosition(Highlight h, Entry e) {
        IDataSet<? extends Entry> set = mData == null ? null : mData.getDataSetByIndex(h.getDataSetIndex());
        YAxis axis = set == null ? mAxisLeft : getAxis(set.getAxisDependency());
        return new MPPointF(xToPx(e.getX()), yToPx(e.getY(), axis));
    }

    // ---- coordinates ----

    protected float viewMinX() {
        float width = visibleRange();
        float min = mXAxis.mAxisMinimum;
        float left = Float.isNaN(mViewMinX) ? min : mViewMinX;
        if (left > mXAxis.mAxisMaximum - width) left = mXAxis.mAxisMaximum - width;
        if (left < min) left = min;
        return left;
    }

    protected float visibleRange() {
        float range = mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
        return range / mZoomX;
    }

    public float xToPx(float x) {
        float range = visibleRange();
        if (range == 0) return mContent.left;
        return mContent.left + (x - viewMinX()) / range * mContent.width();
    }

    public float pxToX(float px) {
        if (mContent.width() <= 0) return viewMinX();
        return viewMinX() + (px - mContent.left) / mContent.width() * visibleRange();
    }

    public float yToPx(float y, YAxis axis) {
        float range = axis.mAxisMaximum - axis.mAxisMinimum;
        if (range == 0) return mContent.bottom;
        return mContent.bottom - (y - axis.mAxisMinimum) / range * mContent.height();
    }

    public float pxToY(float py, YAxis axis) {
        if (mContent.height() <= 0) return axis.mAxisMinimum;
        return axis.mAxisMinimum + (mContent.bottom - py) / mContent.height() * (axis.mAxisMaximum - axis.mAxisMinimum);
    }

    protected float dp(float v) { return v * mDensity; }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        T data = mData;
        calcRanges(data);
        computeContent(data);

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawGridLines(canvas);

        int save = canvas.save();
        canvas.clipRect(mContent);
        if (data != null) drawData(canvas, data);
        canvas.restoreToCount(save);

        drawAxisLines(canvas);
        drawAxisLabels(canvas);
        drawLegend(canvas, data);
        drawDescription(canvas);

        Highlight h = mHighlight;
        Entry e = mHighlightEntry;
        if (mMarker != null && h != null && e != null && data != null) {
            MPPointF p = getMarkerPosition(h, e);
            if (mContent.contains(p.x, Math.min(Math.max(p.y, mContent.top), mContent.bottom))) {
                mMarker.draw(canvas, p.x, p.y);
            }
        }
    }

    /** Axis ranges: what the app gave, else the data's extent. */
    protected void calcRanges(T data) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float[] left = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] right = {Float.MAX_VALUE, -Float.MAX_VALUE};
        if (data != null) {
            for (IDataSet<? extends Entry> set : data.getDataSets()) {
                float[] y = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? right : left;
                for (Entry e : set.getValues()) {
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    if (e instanceof BarEntry) {
                        float neg = 0f, pos = 0f;
                        float[] vals = ((BarEntry) e).getYVals();
                        if (vals != null) {
                            for (float v : vals) {
                                if (v < 0) neg += v;
                                else pos += v;
                            }
                        } else if (e.getY() < 0) {
                            neg = e.getY();
                        } else {
                            pos = e.getY();
                        }
                        y[0] = Math.min(y[0], neg);
                        y[1] = Math.max(y[1], pos);
                    } else {
                        y[0] = Math.min(y[0], e.getY());
                        y[1] = Math.max(y[1], e.getY());
                    }
                }
            }
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 1f;
        }
        float pad = getXPadding(data);
        mXAxis.calculate(xMin - pad, xMax + pad);
        if (left[0] > left[1]) {
            left[0] = right[0];
            left[1] = right[1];
        }
        if (right[0] > right[1]) {
            right[0] = left[0];
            right[1] = left[1];
        }
        if (left[0] > left[1]) {
            left[0] = right[0] = 0f;
            left[1] = right[1] = 1f;
        }
        mAxisLeft.calculate(left[0], left[1]);
        mAxisRight.calculate(right[0], right[1]);
    }

    private void computeContent(T data) {
        float l = dp(10), r = dp(10), t = dp(10), b = dp(10);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            l = Math.max(l, maxLabelWidth(mAxisLeft) + dp(8) + dp(mAxisLeft.getXOffset()));
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) {
            r = Math.max(r, maxLabelWidth(mAxisRight) + dp(8) + dp(mAxisRight.getXOffset()));
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float h = textHeight(mXAxis.getTextSize()) + dp(mXAxis.getYOffset());
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) b += h;
            else t += h;
        }
        if (mLegend.isEnabled() && !mLegend.isDrawInsideEnabled() && !legendEntries(data).isEmpty()) {
            float h = Math.max(textHeight(mLegend.getTextSize()), dp(mLegend.getFormSize())) + dp(mLegend.getYOffset());
            if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) b += h;
            else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) t += h;
        }
        mContent.set(l, t, Math.max(l, getWidth() - r), Math.max(t, getHeight() - b));
    }

    private float maxLabelWidth(YAxis axis) {
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        float w = 0f;
        for (float v : axis.computeLabelValues(axis.mAxisMinimum, axis.mAxisMaximum)) {
            w = Math.max(w, mTextPaint.measureText(label(axis, v)));
        }
        return w;
    }

    private float textHeight(float sizeDp) {
        mTextPaint.setTextSize(dp(sizeDp));
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float h = fm.descent - fm.ascent;
        return h > 0 ? h : dp(sizeDp);
    }

    protected String label(AxisBase axis, float value) {
        String s = axis.getValueFormatter().getAxisLabel(value, axis);
        return s == null ? "" : s;
    }

    private float[] visibleXLabels() {
        float min = viewMinX();
        return mXAxis.computeLabelValues(min, min + visibleRange());
    }

    private void drawGridLines(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(0.7f));
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setColor(mXAxis.getGridColor());
            mPaint.setPathEffect(mXAxis.getGridDashPathEffect(mDensity));
            for (float v : visibleXLabels()) {
                float x = xToPx(v);
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                mPaint.setPathEffect(axis.getGridDashPathEffect(mDensity));
                for (float v : axis.computeLabelValues(axis.mAxisMinimum, axis.mAxisMaximum)) {
                    float y = yToPx(v, axis);
                    canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
                }
            }
        }
        mPaint.setPathEffect(null);
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isEnabled() && axis.isDrawZeroLineEnabled()
                    && axis.mAxisMinimum <= 0 && axis.mAxisMaximum >= 0) {
                mPaint.setColor(axis.getZeroLineColor());
                mPaint.setStrokeWidth(dp(axis.getZeroLineWidth()));
                float y = yToPx(0f, axis);
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
        }
    }

    private void drawAxisLines(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setPathEffect(null);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisRight.getAxisLineColor());
            canvas.drawLine(mContent.right, mContent.top, mContent.right, mContent.bottom, mPaint);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? mContent.bottom : mContent.top;
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
    }

    private void drawAxisLabels(Canvas canvas) {
        mTextPaint.setStyle(Paint.Style.FILL);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float h = textHeight(mXAxis.getTextSize());
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float y = bottom ? mContent.bottom + dp(mXAxis.getYOffset()) + h * 0.8f
                    : mContent.top - dp(mXAxis.getYOffset()) - h * 0.2f;
            for (float v : visibleXLabels()) {
                canvas.drawText(label(mXAxis, v), xToPx(v), y, mTextPaint);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) continue;
            float h = textHeight(axis.getTextSize());
            mTextPaint.setColor(axis.getTextColor());
            boolean isLeft = axis == mAxisLeft;
            mTextPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = isLeft ? mContent.left - dp(4) - dp(axis.getXOffset())
                    : mContent.right + dp(4) + dp(axis.getXOffset());
            float[] values = axis.computeLabelValues(axis.mAxisMinimum, axis.mAxisMaximum);
            int n = axis.isDrawTopYLabelEntryEnabled() ? values.length : values.length - 1;
            for (int i = 0; i < n; i++) {
                canvas.drawText(label(axis, values[i]), x, yToPx(values[i], axis) + h / 3f, mTextPaint);
            }
        }
    }

    /** (label, colour, form size in dp) for the data sets, or their stack labels, that have a label. */
    protected List<Object[]> legendEntries(T data) {
        List<Object[]> out = new ArrayList<>();
        if (data == null) return out;
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            float form = Float.isNaN(set.getFormSize()) ? mLegend.getFormSize() : set.getFormSize();
            String[] stack = set instanceof IBarDataSet ? ((IBarDataSet) set).getStackLabels() : null;
            if (stack != null && stack.length > 1) {
                for (int i = 0; i < stack.length; i++) {
                    if (stack[i] != null && !stack[i].isEmpty()) out.add(new Object[]{stack[i], set.getColor(i), form});
                }
            } else if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                out.add(new Object[]{set.getLabel(), set.getColor(), form});
            }
        }
        return out;
    }

    private void drawLegend(Canvas canvas, T data) {
        if (!mLegend.isEnabled()) return;
        List<Object[]> entries = legendEntries(data);
        if (entries.isEmpty()) return;
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float textH = textHeight(mLegend.getTextSize());
        float total = 0f;
        for (Object[] e : entries) {
            float form = dp((Float) e[2]);
            total += (form > 0 ? form + dp(mLegend.getFormToTextSpace()) : 0)
                    + mTextPaint.measureText((String) e[0]) + dp(mLegend.getXEntrySpace());
        }
        float x;
        switch (mLegend.getHorizontalAlignment()) {
            case RIGHT: x = getWidth() - dp(mLegend.getXOffset()) - total; break;
            case CENTER: x = (getWidth() - total) / 2f; break;
            default: x = dp(mLegend.getXOffset());
        }
        float rowH = Math.max(textH, dp(mLegend.getFormSize()));
        float top;
        switch (mLegend.getVerticalAlignment()) {
            case BOTTOM: top = getHeight() - dp(mLegend.getYOffset()) - rowH; break;
            case CENTER: top = (getHeight() - rowH) / 2f; break;
            default: top = dp(mLegend.getYOffset());
        }
        for (Object[] e : entries) {
            float form = dp((Float) e[2]);
            if (form > 0) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor((Integer) e[1]);
                float fy = top + (rowH - form) / 2f;
                canvas.drawRect(x, fy, x + form, fy + form, mPaint);
                x += form + dp(mLegend.getFormToTextSpace());
            }
            mTextPaint.setColor(mLegend.getTextColor());
            canvas.drawText((String) e[0], x, top + rowH / 2f + textH / 3f, mTextPaint);
            x += mTextPaint.measureText((String) e[0]) + dp(mLegend.getXEntrySpace());
        }
    }

    private void drawDescription(Canvas canvas) {
        String text = mDescription.getText();
        if (!mDescription.isEnabled() || text == null || text.isEmpty()) return;
        mTextPaint.setTextSize(dp(mDescription.getTextSize()));
        mTextPaint.setColor(mDescription.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, getWidth() - dp(mDescription.getXOffset()) - dp(5),
                getHeight() - dp(mDescription.getYOffset()) - dp(5), mTextPaint);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return super.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mLastX = x;
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(x - mDownX) > slop || Math.abs(y - mDownY) > slop) mMoved = true;
                if (mMoved && mDragEnabled && mZoomX > 1f && mContent.width() > 0) {
                    mViewMinX = viewMinX() + (mLastX - x) / mContent.width() * visibleRange();
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                }
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    onTap(x, y);
                    performClick();
                }
                mMoved = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mMoved = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(float x, float y) {
        Highlight h = getHighlightByTouchPoint(x, y);
        Entry e = h == null ? null : entryFor(h);
        if (e == null) {
            setHighlight(null, null);
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            setHighlight(h, e);
            if (mSelectionListener != null) mSelectionListener.onValueSelected(e, h);
        }
        invalidate();
    }

    private void setHighlight(Highlight h, Entry e) {
        mHighlight = h;
        mHighlightEntry = e;
        if (h != null && e != null && mMarker != null) mMarker.refreshContent(e, h);
    }

    protected Entry entryFor(Highlight h) {
        T data = mData;
        if (data == null) return null;
        IDataSet<? extends Entry> set = data.getDataSetByIndex(h.getDataSetIndex());
        return set == null ? null : set.getEntryForXValue(h.getX());
    }

    private void zoomAround(float scale, float value) {
        float before = visibleRange();
        float min = viewMinX();
        float zoom = mZoomX * scale;
        if (!(zoom >= 1f)) zoom = 1f;
        if (zoom > MAX_ZOOM) zoom = MAX_ZOOM;
        mZoomX = zoom;
        float after = visibleRange();
        // keep value at the same fraction of the window
        float frac = before == 0 ? 0f : (value - min) / before;
        mViewMinX = value - frac * after;
        postInvalidate();
    }

}
