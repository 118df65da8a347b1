package com.gv.djc.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A fixed, non-scrolling grid of cover + title cells built from its adapter, so it can sit inside
 * a ScrollView. Rows hold getColumnCount() equal-width cells; the grid is rebuilt whenever the
 * adapter's data changes.
 */
public class GridImageTxtView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(View view, int position, long id);
	}

	/**
	 * Adapter of the grid. The hooks give the grid a cell's cover, name and latest-chapter views;
	 * adapters may implement them under any of the names below (getNameView, findNameText or
	 * getTitleView reach the same view).
	 */
	public static abstract class BaseGridItemAdapter extends BaseAdapter {

		/** Cells per row. */
		public int getColumnCount() {
			return 3;
		}

		public ImageView getImageView(View contentView) {
			return findImageView(contentView);
		}

		public ImageView findImageView(View contentView) {
			return null;
		}

		public TextView getNameView(View contentView) {
			return findNameText(contentView);
		}

		public TextView findNameText(View contentView) {
			return getTitleView(contentView);
		}

		public TextView getTitleView(View contentView) {
			return null;
		}

		public TextView getLatestView(View contentView) {
			return findLatestText(contentView);
		}

		public TextView findLatestText(View contentView) {
			return getDescriptionView(contentView);
		}

		public TextView getDescriptionView(View contentView) {
			return null;
		}
	}

	private BaseGridItemAdapter adapter;
	private OnItemClickListener onItemClickListener;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public GridImageTxtView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public GridImageTxtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseGridItemAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		rebuild();
	}

	public BaseGridItemAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	private void rebuild() {
		removeAllViews();
		if (adapter == null)
			return;
		int columns = Math.max(1, adapter.getColumnCount());
		int count = adapter.getCount();
		LinearLayout row = null;
		for (int i = 0; i < count; i++) {
			if (i % columns == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				row.setWeightSum(columns);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			View cell = adapter.getView(i, null, row);
			final int position = i;
			final long id = adapter.getItemId(i);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null)
						onItemClickListener.onItemClick(v, position, id);
				}
			});
			row.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
	}
}
