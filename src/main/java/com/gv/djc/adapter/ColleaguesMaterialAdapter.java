/*
 * Lists MovieDetail entries as material rows and opens ColleaguesMaterialDetailActivity when a row
 * is tapped. Each row reads the fields as stored: getYear as the cover image URI, getDirector as
 * the title, getLanguage as the author, getTags as a timestamp in seconds, getLink as the
 * popularity text and getName as the numeric book id passed on click. Rows are recycled through a
 * MaterialViewHolder kept in the view tag.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.model.MovieDetail;
import com.gv.djc.ui.ColleaguesMaterialDetailActivity;
import com.gv.djc.util.StringUtils;

import java.util.List;

public class ColleaguesMaterialAdapter extends BaseAdapter {
    private Context context;
    private List<MovieDetail> materials;

    public ColleaguesMaterialAdapter(Context context, List<MovieDetail> materials) {
        this.context = context;
        this.materials = materials;
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public Object getItem(int i) {
        return materials.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        MaterialViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new MaterialViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.colleagues_material_listitem, null);
            viewHolder.cover = (SimpleDraweeView) convertView.findViewById(R.id.colleagues_material_item_img);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.colleagues_material_item_title);
            viewHolder.authorView = (TextView) convertView.findViewById(R.id.colleagues_material_item_author);
            viewHolder.updateView = (TextView) convertView.findViewById(R.id.colleagues_material_item_update);
            viewHolder.popularityView = (TextView) convertView.findViewById(R.id.colleagues_material_item_renqi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MaterialViewHolder) convertView.getTag();
        }
        Uri uri = Uri.parse(materials.get(position).getYear());
        viewHolder.cover.setImageURI(uri);
        viewHolder.titleView.setText(materials.get(position).getDirector());
        viewHolder.authorView.setText("作者: "+materials.get(position).getLanguage());
        // getTags must hold whole seconds, which are scaled to milliseconds before formatting,
        // e.g. "1500" becomes 1500000; a non-numeric value makes Long.parseLong throw and the bind
        // fails.
        String updateTime = StringUtils.formatDateTime(Long.parseLong(materials.get(position).getTags())*1000);
        viewHolder.updateView.setText("更新时间: "+updateTime);
        viewHolder.popularityView.setText(materials.get(position).getLink());

        // A fresh listener is attached on every bind, so a recycled row opens the entry now at its
        // position, not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ColleaguesMaterialDetailActivity.class);
                // The id is parsed only at click time, so a non-numeric getName throws when the
                // row is tapped; isNeedRequest true is passed along with it.
                int bookId = Integer.parseInt(materials.get(position).getName());
                intent.putExtra("bookid", bookId);
                intent.putExtra("isNeedRequest", true);
                context.startActivity(intent);
            }
        });

        return convertView;
    }


    class MaterialViewHolder {
        SimpleDraweeView cover;
        TextView titleView;
        TextView authorView;
        TextView updateView;
        TextView popularityView;
    }
}
