/*
 * Shrinks a TextView's text size after each draw until the whole text's measured bounds fit inside
 * the width left after horizontal padding. It only ever lowers the size, in 1px steps. It measures
 * on a copy of the view's paint, so the view itself changes only once, through setTextSize.
 */
package com.fendabex.android.invest.ui.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class AutoFitTextView extends AppCompatTextView {

	private Paint paint;
	private float textSize;

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoFitTextView(Context context) {super(context);}

	private void shrinkTextToFit(String text, int viewWidth) {
		if (text == null || viewWidth <= 0)
			return;
		paint = new Paint();
		paint.set(getPaint());
		int padding = getPaddingLeft() + getPaddingRight();
		// Available width, e.g. a 300px view with 16px padding on each side leaves 268px.
		int TESTWIDTH = getWidth() - padding;
		int lengthText = text.length();
		float textWidth[] = new float[lengthText];
		Rect charBounds = new Rect();
		paint.getTextBounds(text, 0, lengthText, charBounds);
		int x = charBounds.width();
		textSize = getTextSize();
		// Both the first check and later checks use the bounds width of the text.
		while (x > TESTWIDTH) {
			// Each pass drops the size by 1px and remeasures, so 40px text that is too wide tries
			// 39, 38 and so on until it measures at most 268px.
			textSize = --textSize;
			paint.setTextSize(textSize);
			paint.getTextBounds(text, 0, lengthText, charBounds);
			x = charBounds.width();
		}
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = getText().toString();
		shrinkTextToFit(text, getWidth());
	}
}
