/*
 * Dialog that lists strings for a single choice and has a title and a cancel control. Tapping a
 * row passes its position to onItemSelected, and cancel calls onCancel; both then dismiss. The
 * inner adapter reads items and selectedIndex from the dialog directly, so setItems and
 * setSelected change what the rows show, and the row at selectedIndex is drawn selected.
 */
package com.gv.djc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.util.AppUtils;

public class SelectDialog extends Dialog {

	private TextView cancelView;
	private TextView titleView;
	private ListView listView;
	private SelectAdapter adapter;
	private String[] items;
	private Context context;
	/**
	 * -1 means no row is selected; getView compares this value with each row position.
	 */
	private int selectedIndex = -1;

	private SelectListener selectListener = null;

	/**
	 * This constructor leaves items null and no listener set, so the list is empty until setItems
	 * is called.
	 */
	public SelectDialog(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public SelectDialog(Context context, int selected, String[] items,
			SelectListener listener) {
		super(context, R.style.AutoChangeDialog);
		this.context = context;
		selectedIndex = selected;
		this.selectListener = listener;
		this.items = items;
		initViews();
	}

	protected void initViews() {

		this.setContentView(R.layout.prompt_select_dialog);
		cancelView = (TextView) this
				.findViewById(R.id.ac_dialog_cancel);
		titleView = (TextView) this.findViewById(R.id.ac_dialog_tilte);
		listView = (ListView) this.findViewById(R.id.select_list);
		setListeners();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setListeners() {
		adapter = new SelectAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (selectListener != null) {
					// position is the index of the tapped row.
					selectListener.onItemSelected(position);
				}
				dismiss();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectListener != null) {
					selectListener.onCancel();
				}
				dismiss();
			}
		});

	}

	public void setSelected(int selected) {
		// An index of 0 or more only scrolls to that row through setSelection.
		// notifyDataSetChanged runs only when the index changes to -1 or below.
		boolean chged = selectedIndex != selected;
		selectedIndex = selected;
		if (selectedIndex > -1) {
			listView.setSelection(selectedIndex);
		} else if (chged) {
			adapter.notifyDataSetChanged();
		}

	}

	public void setDialogTitle(String title) {
		titleView.setText(title);
	}

	public void setDialogTitle(int id) {
		titleView.setText(id);
	}

	public void setItems(String[] items) {
		this.items = items;
		// The old index may not fit the new array, so the selection is cleared.
		this.selectedIndex = -1;
		adapter.notifyDataSetChanged();
	}

	protected class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null items give zero rows, so getView is never asked to index a null array.
			return items != null ? items.length : 0;
		}

		@Override
		public Object getItem(int pos) {
			return items != null ? items[pos] : null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Recycled row views are reused; a new one is inflated only when none is given.
			if (convertView == null) {
				convertView = AppUtils.getLayoutInflater(context)
						.inflate(R.layout.prompt_select_text_item, null);
			}
			TextView txtView = (TextView) convertView
					.findViewById(R.id.select_txt);

			txtView.setText(items[pos]);
			// The selected state lets the row's styling mark the chosen item.
			txtView.setSelected(selectedIndex == pos);
			return convertView;
		}

	}

	public interface SelectListener {

		void onCancel();

		void onItemSelected(int pos);
	}

}
