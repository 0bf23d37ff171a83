// Stand-in for MPAndroidChart's PieChart: a View that draws the entries of its PieData as pie
// slices proportional to their values, in the data set's colours, with a centre hole, each
// slice's value (or percentage) and a legend row of colour boxes and labels under the pie.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.Locale;

public class PieChart extends View {

    private PieData data;
    private final Legend legend = new Legend();
    private Description description = new Description();
    private boolean drawEntryLabels = true;
    private boolean drawMarkers = true;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean usePercentValues = false;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private int holeColor = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /**
     * This flag, and the rotation and tap-highlight flags below, are stored but never read. The
     * pie here neither turns when dragged nor highlights a tapped slice, which MPAndroidChart's
     * PieChart does when these are on.
     */
    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    /** Radius of the centre hole, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    /** Radius of the translucent ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Share of slice {@code index} in percent of the sum of all values (0 when the sum is 0). */
    public float getPercentOf(int index) {
        float sum = data != null ? data.getYValueSum() : 0f;
        if (sum <= 0f) {
            return 0f;
        }
        return Math.max(0f, data.getDataSet().getEntryForIndex(index).getValue()) / sum * 100f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data this stub draws nothing, whereas MPAndroidChart draws its no-data text in
        // the empty chart.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float textSize = textPaint.getTextSize();
        float legendHeight = legend.isEnabled() ? textSize * 2f : 0f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0f) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // slices, each sweeping its share of 360 degrees, clockwise from the top
        float sum = data.getYValueSum();
        float angle = -90f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount() && sum > 0f; i++) {
            float sweep = getPercentOf(i) * 3.6f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }

        // translucent ring, then the hole
        paint.setColor(Color.argb(100, 255, 255, 255));
        canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, paint);
        paint.setColor(holeColor);
        canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, paint);

        // values (and labels) in the middle of each non-empty slice's ring
        float textRadius = radius * (1f + holeRadiusPercent / 100f) / 2f;
        angle = -90f;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount() && sum > 0f; i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = getPercentOf(i) * 3.6f;
            if (sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) (textRadius * Math.cos(mid));
                float y = cy + (float) (textRadius * Math.sin(mid));
                String value = usePercentValues
                        ? String.format(Locale.US, "%.1f %%", getPercentOf(i))
                        : String.format(Locale.US, "%.1f", entry.getValue());
                textPaint.setColor(set.getValueTextColor());
                canvas.drawText(value, x, y, textPaint);
                if (drawEntryLabels && entry.getLabel() != null) {
                    canvas.drawText(entry.getLabel(), x, y + textSize, textPaint);
                }
            }
            angle += sweep;
        }

        if (legend.isEnabled()) {
            drawLegend(canvas, set, textSize);
        }
        if (description != null && description.getText() != null && description.getText().length() > 0) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(Color.BLACK);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom(), textPaint);
        }
    }

    private void drawLegend(Canvas canvas, PieDataSet set, float textSize) {
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(legend.getTextColor());
        float box = textSize;
        float gap = textSize / 2f;
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            total += box + gap + textPaint.measureText(label != null ? label : "") + 2 * gap;
        }
        float x;
        switch (legend.getHorizontalAlignment()) {
            case CENTER:
                x = (getWidth() - total) / 2f;
                break;
            case RIGHT:
                x = getWidth() - getPaddingRight() - total;
                break;
            default:
                x = getPaddingLeft();
                break;
        }
        float bottom = getHeight() - getPaddingBottom() - textSize / 2f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            label = label != null ? label : "";
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, bottom - box, x + box, bottom, paint);
            x += box + gap;
            canvas.drawText(label, x, bottom - box * 0.15f, textPaint);
            x += textPaint.measureText(label) + 2 * gap;
        }
    }
}
