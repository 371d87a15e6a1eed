/*
 * A ViewGroup that places its visible children in rows, wrapping before any child that would pass
 * the right padding. onMeasure and onLayout apply the same wrap rule, so the measured size and the
 * positions agree.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right, starting a new row when the next one does not fit.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int MAXW = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, nothing ever wraps and all children share one row.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			MAXW = Integer.MAX_VALUE;
		int X = getPaddingLeft(), Y = getPaddingTop(), ROWH = 0, W = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View C = getChildAt(i);
			if (C.getVisibility() == GONE)
				continue;
			measureChild(C, widthMeasureSpec, heightMeasureSpec);
			// X above the left padding means the row already holds a child, so an oversized child
			// stays alone on its own row. With width 300, no padding and three children 120 wide,
			// the third would need 360 and so starts a new row.
			if (X + C.getMeasuredWidth() + getPaddingRight() > MAXW && X > getPaddingLeft()) {
				X = getPaddingLeft();
				Y += ROWH;
				ROWH = 0;
			}
			X += C.getMeasuredWidth();
			W = Math.max(W, X);
			ROWH = Math.max(ROWH, C.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(W + getPaddingRight(), widthMeasureSpec), resolveSize(Y + ROWH + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int X = getPaddingLeft(), Y = getPaddingTop(), ROWH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View C = getChildAt(i);
			if (C.getVisibility() == GONE)
				continue;
			if (X + C.getMeasuredWidth() + getPaddingRight() > r - l && X > getPaddingLeft()) {
				X = getPaddingLeft();
				Y += ROWH;
				ROWH = 0;
			}
			C.layout(X, Y, X + C.getMeasuredWidth(), Y + C.getMeasuredHeight());
			X += C.getMeasuredWidth();
			ROWH = Math.max(ROWH, C.getMeasuredHeight());
		}
	}
}
