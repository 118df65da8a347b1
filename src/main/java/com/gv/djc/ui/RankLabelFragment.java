/*
 * Shows five rank-category cards and opens a rank screen when one is tapped. onCreateView builds
 * one LabelHolder per slot from three parallel resource-id arrays indexed by the TAB_* constants
 * and sets each card's click action. loadLabelImages sends one PicUrlTask per rank type, and each
 * result is placed on the card that rankTypeToTab picks for the type it reports. onNetworkChanged
 * requests the images again.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.garmelor.api.NetBroadcastReceiver;
import com.gv.djc.request.PicUrlTask;
import com.gv.djc.util.AppUtils;

/**
 * 排行榜分类标签页面
 * 
 */
public class RankLabelFragment extends BaseFragment implements NetBroadcastReceiver.NetworkListener {


	/**
	 * These values index labelHolders and the three id arrays below.
	 */
	public static final int TAB_ALL = 0;
	public static final int TAB_BOY = 1;
	public static final int TAB_GIRL = 2;
	public static final int TAB_GAY = 3;
	public static final int TAB_POTENTIAL = 4;
	
	/**
	 * The three arrays must stay in TAB_* order and hold as many entries as labelHolders.
	 */
	private static final int[] LABEL_VIEW_IDS = {
		R.id.renqi_label,R.id.boy_label,R.id.girl_label,R.id.homosexual_label,R.id.potential_label
	};
	private static final int[] LABEL_TITLE_IDS = {
		R.string.renqi_label,R.string.boy_label,R.string.girl_label,R.string.homosexual_label,R.string.potential_label
	};
	private static final int[] LABEL_DESC_IDS = {
		R.string.label_desc_1,R.string.label_desc_2,R.string.label_desc_3,R.string.label_desc_4,R.string.label_desc_5
	};
	
