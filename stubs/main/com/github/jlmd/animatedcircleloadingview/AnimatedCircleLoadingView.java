// Stand-in for the AnimatedCircleLoadingView library, which no registry here serves: a small
// working replacement that draws a determinate circular progress. It starts from 0%, and the app
// never advances it, so it shows the empty ring.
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

    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
    }

    public void startDeterminate() {
        started = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f - 12;
        paint.setColor(Color.parseColor("#3F51B5"));
        // Draws one static ring in a fixed colour with no animation, where the real view animates
        // its loading circle.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
