/*
 * Stand-in for com.github.mikephil.charting.charts.LineChart of the MPAndroidChart library (not served by any
 * registry here): draws each LineDataSet as a polyline (Mode.LINEAR) or a smoothed curve (Mode.CUBIC_BEZIER)
 * in the set's colour and line width, with optional circles, fill and value texts, inside the visible x
 * window (zoom / moveViewToX).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * This class does not override getHighlightByTouchPoint. A tap therefore never selects an entry,
 * and the listener only gets onNothingSelected, unlike the library's LineChart, which highlights
 * the entry nearest the tap.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas, LineData data) {
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getValues();
            if (entries.isEmpty()) continue;
            YAxis axis = getAxis(set.getAxisDependency());
            Path path = new Path();
            float px = 0f, py = 0f;
            for (int j = 0; j < entries.size(); j++) {
                Entry e = entries.get(j);
                float x = xToPx(e.getX()), y = yToPx(e.getY(), axis);
                if (j == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float cx = px + (x - px) / 2f;
                    path.cubicTo(cx, py, cx, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                px = x;
                py = y;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(px, mContent.bottom);
                fill.lineTo(xToPx(entries.get(0).getX()), mContent.bottom);
                fill.close();
                int c = set.getColor();
                mPaint.setStyle(Paint.Style.FILL);
                // The fill takes the line colour at a fixed alpha of 70, where the library uses
                // the set's own fill colour and fill alpha (85 by default).
                mPaint.setColor(Color.argb(70, Color.red(c), Color.green(c), Color.blue(c)));
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                for (Entry e : entries) {
                    canvas.drawCircle(xToPx(e.getX()), yToPx(e.getY(), axis), dp(3f), mPaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                ValueFormatter f = set.getValueFormatter();
                mTextPaint.setStyle(Paint.Style.FILL);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                mTextPaint.setColor(set.getValueTextColor());
                for (Entry e : entries) {
                    String s = f.getPointLabel(e);
                    if (s != null && !s.isEmpty()) {
                        canvas.drawText(s, xToPx(e.getX()), yToPx(e.getY(), axis) - dp(5), mTextPaint);
                    }
                }
            }
        }
    }
}
