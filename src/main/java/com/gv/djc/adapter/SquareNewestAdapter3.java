/*
 * Shows a list of square works. getView refills each recycled row, picks either a single image or
 * a grid of pages, and wires praise, share, delete or report, and detail-opening taps. Two maps
 * keyed by list position hold praise state made on this device. userId, which only
 * notifyDataSetChanged refreshes, decides whether a row offers delete or report. Delete, report,
 * praise and share logging are sent as background requests, and only a delete result changes the
 * list, by removing the work and refreshing.
 */
package com.gv.djc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.ApiException;
import com.gv.app.R;
import com.gv.djc.bean.SquareDSWork;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.comment.ApiRequest;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Credentials;
import com.gv.djc.request.WorkInfoRequest;
import com.gv.djc.request.WorkTypeRequest;
import com.gv.djc.request.WorksTask;
import com.gv.djc.ui.SquareDetailNewActivity;
import com.gv.djc.umeng.ShareContent;
import com.gv.djc.umeng.ShareHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest.RequestListener;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.PromptDialog.PromptDialogListener;
import com.gv.djc.widget.ScrollGridView;
import com.gv.djc.widget.SelectDialog;
import com.gv.djc.widget.ShareDialog2;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquareNewestAdapter3 extends BaseAdapter{
	
	private List<SquareDSWork> works;
	private Activity activity;
	/**
	 * Compared with each work's owner id to choose the delete branch; it stays 0 until
	 * notifyDataSetChanged runs and is set to 0 when no app context is found.
	 */
	private int userId = 0;
	private String[] reportReasons;
	private PromptDialog deleteDialog;
	private ShareDialog2 shareDialog;
	/**
	 * Positions praised on this device; a key here makes the row show the server praise count plus
	 * one.
	 */
	private Map<Integer, Boolean> praisedPositions = new HashMap<Integer, Boolean>();
	/**
	 * Positions whose praise icon was already switched here; the scale animation plays only while
	 * a position is not yet a key.
	 */
	private Map<Integer, Boolean> localPraisedPositions = new HashMap<Integer, Boolean>();
	private String from;
	private String headerUrl = "";
	
	public SquareNewestAdapter3(Activity activity, List<SquareDSWork> works, String from) {
		
		this.activity = activity;
		this.works = works;
		this.from = from;
		
		// Loaded once; the index picked in the report dialog is what the report request sends.
		reportReasons = activity.getResources().getStringArray(R.array.report_comment);
		
		// One dialog serves every row, and each delete click replaces its listener so that confirm
		// acts on the tapped row.
		deleteDialog = new PromptDialog(activity, true);
		deleteDialog.setCancelText(R.string.no);
		deleteDialog.setConfirmText(R.string.yes);
		deleteDialog.setMessage(R.string.del_square_confirm);
		
	}
	
	public void setHeaderUrl(String url){
		headerUrl = url;
	}

	@Override
	public int getCount() {
		return works.size();
	}

	@Override
	public Object getItem(int position) {
		return works.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;

		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.square_newst_list_item, null);
			viewHolder.contentImage = (ImageView) convertView.findViewById(R.id.square_newst_item_contentimg);
			viewHolder.headerImage = (ImageView) convertView.findViewById(R.id.square_newst_item_headerimg);
			viewHolder.deleteImage = (ImageView) convertView.findViewById(R.id.square_newst_item_deleteimg);
			viewHolder.praiseImage = (ImageView) convertView.findViewById(R.id.square_newst_item_praise_img);
			viewHolder.author = (TextView) convertView.findViewById(R.id.square_newst_item_author);
			viewHolder.time = (TextView) convertView.findViewById(R.id.square_newst_item_time);
			viewHolder.content = (TextView) convertView.findViewById(R.id.square_newst_item_content);
			viewHolder.praiseNum = (TextView) convertView.findViewById(R.id.square_newst_item_praise_num);
			viewHolder.praiseLayout = (RelativeLayout) convertView.findViewById(R.id.square_newst_item_praise);
			viewHolder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.square_newst_item_share);
			viewHolder.grid = (ScrollGridView) convertView.findViewById(R.id.square_newst_item_grid);
			viewHolder.danmuNum = (TextView) convertView.findViewById(R.id.danmu_num);
			viewHolder.contentInter = (RelativeLayout) convertView.findViewById(R.id.square_newst_content_inter);
			viewHolder.commentNum = (TextView) convertView.findViewById(R.id.square_newst_item_comment_num);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.square_newst_item_ll);
			viewHolder.shareCheck=(CheckedTextView) convertView.findViewById(R.id.square_newst_item_share_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every view is reset on each bind because a recycled row still holds the previous work's
		// values.
		viewHolder.headerImage.setImageURI(Uri.parse(headerUrl));
		viewHolder.shareCheck.setText(String.valueOf(works.get(position).getShare_count()));
		int comment_num = works.get(position).getComment_num();
		viewHolder.commentNum.setText(formatCount(comment_num));
		if(works.get(position).getContent() != null && !works.get(position).getContent().isEmpty()){
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(works.get(position).getContent());
		}else{
			viewHolder.content.setVisibility(View.GONE);
		}
		// Exactly one page shows the single image from server base plus thumb. Any other count
		// hides that image and lists the pages in a grid, with a new grid adapter built on each
		// bind.
		if(works.get(position).getPage_count() == 1){
			viewHolder.contentImage.setVisibility(View.VISIBLE);
			viewHolder.grid.setVisibility(View.GONE);
			viewHolder.contentImage.setImageURI(Uri.parse(AppUrls.parse(works.get(position).getSrc_server_id()) + works.get(position).getThumb()));
		}else{
			viewHolder.contentImage.setVisibility(View.GONE);
			viewHolder.grid.setVisibility(View.VISIBLE);
			ArrayList<WorkPic> work_pic = works.get(position).getWork_pic();
			SquareGridAdapter gridAdapter = new SquareGridAdapter(activity, work_pic, true);
			viewHolder.grid.setAdapter(gridAdapter);
		}
		
		viewHolder.author.setText(works.get(position).getAuthor());
		// the time field is in seconds
		Long timeMillis = Long.parseLong(works.get(position).getTime());
		viewHolder.time.setText(StringUtils.formatDateTime(timeMillis * 1000));
		// A local praise adds one to the server count, so "41" shows 42; getPraise must be numeric
		// for parseInt.
		if(praisedPositions.containsKey(position)){
			viewHolder.praiseNum.setText(String.valueOf(Integer.parseInt(works.get(position).getPraise()) + 1));
		}else{
			viewHolder.praiseNum.setText(works.get(position).getPraise());
		}
		
		// The filled icon shows if the server marks the work praised or if this position was
		// praised here.
		if(works.get(position).getPraised() == 1 || localPraisedPositions.containsKey(position)){
			viewHolder.praiseImage.setBackgroundResource(R.drawable.icon_square_normal_praise);
		}else{
			viewHolder.praiseImage.setBackgroundResource(R.drawable.icon_square_heart);
		}
		
		final AppContext appContext = AppUtils.getAppContext(activity);
		// Own works get the delete icon. The click needs a login, confirm sends WorksTask with the
		// logged-in id and the work id, and the list changes only when that request returns a
		// result.
		if(works.get(position).getUserid() == userId){
			viewHolder.deleteImage.setImageResource(R.drawable.iv_delete);
			viewHolder.deleteImage.setVisibility(View.VISIBLE);
			viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (appContext.isLoggedIn()) {
					deleteDialog.setPromptListener(new PromptDialogListener() {
						
						@Override
						public void onDismiss(PromptDialog dialog) {
						}
						
						@Override
						public void onConfirm(PromptDialog dialog) {
							WorksTask req = new WorksTask(activity, appContext.getUserId(), works.get(position).getId());
							req.setListener(new RequestListener() {
								
								@Override
								public void onFinished() {
								}
								
								@Override
								public void onSuccess(ApiError error, Map<String, Object> params,
										Map<String, java.io.File> files) {
								}
								
								@Override
								public void onResult(Object data, Map<String, Object> params, Map<String, java.io.File> files) {
									// Removing a work moves every later work down one index. Both
									// position-keyed maps are passed to the shared helper for the
									// removed position, and then notifyDataSetChanged redraws the
									// rows and refreshes userId.
									works.remove(works.get(position));
									SquareNewestAdapter2.shiftPositionsAfterRemoval(praisedPositions, position);
									SquareNewestAdapter2.shiftPositionsAfterRemoval(localPraisedPositions, position);
									notifyDataSetChanged();
								}
								
								@Override
								public void onFailure(ApiException exception, Map<String, Object> params,
										Map<String, java.io.File> files) {
								}
							});
							req.startTask();
						}
						
						@Override
						public void onCancel(PromptDialog dialog) {
						}

						@Override
						public void onShow(PromptDialog dialog) {
							
						}
					});
					deleteDialog.show();
					}
				}
			});
		}else{
			viewHolder.deleteImage.setImageResource(R.drawable.iv_square_jubao);
			viewHolder.deleteImage.setVisibility(View.GONE);
			viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Other users' works get the report icon; after the login check, a
					// SelectDialog lists reportReasons.
					if (AppUtils.checkLogin(activity)) {
						SelectDialog dialog = new SelectDialog(activity, -1, reportReasons, new SelectDialog.SelectListener() {
							
							@Override
							public void onItemSelected(int which) {
								// which is the index into reportReasons chosen by the user.
								WorkTypeRequest req = new WorkTypeRequest(activity, appContext.getUserId(), works.get(position).getId(), which);
								req.startTask();
							}
							
							@Override
							public void onCancel() {
							}
						});
						dialog.setDialogTitle(R.string.report_title);
						dialog.show();
					}
				}
			});
		}
		
		viewHolder.praiseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AppUtils.checkLogin(activity)) {
					ImageView pImage = (ImageView) v.findViewById(R.id.square_newst_item_praise_img);
					//如果没被点过赞
					if(works.get(position).getPraised() == 0){
						TextView pNum = (TextView) v.findViewById(R.id.square_newst_item_praise_num);
						//点赞后的赞数+1
						pNum.setText(String.valueOf(Integer.parseInt(works.get(position).getPraise()) + 1));
						praisedPositions.put(position, true);
						//动画和继续切换图片  第一次点赞播放动画 
						if(!localPraisedPositions.containsKey(position)){
							localPraisedPositions.put(position, true);
							// Scales from 0.8 to 1.2 around the icon's centre over 500 ms, and the
							// view returns to normal size afterwards.
							ScaleAnimation scale = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							scale.setDuration(500);
							scale.setFillAfter(false);
							pImage.startAnimation(scale);
							pImage.setBackgroundResource(R.drawable.icon_square_normal_praise);
						}else{
							pImage.setBackgroundResource(R.drawable.icon_square_normal_praise);
						}
					}else{
						//点过赞 换图片
						pImage.setBackgroundResource(R.drawable.icon_square_normal_praise);
					}
					// Sent on every click that passes the login check, including works already
					// praised, with the userId field and the work id.
					WorkInfoRequest req = new WorkInfoRequest(activity, userId, works.get(position).getId());
					req.setUiName("FragmentSquareNewest");
					req.setListener(new RequestListener() {
						
						@Override
						public void onFinished() {
						}
						
						@Override
						public void onSuccess(ApiError error, Map<String, Object> params, Map<String, java.io.File> files) {
						}
						
						@Override
						public void onResult(Object data, Map<String, Object> params, Map<String, java.io.File> files) {
							Credentials item = (Credentials) data;
						}
						
						@Override
						public void onFailure(ApiException exception, Map<String, Object> params, Map<String, java.io.File> files) {
						}
					});
					req.startTask();
				}
			}
		});
		
		viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SquareDSWork work = works.get(position);
				// The server base is resolved here and passed to share as its second argument.
				share(work, AppUrls.parse(works.get(position).getSrc_server_id()));
			}
		});
		
		// Any cell opens the detail screen for this row's work; the tapped cell index is ignored.
		viewHolder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
				
				// The detail screen gets the work id under "id" and is started with request code
				// 1, the same as the other three tap targets in the row.
				Intent intent = new Intent(activity, SquareDetailNewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", works.get(position).getId());
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 1);
				
			}
			
		});
		
		viewHolder.contentImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SquareDetailNewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", works.get(position).getId());
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 1);
			}
		});
		
		viewHolder.contentInter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(activity, SquareDetailNewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", works.get(position).getId());
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 1);
			}
		});
		
		viewHolder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(activity, SquareDetailNewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", works.get(position).getId());
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 1);
			}
		});
		
		return convertView;
	}
	
	/**
	 * After the base refresh, userId is reloaded from the app context, which is how rows switch
	 * between delete and report after a login change.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		AppContext appContext = AppUtils.getAppContext(activity);
		if (appContext == null) {
			userId = 0;
		} else {
			userId = appContext.getUserId();
		}
	}
	
	/**
	 * src_server_id receives an already parsed server URL. Every call builds the dialog for the
	 * given work and sets its share listener and the content.
	 */
	private void share(final SquareDSWork work, String src_server_id) {
		
		// Share content is built from the work and its parsed server base, then handed to the
		// dialog through setResultListener.
		ShareContent shareContent = ShareHelper.buildSquareDsPayload(work, activity, AppUrls.parse(work.getSrc_server_id()));
		shareDialog = new ShareDialog2(activity, new ShareAction(activity), work, activity, src_server_id, 3);
		
			shareDialog.setShareListener(new UMShareListener() {

				@Override
				public void onCancel(SHARE_MEDIA platform) {
				}

				@Override
				public void onError(SHARE_MEDIA platform, Throwable t) {
				}

				@Override
				public void onResult(SHARE_MEDIA platform) {
					// Only a completed share is logged; cancel, error and start do nothing.
					recordShare(platform, work);
				}

				@Override
				public void onStart(SHARE_MEDIA platform) {
					
				}
				
			});
		shareDialog.setResultListener(shareContent);
		shareDialog.show();
	}
	
	/**
	 * Posts the work's owner id taken from the work itself, the work id and the platform to the
	 * share-success URL, and ignores the reply.
	 */
	private void recordShare(SHARE_MEDIA platform, SquareDSWork w) {
		
		ApiRequest req = new ApiRequest(activity, null, new ApiRequest.ResultListener() {
			@Override
			public void onResult(Object data) {
			}
		});
		req.setUrl(AppUrls.PLAZA_SHARE_SUCCESS_URL);
		req.setCacheable(true);
		req.putParam("userid", w.getUserid());
		req.putParam("works_id", w.getId());
		req.putParam("platform", platform);
		req.execute();
	}
	
	/**
	 * Counts up to 9999 are returned as digits. Larger counts are divided by 10000, rounded half
	 * up to one decimal (mode 4) and given the ten-thousand suffix. For example, 15500 gives 1.55,
	 * which rounds to 1.6 and shows "1.6万", and 10000 shows "1.0万".
	 */
	private String formatCount(int count){
		String retString = "";
		if(count > 9999){
			String temp = String.valueOf(count / 10000.0f);
			BigDecimal decimal  = new BigDecimal(temp);  
			BigDecimal a = decimal.setScale(1, 4);
			retString = String.valueOf(a.floatValue()) + "万";
		}else{
			retString = String.valueOf(count);
		}
		return retString;
	}
	
	/**
	 * Holds one inflated row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		LinearLayout layout;
		ImageView contentImage;
		ImageView headerImage;
		ImageView deleteImage;
		ImageView praiseImage;
		TextView author;
		TextView time;
		TextView content;
		TextView praiseNum;
		TextView danmuNum;
		RelativeLayout praiseLayout;
		RelativeLayout shareLayout;
		ScrollGridView grid;
		RelativeLayout contentInter;
		TextView commentNum;
		CheckedTextView shareCheck;
	}

}
