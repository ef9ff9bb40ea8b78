/*
 * Lays out its children in a grid of fixed-size cells, filling each row left to right before
 * wrapping. The setters store cell size and padding and request a new layout. onMeasure sizes
 * every child to the cell, and onLayout fits as many columns as the width allows and centres each
 * child in its cell.
 */
package com.valrivio.mdvr.direct.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

public class ChannelGridLayout extends ViewGroup {

	private static final String TAG = "ChannelGridLayout";

	private int mCellWidth;
	private int mCellHeight;
	/**
	 * Row count from the last layout, ceil(childCount / column).
	 */
	private int mLines = 1;
	private int mCellPadding;
	/**
	 * Extra left shift applied only to children from the tenth onward.
	 */
	private int mCellPaddingLeft;

	public ChannelGridLayout(Context context) {
		super(context);
	}

	public ChannelGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChannelGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmCellWidth(int mCellWidth) {
		this.mCellWidth = mCellWidth;
		requestLayout();
	}

	public void setmCellHeight(int mCellHeight) {
		this.mCellHeight = mCellHeight;
		requestLayout();
	}

	public void setmCellPadding(int padding, int paddingLeft) {
		mCellPadding = padding;
		mCellPaddingLeft = paddingLeft;

		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		LogManager.d(TAG, "l=" + l + ",t=" + t + ",r=" + r + ",b=" + b
				+ ",mCellWidth=" + mCellWidth + ",mCellHeight=" + mCellHeight);

		int cellWidth = mCellWidth;
		int cellHeight = mCellHeight;

		int cellPadding = mCellPadding;

		int rectWidth = r - l;
		int itemWidth = cellWidth + cellPadding;
		// Columns that fit after the leading padding: width 500, cell 100 and padding 10 give 490
		// / 110 = 4.
		int column = (rectWidth - cellPadding) / itemWidth;

		if (column < 0) {
			column = 1;
		}

		int left = mCellPadding;
		int top = mCellPadding;
		int childCount = getChildCount();


		double row = childCount/(double)column ;

		mLines = (int)Math.ceil(row);

		int width = 0;
		int height = 0;
		int columnCount = 0;
		// number of rows already completed
		int rowCount = 0;

		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			int childMeasureWidth = view.getMeasuredWidth();
			int childMeasureHeight = view.getMeasuredHeight();

			// Centres the child in its cell; a child larger than the cell gets a negative offset.
			width = (cellWidth - childMeasureWidth) / 2 + left;
			if(i>8){
				width = width + mCellPaddingLeft;
			}
			height = (cellHeight - childMeasureHeight) / 2 + top;
			view.layout(width, height, width + childMeasureWidth, height
					+ childMeasureHeight);

			// After the last column the cursor returns to the left edge and drops a row; row 2
			// with cell height 80 and padding 10 starts at 90 * 2 + 10 = 190.
			if (columnCount >= column - 1) {

				left = mCellPadding;
				columnCount = 0;
				rowCount++;
				top = (mCellPadding + cellHeight) * rowCount
						+ mCellPadding;

				continue;
			}

			left = left + cellWidth + mCellPadding;
			columnCount++;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth,
				MeasureSpec.UNSPECIFIED);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight,
				MeasureSpec.UNSPECIFIED);

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.measure(cellWidthSpec, cellHeightSpec);
		}

		// Requests one row of all cells across and childCount/5 + 3 cell heights, so 7 children
		// ask for 4 heights; resolveSize then clamps both to the parent's spec.
		int resolveWidth = resolveSize(mCellWidth * childCount,
				widthMeasureSpec);
		int resolveHeight = resolveSize(mCellHeight * (childCount/5 + 3),
				heightMeasureSpec);
		setMeasuredDimension(resolveWidth, resolveHeight);

	}

}
