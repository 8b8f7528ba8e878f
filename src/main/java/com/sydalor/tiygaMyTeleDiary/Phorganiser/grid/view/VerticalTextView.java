/*
 * Draws its text turned 90 degrees counter-clockwise. onMeasure lets TextView measure with width
 * and height swapped, onSizeChanged works out a horizontal offset for horizontally centred text,
 * and onDraw rotates the canvas and draws the text layout at that offset.
 */
package com.sydalor.tiygaMyTeleDiary.Phorganiser.grid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {

	private int mWidthPadding = 0;

	public VerticalTextView(final Context context) {
		super(context);
		commonInit(context);
	}

	public VerticalTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		commonInit(context);
	}

	public VerticalTextView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		commonInit(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		final int wMode = MeasureSpec.getMode(widthMeasureSpec);
		final int hMode = MeasureSpec.getMode(heightMeasureSpec);

		final int wSize = MeasureSpec.getSize(widthMeasureSpec);
		final int hSize = MeasureSpec.getSize(heightMeasureSpec);

		int wSpec = MeasureSpec.makeMeasureSpec(wSize, wMode);
		int hSpec = MeasureSpec.makeMeasureSpec(hSize, hMode);

		// measure with swapped dimensions, then swap the result back
		super.onMeasure(hSpec, wSpec);

		// The parent measured the text as if lying flat, so its width is the height this view
		// needs, and the two are swapped back.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		final int gravity = getGravity();
		
		if (Gravity.isHorizontal(gravity)) {
			if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
				if (getText().toString().length() > 0) {
					
					final Paint.FontMetrics fm = getPaint().getFontMetrics();
					final int lineHeight = (int) (fm.bottom - fm.top);
					
					// Example: width 40, line height 15 and 2 lines give (40 - 30) / 2 = 5 pixels
					// of left offset. For other gravities or empty text the field keeps its last
					// value.
					mWidthPadding = (getWidth() - (lineHeight * getLineCount())) / 2;
				}
			}
		}
	}

	@Override 
	protected void onDraw(Canvas canvas) {
		
		TextPaint pt = getPaint();
		pt.setColor(getCurrentTextColor());
		pt.drawableState = getDrawableState();

		canvas.save();

		// rotate the text layout by 90 degrees counter-clockwise
		canvas.translate(mWidthPadding, getHeight());
		// Because the origin was moved to the bottom edge first, the rotated lines run upward from
		// the bottom.
		canvas.rotate(-90);

		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

		getLayout().draw(canvas);
		canvas.restore();
	}

	private void commonInit(Context context) {
		
	}

}
