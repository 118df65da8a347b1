/*
 * Feeds a reading ViewPager from a list of PageBean and builds a view that depends on the page
 * type: 0 gives a ReadPageView sized to pageWidth by pageHeight, 1 gives an inflated image page
 * loaded from a local file, and 2 gives a failure page with a retry button. Each view's tag
 * records its type, so destroyItem knows which views hold a bitmap to release. Pages arrive
 * through updatePages, whose needsRefresh flag drives getItemPosition: true rebuilds every page on
 * notifyDataSetChanged, and false keeps the existing ones. nightMode sets the colours of image and
 * failure pages, and only for pages created after it is set.
 */
package com.gv.djc.qcRead;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.qcbean.PageBean;
import com.gv.djc.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class PageAdapter extends PagerAdapter{
	private Context context;
	private DisplayImageOptions imageLoader;
	ArrayList<PageBean> pages;
	int pageWidth;
	int pageHeight;
	boolean needsRefresh;
	boolean nightMode=false;
	/**
	 * Gets the failing PageBean and its pager position when the retry button on a failure page is
	 * pressed.
	 */
	private RetryListener retryListener=null;
	public interface RetryListener{
		public void onRetry(PageBean bean,int position);
	}
	public PageAdapter(Context context,int pageWidth,int pageHeight,RetryListener retryListener) {
		this.context=context;
		this.pageWidth=pageWidth;
		this.pageHeight=pageHeight;
		this.retryListener=retryListener;
		imageLoader=AppContext.createDefaultImageOptions(context);
	}

	/**
	 * Only stores the list and the flag; the pager sees the change only after notifyDataSetChanged
	 * is called.
	 */
	public void updatePages(ArrayList<PageBean> pages,boolean needsRefresh) {
		this.pages=pages;
		this.needsRefresh=needsRefresh;
	}

	@Override
	public int getCount() {
		return pages!=null ? pages.size() : 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		if (View.class.isInstance(object)) {
			View view=(View)object;
			// Tag 1 marks an image page, which is the only kind with an ImageView bitmap to
			// recycle. ReadPageView pages (tag 0) and failure pages (tag 2) are just removed.
			if(view.getTag().equals(1)){
				ImageView iamgeView=(ImageView)view.findViewById(R.id.imageview);
				iamgeView.setDrawingCacheEnabled(true);
				android.graphics.Bitmap btMap = iamgeView.getDrawingCache();
				if (btMap != null) {
				btMap.recycle();
				}
				iamgeView.setDrawingCacheEnabled(false);
				iamgeView.setImageBitmap(null);
			}
		}
		container.removeView((View) object);
	}
	public boolean isNeedsRefresh() {
		return needsRefresh;
	}

	public void setNeedsRefresh(boolean needsRefresh) {
		this.needsRefresh = needsRefresh;
	}
	public void setNightMode(boolean night){
		this.nightMode=night;
	}

	@Override
	public int getItemPosition(Object object) {
		// When needsRefresh is true, every page reports POSITION_NONE and is re-instantiated. When
		// it is false, pages stay in place, so new content at the same position is not shown.
		return needsRefresh ? POSITION_NONE: POSITION_UNCHANGED;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view = null;
		// With no pages there is nothing to build, so null is returned before anything is added to
		// the container.
		if(pages==null||pages.size()==0){
			return view;
		}
		
		// The page type picks the view and its tag; a type other than 0, 1 or 2 leaves view null.
		if(pages.get(position).getType()==0){
			ReadPageView brv = new ReadPageView(context, this.pageWidth, this.pageHeight);
			brv.setPageBean(pages.get(position));
			brv.setTag(0);
			view=brv;
		}else if(pages.get(position).getType()==1){

			view=createImagePage(pages.get(position).getImageurl());
			view.setTag(1);

		}else if(pages.get(position).getType()==2){
			view=createFailView(pages.get(position),position);
			view.setTag(2);
		}else{
			view=null;
		}
		container.addView(view, 0);
		return view;
	}
	
	

	protected View createImagePage(String pagethumb) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_image, null);
		ImageView imageView=(ImageView)view.findViewById(R.id.imageview);
		LinearLayout iv_ll=(LinearLayout)view.findViewById(R.id.iv_ll);
		// The colour is set on the iv_ll container rather than on the image, so the night colour
		// shows around and behind the picture.
		if(nightMode){
			iv_ll.setBackgroundColor(context.getResources().getColor(R.color.shape_sign));
		}else{
			iv_ll.setBackgroundColor(context.getResources().getColor(R.color.bg_day));
		}
		final AppContext appContext=AppUtils.getAppContext(context);
		if(pagethumb.startsWith("cache")){
			appContext.getImageLoader().displayImage("file://"+ AppConstants.BASE_PATH+pagethumb,imageView,imageLoader);
		}else{
			appContext.getImageLoader().displayImage("file://"+ AppConstants.PAGE_IMAGE_PATH+pagethumb,imageView,imageLoader);
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * Shows the chapter name followed by a load-failure message. The button captures this page's
	 * bean and position, so onRetry receives exactly the page that failed.
	 */
	public View createFailView(final PageBean pageBean,final int position){
		View view = LayoutInflater.from(context).inflate(
				R.layout.viewfail, null);
		TextView fail=(TextView)view.findViewById(R.id.tv_fail);
		fail.setText(pageBean.getChapterName()+"加载失败了");
		if (nightMode) {
			view.setBackgroundColor(context.getResources().getColor(R.color.shape_sign));
			fail.setTextColor(context.getResources().getColor(R.color.text_gray_1));
		} else {
			view.setBackgroundColor(context.getResources().getColor(R.color.bg_day));
			fail.setTextColor(context.getResources().getColor(R.color.text_nomal));
		}
		Button bt=(Button)view.findViewById(R.id.btn_loadagain);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				retryListener.onRetry(pageBean,position);
			}
		});
		return view;
	}
	
}
