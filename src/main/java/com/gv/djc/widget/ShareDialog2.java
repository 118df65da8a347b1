/*
 * Shows a centered dialog with a grid of three share targets and turns a tap into a share. Each
 * constructor stores at most one content object, the activity and a shareType, then builds the
 * grid in initView. When a result listener is set, a tap on the icon_facebook entry dispatches on
 * shareType to one of four methods. Each method checks its object, builds an image URL and passes
 * it to the GameViewSDK publish call. Any other entry goes to ShareHelper.shareTo with the stored
 * ShareAction. The dialog closes after every tap.
 */
package com.gv.djc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import com.gv.app.R;
import com.gv.djc.adapter.ShareAdapter;
import com.gv.djc.bean.SquareDSWork;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.model.Book2;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.SquareWork;
import com.gv.djc.umeng.ShareContent;
import com.gv.djc.umeng.ShareHelper;
import com.gv.djc.util.AppUtils;
import com.gv.sdk.GameViewSDK;
import com.gv.utils.ShareCallBack;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.media.UMImage;

public class ShareDialog2 extends Dialog implements ShareAdapter.OnShareClickListener {

	private GridView mGrid;
	private Context mContext;
	private ShareAdapter mShareAdapter;
	private WindowManager.LayoutParams p;
	/**
	 * The values are 1 for Book2, 2 for SquareNewstInfo, 3 for SquareDSWork and 4 for SquareWork;
	 * any other value makes the icon_facebook tap do nothing. Each share method reads only its own
	 * field and returns early when that field is null.
	 */
	private int shareType;
	/**
	 * Passed only to ShareHelper.shareTo, never to the publish path.
	 */
	private UMShareListener listener;
	/**
	 * Passed as the link argument of every publish call.
	 */
	String playStoreUrl = "https://play.google.com/store/apps/details?id=com.gv.djc&hl=en";

	public void setShareListener(UMShareListener listener) {
		this.listener = listener;
	}

	/**
	 * shareType stays 0 and no content object is set, so only the entries other than icon_facebook
	 * lead to a share.
	 */
	public ShareDialog2(Context context, ShareAction action) {
		super(context, R.style.Dialog);
		initView(context, false, action);
	}

	public ShareDialog2(Context context, ShareAction action, SquareDSWork mSquareDsWorkInfo, Activity activity, String srcUrl,
			int shareType) {
		super(context, R.style.Dialog);
		this.mDsWorkInfo = mSquareDsWorkInfo;
		this.mActivity = activity;
		this.shareType = shareType;
		this.srcUrl = srcUrl;
		initView(context, false, action);
	}

	public ShareDialog2(Context context, ShareAction action, SquareNewstInfo mSquareInfo, Activity activity, String srcUrl,
			int shareType) {
		super(context, R.style.Dialog);
		this.mSquareInfo = mSquareInfo;
		this.mActivity = activity;
		this.shareType = shareType;
		this.srcUrl = srcUrl;
		initView(context, false, action);
	}

	public ShareDialog2(Context context, ShareAction action, SquareWork mSquareWorkInfo, Activity activity, int shareType) {
		super(context, R.style.Dialog);
		this.mWorkInfo = mSquareWorkInfo;
		this.mActivity = activity;
		this.shareType = shareType;
		initView(context, false, action);
	}

	public ShareDialog2(Context context, ShareAction action, Book2 mTopicInfo, Activity activity, int shareType) {
		super(context, R.style.Dialog);
		this.mTopicInfo = mTopicInfo;
		this.mActivity = activity;
		this.shareType = shareType;
		initView(context, false, action);
	}

	public ShareDialog2(Context context, boolean cancelable, ShareAction action) {
		super(context, R.style.Dialog);
		initView(context, cancelable, action);
	}

	/**
	 * Entries at the same index in shareIcons and shareMsg describe one target, so both arrays
	 * must change together. onShareClick recognises the publish target by its icon id alone.
	 */
	private int[] shareIcons = { R.drawable.icon_app_weixin, R.drawable.icon_app_pengyouquan, R.drawable.icon_facebook };
	private int[] shareMsg = { R.string.share_weixin, R.string.share_weixin_circle, R.string.facebook };

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	protected void initView(Context context, boolean cancelable, ShareAction action) {
		mContext = context;
		shareAction = action;
		// The content view must be set before findViewById, or the grid lookup finds nothing.
		setContentView(R.layout.share_select_ui);
		mGrid = (GridView) findViewById(R.id.share_grid);
		mShareAdapter = new ShareAdapter(context, shareIcons, shareMsg, this);
		mGrid.setAdapter(mShareAdapter);

		// Centers the dialog, dims what is behind it to 0.6 and keeps the dialog fully opaque.
		p = getWindow().getAttributes();
		p.gravity = Gravity.CENTER;
		p.dimAmount = 0.6f;
		p.alpha = 1.0f;
		getWindow().setAttributes(p);

		// Outside-touch closing is turned off only when cancelable is true; otherwise the Dialog
		// default applies.
		if (cancelable) {
			this.setCanceledOnTouchOutside(false); // 点击Dialog外部区域不关闭Dialog
		}
	}

