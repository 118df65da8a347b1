/*
 * Adapts a list of hot square entries into two-column cards for a RecyclerView. The constructor
 * computes one image width from the screen width. `bindHolder` scales each picture to that width
 * while keeping the entry's own aspect ratio. It also fills the author, text, source and count
 * fields, and forwards card taps to a listener set through `setItemClickListener` or
 * `setOnItemClickListener`. `hotItems` is the caller's list, held by reference, so after changing
 * it the caller calls `refreshItems` to redraw.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.gv.djc.bean.SquareHotInfo;
import com.gv.djc.model.AppUrls;
import com.gv.djc.ui.SquareDetialActivity;
import com.gv.djc.util.DensityUtil;
import com.gv.djc.util.ScreenUtils2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SquareHotAdapter extends RecyclerView.Adapter<SquareHotAdapter.SquareHotViewHolder> {

    /**
     * Replaced by the caller's list in the constructor, so outside changes to that list show up
     * after `refreshItems`.
     */
    private List<SquareHotInfo> hotItems = new ArrayList<>();
    private Context context;
    private String sourceLabel;
    private float screenWidth = 0;
    private int imageWidth = 0;
    private HotItemClickListener itemClickListener;

    public SquareHotAdapter(Context context, List<SquareHotInfo> hotInfoList) {
        this.context = context;
        this.hotItems = hotInfoList;
        screenWidth = ScreenUtils2.getScreenWidth(context);
        // Two images share the screen after a 30 dp margin is taken off. For example, a 1080 px
        // screen with a 90 px margin gives (1080 - 90) / 2 = 495 px per image.
        imageWidth = (int) ((screenWidth - DensityUtil.dp2px(context, 30.0F)) / 2);
    }

    @Override
    public SquareHotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SquareHotViewHolder holder, int position) {
        bindHolder(holder,position) ;
    }

    /**
     * Inflated with no parent, so the item root's layout params are not taken from the
     * RecyclerView.
     */
    public SquareHotViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_square_work, null);
        return new SquareHotViewHolder(view);
    }

    public void bindHolder(SquareHotViewHolder holder, final int position) {
        holder.avatarImg.setImageURI(Uri.parse(hotItems.get(position).getHead()));
        holder.authorText.setText(hotItems.get(position).getAuthor());
        // An empty or null content hides the text view rather than leaving a blank line. It is set
        // back to visible on the else branch because holders are recycled.
        if (TextUtils.isEmpty(hotItems.get(position).getContent())) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(hotItems.get(position).getContent());
        }

        String from = context.getResources().getString(R.string.square_work_item_from);
        holder.fromText.setText(from + hotItems.get(position).getTitle());
        holder.danmuCount.setText(formatCount(hotItems.get(position).getShare_count()));
        holder.commentCount.setText(formatCount(hotItems.get(position).getComment_num()));
        holder.praiseCount.setText(formatCount(hotItems.get(position).getPraise()));
        holder.pagesText.setText(hotItems.get(position).getPage_count()+"P");
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SquareDetialActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", hotItems.get(position).getRank_id());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        float picWidth = (float) hotItems.get(position).getWidth();
        float picheight = (float) hotItems.get(position).getHeight();

        // The height keeps the picture's aspect ratio at the fixed column width. For example, a
        // 1000 x 2000 picture at 495 px wide gives 2000 * (495 / 1000) = 990 px high.
        float implHeight = picheight * (imageWidth / picWidth);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, (int) implHeight);
        holder.picImg.setLayoutParams(params);
        // The URL is the plaza base for the entry's server id plus its thumbnail path, run through
        // `ApiUtils.insertFileSuffix` with "_s".
        String path = ApiUtils.insertFileSuffix(AppUrls.getPlazaUrl(hotItems.get(position).getSrc_server_id()) + hotItems.get(position).getThubm(), "_s");
        Uri uri = Uri.parse(path);
        holder.picImg.setImageURI(uri);

        // Taps are passed on with the position captured at bind time. Nothing happens when no
        // listener has been registered.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v,position);
                }
            }
        });

    }

    /**
     * Counts above 9999 are shown in units of ten thousand with one decimal, rounded half up
     * through a `BigDecimal` built from the float's string. For example, 12345 gives 1.2345, which
     * becomes "1.2万", and 99999 gives 9.9999, which becomes "10.0万". Counts of 9999 or less are
     * printed as they are.
     */
    private String formatCount(int count) {
        String countStr;
        if (count > 9999) {
            float countF = count / 10000.0f;
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(countF));
            float countF1 = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            countStr = String.valueOf(countF1) + "万";
        } else {
            countStr = String.valueOf(count);
        }
        return countStr;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order, not entry identity.
        return position;
    }

    @Override
    public int getItemCount() {
        return hotItems.size();
    }

    class SquareHotViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImg;
        TextView authorText;
        LinearLayout cardLayout;
        TextView contentText;
        TextView pagesText;
        TextView fromText;
        ImageView picImg;
        CheckedTextView praiseCount;
        CheckedTextView commentCount;
        CheckedTextView danmuCount;
        RelativeLayout headerLayout;


        public SquareHotViewHolder(View itemView) {
            super(itemView);

            cardLayout = (LinearLayout) itemView.findViewById(R.id.news_list);
            picImg = (ImageView) itemView.findViewById(R.id.news_pic);
            avatarImg = (ImageView) itemView.findViewById(R.id.square_hot_item_headerimg);
            authorText = (TextView) itemView.findViewById(R.id.square_hot_item_author);
            contentText = (TextView) itemView.findViewById(R.id.square_hot_item_content);
            fromText = (TextView) itemView.findViewById(R.id.square_hot_item_from);
            danmuCount = (CheckedTextView) itemView.findViewById(R.id.square_hot_item_danmu);
            praiseCount = (CheckedTextView) itemView.findViewById(R.id.square_hot_item_praise);
            commentCount = (CheckedTextView) itemView.findViewById(R.id.square_hot_item_comment);
            pagesText= (TextView) itemView.findViewById(R.id.tv_square_works_pages);
        }
    }

    public void setItemClickListener(HotItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Same as `setItemClickListener`; only one listener is kept, and each call replaces the last.
     */
    public void setOnItemClickListener(HotItemClickListener itemClickListener) {
        setItemClickListener(itemClickListener);
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    public interface HotItemClickListener {
        void onItemClick(View view, int position);
    }
}
