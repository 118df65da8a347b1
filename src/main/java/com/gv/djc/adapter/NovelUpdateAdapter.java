/*
 * Shows a list of updated novels. Each row has an optional bracketed label parsed from show_label
 * JSON, the title, and a flag text that is hidden when blank. Rows are inflated only when no
 * recycled view is passed in, and their three text views are cached in a holder kept as the view
 * tag.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NovelUpdateAdapter extends BaseAdapter {

    private Context context;
    private List<NovelDetailInfo> novels;

    public NovelUpdateAdapter(List<NovelDetailInfo> novels, Context context) {
        this.novels = novels;
        this.context = context;
    }

    @Override
    public int getCount() {
        return novels.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list gives null instead of an index error; any other out-of-range position
        // still throws from List.get.
        return novels.size()==0?null:novels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NovelUpdateHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_update_item_layout, null);
            holder = new NovelUpdateHolder();
            holder.labelText = (TextView) convertView.findViewById(R.id.lable_txt);
            holder.titleText = (TextView) convertView.findViewById(R.id.title_txt);
            holder.flagText = (TextView) convertView.findViewById(R.id.flag_txt);
            convertView.setTag(holder);
        } else {
            holder = (NovelUpdateHolder) convertView.getTag();
        }
        NovelDetailInfo novelDetailInfo = novels.get(position);
        // Cleared first, so a recycled row shows no stale label when this item has none or its
        // JSON fails to parse.
        holder.labelText.setText("");
        if (novelDetailInfo.getShow_label() != null) {
            try {
                // show_label must be a JSON array whose first element is itself an array of at
                // least two entries; the second entry is shown. For example [[3,"new"]] shows
                // 【new】, while [[3]] or [] shows nothing. Malformed JSON is logged and leaves the
                // label empty.
                JSONArray jSONArray = new JSONArray(novelDetailInfo.getShow_label());
                if (jSONArray != null && jSONArray.length() != 0) {
                    JSONArray jsonArray2 = jSONArray.getJSONArray(0);
                    if (jsonArray2 != null && jsonArray2.length() >= 2) {
                        String labelString = jsonArray2.getString(1);
                        holder.labelText.setText("【" + labelString + "】");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Concatenation turns a null title into the text "null".
        holder.titleText.setText("" + novelDetailInfo.getTitle());
        // A null show_str becomes the empty string, which the blank check below hides.
        String flag = novelDetailInfo.getShow_str() == null ? "" : novelDetailInfo.getShow_str();
        holder.flagText.setText(flag);

        if (StringUtils.isBlank(flag)) {
            holder.flagText.setVisibility(View.GONE);
        } else {
            holder.flagText.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class NovelUpdateHolder {
        TextView labelText;
        TextView titleText;
        TextView flagText;
    }
}
