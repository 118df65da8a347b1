/*
 * Lists themes with a cover image, name and post count, reusing row views through a holder kept in
 * the view tag. A click on a row acts by mode: mode 3 returns the chosen theme to the calling
 * activity and closes it. Mode 1 opens the template list for the theme, and any other value opens
 * the theme's square page. setImageBase supplies the URL prefix joined to each item's image path,
 * so it should be set before rows are shown.
 */
package com.gv.djc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.model.ThemeItem;
import com.gv.djc.ui.SquareThemeActivity;
import com.gv.djc.ui.TemplateListActivity;

import java.util.ArrayList;

public class ThemeListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ThemeItem> items;
    private String imageBase;
	/**
	 * Selects the row click action; only 1 and 3 have their own branches, and every other value
	 * falls to the last one.
	 */
	private int mode;

    public ThemeListAdapter(Context context, ArrayList<ThemeItem> items, int mode) {
        super();
        this.context = context;
        this.items = items;
		this.mode = mode;
    }

    public void setImageBase(String imageBase) {
        this.imageBase = imageBase;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ThemeViewHolder holder;
        // A row is inflated and its views cached in the tag only when no recycled view is offered;
        // a recycled row reuses its stored holder.
        if (convertView == null) {
            holder = new ThemeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.all_theme_list_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.theme_work_title);
            holder.label1View = (TextView) convertView.findViewById(R.id.all_theme_label1);
            holder.label2View = (TextView) convertView.findViewById(R.id.all_theme_label2);
            holder.label3View = (TextView) convertView.findViewById(R.id.all_theme_label3);
            holder.introView = (TextView) convertView.findViewById(R.id.theme_work_introduction);
            holder.numView = (TextView) convertView.findViewById(R.id.theme_work_num);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.all_theme_img);
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }
        // An unset imageBase is concatenated as the text "null" in front of the image path.
        holder.coverImage.setImageURI(Uri.parse(imageBase + items.get(position).getImage()));
        holder.titleView.setText(items.get(position).getName());
        holder.numView.setText(context.getString(R.string.current_posts) + items.get(position).getPostCount());

        // The listener is replaced on every call because a recycled row may now show a different
        // item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The context is cast to Activity here, so in this mode the adapter must be built
				// with the activity that should receive the result. The id travels as a string
				// through String.valueOf.
				if(mode==3){
					Intent intent = new Intent();
					intent.putExtra("themeId", String.valueOf(items.get(position).getId()));
					intent.putExtra("themeName", items.get(position).getName());
					intent.putExtra("themeImage", imageBase + items.get(position).getImage());
					((Activity)context).setResult(Activity.RESULT_OK, intent);
					((Activity)context).finish();
				}else if(mode==1){
					Intent intent = new Intent(context, TemplateListActivity.class);
					intent.putExtra("themeId", String.valueOf(items.get(position).getId()));
					intent.putExtra("themeName", items.get(position).getName());
					intent.putExtra("themeImage", imageBase + items.get(position).getImage());
					context.startActivity(intent);
				}else{
					// This branch uses different extra keys and passes the id without turning it
					// into a string, unlike the other two branches.
					Intent intent = new Intent(context, SquareThemeActivity.class);
					intent.putExtra("id", items.get(position).getId());
					intent.putExtra("name", items.get(position).getName());
					intent.putExtra("image", imageBase + items.get(position).getImage());
					context.startActivity(intent);
				}
				
            }
        });

        return convertView;
    }
	
	/**
	 * Per-row cache of the looked-up views, stored in the row's tag so recycled rows skip
	 * findViewById.
	 */
	class ThemeViewHolder{
		public TextView titleView;
		public TextView label1View;
		public TextView label2View;
		public TextView label3View;
		public TextView introView;
		public TextView numView;
		public ImageView coverImage;
	}

}