	/**
	 * Five slots, one per TAB_* value; bindLabelHolder reads the id arrays at the same index.
	 */
	protected LabelHolder[] labelHolders = new LabelHolder[5];
	/**
	 * 排行榜分类标签
	 * 
	 * @param title
	 * @return
	 */
	public static RankLabelFragment newInstance(String title) {
		// The title is stored under "fragmenttitle".
		RankLabelFragment fragment = new RankLabelFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fragmenttitle", title);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onNetworkChanged() {
		loadLabelImages();
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		setPageName("FragementRankLabel");

		View view = inflater.inflate(R.layout.fragmentrank_label, container,
				false);
		
		int n = labelHolders.length;
		for (int i=0;i<n;i++) {
			labelHolders[i] = new LabelHolder();
			bindLabelHolder(view, labelHolders[i], i);
		}
		
		// The first four cards open PopularRankActivity with rank types 0, 32, 31 and 33, the same
		// values labelToRankType gives; the potential card opens RankListActivity with label 4 and
		// type 5.
		labelHolders[TAB_ALL].rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPopularRank(0);
			}
		});
		labelHolders[TAB_BOY].rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPopularRank(32);
			}
		});
		labelHolders[TAB_GIRL].rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPopularRank(31);
			}
		});
		labelHolders[TAB_GAY].rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPopularRank(33);
			}
		});
		labelHolders[TAB_POTENTIAL].rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openRankList(TAB_POTENTIAL,5);
			}
		});
		loadLabelImages();
		return view;
	};
	
	protected void bindLabelHolder(View root, LabelHolder holder, int index) {
		holder.rootView = root.findViewById(LABEL_VIEW_IDS[index]);
		holder.views.image = (SimpleDraweeView) holder.rootView.findViewById(R.id.label_img);
		holder.views.titleText = (TextView) holder.rootView.findViewById(R.id.label_txt);
		holder.views.titleText.setText(LABEL_TITLE_IDS[index]);
		holder.views.descriptionText = (TextView) holder.rootView.findViewById(R.id.label_description);
		holder.views.descriptionText.setText(LABEL_DESC_IDS[index]);
		holder.labelIndex = index;
		// Every card shows the same failure image and gets 5dp rounded corners with a 1.0 border.
		GenericDraweeHierarchy hierarchy = holder.views.image.getHierarchy();
		hierarchy.setFailureImage(getActivity().getResources().getDrawable(R.drawable.icon_cover_home01));
		RoundingParams rp = RoundingParams.fromCornersRadius(AppUtils.dpToPx(getActivity(), 5));
		rp.setBorder(getActivity().getResources().getColor(R.color.new_homepage_frame_color), 1.0f);
		hierarchy.setRoundingParams(rp);
	}
	
	protected void openRankList(int label, int type) {
		Intent intent = new Intent(getActivity(),RankListActivity.class);
		intent.putExtra("rank_type", type);
		intent.putExtra("rank_label", label);
		AppUtils.startActivity(getActivity(), RankListActivity.class, intent);
	}
	
	protected void openPopularRank(int type) {
		Intent intent = new Intent(getActivity(),PopularRankActivity.class);
		intent.putExtra("rank_label", type);
		AppUtils.startActivity(getActivity(), PopularRankActivity.class, intent);
	}
	
	/**
	 * Example: TAB_GIRL (2) gives 31. Any value not matched, TAB_GAY included, gives 33.
	 */
	protected int labelToRankType(int label) {
		if (label == TAB_BOY) {
			return 32;
		} else if (label == TAB_GIRL) {
			return 31;
		} else if (label == TAB_POTENTIAL) {
			return 1;
		} else if (label == TAB_ALL) {
			return 0;
		} else {
			return 33;
		}
	}
	
	/**
	 * Maps back from rank type to card index; 33 and every unknown type land on TAB_GAY. Example:
	 * type 1 gives TAB_POTENTIAL (4).
	 */
	protected int rankTypeToTab(int rankType) {
		if (rankType == 32) {
			return TAB_BOY;
		} else if (rankType == 31) {
			return TAB_GIRL;
		} else if (rankType == 1) {
			return TAB_POTENTIAL;
		} else if (rankType == 0){
			return TAB_ALL;
		} else {
			return TAB_GAY;
		}
	}
	
	public void onResume() {
		super.onResume();
	};
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * Groups a card's root view, its child views and its slot index.
	 */
	private class LabelHolder {
		public View rootView;
		public LabelViews views = new LabelViews();
		public int labelIndex;
	}
	
	private class LabelViews {
		public SimpleDraweeView image;
		public TextView titleText;
		public TextView descriptionText;
	}
	
	/**
	 * Requests types 0, 32, 31, 33 and 1; each callback places the URL by the type it is given,
	 * not the one it asked for, so results may arrive in any order.
	 */
	protected void loadLabelImages() {
		AppContext app = AppUtils.getAppContext(getActivity());
		PicUrlTask task = new PicUrlTask(getActivity(), 0, app.getUserId(), new PicUrlTask.PicUrlListener() {
			
			@Override
			public void onResult(int type, String url) {
				int tab = rankTypeToTab(type);
				Uri uri = Uri.parse(url);
				// A second result for the same tab replaces the earlier image.
				labelHolders[tab].views.image.setImageURI(uri);
			}
		});
		task.startTask();
		PicUrlTask task2 = new PicUrlTask(getActivity(), 32, app.getUserId(), new PicUrlTask.PicUrlListener() {
			
			@Override
			public void onResult(int type, String url) {
				int tab = rankTypeToTab(type);
				Uri uri = Uri.parse(url);
				labelHolders[tab].views.image.setImageURI(uri);
			}
		});
		task2.startTask();
		PicUrlTask task3 = new PicUrlTask(getActivity(), 31, app.getUserId(), new PicUrlTask.PicUrlListener() {
			
			@Override
			public void onResult(int type, String url) {
				int tab = rankTypeToTab(type);
				Uri uri = Uri.parse(url);
				labelHolders[tab].views.image.setImageURI(uri);
			}
		});
		task3.startTask();
		PicUrlTask task5 = new PicUrlTask(getActivity(), 33, app.getUserId(), new PicUrlTask.PicUrlListener() {
			
			@Override
			public void onResult(int type, String url) {
				int tab = rankTypeToTab(type);
				Uri uri = Uri.parse(url);
				labelHolders[tab].views.image.setImageURI(uri);
			}
		});
		task5.startTask();
		PicUrlTask task4 = new PicUrlTask(getActivity(), 1, app.getUserId(), new PicUrlTask.PicUrlListener() {
			
			@Override
			public void onResult(int type, String url) {
				int tab = rankTypeToTab(type);
				Uri uri = Uri.parse(url);
				labelHolders[tab].views.image.setImageURI(uri);
			}
		});
		task4.startTask();
	}
}
