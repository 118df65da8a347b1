package com.gv.djc.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.bean.BookDetailTheme;

import java.util.List;

/**
 * Horizontal row of the themes a book belongs to on the book detail page: the theme cover on a
 * coloured card and its title, in the same item layout as the square's theme rows.
 */
public class BookDetailThemeAdapter extends RecyclerView.Adapter<BookDetailThemeAdapter.ThemeViewHolder> {

    private Context context;

    private List<BookDetailTheme.ThemeData> themes;

    private int layoutId;

    private String cdn = "";

    private ThemeClickListener listener;

    private int[] backgroundColors = new int[] {
            R.color.square_hot_item_bg_1,
            R.color.square_hot_item_bg_2,
            R.color.square_hot_item_bg_3,
            R.color.square_hot_item_bg_4,
            R.color.square_hot_item_bg_5
    };

    public BookDetailThemeAdapter(Context context, List<BookDetailTheme.ThemeData> themes, int layoutId) {
        this.context = context;
        this.themes = themes;
        this.layoutId = layoutId;
    }

    /** Host put in front of each theme's relative thumb path. */
    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(layoutId, null);
        return new ThemeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, final int position) {
        BookDetailTheme.ThemeData theme = themes.get(position);
        String thumb = theme.thumb != null ? theme.thumb : "";
        holder.image.setImageURI(Uri.parse(cdn != null ? cdn + thumb : thumb));
        holder.title.setText(theme.title);

        GradientDrawable bg = (GradientDrawable) holder.imageLayout.getBackground().mutate();
        bg.setColor(context.getResources().getColor(backgroundColors[position % backgroundColors.length]));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onThemeClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public void setOnThemeClickListener(ThemeClickListener listener) {
        this.listener = listener;
    }

    public interface ThemeClickListener {
        void onThemeClick(View v, int pos);
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        FrameLayout imageLayout;
        TextView title;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.mine_img);
            imageLayout = (FrameLayout) itemView.findViewById(R.id.mine_img_fl);
            title = (TextView) itemView.findViewById(R.id.tv_square_theme_item);
        }
    }
}
