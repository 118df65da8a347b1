/*
 * Shows the image files whose paths arrive in the "publishPath" string-list extra as swipeable
 * full pages, and closes when any image is tapped. The inner adapter reads the activity's
 * publishPaths list directly, so the adapter is only built and attached after that list has been
 * read and found non-null. Each page is a fresh ImageView filled asynchronously by the app's
 * shared image loader.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.util.AppUtils;

import java.util.List;

public class EditorCompleteImagesActivity extends BaseActivity {

	private ImagePagerAdapter adapter;
	private List<String> publishPaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_complete_images);
		
		initViewPager();
	}
	
   private void initViewPager() {
	   // When the extra is missing, no adapter is set and the pager stays empty; getCount depends
	   // on this list, so it must be assigned before the adapter exists.
	   publishPaths = getIntent().getStringArrayListExtra("publishPath");  
	   if (publishPaths != null) {
			ViewPager view_pager = (ViewPager) findViewById(R.id.vp_editor_complete);
			
			adapter = new ImagePagerAdapter(EditorCompleteImagesActivity.this);
			view_pager.setAdapter(adapter);
		}
	}
   
	class ImagePagerAdapter extends PagerAdapter {

		private Context context;
		
		public ImagePagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// One page per path, e.g. three paths give three pages.
			return publishPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the ImageView itself, so an identity
			// check is enough to match a view to its page.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page when the pager drops it from its kept range; the view is rebuilt
			// by instantiateItem if the user swipes back.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ImageView view = new ImageView(EditorCompleteImagesActivity.this);
			// Tapping an image closes the preview
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			String imageUrl = "file://" + publishPaths.get(position);
			com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = AppContext.createDefaultImageOptions(context);
			AppUtils.getAppContext(EditorCompleteImagesActivity.this).getImageLoader().displayImage(imageUrl, view,
					displayOptions,
					new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								com.nostra13.universalimageloader.core.assist.FailReason reason) {
							
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
					});
			// The view must be in the container before it is returned, since the pager looks it up
			// there through isViewFromObject.
			container.addView(view);
			return view;
		}
	}

}
