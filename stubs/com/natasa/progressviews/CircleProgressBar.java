// Stand-in for the progressviews library (not served by a registry): a ring with an arc drawn
// from the start angle for progress out of 1000.
package com.natasa.progressviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private static final float MAX = 1000f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float startDegrees;
    private float progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.RED);
    }

    public void setStartPositionInDegrees(int degrees) {
        startDegrees = degrees;
        invalidate();
    }

    public void setRoundEdgeProgress(boolean round) {
        arcPaint.setStrokeCap(round ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate();
    }

    /**
     * The colour of the ring behind the progress arc.
     */
    @Override
    public void setBackgroundColor(int color) {
        // Unlike Android's View.setBackgroundColor, which replaces the view's background, this
        // stub leaves the view background unchanged and only recolours the ring.
        ringPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        float half = stroke / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(bounds, ringPaint);
        canvas.drawArc(bounds, startDegrees, 360f * progress / MAX, false, arcPaint);
    }
}
