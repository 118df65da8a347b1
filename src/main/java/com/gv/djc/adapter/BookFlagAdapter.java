/*
 * Binds a list of BookFlagBean entries to rows that show a chapter name, a formatted time, a text
 * value and a selection icon. The list comes from setData and may be left null, in which case
 * getCount reports zero rows. getView reuses recycled rows through a FlagViewHolder kept in the
 * view's tag.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.qcbean.BookFlagBean;
import com.gv.djc.util.StringUtils;

import java.util.ArrayList;

public class BookFlagAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BookFlagBean> flags;
	
	public BookFlagAdapter(Context context){
		this.context=context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData is called.
		return flags!=null?flags.size():0;
	}

	/**
	 * Keeps the caller's list reference. Nothing here calls notifyDataSetChanged, so the caller
	 * must do that after setting or changing the list.
	 */
	public void setData(ArrayList<BookFlagBean> flags){
		this.flags=flags;
	}
	@Override
	public Object getItem( int i) {
		return null;
	}

	@Override
	public long getItemId( int i) {
		return 0;
	}

	@Override
	public View getView( final int i,  View view, ViewGroup p3) {
		FlagViewHolder viewHolder;
		if(view==null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_bookflag,null);
			viewHolder=new FlagViewHolder();
			viewHolder.nameText=(TextView)view.findViewById(R.id.iv_chaptername);
			viewHolder.timeText=(TextView)view.findViewById(R.id.tv_time);
			viewHolder.contentText=(TextView)view.findViewById(R.id.tv_content);
			viewHolder.selectIcon=(ImageView)view.findViewById(R.id.iv_choose);
			
			view.setTag(viewHolder);
		} else {
			viewHolder=(FlagViewHolder)view.getTag();
		}
		
		viewHolder.nameText.setText(flags.get(i).getCname());
		viewHolder.timeText.setText(StringUtils.formatDateTime(flags.get(i).getTime()));
		viewHolder.contentText.setText(flags.get(i).getValue());
		// Both branches set visibility because a recycled row may still show the icon from the
		// item it held before.
		if(flags.get(i).isSelect()){
			viewHolder.selectIcon.setVisibility(View.VISIBLE);
		} else {

			viewHolder.selectIcon.setVisibility(View.GONE);
		}
		return view;
	}
	
	
	/**
	 * Holds the four child views found once per inflated row, so rebinding a recycled row skips
	 * findViewById.
	 */
	class FlagViewHolder{
		TextView nameText;
		TextView timeText;
		TextView contentText;
		ImageView selectIcon;
		
	}
}