	private ShareAction shareAction;
	private SquareWork mWorkInfo;
	private Book2 mTopicInfo;
	private SquareNewstInfo mSquareInfo;
	private Activity mActivity;
	private SquareDSWork mDsWorkInfo;
	private String srcUrl;

	/**
	 * 分享按钮点击事件
	 */
	@Override
	public void onShareClick(int icon, int message) {
		// Without a result listener, no share runs at all, yet the dialog still closes below.
		if (resultListener != null) {
			if (icon == R.drawable.icon_facebook) {
				switch (shareType) {
				case 1:
					shareTopic();
					break;
				case 2:
					shareSquareNews();
					break;
				case 3:
					shareSquareDsWork();
					break;
				case 4:
					shareWorkInfo();
					break;

				default:
					break;
				}
			} else {
				if (shareAction == null) {
					System.out.println("------shareaction is null");
				}
				// Passes the tapped message string id along with both listeners; the activity and
				// action come from the constructor.
				ShareHelper.shareTo(mActivity, shareAction, message, listener, resultListener);
			}
		}
		// Runs on every path, including unknown shareType values and the early returns in the
		// share methods.
		dismiss();
	}

	private ShareContent resultListener;

	/**
	 * 设置分享结果回调
	 * 
	 * @param listener
	 */
	public void setResultListener(ShareContent listener) {
		this.resultListener = listener;
	}

	/**
	 * 分享作品
	 */
	private void shareWorkInfo() {
		// Returns without a toast when there is no work or its thumb is empty.
		if (mWorkInfo == null || TextUtils.isEmpty(mWorkInfo.getThumb())) {
			return;
		}

		// The image URL is AppUrls.parse of the file path followed by the thumb; the same string
		// is passed to the publish call below.
		UMImage image = new UMImage(mContext, AppUrls.parse(mWorkInfo.getFilePath()) + mWorkInfo.getThumb());
		String content = mContext.getResources().getString(R.string.share_square_head)
				+ mContext.getResources().getString(R.string.share_content_end);
		String downUrl = mContext.getResources().getString(R.string.down_url);
		if (mSquareInfo != null) {
			downUrl = downUrl + "?m=web_app&c=index&a=plaza_share&userid=" + mWorkInfo.getUserId() + "&works_id=" + mWorkInfo.getId();
		}
		content += mContext.getResources().getString(R.string.down_url_head);
		content += downUrl;

		String UM_share_name = mContext.getResources().getString(R.string.sina_share_name);
		String TX_share_name = mContext.getResources().getString(R.string.txwb_share_name);
		String WX_share_name = mContext.getResources().getString(R.string.app_name);

		// The arguments are the share name resource, the store link, the image URL, the work's
		// content and the app name. The callback shows the success toast whatever result it
		// receives.
		GameViewSDK.getFacebookSupport(mActivity).FbSharePublish(UM_share_name, playStoreUrl,
				AppUrls.parse(mWorkInfo.getFilePath()) + mWorkInfo.getThumb(), mWorkInfo.getContent(),
				mContext.getResources().getString(R.string.app_name), new ShareCallBack() {

					@Override
					public void callBack(boolean result) {
						Toast.makeText(mContext, R.string.share_facebook_success, 0).show();
					}
				});
	}

