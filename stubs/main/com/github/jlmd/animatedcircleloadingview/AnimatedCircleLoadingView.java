// Stand-in for the AnimatedCircleLoadingView library, which no registry here serves: a small
// working replacement that draws a determinate circular progress, starting from 0%.
package com.github.jlmd.animatedcircleloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedCircleLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean started;
    private int percent;

    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
    }

    public void startDeterminate() {
        started = true;
        percent = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f - 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.parseColor("#3F51B5"));
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, -90, percent * 3.6f, false, paint);
    }
}
