package com.gv.djc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows items as text rows, like an ArrayAdapter, but filters through a FilterHandler that the
 * owner supplies. maxCount is handed to the handler; 0 means no limit.
 */
public class FilterArrayAdapter<T> extends BaseAdapter implements Filterable {

    public interface FilterHandler<T> {
        /** Items that match criteria, at most maxRecords of them when maxRecords > 0. */
        List<T> filter(CharSequence criteria, List<T> items, int maxRecords);

        /** Items shown for an empty query, or null for all of them. */
        List<T> limit(List<T> items, int maxRecords);
    }

    private LayoutInflater inflater;
    private int layoutRes;
    private int textViewId;
    private List<T> data;
    private List<T> shown;
    private int maxCount;
    private FilterHandler<T> filterHandler;
    private Filter filter;

    public FilterArrayAdapter(Context context, int layoutRes, List<T> items) {
        this(context, layoutRes, 0, items);
    }

    public FilterArrayAdapter(Context context, int layoutRes, int textViewId, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.textViewId = textViewId;
        setData(items);
    }

    /** Replaces the full list; what is shown starts as the whole list again. */
    public void setData(List<T> items) {
        data = items != null ? items : new ArrayList<T>();
        shown = data;
        notifyDataSetChanged();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setFilterHandler(FilterHandler<T> handler) {
        this.filterHandler = handler;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
        TextView text = (TextView) (textViewId == 0 ? view : view.findViewById(textViewId));
        text.setText(String.valueOf(getItem(position)));
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> source = new ArrayList<T>(data);
                    List<T> result = null;
                    if (filterHandler != null) {
                        if (constraint != null && constraint.length() > 0) {
                            result = filterHandler.filter(constraint, source, maxCount);
                        } else {
                            result = filterHandler.limit(source, maxCount);
                        }
                    }
                    if (result == null) {
                        result = source;
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shown = (List<T>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }
}