	/**
	 * 分享广场资讯
	 */
	private void shareSquareNews() {
		// Returns without a toast when there is no news item or its thumb is empty.
		if (mSquareInfo == null || TextUtils.isEmpty(mSquareInfo.getThumb())) {
			return;
		}

		// srcUrl is joined to the thumb with no separator added, so srcUrl must already end where
		// the thumb path begins.
		UMImage image = new UMImage(mContext, srcUrl + mSquareInfo.getThumb());
		String content = mContext.getResources().getString(R.string.share_square_head)
				+ mContext.getResources().getString(R.string.share_content_end);
		String downUrl = mContext.getResources().getString(R.string.down_url);
		if (mSquareInfo != null) {
			downUrl = downUrl + "?m=web_app&c=index&a=plaza_share&userid=" + mSquareInfo.getUserid() + "&works_id=" + mSquareInfo.getId();
		}
		content += mContext.getResources().getString(R.string.down_url_head);
		content += downUrl;

		String UM_share_name = mContext.getResources().getString(R.string.sina_share_name);
		String TX_share_name = mContext.getResources().getString(R.string.txwb_share_name);
		String WX_share_name = mContext.getResources().getString(R.string.app_name);

		// Prints the image URL and the content to standard output before publishing.
		System.out.println("srcUrl + mSquareInfo.getThumb():" + srcUrl + mSquareInfo.getThumb());
		System.out.println("mSquareInfo.getContent():" + mSquareInfo.getContent());

		GameViewSDK.getFacebookSupport(mActivity).FbSharePublish(UM_share_name, playStoreUrl, srcUrl + mSquareInfo.getThumb(),
				mSquareInfo.getContent(), mContext.getResources().getString(R.string.app_name), new ShareCallBack() {

					@Override
					public void callBack(boolean result) {
						Toast.makeText(mContext, R.string.share_facebook_success, 0).show();
					}
				});

	}

	private void shareTopic() {
		if (mTopicInfo == null) {
			return;
		}
		String content = mContext.getString(R.string.share_content_head);
		content = content + " #" + mTopicInfo.getTitle() + "# ";
		content = content + mContext.getResources().getString(R.string.share_content_end);
		// The bid comes from the book id, and catid from the first chapter's getQuality, or 0 when
		// the chapter list is null or empty. For example, book 42 with no chapters ends in
		// "&bid=42&catid=0".
		String downUrl = mContext.getResources().getString(R.string.down_url) + "?m=web_app&c=index&a=show&bid=" + mTopicInfo.getBookId()
				+ "&catid=";
		if (mTopicInfo.getChapters() != null && mTopicInfo.getChapters().size() > 0) {
			downUrl = downUrl + mTopicInfo.getChapters().get(0).getQuality();
		} else {
			downUrl = downUrl + "0";
		}
		content += mContext.getResources().getString(R.string.down_url_head);
		content += downUrl;

		String UM_share_name = mContext.getResources().getString(R.string.sina_share_name);
		String TX_share_name = mContext.getResources().getString(R.string.txwb_share_name);
		String WX_share_name = mContext.getResources().getString(R.string.app_name);
		// Reads the reward points again on every topic share and keeps them in rewardPoints.
		rewardPoints = AppUtils.getInstance(getContext()).getRewardPoints();

		// Unlike the other share methods, this passes the thumb with no URL prefix and a fixed
		// literal description instead of the item's content.
		GameViewSDK.getFacebookSupport(mActivity).FbSharePublish(UM_share_name, playStoreUrl, mTopicInfo.getThumb(), "描述",
				mContext.getResources().getString(R.string.app_name), new ShareCallBack() {

					@Override
					public void callBack(boolean result) {
						Toast.makeText(mContext, R.string.share_facebook_success, 0).show();
					}
				});
	}

	private int rewardPoints;

	/**
	 * 分享广场作品
	 */
	private void shareSquareDsWork() {
		// Returns without a toast when there is no work or its thumb is empty.
		if (mDsWorkInfo == null || TextUtils.isEmpty(mDsWorkInfo.getThumb())) {
			return;
		}

		UMImage image = new UMImage(mContext, srcUrl + mDsWorkInfo.getThumb());
		String content = mContext.getResources().getString(R.string.share_square_head)
				+ mContext.getResources().getString(R.string.share_content_end);
		String downUrl = mContext.getResources().getString(R.string.down_url);
		if (mDsWorkInfo != null) {
			downUrl = downUrl + "?m=web_app&c=index&a=plaza_share&userid=" + mDsWorkInfo.getUserid() + "&works_id=" + mDsWorkInfo.getId();
		}
		content += mContext.getResources().getString(R.string.down_url_head);
		content += downUrl;

		String UM_share_name = mContext.getResources().getString(R.string.sina_share_name);
		String TX_share_name = mContext.getResources().getString(R.string.txwb_share_name);
		String WX_share_name = mContext.getResources().getString(R.string.app_name);

		// Publishes with srcUrl plus the thumb as the image and the work's content as the text;
		// the callback toasts success whatever the result.
		GameViewSDK.getFacebookSupport(mActivity).FbSharePublish(UM_share_name, playStoreUrl, srcUrl + mDsWorkInfo.getThumb(),
				mDsWorkInfo.getContent(), mContext.getResources().getString(R.string.app_name), new ShareCallBack() {

					@Override
					public void callBack(boolean result) {
						Toast.makeText(mContext, R.string.share_facebook_success, 0).show();
					}
				});

	}

}
