/*
 * Binds Categroyinfo entries to rows with an icon and a label name, using each entry's label id as
 * the row id. The icon address is baseUrl followed by the entry's pic_url, so a prefix set through
 * setBaseUrl applies to rows bound afterwards, and rows already on screen keep their old image
 * until rebound. Views are recycled through a CategoryHolder kept in the view tag.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.qcbean.Categroyinfo;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private List<Categroyinfo> items = null;
    private String baseUrl;

    public CategoryAdapter(Context context, List<Categroyinfo> items, String baseUrl) {
        this.context = context;
        this.items = items;
        this.baseUrl = baseUrl;
    }

    public void setBaseUrl(String baseUrl){
        this.baseUrl = baseUrl;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getLabel_id();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CategoryHolder holder = null;
        if (view == null) {
            holder = new CategoryHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_searchnovelcategory, null);
            holder.icon = (ImageView) view.findViewById(R.id.item_categoryIcon);
            holder.name = (TextView) view.findViewById(R.id.item_categoryName);
            view.setTag(holder);
        } else {
            holder = (CategoryHolder) view.getTag();
        }

        // This is plain concatenation with no separator added: a baseUrl of "img/" and a pic_url
        // of "a.png" give "img/a.png".
        Uri iconUri = Uri.parse(baseUrl+items.get(i).getPic_url());
        holder.icon.setImageURI(iconUri);
        holder.name.setText(items.get(i).getLabelname());

        return view;
    }

    public class CategoryHolder {
        public ImageView icon;
        public TextView name;
    }
}
