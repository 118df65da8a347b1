/*
 * List adapter that shows one row per DownloadConfig of a book, highlights the selected row and
 * marks the downloaded ones. getView reuses rows through a ChapterViewHolder. It takes the name
 * from getSavePath and a bracketed count from getRetryLimit. It compares getQuality with
 * selectedIndex to choose the grey background, and asks DownCartoonQueue whether the book's
 * download data holds that quality value.
 */
package com.gv.djc.imagepages;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.ui.DownCartoonQueue;

import java.util.List;

public class ChapterListAdapter extends BaseAdapter {
	private Context context;
	private List<DownloadConfig> chapters;
	/**
	 * Compared with each DownloadConfig's getQuality value, not with the row position.
	 */
	private int selectedIndex;
	private int bookId;

	public ChapterListAdapter(Context context, List<DownloadConfig> chapters,
			int bookId, int selectedIndex) {
		this.context = context;
		this.chapters = chapters;
		this.bookId = bookId;
		this.selectedIndex = selectedIndex;
	}

	public void setSelectedIndex(int index){
		selectedIndex = index;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not call notifyDataSetChanged, unlike setSelectedIndex; the caller must do that.
	 */
	public void setChapters(List<DownloadConfig> chapters) {
		this.chapters = chapters;
	}

	@Override
	public int getCount() {
		return chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ChapterViewHolder holder;
		if (view == null) {
			holder = new ChapterViewHolder();
			view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.text, null);
			holder.rootLayout = (RelativeLayout) view.findViewById(R.id.chapterTxtRoot);
			holder.nameText = (TextView) view.findViewById(R.id.chapterName_text);
			holder.countText = (TextView) view.findViewById(R.id.chapterCount_text);
			holder.stateText = (TextView)view.findViewById(R.id.chapterState_text);
			view.setTag(holder);
		} else {
			holder = (ChapterViewHolder) view.getTag();
		}
		DownloadConfig dc = chapters.get(position);
		holder.nameText.setText(dc.getSavePath());
		holder.countText.setText("(" + dc.getRetryLimit() + ")");
		// Example: selectedIndex 3 greys only the rows whose getQuality is 3; the else branch
		// resets recycled rows that were grey before.
		if(dc.getQuality() == selectedIndex){
			holder.rootLayout.setBackgroundColor(Color.LTGRAY);
		}else{
			holder.rootLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// The download check runs each time a row is bound; the text is cleared otherwise, for the
		// same recycling reason.
		if(DownCartoonQueue.getInstance().getDownData(bookId, context).hasDownData(dc.getQuality())){
			holder.stateText.setText( context.getString(R.string.downloaded));
		}else{
			holder.stateText.setText("");
		}
		return view;
	}

	public class ChapterViewHolder {
		 public RelativeLayout rootLayout;
		 public TextView     nameText;
	     public TextView     countText;
	     public TextView     stateText;
	}
}
