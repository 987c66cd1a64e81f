/*
 * Lays out all adapter items in one row, left to right, each at its natural width and the full
 * height of this view, with no scrolling or view recycling. fill rebuilds every child whenever
 * setAdapter is called or the adapter reports a change. Each child gets a click listener that
 * reports the item through performItemClick. onLayout then places the children side by side, so
 * items past the right edge are simply clipped.
 */
package com.cn.zennoza.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：把适配器的每一项从左到右排开，可点击
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;

	/**
	 * Registered on the current adapter so notifyDataSetChanged rebuilds the row.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The adapter must not be null, since registration is called on it directly.
		adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// A null convertView makes the adapter create a new view every time, so no views are
			// reused between fills.
			final View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(child, position, adapter.getItemId(position));
				}
			});
			// addViewInLayout adds children without a layout pass each time; the single
			// requestLayout below covers them all.
			addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
		}
		requestLayout();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is left unspecified so each child picks its own; height is forced to this
			// view's height.
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + child.getMeasuredWidth(), bottom - top);
			// Children are stacked by width: for widths 100, 80 and 120, the left edges are 0, 100
			// and 180, and the row ends at 300.
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public int getFirstVisiblePosition() {
		// Every item is a child from position 0, so the first visible position is always 0.
		return 0;
	}

	@Override
	public View getSelectedView() {
		// Selection is not supported: there is never a selected view, and setSelection does
		// nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
