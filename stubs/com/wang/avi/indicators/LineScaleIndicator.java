// Stand-in for com.wang.avi.indicators.LineScaleIndicator of the AVLoadingIndicatorView library
// (no registry serves it).
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.wang.avi.Indicator;

/** Five vertical bars, tallest in the middle, drawn still. */
public class LineScaleIndicator extends Indicator {
    private static final float[] SCALES = {0.4f, 0.7f, 1f, 0.7f, 0.4f};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float barWidth = getWidth() / 11f;
        float radius = barWidth / 2;
        for (int i = 0; i < SCALES.length; i++) {
            float left = barWidth * (2 * i + 1);
            float barHeight = getHeight() * SCALES[i];
            float top = (getHeight() - barHeight) / 2;
            canvas.drawRoundRect(new RectF(left, top, left + barWidth, top + barHeight), radius, radius, paint);
        }
    }
}
