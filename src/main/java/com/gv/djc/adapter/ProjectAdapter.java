/*
 * Adapter for a project list whose row layout holds a cover image, a book name, an author and a
 * description. getView inflates that layout only when no view is recycled and caches the four
 * lookups in a ProjectViewHolder stored as the view's tag. Later calls read the holder back from
 * the tag.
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

public class ProjectAdapter extends BaseAdapter {

    private Context context;

    public ProjectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectViewHolder holder = null;
        if (convertView == null) {
            holder = new ProjectViewHolder();
            // Inflated without a parent, so the row root's layout_ attributes are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.novel_project_list_item,null);
            holder.cover = (ImageView) convertView.findViewById(R.id.novel_project_img_item);
            holder.bookName = (TextView) convertView.findViewById(R.id.novel_project_book_name_item);
            holder.author = (TextView) convertView.findViewById(R.id.novel_project_author_item);
            holder.describe = (TextView) convertView.findViewById(R.id.novel_project_describe_item);
            // Stores the holder on the view so a recycled view skips findViewById on later binds.
            convertView.setTag(holder);
        } else {
            holder = (ProjectViewHolder) convertView.getTag();
        }

        return convertView;
    }

    class ProjectViewHolder {
        ImageView cover;
        TextView bookName;
        TextView author;
        TextView describe;
    }
}
