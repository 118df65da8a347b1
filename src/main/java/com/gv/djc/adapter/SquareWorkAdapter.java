/*
 * Binds square theme works into cards of a two-column RecyclerView grid. The constructor measures
 * the screen once and derives a fixed card width. bindWorkItem then fills each card from the work
 * at that position, scales the picture's height to keep its aspect ratio at that width, and
 * formats the counters. Tapping a card opens the detail screen for the work's id. setSourceName
 * should be called before binding, because its value is appended to every card's source label, and
 * an unset value appears as "null".
 */
package com.gv.djc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.bean.SquareThemeWork;
import com.gv.djc.model.AppUrls;
import com.gv.djc.ui.SquareDetailNewActivity;
import com.gv.djc.util.DensityUtil;
import com.gv.djc.util.ScreenUtils2;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SquareWorkAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<SquareThemeWork> works = new ArrayList<>();
    private String sourceName;
    private String title;
    private float screenWidth = 0;
    /**
     * Card width in pixels. It is computed only in the constructor, so it stays fixed for the
     * adapter's lifetime.
     */
    private int itemWidth = 0 ;

    public SquareWorkAdapter(Context context, ArrayList<SquareThemeWork> works) {
        super();
        this.context = context;
        this.works = works;

        screenWidth = ScreenUtils2.getScreenWidth(context);

        // two columns with 30dp of total horizontal spacing
        itemWidth = (int) ((screenWidth - DensityUtil.dipToPx(context, 30f)) / 2);
   }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Public wrapper so callers can refresh after changing the works list, which the adapter holds
     * by reference and reads on every bind.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return works.size();
    }


    public WorkViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent ignores the layout root's own layout params; picView's size
        // is set explicitly in bindWorkItem.
        View view = LayoutInflater.from(context).inflate(R.layout.infos_list,
                null);
        WorkViewHolder viewHolder = new WorkViewHolder(view);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when items are inserted or removed.
        return position;
    }


    public void bindWorkItem(final WorkViewHolder holder, final int position) {
        holder.headerImage.setImageURI(Uri.parse(works.get(position).getHead()));
        holder.authorView.setText(works.get(position).getAuthor());
        holder.fromView.setText(context.getString(R.string.square_work_item_from) + sourceName);
        if (works.get(position).getContent() != null && !works.get(position).getContent().isEmpty()) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(works.get(position).getContent());
        } else {
            holder.contentView.setVisibility(View.GONE);
        }

        // Counts up to 998 print as they are; 999 and above show "999+".
        if (works.get(position).getShare_count() < 999) {
            holder.danmuCheck.setText(String.valueOf(works.get(position).getShare_count()));
        } else {
            holder.danmuCheck.setText("999+");
        }
        // Comment counts go through formatCount, which abbreviates large numbers instead of
        // capping them.
        holder.commentCheck.setText(formatCount(works.get(position).getComment_num()));

        if (works.get(position).getPraise() < 999) {
            holder.praiseCheck.setText(String.valueOf(works.get(position).getPraise()));
        } else {
            holder.praiseCheck.setText("999+");
        }

        holder.pagesView.setText(String.valueOf(works.get(position).getPage_count()));

        // The listener looks the work up again at click time using the position captured at bind
        // time. The context must be an Activity, because the detail screen is started for a result
        // with request code 1.
        holder.detailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,  SquareDetailNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", works.get(position).getId());
                intent.putExtras(bundle);
                ((Activity) context).startActivityForResult(intent, 1);
            }
        });

        float width = works.get(position).getW();
        float height = works.get(position).getH();

        // Example: with itemWidth 495 and a 990 by 1320 picture, r is 0.5 and the view becomes 495
        // by 660. A width of 0 makes r infinite in float arithmetic, so w must be positive.
        float r = itemWidth / width;

        int h = (int) (height * r);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, h);


        holder.picView.setLayoutParams(layoutParams);

        // The picture URL is the server prefix chosen by the work's src_server_id plus its thumb
        // path. It is then passed through ApiUtils.insertFileSuffix with "_s".
        String thumb = AppUrls.parse(works.get(position).getSrc_server_id()) + works.get(position).getThumb();
        String m_src = ApiUtils.insertFileSuffix(thumb, "_s");

        holder.picView.setImageURI(Uri.parse(m_src));

    }

    private String formatCount(int count) {
        // Example: 12345 becomes 1.2345, is rounded half-up to one decimal as 1.2, and is shown
        // with the R.string.wan suffix; 99999 rounds to 10.0. Values up to 9999 print unchanged.
        if (count > 9999) {
            float c = count / 10000f;
            // Building the BigDecimal from the float's string form makes the rounding work on the
            // printed digits rather than the binary value.
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(c));
            c = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            return String.valueOf(c) + context .getString(R.string.wan);
        } else {
            return String.valueOf(count);
        }
    }


    /**
     * Caches the card's child views once per inflated layout, so binding does no view lookups.
     */
    class WorkViewHolder extends RecyclerView.ViewHolder {
        ImageView headerImage;
        RelativeLayout footerLayout;
        ImageView picView;
        TextView authorView;
        TextView fromView;
        TextView contentView;
        CheckedTextView danmuCheck;
        CheckedTextView praiseCheck;
        CheckedTextView commentCheck;
        TextView pagesView;
        LinearLayout detailContainer;
        TextView titleView;

        public WorkViewHolder(View view) {
            super(view);
            this.detailContainer = (LinearLayout) view.findViewById(R.id.news_list);
            this.picView = (ImageView) view.findViewById(R.id.news_pic);
            this.headerImage = (ImageView) view
                    .findViewById(R.id.square_hot_item_headerimg);
            this.authorView = (TextView) view
                    .findViewById(R.id.square_hot_item_author);
            this.contentView = (TextView) view
                    .findViewById(R.id.square_hot_item_content);
            this.danmuCheck = (CheckedTextView) view
                    .findViewById(R.id.square_hot_item_danmu);
            this.praiseCheck = (CheckedTextView) view
                    .findViewById(R.id.square_hot_item_praise);
            this.commentCheck = (CheckedTextView) view
                    .findViewById(R.id.square_hot_item_comment);
            this.fromView = (TextView) view
                    .findViewById(R.id.square_hot_item_from);
            this.pagesView = (TextView) view.findViewById(R.id.tv_square_works_pages);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every view type gets the same card layout, because the viewType is passed on and not
        // used to choose one.
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWorkItem((WorkViewHolder) holder, position);
    }
}
