/*
 * Draws a vertical timeline along the left edge: a line over the full height and three white
 * circles at one third, two thirds and the bottom, with "48 hr" and "6 hr" beside the first two.
 * The height is read once after layout through post, and both draw steps do nothing until it is
 * known.
 */
package welnenix.com.tw.golfacestore.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import welnenix.com.tw.golfacestore.R;

public class LineStageView extends View {
    private Paint circlePaint;
    private Paint labelPaint;
    private int viewHeight;

    public LineStageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(ContextCompat.getColor(getContext(), R.color.text_white));
        circlePaint.setStrokeWidth(3);

        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_important));
        labelPaint.setTextSize(50);

        // Posted so that getHeight runs after layout, when it is no longer 0. invalidate then
        // redraws with the real height.
        post(this::updateHeight);
    }

    private void updateHeight() {
        viewHeight = getHeight();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawConnector(canvas);
        drawMarkers(canvas);
    }

    private void drawMarkers(Canvas canvas) {
        if (viewHeight == 0)
            return;
        // Integer math places the markers. For a height of 300, the circle centres land at 90, 190
        // and 290, each lifted 10 pixels so the bottom circle stays inside the view.
        int height1 = viewHeight / 3;
        int offset = 10;
        int height2 = viewHeight / 3 * 2;
        canvas.drawCircle(13, (float) height1 - offset, 10, circlePaint);
        canvas.drawCircle(13, (float) height2 - offset, 10, circlePaint);
        canvas.drawCircle(13, (float) viewHeight - offset, 10, circlePaint);
        // A baseline 20 pixels below the circle centre roughly centres the 50-pixel text on its
        // marker.
        canvas.drawText("48 hr", 63, height1 - offset + 20, labelPaint);
        canvas.drawText("6 hr", 63, height2 - offset + 20, labelPaint);
    }

    private void drawConnector(Canvas canvas) {
        if (viewHeight == 0)
            return;
        canvas.drawLine(13, 0, 13, viewHeight, circlePaint);
    }
}
