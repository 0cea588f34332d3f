// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws the bars of its BarData from a zero base line: one slot per x label, the bars of the data
 * sets that have an entry at that index side by side in the slot, each in its set's colour, with
 * the value on the bar, the x labels under the slots and a legend of the set labels below.
 */
public class BarChart extends View {

    private BarData data;
    private String description = "";
    private boolean drawValueAboveBar = true;
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    public void setDescription(String description) {
        this.description = description;
        postInvalidate();
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
        this.drawValueAboveBar = drawValueAboveBar;
        postInvalidate();
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** May be called off the UI thread. */
    public void setData(BarData data) {
        this.data = data;
        postInvalidate();
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        List<String> xVals = data.getXVals();
        float textH = paint.getTextSize();
        float pad = 4 * density;
        float left = getPaddingLeft() + pad;
        float right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + pad + textH;
        float legendY = getHeight() - getPaddingBottom() - pad;
        float labelY = legendY - textH - pad;
        float bottom = labelY - textH - pad;

        float max = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                max = Math.max(max, e.getVal());
            }
        }
        if (max <= 0) {
            max = 1;
        }

        float slot = (right - left) / xVals.size();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xVals.size(); i++) {
            List<BarDataSet> sets = new ArrayList<BarDataSet>();
            List<BarEntry> entries = new ArrayList<BarEntry>();
            for (BarDataSet set : data.getDataSets()) {
                for (BarEntry e : set.getEntries()) {
                    if (e.getXIndex() == i) {
                        sets.add(set);
                        entries.add(e);
                    }
                }
            }
            float barW = slot * 0.8f / Math.max(1, entries.size());
            float x0 = left + slot * i + slot * 0.1f;
            for (int j = 0; j < entries.size(); j++) {
                float val = entries.get(j).getVal();
                float h = (bottom - top) * Math.max(0, val) / max;
                float bx = x0 + barW * j;
                paint.setColor(sets.get(j).getColor());
                canvas.drawRect(bx, bottom - h, bx + barW, bottom, paint);

                boolean above = drawValueAboveBar || h < textH + 2 * pad;
                paint.setColor(above ? Color.DKGRAY : Color.WHITE);
                canvas.drawText(String.format(Locale.getDefault(), "%.1f", val), bx + barW / 2,
                        above ? bottom - h - pad : bottom - h + textH + pad, paint);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(xVals.get(i), left + slot * i + slot / 2, labelY, paint);
        }

        paint.setColor(Color.GRAY);
        canvas.drawLine(left, bottom, right, bottom, paint);
        if (axisLeft.isEnabled()) {
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(right, top, right, bottom, paint);
        }

        paint.setTextAlign(Paint.Align.LEFT);
        float x = left;
        float box = textH * 0.8f;
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(x, legendY - box, x + box, legendY, paint);
            x += box + pad;
            paint.setColor(Color.DKGRAY);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, legendY, paint);
            x += paint.measureText(label) + 3 * pad;
        }
        if (description != null && description.length() > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, legendY, paint);
        }
    }
}
