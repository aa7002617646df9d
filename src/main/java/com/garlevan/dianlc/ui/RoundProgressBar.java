/*
 * Ring view that draws a gray full circle and, over it, an arc whose sweep is the progress share
 * of 360 degrees, starting at the top.
 */
package com.garlevan.dianlc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garlevan.dianlc.R;

/**
 * 圆环进度条，进度 0-100
 */
public class RoundProgressBar extends View {
    private static final float RING_WIDTH = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(RING_WIDTH);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped, so 130 becomes 100 and -5 becomes 0; invalidate then schedules a redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the ring inside the view bounds; a non-square view
        // gives an oval.
        float inset = RING_WIDTH / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(getResources().getColor(R.color.aim_common_gray_btn));
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.aim_text_color));
        // Starts at -90 degrees, the 12 o'clock point, and sweeps clockwise. Progress 25 gives 90
        // degrees, ending at 3 o'clock, and the float divisor makes 33 give 118.8.
        canvas.drawArc(ring, -90, 360 * progress / 100f, false, paint);
    }
}
