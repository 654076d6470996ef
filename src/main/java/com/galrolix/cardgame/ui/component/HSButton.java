/*
 * Subclass of Button with helpers that turn a measure spec into a size: under AT_MOST they return
 * a default of 80 by 45 density-independent units scaled to pixels, and under any other mode they
 * return the spec's own size.
 */
package com.galrolix.cardgame.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HSButton extends Button {

	private final int DEFAULT_WIDTH = 80;
	private final int DEFAULT_HEIGHT = 45;

	public HSButton(Context context) {
		super(context);
	}

	public HSButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HSButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int width, int height) {
		// Measuring is left entirely to Button here.
		super.onMeasure(width, height);
	}

	protected int measureWidth(int widthMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			final float density = getContext().getResources()
					.getDisplayMetrics().density;
			// Example: at density 2.0 an AT_MOST spec gives 160 px whatever its bound, and the int
			// cast drops fractions, so 1.5 × 45 = 67.5 gives 67.
			result = (int) (density * DEFAULT_WIDTH);
		} else {
			// EXACTLY and UNSPECIFIED both take the spec's size as it is.
			result = specSize;
		}

		return result;
	}

	protected int measureHeight(int heightMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			final float density = getContext().getResources()
					.getDisplayMetrics().density;
			result = (int) (density * DEFAULT_HEIGHT);
		} else {
			result = specSize;
		}

		return result;
	}
}
