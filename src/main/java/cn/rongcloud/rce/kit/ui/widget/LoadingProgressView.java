/*
 * Draws a rounded track across its full width and a rounded fill over the first progress percent
 * of it. setProgress clamps the value and asks for a redraw.
 */
package cn.rongcloud.rce.kit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.rongcloud.rce.kit.R;

/**
 * A horizontal bar filled to a progress of 0 to 100.
 */
public class LoadingProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(context.getResources().getColor(R.color.rce_loading_progress_track));
        progressPaint.setColor(context.getResources().getColor(R.color.rce_loading_progress));
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, trackPaint);
        // The fill ends at width times progress over 100: at width 300 and progress 40 it ends at
        // 120.
        canvas.drawRoundRect(0, 0, getWidth() * progress / 100f, getHeight(), radius, radius, progressPaint);
    }
}
