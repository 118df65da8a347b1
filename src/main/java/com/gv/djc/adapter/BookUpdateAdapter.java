/*
 * List adapter for download progress records, using each record's file path as the image source
 * and its file name as the title. Rows are inflated once and reuse a holder kept in the view tag,
 * and the list is read afresh on every call.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.model.DownloadProgress;
import com.gv.djc.util.AppUtils;

import java.util.List;

public class BookUpdateAdapter extends BaseAdapter {

    private Context context;
    private List<DownloadProgress> items;

    public BookUpdateAdapter(Context context, List<DownloadProgress> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {

        // Reads the list on every call, so it must not be null.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        BookUpdateViewHolder holder;
        if (convertView == null) {
            // No parent is passed, so the inflater creates no layout params for the row's root,
            // and its XML layout sizes are not applied at this step.
            convertView = AppUtils.getInflater(context).inflate(R.layout.bookupdate_item, null);
            holder = new BookUpdateViewHolder();
            holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.book_updateitem_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.book_updateitem_name);
            convertView.setTag(holder);
        } else {
            holder = (BookUpdateViewHolder) convertView.getTag();

        }
        DownloadProgress book = items.get(position);
        // The file path is parsed as it stands; a recycled row gets the new record's uri and name
        // on each bind.
        Uri path = Uri.parse(book.getFilePath());
        holder.coverImage.setImageURI(path);
        holder.titleText.setText(book.getFileName());
        return convertView;

    }

    /**
     * Holds the two child views that are looked up once per inflated row.
     */
    private class BookUpdateViewHolder {
        public SimpleDraweeView coverImage;
        public TextView titleText;
    }
}
