/*
 * Fills a LinearLayout with one inflated item view per theme, sized as equal squares for five
 * columns and tinted from a cycle of five background colors. setThemes and setImageBaseUrl supply
 * the data, and buildViews rebuilds the container from it. Taps are reported to an optional
 * listener with the theme's list index. buildViews does nothing unless both themes and the
 * container are non-null.
 */
package com.gv.djc.dispatch;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.bean.SquareTheme;
import com.gv.djc.util.ScreenUtils2;

import java.util.List;

public class ThemeGridBuilder {
    private List<SquareTheme.ThemeData> themes;
    private LinearLayout container;
    private Context context;
    private int itemLayoutId;
    private int itemSize;
    private float screenWidth = 0;
    /**
     * Fixed at 5, the same as the number of background colors below.
     */
    private int columnCount = 5;
    private int[] itemBackgroundColors = new int[]{
            R.color.square_hot_item_bg_1,
            R.color.square_hot_item_bg_2,
            R.color.square_hot_item_bg_3,
            R.color.square_hot_item_bg_4,
            R.color.square_hot_item_bg_5
    };
    private String imageBaseUrl = "";

    public interface ThemeItemClickListener{
        void onItemClick(View view, int position);
    }

    private ThemeItemClickListener itemClickListener;

    public ThemeGridBuilder(Context context, float parentMargin, float itemMargin, int itemLayoutId, LinearLayout container){
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.container = container;
        screenWidth = ScreenUtils2.getScreenWidth(context);
        // Each square's side is the screen width, minus twice the parent margin for every column
        // and twice the item margin, split over the columns. For example, width 1080, parentMargin
        // 4 and itemMargin 10 give (1080 - 40 - 20) / 5 = 204.
        itemSize = (int)((screenWidth - parentMargin*2*columnCount - itemMargin*2)/(float)columnCount);
    }

    public void setThemes(List<SquareTheme.ThemeData> themes) {
        this.themes = themes;
    }

    public void setImageBaseUrl(String imageBaseUrl) {
        this.imageBaseUrl = imageBaseUrl;
    }

    public void buildViews(){
        if(themes!=null && container!=null){
            // Old items are removed first, so calling buildViews again replaces the items instead
            // of adding to them.
            container.removeAllViews();
            for (int i=0; i<themes.size(); i++){
                SquareTheme.ThemeData themeData = themes.get(i);
                View view = View.inflate(context, itemLayoutId, null);
                // The index is copied into a final local so each click listener reports its own
                // position.
                final int position = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(itemClickListener != null){
                            itemClickListener.onItemClick(view, position);
                        }
                    }
                });
                FrameLayout layout = (FrameLayout)view.findViewById(R.id.mine_img_fl);
                ImageView sd = (ImageView) view.findViewById(R.id.mine_img);
                TextView title = (TextView)view.findViewById(R.id.tv_square_theme_item);
                // The frame's background in the item layout must be a GradientDrawable, or the
                // cast fails.
                GradientDrawable bg = (GradientDrawable) layout.getBackground();
                // Colors repeat every five items; for example, item 7 uses the third color.
                int pos = i % 5;
                bg.setColor(context.getResources().getColor(itemBackgroundColors[pos]));
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                params.width = itemSize;
                params.height = itemSize;
                layout.setLayoutParams(params);

                container.addView(view);

                // A head value is used as it stands. Otherwise thumb is prefixed with
                // imageBaseUrl, and with neither field set an empty URI is set.
                String thumb = "";
                if(!TextUtils.isEmpty(themeData.head)){
                    thumb = themeData.head;
                }else if(!TextUtils.isEmpty(themeData.thumb)){
                    thumb = (TextUtils.isEmpty(imageBaseUrl)?"":imageBaseUrl) + themeData.thumb;
                }
                sd.setImageURI(Uri.parse(thumb));
                // Shows the nickname, else the title, else an empty label.
                title.setText(!TextUtils.isEmpty(themeData.nickname)? themeData.nickname : (!TextUtils.isEmpty(themeData.title) ?  themeData.title : "" ));
            }
        }
    }

    public void setItemClickListener(ThemeItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
