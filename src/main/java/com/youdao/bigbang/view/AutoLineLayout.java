/*
 * Measuring and layout walk the visible children with the same wrapping rule. onMeasure adds up
 * line widths and heights to size the view, and onLayout places each child at a running x and y.
 * The two passes must wrap at the same points, or the children drawn will not match the measured
 * size. The layout-params overrides make sure every child carries MarginLayoutParams, which the
 * casts in both passes rely on.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit in
 * the width, like words in a text (used for the sentence part tiles). Children keep a small gap
 * between them on a line and between lines; their margins are honoured.
 */
public class AutoLineLayout extends ViewGroup {

	private static final int SPACING_DP = 8;

	private int mSpacing;

	public AutoLineLayout(Context context) {
		this(context, null);
	}

	public AutoLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 8 dp to pixels, rounded to the nearest pixel: a density of 1.5 gives 12.5,
		// stored as 12.
		mSpacing = (int) (SPACING_DP * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width there is no limit, so every child stays on one line.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test means the first child on a line never wraps, so a child wider
			// than the view gets its own line and no empty line is left before it.
			if (lineWidth > 0 && lineWidth + w > maxWidth) {
				usedHeight += lineHeight + mSpacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += w;
			// usedWidth is taken before the gap is added, so a line's trailing gap is not counted.
			// For widths 100 and 50 with a 16 px gap, usedWidth is 166 and lineWidth becomes 182.
			usedWidth = Math.max(usedWidth, lineWidth);
			lineWidth += mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
		// Adds the last line's height, with no gap after it.
		usedHeight += lineHeight;
		setMeasuredDimension(
				resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the width actually given, which can differ from the width offered in onMeasure.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// x already includes the gap after the previous child, as lineWidth does in onMeasure,
			// so both passes wrap at the same child.
			if (x > 0 && x + w > maxWidth) {
				y += lineHeight + mSpacing;
				x = 0;
				lineHeight = 0;
			}
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = getPaddingTop() + y + lp.topMargin;
			// The child's frame excludes its margins, but w also counts them, for the advance.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	/**
	 * A false result makes ViewGroup convert the params through generateLayoutParams(p), so the
	 * MarginLayoutParams casts hold.
	 */
	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
