/*
 * Binds SquareNewstInfo posts to feed rows showing avatar, author, time, text, praise and danmu
 * counts, and either one cover image or a nested SquareGridAdapter when the page count isn't 1.
 * Rows split on isLocal: local posts decode thumbnails from files and show upload-control icons,
 * while server posts load images by URL and wire praise, delete, report and detail-screen clicks.
 * Two position-keyed maps remember praises made in this session so rebound rows keep the raised
 * count and filled icon. Deletion shifts their keys, and notifyDataSetChanged clears them for
 * short lists and refreshes the current user id, which stays 0 until that method runs.
 */
package com.gv.djc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.ApiException;
import com.gv.app.R;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Credentials;
import com.gv.djc.request.WorkInfoRequest;
import com.gv.djc.request.WorkTypeRequest;
import com.gv.djc.request.WorksTask;
import com.gv.djc.ui.SquareDetialActivity;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.ScrollGridView;
import com.gv.djc.widget.SelectDialog;
import com.gv.djc.widget.ShareDialog2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquareNewestAdapter2 extends BaseAdapter {
	private Activity activity;
	/**
	 * Compared with each post's user id to choose between the delete and report actions; it is
	 * also 0 when no AppContext is available.
	 */
	private int currentUserId = 0;
	/**
	 * Time of the last give-up-upload click, compared with CLICK_INTERVAL_MS to warn on rapid
	 * repeat clicks.
	 */
	private long lastClickTime = 0;
	public static final int CLICK_INTERVAL_MS = 2 * 1000;
	private long lastUpdateTime = 0;
	private List<SquareNewstInfo> items = new ArrayList<SquareNewstInfo>();
	/**
	 * Positions whose praise icon has already played the scale animation, so a second tap or a
	 * rebind shows the filled icon without animating again; keys are list positions and must shift
	 * when a row is removed.
	 */
	public Map<Integer, Boolean> animatedPositions = new HashMap<Integer, Boolean>();
	/**
	 * Positions praised on this device; their displayed count is getPraise() plus one, so a server
	 * count of 7 shows 8.
	 */
	public Map<Integer, Boolean> locallyPraisedPositions = new HashMap<Integer, Boolean>();
	/**
	 * The index the user picks from these in the report dialog is passed to WorkTypeRequest.
	 */
	private String[] reportReasons;
	private PromptDialog deleteDialog;
	/**
	 * Work ids as strings; the give-up-upload button removes the row's id, and getUploadingIds
	 * hands out this same list.
	 */
	private List<String> uploadingIds = new ArrayList<String>();
	private String listTitle;
	private ShareDialog2 dialog;

	public SquareNewestAdapter2(Activity activity, List<SquareNewstInfo> items) {
		this.activity = activity;
		this.items = items;
		this.reportReasons = this.activity.getResources().getStringArray(R.array.report_comment);
		// Built once with yes and no buttons and a fixed message, and shared by all rows; only its
		// listener changes per tap.
		this.deleteDialog = new PromptDialog(activity, true);
		this.deleteDialog.setCancelText(R.string.no);
		this.deleteDialog.setConfirmText(R.string.yes);
		this.deleteDialog.setMessage(R.string.del_square_confirm);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SquareNewestViewHolder holder = null;
		// Child views are looked up only for a new row, and recycled rows reuse the holder from
		// the tag, so each branch below must reset the visibility, clickability and listeners it
		// relies on.
		if (convertView == null) {
			holder = new SquareNewestViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.square_newst_list_item, null);
			holder.headImg = (SimpleDraweeView) convertView.findViewById(R.id.square_newst_item_headerimg);
			holder.praiseImg = (ImageView) convertView.findViewById(R.id.square_newst_item_praise_img);
			holder.deleteImg = (ImageView) convertView.findViewById(R.id.square_newst_item_deleteimg);
			holder.localDeleteImg = (ImageView) convertView.findViewById(R.id.square_newst_item_deleteimg_local);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.square_newst_item_ll);
			holder.authorText = (TextView) convertView.findViewById(R.id.square_newst_item_author);
			holder.timeText = (TextView) convertView.findViewById(R.id.square_newst_item_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.square_newst_item_content);
			holder.contentImg = (SimpleDraweeView) convertView.findViewById(R.id.square_newst_item_contentimg);
			holder.praiseNumText = (TextView) convertView.findViewById(R.id.square_newst_item_praise_num);
			holder.praiseLayout = (RelativeLayout) convertView.findViewById(R.id.square_newst_item_praise);
			holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.square_newst_item_share);
			holder.danmuNumText = (TextView) convertView.findViewById(R.id.danmu_num);
			holder.picGrid = (ScrollGridView) convertView.findViewById(R.id.square_newst_item_grid);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.square_newst_content);
			holder.contentInnerLayout = (RelativeLayout) convertView.findViewById(R.id.square_newst_content_inter);
			convertView.setTag(holder);
		} else {
			holder = (SquareNewestViewHolder) convertView.getTag();
		}
		Uri headUri = Uri.parse(items.get(position).getHead());
		holder.headImg.setImageURI(headUri);

		holder.authorText.setText(items.get(position).getAuthor());

		// The post time is in seconds; multiplying by 1000L gives milliseconds as a long, so
		// 1500000000 becomes 1500000000000 before formatting.
		long timeInMilliSecond = items.get(position).getTime() * 1000L;
		holder.timeText.setText(StringUtils.formatDateTime(timeInMilliSecond));

		holder.danmuNumText.setText(String.valueOf(items.get(position).getDanmu_count()));

		// Null or empty text hides the TextView so the row leaves no blank line.
		if ((items.get(position).getContent() == null) || (items.get(position).getContent().isEmpty())) {
			holder.contentText.setVisibility(View.GONE);
		} else {
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(items.get(position).getContent());
		}
		// 本地点赞的条目在原数量上加一
		if (locallyPraisedPositions.containsKey(position)) {
			holder.praiseNumText.setText(String.valueOf((items.get(position).getPraise() + 1)));
		} else {
			holder.praiseNumText.setText(String.valueOf((items.get(position).getPraise())));
		}

		// The filled icon shows when the server reports the post as praised or when it was tapped
		// this session, because the local tap does not change getPraised().
		if (items.get(position).getPraised() == 1 || animatedPositions.containsKey(position)) {
			holder.praiseImg.setBackgroundResource(R.drawable.icon_square_normal_praise);
		} else {
			holder.praiseImg.setBackgroundResource(R.drawable.icon_square_no_praise);
		}

		// Captured by the delete and report callbacks, which send its user id.
		final AppContext context = AppUtils.getAppContext(activity);
		holder.praiseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a logged-in user's tap changes the row and sends the request.
				if (AppUtils.checkLogin(activity)) {
					// 点赞按钮的动画
					ImageView praisedImg = (ImageView) view.findViewById(R.id.square_newst_item_praise_img);
					// For an unpraised post the shown count rises by one and the position is
					// recorded so a rebind keeps it; the animation plays only on the first tap for
					// that position.
					if (items.get(position).getPraised() == 0) {
						TextView praisedNum = (TextView) view.findViewById(R.id.square_newst_item_praise_num);
						praisedNum.setText(String.valueOf(items.get(position).getPraise() + 1));
						locallyPraisedPositions.put(position, true); // 本地点赞
						if (!animatedPositions.containsKey(position)) {
							animatedPositions.put(position, true);
							// Grows the icon to 1.5 times around its center over 300 ms;
							// setFillAfter(false) returns it to normal size afterwards.
							ScaleAnimation anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							anim.setDuration(300);
							anim.setFillAfter(false);
							praisedImg.startAnimation(anim);
							praisedImg.setBackgroundResource(R.drawable.icon_square_normal_praise);
						} else {
							praisedImg.setBackgroundResource(R.drawable.icon_square_normal_praise);
						}
					} else {
						// An already-praised post keeps the filled icon and its count is not
						// raised again.
						praisedImg.setBackgroundResource(R.drawable.icon_square_normal_praise);
					}
					// Sent on every logged-in tap, praised or not, with currentUserId and the post
					// id.
					WorkInfoRequest praiseRequest = new WorkInfoRequest(activity, currentUserId, items.get(position).getId());
					praiseRequest.setUiName("FragmentSquareNewest");
					praiseRequest.setListener(new BaseRequest.RequestListener() {

						@Override
						public void onSuccess(ApiError error, Map<String, Object> tag, Map<String, File> file) {

						}

						@Override
						public void onResult(Object result, Map<String, Object> tag, Map<String, File> file) {
							Credentials credentials = (Credentials) result;
						}

						@Override
						public void onFinished() {

						}

						@Override
						public void onFailure(ApiException exception, Map<String, Object> tag, Map<String, File> file) {

						}
					});
					praiseRequest.startTask();

				}
			}
		});

		holder.shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Local posts turn off the row, share, praise and content clicks, remove the cover's click
		// listener, and show both delete icons.
		if (items.get(position).isLocal()) {
			holder.itemLayout.setClickable(false);
			holder.shareLayout.setClickable(false);
			holder.praiseLayout.setClickable(false);
			holder.contentInnerLayout.setClickable(false);
			holder.contentImg.setOnClickListener(null);
			holder.localDeleteImg.setClickable(true);
			holder.deleteImg.setVisibility(View.VISIBLE);
			holder.localDeleteImg.setVisibility(View.VISIBLE);
			holder.localDeleteImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			// Status 1 shows the give-up-upload icon; any other status shows the re-upload icon.
			if (items.get(position).getStatus() == 1) {
				holder.deleteImg.setImageResource(R.drawable.icon_giveup_upload);
				holder.deleteImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// uploadingIds holds strings, so the id is converted before removal.
						String workId = String.valueOf(items.get(position).getId());
						uploadingIds.remove(workId);
						AppUtils.showToast(activity, "取消上传", 1);
						// Warns when this click lands within 2000 ms of the previous one: clicks
						// at 10000 and 11500 ms differ by 1500 and trigger it. The timestamp is
						// updated either way.
						long currentTime = Calendar.getInstance().getTimeInMillis();
						// 两次点击间隔过短时提示
						if (currentTime - lastClickTime <= CLICK_INTERVAL_MS) {
							AppUtils.showToast(activity, "点击过于平凡", 1);
						}
						lastClickTime = currentTime;
					}
				});
				try {
					// A single-page post shows one cover decoded from the thumb file, or the
					// default cover when there is no thumb path; other page counts show the nested
					// grid, loading cells from files.
					if (items.get(position).getPage_count() == 1) {
						holder.contentImg.setVisibility(View.VISIBLE);
						holder.picGrid.setVisibility(View.GONE);
						if (items.get(position).getThumb() != null) {
							FileInputStream inputStream = new FileInputStream(items.get(position).getThumb());
							FileDescriptor fileDescriptor = inputStream.getFD();
							// Half the screen width in pixels, by integer division, is the decode
							// target in both directions.
							int size = (int) Math.floor(activity.getResources().getDisplayMetrics().widthPixels / 2);
							Bitmap myBitmap = net.tsz.afinal.bitmap.core.BitmapDecoder.decodeSampledBitmapFromDescriptor(fileDescriptor, size, size);
							inputStream.close();
							holder.contentImg.setImageBitmap(myBitmap);
						} else {
							holder.contentImg.setImageResource(R.drawable.icon_cover_home03);
						}
					} else {
						holder.picGrid.setVisibility(View.VISIBLE);
						holder.contentImg.setVisibility(View.GONE);
						ArrayList<WorkPic> workPics = items.get(position).getWork_pic();
						SquareGridAdapter adapter = new SquareGridAdapter(activity, workPics, false);
						holder.picGrid.setAdapter(adapter);
					}
				} catch (FileNotFoundException e) {
					// A missing thumbnail file falls back to the default cover.
					holder.contentImg.setImageResource(R.drawable.icon_cover_home03);
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Tapping re-upload switches the icon to give-up-upload at once.
				holder.deleteImg.setImageResource(R.drawable.icon_reupload);
				holder.deleteImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageView view = (ImageView) v;
						view.setImageResource(R.drawable.icon_giveup_upload);
						String workId = String.valueOf(items.get(position).getId());
						if (uploadingIds.contains(workId)) {
						}
					}
				});
				try {
					// Same cover-or-grid choice as the status 1 branch above.
					if (items.get(position).getPage_count() == 1) {
						holder.contentImg.setVisibility(View.VISIBLE);
						holder.picGrid.setVisibility(View.GONE);
						if (items.get(position).getThumb() != null) {
							FileInputStream inputStream = new FileInputStream(items.get(position).getThumb());
							FileDescriptor fileDescriptor = inputStream.getFD();
							int size = (int) Math.floor(activity.getResources().getDisplayMetrics().widthPixels / 2);
							Bitmap myBitmap = net.tsz.afinal.bitmap.core.BitmapDecoder.decodeSampledBitmapFromDescriptor(fileDescriptor, size, size);
							inputStream.close();
							holder.contentImg.setImageBitmap(myBitmap);
						} else {
							holder.contentImg.setImageResource(R.drawable.icon_cover_home03);
						}
					} else {
						holder.picGrid.setVisibility(View.VISIBLE);
						holder.contentImg.setVisibility(View.GONE);
						ArrayList<WorkPic> workPics = items.get(position).getWork_pic();
						SquareGridAdapter adapter = new SquareGridAdapter(activity, workPics, false);
						holder.picGrid.setAdapter(adapter);
					}
				} catch (FileNotFoundException e) {
					holder.contentImg.setImageResource(R.drawable.icon_cover_home03);
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Server posts turn back on the clicks a recycled local row may have turned off, and
			// hide the local delete icon.
			holder.itemLayout.setClickable(true);
			holder.shareLayout.setClickable(true);
			holder.praiseLayout.setClickable(true);
			holder.deleteImg.setClickable(true);
			holder.contentInnerLayout.setClickable(true);
			holder.localDeleteImg.setClickable(false);
			holder.localDeleteImg.setVisibility(View.INVISIBLE);
			if (items.get(position).getPage_count() == 1) {
				holder.contentImg.setVisibility(View.VISIBLE);
				holder.picGrid.setVisibility(View.GONE);
				// The cover URL is the AppUrls.parse base joined directly to the thumb path,
				// without the "_s" suffix the grid cells add.
				Uri contentUri = Uri.parse(AppUrls.parse(items.get(position).getSrc_server_id()) + items.get(position).getThumb());
				holder.contentImg.setImageURI(contentUri);
			} else {
				holder.picGrid.setVisibility(View.VISIBLE);
				holder.contentImg.setVisibility(View.GONE);
				ArrayList<WorkPic> workPics = items.get(position).getWork_pic();
				// true makes every cell of the nested grid load its thumbnail by URL.
				SquareGridAdapter adapter = new SquareGridAdapter(activity, workPics, true);
				holder.picGrid.setAdapter(adapter);
			}
			// Posts by the current user get a visible delete icon; other users' posts get the
			// report action on the same icon, which is set to GONE here.
			if (items.get(position).getUserid() == currentUserId) {
				holder.deleteImg.setImageResource(R.drawable.iv_delete);
				holder.deleteImg.setVisibility(View.VISIBLE);
				holder.deleteImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (AppUtils.checkLogin(activity)) {
							// 当点了确认按键后才会执行的程序
							deleteDialog.setPromptListener(new PromptDialog.PromptDialogListener() {
								@Override
								public void onConfirm(PromptDialog promptDialog) {
									WorksTask worksTask = new WorksTask(activity, context.getUserId(), items.get(position).getId());
									worksTask.setListener(new BaseRequest.RequestListener() {
										@Override
										public void onSuccess(ApiError error, Map<String, Object> tag, Map<String, File> file) {

										}

										@Override
										public void onResult(Object result, Map<String, Object> tag, Map<String, File> file) {
											// Both position maps are shifted before the item is
											// removed, so praise marks stay with the same posts
											// after the rows move up.
											shiftPositionsAfterRemoval(locallyPraisedPositions, position);
											shiftPositionsAfterRemoval(animatedPositions, position);
											// Removes by object, then notifyDataSetChanged rebinds
											// the rows and, with 10 or fewer items left, clears
											// both maps.
											items.remove(items.get(position));
											notifyDataSetChanged();
										}

										@Override
										public void onFinished() {

										}

										@Override
										public void onFailure(ApiException exception, Map<String, Object> tag, Map<String, File> file) {

										}
									});
									worksTask.startTask();
								}

								@Override
								public void onCancel(PromptDialog promptDialog) {

								}

								@Override
								public void onShow(PromptDialog promptDialog) {

								}

								@Override
								public void onDismiss(PromptDialog promptDialog) {

								}
							});
							deleteDialog.show();
						}
					}
				});
			} else {
				holder.deleteImg.setImageResource(R.drawable.iv_square_jubao);
				holder.deleteImg.setVisibility(View.GONE);
				holder.deleteImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (AppUtils.checkLogin(activity)) {
							SelectDialog dialog = new SelectDialog(activity, -1, reportReasons, new SelectDialog.SelectListener() {
								@Override
								public void onCancel() {

								}

								@Override
								public void onItemSelected(int pos) {
									// pos is the index chosen from reportReasons and goes in as
									// the last request argument.
									WorkTypeRequest workTypeRequest = new WorkTypeRequest(activity, context.getUserId(), items.get(position).getId(), pos);
									workTypeRequest.startTask();
								}
							});
							dialog.setDialogTitle(R.string.report_title);
							dialog.show();
						}
					}
				});
			}
			// The row, the cover image and the inner content area each open SquareDetialActivity
			// with the post id and its list position.
			holder.itemLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SquareDetialActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", items.get(position).getId());
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
			holder.contentImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SquareDetialActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", items.get(position).getId());
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
			holder.contentInnerLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SquareDetialActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", items.get(position).getId());
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	public List<String> getUploadingIds() {
		// Returns the adapter's own list, so changes by callers and by the give-up button affect
		// the same ids.
		return uploadingIds;
	}

	/** Drops the removed row's key and moves the keys after it down by one. */
	static void shiftPositionsAfterRemoval(Map<Integer, Boolean> map, int removed) {
		// Removing row 2 from keys {1, 2, 5} leaves {1, 4}. Entries are collected in a new map
		// first so shifted keys can't overwrite entries not yet read. The contents are then copied
		// back so the adapter's fields keep the same map objects.
		Map<Integer, Boolean> shifted = new HashMap<Integer, Boolean>();
		for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
			int key = entry.getKey();
			if (key < removed) {
				shifted.put(key, entry.getValue());
			} else if (key > removed) {
				shifted.put(key - 1, entry.getValue());
			}
		}
		map.clear();
		map.putAll(shifted);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Lists of 10 or fewer items lose all local praise and animation marks on every refresh.
		if (items.size() <= 10) {
			locallyPraisedPositions.clear();
			animatedPositions.clear();
		}
		// currentUserId is set only here, so the owner check in getView compares against 0 until
		// this runs with an AppContext.
		AppContext context = AppUtils.getAppContext(activity);
		if (context == null) {
			currentUserId = 0;
		} else {
			currentUserId = context.getUserId();
		}
	}

	/**
	 * Holds the child views looked up when a row is inflated; it is kept in the row's tag.
	 */
	class SquareNewestViewHolder {
		SimpleDraweeView headImg;
		ImageView praiseImg;
		ImageView deleteImg;
		ImageView localDeleteImg;
		LinearLayout itemLayout;
		TextView authorText;
		TextView timeText;
		TextView contentText;
		TextView danmuNumText;
		SimpleDraweeView contentImg;
		TextView praiseNumText;
		RelativeLayout praiseLayout;
		RelativeLayout shareLayout;
		RelativeLayout contentInnerLayout;
		LinearLayout contentLayout;
		ScrollGridView picGrid;
	}
}
