package com.gv.djc.sortlist;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gv.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list sorted by first letter with a side index bar and a filter box: the string array resource
 * is turned into items through parseSortItem, shown in the ListView under letter headers, filtered
 * as the box is edited, and a letter on the side bar scrolls to its first item.
 */
public class SortListController extends TextViewSortList<ClearEditText> {

	protected SideBar sideBar;
	protected TextView letterDialog;
	protected ListView sortListView;
	protected SortAdapter adapter;

	public SortListController(Context context, SideBar sideBar, TextView dialog, ListView sortListView,
			ClearEditText clearEditText, int initType) {
		super(context, clearEditText, initType);
		this.sideBar = sideBar;
		this.letterDialog = dialog;
		this.sortListView = sortListView;
		bindViews();
		// The list may already be sorted (cached) before the views were set.
		if (getItems() != null && !getItems().isEmpty())
			refreshAdapter();
	}

	private void bindViews() {
		if (letterDialog != null)
			letterDialog.setVisibility(View.INVISIBLE);
		if (sideBar != null) {
			sideBar.setTextView(letterDialog);
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
				@Override
				public void onTouchingLetterChanged(String letter) {
					if (adapter == null || sortListView == null)
						return;
					int position = adapter.getPositionForLetter(letter);
					if (position != -1)
						sortListView.setSelection(position);
				}
			});
		}
		if (sortListView != null) {
			sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (adapter != null)
						SortListController.this.onItemClick((SortItem) adapter.getItem(position), view, position, id);
				}
			});
		}
	}

	/** Called when a row is tapped. */
	protected void onItemClick(SortItem item, View view, int position, long id) {
	}

	/** Fills the item from one entry of the resource; by default the entry is the name. */
	protected void parseSortItem(SortItem item, String sortString) {
		item.setName(sortString);
	}

	@Override
	protected void setItemName(SortItem item, String name) {
		parseSortItem(item, name);
	}

	@Override
	protected void refreshAdapter() {
		if (sortListView == null)
			return; // still inside the super constructor; the constructor refreshes later
		if (adapter == null) {
			adapter = new SortAdapter(getContext(), getItems());
			sortListView.setAdapter(adapter);
		} else {
			adapter.setData(getItems());
		}
	}

	@Override
	protected void showItems(List<SortItem> filteredItems) {
		if (adapter != null)
			adapter.setData(filteredItems);
	}

	@Override
	protected void onAfterTextChanged(ClearEditText view, Editable s) {
	}

	@Override
	protected void onTextChanged(ClearEditText view, CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void onBeforeTextChanged(ClearEditText view, CharSequence s, int start, int count, int after) {
	}

	/** Rows of names, each letter's first row showing the letter above the name. */
	protected static class SortAdapter extends BaseAdapter {
		private final Context context;
		private List<SortItem> data;

		SortAdapter(Context context, List<SortItem> data) {
			this.context = context;
			this.data = data != null ? data : new ArrayList<SortItem>();
		}

		void setData(List<SortItem> data) {
			this.data = data != null ? data : new ArrayList<SortItem>();
			notifyDataSetChanged();
		}

		int getPositionForLetter(String letter) {
			for (int i = 0; i < data.size(); i++) {
				if (letter.equals(data.get(i).getLetters()))
					return i;
			}
			return -1;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.sort_list_item, parent, false);
			TextView letterText = (TextView) convertView.findViewById(R.id.sort_letter_txt);
			TextView nameText = (TextView) convertView.findViewById(R.id.sort_name_txt);
			SortItem item = data.get(position);
			String letter = item.getLetters();
			boolean first = position == 0 || letter == null || !letter.equals(data.get(position - 1).getLetters());
			letterText.setVisibility(first ? View.VISIBLE : View.GONE);
			letterText.setText(letter);
			nameText.setText(item.getName());
			return convertView;
		}
	}
}
