/*
 * Draws a percentage ring: a grey circle with an accent arc over it, sized to the padded content
 * area. The constructors set up both paints once. setPercent stores the value and invalidates the
 * view, and onDraw works out the circle and sweep from the current size and padding on each draw.
 */
package com.jalnolin.filemanagerv2.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.file.manager.apptools.R;

/**
 * A ring for a percentage: a pale full circle with an accent-coloured arc drawn clockwise from the
 * top over percent of the circle.
 */
public class ColorfulRingProgressView extends View {
    private static final int BACKGROUND_COLOR = 0xFFE0E0E0;
    private static final float STROKE_WIDTH_DP = 4f;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private int percent;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts dp to pixels: at density 2.0, 4dp becomes an 8px stroke.
        float strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(BACKGROUND_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // The round cap gives the arc rounded ends; the background circle has none.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setPercent(int percent) {
        this.percent = percent;
        // invalidate schedules onDraw, so the new value shows on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is the largest circle that fits inside the padding, with the stroke kept inside
        // the view.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A stroke straddles its path, so half the stroke width is taken from each side. For a
        // 100x100 view with no padding and an 8px stroke, the radius is 46 and the stroke reaches
        // exactly 0 to 100.
        float radius = (Math.min(width, height) - progressPaint.getStrokeWidth()) / 2f;
        if (radius <= 0) {
            // A view too small for the stroke draws nothing at all.
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(ringBounds, backgroundPaint);
        if (percent > 0) {
            // -90 degrees is the top. The sweep is 3.6 degrees per percent, so 25 gives a 90
            // degree arc ending at the right.
            canvas.drawArc(ringBounds, -90f, 360f * percent / 100f, false, progressPaint);
        }
    }
}
