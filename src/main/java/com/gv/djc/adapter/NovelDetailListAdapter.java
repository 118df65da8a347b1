/*
 * Lists NovelDetailInfo items as numbered rows with a cover, title, author, description, latest
 * chapter name, update time and an optional status icon. getView inflates layoutResId, lets
 * buildHolder find the views once per inflation, then sets the rank number and hands the item to
 * bindHolder. createHolder, buildHolder and bindHolder are protected so a subclass can use another
 * layout with its own holder. setLayoutResId should be called before the first rows are created,
 * since reused rows keep the layout they were inflated with.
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

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;

import java.util.List;

/**
 * 通用小说详情列表适配器
 */
public class NovelDetailListAdapter extends BaseAdapter {
	
	protected int layoutResId;
	protected Context context;
	protected List<NovelDetailInfo> novelList;
	
	
	public NovelDetailListAdapter(Context context, List<NovelDetailInfo> novelList) {
		this.context = context;
		this.novelList = novelList;
		// The default row layout, used until setLayoutResId changes it.
		this.layoutResId = R.layout.novel_list_view;
	}
	
	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	@Override
	public int getCount() {
		return novelList.size();
	}

	@Override
	public Object getItem(int position) {
		return getNovelDetail(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NovelDetailItemHolder holder;
        if (convertView == null) {
            convertView = AppUtils.getInflater(context).inflate(layoutResId, parent, false);
            // Views are looked up only when a row is first inflated; later binds reuse the holder
            // kept as the view's tag.
            holder = buildHolder(position, convertView, parent);
            convertView.setTag(holder);
        } else {
            holder = (NovelDetailItemHolder) convertView.getTag();
        }
        
        // The first row's number gets its own colour and all others share a second one. Both
        // branches set a colour, so a reused row never keeps the first row's colour.
        if (position == 0) {
			holder.numText.setTextColor(Color.parseColor("#fa5451"));
		} else {
			holder.numText.setTextColor(Color.parseColor("#cbcbcb"));
		}
        // Numbers are 1-based: position 0 shows "1".
        holder.numText.setText(String.valueOf(position + 1));
        
        NovelDetailInfo n = getNovelDetail(position);
        bindHolder(n, holder);
        
        return convertView;
	}
	
	public NovelDetailInfo getNovelDetail(int position) {
		return novelList.get(position);
	}
	
	protected NovelDetailItemHolder createHolder() {
		return new NovelDetailItemHolder();
	}

	/**
	 * Fills a holder from createHolder with the row's views, found by id in the freshly inflated
	 * convertView.
	 */
	protected NovelDetailItemHolder buildHolder(int position, View convertView, ViewGroup parent) {
        NovelDetailItemHolder holder = createHolder();
        
        holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.cover_img);
        holder.titleText = (TextView) convertView.findViewById(R.id.novel_title);
        holder.authorText = (TextView) convertView.findViewById(R.id.novel_author);
        holder.introText = (TextView) convertView.findViewById(R.id.novel_introduction);
        holder.numText = (TextView) convertView.findViewById(R.id.novel_list_item_num);
        holder.gxImage = (ImageView) convertView.findViewById(R.id.book_gx);
        holder.chapterNameText =  (TextView) convertView.findViewById(R.id.updateChapterNameTxt);
        holder.updateTimeText = (TextView) convertView.findViewById(R.id.updateTime_txt);
        
        return holder;
    }

	protected void bindHolder(NovelDetailInfo n, NovelDetailItemHolder holder) {
		// The placeholder and failure images, 5 dp rounded corners and a 1 px frame border are
		// applied again on every bind, before the cover Uri is set.
		GenericDraweeHierarchy hierarchy = holder.coverImage.getHierarchy();
		hierarchy.setPlaceholderImage(context.getResources().getDrawable(R.drawable.icon_cover_home01));
		hierarchy.setFailureImage(context.getResources().getDrawable(R.drawable.icon_cover_home01));
		RoundingParams roundingParams = RoundingParams.fromCornersRadius(dpToPx(context, 5));
		roundingParams.setBorder(context.getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
		hierarchy.setRoundingParams(roundingParams);

		Uri uri = Uri.parse(n.getThumb());
		holder.coverImage.setImageURI(uri);
		holder.titleText.setText(n.getTitle());
		holder.authorText.setText(n.getAuthor());
		holder.introText.setText(n.getDescription());
		holder.chapterNameText.setText(n.getUpdate_chapter_name());
		// The update time is multiplied by 1000 as a long before formatting, so 1,500,000,000
		// becomes 1,500,000,000,000 without int overflow.
		holder.updateTimeText.setText(StringUtils.formatShortDateTime(n.getUpdatetime() * 1000L));

		int phfId_gx = n.getGxTypeResId();
		// A status drawable id above 0 shows the icon. A value of 0 or less hides it with GONE, so
		// a reused row doesn't keep another item's icon.
		if (phfId_gx > 0) {
			holder.gxImage.setVisibility(View.VISIBLE);
			holder.gxImage.setImageDrawable(context.getResources().getDrawable(phfId_gx));
		} else {
			holder.gxImage.setVisibility(View.GONE);
		}
    }
	
	/**
	 * Holds one row's views; the fields are public so subclasses of the adapter can read and fill
	 * them.
	 */
	public class NovelDetailItemHolder {
        public SimpleDraweeView coverImage;
        public TextView titleText;
        public TextView authorText;
        public TextView introText;
        public TextView chapterNameText;
        public TextView updateTimeText;
        public TextView numText;
        public ImageView gxImage;
    }

	/**
	 * Converts dp to pixels by screen density, rounding half up: 5 dp at density 1.5 gives
	 * (int)(7.5 + 0.5) = 8.
	 */
	private int dpToPx(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
