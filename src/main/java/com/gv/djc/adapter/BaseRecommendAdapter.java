/*
 * Abstract list adapter for recommended books, built like BaseBookAdapter but with its own default
 * row layout and a resized Fresco request for the cover. It also sets the state image while
 * binding. getView inflates once per view, keeps a RecommendViewHolder in the tag, calls bindData
 * and then writes the one-based rank. The three-argument constructor chooses the row layout from a
 * style value. Subclasses override bindData and call through to it.
 */
package com.gv.djc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.gv.app.R;
import com.gv.djc.model.Book2;
import com.gv.djc.util.AppUtils;

import java.util.List;

public abstract class BaseRecommendAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    /**
     * Chosen by the constructors; getView inflates this id for every new row.
     */
    protected int layoutId;

    public BaseRecommendAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        this.layoutId = R.layout.book_recommend_list_view;
    }
    /**
     * Only style 9 switches to the book_list_view layout; any other value gives the same layout as
     * the two-argument constructor.
     */
    public BaseRecommendAdapter(Context context, List<T> items,int style){
        this.context = context;
        this.items = items;
        if(style==9){
            this.layoutId =  R.layout.book_list_view;
        }else {
            this.layoutId = R.layout.book_recommend_list_view;
        }

    }
    @Override
    public int getCount() {
        // Reads the list on every call, so it must not be null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids move with inserts and removals.
        return position;
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder = null;
        if (convertView == null) {
            convertView = AppUtils.getInflater(context).inflate(layoutId, parent, false);
            holder = initHolder(position, convertView, parent);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }

        // Items are cast to Book2, so T must be Book2 or a subtype.
        bindData((Book2) getItemAt(position), holder);

        // Example: position 0 shows "1" in the first-row color, and position 3 shows "4" in the
        // other color.
        holder.rankNumText.setText(String.valueOf(position + 1));
        if (position == 0) {
            holder.rankNumText.setTextColor(Color.parseColor("#fa5451"));
        } else {
            // Setting the color in both branches resets a recycled view that was once the first
            // row.
            holder.rankNumText.setTextColor(Color.parseColor("#cbcbcb"));
        }

        return convertView;
    }

    /**
     * Hook for subclasses that need a larger holder; initHolder fills what this returns.
     */
    protected RecommendViewHolder createHolder() {
        return new RecommendViewHolder();
    }

    /**
     * Lookups run once per inflated view; ids the chosen layout lacks leave their fields null.
     */
    protected  RecommendViewHolder initHolder(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder = createHolder();
        holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.cover_img);
        holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
        holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
        holder.briefText = (TextView) convertView.findViewById(R.id.brief_text);
        holder.readCountText = (TextView) convertView.findViewById(R.id.readCountTxt);
        holder.stateImage = (ImageView) convertView.findViewById(R.id.book_state);
        holder.gxImage = (ImageView) convertView.findViewById(R.id.book_gx);
        holder.afterText = (TextView) convertView.findViewById(R.id.after_txt);
        holder.updateTimeText = (TextView) convertView.findViewById(R.id.updateTime_txt);
        holder.updateChapterNameText = (TextView) convertView.findViewById(R.id.updateChapterNameTxt);
        holder.updateLayout = convertView.findViewById(R.id.updateTimelayout);
        holder.rankNumText=(TextView) convertView.findViewById(R.id.rank_list_item_num);
        return holder;
    }

    protected void bindData(Book2 book, RecommendViewHolder holder) {
        // The same cover icon serves as both placeholder and failure image, and both are set again
        // on every bind.
        GenericDraweeHierarchy hierarchy = holder.coverImage.getHierarchy();
        hierarchy.setPlaceholderImage(context.getResources().getDrawable(R.drawable.icon_cover));
        hierarchy.setFailureImage(context.getResources().getDrawable(R.drawable.icon_cover));
        // Corners are rounded by 5dp, with a 1-pixel border in the frame color.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(dp2px(context, 5));
        roundingParams.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
        hierarchy.setRoundingParams(roundingParams);

        // decode the cover at thumbnail size
        int width = dp2px(context, 65);
        // At density 3.0 this decodes the cover at about 195 x 264 pixels (65 x 88 dp) instead of
        // at full size.
        int height = dp2px(context, 88);

        // A request is built only for a non-null, non-empty thumb; otherwise the view is cleared
        // so the placeholder shows.
        if (book.getThumb() != null && !book.getThumb().equals("")) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(book.getThumb()))
                    .setResizeOptions(new ResizeOptions(width, height))
                    .build();

            // Passing the view's current controller lets Fresco reuse it when a recycled row is
            // rebound.
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.coverImage.getController())
                    .setImageRequest(imageRequest);

            AbstractDraweeController controller = controllerBuilder.build();
            holder.coverImage.setController(controller);
        } else {
            holder.coverImage.setImageURI((Uri) null);
        }


        holder.titleText.setText(book.getTitle());
        holder.nameText.setText(book.getAuthor());
        holder.briefText.setText(book.getDescription());
        // Appending "" gives the count as decimal text.
        holder.readCountText.setText(book.getViewCount() + "");

        // The state image is hidden only when the status is 1 and the badge id is positive; every
        // other case shows it. Each path sets visibility, so recycled rows are reset.
        if (book.getStatusCode() == 1) {
            if (book.getBadgeRes() > 0) {
                holder.stateImage.setVisibility(View.GONE);
            } else {
                holder.stateImage.setVisibility(View.VISIBLE);
            }

        } else {
            holder.stateImage.setVisibility(View.VISIBLE);
        }


        // The badge shows only while downloading with a positive resource id; for example, a
        // downloading book with badge id 0 stays hidden.
        int visibility = View.VISIBLE;
        if (!book.isDownloading()) {
            visibility = View.GONE;
        } else {
            int resId = book.getBadgeRes();
            if (resId > 0) {
                holder.gxImage.setImageDrawable(context.getResources().getDrawable(resId));
            } else {
                visibility = View.GONE;
            }
        }
        holder.gxImage.setVisibility(visibility);

    }
    /**
     * Rounds to the nearest pixel: 65dp at density 1.5 is 97.5 + 0.5 = 98.
     */
    private int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Child views of one row, looked up once per inflated view and kept in its tag.
     */
    public class RecommendViewHolder {
        public SimpleDraweeView coverImage;
        public TextView titleText;
        public TextView nameText;
        public TextView briefText;
        public TextView afterText;
        public TextView readCountText;
        public ImageView stateImage;
        public ImageView gxImage;
        public TextView updateTimeText;
        public TextView updateChapterNameText;
        public View updateLayout;
        public TextView rankNumText;
    }
}
