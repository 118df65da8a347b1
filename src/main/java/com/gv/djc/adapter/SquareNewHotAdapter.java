/*
 * Feeds theme tiles to a RecyclerView from a list of SquareTheme.ThemeData, inflating whatever
 * layout id the caller passes so one adapter serves several tile layouts. onCreateViewHolder and
 * onBindViewHolder delegate to createHolder and bindItem. Each bind picks the image from head or
 * else thumb, with an optional prefix, and the title from nickname or else title. It then tints
 * the image frame from a five-color cycle by position and forwards clicks with the position to an
 * OnThemeClickListener.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.bean.SquareTheme;
import com.gv.djc.util.ScreenUtils2;

import java.util.List;

public class SquareNewHotAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<SquareTheme.ThemeData> themes;

    private float density = 0;

    private OnThemeClickListener listener;

    /**
     * Must equal backgroundColors.length, since indexing uses position modulo this count.
     */
    private int colorCount = 5;

    /**
     * Null or empty means image paths are used as given.
     */
    private String imagePrefix = "";

    private int[] backgroundColors = new int[] {
            R.color.square_hot_item_bg_1,
            R.color.square_hot_item_bg_2,
            R.color.square_hot_item_bg_3,
            R.color.square_hot_item_bg_4,
            R.color.square_hot_item_bg_5
    };

    private int layoutId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
        return createHolder(root, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public SquareNewHotAdapter(Context context, List<SquareTheme.ThemeData> themes, int layoutId) {
        this.context = context;
        this.themes = themes;
        density = ScreenUtils2.getScreenWidth(context);
        this.layoutId = layoutId;
    }

    public void setImagePrefix(String prefix) {
        this.imagePrefix = prefix;
    }

    public ViewHolder createHolder(ViewGroup root, int viewType) {
        View v = LayoutInflater.from(context).inflate(layoutId, null);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public void bindItem(ViewHolder holder, final int position) {
        // set thumb
        SquareTheme.ThemeData tt = themes.get(position);
        String imgPath = "";
        if (!TextUtils.isEmpty(tt.head)) {
            imgPath = tt.head;
        } else if (!TextUtils.isEmpty(tt.thumb)) {
            imgPath = tt.thumb;
        }
        // head wins over thumb when both are set; with a prefix set, it is prepended to the chosen
        // path before parsing.
        Uri thumbUri = Uri.parse(imagePrefix != null && !imagePrefix.equals("") ? imagePrefix + imgPath : imgPath);
        holder.iv.setImageURI(thumbUri);

        // set title
        String title = "";
        if(!TextUtils.isEmpty(tt.nickname)) {
            title = themes.get(position).nickname;
        } else if (!TextUtils.isEmpty(tt.title)) {
            title = tt.title;
        }
        holder.tv.setText(title);

        // background color
        GradientDrawable mdBg = (GradientDrawable) holder.mineImgFl.getBackground();
        int index = position % colorCount;
        mdBg.setColor(context.getResources().getColor(backgroundColors[index]));

        // The listener field is read at click time, so one set later through
        // setOnThemeClickListener still applies to tiles already bound; the position is captured
        // per bind.
        holder.llThemeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onThemeClick(v, position);
                }
            }
        });

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.mine_img)
        SimpleDraweeView iv;

        @Bind(R.id.mine_img_fl)
        FrameLayout mineImgFl;

        @Bind(R.id.tv_square_theme_item)
        TextView tv;

        @Bind(R.id.ll_theme_item)
        LinearLayout llThemeItem;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public static interface OnThemeClickListener {
        void onThemeClick(View v, int pos);
    }

    /**
     * Until this is called the listener is null and tile clicks do nothing.
     */
    public void setOnThemeClickListener(OnThemeClickListener listener) {
        this.listener = listener;
    }
}
