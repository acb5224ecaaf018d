/*
 * Adds a centred text caption to a line-scale loading animation and draws it just below the
 * animated bars. The caption defaults to the loading string and can be replaced with setText.
 */
package app.booking;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.wang.avi.indicators.LineScaleIndicator;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

public class TextLoadingIndicator extends LineScaleIndicator {
	private TextPaint textPaint;

	private Context context;

	private String text;

	public TextLoadingIndicator(Context context) {
		this.context = context;
		initPaint();
	}

	/**
	 * Grey, anti-aliased, 12dp text with centre alignment; the alignment is why draw passes the
	 * horizontal midpoint as the x coordinate.
	 */
	private void initPaint() {
		textPaint = new TextPaint();
		textPaint.setColor(ContextCompat.getColor(context, R.color.md_grey_500));
		Typeface font = Typeface.create("Roboto-Thin", Typeface.NORMAL);
		textPaint.setTypeface(font);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		float textSize = WelnenixUtility.dpToPx(context, 12.0F);
		textPaint.setTextSize(textSize);

		text = context.getString(R.string.loading);
	}

	public void setContext(Context context){
		this.context = context;
	}

	public void setText(String text){
		// Takes effect on the next draw call.
		this.text = text;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		super.draw(canvas, paint);

		// The baseline sits a third of the height below the bottom edge, for example y = 90 + 30 =
		// 120 when the height is 90, so the caption falls under the bars rather than over them.
		canvas.drawText(text, getWidth() / 2, getHeight() + getHeight()/3, textPaint);
	}
}
